/*
 * Loads keyword definitions from the plug-in's keywords.xml once and resolves a keyword name to an
 * assembler variable tree for a given CICS version. The private constructor reads every keywords
 * element, keyed by its type and version strings joined together, into a map of keyword name to
 * memento. It fails on missing keys or duplicates. getTree goes through the lazily created
 * singleton, and _getTree uses a keyword's member and DSECT attributes to open a metadata XML file
 * in the bundle and pick the matching DSECT from its Outline.
 */
package com.ca.symdump.cics;

import com.ca.testingtools.common.TTException;
import com.ca.testingtools.core.ASMVariable;
import com.ca.testingtools.core.TreeObject;
import com.ca.testingtools.protsym.Outline;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.osgi.framework.Bundle;

public class Keywords
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	
	static Keywords keywords = null;
	static Logger	log = Logger.getLogger(Keywords.class.getName());

	protected Bundle bundle;

	/**
	 * The outer key is type followed by version with no separator, so type "cics" and version
	 * "710" give "cics710"; each inner map is keyed by a keyword's name attribute.
	 */
	protected HashMap<String, HashMap<String, IMemento>>	versionsmap;

	/**
	 * Private Constructor to allow only one instance
	 */
	private Keywords() throws TTException
	{
		URL urlEntry = null;
		InputStreamReader urlReader = null;
		InputStream urlStream = null;

		String name = getClass().getSimpleName();
		String format = "%s:%s";
		
		try
		{
			bundle = Activator.getDefault().getBundle();
			
			if (bundle == null)
			{
				throw new TTException(String.format(format, name, "Missing Bundle"));
			}

			urlEntry = bundle.getEntry("keywords.xml");
			
			if (urlEntry == null)
			{
				throw new TTException(String.format(format, name, "Missing keywords.xml"));
			}
			urlStream = urlEntry.openStream();
			urlReader = new InputStreamReader(urlStream);
			
			XMLMemento memento = XMLMemento.createReadRoot(urlReader);

			IMemento[] major = memento.getChildren("keywords");
			
			versionsmap = new HashMap<String, HashMap<String, IMemento>>(major.length);
			
			for (IMemento item:major)
			{
				String type = item.getString("type");
				String version = item.getString("version");
				
				if ((type == null) || (version == null))
				{
					throw new TTException (String.format(format, name, "Missing Keys:" + item.toString()));
				}
				IMemento[] minor = item.getChildren("keyword");
				HashMap<String, IMemento> map = new HashMap<String, IMemento>(minor.length);
				for (IMemento word:minor)
				{
					String key = word.getString("name");
					// A keyword name may appear once per type and version; a repeat makes the
					// whole load fail.
					if (map.containsKey(key))
					{
						String error = String.format("Duplicate Name:%s in %s%s", key, type, version);
						throw new TTException(String.format(format, name, error));
					}
					map.put(key, word);
				}
				
				if (versionsmap.containsKey(type + version))
				{
					String error = String.format("Duplicate Version:%s%s", type, version);
					throw new TTException(String.format(format, name, error));
				}
				versionsmap.put(type + version, map);
			}
		} catch (IOException e)
		{
			throw new TTException (e);
		} catch (WorkbenchException e)
		{
			throw new TTException (e);
		} finally
		{
			// Closing the reader closes the stream under it.
			if (urlReader != null)
			{
				try
				{
					urlReader.close();
				} catch (IOException e)
				{
					log.log(Level.INFO, e.getClass().getSimpleName(), e);
				}
			}
		}
	}

	private ASMVariable _getTree(String name, String version) throws TTException
	{
		// Only "cics" entries are searched, so keyword sets of other types in keywords.xml are
		// never reached here.
		HashMap<String, IMemento> map = versionsmap.get("cics" + version);
		
		if (map == null)
		{
			throw new TTException(String.format("Missing Keywords in %s", version));
		}

		IMemento item = map.get(name);
		
		if (item == null)
		{
			throw new TTException (String.format("Missing Keyword:%s in %s", name, version));
		}
		
		String protsym = item.getString("member");
		if (protsym == null)
		{
			throw new TTException (String.format("No Member for Keyword:%s in %s", name, version));
		}
		String DSECT = item.getString("DSECT");
		if (DSECT == null)
		{
			throw new TTException (String.format("No DSECT for Keyword:%s in %s", name, version));
		}
		// The member attribute names a file under keyword_metadata, so member "X" is read from
		// keyword_metadata/X.xml.
		protsym = String.format("keyword_metadata/%s.xml", protsym);

		URL urlEntry = null;
		InputStream urlStream = null;
		
		urlEntry = bundle.getEntry(protsym);
		
		if (urlEntry == null)
		{					
			throw new TTException(String.format("missing %s", protsym));
		}

		try
		{
			urlStream = urlEntry.openStream();
		} catch (IOException e)
		{
			log.log(Level.INFO, e.getClass().getSimpleName(), e);
			// A stream that cannot be opened yields null rather than an exception, as does a DSECT
			// that matches no object or more than one.
			return null;
		}
		
		Outline outline = Outline.getInstance(urlStream, urlEntry.getFile(), 16);

		TreeObject[] variable = outline.getQualifiedObjects(DSECT);
		
		return (ASMVariable) ((variable.length == 1 ) ? variable[0] : null);
	}
	
	public static Keywords getInstance() throws TTException
	{
		// If the constructor throws, keywords stays null and the next call tries the load again.
		if (keywords == null)
			keywords = new Keywords();
		
		return keywords;
	}
	
	public static ASMVariable getTree(String name, String version) throws TTException
	{
		return getInstance()._getTree(name, version);
	}
	
}
