/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * finds the database files of the current MCU.
 */
package com.st.microxplorer.db;

import com.st.microxplorer.maingui.MicroXplorer;

public class DbFinder {

	/** The absolute path of a file of the database, for example "/plugins/power/die_415.xml". */
	public static String getFilePathLinkedToMcu(String relativePath) {
		return MicroXplorer.getDataBaseInstallationPath() + relativePath;
	}
}
