/*
 * A CICS symdump dataset node. Its contents are listed from the server when nothing is cached, and
 * it is available only when the CICS profile node above it in the tree is enabled.
 */
package com.ca.symdump.cics;

import com.ca.symdump.SymdumpDatset;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.core.IProfileSetContent;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.core.TT_TreeItem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class SymCicsDataset extends SymdumpDatset
{
	static String cacopyright = "Copyright (c) 2016 Example Corp";

	public SymCicsDataset(TT_TreeItem parent)
	{
		super(parent);
	}

	public void requestContents(IProfileSetContent container)
	{
		if (!isEnabled())
			return;
		
		Object[] contents = getList();
		// An empty cached list clears the header map and schedules a listing job against the
		// server found higher in the tree. A non-empty list is handed to the container on the UI
		// thread.
		if (contents.length == 0)
		{
			headerMap.clear();
			TT_TreeItem item = getParent();
			TTServer server = (TTServer) item.getParent(TTServer.class).getValue();
			SymCicsListJob job = new SymCicsListJob(this, server, container);
			job.schedule();
		} else
		{
			UIJob job = new UIJob("job")
			{
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					container.addContent(contents, true);
					return new Status(IStatus.OK, "com.ca.symdump.cics", IStatus.OK, "done", null);
				}
			};
			job.schedule();
		}
	}

	@Override
	public boolean isEnabled()
	{
		TT_TreeItem item = getParent();
		CICSProfileNode profileNode = (CICSProfileNode) item.getParent(CICSProfileNode.class).getValue();

		try
		{
			if 	(profileNode.isEnabled())
			{
				return true;
			}
			else
			{
				// Each check that finds the profile disabled or failing reports the configuration
				// error, so every caller of isEnabled can trigger that report.
				profileNode.reportCavhconfError();
			}
		} catch (TTException e)
		{
			profileNode.reportCavhconfError( e );
		}

		return false;
	}

}
