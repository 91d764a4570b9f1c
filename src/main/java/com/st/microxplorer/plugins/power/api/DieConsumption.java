package com.st.microxplorer.plugins.power.api;

/**
 * One consumption entry of a peripheral for a set of power modes. Consumptions are in nA.
 */
public final class DieConsumption
{
    // Vcore range, null when the entry applies to every range
    private String range;
    // Consumption by MHz
    private int consumptionByMHz;
    // Clock independent consumption by MHz
    private int consumptionIndepClockByMHz;
    // Consumption not depending on the frequency
    private int globalConsumption;
    // Peripheral mode, null when the entry applies to any mode
    private String peripheralMode;

    /**
     * The attributes are the raw strings of the file, any of them may be null. A missing
     * consumption counts as 0; a present one must be an integer, otherwise NumberFormatException
     * escapes the constructor.
     */
    DieConsumption(String range, String consumptionByMHz, String consumptionIndepClockByMHz,
                   String globalConsumption, String peripheralMode)
    {
        this.range = range;
        this.consumptionByMHz = toInt(consumptionByMHz);
        this.consumptionIndepClockByMHz = toInt(consumptionIndepClockByMHz);
        this.globalConsumption = toInt(globalConsumption);
        this.peripheralMode = peripheralMode;
    }

    /**
     * A null attribute counts as 0, so an absent consumption adds nothing. Any text that is not a
     * plain integer, such as "2.5" or a value with spaces, throws NumberFormatException.
     */
    private static int toInt(String value)
    {
        return (value == null) ? 0 : Integer.parseInt(value);
    }

    public String getRange()
    {
        return range;
    }

    public int getConsumptionByMHz()
    {
        // In nA per MHz of the clock: 2500 at 24 MHz stands for 60000 nA.
        return consumptionByMHz;
    }

    public int getConsumptionIndepClockByMHz()
    {
        return consumptionIndepClockByMHz;
    }

    public int getGlobalConsumption()
    {
        return globalConsumption;
    }

    public String getPeripheralMode()
    {
        return peripheralMode;
    }

    @Override
    public String toString()
    {
        return "DieConsumption ["  +
               "range = " + range + ", " +
               "consumptionByMHz = " + consumptionByMHz + ", " +
               "consumptionIndepClockByMHz = " + consumptionIndepClockByMHz + ", " +
               "globalConsumption = " + globalConsumption + ", " +
               "peripheralMode = " + peripheralMode + "]";
    }
}
