/*
 * Callbacks for structure tree changes: inserted nodes with target page, structure and selection
 * changes, removed content items.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.document.OcrDocument;

import java.util.List;

public interface StructTreeListener {

	void onItemsInserted(List<ContentNode> nodes, OcrDocument targetPage);

	void onStructureChanged();

	void onSelectionChanged();

	void onItemsRemoved(List<ContentItem2> items);
}
