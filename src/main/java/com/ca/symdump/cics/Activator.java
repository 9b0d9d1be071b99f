/*
 * Keeps the started plug-in in a static field and registers the blank row icon under a fixed key.
 */
package com.ca.symdump.cics;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class. Its image registry holds the dump rows' icon, a blank placeholder.
 */
public class Activator extends AbstractUIPlugin
{
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set after super.start, so getDefault gives null until the bundle has started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault()
	{
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry registry)
	{
		// Runs when the image registry is first created; the icon is fetched by this key.
		registry.put("com.ca.symdump.cics.icon", ImageDescriptor.createFromURL(getBundle().getEntry("icons/blank.png")));
	}
}
