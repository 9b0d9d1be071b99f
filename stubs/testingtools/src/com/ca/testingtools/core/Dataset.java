package com.ca.testingtools.core;

import java.util.Calendar;

/**
 * Stand-in for the client framework's dataset of a profile; its name is its tree item's.
 */
public class Dataset extends NodeChild {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private Calendar timeStamp;
	boolean fileNotfound;

	public Calendar getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Calendar timeStamp) {
		this.timeStamp = timeStamp;
	}

	/** Set by ValidateCredentials when the server does not find the dataset. */
	public boolean isFileNotfound() {
		return fileNotfound;
	}

	@Override
	public String toString() {
		return getName();
	}
}
