package com.solvalio.pdfStudio.undo;

import com.solvalio.logging.Logger;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.viewer.toolbar.Viewer;

import java.util.HashMap;
import java.util.Map;

/**
 * A change to the field of a widget, undone and redone. The changes map holds the new values under
 * these keys: "ParentName" (the full name of the new parent field, null for a top-level field),
 * "FieldName" (the field's new partial name) and "Field" (another field the widget joins). Undo
 * puts back the values the field had before.
 */
public class FieldChangeRecord implements UndoEdit {

	protected final WidgetAnnotation widget;
	protected final Viewer viewer;
	protected final int pageIndex;
	private final boolean repaint;
	private final Map<String, Object> changes;
	private Map<String, Object> previous;

	/**
	 * @param repaint whether the viewer's page view is repainted after each change
	 */
	public FieldChangeRecord(WidgetAnnotation widget, Viewer viewer, int pageIndex, boolean repaint, Map<String, Object> changes) {
		this.widget = widget;
		this.viewer = viewer;
		this.pageIndex = pageIndex;
		this.repaint = repaint;
		this.changes = changes;
	}

	/**
	 * The changes this record makes, by key; callers may adjust them before the change is made.
	 */
	public Map<String, Object> getProperties() {
		return changes;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public String getName() {
		return null;
	}

	/**
	 * Makes the change.
	 */
	public void execute() {
		redo();
	}

	@Override
	public void redo() {
		previous = apply(changes);
	}

	@Override
	public void undo() {
		if (previous != null) {
			apply(previous);
			previous = null;
		}
	}

	/**
	 * Applies the values and returns the ones they replaced, under the same keys. The widget joins
	 * the other field first, then the field moves to its new parent and then takes its new name.
	 */
	private Map<String, Object> apply(Map<String, Object> values) {
		Map<String, Object> old = new HashMap<String, Object>();
		try {
			FormField2 field = (FormField2) widget.getField();
			if (values.containsKey("Field")) { //$NON-NLS-1$
				FormField2 target = (FormField2) values.get("Field"); //$NON-NLS-1$
				old.put("Field", field); //$NON-NLS-1$
				if (field != null) {
					field.detachWidget(widget);
				}
				widget.setField(target);
				target.attachWidget(widget);
				field = target;
			}
			if (values.containsKey("ParentName")) { //$NON-NLS-1$
				old.put("ParentName", field.getParent() != null ? field.getParent().getFullName() : null); //$NON-NLS-1$
				Object parentName = values.get("ParentName"); //$NON-NLS-1$
				field.reparent(parentName != null ? parentName.toString() : null);
			}
			if (values.containsKey("FieldName")) { //$NON-NLS-1$
				old.put("FieldName", field.getName()); //$NON-NLS-1$
				field.renameField(String.valueOf(values.get("FieldName"))); //$NON-NLS-1$
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		if (repaint && viewer != null && viewer.getPageView() != null) {
			viewer.getPageView().repaint();
		}
		return old;
	}
}
