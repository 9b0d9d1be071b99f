package com.ca.testingtools.core;

import com.ca.testingtools.common.MFAddress;

/**
 * Stand-in for the client framework's reader of a dump's storage.
 */
public interface IMemoryManager {
	Data getMemory(IWatchData variable);

	Data getMemory(MFAddress address, int length);

	void init();
}
