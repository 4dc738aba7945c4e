// Stand-in for the Facebook SDK 3 FacebookRequestError (stubs/): why a stand-in graph Request failed.
package com.facebook;

public class FacebookRequestError {
	private final String errorMessage;

	public FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: errorMessage: " + errorMessage + "}";
	}
}
