/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's file helpers.
 */
package com.st.components.util;

import java.io.File;

public class FilesUtils {

	/** The path with its extension, if any, replaced by the given one (which includes the dot). */
	public static String changeExtension(String path, String extension) {
		int dot = path.lastIndexOf('.');
		if (dot > path.lastIndexOf(File.separatorChar) && dot > path.lastIndexOf('/')) {
			path = path.substring(0, dot);
		}
		return path + extension;
	}
}
