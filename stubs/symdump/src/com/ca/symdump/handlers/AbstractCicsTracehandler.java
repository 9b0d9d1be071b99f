package com.ca.symdump.handlers;

import com.ca.symdump.BuildDocument;
import com.ca.symdump.DumpTreeNode;
import com.ca.symdump.RunGetTrace;
import com.ca.symdump.views.tree.DumpTreeView;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.ui.dialogs.TT_ErrorDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Stand-in for the dump framework's trace handler: runs the trace job of the node selected in the
 * dump tree view and reports the server's reply.
 */
public abstract class AbstractCicsTracehandler extends AbstractHandler {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	@Override
	public Object execute(ExecutionEvent event) {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (!(HandlerUtil.getActivePart(event) instanceof DumpTreeView) || !(selection instanceof IStructuredSelection))
			return null;
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (!(element instanceof DumpTreeNode))
			return null;
		DumpTreeNode node = (DumpTreeNode) element;
		RunGetTrace job = node.getAbend().getGetTrace(node);
		if (job == null)
			return null;
		// The reply is reported here, so a failed job's result is not prompted for again.
		job.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, Boolean.TRUE);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent done) {
				Display.getDefault().asyncExec(() -> report(node, job.getXml()));
			}
		});
		job.schedule();
		return null;
	}

	private void report(DumpTreeNode node, XMLRequest xml) {
		String title = "CICS Trace " + node.getText();
		if (xml == null)
			TT_ErrorDialog.openError(null, title, "The server did not answer.");
		else if (xml.getErrorLevel() >= 8)
			TT_ErrorDialog.openError(null, title, xml.getErrorMessage());
		else if (xml.getErrorLevel() != 0)
			MessageDialog.openWarning(null, title, xml.getErrorMessage());
		else
			MessageDialog.openInformation(null, title, BuildDocument.buildDocument(xml).get());
	}
}
