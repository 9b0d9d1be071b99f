package com.ca.symdump;

/**
 * Stand-in for the dump framework's base of a dump index's maintenance commands.
 */
public abstract class IndexMaintenance {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";
}
