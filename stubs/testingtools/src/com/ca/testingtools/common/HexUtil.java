package com.ca.testingtools.common;

/**
 * Stand-in for the client framework's hex and text helpers.
 */
public class HexUtil {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public static final String LF = "\n";

	/** Two hex digits a byte; blanks are skipped. */
	public static byte[] HextoBytes(String hex) {
		String digits = hex.replaceAll("\\s", "");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	public static String getErrorText(Throwable e) {
		return getErrorText(e, false);
	}

	/** The class and message of an error, and those of its causes when asked. */
	public static String getErrorText(Throwable e, boolean causes) {
		String text = e.getClass().getSimpleName() + ": " + e.getMessage();
		if (causes && e.getCause() != null)
			text += LF + getErrorText(e.getCause(), true);
		return text;
	}
}
