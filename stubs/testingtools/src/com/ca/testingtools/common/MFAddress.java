package com.ca.testingtools.common;

/**
 * Stand-in for the client framework's 64-bit mainframe address, written in hex with an optional
 * underscore between its high and low words.
 */
public class MFAddress {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public static final MFAddress ZERO_ADDR = new MFAddress("0");

	private final long address;

	public MFAddress(String hex) {
		address = Long.parseUnsignedLong(hex.replace("_", "").trim(), 16);
	}

	public String getHighString() {
		return String.format("%08X", address >>> 32);
	}

	public String getLowString() {
		return String.format("%08X", address & 0xFFFFFFFFL);
	}

	@Override
	public String toString() {
		return getHighString() + "_" + getLowString();
	}
}
