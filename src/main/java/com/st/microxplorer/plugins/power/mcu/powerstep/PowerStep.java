/*
 * Models one step of a power-consumption sequence: supply voltage, power range, memory, clock and
 * CPU settings, peripherals and performance figures on top of the shared step values. An instance
 * is filled entirely through the constructor and then only read. serialize turns it into one
 * comma-separated line, toString gives a labelled form, and equals and hashCode cover every field
 * including those of AbstractPowerStep. Subclasses in this package reuse the getters to write
 * their own layouts.
 */
package com.st.microxplorer.plugins.power.mcu.powerstep;

import com.st.microxplorer.plugins.power.util.SharedServices;

import java.util.ArrayList;
import java.util.List;

public class PowerStep extends AbstractPowerStep {

    /**
     * Boxed so a step can carry no voltage; serialize and toString then print the text null.
     */
    private Float vdd;

    private String memory;
    private String stepCpuFrequency;

    private String stepClockConfig;

    private String stepClockSourceFrequency; 

    private List<String> stepPeripherals;
    private float stepDmips;

    private String stepVoltageSource;
    private String stepTaMax;
    private String stepCategory;

    /**
     * Passed in as pScale and read through getStepScale, so the field name and the accessor name
     * differ.
     */
    private String powerRange;

    public PowerStep(int number, String step, Float pVdd, String pScale, String pMemory, String stepFrequency, String pstepClockConfig, String p_stepClockSourceFrequency, List<String> peripherals,
            String user, String current, String duration, float dmips, String pStepVoltageSource, String pStepTaMax, String pStepCategory) {
        // The constructor's argument order differs from the field order: user, current and
        // duration come after the peripherals list.
        super(number, step, user, current, duration);
        this.vdd = pVdd;
        this.powerRange = pScale;
        this.memory = pMemory;
        this.stepClockConfig = pstepClockConfig;
        this.stepClockSourceFrequency = p_stepClockSourceFrequency;
        this.stepCpuFrequency = stepFrequency;
        // The list is stored by reference, so later changes the caller makes to it show up in this
        // step, its equality and its hash.
        this.stepPeripherals = peripherals;
        this.stepDmips = dmips;
        this.stepVoltageSource = pStepVoltageSource;
        this.stepTaMax = pStepTaMax;
        this.stepCategory = pStepCategory;
    }

    public Float getStepVdd() {
        return vdd;
    }

    public String getStepScale() {
        return powerRange;
    }

    public String getStepMemory() {
        return memory;
    }

    public String getStepClockConfig() {
        return stepClockConfig;
    }

    public String getStepClockSourceFrequency() {
        return stepClockSourceFrequency;
    }

    public String getStepCpuFrequency() {
        return stepCpuFrequency;
    }

    public List<String> getStepPeripherals() {
        // Hands out a fresh copy on each call, so callers cannot alter the stored list through it;
        // the subclass copy constructors get their own list this way.
        return new ArrayList<>(stepPeripherals);
    }

    public float getStepDmips() {
        return stepDmips ;
    }

    public String getStepVoltageSource() {
        return stepVoltageSource;
    }

    public String getStepTaMax() {
        return stepTaMax;
    }

    public String getStepCategory() {
        return stepCategory ;
    }

    /**
     * Returns the step fields as a comma-separated String.
     */
    @Override
    public String serialize() {

        // Column order is number, mode, vdd, range, memory, CPU frequency, clock config, clock
        // source frequency, peripherals, user consumption, average current, duration, DMIPS,
        // voltage source, stepTaMax and category; the peripherals become one field via
        // SharedServices, a null value becomes the text null, and DMIPS prints as a float, e.g.
        // 12.5f gives 12.5.
        String stepFields = String.format("%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s", 
                stepNumber, 
                stepMode, 
                vdd,
                powerRange,
                memory,
                stepCpuFrequency,
                stepClockConfig,
                stepClockSourceFrequency,
                SharedServices.peripherListToString(stepPeripherals),
                stepUserConsumption,
                stepAverageCurrent,
                stepDuration,
                stepDmips,
                stepVoltageSource,
                stepTaMax,
                stepCategory
                );
        return stepFields;
    }

