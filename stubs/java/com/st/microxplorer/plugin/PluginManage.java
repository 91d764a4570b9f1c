/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the registry of the host's plug-ins; no other plug-in is loaded here.
 */
package com.st.microxplorer.plugin;

public class PluginManage {

	public static PluginView getPlugin(String name) {
		return null;
	}
}
