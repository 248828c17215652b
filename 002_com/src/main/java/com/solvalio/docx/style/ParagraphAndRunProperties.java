package com.solvalio.docx.style;

import com.solvalio.runprops.RunProperties;

/**
 * Joins the run-level and paragraph-level formatting queries into one type.
 */
public interface ParagraphAndRunProperties extends RunProperties, ParagraphFormat
{

}
