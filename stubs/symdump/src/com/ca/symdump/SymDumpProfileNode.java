package com.ca.symdump;

import com.ca.testingtools.common.Cavhconf;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.ProfileNode;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Stand-in for the dump framework's profile node: checkPint asks the server for CAVHCONF ("cavh").
 * A reply that says not to check turns checking off; a failed one leaves no CAVHCONF, so that the
 * next check asks again.
 */
public abstract class SymDumpProfileNode extends ProfileNode {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	Logger log = Logger.getLogger(SymDumpProfileNode.class.getName());

	public TTServer getServer() {
		return getParent().getServer();
	}

	public void checkPint() {
		try {
			XMLRequest xml = new ServerConnect(getServer(), "symdump/server").connect("cavh", new HashMap<String, Object>(), true);
			if (xml.getErrorLevel() != 0)
				throw new TTException(xml);
			Element command = xml.getCommand();
			boolean check = !"N".equals(command.getAttribute("check"));
			setCavhconf(check, check ? new Cavhconf(command) : null);
		} catch (TTException e) {
			log.log(Level.INFO, e.getMessage(), e);
			setCavhconf(true, null);
		}
	}

	protected abstract void setCavhconf(boolean check, Cavhconf data);
}
