package com.ca.testingtools.core;

import com.ca.testingtools.ui.views.profile.ProfileView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the client framework's profile tree item: a name and a value (server, profile,
 * profile node, dataset, dump) with its child items. It is the container that a dataset fills.
 */
public class TT_TreeItem implements IProfileSetContent {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final TT_TreeItem parent;
	private final String name;
	private final Object value;
	private final ArrayList<TT_TreeItem> children = new ArrayList<TT_TreeItem>();

	public TT_TreeItem(TT_TreeItem parent, String name, Object value) {
		this.parent = parent;
		this.name = name;
		this.value = value;
		if (parent != null)
			parent.children.add(this);
		if (value instanceof NodeChild)
			((NodeChild) value).setParent(this);
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public TT_TreeItem getParent() {
		return parent;
	}

	/** The nearest item above this one whose value is of the type. */
	public TT_TreeItem getParent(Class<?> type) {
		TT_TreeItem item = parent;
		while (item != null && !type.isInstance(item.value))
			item = item.parent;
		return item;
	}

	public TTServer getServer() {
		return (TTServer) getParent(TTServer.class).getValue();
	}

	public ArrayList<TT_TreeItem> getChildren() {
		return children;
	}

	/** The child items whose value is of the type. */
	public ArrayList<TT_TreeItem> getAllChildren(Class<?> type) {
		ArrayList<TT_TreeItem> all = new ArrayList<TT_TreeItem>();
		for (TT_TreeItem child : children)
			if (type.isInstance(child.value))
				all.add(child);
		return all;
	}

	@Override
	public void addContent(Object[] contents, boolean replace) {
		if (replace)
			children.clear();
		for (Object content : contents)
			new TT_TreeItem(this, null, content);
		ProfileView.refresh(this);
	}

	@Override
	public void removeContent(NodeChild[] nodes) {
		if (Arrays.asList(nodes).contains(value))
			parent.children.remove(this);
		children.removeIf(child -> Arrays.asList(nodes).contains(child.value));
		ProfileView.refresh(parent);
	}
}
