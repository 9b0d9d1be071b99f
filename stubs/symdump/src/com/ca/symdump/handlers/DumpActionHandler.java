package com.ca.symdump.handlers;

import com.ca.symdump.Abend;
import com.ca.symdump.ui.dialogs.SD_ErrorDialog;
import com.ca.symdump.views.tree.DumpTreeView;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.TT_TreeItem;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Stand-in for the dump framework's actions on a dump row of the Profiles view: open (into the dump
 * tree view), lock, unlock, delete and close. After a change of the index the dataset is listed again.
 */
public class DumpActionHandler extends AbstractHandler {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	@Override
	public Object execute(ExecutionEvent event) {
		TT_TreeItem item = (TT_TreeItem) ((IStructuredSelection) HandlerUtil.getCurrentSelection(event)).getFirstElement();
		Abend abend = (Abend) item.getValue();
		String action = event.getCommand().getId().substring("com.ca.symdump.".length());
		try {
			if (action.equals("open")) {
				DumpTreeView.open(abend);
			} else if (action.equals("close")) {
				abend.closeDump(true);
			} else {
				XMLRequest xml = action.equals("lock") ? abend.lockDump() : action.equals("unlock") ? abend.unlockDump() : abend.deleteDump();
				if (xml != null && xml.getErrorLevel() != 0)
					throw new TTException(xml);
				if (xml != null) {
					item.getParent().addContent(new Object[0], true);
					abend.getDataset().requestContents(item.getParent());
				}
			}
		} catch (Exception e) {
			SD_ErrorDialog.openError(HandlerUtil.getActiveShell(event), "Dump " + action, abend.getText(),
					e instanceof TTException ? (TTException) e : new TTException(e));
		}
		return null;
	}
}
