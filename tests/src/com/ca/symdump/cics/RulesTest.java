/*
 * Checks, one by one, the rules the jobs depend on, mostly by calling the plug-in's classes
 * directly: caching of the product check, splitting dump records into columns, keyword metadata
 * lookup and its messages, memory reads, and the failing list, display and open requests. It uses
 * the same UI helpers and server data as JobsTest. Anything global it changes (the site setting,
 * the plug-in instance, the cached keywords) is put back in finally blocks.
 */
package com.ca.symdump.cics;

import static com.ca.symdump.cics.UI.*;
import static org.junit.Assert.*;

import com.ca.symdump.DumpTreeNode;
import com.ca.testingtools.common.MFAddress;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.CobolVariable;
import com.ca.testingtools.core.IMemoryManager;
import com.ca.testingtools.core.TT_TreeItem;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest {
	@After
	public void forgetDialogs() {
		// Empties the recorded dialogs so a later dialog() or dialogs.isEmpty() check sees only
		// its own.
		dialogs.clear();
	}

	@Test
	public void cavhconfAllowsRefusesOrNeedNotBeChecked() throws Exception {
		CICSProfileNode node = (CICSProfileNode) item("CICS").getValue();
		try {
			site("pintsymci=Y\n");
			assertTrue(node.isEnabled());
			// Changes the site file without the node being told, so its earlier answer stands
			// until notifyObserver.
			Files.writeString(Path.of(System.getProperty("symdump.site")), "pintsymci=N\n");
			assertTrue("kept until the server changes", node.isEnabled());
			node.notifyObserver();
			assertFalse(node.isEnabled());
			site(null);
			// With no setting, isEnabled throws instead of answering false.
			assertThrows("CAVHCONF could not be obtained from the server.", node::isEnabled);
			// check=N turns the check off, so pintsymci=N no longer refuses.
			site("pintsymci=N\ncheck=N\n");
			assertTrue(node.isEnabled());
		} finally {
			site("pintsymci=Y\n");
		}
	}

	@Test
	public void headerAndDumpRecordsBecomeColumns() throws Exception {
		SymCicsDataset dataset = new SymCicsDataset(null);
		// Each field of the record below starts under its header word: PAYROLL at 7 under Program,
		// 00001A2C at 16 under Offs, N at 59 under Lock, CICSPRD1 at 64 under Region.
		dataset.setHeaderMap("HTask  Program  Offs     Comp Date       Time     UserId   Lock Region  ");
		SymCicsAbend dump = new SymCicsAbend(parse("<Line cicstoken='T1' str='D00042 PAYROLL  00001A2C ASRA 2026/07/01 10:16:05 USER01   N    CICSPRD1'/>"),
				dataset.getHeaderMap());
		String columns = "";
		// Columns 100 and 103 are derived: 100 gives the time alone, 103 the date and time joined
		// by a space.
		for (int column : new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 100, 103 })
			columns += dump.getColumn(column) + "|";
		// Column 0 is 00042, without the record's leading D.
		assertEquals("00042|PAYROLL|00001A2C|ASRA|2026/07/01|10:16:05|USER01|N|CICSPRD1|10:16:05|2026/07/01 10:16:05|", columns);
		assertEquals("T1", dump.getKey());
		// A record that ends before the Region column gives an empty string, not an error.
		assertEquals("", new SymCicsAbend(parse("<Line str='D00043 PAYROLL'/>"), dataset.getHeaderMap()).getColumn(8));
	}

	@Test
	public void anEmptyIndexRemovesItsDatasetAndAFailedListingDoesNot() throws Exception {
		expand(item("CICS.EMPTY.INDEX"));
		waitFor(() -> item("CICS.EMPTY.INDEX") == null, "the empty dataset removed");
		ui(() -> new TT_TreeItem(item("CICS"), "NO.SUCH.INDEX", new SymCicsDataset(null)));
		expand(item("NO.SUCH.INDEX"));
		// Waits for the list jobs, then gives a late removal 500 ms to show, so the item's
		// presence proves it was kept.
		for (Job job : Job.getJobManager().find(null))
			if (job instanceof SymCicsListJob)
				job.join();
		sleep(500);
		assertNotNull(item("NO.SUCH.INDEX"));
	}

	@Test
	public void onlyUnableToLoadABlockIsLoweredToAWarning() throws Exception {
		DumpTreeNode root = open("PRD1.0001");
		// Node 99 is not in the dump, so the reply keeps error level 8 with the server's message.
		XMLRequest xml = GetCICSDisplay.getDisplay((SymCicsAbend) root.getAbend(), new SymCicsDumpTreeNode("99", "X", ""));
		assertEquals(8, xml.getErrorLevel());
		assertEquals("disp Return:8 Reason:0. Node 99 not found.", xml.getErrorMessage());
		xml = GetCICSDisplay.getDisplay((SymCicsAbend) root.getAbend(), node(root, "DSA"));
		assertEquals("Feature not implemented", xml.getReasonCode());
	}

	@Test
	public void theCicsVersionIsReadOnceFromTheCsa() {
		DumpTreeNode root = open("PRD1.0001");
		SymCicsAbend abend = (SymCicsAbend) root.getAbend();
		// Clearing the version makes the next read fetch it again.
		abend.setCICSVersion(null);
		// Mapping TCA first reads the version from the CSA.
		ui(() -> new SymCicsGetData().getMapData(node(root, "TCA")));
		assertEquals("74", abend.getCICSVersion());
		// Once a version is set, reading the CSA does not replace it.
		abend.setCICSVersion("73");
		new SymCicsGetData().getData(node(root, "CSA"));
		assertEquals("73", abend.getCICSVersion());
	}

	@Test
	public void keywordsReportWhatIsMissingOrRepeated() throws Exception {
		// The static plugin instance is swapped so Keywords reads a keywords.xml written by this
		// test.
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		Object host = plugin.get(null);
		try {
			keywords(plugin, "<k><keywords type='cics' version='74'><keyword name='CSA' member='DFHCSADS' DSECT='DFHCSADS'/>"
					+ "<keyword name='NOMEMBER' DSECT='D'/><keyword name='NODSECT' member='M'/><keyword name='NOFILE' member='M' DSECT='D'/>"
					+ "<keyword name='NOSUCH' member='DFHCSADS' DSECT='NONE'/></keywords></k>");
			assertEquals("DFHCSADS", Keywords.getTree("CSA", "74").getTitle());
			// NOSUCH names a member file that CSA loads, but a DSECT NONE, and gives null rather
			// than an exception.
			assertNull(Keywords.getTree("NOSUCH", "74"));
			assertThrows("Missing Keywords in 99", () -> Keywords.getTree("CSA", "99"));
			assertThrows("Missing Keyword:TCA in 74", () -> Keywords.getTree("TCA", "74"));
			assertThrows("No Member for Keyword:NOMEMBER in 74", () -> Keywords.getTree("NOMEMBER", "74"));
			assertThrows("No DSECT for Keyword:NODSECT in 74", () -> Keywords.getTree("NODSECT", "74"));
			assertThrows("missing keyword_metadata/M.xml", () -> Keywords.getTree("NOFILE", "74"));
			keywords(plugin, "<k><keywords type='cics' version='74'><keyword name='A'/><keyword name='A'/></keywords></k>");
			assertThrows("Keywords:Duplicate Name:A in cics74", () -> Keywords.getTree("A", "74"));
			// The duplicate version comes from joining type and version: cics + 74 and cics7 + 4
			// both give cics74.
			keywords(plugin, "<k><keywords type='cics' version='74'/><keywords type='cics7' version='4'/></k>");
			assertThrows("Keywords:Duplicate Version:cics74", () -> Keywords.getTree("A", "74"));
		} finally {
			// Restores the real plug-in and clears the cached keywords, so later tests load the
			// real file again.
			plugin.set(null, host);
			Keywords.keywords = null;
		}
	}

	/** Has the plug-in's bundle hold this keywords.xml beside its keyword metadata. */
	private void keywords(Field plugin, String xml) throws Exception {
		Path file = Files.createTempFile("keywords", ".xml");
		Files.writeString(file, xml);
		Bundle real = Activator.getDefault().getBundle();
		// Any call whose first argument is keywords.xml returns the temp file's URL; every other
		// call goes to the real bundle's getEntry with that argument.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> args[0].equals("keywords.xml") ? file.toUri().toURL() : real.getEntry((String) args[0]));
		Activator activator = new Activator();
		// An Activator made with new is never started, so its Plugin bundle field is set by
		// reflection.
		Field field = Plugin.class.getDeclaredField("bundle");
		field.setAccessible(true);
		field.set(activator, bundle);
		plugin.set(null, activator);
		// Clears the cache so the next getTree reads the new file.
		Keywords.keywords = null;
	}

	@Test
	public void cicsMemoryReadsAStructureFromItsBaseAndReportsFailedReads() {
		DumpTreeNode root = open("PRD1.0001");
		IMemoryManager memory = root.getAbend().getMemoryManager();
		CobolVariable total = variable("WS-TOTAL", "00000099");
		CobolVariable cents = variable("WS-TOTAL-CENTS", "00000005");
		total.add(cents);
		// The child with node 00000005 reads its row, the second line of the result, at 0A003004.
		assertEquals("00000000_0A003004 000000000012345C", ui(() -> memory.getMemory(cents)).toString().split("\n")[1]);
		// The base's own node 00000099 fails; the error message gives it as 99.
		assertNull("the base keeps its own node", ui(() -> memory.getMemory(total)));
		assertTrue(dialog("Node 99 not found.").contains("[error]"));
		// An unknown name fails even with a valid node key.
		assertNull(ui(() -> memory.getMemory(variable("WS-NONE", "00000005"))));
		assertTrue(dialog("Variable WS-NONE of PAYROLL not found.").contains("[error]"));
		dialogs.clear();
		// A failed read at an address returns null without any dialog, unlike the variable reads
		// above.
		assertNull(ui(() -> memory.getMemory(new MFAddress("7F000000"), 8)));
		assertTrue(dialogs.isEmpty());
	}

	/**
	 * Builds a variable with length 8 and no offset; the node key is written as 8 hex digits.
	 */
	private static CobolVariable variable(String name, String node) {
		CobolVariable variable = new CobolVariable();
		variable.setAttribute("name", name);
		variable.setAttribute("length", "8");
		variable.setAttribute("node_key", node);
		variable.setProgramName("PAYROLL");
		return variable;
	}

	@Test
	public void aFailedOpenIsThrown() throws Exception {
		SymCicsAbend known = dump("PRD1.0001");
		// PRD1.9999 is not on the server. It borrows the known dump's dataset and server so the
		// open request goes to the same server.
		SymCicsAbend missing = new SymCicsAbend(parse("<Line cicstoken='PRD1.9999' str='D'/>"), known.getDataset().getHeaderMap());
		missing.setDataset(known.getDataset());
		missing.setServer(known.getServer());
		assertThrows("open Return:8 Reason:0. Dump PRD1.9999 not found.", () -> new SymCicsTreeBuild().getTree(missing));
	}

	/**
	 * Passes only when the call throws an Exception whose message equals the first argument. The
	 * AssertionError from fail is an Error, so the catch does not swallow it, and a call that
	 * returns normally fails the test.
	 */
	private static void assertThrows(String message, Callable<?> code) {
		try {
			code.call();
			fail("no error: " + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}
