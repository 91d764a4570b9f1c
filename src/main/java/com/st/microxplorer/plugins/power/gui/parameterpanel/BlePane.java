/*
 * Builds a Swing task pane where the user picks a BLE mode, payload size, connection interval and
 * TX power level, and shows the resulting average consumption for STOP2, STOP1 and STOP0 plus the
 * peak, each with and without SMPS. Every input change ends in computeBleConsumption, whether it
 * comes from a combo box, a spinner, or an external setter followed by the matching updateOn
 * method. computeBleConsumption rereads a JSON table of BleConsumption entries and keeps those
 * matching the current mode, the power level and the Vdd held by the PowerInfo singleton. It
 * writes the averages both to the labels and back into PowerInfo. The pane registers itself with
 * PowerInfo when constructed, and paneBuild keeps Vdd-driven recomputation off until the result
 * labels exist.
 */
package com.st.microxplorer.plugins.power.gui.parameterpanel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.rf.BleConsumption;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTaskPane;

/**
 * Ble design pane.
 *
 */
public class BlePane {
	/** LOGGER */
	static final Logger LOGGER = Logger.getLogger(BlePane.class.getName());

	/**
	 * The four mode strings and the Min/Max strings are compared verbatim with each JSON entry's
	 * mode and power level, so they must match the file's text exactly; the dBm strings are only
	 * combo items that get mapped to Min or Max.
	 */
	public static final String CHOOSE = "--Choose--";
	public static final String AVERAGE_CONSUMPTION = "Average Consumption";
	public static final String PEAK_CONSUMPTION = "Peak Consumption";
	public static final String PARAMETERS = "Parameters";
	public static final String ON = "On"; 
	public static final String OFF = "Off";
	public static final String VDD_SUPPORTED_WITH_SMPS_STRING = "Vdd with/without SMPS";
	public static final String VDD_SUPPORTED_WITH_SMPS_LOW_POWER_LEVEL = "3.3V, 2.4V, 1.8V";
	public static final String VDD_SUPPORTED_WITH_SMPS_HIGH_POWER_LEVEL = "3.3V, 2.4V, 2V";
	public static final String VDD_SUPPORTED_WITHOUT_SMPS_STRING = "Vdd without SMPS";
	public static final String VDD_SUPPORTED_WITHOUT_SMPS = "3.3V, 2.4V, 1.8V";
	public static final String ADVERTISING_C = "Advertising";
	public static final String ADVERTISING_NC = "Advertising Non Connectable";
	public static final String CONNECTED_MASTER = "Connected Master";
	public static final String CONNECTED_SLAVE = "Connected Slave";
	public static final String POWER_LEVEL = "Power Level";
	public static final String DBM_ZERO = "0 dBm";
	public static final String DBM_SIX = "6 dBm";
	public static final String MIN_POWER_LEVEL = "Min";
	public static final String MAX_POWER_LEVEL = "Max";
	public static final String STOP2_MODE = "STOP2";
	public static final String STOP1_MODE = "STOP1";
	public static final String STOP0_MODE = "STOP0";
	public static final String SMPS_NO_SMPS = "SMPS / No SPMS";
	public static final String POWER_RANGE = "Power Range";
	public static final String POWER_RANGE_VALUE = "Range1 with/without SMPS";
	public static final String RFPHY_RATE = "PHY link Rate";
	public static final String RFPHY_RATE_VALUE = "1 MBit/s";
	public static final String PRECISION = "Calculation Precision";
	public static final String PRECISION_VALUE = "Around 20%";

	private JXTaskPane pane;
	private JLabel payloadLabel;	
	private SpinnerNumberModel payloadModel;
	private JSpinner payloadSpinner;
	private JSpinner connectionIntervalSpinner;
	/**
	 * One Ble description per selectable mode, supplying the payload label, the maximum payload
	 * and the channel text shown when that mode is chosen.
	 */
	private Ble advertisingNc;
	private Ble connectedMaster;
	private Ble connectedSlave;
	private Ble advertising;
	private JLabel infoChannelLabel;
	private JLabel channelTitleLabel;
	private JLabel resultTotalAverageLabelStop2;
	private JLabel resultTotalAverageLabelStop1;
	private JLabel resultTotalAverageLabelStop0;
	private JLabel resultTotalPeakLabel;
	private JLabel infoVddWithSmpsLabel;
	private JLabel parametersVddLabel;
	private SpinnerNumberModel connectionIntervalModel;
	JComboBox<?> modeComboBox;
	JComboBox<?> powerLevelComboBox;
	/**
	 * Holds a mode constant, or NOT_SELECTED when the combo shows CHOOSE, and is used as-is when
	 * matching JSON entries.
	 */
	private String bleMode;
	/**
	 * Mirror of the payload spinner, updated by its model listener; it stays 0 until the model's
	 * value first changes.
	 */
	private int txPayloadValue;
	private double connectionIntervalValue;
	/**
	 * updatePowerLevelSelection keeps this as Min or Max rather than as the dBm text shown in the
	 * combo box.
	 */
	private String powerLevel;
	/**
	 * False while buildPanel runs, so updateParametersLabel does not compute before the result
	 * labels are created.
	 */
	private boolean paneBuild;

