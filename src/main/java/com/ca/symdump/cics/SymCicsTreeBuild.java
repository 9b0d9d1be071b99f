package com.ca.symdump.cics;

import com.ca.symdump.Abend;
import com.ca.symdump.DumpTreeNode;
import com.ca.symdump.TreeBuild;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLFile;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.Dataset;
import com.ca.testingtools.core.Profile;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.core.TT_TreeItem;
import com.ca.testingtools.core.ValidateCredentials;
import com.ca.testingtools.protsym.ProtsymDataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import org.w3c.dom.Element;

/**
 * Tree building services for CICS abends
 */
public class SymCicsTreeBuild extends TreeBuild {
	final static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$

	/**
	 * Builds system:abendcode date time from columns 8, 3, 4 and 5.
	 */
	private static final String FORMAT = "%s:%s %s %s"; //$NON-NLS-1$

	/** url format to open a CICS dump */
	protected static String openCmdFormat = "http://%s/symdump/server?cmnd=open&symd=%s&user=%s&epassw=%s&cicstoken=%s";

	/**
	 * Build a tree
	 * 
	 * @return top-level dump tree node
	 * @throws TTException
	 */
	public DumpTreeNode buildTree(Abend abend) throws TTException {
		/** The total xml that comes from the server */
		XMLRequest xml;

		final TTServer server = abend.getServer();
		final SymCicsAbend cicsAbend = (SymCicsAbend) abend;

		ServerConnect connection = new ServerConnect(server, "symdump/server"); //$NON-NLS-1$
		HashMap<String, Object> params = new HashMap<String, Object>(3);

		params.put("symd", abend.getSysd()); //$NON-NLS-1$
		params.put("cicstoken", cicsAbend.getCICSToken()); //$NON-NLS-1$
		// Column 0 of the abend row is sent as the job id.
		params.put("jobid", cicsAbend.getColumn(0)); //$NON-NLS-1$

		String ndvrsym = "N"; //$NON-NLS-1$
		String ndvrleasm = "N"; //$NON-NLS-1$
		String enqueue = null;
		// get protsyms; put NDVR one first
		final ArrayList<TT_TreeItem> protsymItems = abend.getDataset().getParent().getParent(Profile.class)
				.getAllChildren(ProtsymDataset.class);

		final ArrayList<Dataset> datasets = new ArrayList<Dataset>();

		if (protsymItems.size() != 0) {
			for (int i = 0; i < protsymItems.size(); i++) {
				Object value = protsymItems.get(i).getValue();
				if (value instanceof ProtsymDataset) {
					/** protsym */
					ProtsymDataset dataset = (ProtsymDataset) value;
					if (dataset.isNdvrsym()) {
						// add the ndvr symdump at position 0
						datasets.add(0, dataset);
						ndvrsym = "Y"; //$NON-NLS-1$
						// enqueue is set only when an NDVR symdump exists; otherwise null is sent
						// as "enqu".
						enqueue = "ndvrenq"; //$NON-NLS-1$
					} else {
						// add the normal protsym at the end
						datasets.add(dataset);
					}
				}
				if (((ProtsymDataset) value).isRefreshleasm()) {
					ndvrleasm = "Y"; //$NON-NLS-1$
				}
			}

			// validate all the datasets (includes the NDVR Symdump if present)
			ValidateCredentials validate = new ValidateCredentials(server,
					datasets.toArray(new Dataset[datasets.size()]));
			// Validation sets the not-found flag that the loop below uses to filter.
			validate.run(false);

			// drop the datasets that were not found; collect the names of the rest
			final ArrayList<String> protsym = new ArrayList<String>(datasets.size());
			for (final Iterator<Dataset> iterator = datasets.iterator(); iterator.hasNext();) {
				Dataset dataset = iterator.next();
				if (dataset.isFileNotfound()) {
					iterator.remove();
				} else {
					protsym.add(dataset.getName());
				}
			}

			// only put em in if available
			params.put("protsym", protsym); //$NON-NLS-1$
			params.put("ndvrsym", ndvrsym); //$NON-NLS-1$
			params.put("ndvrleasm", ndvrleasm); //$NON-NLS-1$
			params.put("enqu", enqueue); //$NON-NLS-1$
		}

		xml = null;
		try {
			// returns when complete; "true" means retry if server doesn't answer
			xml = connection.connect("open", params, true); //$NON-NLS-1$
		} catch (TTException e) {
			// throw this back to caller
			throw e;
		}

		// tree to return
		DumpTreeNode treeNode = null;
		// get initial XML response - check errorLevel
		errorLevel = xml.getErrorLevel();
		if (errorLevel == 0) {
			// get UUID from response
			final Element response = xml.getCommand();
			abend.setUuid(XMLFile.getSessionID(response));
			// Stores the validated list, with the not-found datasets already removed.
			abend.setProtsyms(datasets);

			// build node tree for additional work
			treeNode = buildTree(xml);

			// further tree work needs abend
			if (treeNode != null) {
				treeNode.setObject(Abend.class.getName(), abend);
				String system = abend.getColumn(8);
				String abendcode = abend.getColumn(3);
				String date = abend.getColumn(4);
				String time = abend.getColumn(5);
				treeNode.setMiscData(String.format(FORMAT, system, abendcode, date, time));
			}
		} else {
			// something went wrong
			errorMessage = xml.getErrorMessage();
			final String msg = String.format("ErrorLevel=%d Text=%s", errorLevel, errorMessage); //$NON-NLS-1$
			log.warning(msg);
			// and XML
			log.log(Level.WARNING, errorMessage);
			log.log(Level.FINE, errorMessage, xml);
			// A non-zero error level is always thrown as an exception; null comes back only when
			// buildTree(xml) yields no tree.
			throw new TTException(xml);
		}
		return treeNode;
	}

	/**
	 * Build a specialized node
	 * 
	 * @param objectAddr
	 * @param title
	 * @return the object
	 */
	protected DumpTreeNode buildNode(String objectAddr, String title, String miscdata) {
		// Overridden so every node built here is a SymCicsDumpTreeNode.
		return new SymCicsDumpTreeNode(objectAddr, title, miscdata);
	}
}
