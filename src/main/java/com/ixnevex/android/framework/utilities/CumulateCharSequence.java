/*
 * Presents a list of CharSequence pieces as one character sequence without copying their
 * characters. append stores pieces, and charAt, length, subSequence and toString walk the list in
 * order, mapping a global index onto the piece that holds it. Nested instances are flattened and
 * empty pieces dropped on append, so the list holds only non-empty pieces of other types.
 */
package com.ixnevex.android.framework.utilities;

import java.util.ArrayList;

public class CumulateCharSequence implements CharSequence {
    private ArrayList<CharSequence> charSequences;

    public CumulateCharSequence(CharSequence... args) {
        charSequences = new ArrayList<CharSequence>();
        append(args);
    }

    public void append(CharSequence... args) {
        for (CharSequence cs : args) {
            // Flattening keeps any CumulateCharSequence out of the list. Later appends to the
            // appended instance are not seen here.
            if (cs instanceof CumulateCharSequence) {
                for (CharSequence _cs : ((CumulateCharSequence) cs).charSequences)
                    append(_cs);
            }
            else {
                // Skipping empty pieces is what lets isEmpty test the list instead of summing
                // lengths. A null piece throws NullPointerException here.
                if (cs.length() > 0)
                    charSequences.add(cs);
            }
        }
    }


    /**
     * Subtracts each piece's length from the index until the index falls inside a piece. For
     * pieces "abc","defg" and index 5: 5 is not below 3, so it becomes 2, and 'f' is read from
     * "defg".
     */
    public char charAt(int index) {
        char r = 0x00;
        int length = length();
        if ((index < 0) || (index >= length))
            throw new IndexOutOfBoundsException(Utilities.concatenate("index must be in [0, ", length, "[, not ", index));
        else {
            for (CharSequence cs : charSequences) {
                length = cs.length();
                if (index < length) {
                    r = cs.charAt(index);
                    break;
                }
                else {
                    index -= length;
                }
            }
        }
        return r;
    }

    public int length() {
        int r = 0;
        for (CharSequence cs : charSequences)
            r += cs.length();
        return r;
    }

    public boolean isEmpty() {
        return charSequences.isEmpty();
    }

    public void clear() {
        charSequences.clear();
    }

    /**
     * Shifts start and end down by each passed piece's length. For "abc","defg" with start 2 and
     * end 5, the first piece gives "c" (start becomes 0, end becomes 2) and the second gives "de",
     * so the result is "cde". A single resulting piece is returned unwrapped.
     */
    public CharSequence subSequence(int start, int end) {
        int length = length();
        if ((start < 0) || (end < 0) || (start > end) || (end > length))
            throw new IndexOutOfBoundsException(Utilities.concatenate("Cant' extract subSequence, cause start or end are outof bound. start=", start, " end=", end, " and values possible are in [0, ", length, "[ and start<=end"));
        if (start == end)
            return "";
        else {
            CumulateCharSequence ccs = new CumulateCharSequence();
            for (CharSequence cs : charSequences) {
                length = cs.length();
                if (start < length) {
                    if (end <= length) {
                        ccs.append(cs.subSequence(start, end));
                        break;
                    }
                    else {
                        ccs.append(cs.subSequence(start, length));
                        start = 0;
                    }
                }
                else start -= length;
                end -= length;
            }
            length = ccs.charSequences.size();
            return length == 0 ? "" : length == 1 ? ccs.charSequences.get(0) : ccs;
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (CharSequence cs : charSequences)
            sb.append(cs.toString());
        //Ensure to return a String
        return sb.toString();
    }

    /**
     * The new list holds the same piece references, but appending to one instance does not change
     * the other.
     */
    public CumulateCharSequence getCopy() {
        CumulateCharSequence r = new CumulateCharSequence();
        r.charSequences.addAll(charSequences);
        return r;
    }
}
