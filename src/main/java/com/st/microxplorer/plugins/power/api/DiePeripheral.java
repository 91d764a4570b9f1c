package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One peripheral entry holding its consumption table, filled through package-private adders while
 * the data is read.
 */
public final class DiePeripheral
{
    // Peripheral name
    private String peripheralName;
    // If Die peripheral has an impact on Pinout
    private boolean impactPinout;
    // If <code>impactPinout</code> is <code>true</code>, <code>pinoutName</code>
    // contains the pinout name, otherwise it is empty
    private String pinoutName;
    // Peripheral type
    private String peripheralType;
    // Peripheral prescaler
    private String peripheralPrescaler;
    // Peripheral maximum frequency in MHz.
    private Float maxFreq;
    // Linked peripheral name
    private String peripheralLinkedPeripheral;
    // DiePeripheral consumption details as list
    private List<DiePeripheralConsumption> peripheralConsumptions;
    
    /**
     * impactOnPinout must not be null, since equalsIgnoreCase is called on it; maxFreqString may
     * be null and then leaves maxFreq null.
     */
    DiePeripheral(String name, String impactOnPinout, String linkedPeripheral, String type, String prescaler, String maxFreqString)
    {
        this.peripheralName = name;
        this.peripheralLinkedPeripheral = linkedPeripheral;
        this.peripheralType = type;
        this.peripheralPrescaler = prescaler;

        this.maxFreq = null;
        if (maxFreqString != null) {
          // The value is given in Hz and stored in MHz, e.g. "48000000" becomes 48.0; a
          // non-numeric string throws NumberFormatException.
          this.maxFreq = Float.valueOf(maxFreqString) / 1000000.0f;
        }
    
        this.peripheralConsumptions = new ArrayList<DiePeripheralConsumption>();
      
        // 'impactOnPinout' value is either "No" or a 4-character prefix followed by the pinout name
        if (impactOnPinout.equalsIgnoreCase("No")) {
          // No impact on pinout
          this.impactPinout = false;
          this.pinoutName = "";
        }
        else {
          // there is an impact on pinout, work out the pinout name
          this.impactPinout = true;
          // Drops the first four characters as the prefix, e.g. a value of eight characters keeps
          // the last four; shorter than four throws StringIndexOutOfBoundsException.
          this.pinoutName = impactOnPinout.substring(4);
        }
    }

    void addNodePeripheralConsumption(DiePeripheralConsumption node)
    {
        peripheralConsumptions.add(node);
    }

    public String getPeripheralName()
    {
        return peripheralName;
    }
    
    public boolean isImpactPinout()
    {
        return impactPinout;
    }

    /**
     * Returns the pinout the peripheral uses (valid only
     * if <code>impactPinout</code> is <code>true</code>.
     * @return The pinout name.
     */
    public String getPinoutName()
    {
        return pinoutName;
    }
    
    public String getPeripheralType()
    {
        return peripheralType;
    }
        
    public String getPeripheralPrescaler()
    {
        return peripheralPrescaler;
    }
    
    public Float getMaxFreq()
    {
        return maxFreq;
    }

    public List<DiePeripheralConsumption> getPeripheralConsumptions()
    {
        // Returns a copy so callers cannot add to or remove from the internal list; only
        // addNodePeripheralConsumption changes it.
        return new ArrayList<>(peripheralConsumptions);
    }
    
    public String getPeripheralLinkedPeripheral() 
    {
        return peripheralLinkedPeripheral;
    }

    @Override
    public String toString()
    {
        return "NodePeripheral [" + 
               "peripheralName = " + peripheralName + ", " +
               "impactPinout = " + impactPinout + ", " +
               "pinoutName = " + pinoutName + ", " +
               "peripheralLinkedPeripheral = " + peripheralLinkedPeripheral + ", " +
               "peripheralPrescaler = " + peripheralPrescaler + ", " +
               "peripheralType = " + peripheralType + ", " +
               "peripheralConsumptions = " + peripheralConsumptions + "]";
    }
}
