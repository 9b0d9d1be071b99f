package com.ca.testingtools.core;

import com.ca.testingtools.common.HexUtil;
import com.ca.testingtools.common.MFAddress;

import java.util.Arrays;

/**
 * Stand-in for the client framework's block of storage read from a dump, at its address.
 */
public class Data implements IWatchData {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final byte[] bytes;
	private final MFAddress address;
	private final String title;
	private int stride = 16;
	private String tooltipText;
	private IMemoryManager memoryManager;

	public Data(byte[] bytes, MFAddress address, String title) {
		this.bytes = bytes;
		this.address = address;
		this.title = title;
	}

	/** The bytes at the offset, fewer where the block ends first. */
	public byte[] getData(int offset, int length) {
		int from = Math.min(offset, bytes.length);
		return Arrays.copyOfRange(bytes, from, Math.min(from + length, bytes.length));
	}

	public void setStride(int stride) {
		this.stride = stride;
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}

	/** The manager that reads storage that this block points to. */
	public void setMemoryManager(IMemoryManager memoryManager) {
		this.memoryManager = memoryManager;
	}

	/** The title, then a line a stride of bytes: its address and the bytes in hex. */
	@Override
	public String toString() {
		long start = Long.parseUnsignedLong(address.getHighString() + address.getLowString(), 16);
		StringBuilder text = new StringBuilder(tooltipText == null ? title : tooltipText);
		for (int i = 0; i < bytes.length; i += stride) {
			text.append(HexUtil.LF).append(new MFAddress(Long.toHexString(start + i))).append(' ');
			for (byte b : getData(i, stride))
				text.append(String.format("%02X", b));
		}
		return text.toString();
	}
}
