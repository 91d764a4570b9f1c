package com.st.microxplorer.plugins.power.gui.powerout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.PowerPluginView;
import com.st.microxplorer.plugins.power.ProjectFiles;
import com.st.microxplorer.plugins.power.SwingDriver;
import com.st.microxplorer.plugins.power.gui.parameterpanel.PowerParameterPanel;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opens projects as the host does and acts on the sequence panel: checker verdicts, sequence
 * files, display windows, examples and results.
 */
public class PowerOutPanelTest {

	/**
	 * Each test gets a fresh folder that is deleted afterwards, so saved sequences and imported
	 * projects never carry over to another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MicroXplorer host = new MicroXplorer();

	@After
	public void closeWindows() throws Exception {
		// Disposed windows stop showing, so the searches in the next test cannot find this test's
		// dialogs and display windows.
		SwingDriver.disposeWindows();
	}

	/** The colour of the sequence table's titled border, which shows the checkers' verdict. */
	private static Color sequenceBorderColor() {
		// The titled border belongs to the scroll pane around the table, not to the table.
		JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, SharedServices.currentSequenceTable);
		return ((TitledBorder) scroll.getBorder()).getTitleColor();
	}

	private static PowerOutPanel panel() {
		// The panel is reached through the current table, so it always follows the project opened
		// last.
		return (PowerOutPanel) SwingUtilities.getAncestorOfClass(PowerOutPanel.class, SharedServices.currentSequenceTable);
	}

	/**
	 * Opens an STM32L496ZGTxP project and imports a RUN step of 10 ms (2420000 nA in
	 * consumption_die_461.xml) and a STOP2 step of 40 ms (1250 nA).
	 */
	private void openProjectWithRunAndStop2() throws Exception {
		host.openProject("STM32L496ZGTxP");
		Properties project = ProjectFiles.steps("3.0", "RUN,Range2-Low,FLASH,MSI,24 MHz,24 MHz,",
				"STOP2,Range2-Low,FLASH,LSE,32.768 kHz,0 Hz,");
		// Only step 1 (STOP2) gets its 40 ms here; RUN keeps the 10 ms described above, and the
		// average-current test relies on both.
		project.setProperty("PCC.Seq0.Step1.Duration", "40 ms");
		host.importProject(ProjectFiles.write(folder.newFile(), project));
	}

	/** "mode current" of each step of the table. */
	private static List<String> steps(AbstractSequenceTable table) {
		List<String> steps = new ArrayList<>();
		for (int i = 0; i < table.getRowCount(); i++) {
			steps.add(table.getMode(i) + " " + table.getAverageCurrent(i));
		}
		return steps;
	}

	/** Clicks the panel's button with the tooltip without waiting, as it opens a modal dialog. */
	private static void pressLater(String tooltip) {
		AbstractButton button = SwingDriver.find(panel(), AbstractButton.class, b -> tooltip.equals(b.getToolTipText()));
		// invokeLater, because doClick would block in the modal dialog's own loop and the test
		// thread could never answer it.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Chooses the file in the shown file chooser. */
	private static void choose(File file) throws Exception {
		JFileChooser chooser = SwingDriver.showing(JFileChooser.class);
		// Both calls run on the event thread; approveSelection closes the chooser as the Open or
		// Save button would.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Answers the shown option dialog, then lets the event thread go on with the action. */
	private static void answer(String button) throws Exception {
		SwingDriver.click(SwingDriver.showing(JOptionPane.class), UIManager.getString(button));
		// The empty task returns only after the events queued before it, so the rest of the action
		// has run before the caller checks.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The first component of the type in a shown window that passes the test. */
	private static <T extends Component> T shown(Class<T> type, Predicate<T> test) {
		for (Window window : Window.getWindows()) {
			// Window.getWindows() still lists disposed and hidden windows, so those are skipped.
			T found = window.isShowing() ? SwingDriver.find(window, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		// Failing here names the missing type, rather than letting a null surface later.
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** The sequence table of the shown window whose title starts with the text. */
	private static AbstractSequenceTable tableOfWindow(String title) {
		// The cast means only tables whose window is a Frame can match; a table inside a dialog
		// fails with ClassCastException.
		return shown(AbstractSequenceTable.class, t -> ((Frame) SwingUtilities.getWindowAncestor(t)).getTitle().startsWith(title));
	}

	@Test
	public void undoKeepsTheSmpsVerdictWhileTheMainCheckerIsOff() throws Exception {
		host.openProject("STM32L496ZGTxP");
		// Tick "Use SMPS" (the only checkbox of the parameter panel), then import two RUN steps
		PowerParameterPanel parameters = SwingDriver.find(host, PowerParameterPanel.class, p -> true);
		// The tick is applied before the import, so the imported steps are checked against SMPS.
		SwingUtilities.invokeAndWait(SwingDriver.find(parameters, JCheckBox.class, c -> true)::doClick);
		String run = "RUN,Range2-Low,FLASH,MSI,24 MHz,24 MHz,";
		host.importProject(ProjectFiles.write(folder.newFile(), ProjectFiles.steps("3.0", run, run)));
		AbstractSequenceTable table = SharedServices.currentSequenceTable;

		// SMPS checker on, main checker off: the sequence border shows the SMPS checker's verdict
		// (red: the imported steps carry no SMPS mode)
		SwingUtilities.invokeAndWait(() -> {
			// Each doClick toggles its item from its current state, so the order and the initial
			// states together give "SMPS on, main off".
			PowerPluginView.transitionsSmpsCheckerMenuItem.doClick();
			PowerPluginView.transitionsCheckerMenuItem.doClick();
		});
		Color verdict = sequenceBorderColor();
		// This proves the SMPS verdict is showing before the undo, so the final equality is not
		// just default against default.
		assertNotEquals(GraphicalSetting.getBorderedPanelDefaultColor(), verdict);
		SwingUtilities.invokeAndWait(() -> {
			// Row 1 is selected, so upStep swaps the two steps and undo swaps them back; the
			// border must not fall back to the default or to the main checker.
			table.setRowSelectionInterval(1, 1);
			panel().upStep();
			panel().undo();
		});

		assertEquals(verdict, sequenceBorderColor());
	}

	@Test
	public void sequenceLoadsOnAnMcuWithExamples() throws Exception {
		host.openProject("STM32H745ZITx");
		// The shipped examples sit under the database installation path.
		File sequence = new File(MicroXplorer.getDataBaseInstallationPath() + "/plugins/power/examples/h7x5_h7x7_seq_ex1.pcs");

		// invokeLater, because loadSequence opens a modal file chooser.
		SwingUtilities.invokeLater(panel()::loadSequence);
		choose(sequence);
		// "The values of the sequence will be checked ... Do you want to load it anyway?" Yes
		answer("OptionPane.yesButtonText");

		// The example file holds two steps (RUN and STOP, as the example-link test shows).
		assertEquals(2, SharedServices.currentSequenceTable.getRowCount());
	}

	@Test
	public void savedSequenceLoadsBackAfterTheSequenceIsDeleted() throws Exception {
		openProjectWithRunAndStop2();
		File file = new File(folder.getRoot(), "sequence.pcs");
		pressLater(PowerMsg.get().SAVE_SEQ_TOOLTIP);
		choose(file);
		// OK dismisses the message shown once the save has ended.
		answer("OptionPane.okButtonText");
		pressLater(PowerMsg.get().DELETE_SEQ_TOOLTIP);
		answer("OptionPane.yesButtonText");
		// The table is empty, so the two rows below can only come from the loaded file.
		assertEquals(0, SharedServices.currentSequenceTable.getRowCount());

		pressLater(PowerMsg.get().LOAD_SEQ_TOOLTIP);
		choose(file);
		answer("OptionPane.yesButtonText");

		// 2420000 nA is shown as "2.42 mA" and 1250 nA as "1.25 µA".
		assertEquals(Arrays.asList("RUN 2.42 mA", "STOP2 1.25 \u00b5A"), steps(SharedServices.currentSequenceTable));
	}

	@Test
	public void displaySequenceShowsTheCurrentSteps() throws Exception {
		openProjectWithRunAndStop2();
		SwingDriver.click(panel(), PowerMsg.get().DISPLAY_SEQ_TOOLTIP);

		assertEquals(Arrays.asList("RUN 2.42 mA", "STOP2 1.25 \u00b5A"), steps(tableOfWindow(PowerMsg.get().CURRENT_SEQ_WINDOW)));
	}

	@Test
	public void compareShowsTheStepsOfTheFile() throws Exception {
		openProjectWithRunAndStop2();
		Properties sequence = ProjectFiles.steps("3.0", "STOP2,Range2-Low,FLASH,LSE,32.768 kHz,0 Hz,");
		// The file's step carries its own average current, and the compare window must show that
		// value.
		sequence.setProperty("PCC.Seq0.Step0.Average_Current", "1.25 \u00b5A");
		File file = new File(ProjectFiles.write(folder.newFile("other.pcs"), sequence));
		pressLater(PowerMsg.get().COMPARE_SEQ_TOOLTIP);
		choose(file);
		// Lets the compare window, opened after the chooser closes, appear before the lookup.
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(Arrays.asList("STOP2 1.25 \u00b5A"), steps(tableOfWindow(PowerMsg.get().SEQ_LOADED_WINDOW)));
	}

	@Test
	public void exampleLinkLoadsTheExampleWithoutMakingItTheSequenceFile() throws Exception {
		host.openProject("STM32H745ZITx");
		SwingDriver.click(panel(), PowerMsg.get().EXAMPLE_BUTTON_TOOLTIP);
		// "Load  Example 1" link of h7x5_h7x7_examples.json
		JLabel link = shown(JLabel.class, l -> l.getText() != null && l.getText().contains("Load  Example 1"));
		// The link label reacts to mouse events rather than doClick, so a single left click at (1,
		// 1) is sent to it.
		SwingUtilities.invokeAndWait(() -> link.dispatchEvent(
				new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
		// the steps of h7x5_h7x7_seq_ex1.pcs
		assertEquals(Arrays.asList("RUN 152.44 mA", "STOP 720 \u00b5A"), steps(SharedServices.currentSequenceTable));

		// Save does not offer to overwrite the shipped example file
		pressLater(PowerMsg.get().SAVE_SEQ_TOOLTIP);
		JFileChooser chooser = SwingDriver.showing(JFileChooser.class);
		File offered = chooser.getSelectedFile();
		// Cancelling writes nothing; only the file name the chooser offered is checked.
		SwingUtilities.invokeAndWait(chooser::cancelSelection);
		assertFalse(offered.getPath(), offered.getPath().startsWith(SharedServices.getPowerExamplesFolderPath()));
	}

	@Test
	public void averageCurrentIsWeightedByTheStepDurations() throws Exception {
		openProjectWithRunAndStop2();
		// (2420000 nA x 10 ms + 1250 nA x 40 ms) / 50 ms = 485000 nA
		JLabel average = SwingDriver.find(panel(), JLabel.class, l -> "AVERAGE_CURRENT_VALUE_LABEL".equals(l.getName()));

		// 485000 nA is shown as "485 µA".
		assertEquals("485 \u00b5A", average.getText());
	}

	/** The number of values the chart's plot shows. */
	private static int values(Plot plot) {
		if (plot instanceof XYPlot) {
			return ((XYPlot) plot).getDataset().getItemCount(0);
		}
		if (plot instanceof CategoryPlot) {
			return ((CategoryPlot) plot).getDataset().getColumnCount();
		}
		// Any plot that is neither XY nor category is taken to be a pie; another plot type fails
		// the cast.
		return ((PiePlot) plot).getDataset().getItemCount();
	}

	@Test
	public void everyPreferredDisplayChartsTheSteps() throws Exception {
		openProjectWithRunAndStop2();
		// The display box is the first combo box with more than two entries.
		JComboBox<?> displays = SwingDriver.find(panel(), JComboBox.class, c -> c.getItemCount() > 2);
		// from the last entry to the first, so that each selection is a change
		for (int i = displays.getItemCount() - 1; i >= 0; i--) {
			JFreeChart before = panel().getResultsChart();
			int entry = i;
			SwingUtilities.invokeAndWait(() -> displays.setSelectedIndex(entry));
			JFreeChart chart = panel().getResultsChart();
			String name = displays.getItemAt(i).toString();
			// Each selection must build a new chart object, not redraw the old one.
			assertNotSame(name, before, chart);
			assertTrue(name, values(chart.getPlot()) > 0);
		}
	}

	@Test
	public void taMaxChartOfASingleStepIsDrawn() throws Exception {
		host.openProject("STM32L496ZGTxP");
		host.importProject(ProjectFiles.write(folder.newFile(), ProjectFiles.steps("3.0", "RUN,Range2-Low,FLASH,MSI,24 MHz,24 MHz,")));
		JComboBox<?> displays = SwingDriver.find(panel(), JComboBox.class, c -> c.getItemCount() > 2);
		// The entry is found by its text so the test does not depend on the order of entries;
		// getAsInt throws if it is absent.
		int taMax = IntStream.range(0, displays.getItemCount())
				.filter(i -> PowerMsg.get().TA_MAX_CHOICE.equals(displays.getItemAt(i).toString())).findFirst().getAsInt();
		SwingUtilities.invokeAndWait(() -> displays.setSelectedIndex(taMax));

		XYPlot plot = (XYPlot) panel().getResultsChart().getPlot();
		// A single step gives one point (series 0, item 0); the range axis must still include it.
		assertTrue(plot.getRangeAxis().getRange().contains(plot.getDataset().getYValue(0, 0)));
	}
}
