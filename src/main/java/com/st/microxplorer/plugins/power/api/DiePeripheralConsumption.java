/*
 * Holds one consumption record for a die peripheral at a given supply voltage and temperature,
 * parsed from text, and collects the power-mode groups added to it in order.
 */
package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;

public final class DiePeripheralConsumption
{
    // Vdd in volts
    private float vdd;
    // Temperature in degrees celcius
    private int temperature;
    // DiePeripheral modes represented as a list
    private List<DiePeripheralPowerModes> modes;

    DiePeripheralConsumption(String vdd, String temperature)
    {
      // Malformed text makes parseFloat or parseInt throw NumberFormatException, so no half-built
      // record results; for example "1.8" and "25" give 1.8f and 25.
      this.vdd = Float.parseFloat(vdd);
      this.temperature = Integer.parseInt(temperature);
      this.modes = new ArrayList<DiePeripheralPowerModes>();
    }

    void addNodeMode(DiePeripheralPowerModes node)
    {
        modes.add(node);
    }

    public float getVdd()
    {
        return vdd;
    }
    
    public List<DiePeripheralPowerModes> getModes()
    {
        return new ArrayList<>(modes);
    }
    
    @Override
    public String toString()
    {
        return "NodePeripheralConsumption ["  +
               "vdd = " + vdd + ", " +
               "temperature = " + temperature + ", " +
               "modes = " + modes + "]";
    }
}
