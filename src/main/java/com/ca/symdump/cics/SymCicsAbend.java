/*
 * Represents one CICS dump entry in a dump list and serves as the entry point for server requests
 * made about it. The constructor takes the object address, line record and CICS token from the
 * abend XML element. The token then goes with display and terminate requests and also serves as
 * the entry's key. Most operations first check isEnabled, which defers to the owning dataset, and
 * return null when it is disabled. Lister editors opened for members recorded through addMember
 * are closed again by closeDump.
 */
package com.ca.symdump.cics;

import com.ca.symdump.Abend;
import com.ca.symdump.DumpTreeNode;
import com.ca.symdump.RunGetTrace;
import com.ca.symdump.SymdumpHeaderMap;
import com.ca.testingtools.common.HexUtil;
import com.ca.testingtools.common.MFAddress;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLFile;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.Data;
import com.ca.testingtools.core.IMemoryManager;
import com.ca.testingtools.core.IWatchData;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.protsym.Member;
import com.ca.testingtools.protsym.ProtsymUtil;
import com.ca.testingtools.protsym.ui.lister.ListerEditor;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Element;

public class SymCicsAbend extends Abend
{
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public static final String SYSD = "CIC";
	
	static final String		CICSTOKEN = "cicstoken";

	private Image			JobnameImage;
	/**
	 * Protsym members opened for this dump; the list is created on the first addMember call and
	 * emptied by closeDump.
	 */
	private ArrayList<Member> members = null;
	private String			CICSToken;
	private String			CICSVersion = "";

	public SymCicsAbend(Element abend, ArrayList<SymdumpHeaderMap> headerMap)
	{
		super(abend);
		ObjectAddr = XMLFile.getAddr(abend);
		String lineRecord = XMLFile.getStr(abend);
		CICSToken = XMLFile.getCICSToken(abend);
		setValues(headerMap, lineRecord);
	}

	@Override
	public String getColumn(int columnIndex)
	{
		String str = "";
		// Column indexes 0 to 8 map to named header values. Index 100 is an alias of 5 for the
		// time, 103 joins date and time with a space, and any other index gives an empty string.
		switch (columnIndex)
		{
			case 0:
				str = getColumn("Task");
				break;
			case 1:
				str = getColumn("Program");
				break;
			case 2:
				str = getColumn("Offs");
				break;
			case 3:
				str = getColumn("Comp");
				break;
			case 100:
			case 5:
				str = getColumn("Time");
				break;
			case 103:
				str = getColumn("Date") + " ";
				str += getColumn("Time");
				break;
			case 4:
				str = getColumn("Date");
				break;
			case 6:
				str = getColumn("UserId");
				break;
			case 7:
				str = getColumn("Lock");
				break;
			case 8:
				str = getColumn("Region");
				break;
		}
		return str;
	}

	public DumpTreeNode getDumpTree(boolean force) throws TTException
	{
		if (!isEnabled())
		{
			closeDump(true);
			return null;
		}
		// The tree is built only on the first forced request and cached afterwards; an unforced
		// call before that returns null.
		if ((dumpTreeNode == null) && force)
			dumpTreeNode = new SymCicsTreeBuild().getTree(this);
		return dumpTreeNode;
	}

	@Override
	public String getSysd()
	{
		return SYSD;
	}

	public XMLRequest getReport(DumpTreeNode treeNode)
	{
		if (!isEnabled())
		{
			return null;
		}
		try
		{
			return GetCICSDisplay.getDisplay((SymCicsAbend) treeNode.getAbend(), treeNode);
		} catch (TTException e)
		{
			// A failed display request becomes a "disp" reply with error status 16, so an enabled
			// abend hands back a reply to inspect rather than throwing.
			log.log(Level.WARNING, e.getClass().getSimpleName(), e);
			XMLRequest xml = new XMLRequest();
			xml.setCommand("disp");
			xml.setStatus(16, HexUtil.getErrorText(e));
			return xml;
		}
	}

	public String getCICSToken()
	{
		return CICSToken;
	}

	public XMLRequest deleteDump() throws TTException, MalformedURLException
	{
		if (!isEnabled())
		{
			return null;
		}
		return new SymCicsIndexMaintenance().deleteDump(this);
	}

	public XMLRequest lockDump() throws TTException, MalformedURLException
	{
		if (!isEnabled())
		{
			return null;
		}
		return new SymCicsIndexMaintenance().lockDump(this);
	}

