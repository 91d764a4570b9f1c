package com.st.microxplorer.plugins.power.gui.stepdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.SwingDriver;
import com.st.microxplorer.plugins.power.gui.powerout.PowerOutPanel;
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Opens the New Step dialog of an L4 project as the Add Step button does, fills it in and uses its
 * toolbar.
 */
public class PowerStepDialogTest {

	private final MicroXplorer host = new MicroXplorer();
	private PowerStepDialog dialog;
	/** Counted down when the Add Step action has ended, after the dialog has closed. */
	private final CountDownLatch stepAdded = new CountDownLatch(1);

	/** Opens a new project, chooses Vdd 3.0 in the parameter panel as a user would, then clicks Add Step. */
	@Before
	public void openNewStepDialog() throws Exception {
		host.openProject("STM32L476RGTx");
		JComboBox<?> vdd = SwingDriver.find(host, JComboBox.class, b -> "VDD_BOX".equals(b.getName()));
		// The string must equal an item of the box; for a non-editable box an unlisted item leaves
		// the selection unchanged.
		SwingUtilities.invokeAndWait(() -> vdd.setSelectedItem("3.0"));
		// A new choice reaches the sequence panel from a timer 100 ms later; the Vdd panel's title then shows it
		for (int i = 0; i < 100 && SwingDriver.find(host, JXTaskPane.class, p -> p.getTitle().contains("3.0V")) == null; i++) {
			Thread.sleep(100);
		}
		dialog = clickAddStep(stepAdded);
	}

	/** Clicks Add Step of the sequence panel; the latch is counted down once the step is added and the dialog closed. */
	static PowerStepDialog clickAddStep(CountDownLatch stepAdded) throws InterruptedException {
		PowerOutPanel panel = (PowerOutPanel) SwingUtilities.getAncestorOfClass(PowerOutPanel.class,
				SharedServices.currentSequenceTable);
		// invokeLater, because addStep blocks while the modal dialog is open; countDown runs on
		// the event thread only after addStep has returned.
		SwingUtilities.invokeLater(() -> {
			panel.addStep();
			stepAdded.countDown();
		});
		return SwingDriver.showing(PowerStepDialog.class);
	}

	@After
	public void closeWindows() throws Exception {
		SwingDriver.disposeWindows();
	}

	@Test
	public void helpButtonShowsTheHelp() throws Exception {
		SwingDriver.click(dialog, PowerMsg.get().HELP_PANEL);
		DisplayHelpFrame help = SwingDriver.showing(DisplayHelpFrame.class);
		assertEquals(PowerMsg.get().HELP_PANEL, help.getTitle());

		// A mouse click on its Close button, while the modal step dialog is open, reaches the help
		AbstractButton close = SwingDriver.find(help, AbstractButton.class, b -> PowerMsg.get().CLOSE_BUTTON.equals(b.getText()));
		// Real input from Robot passes through the modality checks that dispatchEvent would
		// bypass.
		java.awt.Robot mouse = new java.awt.Robot();
		// Lets the help frame be laid out and placed on screen before its location is read.
		mouse.waitForIdle();
		mouse.mouseMove(close.getLocationOnScreen().x + close.getWidth() / 2, close.getLocationOnScreen().y + close.getHeight() / 2);
		mouse.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		mouse.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		mouse.waitForIdle();
		assertTrue("help still open", !help.isShowing());
	}

	/**
	 * Chooses the item in the dialog's combo box that has the name or a tooltip holding it, or in the
	 * interpolation range box for null.
	 */
	static void choose(PowerStepDialog dialog, String box, String item) throws Exception {
		// With a null box, the range box is found by its second item holding " -- ", as in "8 MHz
		// -- 16 MHz"; otherwise the name must match exactly or the tooltip must contain the text.
		JComboBox<?> found = SwingDriver.find(dialog, JComboBox.class, b -> box == null
				? b.getItemCount() > 1 && String.valueOf(b.getItemAt(1)).contains(" -- ")
				: box.equals(b.getName()) || b.getToolTipText() != null && b.getToolTipText().contains(box));
		SwingUtilities.invokeAndWait(() -> found.setSelectedItem(item));
	}

