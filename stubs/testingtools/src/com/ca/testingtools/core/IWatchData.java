package com.ca.testingtools.core;

/**
 * Stand-in for the client framework's watched data: storage (Data) or a mapped variable (Variable);
 * its toString is what the views show.
 */
public interface IWatchData {
}