	/**
	 * Ble pane constructor
	 */
	public BlePane() {
		Traces.debugTrace("[BlePane/BlePane] BlePane() constructor");
		paneBuild = false;
		// Mode and power level must be set before buildPanel, because its setSelectedIndex(1)
		// triggers a first computation that reads both.
		this.bleMode = ADVERTISING_C;
		this.powerLevel = MIN_POWER_LEVEL;
		buildPanel();
		// Guarantees one computation with the finished pane even if building fired no selection
		// event.
		computeBleConsumption();
		PowerInfo.getPowerInfo().setBlePane(this);
	}

	/**
	 * Update parameter label.
	 */
	public void updateParametersLabel(){
		Float vddSelected = PowerInfo.getPowerInfo().getVdd();
		// getVdd is null until a Vdd is chosen; the label then asks for one in a different colour.
		if(vddSelected != null){
			String vddString = "<html>At V<sub>DD</sub> %sV</html>";
			parametersVddLabel.setText(String.format(vddString, vddSelected.toString()));
			parametersVddLabel.setForeground(STGraphicChart.LightBlue.getColor());
		} else {
			parametersVddLabel.setText("Please select a Vdd");
			parametersVddLabel.setForeground(STGraphicChart.Fuchsia.getColor());
		}
		// Lets external Vdd changes refresh the results, but skips this during buildPanel, where
		// the result labels are still null.
		if(paneBuild) {
			computeBleConsumption();
		}
	}

	/**
	 * Power Level selection corresponding update
	 * @param powerLevelSelected select
	 */
	public void updatePowerLevelSelection(String powerLevelSelected) {
		Traces.debugTrace("[BlePane/updatePowerLevelSelection] powerLevelSelected: " + powerLevelSelected);
		// Anything other than DBM_SIX, including DBM_ZERO and unknown text, falls back to Min; for
		// example, "6 dBm" gives Max and the Vdd list ending in 2V.
		switch(powerLevelSelected) {
		case DBM_SIX:
			powerLevel = MAX_POWER_LEVEL;
			infoVddWithSmpsLabel.setText(VDD_SUPPORTED_WITH_SMPS_HIGH_POWER_LEVEL);
			break;
		case DBM_ZERO:
		default:
			powerLevel = MIN_POWER_LEVEL;
			infoVddWithSmpsLabel.setText(VDD_SUPPORTED_WITH_SMPS_LOW_POWER_LEVEL);
			break;
		}
		computeBleConsumption();
	}

	/**
	 * BLE mode change method
	 * @param bleModeSelected select
	 */
	public void changeBleMode(String bleModeSelected){
		switch(bleModeSelected){
		case ADVERTISING_C:
			// setPayloadField applies this mode's maximum and resets the payload to the default,
			// so switching mode discards the previous payload.
			setPayloadField(advertising);
			setInfoLabel(advertising);
			this.bleMode = ADVERTISING_C;
			break;
		case ADVERTISING_NC:
			setPayloadField(advertisingNc);
			setInfoLabel(advertisingNc);
			this.bleMode = ADVERTISING_NC;
			break;
		case CONNECTED_MASTER:
			setPayloadField(connectedMaster);
			setInfoLabel(connectedMaster);
			this.bleMode = CONNECTED_MASTER;
			break;
		case CONNECTED_SLAVE:
			setPayloadField(connectedSlave);
			setInfoLabel(connectedSlave);
			this.bleMode = CONNECTED_SLAVE;
			break;
		// CHOOSE or unknown text clears the channel text, leaves the payload field untouched, and
		// stores NOT_SELECTED, which is then compared with entry modes like any other string.
		default:
			this.channelTitleLabel.setText("");
			this.infoChannelLabel.setText("");
			this.bleMode = "NOT_SELECTED";
			break;
		}
		computeBleConsumption();
	}

