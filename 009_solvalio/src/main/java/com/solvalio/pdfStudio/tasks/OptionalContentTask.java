/*
 * Runs a LayerManager apply pass as an undoable step. Redo shows the optional progress dialog,
 * clears the shared subtasks vector, lets apply fill that vector and return results, and then
 * disposes the dialog. Undo first reverts through the manager with those results, then undoes the
 * CompoundTask built over the same subtasks vector. The layer is looked up once in the constructor
 * and reused on every redo.
 */
package com.solvalio.pdfStudio.tasks;

import com.solvalio.document.DocumentSource;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.layers.LayerManager;
import com.solvalio.ui.undo.BaseUndoableTask;
import com.solvalio.ui.undo.CompoundTask;
import com.solvalio.ui.undo.UndoableTask;

import java.util.Hashtable;
import java.util.Vector;

public class OptionalContentTask extends BaseUndoableTask {
    private LayerManager layerManager = null;
    private Layer layer = null;
    private Vector results = null;
    private Hashtable options = null;
    private DocumentSource document = null;
    private ProgressDialog progressDialog = null;

    /**
     * The same vector object is passed to the CompoundTask below and to every apply call, which is
     * what links the two.
     */
    private Vector<UndoableTask> subtasks = new Vector<UndoableTask>();
    private CompoundTask taskRunner = null;

    public OptionalContentTask(LayerManager layerManager, DocumentSource document, Hashtable options,
                               ProgressDialog progressDialog) throws PDFException {
        this.layerManager = layerManager;
        this.layer = layerManager.getLayer(document);
        this.options = options;
        this.document = document;
        this.progressDialog = progressDialog;

        taskRunner = new CompoundTask(subtasks);
    }

    @Override
    public void redo() throws PDFException {
        if (progressDialog != null) {
            progressDialog.setVisible(true);
        }

        // Emptied on each redo so the vector holds only the subtasks added by this apply call.
        subtasks.clear();

        try {
            results = layerManager.apply(document, options, layer, progressDialog, subtasks);
        } finally {
            // Runs even when apply throws. The field is then nulled, so a second redo runs without
            // any dialog.
            if (progressDialog != null) {
                progressDialog.dispose();
                progressDialog = null;
            }
        }
    }

    @Override
    public void undo() throws PDFException {
        // Results stay null if redo never finished, and then only the compound undo runs.
        if (results != null) {
            layerManager.revert(document, results);
        }

        taskRunner.undo();
    }

}
