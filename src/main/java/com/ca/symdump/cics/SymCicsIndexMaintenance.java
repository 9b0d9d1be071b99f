package com.ca.symdump.cics;

import com.ca.symdump.Abend;
import com.ca.symdump.IndexMaintenance;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Performs Index Maintenance such as dlet, lock, unlk
 */
public class SymCicsIndexMaintenance extends IndexMaintenance {
	final static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$

	private final static String sourceClass = SymCicsIndexMaintenance.class.getName();

	/** logging */
	Logger log = Logger.getLogger(sourceClass);

	Level baseLevel = log.getLevel();

	/** command to run - CICS specific */
	protected String cmd;

	/**
	 * Deletes this dump from the Protsym
	 * 
	 * @throws TTException
	 */
	public XMLRequest deleteDump(Abend dump) throws TTException, MalformedURLException {
		// cmd is an instance field that doMaint reads, so it must be set right before doMaint is
		// called.
		cmd = "dlet"; //$NON-NLS-1$
		return doMaint(dump);
	}

	/**
	 * Locks this dump in the Protsym
	 * 
	 * @throws TTException
	 */
	public XMLRequest lockDump(Abend dump) throws TTException, MalformedURLException {
		cmd = "lock"; //$NON-NLS-1$
		return doMaint(dump);
	}

	/**
	 * Unlocks this dump in the Protsym
	 * 
	 * @throws TTException
	 */
	public XMLRequest unlockDump(Abend dump) throws TTException, MalformedURLException {
		cmd = "unlk"; //$NON-NLS-1$
		return doMaint(dump);
	}

	/**
	 * Index maintenance
	 * 
	 * @return the server response
	 */

	public XMLRequest doMaint(Abend dump) throws TTException, MalformedURLException {
		final TTServer server = dump.getServer();
		ServerConnect connection = new ServerConnect(server, "symdump/server"); //$NON-NLS-1$
		HashMap<String, Object> params = new HashMap<String, Object>(7);
		// Only CICS abends are accepted; any other Abend fails this cast.
		SymCicsAbend cicsAbend = (SymCicsAbend) dump;
		params.put("cmnd", cmd); //$NON-NLS-1$
		params.put("symd", dump.getSysd()); //$NON-NLS-1$
		params.put("user", server.getUser()); //$NON-NLS-1$
		params.put("epassw", server.getEPassword()); //$NON-NLS-1$
		params.put("cicstoken", cicsAbend.getCICSToken()); //$NON-NLS-1$

		// The same command string is both the "cmnd" parameter and the request name.
		return connection.connect(cmd, params, false);
	}
}
