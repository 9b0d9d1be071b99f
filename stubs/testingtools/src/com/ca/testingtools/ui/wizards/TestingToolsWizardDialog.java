package com.ca.testingtools.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the client framework's wizard dialog.
 */
public class TestingToolsWizardDialog extends WizardDialog {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public TestingToolsWizardDialog(Shell shell, IWizard wizard) {
		super(shell, wizard);
	}
}
