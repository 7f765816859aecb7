/*
 * Formats values for display: a double with a fixed count of decimals and a dot as separator, and
 * a byte array as upper-case hex pairs each followed by a space, so n bytes give 3n characters.
 */
package com.quabetia.gboxtools.prefs;

import java.util.Locale;

/**
 * Text forms of numbers and bytes for the screens.
 */
public class ByteStringConverter {

    /** The value with the given number of decimals, with '.' as separator. Example: (1.23456, 3) gives "1.235". */
    public static String formatDecimal(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /** Each byte as two upper-case hex digits and a space. Example: "AT" gives "41 54 ". */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            // Masking with 0xFF turns the byte into an unsigned int, so a byte holding -16 becomes
            // 240 and prints as "F0 ".
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString();
    }
}
