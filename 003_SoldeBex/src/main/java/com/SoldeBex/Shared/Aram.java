/*
 * Exposes nineteen public string constants. The class initializer fills them by decoding two
 * packed strings into one nineteen-slot array: the first call writes from index 0, and the second
 * continues at the index the first returns. Each field is then copied from a fixed slot, so the
 * order of those assignments does not matter. decodeSegments splits a packed string into segments,
 * and decode turns each segment into a string with an XOR key.
 */
package com.SoldeBex.Shared;

/**
 * Holds string constants that are decoded when the class is loaded.
 */
public class Aram {

    public static final String value0;
    public static final String value1;
    public static final String value2;
    public static final String value3;
    public static final String value4;
    public static final String value5;
    public static final String value6;
    public static final String value7;
    public static final String value8;
    public static final String value9;
    public static final String value10;
    public static final String value11;
    public static final String value12;
    public static final String value13;
    public static final String value14;
    public static final String value15;
    public static final String value16;
    public static final String value17;
    public static final String value18;
   static {
        // Sized to the nineteen fields; a decode that produced more segments would throw
        // ArrayIndexOutOfBoundsException, since decodeSegments writes without a bounds check.
        String[] array = new String[19];
        // The first segment is 12 characters long and uses key 81; the returned index is where the
        // second call, with key 52 and a first length of 6, begins writing.
        int counter = decodeSegments("", 12, 81, array, 0);
        decodeSegments("", 6, 52, array, counter);
        value4 = array[4];
        value3 = array[3];
        value8 = array[8];
        value2 = array[2];
        value6 = array[6];
        value13 = array[13];
        value16 = array[16];
        value11 = array[11];
        value9 = array[9];
        value15 = array[15];
        value17 = array[17];
        value0 = array[0];
        value7 = array[7];
        value1 = array[1];
        value12 = array[12];
        value14 = array[14];
        value10 = array[10];
        value18 = array[18];
        value5 = array[5];
    }

    /**
     * Splits a packed string into segments, each one after the first prefixed
     * by its length, decodes them and stores them from index counter on.
     *
     * @return the next free index
     */
    private static int decodeSegments(String packed, int firstLength, int key, String[] array, int counter) {
        // After each segment, the character that follows gives the next segment's length, and x++
        // at the top of the loop steps past that length character. Example: firstLength 3 with a
        // six-character string whose fourth character has code 2 yields characters 0-2, then
        // characters 4-5, and returns counter + 2.
        int length = packed.length();
        int segmentLength = firstLength;
        int x = -1;
        while (true) {
            x++;
            // A segment that would run past the end stops decoding; every slot from counter to the
            // end of the array is set to "", and counter is returned unchanged.
            if (x + segmentLength > length) { java.util.Arrays.fill(array, counter, array.length, ""); return counter; }
            array[counter++] = decode(packed.substring(x, x + segmentLength), key);
            x += segmentLength;
            if (x >= length) {
                return counter;
            }
            // The character's numeric code is used directly as a length, not parsed as a digit.
            segmentLength = packed.charAt(x);
        }
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0: mask = 26; break;
                case 1: mask = 123; break;
                case 2: mask = 70; break;
                case 3: mask = 98; break;
                case 4: mask = 14; break;
                case 5: mask = 116; break;
                default: mask = 49; break;
            }
            // Each character is XORed with key XOR a mask that cycles through seven values by
            // position mod 7. Because XOR undoes itself, decoding the output again with the same
            // key gives back the input.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
