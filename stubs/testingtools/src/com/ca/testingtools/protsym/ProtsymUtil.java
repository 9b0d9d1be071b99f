package com.ca.testingtools.protsym;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Stand-in for the client framework's listing files: a member's listing is imported into the
 * workspace project "Listings".
 */
public class ProtsymUtil {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public static IFile getProtsym(Member member) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject("Listings")
				.getFile(member.getDsn() + "." + member.getName() + ".lst");
	}
}
