/*
 * Reads the row height rule, height and cantSplit from one trPr element. Anything the element does
 * not set comes back as null, so ResolvedTableProperties can ask a parent style.
 */
package com.solvalio.docx.table.style;

import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHeight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHeightRule;

import com.solvalio.docx.frame.FrameSpec.RowHeightRule;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.TwipsMeasure;
import com.solvalio.word.layout.OoxmlUtils;

public class TrPrRowProperties implements RowProperties {

    CTTrPr trPr;
    CTHeight trHeight;

    /**
     * trPr must be non-null, since its height list is read here. Only the first w:trHeight is
     * kept; with none, trHeight stays null.
     */
    public TrPrRowProperties(CTTrPr trPr) {
        this.trPr = trPr;
        List<CTHeight> trHeightList = this.trPr.getTrHeightList();
        if (!trHeightList.isEmpty()) {
            this.trHeight = trHeightList.get(0);
        }
    }

    @Override
    public RowHeightRule getRowHeightRule() {
        if (trHeight == null) {
            return null;
        }
        // Without w:hRule, a present height counts as at least. The exact and atLeast rules map
        // directly, and any other rule gives AUTO.
        if (trHeight.isSetHRule()) { // STHeightRule (Height Rule)
            switch (trHeight.getHRule().intValue()) {
            case STHeightRule.INT_EXACT:
                return RowHeightRule.EXACT;
            case STHeightRule.INT_AT_LEAST:
                return RowHeightRule.AT_LEAST;
            default:
                return RowHeightRule.AUTO;
            }
        } else {
            return RowHeightRule.AT_LEAST;
        }
    }

    @Override
    public Measure getRowHeight() {
        if (trHeight == null) {
            return null;
        }
        if (trHeight.isSetVal()) { // Row Height, as Twips
            return new TwipsMeasure(trHeight.getVal().intValue());
        }
        // A w:trHeight with no w:val gives zero twips rather than null, so it still stops fallback
        // to a parent style.
        return new TwipsMeasure(0);
    }

    @Override
    public Boolean isCantSplit() {
        List<CTOnOff> cantSplitList = trPr.getCantSplitList();
        if (cantSplitList.isEmpty()) {
            return null;
        }
        // Only the first w:cantSplit entry is read, and OoxmlUtils.isOn decides whether it is on.
        return OoxmlUtils.isOn(cantSplitList.get(0));
    }

}
