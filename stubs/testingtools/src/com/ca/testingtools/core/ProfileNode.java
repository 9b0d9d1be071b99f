package com.ca.testingtools.core;

import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;

/**
 * Stand-in for the client framework's profile node, of a type that a plug-in contributes to the
 * extension point com.ca.testingtools.profileTypes; its children are made by buildChild.
 */
public abstract class ProfileNode extends NodeChild {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	public abstract NodeChild buildChild();

	public abstract boolean callHaveDefaultChild();

	public abstract XMLRequest getOptions(ProfileNode profileNode);

	public abstract boolean isEnabled() throws TTException;
}
