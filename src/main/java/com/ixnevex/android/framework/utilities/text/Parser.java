package com.ixnevex.android.framework.utilities.text;

import com.ixnevex.android.framework.utilities.Utilities;

/**
 * Static helpers to parse decimal and hexadecimal integers and to format
 * integers as hexadecimal strings.
 */
public class Parser {

    /**
     * This method convert a String to an integer, reading it as hexadecimal
     * when it is not a decimal number.
     * 
     * @return Integer value of String.
     * @param value
     *            a String.
     */
    public static int parseInteger(String value) {
        // Decimal is tried first, so "10" gives ten, not sixteen. Hex is used only when decimal
        // fails: "1A" gives 26.
        int toReturn;
        try {
            toReturn = Integer.parseInt(value);
        } catch (Exception ex) {
            toReturn = parseHexaDecimal(value);
        }
        return toReturn;
    }
    
    /**
     * Return a 8 caracters long String from an int.
     * The result is in hexadecimal.
     * @return the String representation of the value.
     */
    public static String toHexaString(int value) {
        // Always 8 uppercase digits, zero-padded: 255 gives "000000FF" and -1 gives "FFFFFFFF".
        char[] result = new char[8];
        for (int i = 0; i < 8; i++) {
            int nb = (value >> (i << 2)) & 0xF;
            if (nb > 9) {
                // A nibble of 10..15 maps to 'A'..'F'.
                result[7 - i] = (char) ((nb + 'A') - 10);
            } else {
                result[7 - i] = (char)(nb + '0');
            }
        }
        return new String(result);
    }

    /**
     * This method convert a hexadecimal String to an Integer.
     * 
     * @param src
     *            A String.
     * @return The Integer value of a hexadecimal String.
     */
    public static int parseHexaDecimal(String src) {
        src = src.trim().toUpperCase();
        int result = 0;
        // Each digit shifts the result left 4 bits, so digits beyond eight push out the high ones:
        // "123456789" gives 0x23456789. Case is ignored ("ff" gives 255), but a "0x" prefix
        // throws.
        for (int i = 0, len = (src = src.toUpperCase()).length(); i < len; i++) {
            char c = src.charAt(i);
            result <<= 4;
            if (c >= '0' && c <= '9') {
                result |= (c - '0' & 0xF);
            } else if (c >= 'A' && c <= 'F') {
                int v = c - 'A' + 10;
                result |= (v & 0xF);
            } else {
                throw new IllegalArgumentException(Utilities.concatenate("The given String '", src,
                        "' is not a valid hexadecimal : illegal character '",
                        c, "' found at ", i));
            }
        }
        return result;
    }
}
