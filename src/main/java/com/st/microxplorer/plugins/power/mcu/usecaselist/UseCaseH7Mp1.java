package com.st.microxplorer.plugins.power.mcu.usecaselist;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.Traces;

import java.util.List;

/**
 * Extension of use case to manage H7, and MP1 simulation
 */
public class UseCaseH7Mp1 extends UseCase {

    /**
     * List of sub-domains
     */
    private List<String> subPowerModes;

    /**
     * CPU 2 frequency at this moment
     */
    private int cpu2Frequency;

    /**
     * Secondary IDD (Only used for STM32MP1 use cases)
     */
    private Float secondaryIdd;

    /**
     * Temperature at this moment
     */
    private int temperature;

    /**
     * Use case extension
     *
     * @param mode             mode
     * @param vdd              VCore
     * @param vcoreRange       range
     * @param oscillator       oscillator
     * @param clockFreq        clock frequency
     * @param cpuFreq          CPU frequency
     * @param fetchType        fetch type
     * @param consumption      consumption
     * @param iddaConsumption  Idda consumption
     * @param vdda             vdda voltage
     * @param origin           data category
     * @param domainSubModes   sub-domain power modes
     */
    public UseCaseH7Mp1(String mode, Float vdd, String vcoreRange, String oscillator, int clockFreq, int cpuFreq, String fetchType, Float consumption, Float iddaConsumption, Float vdda, String origin, List<String> domainSubModes) {
        // cpu2Frequency and temperature stay 0 and secondaryIdd stays null with this constructor.
        super(mode, vdd, vcoreRange, oscillator, clockFreq, cpuFreq, fetchType, consumption, iddaConsumption, vdda, origin);
        subPowerModes = domainSubModes;
    }

    /**
     * Use case extension
     *
     * @param mode             mode
     * @param vdd              VCore
     * @param vcoreRange       range
     * @param oscillator       oscillator
     * @param clockFreq        clock frequency
     * @param cpuFreq          CPU frequency
     * @param fetchType        fetch type
     * @param consumption      consumption
     * @param iddaConsumption  Idda consumption
     * @param vdda             vdda voltage
     * @param origin           data category
     * @param domainSubModes   sub-domain power modes
     * @param cpuFreqCpu2      the CPU frequency of the CPU2 core
     * @param temperature      Temperature at this moment
     */
    public UseCaseH7Mp1(String mode, Float vdd, String vcoreRange, String oscillator, int clockFreq, int cpuFreq, String fetchType, Float consumption, Float iddaConsumption, Float vdda, String origin, List<String> domainSubModes, int cpuFreqCpu2, int temperature) {
        super(mode, vdd, vcoreRange, oscillator, clockFreq, cpuFreq, fetchType, consumption, iddaConsumption, vdda, origin);
        subPowerModes = domainSubModes;
        cpu2Frequency = cpuFreqCpu2;
        this.temperature = temperature;
    }

    /**
     * Use case extension
     *
     * @param mode             mode
     * @param vdd              VCore
     * @param vcoreRange       range
     * @param oscillator       oscillator
     * @param clockFreq        clock frequency
     * @param cpuFreq          CPU frequency
     * @param fetchType        fetch type
     * @param consumption      consumption
     * @param iddaConsumption  Idda consumption
     * @param vdda             vdda voltage
     * @param origin           data category
     * @param domainSubModes   sub-domain power modes
     * @param cpuFreqCpu2      the CPU frequency of the CPU2 core
     * @param secondaryIdd     secondary IDD (Only used for STM32MP1 use cases)
     * @param temperature      Temperature at this moment
     */
    public UseCaseH7Mp1(String mode, Float vdd, String vcoreRange, String oscillator, int clockFreq, int cpuFreq, String fetchType, Float consumption, Float iddaConsumption, Float vdda, String origin, List<String> domainSubModes, int cpuFreqCpu2, Float secondaryIdd, int temperature) {
        // secondaryIdd is passed to the superclass as its iddCore, which keeps it only for
        // STM32MP1, and it is also stored here for every series.
        super(mode, vdd, vcoreRange, oscillator, clockFreq, cpuFreq, fetchType, consumption, iddaConsumption, vdda, origin, secondaryIdd);
        subPowerModes = domainSubModes;
        cpu2Frequency = cpuFreqCpu2;
        this.secondaryIdd = secondaryIdd;
        this.temperature = temperature;
    }

