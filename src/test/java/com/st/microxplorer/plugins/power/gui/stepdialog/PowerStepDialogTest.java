package com.st.microxplorer.plugins.power.gui.stepdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.SwingDriver;
import com.st.microxplorer.plugins.power.gui.powerout.PowerOutPanel;
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Opens the New Step dialog of an L4 project as the Add Step button does, and uses its toolbar.
 */
public class PowerStepDialogTest {

	private PowerStepDialog dialog;

	@Before
	public void openNewStepDialog() throws Exception {
		new MicroXplorer().openProject("STM32L476RGTx");
		PowerOutPanel panel = (PowerOutPanel) SwingUtilities.getAncestorOfClass(PowerOutPanel.class,
				SharedServices.currentSequenceTable);
		SwingUtilities.invokeLater(panel::addStep);
		dialog = SwingDriver.showing(PowerStepDialog.class);
	}

	@After
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	@Test
	public void helpButtonShowsTheHelp() throws Exception {
		SwingDriver.click(dialog, PowerMsg.get().HELP_PANEL);

		assertEquals(PowerMsg.get().HELP_PANEL, SwingDriver.showing(DisplayHelpFrame.class).getTitle());
	}

	@Test
	public void importPinoutKeepsEnableAllWhileSomePeripheralsAreOff() throws Exception {
		@SuppressWarnings("unchecked")
		JComboBox<String> modes = SwingDriver.find(dialog, JComboBox.class, b -> "POWER_MODE_BOX".equals(b.getName()));
		SwingUtilities.invokeAndWait(() -> modes.setSelectedItem("RUN"));

		// The pinout uses USART2, ADC1 (counted once per mode: 2) and port A; RTC and DMA1 stay
		// off, so 4 of the 5 counted
		SwingDriver.click(dialog, PowerMsg.get().IMPORT_PINOUT_TOOLTIP);

		assertTrue(SwingDriver.find(dialog, AbstractButton.class, b -> "BUTTON_ENABLE_ALL_IP".equals(b.getName())).isEnabled());
	}
}
