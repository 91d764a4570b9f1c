/*
 * Turns the power-domain and core layout that PowerInfo reports into a variant number from 1 to 4.
 */
package com.st.microxplorer.plugins.power.util;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;

public class VariantSelector {
    
    /**
     * Read once, when the class loads.
     */
    static PowerInfo powerInfo = PowerInfo.getPowerInfo();
    
    private VariantSelector() {
        throw new AssertionError();
    }
    
    /** Returns the variant number matching the MCU power domain / core type. */
    public static int getVariant() {
        
        int variant = 0;
        
        // The checks run in order and the first match wins: single core with domains gives 1, dual
        // core with domains gives 2, dual core without domains gives 3, and anything else gives 4.
        if (powerInfo.isPowerDomainsOnSingleCoreMcuType()) {
            variant = 1;
        }
        else if (powerInfo.isPowerDomainsOnDualCoreMcuType()) {
            variant = 2;
        }
        else if (powerInfo.isNoPowerDomainsDualCoreMcuType()) {
                variant = 3;
        }
        else {
            variant = 4;
        }        

        return variant;
    }
}
