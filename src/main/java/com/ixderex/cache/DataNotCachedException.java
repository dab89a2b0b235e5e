/*
 * Thrown by getData when neither tier yields a value.
 */
package com.ixderex.cache;

public class DataNotCachedException extends Exception {
	@Override
	public String getMessage() {
		String message = "Data not cached!..";
		return message;
	}
}
