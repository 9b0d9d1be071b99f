package com.ca.testingtools.core;

/**
 * Stand-in for the client framework's profile: the value of a profile's tree item, above its
 * profile nodes and PROTSYM datasets.
 */
public class Profile {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";
}
