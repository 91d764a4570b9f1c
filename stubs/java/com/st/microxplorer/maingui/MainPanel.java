/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host main panel, which holds the plug-in's view and the output tab.
 */
package com.st.microxplorer.maingui;

import javax.swing.JPanel;

import java.awt.BorderLayout;

public class MainPanel extends JPanel {

	private boolean outputTabVisible = true;

	public MainPanel() {
		super(new BorderLayout());
	}

	public boolean isOutputTabVisible() {
		return outputTabVisible;
	}

	public void setOutputTabVisible(boolean visible) {
		outputTabVisible = visible;
	}

	public void showOutputTab(boolean show) {
		outputTabVisible = show;
	}
}
