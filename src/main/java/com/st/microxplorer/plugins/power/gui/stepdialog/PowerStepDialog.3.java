package com.st.microxplorer.plugins.power.gui.stepdialog;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.EnabledPeripheralController;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.PeripheralContainerTreeView;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

/**
 * Dialog used to edit a power step.
 */
public class PowerStepDialog extends JDialog implements PropertyChangeListener, IStepDialog {
    /** Tree view of the peripherals */
    PeripheralContainerTreeView treeView;

    JButton buttonOK, buttonEnableAll, buttonDisableAll;
    private JButton buttonImportPinout, buttonReset;

    JComboBox powerModeBox, rangeBox, memoryBox, oscillatorBox,durationBox;

    JFormattedTextField stepDurationText;

    static PowerInfo powerInfo = PowerInfo.getPowerInfo();

    PropertyChangeSupport boundSupport;

    private ListOfPeripherals analogAndMultiInstancePeriphList;

    String selectedMode, selectedRange, selectedFetchType, selectedOscillator;
    private String currentOscillatorChoice;
    String selectedClockSourceFreq = "";
    private boolean checkTransitions = false;

    boolean duplicatePropertyOnGoing = false;
    boolean ipIsEnabled = false;

    private ItemListener listenerForPowerModeBox = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
            Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox/itemStateChanged] .. START - "+event.getStateChange()+" "+event.toString());
            // Every item event, whether SELECTED or DESELECTED, first clears the
            // enabled-peripheral controller, so a deselect also empties it before the new
            // selection arrives.
            enabledPeripheralsControl.removeAllPeripherals();
            switch(event.getStateChange()){
                case ItemEvent.SELECTED:
                    ipIsEnabled = false;
                    Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox] previous selectedMode: "+selectedMode);
                    // A null selectedMode means no mode was chosen before, so the use-case list
                    // and temperature data are only reset when a previous mode is being replaced.
                    if(selectedMode != null){
                        Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox] checkTransitions: "+checkTransitions);
                        resetUseCasesList(checkTransitions);
                        // On MCUs with several temperatures the use cases are reloaded at the
                        // current temperature, because the reset above would otherwise leave data
                        // for the wrong temperature.
                        if (powerInfo.isMcuWithSeveralTemperatures()) {
                            Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox]: RESET1 NEEDED");
                            powerInfo.getUseCasesAtOneTemperature(powerInfo.getTemperature());
                        }
                    }
                    // Picking the placeholder item clears every dependent choice (range, fetch
                    // type, oscillator, clock and CPU frequency, Vdd), so no stale value from the
                    // previous mode survives.
                    if(event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)){
                        selectedMode = null;
                        selectedRange = null;
                        selectedFetchType = null;
                        selectedOscillator = null;
                        selectedClockSourceFreq = "";
                        setSelectedCpuFreq("");
                        setVdd(0f);
                        disableAllIconButtons();
                        // The fuchsia foreground marks the box as still needing a real choice; a
                        // real mode turns it back to the black font colour.
                        powerModeBox.setForeground(STGraphicChart.Fuchsia.getColor());
                    }else{
                        powerModeBox.setForeground(STGraphicChart.getBlackFontColor());
                        if (powerInfo.isMcuWithSeveralTemperatures()) {
                            Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox]: RESET2 NEEDED");
                            powerInfo.getUseCasesAtOneTemperature(powerInfo.getTemperature());
                        }
                        selectedMode = (String)powerModeBox.getSelectedItem();
                        // The mode must be stored before this call, since the peripheral list is
                        // built from it together with the mode name and Vcore range.
                        stuffOnPeripheralsWithModes(selectedMode);
                        currentOscillatorChoice = "";
                        // For a non-wake-up mode, the duration goes back to its default of 1 ms
                        // only when the unit box is on its first entry; any other unit keeps the
                        // entered duration.
                        if(!isWakeUpMode(selectedMode)){
                            int index = durationBox.getSelectedIndex();
                            if(index == 0)
                                resetStepDuration();
                        }
                        resetTimeBox();
                        // The MODE filter is applied only after the peripheral and duration state
                        // has been reset, so later filters (range, fetch type, oscillator) narrow
                        // a list that already matches the new mode.
                        powerInfo.applyFilter("MODE", selectedMode);
                        buttonReset.setEnabled(true);
                        updatePeripherTreeWithoutVcoreRange();
                        countIpsEnabledInPCC(treeView.getRootNodes(),treeView.getRootNodes().size());
                        Traces.debugTrace("[PowerStepDialog/enclosing_method] verif1: "+areAllGreenPeripheralsExceptLastChangedEnabled("xx"));
                        Traces.debugTrace("[PowerStepDialog/enclosing_method] verif2: "+enabledPeripheralsControl.getEnabledPeripherals());
                        Traces.debugTrace("[PowerStepDialog/enclosing_method] isAnyMatchPccPinout(): "+isAnyMatchPccPinout());
                        Traces.debugTrace("[PowerStepDialog/enclosing_method] isPeripheralUsedInPinout(): "+isPeripheralUsedInPinout());
                        // buttonImportPinout is enabled only if at least one pinout peripheral is used in PCC and vice versa
                        if (isPeripheralUsedInPinout() && isAnyMatchPccPinout()) {
                            // On the STM32MP1 series the import-pinout button is never enabled
                            // from here, even when the pinout and PCC peripherals match.
                            if(!powerInfo.getSeries().equals("STM32MP1")) {
                                Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox] -> buttonImportPinouta: buttonImportPinout.setEnabled(true)");
                                buttonImportPinout.setEnabled(true);
                            }
                        }
                        // This check is the negation of the one above, so the button ends up
                        // disabled whenever either condition fails, whatever its earlier state.
                        if (!isAnyMatchPccPinout() || !isPeripheralUsedInPinout()) {
                            Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox] -> buttonImportPinoutb: buttonImportPinout.setEnabled(false)");
                            Traces.debugTrace("[PowerStepDialog/enclosing_method] isAnyMatchPccPinout(): "+isAnyMatchPccPinout());
                            Traces.debugTrace("[PowerStepDialog/enclosing_method] isPeripheralUsedInPinout(): "+isPeripheralUsedInPinout());
                            buttonImportPinout.setEnabled(false);
                        }
                        refreshEnableDisableAllButton();
                    }
                    Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox] >>>>>>>>>> MODE_CHANGED_EVENT: "+selectedMode);
                    // The old value is always the empty string, so listeners are notified even if
                    // the same mode is selected again; for the placeholder the new value is null.
                    boundSupport.firePropertyChange("Mode Changed", "",selectedMode);
                    break;
                case ItemEvent.DESELECTED:
                    break;
                default:Traces.errorTrace("Unexpected case in listenerForPowerModeBox: "+event.getStateChange());
            }
        }
    };

    protected boolean isPeripheralUsedInPinout() {
        boolean isPeripheralUsedInPinout = false;
        // The GPIOs are added straight into the list returned by the shared service, so that list
        // is modified in place.
        List<String> usedPeripheralsInPinout = SharedServices.usedPeripheralsInPinoutForPcc();
        List<String> gpiosUsed = powerInfo.getUsedGpiosList();
        for (String gpio : gpiosUsed) {
            usedPeripheralsInPinout.add(gpio);
        }
        Traces.debugTrace("[PowerStepDialog/isPeripheralUsedInPinout] usedPeripheralsInPinout: "+usedPeripheralsInPinout);
        if (!usedPeripheralsInPinout.isEmpty()) {
            Iterator<String> peripheralInPinoutIterator = usedPeripheralsInPinout.iterator();
            List<String> peripheralsInPcc = treeView.getPccPeripheralsList();
            // Both loops stop at the first match. The match is a substring test (the PCC name
            // contains the pinout name), so a short pinout name can match several longer PCC
            // names.
            while(!isPeripheralUsedInPinout && peripheralInPinoutIterator.hasNext()){
                String peripheralInPinoutValue = peripheralInPinoutIterator.next();
                Iterator<String> peripheralInPccIterator=peripheralsInPcc.iterator();
                while(!isPeripheralUsedInPinout && peripheralInPccIterator.hasNext()){
                    String peripheralInPccValue = peripheralInPccIterator.next();
                    isPeripheralUsedInPinout = peripheralInPccValue.contains(peripheralInPinoutValue);
                }
            }
        }
        Traces.debugTrace("[PowerStepDialog/isPeripheralUsedInPinout] isPeripheralUsedInPinout: "+isPeripheralUsedInPinout);
        return isPeripheralUsedInPinout;
    }

    /**
     * Called when the mode changes: passes the peripherals of the given mode
     * to the "ListOfPeripherals" manager.
     *
     * @param currentMode the selected mode
     */
    private void stuffOnPeripheralsWithModes(String currentMode) {
        // When the mode has no peripherals, the manager is left unchanged and keeps the list from
        // the previous mode.
        List<String> periphListByMode = powerInfo.getPeripheralList().getPeripheralsByMode(currentMode);
        if (!periphListByMode.isEmpty()) {
            Traces.debugTrace("periphListByMode: " + periphListByMode.toString());
            analogAndMultiInstancePeriphList.set(periphListByMode, getModeName(), getVcoreRange());
        }
    }

    EnabledPeripheralController enabledPeripheralsControl;

    private void disableAllIconButtons() {
        Traces.debugTrace("[PowerStepDialog/disableAllIconButtons] >>>>> All button disabled");
        buttonReset.setEnabled(false);
        buttonEnableAll.setEnabled(false);
        buttonDisableAll.setEnabled(false);
        buttonImportPinout.setEnabled(false);
    }

    private JLabel stepDurationLabel;

    private void resetTimeBox(){
        if (isWakeUpMode(selectedMode)) {
            stepDurationLabel.setText(PowerMsg.get().STEP_WAKEUP_TIME_LABEL);
        }else{
            stepDurationLabel.setText(PowerMsg.get().STEP_DURATION_LABEL);
        }
    }

    private void resetStepDuration(){
        stepDurationLabel.setText(PowerMsg.get().STEP_DURATION_LABEL);
        // Resets the unit to milliseconds and the value to "1", so the default duration is 1 ms.
        durationBox.setSelectedItem("ms");
        stepDurationText.setText("1");
    }

    ItemListener listenerForRangeBox = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
            Traces.debugTrace("[PowerStepDialog/listenerForRangeBox/itemStateChanged] .......... START - "+event.getStateChange()+" "+event.toString());
            switch(event.getStateChange()){
                case ItemEvent.SELECTED:
                    Traces.debugTrace("[PowerStepDialog/listenerForRangeBox/itemStateChanged] START - "+event.getStateChange()+" "+event.toString());
                    // The RANGE filter is removed only if a range was applied before; a
                    // placeholder selection removes it and applies no new one.
                    if(selectedRange != null)
                        powerInfo.resetFilter("RANGE");
                    // Choosing the placeholder range clears the choices below it (fetch type,
                    // oscillator, frequencies, Vdd), but the mode stays selected.
                    if(event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)){
                        selectedRange = null;
                        selectedFetchType = null;
                        selectedOscillator = null;
                        selectedClockSourceFreq = "";
                        setSelectedCpuFreq("");
                        setVdd(0F);
                        rangeBox.setForeground(STGraphicChart.Fuchsia.getColor());
                    }else{
                        rangeBox.setForeground(STGraphicChart.getBlackFontColor());
                        selectedRange = (String)rangeBox.getSelectedItem();
                        powerInfo.applyFilter("RANGE",selectedRange);
                    }
                    Traces.debugTrace("[PowerStepDialog/listenerForRangeBox] >>>>>>>>>> RANGE_CHANGED_EVENT: "+selectedRange);
                    boundSupport.firePropertyChange("Range Changed", "",selectedRange);
                    break;
                case ItemEvent.DESELECTED:
                    break;
                default:Traces.errorTrace("Unexpected case in listenerForRangeBox: "+event.getStateChange());
            }
        }
    };

    private ItemListener listenerForMemoryBox = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
            Traces.debugTrace("[PowerStepDialog/listenerForMemoryBox/itemStateChanged] .......... START - "+event.getStateChange()+" "+event.toString());
            switch(event.getStateChange()){
                case ItemEvent.SELECTED:
                    if(selectedFetchType != null)
                        powerInfo.resetFilter("FETCH_TYPE");
                    if(event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)){
                        selectedFetchType = null;
                        selectedOscillator = null;
                        selectedClockSourceFreq = "";
                        setSelectedCpuFreq("");
                        setVdd(0f);
                        // Only the memory placeholder disables OK here, because a step cannot be
                        // confirmed without a fetch type.
                        buttonOK.setEnabled(false);
                        memoryBox.setForeground(STGraphicChart.Fuchsia.getColor());
                    }else{
                        memoryBox.setForeground(STGraphicChart.getBlackFontColor());
                        selectedFetchType = (String)memoryBox.getSelectedItem();
                        powerInfo.applyFilter("FETCH_TYPE",selectedFetchType);
                    }
                    // During a property duplication the oscillator and frequency filters are kept,
                    // so copied settings survive the memory change; otherwise every memory change
                    // clears them.
                    if(!duplicatePropertyOnGoing){
                        powerInfo.resetFilter("OSCILLATOR");
                        powerInfo.resetFilter("CLOCK_FREQUENCY");
                        powerInfo.resetFilter("CPU_FREQUENCY");
                    }
                    Traces.debugTrace("[PowerStepDialog/listenerForMemoryBox] MEMORY_CHANGED_EVENT >>>>>>>>>>: "+selectedFetchType);
                    boundSupport.firePropertyChange("Memory Changed", "",selectedFetchType);
                    break;
                case ItemEvent.DESELECTED:
                    break;
                default:Traces.errorTrace("Unexpected case in listenerForMemoryBox: "+event.getStateChange());
            }
        }
    };

    private ItemListener listenerForOscillatorBox = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
            Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox/itemStateChanged] ......... start: "+event.getStateChange());
            switch(event.getStateChange()){
                case ItemEvent.SELECTED: {
                    Traces.infoTrace("[StepDialog:listenerForOscillatorBox] Event SELECTED: "+event.getItem().toString());
                    // The previous oscillator filter is removed before the new one is applied, so
                    // at most one oscillator filter is active.
                    if(selectedOscillator != null)
                        powerInfo.resetFilter("OSCILLATOR");
                    String clockConfigurationValue = event.getItem().toString();
                    Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox] checlockConfigurationValueck: "+clockConfigurationValue);
                    Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox] event.getItem(): "+event.getItem());
                    Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox] oscillatorBox.getSelectedItem(): "+oscillatorBox.getSelectedItem());
                    if(clockConfigurationValue.equals(PowerMsg.get().CHOOSE_ITEM)){
                        selectedOscillator = null;
                        selectedClockSourceFreq = "";
                        oscillatorBox.setForeground(STGraphicChart.Fuchsia.getColor());
                    }else{
                        oscillatorBox.setForeground(STGraphicChart.getBlackFontColor());
                        selectedOscillator = (String)oscillatorBox.getSelectedItem();
                        powerInfo.applyFilter("OSCILLATOR",selectedOscillator);
                        if (isWakeUpMode(selectedMode)) {
                            // The wake-up time depends on the oscillator, so it is recomputed only
                            // once the oscillator filter is in place and the mode is a wake-up
                            // mode.
                            setWakeUpTime();
                        }
                        List<String>ipsList = new ArrayList<String>();
                        // IPs named in the selected configuration string are switched on in the
                        // tree; a DESELECTED event for the old item switches the same IPs off.
                        ipsList = fillIpList(clockConfigurationValue, ipsList);
                        if(!ipsList.isEmpty()){
                            treeView.setIps(ipsList, true);
                            ipIsEnabled = true;
                        }
                    }
                    // On STM32MP1 the oscillator name drives the tree: "ALL_IPs_ON" enables
                    // everything, "ALL_IPs_ON" with "GPU_OFF" enables all except GPU, and any
                    // other name disables all.
                    if(powerInfo.getSeries().equals("STM32MP1") && selectedOscillator != null){
                        if(selectedOscillator.contains("ALL_IPs_ON") && !selectedOscillator.contains("GPU_OFF")){
                            Traces.warningTrace("[PowerStepDialog/enclosing_method] will enableAll");
                            treeView.enableAll("");
                        }else if(selectedOscillator.contains("ALL_IPs_ON") && selectedOscillator.contains("GPU_OFF")){
                            treeView.enableAll("GPU");
                        }else if(!selectedOscillator.contains("ALL_IPs_ON")){
                            treeView.disableAll();
                        }
                    }
                    // On dual-core H7 an "ALL_IPs_ON" oscillator only produces a trace; the tree
                    // is not changed.
                    if(powerInfo.isH7DualCoreSupported()){
                        if(selectedOscillator != null && selectedOscillator.contains("ALL_IPs_ON")){
                            Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox] here");
                        }
                    }
                    Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox] OSCILLATOR_CHANGED_EVENT >>>>>>>>>>: "+selectedOscillator);
                    boundSupport.firePropertyChange("Oscillator Changed", "",selectedOscillator);
                    break;
                }
                case ItemEvent.DESELECTED: {
                    Traces.infoTrace("[StepDialog:listenerForOscillatorBox] Event DESELECTED: "+event.getItem().toString());
                    // A deselect rebuilds the IP list from the item being deselected, using the
                    // current selectedMode and selectedOscillator, and unchecks those IPs.
                    List<String>ipsList = new ArrayList<String>();
                    ipsList = fillIpList(event.getItem().toString(), ipsList);
                    if(!ipsList.isEmpty()){
                        treeView.setIps(ipsList, false);
                        ipIsEnabled = false;
                    }
                    break;
                }
                default:Traces.errorTrace("Unexpected case in listenerForOscillatorBox: "+event.getStateChange());
            }
        }
    };

    /**
     * Adds to the given list each auto-checked IP whose name appears as a substring of the clock
     * configuration and that the shared service accepts for the current mode and oscillator. The
     * same list is returned.
     */
    private List<String> fillIpList(String clockConfig, List<String> ipsList) {
        for(String ip : Constant.IPS_WIH_AUTO_IP_CHECK){
            if(clockConfig.contains(ip)){
                if(SharedServices.checkIpInClockConfig(ip, selectedMode, selectedOscillator)){
                    ipsList.add(ip);
                }
            }
        }
        return ipsList;
    }

}
