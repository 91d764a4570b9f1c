/*
 * Adds a single SMPS mode value to a power step and writes it third in the serialized line, right
 * after the step mode. The mode takes part in toString, equals and hashCode alongside every
 * inherited field. A step is built either from the full argument list or by copying an existing
 * PowerStep and adding the mode.
 */
package com.st.microxplorer.plugins.power.mcu.powerstep;

import com.st.microxplorer.plugins.power.util.SharedServices;

import java.util.List;

public class PowerStepSmps extends PowerStep {

    private String smpsMode ;

    public PowerStepSmps(int number, String step, Float pVdd, String pScale, String pMemory, String stepFrequency, String pstepClockConfig, String p_stepClockSourceFrequency, List<String> peripherals,
            String user, String current, String duration, float dmips, String pStepVoltageSource, String pStepTaMax, String pStepCategory, String smpsMode) {
        super(number, step, pVdd, pScale, pMemory, stepFrequency , pstepClockConfig, p_stepClockSourceFrequency, peripherals,
                user, current, duration, dmips, pStepVoltageSource, pStepTaMax, pStepCategory);
        this.smpsMode = smpsMode;
    }
    
    /**
     * Copies through the getters, so the new step gets its own copy of the peripherals list rather
     * than sharing simpleStep's.
     */
    public PowerStepSmps(PowerStep simpleStep, String smpsMode) {
        super(simpleStep.getStepNumber(), simpleStep.getStepMode(), simpleStep.getStepVdd(), simpleStep.getStepScale(), simpleStep.getStepMemory(),
                simpleStep.getStepCpuFrequency(), simpleStep.getStepClockConfig(), simpleStep.getStepClockSourceFrequency(), simpleStep.getStepPeripherals(),
                simpleStep.getStepUserConsumption(), simpleStep.getStepAverageCurrent(), simpleStep.getStepDuration(), simpleStep.getStepDmips(),
                simpleStep.getStepVoltageSource(), simpleStep.getStepTaMax(), simpleStep.getStepCategory());
        this.smpsMode = smpsMode;
    }
    
    /**
     * This method will return a list of element of the {@link PowerStepSmps} with separator ,.
     *
     * @return the list of element separated by , on String
     */
    @Override
    public String serialize() {
        // 17 values: number, mode and SMPS mode, then the remaining PowerStep columns in their
        // usual order from vdd to category.
        return String.format("%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                getStepNumber(),
                getStepMode(),
                getSmpsMode(),
                getStepVdd(),
                getStepScale(),
                getStepMemory(),
                getStepCpuFrequency(),
                getStepClockConfig(),
                getStepClockSourceFrequency(),
                SharedServices.peripherListToString(getStepPeripherals()),
                getStepUserConsumption(),
                getStepAverageCurrent(),
                getStepDuration(),
                getStepDmips(),
                getStepVoltageSource(),
                getStepTaMax(),
                getStepCategory());
    }

    @Override
    public String toString() {
        // Appended after the parent's closing bracket, e.g. PowerStep [stepNumber = 1, ...],
        // smpsMode = X; a null mode prints as null.
        return String.format ("%s, smpsMode = %s", super.toString(), smpsMode) ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Null and other classes fail here before any field is compared; the inherited check then
        // compares all PowerStep fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PowerStepSmps that = (PowerStepSmps) o;

        // Two null modes count as equal, in line with hashCode treating a null mode as 0.
        return smpsMode != null ? smpsMode.equals(that.smpsMode) : that.smpsMode == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (smpsMode != null ? smpsMode.hashCode() : 0);
        return result;
    }
    
    public String getSmpsMode() {
        return smpsMode ;
    }



}
