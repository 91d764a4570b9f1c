/*
 * Holds one datasheet record for a die: document id, revision, internet id, datasheet id, a
 * reference flag and a list of excluded peripherals. The constructor parses that list from a
 * comma-separated string. All fields are final and getExcludedPeripherals returns a copy, so the
 * stored list cannot be changed from outside.
 */
package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class DieDatasheet {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * Constructor
     */
    DieDatasheet(final String _docId, final String _ref, final int _revision, final String _internetId, final String _ds, final String _peripherals) {
        docId = _docId;
        // Any non-null _ref sets the flag, whatever its text, and only null leaves it false.
        reference = _ref != null;
        revision = _revision;
        internetId = _internetId;
        datasheetId = _ds;
        // comma separated list of excluded peripherals
        this.excludedPeripherals = new ArrayList<>();
        // _peripherals must be non-null. It is split on commas only, so "ADC, DAC" yields "ADC"
        // and " DAC" with its leading space, and empty fields are skipped.
        StringTokenizer st = new StringTokenizer(_peripherals, ",");
        while(st.hasMoreElements()) {
            // nextElement returns Object, hence the cast; every token it yields is a String.
            excludedPeripherals.add((String) st.nextElement());
        }
    }

    public String getDocId() {
        return docId;
    }

    public int getRevision() {
        return revision;
    }

    public String getInternetId() {
        return internetId;
    }

    public String getDataSheetId() {
        return datasheetId;
    }

    public List<String> getExcludedPeripherals() {
        return new ArrayList<>(excludedPeripherals);
    }

    /*
     * toString method : format output for internal use
     */
    @Override
    public String toString() {
        return "DieDatasheet [docId = " + docId + ", reference = " + reference + ", revision = " + revision + ", internetId = " + internetId +
               ", ds = " + datasheetId +
               ", excludedPeripherals = " +
               excludedPeripherals + "]";
    }

    // ---------------------------------- Member Data ------------------------------------------------
    private final String docId;
    private final boolean reference;
    private final int revision;
    private final String internetId;
    private final String datasheetId;
    private final List<String> excludedPeripherals;

} // end class DieDatasheet
