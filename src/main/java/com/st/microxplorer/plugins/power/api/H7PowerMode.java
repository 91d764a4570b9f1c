/*
 * Extends the shared power-mode description with a list of power-domain names. The list starts
 * empty, or it is taken from a given list when the mode is built from an existing one through the
 * superclass copy constructor.
 */
package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;

/**
 * H7PowerMode
 *
 * (inherits from AllSeriesPowerMode)
 */
public final class H7PowerMode extends AllSeriesPowerMode
{
    // List to save the name of power domains.
    private List<String> domainModes;
    
    H7PowerMode(String modeName, int ranking, String lpMode, List<AllSeriesWakeUpTimes> wakeUpNodes)
    {
        super(modeName, ranking, lpMode, wakeUpNodes);
        
        this.domainModes = new ArrayList<String>();
    }

    H7PowerMode(AllSeriesPowerMode allSeriesPowerMode, List<String> domains)
    {
        super(allSeriesPowerMode);   // Copy constructor
        // The caller's list reference is stored directly, so later changes to it show here.
        this.domainModes = domains;
    }

    public List<String> getDomainModes()
    {
        return new ArrayList<>(domainModes);
    }
}
