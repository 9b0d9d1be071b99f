package com.ca.testingtools.core;

/**
 * Stand-in for the client framework's listener of a server's status.
 */
public interface TTServerObserver {
	void notifyObserver();

	String getObserverName();
}
