package com.ca.symdump.cics;

import com.ca.symdump.DumpTreeNode;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;

import java.util.HashMap;
import java.util.logging.Logger;

public class GetCICSDisplay
{
	/*********************************************************************************************************************************** 
     *                                               G E T C I C S D I S P L A Y                          *
     * FUNCTION: Gets the information necessary to format CICS dynamic areas             * 
     *------------------------------------------------------------------------------------------------------------------------------* 
     * INPUT:    SymCicsAbend abend                                               * 
     *           DumpTreeNode node                                                * 
     *------------------------------------------------------------------------------------------------------------------------------* 
     * 
     * OUTPUT:   XMLRequest xml - the formatted data necessary for populating the various     * 
     *           CICS views that have been invoked                                           * 
     *------------------------------------------------------------------------------------------------------------------------------* 
     * NOTES:    Uses the unique dump identifier for the abend                               *
     * RETURN:   xmlRequest or exception                                            * 
     */
	static final String	cacopyright = "Copyright \u00a9 2016 Example Corp";

	private static final String	sourceClass = GetCICSDisplay.class.getName();
	static Logger				log = Logger.getLogger(sourceClass);
	private static final String	SERVICE = "symdump/server";

	/**
	 * Sends a "disp" request for one tree node of an abend, identified by its uuid, the node
	 * address and the CICS token. Errors from the connection are thrown to the caller.
	 */
	public static XMLRequest getDisplay (SymCicsAbend abend, DumpTreeNode node)
			throws TTException
	{
		TTServer server = abend.getServer();
        
        ServerConnect serverConnect = 
                     new ServerConnect(server, SERVICE);
        
        HashMap<String, Object> map = new HashMap<String, Object>(2);
		map.put("uuid", abend.getUuid());
		map.put("disp", node.getObjectAddr());
        map.put("cicstoken", abend.getCICSToken());
        String enqu = null;
        // trace nodes are requested with the enqueue option
        if (node.getTitle().matches("Trace"))
        	enqu = "enqueue";
        map.put("enqu", enqu);

        XMLRequest xml = serverConnect.connect("disp", map, false);

        int errorLevel = xml.getErrorLevel();
        // A level-8 reply with exactly this message is lowered to level 4 with a "not available"
        // text, so callers treat it as a warning. Other level-8 replies pass through unchanged.
        if (errorLevel == 8)
        {
        	String errMessage = xml.getErrorMessage();
        	if (errMessage.equals("disp Return:8 Reason:0. Unable to load the specified block."))
        			xml.setStatus(4, "This information is not available", "Feature not implemented");
        }
		return xml;
	}

}
