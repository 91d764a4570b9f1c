/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's MCU detail panel, of which the slide viewer uses the picture label.
 */
package com.st.microxplorer.mcufinder.gui.mcuselector;

import com.st.microxplorer.mcu.Mcu;

import javax.swing.JLabel;
import javax.swing.JPanel;

import java.awt.Dimension;

public class McuDetailPanel extends JPanel {

	private final JPanel infoPanel = new JPanel();
	private final JLabel adLabel = new JLabel();

	public McuDetailPanel(Mcu mcu) {
		infoPanel.setPreferredSize(new Dimension(640, 400));
		infoPanel.add(adLabel);
	}

	public JPanel getInfoPanel() {
		return infoPanel;
	}

	public JLabel getAdLabel() {
		return adLabel;
	}
}
