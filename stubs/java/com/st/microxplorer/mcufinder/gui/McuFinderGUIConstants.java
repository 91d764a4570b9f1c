/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * fonts of the host's MCU finder.
 */
package com.st.microxplorer.mcufinder.gui;

import java.awt.Font;

public class McuFinderGUIConstants {

	public static Font normalFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	public static Font largeBoldFont = new Font(Font.SANS_SERIF, Font.BOLD, 14);
}
