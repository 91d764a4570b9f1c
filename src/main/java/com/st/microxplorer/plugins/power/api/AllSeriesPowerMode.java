package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;

/*
 * Class AllSeriesPowerMode allows the interaction with the Powermode node of a series
 */
public class AllSeriesPowerMode {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * Constructor
     */
    AllSeriesPowerMode(final String _modeName,
                       final int _ranking,
                       final String _lpMode,
                       final List<AllSeriesWakeUpTimes> _wakeUpNodes) {

        // -- Initialise our data --
        modeName = _modeName;
        ranking = _ranking;
        // Only the exact text "Yes" sets the flag, so "yes" or "WakeUp" give false even though
        // APISeries treats "WakeUp" specially.
        lpMode = _lpMode.contentEquals("Yes");

        // Null for modes other than WakeUp ones, in which case getWakeUpNodes returns
        // an empty list.
        wakeUpNodes = _wakeUpNodes;
    }

    AllSeriesPowerMode(final AllSeriesPowerMode _allSeriesPowerMode) {
        modeName = _allSeriesPowerMode.modeName;
        ranking = _allSeriesPowerMode.ranking;
        lpMode = _allSeriesPowerMode.lpMode;
        // The copy shares the same wake-up list as the original.
        wakeUpNodes =  _allSeriesPowerMode.wakeUpNodes;
    }

    /*
     * Return power mode name
     */
    public String getModeName() {
        return modeName;
    }

    /*
     * Return a defensive copy of the Wakeup Nodes
     */
    public List<AllSeriesWakeUpTimes> getWakeUpNodes() {
        return wakeUpNodes == null ? new ArrayList<>() : new ArrayList<>(wakeUpNodes);
    }

    /*
     * toString method : format output for internal use
     */
    @Override
    public String toString() {
        return "\nAllSeriesPowerMode [modeName=" + modeName + ", ranking=" + ranking + ", lpMode=" + lpMode + ", wakeUpNodes=" + wakeUpNodes +
               "]";
    }

    // ---------------------------------- Member Data ------------------------------------------------
    private final String modeName;
    private final int ranking;
    private final boolean lpMode;
    private final List<AllSeriesWakeUpTimes> wakeUpNodes;

} // end class AllSeriesPowerMode
