/*
 * Checked exception that MagicParser throws when the first line of a magic data file is not the
 * expected MIME-Magic header; its constructors pass message and cause straight to JFileException.
 */
package org.ralrelia.exceptions;

/**
 * Exception thrown when the magic file header is invalid.
 *
 */
public class InvalidMagicFileHeaderException extends JFileException {

	private static final long serialVersionUID = -9173497193991466740L;

	public InvalidMagicFileHeaderException() {
	}

	public InvalidMagicFileHeaderException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidMagicFileHeaderException(String message) {
		super(message);
	}

	public InvalidMagicFileHeaderException(Throwable cause) {
		super(cause);
	}

}
