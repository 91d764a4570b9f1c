/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host panel that holds the plug-in.
 */
package com.st.microxplorer.plugin;

import java.awt.Frame;

public interface IPluginMainPanel {

	/** The owner of every dialog of the plug-in. */
	Frame getFrame();

	/** Marks the project modified. */
	void setModified();
}
