/*
 * Checked exception that MagicParser throws when a bracketed block header lacks its closing ']' or
 * does not split on ':' into exactly a priority and a type.
 */
package org.ralrelia.exceptions;

public class InvalidMagicFileSectionHeaderException extends JFileException {

	private static final long serialVersionUID = -7509533688311258772L;

	public InvalidMagicFileSectionHeaderException() {
	}

	public InvalidMagicFileSectionHeaderException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidMagicFileSectionHeaderException(String message) {
		super(message);
	}

	public InvalidMagicFileSectionHeaderException(Throwable cause) {
		super(cause);
	}

}
