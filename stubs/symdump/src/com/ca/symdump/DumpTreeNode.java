package com.ca.symdump;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the dump framework's node of a dump tree: the node's address (its key on the
 * server), title and text, and objects kept on it; the root holds the dump.
 */
public class DumpTreeNode {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final String objectAddr;
	private final String title;
	private String miscData;
	private DumpTreeNode parent;
	private final ArrayList<DumpTreeNode> children = new ArrayList<DumpTreeNode>();
	private final HashMap<String, Object> objects = new HashMap<String, Object>();

	public DumpTreeNode(String objectAddr, String title, String miscData) {
		this.objectAddr = objectAddr;
		this.title = title;
		this.miscData = miscData;
	}

	public void add(DumpTreeNode child) {
		child.parent = this;
		children.add(child);
	}

	public DumpTreeNode getParent() {
		return parent;
	}

	public ArrayList<DumpTreeNode> getChildren() {
		return children;
	}

	/** The dump that the root of this node's tree holds. */
	public Abend getAbend() {
		DumpTreeNode root = this;
		while (root.parent != null)
			root = root.parent;
		return (Abend) root.getObject(Abend.class.getName());
	}

	public String getObjectAddr() {
		return objectAddr;
	}

	public String getTitle() {
		return title;
	}

	/** The node's text: its misc data, or its title where it has none. */
	public String getText() {
		return miscData == null || miscData.isEmpty() ? title : miscData;
	}

	public Object getObject(String key) {
		return objects.get(key);
	}

	public void setObject(String key, Object object) {
		objects.put(key, object);
	}

	public void setMiscData(String miscData) {
		this.miscData = miscData;
	}

	/** The texts of the nodes from the root down to this one. */
	public String getFullTooltipText() {
		return (parent == null ? "" : parent.getFullTooltipText() + " > ") + getText();
	}

	/** Every node of the tree, the root first. */
	public static ArrayList<DumpTreeNode> getChain(DumpTreeNode node) {
		ArrayList<DumpTreeNode> chain = new ArrayList<DumpTreeNode>();
		chain.add(node);
		for (DumpTreeNode child : node.children)
			chain.addAll(getChain(child));
		return chain;
	}
}
