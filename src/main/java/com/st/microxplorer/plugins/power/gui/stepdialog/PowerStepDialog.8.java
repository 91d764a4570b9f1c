package com.st.microxplorer.plugins.power.gui.stepdialog;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.mcu.PowerBattery;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStep;
import com.st.microxplorer.plugins.power.util.Compute;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Power Step dialog
 */
@SuppressWarnings("serial")
public class PowerStepDialog extends JDialog implements PropertyChangeListener, IStepDialog {
	/**
	 * The warning text is split over two label pairs (1/2 and 3/4). Which pair holds the IP or
	 * battery message is tracked by the ipWarningUsed and batteryWarningUsed flags and by text
	 * length.
	 */
	PowerStepDialogSmps powerStepDialogSmps;
	JComboBox consumptionBox;
	JFormattedTextField userConsumptionText;
	JFormattedTextField userFreq;
	private JTextField averageStepConsumptionValue;
	JLabel warningLabel1;
	JLabel warningLabel2;
	JLabel warningLabel3; 
	JLabel warningLabel4;
	JTextField stepIPConsumptionValue;
	JTextField stepTaMaxOrWattageValue;
	static PowerInfo powerInfo = PowerInfo.getPowerInfo();
	private boolean redFlag = false;
	boolean batteryWarningUsed = false;
	private boolean ipWarningUsed = false;
	private int ipWarningLength = PowerMsg.get().IP_WARNING_MSG_LINE1.length();
	private int batteryWarning1Length = 0;
	private int batteryWarning2Length = 0;
	float analogConsumption;
	float digitalConsumption;
	String userConsumption = "0 mA";
	private List<String> peripherChecked;
	String selectedMode; // e.g. RUN ,SLEEP, STOP0, STANDBY
	String selectedRange; // e.g. with/without SMPS, Range2
	String selectedFetchType; // e.g. Flash/Ram, WFI, BLE...
	Float selectedVdd;
	String selectedOscillator;
	float taMaxOrWattage = 0;	
	boolean ipIsEnabled = false;

