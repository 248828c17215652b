/*
 * Abstract sfntly SubTable base that keeps, beside the data handed to SubTable, an optional second
 * ReadableFontData and a mutable integer depth. Its nested generic Builder does the same on the
 * builder side by holding an optional extra layout next to the builder data.
 */
package com.priteria.toolkit.engine.data.table;

import com.google.typography.font.sfntly.data.ReadableFontData;
import com.google.typography.font.sfntly.data.WritableFontData;
import com.google.typography.font.sfntly.table.SubTable;

public abstract class AnnotationBase extends SubTable {
    /**
     * Starts at 0 and changes only through setDepth.
     */
    private int depth = 0;
    private final ReadableFontData layout;

    protected AnnotationBase(ReadableFontData dictionaryLayout, ReadableFontData layout) {
        super(dictionaryLayout);

        this.layout = layout;
    }
    
    /**
     * The single argument becomes the SubTable data, so getLayout returns null for objects built
     * through this constructor.
     */
    protected AnnotationBase(ReadableFontData layout) {
        this(layout, null);
    }

    // Uses the slice of the given data starting at i with length j
    protected AnnotationBase(ReadableFontData data, int i, int j) {
        this(data.slice(i, j));
    }

    protected ReadableFontData getLayout() {
        return layout;
    }

    public int getDepth() {
        return depth;
    }

    protected void setDepth(int i) {
       this.depth = i;
    }
    
    public static abstract class Builder <T extends AnnotationBase> extends SubTable.Builder<T> {
        private ReadableFontData extraLayout;

        protected Builder(WritableFontData baseLayout, ReadableFontData extraLayout) {
            super(baseLayout);

            this.extraLayout = extraLayout;
        }

        protected Builder(ReadableFontData dictLayout, ReadableFontData extraLayout) {
            super(dictLayout);

            this.extraLayout = extraLayout;
        }

        /**
         * This constructor and the two after it leave extraLayout null, so getExtraLayout returns
         * null for them.
         */
        protected Builder(WritableFontData baseLayout) {
            super(baseLayout);
        }

        protected Builder(ReadableFontData baseLayout) {
            super(baseLayout);
        }

        protected Builder(int capacity) {
            super(capacity);
        }

        protected ReadableFontData getExtraLayout() {
            return extraLayout;
        }
    }
}
