package com.ca.symdump;

import com.ca.testingtools.core.Dataset;
import com.ca.testingtools.core.TT_TreeItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the dump framework's dump dataset (an index of dumps) of a profile node: its header
 * map from the index's 'H' record, and the dumps listed under its tree item.
 */
public abstract class SymdumpDatset extends Dataset {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	protected ArrayList<SymdumpHeaderMap> headerMap = new ArrayList<SymdumpHeaderMap>();

	public SymdumpDatset(TT_TreeItem parent) {
		setParent(parent);
	}

	public ArrayList<SymdumpHeaderMap> getHeaderMap() {
		return headerMap;
	}

	/** Each name of the 'H' record starts a column that runs to the next name. */
	public void setHeaderMap(String record) {
		headerMap.clear();
		Matcher name = Pattern.compile("\\S+").matcher(record).region(1, record.length());
		while (name.find()) {
			if (!headerMap.isEmpty())
				headerMap.get(headerMap.size() - 1).end = name.start();
			headerMap.add(new SymdumpHeaderMap(name.group(), name.start()));
		}
	}

	/** The dumps already listed. */
	public Object[] getList() {
		ArrayList<Object> list = new ArrayList<Object>();
		for (TT_TreeItem child : getParent().getChildren())
			if (child.getValue() instanceof Abend)
				list.add(child.getValue());
		return list.toArray();
	}

	public abstract boolean isEnabled();
}
