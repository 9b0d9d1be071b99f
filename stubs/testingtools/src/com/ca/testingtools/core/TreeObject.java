package com.ca.testingtools.core;

import java.util.ArrayList;

/**
 * Stand-in for the client framework's node of a variable tree (a DSECT or a structure and its fields).
 */
public class TreeObject implements Cloneable {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	protected TreeObject parent;
	protected ArrayList<TreeObject> children = new ArrayList<TreeObject>();

	public void add(TreeObject child) {
		child.parent = this;
		children.add(child);
	}

	/** A copy of the node with copies of its children. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		TreeObject copy = (TreeObject) super.clone();
		copy.children = new ArrayList<TreeObject>();
		for (TreeObject child : children)
			copy.add((TreeObject) child.clone());
		return copy;
	}
}
