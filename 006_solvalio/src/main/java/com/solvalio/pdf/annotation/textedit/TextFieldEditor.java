/*
 * Edits a text or barcode form field with a JTextField whose document, UI and view are replaced,
 * so the text is measured, hit-tested and painted through the field model, cast to BarcodeField,
 * in page units. Every insert or remove in the document saves the text to the field value at once,
 * and a PDFException from that save restores the previous text. The view converts between
 * component pixels and page units with the owner's page and inverse transforms, and uses fixed
 * cell widths for char-spaced layouts. It paints the model's operators, then the highlight, then
 * the text. Mouse presses on the editor are replayed to the text field on a later event-thread
 * turn.
 */
package com.solvalio.pdf.annotation.textedit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.line.BarcodeField;
import com.solvalio.pdf.annotation.line.FieldModel;
import com.solvalio.pdf.model.fields.BarcodeProperties;
import com.solvalio.common.events.EventContext;
import com.solvalio.pdf.viewer.SelectionHighlighter;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.Highlighter;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.text.View;

public class TextFieldEditor extends FormFieldEditor {

	/**
	 * Text field that uses TextFieldUI, so its views come from TextFieldView, and has no border or
	 * margin.
	 */
	private static class EditorField extends JTextField {
		final TextFieldEditor owner;

		public EditorField(TextFieldEditor owner) {
			this.owner = owner;
			setUI(new TextFieldUI(owner));
			setBorder(null);
			setMargin(new Insets(0, 0, 0, 0));
		}

		@Override
		public void processMouseEvent(MouseEvent evt) {
			super.processMouseEvent(evt);
		}

		@Override
		public void scrollRectToVisible(Rectangle aRect) {
			BoundedRangeModel visibility = getHorizontalVisibility();
			// aRect is in component pixels; the inverse transform maps it into page units, and the
			// visible extent is mapped the same way so both sides of the comparison below use the
			// same units.
			Rectangle targetRect = owner.getInverseTransform().createTransformedShape(aRect).getBounds();
			Point2D.Double viewSize = new Point2D.Double(visibility.getExtent(), 0);
			owner.getInverseTransform().deltaTransform(viewSize, viewSize);

			Insets insets = getInsets();

			// The target is widened by 2 on the left and by 2 on the right, so for x 10, width 0,
			// scroll value 0 and left inset 0, left is 8 and right is 12.
			int left = targetRect.x + visibility.getValue() - insets.left - 2;
			int right = left + targetRect.width + 4;

			// Scrolls left just far enough to show the left edge, or else right just far enough to
			// show the right edge; if both edges are already visible, nothing changes.
			if (left < visibility.getValue()) {
				visibility.setValue(left);
			} else if (right > visibility.getValue() + viewSize.getX()) {
				visibility.setValue((int) (right - viewSize.getX()));
			}
		}
	}

	/**
	 * Document that enforces the width and length limits and writes every change back to the
	 * field.
	 */
	private static class FieldDocument extends PlainDocument {
		final TextFieldEditor owner;
		private int maxLength;
		private boolean constrainWidth;
		private double maxWidth;

		public FieldDocument(TextFieldEditor owner, int maxLength, boolean constrainWidth) {
			this.owner = owner;
			this.maxLength = maxLength;
			this.constrainWidth = constrainWidth;
			// The usable width is the field rectangle's width minus the border on both sides,
			// fixed when the document is created.
			this.maxWidth = owner.getFieldModel().getRectangle().getWidth() - owner.getFieldModel().getBorderWidth() * 2;
		}

		@Override
		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
			// A null insert is ignored.
			if (str == null) {
				return;
			}

			// When constrained, the text is measured as it would look after the insert, and
			// reaching the usable width rejects the whole insert with a beep; with a width of 100
			// and a border of 2, the limit is 96, so 95 passes and 96 fails.
			if (constrainWidth) {
				StringBuffer sb = new StringBuffer(getText(0, getLength()));
				sb.insert(offset, str);

				String text = sb.toString();
				if (((BarcodeField) owner.getFieldModel()).measureText(text) >= maxWidth) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}

			// A maxLength of 0 or less means no limit; otherwise an insert that would go past it
			// is rejected whole, so pasting 3 characters into 9 with a maximum of 10 inserts
			// nothing.
			if (maxLength > 0 && getLength() + str.length() > maxLength) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			// The text is captured before the change so revertText can put it back.
			String oldText = getText(0, getLength());

			super.insertString(offset, str, a);

