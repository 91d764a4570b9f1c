package com.st.microxplorer.plugins.power.gui.stepdialog;

import com.st.components.swing.SpringUtilities;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.EnabledPeripheralController;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.PeripheralContainerTreeView;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class PowerStepDialog extends JDialog
                             implements PropertyChangeListener, com.st.microxplorer.plugins.power.gui.stepdialog.IStepDialog {

	private static final String[] VOLTAGE_SOURCE_LIST = {"Battery", "Vbus"};
	int initialY;
	int yPad;
	Frame frame;
	PeripheralContainerTreeView treeView;
	JPanel configurationPanel;
	JPanel cpuOscillatorPanel;
	JPanel optionalSettingsPanel;
	JPanel peripheralsPanel;
	JPanel resultsPanel;
	JLabel powerModeLabel;
	JLabel rangeLabel;
	JLabel vddLabel;
	JLabel voltageSourceLabel;
	JLabel averageStepConsumptionLabel;
	JLabel stepConsumptionWithoutIPsLabel;
	JComboBox powerModeBox;
	JComboBox rangeBox;
	JComboBox memoryBox;
	JComboBox vddBox;
	JComboBox voltageSourceBox;
	JComboBox cpuFreqBox;
	JComboBox oscillatorBox;
	JComboBox oscillatorFreqBox;
	JComboBox durationBox;
	JComboBox consumptionBox;
	JFormattedTextField stepDurationText;
	JFormattedTextField userConsumptionText;
	JFormattedTextField userFreq;
	private JComboBox interpolationRangesBox;
	private JLabel memoryLabel;
	JLabel cpuFreqLabel;
	private JLabel stepDurationLabel;
	private JTextField averageStepConsumptionValue;
	JTextField stepConsumptionWithoutIPsValue;
	JTextField stepIPConsumptionValue;
	JLabel stepIPConsumptionLabel;
	JTextField stepTaMaxOrWattageValue;
	private JLabel userChoiceLabel;
	private JLabel interpolationRangesLabel;
	JLabel oscillatorFreqLabel;
	JLabel oscillatorLabel;
	static PowerInfo powerInfo = PowerInfo.getPowerInfo();
	EnabledPeripheralController enabledPeripheralsControl;


	/**
	 * The init methods must run before initConfigurationPanel, which adds the labels and boxes
	 * they create; otherwise null components would be added to the panel.
	 */
	void buildConfigurationPanel() {
		initPowerModeBox();
		initRangeBox();
		initMemoryBox();
		initVddBox();
		initVoltageBox();

		initConfigurationPanel();
	}

	/**
	 * Applies the shared border style, line, justification, colour and font, so every titled panel
	 * in the dialog looks the same.
	 */
	void setDefaultTitleBorder(TitledBorder titledBorder) {
		titledBorder.setBorder(GraphicalSetting.getBlueMatteTopBorder());
		titledBorder.setTitleJustification(GraphicalSetting.getBorderJustification());
		titledBorder.setTitleColor(GraphicalSetting.getBorderedPanelDefaultColor());
		titledBorder.setTitleFont(UIManager.getDefaults().getFont("Label.pccFont"));
	}

	void initConfigurationPanel() {
		Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
		TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(
				GraphicalSetting.getBoldFormattedString(), PowerMsg.get().POWER_MEMORY_BORDER));
		setDefaultTitleBorder(border);
		configurationPanel = new JPanel(new SpringLayout());
		configurationPanel.setBorder(border);

		configurationPanel.add(powerModeLabel);
		configurationPanel.add(powerModeBox);
		configurationPanel.add(rangeLabel);
		configurationPanel.add(rangeBox);
		configurationPanel.add(memoryLabel);
		configurationPanel.add(memoryBox);
		configurationPanel.add(vddLabel);
		configurationPanel.add(vddBox);
		configurationPanel.add(voltageSourceLabel);
		configurationPanel.add(voltageSourceBox);

		// The grid is 5 rows by 2 columns, so it expects exactly the ten label/box pairs added
		// above; adding or removing a pair without changing the row count makes makeCompactGrid
		// fail.
		SpringUtilities.makeCompactGrid(configurationPanel, 5, 2, 6, initialY, 6, yPad);
	}

	private void initVoltageBox() {
		voltageSourceLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_VOLTAGE_SOURCE_LABEL);
		voltageSourceLabel.setPreferredSize(
				new Dimension(Constant.PREFERRED_LABEL_WIDTH, voltageSourceLabel.getHeight()));
		voltageSourceBox = new JComboBox<>(VOLTAGE_SOURCE_LIST);
		// "Battery" is the initial selection; it must match an entry of VOLTAGE_SOURCE_LIST
		// exactly, or the selection is left unchanged.
		voltageSourceBox.setSelectedItem("Battery");
		voltageSourceBox.addItemListener(listenerForVoltageSourceBox);
		GraphicalSetting.setPlainFont(voltageSourceBox);
		GraphicalSetting.setComboxColor(voltageSourceBox);
	}

	private void initVddBox() {
		vddLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().VDDHTML);
        vddLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, vddLabel.getHeight()));
        vddBox = new JComboBox<>();
        vddBox.addItemListener(listenerForVddBox);
	}

	private void initMemoryBox() {
		memoryLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_MEMORY_FETCH_TYPE_LABEL);
		memoryLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, memoryLabel.getHeight()));
		memoryBox = new JComboBox<>();
		memoryBox.setName("MEMORY_BOX");
		memoryBox.addItemListener(listenerForMemoryBox);
	}

	private void initRangeBox() {
		String rangeOrScale = getVcoreLabelString(powerInfo.getSeries());
		rangeLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(rangeOrScale);
		rangeLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, rangeLabel.getHeight()));
		rangeBox = new JComboBox<>();
		rangeBox.setName("RANGE_BOX");
		rangeBox.addItemListener(listenerForRangeBox);
	}

	/**
	 * Init the power mode box.
	 */
	private void initPowerModeBox() {
		powerModeLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_POWER_MODES_LABEL);
		powerModeLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, powerModeLabel.getHeight()));
		powerModeBox = new JComboBox<>();
		powerModeBox.setName("POWER_MODE_BOX");
		powerModeBox.addItemListener(listenerForPowerModeBox);
	}

	/**
	 * panelSizes must hold at least two entries: width then height. The selection panel's minimum
	 * width is half the given width, e.g. 800 gives 400.
	 */
	void buildPeripheralsPanel(int[] panelSizes) {
		Dimension peripheralsSelectionPanelSize = new Dimension(panelSizes[0] / 2, panelSizes[1]);

		peripheralsPanel = new JPanel(new BorderLayout());
		Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());

		JPanel peripheralsSelectionPanel = new JPanel(new BorderLayout());
		TitledBorder border = BorderFactory.createTitledBorder(borderLine,
				String.format(GraphicalSetting.getBoldFormattedString(), "Peripherals Selection"));
		setDefaultTitleBorder(border);
		peripheralsSelectionPanel.setBorder(border);

		treeView = new PeripheralContainerTreeView(this);

		STScrollPane peripheralScrollPane = new STScrollPane(treeView);
		peripheralScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		peripheralsSelectionPanel.add(peripheralScrollPane);
		peripheralsSelectionPanel.setMinimumSize(peripheralsSelectionPanelSize);
		peripheralsPanel.add(peripheralsSelectionPanel, BorderLayout.WEST);

		enabledPeripheralsControl = new EnabledPeripheralController(frame, "Enabled Peripherals", treeView);

		// Domain and core panels are built before the tree listener is attached, so the controller
		// has its full layout before any tree change is reported.
		if (powerInfo.isPowerDomainsMcuType()) {
			enabledPeripheralsControl.buildDomainsPanels();
		}
		if (powerInfo.isDualCoreMcuType()) {
			enabledPeripheralsControl.buildCoresPanels();
		}

		treeView.setListener(enabledPeripheralsControl.getPropertyChangeListener());

		// The enabled panel is added at CENTER and then moved into the split pane, which also
		// takes the selection panel out of WEST; the split pane ends up as the only child, at
		// CENTER.
		peripheralsPanel.add(enabledPeripheralsControl.getPanel(), BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				peripheralsSelectionPanel,
				enabledPeripheralsControl.getPanel());
		peripheralsPanel.add(splitPane, BorderLayout.CENTER);
	}

	@SuppressWarnings("unchecked")
	void buildCpuOscillatorPanel() {
		Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
		TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(
				GraphicalSetting.getBoldFormattedString(), getClocksPanelBorderTitle()));
		setDefaultTitleBorder(border);

		cpuOscillatorPanel = new JPanel(new SpringLayout());
		cpuOscillatorPanel.setBorder(border);

		cpuFreqLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(getClockPanelFrequencyString());
		cpuFreqLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, cpuFreqLabel.getHeight()));
		cpuFreqBox = new JComboBox<>();
		cpuFreqBox.setName("CPU_FREQ_BOX");
		cpuFreqBox.addItemListener(listenerForCpuFreqBox);

		userChoiceLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel("    " + PowerMsg.get().USER_FREQ_LABEL + " (" + "Hz" + ")");
		userChoiceLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, userChoiceLabel.getHeight()));
		// A US locale fixes the decimal point as '.', whatever the system locale; a grouping size
		// of 0 keeps large frequencies such as 80000000 free of thousands separators.
		DecimalFormat stepDurationFormat = (DecimalFormat) NumberFormat
				.getNumberInstance(java.util.Locale.US);
		stepDurationFormat.setGroupingSize(0);
		userFreq = new FormattedUserCpuFrequencyField(stepDurationFormat);
		// COMMIT on focus loss keeps text the formatter accepts as the value; text it cannot parse
		// is left shown but not committed.
		userFreq.setFocusLostBehavior(JFormattedTextField.COMMIT);
		// The field starts empty, so no user frequency is assumed until one is typed.
		userFreq.setText("");

		oscillatorLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_CLOCK_CONFIGURATION_LABEL);
		oscillatorLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, oscillatorLabel.getHeight()));

		oscillatorBox = new JComboBox<>();
		oscillatorBox.setName("OSCILLATOR_BOX");
		oscillatorBox.addItemListener(listenerForOscillatorBox);

		// STM32MP1 shows the AXI frequency in this row; every other series shows the clock source
		// frequency. The label object is the same field either way, so later code needs no series
		// check.
		if (powerInfo.getSeries().equals("STM32MP1")) {
			oscillatorFreqLabel = GraphicalSetting
					.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_AXI_FREQUENCY_LABEL);
		}
		else {
			oscillatorFreqLabel = GraphicalSetting
					.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_CLOCK_SOURCE_FREQUENCY_LABEL);
		}

		oscillatorFreqLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, oscillatorFreqLabel.getHeight()));

		oscillatorFreqBox = new JComboBox<>();
		oscillatorFreqBox.addItemListener(listenerForOscillatorFreqBox);

		interpolationRangesLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel("    " + PowerMsg.get().INTERPOLATION_RANGES_LABEL);
		interpolationRangesBox = new JComboBox<>();
		interpolationRangesBox.addItemListener(listenerForInterpolationRangesBox);

		cpuOscillatorPanel.add(cpuFreqLabel);
		cpuOscillatorPanel.add(cpuFreqBox);

		// For STM32MP1 the frequency row sits right after the CPU frequency; for every other
		// series it is added last, after the clock configuration row. Exactly one of the two
		// branches adds it, so the count stays at ten.
		if (powerInfo.getSeries().equals("STM32MP1")) {
			cpuOscillatorPanel.add(oscillatorFreqLabel);
			cpuOscillatorPanel.add(oscillatorFreqBox);
		}

		cpuOscillatorPanel.add(interpolationRangesLabel);
		cpuOscillatorPanel.add(interpolationRangesBox);

		cpuOscillatorPanel.add(userChoiceLabel);
		cpuOscillatorPanel.add(userFreq);

		cpuOscillatorPanel.add(oscillatorLabel);
		cpuOscillatorPanel.add(oscillatorBox);

		if (!powerInfo.getSeries().equals("STM32MP1")) {
			cpuOscillatorPanel.add(oscillatorFreqLabel);
			cpuOscillatorPanel.add(oscillatorFreqBox);
		}

		// Five rows of two cells: CPU frequency, interpolation ranges, user frequency, clock
		// configuration and source frequency always make ten components, whichever series branch
		// placed the source frequency row.
		SpringUtilities.makeCompactGrid(cpuOscillatorPanel, 5, 2, 6, initialY, 6, yPad);
	}

	String getClockPanelFrequencyString() {
		return PowerMsg.get().STEP_CPU_FREQUENCY_LABEL;
	}

	String getClocksPanelBorderTitle() {
		return PowerMsg.get().CLOCKS_BORDER;
	}

	void buildOptionalSettingsPanel() {
		Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
		TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(
				GraphicalSetting.getBoldFormattedString(), PowerMsg.get().OPTIONAL_SETTINGS_BORDER));
		setDefaultTitleBorder(border);

		float maxCurrent = powerInfo.getDatasheetMaxCurrent();
		String maxCurrentStr = ConversionUnit.consumptionStringConversion(maxCurrent);
		String[] currentUnitList = new String[] {"\u00b5A", "mA"};
		String[] durationUnitList = new String[] {"\u00b5s", "ms", "s"};

		int osInUse = SharedServices.detectOSInUse();
		int comboBoxWidth;
		// Detected OS code 3 gets wider unit boxes (100 instead of 65 before scaling), so the unit
		// text fits on that platform.
		if (osInUse == 3) {
			comboBoxWidth = STGuiConst.resizeInt(100.0);
		}
		else {
			comboBoxWidth = STGuiConst.resizeInt(65.0);
		}

		optionalSettingsPanel = new JPanel(new SpringLayout());
		optionalSettingsPanel.setBorder(border);

		stepDurationLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_DURATION_LABEL);
		DecimalFormat stepDurationFormat = (DecimalFormat) NumberFormat
				.getNumberInstance(java.util.Locale.US);
		stepDurationFormat.setGroupingSize(0);
		stepDurationText = new FormattedStepDurationField(stepDurationFormat);
		stepDurationText.setToolTipText(PowerMsg.get().STEP_DURATION_TOOLTIP);
		stepDurationText.setFocusLostBehavior(JFormattedTextField.COMMIT);
		// The default step duration is 1 in the unit chosen below, "ms", which gives 1 ms.
		stepDurationText.setText("1");
		GraphicalSetting.setPlainFont(stepDurationText);
		durationBox = new JComboBox(durationUnitList);
		GraphicalSetting.setPlainFont(durationBox);
		durationBox.setSelectedItem("ms");
		durationBox.setPreferredSize(new Dimension(comboBoxWidth, durationBox.getHeight()));

		JLabel userConsumptionLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_ADDITIONAL_CONSUMPTION_LABEL);
		userConsumptionLabel.setToolTipText(PowerMsg.get().USER_CONSUMPTION_TOOLTIP);
		DecimalFormat consumptionFormat = (DecimalFormat) NumberFormat
				.getNumberInstance(java.util.Locale.US);
		consumptionFormat.setGroupingSize(0);
		userConsumptionText = new FormattedAdditionalConsumptionField(consumptionFormat);
		// Only the first ".0" is removed, so a value such as "5.0 mA" becomes "5 mA" in the
		// tooltip, while "5.05 mA" would become "55 mA"-style text only if ".0" appears there; the
		// replacement is literal and not tied to the end of the string.
		maxCurrentStr = maxCurrentStr.replaceFirst("\\.0", "");
		userConsumptionText.setToolTipText(PowerMsg.get().EXTRA_CONSUMPTION_TOOLTIP + maxCurrentStr);
		userConsumptionText.setFocusLostBehavior(JFormattedTextField.COMMIT);
		// The extra consumption starts at 0, so by default it adds nothing to the step result.
		userConsumptionText.setValue(0);
		GraphicalSetting.setPlainFont(userConsumptionText);
		consumptionBox = new JComboBox(currentUnitList);
		GraphicalSetting.setPlainFont(consumptionBox);
		consumptionBox.setSelectedItem("mA");
		consumptionBox.addItemListener(listenerForUserConsumptionBox);
		consumptionBox.setPreferredSize(new Dimension(comboBoxWidth, consumptionBox.getHeight()));

		optionalSettingsPanel.add(stepDurationLabel);

		JPanel durationPanel = new JPanel(new BorderLayout());
		durationPanel.add(stepDurationText, BorderLayout.CENTER);
		durationPanel.add(durationBox, BorderLayout.EAST);
		optionalSettingsPanel.add(durationPanel);

		optionalSettingsPanel.add(userConsumptionLabel);

		JPanel consumptionPanel = new JPanel(new BorderLayout());
		consumptionPanel.add(userConsumptionText, BorderLayout.CENTER);
		consumptionPanel.add(consumptionBox, BorderLayout.EAST);
		optionalSettingsPanel.add(consumptionPanel);

		// Two rows, duration and extra consumption; each value cell is a sub-panel holding the
		// field and its unit box, so the grid still sees four components.
		SpringUtilities.makeCompactGrid(optionalSettingsPanel, 2, 2, 6, initialY, 6, yPad);
	}

	void buildResultsPanel() {
		Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());

		TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(
				GraphicalSetting.getBoldFormattedString(), PowerMsg.get().RESULTS_BORDER));
		setDefaultTitleBorder(border);

		resultsPanel = new JPanel(new SpringLayout());
		resultsPanel.setBorder(border);

		averageStepConsumptionLabel = GraphicalSetting.
				createDarkBluePlainFontLeadingLabel(PowerMsg.get().AVERAGE_STEP_CONSUMPTION_LABEL);
		// The results start as "0.0 nA" until a computation writes them; the IP and TA/wattage
		// fields start empty.
		averageStepConsumptionValue = new JTextField("0.0 nA");
		averageStepConsumptionValue.setEditable(false);
		GraphicalSetting.setPlainFont(averageStepConsumptionValue);
		stepConsumptionWithoutIPsLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_CONSUMPTION_WITHOUT_IPS_LABEL);
		stepConsumptionWithoutIPsValue = new JTextField("0.0 nA");
		stepConsumptionWithoutIPsValue.setEditable(false);
		GraphicalSetting.setPlainFont(stepConsumptionWithoutIPsValue);
		stepIPConsumptionLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_IP_CONSUMPTION_LABEL);
		stepIPConsumptionValue = new JTextField("", 25);
		stepIPConsumptionValue.setEditable(false);
		GraphicalSetting.setPlainFont(stepIPConsumptionValue);
		// With junction temperature support the label is replaced by the wattage label, while the
		// field name keeps both meanings; the TA tooltips set below apply in either case.
		JLabel stepTaMaxLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_TA_MAX_LABEL + " (" + "\u00b0" + "C" + ")");
		if (powerInfo.isJunctionTemperatureFeatureSupported()) {
			stepTaMaxLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().WATTAGE);
		}
		stepTaMaxLabel.setToolTipText(PowerMsg.get().TA_MAX_LABEL_TOOLTIP);
		stepTaMaxOrWattageValue = new JTextField("", 25);
		stepTaMaxOrWattageValue.setToolTipText(PowerMsg.get().TA_MAX_VALUE_TOOLTIP);
		stepTaMaxOrWattageValue.setEditable(false);
		GraphicalSetting.setPlainFont(stepTaMaxOrWattageValue);

		resultsPanel.add(averageStepConsumptionLabel);
		resultsPanel.add(averageStepConsumptionValue);
		resultsPanel.add(stepConsumptionWithoutIPsLabel);
		resultsPanel.add(stepConsumptionWithoutIPsValue);
		resultsPanel.add(stepIPConsumptionLabel);
		resultsPanel.add(stepIPConsumptionValue);
		resultsPanel.add(stepTaMaxLabel);
		resultsPanel.add(stepTaMaxOrWattageValue);

		// Four result rows of label and value; the order of the adds fixes the display order.
		SpringUtilities.makeCompactGrid(resultsPanel, 4, 2, 6, initialY, 6, yPad);
	}

	/**
	 * The series is upper-cased before matching, so "stm32l4" and "STM32L4" give the same label.
	 * Any series not listed falls back to the undefined label and logs a warning rather than
	 * failing. A null series would throw here.
	 */
	private String getVcoreLabelString(String series) {
		String seriesName = series.toUpperCase(); 
		String label;
		switch (seriesName) {
		case "STM32F0":
		case "STM32F1":
		case "STM32F2":
		case "STM32F3":
		case "STM32F4":
		case "STM32F7":
		case "STM32H7":
			label = PowerMsg.get().STEP_POWER_SCALE_LABEL;
			break;
		case "STM32MP1":
			label = PowerMsg.get().VDDCOREHTML;
			break;
		case "STM32L0":
		case "STM32L1":
		case "STM32WB":
		case "STM32L4":
		case "STM32G0":
		case "STM32G4":
			label = PowerMsg.get().STEP_POWER_RANGE_LABEL;
			break;
		default:
			Traces.warningTrace("Vcore label not defined for the " + series + " series");
			label = PowerMsg.get().UNDEFINED_LABEL;
			break;
		}

		return label;
	}
}
