package com.solvalio.notes.components;

import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.annotation.ShapeAnnotation;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The properties of one comment, as the tool defaults dialog shows them for a kind of comment:
 * its color, its fill color where it has one (a shape with a fill), its border width (a shape) and
 * its opacity. On OK the comment takes them and its appearance is built again (a shape writes a new
 * appearance stream); showDialog answers true when it did.
 */
public class AnnotationPropertiesDialog {

	/**
	 * Shows the properties of the first of several selected comments; on OK all of them take the
	 * edited ones.
	 */
	public void open(Window owner, NotesViewer viewer, Vector<? extends com.solvalio.pdf.annotations.AnnotationComponent> components) {
		Annotation first = components.get(0).getAnnotation();
		if (showDialog(owner, com.solvalio.notes.resources.Messages.bundle.getString("Properties"), first)) { //$NON-NLS-1$
			Look look = new Look(first);
			for (com.solvalio.pdf.annotations.AnnotationComponent c : components) {
				Look own = new Look(c.getAnnotation());
				new Look(look.color, look.fill != null ? look.fill : own.fill, first instanceof ShapeAnnotation ? look.width : own.width,
						look.opacity).apply(c.getAnnotation());
				viewer.repaintPage(c.getPageIndex());
			}
			viewer.setModified(true);
		}
	}

	/**
	 * Shows the properties of a comment and gives it the edited ones on OK.
	 *
	 * @return true when the comment was changed
	 */
	public boolean showDialog(Window owner, String title, Annotation annotation) {
		Color stroke = annotation.getColor() != null ? annotation.getColor() : Color.RED;
		final JButton color = colorButton(stroke);
		Color fill = annotation instanceof MarkupAnnotation ? ((MarkupAnnotation) annotation).getInteriorColor() : null;
		final JButton interior = colorButton(fill != null ? fill : Color.WHITE);
		boolean shape = annotation instanceof ShapeAnnotation;
		final JSpinner width = new JSpinner(new SpinnerNumberModel(shape ? ((ShapeAnnotation) annotation).getStrokeWidth() : 1.0, 0.0, 12.0, 0.5));
		final JSpinner opacity = new JSpinner(new SpinnerNumberModel(Math.round(annotation.getOpacity() * 100), 0, 100, 5));

		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		panel.add(new JLabel("Color"));
		panel.add(color);
		if (fill != null) {
			panel.add(new JLabel("Fill color"));
			panel.add(interior);
		}
		if (shape) {
			panel.add(new JLabel("Border width"));
			panel.add(width);
		}
		panel.add(new JLabel("Opacity (%)"));
		panel.add(opacity);

		if (JOptionPane.showConfirmDialog(owner, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return false;
		}
		// a number typed and not yet left (OK clicked at once) is taken; unreadable text keeps the last value
		for (JSpinner spinner : new JSpinner[] { width, opacity }) {
			try {
				spinner.commitEdit();
			} catch (java.text.ParseException e) {
				Logger.log(e);
			}
		}
		new Look(color.getBackground(), fill != null ? interior.getBackground() : null, ((Number) width.getValue()).doubleValue(),
				((Number) opacity.getValue()).intValue() / 100f).apply(annotation);
		return true;
	}

	/**
	 * What the dialog edits of a comment: its color, its fill color, its border width and its
	 * opacity. Taken from a comment before and after a change, it lets the change be undone.
	 */
	public static class Look {
		private final Color color;
		private final Color fill;
		private final double width;
		private final float opacity;

		public Look(Annotation annotation) {
			this(annotation.getColor(), annotation instanceof MarkupAnnotation ? ((MarkupAnnotation) annotation).getInteriorColor() : null,
					annotation instanceof ShapeAnnotation ? ((ShapeAnnotation) annotation).getStrokeWidth() : 1.0, annotation.getOpacity());
		}

		public Look(Color color, Color fill, double width, float opacity) {
			this.color = color;
			this.fill = fill;
			this.width = width;
			this.opacity = opacity;
		}

		/**
		 * The comment takes this look (a fill as a markup, a border width as a shape) and its
		 * appearance is built again.
		 */
		public void apply(Annotation annotation) {
			annotation.setColor(color);
			if (annotation instanceof MarkupAnnotation) {
				((MarkupAnnotation) annotation).setInteriorColor(fill);
			}
			if (annotation instanceof ShapeAnnotation) {
				((ShapeAnnotation) annotation).setStrokeWidth(width);
			}
			annotation.setOpacity(opacity);
			try {
				annotation.rebuildAppearance();
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}

	private static JButton colorButton(Color initial) {
		final JButton button = new JButton(" ");
		button.setBackground(initial);
		button.addActionListener(e -> {
			Color c = JColorChooser.showDialog(button, "Color", button.getBackground());
			if (c != null) {
				button.setBackground(c);
			}
		});
		return button;
	}
}
