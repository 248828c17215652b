/*
 * Routes mouse input and focus traversal for the annotation components of the document shown in a
 * NotesViewer. refreshComponents and addComponent fill the inherited components list, count radio
 * buttons, and keep hidden radio buttons in hiddenComponents. getNextComponent and isTraversable
 * then use that list to choose where focus moves, and the choice depends on whether the viewer is
 * in form fill mode. A selection listener copies the form field components of the current
 * selection into formFields. In edit mode outside form fill mode, presses, drags and releases on
 * form fields go to the viewer's page mouse listener, and the dragging flag carries a drag from
 * mouseDragged to the next mouseReleased.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.bean.NotesBean;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.fields.ComponentMouseHandler;
import com.solvalio.notes.fields.FocusableRadioButton;
import com.solvalio.notes.tools.AnnotationSelectionTool;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.annotations.components.FormEditHandler;
import com.solvalio.pdf.annotations.components.FormFieldComponent;
import com.solvalio.pdf.annotations.components.RadioButtonComponent;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotations.AnnotationSelectionListener;
import com.solvalio.pdf.xfa.text.FocusableAnnotation;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;

public class AnnotationMouseHandler extends ComponentMouseHandler implements MouseMotionListener, AnnotationSelectionTool, FormEditHandler {

	/**
	 * Set by mouseDragged when a drag on a form field is sent to the page listener. mouseReleased
	 * reads it to consume the release instead of focusing the field, then clears it.
	 */
	private boolean dragging = false;

	public AnnotationMouseHandler(NotesViewer viewer) {
		super(viewer);
		// formFields holds the selected form field components, in the order of the selection.
		addSelectionListener(new AnnotationSelectionListener() {
			@Override
			public void annotationSelected(AnnotationComponent annotation) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void selectionChanged(Vector<AnnotationComponent> selected) {
				// The list is rebuilt on every change, so deselected fields drop out, and
				// components in the selection that are not form fields are skipped.
				formFields.clear();
				for (Object c : selected) {
					if (c instanceof FormFieldComponent) {
						formFields.add(c);
					}
				}
			}
		});
	}

	/**
	 * Collects the components of the document's visible annotations and its
	 * radio buttons.
	 */
	@Override
	public void refreshComponents() {

		// All state is reset first, so calling this again after the document changes leaves no
		// stale components and no leftover radio button count.
		components.clear();
		clearSelection();
		hiddenComponents.clear();
		radioButtonCount = 0;

		IPDFDocument pdfDoc = (IPDFDocument) viewer.getDocument();

		if (pdfDoc != null) {

			// A PDFException on one page is logged and the loop moves on, so components on the
			// other pages are still collected.
			for (int i = 0; i < pdfDoc.getPageCount(); i++) {
				try {
					Vector annotations = pdfDoc.getIPage(i).getAnnotations();
					if (annotations != null) {
						for (int j = 0; j < annotations.size(); ++j) {
							JComponent co = ((Annotation) annotations.get(j)).getComponent();
							// Radio buttons are kept even when hidden or marked no-view, and those
							// are also listed in hiddenComponents. For example, a hidden radio
							// button adds 1 to radioButtonCount and appears in both lists, while a
							// hidden text field is left out.
							if ((!((Annotation) annotations.get(j)).isHidden()
									&& !((Annotation) annotations.get(j)).isNoView())
									|| (co instanceof RadioButtonComponent)) {
								components.add(co);
								if (co instanceof RadioButtonComponent) {
									++radioButtonCount;
									if (((AnnotationComponent) co).getAnnotation().isHidden()
											|| ((AnnotationComponent) co).getAnnotation().isNoView()) {
										hiddenComponents.add(co);
									}
								}
							}
						}
					}
				} catch (PDFException e1) {
					Logger.logException(e1);
				}
			}
		}
	}

	@Override
	protected void addComponent(JComponent co) {
		// This uses the same visibility rule as refreshComponents. A component that is not an
		// AnnotationComponent still gets this handler as a listener but is not added to
		// components.
		if (!(co instanceof AnnotationComponent)
				|| (!((AnnotationComponent) co).getAnnotation().isHidden()
						&& !((AnnotationComponent) co).getAnnotation().isNoView()) || (co instanceof RadioButtonComponent)) {
			MouseListener mls[] = co.getMouseListeners();

			// Removing the current listeners first makes this handler the first registered mouse
			// listener, so it sees each event before the component's own listeners do; on macOS
			// the order is left unchanged.
			if (co instanceof AnnotationComponent && !Platform.isMac()) {
				// the existing listeners are added back after this handler
				for (MouseListener ml : mls) {
					co.removeMouseListener(ml);
				}
			}

			co.addMouseListener(this);
			co.addMouseMotionListener(this);

			if (co instanceof AnnotationComponent && !Platform.isMac()) {
				for (MouseListener ml : mls) {
					co.addMouseListener(ml);
				}
			}

			if (co instanceof AnnotationComponent) {
				components.add(co);
			}

			if (co instanceof RadioButtonComponent) {
				++radioButtonCount;
				if (((AnnotationComponent) co).getAnnotation().isHidden() || ((AnnotationComponent) co).getAnnotation().isNoView()) {
					hiddenComponents.add(co);
					// A hidden radio button is made visible only while the viewer fills forms or
					// shows hidden fields.
					if (ComponentUtils.isFormFillMode((NotesViewer) this.viewer)
							|| ComponentUtils.showsHiddenFields((NotesViewer)this.viewer)) {
						co.setVisible(true);
					}
				}
			}
		}
	}

	@Override
	protected AnnotationComponent getNextComponent(boolean forward) {
		AnnotationComponent c = null;
		// In form fill mode, traversal walks every component in list order, radio buttons
		// included. Outside it, the superclass chooses, and only when at least one component is
		// not a radio button.
		if (ComponentUtils.isFormFillMode((NotesViewer) this.viewer) && components.size() > 0) {
			// With no selection, or with everything selected, there is no single focus to move
			// from. Example: with 5 components and none selected, forward gives index 0 and
			// backward gives index 4.
			if (selectedComponents.size() == 0 || selectedComponents.size() == components.size()) {
				// start from the first or the last component
				int focusedPosition;

				if (forward) {
					focusedPosition = 0;
				} else {
					focusedPosition = components.size() - 1;
				}

				c = (AnnotationComponent) components.get(focusedPosition);

			} else {
				int focusedPosition;
				focusedPosition = getFocusedIndex(forward);
				// Example: with 5 components and focus at index 4, moving forward gives 5, which
				// wraps to 0.
				focusedPosition += forward ? 1 : -1;

				// wrap around at either end
				if (forward && focusedPosition >= components.size()) {
					focusedPosition = 0;
				} else if (!forward && focusedPosition < 0) {
					focusedPosition = components.size() - 1;
				}

				c = (AnnotationComponent) components.get(focusedPosition);

			}
		} else if (!ComponentUtils.isFormFillMode((NotesViewer) this.viewer)
				&& components.size() - radioButtonCount > 0) {
			c = super.getNextComponent(forward);
		}
		return c;
	}

	@Override
	public void requestSelection(AnnotationComponent ci) {
		// Only form fields that already sit in a container are selected; a field that is already
		// selected or not traversable is left alone.
		if (ci != null &&
				ci instanceof FormFieldComponent &&
				((FormFieldComponent) ci).getParent() != null) {

			FormFieldComponent field = (FormFieldComponent) ci;

			Annotation fieldAnnot = field.getAnnotation();
			if (!selectedComponents.contains(field) && isTraversable(fieldAnnot)) {
				selectField(field);
			}
		}
	}

	@Override
	protected boolean isTraversable(Annotation pf) {
		// Focusable annotations always take part in traversal. Radio buttons take part only if
		// they are FocusableRadioButton, and other widget annotations only in form fill mode.
		if (pf instanceof FocusableAnnotation) {
			return true;
		} else if ((pf.getComponent() instanceof RadioButtonComponent) && !(pf.getComponent() instanceof FocusableRadioButton)) {
			return false;
		} else if (pf instanceof WidgetAnnotation && !ComponentUtils.isFormFillMode((NotesViewer) this.viewer)) {
			return false;
		}
		return true;
	}

	public void replaceComponent(FormFieldComponent srcFFComp, FormFieldComponent replaceFFComp) {

		// The replacement takes the old component's place in components, so traversal order is
		// kept. srcFFComp must be in the list, because indexOf returns -1 otherwise and
		// setElementAt then throws.
		replaceFFComp.addMouseListener(this);
		int index = components.indexOf(srcFFComp);
		components.setElementAt(replaceFFComp, index);

	}

	public Vector<FormFieldComponent> getFormFields() {
		// Returns the same Vector that the selection listener rewrites on each selection change.
		return formFields;
	}

	/**
	 * Whether the viewer is in form edit mode.
	 */
	@Override
	public boolean isFormEditMode() {
		return ComponentUtils.isFormEditMode(this.viewer);
	}

	/**
	 * The selected components can be copied when there are any.
	 */
	@Override
	public boolean isCopyEnabled() {
		return getSelection().size() > 0;
	}

	// --------------------------------------------------------------------------------------
	// Mouse Listener Handler Methods
	// --------------------------------------------------------------------------------------

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public void mouseReleased(MouseEvent me) {

		// The release is handled here only for form fields in edit mode outside form fill mode;
		// every other release goes to the superclass.
		if (me.getSource() instanceof FormFieldComponent && ComponentUtils.isEditMode((NotesViewer) this.viewer) && !ComponentUtils.isFormFillMode((NotesViewer) this.viewer)) {
			((FormFieldComponent) me.getSource()).setFocusable(true);

			if (!me.isPopupTrigger()) {
				((NotesBean) viewer).getPageMouseListener().mousePressed(me);
			}

			// After a drag, or a control-click on macOS, the release is consumed, so the field
			// neither takes focus nor receives a press.
			if (dragging || (Platform.isMac() && me.isControlDown())) {
				me.consume();
			} else {
				((FormFieldComponent) me.getSource()).requestFocus();
				((FormFieldComponent) me.getSource()).mousePressed(me);
				super.mousePressed(me);
			}

		} else {
			super.mouseReleased(me);
		}

		// Cleared on every release, so the next click is not taken as the end of a drag.
		dragging = false;
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// The field is made unfocusable while the page listener handles the press; mouseReleased
		// makes it focusable again.
		if (me.getSource() instanceof FormFieldComponent && ComponentUtils.isEditMode((NotesViewer) this.viewer) && !ComponentUtils.isFormFillMode((NotesViewer) this.viewer) && !me.isPopupTrigger()) {
			((FormFieldComponent) me.getSource()).setFocusable(false);
			((NotesBean) viewer).getPageMouseListener().mousePressed(me);
		} else {
			super.mousePressed(me);
		}
	}

	@Override
	public void mouseDragged(MouseEvent me) {

		if (me.getSource() instanceof FormFieldComponent &&
				ComponentUtils.isEditMode((NotesViewer) this.viewer) &&
				!((FormFieldComponent) me.getSource()).isEditing() &&
				!ComponentUtils.isFormFillMode((NotesViewer) this.viewer)) {
			// The selection is cleared before the drag is handed to the page listener. A drag on a
			// field that is being edited goes to the superclass instead.
			clearSelection();
			dragging = true;
			((NotesBean) viewer).getPageMouseListener().mousePressed(me);
		} else {
			super.mouseDragged(me);
		}
	}

	@Override
	public void mouseMoved(MouseEvent me) {
	}

	// --------------------------------------------------------------------------------------
}
