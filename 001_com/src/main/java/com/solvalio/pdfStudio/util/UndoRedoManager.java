/*
 * Keeps a list of (file path, HistoryState) entries with a cursor for viewer history and responds
 * to the viewer's change events. undo and redo move the cursor and restore both the source and the
 * state of the chosen entry. They set suppressUpdates while doing so, so events fired during a
 * restore neither record nor trim entries. updateControls enables the undo and redo items and the
 * previous and next view controls from both this list and the HistoryState's own canUndo and
 * canRedo.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.history.HistoryState;
import com.solvalio.viewer.history.LicenseKey;

import java.util.ArrayList;
import java.util.List;

public class UndoRedoManager implements LicenseKey {
	/**
	 * a customized undo/redo list implementation for viewer objects.
	 */

	private final MainFrame viewerHost;

	/**
	 * historyCursor is the index of the current entry and is -1 while the list is empty.
	 */
	private List<HistoryEntry> history;
	private int historyCursor;
	private boolean suppressUpdates;

	public UndoRedoManager(MainFrame menu, NotesViewer viewer) {
		viewerHost = menu;
		
		initialize(viewer);
	}

	private void initialize(NotesViewer viewer) {
		history = new ArrayList<HistoryEntry>();
		historyCursor = -1;

		
		// The listener is registered before the first updateControls call sets the initial enabled
		// states.
		viewer.addListener(this);

		updateControls(viewer);
	}

	@Override
	public void undo(Viewer viewer) {		
		// The cursor must be above 0 because entry 0 has nothing before it. For example, with 3
		// entries and the cursor at 2, undo restores entry 1.
		if (historyCursor > 0) {
			historyCursor--;			
			HistoryEntry entry = history.get(historyCursor);
			
			suppressUpdates = true;
			try {
				viewer.restoreSource(entry.getSource());
				viewer.restoreState(entry.getState());
				// Controls follow viewerHost's active document, not the viewer argument.
				updateControls(viewerHost.getActiveDocument());
			} catch (PDFException fe) {
				// If the restore throws, the cursor stays at its new position.
				fe.printStackTrace();
			} finally {
				suppressUpdates = false;
			}
		}		
	}

	@Override
	public void redo(Viewer viewer) {
		// With 3 entries and the cursor at 1, redo restores entry 2; with the cursor at 2, nothing
		// happens.
		if (historyCursor < history.size() - 1) {
			historyCursor++;

			HistoryEntry entry = history.get(historyCursor);

			suppressUpdates = true;
			try {
				viewer.restoreSource(entry.getSource());
				viewer.restoreState(entry.getState());
				updateControls(viewerHost.getActiveDocument());
			} catch (PDFException fe) {
				fe.printStackTrace();
			} finally {
				suppressUpdates = false;
			}
		}
	}

	@Override
	public void onChangeCommitted(Viewer viewer) {
		if (!suppressUpdates) {
			if (viewer.getDocument() != null) {
				viewer.getHistoryState().commit();
			}

			// Trimming after a commit drops the entries past the cursor, so after an undo a new
			// change discards the redo entries.
			trimHistory();
		}
	}

	@Override
	public void onChangeRecorded(Viewer viewer) {
		if (!suppressUpdates) {
			// A viewer with no document clears the whole history.
			if (viewer.getDocument() == null) {
				// reset
				history.clear();
				historyCursor = -1;
			} else if (viewer.getDocument().getPDFSource() instanceof FileSource){
				// record a new history item (the source - which does not change, and the historyState - which keeps track of undoable actions.
				history.add(new HistoryEntry(viewer.getDocument().getPDFSource().getPath(), viewer.getHistoryState()));
				// Entries are added only for FileSource sources; other sources leave the list
				// unchanged.
				historyCursor++;
			}

			// The controls are refreshed after every recorded event, including events from a
			// source that is not a FileSource.
			updateControls(viewerHost.getActiveDocument());
		}
	}

	@Override
	public void onChangeFinished(Viewer viewer, boolean hasChanges) {
		// The controls are refreshed even while updates are suppressed, but trimming is not.
		if (!suppressUpdates && hasChanges) {
			trimHistory();
		}

		updateControls(viewerHost.getActiveDocument());
	}

	private void trimHistory() {
		if (historyCursor + 1 < history.size()) {
			// For example, with 5 entries and the cursor at 2, subList(0, 3) keeps entries 0 to 2.
			// history then becomes a view of the previous list, and later add and clear calls go
			// through that view.
			history = history.subList(0, historyCursor + 1);
		}
	}

	public void updateControls(NotesViewer viewer) {
		boolean enableUndo, enableRedo;

		// Without a document, every undo, redo and view control is disabled.
		if (viewer.getDocument() == null) {
			viewer.getUndoRedoItems().getUndoItem().setEnabled(false);
			viewer.getUndoRedoItems().getRedoItem().setEnabled(false);
			viewerHost.getPreviousViewItem().setEnabled(false);
			viewerHost.getNextViewItem().setEnabled(false);
			// The previous and next buttons are touched only when there is no ribbon manager and a
			// next button exists.
			if (viewerHost.getRibbonManager() == null && viewerHost.getNextButton() != null) {
				viewerHost.getPrevButton().setEnabled(false);
				viewerHost.getNextButton().setEnabled(false);
			}
		} else {
			// With 3 entries and the cursor at 1, redo is enabled (3 > 2) and undo is enabled (1 >
			// 0). Either can also be enabled by the HistoryState alone.
			enableRedo = viewer.getHistoryState().canRedo() || (history.size() > historyCursor + 1);
			enableUndo = viewer.getHistoryState().canUndo() || (historyCursor > 0);

			viewer.getUndoRedoItems().getUndoItem().setEnabled(enableUndo);
			viewer.getUndoRedoItems().getRedoItem().setEnabled(enableRedo);
			viewerHost.getPreviousViewItem().setEnabled(enableUndo);
			viewerHost.getNextViewItem().setEnabled(enableRedo);
			if (viewerHost.getRibbonManager() == null && viewerHost.getNextButton() != null) {
				viewerHost.getPrevButton().setEnabled(enableUndo);
				viewerHost.getNextButton().setEnabled(enableRedo);
			}
		}
	}

	/**
	 * Lets callers outside this class stop event handling from recording or trimming while they
	 * change the viewer.
	 */
	public void setSuppressUpdates(boolean suppress) {
		suppressUpdates = suppress;
	}

	/**
	 * Pairs the document's file path with the HistoryState that was current when the entry was
	 * recorded.
	 */
	private class HistoryEntry {
		private String source;
		private HistoryState state;

		private HistoryEntry(String source, HistoryState state) {
			this.source = source;
			this.state = state;
		}

		private String getSource() {
			return source;
		}

		private HistoryState getState() {
			return state;
		}
	}
}
