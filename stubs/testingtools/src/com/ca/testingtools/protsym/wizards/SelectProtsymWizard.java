package com.ca.testingtools.protsym.wizards;

import com.ca.testingtools.protsym.Member;

import java.util.ArrayList;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the client framework's choice of a listing: one page listing the members that the
 * server found; getSelected is the one chosen.
 */
public class SelectProtsymWizard extends Wizard {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final ArrayList<Member> members = new ArrayList<Member>();
	private List list;
	private Member selected;

	/** The members of an info reply. */
	public void init(NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			NamedNodeMap attributes = ((Element) nodes.item(i)).getAttributes();
			Member member = new Member();
			for (int a = 0; a < attributes.getLength(); a++)
				member.setAttribute(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
			members.add(member);
		}
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("select", "Select the listing of the program", null) {
			@Override
			public void createControl(Composite parent) {
				list = new List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
				for (Member member : members)
					list.add(String.format("%s(%s)  %s", member.getDsn(), member.getName(), member.getAttribute("time")));
				list.select(0);
				setControl(list);
			}
		});
	}

	@Override
	public boolean performFinish() {
		selected = members.get(Math.max(0, list.getSelectionIndex()));
		return true;
	}

	public Member getSelected() {
		return selected;
	}
}
