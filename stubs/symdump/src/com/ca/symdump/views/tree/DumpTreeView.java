package com.ca.symdump.views.tree;

import com.ca.symdump.Abend;
import com.ca.symdump.BuildDocument;
import com.ca.symdump.DumpTreeNode;
import com.ca.testingtools.common.MFAddress;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.ui.dialogs.TT_ErrorDialog;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the dump framework's dump tree view: the trees of the open dumps above a text pane.
 * Choosing a node shows its report; the actions show its storage, its mapped storage and the storage
 * at a typed address. The selection is the DumpTreeNode.
 */
public class DumpTreeView extends ViewPart {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public static final String ID = "com.ca.symdump.views.tree";

	private final ArrayList<DumpTreeNode> roots = new ArrayList<DumpTreeNode>();
	private TreeViewer viewer;
	private Text text;

	@Override
	public void createPartControl(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		viewer = new TreeViewer(sash, SWT.SINGLE);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return roots.toArray();
			}

			@Override
			public Object[] getChildren(Object node) {
				return ((DumpTreeNode) node).getChildren().toArray();
			}

			@Override
			public Object getParent(Object node) {
				return ((DumpTreeNode) node).getParent();
			}

			@Override
			public boolean hasChildren(Object node) {
				return !((DumpTreeNode) node).getChildren().isEmpty();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object node) {
				return ((DumpTreeNode) node).getText();
			}
		});
		viewer.setInput(roots);
		text = new Text(sash, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setFont(JFaceResources.getTextFont());
		viewer.addSelectionChangedListener(event -> {
			if (selected() != null)
				display(selected());
		});
		getSite().setSelectionProvider(viewer);
		IAction[] actions = { new Action("Storage") {
			@Override
			public void run() {
				if (selected() != null)
					show(selected().getAbend().getData(selected()));
			}
		}, new Action("Mapped Storage") {
			@Override
			public void run() {
				if (selected() != null)
					show(selected().getAbend().getMapData(selected(), DumpTreeView.this));
			}
		}, new Action("Storage at Address...") {
			@Override
			public void run() {
				readAddress();
			}
		} };
		MenuManager menu = new MenuManager();
		for (IAction action : actions) {
			menu.add(action);
			getViewSite().getActionBars().getToolBarManager().add(action);
		}
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
	}

	private DumpTreeNode selected() {
		return (DumpTreeNode) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	/** The node's report; a failed one as a warning (level below 8) or an error. */
	private void display(DumpTreeNode node) {
		XMLRequest xml = node.getAbend().getReport(node);
		if (xml == null)
			return;
		int level = xml.getErrorLevel();
		String title = "Display " + node.getText();
		if (level != 0 && level < 8)
			MessageDialog.openWarning(getSite().getShell(), title, xml.getErrorMessage());
		else if (level != 0)
			TT_ErrorDialog.openError(getSite().getShell(), title, xml.getErrorMessage());
		text.setText(level == 0 ? BuildDocument.buildDocument(xml).get() : xml.getErrorMessage());
	}

	private void show(Object result) {
		text.setText(result == null ? "Not available" : result.toString());
	}

	/** Reads storage of the selected node's dump at a hex address, a decimal length of bytes. */
	private void readAddress() {
		DumpTreeNode node = selected();
		InputDialog input = new InputDialog(getSite().getShell(), "Storage at Address", "Hex address and decimal length:", "", null);
		if (node == null || input.open() != Window.OK)
			return;
		String[] words = input.getValue().trim().split("\\s+");
		try {
			show(node.getAbend().getMemoryManager().getMemory(new MFAddress(words[0]), Integer.parseInt(words[1])));
		} catch (RuntimeException e) {
			text.setText("Not an address and length: " + input.getValue());
		}
	}

	/** Opens the dump's tree and shows it, its root chosen. */
	public static void open(Abend abend) throws TTException, PartInitException {
		DumpTreeNode root = abend.getDumpTree(true);
		if (root == null)
			return;
		DumpTreeView view = (DumpTreeView) page().showView(ID);
		if (!view.roots.contains(root))
			view.roots.add(root);
		view.viewer.refresh();
		view.viewer.setSelection(new StructuredSelection(root), true);
	}

	/** Drops the dump's tree from the view. */
	public static void close(Abend abend) {
		IViewPart part = page().findView(ID);
		if (part != null) {
			((DumpTreeView) part).roots.removeIf(root -> root.getAbend() == abend);
			((DumpTreeView) part).viewer.refresh();
		}
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
