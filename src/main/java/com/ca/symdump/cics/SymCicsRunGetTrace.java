package com.ca.symdump.cics;

import com.ca.symdump.DumpTreeNode;
import com.ca.symdump.RunGetTrace;
import com.ca.testingtools.common.HexUtil;
import com.ca.testingtools.core.ServerConnect;

import java.util.HashMap;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Job to get a CICS internal trace file as enqueue
 */
public class SymCicsRunGetTrace extends RunGetTrace {
	final static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$

	public SymCicsRunGetTrace(DumpTreeNode node) {
		super(node);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		/** The error message, else "OK". Set before any processing */
		String errorMessage = "OK"; //$NON-NLS-1$

		/** The error level. Set before any processing */
		int errorLevel = 0;

		// abend, node, xml and log come from RunGetTrace.
		ServerConnect connection = new ServerConnect(abend.getServer(), "symdump/server"); //$NON-NLS-1$
		xml = null;

		HashMap<String, Object> params = new HashMap<String, Object>();
		// request the trace of the selected CICS dump - this is a enqueue
		try {
			// This asks the server to enqueue the trace; the reply is left in xml and does not
			// contain the trace.
			params.put("enqu", "enqueue"); //$NON-NLS-1$ //$NON-NLS-2$
			params.put("uuid", abend.getUuid()); //$NON-NLS-1$
			// the token and trace source
			params.put("cicstoken", ((SymCicsAbend) abend).getCICSToken()); //$NON-NLS-1$
			params.put("disp", node.getObjectAddr()); //$NON-NLS-1$

			xml = connection.connect("ctrc", params, false); //$NON-NLS-1$

			// get initial XML response - check errorLevel
			errorLevel = xml.getErrorLevel();
			if (errorLevel != 0) {
				// build the error message
				errorMessage = String.format("ErrorLevel=%d Text=%s", errorLevel, xml.getErrorMessage()); //$NON-NLS-1$
				// log an additional warning
				log.log(Level.WARNING, errorMessage);
				// and XML
				log.log(Level.FINE, "", xml); //$NON-NLS-1$
			}
		} catch (Exception e) {
			errorMessage = HexUtil.getErrorText(e, true);
			// record the error level - server exception
			errorLevel = 16;
			log.log(Level.INFO, e.getClass().getSimpleName(), e);
		}
		// A failure is also the job's result, beside the log and xml.
		return errorLevel == 0 ? Status.OK_STATUS : new Status(IStatus.ERROR, "com.ca.symdump.cics", errorLevel, errorMessage, null); //$NON-NLS-1$
	}
}
