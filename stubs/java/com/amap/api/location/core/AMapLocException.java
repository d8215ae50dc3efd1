// Stand-in for the AMap location SDK's AMapLocException: the error a location carries (code 0 = none).
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException() {
		errorCode = 0;
	}

	/** Any failure message makes a non-zero code. */
	public AMapLocException(String message) {
		super(message);
		errorCode = 1;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
