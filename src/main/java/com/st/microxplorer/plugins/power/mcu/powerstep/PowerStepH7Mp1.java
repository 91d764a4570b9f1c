/*
 * Extends a power step with settings for multi-domain and dual-core parts: a list of sub power
 * modes, a second CPU frequency, a peripheral set per core and a secondary current value.
 * Constructors come in pairs taking the sub modes either as a list or as three separate strings,
 * plus three that copy every value out of an existing PowerStep through its getters. serialize
 * asks the global PowerInfo which of three column layouts to write, so the output depends on what
 * PowerInfo reports at call time, not on how the step was built. Equality adds only the sub power
 * modes to the inherited comparison.
 */
package com.st.microxplorer.plugins.power.mcu.powerstep;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * PowerStep class for H7/MP1
 */
public class PowerStepH7Mp1 extends PowerStep {

    /**
     * serialize reads entries 0, 1 and 2 unconditionally, so this must hold at least three
     * entries; the three-string constructors always build exactly three.
     */
    private List<String> subPowerModes;
    /**
     * Left null by the constructors without core sets; both sets are written last in the dual-core
     * layouts and are returned without copying.
     */
    private Set<String> core1Ips;
    private Set<String> core2Ips; //Peripheral of Core2
    /**
     * Null unless a constructor taking cpu2Frequency is used; only the dual-core layouts write it,
     * right after the first CPU frequency.
     */
    private String cpu2Frequency;
    /**
     * Set only by the constructors that take secondaryIdd; otherwise null.
     */
    private String secondaryIdd; //Only serialized on MP1
    
    /**
     * The list is kept by reference, and the core sets, cpu2Frequency and secondaryIdd stay null.
     */
    public PowerStepH7Mp1(int number, String step, Float pVdd, String pScale, String pMemory, String stepFrequency, String pstepClockConfig, String p_stepClockSourceFrequency, List<String> peripherals,
            String user, String current, String duration, float dmips, String pStepVoltageSource, String pStepTaMax, String pStepCategory, List<String> subPowerModes) {
        super(number, step, pVdd, pScale, pMemory, stepFrequency , pstepClockConfig, p_stepClockSourceFrequency, peripherals,
                user, current, duration, dmips, pStepVoltageSource, pStepTaMax, pStepCategory);
        this.subPowerModes = subPowerModes;
    }

    /**
     * cpu2Frequency sits after the first CPU frequency in the argument list but is kept in this
     * class rather than passed up.
     */
    public PowerStepH7Mp1(int number, String step, Float pVdd, String pScale, String pMemory, String stepFrequency, String cpu2Frequency, String pstepClockConfig, String p_stepClockSourceFrequency, List<String> peripherals,
            String user, String current, String duration, float dmips, String pStepVoltageSource, String pStepTaMax, String pStepCategory, List<String> subPowerModes,
            Set<String> core1Ips, Set<String> core2Ips) {
        super(number, step, pVdd, pScale, pMemory, stepFrequency , pstepClockConfig, p_stepClockSourceFrequency, peripherals,
                user, current, duration, dmips, pStepVoltageSource, pStepTaMax, pStepCategory);
        this.subPowerModes = subPowerModes;
        this.core1Ips = core1Ips;
        this.core2Ips = core2Ips;
        this.cpu2Frequency = cpu2Frequency;
    }

    public PowerStepH7Mp1(int number, String step, Float pVdd, String pScale, String pMemory, String stepFrequency, String cpu2Frequency, String pstepClockConfig, String p_stepClockSourceFrequency, List<String> peripherals,
            String user, String current, String duration, float dmips, String pStepVoltageSource, String pStepTaMax, String pStepCategory, List<String> subPowerModes,
            Set<String> core1Ips, Set<String> core2Ips, String secondaryIdd) {
        super(number, step, pVdd, pScale, pMemory, stepFrequency , pstepClockConfig, p_stepClockSourceFrequency, peripherals,
                user, current, duration, dmips, pStepVoltageSource, pStepTaMax, pStepCategory);
        this.subPowerModes = subPowerModes;
        this.core1Ips = core1Ips;
        this.core2Ips = core2Ips;
        this.cpu2Frequency = cpu2Frequency;
        this.secondaryIdd = secondaryIdd;
    }
    
    /**
     * Builds a fixed-size three-entry list from the separate strings; entries can be replaced, but
     * add or remove throw UnsupportedOperationException.
     */
    public PowerStepH7Mp1(int number, String step, Float pVdd, String pScale, String pMemory, String stepFrequency, String pstepClockConfig, String p_stepClockSourceFrequency, List<String> peripherals,
            String user, String current, String duration, float dmips, String pStepVoltageSource, String pStepTaMax, String pStepCategory,
            String D1PMode ,String D2PMode ,String D3PMode) {
        super(number, step, pVdd, pScale, pMemory, stepFrequency , pstepClockConfig, p_stepClockSourceFrequency, peripherals,
                user, current, duration, dmips, pStepVoltageSource, pStepTaMax, pStepCategory);
        this.subPowerModes = Arrays.asList(D1PMode, D2PMode, D3PMode);
    }

