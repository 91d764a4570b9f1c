/*
 * Holds one power-mode and range pair and checks requests against it.
 */
package com.st.microxplorer.plugins.power.api;

/**
 * Class that contains information about a condition
 */
public class SmpsCondition
{
    private String powerMode;
    private String range;
    
    public SmpsCondition(String powerMode, String range)
    {
        this.powerMode = powerMode;
        this.range = range;
    }
    

    public boolean isValid(String powerMode, String range)
    {
        // An empty requested mode, a requested "NoRange" or a null stored range matches anything;
        // for example ("RUN", "NoRange") fits a condition ("RUN", "R1").
        return ((this.powerMode.equals(powerMode)) || (powerMode.equals("")))
            && ((this.range == null) || (this.range.equals(range)) || (range.equals("NoRange")));
    }
}
