package com.st.microxplorer.plugins.power.api;

import java.util.ArrayList;
import java.util.List;

/*
 * Class AllSeriesLine allows the interaction with the Line node of a series
 */
public final class AllSeriesLine {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * Constructor
     */
    AllSeriesLine(final String _name) {
        name = _name;
        dice = new ArrayList<AllSeriesDie>();
    }

    public List<AllSeriesDie> getDice() {
        // A copy is returned so callers cannot alter the stored dice; the dice themselves are
        // shared.
        return new ArrayList<>(dice);
    }

    /*
     * addDieNode method : add dies to current line
     */
    public void addDieNode(final AllSeriesDie _die) {
        // Dice are kept in the order added, which matches file order when built by APISeries.
        dice.add(_die);
    }

    /*
     * toString method : format output for internal use
     */
    @Override
    public String toString() {
        return "AllSeriesLine [name=" + name + ", dice=" + dice + "]\n";
    }

    // ---------------------------------- Member Data ------------------------------------------------
    private String name;
    private List<AllSeriesDie> dice;

} // end class AllSeriesLine
