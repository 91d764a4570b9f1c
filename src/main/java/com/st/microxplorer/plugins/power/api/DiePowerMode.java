package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One PowerMode node of the PeripheralsLists of a die: the peripherals offered in that mode.
 */
public final class DiePowerMode
{
    // Power mode name
    private String modeName;
    // Filter applied to the peripherals: "All", "Include" or "Exclude"
    private String filter;
    // Peripherals included or excluded; empty with the "All" filter
    private List<String> peripherals;

    DiePowerMode(String modeName, String filter, List<String> peripherals)
    {
        this.modeName = modeName;
        this.filter = filter;
        // The list is stored as passed. getPeripherals returns copies, so only the creator's list
        // can still change it.
        this.peripherals = peripherals;
    }

    public String getModeName()
    {
        return modeName;
    }

    public String getFilter()
    {
        return filter;
    }

    public List<String> getPeripherals()
    {
        return new ArrayList<>(peripherals);
    }
}
