/*
 * Chooses the sequence table class for the current series, with the same series and SMPS checks
 * StepFactory uses. STM32MP1 and STM32H7 share SequenceTableH7Mp1. Any other series gets
 * SequenceTableSmps when the MCU has an SMPS, and SequenceTable otherwise.
 */
package com.st.microxplorer.plugins.power.mcu.sequencetable;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;

/**
 * Factory to create Sequence Table
 */
public final class SequenceTableFactory {

    private SequenceTableFactory() {
        throw new AssertionError();
    }
   
    /**
     * 
     * @return Sequence table
     */
    public static AbstractSequenceTable getSequenceTable() {
        switch(PowerInfo.getPowerInfo().getSeries()) {
            case "STM32MP1":
            case "STM32H7":
                return new com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableH7Mp1();

            default:
            	PowerInfo powerInfo = PowerInfo.getPowerInfo();
            	if (powerInfo.isMcuWithSmps()) {
    		        return new com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableSmps();
            	} else {
		            return new com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTable();
			    }
        }
    }
}
