package com.solvalio.toolkit.undo;

import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.viewer.edits.CompoundEdit;

import java.util.Vector;

/**
 * A long run of edits undone and redone as one. While it is first made, a progress dialog (if any)
 * moves from the given start percentage to 100 as the edits are made.
 */
public class BatchEdit extends CompoundEdit {

	private ProgressDialog progress;
	private final int startPercent;

	public BatchEdit(Vector<? extends UndoEdit> edits, ProgressDialog progress, int startPercent) {
		super(edits);
		this.progress = progress;
		this.startPercent = startPercent;
	}

	/**
	 * The name the undo and redo buttons show for the batch.
	 */
	public void setTitle(String title) {
		setName(title);
	}

	@Override
	public void redo() {
		for (int i = 0; i < edits.size(); i++) {
			edits.get(i).redo();
			if (progress != null) {
				progress.setProgress(startPercent + ((i + 1) * (100 - startPercent)) / edits.size());
			}
		}
		// the progress is shown only the first time
		progress = null;
	}
}
