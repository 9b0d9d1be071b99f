package com.ca.symdump;

import com.ca.testingtools.common.XMLRequest;

/**
 * Stand-in for the dump framework's report request: asks the node's dump for the node's report.
 */
public class RunGetReport implements Runnable {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final DumpTreeNode node;
	private XMLRequest xml;

	public RunGetReport(DumpTreeNode node) {
		this.node = node;
	}

	@Override
	public void run() {
		xml = node.getAbend().getReport(node);
	}

	public XMLRequest getXml() {
		return xml;
	}
}