    public PowerStepH7Mp1(int number, String step, Float pVdd, String pScale, String pMemory, String stepFrequency, String cpu2Frequency, String pstepClockConfig, String p_stepClockSourceFrequency, List<String> peripherals,
            String user, String current, String duration, float dmips, String pStepVoltageSource, String pStepTaMax, String pStepCategory,
            String D1PMode ,String D2PMode ,String D3PMode, Set<String> core1Ips, Set<String> core2Ips) {
        super(number, step, pVdd, pScale, pMemory, stepFrequency , pstepClockConfig, p_stepClockSourceFrequency, peripherals,
                user, current, duration, dmips, pStepVoltageSource, pStepTaMax, pStepCategory);
        this.subPowerModes = Arrays.asList(D1PMode, D2PMode, D3PMode);
        this.core1Ips = core1Ips;
        this.core2Ips = core2Ips;
        this.cpu2Frequency = cpu2Frequency;
    }
    
    public PowerStepH7Mp1(int number, String step, Float pVdd, String pScale, String pMemory, String stepFrequency, String cpu2Frequency, String pstepClockConfig, String p_stepClockSourceFrequency, List<String> peripherals,
            String user, String current, String duration, float dmips, String pStepVoltageSource, String pStepTaMax, String pStepCategory,
            String D1PMode ,String D2PMode ,String D3PMode, Set<String> core1Ips, Set<String> core2Ips,
            String secondaryIdd) {
        super(number, step, pVdd, pScale, pMemory, stepFrequency , pstepClockConfig, p_stepClockSourceFrequency, peripherals,
                user, current, duration, dmips, pStepVoltageSource, pStepTaMax, pStepCategory);
        this.subPowerModes = Arrays.asList(D1PMode, D2PMode, D3PMode);
        this.core1Ips = core1Ips;
        this.core2Ips = core2Ips;
        this.cpu2Frequency = cpu2Frequency;
        this.secondaryIdd = secondaryIdd;
    }
    
    /**
     * Copies each value out of simpleStep through its getters; the peripherals arrive as the fresh
     * copy getStepPeripherals makes, so the two steps do not share that list, while subPowerMode
     * itself is kept by reference.
     */
    public PowerStepH7Mp1(PowerStep simpleStep, List<String> subPowerMode) {
        this (
                simpleStep.getStepNumber(), 
                simpleStep.getStepMode(),
                simpleStep.getStepVdd(),
                simpleStep.getStepScale(),
                simpleStep.getStepMemory(),
                simpleStep.getStepCpuFrequency(),
                simpleStep.getStepClockConfig(),
                simpleStep.getStepClockSourceFrequency(),
                simpleStep.getStepPeripherals(),
                simpleStep.getStepUserConsumption(),
                simpleStep.getStepAverageCurrent(),
                simpleStep.getStepDuration(),
                simpleStep.getStepDmips(),
                simpleStep.getStepVoltageSource(),
                simpleStep.getStepTaMax(),
                simpleStep.getStepCategory(),
                subPowerMode) ;
    }
    
    public PowerStepH7Mp1(PowerStep simpleStep, List<String> subPowerMode, String cpu2Frequency, Set<String> core1Ips, Set<String> core2Ips) {
        this (
                simpleStep.getStepNumber(), 
                simpleStep.getStepMode(),
                simpleStep.getStepVdd(),
                simpleStep.getStepScale(),
                simpleStep.getStepMemory(),
                simpleStep.getStepCpuFrequency(),
                cpu2Frequency,
                simpleStep.getStepClockConfig(),
                simpleStep.getStepClockSourceFrequency(),
                simpleStep.getStepPeripherals(),
                simpleStep.getStepUserConsumption(),
                simpleStep.getStepAverageCurrent(),
                simpleStep.getStepDuration(),
                simpleStep.getStepDmips(),
                simpleStep.getStepVoltageSource(),
                simpleStep.getStepTaMax(),
                simpleStep.getStepCategory(),
                subPowerMode,
                core1Ips,
                core2Ips) ;
    }
    
    /**
     * Delegates to the 20-argument list constructor, which has no secondaryIdd parameter, then
     * sets it afterwards.
     */
    public PowerStepH7Mp1(PowerStep simpleStep, List<String> subPowerMode, String cpu2Frequency, Set<String> core1Ips, Set<String> core2Ips, String secondaryIdd) {
        this (
                simpleStep.getStepNumber(), 
                simpleStep.getStepMode(),
                simpleStep.getStepVdd(),
                simpleStep.getStepScale(),
                simpleStep.getStepMemory(),
                simpleStep.getStepCpuFrequency(),
                cpu2Frequency,
                simpleStep.getStepClockConfig(),
                simpleStep.getStepClockSourceFrequency(),
                simpleStep.getStepPeripherals(),
                simpleStep.getStepUserConsumption(),
                simpleStep.getStepAverageCurrent(),
                simpleStep.getStepDuration(),
                simpleStep.getStepDmips(),
                simpleStep.getStepVoltageSource(),
                simpleStep.getStepTaMax(),
                simpleStep.getStepCategory(),
                subPowerMode,
                core1Ips,
                core2Ips) ;
        this.secondaryIdd = secondaryIdd ;
    }
    
