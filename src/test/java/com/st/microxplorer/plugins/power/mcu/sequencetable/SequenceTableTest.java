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
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collections;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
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
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	private static PowerOutPanel panel() {
		return (PowerOutPanel) SwingUtilities.getAncestorOfClass(PowerOutPanel.class, SharedServices.currentSequenceTable);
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
		Properties project = ProjectFiles.steps("3.0", RUN_80_MHZ);
		project.setProperty("PCC.Battery", "Li-MNO2(CR2032)");
		project.setProperty("PCC.Battery.Capacity", "225.0");
		project.setProperty("PCC.Battery.SelfDischarge", "0.08");
		project.setProperty("PCC.Battery.NominalVoltage", "3.0");
		project.setProperty("PCC.Battery.MaxContinuous", "3.0");
		project.setProperty("PCC.Battery.MaxPulseCurrent", "15.0");
		AbstractSequenceTable table = openWithSteps(project);
		Properties sequence = ProjectFiles.steps("3.0", STOP2, RUN_80_MHZ);
		sequence.setProperty("PCC.MCU", "STM32L496ZGTxP");
		File file = new File(ProjectFiles.write(folder.newFile("sequence.pcs"), sequence));

		SwingUtilities.invokeLater(panel()::loadSequence);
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
	}
}
