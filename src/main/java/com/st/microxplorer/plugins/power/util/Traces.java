/*
 * Prints PCC trace messages to standard output, filtered by a level string read again on every
 * call from the PCCTRACES environment variable or, if that is unset, the system property of the
 * same name. Each public method looks for its own keyword (INFO, WARNING, DEBUG, EXCEPTION or
 * ERROR) as a substring of that level, or for ALL, and prints one line tagged with the level and
 * the PCC module name. When neither source is set, nothing is printed.
 */
package com.st.microxplorer.plugins.power.util;

import org.apache.log4j.Logger;

/**
 *
 *
 * Accessor for traces in PCC.
 *
 *
 */


public final class Traces {


    static final Logger LOGGER = Logger.getLogger(Traces.class.getName());

    /** Environment variable or system property giving the PCC trace level.*/
    private static final String TRACES_TRACE_LEVEL_CTE = "PCCTRACES";
    /** Module name shown in the traces.*/
    private static final String TRACES_MODULE_NAME_CTE = "PCC";

    private Traces() {
        // Hide implicit public constructor
        throw new AssertionError();
    }


    static private String getTraceLevel() {

        String trclvl = System.getenv(TRACES_TRACE_LEVEL_CTE);
        // The environment variable takes precedence; the system property is read only when the
        // variable is absent.
        if (trclvl == null) {
          trclvl = System.getProperty(TRACES_TRACE_LEVEL_CTE);
        }

        return trclvl;
      }


    static public void infoTrace(String trace) {

        String traces = getTraceLevel();
          // Only ALL is matched without regard to case: a level of "info" enables nothing, while
          // "INFO,ERROR" enables both info and error traces.
          if ((traces != null) && (traces.equalsIgnoreCase("ALL") || traces.contains("INFO"))) {
          System.out.println("[INFO:" + TRACES_MODULE_NAME_CTE + "] : " + trace);
        }

    }

    static public void warningTrace(String trace) {

        String traces = getTraceLevel();
        if ((traces != null) && (traces.equalsIgnoreCase("ALL") || traces.contains("WARNING"))) {
            System.out.println("[WARNING:" + TRACES_MODULE_NAME_CTE + "] : " + trace);
        }

    }

    static public void debugTrace(String trace) {

        String traces = getTraceLevel();
        if ((traces != null) && (traces.equalsIgnoreCase("ALL") || traces.contains("DEBUG"))) {
        System.out.println("[DEBUG:" + TRACES_MODULE_NAME_CTE + "] : " + trace);
        }

    }


    static public void exceptionTrace(String trace) {

        String traces = getTraceLevel();
        if ((traces != null) && (traces.equalsIgnoreCase("ALL") || traces.contains("EXCEPTION"))) {
        System.out.println("[EXCEPTION:" + TRACES_MODULE_NAME_CTE + "] : " + trace);
        }

    }

    static public void errorTrace(String trace) {

        String traces = getTraceLevel();
        if ((traces != null) && (traces.equalsIgnoreCase("ALL") || traces.contains("ERROR"))) {
            System.out.println("[ERROR:" + TRACES_MODULE_NAME_CTE + "] : " + trace);
        }

    }

}
