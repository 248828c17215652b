/*
 * Wraps one undoable task that TaskFactory builds from a document handle and a task name, and
 * forwards redo and undo to it. If the factory returns null, both calls do nothing and hasTask
 * reports false, so callers can test whether anything was created.
 */
package com.solvalio.pdfStudio.tasks;

import com.solvalio.document.DocumentHandle;
import com.solvalio.document.TaskFactory;
import com.solvalio.pdf.PDFException;
import com.solvalio.ui.undo.BaseUndoableTask;
import com.solvalio.ui.undo.UndoableTask;

public class DelegatingTask extends BaseUndoableTask {
    private UndoableTask task;

    public DelegatingTask(DocumentHandle pdfSource, String taskName) throws PDFException {
        task = TaskFactory.createTask(pdfSource, taskName);
    }

    @Override
    public void redo() throws PDFException {
        if (task != null) {
            task.redo();
        }
    }

    @Override
    public void undo() throws PDFException {
        if (task != null) {
            task.undo();
        }
    }

    public boolean hasTask() {
        if (task != null) {
            return true;
        }

        return false;
    }
}