			revertText(oldText);
		}

		@Override
		public void remove(int offs, int len) throws BadLocationException {
			// The same capture-change-save sequence as insertString, but with no limit checks.
			String oldText = getText(0, getLength());

			super.remove(offs, len);

			revertText(oldText);
		}

		// Saves the new text; puts the old text back if the field rejects it.
		private void revertText(String oldText) throws BadLocationException {
			try {
				owner.saveValue();

			} catch (PDFException ex) {
				// Calls the super methods so the restore skips this class's limit checks and is
				// not saved or reverted again.
				super.remove(0, getLength());
				super.insertString(0, oldText, null);
			}
		}
	}

	/**
	 * UI delegate that supplies TextFieldView for the document and uses SelectionHighlighter for
	 * both the highlighter and the caret's selection painter.
	 */
	protected static class TextFieldUI extends BasicTextFieldUI {

		final TextFieldEditor owner;

		protected TextFieldUI(TextFieldEditor owner) {
			this.owner = owner;
		}

		@Override
		public View create(Element elem) {
			return new TextFieldView(owner, elem);
		}

		@Override
		public View create(Element elem, int p0, int p1) {
			return null;
		}

		@Override
		protected Highlighter createHighlighter() {
			return new SelectionHighlighter();
		}

		@Override
		protected Caret createCaret() {
			// The caret paints selections with SelectionHighlighter's default painter, matching
			// the highlighter created above.
			return new BasicTextUI.BasicCaret() {
				@Override
				protected Highlighter.HighlightPainter getSelectionPainter() {
					return SelectionHighlighter.DefaultPainter;
				}
			};
		}
	}

	/**
	 * View that lays out, hit-tests and paints the text using the field model's measurements and
	 * the owner's transforms.
	 */
	private static class TextFieldView extends FieldView {
		final TextFieldEditor owner;

		public TextFieldView(TextFieldEditor owner, Element elem) {
			super(elem);
			this.owner = owner;
		}

		@Override
		public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
			// The hit test reads the text from the field value, not from the document; with no
			// text, every point maps to offset 0.
			String txt = ((BarcodeProperties) owner.getFieldModel().getFieldValue()).getValue();
			if (txt == null || txt.length() == 0) {
				return 0;
			}

			// x is made relative to the allocation, mapped into page units, and then shifted by
			// the text field's scroll offset.
			Point2D.Double loc = new Point2D.Double(x - a.getBounds2D().getX(), y);
			owner.getInverseTransform().transform(loc, loc);

			JTextField component = (JTextField) getContainer();
			loc.x += component.getScrollOffset();

			double stringStart = owner.offsetX + owner.getModel().getBorderWidth();
			BarcodeField barcode = (BarcodeField) owner.getFieldModel();
			if (barcode.isCharSpaced()) {

				// In comb layout each character owns one cell, and the index moves to the next
				// cell once the point passes the right edge of the centred glyph; with a cell of
				// 10 and a glyph of 6, the glyph ends at 8, so x 27 gives 2 and x 29 gives 3.
				int index = (int) (loc.getX() / barcode.getCellWidth());
				// Indices outside the text are returned unchanged, including negative ones.
				if (index < 0 || index >= txt.length()) {
					return index;
				}

				double width = barcode.measureText(txt.substring(index, index + 1));
				if (loc.getX() - (index * barcode.getCellWidth()) <= (barcode.getCellWidth() - width) / 2 + width) {
					return index;
				}

				return index + 1;

			} else {
				// Prefixes are measured one character longer at a time, and the first character
				// whose midpoint lies right of the point decides the offset; with prefix widths 6
				// and 14 and the point at 9, the midpoints are 3 and 10, so the result is 1.
				double prevWidth = 0;
				for (int i = 1; i <= txt.length(); i++) {
					double width = barcode.measureText(txt.substring(0, i));

					if (loc.getX() - stringStart < width - (width - prevWidth) / 2.0) {
						return i - 1;
					}

					prevWidth = width;
				}

				return txt.length();
			}
		}

		@Override
		public Shape modelToView(int startOffset, Position.Bias startBias, int endOffset, Position.Bias endBias, Shape a) {
			adjustAllocation(a);
			JTextField component = (JTextField) getContainer();
			BarcodeField barcode = (BarcodeField) owner.getFieldModel();

			// The text starts at the field inset minus the scroll offset, and a line one font
			// height tall is centred vertically in the field rectangle; the page-unit rectangle is
			// then mapped through the page transform.
			double inset = barcode.getInset();
			double x = inset - component.getScrollOffset();
			double height = owner.getFieldModel().fontState().getHeight();
			double y = (owner.model.getRectangle().getHeight() - height) / 2;

			String txt = ((BarcodeProperties) owner.getFieldModel().getFieldValue()).getValue();
			if (txt == null || txt.length() == 0) {
				Rectangle2D.Double rect = new Rectangle2D.Double(x, y, 0, height);
				return owner.getPageTransform().createTransformedShape(rect);
			} else {
				double start = 0;
				double end = 0;
				// In comb layout offsets map straight to cell boundaries; otherwise the x range
				// comes from measuring prefixes, and offsets at or past the end are clamped to the
				// full text width.
				if (barcode.isCharSpaced()) {
					start = startOffset * barcode.getCellWidth();
					end = endOffset * barcode.getCellWidth();
				} else {
					if (startOffset >= txt.length()) {
						start = barcode.measureText(txt);
						end = start;
					} else {
						start = barcode.measureText(txt.substring(0, startOffset));
						if (endOffset >= txt.length()) {
							end = barcode.measureText(txt);
						} else {
							end = barcode.measureText(txt.substring(0, endOffset));
						}
					}
				}

				Rectangle2D.Double rect = new Rectangle2D.Double(x + start, y, end - start, height);
				return owner.getPageTransform().createTransformedShape(rect);
			}
		}

		@Override
		public Shape modelToView(int offset, Shape a, Position.Bias bias) throws BadLocationException {
			adjustAllocation(a);
			JTextField component = (JTextField) getContainer();
			BarcodeField barcode = (BarcodeField) owner.getFieldModel();

			double inset = barcode.getInset();
			double x;
			// For right alignment, x is the right inner edge and no scroll offset is applied;
			// characters are placed to its left by measuring the suffix that starts at the offset.
			if (owner.getFieldModel().getAlignment() == JTextField.RIGHT) {
				x = barcode.getRectangle().getWidth() - inset;
			} else {
				x = inset - component.getScrollOffset();
			}

			double height = owner.getFieldModel().fontState().getHeight();
			double y = (owner.model.getRectangle().getHeight() - height) / 2;

			BarcodeProperties barcodeProp = ((BarcodeProperties) owner.getFieldModel().getFieldValue());
			String txt = barcodeProp.getValue();
			if (txt == null || txt.length() == 0) {
				// For an empty field with x at 0, the zero-width caret is moved by 1 divided by
				// the scale, which is one pixel at the current scale.
				if (x == 0) {
					x += 1.0 / owner.getScale();
				}
				Rectangle2D.Double rect = new Rectangle2D.Double(x, y, 0, height);
				return owner.getPageTransform().createTransformedShape(rect);
			} else {
				double start = 0;
				double width = 0;
				// Here the choice depends on the field value's isComb and a positive max length,
				// while the other methods use the model's isCharSpaced.
				if (barcodeProp.isComb() && barcodeProp.getMaxLength() > 0) {
					start = offset * barcode.getCellWidth();
					width = barcode.getCellWidth();
				} else {
					// At the end of the text, right alignment puts the caret at x itself, because
					// no text lies to its right.
					if (offset >= txt.length()) {
						if (owner.getFieldModel().getAlignment() == JTextField.RIGHT) {
							start = 0;
						} else {
							start = barcode.measureText(txt);
						}
						width = 0;
					} else {
						if (owner.getFieldModel().getAlignment() == JTextField.RIGHT) {
							start = -barcode.measureText(txt.substring(offset, txt.length()));
						} else {
							start = barcode.measureText(txt.substring(0, offset));
						}
						// The width is that single character's width, so the shape covers the
						// character at the offset.
						width = barcode.fontState().getCharWidth(txt.charAt(offset));
					}
				}

				Rectangle2D.Double rect = new Rectangle2D.Double(x + start, y, width, height);
				return owner.getPageTransform().createTransformedShape(rect);
			}
		}

		@Override
		public void paint(Graphics g, Shape allocation) {
			BarcodeField barcode = (BarcodeField) owner.getFieldModel();
			Rectangle2D clip = allocation.getBounds2D();

			Graphics2D g2d = (Graphics2D) g;
			g2d.clip(clip);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			// The component transform is saved so the page transform can be applied twice and
			// removed after each use.
			AffineTransform backTransform = g2d.getTransform();
			g2d.transform(owner.getPageTransform());

			((BarcodeField) owner.model).playOperators(g2d);

			// restore the transform
			g2d.setTransform(backTransform);

			// draw the editor
			int scrollOffset = -((JTextField) getContainer()).getScrollOffset();
			// With the transform restored, the clip is in component pixels and is moved right by
			// the inset before the highlight and text are drawn.
			clip.setFrame(clip.getX() + barcode.getInset(), clip.getY(), clip.getWidth(), clip.getHeight());
			g2d.clip(clip);

			// draw highlight
			if (((EditorField) owner.editorComponent).getHighlighter() != null) {
				((EditorField) owner.editorComponent).getHighlighter().paint(g2d);
			}

			// draw the text shifted by the scroll offset
			g2d.transform(owner.getPageTransform());
			// The translate comes after the page transform, so the negated scroll offset is
			// applied in page units.
			g2d.translate(scrollOffset, 0);

			((BarcodeField) owner.model).drawText(g2d);

			// restore the transform
			g2d.setTransform(backTransform);
		}

		@Override
		public float getPreferredSpan(int axis) {
			BarcodeField barcode = (BarcodeField) owner.getFieldModel();

			switch (axis) {
			case View.X_AXIS: {

				// Comb width is the cell width times the maximum length, whatever the text is;
				// otherwise it is the measured text plus 2. deltaTransform maps both to pixels and
				// ignores translation.
				if (barcode.isCharSpaced()) {
					Point2D.Double cells = new Point2D.Double(barcode.getCellWidth() * barcode.getMaxLen(), 0);
					owner.getPageTransform().deltaTransform(cells, cells);
					return (float) cells.x;
				}

				String txt = ((JTextField) getContainer()).getText();
				if (txt == null || txt.length() == 0) {
					return 0;
				}

				Point2D.Double size = new Point2D.Double(barcode.measureText(txt) + 2, 0);
				owner.getPageTransform().deltaTransform(size, size);
				return (float) size.x;
			}
			// The height is one font line, scaled the same way.
			case View.Y_AXIS: {
				Point2D.Double loc = new Point2D.Double(0, barcode.fontState().getHeight());
				owner.getPageTransform().deltaTransform(loc, loc);
				return (float) loc.y;
			}
			default:
				return super.getPreferredSpan(axis);
			}
		}
	}

	public TextFieldEditor(FieldModel fm, Point2D pagePoint, EventContext eventContext) {
		super(fm, pagePoint, eventContext);

		// The text cursor is set only for editable fields.
		if (getFieldModel().isEditable()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}

	@Override
	public JComponent createComponent() {
		EditorField lbTextField = new EditorField(this);
		// The comb flag turns on FieldDocument's width limit, and the maximum length is passed
		// along; the model must be a BarcodeField.
		boolean isComb = ((BarcodeField) getFieldModel()).isComb();
		int maxLength = ((BarcodeField) getFieldModel()).getMaxLen();

		lbTextField.setDocument(new FieldDocument(this, maxLength, isComb));
		return lbTextField;
	}

	@Override
	public void configure(JComponent component) {
		super.configure(component);
		JTextField lbTextField = (JTextField) component;
		// The horizontal alignment follows the field model, which is the same value the view
		// checks for right alignment.
		lbTextField.setSelectionColor(FormFieldEditor.SELECTION_COLOR);
		lbTextField.setSelectedTextColor(FormFieldEditor.SELECTED_TEXT_COLOR);
		lbTextField.setHorizontalAlignment(getFieldModel().getAlignment());
	}

	@Override
	public void loadValue() throws PDFException {
		// setText goes through FieldDocument, so loading also saves the text back and is subject
		// to the length and width limits.
		String text = ((BarcodeProperties) getFieldModel().getFieldValue()).getValue();
		((EditorField) getEditorComponent()).setText(text);
	}

	/**
	 * Called through revertText after every document change, not only when editing ends.
	 */
	@Override
	public void saveValue() throws PDFException {
		((BarcodeProperties) getFieldModel().getFieldValue()).setValue(((JTextField) getEditorComponent()).getText(), false);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);

		final EditorField editor = (EditorField) getEditorComponent();

		// The event is rebuilt with the text field as its source; x and y are copied unchanged, so
		// they are read as text-field coordinates.
		final MouseEvent me = new MouseEvent(editor, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(),
				e.getClickCount(), e.isPopupTrigger());

		// Dispatch waits for a later event-thread turn, after super.mousePressed and anything it
		// queued have run.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				editor.processMouseEvent(me);
			}
		});
	}
}
