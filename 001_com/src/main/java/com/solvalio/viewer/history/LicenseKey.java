package com.solvalio.viewer.history;

import com.solvalio.viewer.toolbar.Viewer;

/**
 * The history of a viewer's states: undo and redo move through it, and the change notices record
 * new states.
 */
public interface LicenseKey {

	void undo(Viewer viewer);

	void redo(Viewer viewer);

	void onChangeCommitted(Viewer viewer);

	void onChangeRecorded(Viewer viewer);

	void onChangeFinished(Viewer viewer, boolean hasChanges);
}
