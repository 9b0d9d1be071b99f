package com.ca.symdump.cics;

import com.ca.symdump.Abend;
import com.ca.symdump.BuildDocument;
import com.ca.symdump.RunGetReport;
import com.ca.symdump.views.tree.DumpTreeView;
import com.ca.testingtools.common.HexUtil;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;
import com.ca.testingtools.core.Dataset;
import com.ca.testingtools.core.ServerConnect;
import com.ca.testingtools.protsym.Member;
import com.ca.testingtools.protsym.ProtsymDataset;
import com.ca.testingtools.protsym.ProtsymImportJob;
import com.ca.testingtools.protsym.wizards.SelectProtsymWizard;
import com.ca.testingtools.ui.dialogs.TT_ErrorDialog;
import com.ca.testingtools.ui.wizards.TestingToolsWizardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.NodeList;

/**
 * Open the source code related to the given symbolic statement.
 * Similar to an OMVS open
 */

public class CicsOpenSymbolicHandler extends AbstractHandler
  {

	/** copyright */
	static final String cacopyright = "Copyright \u00A9 2016 CA" ;

	/** the date format to use to avoid generating it all the time */
	protected static final SimpleDateFormat df = new SimpleDateFormat("yyyy'/'MM'/'dd HH:mm:ss");

	/**
	 * Log Debug info
	 */
	Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Runs a thread which fetches the XML data.
	 * 
	 * @param event
	 * @return null
	 */
	
	@Override
	synchronized public Object execute( ExecutionEvent event )
			throws ExecutionException
	{
		// Set up for use of the Progress Indicator
		IWorkbenchPart part=HandlerUtil.getActivePart( event );
		Shell msgShell = HandlerUtil.getActiveShell( event );
		
		// 1. Make sure something is selected
		if (part instanceof DumpTreeView){

			ISelection sel = HandlerUtil.getCurrentSelection( event );
			// Nothing happens for an empty or unstructured selection; only the first selected
			// element is used.
			if (!(sel instanceof IStructuredSelection) || sel.isEmpty() )return null;

			// 2. Obtain the symbolic statement node
			Object selNode = ((IStructuredSelection)sel).getFirstElement();

			if (!(selNode instanceof SymCicsDumpTreeNode)) return null;
			SymCicsDumpTreeNode node = (SymCicsDumpTreeNode) selNode;
			// 3. Make sure it is a statement that can be displayed.
			//    Otherwise quit
			if (!node.isSymbolicNode()) return null;
			
			IWorkbenchPage page = part.getSite().getPage();
		
			// 4. Try to find an existing Editor (Testing Tools Editor)
			IEditorReference[] seq = page.getEditorReferences( );
			for (IEditorReference ref:seq){
				try {
					IEditorInput in = ref.getEditorInput( );
					String name = in.getName( );
					if (name.equals( "") ) break;
				} catch( PartInitException e ) {
					log.log(Level.INFO, e.getClass().getSimpleName(), e);
				}
			}

			// 5. Obtain the Content data node.
			//    If it is an instance of IEditorInput, attempt to display the listing.
			Object editorInput = node.getObject( "content" );
			// A listing already cached on the node is reopened directly in the PROTSYM lister.
			if (editorInput instanceof IEditorInput){

				try {
					page.openEditor((IEditorInput) editorInput, "com.ca.testingtools.protsym.lister" ); 	
					return null;
				} catch (PartInitException e) {
					log.log(Level.WARNING, e.getClass().getSimpleName(), e);
					// If opening fails, the cached input is dropped so that the report is fetched
					// again below.
					node.setObject( "content", null );
					editorInput = null;
				} 
			}	

			// 6. Prepare the report request
			RunGetReport runAble = new RunGetReport(node);
			Display d = part.getSite().getShell().getDisplay();

			// 7. Run RunGetReport on the SWT Display Thread and wait for it to finish
			BusyIndicator.showWhile(d, runAble);
			XMLRequest xml = runAble.getXml();
			int errorLevel = xml.getErrorLevel();
			
			// 8. If there is an error report this and exit
			if ( errorLevel != 0) {
				String title = "Request Failed for " +node.getText();
				if (errorLevel < 8 ) {
					MessageDialog.openWarning( null, title, xml.getErrorMessage() ); 
				} else {
					TT_ErrorDialog.openError(null, title, xml.getErrorMessage() ); 
				}
				return null;
			}
			
			// 9.  Parse the returned text.
			Document doc = BuildDocument.buildDocument(xml);
		
			// Line feeds become spaces so the report can be parsed as one line of "label: value"
			// fields, in a fixed order.
			String docText = doc.get().replace(HexUtil.LF, " ");
			
			//     Parse the Program name
			int start = docText.indexOf( ':' )+1;
			// Searching from start+1 skips the blank right after the colon. If a colon or
			// terminator is missing, substring throws.
			int e = docText.indexOf( ' ', start+1 );
			String programName = docText.substring(start, e ).trim(); //  Len is 8
			
			
			//     Parse the offset variable
			start = docText.indexOf( ':', e )+1;
			e = docText.indexOf( ' ', start+1 );
			String offsetData = docText.substring(start, e ).trim(); // Len = 8
			
			//     Parse the timestamp variable
			//       Format is mm/dd/yyyy hh.mm.ss
			start = docText.indexOf( ':', e )+1;
			// The timestamp holds a single blank between date and time, so it ends at a double
			// blank instead.
			e = docText.indexOf( "  ", start+1 );
			String timestamp = docText.substring(start, e ).trim();  // Len  is 19
			
			String compileTime;
			StringBuilder sb=new StringBuilder(20);
			// Rearranges MM/DD/YYYY hh.mm.ss into YYYY/MM/DD hh:mm:ss. For "unknown" or a value
			// too short to slice, compileTime stays empty.
			if (!timestamp.equalsIgnoreCase( "unknown")){  
				try {
					sb.append( timestamp.substring( 6, 10 ) ).append( '/' );
					sb.append( timestamp.substring( 0, 5 ) ).append( ' ' );
					sb.append( timestamp.substring( 11 ).replace( '.',':' ) );
				} catch( Exception ex ){
					sb.setLength( 0 );
				}

			}
			compileTime = sb.toString( );

			//     Parse the dataset name variable
			start = docText.indexOf( ':', e )+1;
			// The dataset name is a fixed 44 character field after the next colon, clipped to the
			// end of the text.
			int len = 44;
			e = Math.min(start + len, docText.length() );
			String dsName = docText.substring(start, e );      // Len is 44
			dsName = dsName.trim( );
			
			// Is there an extra blank line? or end of record
			String status;
			// Everything after the dataset field and one separator is the status, for example a
			// "NO MATCH" notice.
			if (e < docText.length() )  status = docText.substring( e+1 ).trim( );   // NO MATCH... to end of line
			else status = "";
	
			// Check status for "NO MATCH BETWEEN XXX'S TIME AND DATE"			
			boolean mismatch = status.indexOf( "NO MATCH" ) != -1;
			
			// Check to see if the PROTSYM statement is already defined
			// If so use the known data set
			Dataset ds = null;
			
			// A known PROTSYM is reused only on an exact, case-sensitive match of the trimmed
			// name.
			for(Dataset known: node.getAbend( ).getProtsyms() ) {
				if (dsName.equals( known.getName())) {
					ds = known;
					break;
				}
			} // For know statement
			
			// An unknown timestamp forces the user to choose, even when a known dataset matched.
			if (timestamp.equalsIgnoreCase( "unknown" ) ) {
				ds = null;
				
			}
			
			@SuppressWarnings({"unchecked","rawtypes"})
			Pair pair = new Pair<Object, Object>(editorInput , editorInput);
			Member member = null;
			boolean importReq=false;
			// If the user cancels or nothing is found, pair is null, ds stays null, and no member
			// is imported.
			if (ds == null) {
				pair = getSelection( status,programName, compileTime, node, msgShell );
				if (pair != null) {
					ds = (Dataset) pair.getDataset( );
					member = (Member) pair.getMember( );
				}
				importReq = true;
			} 
			
			if (ds != null) {
				// Here importReq means ds came from getSelection, so pair is not null.
				if (importReq) member = (Member) pair.getMember();
				else member = new Member( );
				int addr = 0;
				try {
					// The object address is parsed as decimal, and non-numeric text becomes 0. It
					// is then padded to eight digits, so 1234 becomes "00001234".
					addr = Integer.parseInt( node.getObjectAddr( ));
				} catch( NumberFormatException ex ){
					addr = 0;
				}
				String addrS = String.format( "%08d" ,addr);

				member.setAttribute( "node_key", addrS);
				member.setAttribute( "name", programName);
				member.setAttribute( "member", programName);
				// The report's dataset and time are used only when both are known; otherwise the
				// name and the time come from the chosen dataset.
				if (!(timestamp.equalsIgnoreCase( "unknown" ) || dsName.equalsIgnoreCase("NOT FOUND")) ){
					member.setAttribute( "dsn", dsName);
					member.setAttribute( "time", compileTime);
				}  else {

					member.setAttribute( "dsn",  ds.getName());
					
					Calendar cTime = ds.getTimeStamp();
					
					// Shift the dataset timestamp by four hours
					cTime.add(Calendar.HOUR_OF_DAY, 4);
					
					String dts = df.format(cTime != null ? cTime.getTime() : new Date());

					member.setAttribute( "time", dts);
				}
				
				member.setAttribute( "offset", offsetData);
				member.setDataset((ProtsymDataset) ds);
				member.setMemoryManager( node.getAbend( ).getMemoryManager() );
				// The node's abend must be a SymCicsAbend for this cast.
				SymCicsAbend abend = (SymCicsAbend) node.getAbend( );
				abend.addMember(member);
				
				// pop up box saying.... Check to see if there is a mismatch report it
				if (mismatch) {
					final Member nm = member;
					// The mismatch warning is scheduled on the UI thread and does not stop the
					// import below.
					UIJob job = new UIJob("Open Listing") {

						@Override
						public IStatus runInUIThread( IProgressMonitor monitor ){
							String errText="A request to open program %s\n"+
										"did not find a member with a matching time and date";
							String message = String.format(errText,nm.getName(),nm.getDsn());
							MessageDialog.openWarning( null, "Abending Statement" , message);
							return new Status(
									Status.OK, "com.ca.testingtools.protsym",
									 Status.OK,
									"done", null);
						} // run
					}; // Anonymous UIJob
					job.schedule( );
				} // If date time did not match exactly
				

				// The listing import runs as a background job, so execute returns before it
				// finishes.
				ProtsymImportJob importer = new ProtsymImportJob(member);
				importer.schedule( );
    			
				
			} // if dataset not null
		
			// 11. Set the focus on this part, The Symbolic Abend view
			page.activate( part );
			return null;
		}
            
    // Any part other than the dump tree view is ignored.
    return null;
  }

	/**
	 * @param match
	 * @param programName
	 * @param date
	 * @return
	 */
	private Pair getSelection(String match, String programName, String date , SymCicsDumpTreeNode node , Shell msgShell) {
		// A disabled abend yields null, so the caller opens nothing.
		Abend abend = node.getAbend();
		if (!abend.isEnabled()) {
			return null;
		}
		ServerConnect connect = new ServerConnect (abend.getServer(), "testingtools/protsym");
		ArrayList<Dataset> symMaps = abend.getProtsyms();
		
		HashMap<String, Object> map = new HashMap<>(3);
		
		// Query all known datasets
		map.put("dsn", symMaps);		
		
		map.put("name", programName);
		map.put( "ignorelocked", "true" );
		
		
		try {
			XMLRequest xml = connect.connect("info", map, true);
			
			int errorLevel = xml.getErrorLevel();
			
			NodeList nodes = xml.getMembers( );
			// An error level or an empty member list both end here. A blank reason code is
			// replaced by a default explanation.
			if (errorLevel != 0 || nodes.getLength( ) == 0){
				String title = "Open Source Listing";
				String eCode = xml.getReasonCode( );
				String errMsg = String.format( "Open of Listing failed: %s\n%s",
						programName,xml.getErrorMessage( ));
				if (eCode.isEmpty( )) eCode = "Missing member or PROTSYM definition";
				TT_ErrorDialog.openError( null , title, errMsg, new Exception(eCode) );
				return null;
			}

			SelectProtsymWizard wizard = new SelectProtsymWizard( );
	        wizard.setWindowTitle("Select Listing to Open");
	        wizard.init(nodes);
	             
	        TestingToolsWizardDialog wd = new TestingToolsWizardDialog(msgShell, wizard);
	        wd.create();
	        int status = wd.open();
	        // If the wizard is cancelled, this falls through to the final return null.
	        if (status == Window.OK){//open dialog to display 
	        	Member selectedNode = wizard.getSelected();
	        	String selDs = selectedNode.getDsn( );
	        	Calendar selTime = selectedNode.getTimestamp( );
	        	selTime.getTime( ).toString( );
	        	// The chosen member's timestamp is stored on the matching known dataset. A dataset
	        	// that is not in the known list yields null.
	        	for (Dataset ds:symMaps){
	        		if (ds.getName( ).equals( selDs )){
	        			ds.setTimeStamp( selTime );
	        			return new Pair<Object, Object>(ds,selectedNode);
	        		}
	        	}
	        	return null;
	        } //OK
		} catch( TTException ex ){
			log.log(Level.INFO, ex.getClass().getSimpleName(), ex);
			return null;
		}
			
		return null;
	}


/**
 * A chosen dataset and member. Callers use Pair without type arguments, so they cast what the
 * getters return.
 */
public class Pair<D,M>
{
  public final D d;
  public final M m;

  public Pair(D d, M m)
  {
    this.d = d;
    this.m = m;
  }
  public D getDataset(){
	  return d;
  }
  public M getMember(){
	  return m;
  }
}
} // End of Class
