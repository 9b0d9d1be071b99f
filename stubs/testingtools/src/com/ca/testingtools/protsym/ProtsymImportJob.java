package com.ca.testingtools.protsym;

import com.ca.testingtools.common.HexUtil;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLFile;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.protsym.ui.lister.ListerEditor;
import com.ca.testingtools.ui.dialogs.TT_ErrorDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the client framework's listing import: fetches a member's listing from the server
 * ("list"), writes it to the workspace file that ProtsymUtil names, and opens it in the ListerEditor.
 */
public class ProtsymImportJob extends Job {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final Member member;

	public ProtsymImportJob(Member member) {
		super("Import listing " + member.getName());
		this.member = member;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dsn", member.getDsn());
		params.put("name", member.getName());
		try {
			XMLRequest xml = new ServerConnect(member.getDataset().getParent().getServer(), "testingtools/protsym")
					.connect("list", params, true);
			if (xml.getErrorLevel() != 0)
				throw new TTException(xml);
			member.setAttribute("lang", xml.getCommand().getAttribute("lang"));
			StringBuilder text = new StringBuilder();
			NodeList lines = xml.getCommand().getElementsByTagName("Line");
			for (int i = 0; i < lines.getLength(); i++)
				text.append(XMLFile.getStr((Element) lines.item(i))).append(HexUtil.LF);
			IFile file = ProtsymUtil.getProtsym(member);
			IProject project = file.getProject();
			if (!project.exists())
				project.create(monitor);
			project.open(monitor);
			ByteArrayInputStream stream = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
			if (file.exists())
				file.setContents(stream, true, false, monitor);
			else
				file.create(stream, true, monitor);
			new UIJob("Open listing") {
				@Override
				public IStatus runInUIThread(IProgressMonitor uiMonitor) {
					try {
						ListerEditor editor = (ListerEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
								.openEditor(new FileEditorInput(file), ListerEditor.ID);
						editor.setMember(member);
					} catch (PartInitException e) {
						TT_ErrorDialog.openError(null, "Open Source Listing", "Open of Listing failed: " + member.getName(), e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		} catch (TTException | CoreException e) {
			TT_ErrorDialog.openError(null, "Open Source Listing", "Import of Listing failed: " + member.getName(), e);
		}
		return Status.OK_STATUS;
	}
}
