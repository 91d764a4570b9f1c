package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;

/**
 * Class that contains a SmpsMode element. 
 * It is used to save enabling conditions and valid successors nodes
 */
public final class SmpsMode
{
    // SmpsMode name
    private String smpsModeName;
    // Collection of valid next SmpsModes for this one
    private ArrayList<SmpsMode> nextSmpsModes;
    // Collection of conditions for this SmpsMode
    private ArrayList<SmpsCondition>    smpsCconditions;
    
    /**
     * A node in a graph of SMPS modes: successors are added with add and enabling conditions with
     * addCondition.
     */
    public SmpsMode(String smpsModeName)
    {
        this.nextSmpsModes = new ArrayList<SmpsMode>();
        this.smpsCconditions   = new ArrayList<SmpsCondition>();
        this.smpsModeName   = smpsModeName;
    }
    
    public void addCondition(String powerMode, String range)
    {
        this.smpsCconditions.add(new SmpsCondition(powerMode, range));
    }
    
    public void add(SmpsMode nextSmpsMode)
    {
        this.nextSmpsModes.add(nextSmpsMode);
    }
    
    public String getSmpsModeName()
    {
        return smpsModeName;
    }
    
    /**
     * Returns the live list, so changes by the caller alter this node's successors.
     */
    public ArrayList<SmpsMode> getNextSmpsModes()
    {
        return nextSmpsModes;
    }

    /**
     * Returns the live list, not a copy; changes by the caller alter this mode's conditions.
     */
    public ArrayList<SmpsCondition> getConditions()
    {
        return this.smpsCconditions;
    }
}
