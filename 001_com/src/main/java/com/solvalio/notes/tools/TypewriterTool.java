package com.solvalio.notes.tools;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Places a typewriter or text box annotation on the page clicked and opens a field over it to type the
 * text in; Enter or leaving the field keeps the text.
 */
public class TypewriterTool extends PlacementTool {

	/** The size of a typewriter placed with a click, in points. */
	private static final double WIDTH = 150;
	private static final double HEIGHT = 18;

	public TypewriterTool(JComponent component, boolean addToView, boolean setDefaultStyle) {
		super(component, addToView, setDefaultStyle);
	}

	@Override
	protected void add(Annotation annotation, int pageIndex) {
		Rectangle2D b = annotation.getBounds();
		if (b.getWidth() < WIDTH / 4 || b.getHeight() < HEIGHT / 2) {
			annotation.setBounds(b.getX(), b.getY(), Math.max(b.getWidth(), WIDTH), Math.max(b.getHeight(), HEIGHT));
		}
		super.add(annotation, pageIndex);
		edit(annotation, pageIndex);
	}

	/**
	 * A text field over the annotation on its page; its text becomes the annotation's contents.
	 */
	private void edit(final Annotation annotation, final int pageIndex) {
		final PageComponent panel = viewer.getPagePanel(pageIndex + 1);
		if (!(panel instanceof PageView) || ((PageView) panel).getPage() == null || !(annotation instanceof MarkupAnnotation)) {
			return;
		}
		PageView view = (PageView) panel;
		Rectangle2D b = annotation.getBounds();
		double top = view.getPage().getMediaBox().getMaxY();
		Point2D topLeft = view.getPageTransform().transform(new Point2D.Double(b.getX(), top - b.getY()), null);
		Point2D bottomRight = view.getPageTransform().transform(new Point2D.Double(b.getMaxX(), top - b.getMaxY()), null);
		Rectangle r = new Rectangle((int) topLeft.getX(), (int) topLeft.getY(), 0, 0);
		r.add(bottomRight);
		final JTextField field = new JTextField(annotation.getContents() != null ? annotation.getContents() : "");
		field.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(6, (int) Math.round(12 * view.getScale()))));
		field.setBounds(r.x, r.y, Math.max(r.width, 40), Math.max(r.height, field.getPreferredSize().height));
		final boolean[] done = { false };
		final Runnable commit = new Runnable() {
			@Override
			public void run() {
				if (done[0]) {
					return;
				}
				done[0] = true;
				final String before = annotation.getContents();
				final String after = field.getText();
				((MarkupAnnotation) annotation).setContents(after);
				annotation.invalidate();
				viewer.getCommentsPanel().updateAnnotation(annotation);
				panel.remove(field);
				viewer.repaintPage(pageIndex);
				// the text typed changes the document, as a note's text does: Save follows it and
				// undo takes it back
				((NotesViewer) viewer).setModified(true);
				((NotesViewer) viewer).getUndoManager().registerEdit(new UndoEdit() {
					@Override
					public String getName() {
						return null;
					}

					@Override
					public void undo() {
						((MarkupAnnotation) annotation).setContents(before);
						annotation.invalidate();
						viewer.repaintPage(pageIndex);
					}

					@Override
					public void redo() {
						((MarkupAnnotation) annotation).setContents(after);
						annotation.invalidate();
						viewer.repaintPage(pageIndex);
					}
				});
			}
		};
		field.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				commit.run();
			}
		});
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit.run();
			}
		});
		panel.add(field);
		panel.revalidate();
		panel.repaint();
		field.requestFocusInWindow();
	}
}
