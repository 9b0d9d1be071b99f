package com.ca.symdump.cics;

import com.ca.symdump.DumpTreeNode;
import com.ca.testingtools.common.HexUtil;
import com.ca.testingtools.common.MFAddress;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.ASMVariable;
import com.ca.testingtools.core.Data;
import com.ca.testingtools.core.IWatchData;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.core.Variable;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Get CICS Data
 */
public class SymCicsGetData {
	final static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$

	private final static String sourceClass = SymCicsGetData.class.getName();
	/** logging */
	final Logger log = Logger.getLogger(sourceClass);
	/** used to manage logging levels */
	Level baseLevel = log.getLevel();

	/** servlet */
	private final static String SERVICE = "symdump/server"; //$NON-NLS-1$

	/**
	 * Gets the data and returns a Data object
	 * 
	 * @return the data, or null
	 */
	public Data getData(DumpTreeNode dumpTreeNode) {

		// get server and token from parent abend
		final SymCicsAbend abend = (SymCicsAbend) dumpTreeNode.getAbend();
		final TTServer server = abend.getServer();

		ServerConnect connection = new ServerConnect(server, SERVICE);
		HashMap<String, Object> params = new HashMap<String, Object>(2);

		params.put("uuid", abend.getUuid()); //$NON-NLS-1$

		params.put("dump", dumpTreeNode.getObjectAddr()); //$NON-NLS-1$

		params.put("cicstoken", abend.getCICSToken()); //$NON-NLS-1$

		// data to return
		Data data;
		// create a stream from which to create the data
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1536);
		// Stays at zero if the response has no Data elements; the Data object is then built from
		// an empty buffer at address zero.
		MFAddress start_mfa = MFAddress.ZERO_ADDR;

		try {
			// connect
			final XMLRequest xml = connection.connect("dump", params, false); //$NON-NLS-1$

			// Did it work?
			final int error = xml.getErrorLevel();
			// Any non-zero error level gives null, so callers must handle a null result.
			if (error != 0)
				return null;

			// get the xml command and write it to string of bytes
			final Element symCicsCmd = xml.getCommand();

			// read each <Data> line and write to baos
			final NodeList dataNodes = symCicsCmd.getElementsByTagName("Data"); //$NON-NLS-1$

			for (int i = 0; i < dataNodes.getLength(); i++) {
				final Element line = (Element) dataNodes.item(i);
				// Only the first Data line supplies the address. Later lines are appended straight
				// after it, so the buffer is read as one contiguous block starting there.
				if (i == 0) {
					start_mfa = new MFAddress(line.getAttribute("MFAddress")); //$NON-NLS-1$
					log.log(Level.FINE, "Address {0}", start_mfa.toString()); //$NON-NLS-1$
				}
				final String bytes = line.getAttribute("Data"); //$NON-NLS-1$
				log.log(Level.FINE, "Data {0}", bytes); //$NON-NLS-1$
				final byte[] lineBytes = HexUtil.HextoBytes(bytes);
				log.log(Level.FINE, "Data Dump", lineBytes); //$NON-NLS-1$
				baos.write(lineBytes);
			}
		} catch (Exception e) {
			// Parse and I/O failures are only logged; the caller just sees null.
			log.log(Level.INFO, e.getClass().getSimpleName(), e);
			return null;
		}

		// now create a Data object
		data = new Data(baos.toByteArray(), start_mfa, dumpTreeNode.getTitle());
		data.setTooltipText(dumpTreeNode.getFullTooltipText());
		data.setStride(32);
		data.setMemoryManager(dumpTreeNode.getAbend().getMemoryManager());

		// Special CICS code for CSA!
		final String objectName = dumpTreeNode.getTitle();
		// we don't need to go through this again
		if ("CSA".equals(objectName) && abend.getCICSVersion().isEmpty()) { //$NON-NLS-1$
			// Only the first fetch of the CSA reaches this block: the byte at offset 0x9f is
			// turned into a hex string and stored on the abend, so later calls see a non-empty
			// version and skip it.
			final byte[] csav = data.getData(0x9f, 1);
			// Test length to make extra sure there's something there
			if (csav.length > 0) {
				if (csav[0] < 0) {
					int cv = csav[0] & 0xff; // the byte's unsigned value
					final String cVersion = Integer.toHexString(cv);
					// set version in the Abend so we don't need to do this
					// again
					abend.setCICSVersion(cVersion);
				} else {
					int cv = csav[0]; // positive already
					final String cVersion = Integer.toHexString(cv);
					// set version in the Abend so we don't need to do this
					// again
					abend.setCICSVersion(cVersion);
				}
			}
		}

		return data;
	}

	/**
	 * Gets the mapped data, if possible, and returns a mapped view IWatchData
	 * 
	 * @param dumpTreeNode
	 * @return the data, or null
	 */
	public IWatchData getMapData(DumpTreeNode dumpTreeNode) {
		final Data data = getData(dumpTreeNode);
		final String objectName = dumpTreeNode.getTitle();
		// This may call getData on the CSA node first, which costs another server request while
		// the version is still unknown.
		final String version = getVersion((SymCicsAbend) dumpTreeNode.getAbend());
		// add Mapped data
		try {

			try {
				// A TTException here means no keyword mapping is available, and the code falls
				// through to the unmapped-data warning.
				final ASMVariable tree = Keywords.getTree(objectName, version);
				// get the mapped view from the keyword dump tree
				final Variable copyTree = ((Variable) tree.clone());
				// adjust all offsets to 0
				copyTree.adjustOffset(copyTree.getOffset());
				// no program name or memory manager here
				copyTree.setMemoryManager(null);
				copyTree.setProgramName(null);
				copyTree.setBackingdata(data);
				return copyTree;
			} catch (CloneNotSupportedException e) {
				log.log(Level.INFO, e.getClass().getSimpleName(), e);
			}
		} catch (TTException e) {
			log.log(Level.INFO, HexUtil.getErrorText(e), e);
		}

		// We don't have keywords; warn the user the data isn't mapped

		if (data != null) {
			// getCurrent is null off the UI thread; the warning is then skipped, but the unmapped
			// data is still returned.
			Display currentDisplay = Display.getCurrent();
			if (currentDisplay != null) {
				MessageDialog.openWarning(currentDisplay.getActiveShell(), "Add Mapped data to Watch View", //$NON-NLS-1$
						String.format("Mapping information is not available for %s\nUnmapped data will be shown.", //$NON-NLS-1$
								dumpTreeNode.getText()));
			}
		}

		return data;
	}

	/**
	 * get the version of CICS; get the CSA-Data if necessary
	 * 
	 * @return the CICS version, or an empty string
	 */
	private String getVersion(SymCicsAbend abend) {

		String version = abend.getCICSVersion();
		// no version extracted yet
		// get it from the CSA
		if (version.isEmpty()) {
			try {
				// find the CSA datatree object
				final Iterator<?> iterator = DumpTreeNode.getChain(abend.getDumpTree()).iterator();
				// search for CSA
				while (iterator.hasNext()) {
					final DumpTreeNode dumpTreeNode = (DumpTreeNode) iterator.next();
					if ("CSA".equals(dumpTreeNode.getTitle())) { //$NON-NLS-1$
						// extract the CICS version
						// it sets the CICS version on the abend
						getData(dumpTreeNode);
						version = abend.getCICSVersion();
						break;
					}
				}
			} catch (TTException e) {
				log.log(Level.INFO, e.getClass().getSimpleName(), e);
			}
		}

		// Still empty if no CSA node exists or fetching it failed.
		return version;
	}

}
