package com.st.microxplorer.plugins.power.api;

import java.util.List;

/*
 * Class AllSeriesDatasheets allows the interaction with the Datasheets node of a series
 */
public final class AllSeriesDatasheets {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * Constructor
     */
    AllSeriesDatasheets(final String _docID, final List<String> _partNumbers) {

        // -- Initialise our data --
        docID = _docID;
        // The list is stored as given, so later changes by the caller show through here.
        partNumbers = _partNumbers;
    }

    public String getDocID() {
        return docID;
    }

    /*
     * Return if a part number exists among the datasheet.
     */
    public boolean contains(final String _partNumber) {
        // The match is exact and case-sensitive, unlike the series name lookup.
        return partNumbers.contains(_partNumber);
    }

    /*
     * toString method : format output for internal use
     */
    @Override
    public String toString() {
        return "AllSeriesDatasheets [docID = " + docID + ", partNumbers = " + partNumbers + "]";
    }

    // ---------------------------------- Member Data ------------------------------------------------
    private final String docID;
    private final List<String> partNumbers;

} // end class AllSeriesDatasheets
