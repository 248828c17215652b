package com.solvalio.pdfStudio.edits;

import com.solvalio.document.CatalogAccess;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.widgets.undo.EditCommand;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Removes the whole structure tree: the catalog's StructTreeRoot and MarkInfo entries go and the
 * tree shows nothing. Undo puts both entries and the tree's model back.
 */
public class RemoveStructTreeEdit extends EditCommand {

	private final JTree tree;
	private final PdfDocumentReader document;
	private TreeModel model;
	private PdfObject structTreeRoot;
	private PdfObject markInfo;

	public RemoveStructTreeEdit(JTree tree, PdfDocumentReader document) {
		this.tree = tree;
		this.document = document;
	}

	@Override
	public void redo() {
		try {
			PdfDictionary catalog = CatalogAccess.getCatalog(document);
			structTreeRoot = catalog.get("StructTreeRoot"); //$NON-NLS-1$
			markInfo = catalog.get("MarkInfo"); //$NON-NLS-1$
			catalog.remove("StructTreeRoot"); //$NON-NLS-1$
			catalog.remove("MarkInfo"); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.log(e);
		}
		model = tree.getModel();
		tree.setModel(null);
	}

	@Override
	public void undo() {
		try {
			PdfDictionary catalog = CatalogAccess.getCatalog(document);
			if (structTreeRoot != null) {
				catalog.put("StructTreeRoot", structTreeRoot); //$NON-NLS-1$
			}
			if (markInfo != null) {
				catalog.put("MarkInfo", markInfo); //$NON-NLS-1$
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		tree.setModel(model);
	}
}
