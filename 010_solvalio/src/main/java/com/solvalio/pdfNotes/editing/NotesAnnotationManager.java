package com.solvalio.pdfNotes.editing;

import com.solvalio.document.DocumentLayers;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.license.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.notes.components.NotesSelection;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.annotations.components.AnnotationManagerBase;
import com.solvalio.pdf.annotations.components.BaseAnnotationComponent;
import com.solvalio.pdf.annotations.model.PolyAnnotation;
import com.solvalio.pdf.dialogs.PermissionUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.viewer.context.menu.AnnotationContextMenu;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The notes bean's selection of annotation components with the commands of its comment menu:
 * copy, cut and delete, group and ungroup, flatten, review and checkmark states, align and resize
 * (through the viewer's alignment tools), center in page, z-order (through the viewer's comment
 * menu), perimeters of measurements and the copy of a text markup's text.
 */
public class NotesAnnotationManager extends NotesSelection implements AnnotationManagerBase {

	private final NotesViewer notesViewer;

	public NotesAnnotationManager(NotesViewer viewer) {
		super(viewer);
		this.notesViewer = viewer;
	}

	/**
	 * The selected annotation components.
	 */
	public Vector<BaseAnnotationComponent> getSelectedComponents() {
		Vector<BaseAnnotationComponent> components = new Vector<BaseAnnotationComponent>();
		for (Object o : getSelection()) {
			if (o instanceof BaseAnnotationComponent) {
				components.add((BaseAnnotationComponent) o);
			}
		}
		return components;
	}

	/**
	 * The selected annotation under the mouse, or null.
	 */
	public Annotation getHoveredAnnotation() {
		PointerInfo pointer = MouseInfo.getPointerInfo();
		if (pointer == null) {
			return null;
		}
		for (BaseAnnotationComponent c : getSelectedComponents()) {
			if (c.isShowing()) {
				Point p = new Point(pointer.getLocation());
				SwingUtilities.convertPointFromScreen(p, c);
				if (c.contains(p)) {
					return c.getAnnotation();
				}
			}
		}
		return null;
	}

	@Override
	public boolean canEditAnnotations() {
		return notesViewer.getDocument() != null && PermissionUtil.isModifyAllowed(notesViewer.getDocument());
	}

	/**
	 * Several annotations of one page can be grouped unless they are all one group already.
	 */
	public boolean canGroup() {
		Vector<BaseAnnotationComponent> selected = getSelectedComponents();
		if (selected.size() < 2) {
			return false;
		}
		Annotation root = groupRoot(selected.get(0).getAnnotation());
		boolean differs = false;
		for (BaseAnnotationComponent c : selected) {
			if (c.getPageIndex() != selected.get(0).getPageIndex()) {
				return false;
			}
			if (groupRoot(c.getAnnotation()) != root) {
				differs = true;
			}
		}
		return differs;
	}

	/**
	 * Annotations can be ungrouped when one of them is in a group.
	 */
	public boolean canUngroup() {
		for (BaseAnnotationComponent c : getSelectedComponents()) {
			if (c.getAnnotation().isReplyGroup() && c.getAnnotation().getInReplyTo() != null) {
				return true;
			}
		}
		return false;
	}

	private static Annotation groupRoot(Annotation a) {
		while (a.isReplyGroup() && a.getInReplyTo() != null && a.getInReplyTo() != a) {
			a = a.getInReplyTo();
		}
		return a;
	}