	/**
	 * Returns pane
	 * @return pane
	 */
	public JXTaskPane getPane() {
		return pane;
	}

	/**
	 * Return selected BLE mode
	 * @return bleMode
	 */
	public String getBleMode() {
		return bleMode;
	}

	/**
	 * Returns Tx payload value
	 * @return txPayloadValue
	 */
	public String getTxPayloadValue() {
		return String.valueOf(txPayloadValue);
	}

	/**
	 * Returns connection interval value
	 * @return connectionIntervalValue
	 */
	public String getConnectionIntervalValue() {
		// Uses the default locale, so the decimal separator may be a comma; for example, 1000.0
		// gives "1000.0" or "1000,0".
		return String.format("%.1f", connectionIntervalValue);
	}

	/**
	 * Returns power level value
	 * @return powerLevel
	 */
	public String getPowerLevel() {
		return powerLevel;
	}

	/**
	 * BleMode set method
	 * @param bleMode Ble mode
	 */
	public void setBleMode(String bleMode) {
		// Only stores the value; call updateOnBleModeChange afterwards to update the combo box and
		// recompute.
		this.bleMode = bleMode;
	}

	/**
	 * Tx payload value set method
	 * @param txPayloadValue tx payload value
	 */
	public void setTxPayloadValue(int txPayloadValue) {
		// Only stores the value; updateOnTxPayloadValueChange pushes it into the spinner and
		// recomputes.
		this.txPayloadValue = txPayloadValue;
	}

	/**
	 * Connection interval set method
	 * @param connectionIntervalValue connection interval
	 */
	public void setConnectionIntervalValue(double connectionIntervalValue) {
		// Only stores the value; updateOnConnectionIntervalValueChange pushes it into the spinner
		// and recomputes.
		this.connectionIntervalValue = connectionIntervalValue;
	}

	/**
	 * Power level set method
	 * @param powerLevel power level
	 */
	public void setPowerLevel(String powerLevel) {
		// Only stores the value; updateOnPowerLevelChange maps it to a dBm item and recomputes.
		this.powerLevel = powerLevel;
	}

	/**
	 * BleMode corresponding update
	 */
	public void updateOnBleModeChange() {
		// A non-editable JComboBox ignores items missing from its list, so NOT_SELECTED leaves the
		// displayed item unchanged.
		modeComboBox.setSelectedItem(this.bleMode);
		// Called explicitly because setSelectedItem fires no event when the item is already
		// selected; when an event does fire, the listener has already run changeBleMode, so the
		// work is done twice.
		changeBleMode(this.bleMode);
	}

	/**
	 * Tx payload value corresponding update
	 */
	public void updateOnTxPayloadValueChange() {
		// If the value differs, the model listener copies it back into txPayloadValue and
		// recomputes; the explicit call covers an unchanged value.
		payloadModel.setValue(txPayloadValue);
		computeBleConsumption();
	}

	/**
	 * Connection interval value corresponding update
	 */
	public void updateOnConnectionIntervalValueChange() {
		// The double is boxed to Double, which matches the cast in the spinner listener; as with
		// the payload, the explicit compute covers the no-event case.
		connectionIntervalModel.setValue(connectionIntervalValue);
		computeBleConsumption();
	}

	/**
	 * Power level value corresponding update
	 */
	public void updateOnPowerLevelChange() {
		// Any stored value other than Min is shown as 6 dBm and treated as Max.
		if (this.powerLevel.equals(MIN_POWER_LEVEL)){
			powerLevelComboBox.setSelectedItem(DBM_ZERO);
			updatePowerLevelSelection(DBM_ZERO);
		} else {
			powerLevelComboBox.setSelectedItem(DBM_SIX);
			updatePowerLevelSelection(DBM_SIX);
		}
	}

