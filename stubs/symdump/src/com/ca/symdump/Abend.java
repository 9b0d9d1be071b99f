package com.ca.symdump;

import com.ca.symdump.views.tree.DumpTreeView;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.Data;
import com.ca.testingtools.core.Dataset;
import com.ca.testingtools.core.IMemoryManager;
import com.ca.testingtools.core.IWatchData;
import com.ca.testingtools.core.NodeChild;
import com.ca.testingtools.core.TTServer;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Element;

/**
 * Stand-in for the dump framework's dump: a row of a dump dataset's index, with its columns by the
 * dataset's header names, and, once opened, its session, dump tree and memory manager.
 */
public abstract class Abend extends NodeChild {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	protected String ObjectAddr;
	protected DumpTreeNode dumpTreeNode;
	protected IMemoryManager memoryManager;
	protected TTServer server;
	protected Logger log = Logger.getLogger(getClass().getName());

	private final HashMap<String, String> columns = new HashMap<String, String>();
	private String uuid;
	private SymdumpDatset dataset;
	private ArrayList<Dataset> protsyms = new ArrayList<Dataset>();

	/** The subclass reads what it needs from the row's element. */
	public Abend(Element element) {
	}

	/** The row's columns, cut from the record by the header map. */
	public void setValues(ArrayList<SymdumpHeaderMap> headerMap, String lineRecord) {
		for (SymdumpHeaderMap column : headerMap)
			columns.put(column.getName(), column.getValue(lineRecord));
	}

	public String getColumn(String name) {
		return columns.getOrDefault(name, "");
	}

	public TTServer getServer() {
		return server;
	}

	public void setServer(TTServer server) {
		this.server = server;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public SymdumpDatset getDataset() {
		return dataset;
	}

	public void setDataset(SymdumpDatset dataset) {
		this.dataset = dataset;
	}

	public ArrayList<Dataset> getProtsyms() {
		return protsyms;
	}

	public void setProtsyms(ArrayList<Dataset> protsyms) {
		this.protsyms = protsyms;
	}

	public DumpTreeNode getDumpTree() throws TTException {
		return getDumpTree(true);
	}

	/** Ends the dump's session on the server, if open, and drops its tree from the dump tree view. */
	public void closeDump(boolean profile) {
		if (dumpTreeNode != null)
			doClose();
		dumpTreeNode = null;
		memoryManager = null;
		DumpTreeView.close(this);
	}

	/** The row's label: its columns. */
	@Override
	public String getText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 9; i++)
			text.append(getColumn(i)).append("  ");
		return text.toString().trim();
	}

	@Override
	public Image getImage() {
		return getColumnImage(this, 0);
	}

	public abstract boolean isEnabled();

	public abstract String getColumn(int columnIndex);

	public abstract String getSysd();

	public abstract DumpTreeNode getDumpTree(boolean force) throws TTException;

	public abstract XMLRequest getReport(DumpTreeNode treeNode);

	public abstract Data getData(DumpTreeNode treeNode);

	public abstract IWatchData getMapData(DumpTreeNode treeNode, IWorkbenchPart part);

	public abstract IMemoryManager getMemoryManager();

	public abstract XMLRequest deleteDump() throws TTException, MalformedURLException;

	public abstract XMLRequest lockDump() throws TTException, MalformedURLException;

	public abstract XMLRequest unlockDump() throws TTException, MalformedURLException;

	public abstract RunGetTrace getGetTrace(DumpTreeNode treeNode);

	public abstract String getKey();

	public abstract Image getColumnImage(Object element, int columnIndex);

	protected abstract void doClose();
}
