package com.ca.testingtools.common;

import org.w3c.dom.Element;

/**
 * Stand-in for the client framework's copy of CAVHCONF, the site configuration that the server
 * reads from the CSA: its flags come as attributes of the reply's command element.
 */
public class Cavhconf {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final boolean pintSymci;

	public Cavhconf(Element command) {
		pintSymci = "Y".equals(command.getAttribute("pintsymci"));
	}

	/** Whether the site allows the CICS dump product on this system. */
	public boolean isPintSymci() {
		return pintSymci;
	}
}
