package com.ca.testingtools.core;

/**
 * Stand-in for the client framework's container of a profile tree item's contents.
 */
public interface IProfileSetContent {
	/** Adds the objects as children; replace drops the children there were. */
	void addContent(Object[] contents, boolean replace);

	/** Removes the items of these nodes. */
	void removeContent(NodeChild[] nodes);
}
