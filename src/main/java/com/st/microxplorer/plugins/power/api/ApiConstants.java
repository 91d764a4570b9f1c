package com.st.microxplorer.plugins.power.api;

/*
 * Constants shared by the power API classes
 */
final class ApiConstants {
    // ------------------------------------ Constants ------------------------------------------------
    // general constants:

    public static final String POWER_USER_FOLDER = "/plugins/power/";
    /**
     * Left unclosed on purpose so callers can append a method name and the closing bracket.
     */
    public static final String API_CONSUMPTION_TRACE_HEADER = "[APIConsumption";

        // xpath expressions:
    public static final String TEMPERATURE_NODE = "/Temperature[@Value=";
    public static final String TEMPERATURE_MATCH = "/Temperature/@Value";

    /**
     * Series and power mode names both use the Name attribute, kept as separate constants.
     */
    public static final String SERIES_NAME_ATTRIBUTE = "Name";

    public static final String POWER_MODE_NAME_ATTRIBUTE = "Name";

    // ------------------------------------ Constructor ----------------------------------------------

    // Private constructor
    private ApiConstants() {
        // Thrown so that even reflective instantiation fails; the class only holds constants.
        throw new AssertionError();
    } // end constructor ApiConstants

} // end class ApiConstants
