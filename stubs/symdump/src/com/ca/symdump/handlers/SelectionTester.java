package com.ca.symdump.handlers;

import com.ca.symdump.DumpTreeNode;
import com.ca.testingtools.core.TT_TreeItem;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Stand-in for the dump framework's menu conditions: "is" tests the class (or a superclass) of a
 * selected object, or of a selected tree item's value; "title" tests a dump tree node's title.
 */
public class SelectionTester extends PropertyTester {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		Object value = receiver instanceof TT_TreeItem ? ((TT_TreeItem) receiver).getValue() : receiver;
		if ("title".equals(property))
			return value instanceof DumpTreeNode && expectedValue.equals(((DumpTreeNode) value).getTitle());
		for (Class<?> type = value == null ? null : value.getClass(); type != null; type = type.getSuperclass())
			if (type.getName().equals(expectedValue))
				return true;
		return false;
	}
}
