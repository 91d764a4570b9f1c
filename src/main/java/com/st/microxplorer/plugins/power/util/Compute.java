/*
 * Number helpers: US-locale formatting to a capped number of fraction digits, and Float-by-Integer
 * multiplication done in BigDecimal on the decimal strings of both operands. A main method logs a
 * sample product.
 */
package com.st.microxplorer.plugins.power.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.log4j.Logger;

public final class Compute {
    
    private static final Logger LOGGER = Logger.getLogger(Compute.class.getName());
    
    
    private Compute() {
        throw new AssertionError();
    }
    
    /**
     * No fraction digits are forced. At most 0, 1 or 3 are kept for those counts, and any other
     * count, including 4 or a negative, falls back to 2. Rounding is half-even, and the US locale
     * gives a period and comma grouping: 12345.678 with 2 gives 12,345.68.
     */
    public static String round2Digits(final Float floatValue, final int digitsNumber) {
        NumberFormat myFormat = NumberFormat.getInstance(Locale.US);
        
        myFormat.setMinimumFractionDigits(0);
        if (digitsNumber == 0) {
            myFormat.setMaximumFractionDigits(0);
        } else if (digitsNumber == 1) {
            myFormat.setMaximumFractionDigits(1);
        } else if (digitsNumber == 3) {
            myFormat.setMaximumFractionDigits(3);
        } else {
            myFormat.setMaximumFractionDigits(2);
        }
        return myFormat.format(floatValue);
    }
    
    /**
     * Same digit rules as round2Digits, applied to a primitive double; ConversionUnit builds its
     * unit strings with it.
     */
    public static String roundNbDigits(final double doubleValue, final int digitsNumber) {
        NumberFormat myFormat = NumberFormat.getInstance(Locale.US);
        
        myFormat.setMinimumFractionDigits(0);
        if (digitsNumber == 0) {
            myFormat.setMaximumFractionDigits(0);
        } else if (digitsNumber == 1) {
            myFormat.setMaximumFractionDigits(1);
        } else if (digitsNumber == 3) {
            myFormat.setMaximumFractionDigits(3);
        } else {
            myFormat.setMaximumFractionDigits(2);
        }
        return myFormat.format(doubleValue);
    }
    
    public static Float multiply(final Float floatValue, final Integer integerValue) {
        // Starts from the shortest decimal string of the float, so 1.2f is multiplied as exactly
        // 1.2 rather than as its binary value; the product is then parsed back to the nearest
        // Float.
        BigDecimal b1 = new BigDecimal(floatValue.toString());
        BigDecimal b2 = new BigDecimal(integerValue.toString());
        BigDecimal b3 = b1.multiply(b2);
        return new Float(b3.toString());
    }
    
    /**
     * Operands in the other order; same computation.
     */
    public static Float multiply(final Integer integerValue, final Float floatValue) {
        BigDecimal b1 = new BigDecimal(floatValue.toString());
        BigDecimal b2 = new BigDecimal(integerValue.toString());
        BigDecimal b3 = b1.multiply(b2);
        return new Float(b3.toString());
    }
    
    
    /**
     * Logs the BigDecimal product of 1.2 and 3 beside the plain float product for comparison; the
     * first prints 3.6 and the second 3.6000001.
     */
    public static void main(final String... args) {
        Float f = multiply(new Float(1.2), 3);
        int ii = 3;
        float ff = 1.2f;
        LOGGER.info("RES1: " + f);
        LOGGER.info("RES2: " + ii * ff);
    }
    
}
