/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's memory log.
 */
package com.st.components.util;

public class UtilMem {

	public static void printUsedHeapMemory(String label) {
		Runtime runtime = Runtime.getRuntime();
		System.out.println(label + ": " + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + " MB used");
	}
}
