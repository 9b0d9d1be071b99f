package com.ca.testingtools.core;

/**
 * Stand-in for the client framework's variable of a COBOL program.
 */
public class CobolVariable extends Variable {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";
}
