/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's fonts.
 */
package com.st.microxplorer.customgui;

import java.awt.Font;

public class STFonts {

	private static Font font(int style, int size) {
		return new Font(Font.SANS_SERIF, style, size);
	}

	public static Font getFONT_XXSMALL_BOLD() {
		return font(Font.BOLD, 9);
	}

	public static Font getFONT_XSMALL_REGULAR() {
		return font(Font.PLAIN, 10);
	}

	public static Font getFONT_XSMALL_BOLD() {
		return font(Font.BOLD, 10);
	}

	public static Font getFONT_XSMALL_ITALIC() {
		return font(Font.ITALIC, 10);
	}

	public static Font getFONT_SMALL_REGULAR() {
		return font(Font.PLAIN, 12);
	}

	public static Font getFONT_SMALL_BOLD() {
		return font(Font.BOLD, 12);
	}

	public static Font getFONT_SMALL_ITALIC() {
		return font(Font.ITALIC, 12);
	}

	public static Font getFONT_MEDIUM_REGULAR() {
		return font(Font.PLAIN, 14);
	}

	public static Font getFONT_MEDIUM_BOLD() {
		return font(Font.BOLD, 14);
	}
}