 	/**
 	 * update average current value
 	 * @param isSelected
 	 * @param ipName
 	 */
	private void updateAverageCurrentValue(boolean isSelected, String ipName) {

		float selectedIPsConsumption = 0;		
		float analogIPConsumption = powerInfo.getAnalogConsumption(ipName);
		float digitalIPConsumption = 0;
		float cpuMhzFrequency;
		String cpuFreqWithUnit;

		String modeName = getModeName();
		String rangeName = getVcoreRange();
		float averageCurrent = computeStepAverageCurrent();
		final float iddaCurrent = computeStepIddaCurrent();
		cpuFreqWithUnit = getCpuFreq();
		cpuMhzFrequency = ConversionUnit.frequencyMHzFloatConversion(cpuFreqWithUnit);

		boolean isPeriphDigitalsharedWithOtherIP = false;
		int multiInstanceAndAnalogPeriphSelectedNb = countAnalogAndMultiInstancePeriphSelected(ipName);
		boolean keepDigitalConsoFlag = !SharedServices.removeDigitalConso(ipName, isPeriphDigitalsharedWithOtherIP, peripherChecked, multiInstanceAndAnalogPeriphSelectedNb);
		float digitalPeripheralsConso = digitalConsumption;
		float analogPeripheralsConso = analogConsumption;

		// When no Vcore range is selected, the peripheral total and the digital figure for this IP
		// both stay at 0, so only the analog figure is added or removed.
		if (rangeName != null){
			selectedIPsConsumption = computeSelectedPeripheralConsumption(this.getPeripherChecked(), 
					modeName,rangeName, cpuFreqWithUnit, getVdd());
			digitalIPConsumption = powerInfo.getDigitalConsumption(ipName);
		}

		if (isSelected) {
			this.ipIsEnabled = true;
			selectedIPsConsumption += analogIPConsumption;
			// averageCurrent from computeStepAverageCurrent already holds the peripherals that
			// were checked before, so only this IP's share is added or removed here.
			averageCurrent += analogIPConsumption;
			analogPeripheralsConso = analogPeripheralsConso + analogIPConsumption;

			if (isBleWithoutSmps(ipName)){
				if (ipName.contains("STOP2")){
					analogPeripheralsConso = analogPeripheralsConso + powerInfo.getBleConsumptionWithoutSmpsStop2();					
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithoutSmpsStop2();					
					averageCurrent = averageCurrent + powerInfo.getBleConsumptionWithoutSmpsStop2();
				}
				else if (ipName.contains("STOP1")){
					analogPeripheralsConso =  analogPeripheralsConso + powerInfo.getBleConsumptionWithoutSmpsStop1();
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithoutSmpsStop1();					
					averageCurrent = averageCurrent + powerInfo.getBleConsumptionWithoutSmpsStop1();

				}
				else if (ipName.contains("STOP0")){
					analogPeripheralsConso =  analogPeripheralsConso + powerInfo.getBleConsumptionWithoutSmpsStop0();
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithoutSmpsStop0();					
					averageCurrent = averageCurrent + powerInfo.getBleConsumptionWithoutSmpsStop0();

				}
			}
			else if (isBleWithSmps(ipName)){
				if (ipName.contains("STOP2")){
					analogPeripheralsConso =  analogPeripheralsConso + powerInfo.getBleConsumptionWithSmpsStop2();
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithSmpsStop2();					
					averageCurrent += powerInfo.getBleConsumptionWithSmpsStop2();
				}
				else if (ipName.contains("STOP1")){
					analogPeripheralsConso = analogPeripheralsConso + powerInfo.getBleConsumptionWithSmpsStop1();	
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithSmpsStop1();
					averageCurrent = averageCurrent + powerInfo. getBleConsumptionWithSmpsStop1();
					}
				else if (ipName.contains("STOP0")){
					analogPeripheralsConso = analogPeripheralsConso + powerInfo.getBleConsumptionWithSmpsStop0();
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithSmpsStop0();						
					averageCurrent += powerInfo.getBleConsumptionWithSmpsStop0();
				}
			}

			// When the peripheral is added, its digital share is counted only if no other analog
			// or multi-instance peripheral is selected, or if SharedServices says it must not be
			// dropped, so a shared digital block is not counted twice.
			if ((multiInstanceAndAnalogPeriphSelectedNb == 0) || keepDigitalConsoFlag){
				averageCurrent += digitalIPConsumption;
				selectedIPsConsumption += digitalIPConsumption;
				digitalPeripheralsConso += digitalIPConsumption;
			}
		}
		//--------------- NOT IsSelected -------------------------------
		else{

			this.ipIsEnabled = false;

			// On deselection the BLE STOP figure replaces the analog figure instead of being added
			// to it. Only one value is subtracted, so any analog figure added together with the
			// BLE figure stays in the totals.
			if (isBleWithoutSmps(ipName)){
				if (ipName.contains("STOP2")){
					analogIPConsumption = powerInfo.getBleConsumptionWithoutSmpsStop2();
				}
				else if (ipName.contains("STOP1")){
					analogIPConsumption = powerInfo.getBleConsumptionWithoutSmpsStop1();
				}
				else if (ipName.contains("STOP0")){
					analogIPConsumption = powerInfo.getBleConsumptionWithoutSmpsStop0();
				}
			}
			else if (isBleWithSmps(ipName)){
				if (ipName.contains("STOP2")){
					analogIPConsumption = powerInfo.getBleConsumptionWithSmpsStop2();
				}
				else if (ipName.contains("STOP1")){
					analogIPConsumption = powerInfo.getBleConsumptionWithSmpsStop1();
				}
				else if (ipName.contains("STOP0")){	
					analogIPConsumption = powerInfo.getBleConsumptionWithSmpsStop0();
				}				
			}

			// Each total is clamped at zero so that removing a peripheral whose figure was never
			// added does not give a negative current.
			selectedIPsConsumption = Math.max(0, selectedIPsConsumption - analogIPConsumption);
			averageCurrent = Math.max(0, averageCurrent - analogIPConsumption);
			analogPeripheralsConso = Math.max(0, analogPeripheralsConso - analogIPConsumption);

			// Removal uses a threshold of 2 where adding uses 0, so the digital share is only kept
			// while at least two such peripherals remain that may still share it.
			if ((multiInstanceAndAnalogPeriphSelectedNb < 2) || keepDigitalConsoFlag){
				averageCurrent = Math.max(0, averageCurrent - digitalIPConsumption);
				selectedIPsConsumption = Math.max(0, selectedIPsConsumption - digitalIPConsumption);
				digitalPeripheralsConso = Math.max(0, digitalPeripheralsConso - digitalIPConsumption);
			}
		}

		this.setAverageStepConsumptionValue(ConversionUnit.consumptionStringConversion(averageCurrent), averageCurrent, ConversionUnit.consumptionStringConversion(iddaCurrent), this.getStepVdda());
		String selectedIPsConsumptionString = ConversionUnit.consumptionStringConversion(selectedIPsConsumption);
		String digitalPeripheralsConsoString = ConversionUnit.consumptionStringConversion(digitalPeripheralsConso);
		String analogPeripheralsConsoString = ConversionUnit.consumptionStringConversion(analogPeripheralsConso);
		stepIPConsumptionValue.setText(selectedIPsConsumptionString + "  (" + "A" + ": "+
				analogPeripheralsConsoString + " - " + "D" + ": " + digitalPeripheralsConsoString + ")");
		// The CPU frequency is given in MHz and scaled to Hz, because checkIPsConsumption compares
		// it with getMaxCPUFreq, for example 120 MHz becomes 120000000.
		this.checkIPsConsumption(selectedIPsConsumption, (cpuMhzFrequency * 1000000));
		refreshEnableDisableAllButton();
		// Ta max comes from the adjusted average current, so it follows this peripheral toggle and
		// not only the base step.
		taMaxOrWattage = SharedServices.calculateTaMax(averageCurrent, this.selectedVdd);
		stepTaMaxOrWattageValue.setText(Compute.round2Digits(taMaxOrWattage, 2));
		}

