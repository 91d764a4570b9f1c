/*
 * Snaps a requested supply voltage onto the voltages listed by the shared PowerInfo instance.
 */
package com.st.microxplorer.plugins.power.util;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;

import java.util.List;

public final class CheckSequence {
    

    
    private CheckSequence() {
        throw new AssertionError();
    }
    
    public static Float checkVdd(final Float vddCandidate) {
        PowerInfo powerInfo = PowerInfo.getPowerInfo();
        List<String> vector = powerInfo.getVddList();
        Traces.debugTrace(vector.toString());
        Float minDiff = 1.0f;
        Float returnValue = vddCandidate;
        // An exact string match keeps the candidate, and a single-entry list is returned as is.
        // Otherwise the nearest entry closer than 1.0 wins, and a candidate 1.0 or more away from
        // every entry comes back unchanged. Example: list [1.8, 3.3] and candidate 3.0 give 3.3.
        if (!vector.contains(String.valueOf(vddCandidate))) {
            if (vector.size() == 1) {
                returnValue = Float.valueOf(vector.get(0));
            } else {
                for (String value : vector) {
                    Float difference = Math.abs(
                            Float.valueOf(value) - (vddCandidate));
                    if (difference < minDiff) {
                        minDiff = difference;
                        returnValue = Float.valueOf(value);
                    }
                }
            }
        }
        Traces.debugTrace("checkVdd: candidate == " + vddCandidate + " returned == " + returnValue);
        return returnValue;
    }
}
