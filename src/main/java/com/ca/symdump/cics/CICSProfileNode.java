package com.ca.symdump.cics;

import com.ca.symdump.SymDumpProfileNode;
import com.ca.symdump.ui.dialogs.SD_ErrorDialog;
import com.ca.testingtools.common.Cavhconf;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.NodeChild;
import com.ca.testingtools.core.ProfileNode;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.core.TTServerObserver;

import org.eclipse.swt.graphics.Image;

/**
 * In profile is where the information for accessing CA SymDump is provided.
 * The name, connection information, and the Dataset list used to dump this 
 * system.
 *
 */

public class CICSProfileNode extends SymDumpProfileNode implements TTServerObserver {

	//**********************************************************************
	// PRIVATE DATA MEMBERS
	//**********************************************************************
	
	/**
	 * Title to display when error dialog is to be shown.
	 */
	private static final String ERROR_DIALOG_TITLE = "CA SymDump for CICS";

	/**
	 * Property Name used for TT server observer pattern.  
	 */
	private static final String SERVER_STATUS_OBSERVER_NAME = "SymDumpCICSProfileNode";

	/**
	 * Cache CAVHCONF to avoid extra requests to server.
	 * Null if CAVHCONF not yet obtained, or something was wrong 
	 * the last time CAVHCONF was requested.
	 */
	private Cavhconf cavhconf = null;
	
	/**
	 * If a previous request for CAVHCONF indicated that checking CAVHCONF
	 * was not required, we do not want to check again unless the server is 
	 * changed.
	 */
	private boolean checkCavhconf = true;
	
	/**
	 * Product copyright notice.
	 */
	static String cacopyright = "Copyright (c) 2016 CA";

	/**
	 * XML of the connection.
	 */
	XMLRequest xml = null;
	//**********************************************************************
	// PUBLIC ABSTRACT METHODS - From superclass
	//**********************************************************************

	/* 
	 * (non-Javadoc)
	 * @see com.ca.testingtools.core.ProfileNode#buildChild()
	 */
	@Override
	public NodeChild buildChild() {
		// Each child of this profile is a new SymCicsDataset created with a null argument.
		return new SymCicsDataset(null);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ca.testingtools.core.ProfileNode#getImage()
	 */
	@Override
	public Image getImage() {
		return null;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ca.testingtools.core.ProfileNode#getText()
	 */
	@Override
	public String getText() {
		return getName();
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ca.testingtools.core.ProfileNode#callHaveDefaultChild()
	 */
	@Override
	public boolean callHaveDefaultChild(){
		// This profile never gets a default child.
		return false;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ca.testingtools.core.ProfileNode#getOptions(com.ca.testingtools.core.ProfileNode)
	 */
	@Override
	public XMLRequest getOptions(ProfileNode profileNode) {
		return null;
	}

	/**
	 * Report that CAVHCONF does not allow the product on this system.
	 */
	public void reportCavhconfError() {
		// Uses a fixed message for the case where CAVHCONF itself disallows the product.
		reportCavhconfError(new TTException("The CAVHCONF configuration module, which is loaded into the CSA, indicates that the product is not intended to be used on this system."));
	}
	/**
	 * Show the CAVHCONF error dialog with the given exception.
	 * 
	 * @param ex Exception.
	 */
	public void reportCavhconfError(TTException ex) {
		SD_ErrorDialog.openError(null, ERROR_DIALOG_TITLE, "CA SymDump not available on this system as set in CAVHCONF.", ex);
	}

	/**
	 * The server status changed, so drop the cached CAVHCONF and require a fresh check on the next
	 * isEnabled call.
	 */
	@Override
	public void notifyObserver() {
		cavhconf = null;
		checkCavhconf = true;
	}

	@Override
	public String getObserverName() {
		return SERVER_STATUS_OBSERVER_NAME;
	}

	@Override
	public boolean isEnabled() throws TTException {
		// Only runs the host check and registers for server changes while no result is cached and
		// checking is still required.
		if (checkCavhconf && cavhconf == null) {
			checkPint();  // Check the host environment and report issues
			TTServer server = getServer();
			server.registerStatusObserver(this);
        }
		// Once checking has been turned off, the node stays enabled without consulting CAVHCONF
		// until the server changes.
		if (checkCavhconf == false) {
			return true;
		}
		// Checking is still required but nothing was cached, so the request failed; this is thrown
		// rather than treated as disabled.
		if (cavhconf == null) {
			throw new TTException ("CAVHCONF could not be obtained from the server.");
		}
		// Enabled state comes only from the cached configuration's isPintSymci flag.
		return cavhconf.isPintSymci();
	}

	/**
	 * Over the observer pattern, a manager of a given TTServer will indicate that CAVHCONF
	 * should or should not be checked next time the Enable/Disable status is checked.
	 * 
	 * @param check If true, must check CAVHCONF before determining if the node is enabled.
	 * @param data The CAVHCONF value found with a prior request.
	 */
	protected void setCavhconf(boolean check, Cavhconf data) {
		// A null data with check true makes the next isEnabled call repeat the host check.
		cavhconf = data;
		checkCavhconf = check;
	}

	
}
