/*
 * Provides a multiline in-place editor for a barcode form field. It puts a transparent JTextArea
 * inside a borderless JScrollPane and gives it a custom UI whose view wraps, hit-tests and paints
 * text with the field's own wrapping, font metrics and view transform. Each insert or remove in
 * the document immediately commits the whole text to the field properties. If that commit throws
 * PDFException, the earlier text is put back and a beep sounds. createComponent must run before
 * setComponent, because it assigns the textArea field that the other methods rely on.
 */
package com.solvalio.pdf.annotation.textedit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.line.FieldModel;
import javax.swing.BorderFactory;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.PlainDocument;
import javax.swing.text.PlainView;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import com.solvalio.common.event.EventContext;
import com.solvalio.common.font.FontMetrics;
import com.solvalio.pdf.annotation.line.BarcodeField;
import com.solvalio.pdf.form.field.BarcodeProperties;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.highlight.SelectionHighlighter;

public class TextAreaEditor extends BaseEditor {
	private EditorTextArea textArea;

	/**
	 * Vertical scroll offset of the viewport; this assumes the component is the JScrollPane built
	 * by createComponent. paint and the caret use it to move drawing between scrolled and
	 * unscrolled space.
	 */
	final int getViewportY() {
		return ((JScrollPane) getComponent()).getViewport().getViewPosition().y;
	}

	/**
	 * The text cursor is set only for editable models; other models keep the inherited cursor.
	 */
	public TextAreaEditor(FieldModel model, Point2D location, EventContext ec) {
		super(model, location, ec);

		if (getModel().isEditable())
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	}

	/**
	 * The casts assume the model is a BarcodeField. Its maxLen becomes the document's length
	 * limit, where zero or less means no limit.
	 */
	public JComponent createComponent() {
		int maxLen = ((BarcodeField) getModel()).getMaxLen();
		EditorTextArea ta = new EditorTextArea(this, maxLen);
		ta.addKeyListener(this);
		// Focus traversal keys are disabled and cleared so Tab and Shift+Tab reach keyPressed as
		// ordinary key events instead of being taken by the focus manager.
		ta.setFocusTraversalKeysEnabled(false);
		ta.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		ta.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		ta.addFocusListener(this);
		ta.setOpaque(false);
		ta.setMargin(new Insets(0, 3, 0, 3));

		JScrollPane sp = new JScrollPane();
		sp.setViewportView(ta);
		// The viewport is transparent so the field painting shows through, and non-focusable so
		// focus lands on the text area itself.
		sp.getViewport().setOpaque(false);
		sp.getViewport().setFocusable(false);

		textArea = ta;
		textArea.setBorder(null);
		sp.setBorder(null);

		// The scrollbar gets the default cursor so the text cursor set on the editor does not show
		// over it.
		sp.getVerticalScrollBar().setCursor(Cursor.getDefaultCursor());

		return sp;
	}

	/**
	 * textArea is only assigned in createComponent, so it must already have run.
	 */
	public void setComponent(JComponent component) {
		super.setComponent(component);

		textArea.setBounds(getEditorBounds());
	}

	/**
	 * Called by the document after every edit. A PDFException thrown here reaches
	 * LimitedPlainDocument.commitOrRestore, which undoes the edit.
	 */
	public void commitText() throws PDFException {
		((BarcodeProperties) getModel().getFieldProperties()).setValue(textArea.getText(), false);
		getParent().repaint();
	}

