// Stand-in for the Facebook SDK 3 GraphObject (stubs/): the JSON object a graph Response carries.
package com.facebook.model;

import org.json.JSONObject;

/**
 * Only getInnerJSONObject; the SDK's GraphObject also has getProperty and asMap.
 */
public interface GraphObject {
	JSONObject getInnerJSONObject();
}
