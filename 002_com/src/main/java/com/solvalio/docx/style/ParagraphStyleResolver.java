package com.solvalio.docx.style;

import com.solvalio.h.style.NamedStyle;

/**
 * A named paragraph-and-run style that can also choose its numbering level.
 */
public interface ParagraphStyleResolver extends NamedStyle, ParagraphAndRunProperties
{
	NumberingLevel resolve(NumberingInstance ni);
}
