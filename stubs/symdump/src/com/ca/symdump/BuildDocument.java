package com.ca.symdump;

import com.ca.testingtools.common.HexUtil;
import com.ca.testingtools.common.XMLFile;
import com.ca.testingtools.common.XMLRequest;

import org.eclipse.jface.text.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the dump framework's report text: the reply's lines, one a line.
 */
public class BuildDocument {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public static Document buildDocument(XMLRequest xml) {
		StringBuilder text = new StringBuilder();
		NodeList lines = xml.getCommand().getElementsByTagName("Line");
		for (int i = 0; i < lines.getLength(); i++)
			text.append(i == 0 ? "" : HexUtil.LF).append(XMLFile.getStr((Element) lines.item(i)));
		return new Document(text.toString());
	}
}
