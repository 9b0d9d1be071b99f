package com.ca.testingtools.ui.views.profile;

import com.ca.testingtools.core.Dataset;
import com.ca.testingtools.core.NodeChild;
import com.ca.testingtools.core.Profile;
import com.ca.testingtools.core.ProfileNode;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.core.TT_TreeItem;
import com.ca.testingtools.protsym.ProtsymDataset;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the client framework's Profiles view: the tree server &gt; profile &gt; profile nodes
 * &gt; their datasets &gt; dumps, and the profile's PROTSYM datasets, read from the profile file that
 * the system property testingtools.profile names. A profile node is made through the extension
 * point com.ca.testingtools.profileTypes for each type whose id the file lists with its datasets.
 * Expanding an item asks its node for its contents; the selection is the TT_TreeItem.
 */
public class ProfileView extends ViewPart {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public static final String ID = "com.ca.testingtools.ui.views.profile";

	static Logger log = Logger.getLogger(ProfileView.class.getName());

	private static TreeViewer viewer;
	private final TT_TreeItem root = new TT_TreeItem(null, null, null);

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			@Override
			public Object[] getChildren(Object item) {
				return ((TT_TreeItem) item).getChildren().toArray();
			}

			@Override
			public Object getParent(Object item) {
				return ((TT_TreeItem) item).getParent();
			}

			/** A profile node's dataset gets its contents when expanded. */
			@Override
			public boolean hasChildren(Object element) {
				TT_TreeItem item = (TT_TreeItem) element;
				return !item.getChildren().isEmpty()
						|| item.getValue() instanceof Dataset && item.getParent().getValue() instanceof ProfileNode;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Object value = ((TT_TreeItem) element).getValue();
				if (value instanceof NodeChild)
					return ((NodeChild) value).getText();
				return value instanceof TTServer ? ((TTServer) value).getText() : ((TT_TreeItem) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				Object value = ((TT_TreeItem) element).getValue();
				return value instanceof NodeChild ? ((NodeChild) value).getImage() : null;
			}
		});
		viewer.addTreeListener(new ITreeViewerListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				TT_TreeItem item = (TT_TreeItem) event.getElement();
				if (item.getValue() instanceof NodeChild)
					((NodeChild) item.getValue()).requestContents(item);
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
			}
		});
		load(System.getProperty("testingtools.profile", "stubs/profile.properties"));
		viewer.setInput(root);
		getSite().setSelectionProvider(viewer);
		MenuManager menu = new MenuManager();
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
	}

	private void load(String file) {
		Properties profile = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of(file))) {
			profile.load(reader);
		} catch (IOException e) {
			log.log(Level.WARNING, "profile file " + file, e);
			return;
		}
		TT_TreeItem server = new TT_TreeItem(root, profile.getProperty("server"), new TTServer(profile.getProperty("server"),
				profile.getProperty("address"), profile.getProperty("user"), profile.getProperty("password")));
		TT_TreeItem profileItem = new TT_TreeItem(server, profile.getProperty("profile"), new Profile());
		for (IConfigurationElement type : Platform.getExtensionRegistry().getConfigurationElementsFor("com.ca.testingtools.profileTypes")) {
			String datasets = profile.getProperty(type.getAttribute("id"));
			if (datasets == null)
				continue;
			try {
				ProfileNode node = (ProfileNode) type.createExecutableExtension("class");
				TT_TreeItem nodeItem = new TT_TreeItem(profileItem, type.getAttribute("name"), node);
				for (String dataset : datasets.split(","))
					new TT_TreeItem(nodeItem, dataset.trim(), node.buildChild());
			} catch (CoreException e) {
				log.log(Level.WARNING, type.getAttribute("id"), e);
			}
		}
		List<String> ndvrsym = Arrays.asList(profile.getProperty("ndvrsym", "").split(","));
		List<String> refreshleasm = Arrays.asList(profile.getProperty("refreshleasm", "").split(","));
		for (String dataset : profile.getProperty("protsym", "").split(","))
			if (!dataset.isBlank())
				new TT_TreeItem(profileItem, dataset.trim(), new ProtsymDataset(ndvrsym.contains(dataset), refreshleasm.contains(dataset)));
	}

	/** Shows a change of the tree, with the item that changed expanded. */
	public static void refresh(TT_TreeItem item) {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
			viewer.setExpandedState(item, true);
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