	/*
	 * Only for DORY
	 * return true if STOP is chosen as well as BLE as the fetch type 
	 */
	private boolean isDoryInStopWithBle(){
		boolean status = false;
		// BLE STOP current is added only on the STM32WB series. A null mode or fetch type makes
		// this return false instead of throwing.
		if (powerInfo.getSeries().equals("STM32WB") && selectedMode != null && selectedFetchType != null){
			status = (selectedMode.contains("STOP") && selectedFetchType.contains("BLE"));
		}
		return status;
	}

	/**
	 * set Average step consumption value
	 * @param averageCurrent
	 * @param consumption
	 * @param iddaConsumption
	 * @param vdda
	 */
	void setAverageStepConsumptionValue(String averageCurrent, float consumption, String iddaConsumption, float vdda) {
		float maxCurrent = powerInfo.getDatasheetMaxCurrent();

		// The average step current is compared with the datasheet maximum. Above it, the text
		// turns fuchsia and the tooltip gives the limit, with the first ".0" taken out, for
		// example "150.0 mA" becomes "150 mA".
		redFlag = (consumption > maxCurrent);
		if (redFlag) {
			String maxCurrentStr = ConversionUnit.consumptionStringConversion(maxCurrent);
			this.averageStepConsumptionValue.setForeground(STGraphicChart.Fuchsia.getColor());
			maxCurrentStr = maxCurrentStr.replaceFirst("\\.0", "");
			this.averageStepConsumptionValue.setText(averageCurrent);					
			this.averageStepConsumptionValue.setToolTipText(PowerMsg.get().EXTRA_CONSUMPTION_TOOLTIP + maxCurrentStr);
		} else {
			this.averageStepConsumptionValue.setForeground(STGraphicChart.LightBlue.getColor());
			// IDDA at VDDA is shown only when the converted IDDA string is not exactly "0 nA", so
			// this depends on the text ConversionUnit returns for zero.
			if (!iddaConsumption.equals("0 nA")){
				this.averageStepConsumptionValue.setText(averageCurrent +
						" (" + PowerMsg.get().IDDA + ": " + iddaConsumption + " " +PowerMsg.get().AT_MESSAGE+ " "+ PowerMsg.get().VDDA + ": " +vdda+"V"+")");					
			}
			else{
				this.averageStepConsumptionValue.setText(averageCurrent);
			}
			this.averageStepConsumptionValue.setToolTipText("");
		}

		// The battery check runs only when the voltage source is Battery.
		// checkCompatibilityWithBattery checks the same condition again for callers that reach it
		// directly.
		if (this.getVoltageSource().equalsIgnoreCase("Battery")){
			this.checkCompatibilityWithBattery(consumption);
		}
	}


