/*
 * Checks that the plug-in's menu, found once by its localized text under the plug-in view, is
 * hidden when the host closes the project and shown again when another part opens.
 */
package com.st.microxplorer.plugins.power;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;

import javax.swing.JMenu;

import org.junit.Test;

/** Shows and hides the plug-in view as the host's Project menu does. */
public class PowerPluginViewTest {

	private final MicroXplorer host = new MicroXplorer();

	@Test
	public void closeHidesThePccMenuAndOpenShowsItAgain() throws Exception {
		host.openProject("STM32L496ZGTxP");
		JMenu menu = SwingDriver.find(host.getPowerView().getUI(), JMenu.class, m -> PowerMsg.get().POWER_MENU.equals(m.getText()));
		assertTrue(menu.isVisible());

		host.closeProject();
		assertFalse(menu.isVisible());

		// A different part number is opened, and the menu found before closing must be visible
		// again.
		host.openProject("STM32H745ZITx");
		assertTrue(menu.isVisible());
	}
}
