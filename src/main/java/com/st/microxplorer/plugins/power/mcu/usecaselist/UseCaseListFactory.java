package com.st.microxplorer.plugins.power.mcu.usecaselist;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;

/**
 * Factory of UseCase lists
 */
public final class UseCaseListFactory {
    /**
     * Constructor
     */
    private UseCaseListFactory() {
        // Throws if the constructor is ever reached, for example through reflection, so no
        // instance is ever created.
        throw new AssertionError();
    }

    /**
     * Create the UseCase list matching the current series
     *
     * @return the UseCase list instance
     */
    public static IUseCaseList getUseCaseList() {
        // The list type is chosen from the current series: STM32MP1 and STM32H7 get the H7/MP1
        // list, and every other series gets the generic one. The switch throws
        // NullPointerException if the series is null.
        switch (PowerInfo.getPowerInfo().getSeries()) {
            case "STM32MP1":
            case "STM32H7":
                return new UseCaseListH7Mp1();
            default:
                return new UseCaseList();
        }
    }
}
