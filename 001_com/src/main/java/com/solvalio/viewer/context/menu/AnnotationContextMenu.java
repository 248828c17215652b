package com.solvalio.viewer.context.menu;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.NotePopup;
import com.solvalio.notes.components.NotesSelection;
import com.solvalio.notes.edits.DeleteAnnotationsEdit;
import com.solvalio.notes.menu.NotesPopupMenu;
import com.solvalio.notes.menus.AnnotationMenu;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.markup.view.MarkupComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The context menu of the annotations selected in a viewer. Open Pop-up opens the selected comment's
 * pop-up for editing its text, Delete takes the selected annotations off their pages and the
 * arrange items move their components in front of or behind the others;
 * the other commands go to the viewer.
 */
public class AnnotationContextMenu implements ActionListener, PopupMenuListener {

	protected final NotesViewer viewer;
	private AnnotationMenu annotationMenu;

	public AnnotationContextMenu(NotesViewer viewer) {
		this.viewer = viewer;
	}

	public AnnotationMenu getAnnotationMenu() {
		if (annotationMenu == null) {
			annotationMenu = new AnnotationMenu(this);
		}
		return annotationMenu;
	}

	/**
	 * @return the menu this shows
	 */
	public NotesPopupMenu getPopupMenu() {
		return getAnnotationMenu().getPopupMenu();
	}

	/**
	 * Selects the comment's component, unless it is selected already, and shows the menu where
	 * the mouse is.
	 */
	public void showPopupMenu(MarkupComponent component, MouseEvent e) {
		if (!viewer.getAnnotationHandler().getSelection().contains(component)) {
			viewer.getAnnotationHandler().clear();
			viewer.getAnnotationHandler().select(component);
		}
		getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Vector<?> selection = viewer.getAnnotationHandler().getSelection();
		if ("Delete".equals(e.getActionCommand())) { //$NON-NLS-1$
			Map<Integer, Vector<Object>> pages = new LinkedHashMap<Integer, Vector<Object>>();
			for (Object o : new Vector<Object>(selection)) {
				if (o instanceof AnnotationComponent) {
					Annotation annotation = ((AnnotationComponent) o).getAnnotation();
					if (annotation.getPageRef() != null) {
						pages.computeIfAbsent(annotation.getPageRef().getPageIndex(), i -> new Vector<Object>()).add(annotation);
					}
					Container parent = ((Component) o).getParent();
					if (parent != null) {
						parent.remove((Component) o);
						parent.repaint();
					}
				}
			}
			// the comments of a page go in one edit of the document: undo puts them back
			for (Map.Entry<Integer, Vector<Object>> page : pages.entrySet()) {
				viewer.getUndoManager().addEdit(new DeleteAnnotationsEdit(page.getValue(), viewer, page.getKey()));
			}
			viewer.getAnnotationHandler().clear();
			// the keys go back to the viewer, as the deleted comments had them
			((NotesSelection) viewer.getSelection()).focusSelection();
		} else if ("BringToFront".equals(e.getActionCommand()) || "SendToBack".equals(e.getActionCommand())) { //$NON-NLS-1$ //$NON-NLS-2$
			for (Object o : selection) {
				Container parent = ((Component) o).getParent();
				if (parent != null) {
					parent.setComponentZOrder((Component) o, "BringToFront".equals(e.getActionCommand()) ? 0 : parent.getComponentCount() - 1); //$NON-NLS-1$
					parent.repaint();
				}
			}
		} else if ("OpenPopup".equals(e.getActionCommand())) { //$NON-NLS-1$
			// the pop-up of the one selected comment opens for editing its text
			if (selection.size() == 1 && selection.get(0) instanceof AnnotationComponent
					&& ((AnnotationComponent) selection.get(0)).getAnnotation() instanceof MarkupAnnotation) {
				new NotePopup(viewer, (MarkupAnnotation) ((AnnotationComponent) selection.get(0)).getAnnotation()).open((Component) selection.get(0));
			}
		} else {
			viewer.actionPerformed(e);
		}
	}

	/**
	 * Delete, cut and the arrange menu are enabled only for a selection.
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		boolean selected = viewer.getAnnotationHandler().getSelection().size() > 0;
		getAnnotationMenu().getDeleteItem().setEnabled(selected);
		getAnnotationMenu().getCutItem().setEnabled(selected);
		getAnnotationMenu().getCopyItem().setEnabled(selected);
		getAnnotationMenu().getArrangeMenu().setEnabled(selected);
		getAnnotationMenu().getPropertiesItem().setVisible(viewer.getAnnotationHandler().getSelection().size() == 1);
		// as for a comment's pop-up: one markup annotation selected
		Vector<?> selection = viewer.getAnnotationHandler().getSelection();
		getAnnotationMenu().getOpenPopupItem().setVisible(selection.size() == 1 && selection.get(0) instanceof AnnotationComponent
				&& ((AnnotationComponent) selection.get(0)).getAnnotation() instanceof MarkupAnnotation);
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
