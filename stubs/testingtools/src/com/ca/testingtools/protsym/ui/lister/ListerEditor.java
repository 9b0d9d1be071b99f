package com.ca.testingtools.protsym.ui.lister;

import com.ca.testingtools.core.ASMVariable;
import com.ca.testingtools.core.CobolVariable;
import com.ca.testingtools.core.Data;
import com.ca.testingtools.core.PLIVariable;
import com.ca.testingtools.core.Variable;
import com.ca.testingtools.protsym.Member;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Stand-in for the client framework's listing editor: a read-only view of an imported listing. Its
 * action "Read Variable" reads the variable whose name is selected, with its statement and length
 * from the listing's data map, through the member's memory manager.
 */
public class ListerEditor extends TextEditor {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public static final String ID = "com.ca.testingtools.protsym.lister";
	public static final String READ_VARIABLE = "ReadVariable";

	private Member member;

	public void setMember(Member member) {
		this.member = member;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	protected void createActions() {
		super.createActions();
		setAction(READ_VARIABLE, new Action("Read Variable") {
			@Override
			public void run() {
				readVariable(((ITextSelection) getSelectionProvider().getSelection()).getText().trim());
			}
		});
	}

	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		addAction(menu, READ_VARIABLE);
	}

	private void readVariable(String name) {
		String title = "Read Variable";
		String listing = getDocumentProvider().getDocument(getEditorInput()).get();
		Matcher map = Pattern.compile("^\\s*(\\d+)\\s+" + Pattern.quote(name) + "\\s+(\\d+)\\s*$", Pattern.MULTILINE).matcher(listing);
		if (name.isEmpty() || !map.find()) {
			MessageDialog.openWarning(getSite().getShell(), title, String.format("%s is not a variable of this listing", name));
			return;
		}
		String lang = member.getAttribute("lang");
		Variable variable = "COBOL".equals(lang) ? new CobolVariable() : "PLI".equals(lang) ? new PLIVariable() : new ASMVariable();
		variable.setAttribute("name", name);
		variable.setAttribute("offset", "0");
		variable.setAttribute("stmt", map.group(1));
		variable.setAttribute("length", map.group(2));
		variable.setAttribute("node_key", member.getAttribute("node_key"));
		variable.setProgramName(member.getName());
		Data data = member.getMemoryManager().getMemory(variable);
		if (data != null)
			MessageDialog.openInformation(getSite().getShell(), title, data.toString());
	}
}
