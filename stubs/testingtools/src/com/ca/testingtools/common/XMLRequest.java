package com.ca.testingtools.common;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the client framework's server reply. A reply of the dump server stand-in is
 * {@code <reply level="" message="" reason=""><command name="">...</command></reply>}; the command
 * element holds the Line, Data, Node and Member elements of the answer.
 */
public class XMLRequest {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final Document document;
	private Element command;
	private int errorLevel;
	private String errorMessage = "";
	private String reasonCode = "";

	/** An empty reply, filled by setCommand and setStatus. */
	public XMLRequest() {
		document = parse(null);
		document.appendChild(document.createElement("reply"));
	}

	/** A reply read from the server. */
	public XMLRequest(InputStream stream) {
		document = parse(stream);
		Element root = document.getDocumentElement();
		command = (Element) root.getElementsByTagName("command").item(0);
		setStatus(Integer.parseInt(root.getAttribute("level")), root.getAttribute("message"), root.getAttribute("reason"));
	}

	private static Document parse(InputStream stream) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			return stream == null ? factory.newDocumentBuilder().newDocument() : factory.newDocumentBuilder().parse(stream);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public int getErrorLevel() {
		return errorLevel;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	/** The Member elements of an info reply. */
	public NodeList getMembers() {
		return document.getElementsByTagName("Member");
	}

	public Element getCommand() {
		return command;
	}

	public void setCommand(String name) {
		command = document.createElement("command");
		command.setAttribute("name", name);
		document.getDocumentElement().appendChild(command);
	}

	public void setStatus(int level, String message) {
		setStatus(level, message, "");
	}

	public void setStatus(int level, String message, String reason) {
		errorLevel = level;
		errorMessage = message;
		reasonCode = reason;
	}
}
