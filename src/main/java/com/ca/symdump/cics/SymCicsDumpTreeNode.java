/*
 * A dump tree node that adds isSymbolicNode, true when the title is "SOURCE" in any letter case,
 * such as "Source".
 */
package com.ca.symdump.cics;

import com.ca.symdump.DumpTreeNode;

public class SymCicsDumpTreeNode extends DumpTreeNode
{
	static final String		cacopyright = "Copyright \u00a9 2016 Example Corp";

	public SymCicsDumpTreeNode(String objectAddr, String title, String miscData )
	{
		super(objectAddr, title, miscData);
	}

	public boolean isSymbolicNode()
	{
		String title = getTitle().toUpperCase();
		if (title.equals("SOURCE"))
			return true;
		return false;
	}

}
