/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's GUI constants.
 */
package com.st.microxplorer.customgui;

import java.awt.Dimension;

public class STGuiConst {

	public static final Dimension DIMENSION_CONTEXTMENUBAR = new Dimension(220, 24);

	/** Scales a size for the screen; the scale is 1 here. */
	public static int resizeInt(double value) {
		return (int) Math.round(value);
	}
}
