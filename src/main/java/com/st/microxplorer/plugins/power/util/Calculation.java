/*
 * Static helpers for power-sequence figures: duration-weighted averages of current, ambient
 * temperature and DMIPS, list minimum and maximum, decimal rounding, battery-life hours, and
 * linear interpolation of consumption between two frequencies. The weighted averages all follow
 * one pattern. Values and durations are paired by index, and the sum of value times duration is
 * divided by the summed duration, so the duration list must be at least as long as the value list.
 * No method keeps state, so they can be called in any order.
 */
package com.st.microxplorer.plugins.power.util;

import java.util.List;

public final class Calculation {
    
    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private Calculation() {
        throw new AssertionError();
    }
    
    
    /**
     * Each Float goes through its decimal string into a double before the multiply, so the sums
     * are kept in double. Example: currents [2, 4] with durations [1, 3] give (2*1 + 4*3) / 4 =
     * 3.5. An empty list leaves 0/0, which is NaN after the cast.
     */
    public static float averageCurrentResultOnLists(final List<Float> consumptionList,
            final List<Float> durationList) {
        
        if (consumptionList == null) {
            throw new IllegalArgumentException("Null consumptionList passed as argument of"
                    + " Calculation.averageCurrentResultOnLists");
        }
        
        double result = 0;
        double timeTotal = 0;
        int listSize = consumptionList.size();
        for (int index = 0; index < listSize; index++) {
            String value = consumptionList.get(index).toString();
            String timeValue = durationList.get(index).toString();
            double timeResult = Double.parseDouble(timeValue);
            timeTotal = timeTotal + timeResult;
            result = result + (Double.parseDouble(value) * timeResult);
        }
        double averageCurrent = result / timeTotal;
        return (float) averageCurrent;
    }
    
    /**
     * Same weighted mean as the list version, but summed in float; entries are paired by index up
     * to the length of consumptionList.
     */
    public static float averageCurrentResulOnArrays(final float[] consumptionList,
            final float[] durationList) {
        float result = 0;
        float timeTotal = 0;
        for (int index = 0; index < consumptionList.length; index++) {
            float value = consumptionList[index];
            float timeResult = durationList[index];
            timeTotal = timeTotal + timeResult;
            result = result + (value * timeResult);
        }
        float averageCurrent = result / timeTotal;
        return averageCurrent;
    }
    
    /**
     * Duration-weighted mean of the maximum ambient temperatures, computed through double sums
     * exactly as averageCurrentResultOnLists does.
     */
    public static float averageTaMaxResult(final List<Float> taMaxList,
            final List<Float> durationList) {
        
        double result = 0;
        double timeTotal = 0;
        int listSize = taMaxList.size();
        for (int index = 0; index < listSize; index++) {
            String value = taMaxList.get(index).toString();
            String timeValue = durationList.get(index).toString();
            double timeResult = Double.parseDouble(timeValue);
            timeTotal = timeTotal + timeResult;
            result = result + (Double.parseDouble(value) * timeResult);
        }
        double averageTaMax = result / timeTotal;
        return (float) averageTaMax;
    }
    
    public static float minFloatInList(final List<Float> floatList) {
        if (floatList == null) {
            throw new IllegalArgumentException("Null minFloatInList passed as argument of "
                    + "Calculation.minFloatInList");
        }
        // An empty list returns 0; otherwise the scan is seeded with the first element, and
        // re-reading index 0 in the loop does not change the result.
        float minFloat = 0;
        int listSize = floatList.size();
        if (listSize > 0) {
            minFloat = floatList.get(0);
            for (int index = 0; index < listSize; index++) {
                float currentValue = floatList.get(index);
                if (currentValue < minFloat) {
                    minFloat = currentValue;
                }
            }
        }
        return minFloat;
    }
    
    public static float maxFloatInList(final List<Float> floatList) {
        // Mirrors minFloatInList: 0 for an empty list, otherwise the largest element.
        float maxFloat = 0;
        int listSize = floatList.size();
        if (listSize > 0) {
            maxFloat = floatList.get(0);
            for (int index = 0; index < listSize; index++) {
                float currentValue = floatList.get(index);
                if (currentValue > maxFloat) {
                    maxFloat = currentValue;
                }
            }
        }
        return maxFloat;
    }
    
    /**
     * Scales by 10^places, rounds with Math.round (halves go toward positive infinity) and scales
     * back: round(3.14159, 2) goes 314.159, then 314, then 3.14.
     */
    public static double round(final double valueToRound, final int numberOfDecimalPlaces) {
        
        double multipicationFactor = Math.pow(10, numberOfDecimalPlaces);
        return Math.round(valueToRound * multipicationFactor) / multipicationFactor;
    }
    
    /**
     * Returns the plain sum of all durations; nothing here divides it by the count.
     */
    public static float averageTimeResult(final List<Float> timeList) {
        float timeTotal = 0;
        int listSize = timeList.size();
        for (int index = 0; index < listSize; index++) {
            timeTotal = timeTotal + timeList.get(index);
        }
        return timeTotal;
    }
    
