package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/*
 * Class AllSeriesWakeUpTimes allows the interaction with one wake-up table of a WakeUp powermode,
 * shared by the dice listed in its DieNumbers attribute
 */
public final class AllSeriesWakeUpTimes {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * Constructor
     */
    AllSeriesWakeUpTimes(final String _dieNumbers, final List<AllSeriesWakeUp> _wakeUpNodes) {

        // -- Initialise our data --
        // DieNumbers is a comma separated list, e.g. "415,461"; spaces around commas are kept.
        dieNumbers = new ArrayList<>();
        // StringTokenizer drops empty tokens: "415,,461" gives two numbers, and an empty attribute
        // gives none, so contains then matches nothing.
        final StringTokenizer l_tokens = new StringTokenizer(_dieNumbers, ",");
        while (l_tokens.hasMoreTokens()) {
            dieNumbers.add(l_tokens.nextToken());
        }
        // The node list is stored as passed; getWakeUpNodes hands out copies of it.
        wakeUpNodes = _wakeUpNodes;
    }

    /*
     * Return if the die number is one of the listed ones (whole token, so "41" does not match "415")
     */
    public boolean contains(final String _dieNumber) {
        return dieNumbers.contains(_dieNumber);
    }

    /*
     * Return a defensive copy of the Wakeup Nodes
     */
    public List<AllSeriesWakeUp> getWakeUpNodes() {
        return new ArrayList<>(wakeUpNodes);
    }

    /*
     * toString method : format output for internal use
     */
    @Override
    public String toString() {
        return "\n  AllSeriesWakeUpTimes [dieNumbers = " + dieNumbers + ", wakeUpNodes = " + wakeUpNodes + "]";
    }

    // ---------------------------------- Member Data ------------------------------------------------
    private final List<String> dieNumbers;
    private final List<AllSeriesWakeUp> wakeUpNodes;

} // end class AllSeriesWakeUpTimes
