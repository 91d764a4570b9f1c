/*
 * Holds the BLE radio consumption figures for one mode, power level, SMPS flag and VDD, and turns
 * them into average current for a connection interval cI and a transmit time. Callers first call
 * calculateaConstant and calculatecConstant, which set the two derived constants from the transmit
 * payload. A calculateTotalAverageStopN method then adds the radio-on charge to the stop-mode
 * charge for the rest of the interval, scales the sum by eConstant and divides by cI. If the two
 * calculate methods are skipped, aConstant and cConstant keep the 0 set by the constructor.
 */
package com.st.microxplorer.plugins.power.mcu.rf;

import com.st.microxplorer.plugins.power.util.Traces;

import java.io.Serializable;

public class BleConsumption implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Payload baseline, 6, subtracted from txPayload in both constant formulas and from txTime in
     * the radio-on term.
     */
    private static int minPayload = 6;

    private String mode;
    private String powerLevel;
    private boolean smps;

    private float vdd;

    private String aFormula;
    private float bConstant;
    private String cFormula;
    private float dConstant;
    private float eConstant;

    private float stop0;
    private float stop1;
    private float stop2;
    private float peak;

    /**
     * These four coefficients feed only the two formula branches, so they matter only when the
     * formula strings select those branches.
     */
    private float aCoefficient;
    private float bCoefficient;
    private float cCoefficient;
    private float dCoefficient;

    /**
     * Derived values, set to 0 by the constructor and replaced only by calculateaConstant and
     * calculatecConstant.
     */
    private float aConstant;
    private float cConstant;

    public BleConsumption(String mode, String powerLevel, boolean smps,
            float vdd,
            String aFormula, float bConstant, String cFormula,
            float dConstant, float eConstant,
            float stop0,
            float stop1,
            float stop2,
            float peak, float aCoefficient, float bCoefficient, float cCoefficient, float dCoefficient) {
        super();
        this.mode = mode;
        this.powerLevel = powerLevel;
        this.smps = smps;
        this.vdd = vdd;
        this.bConstant = bConstant;
        this.aFormula = aFormula;
        this.cFormula = cFormula;
        this.dConstant = dConstant;
        this.eConstant = eConstant;
        this.stop0 = stop0;
        this.stop1 = stop1;
        this.stop2 = stop2;
        this.peak = peak;
        this.aCoefficient = aCoefficient;
        this.bCoefficient = bCoefficient;
        this.cCoefficient = cCoefficient;
        this.dCoefficient = dCoefficient;
        this.aConstant = 0.0f;
        this.cConstant = 0.0f;
    }

    public String getMode() {
        return mode;
    }

    public String getPowerLevel() {
        return powerLevel;
    }

    public boolean isSmps() {
        return smps;
    }

    public float getVdd() {
        return vdd;
    }

    public float getPeak() {
        return peak;
    }

    /**
     * If aFormula is the literal "aFormula", the value is computed; for example, with aCoefficient
     * 1, cI 100, bCoefficient 2, cCoefficient 0.5, txPayload 10, dCoefficient 1 and dConstant 2,
     * (100 + 2) * 0.5 - (10 - 6) * 1 * 2 gives 43.
     */
    public void calculateaConstant(float cI, int txPayload) {
        if (aFormula.equals("aFormula")) {
            Traces.debugTrace("[BleConsumption/calculateaConstant] aFormula");
            aConstant = (aCoefficient*cI + bCoefficient)*cCoefficient - (txPayload - minPayload)*dCoefficient*dConstant;
        } else if (!aFormula.isEmpty()) {
            // Any other non-empty text is taken as a fixed number, and Float.parseFloat throws
            // NumberFormatException if it is not one.
            aConstant = Float.parseFloat(aFormula);
        } else {
            aConstant = 0.0f;
        }
    }

    /**
     * Same three-way choice as calculateaConstant; for example, txPayload 10, aCoefficient 1,
     * bCoefficient 2 and dConstant 2 give 10 + 2 - 12 = 0.
     */
    public void calculatecConstant(int txPayload) {
        if (cFormula.equals("cFormula")) {
            cConstant = txPayload*aCoefficient + bCoefficient - dConstant*minPayload;
        } else if (!cFormula.isEmpty()) {
            cConstant = Float.parseFloat(cFormula);
        } else {
            cConstant = 0.0f;
        }
    }

    /**
     * The result is ((aConstant + bConstant * (txTime - 6)) + stop2 * (cI - (cConstant + txTime *
     * dConstant))) * eConstant / cI; a cI of 0 makes the float division yield Infinity or NaN, not
     * an exception.
     */
    public float calculateTotalAverageStop2Consumption(float cI, float txTime) {
        float result = ((calculateBleOnConsumption(txTime) + calculateBleOffStop2Consumption(cI, txTime)) * eConstant)/cI;
        Traces.debugTrace("[BleConsumption/calculateTotalAverageStop2Consumption] result: " + result);
        return result;
    }

    public float calculateTotalAverageStop1Consumption(float cI, float txTime) {
        float result = ((calculateBleOnConsumption(txTime) + calculateBleOffStop1Consumption(cI, txTime)) * eConstant)/cI;
        Traces.debugTrace("[BleConsumption/calculateTotalAverageStop1Consumption] result: " + result);
        return result;
    }

    public float calculateTotalAverageStop0Consumption(float cI, float txTime) {
        float result = ((calculateBleOnConsumption(txTime) + calculateBleOffStop0Consumption(cI, txTime)) * eConstant)/cI;
        Traces.debugTrace("[BleConsumption/calculateTotalAverageStop0Consumption] result: " + result);
        return result;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Radio-on part: aConstant plus bConstant for each unit of txTime above the baseline of 6.
     */
    private float calculateBleOnConsumption(float txTime) {

        return (aConstant+(bConstant*(txTime-minPayload)));

    }

    private float calculateBleOffStop2Consumption(float cI, float txTime) {

        return (stop2*calculatePartOfBleOffStopConsumption(cI, txTime));

    }

    private float calculateBleOffStop1Consumption(float cI, float txTime) {

        return (stop1*calculatePartOfBleOffStopConsumption(cI, txTime));

    }

    private float calculateBleOffStop0Consumption(float cI, float txTime) {

        return (stop0*calculatePartOfBleOffStopConsumption(cI, txTime));

    }

    /**
     * Time left in the interval for the stop mode: cI minus cConstant and the transmit time scaled
     * by dConstant; the three stop variants multiply this by their own stop current.
     */
    private float calculatePartOfBleOffStopConsumption(float cI, float txTime) {
        return (cI - (cConstant+(txTime*dConstant)));

    }

    @Override
    public String toString() {
        return "BleConsumption [mode=" + mode + ", powerLevel=" + powerLevel + ", smps=" + smps + ", vdd=" + vdd
                + ", aFormula=" + aFormula + ", bConstant=" + bConstant + ", cFormula=" + cFormula + ", dConstant="
                + dConstant + ", eConstant=" + eConstant + ", stop2=" + stop2 + ", peak=" + peak + ", aCoefficient="
                + aCoefficient + ", bCoefficient=" + bCoefficient + ", cCoefficient=" + cCoefficient + ", dCoefficient="
                + dCoefficient + "]";
    }
}
