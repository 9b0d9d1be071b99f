package com.ca.symdump.cics;

import com.ca.symdump.DumpTreeNode;
import com.ca.testingtools.common.HexUtil;
import com.ca.testingtools.common.MFAddress;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.CobolVariable;
import com.ca.testingtools.core.Data;
import com.ca.testingtools.core.IMemoryManager;
import com.ca.testingtools.core.IWatchData;
import com.ca.testingtools.core.PLIVariable;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.core.Variable;
import com.ca.testingtools.ui.dialogs.TT_ErrorDialog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Memory access for a CICS dump.
 */

public class CicsMemory implements IMemoryManager {

	//**********************************************************************
	// PUBLIC CONSTANTS
	//**********************************************************************
	
	static final String cacopyright = "Copyright \u00a9 2016 CA" ;


	//**********************************************************************
	// PRIVATE DYNAMIC DATA MEMBERS
	//**********************************************************************
	
	/**
	 * Java logger used for this class	 
	 */
    Logger log = Logger.getLogger(this.getClass().getName());
	
	/**
	 * The abend for this memory manager.
	 */
	private SymCicsAbend abend;

	/**
	 * The server for this memory manager.
	 */
	private TTServer server;

	/**
	 * The service name for the server connection. 
	 */
	private final static String SERVICE = "symdump/server";
	
	//*********************************************************************
	// CONSTRUCTORS
	//**********************************************************************
	
	/**
	 * Constructor: Called with a dumpTreeNode, either an abend, or a
	 * job or task.
	 * 
	 * @param dumpTreeNode.
	 */
	public CicsMemory (DumpTreeNode dumpTreeNode) {
		// The node's abend must be a SymCicsAbend or this cast throws ClassCastException. The
		// server is captured once here and used by getData.
		abend = (SymCicsAbend) dumpTreeNode.getAbend();
		server = abend.getServer();
	}

	/* GET(Variable)
	 * Returns null when the abend is disabled or the request fails.
	 */
	@Override
	public Data getMemory(IWatchData variable) {
		// Returns null whenever the abend is disabled, before any server request is made.
		if (!abend.isEnabled()) {
			return null;
		}
		if (variable instanceof Variable) {
			Variable symbolVariable = (Variable)variable;
			Variable root = symbolVariable.getBaseVariable();
			// For a member of a structure, its node_key is copied onto a copy of the base variable,
			// because the request is built from the root and sends node_key as "disp". The base
			// keeps its own node_key.
			if (root != null && symbolVariable != root) {
				try {
					root = (Variable) root.clone();
				} catch (CloneNotSupportedException e) {
					log.log(Level.INFO, e.getClass().getSimpleName(), e);
				}
				root.setAttribute("node_key", symbolVariable.getAttribute("node_key"));
			}
			// All three language branches currently end in getData.
			if (root instanceof CobolVariable) {
				return cobolData (root);
			} else if (root instanceof PLIVariable) {
				return pliData (root);
			} else {
				return asmData (root);
			}
		} else if (variable instanceof Data) {
			// Data that is already fetched is returned as is, with no server call.
			return (Data) variable;
		}
		return null;
	}

	/**
	 * @param root
	 */
	private Data asmData(Variable root) {
		// ASM does not usually have a base variable
		return getData (root);
	}

	/**
	 * @param root
	 */
	private Data pliData(Variable root) {
		return getData (root);
	}

