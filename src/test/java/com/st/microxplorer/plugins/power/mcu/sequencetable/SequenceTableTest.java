package com.st.microxplorer.plugins.power.mcu.sequencetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.ProjectFiles;
import com.st.microxplorer.plugins.power.SwingDriver;
import com.st.microxplorer.plugins.power.gui.common.DisplayChangesFrame;
import com.st.microxplorer.plugins.power.gui.powerout.PowerOutPanel;
import com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialog;
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opens an STM32L496ZGTxP project (one Vdd, 3.0 V) as the host does and acts on its sequence table
 * through the sequence panel's buttons, dialogs and header menu.
 */
public class SequenceTableTest {

	/** 10 ms steps priced from consumption_die_461.xml: 10900000 nA and 1250 nA. */
	private static final String RUN_80_MHZ = "RUN,Range1-High,FLASH,HSE PLL,8 MHz,80 MHz,";
	private static final String STOP2 = "STOP2,Range2-Low,FLASH,LSE,32.768 kHz,0 Hz,";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MicroXplorer host = new MicroXplorer();

	/** Shows the host window, as the host's main does. */
	@Before
	public void showHost() throws Exception {
		SwingUtilities.invokeAndWait(() -> host.setVisible(true));
	}

	@After
	public void closeWindows() throws Exception {
		SwingDriver.disposeWindows();
	}

	private static PowerOutPanel panel() {
		return (PowerOutPanel) SwingUtilities.getAncestorOfClass(PowerOutPanel.class, SharedServices.currentSequenceTable);
	}