    @Override
    public String toString() {
        // Labels the same values as serialize but puts clock config and clock source frequency
        // before the CPU frequency, and the peripherals print in the list's own bracketed form.
        String stepString = String.format("PowerStep [stepNumber = %d, stepMode = %s, stepVdd = %s, stepScale = %s, stepMemory = %s, stepClockConfig = %s, stepClockSourceFrequency = %s, stepCpuFrequency = %s, stepPeripherals = %s, stepUserConsumption = %s, stepAverageCurrent = %s, stepDuration = %s, stepDmips = %s, stepVoltageSource = %s, stepTaMax = %s, stepCategory = %s]",
                stepNumber,
                stepMode,
                vdd,
                powerRange,
                memory,
                stepClockConfig,
                stepClockSourceFrequency,
                stepCpuFrequency,
                stepPeripherals,
                stepUserConsumption,
                stepAverageCurrent,
                stepDuration,
                stepDmips,
                stepVoltageSource,
                stepTaMax,
                stepCategory
                );

        return stepString;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the base hash so the shared fields count too; each field added here is also
        // compared in equals.
        int result = super.hashCode();
        result = prime * result + ((stepCategory == null) ? 0 : stepCategory.hashCode());
        result = prime * result + ((stepClockConfig == null) ? 0 : stepClockConfig.hashCode());
        result = prime * result + ((stepClockSourceFrequency == null) ? 0 : stepClockSourceFrequency.hashCode());
        result = prime * result + ((stepCpuFrequency == null) ? 0 : stepCpuFrequency.hashCode());
        // floatToIntBits matches the comparison in equals, so in both places NaN equals NaN while
        // 0.0 and -0.0 differ.
        result = prime * result + Float.floatToIntBits(stepDmips);
        result = prime * result + ((memory == null) ? 0 : memory.hashCode());
        result = prime * result + ((stepPeripherals == null) ? 0 : stepPeripherals.hashCode());
        result = prime * result + ((powerRange == null) ? 0 : powerRange.hashCode());
        result = prime * result + ((stepTaMax == null) ? 0 : stepTaMax.hashCode());
        result = prime * result + ((vdd == null) ? 0 : vdd.hashCode());
        result = prime * result + ((stepVoltageSource == null) ? 0 : stepVoltageSource.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The base check already returns false for null and for a different runtime class, so obj
        // is non-null from here on.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        PowerStep other = (PowerStep) obj;
        if (stepCategory == null) {
            if (other.stepCategory != null)
                return false;
        } else if (!stepCategory.equals(other.stepCategory))
            return false;
        if (stepClockConfig == null) {
            if (other.stepClockConfig != null)
                return false;
        } else if (!stepClockConfig.equals(other.stepClockConfig))
            return false;
        if (stepClockSourceFrequency == null) {
            if (other.stepClockSourceFrequency != null)
                return false;
        } else if (!stepClockSourceFrequency.equals(other.stepClockSourceFrequency))
            return false;
        if (stepCpuFrequency == null) {
            if (other.stepCpuFrequency != null)
                return false;
        } else if (!stepCpuFrequency.equals(other.stepCpuFrequency))
            return false;
        if (Float.floatToIntBits(stepDmips) != Float.floatToIntBits(other.stepDmips))
            return false;
        if (memory == null) {
            if (other.memory != null)
                return false;
        } else if (!memory.equals(other.memory))
            return false;
        // List equality is order-sensitive: the same peripherals in another order make two steps
        // unequal.
        if (stepPeripherals == null) {
            if (other.stepPeripherals != null)
                return false;
        } else if (!stepPeripherals.equals(other.stepPeripherals))
            return false;
        if (powerRange == null) {
            if (other.powerRange != null)
                return false;
        } else if (!powerRange.equals(other.powerRange))
            return false;
        if (stepTaMax == null) {
            if (other.stepTaMax != null)
                return false;
        } else if (!stepTaMax.equals(other.stepTaMax))
            return false;
        if (vdd == null) {
            if (other.vdd != null)
                return false;
        } else if (!vdd.equals(other.vdd))
            return false;
        if (stepVoltageSource == null) {
            if (other.stepVoltageSource != null)
                return false;
        } else if (!stepVoltageSource.equals(other.stepVoltageSource))
            return false;
        return true;
    }
}
