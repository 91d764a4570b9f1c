package com.st.microxplorer.plugins.power.gui.stepdialog;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.api.AllSeriesWakeUp;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.EnabledPeripheralController;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.PeripheralContainerTreeView;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Treenode;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.usecaselist.InterpolationData;
import com.st.microxplorer.plugins.power.util.Calculation;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class PowerStepDialog extends JDialog implements IStepDialog, PropertyChangeListener {

	PeripheralContainerTreeView treeView;
	JButton buttonOK;
	JComboBox vddBox;
	JComboBox cpuFreqBox;
	JComboBox oscillatorFreqBox;
	JComboBox durationBox;
	JFormattedTextField stepDurationText;
	JFormattedTextField userFreq;
	
	private JComboBox interpolationRangesBox;
	private JLabel userChoiceLabel;
	private JLabel interpolationRangesLabel;

	static PowerInfo powerInfo = PowerInfo.getPowerInfo();
	static int newFreq = 32000;
	
	String userConsumption = "0 mA";

	PropertyChangeSupport boundSupport;

	String selectedMode;
	Float selectedVdd;
	String selectedOscillator;
	String selectedClockSourceFreq = "";
	String selectedCpuFreq = "";
	private String context;
	boolean duplicatePropertyOnGoing = false;
	
    // H7 stuff
    Set<String> domain1PeripheralsList;
    Set<String> domain2PeripheralsList;
    Set<String> domain3PeripheralsList;
	PeripheralService peripheralService = new PeripheralService();
    
	EnabledPeripheralController enabledPeripheralsControl;
	/**
	 * Picks the wake-up time for the selected mode from the rows whose CPU frequency and clock
	 * name match the current selection. The first matching row that also passes the mode-specific
	 * check wins. If none passes, the largest time among all frequency and clock matches is used.
	 * Nothing is written when the mode has no wake-up list.
	 */
	private void setWakeUpTime() {
		String traceStart = "[StepDialog::setWakeUpTime] ";
		Traces.debugTrace(traceStart + "selectedMode ==> " + selectedMode);
		List<AllSeriesWakeUp> wakupList = powerInfo.getAllSeriesWakeUp(selectedMode);
		if (wakupList != null) {
			Traces.debugTrace(traceStart + "wakupList ==> " + wakupList.toString());

			boolean wakeupTimeIsSet = false;
			for (AllSeriesWakeUp node : wakupList) {
				final String nodeClockName    = node.getClockName();
				final int    nodeCpuClockFreq = node.getCpuFreqValue();
				float selectedCpuFreq = ConversionUnit.frequencyFloatConversion(this.selectedCpuFreq);
				// The int row frequency is compared exactly with the float converted from the
				// selected string, so the two must convert to the same whole value.
				boolean cpuFreqMatch = nodeCpuClockFreq == selectedCpuFreq;
				// The node clock name is only required to be a substring of the selected
				// oscillator name, so several oscillators can match one row. selectedOscillator
				// must be non-null here.
				boolean clockNameMatch = selectedOscillator.contains(nodeClockName);
				if (cpuFreqMatch && clockNameMatch) {
					boolean rangeCheck = true;
					switch (selectedMode) {
					case "WU_FROM_STOP0":
					case "WU_FROM_STOP1":
					case "WU_FROM_STOP2":
					case "WU_FROM_STOP":
						String voltageRange = node.getVoltageRange();
						Traces.debugTrace(traceStart + " / context: " + context);
						if (voltageRange != null) {
							// For the STOP modes a row with a voltage range applies only when the
							// current context text contains that range. A row without a range
							// always passes.
							rangeCheck = context.contains(voltageRange);						
						}
						break;
					case "WU_FROM_STANDBY":
						if (selectedOscillator.equalsIgnoreCase("MSI")) {
							final String fastWakeUp = node.getFastWakeUp();
							// This branch sits inside an exact "MSI" comparison, so the oscillator
							// string can never contain "FAST" here. Only rows with fast wake-up
							// "No" pass.
							if (selectedOscillator.contains("FAST")) {
								rangeCheck = fastWakeUp.equalsIgnoreCase("Yes");
							} else {
								rangeCheck = fastWakeUp.equalsIgnoreCase("No");
							}
						}
						break;
					case "WU_FROM_SLEEP":
					default:
						break;
					}
					if (rangeCheck) {
						writeWakeUpTime((float) node.getWakeUptime());
						wakeupTimeIsSet = true;
						break;
					}
				}
			}
			// Fallback when no row passed the mode check: the worst-case (maximum) time over the
			// matches is shown instead.
			if (!wakeupTimeIsSet) {
				List<Float> wakeupTimes = new ArrayList<Float>();
				for (AllSeriesWakeUp node : wakupList) {
					final String nodeClockName    = node.getClockName();
					final int    nodeCpuClockFreq = node.getCpuFreqValue();
					float selectedCpuFreq = ConversionUnit.frequencyFloatConversion(this.selectedCpuFreq);
					boolean cpuFreqMatch = nodeCpuClockFreq == selectedCpuFreq;
					boolean clockNameMatch = selectedOscillator.contains(nodeClockName);
					if (cpuFreqMatch && clockNameMatch) {
						wakeupTimes.add(Float.valueOf(node.getWakeUptime()));
					}
				}
				writeWakeUpTime(Calculation.maxFloatInList(wakeupTimes));
			}
		}
	}

	/**
	 * Converts a wake-up time in ns into the unit pair shown in the dialog. It divides by 1000 to
	 * get µs, and switches to ms only at 1000 µs or more. Example: 2500000 ns becomes 2500 µs,
	 * then 2.5 with "ms" selected; 800000 ns stays 800.0 with "µs".
	 */
	private void writeWakeUpTime(Float wakeUpTimeInNs) {
		Float wakeUpTime = wakeUpTimeInNs / 1000;
		if (wakeUpTime < 1000.0F) {
			durationBox.setSelectedItem("\u00b5s");
		} else {
			wakeUpTime = wakeUpTime/ 1000.0F;
			durationBox.setSelectedItem("ms");
		}
		stepDurationText.setText(wakeUpTime.toString());
	}
	
	/***************************************
	 * OSCILLATOR MANAGEMENT
	 ***************************************/

	/**
	 * Oscillator combo box to select the oscillator frequency. 
	 * 
	 */
	private ItemListener listenerForOscillatorFreqBox = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent event) {
			Traces.debugTrace("[PowerStepDialog/listenerForOscillatorFreqBox/itemStateChanged] .......... start: " + event);

			if (event.getStateChange() == ItemEvent.SELECTED) {
				// Manage reset filter
				if (!selectedClockSourceFreq.isEmpty()) {
					powerInfo.resetFilter("CLOCK_FREQUENCY");
				}

				if (event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					// Reset data for oscillator box. 
					selectedClockSourceFreq = "";
					buttonOK.setEnabled(false);
					oscillatorFreqBox.setForeground(STGraphicChart.Fuchsia.getColor());
				} else {
					oscillatorFreqBox.setForeground(STGraphicChart.getBlackFontColor());
					selectedClockSourceFreq = (String) oscillatorFreqBox.getSelectedItem();
					final float freq = ConversionUnit.frequencyFloatConversion(selectedClockSourceFreq);
					powerInfo.applyFilter("CLOCK_FREQUENCY", (int) freq);
				}
				// Refresh the consumption and notify listeners.
				if (!duplicatePropertyOnGoing) {
					updateAverageCurrentValue();
					Traces.debugTrace("[PowerStepDialog/listenerForOscillatorFreqBox] OSCILLATOR_FREQUENCY_CHANGED_EVENT >>>>>>>: " + selectedClockSourceFreq);
					boundSupport.firePropertyChange("Oscillator Frequency Changed", "", selectedClockSourceFreq);
				}
			}
		}
	};


	/*******************************************
	 * CPU FREQUENCY MANAGEMENT
	 *******************************************/


	/**
	 * Select/configure the CPU frequency. 
	 */
	ItemListener listenerForCpuFreqBox = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent event) {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				Traces.debugTrace("[PowerStepDialog/listenerForCpuFreqBox] .......... start: " + event.getItem());
				Traces.debugTrace("[PowerStepDialog/enclosing_method] selectedCpuFreq: " + selectedCpuFreq);

				// An empty selectedCpuFreq means no CPU frequency filter is active, so there is
				// nothing to reset.
				if (!selectedCpuFreq.isEmpty()) {
					Traces.debugTrace("[PowerStepDialog/itemStateChanged] call resetFilter...");
					powerInfo.resetFilter("CPU_FREQUENCY");
					Traces.debugTrace("[PowerStepDialog/itemStateChanged] resetFilter done.");
				}

				if (event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					// Choosing the placeholder clears the CPU frequency and everything that
					// depends on it, which is the oscillator, the interpolation range and the user
					// frequency. This is skipped while duplicating, and then only the colour is
					// changed.
					if (!duplicatePropertyOnGoing) {
						Traces.infoTrace("[listenerForCpuFreqBox] RESET");
						setSelectedCpuFreq("");
						selectedClockSourceFreq = "";
						selectedOscillator = null;
						buttonOK.setEnabled(false);
						disableInterpolationRangesBox();
						resetUserFreqField();
						resetOscillatorSettings();
					}
					cpuFreqBox.setForeground(STGraphicChart.Fuchsia.getColor());
				} else {
					cpuFreqBox.setForeground(STGraphicChart.getBlackFontColor());
					Traces.infoTrace("[listenerForCpuFreqBox] CPU Freq: " + cpuFreqBox.getSelectedItem());
					final boolean isInterpolationEnabled = isInterpolationEnabled();
					// "User-defined" defers the frequency to the interpolation range and user
					// field. No CPU filter is applied, and the range box is rebuilt with 0 as the
					// forced value.
					if (isInterpolationEnabled) {
						if (!duplicatePropertyOnGoing) {
					    	updateInterpolationRangeBox(0);
						}
					} else {
						setSelectedCpuFreq((String) cpuFreqBox.getSelectedItem());
						final float freq = ConversionUnit.frequencyFloatConversion(selectedCpuFreq);
						powerInfo.applyFilter("CPU_FREQUENCY",(int) freq);
						disableInterpolationRangesBox();
						
						resetUserFreqField();
					}
				}
				if (!duplicatePropertyOnGoing && !isInterpolationEnabled()) {
					Traces.debugTrace("[PowerStepDialog/enclosing_method] GRRRRRR");
					updateAverageCurrentValue();
				}

				// With interpolation, the CPU frequency change is announced later from
				// updateUserFreqField, so it is not fired here.
				final boolean isInterpolationEnabled = isInterpolationEnabled();
				if (!isInterpolationEnabled) {
					// Inform all project. CPU frequency is selected. 
					Traces.debugTrace("[PowerStepDialog/listenerForCpuFreqBox] CPU_FREQUENCY_CHANGED_EVENT >>>>>>>>>>: " + selectedCpuFreq);
					boundSupport.firePropertyChange("CPU Frequency Changed", "", selectedCpuFreq);
				}
			} else if (event.getStateChange() == ItemEvent.DESELECTED) {
				// Reset data
				selectedClockSourceFreq = "";
			}
		}
	};

	/**
	 * Update the interpolation range list which corresponds of the selected MCU type. 
	 */
	void updateInterpolationRangeBox(Integer cpuFreq) {

		List<InterpolationData> list = powerInfo.getInterpolationRanges();

		List<String> rangesList = new ArrayList<>();
		interpolationRangesBox.setEnabled(true);
		interpolationRangesLabel.setEnabled(true);
		for (InterpolationData currentInterpolationData : list) {
			int min = currentInterpolationData.getMinCpuFreq();
			int max = currentInterpolationData.getMaxCpuFreq();
			String min1 = ConversionUnit.frequencyStringConversion(min);
			String max1 = ConversionUnit.frequencyStringConversion(max);
			rangesList.add(min1 + " -- " + max1);
		}

		fillBox(interpolationRangesBox, rangesList);
		GraphicalSetting.setComboxColor(interpolationRangesBox);

		// With one item or fewer, only the leading entry is present, so nothing is forced.
		if (interpolationRangesBox.getItemCount() > 1) {
			// force value
			if (duplicatePropertyOnGoing) {
				int index = 0;
				for (String item: rangesList) {
					index++;
					String[] myStr = item.split(" -- ");
					int minValue = (int) ConversionUnit.frequencyFloatConversion(myStr[0]);
					int maxValue = (int) ConversionUnit.frequencyFloatConversion(myStr[1]);						
					if ( (cpuFreq >= minValue) && (cpuFreq <= maxValue)) {
						interpolationRangesBox.setSelectedIndex(index);
						// Stop loop because we have a value.  
						break;
					}
				}
			}
		}
	}

	/**
	 * Update the user frequency field and enable this text field.
	 */
	private void updateUserFreqField() {
		userFreq.setEnabled(true);
		userChoiceLabel.setEnabled(true);

		String interpolInput = interpolationRangesBox.getSelectedItem().toString();
		String[] myStr = interpolInput.split(" -- ");
		Integer firstValue = (int) ConversionUnit.frequencyFloatConversion(myStr[0]);
		userFreq.setText(firstValue.toString());

		final String html = powerInfo.getRangesForInterpolationHtml(interpolInput);
		userChoiceLabel.setToolTipText(html);
		userFreq.setToolTipText(html);

		newFreq = firstValue;
		powerInfo.setCurrentCpuFrequency(newFreq);
		setSelectedCpuFreq(userFreq.getText() + " " + "Hz");
		Traces.debugTrace("[PowerStepDialog/updateUserFreqField] CPU_FREQUENCY_CHANGED_EVENT >>>>>>>>>>: " + selectedCpuFreq);
		boundSupport.firePropertyChange("CPU Frequency Changed", "", selectedCpuFreq);
	}

	/**
	 * Disable and clean the user frequency field.
	 */
	private void resetUserFreqField() {
		userFreq.setEnabled(false);
		userChoiceLabel.setEnabled(false);
		userFreq.setText("");
		userChoiceLabel.setToolTipText("");
		userFreq.setToolTipText("");
	}

	boolean isInterpolationEnabled() {
		if (cpuFreqBox.getSelectedItem() != null) {
			return cpuFreqBox.getSelectedItem().toString().equalsIgnoreCase("User-defined");
		} else {
			return false;
		}
	}

	/**
	 * Interpolation ranges combo box. It manage selection of ranges. 
	 */
	private ItemListener listenerForInterpolationRangesBox = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent event) {
			Traces.debugTrace("[PowerStepDialog/listenerForInterpolationRangesBox/itemStateChanged] .......... start");

			if (event.getStateChange() == ItemEvent.SELECTED) {
				// It manage empty option
				if (event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					// Resets fonction. 
					resetAverageCurrentValue();
					resetUserFreqField();
					resetOscillatorSettings();
				} else {
					// Inform new range value 
					Traces.debugTrace("[PowerStepDialog/enclosing_method] INTERPOLATION_RANGE_CHANGED_EVENT >>>>>>>>>>: EMPTY");
					// Listeners get only the event name; the new value carried with it is a fixed
					// text, not the range.
					boundSupport.firePropertyChange("Interpolation range Changed", "", "tutu");
				}
			} 
		}
	};

	/**
	 * Clearing the oscillator also clears its clock frequency filter, and both boxes are disabled.
	 */
	private void resetOscillatorSettings() {
		powerInfo.resetFilter("OSCILLATOR");
		powerInfo.resetFilter("CLOCK_FREQUENCY");
		disableOscillatorBox();
		disableOscillatorFreqBox();
	}
	
	/*******************************************
	 * Manage User consumption
	 *******************************************/
	private ItemListener listenerForUserConsumptionBox = 	new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent event) {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				updateUserConsumption();
			}
			// The event fires on both selection and deselection, while the consumption value
			// changes only on selection.
			boundSupport.firePropertyChange("User Consumption Changed", "", userConsumption);
		}
	};

    /*******************************************
     * Manage Vdd 
     *******************************************/
	private ItemListener listenerForVddBox = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent event) {
			Traces.debugTrace("[PowerStepDialog/listenerForVddBox] event: " + event);
			if (event.getStateChange() == ItemEvent.SELECTED) {
				Traces.debugTrace("[PowerStepDialog/listenerForVddBox/itemStateChanged] .......... start");
				String newSelection = vddBox.getSelectedItem().toString();
				// selectedVdd is 0 when no Vdd filter is active. It is unboxed here, so it must
				// not be null on the first event.
				if (selectedVdd != 0) {
					powerInfo.resetFilter("VDD");
				}
				if (!event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					vddBox.setForeground(STGraphicChart.getBlackFontColor());
					setVdd(Float.parseFloat(newSelection));
					powerInfo.applyFilter("VDD", selectedVdd);
				} else {
					Traces.debugTrace("[PowerStepDialog/listenerForVddBox] set Vdd to 0.0f");
					// 0.0 marks "no Vdd selected" and is still announced to listeners.
					setVdd(0.0f);
					buttonOK.setEnabled(false);
					vddBox.setForeground(STGraphicChart.Fuchsia.getColor());
				}
				Traces.debugTrace("[PowerStepDialog/listenerForVddBox] >>>>>>>>>> selectedVdd: " + selectedVdd);
				boundSupport.firePropertyChange("Vdd Changed", "", selectedVdd);
			}
		}
	};
	
	/***************************************
	 * IP management
	 **************************************/
	/**
	 * Select the IPs check box in the tree view. 
	 */
	void selectIps(String[] ipsSelected) {
		for (String ip : ipsSelected) {
			List<Treenode> rootNodesList = treeView.getRootNodes();
			for (Treenode domainNode : rootNodesList) {
				String nodeType = domainNode.getType();
				if (nodeType.equalsIgnoreCase("peripher_withmodes")) {
					selectIpsWithModes(ip, domainNode);
				} else if (nodeType.equalsIgnoreCase("peripher")) {
					if (domainNode.getElement().equals(ip)) {
						((JCheckBox) domainNode.getUserObject()).setSelected(true);
					}
				} else if (nodeType.equalsIgnoreCase("label") && powerInfo.isH7OrMp1Mcu()) {
					// H7/MP1 tree views group the peripherals under domain labels.
					Enumeration children = domainNode.children();
					while (children.hasMoreElements()) {
						Treenode current = (Treenode) children.nextElement();
						String currentType = current.getType();
						String currentIpNode = current.getElement();
						if (currentType.equalsIgnoreCase("peripher_withmodes") && ip.contains(":")) {
							String extractedIpName = peripheralService.getPeripheralName(ip);
							if (extractedIpName.equals(currentIpNode)) {
								selectIpsWithModes(ip, current);
								// H7 mcu fill list for domain power...
								if (powerInfo.isPowerDomainsMcuType() && !currentIpNode.contains("Bridge_")) {
									fillH7IpsList(getH7DomainNb(domainNode.getElement()), currentIpNode);									
								}
							}
						} else if (currentType.equalsIgnoreCase("peripher") && !ip.contains(":")) {
							if (currentIpNode.equals(ip)) {
								((JCheckBox) current.getUserObject()).setSelected(true);
									// H7 mcu fill list for domain power...
									if (powerInfo.isPowerDomainsMcuType() && !currentIpNode.contains("Bridge_")) {
								    	fillH7IpsList(getH7DomainNb(domainNode.getElement()), currentIpNode);
									}
							}
						}
					}
				}
			}
			// Also register the IP (GPIO for example) as an enabled peripheral.
			if (!ip.trim().isEmpty()) {
				enabledPeripheralsControl.addPeripheral(peripheralService.getPeripheralName(ip), 99);				
			}
		}
	}
	
	/**
	 * Return the 0-based H7 domain index taken from the last digit of the domain name.
	 */
	int getH7DomainNb(String domainName) {
		// Works only for a name ending in a single digit. Example: "D3" gives 2. A name ending in
		// a letter gives a value other than 0 to 2, and the callers then ignore it.
		int domainNb = Character.getNumericValue(domainName.charAt(domainName.length() - 1)) - 1;
		return domainNb;
	}

	/**
	 * Adds a peripheral to the set of domain 0, 1 or 2 once. Any other index is ignored.
	 */
	void fillH7IpsList(int domainNb, String iptoAdd) {
		if (!isIpInH7Domain(domainNb, iptoAdd)) {
			switch (domainNb) {
			case 0:
				domain1PeripheralsList.add(iptoAdd);
				break;
			case 1:
				domain2PeripheralsList.add(iptoAdd);
				break;
			case 2:
				domain3PeripheralsList.add(iptoAdd);
				break;
			}					    	
		}
	}
	
	boolean isIpInH7Domain(int domainNb, String ipName) {
		boolean ipFound = false;
		switch (domainNb) {
		case 0:
			ipFound = domain1PeripheralsList.contains(ipName);
			break;
		case 1:
			ipFound = domain2PeripheralsList.contains(ipName);
			break;
		case 2:
			ipFound = domain3PeripheralsList.contains(ipName);
			break;
		}					    	
		return ipFound;
	}
	
	/**
	 * Select the IP with modes.
	 */
	private void selectIpsWithModes(String ip, Treenode node) {
		int childCount = node.getChildCount();
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			Treenode child = (Treenode) node.getChildAt(childIndex);
			// The child path has the form "parent:child", so it compares against the full
			// "peripheral:mode" name.
			String completeChildName = node.getElement() + ":" + child.getElement();
			if (completeChildName.equals(ip)) {
				((JCheckBox) child.getUserObject()).setSelected(true);
			}
		}
	}
	
   
}
