// Stand-in for the Adjust SDK's configuration (stubs/).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

	final String appToken;
	final String environment;
	LogLevel logLevel = LogLevel.INFO;

	/**
	 * The context argument is ignored here; the Adjust SDK keeps it.
	 */
	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
}
