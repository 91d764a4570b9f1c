/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's application properties.
 */
package com.st.components.util;

import java.util.ArrayList;

public class ApplicationProperties {

	/** Every folder of the database that holds the given part: here only the one database. */
	public static ArrayList<String> getDirectories(String base, String sub) {
		ArrayList<String> directories = new ArrayList<>();
		directories.add(base + sub);
		return directories;
	}
}
