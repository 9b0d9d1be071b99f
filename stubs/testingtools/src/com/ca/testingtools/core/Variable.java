package com.ca.testingtools.core;

import com.ca.testingtools.common.HexUtil;

import java.util.HashMap;

/**
 * Stand-in for the client framework's program variable or DSECT field. Its attributes hold name,
 * offset and length (decimal), stmt and node_key; its value is read from the backing data of its
 * base variable.
 */
public class Variable extends TreeObject implements IWatchData {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private HashMap<String, String> attributes = new HashMap<String, String>();
	private String programName;
	private IMemoryManager memoryManager;
	private Data backingData;

	/** The outermost variable of the structure that this one belongs to. */
	public Variable getBaseVariable() {
		TreeObject base = this;
		while (base.parent instanceof Variable)
			base = base.parent;
		return (Variable) base;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public int getDatasize() {
		return Integer.parseInt(getAttribute("length"));
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getDataRequestName() {
		return getTitle();
	}

	public int getStatementNumber() {
		String stmt = getAttribute("stmt");
		return stmt == null ? 0 : Integer.parseInt(stmt);
	}

	public String getTitle() {
		return getAttribute("name");
	}

	public int getOffset() {
		return Integer.parseInt(getAttribute("offset"));
	}

	/** Moves this variable and its fields down by the amount. */
	public void adjustOffset(int amount) {
		setAttribute("offset", Integer.toString(getOffset() - amount));
		for (TreeObject child : children)
			((Variable) child).adjustOffset(amount);
	}

	/** The manager that reads this variable's storage. */
	public void setMemoryManager(IMemoryManager memoryManager) {
		this.memoryManager = memoryManager;
	}

	public void setBackingdata(Data backingData) {
		this.backingData = backingData;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Variable copy = (Variable) super.clone();
		copy.attributes = new HashMap<String, String>(attributes);
		return copy;
	}

	/** A line a field: name, offset, length and, for a field without fields, its value in hex. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		describe(text, "");
		return text.toString();
	}

	private void describe(StringBuilder text, String indent) {
		text.append(String.format("%s%-12s +%04X %4d ", indent, getTitle(), getOffset(), getDatasize()));
		Data data = getBaseVariable().backingData;
		if (children.isEmpty() && data != null)
			for (byte b : data.getData(getOffset(), getDatasize()))
				text.append(String.format("%02X", b));
		text.append(HexUtil.LF);
		for (TreeObject child : children)
			((Variable) child).describe(text, indent + "  ");
	}
}
