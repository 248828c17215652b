package com.solvalio.notes.tools;

import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.LinkPropertiesDialog;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.URIAction;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.PageView;

import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The links of a page pressed while no tool is active: a press on a link runs its actions in the
 * viewer (a go-to moves to its page, a web address opens in the browser); the menu of a link has
 * its Properties, the dialog of its action.
 */
public class LinkFollower {

	/**
	 * @return true when the press was on a link of a page view, and was handled
	 */
	public static boolean follow(final NotesViewer viewer, MouseEvent e) {
		final LinkAnnotation link = linkAt(e);
		if (link == null) {
			return false;
		}
		if (e.isPopupTrigger()) {
			JPopupMenu menu = new JPopupMenu();
			JMenuItem properties = new JMenuItem(Messages.bundle.getString("Properties") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
			properties.addActionListener(a -> {
				final List<Action> before = link.getActions() == null ? null : new ArrayList<Action>(link.getActions());
				if (new LinkPropertiesDialog().showDialog(SwingUtilities.windowForComponent(viewer), Messages.bundle.getString("Properties"), link, viewer.getDocument())) { //$NON-NLS-1$
					final List<Action> after = link.getActions();
					viewer.setModified(true);
					// the change is an edit of the document: undo gives the link its actions back, and Save is enabled
					viewer.getUndoManager().registerEdit(new UndoEdit() {
						@Override
						public String getName() {
							return null;
						}

						@Override
						public void undo() {
							link.setActions(before);
						}

						@Override
						public void redo() {
							link.setActions(after);
						}
					});
				}
			});
			menu.add(properties);
			menu.show(e.getComponent(), e.getX(), e.getY());
			return true;
		}
		if (!SwingUtilities.isLeftMouseButton(e) || link.getActions() == null) {
			return false;
		}
		for (Action action : link.getActions()) {
			if (action instanceof URIAction) {
				try {
					Platform.openUrl(((URIAction) action).getURI());
				} catch (PDFException ex) {
					Logger.log(ex);
				}
			} else {
				viewer.executeAction(action);
			}
		}
		return true;
	}

	/**
	 * The link of the page view under the pointer, or null.
	 */
	private static LinkAnnotation linkAt(MouseEvent e) {
		if (!(e.getComponent() instanceof PageView) || ((PageView) e.getComponent()).getPage() == null) {
			return null;
		}
		PageView view = (PageView) e.getComponent();
		try {
			Point2D at = view.getPageTransform().inverseTransform(e.getPoint(), null);
			for (Object annotation : view.getPage().getAnnotations()) {
				if (annotation instanceof LinkAnnotation) {
					Rectangle2D rect = ((LinkAnnotation) annotation).getRect();
					if (rect != null && rect.contains(at)) {
						return (LinkAnnotation) annotation;
					}
				}
			}
		} catch (NoninvertibleTransformException | PDFException ex) {
			Logger.log(ex);
		}
		return null;
	}
}
