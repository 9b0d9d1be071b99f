package com.ca.symdump;

import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;

import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the dump framework's tree building: the nested Node elements of an open reply
 * (attributes addr, title, misc) become dump tree nodes made by buildNode.
 */
public abstract class TreeBuild {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	protected int errorLevel;
	protected String errorMessage;
	protected Logger log = Logger.getLogger(getClass().getName());

	public DumpTreeNode getTree(Abend abend) throws TTException {
		return buildTree(abend);
	}

	public abstract DumpTreeNode buildTree(Abend abend) throws TTException;

	/** The tree of the reply's first Node element, or null. */
	public DumpTreeNode buildTree(XMLRequest xml) {
		Element root = (Element) xml.getCommand().getElementsByTagName("Node").item(0);
		return root == null ? null : build(root);
	}

	private DumpTreeNode build(Element element) {
		DumpTreeNode node = buildNode(element.getAttribute("addr"), element.getAttribute("title"), element.getAttribute("misc"));
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				node.add(build((Element) child));
		return node;
	}

	protected DumpTreeNode buildNode(String objectAddr, String title, String miscData) {
		return new DumpTreeNode(objectAddr, title, miscData);
	}
}