    public String getStepCpu2Frequency() {
        return cpu2Frequency;
    }

    /**
     * Returns the stored list itself, unlike getStepPeripherals, so changes through it alter this
     * step's equality and hash code.
     */
    public List<String> getSubPowerModes() {
        return subPowerModes;
    }
    
    public Set<String> getCore1PeripheralsSet() {
        return core1Ips;
    }

    public String getSecondaryIdd() {
        return secondaryIdd;
    }

    public Set<String> getCore2PeripheralsSet() {
        return core2Ips;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof would admit a subclass instance, but the inherited equals still requires the
        // exact same class.
        if (!(o instanceof PowerStepH7Mp1)) return false;
        if (!super.equals(o)) return false;

        PowerStepH7Mp1 that = (PowerStepH7Mp1) o;

        // cpu2Frequency, core1Ips, core2Ips and secondaryIdd take no part, so steps that differ
        // only in those compare equal and hash alike.
        return subPowerModes != null ? subPowerModes.equals(that.subPowerModes) : that.subPowerModes == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in only the sub power modes, matching equals.
        result = 31 * result + (subPowerModes != null ? subPowerModes.hashCode() : 0);
        return result;
    }

    /**
     * This method will return a list of element of the {@link PowerStepH7Mp1} with separator ,.
     *
     * @return the list of element separated by , on String
     */
    @Override
    public String serialize() {

        String result ;
        // The layout is decided from the global PowerInfo on every call; the step itself does not
        // record which series it was built for.
        if(PowerInfo.getPowerInfo().isDualCoreMcuType()) {
            if(PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
                // MP1 layout, 23 values: number, mode, the three sub modes, vdd, scale, memory,
                // CPU and CPU2 frequencies, clock config, clock source frequency, peripherals,
                // user consumption, average current, secondary current, duration, DMIPS, voltage
                // source, stepTaMax, category, then the core 1 and core 2 peripheral sets; a null
                // value, such as an unset cpu2Frequency, prints as the text null.
                result = String.format("%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                        getStepNumber(),
                        getStepMode(),
                        getSubPowerModes().get(0),
                        getSubPowerModes().get(1),
                        getSubPowerModes().get(2),
                        getStepVdd(),
                        getStepScale(),
                        getStepMemory(),
                        getStepCpuFrequency(),
                        getStepCpu2Frequency(),
                        getStepClockConfig(),
                        getStepClockSourceFrequency(),
                        SharedServices.peripherListToString(getStepPeripherals()),
                        getStepUserConsumption(),
                        getStepAverageCurrent(),
                        getSecondaryIdd(),
                        getStepDuration(),
                        getStepDmips(),
                        getStepVoltageSource(),
                        getStepTaMax(),
                        getStepCategory(),
                        SharedServices.peripherSetToString(getCore1PeripheralsSet()),
                        SharedServices.peripherSetToString(getCore2PeripheralsSet())) ;
            }
            else {
                // Other dual-core series: the MP1 layout without the secondary current, 22 values.
                result = String.format("%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                        getStepNumber(),
                        getStepMode(),
                        getSubPowerModes().get(0),
                        getSubPowerModes().get(1),
                        getSubPowerModes().get(2),
                        getStepVdd(),
                        getStepScale(),
                        getStepMemory(),
                        getStepCpuFrequency(),
                        getStepCpu2Frequency(),
                        getStepClockConfig(),
                        getStepClockSourceFrequency(),
                        SharedServices.peripherListToString(getStepPeripherals()),
                        getStepUserConsumption(),
                        getStepAverageCurrent(),
                        getStepDuration(),
                        getStepDmips(),
                        getStepVoltageSource(),
                        getStepTaMax(),
                        getStepCategory(),
                        SharedServices.peripherSetToString(getCore1PeripheralsSet()),
                        SharedServices.peripherSetToString(getCore2PeripheralsSet())) ;
            }
        }
        else {
            // Single-core layout, 19 values: the 16 PowerStep columns with the three sub modes
            // inserted after the mode, and no second CPU frequency or core sets.
            result = String.format("%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                    getStepNumber(),
                    getStepMode(),
                    getSubPowerModes().get(0),
                    getSubPowerModes().get(1),
                    getSubPowerModes().get(2),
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
                    getStepCategory()) ;
        }
        return result ;
    }
}
