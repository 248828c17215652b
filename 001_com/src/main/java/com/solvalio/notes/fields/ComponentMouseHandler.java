/*
 * Keeps the annotation components of a viewer's document and a selection among them. addComponent
 * makes this handler each component's mouse listener, so a press goes through requestSelection to
 * selectField, which replaces the selection with that one component. getNextComponent walks the
 * components forward or back from the selection, wrapping at the ends. The selection is held both
 * in selectedComponents and in the NotesSelection base, and clearSelection and selectField change
 * both together.
 */
package com.solvalio.notes.fields;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.notes.components.NotesSelection;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Keeps the annotation components of a viewer's document, selects them with the mouse and moves
 * the selection through the traversable ones in order.
 */
public class ComponentMouseHandler extends NotesSelection implements MouseListener {

	protected final Vector<JComponent> components = new Vector<JComponent>();
	protected final Vector<JComponent> hiddenComponents = new Vector<JComponent>();
	protected final Vector<AnnotationComponent> selectedComponents = new Vector<AnnotationComponent>();
	protected final Vector formFields = new Vector();
	protected int radioButtonCount = 0;

	public ComponentMouseHandler(Viewer viewer) {
		super(viewer);
	}

	/**
	 * Collects the components of the document's annotations.
	 */
	public void refreshComponents() {
		// Clearing the selection with the list leaves no selected component that the list no
		// longer holds.
		components.clear();
		clearSelection();
	}

	protected void addComponent(JComponent co) {
		co.addMouseListener(this);
		components.add(co);
	}

	public void clearSelection() {
		selectedComponents.clear();
		clear();
	}

	protected void selectField(AnnotationComponent field) {
		selectedComponents.clear();
		selectedComponents.add(field);
		select(field);
	}

	public void requestSelection(AnnotationComponent ci) {
		// A component already selected is left as it is, so pressing it again does not select it
		// anew.
		if (ci != null && !selectedComponents.contains(ci) && isTraversable(ci.getAnnotation())) {
			selectField(ci);
		}
	}

	protected boolean isTraversable(Annotation annot) {
		return true;
	}

	/**
	 * The index in components of the selected component met first in the direction of travel.
	 */
	protected int getFocusedIndex(boolean forward) {
		// Starting one step past the end in the direction of travel makes the loop keep the
		// largest index going forward and the smallest going back. For selected components at 2
		// and 5 it gives 5 forward and 2 back. Selected components missing from the list are
		// skipped.
		int index = forward ? -1 : components.size();
		for (AnnotationComponent c : selectedComponents) {
			int i = components.indexOf(c);
			if (i >= 0 && (forward ? i > index : i < index)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * The next traversable component after (or before) the selection, wrapping at the ends.
	 */
	protected AnnotationComponent getNextComponent(boolean forward) {
		int n = components.size();
		int start = selectedComponents.isEmpty() ? (forward ? -1 : n) : getFocusedIndex(forward);
		// k runs from 1 to n, so each index is tried once, and a start inside the list is tried
		// last.
		for (int k = 1; k <= n; k++) {
			// The second modulo keeps negative sums in range: going back from 0 with n of 5 gives
			// (-1 % 5 + 5) % 5 = 4. When n is 0 the loop never runs, so null is returned without
			// dividing by zero.
			int i = ((start + (forward ? k : -k)) % n + n) % n;
			if (components.get(i) instanceof AnnotationComponent
					&& isTraversable(((AnnotationComponent) components.get(i)).getAnnotation())) {
				return (AnnotationComponent) components.get(i);
			}
		}
		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	@Override
	public void mouseClicked(MouseEvent me) {
	}

	@Override
	public void mousePressed(MouseEvent me) {
		if (isEnabled() && me.getSource() instanceof AnnotationComponent) {
			requestSelection((AnnotationComponent) me.getSource());
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
	}

	public void mouseDragged(MouseEvent me) {
	}

	@Override
	public void mouseEntered(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
	}
}
