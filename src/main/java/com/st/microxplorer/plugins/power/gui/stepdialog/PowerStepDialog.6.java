package com.st.microxplorer.plugins.power.gui.stepdialog;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Domain;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.EnabledPeripheralController;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.PeripheralContainerTreeView;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Treenode;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.Traces;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class PowerStepDialog extends JDialog  implements PropertyChangeListener, IStepDialog{


	PowerStepDialogSmps powerStepDialogSmps;

	PeripheralContainerTreeView treeView;

	JButton buttonOK;

	JComboBox powerModeBox;

	JComboBox rangeBox;

	JComboBox memoryBox;

	JComboBox vddBox;

	JComboBox cpuFreqBox;

	JComboBox oscillatorBox;

	JComboBox oscillatorFreqBox;



	JComboBox durationBox;

	JFormattedTextField stepDurationText;

	JFormattedTextField userFreq;

	private JComboBox interpolationRangesBox;
	private JLabel memoryLabel;
	JLabel cpuFreqLabel;



	JLabel warningLabel1;
	JLabel warningLabel2;
	JLabel warningLabel3;
	JLabel warningLabel4;

	String warningLabelLimitation;


	private JLabel interpolationRangesLabel;

	static PowerInfo powerInfo = PowerInfo.getPowerInfo();

	private String sequenceDuration;

	private Vector nullVector;

	private List<String>  peripherChecked;

	String selectedMode;

	String selectedRange;

	String selectedFetchType;

	Float selectedVdd;

	String selectedOscillator;

	private   String currentOscillatorChoice ;


	String selectedClockSourceFreq = "";

	String selectedCpuFreq = "";

	//used for change the Smps Box Choice if necessary
	private String lastModeInSequence = "";

	private String lastRangeInSequence = "";

	private String lastSmpsModeInSequence = "";

	//boolean used to know if looking for the next Smps Step is necessary
	//depend on Range/Mode this have not to be check
	private boolean checkSmpsTransitions = true;


	boolean duplicatePropertyOnGoing = false;

	EnabledPeripheralController enabledPeripheralsControl;

	boolean removing;

	private void updateOKButton() {

		// The button is only enabled once a clock source frequency and a nonzero Vdd are set, plus
		// some SMPS mode on SMPS MCUs; once enabled, it is disabled again if any of those is lost.
		if (buttonOK.isEnabled() == false) {

			// selectedVdd is a Float and is unboxed here, so a null value would throw
			// NullPointerException.
			if ((!selectedClockSourceFreq.isEmpty()) && (selectedVdd !=  0)) {
				if(powerInfo.isMcuWithSmps()) {
					if (powerStepDialogSmps.isSomeModeSelected()) {
						buttonOK.setEnabled(true);
					}
				}
				else {
					buttonOK.setEnabled(true);
				}
			}
		} else {
			if ((selectedClockSourceFreq.isEmpty()) || (selectedVdd == 0)) {
				buttonOK.setEnabled(false);
			}
			if(powerInfo.isMcuWithSmps()) {
				if (powerStepDialogSmps.isSomeModeSelected() == false) {
					buttonOK.setEnabled(false);
				}
			}

		}
	}

	/**
	 * modify the H7 Bridges
	 * @param ipChanged
	 * @param ipIsEnabled
	 */

	private void h7IpBridgeHandler(String ipChanged, boolean ipIsEnabled) {
		if (powerInfo.isH7OrMp1Mcu()) {
			// enable/disable ip bridge
			// D1 , D2 , D3 domains
			List<List<String>> bridges = Arrays.asList(Constant.Domain1BridgeList, Constant.Domain2BridgeList, Constant.Domain3BridgeList);

			int size = treeView.getRootNodes().size();

			// Root node i is paired with domain i and with bridge list i (D1, D2, D3); the domain
			// list and bridge lists must follow the tree's root order, and more than three root
			// nodes would overflow the bridge list.
			for (int i= 0; i < size; i++) {
				if (((Domain) this.enabledPeripheralsControl.getDomains().get(i)).isActive()) {
					List<String> bridgesList = bridges.get(i);
					String bridgeName = "Bridge_"+ powerInfo.getPeripheralList().getPeripheralPrescaler(ipChanged);

					if (bridgesList.contains(bridgeName)) {
						Treenode domainNode = treeView.getRootNodes().get(i);

						treeView.enableDisableH7Bridge(domainNode, bridgeName, ipChanged, ipIsEnabled);
						// Only the first active domain whose bridge list holds the bridge is
						// updated.
						return;
					}
				}
			}
		}

	}

	void updateAverageCurrentValueAfterEvent(String propertyName) {
		//skipped while a setting is being duplicated
		if (duplicatePropertyOnGoing == false && !propertyName.equalsIgnoreCase("Interpolation range Changed")){
			updateAverageCurrentValue();
		}
	}

	/*
	 * set a warning for BLE
	 * 1 - if SMPS is used
	 * 2 - if BLE is unavailable in the selected mode or range
	 */

	private void setWBWarnings() {

		String startHtmlMessage = "<html><i>";

		String endHtmlMessage = "</i></html>";

		String warningMessage = "";

		boolean isSmpsWarning = false;

		boolean isModeWarning = false;

		if (selectedRange.contains("SMPS")) {

			warningMessage ="<b>Warning SMPS/BLE</b>: BLE with SMPS requires Vdd greater than or equal to 2.0V.";
			isSmpsWarning = true;
		}

		// Each warning after the first is prefixed with a line break so the messages stack inside
		// one HTML label.
		if (selectedMode.equals("SLEEP") || selectedMode.equals("STANDBY")) {
			String brTag = "";
			if (isSmpsWarning) {
				brTag = "<br/>";
			}
			warningMessage = warningMessage + brTag + "<b>Warning BLE</b>: BLE Consumption in " + selectedMode + " mode is not yet available.";
			isModeWarning = true;
		}


		if (selectedMode.equals("RUN") && selectedRange.contains("Range2")) {

			String brTag = "";
			if (isSmpsWarning || isModeWarning) {
				brTag = "<br/>";
			}
			warningMessage = warningMessage + brTag + "<b>Warning BLE</b>: BLE is not available in Range2 so that there is no BLE consumption value in Range2.";

		}

		warningLabelLimitation = startHtmlMessage + warningMessage + endHtmlMessage;


		if (warningLabelLimitation != "") {

			// Five characters is the length a label text has when it holds no warning; the first
			// such label receives the warning.
			int emptyLabelLength = 5; //length of a label holding no warning

			// the warning is put in the first free label unless a label already shows it
			if ((warningLabel1.getText().length() == warningLabelLimitation.length())
					|| (warningLabel2.getText().length() == warningLabelLimitation.length())
					|| (warningLabel3.getText().length() == warningLabelLimitation.length())
					|| (warningLabel4.getText().length() == warningLabelLimitation.length())
					){

			} else {
				if (warningLabel1.getText().length() == emptyLabelLength) {
					warningLabel1.setText(warningLabelLimitation);
				} else if (warningLabel2.getText().length() == emptyLabelLength) {
					warningLabel2.setText(warningLabelLimitation);
				} else if ( warningLabel3.getText().length() == emptyLabelLength ) {
					warningLabel3.setText(warningLabelLimitation);
				} else if (warningLabel4.getText().length() == emptyLabelLength ) {
					warningLabel4.setText(warningLabelLimitation);
				}
			}

		}

	}

	void onRangeChange(PowerSmps powerSmps) {
		//Vcore Range
		if (selectedRange == null) {
			disableMemoryBox();
			resetCpuFreqSettings();
			disableInterpolationRangesBox();
			disableOscillatorBox();
			disableOscillatorFreqBox();
			disableVddBox();


			// With SMPS in use and no range selected, the SMPS box is disabled, except during
			// duplication, when the allowed SMPS steps are recomputed instead, provided
			// transitions are checked.
			if (powerSmps.isUsed()) {
				if ( !duplicatePropertyOnGoing) {
					powerStepDialogSmps.disableSmpsBox();
				}
				else if ( checkSmpsTransitions){
					updateSmpsWithChecker();
				}
			}
		} else {
			updateMemoryBox();

			if( powerInfo.getSeries().equals("STM32WB")) {
				setWBWarnings();
			}

			if (powerSmps.isUsed()) {
				powerStepDialogSmps.updateSmpsBox();
				updateSmpsWithChecker();
			}
		}
	}

	private void resetAfterPowerModeChange() {
		//Power Mode
		disableRangeBox();
		resetAfterPowerRange();
	}

	void resetAfterPowerRange() {
		this.treeView.clearPeriph();
		disableMemoryBox();
		resetCpuFreqSettings();
		disableInterpolationRangesBox();
		disableOscillatorBox();
		disableOscillatorFreqBox();
		disableVddBox();

	}

	void onModeChange(PowerSmps powerSmps){
		Traces.debugTrace("[PowerStepDialog/onModeChange] start");
		if (selectedMode == null) {
			resetAfterPowerModeChange();
			if (powerSmps.isUsed()) {
				if ( !duplicatePropertyOnGoing) {
					powerStepDialogSmps.disableSmpsBox();
				}
				else if ( checkSmpsTransitions){
					updateSmpsWithChecker();
				}
			}
		} else {
			setCpuFreqLabel();
			updateVcoreRange();

			if (powerSmps.isUsed()) {
				powerStepDialogSmps.updateSmpsBox();
				updateSmpsWithChecker();
			}
		}
	}

	private void updateSmpsWithChecker() {
		// Transitions are computed from the last mode, range and SMPS mode of the sequence; an
		// empty result means no SMPS step can follow, so a warning is shown and the box is
		// disabled.
		if (powerInfo.isMcuWithSmps() && selectedRange != null && selectedMode != null && checkSmpsTransitions) {
			List<String> nextSmpsMode = powerInfo.getValidStepsForSmpsTransition(lastSmpsModeInSequence, selectedMode, selectedRange, lastRangeInSequence, lastModeInSequence);
			if (nextSmpsMode.isEmpty()) {
				powerStepDialogSmps.warningNoStepAvailable();
				powerStepDialogSmps.disableSmpsBox();
			} else {
				powerStepDialogSmps.removeNoStepWarning();
				powerStepDialogSmps.setPossibleMode(nextSmpsMode);
			}
		}
	}


	/**
	 * disable range combo box
	 */
	private void disableRangeBox() {
		fillBox(rangeBox, nullVector);
		rangeBox.setEnabled(false);
	}

	/**
	 * disable memory combo box
	 */
	void disableMemoryBox() {
		fillBox(memoryBox, nullVector);
		memoryBox.setEnabled(false);
	}


	private void disableInterpolationRangesBox() {
		fillBox(interpolationRangesBox,nullVector);
		interpolationRangesBox.setEnabled(false);
		interpolationRangesLabel.setEnabled(false);
	}

	/**
	 * disable oscillator combo box
	 */
	void disableOscillatorBox() {
		fillBox(oscillatorBox, nullVector);
		oscillatorBox.setEnabled(false);
	}

	private void disableOscillatorFreqBox() {
		fillBox(oscillatorFreqBox, nullVector);
		oscillatorFreqBox.setEnabled(false);
	}

	/**
	 * disable VDD combo box
	 */
	private void disableVddBox() {
		fillBox(vddBox, nullVector);
		vddBox.setEnabled(false);
	}

	/**
	 * set CPU frequency label
	 * according to power mode selected (Active or Sleep)
	 */
	void setCpuFreqLabel() {
		// new CPU frequency label
		if (selectedMode.contains("SLEEP")) {
			cpuFreqLabel.setText(PowerMsg.get().STEP_BUS_FREQUENCY_LABEL);
			cpuFreqLabel.setToolTipText(PowerMsg.get().BUS_FREQUENCY_TOOLTIP);

			// On STM32L4 the memory label names flash status in SLEEP modes and memory fetch type
			// otherwise.
			if ( powerInfo.getSeries().contentEquals("STM32L4")) {
				memoryLabel.setText(PowerMsg.get().STEP_FLASH_STATUS_LABEL);
			}
		} else {
			this.cpuFreqLabel.setText(getClockPanelFrequencyString());
			cpuFreqLabel.setToolTipText(PowerMsg.get().CPU_FREQUENCY_TOOLTIP);
			if ( powerInfo.getSeries().contentEquals("STM32L4")) {
				memoryLabel.setText(PowerMsg.get().STEP_MEMORY_FETCH_TYPE_LABEL);
			}
		}
	}



	/**
	 * build the sequence duration from the user time input
	 * and update the user consumption
	 */
	private void inputValidation() {

		// The duration is the raw text plus the unit selected, e.g. "10" and "ms" give "10 ms".
		sequenceDuration = stepDurationText.getText() + " " + durationBox.getSelectedItem().toString();
		updateUserConsumption();
	}

	/**
	 * fill the comboBox with content
	 * @param comboBox
	 * @param itemList
	 */
	void fillBox(JComboBox comboBox, List itemList) {
		Traces.debugTrace("[PowerStepDialog/fillBox] start itemList: " + itemList );
		DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
		GraphicalSetting.setPlainFont(comboBox);


		// removing stays true while the model is cleared and refilled, so listeners can ignore the
		// selection events fired by removeAllItems and addElement.
		removing = true;
		comboBox.removeAllItems();
		// Placeholder CHOOSE_ITEM is only added when there are two or more items, so a single-item
		// box holds the real value at index 0 and callers select it directly.
		model.removeAllElements();
		if (itemList.size() > 1) {
			try {
				model.addElement( PowerMsg.get().CHOOSE_ITEM);
			} catch (Exception ex) {
				Traces.debugTrace("[PowerParameterPanel/fillBox] Exception: " + ex);
			}
		}

		for (Object o : itemList) {
			Traces.debugTrace("[PowerStepDialog/fillBox] add item: " + o.toString() );
			model.addElement(o);
		}

		removing = false;
		GraphicalSetting.setComboxColor(comboBox);

		Traces.debugTrace("[PowerStepDialog/fillBox] END"  );
	}



	/**
	 * update Mode combo box
	 */
	private void updateModeBox() {
		fillBox(powerModeBox, powerInfo.getAvailableListOf("MODE"));
		powerModeBox.setSelectedItem(PowerMsg.get().CHOOSE_ITEM);

	}

	/**
	 * enable Vcore Ranges combo
	 * and fill it with available options
	 */
	private void updateVcoreRange() {
		Traces.infoTrace("[StepDialog::updateVcoreRange] ");
		rangeBox.setEnabled(true);

		if (selectedMode != null) {
			fillBox(rangeBox, powerInfo.getAvailableListOf("RANGE"));
			GraphicalSetting.setComboxColor(rangeBox);

			if (rangeBox.getItemCount() == 1) {
				rangeBox.setSelectedIndex(0);
			}

		} else {
			disableRangeBox();
		}

	}

	/**
	 * enable memory combo
	 * and fill it with available options
	 */
	void updateMemoryBox() {
		memoryBox.setEnabled(true);

		if (selectedMode != null && selectedRange != null) {
			final List<String> memoryList = (List<String>) powerInfo.getAvailableListOf("FETCH_TYPE");
			//selected choice should not change
			final String currentChoice = (String) memoryBox.getSelectedItem();
			final int currentChoiceId = memoryList.indexOf(currentChoice);


			String seriesName = powerInfo.getSeries();
			String defaultFetchType = getDefaultFetchType(seriesName);

			//the series' default fetch type is selected otherwise
			final int indexOfFlash = memoryList.indexOf(defaultFetchType);


			fillBox(memoryBox, memoryList);
			GraphicalSetting.setComboxColor(memoryBox);

			if (memoryBox.getItemCount() == 1) {
				memoryBox.setSelectedIndex(0);
			} else if (currentChoiceId != -1) {
				// The +1 offset skips the CHOOSE_ITEM placeholder that fillBox puts at index 0
				// when the list has more than one entry.
				memoryBox.setSelectedIndex(currentChoiceId + 1);
			} else if (indexOfFlash != -1) {
				memoryBox.setSelectedIndex(indexOfFlash + 1);
			}
		} else {
			disableMemoryBox();
		}
	}

	private String getDefaultFetchType(String seriesName) {
		String defaultFetchType;
		switch (seriesName.toUpperCase()) {
			case "STM32L1":
			case "STM32L0":
				defaultFetchType = "FLASH";
				break;
			case "STM32L4":
				defaultFetchType = "FLASH/ART/Cache";
				break;
			default:
				defaultFetchType = "";
				break;
		}
		return defaultFetchType;
	}


	/**
	 * enable oscillator combo
	 * and fill it with available options
	 */
	void updateOscillatorBox() {
		oscillatorBox.setEnabled(true);

		if (selectedMode != null && selectedRange != null && !selectedCpuFreq.isEmpty()) {

			List<String> oscillatorList = getOscillatorsList(ConversionUnit.frequencyFloatConversion(selectedCpuFreq));
			Collections.sort(oscillatorList);
			// The list is sorted before the index is taken so the index matches the order fillBox
			// adds the items in.
			final int currentChoiceId = oscillatorList.indexOf(currentOscillatorChoice);
			fillBox(oscillatorBox, oscillatorList);
			GraphicalSetting.setComboxColor(oscillatorBox);

			if (oscillatorBox.getItemCount() == 1) {
				oscillatorBox.setSelectedIndex(0);
			} else if (currentChoiceId != -1) {
				oscillatorBox.setSelectedIndex(currentChoiceId + 1);
			}

		} else {
			disableOscillatorBox();
			disableOscillatorFreqBox();
		}


	}


	void updateOscillatorBox(String cpuFreq, String oscillator) {
		List<String> oscillatorList = getOscillatorsList(ConversionUnit.frequencyFloatConversion(cpuFreq));

		oscillatorBox.setEnabled(true);
		fillBox(oscillatorBox, oscillatorList);
		GraphicalSetting.setComboxColor(oscillatorBox);

		if (oscillatorBox.getItemCount() == 1) {
			oscillatorBox.setSelectedIndex(0);
		} else {
			// With several oscillators the given oscillator is selected by value, and the fuchsia
			// foreground marks a value set programmatically rather than by the user.
			oscillatorBox.setSelectedItem(oscillator);
			oscillatorBox.setForeground(STGraphicChart.Fuchsia.getColor());
		}
	}

	private List<String> getOscillatorsList(final float frequency) {
		List<String> oscillatorList;
		if (isInterpolationEnabled()) {
			oscillatorList = powerInfo.getOscillatorsForInterpolation(frequency);

		} else {
			oscillatorList = (List<String>) powerInfo.getAvailableListOf("OSCILLATOR");
		}
		return oscillatorList;
	}


	/**
	 * enable CPU frequency combo
	 * and fill it with available options
	 */
	void updateCPUFreqBox() {
		cpuFreqBox.setEnabled(true);

		if (selectedMode != null && selectedRange != null && selectedFetchType != null) {

			final List<Integer> cpuFreqList  = (List<Integer>) powerInfo.getAvailableListOf("CPU_FREQUENCY");
			List<String> freqWithUnit = buildSortedFreqWithUnit(cpuFreqList);

			boolean pointsFound = false;
			// Interpolation is offered only for RUN or SLEEP modes with a nonzero Vdd. When points
			// exist (and the series is not STM32MP1), "User-defined" is inserted at index 0 before
			// fillBox, so after the placeholder it becomes the first real choice.
			if ((selectedVdd != 0) && (selectedMode.contains("RUN") ||selectedMode.contains("SLEEP")) ){
				pointsFound = powerInfo.checkInterpolationPoints();
				if (pointsFound && !powerInfo.getSeries().equals("STM32MP1")) {
					freqWithUnit.add(0, "User-defined");
					// Interpolation ranges are built here, before the box is filled, so they exist
					// when the user picks a frequency.
					powerInfo.buildInterpolationRanges();
				}
			}

			fillBox(cpuFreqBox, freqWithUnit);
			GraphicalSetting.setComboxColor(cpuFreqBox);

			if (cpuFreqBox.getItemCount() == 1) {
				cpuFreqBox.setSelectedIndex(0);

			}

		} else {
			// During duplication the dependent boxes are left as they are so the copied settings
			// are not wiped.
			if (duplicatePropertyOnGoing == false){
				resetCpuFreqSettings();
				disableOscillatorBox();
				disableOscillatorFreqBox();
			}
		}

	}

	List<String> buildSortedFreqWithUnit(List<Integer> freqWithoutUnitList) {
		List<String> freqWithUnitList = new ArrayList<String>();
		// The list is sorted in place, so the caller's list order changes too.
		Collections.sort(freqWithoutUnitList);

		for (Integer f : freqWithoutUnitList) {
			String freqWithUnit = ConversionUnit.frequencyStringConversion(f);
			freqWithUnitList.add(freqWithUnit);
		}
		return freqWithUnitList;
	}


	/**
	 * enable oscillator frequency combo
	 * and fill it with available options
	 */
	private void updateOscillatorFreqBox() {
		oscillatorFreqBox.setEnabled(true);


		if (selectedMode != null && selectedRange != null && selectedOscillator != null) {

			List<String> freqWithUnit = getOscillatorFrequencies();
			fillBox(oscillatorFreqBox, freqWithUnit);

			GraphicalSetting.setComboxColor(oscillatorFreqBox);

			if (oscillatorFreqBox.getItemCount() == 1) {
				oscillatorFreqBox.setSelectedIndex(0);
			}

		} else {
			disableOscillatorFreqBox();
		}

	}

	private List<String> getOscillatorFrequencies() {
		List<String> freqWithUnit = new ArrayList<>();
		if (isInterpolationEnabled()) {



			int freq = powerInfo.getInterpolatedClockFrequency(selectedOscillator);

			//user defined
			if (freq == -1) {
				freq = (int) Float.parseFloat(userFreq.getText());
			}

			String clockFreq = ConversionUnit.frequencyStringConversion(freq);
			freqWithUnit.add(clockFreq);



		} else {
			final List<Integer> clockSourceFreqList  = (List<Integer>) powerInfo.getAvailableListOf("CLOCK_FREQUENCY");


			freqWithUnit = buildSortedFreqWithUnit(clockSourceFreqList);

		}
		return freqWithUnit;
	}



	/**
	 * enable VDD combo
	 * and fill it with available options
	 */
	private void updateVddBox() {

		vddBox.setEnabled(true);

		if (selectedMode != null && selectedRange != null && selectedFetchType != null) {

			final List<Float> vddList = (List<Float>) powerInfo.getAvailableListOf("VDD");

			Traces.debugTrace("[PowerStepDialog/updateVddBox] vddList: " + vddList  );

			int currentChoiceId = -1;
			final Object currentSelection = vddBox.getSelectedItem();

			Traces.debugTrace("[PowerStepDialog/updateVddBox] currentSelection: " + currentSelection  );

			if (currentSelection != null) {
				try {
					// The selection is parsed back to a float so indexOf compares against the
					// Float values of vddList; the placeholder text fails to parse and leaves
					// currentChoiceId at -1.
					final float currentChoice = Float.parseFloat(currentSelection.toString());
					currentChoiceId = vddList.indexOf(currentChoice);

				} catch (final NumberFormatException ignored) {
				}
			}
			final int defaultChoiceId = vddList.indexOf(powerInfo.getVdd());

			fillBox(vddBox, vddList);
			GraphicalSetting.setComboxColor(vddBox);

			if (vddBox.getItemCount() == 1) {
				vddBox.setSelectedIndex(0);
			} else if (currentChoiceId != -1) {
				// As with the memory box, the +1 offset skips the placeholder; with one item there
				// is no placeholder and index 0 is used.
				vddBox.setSelectedIndex(currentChoiceId + 1);
			} else if (defaultChoiceId != -1) {
				vddBox.setSelectedIndex(defaultChoiceId + 1);
			}

			// With SMPS in use the Vdd box is filled and preselected but then locked against user
			// change.
			if(powerInfo.isMcuWithSmps() && PowerSmps.getPowerSmps().isUsed()) {
				vddBox.setEnabled(false);
			}

		} else {
			disableVddBox();
		}
	}



	// rebuild the peripheral tree from the power mode only
	private void updatePeripherTreeWithoutVcoreRange() {
		if (selectedMode !=  null) {
			treeView.rebuildIpList(selectedMode, "");
		}
		else {
			treeView.clearPeriph();
		}
	}

	List<String> getPeripherChecked(){
		// The shared peripherChecked list is cleared and refilled on every call and the same list
		// is returned, so callers that keep it see it change on the next call.
		peripherChecked.clear();

		final List<Treenode> rootNodesList = 	treeView.getRootNodes();

		for (Treenode periphNode : rootNodesList) {
			final String nodeType = periphNode.getType();
			if (nodeType.equalsIgnoreCase("peripher_withmodes")) {
				getPeripherCheckedPeriphWithModes(periphNode);
			} else if (nodeType.equalsIgnoreCase("peripher")) {

				getPeripherCheckedPeriphWithoutModes(periphNode);

			} else if (nodeType.equalsIgnoreCase("label")) {

				// Label nodes only group peripherals one level deep; deeper nesting is not
				// searched.
				Enumeration children = periphNode.children();
				while (children.hasMoreElements()) {
					final Treenode current = (Treenode) children.nextElement();
					final String currentType = current.getType();
					if (currentType.equalsIgnoreCase("peripher_withmodes")) {
						getPeripherCheckedPeriphWithModes(current);

					} else if (currentType.equalsIgnoreCase("peripher")) {

						getPeripherCheckedPeriphWithoutModes(current);

					}
				}
			}
		}

		return peripherChecked;

	}

}
