package com.solvalio.editing;

import com.solvalio.document.PageItems;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PageViewTool;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The content editing tool of a viewer's pages: with text among the kinds edited (mode 1, or 16
 * for text and images), a click on a text run opens its text in a field over it; Enter, or a
 * click elsewhere, writes the text into the page's content, Escape drops it. With images (2 or
 * 16) or paths (4) among them, a click selects the image or path under it: dragging moves it,
 * Delete removes it; so are the shadings painted by sh, with shadings (8) among them.
 */
public class TextEditTool extends PageViewTool {

	/** The content edit mode bits that include text. */
	private static final int TEXT_MODES = 1 | 16;
	/** The content edit mode bits that include images. */
	private static final int IMAGE_MODES = 2 | 16;
	/** The content edit mode bit of paths. */
	private static final int PATH_MODES = 4;
	/** The content edit mode bit of shadings. */
	private static final int SHADING_MODES = 8;

	private final EditingViewer editingViewer;
	private final int mode;

	private PageView editedView;
	private PageItems.Text editedRun;
	private String editedText;
	private JTextField field;
	private Rectangle hover;
	// the selected image or path, and where a drag of it began and is now
	private PageView objectView;
	private PageItems.Item object;
	private Point pressPoint;
	private Point dragPoint;

	/**
	 * @param mode the content edit mode: the sum of 1 text, 2 images, 4 paths, 8 shadings, or 16
	 *            text and images
	 */
	public TextEditTool(EditingViewer editingViewer, int mode) {
		this.editingViewer = editingViewer;
		this.mode = mode;
	}

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		viewer.getSelectionHandler().clearSelection();
		attach(viewer, pageView, Cursor.TEXT_CURSOR);
	}

	public boolean editsText() {
		return (mode & TEXT_MODES) != 0;
	}

	@Override
	public boolean isEditing() {
		return field != null;
	}

	public boolean editsObjects() {
		return (mode & (IMAGE_MODES | PATH_MODES | SHADING_MODES)) != 0;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		commitEdit();
		object = null;
		objectView = null;
		pressPoint = dragPoint = null;
		pageView.repaint();
		PageView under = pageViewAt(e.getPoint());
		PageItems.Text run = under != null && editsText() ? runAt(under, e.getPoint()) : null;
		if (run != null) {
			startEdit(under, run);
			return;
		}
		PageItems.Item item = under != null && editsObjects() ? objectAt(under, e.getPoint()) : null;
		if (item != null) {
			objectView = under;
			object = item;
			pressPoint = dragPoint = e.getPoint();
			hover = null;
			pageView.requestFocusInWindow();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (pressPoint != null) {
			dragPoint = e.getPoint();
			pageView.repaint();
		}
	}

	/**
	 * Writes the drag of the selected image or path into the page's content.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (pressPoint == null) {
			return;
		}
		Point from = SwingUtilities.convertPoint(pageView, pressPoint, objectView);
		Point to = SwingUtilities.convertPoint(pageView, e.getPoint(), objectView);
		pressPoint = dragPoint = null;
		if (from.equals(to)) {
			pageView.repaint();
			return;
		}
		PageView view = objectView;
		try {
			Point2D a = view.getPageTransform().inverseTransform(from, null);
			Point2D b = view.getPageTransform().inverseTransform(to, null);
			PageItems.Item moved = object;
			ContentEditor.forDocument(editingViewer).move(view.getPage(), moved, b.getX() - a.getX(), b.getY() - a.getY());
			object = sameObject(view, moved);
		} catch (NoninvertibleTransformException | PDFException ex) {
			Logger.log(ex);
			JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(view), ex.getMessage(), "Edit Content", //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
		view.invalidateImage();
		view.repaint();
		pageView.repaint();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (object != null && field == null && (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)) {
			PageView view = objectView;
			try {
				ContentEditor.forDocument(editingViewer).remove(view.getPage(), object);
			} catch (PDFException ex) {
				Logger.log(ex);
				JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(view), ex.getMessage(), "Edit Content", //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
			}
			object = null;
			objectView = null;
			view.invalidateImage();
			view.repaint();
			pageView.repaint();
		} else {
			super.keyPressed(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Rectangle r = null;
		PageView under = editsText() || editsObjects() ? pageViewAt(e.getPoint()) : null;
		PageItems.Item run = under != null && editsText() ? runAt(under, e.getPoint()) : null;
		if (run == null && under != null && editsObjects()) {
			run = objectAt(under, e.getPoint());
		}
		if (run != null) {
			r = SwingUtilities.convertRectangle(under, under.getPageTransform().createTransformedShape(run.getBounds()).getBounds(), pageView);
		}
		if (r == null ? hover != null : !r.equals(hover)) {
			hover = r;
			pageView.repaint();
		}
	}

	@Override
	public void paint(Graphics2D g) {
		if (hover != null && field == null) {
			g.setColor(highlightColor);
			g.draw(hover);
		}
		if (object != null && objectView != null) {
			Rectangle r = SwingUtilities.convertRectangle(objectView, objectView.getPageTransform().createTransformedShape(object.getBounds()).getBounds(), pageView);
			if (pressPoint != null) {
				r.translate(dragPoint.x - pressPoint.x, dragPoint.y - pressPoint.y);
			}
			g.setColor(highlightColor);
			g.draw(r);
			g.draw(new Rectangle(r.x - 1, r.y - 1, r.width + 2, r.height + 2));
		}
	}

	/**
	 * The image or path of the edited kinds drawn last at a point of the tool's view on the page
	 * view, or null.
	 */
	private PageItems.Item objectAt(PageView under, Point p) {
		Point2D pagePoint = pagePointAt(under, p);
		if (pagePoint == null) {
			return null;
		}
		PageItems.Item hit = null;
		try {
			for (PageItem item : PageItems.collect(under.getPage())) {
				boolean edited = item instanceof PageItems.Image ? (mode & IMAGE_MODES) != 0
						: item instanceof PageItems.Path ? (mode & PATH_MODES) != 0
						: item instanceof PageItems.Shading && (mode & SHADING_MODES) != 0;
				if (edited && ((PageItems.Painted) item).getOperatorIndex() >= 0 && item.getBounds() != null) {
					Rectangle2D b = item.getBounds();
					Rectangle2D grown = new Rectangle2D.Double(b.getX() - 2, b.getY() - 2, b.getWidth() + 4, b.getHeight() + 4);
					if (grown.contains(pagePoint)) {
						hit = (PageItems.Item) item;
					}
				}
			}
		} catch (PDFException ex) {
			Logger.log(ex);
		}
		return hit;
	}

	/**
	 * A point of the tool's view in the space of the page under it, or null.
	 */
	private Point2D pagePointAt(PageView under, Point p) {
		Point q = SwingUtilities.convertPoint(pageView, p, under);
		try {
			return under.getPageTransform().inverseTransform(q, null);
		} catch (NoninvertibleTransformException ex) {
			return null;
		}
	}

	/**
	 * The item of the page's current content drawn by the same operator as the one given, or null.
	 */
	private static PageItems.Item sameObject(PageView view, PageItems.Item old) throws PDFException {
		for (PageItem item : PageItems.collect(view.getPage())) {
			if (item.getClass() == old.getClass()
					&& ((PageItems.Painted) item).getOperatorIndex() == ((PageItems.Painted) old).getOperatorIndex()) {
				return (PageItems.Item) item;
			}
		}
		return null;
	}

	private static final java.awt.Color highlightColor = new java.awt.Color(116, 165, 215);

	/**
	 * The view of the page under a point of the tool's view, or null.
	 */
	private PageView pageViewAt(Point p) {
		for (int i = 1; i <= viewer.getPageCount(); i++) {
			PageComponent c = viewer.getPagePanel(i);
			if (c instanceof PageView && ((PageView) c).getPage() != null && c.isShowing()) {
				Point q = SwingUtilities.convertPoint(pageView, p, c);
				if (((PageView) c).containsPagePoint(q.x, q.y)) {
					return (PageView) c;
				}
			}
		}
		return null;
	}

	/**
	 * The text run drawn last at a point of the tool's view on the page view, or null.
	 */
	private PageItems.Text runAt(PageView under, Point p) {
		Point2D pagePoint = pagePointAt(under, p);
		if (pagePoint == null) {
			return null;
		}
		PageItems.Text hit = null;
		try {
			for (PageItem item : PageItems.collect(under.getPage())) {
				if (item instanceof PageItems.Text && ((PageItems.Text) item).getOperatorIndex() >= 0 && item.getBounds() != null) {
					Rectangle2D b = item.getBounds();
					Rectangle2D grown = new Rectangle2D.Double(b.getX() - 1, b.getY() - 1, b.getWidth() + 2, b.getHeight() + 2);
					// turned text is hit on its own area, not on the box around it
					PageItems.Text t = (PageItems.Text) item;
					java.awt.geom.AffineTransform turn = t.getTextTransform();
					if (turn.getShearX() == 0 && turn.getShearY() == 0 ? grown.contains(pagePoint)
							: t.getCharShape(0, t.getText().length()).contains(pagePoint)) {
						hit = t;
					}
				}
			}
		} catch (PDFException ex) {
			Logger.log(ex);
		}
		return hit;
	}

	/**
	 * Opens the run's text in a field over it.
	 */
	private void startEdit(PageView under, PageItems.Text run) {
		// A TJ shows its strings as runs of their own; the field holds the text of all of them,
		// a space where a gap of a fifth of the height or more parts two of them.
		StringBuilder text = new StringBuilder();
		Rectangle2D bounds = null;
		try {
			for (PageItem item : PageItems.collect(under.getPage())) {
				if (item instanceof PageItems.Text && ((PageItems.Text) item).getOperatorIndex() == run.getOperatorIndex()) {
					Rectangle2D b = item.getBounds();
					if (bounds != null && b.getX() - bounds.getMaxX() >= b.getHeight() / 5) {
						text.append(' ');
					}
					text.append(((PageItems.Text) item).getText());
					bounds = bounds == null ? (Rectangle2D) b.clone() : bounds.createUnion(b);
				}
			}
		} catch (PDFException ex) {
			Logger.log(ex);
			return;
		}
		Rectangle r = SwingUtilities.convertRectangle(under, under.getPageTransform().createTransformedShape(bounds).getBounds(), pageView);
		editedView = under;
		editedRun = run;
		editedText = text.toString();
		hover = null;
		field = new JTextField(editedText);
		field.setFont(field.getFont().deriveFont(Font.PLAIN, Math.max(10f, r.height * 0.75f)));
		field.setBounds(r.x - 2, r.y - 2, Math.max(r.width + 40, 80), Math.max(r.height + 4, field.getPreferredSize().height));
		field.addActionListener(e -> commitEdit());
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					closeField();
				}
			}
		});
		pageView.add(field);
		pageView.repaint();
		field.requestFocusInWindow();
		field.selectAll();
	}

	/**
	 * Writes the text of the open field into the page's content when it was changed.
	 */
	@Override
	public void commitEdit() {
		if (field == null) {
			return;
		}
		String text = field.getText();
		PageView view = editedView;
		PageItems.Text run = editedRun;
		String oldText = editedText;
		closeField();
		if (text.equals(oldText)) {
			return;
		}
		try {
			ContentEditor.forDocument(editingViewer).setText(view.getPage(), run, text);
			view.invalidateImage();
			view.repaint();
		} catch (PDFException ex) {
			Logger.log(ex);
			JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(view), ex.getMessage(), "Edit Content", //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void closeField() {
		if (field != null) {
			pageView.remove(field);
			field = null;
			editedView = null;
			editedRun = null;
			editedText = null;
			pageView.repaint();
		}
	}

	@Override
	public void deactivate() {
		closeField();
		hover = null;
		object = null;
		objectView = null;
		pressPoint = dragPoint = null;
		super.deactivate();
	}
}
