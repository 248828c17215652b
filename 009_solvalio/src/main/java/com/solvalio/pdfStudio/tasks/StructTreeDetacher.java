/*
 * Detaches the StructTreeRoot entry from the document catalog and clears the JTree's model, and
 * undo puts both back. Redo keeps the removed entry's reference and the tree's previous model in
 * fields, and undo reads those fields. If the catalog has no such entry, redo changes nothing and
 * undo returns early.
 */
package com.solvalio.pdfStudio.tasks;

import com.solvalio.document.CatalogAccess;
import com.solvalio.document.DocumentSource;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.ObjectTypeException;
import com.solvalio.pdf.objects.BaseObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.ui.undo.BaseUndoableTask;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class StructTreeDetacher extends BaseUndoableTask {
    private JTree tree;
    private TreeModel savedModel;
    private DocumentSource document;
    private BaseObject structTreeRoot;

    public StructTreeDetacher(JTree tree, DocumentSource document) {
        this.tree = tree;
        this.document = document;
    }

    @Override
    public void redo() throws PDFException {
        try {
            PdfDictionary catalog = CatalogAccess.getCatalog(document);
            PdfDictionary rootDict = catalog.getAs("StructTreeRoot", PdfDictionary.class);
            // With no entry, structTreeRoot stays null, and that is the signal undo checks.
            if (rootDict != null) {
                structTreeRoot = rootDict.getReference();
                catalog.remove("StructTreeRoot");
                savedModel = tree.getModel();
                tree.setModel(null);
            }
        } catch (ObjectTypeException ex) {
            Logger.log(ex);
        }
    }

    @Override
    public void undo() throws PDFException {
        if (structTreeRoot == null) {
            return;
        }
        // The saved reference is written back, not a copy of the dictionary, and only after that
        // is the model restored.
        CatalogAccess.getCatalog(document).setEntry("StructTreeRoot", structTreeRoot);
        tree.setModel(savedModel);
    }
}
