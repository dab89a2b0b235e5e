/*
 * Thrown by getData when a found entry has passed its valid time.
 */
package com.ixderex.cache;

public class DataExpiredException extends Exception {
	
	@Override
	public String getMessage() {
		String message = "Data expired in cache!..";
		return message;
	}

}
