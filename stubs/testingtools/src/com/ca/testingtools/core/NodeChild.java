package com.ca.testingtools.core;

import org.eclipse.swt.graphics.Image;

/**
 * Stand-in for the client framework's node of the profile tree: it knows the tree item that holds
 * it, and gives the item its name, label and contents.
 */
public abstract class NodeChild {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private TT_TreeItem parent;

	public TT_TreeItem getParent() {
		return parent;
	}

	public void setParent(TT_TreeItem parent) {
		this.parent = parent;
	}

	public String getName() {
		return parent.getName();
	}

	public String getText() {
		return getName();
	}

	public Image getImage() {
		return null;
	}

	/** Called when the item is expanded; a node with contents hands them to the container. */
	public void requestContents(IProfileSetContent container) {
	}
}
