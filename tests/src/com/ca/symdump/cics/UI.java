package com.ca.symdump.cics;

import static org.junit.Assert.assertTrue;

import com.ca.symdump.DumpTreeNode;
import com.ca.symdump.views.tree.DumpTreeView;
import com.ca.testingtools.core.TT_TreeItem;
import com.ca.testingtools.protsym.ui.lister.ListerEditor;
import com.ca.testingtools.ui.views.profile.ProfileView;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Drives the running workbench as a user does: the Profiles and dump tree views' items, commands on a
 * selection, the views' actions; and answers every dialog, recording its title, texts and kind.
 */
class UI {
	static final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
	/** Whether dialogs are answered; false once the tests end. */
	static volatile boolean answering = true;
	/** Typed into the next dialog that asks for a text. */
	static volatile String input;

	@SuppressWarnings("unchecked")
	static <T> T ui(Callable<T> code) {
		Object[] result = new Object[2];
		display().syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		if (result[1] instanceof Error)
			throw (Error) result[1];
		if (result[1] != null)
			throw new IllegalStateException((Throwable) result[1]);
		return (T) result[0];
	}

	static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Presses the default button (OK, Finish) of each dialog that opens. */
	static void answerDialogs() {
		display().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!answering)
					return;
				for (Shell shell : display().getShells())
					if (shell.isVisible() && shell.getData() instanceof Dialog && shell.getDefaultButton() != null) {
						StringBuilder text = new StringBuilder(shell.getText());
						read(shell, text);
						dialogs.add(text.toString());
						shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					}
				display().timerExec(100, this);
			}
		});
	}

	private static void read(Control control, StringBuilder text) {
		if (control instanceof Label) {
			Image image = ((Label) control).getImage();
			text.append(' ').append(image == null ? ((Label) control).getText()
					: image == display().getSystemImage(SWT.ICON_WARNING) ? "[warning]"
					: image == display().getSystemImage(SWT.ICON_ERROR) ? "[error]" : "[info]");
		} else if (control instanceof Text && input != null) {
			((Text) control).setText(input);
			input = null;
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren())
				read(child, text);
		}
	}

	/** The dialog that showed the text, waited for. */
	static String dialog(String part) {
		waitFor(() -> dialogs.stream().anyMatch(dialog -> dialog.contains(part)), "a dialog with " + part + " among " + dialogs);
		return dialogs.stream().filter(dialog -> dialog.contains(part)).findFirst().get();
	}

	static void waitFor(BooleanSupplier condition, String what) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			sleep(100);
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static IViewPart show(String id) {
		return ui(() -> page().showView(id));
	}

	static TreeViewer viewer(String id) {
		return (TreeViewer) show(id).getSite().getSelectionProvider();
	}

	/** The Profiles view's item of that name, or null. */
	static TT_TreeItem item(String name) {
		return ui(() -> find((TT_TreeItem) viewer(ProfileView.ID).getInput(), name));
	}

	private static TT_TreeItem find(TT_TreeItem item, String name) {
		TT_TreeItem found = name.equals(item.getName()) ? item : null;
		for (int i = 0; found == null && i < item.getChildren().size(); i++)
			found = find(item.getChildren().get(i), name);
		return found;
	}

	/** Expands the item as a user does, so that the view asks for its contents. */
	static void expand(TT_TreeItem item) {
		ui(() -> {
			TreeViewer viewer = viewer(ProfileView.ID);
			viewer.refresh();
			viewer.reveal(item);
			Event event = new Event();
			event.item = viewer.testFindItem(item);
			viewer.getTree().notifyListeners(SWT.Expand, event);
			return null;
		});
	}

	/** The listed dump of that token, or null. */
	static SymCicsAbend find(String token) {
		return ui(() -> {
			for (TT_TreeItem row : item("CICS.DUMPS.INDEX").getChildren())
				if (((SymCicsAbend) row.getValue()).getKey().equals(token))
					return (SymCicsAbend) row.getValue();
			return null;
		});
	}

	/** The dump of that token, the dataset expanded first where it is not listed. */
	static SymCicsAbend dump(String token) {
		if (ui(() -> item("CICS.DUMPS.INDEX").getChildren().isEmpty()))
			expand(item("CICS.DUMPS.INDEX"));
		waitFor(() -> find(token) != null, "dump " + token);
		return find(token);
	}

	/** Runs the command on the element chosen in the view, as its popup menu does. */
	static void run(String view, Object element, String command) {
		ui(() -> {
			IViewPart part = page().showView(view);
			page().activate(part);
			((TreeViewer) part.getSite().getSelectionProvider()).setSelection(new StructuredSelection(element), true);
			return part.getSite().getService(IHandlerService.class).executeCommand(command, null);
		});
	}

	/** Opens the dump from its row; its tree's root. */
	static DumpTreeNode open(String token) {
		SymCicsAbend dump = dump(token);
		run(ProfileView.ID, dump.getParent(), "com.ca.symdump.open");
		return ui(() -> dump.getDumpTree(false));
	}

	static DumpTreeNode node(DumpTreeNode root, String title) {
		return DumpTreeNode.getChain(root).stream().filter(node -> node.getTitle().equals(title)).findFirst().get();
	}

	static void choose(DumpTreeNode node) {
		ui(() -> {
			viewer(DumpTreeView.ID).setSelection(new StructuredSelection(node), true);
			return null;
		});
	}

	/** Runs the dump tree view's action of that name. */
	static void action(String name) {
		ui(() -> {
			for (IContributionItem item : show(DumpTreeView.ID).getViewSite().getActionBars().getToolBarManager().getItems())
				if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction().getText().equals(name))
					((ActionContributionItem) item).getAction().run();
			return null;
		});
	}

	/** The text pane of the dump tree view. */
	static String shown() {
		return ui(() -> ((Text) ((Composite) viewer(DumpTreeView.ID).getControl().getParent()).getChildren()[1]).getText());
	}

	/** The open listing editor of that file, or null. */
	static ListerEditor editor(String file) {
		return ui(() -> {
			for (IEditorReference editor : page().getEditorReferences())
				if (editor.getEditorInput().getName().equals(file))
					return (ListerEditor) editor.getEditor(true);
			return null;
		});
	}

	static ListerEditor listing(String file) {
		waitFor(() -> editor(file) != null, "the listing " + file);
		return editor(file);
	}

	/** Writes the site's CAVHCONF, or deletes it, and has the CICS profile node check it again. */
	static void site(String cavhconf) throws Exception {
		Path site = Path.of(System.getProperty("symdump.site"));
		if (cavhconf == null)
			Files.deleteIfExists(site);
		else
			Files.writeString(site, cavhconf);
		((CICSProfileNode) item("CICS").getValue()).notifyObserver();
	}

	static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}
}
