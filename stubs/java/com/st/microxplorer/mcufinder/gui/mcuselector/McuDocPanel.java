/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's MCU documentation panel.
 */
package com.st.microxplorer.mcufinder.gui.mcuselector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class McuDocPanel extends JPanel {

	private final JScrollPane docsScrollPane = new JScrollPane();

	public JScrollPane getDocsScrollPane() {
		return docsScrollPane;
	}
}
