/*
 * Scans a string once and records, in ascending order, the positions of forced break characters,
 * of character 160 (the no-break space) and of character 30. Each kind goes in its own int array.
 * The break array always ends with the text length, so consecutive entries bound the line pieces.
 * insertBreak can add more break positions later and keeps the order. The same string is the
 * AttributedString content, so attributes share these indices.
 */
package com.solvalio.word.layout;

import java.text.AttributedString;
import java.util.Vector;

public class LineBreakText extends AttributedString {
    
    private String text;
    /**
     * Sorted break positions whose last entry is the text length; an empty string gives [0].
     */
    private int[] lineBreaks = new int[0];
    public int[] nonBreakingSpaces = new int[0];
    public int[] nonBreakingHyphens = new int[0];
    
    public LineBreakText(String text) {
        super(text);
        analyze(text);
    }
    
    /**
     * Tab, carriage return, form feed and the other listed codes all count as breaks. Example:
     * "ab\tcd" gives breaks [2, 5] and two empty arrays for the other kinds.
     */
    private void analyze(String text) {
        this.text = text;
        Vector breaksF = new Vector();
        Vector spaces = new Vector();
        Vector hyphens = new Vector();
        for (int i = 0; i < this.text.length(); i++) {
            switch (this.text.charAt(i)) {
            case 1: //SOH
            case 11: //VT
            case 8: //BS
            case 21: //NAK
            case 12: //FF
            case 20:
            case 13: //CR
            case 31:
            case 8194:
            case 9: //TAB
                breaksF.add(new Integer(i));
                break;
            case 160:
                spaces.add(new Integer(i));
                break;
            case 30:
                hyphens.add(new Integer(i));
                break;
            }
        }
        lineBreaks = new int[breaksF.size() + 1];
        for (int i = 0; i < breaksF.size(); i++) {
            lineBreaks[i] = ((Integer)breaksF.get(i)).intValue();
        }
        // The closing entry lets the last piece end even when the text has no break character.
        lineBreaks[breaksF.size()] = this.text.length();
        nonBreakingSpaces = new int[spaces.size()];
        for (int i = 0; i < spaces.size(); i++) {
            nonBreakingSpaces[i] = ((Integer)spaces.get(i)).intValue();
        }
        nonBreakingHyphens = new int[hyphens.size()];
        for (int i = 0; i < hyphens.size(); i++) {
            nonBreakingHyphens[i] = ((Integer)hyphens.get(i)).intValue();
        }
    }
    
    /**
     * Returns the indices that fall in the half-open range [startIndex, limit), in array order.
     * When none match it returns null rather than an empty vector, so callers must test for null.
     */
    public static Vector<Integer> indicesInRange(int[] indices, int startIndex, int limit) {
        Vector rc = new Vector(0);
        for (int i = 0; i < indices.length; i++) {
            if (startIndex <= indices[i] && indices[i] < limit) {
                rc.add(new Integer(indices[i]));
            }
        }
        return rc.size() > 0 ? rc : null;
    }
    
    /**
     * Rebuilds the array with index placed before the first entry that is not below it. An index
     * equal to an existing entry is stored a second time. An index larger than the text length
     * finds no slot and is not added.
     */
    public void insertBreak(int index) {
        boolean inserted = false;
        Vector v = new Vector(lineBreaks.length + 1);        
        for (int i = 0; i < lineBreaks.length; i++) {
            if (lineBreaks[i] < index) {
                v.add(new Integer(lineBreaks[i]));
            }
            else if (!inserted) {
                v.add(new Integer(index));
                v.add(new Integer(lineBreaks[i]));
                inserted = true;
            }
            else {
                v.add(new Integer(lineBreaks[i]));
            }
        }
        lineBreaks = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            lineBreaks[i] = ((Integer)v.get(i)).intValue();
        }        
    }
    
    public int[] getBreaks() {
        return lineBreaks;
    }
    
    public String getText() {
        return text;
    }
    
    /**
     * nonBreakingIndex selects an entry of the break array. The result is true only when
     * startIndex sits just after that break and the break character equals c.
     */
    public boolean matchesAt(int startIndex, int nonBreakingIndex, char c) {
        if (startIndex == lineBreaks[nonBreakingIndex] + 1 && text.charAt(lineBreaks[nonBreakingIndex]) == c) {
            return true;            
        }
        else {
            return false;
        }
    }
    
}