	/**
	 * Gets Ble consumption results from json file
	 * @return bleConsumptionList
	 */
	private List<BleConsumption> getBleConsumption() {
		// Returned unchanged when reading fails, so callers always iterate a list.
		List<BleConsumption> bleConsumptionList = new ArrayList<>();
		// The table sits in the shared RF folder as ble.json.
		String jsonBleScanningFile = SharedServices.getPowerRfFolderPath() + File.separator + "ble" + ".json";
		try (JsonReader jsonRfReader = new JsonReader(new FileReader(jsonBleScanningFile))) {
			// The TypeToken keeps the generic element type so Gson builds BleConsumption objects
			// rather than maps.
			Type rfListType = new TypeToken<ArrayList<BleConsumption>>(){}.getType();
			bleConsumptionList = new Gson().fromJson(jsonRfReader, rfListType);
		} catch (IOException e) {
			LOGGER.error("Error reading Json file: " + e);
		}
		return bleConsumptionList;
	}

	/**
	 * Compute Ble consumption values
	 */
	private void computeBleConsumption(){
		// The file is reread on every input change, so edits to it show up on the next
		// recomputation.
		List<BleConsumption> bleConsumptionList = getBleConsumption();
		// Zero marks "no matching entry" and is printed as N/A by formatResult.
		float resultWithSmpsStop2 = 0.0f;
		float resultWithoutSmpsStop2 = 0.0f;
		float resultWithSmpsStop1 = 0.0f;
		float resultWithoutSmpsStop1 = 0.0f;
		float resultWithSmpsStop0 = 0.0f;
		float resultWithoutSmpsStop0 = 0.0f;
		float resultPeakWithSmps = 0.0f;
		float resultPeakWithoutSmps = 0.0f;
		for (BleConsumption bleConsumption: bleConsumptionList){
			tryConditions(bleConsumption);
			// tryConditions both tests the entry and, on a match, calls calculateaConstant and
			// calculatecConstant with the current interval and payload before the totals are read.
			if(tryConditions(bleConsumption) && bleConsumption.isSmps()){
				// If several entries match with the same SMPS flag, the last one in the file wins.
				resultWithSmpsStop2 = bleConsumption.calculateTotalAverageStop2Consumption((float) connectionIntervalValue, txPayloadValue);
				resultWithSmpsStop1 = bleConsumption.calculateTotalAverageStop1Consumption((float) connectionIntervalValue, txPayloadValue);
				resultWithSmpsStop0 = bleConsumption.calculateTotalAverageStop0Consumption((float) connectionIntervalValue, txPayloadValue);
				resultPeakWithSmps = bleConsumption.getPeak();
			} else if(tryConditions(bleConsumption) && !bleConsumption.isSmps()){
				resultWithoutSmpsStop2 = bleConsumption.calculateTotalAverageStop2Consumption((float) connectionIntervalValue, txPayloadValue);
				resultWithoutSmpsStop1 = bleConsumption.calculateTotalAverageStop1Consumption((float) connectionIntervalValue, txPayloadValue);
				resultWithoutSmpsStop0 = bleConsumption.calculateTotalAverageStop0Consumption((float) connectionIntervalValue, txPayloadValue);
				resultPeakWithoutSmps = bleConsumption.getPeak();
			}
		}
		// Averages are scaled by 1000 before formatting and storing in PowerInfo; for example,
		// 0.0025f becomes 2.5, while 0 from no match prints N/A and is still stored as 0.
		resultTotalAverageLabelStop2.setText(formatResult(resultWithSmpsStop2*1000)+ " / "+ formatResult(resultWithoutSmpsStop2*1000));
		PowerInfo.getPowerInfo().setbleConsumptionWithSmpsStop2(resultWithSmpsStop2*1000);
		PowerInfo.getPowerInfo().setbleConsumptionWithoutSmpsStop2(resultWithoutSmpsStop2*1000);

		resultTotalAverageLabelStop1.setText(formatResult(resultWithSmpsStop1*1000)+ " / "+ formatResult(resultWithoutSmpsStop1*1000));
		PowerInfo.getPowerInfo().setbleConsumptionWithSmpsStop1(resultWithSmpsStop1*1000);
		PowerInfo.getPowerInfo().setbleConsumptionWithoutSmpsStop1(resultWithoutSmpsStop1*1000);

		resultTotalAverageLabelStop0.setText(formatResult(resultWithSmpsStop0*1000)+ " / "+ formatResult(resultWithoutSmpsStop0*1000));
		PowerInfo.getPowerInfo().setbleConsumptionWithSmpsStop0(resultWithSmpsStop0*1000);
		PowerInfo.getPowerInfo().setbleConsumptionWithoutSmpsStop0(resultWithoutSmpsStop0*1000);

		// Peak is scaled by 1,000,000 and only displayed, not stored in PowerInfo.
		resultTotalPeakLabel.setText(formatResult(resultPeakWithSmps*1000000) + " / " + formatResult(resultPeakWithoutSmps*1000000));
	}