	/**
	 * @param root
	 * @return
	 */
	protected Data getData(Variable root) {
		ServerConnect connect = new ServerConnect (server, SERVICE);
		HashMap<String, Object> map = new HashMap<>(2);
		
		map.put("uuid", abend.getUuid());
		map.put("dump","-1");
		map.put("cicstoken", abend.getCICSToken());
		map.put("type", "var");
		int size = root.getDatasize();
		map.put("program", root.getProgramName());
		map.put("disp", root.getAttribute("node_key"));
		
		map.put("var", root.getDataRequestName());
		
		map.put("length", Integer.toString(size));
		map.put("stmt", Integer.toString(root.getStatementNumber()));

		XMLRequest xml = null;
		try {
			xml = connect.connect("dump", map, false);
		} catch (TTException e) {
			log.log(Level.WARNING, e.getClass().getSimpleName(), e);
			return null;
		}
		
		int errorLevel = xml.getErrorLevel();
		//  Dataset Access Error: Status="ERROR", text="disp Return:8 Reason:0. Unable to load the specified block."
		if (errorLevel == 8){
			String errMessage = xml.getErrorMessage();
			// Only this exact message text is rewritten; any other level 8 reply is shown as
			// received.
			if (errMessage.equals("disp Return:8 Reason:0. Unable to load the specified block.")) {
				xml.setStatus(4, "This information is not available", "Feature not implemented");			}
			// The rewritten reply is shown as the warning that its new level gives.
			errorLevel = xml.getErrorLevel();
		}
		if (errorLevel != 0) {
			
			String title = "Request CICS Memory";
			// Display.getCurrent returns null off the UI thread, and the dialog then opens without
			// a parent shell.
			Display display = Display.getCurrent( ); 
			Shell shell = display == null ? null : display.getActiveShell( );
			// Levels below 8 are shown as warnings and 8 or above as errors; both return null.
			if (errorLevel < 8 ) {
				MessageDialog.openWarning( shell, title, xml.getErrorMessage() ); 
			} else {
				TT_ErrorDialog.openError(shell, title, xml.getErrorMessage() ); 
			}
			return null;
		}
		
		ByteArrayOutputStream writer = new ByteArrayOutputStream(1536);
		
		// If the reply holds no Data elements, the result is empty and keeps the zero address.
		MFAddress address = MFAddress.ZERO_ADDR;
		Element command = xml.getCommand();
		NodeList nodes = command.getElementsByTagName("Data");
		for ( int i = 0; i < nodes.getLength(); i++ ) {
			Element dline = (Element)nodes.item( i );
			try {
				// The start address comes only from the first Data element; later lines are
				// appended as contiguous bytes.
				if (i == 0) {
					address = new MFAddress(dline.getAttribute("MFAddress"));
					log.log(Level.FINE,"Address {0}", address.toString());
				}
				String data = dline.getAttribute("Data");
				log.log(Level.FINE,"Data {0}", data);
			 	byte [] lineBytes = HexUtil.HextoBytes(data);
			 	log.log(Level.FINE,"Data Dump",lineBytes);
				writer.write(lineBytes);
			} catch (Exception e) {
				log.log(Level.INFO, e.getClass().getSimpleName(), e);
			}
		}
		Data data = new Data (writer.toByteArray() , address ,  root.getTitle() );
		data.setMemoryManager(this);
		
		return data;
	}

	/**
	 * @param root
	 */
	private Data cobolData(Variable root) {
		return getData (root);
	}

	/*
	 * GET(MFAddress)
	 */
	@Override
	public Data getMemory(MFAddress address , int length) {
		// Unlike the variable path, failures here are only logged and no dialog is shown.
		if (!abend.isEnabled()) {
			return null;
		}
		TTServer server = abend.getServer();
		ServerConnect connect = new ServerConnect (server, SERVICE);
		
		HashMap<String, Object> map = new HashMap<>(10);
		
		map.put("uuid", abend.getUuid());
		map.put("dump","-1");
		// The address is sent as its high and low strings joined together.
		String addrString = address.getHighString() + address.getLowString();
		map.put("addr", addrString);
		map.put("type", "addr");
		map.put("length",Integer.toString(length));
		map.put("cicstoken", abend.getCICSToken());

		ByteArrayOutputStream writer = new ByteArrayOutputStream(1536);
		XMLRequest xml;
		// A single try covers the whole loop, so one bad Data line discards the entire result.
		try {
			xml = connect.connect("dump", map, false);
			int errorLevel = xml.getErrorLevel();
			if (errorLevel != 0) {
				log.log(Level.INFO, "ErrorLevel={0} Text={1}", new Object[]{errorLevel, xml.getErrorMessage()});
				return null;
			}
			
			Element command = xml.getCommand();
			NodeList nodes = command.getElementsByTagName("Data");
			for ( int i = 0; i < nodes.getLength(); i++ ) {
				Element dline = (Element)nodes.item( i );
				if (i == 0) {
					// The address from the reply replaces the requested one, so the returned data
					// may start elsewhere than asked.
					address = new MFAddress(dline.getAttribute("MFAddress"));
					log.log(Level.FINE, "Address {0}", address.toString());
				}
				String data = dline.getAttribute("Data");
				log.log(Level.FINE, "Data {0}", data);
			 	byte [] lineBytes = HexUtil.HextoBytes(data);
			 	log.log(Level.FINE, "Data Dump", lineBytes);
				writer.write(lineBytes);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getClass().getSimpleName(), e);
			return null;
		}
		Data data = new Data (writer.toByteArray() , address ,  "" );
		data.setStride(32);
		// Attaches the abend's memory manager, not this instance.
		data.setMemoryManager(this.abend.getMemoryManager());
		
		return data;
	}

	//**********************************************************************
	// PUBLIC METHODS
	//**********************************************************************
	
	/**
	 * No initialization is needed.
	 */
	@Override
	public void init() {
		
	}

}
