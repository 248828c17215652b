package com.solvalio.notes;

import com.solvalio.pdf.annotations.AnnotationSelectionListener;

import java.util.Vector;

/**
 * The annotations selected in a viewer: their components, in the order they were selected.
 */
public interface AnnotationSelection {

	/**
	 * Selects one annotation component in place of the selection.
	 */
	public void select(Object component);

	/**
	 * Selects the given annotation components in place of the selection.
	 */
	public void selectAll(Object[] components);

	/**
	 * Selects nothing.
	 */
	public void clear();

	/**
	 * The selected components.
	 */
	public Vector getSelected();

	public Vector getSelectedItems();

	public Vector getSelection();

	/**
	 * The listener is told each time the selection changes.
	 */
	public void addSelectionListener(AnnotationSelectionListener listener);
}
