package com.ca.testingtools.protsym;

import com.ca.testingtools.common.TTException;
import com.ca.testingtools.core.ASMVariable;
import com.ca.testingtools.core.TreeObject;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the client framework's outline of an assembler listing, read from keyword metadata:
 * nested elements (a DSECT and its fields) with the attributes name, offset and length, the numbers
 * written in the radix given.
 */
public class Outline {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final Element root;
	private final int radix;

	private Outline(Element root, int radix) {
		this.root = root;
		this.radix = radix;
	}

	public static Outline getInstance(InputStream stream, String name, int radix) throws TTException {
		try {
			return new Outline(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement(), radix);
		} catch (Exception e) {
			throw new TTException(name + ": " + e.getMessage());
		}
	}

	/** The variable trees of every element of that name. */
	public TreeObject[] getQualifiedObjects(String name) {
		ArrayList<TreeObject> objects = new ArrayList<TreeObject>();
		NodeList elements = root.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			if (name.equals(element.getAttribute("name")))
				objects.add(build(element));
		}
		return objects.toArray(new TreeObject[objects.size()]);
	}

	private ASMVariable build(Element element) {
		ASMVariable variable = new ASMVariable();
		variable.setAttribute("name", element.getAttribute("name"));
		variable.setAttribute("offset", Integer.toString(Integer.parseInt(element.getAttribute("offset"), radix)));
		variable.setAttribute("length", Integer.toString(Integer.parseInt(element.getAttribute("length"), radix)));
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				variable.add(build((Element) child));
		return variable;
	}
}