    public static boolean isPowerModeWithDmips(final String powerMode) {
        boolean powerModeWithDmips = false;
        // Substring test, so any mode name containing upper-case RUN counts.
        if (powerMode.contains("RUN")) {
            powerModeWithDmips = true;
        }
        return powerModeWithDmips;
    }
    
    
    public static boolean isFetchTypeOrOscillatorWithDmips(final String fetchType,
            final String oscillator) {
        
        boolean fetchTypeOrOscillatorWithDmips = false;
        // True when the fetch type contains FLASH and the oscillator text contains ART preceded by
        // a space, or whenever the fetch type contains SRAM2; all tests are case-sensitive.
        if ((fetchType.contains("FLASH") && oscillator.contains(" ART")) || (fetchType
                .contains("SRAM2"))) {
            fetchTypeOrOscillatorWithDmips = true;
        }
        return fetchTypeOrOscillatorWithDmips;
    }
    
    
    public static float capF1Dmips(final float stepDmips) {
        float cappedStepDmips = stepDmips;
        
        // Values above 61 are clamped to 61; anything at or below passes unchanged.
        if (stepDmips > 61f) {
            cappedStepDmips = 61f;
        }
        return cappedStepDmips;
    }
    
    /**
     * Time-weighted mean of dmipsFactor times CPU MHz over the steps whose factor is positive.
     * Other steps are left out of both the sum and the total time. Example: (1.25, 80 MHz, 10) and
     * (0, 16 MHz, 30) give 1.25*80*10 / 10 = 100.
     */
    public static float calculateAverageDmips(final List<Float> dmipsFactorList,
            final List<Float> sequenceTimeList, final List<Float> cpuFrequencyMHzList) {
        
        if (dmipsFactorList == null) {
            throw new IllegalArgumentException("Null dmipsList passed as argument of"
                    + " Calculation.averageDMIPSResult");
        }
        if (sequenceTimeList == null) {
            throw new IllegalArgumentException("Null sequenceTimeList passed as argument of"
                    + " Calculation.averageDMIPSResult");
        }
        if (cpuFrequencyMHzList == null) {
            throw new IllegalArgumentException("Null cpuFrequencyMHzList passed as argument of"
                    + " Calculation.averageDMIPSResult");
        }
        
        float averageDmips = 0;
        float result = 0;
        float timeTotal = 0;
        int listSize = dmipsFactorList.size();
        for (int index = 0; index < listSize; index++) {
            float dmipsFactor = dmipsFactorList.get(index);
            if (dmipsFactor > 0) {
                float timeResult = sequenceTimeList.get(index);
                timeTotal = timeTotal + timeResult;
                result = result + (dmipsFactor * cpuFrequencyMHzList.get(index) * timeResult);
            }
        }
        // When no step has a positive factor, the division is skipped and the average stays 0.
        if (timeTotal > 0) {
            averageDmips = result / timeTotal;
        }
        return averageDmips;
    }
    
    /**
     * Capacity is scaled by 1e6 into the nAh unit its variable names, so with currents in nA the
     * quotient is in hours. Example: capacity 1000 and coefficient 0.72 give a self-discharge of
     * 1e9 * 0.72 / 100 / 720 = 10000, and an average of 1e6 yields 1e9 / 1010000 ≈ 990 hours.
     */
    public static float getBatteryLifeEstimation(float  batteryCapacity,final float
            batteryDischargeCoefficient,final float sequenceAverageCurrent) {
        
        float batteryCapacitynAh = batteryCapacity * (float)  1e6;
        
        float lifeEstimation =  batteryCapacitynAh / (sequenceAverageCurrent +
                (getCurrentSunkPerHourForSelfDischarge(batteryCapacitynAh,
                        batteryDischargeCoefficient)));
        return lifeEstimation;
        
    }
    
    /**
     * Expects the capacity already scaled by getBatteryLifeEstimation and returns a current in the
     * same scale per hour.
     */
    private static float getCurrentSunkPerHourForSelfDischarge(final float batteryCapacity,
            final   float batterySelfDischargeCoefficient) {
        // percentage of the capacity spread over 24 h * 30 days
        float selfDischargeCurrentSunk = ((batteryCapacity * batterySelfDischargeCoefficient / 100)
                / (24 * 30));
        return selfDischargeCurrentSunk;
    }
    
    
    /**
     * Interpolates linearly through (freq1, c1) and (freq2, c2): b is the value at frequency 0 and
     * a is the slope, taken from c1 = a*freq1 + b. Both branches give the same intercept, with the
     * subtraction ordered so the divisor is positive. Example: (10, 2.0) and (20, 3.0) give b =
     * (40 - 30) / 10 = 1 and a = 0.1, so frequency 15 returns 2.5.
     */
    public static float computeInterpolatedConsumption(final int freq1, final int freq2,
            final float c1, final float c2, final float frequency) {
        Traces.debugTrace("computeInterpolatedConsumption: " + freq1 + "  " + freq2);
        float b;
        if (freq2 > freq1)
        {
            b = (freq2 * c1 - freq1 * c2) / (freq2 - freq1);
        }
        else
        {
            b = (freq1 * c2 - freq2 * c1) / (freq1 - freq2);
        }
        
        float a = (c1 - b) / (float) freq1;
        return a * frequency + b;
    }
    
}
