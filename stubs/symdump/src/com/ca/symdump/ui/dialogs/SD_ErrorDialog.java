package com.ca.symdump.ui.dialogs;

import com.ca.testingtools.common.TTException;
import com.ca.testingtools.ui.dialogs.TT_ErrorDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the dump framework's error dialog: the client framework's, with the exception's text.
 */
public class SD_ErrorDialog {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public static void openError(Shell shell, String title, String message, TTException e) {
		TT_ErrorDialog.openError(shell, title, message, e);
	}
}
