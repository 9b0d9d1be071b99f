package com.ca.testingtools.common;

import org.w3c.dom.Element;

/**
 * Stand-in for the client framework's reading of reply elements: the attributes of the dump server
 * stand-in's Line and command elements.
 */
public class XMLFile {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	/** The address of the object that a line describes. */
	public static String getAddr(Element element) {
		return element.getAttribute("addr");
	}

	/** The text of a line. */
	public static String getStr(Element element) {
		return element.getAttribute("str");
	}

	public static String getCICSToken(Element element) {
		return element.getAttribute("cicstoken");
	}

	/** The session that an open reply started. */
	public static String getSessionID(Element element) {
		return element.getAttribute("uuid");
	}
}