	public void mousePressed(MouseEvent e) {
		getComponent();

		super.mousePressed(e);

		// The press is rebuilt with the text area as its source and the same coordinates. It is
		// delivered later on the event thread, after the current event and super.mousePressed have
		// finished, so the text area places the caret or selection itself.
		final MouseEvent meCopy = new MouseEvent(textArea, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(),
				e.getClickCount(), e.isPopupTrigger());

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textArea.processMouseEvent(meCopy);
			}
		});
	}

	/**
	 * To handle the tabs between the controls in the viewer area we need to listen to the keyPresses of the TAB
	 * key and in that case consume the event and transfer the focus using the awt's FocusManager object.
	 */
	public void keyPressed(KeyEvent ke) {

		// Shift+Tab has to be tested first, because the plain Tab branch below would match it too.
		if (ke.getKeyCode() == KeyEvent.VK_TAB && ke.isShiftDown()) {// << shift+tab pressed
			ke.consume();
			getComponent().transferFocusBackward();
		} else if (ke.getKeyCode() == KeyEvent.VK_TAB) { // << only tab pressed
			ke.consume();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
		}

	}

	public void loadText() throws PDFException {
		String val = ColorUtil
				.asString((Object) ((BarcodeProperties) getModel().getFieldProperties()).getValue());
		// setText passes through the document's remove and insertString overrides, so loading also
		// calls commitText. A value longer than a positive maxLen is refused with a beep.
		textArea.setText(val);
	}

	public void setFocused(boolean focused) {
		super.setFocused(focused);
		// Focus is requested only when gaining focus; losing focus is left to the focus system.
		if (textArea != null && focused)
			textArea.requestFocus();
	}

	public Rectangle getEditorBounds() {
		Rectangle editorBounds = super.getEditorBounds();

		// A visible scrollbar widens the bounds by its width, so the text keeps the base width
		// beside it. For example, 200 plus a 15-pixel scrollbar gives 215. Before createComponent
		// the base bounds are returned unchanged.
		if (component != null && ((JScrollPane) component).getVerticalScrollBar().isVisible()) {
			editorBounds.setSize(editorBounds.width + ((JScrollPane) component).getVerticalScrollBar().getWidth(),
					editorBounds.height);
		}

		return editorBounds;
	}

	/**
	 * Editing stops on a permanent loss from the text area (or before it exists) to anything but
	 * the scroll pane. It also stops on a loss from the scroll pane to anything but the text area.
	 * Focus moving between the two does not end editing.
	 */
	public void focusLost(FocusEvent e) {
		// Temporary focus losses of the text area are ignored.
		if ((!e.isTemporary() && ((textArea == null) || e.getSource() == textArea)
				&& e.getOppositeComponent() != getComponent())
				|| (e.getSource() == getComponent() && e.getOppositeComponent() != textArea)) {
			stopEditing();
			if (getModel().getFieldProperties() != null)
				getModel().getFieldProperties().fireChange(1);
		}
	}

	/**
	 * Plain text view whose geometry comes from the field rather than from Swing. Every query
	 * rewraps the field's stored value, not the document text, to the field width minus twice the
	 * inset. Because each edit commits at once, the two stay in step.
	 */
	private static class WrappedTextView extends PlainView {
		final TextAreaEditor editor;

		public WrappedTextView(TextAreaEditor editor, Element elem) {
			super(elem);
			this.editor = editor;
		}

		/**
		 * A preferred width of 0 keeps the area from growing sideways. Height is (lines × font
		 * height + border term + ascent) × scale: 3 lines of height 12, border term 2 and ascent 9
		 * at scale 2 give (36+2+9)×2 = 94.
		 */
		public float getPreferredSpan(int axis) {
			switch (axis) {
			case X_AXIS:
				return 0;
			case Y_AXIS:
				BarcodeField field = (BarcodeField) editor.getModel();
				String val = field.getProperties().getValue();
				if ((val == null) || (val.length() < 1))
					return 0;

				Vector lineSet = field.wrapText(val, field.getBounds().getWidth() - 2 * field.getInset());
				int lineCount = lineSet.size();
				// A trailing newline counts one extra empty line, so the caret placed after it
				// still fits.
				if (val.endsWith("\n"))
					lineCount++;

				return (float) ((lineCount * editor.getModel().getFontState().getHeight() + (2.0 * field.getProperties()
						.getBorderWidth(2.0) + field.getFontState().getAscent())) * editor.getScale());
			default:
				throw new IllegalArgumentException("Invalid axis: " + axis);
			}
		}

		protected void updateDamage(DocumentEvent e, Shape s, ViewFactory f) {
			// Every document change asks for layout in both axes, so the scroll pane follows the
			// new preferred height.
			preferenceChanged(null, true, true);
		}

		public int viewToModel(float x, float y, Shape a, Position.Bias[] ref) {
			BarcodeField field = (BarcodeField) editor.getModel();
			String val = field.getProperties().getValue();
			if ((val == null) || (val.length() < 1)) {
				return 0;
			}

			Vector lengths = new Vector();
			Vector lineSet = field.wrapText(val, field.getBounds().getWidth() - 2 * field.getInset(), lengths);
			Point2D.Double mappedPoint = new Point2D.Double(x - a.getBounds2D().getX(), y);

			// The point is mapped back into field space, and the top inset is removed so row 0
			// starts at the first line.
			editor.getInverseTransform().transform(mappedPoint, mappedPoint);
			mappedPoint.y -= (field.getProperties().getBorderWidth(2.0) + field.getFontState().getAscent());

			double endX = editor.scrollX + editor.getPageLayout().getScrollX();

			FontMetrics fm = editor.getModel().getFontState();

			int row = (int) (mappedPoint.y / (fm.getHeight()));
			// Points below the last row map to the end of the text, and points above the first row
			// map to 0.
			if (row >= lineSet.size())
				return val.length();
			else if (row < 0) {
				return 0;
			}

			int linePos = 0;
			// Each earlier line adds its text length plus its lengths entry, the characters
			// consumed between wrapped lines, to give the line's start offset.
			for (int i = 0; i < row; i++) {
				linePos += ColorUtil.asString(lineSet.get(i)).length() + ColorUtil
						.toInt(lengths.get(i));
			}

			String line = ColorUtil.asString(lineSet.get(row));

			double lastLen = 0.0;
			for (int i = 1; i <= line.length(); i++) {
				String tmp = line.substring(0, i);
				double len = field.measureText(tmp);
				// The first character whose midpoint lies right of x decides the result. If "a" is
				// 6 wide and "ab" is 14 wide, x=8 fails 8<3 at i=1, then passes 8<10 at i=2,
				// returning linePos+1, between a and b.
				if (mappedPoint.getX() - endX < len - ((len - lastLen) / 2.0)) {
					return linePos + (i - 1);
				}
				lastLen = len;
			}

			int retVal = linePos + line.length();
			// Past the end of a line that ends in a space, the offset steps back one so the caret
			// sits before that space.
			if (line.endsWith(" "))
				retVal--;
			return retVal;
		}

		public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {

			BarcodeField field = (BarcodeField) editor.getModel();
			String val = field.getProperties().getValue();
			double insetX = field.getInset();
			double insetY = field.getProperties().getBorderWidth(2.0) + field.getFontState().getAscent();

			double charHeight = editor.getModel().getFontState().getHeight();

			// For an empty value, a zero-width caret sits at the insets. When insetX is 0, it
			// moves in by 1/scale so it lands one device pixel inside after scaling.
			if ((val == null) || (val.length() < 1)) {
				if (insetX == 0)
					insetX += 1.0 / editor.getScale();
				return editor.getViewTransform().createTransformedShape(
						new Rectangle2D.Double(insetX, insetY, 0.0, charHeight));
			}

			Vector lengths = new Vector();
			Vector lineSet = field.wrapText(val, field.getBounds().getWidth() - 2 * field.getInset(), lengths);
			// An empty line with separator length 1 is added for a trailing newline, so a position
			// after it maps to a new row.
			if (val.endsWith("\n")) {
				lineSet.add(new String());
				lengths.add(new Integer(1));
			}

			int linePos = 0;
			int r = 0;
			int col = 0;
			String line = null;
			for (r = 0; r < lineSet.size(); r++) {
				line = ColorUtil.asString(lineSet.get(r));

				int length = line.length() + ((Integer) lengths.get(r)).intValue();
				// The position belongs to the first line whose span runs past it. The end of the
				// text also stays on a non-empty last line without a trailing newline. With lines
				// "abc"(+1) and "de"(+0), pos 5 gives row 1, col 1, and pos 6 gives row 1, col 2.
				if ((linePos + length) > pos
						|| (((linePos + length) == pos) && val.length() == pos && line.length() != 0 && !val
								.endsWith("\n"))) {
					col = pos - linePos;
					break;
				}

				linePos += length;
			}

			double y = insetY + r * charHeight;
			String preText = line.substring(0, col);

			double x = insetX + field.measureText(preText);
			double w = 0.0;
			// At a line end the rectangle has no width; otherwise it is as wide as the character
			// at col.
			if (col >= line.length())
				w = 0.0;
			else
				w = field.getFontState().getCharWidth(line.charAt(col));

			return editor.getViewTransform().createTransformedShape(new Rectangle2D.Double(x, y, w, charHeight));
		}

		/**
		 * Returns the shape for the range p0..p1. It starts with the rectangle of p0's character,
		 * located the same way as in the single-position version, and returns only that when the
		 * range is empty.
		 */
		public Shape modelToView(int p0, Position.Bias b0, int p1, Position.Bias b1, Shape a)
				throws BadLocationException {
			BarcodeField field = (BarcodeField) editor.getModel();
			String val = field.getProperties().getValue();
			double insetX = field.getInset();
			double insetY = field.getProperties().getBorderWidth(2.0) + field.getFontState().getAscent();
			double charHeight = editor.getModel().getFontState().getHeight();

			if ((val == null) || (val.length() < 1)) {
				return editor.getViewTransform().createTransformedShape(
						new Rectangle2D.Double(insetX, insetY, 0, charHeight));
			}

			Vector lengths = new Vector();
			Vector lineSet = field.wrapText(val, field.getBounds().getWidth() - 2 * field.getInset(), lengths);
			if (val.endsWith("\n")) {
				lineSet.add(new String());
				lengths.add(new Integer(1));
			}

			int newLinePos = 0;
			int col2 = 0;
			int r2 = 0;
			String line = null;
			for (r2 = 0; r2 < lineSet.size(); r2++) {
				line = ColorUtil.asString(lineSet.get(r2));

				int length = line.length() + ((Integer) lengths.get(r2)).intValue();
				if ((newLinePos + length) > p0
						|| (((newLinePos + length) == p0) && (val.length() == p0) && line.length() != 0 && !val
								.endsWith("\n"))) {
					col2 = p0 - newLinePos;
					break;
				}

				newLinePos += length;
			}
			double y = insetY + r2 * charHeight;
			String preText = line.substring(0, col2);

			double x = insetX + field.measureText(preText);
			double w = 0.0;
			if (col2 >= line.length())
				w = 0.0;
			else
				w = field.getFontState().getCharWidth(line.charAt(col2));

			GeneralPath path = new GeneralPath();
			path.append(new Rectangle2D.Double(x, y, w, charHeight), false);

			if (p0 == p1)
				return editor.getViewTransform().createTransformedShape(path);

			// Find col and row for p1
			int col = 0;
			int ct2 = 0;
			int r = 0;
			for (r = 0; r < lineSet.size(); r++) {
				line = ColorUtil.asString(lineSet.get(r));

				int length = line.length() + ((Integer) lengths.get(r)).intValue();
				if ((ct2 + length) > p1
						|| (((ct2 + length) == p1) && (val.length() == p1) && (line.length() != 0) && !val
								.endsWith("\n"))) {
					col = p1 - ct2;
					break;
				}

				ct2 += length;
			}

			// Set path dimensions based on position p0 and p1
			if (r2 != r) {
				for (int i = r2; i <= r; i++) {
					if (i == r2) {
						line = ColorUtil.asString(lineSet.get(i));
						double remainingLineIn = 0;
						if (col2 + 1 <= line.length())
							remainingLineIn = field.measureText(line.substring(col2 + 1, line.length()));

						x = x + w;
						// width = remaining line width.
						// height = char height. Same as height of the first line.
						path.append(new Rectangle2D.Double(x, y, remainingLineIn, charHeight), false);
					} else if (i < r) {

						String text = ColorUtil.asString(lineSet.get(i));

						double width = field.measureText(text);

						path.append(new Rectangle2D.Double(insetX, y + (i - r2) * charHeight, width, charHeight),
								false);
					} else {
						String text = ColorUtil.asString(lineSet.get(i));
						text = text.substring(0, col);

						double width = field.measureText(text);

						path.append(new Rectangle2D.Double(insetX, y + (i - r2) * charHeight, width, charHeight),
								false);
					}
				}
			} else {
				String text = line.substring(col2 + 1, col);

				x = x + w;
				w = field.measureText(text);

				path.append(new Rectangle2D.Double(x, y, w, charHeight), false);
			}

			return editor.getViewTransform().createTransformedShape(path);
		}

		public void paint(Graphics g, Shape allocation) {

			Rectangle r = (Rectangle) allocation;
			g.clipRect(r.x, r.y, r.width, r.height);
			Graphics2D g2d = (Graphics2D) g;

			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			// First paint the control without the text.
			// Put the g2d in the text area space.
			int scrollY = editor.getViewportY();
			// The field decoration is drawn at the viewport top, not scrolled with the text. The
			// saved transform tx lets both drawing passes undo the view transform.
			g2d.translate(0, scrollY);

			// Scope the transform to playing the operators exclusively
			AffineTransform tx = g2d.getTransform();
			g2d.transform(editor.getViewTransform());

			// Paint the content of the barcode except the text
			((BarcodeField) editor.field).playOperators(g2d);

			// Reset the transform so that we are clear to draw our text in
			g2d.setTransform(tx);
			g2d.translate(0, -scrollY);

			// Paint the selection highlights.
			if (editor.textArea.getHighlighter() != null) {
				editor.textArea.getHighlighter().paint(g2d);
			}

			// Paint the text of the field. We use a clip so that in case the text
			// is larger than the control width no painting will take place on the
			// control outside its content area. We pretend there is an inset since
			// the text was wrapped using that inset.
			double insetX = ((BarcodeField) editor.getModel()).getInset();
			// The clip is narrowed by the inset on each side to match the width the text was
			// wrapped to, so long text does not spill over the control's edges.
			g2d.clip(new Rectangle2D.Double(r.x + insetX, r.y, r.width - 2 * insetX, r.height));
			g2d.transform(editor.getViewTransform());

			// Draw just the text
			((BarcodeField) editor.field).drawText(g2d);

			// Reset transform.
			g2d.setTransform(tx);
		}
	}

	/**
	 * The text area UI builds every view as a WrappedTextView and uses SelectionHighlighter both
	 * for highlights and for the caret's selection painter.
	 */
	static class EditorTextAreaUI extends BasicTextAreaUI {
		final TextAreaEditor editor;

		private EditorTextAreaUI(TextAreaEditor editor) {
			this.editor = editor;
		}

		public View create(Element elem) {
			return new WrappedTextView(editor, elem);
		}

		public View create(Element elem, int p0, int p1) {
			return null;
		}

		protected Highlighter createHighlighter() {
			return new SelectionHighlighter();
		}

		protected Caret createCaret() {
			return new BasicTextUI.BasicCaret() {
				protected Highlighter.HighlightPainter getSelectionPainter() {
					return SelectionHighlighter.DefaultPainter;
				}

				public void paint(Graphics g) {
					// The caret's drawing is moved up by the vertical scroll offset before normal
					// caret painting.
					g.translate(0, -editor.getViewportY());
					super.paint(g);
				}
			};
		}
	}

	private static class EditorTextArea extends JTextArea {
		final TextAreaEditor editor;

		/**
		 * createComponent later replaces this border with null and the margin with 0,3,0,3, so
		 * those later values are the ones in effect.
		 */
		public EditorTextArea(TextAreaEditor editor, int maxLen) {
			this.editor = editor;
			setUI(new EditorTextAreaUI(editor));
			setBorder(BorderFactory.createDashedBorder(EDITOR_COLOR));
			setSelectionColor(EDITOR_COLOR);
			setMargin(new Insets(0, 0, 0, 0));
			setOpaque(false);
			setDocument(new LimitedPlainDocument(editor, maxLen));
		}

		/**
		 * Made public for use by the encompassing editor.
		 */
		public void processMouseEvent(MouseEvent e) {
			super.processMouseEvent(e);
		}
	}

	/**
	 * A maxLength of zero or less means no limit. An insert that would go over the limit is
	 * rejected whole with a beep, not cut short: with limit 10 and length 8, inserting "abc" gives
	 * 11.
	 */
	private static class LimitedPlainDocument extends PlainDocument {
		private int maxLength;
		final TextAreaEditor editor;

		public LimitedPlainDocument(TextAreaEditor editor, int maxLength) {
			this.editor = editor;
			this.maxLength = maxLength;
		}

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}

			if ((maxLength <= 0) || (getLength() + str.length() <= maxLength)) {
				// The snapshot is taken before the change so that a failed commit can restore it.
				String substring = getText(0, getLength());
				super.insertString(offs, str, a);

				commitOrRestore(substring);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}

		public void remove(int offs, int len) throws BadLocationException {
			String substring = getText(0, getLength());
			super.remove(offs, len);

			commitOrRestore(substring);
		}

		/**
		 * Restoration calls the superclass remove and insertString directly. This skips the
		 * overrides, so it neither commits again nor rechecks the length.
		 */
		private void commitOrRestore(String substring) throws BadLocationException {
			try {
				editor.commitText();
			} catch (PDFException e) {
				Toolkit.getDefaultToolkit().beep();
				super.remove(0, getLength());
				super.insertString(0, substring, null);
			}
		}
	}
}
