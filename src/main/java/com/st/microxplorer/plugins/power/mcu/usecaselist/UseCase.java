package com.st.microxplorer.plugins.power.mcu.usecaselist;

import com.st.microxplorer.plugins.power.mcu.AbstractUseCase;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.Traces;

/**
 * Use case definition
 */
class UseCase extends AbstractUseCase {

    /**
     * Mode
     */
    private String caseMode;

    /**
     * Temperature
     */
    Float caseTemperature;
    /**
     * Vdd
     */
    private Float caseVdd;
    /**
     * Range
     */
    private String caseRange;

    /**
     * Oscillator
     */
    private String caseOscillator;
    /**
     * Clock frequency
     */
    private int caseClockFrequency;
    /**
     * CPU frequency
     */
    private int caseCpuFrequency;
    /**
     * Fetch type
     */
    private String caseFetchType;

    /**
     * Kept as a primitive float, so the constructors that take a Float unbox it, and a null there
     * throws NullPointerException.
     */
    private float caseIddaConsumption;

    /**
     * Vdda voltage
     */
    private Float caseVdda;

    /**
     * IddCore (STM32MP1 only)
     */
    private Float caseIddCore;

    /**
     * Use case constructor
     *
     * @param mode             mode
     * @param vdd              vdd
     * @param range            range
     * @param oscillator       oscillator
     * @param clockFrequency   clock frequency
     * @param cpuFrequency     CPU frequency
     * @param fetchType        fetch type
     * @param consumption      consumption
     * @param iddaCconsumption Idda consumption
     * @param vdda             vdda voltage
     * @param category         data category
     */
    public UseCase(String mode, Float vdd, String range, String oscillator, int clockFrequency,
                   int cpuFrequency, String fetchType, Float consumption, Float iddaCconsumption, Float vdda, String category) {
        // This constructor always marks the use case available, and the category comes from the
        // caller.
        super(true, consumption, category);
        caseMode = mode;
        setVdd(vdd);
        caseRange = range;
        caseOscillator = oscillator;
        caseClockFrequency = clockFrequency;
        caseCpuFrequency = cpuFrequency;
        caseFetchType = fetchType;
        // Unboxes the Float argument, so a null iddaCconsumption fails here.
        setCaseIddaConsumption(iddaCconsumption);
        setVdda(vdda);

    }

