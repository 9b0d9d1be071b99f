/*
 * Shows a text report in a read-only, bordered, scrollable text viewer and sets a title on the
 * view's tab. createPartControl registers the view as a listener on its own properties, records
 * the secondary ID and builds the viewer with an empty document. Callers then push content through
 * setContent, which swaps the viewer's document and renames the part. The viewer is the site's
 * selection provider and carries a registered context menu, so workbench contributions can act on
 * its text. dispose unregisters the view's listeners before the superclass releases the part.
 */
package com.ca.symdump.cics.views.cicsoptions;

import com.ca.testingtools.core.NodeChild;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class CICSOptionsView extends ViewPart implements ISelectionListener, IPropertyListener, IPropertyChangeListener, ISelectionChangedListener{

	static final String cacopyright="Copyright " + '\u00A9' + " 2016 Example Corp";
	private static final String sourceClass = CICSOptionsView.class.getName();
    /**
     * Logger named after this class, used at FINE level to record each view instance's creation.
     */
    Logger log = Logger.getLogger(sourceClass);
    Level baseLevel = log.getLevel();
    
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.ca.symdump.ui.views.cicsoptionsview";
	
	/**
	 * Context Help ID
	 */
	private static final String CONTEXT_HELP_ID = "com.ca.symdump.help.cicsoptionsview";
	
	/**
	 * Assigned only in buildOptionsViewer, so setFocus and setContent must not run before
	 * createPartControl has built it.
	 */
	private TextViewer cicsOptionsViewer;
	/**
	 * Lets several instances of this view be told apart; the workbench returns null here when the
	 * view was opened without a secondary ID.
	 */
	private String secondary;
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	public void createPartControl(final Composite parent) {
		addPropertyListener(this);
		addPartPropertyListener(this);
		secondary = getViewSite().getSecondaryId();
		buildOptionsViewer(parent);
		log.log(Level.FINE, "view {0}:{1} created", new Object[] { ID, secondary });
	}

	private void buildOptionsViewer(Composite parent) {
		// MULTI allows a multi-line report, and the scroll bars let long or wide content be read
		// inside a small view.
		cicsOptionsViewer = new TextViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.MULTI);
		cicsOptionsViewer.setEditable(false);
		cicsOptionsViewer.addPostSelectionChangedListener(this);
		cicsOptionsViewer.canDoOperation(ITextOperationTarget.COPY);
		cicsOptionsViewer.canDoOperation(ITextOperationTarget.PASTE);
		cicsOptionsViewer.enableOperation(ITextOperationTarget.COPY, true);
		cicsOptionsViewer.enableOperation(ITextOperationTarget.PRINT, true);

		// Publishes the viewer's text selection to the workbench, so selection-based services and
		// menu contributions see it.
		getSite().setSelectionProvider(cicsOptionsViewer);
		MenuManager menuMgr = new MenuManager();
		// The "additions" group gives contributed actions a standard slot in this menu.
		menuMgr.add(new GroupMarker("additions"));
		
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(cicsOptionsViewer.getControl(), CONTEXT_HELP_ID);
		
		// Registering with the site lets other contributions add entries to this menu, keyed by
		// the view's ID.
		getSite().registerContextMenu(menuMgr, cicsOptionsViewer);
		Control control = cicsOptionsViewer.getControl();
		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
		 // Uses the workbench text font preference rather than the default dialog font.
		 cicsOptionsViewer.getControl().setFont(JFaceResources.getTextFont());
		// the viewer is readonly so contents isn't editable
		cicsOptionsViewer.setInput(new Document(""));
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		cicsOptionsViewer.getControl().setFocus();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPropertyListener#propertyChanged(java.lang.Object, int)
	 */
	@Override
	public void propertyChanged(Object source, int propId) {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
	}

	/**
	 * Shows the report in the viewer and the title on the part.
	 */
	public void setContent(Document document, String title) {
		// Replaces whatever document was shown before; the caller's Document object itself is
		// displayed.
		cicsOptionsViewer.setDocument(document);
		setPartName(title);
	}

	public void goTop(NodeChild nodeChild) {
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		getSite().getPage().removeSelectionListener(this);
		removePropertyListener(this);
		removePartPropertyListener(this);
		// Called last so the listeners are removed while the site and page are still available.
		super.dispose();
	}

	
}