	private void displayWarning(String line1, String line2, Color textColor, JLabel label1, JLabel label2){
		label1.setForeground(textColor);
		label2.setForeground(textColor);
		label1.setText(line1);
		label2.setText(line2);
	}
	private void removeWarning(JLabel label1, JLabel label2){
		label1.setText(" ");
		label2.setText(" ");
		// Clearing the first pair promotes any message still in the second pair up into it, so the
		// top pair is never blank while the lower pair holds text.
		if (label1.equals(warningLabel1) && warningLabel3.getText().length() > 1){
			// A message's kind is recognised only by its length: the IP warning's line 1 length is
			// fixed when the dialog is built, and the battery lengths are recorded each time a
			// battery warning is built.
			if (warningLabel3.getText().length()==ipWarningLength){
				this.displayWarning(warningLabel3.getText(), warningLabel4.getText(), STGraphicChart.LightBlue.getColor(), warningLabel1, warningLabel2 );
			}
			else if ((warningLabel3.getText().length() == batteryWarning1Length) || (warningLabel3.getText().length() == batteryWarning2Length)){
				this.displayWarning(warningLabel3.getText(), warningLabel4.getText(), STGraphicChart.Fuchsia.getColor(), warningLabel1, warningLabel2 );
			}
			// The recursive call clears the second pair; because it is made with warningLabel3,
			// the promotion branch above does not run a second time.
			this.removeWarning(warningLabel3, warningLabel4);
		}
	}


	/**
	 * Display a warning message for F2 if the consumption of the peripherals
	 * is not 0 and cpuFreq is not the maximum CPU frequency
	 * @param periphConsumption the peripheral consumption
	 */
	void checkIPsConsumption(float periphConsumption, float cpuFreq) {
		String series = powerInfo.getSeries().toUpperCase();

		// The IP-frequency warning applies only to STM32F2. Frequencies are compared as exact
		// floats, so any CPU frequency that differs even slightly from the maximum shows the
		// warning.
		if (series.contentEquals("STM32F2") ){
			float maxCPUFreq = powerInfo.getMaxCPUFreq();
			if (periphConsumption > 0 && cpuFreq != maxCPUFreq){
				if (!this.ipWarningUsed){
					// When a battery warning is already present, the IP warning goes to the lower
					// pair, but only if the top pair really holds a battery message.
					if (this.batteryWarningUsed){
						if ((warningLabel1.getText().length() == batteryWarning2Length) || (warningLabel1.getText().length() == batteryWarning1Length)){
							this.ipWarningUsed = true;
							this.displayWarning(PowerMsg.get().IP_WARNING_MSG_LINE1, PowerMsg.get().IP_WARNING_MSG_LINE2, STGraphicChart.LightBlue.getColor(), warningLabel3, warningLabel4);
						}
					}
					else{
						this.ipWarningUsed = true;
						this.displayWarning(PowerMsg.get().IP_WARNING_MSG_LINE1, PowerMsg.get().IP_WARNING_MSG_LINE2, STGraphicChart.LightBlue.getColor(), warningLabel1, warningLabel2);						
					}
				}
			}
			else{
				if(this.batteryWarningUsed){
					if (warningLabel3.getText().length() == ipWarningLength){
						this.ipWarningUsed = false;
						this.removeWarning(warningLabel3, warningLabel4);							
					}
					else if ( warningLabel1.getText().length() == ipWarningLength ){
						this.ipWarningUsed = false;
						this.removeWarning(warningLabel1, warningLabel2);							
					}			
				}
				else{
					if (warningLabel1.getText().length() == ipWarningLength){
						this.ipWarningUsed = false;
						this.removeWarning(warningLabel1, warningLabel2);							
					}
					else if (warningLabel3.getText().length() == ipWarningLength){
						this.ipWarningUsed = false;
						this.removeWarning(warningLabel3, warningLabel4);							
					}
				}
			}
		}
	}

