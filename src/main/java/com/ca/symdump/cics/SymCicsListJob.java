package com.ca.symdump.cics;

import com.ca.symdump.Abend;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLFile;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.IProfileSetContent;
import com.ca.testingtools.core.NodeChild;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ListJob performs the task of getting the list of dumps (abends) for a CICS symptom dump dataset.
 */
public class SymCicsListJob extends Job {
	final static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$
	/** source class name for logging and traces */
	private final static String sourceClass = SymCicsListJob.class.getName();
	/** logging */
	Logger log = Logger.getLogger(sourceClass);
	/** server */
	protected final TTServer server;
	/** dataset to get list of dumps for */
	private final SymCicsDataset dataset;
	/** container model */
	private IProfileSetContent container;

	/** message for job. */
	private static final String REFRESHING = "Getting index list for %1$s @ %2$s"; //$NON-NLS-1$

	/**
	 * Build job
	 * 
	 * @param dataset protsym dataset
	 * @param server server to talk to
	 * @param container container to add to
	 */
	public SymCicsListJob(SymCicsDataset dataset, TTServer server, IProfileSetContent container) {
		// The job name shows the dataset and the server name, for example "Getting index list for
		// <dataset> @ <server>".
		super(String.format(REFRESHING, dataset, server.getName()));
		this.server = server;
		this.dataset = dataset;
		this.container = container;
	}

	/** (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ServerConnect connection = new ServerConnect(server, "symdump/server"); //$NON-NLS-1$
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("indx", dataset.getName()); //$NON-NLS-1$
		params.put("symd", "cic"); //$NON-NLS-1$

		/* List of Abends of this dataset */
		ArrayList<SymCicsAbend> list = null;

		XMLRequest xml = null;
		try {
			// connect to server and get a response; "true" means retry if server doesn't answer
			xml = connection.connect("init", params, true); //$NON-NLS-1$

			// check for trouble
			if (xml.getErrorLevel() == 0) {
				Element command = xml.getCommand();
				NodeList lines = command.getElementsByTagName("Line"); //$NON-NLS-1$
				// make a sized list: save data - but no need to over-allocate.
				list = new ArrayList<SymCicsAbend>(lines.getLength());
				for (int i = 0; i < lines.getLength(); i++) {
					Element element = (Element) lines.item(i);
					// get the string
					String recstring = XMLFile.getStr(element);
					// use the first byte of each line to process response
					if (recstring != null && recstring.length() > 0) {
						// The first character is the record type. Only 'D' and 'H' are acted on;
						// empty lines and other types are skipped.
						char rectype = recstring.charAt(0);
						switch (rectype) {
						case 'D':
							// a CICS dump
							SymCicsAbend abend = new SymCicsAbend(element, dataset.getHeaderMap());
							abend.setDataset(dataset);
							abend.setServer(server);
							list.add(abend);
							break;

						case 'H':
							// set the header mapping in the dataset
							dataset.setHeaderMap(recstring);
							break;
						}
					}
				}
			} else {
				// trouble
				log.log(Level.WARNING, "ErrorLevel={0} Text={1}", new Object[] { xml.getErrorLevel(), xml.getErrorMessage() }); //$NON-NLS-1$
				log.log(Level.FINE, "", xml); //$NON-NLS-1$
			}
		} catch (TTException e) {
			log.log(Level.INFO, e.getClass().getSimpleName(), e);
		}

		// add to model
		if (list != null) {
			// An empty listing removes the dataset node; a failed request does not.
			if (list.size() > 0) {
				final Abend[] abendlist = list.toArray(new Abend[list.size()]);
				// The model is changed in a UIJob so container updates run on the UI thread.
				UIJob updateUIJob = new UIJob("job") { //$NON-NLS-1$
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							container.addContent(abendlist, true);
							return new Status(IStatus.OK, "com.ca.symdump.cics", IStatus.OK, "done", null); //$NON-NLS-1$ //$NON-NLS-2$
						}
					};
				updateUIJob.schedule();
			} else {
				// no dumps listed: remove the dataset node
				UIJob updateUIJob = new UIJob("job") { //$NON-NLS-1$
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							container.removeContent(new NodeChild[] { dataset });
							return new Status(IStatus.OK, "com.ca.symdump.cics", IStatus.OK, "done", null); //$NON-NLS-1$ //$NON-NLS-2$
						}
					};
				updateUIJob.schedule();
			}
		}
		// Failures are only logged; the job always reports OK.
		return Status.OK_STATUS;
	}

}
