package com.ca.testingtools.protsym;

import com.ca.testingtools.core.Dataset;

/**
 * Stand-in for the client framework's PROTSYM dataset of a profile, with the flags that the
 * profile file gives it.
 */
public class ProtsymDataset extends Dataset {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final boolean ndvrsym;
	private final boolean refreshleasm;

	public ProtsymDataset(boolean ndvrsym, boolean refreshleasm) {
		this.ndvrsym = ndvrsym;
		this.refreshleasm = refreshleasm;
	}

	/** The dataset of the NDVR symbolic dumps. */
	public boolean isNdvrsym() {
		return ndvrsym;
	}

	public boolean isRefreshleasm() {
		return refreshleasm;
	}
}
