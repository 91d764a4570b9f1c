package com.st.microxplorer.plugins.power.gui.powerout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.power.PowerPluginView;
import com.st.microxplorer.plugins.power.ProjectFiles;
import com.st.microxplorer.plugins.power.SwingDriver;
import com.st.microxplorer.plugins.power.gui.parameterpanel.PowerParameterPanel;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.awt.Color;
import java.awt.Window;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opens projects as the host does and acts on the sequence panel: checker verdicts and sequence
 * loading.
 */
public class PowerOutPanelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MicroXplorer host = new MicroXplorer();

	@After
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/** The colour of the sequence table's titled border, which shows the checkers' verdict. */
	private static Color sequenceBorderColor() {
		JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, SharedServices.currentSequenceTable);
		return ((TitledBorder) scroll.getBorder()).getTitleColor();
	}

	private static PowerOutPanel panel() {
		return (PowerOutPanel) SwingUtilities.getAncestorOfClass(PowerOutPanel.class, SharedServices.currentSequenceTable);
	}

	@Test
	public void undoKeepsTheSmpsVerdictWhileTheMainCheckerIsOff() throws Exception {
		host.openProject("STM32L496ZGTxP");
		// Tick "Use SMPS" (the only checkbox of the parameter panel), then import two RUN steps
		PowerParameterPanel parameters = SwingDriver.find(host, PowerParameterPanel.class, p -> true);
		SwingUtilities.invokeAndWait(SwingDriver.find(parameters, JCheckBox.class, c -> true)::doClick);
		String run = "RUN,Range2-Low,FLASH,MSI,24 MHz,24 MHz,";
		host.importProject(ProjectFiles.write(folder.newFile(), ProjectFiles.steps("3.0", run, run)));
		AbstractSequenceTable table = SharedServices.currentSequenceTable;

		// SMPS checker on, main checker off: the sequence border shows the SMPS checker's verdict
		// (red: the imported steps carry no SMPS mode)
		SwingUtilities.invokeAndWait(() -> {
			PowerPluginView.transitionsSmpsCheckerMenuItem.doClick();
			PowerPluginView.transitionsCheckerMenuItem.doClick();
		});
		Color verdict = sequenceBorderColor();
		assertNotEquals(GraphicalSetting.getBorderedPanelDefaultColor(), verdict);
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(1, 1);
			panel().upStep();
			panel().undo();
		});

		assertEquals(verdict, sequenceBorderColor());
	}

	@Test
	public void sequenceLoadsOnAnMcuWithExamples() throws Exception {
		host.openProject("STM32H745ZITx");
		File sequence = new File(MicroXplorer.getDataBaseInstallationPath() + "/plugins/power/examples/h7x5_h7x7_seq_ex1.pcs");

		SwingUtilities.invokeLater(panel()::loadSequence);
		JFileChooser chooser = SwingDriver.showing(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(sequence);
			chooser.approveSelection();
		});
		// "The values of the sequence will be checked ... Do you want to load it anyway?" Yes
		SwingDriver.click(SwingDriver.showing(JOptionPane.class), UIManager.getString("OptionPane.yesButtonText"));
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(2, SharedServices.currentSequenceTable.getRowCount());
	}
}
