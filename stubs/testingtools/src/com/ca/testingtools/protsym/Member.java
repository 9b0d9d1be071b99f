package com.ca.testingtools.protsym;

import com.ca.testingtools.core.IMemoryManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Stand-in for the client framework's member of a PROTSYM dataset: a program's listing. Its
 * attributes are those of the server's Member elements (dsn, name, time, lang) and those that the
 * caller sets (node_key, offset).
 */
public class Member {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final HashMap<String, String> attributes = new HashMap<String, String>();
	private ProtsymDataset dataset;
	private IMemoryManager memoryManager;

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public ProtsymDataset getDataset() {
		return dataset;
	}

	public void setDataset(ProtsymDataset dataset) {
		this.dataset = dataset;
	}

	public IMemoryManager getMemoryManager() {
		return memoryManager;
	}

	/** The manager that reads the program's variables from the dump. */
	public void setMemoryManager(IMemoryManager memoryManager) {
		this.memoryManager = memoryManager;
	}

	public String getDsn() {
		return getAttribute("dsn");
	}

	public String getName() {
		return getAttribute("name");
	}

	/** The listing's time, yyyy/MM/dd HH:mm:ss; null when it has none. */
	public Calendar getTimestamp() {
		try {
			Calendar time = Calendar.getInstance();
			time.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(getAttribute("time")));
			return time;
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}
}