	/**
	 * Formats a result as a consumption string, or "N/A" if result equals 0.0
	 * @param resultFloat result
	 * @return resultString
	 */
	private String formatResult(float resultFloat) {
		String resultString="";
		// Only an exact 0 becomes N/A; any other value, however small, goes to the unit
		// conversion.
		if(resultFloat == 0.0f){
			resultString = "N/A";
		} else {
			resultString = ConversionUnit.consumptionStringConversion(resultFloat);
		}
		return resultString;
	}

	/**
	 * Try some conditions according to the selected configuration
	 * @param bleConsumption Ble consumption
	 * @return True if the conditions are respected
	 */
	private boolean tryConditions(BleConsumption bleConsumption){
		boolean matchBleMode = false;
		boolean matchVdd = false;
		boolean matchPowerLevel = false;
		boolean match = false;

		// All three criteria must hold; mode and power level are exact string comparisons.
		if(bleMode.equals(bleConsumption.getMode())){
			matchBleMode=true;
		}
		if(powerLevel.equals(bleConsumption.getPowerLevel())){
			matchPowerLevel=true;
		}
		// Without a selected Vdd nothing matches; a selected 3.0V or 3.6V uses the 3.3V entries,
		// so Vdd 3.6 matches an entry at 3.3, while other values need an exact entry.
		if(PowerInfo.getPowerInfo().getVdd() == null){
			matchVdd = false;
		} else if (PowerInfo.getPowerInfo().getVdd().equals(bleConsumption.getVdd()) ||
				(PowerInfo.getPowerInfo().getVdd().equals(3.0f) && bleConsumption.getVdd() == 3.3f) ||
				(PowerInfo.getPowerInfo().getVdd().equals(3.6f) && bleConsumption.getVdd() == 3.3f)){
			matchVdd = true;
		}
		// Constants are computed only for matching entries, as a side effect on the entry before
		// its totals are read.
		if(matchBleMode && matchPowerLevel && matchVdd){
			bleConsumption.calculateaConstant((float) connectionIntervalValue, txPayloadValue);
			bleConsumption.calculatecConstant(txPayloadValue);
			match = true;
		}
		return match;
	}

	/**
	 * Set information label
	 * @param ble Ble
	 */
	private void setInfoLabel(Ble ble) {
		// For connected modes this shows whatever channel text the three-argument Ble constructor
		// left.
		channelTitleLabel.setText(ble.getChannelTitle());
		infoChannelLabel.setText(ble.getChannelInfo());
	}

