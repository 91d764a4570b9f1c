/*
 * Builds a CSV file name from the current local time plus the part number and datasheet reference
 * held by the shared PowerInfo instance.
 */
package com.st.microxplorer.plugins.power.util;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class Csv {
    
    
    private Csv() {
        throw new AssertionError();
    }
    
    public static String buildCsvFileName() {
        
        String partNumberValue = PowerInfo.getPowerInfo().getPartNumber();
        String datasheetDocIDAndRevision = PowerInfo.getPowerInfo().getDatasheetDocIDAndRevision();
        Calendar rightNow = GregorianCalendar.getInstance();
        
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        int min = rightNow.get(Calendar.MINUTE);
        int sec = rightNow.get(Calendar.SECOND);
        
        int year = rightNow.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the + 1.
        int month = rightNow.get(Calendar.MONTH) + 1;
        int day = rightNow.get(Calendar.DAY_OF_MONTH);
        
        // Hour, minute and second are each padded to two digits, giving HH_MM_SS.
        String theTime = "";
        if (hour < 10) {
            theTime += "0";
        }
        
        theTime += hour + "_";
        
        if (min < 10) {
            theTime += "0";
        }
        
        theTime += min + "_";
        
        if (sec < 10) {
            theTime += "0";
        }
        
        theTime += Integer.toString(sec);
        
        // Date part in YYYYMMDD form with padded month and day. It leads the name, followed by
        // _DS, the datasheet reference, the part number and use_cases with the time in
        // parentheses.
        String theDay = year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
        
        Traces.infoTrace("TIME: " + theTime + " THE DAY: " + theDay);
        
        return theDay + "_DS" + datasheetDocIDAndRevision + "_" + partNumberValue
                + "_use_cases(" + theTime + ").csv";
    }
    
}
