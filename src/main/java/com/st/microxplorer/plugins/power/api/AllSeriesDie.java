package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;

/*
 * Class AllSeriesDie allows the interaction with the Die node of a line
 */
public final class AllSeriesDie {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * Constructor
     */
    AllSeriesDie(final String _number) {
        number = _number;
        // Starts empty. Datasheets are appended in the order add is called, and duplicates are
        // kept.
        datasheets = new ArrayList<AllSeriesDatasheets>();
    }

    /*
     * Return the die number, which names the die_<N>.xml and consumption_die_<N>.xml files
     */
    public String getNumber() {
        return number;
    }

    public List<AllSeriesDatasheets> getDatasheets() {
        // Returns a copy, so adding to it leaves the die unchanged. Datasheets reach the die only
        // through add.
        return new ArrayList<>(datasheets);
    }

    /*
     * add method : add a datasheet to current die
     */
    public void add(final AllSeriesDatasheets _datasheet) {
        datasheets.add(_datasheet);
    }

    /*
     * toString method : format output for internal use
     */
    @Override
    public String toString() {
        return "AllSeriesDie [number = " + number + ", datasheets = " + datasheets + "]";
    }

    // ---------------------------------- Member Data ------------------------------------------------
    private final String number;
    private final List<AllSeriesDatasheets> datasheets;

} // end class AllSeriesDie
