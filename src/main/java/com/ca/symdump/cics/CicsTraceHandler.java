package com.ca.symdump.cics;

import com.ca.symdump.handlers.AbstractCicsTracehandler;

/**
 * Trace handler for CICS dumps.
 */

public class CicsTraceHandler extends AbstractCicsTracehandler  {
	
	static final String cacopyright = "Copyright \u00A9 2016 CA" ;
	
}
