package com.priteria.toolkit.engine.data.table;

import com.priteria.toolkit.engine.data.buffer.ReadableData;
import com.priteria.toolkit.engine.data.buffer.WritableData;

/**
 * Table type that also carries an optional layout and a depth. The depth starts at 0 and changes
 * only through setDepth.
 */
public abstract class AnnotationBase extends DataTable {
    private int depth = 0;
    private final ReadableData layout;

    protected AnnotationBase(ReadableData dictionaryLayout, ReadableData layout) {
        super(dictionaryLayout);

        this.layout = layout;
    }
    
    /**
     * The single argument becomes the dictionary layout given to the superclass, so getLayout()
     * returns null for tables built this way.
     */
    protected AnnotationBase(ReadableData layout) {
        this(layout, null);
    }

    // Uses the slice of the given data starting at i with length j
    protected AnnotationBase(ReadableData data, int i, int j) {
        this(data.slice(i, j));
    }

    protected ReadableData getLayout() {
        return layout;
    }

    public int getDepth() {
        return depth;
    }

    protected void setDepth(int i) {
       this.depth = i;
    }
    
    public static abstract class Builder <T extends AnnotationBase> extends DataTable.Builder<T> {
        private ReadableData extraLayout;

        protected Builder(WritableData baseLayout, ReadableData extraLayout) {
            super(baseLayout);

            this.extraLayout = extraLayout;
        }

        protected Builder(ReadableData dictLayout, ReadableData extraLayout) {
            super(dictLayout);

            this.extraLayout = extraLayout;
        }

        /**
         * Builders made through the one-argument constructors leave extraLayout null.
         */
        protected Builder(WritableData baseLayout) {
            super(baseLayout);
        }

        protected Builder(ReadableData baseLayout) {
            super(baseLayout);
        }

        protected Builder(int capacity) {
            super(capacity);
        }

        protected ReadableData getExtraLayout() {
            return extraLayout;
        }
    }
}
