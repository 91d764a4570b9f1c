/*
 * Builds one power-sequence step from the values a step dialog holds, picking the step class and
 * constructor from the series reported by the PowerInfo singleton. The step's average current is
 * computed once from the dialog and passed to every branch as a formatted string. The STM32MP1 and
 * STM32H7 branches read a PowerStepDialogH7Mp1 and build a PowerStepH7Mp1. Every other series
 * reads a PowerStepDialog and builds a PowerStep, which is wrapped in a PowerStepSmps when the MCU
 * has an SMPS.
 */
package com.st.microxplorer.plugins.power.mcu.powerstep;

import com.st.microxplorer.plugins.power.gui.stepdialog.IStepDialog;
import com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialog;
import com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialogH7Mp1;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.ConversionUnit;

/**
 * Factory to create step of a sequence
 */
public final class StepFactory {

    /**
     * Throwing here means the class cannot be instantiated, even through reflection; only the
     * static getStep is meant to be used.
     */
    private StepFactory() {
        throw new AssertionError();
    }
    
    /**
     * initialization with a step dialog
     * @param id step number
     * @param stepDialog dialog for step information
     * @return the step matching the current series
     */
    public static AbstractPowerStep getStep(int id, IStepDialog stepDialog) {
        // The average current is computed before the switch, so every branch passes the same value
        // and the dialog's computation runs only once per call.
        float avrgCurrentValue = stepDialog.computeStepAverageCurrent();
        String avrgCurrent = ConversionUnit.consumptionStringConversion(avrgCurrentValue);
        // The series decides which dialog type is expected, so the dialog passed in must match it;
        // for example, a plain PowerStepDialog on an STM32H7 fails at the cast below with a
        // ClassCastException.
        switch(PowerInfo.getPowerInfo().getSeries()) {

            case "STM32MP1":
                // STM32MP1 always uses the longest constructor: second CPU frequency, per-core
                // peripheral sets and the secondary IDD string, whether or not the part is flagged
                // dual-core.
                PowerStepDialogH7Mp1 stepMP157 = (PowerStepDialogH7Mp1) stepDialog;
                PowerStepH7Mp1 stepMP = new PowerStepH7Mp1(id,
                        stepMP157.getModeName(),
                        stepMP157.getVdd(), 
                        stepMP157.getVcoreRange(), 
                        stepMP157.getMemoryName(),
                        stepMP157.getCpuFreq(),
                        stepMP157.getCpu2Freq(),
                        stepMP157.getOscillatorName(),
                        stepMP157.getOscillatorFreq(), 
                        stepMP157.getSelectedPeripherals(),
                        stepMP157.getUserConsumption(), 
                        avrgCurrent,
                        stepMP157.getSequenceDuration(), 
                        stepMP157.calculateStepDmips(), 
                        stepMP157.getVoltageSource(),
                        stepMP157.getTaMax(), 
                        stepMP157.getCategory(),
                        stepMP157.getSelectedDomains(),
                        stepMP157.getCore1PeripheralsSet(),
                        stepMP157.getCore2PeripheralsSet(),
                        stepMP157.getSecondaryIddString());
                return stepMP;

            case "STM32H7":
                PowerStepDialogH7Mp1 stepH7 = (PowerStepDialogH7Mp1) stepDialog;
                PowerStepH7Mp1 step = null;
                // A dual-core H7 supplies the second CPU frequency and both per-core peripheral
                // sets, but unlike STM32MP1 it passes no secondary IDD string.
                if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
                    step = new PowerStepH7Mp1(id, stepH7.getModeName(),
                            stepH7.getVdd(), stepH7.getVcoreRange(), stepH7.getMemoryName(),
                            stepH7.getCpuFreq(), stepH7.getCpu2Freq(), stepH7.getOscillatorName(),
                            stepH7.getOscillatorFreq(), stepH7.getSelectedPeripherals(),
                            stepH7.getUserConsumption(), avrgCurrent,
                            stepH7.getSequenceDuration(), stepH7.calculateStepDmips(), stepH7.getVoltageSource(),
                            stepH7.getTaMax(), stepH7.getCategory(), stepH7.getSelectedDomains(),
                            stepH7.getCore1PeripheralsSet(), stepH7.getCore2PeripheralsSet());
                } else {
                    // A single-core H7 passes no second CPU frequency and no per-core peripheral
                    // sets, only the selected domains.
                    step = new PowerStepH7Mp1(id, stepH7.getModeName(),
                            stepH7.getVdd(), stepH7.getVcoreRange(), stepH7.getMemoryName(),
                            stepH7.getCpuFreq(), stepH7.getOscillatorName(),
                            stepH7.getOscillatorFreq(), stepH7.getSelectedPeripherals(),
                            stepH7.getUserConsumption(), avrgCurrent,
                            stepH7.getSequenceDuration(), stepH7.calculateStepDmips(), stepH7.getVoltageSource(),
                            stepH7.getTaMax(), stepH7.getCategory(), stepH7.getSelectedDomains());
                }
                return step;

            default:
                // Every series not matched above goes through this branch, so the dialog must be a
                // PowerStepDialog.
                PowerStepDialog stepDialog1 = (PowerStepDialog) stepDialog;
                AbstractPowerStep step1 = new PowerStep(id, stepDialog1.getModeName(), stepDialog1.getVdd(),
                		stepDialog1.getVcoreRange(), stepDialog1.getMemoryName(), stepDialog1.getCpuFreq(),
                		stepDialog1.getOscillatorName(), stepDialog1.getOscillatorFreq(), stepDialog1.getSelectedPeripherals(),
                        stepDialog1.getUserConsumption(), avrgCurrent, stepDialog1.getSequenceDuration(),
                        stepDialog1.calculateStepDmips(), stepDialog1.getVoltageSource(), stepDialog1.getTaMax(),
                        stepDialog1.getCategory());
                PowerInfo powerInfo = PowerInfo.getPowerInfo();
                // On SMPS parts the plain step is wrapped instead of rebuilt, adding the SMPS mode
                // chosen in the dialog.
                if (powerInfo.isMcuWithSmps()) {
                	step1 = new PowerStepSmps((PowerStep) step1, stepDialog1.getModeSmps());
                }
                return step1;
        }
    }
}
