package com.st.microxplorer.plugins.power.gui.common;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Checks that the image of every PowerIconsList constant ships with the plug-in.
 */
public class PowerIconsListTest {

	@Test
	public void everyIconLoads() {
		// 21 x 21 is the largest size the plug-in asks for; a missing file throws here.
		for (PowerIconsList icon : PowerIconsList.values()) {
			// The constant's name is the failure message, so a null icon names its constant.
			assertNotNull(icon.name(), icon.getIcon(21, 21));
		}
	}
}
