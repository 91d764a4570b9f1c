package com.st.microxplorer.plugins.power.gui.parameterpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.ProjectFiles;
import com.st.microxplorer.plugins.power.SwingDriver;
import com.st.microxplorer.plugins.power.gui.powerout.PowerOutPanel;
import com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialog;
import com.st.microxplorer.plugins.power.mcu.PowerBattery;
import com.st.microxplorer.plugins.power.mcu.powerresource.BatteryTable;
import com.st.microxplorer.plugins.power.mcu.powerresource.SmpsTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opens projects as the host does and acts on the parameter panel: temperature, battery and SMPS
 * choices, their selector windows, and the steps priced with them.
 */
public class PowerParameterPanelTest {

	private static final String CR2032 = "Li-MNO2(CR2032)";

	/** RUN 2420000 nA + ADC1 24 MHz x 2500 nA/MHz + 200000 nA = 2680000 nA on STM32L496ZGTxP. */
	private static final String RUN_WITH_ADC = "RUN,Range2-Low,FLASH,MSI,24 MHz,24 MHz,ADC1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MicroXplorer host = new MicroXplorer();

	@After
	public void closeWindows() throws Exception {
		SwingDriver.disposeWindows();
	}

	private PowerParameterPanel parameters() {
		return SwingDriver.find(host, PowerParameterPanel.class, p -> true);
	}

