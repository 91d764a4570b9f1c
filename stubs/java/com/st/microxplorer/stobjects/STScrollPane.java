/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * a host Swing component.
 */
package com.st.microxplorer.stobjects;

import javax.swing.JScrollPane;

import java.awt.Component;

public class STScrollPane extends JScrollPane {

	public STScrollPane(Component view) {
		super(view);
	}
}
