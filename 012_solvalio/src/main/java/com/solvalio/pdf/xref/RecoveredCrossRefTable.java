package com.solvalio.pdf.xref;

/**
 * A table whose index is rebuilt by scanning the file for objects; it is not marked as indexed
 * manually when it does so.
 */
public class RecoveredCrossRefTable extends CrossRefTable {
}
