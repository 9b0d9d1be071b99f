package com.ca.symdump;

import com.ca.testingtools.common.XMLRequest;

import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Stand-in for the dump framework's trace job of a dump tree node; the subclass sends the request
 * and leaves the reply in xml.
 */
public abstract class RunGetTrace extends Job {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	protected Abend abend;
	protected DumpTreeNode node;
	protected XMLRequest xml;
	protected Logger log = Logger.getLogger(getClass().getName());

	public RunGetTrace(DumpTreeNode node) {
		super("Trace " + node.getText());
		this.node = node;
		abend = node.getAbend();
	}

	public XMLRequest getXml() {
		return xml;
	}
}