	@Override
	public void checkCompatibilityWithBattery(float consumption){

		String warningMessageLine1 = "";
		String warningMessageLine2 = "";
		String batteryName = PowerBattery.getPowerBattery().getName();
		boolean batteryWarningToBeDisplay = false;
		String batteryContCurrentString = "";

		if (!batteryName.equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)){
			float batteryTotalMaxContinuous = PowerBattery.getPowerBattery().getBatteryTotalMaxContinuous();
			// Ampere to microAmpere
			float batteryMaxValue = batteryTotalMaxContinuous * 1000000;
			boolean isBatteryTheVoltageSource = this.getVoltageSource().equalsIgnoreCase("Battery");
			// Check if the consumption is higher than the battery current
			if (batteryMaxValue > 0 && consumption > batteryMaxValue && isBatteryTheVoltageSource){

				batteryContCurrentString = ConversionUnit.consumptionStringConversion(batteryMaxValue);

				warningMessageLine1 = PowerMsg.get().CONSO_HIGHER_THAN_MAX_MESSAGE + " " + PowerMsg.get().CURRENT_MESSAGE +
						" (" + batteryContCurrentString + ") "	+ PowerMsg.get().OF_BATTERY_SELECTION_MESSAGE;					
				this.batteryWarning1Length = warningMessageLine1.length();
				batteryWarningToBeDisplay = true;
			}
			else if ((batteryMaxValue == 0) && isBatteryTheVoltageSource){

				warningMessageLine1 = PowerMsg.get().MAX_VALUE_NULL_MESSAGE;
				warningMessageLine2 = PowerMsg.get().NO_GARANTEE_MESSAGE;
				this.batteryWarning2Length = warningMessageLine1.length();
				batteryWarningToBeDisplay = true;					

			}
			if (batteryWarningToBeDisplay){

				// When an IP warning is shown, the battery warning goes into whichever pair the IP
				// warning does not occupy.
				if (this.ipWarningUsed){
					if (warningLabel1.getText().length() == ipWarningLength){
						this.batteryWarningUsed = true;
						this.displayWarning(warningMessageLine1, warningMessageLine2, STGraphicChart.Fuchsia.getColor(), warningLabel3, warningLabel4);
					}
					else if (warningLabel3.getText().length() == ipWarningLength){
						this.batteryWarningUsed = true;
						this.displayWarning(warningMessageLine1, warningMessageLine2, STGraphicChart.Fuchsia.getColor(),warningLabel1, warningLabel2);
					}
				}
				else{
					this.batteryWarningUsed = true;
					this.displayWarning(warningMessageLine1, warningMessageLine2, STGraphicChart.Fuchsia.getColor(), warningLabel1, warningLabel2);
				}
			}
			else{
				if (this.ipWarningUsed){
					if (warningLabel3.getText().length() == batteryWarning1Length || warningLabel3.getText().length() == batteryWarning2Length){
						this.batteryWarningUsed = false;
						this.removeWarning(warningLabel3, warningLabel4);							
					}
					else if ((warningLabel1.getText().length() == batteryWarning1Length) || (warningLabel1.getText().length() == batteryWarning2Length)){
						this.batteryWarningUsed = false;
						this.removeWarning(warningLabel1,warningLabel2);							
					}			
				}
				else{
					if ((warningLabel1.getText().length() == batteryWarning1Length) || (warningLabel1.getText().length() == batteryWarning2Length)){
						this.batteryWarningUsed = false;
						this.removeWarning(warningLabel1,warningLabel2);							
					}
					else if (warningLabel3.getText().length() == batteryWarning1Length || warningLabel3.getText().length() == batteryWarning2Length){
						this.batteryWarningUsed = false;
						this.removeWarning(warningLabel3, warningLabel4);
					}									
				}
			}
		}

