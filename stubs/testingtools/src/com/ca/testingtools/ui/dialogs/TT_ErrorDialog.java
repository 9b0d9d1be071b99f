package com.ca.testingtools.ui.dialogs;

import com.ca.testingtools.common.HexUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the client framework's error dialog: the message, and the exception's text below it.
 */
public class TT_ErrorDialog {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public static void openError(Shell shell, String title, String message) {
		openError(shell, title, message, null);
	}

	/** Opens on the UI thread, whichever thread asks. */
	public static void openError(Shell shell, String title, String message, Exception e) {
		String text = e == null ? message : message + HexUtil.LF + e.getMessage();
		Display.getDefault().syncExec(() -> MessageDialog.openError(shell, title, text));
	}
}
