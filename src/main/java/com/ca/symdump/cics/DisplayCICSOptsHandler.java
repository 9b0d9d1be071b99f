/*
 * Opens a view of the CICS options in effect for a dataset selected in the profile view. When the
 * first selected tree item holds an enabled SymCicsDataset, the handler looks for an open options
 * view keyed by server and item name. Only when there is none does it run GetOptions under a busy
 * cursor to send an "opts" request. It then checks the reply's error level and "Line" elements,
 * and buildView fills a new CICSOptionsView with the XML. GetOptions stores its reply in the
 * handler's xml field, which execute reads back through getXml once the runner has finished.
 */
package com.ca.symdump.cics;

import com.ca.symdump.BuildDocument;
import com.ca.symdump.cics.views.cicsoptions.CICSOptionsView;
import com.ca.testingtools.common.HexUtil;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.core.TT_TreeItem;
import com.ca.testingtools.ui.dialogs.TT_ErrorDialog;
import com.ca.testingtools.ui.views.profile.ProfileView;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.w3c.dom.NodeList;

public class DisplayCICSOptsHandler extends AbstractHandler
{
	static final String	cacopyright = "Copyright \u00a9 2016 Example Corp";

	Logger		log = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Every path returns null. A part that is not a ProfileView, an empty or unstructured
	 * selection, an element that is not a tree item holding a SymCicsDataset, or a disabled
	 * dataset ends the command with no effect.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// get the active target
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part instanceof ProfileView)
		{
			ISelection sel = HandlerUtil.getCurrentSelection(event);
			if (sel instanceof IStructuredSelection)
			{
				if (!sel.isEmpty())
				{
					IStructuredSelection ssel = (IStructuredSelection) sel;
					Object obj = ssel.getFirstElement();
					if (obj instanceof TT_TreeItem)
					{
						TT_TreeItem item = (TT_TreeItem) obj;
						obj = item.getValue();
						if (obj instanceof SymCicsDataset)
						{

							SymCicsDataset dataset = (SymCicsDataset) obj;
							if (!dataset.isEnabled())
							{
								return null;
							}
							
							TTServer server = item.getServer();

							IWorkbenchPage page = part.getSite().getPage();
							// The secondary ID ties one view instance to a server and dataset
							// pair. A server hash code of 42 and item name "A.B" give "42A.B", so
							// reselecting the same dataset finds the same view and skips the
							// server request.
							String secondaryID = String.format("%d%s", server.hashCode(), item.getName());
							IViewReference viewRef = page.findViewReference(CICSOptionsView.ID, secondaryID);
							IViewPart viewPart = null;
							boolean build = false;
							if (viewRef != null)
							{
								// an existing view is reused even if it is not a CICSOptionsView
								viewPart = viewRef.getView(true);
								if (!(viewPart instanceof CICSOptionsView))
								{
									log.log(Level.FINE, "view not right class");
								}
							} else
								build = true;

							if (build)
							{
								GetOptions runner = new GetOptions(dataset, server);
								// BusyIndicator runs the runner on the calling UI thread and
								// returns only after it finishes, so getXml below sees this
								// request's reply.
								BusyIndicator.showWhile(part.getSite().getShell().getDisplay(), runner);
								XMLRequest xml = runner.getXml();
								int result = xml.getErrorLevel();
								String title = "Request Failed for " + server.getText();
								// Error levels 1 to 7 show a warning and 8 or above an error
								// dialog, such as the 16 set when the connection throws; either
								// way no view is opened.
								if (result != 0)
								{
									if (result < 8)
										MessageDialog.openWarning(null, title, xml.getErrorMessage());
									else
										TT_ErrorDialog.openError(null, title, xml.getErrorMessage());

									return null;
								}
								// A successful reply with no Line elements has nothing to display,
								// so the user is warned instead of shown an empty view.
								NodeList list = xml.getCommand().getElementsByTagName("Line");
								if (list.getLength() == 0)
								{
									MessageDialog.openWarning(null, title, "Empty report - check security settings on dataset");
									return null;
								}
								viewPart = buildView(page, xml, secondaryID, 
										String.format("%s - %s Options in effect", 
												server.getName(), item.getName().trim().toUpperCase()));
							}
							// Activating the options view and then the originating part brings the
							// view forward while focus returns to the profile view.
							page.activate(viewPart);
							page.activate(part);
							
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when the view cannot be opened or is not a CICSOptionsView.
	 */
	private IViewPart buildView(IWorkbenchPage page, XMLRequest xml, String secondaryID, String title)
	{
		IViewPart viewPart;
		try
		{
			// VIEW_ACTIVATE opens the view with this secondary ID, then the reply XML is converted
			// to a Document for its content.
			viewPart = page.showView(CICSOptionsView.ID, secondaryID, IWorkbenchPage.VIEW_ACTIVATE);

			if (!(viewPart instanceof CICSOptionsView))
				return null;

			CICSOptionsView viewer = (CICSOptionsView) viewPart;
			Document document = BuildDocument.buildDocument(xml);
			viewer.setContent(document, title);

		} catch (PartInitException e)
		{
			log.log(Level.INFO, e.getClass().getSimpleName(), e);
			return null;
		}
		return viewPart;
	}

	/**
	 * The GetOptions runner writes this field and execute reads it through getXml; it holds the
	 * last reply until the next request overwrites it.
	 */
	private XMLRequest					xml = null;

	/**
	 * Sends one "opts" request to the symdump/server service, naming the dataset by "indx" and the
	 * system by "symd".
	 */
	public class GetOptions implements Runnable
	{
		static final String	cacopyright = "Copyright \u00a9 2016 Example Corp";
	
		Logger				log = Logger.getLogger(this.getClass().getName());

		private SymCicsDataset	dataset;
		private TTServer			server;

		public GetOptions(SymCicsDataset dataset, TTServer server)
		{
			this.dataset = dataset;
			this.server = server;
		}

		@Override
		public void run()
		{
			ServerConnect connection = new ServerConnect(server, "symdump/server");

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("indx", dataset.getName());
			map.put("symd", "cic");

			try
			{
				xml = connection.connect("opts", map, true);
			} catch (TTException e)
			{
				log.log(Level.INFO, e.getClass().getSimpleName(), e);
				// A failed request is answered as an "opts" reply with status 16, so no earlier
				// dataset's reply is shown.
				xml = new XMLRequest();
				xml.setCommand("opts");
				xml.setStatus(16, HexUtil.getErrorText(e));
			}
		}

		public XMLRequest getXml()
		{
			return xml;
		}
	}

}