    /**
     * Use case constructor
     *
     * @param mode             mode
     * @param vdd              vdd
     * @param range            range
     * @param oscillator       oscillator
     * @param clockFrequency   clock frequency
     * @param cpuFrequency     CPU frequency
     * @param fetchType        fetch type
     * @param consumption      consumption
     * @param iddaCconsumption Idda consumption
     * @param vdda             vdda voltage
     * @param category         data category
     * @param iddCore          IddCore for STM32MPU
     */
    public UseCase(String mode, Float vdd, String range, String oscillator, int clockFrequency,
                   int cpuFrequency, String fetchType, Float consumption, Float iddaCconsumption, Float vdda, String category, Float iddCore) {
        super(true, consumption, category);
        caseMode = mode;
        setVdd(vdd);
        caseRange = range;
        caseOscillator = oscillator;
        caseClockFrequency = clockFrequency;
        caseCpuFrequency = cpuFrequency;
        caseFetchType = fetchType;
        setCaseIddaConsumption(iddaCconsumption);
        // iddCore is stored only when the current series is STM32MP1. For any other series
        // caseIddCore stays null, whatever value is passed in.
        if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
            caseIddCore = iddCore;
        }
        setVdda(vdda);

    }

    /**
     * Constructor of a use case
     *
     * @param available        is use case available
     * @param mode             use case power mode
     * @param vdd              use case supply voltage
     * @param range            use case range
     * @param oscillator       use case clock source
     * @param clockFrequency   use case clock freq
     * @param cpuFrequency     use case cpu freq
     * @param fetchType        use case flash fetch type
     * @param consumption      use case MCU consumption(IDD)
     * @param iddaConsumption  use case analog consumption(IDDA)
     * @param vdda             use case analog peripherals supply voltage(VDDA)
     */
    public UseCase(boolean available, String mode, Float vdd, String range, String oscillator, int clockFrequency,
                   int cpuFrequency, String fetchType, float consumption, float iddaConsumption, Float vdda) {
        // The category is fixed to "DatasheetAndPCC" here and availability comes from the caller,
        // unlike the other constructors.
        super(available, consumption, "DatasheetAndPCC");
        caseMode = mode;
        setVdd(vdd);
        caseRange = range;
        caseOscillator = oscillator;
        caseClockFrequency = clockFrequency;
        caseCpuFrequency = cpuFrequency;
        caseFetchType = fetchType;
        caseIddaConsumption = iddaConsumption;
        setVdda(vdda);

        // toString runs only after every field is assigned, so the trace shows the finished use
        // case.
        Traces.debugTrace(this.toString());
    }


    /**
     * Get mode case
     *
     * @return the caseMode
     */
    public String getMode() {
        return this.caseMode;
    }


    /**
     * Set mode case
     *
     * @param mode the caseMode to set
     */
    public void setMode(String mode) {
        this.caseMode = mode;
    }


    /**
     * Get range case
     *
     * @return the caseRange
     */
    public String getRange() {
        return this.caseRange;
    }


    /**
     * Set range case
     *
     * @param range the caseRange to set
     */
    public void setRange(String range) {
        this.caseRange = range;
    }


    /**
     * Get oscillator case
     *
     * @return the caseOscillator
     */
    public String getOscillator() {
        return this.caseOscillator;
    }

    /**
     * Set oscillator case
     *
     * @param oscillator the caseOscillator to set
     */
    public void setOscillator(String oscillator) {
        this.caseOscillator = oscillator;
    }

    /**
     * Get clock frequency case
     *
     * @return the caseClockFrequency
     */
    public int getClockFrequency() {
        return this.caseClockFrequency;
    }


    /**
     * Set clock frequency case
     *
     * @param clockFrequency the caseClockFrequency to set
     */
    public void setClockFrequency(int clockFrequency) {
        this.caseClockFrequency = clockFrequency;
    }

    /**
     * Get CPU frequency case
     *
     * @return the caseCpuFrequency
     */
    public Integer getCpuFrequency() {
        // The int is autoboxed, so this never returns null.
        return this.caseCpuFrequency;
    }


    /**
     * Set CPU frequency case
     *
     * @param cpuFrequency the caseCpuFrequency to set
     */
    public void setCpuFrequency(int cpuFrequency) {
        this.caseCpuFrequency = cpuFrequency;
    }


    /**
     * Get fetch type case
     *
     * @return the caseFetchType
     */
    public String getFetchType() {
        return this.caseFetchType;
    }


    /**
     * Set fetch type case
     *
     * @param fetchType the caseFetchType to set
     */
    public void setFetchType(String fetchType) {
        this.caseFetchType = fetchType;
    }


    /**
     * @return the caseIddaConsumption
     */
    public float getCaseIddaConsumption() {
        return this.caseIddaConsumption;
    }

    /**
     * @param caseIddaConsumption the caseIddaConsumption to set
     */
    private void setCaseIddaConsumption(float caseIddaConsumption) {
        this.caseIddaConsumption = caseIddaConsumption;
    }


    /**
     * @return the caseVdd
     */
    public Float getVdd() {
        return this.caseVdd;
    }

    /**
     * @param caseVdd the caseVdd to set
     */
    public void setVdd(Float caseVdd) {
        this.caseVdd = caseVdd;
    }


    /**
     * @return the caseVdda
     */
    public Float getVdda() {
        return this.caseVdda;
    }


    /**
     * @param caseVdda the caseVdda to set
     */
    private void setVdda(Float caseVdda) {
        this.caseVdda = caseVdda;
    }


    /**
     * Use case to string
     *
     * @return the string of UseCase
     */
    @Override
    public String toString() {
        return "[Mode = " + this.caseMode + ", Vdd = " + this.caseVdd + ", Range = " + this.caseRange
                + ", FetchType = " + this.caseFetchType + ", CpuFrequency = " + this.caseCpuFrequency
                + ", Oscillator = " + this.caseOscillator + ", caseClockFrequency = " + this.caseClockFrequency
                + ", Consumption = " + this.caseConsumption + ", IddaConsumption = " + this.caseIddaConsumption
                + ", Vdda = " + this.caseVdda + ", Category = " + this.caseCategory
                + ", isAvailable = " + this.isAvailable + ", Temperature = " + this.caseTemperature + "]";
    }


    /**
     * Print Consumption value and vdda associated
     *
     * @return a string with Consumption value and vdda associated
     */
    public String print() {
        return "UseCase [caseCpuFrequency = " + caseCpuFrequency + ", caseOscillator = " + caseOscillator
                + ", caseClockFrequency = " + caseClockFrequency + ", caseConsumption = " + this.caseConsumption
                + ", caseIddaConsumption = " + this.caseIddaConsumption + ", caseVdda = " + this.caseVdda + "]";
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals. caseConsumption and the category are left out of both,
        // so use cases that differ only in those hash and compare as equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + caseClockFrequency;
        result = prime * result + caseCpuFrequency;
        result = prime * result + ((caseFetchType == null) ? 0 : caseFetchType.hashCode());
        // The float is compared by its bit pattern, so equals and hashCode agree on NaN and on
        // -0.0 versus 0.0.
        result = prime * result + Float.floatToIntBits(caseIddaConsumption);
        result = prime * result + ((caseMode == null) ? 0 : caseMode.hashCode());
        result = prime * result + ((caseOscillator == null) ? 0 : caseOscillator.hashCode());
        result = prime * result + ((caseRange == null) ? 0 : caseRange.hashCode());
        result = prime * result + ((caseTemperature == null) ? 0 : caseTemperature.hashCode());
        result = prime * result + ((caseVdd == null) ? 0 : caseVdd.hashCode());
        result = prime * result + ((caseVdda == null) ? 0 : caseVdda.hashCode());
        result = prime * result + (isAvailable ? 1231 : 1237);
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match means a UseCase never equals a UseCaseH7Mp1 built with the same
        // values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        UseCase other = (UseCase) obj;
        if (caseClockFrequency != other.caseClockFrequency) {
            return false;
        }
        if (caseCpuFrequency != other.caseCpuFrequency) {
            return false;
        }

        if (caseFetchType == null) {
            if (other.caseFetchType != null) {
                return false;
            }
        } else if (!caseFetchType.equals(other.caseFetchType)) {
            return false;
        }

        if (Float.floatToIntBits(caseIddaConsumption) != Float.floatToIntBits(other.caseIddaConsumption)) {
            return false;
        }

        if (caseMode == null) {
            if (other.caseMode != null) {
                return false;
            }
        } else if (!caseMode.equals(other.caseMode)) {
            return false;
        }

        if (caseOscillator == null) {
            if (other.caseOscillator != null) {
                return false;
            }
        } else if (!caseOscillator.equals(other.caseOscillator)) {
            return false;
        }
        if (caseRange == null) {
            if (other.caseRange != null) {
                return false;
            }
        } else if (!caseRange.equals(other.caseRange)) {
            return false;
        }

        // caseTemperature is package-visible and has no constructor parameter, so two use cases
        // can differ here only if package code has set it.
        if (caseTemperature == null) {
            if (other.caseTemperature != null) {
                return false;
            }
        } else if (!caseTemperature.equals(other.caseTemperature)) {
            return false;
        }

        if (caseVdd == null) {
            if (other.caseVdd != null) {
                return false;
            }
        } else if (!caseVdd.equals(other.caseVdd)) {
            return false;
        }

        if (caseVdda == null) {
            if (other.caseVdda != null) {
                return false;
            }
        } else if (!caseVdda.equals(other.caseVdda)) {
            return false;
        }
        return isAvailable == other.isAvailable;
    }


}
