/*
 * Keeps the viewer's selected annotation components in one vector, which all three getters hand
 * out directly rather than as copies. select and selectAll replace the whole selection and always
 * notify listeners. clear notifies only when something was selected. Each listener gets its own
 * copy of the selection, and the loop runs over a copy of the listener list, so a listener may add
 * listeners while it is being told.
 */
package com.solvalio.notes.components;

import com.solvalio.notes.AnnotationSelection;
import com.solvalio.notes.tools.AnnotationSelectionTool;
import com.solvalio.pdf.annotations.components.FormEditHandler;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.annotations.AnnotationSelectionListener;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Component;
import java.util.Vector;

/**
 * The notes viewer's selection of annotation components; listeners hear of every change.
 */
public class NotesSelection implements AnnotationSelection, AnnotationSelectionTool, FormEditHandler {

	protected final Viewer viewer;
	private final Vector<Object> selected = new Vector<Object>();
	private final Vector<AnnotationSelectionListener> listeners = new Vector<AnnotationSelectionListener>();

	public NotesSelection(Viewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void select(Object component) {
		// select(null) leaves the selection empty but still notifies the listeners.
		selected.clear();
		if (component != null) {
			selected.add(component);
		}
		fireChanged();
	}

	@Override
	public void selectAll(Object[] components) {
		selected.clear();
		for (Object c : components) {
			// Nulls and repeats are skipped, so selectAll of {a, null, a} selects just a, once.
			if (c != null && !selected.contains(c)) {
				selected.add(c);
			}
		}
		fireChanged();
	}

	@Override
	public void clear() {
		if (!selected.isEmpty()) {
			selected.clear();
			fireChanged();
		}
	}

	@Override
	public Vector getSelected() {
		return selected;
	}

	@Override
	public Vector getSelectedItems() {
		return selected;
	}

	@Override
	public Vector getSelection() {
		return selected;
	}

	/**
	 * The selected components can be copied when there are any.
	 */
	@Override
	public boolean isCopyEnabled() {
		return selected.size() > 0;
	}

	/**
	 * Whether the viewer is in form edit mode.
	 */
	@Override
	public boolean isFormEditMode() {
		return ComponentUtils.isFormEditMode(viewer);
	}

	@Override
	public void addSelectionListener(AnnotationSelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Gives the keyboard focus to the first selected component, or to the viewer.
	 */
	public void focusSelection() {
		if (!selected.isEmpty() && selected.get(0) instanceof Component) {
			((Component) selected.get(0)).requestFocusInWindow();
		} else {
			viewer.requestFocusInWindow();
		}
	}

	private void fireChanged() {
		for (AnnotationSelectionListener l : new Vector<AnnotationSelectionListener>(listeners)) {
			// A fresh copy per listener, so one listener changing its vector changes neither the
			// selection nor what the next listener sees.
			l.selectionChanged(new Vector(selected));
		}
	}
}