	/** Clicks Add, waits until the step is added and returns the average current of the first row. */
	static String clickAdd(PowerStepDialog dialog, CountDownLatch stepAdded) throws Exception {
		SwingDriver.click(dialog, PowerMsg.get().ADD_BUTTON);
		// Waits at most 10 s for addStep to return.
		stepAdded.await(10, TimeUnit.SECONDS);
		// Row 0 is read because the project is new, so the added step is its first row.
		return SharedServices.currentSequenceTable.getAverageCurrent(0);
	}

	/** Chooses RUN, Range1-High and FLASH, then the CPU frequency. */
	private void chooseRunFromFlash(String cpuFrequency) throws Exception {
		choose(dialog, "POWER_MODE_BOX", "RUN");
		choose(dialog, "RANGE_BOX", "Range1-High");
		choose(dialog, "MEMORY_BOX", "FLASH");
		choose(dialog, "CPU_FREQ_BOX", cpuFrequency);
	}

	/** The choices and texts of the dialog's boxes and fields, in order. */
	private List<String> fields() throws Exception {
		List<String> fields = new ArrayList<>();
		// The predicate always returns false, so find visits every component and collects values
		// in traversal order, on the event thread.
		SwingUtilities.invokeAndWait(() -> SwingDriver.find(dialog, Component.class, c -> {
			if (c instanceof JComboBox) {
				fields.add(String.valueOf(((JComboBox<?>) c).getSelectedItem()));
			} else if (c instanceof JTextComponent) {
				fields.add(((JTextComponent) c).getText());
			}
			return false;
		}));
		return fields;
	}

	@Test
	public void addStepPricesTheChosenUseCase() throws Exception {
		chooseRunFromFlash("48 MHz");
		choose(dialog, "OSCILLATOR_BOX", "HSE PLL");

		// consumption_die_415.xml: RUN, Range1-High, FLASH, HSE PLL 8 MHz, 48 MHz: 6300000 nA
		assertEquals("6.3 mA", clickAdd(dialog, stepAdded));
	}

	@Test
	public void userDefinedFrequencyIsInterpolated() throws Exception {
		chooseRunFromFlash("User-defined");
		// The range is chosen first; the frequency field is then found by showing its lower bound,
		// 8000000.
		choose(dialog, null, "8 MHz -- 16 MHz");
		JFormattedTextField frequency = SwingDriver.find(dialog, JFormattedTextField.class, f -> "8000000".equals(f.getText()));
		// Type 12 MHz and press Enter
		SwingUtilities.invokeAndWait(() -> {
			frequency.setText("12000000");
			// setText alone does not commit the value; firing notifyAction does what Enter does.
			frequency.getActionMap().get(JTextField.notifyAction).actionPerformed(new ActionEvent(frequency, ActionEvent.ACTION_PERFORMED, ""));
		});

		// HSI: 8 MHz 1010000 nA, 16 MHz 1770000 nA; halfway: (1010000 + 1770000) / 2 = 1390000 nA
		assertEquals("1.39 mA", clickAdd(dialog, stepAdded));
	}

	@Test
	public void resetStepSettingsRestoresTheStartValues() throws Exception {
		// Captured before any choice, so it holds the dialog's start values.
		List<String> start = fields();
		chooseRunFromFlash("16 MHz");
		SwingDriver.click(dialog, PowerMsg.get().ENABLE_ALL_IPS_TOOLTIP);

		SwingDriver.click(dialog, PowerMsg.get().RESET_STEP_TOOLTIP);

		assertEquals(start, fields());
	}

	@Test
	public void enableAllKeepsTheHostWindowSize() throws Exception {
		// Read before any change, so a resize caused by Enable All shows up as a difference.
		Dimension size = host.getSize();
		choose(dialog, "POWER_MODE_BOX", "RUN");

		SwingDriver.click(dialog, PowerMsg.get().ENABLE_ALL_IPS_TOOLTIP);

		assertEquals(size, host.getSize());
	}

	@Test
	public void importPinoutKeepsEnableAllWhileSomePeripheralsAreOff() throws Exception {
		choose(dialog, "POWER_MODE_BOX", "RUN");

		// The pinout uses USART2, ADC1 (counted once per mode: 2) and port A; RTC and DMA1 stay
		// off, so 4 of the 5 counted
		SwingDriver.click(dialog, PowerMsg.get().IMPORT_PINOUT_TOOLTIP);

		assertTrue(SwingDriver.find(dialog, AbstractButton.class, b -> "BUTTON_ENABLE_ALL_IP".equals(b.getName())).isEnabled());
	}
}
