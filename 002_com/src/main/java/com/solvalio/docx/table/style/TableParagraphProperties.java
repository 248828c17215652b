/*
 * Adds nothing to ResolvedTableProperties. The constructor passes every argument through
 * unchanged, so lookups, null checks and fallback to basedOn behave exactly as in that class.
 */
package com.solvalio.docx.table.style;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;

import com.solvalio.docx.style.ParagraphProperties;
import com.solvalio.runprops.DocxRunProperties;

public class TableParagraphProperties extends ResolvedTableProperties {

    public TableParagraphProperties(String styleId, AllTableProperties basedOn, CTTblPrBase tblPr, CTTrPr trPr, CTTcPr tcPr, ParagraphProperties paragraphProps, DocxRunProperties runProps) {
        super(styleId, basedOn, tblPr, trPr, tcPr, paragraphProps, runProps);
    }

}
