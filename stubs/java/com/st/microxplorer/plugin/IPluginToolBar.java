/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * a host bar a plug-in may add to.
 */
package com.st.microxplorer.plugin;

public interface IPluginToolBar {
}
