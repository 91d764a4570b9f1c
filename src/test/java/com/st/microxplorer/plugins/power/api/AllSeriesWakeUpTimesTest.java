/*
 * Checks that contains matches a die number only when it equals one whole token of the
 * comma-separated list.
 */
package com.st.microxplorer.plugins.power.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class AllSeriesWakeUpTimesTest {

    @Test
    public void containsMatchesWholeDieNumbersOnly() {
        AllSeriesWakeUpTimes times = new AllSeriesWakeUpTimes("415,461", new ArrayList<AllSeriesWakeUp>());
        assertTrue(times.contains("461"));
        assertTrue(times.contains("415"));
        // A prefix of a listed number is not a token, so it does not match.
        assertFalse(times.contains("41"));
        assertFalse(times.contains(""));
    }
}
