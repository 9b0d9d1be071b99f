package com.ca.symdump;

/**
 * Stand-in for the dump framework's column of an index: its name and where it stands in a record.
 */
public class SymdumpHeaderMap {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final String name;
	private final int start;
	int end = Integer.MAX_VALUE;

	public SymdumpHeaderMap(String name, int start) {
		this.name = name;
		this.start = start;
	}

	public String getName() {
		return name;
	}

	/** The column's text in a record, trimmed. */
	public String getValue(String record) {
		return start < record.length() ? record.substring(start, Math.min(end, record.length())).trim() : "";
	}
}
