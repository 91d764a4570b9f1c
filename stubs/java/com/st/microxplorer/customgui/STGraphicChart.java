/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's colour palette.
 */
package com.st.microxplorer.customgui;

import java.awt.Color;

public enum STGraphicChart {
	Black(0x000000), BlackFG(0x000000), BlueTypo(0x03234B), DarkBlue(0x03234B), DarkGray(0x595959),
	DarkGreen40percent(0x2E7D32), Fuchsia(0xE6007E), Fuschia85percent(0xEA2691), LightBlue(0x3CB4E6),
	LightBlue70percent(0x77CBEE), LightBlueForGenericBoxes(0xD8EFFA), LightGray(0xD9D9D9),
	LightGreen(0x49B170), Purple(0x8C0078), VeryLightGray95percent(0xF2F2F2), White(0xFFFFFF),
	WhiteBG(0xFFFFFF), WhiteFG(0xFFFFFF), Yellow90percent(0xFFF5CC);

	private final Color color;

	STGraphicChart(int rgb) {
		color = new Color(rgb);
	}

	public Color getColor() {
		return color;
	}

	/** The colour as "#RRGGBB", for HTML texts. */
	public String getHexaColor() {
		return String.format("#%06X", color.getRGB() & 0xFFFFFF);
	}

	public static Color getWhiteBackgroundColor() {
		return WhiteBG.getColor();
	}

	public static Color getBlackFontColor() {
		return BlackFG.getColor();
	}
}
