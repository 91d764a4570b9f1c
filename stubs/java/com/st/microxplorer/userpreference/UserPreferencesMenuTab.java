/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * a tab of the user-preferences window.
 */
package com.st.microxplorer.userpreference;

import javax.swing.JPanel;

import java.awt.event.ActionListener;

public abstract class UserPreferencesMenuTab {

	public abstract ActionListener initializeGui();

	public abstract JPanel getPanel();

	public abstract String getTitle();

	public abstract int getTabIndex();

	public abstract ActionListener commitChanges();

	public abstract ActionListener cancelChanges();
}