	/**
	 * Build pane
	 */
	private void buildPanel(){
		pane = new JXTaskPane();
		// 16 rows of 2 columns; components are added in label/value pairs, so the add order below
		// sets the grid and its 32 cells are exactly filled.
		pane.setLayout(new GridLayout(16,2));
		advertising = new Ble("3 channels", "Advertising Channels", Constant.MAX_PAYLOAD_ADVERTISING, ADVERTISING_C, "Data Length (Byte)");
		advertisingNc = new Ble("3 channels", "Advertising Channels", Constant.MAX_PAYLOAD_ADVERTISING, ADVERTISING_NC, "Data Length (Byte)");
		connectedMaster = new Ble(Constant.MAX_PAYLOAD_CONNECTED, CONNECTED_MASTER, "Tx Payload (Byte)");
		connectedSlave = new Ble(Constant.MAX_PAYLOAD_CONNECTED, CONNECTED_SLAVE, "Tx Payload (Byte)");

		pane.setTitle(advertising.getBleConfigurationName());

		final JLabel parametersTitleLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeBoldLabel("Configurable Parameters");
		parametersTitleLabel.setForeground(STGraphicChart.DarkBlue.getColor());
		pane.add(parametersTitleLabel);
		parametersVddLabel = new JLabel();
		pane.add(parametersVddLabel);
		// paneBuild is still false here, so this only sets the Vdd text.
		updateParametersLabel();

		final JLabel modeLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(advertising.getBleModeName());
		List<String> bleModes = Arrays.asList(CHOOSE, ADVERTISING_C, ADVERTISING_NC, CONNECTED_MASTER, CONNECTED_SLAVE);
		// CHOOSE at index 0 is selected by default, so registering the listener fires nothing
		// until setSelectedIndex(1) below.
		modeComboBox = new JComboBox<>(bleModes.toArray());
		modeComboBox.addItemListener(listenerForBleModeComboBox);
		pane.add(modeLabel);
		pane.add(modeComboBox);
		createPayloadField();
		createConnectionIntervalField();
		final JLabel powerLevelLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(POWER_LEVEL);
		List<String> powerLevels = Arrays.asList(DBM_ZERO, DBM_SIX);
		// 0 dBm is preselected, matching the Min level set in the constructor, so no event is
		// needed here.
		powerLevelComboBox = new JComboBox<>(powerLevels.toArray());
		powerLevelComboBox.addItemListener(listenerForPowerLevelComboBox);
		pane.add(powerLevelLabel);
		pane.add(powerLevelComboBox);

		final JLabel resultTitleLabelStop2 = GraphicalSetting.createDarkBluePlainFontLeadingLargeBoldLabel(AVERAGE_CONSUMPTION);
		resultTitleLabelStop2.setForeground(STGraphicChart.DarkBlue.getColor());
		pane.add(resultTitleLabelStop2);
		JLabel averageInfoLabel = new JLabel(SMPS_NO_SMPS);
		averageInfoLabel.setForeground(STGraphicChart.LightBlue.getColor());
		pane.add(averageInfoLabel);
		final JLabel resultTotalTitleLabelStop2 = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(STOP2_MODE);
		resultTotalAverageLabelStop2 =new JLabel("");
		resultTotalAverageLabelStop2.setForeground(STGraphicChart.LightBlue.getColor());
		resultTotalAverageLabelStop2.setFont(Constant.DEFAULT_BOLD_FONT);
		pane.add(resultTotalTitleLabelStop2);
		pane.add(resultTotalAverageLabelStop2);

		final JLabel resultTotalTitleLabelStop1 = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(STOP1_MODE);
		resultTotalAverageLabelStop1 =new JLabel("");
		resultTotalAverageLabelStop1.setForeground(STGraphicChart.LightBlue.getColor());
		resultTotalAverageLabelStop1.setFont(Constant.DEFAULT_BOLD_FONT);
		pane.add(resultTotalTitleLabelStop1);
		pane.add(resultTotalAverageLabelStop1);

		final JLabel resultTotalTitleLabelStop0 = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(STOP0_MODE);
		resultTotalAverageLabelStop0 =new JLabel("");
		resultTotalAverageLabelStop0.setForeground(STGraphicChart.LightBlue.getColor());
		resultTotalAverageLabelStop0.setFont(Constant.DEFAULT_BOLD_FONT);
		pane.add(resultTotalTitleLabelStop0);
		pane.add(resultTotalAverageLabelStop0);

		final JLabel resultPeakTitleLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PEAK_CONSUMPTION);
		resultTotalPeakLabel=new JLabel();
		resultTotalPeakLabel.setForeground(STGraphicChart.LightBlue.getColor());
		pane.add(resultPeakTitleLabel);
		pane.add(resultTotalPeakLabel);

		final JLabel infoTitleLabel = new JLabel("BLE Conditions");
		infoTitleLabel.setFont(STFonts.getFONT_SMALL_BOLD());
		pane.add(infoTitleLabel);
		// Empty filler keeps the following labels paired in their rows.
		pane.add(new JLabel());

		final JLabel vddWithSmpsTitleLabel = new JLabel(VDD_SUPPORTED_WITH_SMPS_STRING);
		// The initial text matches the default 0 dBm power level.
		infoVddWithSmpsLabel = new JLabel(VDD_SUPPORTED_WITH_SMPS_LOW_POWER_LEVEL);
		pane.add(vddWithSmpsTitleLabel);
		pane.add(infoVddWithSmpsLabel);

		final JLabel infoLowPowerModeTitleLabel = new JLabel(POWER_RANGE);
		final JLabel infoLowPowerModeLabel = new JLabel(POWER_RANGE_VALUE);
		pane.add(infoLowPowerModeTitleLabel);
		pane.add(infoLowPowerModeLabel);

		final JLabel infoPhyTitleLabel = new JLabel(RFPHY_RATE);
		final JLabel infoPhyLabel = new JLabel(RFPHY_RATE_VALUE);
		pane.add(infoPhyTitleLabel);
		pane.add(infoPhyLabel);

