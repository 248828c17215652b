/*
 * Joins the paragraph-and-run, table-level, cell and row lookups into one type.
 */
package com.solvalio.docx.table.style;

import com.solvalio.docx.style.ParagraphAndRunProperties;

public interface AllTableProperties extends ParagraphAndRunProperties, TableLevelProperties, CellProperties, RowProperties {

}