	/** The text of every component of the type under the root. */
	private static <T extends Component> List<String> texts(Component root, Class<T> type, Function<T, String> text) {
		List<String> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(text.apply(type.cast(root)));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(texts(child, type, text));
			}
		}
		return found;
	}

	/** The titles of the parameter panel's task panes and the texts of its labels. */
	private List<String> shown() {
		List<String> shown = texts(parameters(), JXTaskPane.class, JXTaskPane::getTitle);
		shown.addAll(texts(parameters(), JLabel.class, JLabel::getText));
		return shown;
	}

	private String batteryLife() {
		return SwingDriver.find(host, JLabel.class, l -> "LIFE_ESTIMATION_VALUE_LABEL".equals(l.getName())).getText();
	}

	private static void set(JSpinner spinner, int value) throws Exception {
		SwingUtilities.invokeAndWait(() -> spinner.setValue(value));
	}

	/** The user's click on a row of a table. */
	private static void clickRow(JTable table, int row) throws Exception {
		Rectangle cell = table.getCellRect(row, 1, true);
		SwingUtilities.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false,
						MouseEvent.BUTTON1));
			}
		});
	}

	/** Clicks the panel button that opens a selector window, and returns the window's table. */
	private static <T extends JTable> T openSelector(JButton button, Class<T> table) throws Exception {
		SwingUtilities.invokeLater(button::doClick);
		return SwingDriver.showing(table);
	}

	/** Ticks "Use SMPS", the only check box of the panel. */
	private void tickUseSmps() throws Exception {
		SwingUtilities.invokeAndWait(SwingDriver.find(parameters(), JCheckBox.class, c -> true)::doClick);
	}

	private BatteryTable openBatterySelector() throws Exception {
		return openSelector(SwingDriver.find(parameters(), JButton.class, b -> "Select".equals(b.getName())), BatteryTable.class);
	}

	/** Picks a battery of the database in the selector that the battery Select button opens. */
	private void pickBattery(String name) throws Exception {
		BatteryTable table = openBatterySelector();
		clickRow(table, table.getIndexInView(name));
		SwingDriver.click(SwingUtilities.getWindowAncestor(table), PowerMsg.get().OK_BUTTON);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Adds a step with the New Step dialog, choosing each value in the dialog box that offers it,
	 * and returns the step's average current as the sequence shows it.
	 */
	private static String addStep(String... values) throws Exception {
		AbstractSequenceTable table = SharedServices.currentSequenceTable;
		SwingUtilities.invokeLater(((PowerOutPanel) SwingUtilities.getAncestorOfClass(PowerOutPanel.class, table))::addStep);
		PowerStepDialog dialog = SwingDriver.showing(PowerStepDialog.class);
		for (String value : values) {
			JComboBox<?> box = SwingDriver.find(dialog, JComboBox.class,
					b -> IntStream.range(0, b.getItemCount()).anyMatch(i -> value.equals(b.getItemAt(i))));
			SwingUtilities.invokeAndWait(() -> box.setSelectedItem(value));
		}
		SwingDriver.click(dialog, "Add");
		SwingUtilities.invokeAndWait(() -> { });
		return table.getAverageCurrent(table.getRowCount() - 1);
	}

	/**
	 * Selects an item of a Vdd or temperature box of the panel, which then defers its task
	 * (sequence warning, then propagation) with a new timer thread; returns that thread.
	 */
	private static Thread select(JComboBox<?> box, String item) throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(IntStream.range(0, box.getItemCount())
				.filter(i -> item.equals(String.valueOf(box.getItemAt(i)))).findFirst().getAsInt()));
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> !before.contains(thread) && thread.getName().startsWith("Timer")).findFirst().get();
	}

	/**
	 * Waits up to 10 s until a deferred task that has started has ended: its timer thread idles,
	 * then the event thread has run what it was handed.
	 */
	private static void awaitEnd(Thread timer) throws Exception {
		for (int i = 0; i < 500 && (timer.getState() != Thread.State.WAITING
				|| Arrays.toString(timer.getStackTrace()).contains(PowerParameterPanel.class.getName())); i++) {
			Thread.sleep(20);
		}
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Chooses a Vdd in the panel's box of an MCU at a single (ambient) temperature, and waits until
	 * the deferred task has shown it in the panel title and ended.
	 */
	private void chooseVdd(String vdd) throws Exception {
		List<Boolean> titledOnEventThread = new ArrayList<>();
		SwingDriver.find(parameters(), JXTaskPane.class, p -> p.getTitle().contains("V<sub>DD</sub>"))
				.addPropertyChangeListener("title", e -> titledOnEventThread.add(SwingUtilities.isEventDispatchThread()));
		Thread task = select(SwingDriver.find(parameters(), JComboBox.class, b -> "VDD_BOX".equals(b.getName())), vdd);
		String title = "<html>T<sub>A</sub> 25\u00b0C / V<sub>DD</sub> " + vdd + "V</html>";
		for (int i = 0; i < 500 && !shown().contains(title); i++) {
			Thread.sleep(20);
		}
		awaitEnd(task);
		assertTrue(shown().toString(), shown().contains(title));
		assertEquals(Arrays.asList(true), titledOnEventThread);
	}

	@Test
	public void savedBatteryCellLayoutIsKeptOnReopen() throws Exception {
		host.openProject("STM32L496ZGTxP");
		pickBattery(CR2032);
		set(parameters().batteriesInSeries, 2);
		set(parameters().batteriesInParallel, 2);
		File saved = folder.newFile();
		host.saveProject(saved.getPath());

		host.openProject(saved.getPath());
		PowerBattery battery = PowerBattery.getPowerBattery();
		assertEquals(Arrays.asList(2, 2, 2, 2), Arrays.asList(battery.getCellsInSeries(), battery.getCellsInParallel(),
				parameters().batteriesInSeries.getValue(), parameters().batteriesInParallel.getValue()));
		// 2 x 225 mAh, 2 x 3.0 V, 2 x 3.0 mA
		assertTrue(shown().toString(), shown().containsAll(Arrays.asList(CR2032 + " (2x2)", "450.0 mAh", "6.0 V", "6.0 mA")));
		File again = folder.newFile();
		host.saveProject(again.getPath());
		assertTrue(Files.readAllLines(again.toPath()).containsAll(Arrays.asList("PCC.Battery.InSeries=2", "PCC.Battery.InParallel=2")));
	}

	@Test
	public void newProjectBatteryStartsAtOneCell() throws Exception {
		host.openProject("STM32L496ZGTxP");
		pickBattery(CR2032);
		set(parameters().batteriesInParallel, 2);

		host.openProject("STM32L496ZGTxP");
		pickBattery(CR2032);

		assertTrue(shown().toString(), shown().containsAll(Arrays.asList(CR2032 + " (1x1)", "225.0 mAh")));
	}

	@Test
	public void batteryLifeFollowsTheCapacityAndDoublesWithTwoCellsInParallel() throws Exception {
		host.openProject("STM32L496ZGTxP");
		host.importProject(ProjectFiles.write(folder.newFile(), ProjectFiles.steps("3.0", RUN_WITH_ADC)));

		pickBattery(CR2032);
		// 225 mAh = 2.25e8 nAh over 2680000 nA + self-discharge 2.25e8 x 0.08 % / 720 h = 250 nA:
		// 83.95 h
		assertEquals("3 days, 11 hours", batteryLife());
		set(parameters().batteriesInParallel, 2);
		// 4.5e8 nAh over 2680000 + 500 nA: 167.88 h
		assertTrue(shown().toString(), shown().contains("450.0 mAh"));
		assertEquals("6 days, 23 hours", batteryLife());
	}

	/** Adds a user battery of 1200 mAh in the battery selector, then closes it with OK. */
	private void addUserBattery(String name) throws Exception {
		Window selector = SwingUtilities.getWindowAncestor(openBatterySelector());
		SwingUtilities.invokeLater(SwingDriver.find(selector, JButton.class, b -> "Add User Battery".equals(b.getText()))::doClick);
		EditUserBatteryDialog edit = SwingDriver.showing(EditUserBatteryDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			SwingDriver.find(edit, JTextField.class, f -> "BATTERY_NAME".equals(f.getName())).setText(name);
			SwingDriver.find(edit, JTextField.class, f -> "BATTERY_CAPACITY".equals(f.getName())).setText("1200");
		});
		SwingDriver.click(edit, PowerMsg.get().OK_BUTTON + ' ');
		SwingUtilities.invokeAndWait(() -> { });
		SwingDriver.click(selector, PowerMsg.get().OK_BUTTON);
	}

	/** Adds a user SMPS with the proposed values (85 % efficiency) in the SMPS selector, then closes it with OK. */
	private void addUserSmps(String name) throws Exception {
		Window selector = SwingUtilities.getWindowAncestor(openSelector(parameters().smpsSelectButton, SmpsTable.class));
		SwingUtilities.invokeLater(SwingDriver.find(selector, JButton.class, b -> "Add User SMPS".equals(b.getText()))::doClick);
		EditUserSmpsDialog edit = SwingDriver.showing(EditUserSmpsDialog.class);
		SwingUtilities.invokeAndWait(() -> SwingDriver.find(edit, JTextField.class, f -> true).setText(name));
		SwingDriver.click(edit, PowerMsg.get().OK_BUTTON);
		SwingUtilities.invokeAndWait(() -> { });
		SwingDriver.click(selector, PowerMsg.get().OK_BUTTON);
	}

	@Test
	public void userBatteryIsWrittenWhenTheSelectorClosesWithOk() throws Exception {
		File userFile = new File(SharedServices.getPowerFolderPath(), "UserBattery.xml");
		userFile.delete();
		host.openProject("STM32L496ZGTxP");
		addUserBattery("Li-ion(Test)");

		String written = new String(Files.readAllBytes(userFile.toPath()));
		assertTrue(written, written.contains("<Description Name=\"Li-ion(Test)\">") && written.contains("<Capacity Value=\"1200.0\"/>"));
	}

	@Test
	public void usedSmpsIsTheDefaultOneAndLowersAConnectedStep() throws Exception {
		host.openProject("STM32L496ZGTxP");
		tickUseSmps();

		// SMPS_DEFAULT of Smps.xml, its input at the 3.0 V Vdd
		assertTrue(shown().toString(), shown().containsAll(Arrays.asList("SMPS_DEFAULT", "3.0 V", "1.25 V", "90 %")));
		// Without SMPS the step costs 2420000 nA; connected: 2420000 x 1.25^2 V / 0.9 / 3.0 V / 1.0 V
		// (Range2-Low) + 50000 nA quiescent = 1450463 nA
		assertEquals("1.45 mA", addStep("RUN", "Range2-Low", "FLASH", "CONNECTED", "24 MHz"));
	}

	@Test
	public void userSmpsIsWrittenWhenTheSelectorClosesWithOk() throws Exception {
		File userFile = new File(SharedServices.getPowerFolderPath(), "UserSmps.xml");
		userFile.delete();
		host.openProject("STM32L496ZGTxP");
		tickUseSmps();
		addUserSmps("MySmps");

		String written = new String(Files.readAllBytes(userFile.toPath()));
		assertTrue(written, written.contains("<Description Name=\"MySmps\">"));
	}

	@Test
	public void userBatteryAndSmpsNamedWithQuotesAndAmpersandsLoadBack() throws Exception {
		new File(SharedServices.getPowerFolderPath(), "UserBattery.xml").delete();
		new File(SharedServices.getPowerFolderPath(), "UserSmps.xml").delete();
		host.openProject("STM32L496ZGTxP");
		tickUseSmps();
		addUserBattery("Cell & Co \"AA\"");
		addUserSmps("Buck <A&B> \"1\"");

		BatteryTable batteries = openBatterySelector();
		int battery = batteries.getIndexInView("Cell & Co \"AA\"");
		assertTrue(battery >= 0);
		assertEquals(1200f, batteries.getValueAt(battery, 2));
		SwingUtilities.getWindowAncestor(batteries).dispose();
		SmpsTable smps = openSelector(parameters().smpsSelectButton, SmpsTable.class);
		int user = smps.getIndexInView("Buck <A&B> \"1\"");
		assertTrue(user >= 0);
		assertEquals(85, smps.getValueAt(user, 6));
	}

	@Test
	public void unreadableUserFilesAreKeptWhenTheSelectorsCloseWithOk() throws Exception {
		File batteryFile = new File(SharedServices.getPowerFolderPath(), "UserBattery.xml");
		File smpsFile = new File(SharedServices.getPowerFolderPath(), "UserSmps.xml");
		host.openProject("STM32L496ZGTxP");
		Files.write(batteryFile.toPath(), "<Battery>".getBytes());
		Files.write(smpsFile.toPath(), "<Smps>".getBytes());
		pickBattery(CR2032);
		tickUseSmps();
		SmpsTable smps = openSelector(parameters().smpsSelectButton, SmpsTable.class);
		clickRow(smps, 0);
		SwingDriver.click(SwingUtilities.getWindowAncestor(smps), PowerMsg.get().OK_BUTTON);

		assertEquals("<Battery>", new String(Files.readAllBytes(batteryFile.toPath())));
		assertEquals("<Smps>", new String(Files.readAllBytes(smpsFile.toPath())));
	}

	@Test
	public void newStepIsPricedAtTheChosenJunctionTemperature() throws Exception {
		host.openProject("STM32H745ZITx");
		// STOP, SVOS5, LSE at 3.3 V: 720000 nA at 25 degC
		assertEquals("720 \u00b5A", addStep("STOP"));
		assertTrue(shown().toString(), shown().contains("<html>T<sub>J</sub> 25\u00b0C / V<sub>DD</sub> 3.3V</html>"));

		Thread task = select(SwingDriver.find(parameters(), JComboBox.class, b -> !"VDD_BOX".equals(b.getName())), "85");
		// "Temperature change detected: sequence will be lost. Do you want to save it?" No
		SwingDriver.click(SwingDriver.showing(JOptionPane.class), UIManager.getString("OptionPane.noButtonText"));
		awaitEnd(task);

		// 3600000 nA at 85 degC
		assertEquals("3.6 mA", addStep("STOP"));
		assertTrue(shown().toString(), shown().contains("<html>T<sub>J</sub> 85\u00b0C / V<sub>DD</sub> 3.3V</html>"));
	}

	@Test
	public void newStepIsPricedAtTheChosenVdd() throws Exception {
		host.openProject("STM32L476RGTx");

		chooseVdd("1.8");
		// RUN, Range1-High, FLASH, HSI 16 MHz: 1699200 nA at 1.8 V
		assertEquals("1.7 mA", addStep("RUN", "Range1-High", "FLASH", "16 MHz"));
		chooseVdd("3.0");
		// 1770000 nA at 3.0 V
		assertEquals("1.77 mA", addStep("RUN", "Range1-High", "FLASH", "16 MHz"));
	}

	@Test
	public void nextProjectWithoutSmpsPricesPeripheralsInFull() throws Exception {
		host.openProject("STM32L496ZGTxP");
		tickUseSmps();
		addStep("RUN", "Range2-Low", "FLASH", "CONNECTED", "24 MHz");

		host.openProject("STM32L496ZGTxP");
		host.importProject(ProjectFiles.write(folder.newFile(), ProjectFiles.steps("3.0", RUN_WITH_ADC)));

		assertEquals("2.68 mA", SharedServices.currentSequenceTable.getAverageCurrent(0));
	}
}
