/*
 * Groups peripheral mode names, split from a comma-separated string, with the consumption entries
 * added to it. contains tells whether a mode name belongs to the group, and getPeripheralModes
 * lists the non-null peripheral modes of its consumptions in the order they were added.
 */
package com.st.microxplorer.plugins.power.api;

import com.st.microxplorer.plugins.power.util.Traces;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public final class DiePeripheralPowerModes
{
    // Logger of this class
    private static final Logger LOGGER = Logger.getLogger(DiePeripheralPowerModes.class.getName());
    
    // DiePeripheralPowerModes
    private List<String> modes;
    // Consumption values
    private List<DieConsumption> consumptions;
    
    DiePeripheralPowerModes(String modes)
    {
      this.modes = new ArrayList<>();
      
      // Initialize the modes list of strings taken from
      // the "modes" input string containing comma separated strings
      StringTokenizer tokens = new StringTokenizer(modes, ",");
    
      while (tokens.hasMoreTokens()) {
        this.modes.add(tokens.nextToken());
      }
      
      this.consumptions = new ArrayList<>();
    }

    void addConsumptioNode(DieConsumption consumption)
    {
        consumptions.add(consumption);
    }

    public List<String> getPeripheralModes()
    {
        List<String> results = new ArrayList<>();

        // The result can hold duplicates when several consumptions report the same mode.
        for (DieConsumption node : consumptions) {
            String onePeripheralMode = node.getPeripheralMode();
            // Discard entries where onePeripheralMode is null
            if (onePeripheralMode != null) {
              results.add(onePeripheralMode);
            }
        }

        return results;
    }
  
    public List<DieConsumption> getConsumptions()
    {
        return new ArrayList<>(consumptions);
    }

    public boolean contains(String mode) {
        // The match is exact and case-sensitive against the tokens stored by the constructor.
        return this.modes.contains(mode);
    }

    @Override
    public String toString()
    {
        return "DiePeripheralPowerModes ["  + 
               "modes = " + modes + ", " +  
               "consumptions = " + consumptions + "]";
    }

    public static void main(String[] args)
    {
        DiePeripheralPowerModes n = new DiePeripheralPowerModes("RUN,SLEEP");
        Traces.debugTrace("[DiePeripheralPowerModes/main] modes: " +  n.modes.toString());
    }
}
