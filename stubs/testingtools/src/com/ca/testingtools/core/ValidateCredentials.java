package com.ca.testingtools.core;

import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLFile;
import com.ca.testingtools.common.XMLRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the client framework's check of datasets on the server: the "vald" reply names the
 * datasets that the server holds, and the others are marked not found.
 */
public class ValidateCredentials {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	Logger log = Logger.getLogger(ValidateCredentials.class.getName());

	private final TTServer server;
	private final Dataset[] datasets;

	public ValidateCredentials(TTServer server, Dataset[] datasets) {
		this.server = server;
		this.datasets = datasets;
	}

	public void run(boolean retry) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dsn", Arrays.asList(datasets));
		try {
			XMLRequest xml = new ServerConnect(server, "testingtools/protsym").connect("vald", params, retry);
			HashSet<String> found = new HashSet<String>();
			NodeList lines = xml.getCommand().getElementsByTagName("Line");
			for (int i = 0; i < lines.getLength(); i++)
				found.add(XMLFile.getStr((Element) lines.item(i)));
			for (Dataset dataset : datasets)
				dataset.fileNotfound = !found.contains(dataset.getName());
		} catch (TTException e) {
			log.log(Level.INFO, e.getClass().getSimpleName(), e);
		}
	}
}