	/** Clicks the row as the user does (count 2: double-click); the caller runs it on the event thread. */
	private static void clickRow(AbstractSequenceTable table, int row, int count) {
		Rectangle cell = table.getCellRect(row, 0, true);
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
			table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, count, false, MouseEvent.BUTTON1));
		}
	}

	/** Clicks the panel's enabled button with the tooltip; later, since it may open a modal dialog. */
	private static void press(String tooltip) throws Exception {
		AbstractButton button = SwingDriver.find(panel(), AbstractButton.class, b -> b.isEnabled() && tooltip.equals(b.getToolTipText()));
		assertNotNull("no enabled button " + tooltip, button);
		SwingUtilities.invokeLater(button::doClick);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Selects the row and clicks the step button with the tooltip. */
	private static void clickOnRow(AbstractSequenceTable table, int row, String tooltip) throws Exception {
		SwingUtilities.invokeAndWait(() -> clickRow(table, row, 1));
		press(tooltip);
	}

	/** Answers Yes to the confirmation the button opened, then OK to the step dialog when one opens. */
	private static void confirm(boolean stepDialog) throws Exception {
		SwingDriver.click(SwingDriver.showing(JOptionPane.class), UIManager.getString("OptionPane.yesButtonText"));
		if (stepDialog) {
			SwingDriver.click(SwingDriver.showing(PowerStepDialog.class), PowerMsg.get().OK_BUTTON);
		}
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The modes of the rows and the sequence's average current, e.g. "[RUN, STOP2] 5.45 mA". */
	private static String sequence(AbstractSequenceTable table) {
		List<String> modes = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			modes.add(table.getMode(row));
		}
		return modes + " " + panel().getAverageCurrentTotal();
	}

	/** The first step's CPU clock and current, and the sequence's average current. */
	private static String step0(AbstractSequenceTable table) {
		return ((SequenceTable) table).getCpuFrequency(0) + " " + table.getAverageCurrent(0) + " " + panel().getAverageCurrentTotal();
	}

	/** The keys of the 3.0 V steps, with the "0 mA" additional current that saved steps hold. */
	private static Properties steps(String... steps) {
		Properties project = ProjectFiles.steps("3.0", steps);
		for (int i = 0; i < steps.length; i++) {
			project.setProperty("PCC.Seq0.Step" + i + ".User's_Consumption", "0 mA");
		}
		return project;
	}

	/** Opens a new project and imports the steps and further PCC keys of another project. */
	private AbstractSequenceTable openWithSteps(Properties project) throws Exception {
		host.openProject("STM32L496ZGTxP");
		host.importProject(ProjectFiles.write(folder.newFile(), project));
		return SharedServices.currentSequenceTable;
	}

	@Test
	public void keepLoadChecksTheBatteryOnTheAppendedStepsOnly() throws Exception {
		// Li-MNO2(CR2032) of Battery.xml: 3 mA maximum continuous current, below the kept RUN step
		Properties project = steps(RUN_80_MHZ);
		project.setProperty("PCC.Battery", "Li-MNO2(CR2032)");
		project.setProperty("PCC.Battery.Capacity", "225.0");
		project.setProperty("PCC.Battery.SelfDischarge", "0.08");
		project.setProperty("PCC.Battery.NominalVoltage", "3.0");
		project.setProperty("PCC.Battery.MaxContinuous", "3.0");
		project.setProperty("PCC.Battery.MaxPulseCurrent", "15.0");
		AbstractSequenceTable table = openWithSteps(project);
		Properties sequence = steps(STOP2, RUN_80_MHZ);
		sequence.setProperty("PCC.MCU", "STM32L496ZGTxP");
		File file = new File(ProjectFiles.write(folder.newFile("sequence.pcs"), sequence));

		press(PowerMsg.get().LOAD_SEQ_TOOLTIP);
		JFileChooser chooser = SwingDriver.showing(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		SwingDriver.click(SwingDriver.showing(JOptionPane.class), UIManager.getString("OptionPane.yesButtonText"));
		SwingDriver.click(SwingDriver.showing(JOptionPane.class), PowerMsg.get().KEEP_STEPS_BUTTON);
		SwingUtilities.invokeAndWait(() -> { });

		// Steps 2 and 3 are appended; of them, step 3 (10.9 mA) is above 3 mA
		assertEquals(3, table.getRowCount());
		String changes = SwingDriver.find(SwingDriver.showing(DisplayChangesFrame.class), JTextArea.class, t -> true).getText();
		assertTrue(changes, changes.contains(PowerMsg.get().SEEMS_NOT_COMPATIBLE_MESSAGE + "(3)"));
	}

	@Test
	public void headerMenuHidesAColumn() throws Exception {
		host.openProject("STM32L496ZGTxP");
		AbstractSequenceTable table = SharedServices.currentSequenceTable;
		String peripherals = PowerMsg.get().IPS_COL_HEADER;

		// A right-button press on the header, the popup trigger on X11
		JTableHeader header = table.getTableHeader();
		SwingUtilities.invokeAndWait(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3)));
		JCheckBoxMenuItem item = null;
		for (Window window : Window.getWindows()) {
			item = item != null ? item : SwingDriver.find(window, JCheckBoxMenuItem.class, m -> m.isShowing() && peripherals.equals(m.getText()));
		}
		assertNotNull("no column menu shown", item);
		SwingUtilities.invokeAndWait(item::doClick);

		assertFalse(Collections.list(table.getColumnModel().getColumns()).stream().anyMatch(c -> peripherals.equals(c.getHeaderValue())));
		// The menu is rebuilt with the column hidden
		SwingUtilities.invokeAndWait(table::setTableHeaderPopupMenu);
	}

	@Test
	public void duplicateMoveAndDeleteAreUndoneAndRedone() throws Exception {
		AbstractSequenceTable table = openWithSteps(steps(RUN_80_MHZ, STOP2));
		// 10 ms each: (10.9 mA + 0.00125 mA) / 2; with the RUN step twice (2 x 10.9 + 0.00125) / 3
		String[] states = { "[RUN, STOP2] 5.45 mA", "[RUN, STOP2, RUN] 7.27 mA", "[STOP2, RUN, RUN] 7.27 mA",
				"[STOP2, RUN] 5.45 mA" };
		assertEquals(states[0], sequence(table));
		// Duplicating needs the transitions checker off
		SwingDriver.click(panel(), PowerMsg.get().CHECKER_ON_BOX);

		clickOnRow(table, 0, PowerMsg.get().DUPLICATE_STEP_TOOLTIP);
		confirm(true);
		assertEquals(states[1], sequence(table));
		clickOnRow(table, 1, PowerMsg.get().STEP_UP_TOOLTIP);
		assertEquals(states[2], sequence(table));
		clickOnRow(table, 2, PowerMsg.get().DELETE_STEP_TOOLTIP);
		confirm(false);
		assertEquals(states[3], sequence(table));

		for (int state = 2; state >= 0; state--) {
			press(PowerMsg.get().UNDO_TOOLTIP);
			assertEquals(states[state], sequence(table));
		}
		for (int state = 1; state <= 3; state++) {
			press(PowerMsg.get().REDO_TOOLTIP);
			assertEquals(states[state], sequence(table));
		}
	}

	@Test
	public void editedStepIsUndoneAndRedone() throws Exception {
		AbstractSequenceTable table = openWithSteps(steps(RUN_80_MHZ, STOP2));

		// Double-click the RUN step and lower its CPU clock to 48 MHz (6600000 nA)
		SwingUtilities.invokeLater(() -> clickRow(table, 0, 2));
		PowerStepDialog dialog = SwingDriver.showing(PowerStepDialog.class);
		@SuppressWarnings("unchecked")
		JComboBox<String> cpuClock = SwingDriver.find(dialog, JComboBox.class, b -> "CPU_FREQ_BOX".equals(b.getName()));
		SwingUtilities.invokeAndWait(() -> cpuClock.setSelectedItem("48 MHz"));
		SwingDriver.click(dialog, PowerMsg.get().OK_BUTTON);
		SwingUtilities.invokeAndWait(() -> { });
		// (6.6 mA + 0.00125 mA) / 2
		String edited = "48 MHz 6.6 mA 3.3 mA";
		assertEquals(edited, step0(table));

		press(PowerMsg.get().UNDO_TOOLTIP);
		// (10.9 mA + 0.00125 mA) / 2
		assertEquals("80 MHz 10.9 mA 5.45 mA", step0(table));
		press(PowerMsg.get().REDO_TOOLTIP);
		assertEquals(edited, step0(table));
	}
}
