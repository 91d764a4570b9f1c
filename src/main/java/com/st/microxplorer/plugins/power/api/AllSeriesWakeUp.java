package com.st.microxplorer.plugins.power.api;

/*
 * Class AllSeriesWakeUp allows the interaction with the Wakeup node of a powermode
 */
public final class AllSeriesWakeUp {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * Constructor
     */
    AllSeriesWakeUp(final int _wakeUptime,
                    final String _clockName,
                    final int _cpuFreq,
                    final String _voltageRange,
                    final String _regulatorMode,
                    final String _fastWakeUp,
                    final String _fetchType) {

        // -- Initialise our data --
        wakeUptime = _wakeUptime;
        clockName = _clockName;
        cpuFreqValue = _cpuFreq;
        voltageRange = _voltageRange;
        regulatorMode = _regulatorMode;
        // Fetch is optional in the file and may stay null; it appears only in toString.
        fetchType = _fetchType;
        // A missing FastWakeUp attribute is stored as "No", so getFastWakeUp never returns null.
        if (_fastWakeUp == null) {
            fastWakeUp = "No";
        }
        else
        {
            fastWakeUp = _fastWakeUp;
        }
    }


    /* Return wake-up time */
    public int getWakeUptime() {
        return wakeUptime;
    }

    /* Return clock name */
    public String getClockName() {
        return clockName;
    }

    /* Return CPU Frequency */
    public int getCpuFreqValue() {
        return cpuFreqValue;
    }

    /* Return voltage range or null as the voltageRange is not always present */
    public String getVoltageRange() {
        return voltageRange;
    }

    /* Return fast wake-up flag */
    public String getFastWakeUp() {
        return fastWakeUp;
    }

    /*
     * toString method : format output for internal use
     */
    @Override
    public String toString() {
        return "\n    AllSeriesWakeUp [wakeUptime = " + wakeUptime + ", clockName = " + clockName + ", cpuFreqValue = " +
               cpuFreqValue + ", fastWakeUp = " + fastWakeUp + ", voltageRange = " + voltageRange + ", regulatorMode = " + regulatorMode +
               ", fetchType = " + fetchType + "]";
    }

    // ---------------------------------- Member Data ------------------------------------------------
    private final int wakeUptime;
    private final String clockName;
    private final int cpuFreqValue;
    private final String fastWakeUp;
    private final String voltageRange;
    private final String regulatorMode;
    private final String fetchType;

} // end class AllSeriesWakeUp