    /**
     * Get list of subdomains
     *
     * @return list of subdomains
     */
    public List<String> getSubPowerModes() {
        return subPowerModes;
    }

    /**
     * Get Cpu2 frequency
     *
     * @return Cpu2 frequency
     */
    public Integer getCpu2Frequency() {
        return cpu2Frequency;
    }

    /**
     * Set Cpu2 frequency
     *
     * @param cpu2Frequency Cpu2 frequency
     */
    public void setCpu2Frequency(int cpu2Frequency) {
        Traces.debugTrace("[UseCaseH7/setCpu2Frequency] cpu2Frequency: " + cpu2Frequency);
        this.cpu2Frequency = cpu2Frequency;
    }

    /**
     * Get the secondary IDD
     *
     * @return secondaryIdd Idd of secondary core (Only use for STM32MP1 use cases)
     */
    public Float getSecondaryIdd() {
        return this.secondaryIdd;
    }

    /**
     * Get temperature
     *
     * @return temperature
     */
    public int getTemperature() {
        return temperature;
    }


    /**
     * Set sub-domain mode
     *
     * @param domainSubModes sub-domain modes
     */
    public void setDomains(List<String> domainSubModes) {
        subPowerModes = domainSubModes;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // super.equals already demands the exact same class, so the instanceof test only adds an
        // early exit.
        if (!(o instanceof UseCaseH7Mp1)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        UseCaseH7Mp1 that = (UseCaseH7Mp1) o;
        boolean areDomainModesEquals = false;
        if (this.subPowerModes != null) {
            if (this.subPowerModes.equals(that.subPowerModes)) {
                areDomainModesEquals = true;
            }
        } else {
            if (that.subPowerModes == null) {
                areDomainModesEquals = true;
            }
        }
        boolean areCpu2FrequencyEquals = false;
        // Both branches end up as a plain equality test, so the sign of the value makes no
        // difference.
        if (this.cpu2Frequency >= 0) {
            if (this.cpu2Frequency == that.cpu2Frequency) {
                areCpu2FrequencyEquals = true;
            }
        } else {
            if (that.cpu2Frequency == this.cpu2Frequency) {
                areCpu2FrequencyEquals = true;
            }
        }
        boolean areTemperatureEquals = false;
        if (this.temperature >= 0) {
            if (this.temperature == that.temperature) {
                areTemperatureEquals = true;
            }
        } else {
            if (that.temperature == this.temperature) {
                areTemperatureEquals = true;
            }
        }

        boolean result = false;
        // Which fields count depends on the current series. STM32MP1 compares sub-modes, CPU2
        // frequency and temperature. Other dual-core types compare sub-modes and CPU2 frequency,
        // and any other type compares sub-modes only. The result can change if the series changes
        // while use cases are stored in hashed collections.
        if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
            result = areDomainModesEquals && areCpu2FrequencyEquals && areTemperatureEquals;
        } else {
            if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
                result = areDomainModesEquals && areCpu2FrequencyEquals;
            } else {
                result = areDomainModesEquals;
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // cpu2Frequency and temperature feed the hash only on series where equals compares them.
        int result = super.hashCode();
        result = 31 * result + (subPowerModes != null ? subPowerModes.hashCode() : 0);
        boolean isMp1 = PowerInfo.getPowerInfo().getSeries().equals("STM32MP1");
        if (isMp1 || PowerInfo.getPowerInfo().isDualCoreMcuType()) {
            result = 31 * result + cpu2Frequency;
        }
        if (isMp1) {
            result = 31 * result + temperature;
        }
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "[Mode = " + this.getMode() + ", Vdd = " + this.getVdd() + ", Range = " + this.getRange()
                + ", FetchType = " + this.getFetchType() + ", subPowerModes = " + this.subPowerModes + ", Temperature = " + this.temperature
                + ", Oscillator = " + this.getOscillator() + ", CpuFrequency = " + this.getCpuFrequency()
                + ", Cpu2Frequency = " + this.cpu2Frequency + ", ClockFrequency = " + this.getClockFrequency()
                + ", Consumption = " + this.caseConsumption + ", IddaConsumption = " + this.getCaseIddaConsumption()
                + ", Vdda = " + this.getVdda() + ", Category = " + this.caseCategory
                + ", isAvailable = " + this.isAvailable + "]";
    }
}
