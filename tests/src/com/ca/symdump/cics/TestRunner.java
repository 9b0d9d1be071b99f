package com.ca.symdump.cics;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests once the workbench is up, prints "N passed, N failed" and closes the workbench.
 */
public class TestRunner implements IStartup {
	@Override
	public void earlyStartup() {
		UI.answerDialogs();
		Result result = JUnitCore.runClasses(JobsTest.class, RulesTest.class);
		UI.answering = false;
		for (Failure failure : result.getFailures())
			System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
		System.out.println(String.format("%d passed, %d failed", result.getRunCount() - result.getFailureCount(), result.getFailureCount()));
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}
}
