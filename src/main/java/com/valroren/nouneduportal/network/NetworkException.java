/*
 * Checked exception with a message; only classes in this package can construct it.
 */
package com.valroren.nouneduportal.network;

@SuppressWarnings("serial")
public class NetworkException extends Exception {
	NetworkException(String message) {
		super(message);
	}
}
