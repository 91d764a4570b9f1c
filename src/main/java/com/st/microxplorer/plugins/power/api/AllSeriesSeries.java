/*
 * Holds one series as read by APISeries.getSeriesData: its name and its lists of power modes,
 * operating power modes, lines and SMPS modes. The lists are stored as passed in, and each getter
 * returns a new shallow copy. Callers can therefore reorder or resize what they receive without
 * changing the stored lists, while the element objects stay shared.
 */
package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;

/*
 * Class AllSeriesSeries allows the interaction with the Series node
 */
public final class AllSeriesSeries {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * Constructor
     */
    AllSeriesSeries(final String _name,
                    final List<AllSeriesPowerMode> _modes,
                    final List<AllSeriesOperatingPowerMode> _operatingModes,
                    final List<AllSeriesLine> _seriesLines,
                    final List<SmpsMode> _smpsModes) {
        // No argument is checked; a null list would make its getter throw, although getSeriesData
        // always passes non-null lists.
        name = _name;
        powerModes = _modes;
        operatingPowerModes = _operatingModes;
        lines = _seriesLines;
        smpsModes = _smpsModes;
    }

    public List<AllSeriesPowerMode> getModes() {
        return new ArrayList<>(powerModes);
    }

    public List<AllSeriesLine> getLines() {
        return new ArrayList<>(lines);
    }

    public List<AllSeriesOperatingPowerMode> getOperatingPowerModes() {
        return new ArrayList<>(operatingPowerModes);
    }

    public List<SmpsMode> getSmpsModes() {
        return new ArrayList<>(smpsModes);
    }

    /*
     * toString method : format output for internal use
     */
    @Override
    public String toString() {
        // Prints the name and three of the lists; the SMPS modes are not included.
        return "AllSeriesSeries [name=" + name + ", powerModes=" + powerModes + ", operatingPowerModes=" + operatingPowerModes + ", lines=" +
               lines + "]\n";
    }

    // ---------------------------------- Member Data ------------------------------------------------
    private String name;
    private List<AllSeriesPowerMode> powerModes;
    private List<AllSeriesOperatingPowerMode> operatingPowerModes;
    private List<AllSeriesLine> lines;
    private List<SmpsMode> smpsModes;

} // end class AllSeriesSeries
