/*
 * Runs each dump job through the workbench as a user would start it, then checks what comes back:
 * Profiles rows, the dump tree, storage text, opened listings and the recorded dialogs. The
 * statically imported UI helpers find items, dumps and nodes, run commands and actions, and read
 * the text shown. All tests share one workbench and one set of server data, so a change made by
 * one test (a lock, a deleted dump, the site setting) is still there for the next. That is why the
 * tests run in name order and why the site setting is put back in a finally block.
 */
package com.ca.symdump.cics;

import static com.ca.symdump.cics.UI.*;
import static org.junit.Assert.*;

import com.ca.symdump.DumpTreeNode;
import com.ca.symdump.views.tree.DumpTreeView;
import com.ca.symdump.cics.views.cicsoptions.CICSOptionsView;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.core.TT_TreeItem;
import com.ca.testingtools.protsym.Member;
import com.ca.testingtools.protsym.ui.lister.ListerEditor;
import com.ca.testingtools.ui.views.profile.ProfileView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.IViewReference;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job, started as a user starts it in the IDE, against the dump server stand-in's data.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	/**
	 * Command id run on a dump's SOURCE node; after it, the listing is found as an open
	 * ListerEditor named dsn.name.lst.
	 */
	static final String SOURCE = "com.ca.symdump.cics.source";

	/**
	 * Closing without saving keeps listing() and editor() from finding a listing that an earlier
	 * test left open. Emptying dialogs keeps a dialog() check from matching a message recorded by
	 * an earlier test.
	 */
	@After
	public void closeListingsAndForgetDialogs() {
		ui(() -> page().closeAllEditors(false));
		dialogs.clear();
	}

	@Test
	public void job01_listsTheDumpsOfADataset() {
		SymCicsAbend dump = dump("PRD1.0001");
		// The dataset item holds five dump rows. This only holds before job09 deletes PRD1.0005,
		// which the name order guarantees.
		assertEquals(5, (int) ui(() -> dump.getParent().getParent().getChildren().size()));
		// The row is the dump's columns in header order (task, program, offset, code, date, time,
		// user, lock, region), as RulesTest splits them.
		assertEquals("00042  PAYROLL  00001A2C  ASRA  2026/07/01  10:16:05  USER01  N  CICSPRD1",
				ui(() -> ((ILabelProvider) viewer(ProfileView.ID).getLabelProvider()).getText(dump.getParent())));
		SymCicsAbend other = dump("PRD1.0002");
		// Both rows must return the very same Image instance, not equal copies.
		assertSame("one icon for all rows", ui(() -> dump.getColumnImage(dump, 0)), ui(() -> other.getColumnImage(other, 0)));
	}

	@Test
	public void job02_productCheckStopsTheJobs() throws Exception {
		SymCicsAbend dump = dump("PRD1.0001");
		try {
			// With pintsymci=N the product check refuses, so expanding the dataset gives an error
			// instead of the dump list.
			site("pintsymci=N\n");
			expand(item("CICS.DUMPS.INDEX"));
			assertTrue(dialog("not intended to be used on this system").contains("[error]"));
			// With no site setting the check cannot be made at all, so the open command stops
			// before any dump tree view is created.
			site(null);
			run(ProfileView.ID, dump.getParent(), "com.ca.symdump.open");
			assertTrue(dialog("CAVHCONF could not be obtained from the server.").contains("[error]"));
			assertNull(ui(() -> page().findView(DumpTreeView.ID)));
		} finally {
			// Put back whatever happened, since every later test needs the check to pass.
			site("pintsymci=Y\n");
		}
	}

	@Test
	public void job03_opensADump() {
		DumpTreeNode root = open("PRD1.0001");
		// Region and abend code, then the dump's date and time, taken from the same columns as the
		// job01 row.
		assertEquals("CICSPRD1:ASRA 2026/07/01 10:16:05", root.getText());
		assertEquals(root, ui(() -> viewer(DumpTreeView.ID).getTree().getItem(0).getData()));
		assertEquals("[NDVR.PROTSYM, APP.PROTSYM]", root.getAbend().getProtsyms().toString());
	}

	@Test
	public void job04_displaysANode() {
		DumpTreeNode root = open("PRD1.0001");
		choose(node(root, "Trace"));
		assertTrue(shown().contains("00042 AP 00E1 EIP ENTRY RECEIVE"));
		choose(node(root, "DSA"));
		// A block the server cannot supply for DSA is reported as a warning, not an error.
		assertTrue(dialog("This information is not available").contains("[warning]"));
	}

	@Test
	public void job05_showsStorage() {
		DumpTreeNode root = open("PRD1.0001");
		choose(node(root, "CSA"));
		action("Storage");
		// One 32-byte row: 31 zero bytes, then 74 at 0A001080 + 31 = 0A00109F. That is the byte
		// job06 maps as CSAVERS at +009F.
		assertTrue(shown().contains("00000000_0A001080 " + "00".repeat(31) + "74"));
		// Showing the CSA also records the CICS version read from that byte.
		assertEquals("74", ((SymCicsAbend) root.getAbend()).getCICSVersion());
	}

	@Test
	public void job06_mapsStorage() {
		DumpTreeNode root = open("PRD1.0001");
		choose(node(root, "CSA"));
		action("Mapped Storage");
		// Each mapped field shows its name, +offset in hex, length and value, here +009F, 1 and
		// 74.
		assertTrue(shown().matches("(?s).*CSAVERS +\\+009F +1 74.*"));
		choose(node(root, "TCA"));
		action("Mapped Storage");
		// TCA has no mapping, so after the warning the raw storage from 0A002000 is shown instead.
		assertTrue(dialog("Mapping information is not available for TCA").contains("[warning]"));
		assertTrue(shown().contains("00000000_0A002000 E3C3C140"));
	}

	@Test
	public void job07_readsStorageAtAnAddress() {
		choose(node(open("PRD1.0001"), "CSA"));
		// The text given to the address prompt: address 0A002004 and length 8, so the row shows
		// eight bytes (16 hex digits) from that address.
		input = "0A002004 8";
		action("Storage at Address...");
		assertTrue(shown().contains("00000000_0A002004 4040404000000042"));
	}

	@Test
	public void job08_readsAProgramVariable() {
		run(DumpTreeView.ID, node(open("PRD1.0001"), "SOURCE"), SOURCE);
		ListerEditor listing = listing("NDVR.PROTSYM.PAYROLL.lst");
		ui(() -> {
			// Selects the first WS-TOTAL in the listing; 8 is the name's length, so Read Variable
			// takes exactly that name. The read must land at 0A003004, the same row as RulesTest's
			// WS-TOTAL-CENTS read.
			listing.selectAndReveal(listing.getDocumentProvider().getDocument(listing.getEditorInput()).get().indexOf("WS-TOTAL"), 8);
			listing.getAction(ListerEditor.READ_VARIABLE).run();
			return null;
		});
		assertTrue(dialog("00000000_0A003004 000000000012345C").contains("[info]"));
	}

	@Test
	public void job09_locksUnlocksAndDeletesADump() {
		run(ProfileView.ID, dump("PRD1.0001").getParent(), "com.ca.symdump.lock");
		// Column 7 is the lock flag. The job runs in the background, so the test polls until the
		// refreshed list shows the new flag.
		waitFor(() -> find("PRD1.0001") != null && find("PRD1.0001").getColumn(7).equals("Y"), "the dump locked");
		run(ProfileView.ID, dump("PRD1.0001").getParent(), "com.ca.symdump.unlock");
		waitFor(() -> find("PRD1.0001") != null && find("PRD1.0001").getColumn(7).equals("N"), "the dump unlocked");
		run(ProfileView.ID, dump("PRD1.0005").getParent(), "com.ca.symdump.delete");
		// PRD1.0001 must still be listed, so only PRD1.0005 went away.
		waitFor(() -> find("PRD1.0001") != null && find("PRD1.0005") == null, "the dump deleted");
		run(ProfileView.ID, dump("PRD1.0002").getParent(), "com.ca.symdump.delete");
		// PRD1.0002 is locked in the server data, so its delete is refused with an error.
		assertTrue(dialog("The dump is locked.").contains("[error]"));
	}

	@Test
	public void job10_closesADump() {
		DumpTreeNode root = open("PRD1.0001");
		run(DumpTreeView.ID, node(root, "SOURCE"), SOURCE);
		listing("NDVR.PROTSYM.PAYROLL.lst");
		// Closing the dump from its Profiles row must also close its listing and take its root out
		// of the dump tree.
		run(ProfileView.ID, root.getAbend().getParent(), "com.ca.symdump.close");
		assertNull(editor("NDVR.PROTSYM.PAYROLL.lst"));
		assertFalse(ui(() -> Arrays.stream(viewer(DumpTreeView.ID).getTree().getItems()).anyMatch(item -> item.getData() == root)));
	}

	@Test
	public void job11_enqueuesATrace() {
		run(DumpTreeView.ID, node(open("PRD1.0001"), "Trace"), "com.ca.symdump.cics.trace");
		assertTrue(dialog("Trace of dump PRD1.0001 enqueued as TRC").contains("[info]"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void job12_opensTheSourceOfTheAbendingStatement() throws Exception {
		run(DumpTreeView.ID, node(open("PRD1.0002"), "SOURCE"), SOURCE);
		// PRD1.0002's time matches no INVENTRY member; there is a warning, yet a listing is still
		// opened from APP.PROTSYM.
		assertTrue(dialog("A request to open program INVENTRY\ndid not find a member with a matching time and date").contains("[warning]"));
		listing("APP.PROTSYM.INVENTRY.lst");
		DumpTreeNode unknownTime = open("PRD1.0003");
		// PRD1.0003 has no usable time, so the selection wizard is shown and the PAYROLL listing
		// is opened from it.
		run(DumpTreeView.ID, node(unknownTime, "SOURCE"), SOURCE);
		dialog("Select Listing to Open");
		listing("NDVR.PROTSYM.PAYROLL.lst");
		// The abend keeps its candidate members in a private field, read here by reflection.
		Field members = SymCicsAbend.class.getDeclaredField("members");
		members.setAccessible(true);
		assertEquals("the listing's time, four hours on", "2026/07/01 14:15:00",
				((List<Member>) members.get(unknownTime.getAbend())).get(0).getAttribute("time"));
		run(DumpTreeView.ID, node(open("PRD1.0004"), "SOURCE"), SOURCE);
		// MISSPGM gets no listing, so the open ends in an error dialog.
		assertTrue(dialog("Open of Listing failed: MISSPGM").contains("[error]"));
	}

	@Test
	public void job13_showsTheCicsOptions() {
		run(ProfileView.ID, item("CICS.DUMPS.INDEX"), "com.ca.symdump.cics.options");
		// Run twice, the command must reuse one options view rather than open a second.
		run(ProfileView.ID, item("CICS.DUMPS.INDEX"), "com.ca.symdump.cics.options");
		IViewReference[] views = ui(() -> Arrays.stream(page().getViewReferences())
				.filter(view -> view.getId().equals(CICSOptionsView.ID)).toArray(IViewReference[]::new));
		assertEquals(1, views.length);
		assertEquals("DEMO - CICS.DUMPS.INDEX Options in effect", ui(() -> views[0].getView(false).getTitle()));
		assertTrue(ui(() -> ((ITextViewer) views[0].getView(false).getSite().getSelectionProvider()).getDocument().get())
				.contains("RETENTION PERIOD .......... 30 DAYS"));
		run(ProfileView.ID, item("CICS.EMPTY.INDEX"), "com.ca.symdump.cics.options");
		assertTrue(dialog("Empty report - check security settings on dataset").contains("[warning]"));
		// Adds a server item DOWN at localhost:1, with a dataset under it, beneath the CICS
		// profile node. This server is used only to make the options request fail.
		TT_TreeItem down = ui(() -> new TT_TreeItem(new TT_TreeItem(item("CICS"), "DOWN", new TTServer("DOWN", "localhost:1", "USER01", "DEMO")),
				"CICS.DOWN.INDEX", new SymCicsDataset(null)));
		// Refreshes the viewer so it shows the added items before run selects one.
		ui(() -> {
			viewer(ProfileView.ID).refresh();
			return null;
		});
		run(ProfileView.ID, down, "com.ca.symdump.cics.options");
		assertTrue("no earlier reply shown", dialog("Request Failed for DOWN").contains("[error]"));
	}
}
