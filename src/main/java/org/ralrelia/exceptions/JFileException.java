/*
 * Base checked exception for errors in the library's rule data files; both magic-file exceptions
 * extend it, and its constructors pass message and cause straight to Exception.
 */
package org.ralrelia.exceptions;

/**
 * A general jMagic exception
 * 
 *
 */
public class JFileException extends Exception {

	private static final long serialVersionUID = -8356372050480804376L;

	public JFileException() {
	}

	public JFileException(String message, Throwable cause) {
		super(message, cause);
	}

	public JFileException(String message) {
		super(message);
	}

	public JFileException(Throwable cause) {
		super(cause);
	}

}
