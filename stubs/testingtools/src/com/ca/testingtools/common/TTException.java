package com.ca.testingtools.common;

/**
 * Stand-in for the client framework's exception.
 */
public class TTException extends Exception {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";
	private static final long serialVersionUID = 1L;

	public TTException(String message) {
		super(message);
	}

	public TTException(Throwable cause) {
		super(cause);
	}

	/** A failed reply: its error message. */
	public TTException(XMLRequest xml) {
		super(xml.getErrorMessage());
	}
}
