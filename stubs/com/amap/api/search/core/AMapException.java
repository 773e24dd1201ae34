/*
 * Stand-in for the AMap SDK's search exception: thrown by the route stand-in with a message.
 */
package com.amap.api.search.core;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