	/**
	 * Groups the selected annotations with the given one: each becomes a group reply (RT /Group) to it.
	 */
	public void groupWith(AnnotationComponent target) {
		Annotation root = groupRoot(target.getAnnotation());
		for (BaseAnnotationComponent c : getSelectedComponents()) {
			if (c.getAnnotation() != root) {
				try {
					c.getAnnotation().setInReplyTo(root, false);
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		}
		notesViewer.setModified(true);
	}

	public void ungroupSelected() {
		for (BaseAnnotationComponent c : getSelectedComponents()) {
			if (c.getAnnotation().isReplyGroup()) {
				try {
					c.getAnnotation().setInReplyTo(null, false);
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		}
		notesViewer.setModified(true);
	}

	/**
	 * Puts copies of the selected annotations on the clipboard, as the viewer's paste reads them.
	 */
	public void copySelected() {
		Vector<BaseAnnotationComponent> selected = getSelectedComponents();
		Annotation[] annotations = new Annotation[selected.size()];
		Point2D.Double[] points = new Point2D.Double[selected.size()];
		for (int i = 0; i < annotations.length; i++) {
			annotations[i] = selected.get(i).getAnnotation();
			Rectangle2D r = annotations[i].getBounds();
			points[i] = new Point2D.Double(r.getCenterX(), r.getCenterY());
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Annotation.AnnotationTransfer(annotations, points), null);
	}

	public void cutSelected() {
		copySelected();
		deleteSelected();
	}

	/**
	 * Takes the selected annotations off their pages, as the viewer's comment menu does.
	 */
	public void deleteSelected() {
		runMenuCommand("Delete"); //$NON-NLS-1$
		notesViewer.setModified(true);
	}

	/**
	 * Moves the selected annotations in front of or behind the others on the page.
	 */
	public void changeZOrder(boolean toBack) {
		for (BaseAnnotationComponent c : getSelectedComponents()) {
			try {
				OcrDocument page = ((PdfDocumentReader) notesViewer.getDocument()).getPage(c.getPageIndex());
				Vector annotations = page.getAnnotations();
				if (annotations.remove(c.getAnnotation())) {
					if (toBack) {
						annotations.add(0, c.getAnnotation());
					} else {
						annotations.add(c.getAnnotation());
					}
				}
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		runMenuCommand(toBack ? "SendToBack" : "BringToFront"); //$NON-NLS-1$ //$NON-NLS-2$
		notesViewer.setModified(true);
	}

	private void runMenuCommand(String command) {
		new AnnotationContextMenu(notesViewer).actionPerformed(new ActionEvent(notesViewer, ActionEvent.ACTION_PERFORMED, command));
	}

	/**
	 * Draws the selected annotations into their pages and takes them off as annotations.
	 */
	public void flattenSelected() {
		for (BaseAnnotationComponent c : getSelectedComponents()) {
			try {
				DocumentLayers.flattenAnnotation(((PdfDocumentReader) notesViewer.getDocument()).getPage(c.getPageIndex()), c.getAnnotation());
				if (c.getParent() != null) {
					c.getParent().remove(c);
				}
				notesViewer.repaintPage(c.getPageIndex());
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		clear();
		notesViewer.setModified(true);
	}

	/**
	 * Gives each selected annotation a state reply of the state model (Review or Marked).
	 */
	public void setAnnotationState(String stateModel, String state) {
		for (BaseAnnotationComponent c : getSelectedComponents()) {
			Annotation annotation = c.getAnnotation();
			try {
				PdfDictionary dict = new PdfDictionary();
				dict.put("Type", new PdfName("Annot")); //$NON-NLS-1$ //$NON-NLS-2$
				dict.put("Subtype", new PdfName("Text")); //$NON-NLS-1$ //$NON-NLS-2$
				dict.put("State", new PdfString(state)); //$NON-NLS-1$
				dict.put("StateModel", new PdfString(stateModel)); //$NON-NLS-1$
				dict.put("F", new com.solvalio.pdf.objects.PdfNumber(30)); //$NON-NLS-1$
				Annotation reply = Annotation.create(dict, annotation.getDocContext(), null, annotation.getPageHeight());
				reply.setBounds(annotation.getBounds());
				reply.setTitle(annotation.getAuthor());
				reply.setInReplyTo(annotation, true);
				((PdfDocumentReader) notesViewer.getDocument()).getPage(c.getPageIndex()).addAnnotation(reply);
				annotation.addKeyed(stateModel, reply);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		notesViewer.setModified(true);
	}

	/**
	 * Aligns the selected annotations through the viewer's alignment tools; centering in the page
	 * moves each to the middle of its page.
	 */
	public void alignSelected(String command) {
		if ("CenterHorizontally".equals(command) || "CenterVertically".equals(command)) { //$NON-NLS-1$ //$NON-NLS-2$
			for (BaseAnnotationComponent c : getSelectedComponents()) {
				OcrDocument page = ((PdfDocumentReader) notesViewer.getDocument()).getPage(c.getPageIndex());
				Rectangle2D r = c.getAnnotation().getBounds();
				double x = "CenterHorizontally".equals(command) ? (page.getCropWidth() - r.getWidth()) / 2 : r.getX(); //$NON-NLS-1$
				double y = "CenterVertically".equals(command) ? (page.getCropHeight() - r.getHeight()) / 2 : r.getY(); //$NON-NLS-1$
				c.getAnnotation().setBounds(x, y, r.getWidth(), r.getHeight());
				if (c instanceof NotesAnnotationComponent) {
					((NotesAnnotationComponent) c).updateBounds();
				}
				notesViewer.repaintPage(c.getPageIndex());
			}
			notesViewer.setModified(true);
			return;
		}
		String[] from = { "Top", "Bottom", "Left", "Right", "Horizontally", "Vertically", "DistributeHorizontally", "DistributeVertically" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		String[] to = { "AlignTop", "AlignBottom", "AlignLeft", "AlignRight", "AlignMiddle", "AlignCenter", "DistributeHorizontally", "DistributeVertically" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		for (int i = 0; i < from.length; i++) {
			if (from[i].equals(command)) {
				notesViewer.getNavigatorPanel().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, to[i]));
				notesViewer.setModified(true);
			}
		}
	}

	/**
	 * Gives the selected annotations the height, the width or both of the first.
	 */
	public void resizeSelected(String command) {
		String to = "Height".equals(command) ? "SameHeight" : "Width".equals(command) ? "SameWidth" : "SameSize"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		notesViewer.getNavigatorPanel().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, to));
		notesViewer.setModified(true);
	}

	/**
	 * Annotations can be arranged when they are selected on one page.
	 */
	public boolean canArrangeSelected() {
		Vector<BaseAnnotationComponent> selected = getSelectedComponents();
		for (BaseAnnotationComponent c : selected) {
			if (c.getPageIndex() < 0 || c.getPageIndex() != selected.get(0).getPageIndex()) {
				return false;
			}
		}
		return selected.size() > 0;
	}

	/**
	 * The properties are shown for one annotation, or for several of one kind.
	 */
	public boolean canShowProperties(boolean multiple) {
		Vector<BaseAnnotationComponent> selected = getSelectedComponents();
		for (BaseAnnotationComponent c : selected) {
			if (c.getAnnotation().getClass() != selected.get(0).getAnnotation().getClass()) {
				return false;
			}
		}
		return selected.size() > 0;
	}

	/**
	 * A perimeter measurement (a closed polyline dimension) along the vertices of the measurement,
	 * added to its page; when converting, the measurement is taken off.
	 */
	public void createPerimeter(PolyAnnotation annotation, boolean convert) {
		PolygonAnnotation polygon = (PolygonAnnotation) annotation;
		PolyLineAnnotation perimeter = new PolyLineAnnotation(polygon.getPageHeight(), "PolyLineDimension", polygon.getDocContext()); //$NON-NLS-1$
		for (int i = 0; i < polygon.getVertices().getCount(); i++) {
			perimeter.addVertex(polygon.getVertices().getPoint(i));
		}
		if (polygon.getVertices().getCount() > 0) {
			perimeter.addVertex(polygon.getVertices().getPoint(0));
		}
		perimeter.setColor(polygon.getColor());
		perimeter.setTitle(polygon.getAuthor());
		int pageIndex = polygon.getPageRef().getPageIndex();
		try {
			notesViewer.addAnnotationToPage(perimeter, pageIndex);
			if (convert) {
				runMenuCommand("Delete"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		notesViewer.setModified(true);
	}

	/**
	 * Puts the text of the selected text markup on the clipboard.
	 */
	public void copySelectedText() {
		Vector<BaseAnnotationComponent> selected = getSelectedComponents();
		if (selected.size() > 0 && selected.get(0).getAnnotation().getContents() != null) {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(selected.get(0).getAnnotation().getContents()), null);
		}
	}
}
