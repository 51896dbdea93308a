/*
 * A checked exception that carries only a message, handed straight to Exception.
 */
package com.samsung.android.sdk.chord;

/**
 * Thrown by SchordManager.start when the requested interface type is not available.
 */
public class InvalidInterfaceException extends Exception {

	public InvalidInterfaceException(String message) {
		super(message);
	}
}
