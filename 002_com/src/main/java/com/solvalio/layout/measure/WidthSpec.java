/*
 * Table width spec. A shared WidthReader turns a WordprocessingML table width element into an
 * AutoWidth, a FixedWidth in twips, a NilWidth or a PercentWidth according to its type.
 */
package com.solvalio.layout.measure;

import java.math.BigInteger;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

public interface WidthSpec
{
    /**
     * Interface fields are implicitly public static final, so every caller shares this one reader.
     */
    static WidthReader reader = new WidthReader();

    class WidthReader
    {
        public WidthSpec read(CTTblWidth tblWidth)
        {
            if (tblWidth == null)
                {throw new IllegalArgumentException("CTTblWidth param can not be null");}

            STTblWidth.Enum tblWidthType = tblWidth.getType();
            BigInteger tblWidthW = tblWidth.getW();

            // A width without a type gives null instead of an exception.
            if (tblWidthType == null)
                {return null;}

            int w = 0;
            // A missing w value counts as 0.
            if (tblWidthW != null)
                {w = tblWidthW.intValue();}

            switch(tblWidthType.intValue())
            {
                case STTblWidth.INT_AUTO: return new AutoWidth();
                // DXA widths are twentieths of a point, which is the twips unit FixedWidth
                // expects.
                case STTblWidth.INT_DXA: return new FixedWidth(w);
                case STTblWidth.INT_NIL: return new NilWidth();
                case STTblWidth.INT_PCT: return new PercentWidth(w);
            }

            // Any other type value also yields null.
            return null;
        }

    }

}