		final JLabel infoPrecisionTitleLabel = new JLabel(PRECISION);
		final JLabel infoPrecisionLabel = new JLabel(PRECISION_VALUE);
		pane.add(infoPrecisionTitleLabel);
		pane.add(infoPrecisionLabel);

		channelTitleLabel = new JLabel();
		infoChannelLabel = new JLabel();
		pane.add(channelTitleLabel);
		pane.add(infoChannelLabel);
		// Selecting Advertising fires the mode listener, which configures the payload field and
		// computes the first results; every result label exists by this point.
		modeComboBox.setSelectedIndex(1);
		pane.setVisible(true);
		paneBuild = true;
	}

	/**
	 * Create format connection interval JSpinner
	 */
	private void createConnectionIntervalField() {
		final JLabel connectionIntervalLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel("Connection Interval (ms)");
		pane.add(connectionIntervalLabel);

		double min = Constant.MIN_CONNECTION_INTERVAL;
		double max = Constant.MAX_CONNECTION_INTERVAL;
		double step = 0.5;
		double value = 1000.0;
		// Holds Double values; each step moves by 0.5, for example 1000.0 to 1000.5, within the
		// Constant bounds.
		connectionIntervalModel = new SpinnerNumberModel(value, min, max, step);
		connectionIntervalSpinner = new JSpinner(connectionIntervalModel);
		connectionIntervalSpinner.addChangeListener(listenerConnectionIntervalSpinner);
		pane.add(connectionIntervalSpinner);
		// Building the model fires no listener, so the mirror field is set directly.
		connectionIntervalValue = value;
	}

	/**
	 * Listener of the power level combo box
	 */
	private ItemListener listenerForPowerLevelComboBox = new ItemListener() {
		// Instance initializers run before the constructor body, so these listeners exist when
		// buildPanel registers them.
		@Override
		public void itemStateChanged(ItemEvent event) {
			// The DESELECTED event for the previous item is ignored, so each user change
			// recomputes once.
			if(event.getStateChange() == ItemEvent.SELECTED) {
				updatePowerLevelSelection(event.getItem().toString());
			}
		}
	};

	/**
	 * Listener of the BLE mode combo box
	 */
	private ItemListener listenerForBleModeComboBox = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent event) {
			if(event.getStateChange() == ItemEvent.SELECTED) {
				changeBleMode(event.getItem().toString());
			}
		}
	};

	/**
	 * Listener of connection interval spinner
	 */
	private ChangeListener listenerConnectionIntervalSpinner = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent event){
			// The cast relies on the model holding a Double, which holds because it was built from
			// double values.
			connectionIntervalValue = (double) connectionIntervalSpinner.getModel().getValue();
			computeBleConsumption();
		}
	};

	/**
	 * Listener of payload spinner
	 */
	private ChangeListener listenerForPayloadSpinner = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			// The cast relies on the model holding an Integer, as the default SpinnerNumberModel
			// does.
			txPayloadValue =  (int) payloadSpinner.getModel().getValue();
			computeBleConsumption();
		}
	};

	/**
	 * Create format payload JSpinner
	 */
	private void createPayloadField(){
		payloadLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel("");
		pane.add(payloadLabel);
		// The default model starts at Integer 0 with step 1; only the minimum is set here, and the
		// maximum comes from the selected mode.
		payloadModel = new SpinnerNumberModel();
		payloadModel.setMinimum(Constant.MIN_AND_DEFAULT_PAYLOAD);
		payloadSpinner = new JSpinner(payloadModel);
		// Registered on the model, so programmatic setValue calls also update txPayloadValue and
		// recompute.
		payloadModel.addChangeListener(listenerForPayloadSpinner);
		pane.add(payloadSpinner);
	}

	/**
	 * JSpinner format payload according to actual selected ble mode
	 * @param ble ble
	 */
	private void setPayloadField(Ble ble) {
		payloadLabel.setText(ble.getPayLoadLabel());
		payloadModel.setMaximum(ble.getMaxPayload());
		// SpinnerNumberModel fires only when the value changes, so no event follows if the payload
		// is already at the default; changeBleMode recomputes afterwards in any case.
		payloadModel.setValue(Constant.MIN_AND_DEFAULT_PAYLOAD);
	}
}
