// Stand-in for the Adjust SDK's log levels (stubs/).
package com.adjust.sdk;

public enum LogLevel {
	/**
	 * Only two of the SDK's log levels.
	 */
	DEBUG, INFO
}
