/*
 * One cross-reference entry: object number, generation and byte offset. Entries sort by object
 * number and print as a fixed-width in-use line.
 */
package com.solvalio.metadata;

import java.text.DecimalFormat;

public class XrefEntry implements Comparable<XrefEntry> {
    protected int number;
    protected int generation;
    protected long offset;

    protected static final DecimalFormat OFFSET_FORMAT = new DecimalFormat("0000000000"); //$NON-NLS-1$
    protected static final DecimalFormat GENERATION_FORMAT = new DecimalFormat("00000"); //$NON-NLS-1$

    public XrefEntry(int number, int generation, long offset) {
        this.number = number;
        this.generation = generation;
        this.offset = offset;
    }

    /**
     * Orders by object number only, so two entries with the same number but different generations
     * compare as 0.
     */
    @Override
    public int compareTo(XrefEntry entry) {
        if (getNumber() < entry.getNumber()) {
            return -1;
        } else if (getNumber() > entry.getNumber()) {
            return 1;
        } else {
            return 0;
        }
    }

    public long getOffset() {
        return offset;
    }

    public int getNumber() {
        return number;
    }

    public int getGeneration() {
        return generation;
    }

    /**
     * Writes offset plus base as ten digits and the generation as five, then " n", a space and a
     * newline. For example, offset 100, base 17 and generation 0 give "0000000117 00000 n"
     * followed by space and newline, 20 characters in all.
     */
    public String toXrefLine(long base) {
        StringBuffer buf = new StringBuffer();

        buf.append(OFFSET_FORMAT.format(offset + base)).append(" ") //$NON-NLS-1$
                .append(GENERATION_FORMAT.format(generation)).append(" ").append("n") //$NON-NLS-1$ //$NON-NLS-2$
                .append(" \n"); //$NON-NLS-1$

        return buf.toString();
    }
}
