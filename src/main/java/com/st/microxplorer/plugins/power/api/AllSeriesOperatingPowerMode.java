package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One operating power mode of a series with its allowed ranges and the keys of modes it may switch
 * to.
 */
public final class AllSeriesOperatingPowerMode {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * Constructor
     */
    AllSeriesOperatingPowerMode(final String _name, final String _key, final List<String> _ranges, final List<String> _nextModes) {
        name = _name;
        key = _key;
        // Ranges arrive already filtered for the current MCU family by APISeries.
        ranges = _ranges;
        nextModes = _nextModes;
    }


    /* Return operating mode name */
    public String getName() {
        return name;
    }

    /* Return operating mode Key */
    public String getKey() {
        return key;
    }

    /*
     * Return a defensive copy of the next Operating Power Modes
     */
    public List<String> getNextModes() {
        // Getters copy the lists, but the constructor keeps the caller's lists as they are.
        return new ArrayList<>(nextModes);
    }

    /*
     * Return a defensive copy of the ranges
     */
    public List<String> getRanges() {
        return new ArrayList<>(ranges);
    }

    /*
     * toString method : format output for internal use
     */
    @Override
    public String toString() {
        return "AllSeriesOperatingPowerMode [name=" + name + ", key=" + key + ", ranges=" + ranges + ", nextModes=" + nextModes + "]\n";
    }

    // ---------------------------------- Member Data ------------------------------------------------
    private final String name;
    private final String key;
    private final List<String> ranges;
    private final List<String> nextModes;

} // end class AllSeriesOperatingPowerMode
