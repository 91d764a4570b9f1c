/*
 * Holds the five values every power step shares (its number, mode, user consumption, average
 * current and duration) and defines value equality over them, leaving the text form to subclasses
 * through serialize. The fields and constructor are package-private, so subclasses in this package
 * set and read them directly, as PowerStep.serialize does, while outside callers see only the
 * final getters.
 */
package com.st.microxplorer.plugins.power.mcu.powerstep;

public abstract class AbstractPowerStep {

    /**
     * stepNumber is the only numeric value; the others are kept as text exactly as passed in.
     */
    int stepNumber;
    String stepMode;
    String stepUserConsumption;
    String stepAverageCurrent;
    String stepDuration;

    /**
     * Nothing is checked, so any of the strings may be null; equals and hashCode below handle that
     * case.
     */
    AbstractPowerStep(int stepNumber, String stepMode, String stepUserConsumption, String stepAverageCurrent, String stepDuration) {
        this.stepNumber = stepNumber;
        this.stepMode = stepMode;
        this.stepUserConsumption = stepUserConsumption;
        this.stepAverageCurrent = stepAverageCurrent;
        this.stepDuration = stepDuration;
    }

    public final int getStepNumber() {
        return stepNumber;
    }

    public final String getStepMode() {
        return stepMode;
    }

    public final String getStepUserConsumption() {
        return stepUserConsumption;
    }

    public final String getStepAverageCurrent() {
        return stepAverageCurrent;
    }

    public final String getStepDuration() {
        return stepDuration;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((stepAverageCurrent == null) ? 0 : stepAverageCurrent.hashCode());
        result = prime * result + ((stepDuration == null) ? 0 : stepDuration.hashCode());
        result = prime * result + ((stepMode == null) ? 0 : stepMode.hashCode());
        result = prime * result + stepNumber;
        result = prime * result + ((stepUserConsumption == null) ? 0 : stepUserConsumption.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so a PowerStep and a PowerStepSmps with identical
        // shared values are never equal.
        if (getClass() != obj.getClass())
            return false;
        AbstractPowerStep other = (AbstractPowerStep) obj;
        if (stepAverageCurrent == null) {
            if (other.stepAverageCurrent != null)
                return false;
        } else if (!stepAverageCurrent.equals(other.stepAverageCurrent))
            return false;
        if (stepDuration == null) {
            if (other.stepDuration != null)
                return false;
        } else if (!stepDuration.equals(other.stepDuration))
            return false;
        if (stepMode == null) {
            if (other.stepMode != null)
                return false;
        } else if (!stepMode.equals(other.stepMode))
            return false;
        if (stepNumber != other.stepNumber)
            return false;
        if (stepUserConsumption == null) {
            if (other.stepUserConsumption != null)
                return false;
        } else if (!stepUserConsumption.equals(other.stepUserConsumption))
            return false;
        return true;
    }

    /**
     * Each subclass chooses its own comma-separated column layout.
     */
    public abstract String serialize();

}
