/*
 * Turns raw values in base units (nA, nW, ns, Hz) into display strings with a scaled unit, and
 * parses such strings back into base-unit floats. Formatters pick the unit by thresholds of 1000,
 * 1e6 and 1e9 and leave digit rounding to Compute.roundNbDigits. Parsers split on a single space
 * and read the number and then the unit. Display strings use the micro sign while the CSV pair
 * uses a plain u, so each parser only reads back its own spelling. A last helper splits a battery
 * life in hours into calendar parts.
 */
package com.st.microxplorer.plugins.power.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class ConversionUnit {
    
    /**
     * Calendar approximations for getBatteryLifeEstimation: each month is 30 days and each year
     * 365, so the month count can reach 12.
     */
    private static final int HOURS_IN_A_DAY = 24;
    private static final int DAYS_IN_A_MONTH = 30;
    private static final int DAYS_IN_A_YEAR = 365;
    
    private ConversionUnit() {
        throw new AssertionError();
    }
    
    /**
     * Takes nanoseconds. Below 1000 the double is printed as is, so 500 gives 500.0 ns.
     * Microseconds and seconds keep two fraction digits while milliseconds round to whole numbers,
     * so 2600000 gives 3 ms.
     */
    public static String timeStringConversion(final double time) {
        
        String result;
        
        if (time < 1000) {
            result = time + " " + "ns";
        } else if (time < 1000000) {
            
            result = Compute.roundNbDigits(time / 1000, 2) + " " + "\u00b5s";
        } else if (time < 1000000000) {
            result = Compute.roundNbDigits(time / 1000000, 0)  + " " + "ms";
        } else {
            result = Compute.roundNbDigits(time / 1000000000, 2) + " " + "s";
        }
        return result;
    }

    /**
     * The fraction is multiplied by 100 and shown with two decimals, widened to three, four or
     * five inside the open ranges just below 1e-4, 1e-5 and 1e-6. Exact boundary values and
     * anything below 1e-7 keep two. The # pattern drops a zero integer part, so 0.000005 prints as
     * .0005 %, and the separator follows the default locale.
     */
    public static String percentConversion(final double number) {
    	
    	DecimalFormat decimalFormat = new DecimalFormat("#.00");
    	
    	if(number < 0.0001 && number > 0.00001) {
    		decimalFormat = new DecimalFormat("#.000");
    	}
    	if(number < 0.00001 && number > 0.000001) {
    		decimalFormat = new DecimalFormat("#.0000");
    	}
    	if(number < 0.000001 && number > 0.0000001) {
    		decimalFormat = new DecimalFormat("#.00000");
    	}
        
        
        String result = (decimalFormat.format(number * 100)) + " " + "%";
        return result;
    }
    
    
    /**
     * Takes hertz and divides in float, so 1500 gives 1.5 kHz while the whole value 8000000 first
     * prints as 8.0 MHz.
     */
    public static String frequencyStringConversion(final int frequency) {
        
        String result;
        if (frequency < 1000) {
            result = frequency + " " + "Hz";
        } else if (frequency < 1000000) {
            result = frequency / (float) 1000 + " " + "kHz";
        } else if (frequency < 1000000000) {
            result = (frequency / (float) 1000000) + " " + "MHz";
        } else {
            result = (frequency / (float) 1000000000) + " " + "GHz";
        }
        
        String[] splitResult = result.split(" ");
        
        // drop a trailing ".0" from whole values
        if (splitResult[0].endsWith(".0")) {
            // split removed the separator, so the space inserted here becomes the gap when the
            // parts are joined, turning 8.0 MHz into 8 MHz.
            splitResult[0] = splitResult[0].replace(".0", " ");
            result = splitResult[0] + splitResult[1];
        }
        
        return result;
    }
    
    /**
     * The mA and A ranges request 4 and 5 fraction digits, but roundNbDigits only honours 0, 1 and
     * 3 and gives 2 otherwise, so 1234567 nA shows 1.23 mA.
     */
    public static String consumptionStringConversionHighPrecision(final float consumption) {
        
        String result;
        if (consumption < 1000) {
            result = Compute.roundNbDigits(consumption, 2) + " " + "nA";
        } else if (consumption < 1000000) {
            result = Compute.roundNbDigits((consumption / 1000), 2)  + " "
                     + "\u00b5A";
        } else if (consumption < 1000000000) {
            
            result = Compute.roundNbDigits((consumption / 1000000), 4) + " "
                     + "mA";
        } else {
            result = Compute.roundNbDigits((consumption / 1000000000), 5) + " "
                     + "A";
        }
        return result;
    }
    
    
    /**
     * Same thresholds and digit requests as the consumption version, with watt units; 2500 nW
     * shows 2.5 µW.
     */
    public static String wattageStringConversionHighPrecision(final float wattage) {
        
        String result;
        if (wattage < 1000) {
            result = Compute.roundNbDigits(wattage, 2) + " " + "nW";
        } else if (wattage < 1000000) {
            result = Compute.roundNbDigits((wattage / 1000), 2)  + " "
                     + "\u00b5W";
        } else if (wattage < 1000000000) {
            
            result = Compute.roundNbDigits((wattage / 1000000), 4) + " "
                     + "mW";
        } else {
            result = Compute.roundNbDigits((wattage / 1000000000), 5) + " "
                     + "W";
        }
        return result;
    }
    
    /**
     * Parses a string like 2.5 mW into nanowatts, here 2500000, with units matched ignoring case.
     * An empty string, an unparsable number such as a grouped 1,234 or a unit other than W, mW, µW
     * or nW gives 0. Text without a space throws ArrayIndexOutOfBoundsException at mots[1],
     * outside the try.
     */
    public static float wattageFloatConversion(final String consumption) {
        
        float consumptionValue = 0;
        
        if (!consumption.isEmpty()) {
            String[] mots = consumption.split(" ");
            String unit = mots[1];
            
            try {
                float floatValue = Float.parseFloat(mots[0]);
                if (unit.equalsIgnoreCase("W")) {
                    consumptionValue = floatValue * 1000000000;
                } else if (unit.equalsIgnoreCase("mW")) {
                    consumptionValue = floatValue * 1000000;
                } else if (unit.equalsIgnoreCase("\u00b5W")) {
                    consumptionValue = floatValue * 1000;
                } else if (unit.equalsIgnoreCase("nW")) {
                    consumptionValue = floatValue;
                }
            } catch (NumberFormatException e) {
                consumptionValue = 0;
            }
        }
        
        return consumptionValue;
    }
    
    /**
     * Two fraction digits up to mA and three for A; 1500 nA shows 1.5 µA.
     */
    public static String consumptionStringConversion(final float consumption) {
        
        String result;
        if (consumption < 1000) {
            
            result = Compute.roundNbDigits(consumption, 2) + " " + "nA";
        } else if (consumption < 1000000) {
            result = Compute.roundNbDigits((consumption / 1000), 2)  + " " + "\u00b5A";
        } else if (consumption < 1000000000) {
            
            result = Compute.roundNbDigits((consumption / 1000000), 2)  + " " + "mA";
        } else {
            result = Compute.roundNbDigits((consumption / 1000000000), 3) + " " + "A";
        }
        return result;
    }
    
    
    /**
     * Prints the raw float with Float.toString, unrounded, and the ASCII uA that
     * consumptionFloatConversionForCsv expects, so 1500 gives 1.5 uA and reads back as 1500.
     */
    public static String consumptionStringConversionForCsv(final float consumption) {
        
        String result;
        if (consumption < 1000) {
            
            result = consumption + " " + "nA";
        } else if (consumption < 1000000) {
            result = (consumption / 1000)  + " " + "uA";
        } else if (consumption < 1000000000) {
            
            result = (consumption / 1000000)  + " " + "mA";
        } else {
            result = (consumption / 1000000000) + " " + "A";
        }
        return result;
    }
    
    /**
     * Builds its own US formatter with at most two fraction digits, which rounds half-even rather
     * than cutting digits: 1236 nA gives 1.24 µA.
     */
    public static String consumptionStringConversionTruncated(final float consumption) {
        
        String result;
        String unit;
        String str;
        NumberFormat myformat = NumberFormat.getInstance(Locale.US);
        myformat.setMinimumFractionDigits(0);
        myformat.setMaximumFractionDigits(2);
        if (consumption < 1000) {
            str = (myformat.format(consumption));
            unit = "nA";
        } else if (consumption < 1000000) {
            str = (myformat.format(consumption / 1000));
            unit = "\u00b5A";
        } else if (consumption < 1000000000) {
            str = (myformat.format(consumption / 1000000));
            unit = "mA";
        } else {
            str = (myformat.format(consumption / 1000000000));
            unit = "A";
        }
        result = str + " " + unit;
        return result;
    }
    
    /**
     * Parses into hertz, so 48 MHz gives 48000000. Here -1 marks failure: an empty string, an
     * unparsable number or an unknown unit all return -1.
     */
    public static float frequencyFloatConversion(final String frequency) {
        
        float frequencyValue = -1;
        if (!frequency.isEmpty()) {
            String[] mots = frequency.split(" ");
            String unit = mots[1];
            try {
                float floatValue = Float.parseFloat(mots[0]);
                if (unit.equalsIgnoreCase("GHz")) {
                    frequencyValue = floatValue * 1000000000;
                } else if (unit.equalsIgnoreCase("MHz")) {
                    frequencyValue = floatValue * 1000000;
                } else if (unit.equalsIgnoreCase("kHz")) {
                    frequencyValue = floatValue * 1000;
                } else if (unit.equalsIgnoreCase("Hz")) {
                    frequencyValue = floatValue * 1;
                }
            } catch (NumberFormatException e) {
                frequencyValue = -1;
            }
            
        }
        return frequencyValue;
    }
    
    
    /**
     * Inverse of the display formatters: reads µA with the micro sign, so 1.5 µA gives 1500, and
     * returns 0 for empty text, bad numbers or unknown units.
     */
    public static float consumptionFloatConversion(final String consumption) {
        
        float consumptionValue = 0;
        
        if (!consumption.isEmpty()) {
            String[] mots = consumption.split(" ");
            String unit = mots[1];
            try {
                float floatValue = Float.parseFloat(mots[0]);
                if (unit.equalsIgnoreCase("A")) {
                    consumptionValue = floatValue * 1000000000;
                } else if (unit.equalsIgnoreCase("mA")) {
                    consumptionValue = floatValue * 1000000;
                } else if (unit.equalsIgnoreCase("\u00b5A")) {
                    consumptionValue = floatValue * 1000;
                } else if (unit.equalsIgnoreCase("nA")) {
                    consumptionValue = floatValue;
                }
            } catch (NumberFormatException e) {
                consumptionValue = 0;
            }
        }
        
        return consumptionValue;
    }
    
    /**
     * Reads the uA spelling written by consumptionStringConversionForCsv; a string with the micro
     * sign falls through to 0.
     */
    public static float consumptionFloatConversionForCsv(final String consumption) {
        
        float consumptionValue = 0;
        
        if (!consumption.isEmpty()) {
            String[] mots = consumption.split(" ");
            String unit = mots[1];
            try {
                float floatValue = Float.parseFloat(mots[0]);
                if (unit.equalsIgnoreCase("A")) {
                    consumptionValue = floatValue * 1000000000;
                } else if (unit.equalsIgnoreCase("mA")) {
                    consumptionValue = floatValue * 1000000;
                } else if (unit.equalsIgnoreCase("uA")) {
                    consumptionValue = floatValue * 1000;
                } else if (unit.equalsIgnoreCase("nA")) {
                    consumptionValue = floatValue;
                }
            } catch (NumberFormatException e) {
                consumptionValue = 0;
            }
        }
        
        return consumptionValue;
    }
    
    
    
    
    /**
     * Scales into nanoseconds in BigDecimal, so 1.5 ms becomes exactly 1500000 before one
     * conversion to float. An empty string, a missing space or a non-numeric value throws, while
     * an unknown unit returns 0.
     */
    public static float timeFloatConversion(final String time) {
        
        String[] mots = time.split(" ");
        String unit = mots[1];
        BigDecimal d1 = new BigDecimal(mots[0]);
        BigDecimal d2 = new BigDecimal("0");
        if (unit.equalsIgnoreCase("s")) {
            d2 = d1.multiply(new BigDecimal(1000000000));
        } else if (unit.equalsIgnoreCase("ms")) {
            d2 = d1.multiply(new BigDecimal(1000000));
        } else if (unit.equalsIgnoreCase("\u00b5s")) {
            d2 = d1.multiply(new BigDecimal(1000));
        } else if (unit.equalsIgnoreCase("ns")) {
            d2 = d1;
        }
        
        return d2.floatValue();
    }
    
    
    /**
     * Returns megahertz rather than hertz: 48 MHz gives 48, 32768 Hz gives 0.032768 and 1.2 GHz
     * gives 1200; failures return 0.
     */
    public static float frequencyMHzFloatConversion(final String frequency) {
        
        float frequencyValue = 0;
        
        if (!frequency.isEmpty()) {
            String[] mots = frequency.split(" ");
            try {
                float floatValue = Float.parseFloat(mots[0]);
                String unit = mots[1];
                if (unit.equalsIgnoreCase("GHz")) {
                    frequencyValue = floatValue * 1000;
                } else if (unit.equalsIgnoreCase("MHz")) {
                    frequencyValue = floatValue * 1;
                } else if (unit.equalsIgnoreCase("kHz")) {
                    frequencyValue = floatValue / 1000;
                } else if (unit.equalsIgnoreCase("Hz")) {
                    frequencyValue = floatValue / 1000000;
                }
            } catch (NumberFormatException e) {
                frequencyValue = 0;
            }
        }
        
        return frequencyValue;
    }
    
    
    /**
     * Each unit truncates the remainder of the one before. Example: 10000.5 h is 416.6875 days, so
     * 1 year leaves 51.6875 days and 1 month leaves 21.6875. That gives 21 days and 0.6875 * 24 =
     * 16 hours, so the result is {1, 1, 21, 16}.
     */
    public static int[] getBatteryLifeEstimation(final double batteryLifeEstimation) {
        int[] batteryLife = new int[4];
        int years = (int) ((batteryLifeEstimation / HOURS_IN_A_DAY)
                / DAYS_IN_A_YEAR);
        batteryLife[0] = years;
        
        float yearsRest = (float) ((batteryLifeEstimation / HOURS_IN_A_DAY)
                / DAYS_IN_A_YEAR - years);
        int month = (int) ((yearsRest * DAYS_IN_A_YEAR) / DAYS_IN_A_MONTH);
        batteryLife[1] = month;
        
        float monthRest = (yearsRest * DAYS_IN_A_YEAR) / DAYS_IN_A_MONTH - month;
        int days = (int) (monthRest * DAYS_IN_A_MONTH);
        batteryLife[2] = days;
        
        float daysRest = (monthRest * DAYS_IN_A_MONTH) - days;
        int hours = (int) (daysRest * HOURS_IN_A_DAY);
        batteryLife[3] = hours;
        
        return batteryLife;
    }
    
    /**
     * Same thresholds and digits as consumptionStringConversion, but for a double input.
     */
    public static String consumptionStringMilliAmpConversion(final double consumption) {
        
        String result;
        if (consumption < 1000) {
            
            result = Compute.roundNbDigits(consumption, 2) + " " + "nA";
        } else if (consumption < 1000000) {
            result = Compute.roundNbDigits((consumption / 1000), 2)  + " " + "\u00b5A";
        } else if (consumption < 1000000000) {
            
            result = Compute.roundNbDigits((consumption / 1000000), 2)  + " " + "mA";
        } else {
            result = Compute.roundNbDigits((consumption / 1000000000), 3) + " " + "A";
        }
        return result;
    }
}