	public XMLRequest unlockDump() throws TTException, MalformedURLException
	{
		if (!isEnabled())
		{
			return null;
		}
		return new SymCicsIndexMaintenance().unlockDump(this);
	}

	public String getKey()
	{
		return getCICSToken();
	}

	public Image getColumnImage(Object element, int columnIndex)
	{
		// Only column 0 has an image. The plug-in's image registry creates it once for all abends
		// and disposes of it; if the descriptor is missing, it is asked for again on the next call.
		if (columnIndex == 0)
		{
			if (JobnameImage == null)
			{
				if (Activator.getDefault().getImageRegistry().getDescriptor("com.ca.symdump.cics.icon") != null)
				{
					JobnameImage = Activator.getDefault().getImageRegistry().get("com.ca.symdump.cics.icon");
				}
			}
			return JobnameImage;
		}
		return null;
	}

	protected void doClose()
	{
		// Asks the server to terminate the dump session identified by the uuid and CICS token. Any
		// exception is discarded, so closing goes on whether or not the request succeeds.
		ServerConnect connect = new ServerConnect(server, "symdump/server");
		HashMap<String, Object> map = new HashMap<String, Object>(1);
		map.put("uuid", getUuid());
		map.put("cicstoken", getCICSToken());
		try
		{
			connect.connect("term", map, false);
		} catch (Exception e)
		{
		}
	}

	public Data getData(DumpTreeNode treeNode)
	{
		if (!isEnabled())
		{
			return null;
		}
		return new SymCicsGetData().getData(treeNode);
	}

	public IWatchData getMapData(DumpTreeNode treeNode, IWorkbenchPart part)
	{
		if (!isEnabled())
		{
			return null;
		}
		return new SymCicsGetData().getMapData(treeNode);
	}

	public String getSymDumpName()
	{
		return "Example Corp SymDump for CICS";
	}

	@Override
	public IMemoryManager getMemoryManager()
	{
		// The memory manager follows the dump tree: it is dropped while there is no tree and
		// created once from the tree when one exists.
		if (dumpTreeNode == null)
		{
			memoryManager = null;
		} else
		if (memoryManager == null )
		{
			memoryManager = new CicsMemory(dumpTreeNode);
		}
		return memoryManager;
	}

	public String getCICSVersion()
	{
		return CICSVersion;
	}

	public void setCICSVersion(String cICSVersion)
	{
		// Null is stored as an empty string, so getCICSVersion never returns null.
		CICSVersion = cICSVersion == null ? "" : cICSVersion;
	}

	public Data getData(MFAddress address)
	{
		return null;
	}

	public RunGetTrace getGetTrace(DumpTreeNode treeNode)
	{
		if (!isEnabled())
		{
			return null;
		}
		return new SymCicsRunGetTrace(treeNode);
	}

	@Override
	public void closeDump(boolean profile)
	{
		super.closeDump(profile);
		if (members != null)
		{
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			if (page != null)
			{
				IEditorReference[] references = page.getEditorReferences();
				
				for (IEditorReference reference:references)
				{
					// getEditor(false) does not restore editors that were never instantiated;
					// those return null and are skipped.
					IEditorPart editor = reference.getEditor(false);
					if ( editor instanceof ListerEditor )
					{
						if (members.size() > 0)
						{
							ListerEditor lister = (ListerEditor) editor;

							// Each recorded member whose protsym file equals this editor's input
							// file closes the editor. The iterator removes the member so it is not
							// matched again.
							for (Iterator<Member> it = members.iterator(); it.hasNext();)
							{
								Member member = it.next();
								IFile file = ProtsymUtil.getProtsym(member);
								if (file != null)
								{
									try
									{
										IEditorInput input = reference.getEditorInput();
										if (input instanceof FileEditorInput)
										{
											IFile inputfile = ((FileEditorInput) input).getFile();
											if (file.equals(inputfile))
											{
												page.closeEditor(lister, false);
												it.remove();
											}
										}
									} catch (PartInitException e)
									{
										log.log(Level.INFO, e.getClass().getSimpleName(), e);
									}
								}
							}
						}
					}
				}
			}
			// Members are cleared even when no page is open or no editor matched them.
			members.clear();
		}
	}
	
	public void addMember(Member member)
	{
		if (members == null)
			members = new ArrayList<Member>();
		
		// Duplicates by equals are ignored, so each member is tracked once.
		if (!members.contains(member))
			members.add(member);
	}

	@Override
	public boolean isEnabled()
	{
		return getDataset().isEnabled();
	}
	
}