		//SMPS warning
		if (PowerSmps.getPowerSmps().isUsed()) {
			// The SMPS warning depends only on the SMPS combo showing "OFF".
			// batteryContCurrentString stays empty unless the over-limit branch ran.
			if (powerStepDialogSmps.getSmpsModeComboBox() != null && powerStepDialogSmps.getSmpsModeComboBox().getItemCount() > 0
					&& powerStepDialogSmps.getSmpsModeComboBox().getSelectedItem().equals("OFF")){				
				powerStepDialogSmps.displayWarning(batteryContCurrentString);
			} else { 
				powerStepDialogSmps.removeWarning(batteryContCurrentString);
			}
		}
	}

    /**
	 * compute Step Idda Current 
	 * @return float
	 */
	float computeStepIddaCurrent(){

		// Frequencies are cut to whole units by the int casts before lookup, so fractional parts
		// are dropped.
		float oscillatorFreqValue = ConversionUnit.frequencyFloatConversion(this.getOscillatorFreq());
		float cpuFreqValue = ConversionUnit.frequencyFloatConversion(this.getCpuFreq());

		return powerInfo.getIddaConsumption(getModeName(), getVdd(), getVcoreRange(), getMemoryName(), getOscillatorName(), (int) oscillatorFreqValue, (int) cpuFreqValue);
	}

	/**
	 * get the selected SMPS mode
	 * @return the SMPS mode, or the "not used" label if no item is chosen
	 */
	public String getModeSmps(){
		String mode = this.powerStepDialogSmps.getSmpsModeComboBox().getSelectedItem().toString();
		// The combo's placeholder item is reported as "not used" instead of as a mode name.
		if (mode.equals(PowerMsg.get().CHOOSE_ITEM)){
			mode = PowerMsg.get().NOT_USED;
		}
		return mode;
	}

    /**
	 * get Step VDDA 
	 * @return float
	 */
    float getStepVdda(){

		float oscillatorFreqValue = ConversionUnit.frequencyFloatConversion(this.getOscillatorFreq());
		float cpuFreqValue = ConversionUnit.frequencyFloatConversion(this.getCpuFreq());

    	return powerInfo.getOneUseCaseVdda(this.getVdd(), powerInfo.getTemperature(), this.getMemoryName(), this.getVcoreRange(), this.getModeName(), this.getOscillatorName(), (int) oscillatorFreqValue, (int) cpuFreqValue);
    }
    
	@Override
	public float computeStepAverageCurrent() {
			
		float oscillatorFreqValue = ConversionUnit.frequencyFloatConversion(this.getOscillatorFreq());
		float cpuFreqValue = ConversionUnit.frequencyFloatConversion(this.getCpuFreq());
		Traces.debugTrace("[PowerStepDialog/computeStepAverageCurrent] start");

		float configConsumption;
		if (isInterpolationEnabled()) {
			// With interpolation on, the base current comes from the typed frequency. A blank or
			// non-numeric userFreq makes Float.parseFloat throw NumberFormatException.
			configConsumption = powerInfo.getInterpolatedConsumption(selectedOscillator, Float.parseFloat(this.userFreq.getText()));
		}
		else {
		// create a step with these parameters and call config consumption

		PowerStep step = new PowerStep(9999, this.getModeName(), this.getVdd(), this.getVcoreRange(), this.getMemoryName(),
				((int) cpuFreqValue) + "", this.getOscillatorName(), ((int) oscillatorFreqValue) + "", 
				null, "", "", "", 0.0F, "", "", "");

		Traces.debugTrace("[PowerStepDialog/computeStepAverageCurrent] call to getConfigConsumption(step)");
		configConsumption = powerInfo.getConfigConsumption(step);
		Traces.debugTrace("[PowerStepDialog/computeStepAverageCurrent] configConsumption: " + configConsumption);
		}
				
		// SMPS is used, the value should be adjusted		
		PowerSmps powerSmps = PowerSmps.getPowerSmps();		
		// The SMPS correction is applied to the base current before peripherals and user current
		// are added, so those are not scaled by it.
		if(powerInfo.isMcuWithSmps()  && powerSmps.isUsed() && !powerSmps.getMode().equals("NOT_USED")){
			configConsumption = powerSmps.computeStepConsumptionWithSmpsWithoutPeripherals(configConsumption, getVcoreRange());
		}
			
		// If checked: adds the peripherals consumption:
		
		float selectedIPsConsumption = computeSelectedPeripheralConsumption(this.getPeripherChecked(), 
											this.getModeName(),this.getVcoreRange(), this.getCpuFreq(), getVdd());

		//Adds the user consumption:

		updateUserConsumption();
		// updateUserConsumption must run first so that this reads the current text and unit, not
		// the previous value.
		float userConsumptionValue = ConversionUnit.consumptionFloatConversion(this.userConsumption);

		/*---------------- ADDITIONAL BLE CONSUMPTION FOR STOP CASES -------------*/

		if (this.isDoryInStopWithBle()){

			// Exact mode names are matched here, while updateAverageCurrentValue uses contains on
			// the IP name. Ranges containing "SMPS" use the with-SMPS figures.
			if (this.selectedMode.equals("STOP2")){
				if (this.selectedRange.contains("SMPS")){
					configConsumption += powerInfo.getBleConsumptionWithSmpsStop2();
				}
				else{
					configConsumption += powerInfo.getBleConsumptionWithoutSmpsStop2();
				}
			}
			else if (this.selectedMode.equals("STOP1")){
				if (this.selectedRange.contains("SMPS")){
					configConsumption += powerInfo.getBleConsumptionWithSmpsStop1();
				}
				else{
					configConsumption += powerInfo.getBleConsumptionWithoutSmpsStop1();
				}
			}
			else if (this.selectedMode.equals("STOP0")){
				if (this.selectedRange.contains("SMPS")){
					configConsumption += powerInfo.getBleConsumptionWithSmpsStop0();	
				}
				else{
					configConsumption += powerInfo.getBleConsumptionWithoutSmpsStop0();
				}
			}
		}

		/*---------------- PERIPHERALS AND USER CONSUMPTION ------------------*/
		
		return configConsumption + selectedIPsConsumption + userConsumptionValue;
	}

	/**
	 * Updates the user consumption
	 */
	void updateUserConsumption(){
		if (this.userConsumptionText.getText().isEmpty()){
			// An empty field counts as 0 in the chosen unit, for example "0 mA", so the later
			// conversion always gets a number.
			this.userConsumption = "0 " + this.consumptionBox.getSelectedItem().toString();
		}
		else{
			this.userConsumption = this.userConsumptionText.getText() + " " + this.consumptionBox.getSelectedItem().toString();			
		}
	}
}
