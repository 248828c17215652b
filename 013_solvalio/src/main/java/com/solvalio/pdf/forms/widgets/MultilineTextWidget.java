/*
 * Provides the in-place Swing editor for a multi-line PDF text form field: a text area inside a
 * lazily built scroll pane, whose caret placement, hit testing, selection shapes and painting are
 * computed from the widget's own text wrapping, alignment and rotation rather than from Swing's
 * layout. getScrollPane builds the scroll pane and EditorArea on first use and assigns textArea,
 * so loadValue, getValue and the painting code rely on it having been called first. Typed or
 * pasted text passes through LimitedDocument, which filters control characters and rejects input
 * that would exceed the comb count or, when its wrap flag is set, the field height. WrappedView
 * re-wraps the current text on each geometry call to map between document offsets and rotated page
 * coordinates. Edits are committed through the edit handler when focus leaves the editor or
 * notifyEditEnd runs, and commitValue copies the text into the form field.
 */
package com.solvalio.pdf.forms.widgets;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.freetext.TextFieldWidget;
import com.solvalio.pdf.annotation.freetext.WidgetBase;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.SystemInfo;
import com.solvalio.pdf.forms.FieldListener;
import com.solvalio.pdf.forms.TextField;
import com.solvalio.pdf.print.HighlightPainterBase;
import com.solvalio.pdf.print.TextAreaBase;
import com.solvalio.viewer.context.AnnotationContext;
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
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.PlainDocument;
import javax.swing.text.PlainView;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class MultilineTextWidget extends AbstractFieldWidget implements FieldListener {

	/**
	 * Assigned only inside createComponent, so it stays null until getScrollPane has run once.
	 */
	private EditorArea textArea;

	/**
	 * Vertical scroll position of the viewport, used to shift painting, clipping and the caret;
	 * calling getScrollPane here may build the editor if it does not exist yet.
	 */
	private int getScrollOffset() {
		return ((JScrollPane) getScrollPane()).getViewport().getViewPosition().y;
	}

	public MultilineTextWidget(WidgetBase widget, Point2D location, AnnotationContext e) {
		super(widget, location, e);
		if (getWidget().isEditable()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}

	/**
	 * An override cursor takes priority; otherwise editable fields show the text cursor and
	 * read-only ones fall back to the inherited cursor.
	 */
	@Override
	public Cursor getCursor() {
		if (hasOverrideCursor()) {
			return getOverrideCursor();
		}
		if (getWidget().isEditable()) {
			return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		} else {
			return super.getCursor();
		}
	}

	/**
	 * Lazily builds the editor. createComponent must run before layoutComponent, because
	 * layoutComponent sizes textArea, which createComponent assigns; later calls only refresh the
	 * bounds.
	 */
	@Override
	public JComponent getScrollPane() {
		if (editorComponent == null) {
			JComponent np = createComponent();
			layoutComponent(np);

			editorComponent = np;
		} else {
			editorComponent.setBounds(getContentBounds());
		}

		return editorComponent;
	}

	@Override
	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		// Deferred so the caret bounds are read after focus handling has settled, then scrolled
		// into view through ScrollViewport, which also scrolls the enclosing container.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JViewport p = ((JScrollPane) getScrollPane()).getViewport();
				DefaultCaret dc = (DefaultCaret) ((JTextArea) p.getView()).getCaret();
				p.scrollRectToVisible(dc.getBounds());
			}
		});
	}

	/**
	 * Reports whether the wrapped value needs more vertical space than the widget rectangle
	 * offers; rich-text fields are reported as never exceeding.
	 */
	protected boolean exceedsHeight() {
		TextFieldWidget ww = (TextFieldWidget) getWidget();
		boolean result;
		if (!ww.isRichText()) {
			double w = ww.getRectangle().getWidth();
			double h = ww.getRectangle().getHeight();
			// For rotations of 90 or 270 the text runs along the rectangle's height, so width and
			// height are swapped before wrapping.
			if (getWidget().getRotation() % 180 != 0) {
				w = ww.getRectangle().getHeight();
				h = ww.getRectangle().getWidth();
			}
			// Starts from the raw field value and replaces it with the display text; if
			// getDisplayText throws, the raw value is kept.
			String s = ww.getField().getValue();
			try {
				s = ww.getDisplayText();
			} catch (Exception e) {
			}

			// Wraps to the usable width, which is the width minus the text inset on both sides.
			Vector lines = ww.wrapText(s, w - 2 * ww.getTextInset(), null);

			int count = lines.size();
			// A trailing newline opens an empty line that wrapText does not return, so it is
			// counted by hand.
			if (s != null && s.endsWith("\n")) { //$NON-NLS-1$
				count++;
			}

			// Example: font height 12, baseline offset 14, three lines and a top inset of 2 give
			// 12 + 2*14 + 2 = 42, which exceeds a height of 40.
			double topInset = ww.getField().getTopInset(2.0);
			double y = computeLineY(count) + topInset;

			boolean exceeds = y > h;
			if (exceeds) {
				result = true;
				return result;
			}
			result = false;
			return result;
		} else {

			// never exceeds for richtext fields

			result = false;
			return result;
		}
	}

	/**
	 * Builds a transparent, borderless scroll pane around an EditorArea whose document limit is
	 * the comb count, registers this widget for key, focus and field-change events, and returns
	 * the scroll pane.
	 */
	@Override
	public JComponent createComponent() {
		int combs = ((TextFieldWidget) getWidget()).getCombCount();
		EditorArea jta = new EditorArea(combs);
		jta.addKeyListener(this);
		// Tab traversal is switched off here so that keyPressed receives Tab and Shift+Tab and
		// moves focus itself.
		jta.setFocusTraversalKeysEnabled(false);
		jta.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		jta.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		jta.addFocusListener(this);
		jta.setOpaque(false);
		jta.setMargin(new Insets(0, 3, 0, 3));

		JScrollPane np = new JScrollPane();
		// The custom viewport passes scrollRectToVisible requests on to the parent, so caret moves
		// also scroll the page view.
		np.setViewport(new ScrollViewport());
		np.setViewportView(jta);
		np.getViewport().setOpaque(false);
		np.getViewport().setFocusable(false);
		textArea = jta;
		textArea.setBorder(null);
		np.setBorder(null);

		np.getVerticalScrollBar().setCursor(Cursor.getDefaultCursor());

		// Rich-text fields get no vertical scroll bar at all.
		if (((TextFieldWidget) getWidget()).isRichText()) {
			np.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		}

		((TextField) getWidget().getFormField()).addChangeListener(this);

		// Scrolling is configured only when the field's do-not-scroll flag is clear.
		if (!((TextField) getField()).isDoNotScroll()) {
			SystemInfo.configureScrolling(textArea, true, false, true);
		}

		return np;
	}

	/**
	 * The inner text area is given the same content bounds as the scroll pane.
	 */
	@Override
	public void layoutComponent(JComponent c) {
		super.layoutComponent(c);
		textArea.setBounds(getContentBounds());
	}

	/**
	 * Writes the current editor text into the form field and repaints the parent; the fireEvents
	 * flag is not consulted here.
	 */
	@Override
	public void commitValue(boolean fireEvents) throws PDFException {
    	TextField field = (TextField) getWidget().getFormField();;
		field.setValue((String) getValue());

		getParent().repaint();
	}

	/**
	 * Reads textArea directly, so it requires getScrollPane to have created the editor.
	 */
	@Override
	public Object getValue() {
		return textArea.getText();
	}

	/**
	 * getScrollPane is called first so that textArea exists before the press is copied to it.
	 */
	@Override
	public void mousePressed(final MouseEvent e) {
		getScrollPane();
		super.mousePressed(e);
		
		// Forward the press to the text area after the scroll pane has handled it.
		final MouseEvent copy = new MouseEvent(textArea, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(),
				e.isPopupTrigger());

		// The copied event, retargeted to textArea, is dispatched later so it arrives after the
		// current press has been fully processed, letting the text area place the caret at the
		// click point.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textArea.processMouseEvent(copy);
			}
		});

	}

	/**
	 * Shift+Tab moves focus backward from the scroll pane and Tab moves to the next component;
	 * both consume the event so no tab character reaches the document.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
			e.consume();
			JComponent parent = getScrollPane();
			parent.transferFocusBackward();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
			e.consume();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
		}
	}

	/**
	 * Copies the field value into the editor after normalizing line endings, so document offsets
	 * match what wrapText produces for "\n"-separated text.
	 */
	@Override
	public void loadValue() throws PDFException {
		String value = normalizeNewlines(ColorUtil.asString((Object) ((TextField) getWidget().getFormField()).getValue()));
		textArea.setText(value);
	}

	/**
	 * Returns null, empty or CR-free input unchanged.
	 */
	private String normalizeNewlines(String value) {
		if (value == null || value.length() == 0 || value.indexOf('\r') == -1) {
			return value;
		}

		// Cleanup carriage returns
		value = value.replaceAll("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Pairs are replaced first so each CRLF becomes a single newline; for example "a\r\nb\rc"
		// becomes "a\nb\nc".
		return value.replaceAll("\r", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Activating the widget moves keyboard focus into the text area once the editor exists.
	 */
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (active && textArea != null) {
			textArea.requestFocus();
		}
	}

	@Override
	public Rectangle getContentBounds() {
		Rectangle bounds = super.getContentBounds();
		// widen by the scroll bar so the text area keeps its full width
		if (editorComponent != null && ((JScrollPane) editorComponent).getVerticalScrollBar().isVisible()) {
			// While the vertical scroll bar is visible, its width is added back, for example 200 +
			// 15 = 215, so the text area keeps its full width.
			bounds.setSize(bounds.width + ((JScrollPane) editorComponent).getVerticalScrollBar().getWidth(), bounds.height);
		}
		return bounds;
	}

	/**
	 * Ends editing, commits and removes the editor when focus leaves the pair of scroll pane and
	 * text area, not when it moves between them.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// Because && binds tighter than ||, only the first alternative requires a permanent focus
		// loss; a scroll pane losing focus to anything other than textArea qualifies even when the
		// loss is temporary.
		if (!e.isTemporary() && (textArea == null || e.getSource() == textArea) && e.getOppositeComponent() != getScrollPane()
				|| e.getSource() == getScrollPane() && e.getOppositeComponent() != textArea) {
			stopEditing();
			try {
				getEditHandler().commitEdit(this);
			} catch (PDFException ex) {
				ex.printStackTrace();
			}
			removeEditor();
			if (getField() != null) {
				getField().fireAction(1);
			}
		}
	}

	/**
	 * Brings the document's limits up to date with the widget properties, skipping the update
	 * while the widget is locked; it requires textArea to exist.
	 */
	@Override
	public void updateDocumentSettings() {
		if (!isLocked()) {
			// keep the document limits in sync with the widget settings
			LimitedDocument document = (LimitedDocument) textArea.getDocument();
			// Comb count becomes the maximum length; a value of zero or less disables the length
			// check in insertString.
			if (document.getMaxLength() != ((TextFieldWidget) getWidget()).getCombCount()) {
				document.setMaxLength(((TextFieldWidget) getWidget()).getCombCount());
			}
			// The document's wrap flag follows the rich-text property, and its read-only flag
			// follows the auto-size property.
			if (document.isWrap() != ((TextFieldWidget) getWidget()).isRichText()) {
				document.setWrap(((TextFieldWidget) getWidget()).isRichText());
			}
			if (document.isReadOnly() != ((TextFieldWidget) getWidget()).isAutoSize()) {
				document.setReadOnly(((TextFieldWidget) getWidget()).isAutoSize());
			}
		}
	}

	@Override
	public void onDeactivate() {

	}

	/**
	 * Text area with the custom UI and a LimitedDocument, so painting and geometry go through
	 * WrappedView and every insertion is filtered.
	 */
	private class EditorArea extends TextAreaBase implements EditorCallback {

		public EditorArea(int combs) {
			setUI(new EditorUI());
			setBorder(BorderFactory.createDashedBorder(FOCUS_COLOR));
			setSelectionColor(FOCUS_COLOR);
			setMargin(new Insets(0, 0, 0, 0));
			setOpaque(true);
			// The document takes its initial limits from the widget; updateDocumentSettings keeps
			// them current afterwards.
			setDocument(new LimitedDocument(combs, ((TextFieldWidget) getWidget()).isRichText(), ((TextFieldWidget) getWidget()).isAutoSize()));
		}

		@Override
		public void processMouseEvent(MouseEvent e) {
			super.processMouseEvent(e);
		}

		/**
		 * Stops editing and commits through the edit handler; any Throwable from the commit is
		 * logged instead of being propagated.
		 */
		@Override
		public void notifyEditEnd() {
			stopEditing();
			try {
				getEditHandler().commitEdit(MultilineTextWidget.this);
			} catch (Throwable t) {
				Logger.log(t);
			}
		}
	}

	/**
	 * Single view for the whole document that replaces PlainView's line geometry with the widget's
	 * own wrapping, rotation and scaled page coordinates.
	 */
	private class WrappedView extends PlainView {

		public WrappedView(Element e) {
			super(e);
		}

		/**
		 * Width is left to the component's layout and height follows the wrapped line count, so
		 * the scroll range tracks the amount of text.
		 */
		@Override
		public float getPreferredSpan(int axis) {
			switch (axis) {
			// The horizontal span is always 0
			case View.X_AXIS:
				return 0;
			// Example: three lines with font height 12 and baseline 14 give 40; adding 2 * top
			// inset 2 and border 1 gives 45, and a scale of 1.5 yields 67.5.
			case View.Y_AXIS:
				TextFieldWidget aaw = (TextFieldWidget) getWidget();

				String text = getValue().toString();
				if (text == null || text.length() < 1) {
					return 0;
				}

				double w = aaw.getRectangle().getWidth();
				if (aaw.getRotation() % 180 != 0) {
					w = aaw.getRectangle().getHeight();
				}

				Vector lines = aaw.wrapText(text, w - 2 * aaw.getTextInset(), null);

				int count = lines.size();
				if (text.endsWith("\n")) { //$NON-NLS-1$
					count++;
				}

				double topInset = 2 * aaw.getField().getTopInset(2.0) + aaw.getAppearance().getBorderWidth();
				double y = computeLineY(count) + topInset;
				double ff = y * getScale();
				return (float) ff;

			default:
				throw new IllegalArgumentException("Invalid axis: " + axis); //$NON-NLS-1$
			}
		}

		// recompute the preferred size on any change

		@Override
		protected 	void 	updateDamage(DocumentEvent changes, Shape a, ViewFactory f) {
			// Any insertion or removal triggers a full preference change so the layout, and with
			// it the scroll range, is recomputed.
			preferenceChanged(null, true, true);
		}

		/**
		 * Maps a point to a document offset. It moves the point into unscaled widget coordinates,
		 * removes the top inset and border along the rotated axis, picks the wrapped line from the
		 * baseline offset, and then finds the nearest character boundary on that line.
		 */
		@Override
		public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
			TextFieldWidget aaw = (TextFieldWidget) getWidget();
			String text = getValue().toString();
			if (text == null || text.length() < 1) {
				return 0;
			}

			Vector wrapSizes = new Vector();

			// wrapSizes receives, for each wrapped line, the number of characters consumed at its
			// break, which must be counted when summing offsets.
			Vector lines2 = aaw.wrapText(text, (aaw.getRotation() % 180 != 0 ? aaw.getRectangle().getHeight() : aaw.getRectangle().getWidth()) - 2 * aaw.getTextInset(), wrapSizes);

			// The x coordinate is made relative to the allocation before the inverse view
			// transform converts it into widget coordinates.
			Point2D.Double pt = new Point2D.Double(x - a.getBounds2D().getX(), y);
			getInverseViewTransform().transform(pt, pt);

			if (getWidget().getRotation() == 90) {
				pt.x -= (aaw.getField().getTopInset(2.0) + aaw.getAppearance().getBorderWidth());
			} else if (getWidget().getRotation() == 180) {
				pt.y += (aaw.getField().getTopInset(2.0) + aaw.getAppearance().getBorderWidth());
			} else if (getWidget().getRotation() == 270) {
				pt.x += (aaw.getField().getTopInset(2.0) + aaw.getAppearance().getBorderWidth());
			} else {
				// rotation is 0
				pt.y -= (aaw.getField().getTopInset(2.0) + aaw.getAppearance().getBorderWidth());
			}

			// Default horizontal start for left-aligned text; the alignment branches below replace
			// it.
			double tx = textOffsetX + getPageView().getOffsetX();

			int line = (int) (pt.y / aaw.getBaselineOffset());
			double left2 = pt.x;
			double width = getInverseViewTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getWidth();
			double height = getInverseViewTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getHeight();

			// For rotated widgets the line index comes from the other axis, and positions measured
			// from the far edge are mirrored against the transformed allocation size.
			if (getWidget().getRotation() == 90) {
				line = (int) (pt.x / aaw.getBaselineOffset());
				width = getInverseViewTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getHeight();
				left2 = Math.abs(pt.y - width);

			} else if (getWidget().getRotation() == 180) {
				line = (int) (Math.abs(pt.y - height) / aaw.getBaselineOffset());
				left2 = Math.abs(pt.x - width);
			} else if (getWidget().getRotation() == 270) {
				line = (int) (Math.abs(pt.x - width) / aaw.getBaselineOffset());
				width = getInverseViewTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getHeight();
				left2 = pt.y;
			}

			// Points below the last line map to the end of the text, and points above the first
			// line map to offset 0.
			if (line >= lines2.size()) {
				return text.length();
			} else if (line < 0) {
				return 0;
			}

			// Offset of the line start: each earlier line contributes its characters plus the
			// characters consumed at its break.
			int count = 0;
			for (int i = 0; i < line; i++) {
				count += ColorUtil.asString(lines2.get(i)).length();
				count += ColorUtil.toInt(wrapSizes.get(i));
			}
			String lineText2 = ColorUtil.asString(lines2.get(line));

			// Alignment 0 centres the line in the width, and alignment 4 places it against the far
			// edge minus the inset.
			if (getWidget().getAlignment() == 0) {
				tx = (width - aaw.stringWidth(lineText2)) / 2;
			} else if (getWidget().getAlignment() == 4) {
				tx = width - aaw.stringWidth(lineText2) - aaw.getTextInset();
			}

			double xDelta = 0;

			// Hit test against each character's midpoint. For prefix widths 5 and 11, a click at 7
			// passes the first threshold of 2.5 but falls before the second, 11 - 6/2 = 8, so the
			// result is the line start plus 1.
			for (int i = 1; i <= lineText2.length(); i++) {
				double x2 = aaw.stringWidth(lineText2.substring(0, i));

				// left2 - tx is the click position relative to where the line's text begins.
				if ((left2 - tx) < (x2 - ((x2 - xDelta) / 2))) {
					return count + (i - 1);
				} else {
					xDelta = x2;
				}
			}

			return count + lineText2.length(); // default to the end of the line.
		}

		/**
		 * Returns the caret shape for one offset, a rectangle as tall as the font and as wide as
		 * the character at pos, in unscaled widget coordinates mapped through the view transform.
		 */
		@Override
		public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
			TextFieldWidget aa = (TextFieldWidget) getWidget();
			String text = getValue().toString();
			double transX = 0;
			// Lines start below the top inset and the border; for rotations of 90 and 270 this
			// offset moves to the x axis and width and height swap.
			double transY = aa.getField().getTopInset(2.0) + aa.getAppearance().getBorderWidth();
			double deltaY2 = getWidget().getAppearance().getFontHeight();
			double deltaY1 = ((TextFieldWidget) getWidget()).getBaselineOffset();

			double w = aa.getRectangle().getWidth();
			double h = aa.getRectangle().getHeight();

			if (getWidget().getRotation() == 90 || getWidget().getRotation() == 270) {
				transX = transY;
				transY = 0;
				h = w;
				w = aa.getRectangle().getHeight();
			}

			// An empty field puts a zero-width caret where the first character would start, chosen
			// by the same alignment rule as the text.
			if (text == null || text.length() < 1) { // empty field
				double tx;
				if (getWidget().getAlignment() == 4) {
					tx = w - aa.getTextInset();
				} else if (getWidget().getAlignment() == 0) {					
					tx = (w / 2);
				} else {
					tx = aa.getTextInset();
				}
				
				// A caret at exactly 0 is moved right by one screen pixel's worth of widget units
				// so it does not sit on the clip edge.
				if (tx == 0) {
					tx += (1 / getScale());
				}
				
				Rectangle2D.Double extent = new Rectangle2D.Double(tx + transX, transY, 0, deltaY2);
				// For rotated widgets the rectangle is mirrored and its width and height are
				// swapped to follow the rotated text direction.
				if (getWidget().getRotation() == 90) {
					extent = new Rectangle2D.Double(transX, Math.abs(tx - w) + transY, deltaY2, 0);
				}
				else if (getWidget().getRotation() == 180) {
					extent = new Rectangle2D.Double(Math.abs(tx - w), Math.abs(transY - h) - deltaY2, 0, deltaY2);
				}
				else if (getWidget().getRotation() == 270) {
					extent = new Rectangle2D.Double(Math.abs(transY - h) - deltaY2, tx, deltaY2, 0);
				}
				return getViewTransform().createTransformedShape(extent);
			}

			Vector wrapSizes = new Vector();
			Vector lines = aa.wrapText(text, w - 2 * aa.getTextInset(), wrapSizes);

			// A trailing new line starts an extra empty line.
			if (text.endsWith("\n")) { //$NON-NLS-1$
				// The added empty line consumes one character, the newline, so offset sums still
				// reach the text length.
				lines.add(new String());
				wrapSizes.add(new Integer(1));
			}

			int count = 0, line = 0, currentHeight;
			String currentLine = null;

			// Walks the wrapped lines until the one containing pos is found, leaving currentHeight
			// as its index and line as pos's offset within it.
			for (currentHeight = 0; currentHeight < lines.size(); currentHeight++) {
				currentLine = ColorUtil.asString(lines.get(currentHeight));
				// lineEnd covers the visible characters plus the characters consumed at the break.
				int lineEnd = currentLine.length() + ((Integer) wrapSizes.get(currentHeight)).intValue();

				// if position is within this line or at the end of the text on this line.
				if (count + lineEnd > pos || count + lineEnd == pos && (text.length() == pos && currentLine.length() != 0 && !text.endsWith("\n"))) { //$NON-NLS-1$
					// An offset equal to a line's end belongs to that line only at the very end of
					// the text; otherwise it moves to the next line's start. For "abc\nde", offset
					// 4 lands at the start of "de" and offset 6 at the end of "de".
					line = pos - count; // offset of pos within this line
					break;
				}

				count += lineEnd;
			}

			// The line index advances along the rotated text axis, and the prefix width advances
			// along the reading direction.
			if (getWidget().getRotation() == 90 || getWidget().getRotation() == 270) {
				transX += currentHeight * deltaY1;
				transY += aa.stringWidth(currentLine.substring(0, line));
			} else if (getWidget().getRotation() == 0 || getWidget().getRotation() == 180) {
				transY += (currentHeight * deltaY1);
				transX += aa.stringWidth(currentLine.substring(0, line));
			}

			// The same alignment rule as in viewToModel, applied to the line that holds the caret.
			double tx = 0;
			if (getWidget().getAlignment() == 4) {
				tx = w - aa.stringWidth(currentLine) - aa.getTextInset();
			} else if (getWidget().getAlignment() == 0) {
				tx = (w - aa.stringWidth(currentLine)) / 2;
			} else {
				tx = aa.getTextInset();
			}

			// At the end of a line there is no character to cover, so the caret rectangle has zero
			// width.
			double width;
			if (line >= currentLine.length()) {
				width = 0;
			} else {
				width = aa.getAppearance().getCharWidth(currentLine.charAt(line));
			}

			Rectangle2D.Double extent = new Rectangle2D.Double(transX + tx, transY, width, deltaY2);
			if (getWidget().getRotation() == 90) {
				extent = new Rectangle2D.Double(transX, Math.abs(transY - w) - tx - width, deltaY2, width);
			}
			else if (getWidget().getRotation() == 180) {
				extent = new Rectangle2D.Double(Math.abs(transX + tx - w) - width, Math.abs(transY - h) - deltaY2, width, deltaY2);
			}
			else if (getWidget().getRotation() == 270) {
				extent = new Rectangle2D.Double(Math.abs(transX - h) - deltaY2, transY + tx, deltaY2, width);
			}
			return getViewTransform().createTransformedShape(extent);
		}
		
		
		/**
		 * Builds the selection shape between p0 and p1 as a union of per-line rectangles. The
		 * first rectangle covers the character at p0, and the rest extend from after it to p1.
		 */
		@Override
		public Shape modelToView(int p0, Position.Bias b0, int p1, Position.Bias b1, Shape a) throws BadLocationException {

			TextFieldWidget aa = (TextFieldWidget) getWidget();

			String text = getValue().toString();
			double tx = aa.getTextInset();
			double ty = aa.getField().getTopInset(2.0) + aa.getAppearance().getBorderWidth();
			double deltaY = getWidget().getAppearance().getFontHeight();
			double deltaY2 = aa.getBaselineOffset();

			// An empty field returns a zero-width rectangle at the inset, with no alignment or
			// rotation adjustment.
			if (text == null || text.length() < 1) { // empty field
				return getViewTransform().createTransformedShape(new Rectangle2D.Double(tx, ty, 0, deltaY));
				
			}

			Vector wrapSizes = new Vector();
			Vector lines = aa.wrapText(text, (aa.getRotation() % 180 != 0 ? aa.getRectangle().getHeight() : aa.getRectangle().getWidth()) - 2 * aa.getTextInset(), wrapSizes);

			// A trailing new line starts an extra empty line.
			if (text.endsWith("\n")) { //$NON-NLS-1$
				lines.add(new String());
				wrapSizes.add(new Integer(1));
			}

			// Uses the same line search and end-of-text rule as the single-offset modelToView to
			// locate p0.
			int p0start = 0, p0offset = 0, line1;
			String line1String = null;

			for (line1 = 0; line1 < lines.size(); line1++) {
				line1String = ColorUtil.asString(lines.get(line1));
				int sz = line1String.length() + ((Integer) wrapSizes.get(line1)).intValue();

				// if position is within this line or at the end of the text on this line.
				if (p0start + sz > p0 || (p0start + sz == p0 && (text.length() == p0 && line1String.length() != 0 && !text.endsWith("\n")))) { //$NON-NLS-1$
					p0offset = p0 - p0start; // offset of p0 within this line
					break;
				}

				p0start += sz;
			}

			// ty moves down by the baseline offset once per line above p0's line.
			ty += (line1 * deltaY2);
			double adjustSize1 = aa.stringWidth(line1String.substring(0, p0offset));

			double width = aa.getRectangle().getWidth();
			double height = aa.getRectangle().getHeight();

			if (getWidget().getRotation() == 90 || getWidget().getRotation() == 270) {
				height = width;
				width = aa.getRectangle().getHeight();
			}
			double tx1 = 0;
			if (getWidget().getAlignment() == 4) {
				tx1 = width - aa.stringWidth(line1String) - tx;
			} else if (getWidget().getAlignment() == 0) {
				tx1 = (width - aa.stringWidth(line1String)) / 2;
			} else {
				tx1 = tx;
			}

			double width1;
			if (p0offset >= line1String.length()) {
				width1 = 0;
			} else {
				width1 = aa.getAppearance().getCharWidth(line1String.charAt(p0offset));
			}

			double startX = adjustSize1 + tx1;

			
			// createLineRect places each unrotated line rectangle into the rotated widget box
			// before everything is transformed to the view.
			GeneralPath p = new GeneralPath();
			p.append(createLineRect(startX, ty, width1, deltaY2, width, height, getWidget().getRotation()), false);

			// an empty selection only covers the character at p0
			if (p0 == p1) {
				return getViewTransform().createTransformedShape(p);
			}

			// The same search locates p1, restarting from the first line.
			int p1start = 0, p1offset = 0, line2;
			String line2String = null;

			for (line2 = 0; line2 < lines.size(); line2++) {
				line2String = ColorUtil.asString(lines.get(line2));
				int sz = line2String.length() + ((Integer) wrapSizes.get(line2)).intValue();

				// if position is within this line or at the end of the text on this line.
				if (p1start + sz > p1 || (p1start + sz == p1 && (text.length() == p1 && line2String.length() != 0 && !text.endsWith("\n")))) { //$NON-NLS-1$
					p1offset = p1 - p1start; // offset of p1 within this line
					break;
				}

				p1start += sz;
			}

			// Within one line, the second rectangle spans from after p0's character up to p1.
			if (line1 == line2) { // selection within a single line
				p.append(createLineRect(startX + width1, ty, aa.stringWidth(line2String.substring(p0offset + 1, p1offset)), deltaY2, width, height,
						getWidget().getRotation()), false);
				return getViewTransform().createTransformedShape(p);
			}

			// Across lines, the first line is covered from after p0 to its end, middle lines
			// completely, and the last line up to p1. Each rectangle is aligned and offset by one
			// baseline per line.
			for (int i = line1; i <= line2; i++) {
				if (i >= lines.size()) {
					break;
				}

				if (i == line1) {
					String firstLine = ColorUtil.asString(lines.get(i));
					double size = 0;
					if (p0offset + 1 <= firstLine.length()) {
						size = aa.stringWidth(firstLine.substring(p0offset + 1, firstLine.length()));
					}

					p.append(createLineRect(startX + width1, ty, size, deltaY2, width, height, getWidget().getRotation()), false);
				} else if (i < line2) {
					// Middle lines repeat the alignment rule, since each wrapped line can have its
					// own width.
					String midLine = ColorUtil.asString(lines.get(i));
					double size = aa.stringWidth(midLine);
					tx = aa.getTextInset();
					if (getWidget().getAlignment() == 4) {
						tx1 = width - size - tx;
					} else if (getWidget().getAlignment() == 0) {
						tx1 = (width - size) / 2;
					} else {
						tx1 = tx;
					}
					p.append(createLineRect(tx1, ty + ((i - line1) * deltaY2), size, deltaY2, width, height, getWidget().getRotation()), false);
				} else {

					// The last rectangle's width is the prefix up to p1, but its start is aligned
					// using the whole line's width.
					String lastLine = ColorUtil.asString(lines.get(i)).substring(0, p1offset);
					double size = aa.stringWidth(lastLine);
					tx = aa.getTextInset();
					if (getWidget().getAlignment() == 4) {
						tx1 = width - aa.stringWidth(ColorUtil.asString(lines.get(i))) - tx;
					} else if (getWidget().getAlignment() == 0) {
						tx1 = (width - aa.stringWidth(ColorUtil.asString(lines.get(i)))) / 2;
					} else {
						tx1 = tx;
					}
					p.append(createLineRect(tx1, ty + ((i - line1) * deltaY2), size, deltaY2, width, height, getWidget().getRotation()), false);
				}
			}
			return getViewTransform().createTransformedShape(p);
		}

		/**
		 * Paints the scaled widget content, the highlights, and then the text lines clipped to the
		 * area inside the insets and border.
		 */
		@Override
		public 	void paint(Graphics g, Shape allocation) {
			Rectangle r = (Rectangle) allocation;

			// Clips to the allocation, which is assumed to be a Rectangle.
			g.clipRect(r.x, r.y, r.width, r.height);
			Graphics2D g2d = (Graphics2D) g;

			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			int scrolly = getScrollOffset();

			// The graphics are shifted by the scroll offset while the widget's scaled content is
			// drawn, and the shift is undone before highlights are painted in text-area
			// coordinates.
			g2d.translate(0, scrolly);
			
			AffineTransform oldAT = g2d.getTransform();
			g2d.transform(getViewTransform());
			((TextFieldWidget) widget).drawScaledContent(g2d);
			g2d.setTransform(oldAT);
			
			g2d.translate(0, -scrolly);
			
			if (textArea.getHighlighter() != null){
				textArea.getHighlighter().paint(g2d);
			}

			// The text clip starts at the scroll offset so it follows the visible part of the
			// viewport, and it is inset horizontally by the text inset and vertically by the
			// border.
			double tx = ((TextFieldWidget)getWidget()).getTextInset();
			g2d.clip(new Rectangle2D.Double(r.x + tx, getScrollOffset() + getWidget().getAppearance().getBorderWidth(), 
					r.width - tx * 2, getContentBounds().getHeight() - getWidget().getAppearance().getBorderWidth() * 2));
			

			g2d.transform(getViewTransform());

			((TextFieldWidget) widget).drawTextLines(g2d, getValue().toString());

			g2d.setTransform(oldAT);
		}

		/**
		 * Converts a line rectangle (x, y, width tx1, height h) given for unrotated text into the
		 * rotated box of width w and height d. For 90 and 270 the axes swap, and mirrored axes are
		 * measured from the far edge.
		 */
		private Rectangle2D createLineRect(double tx, double ty, double tx1, double h, double w, double d, int rotation) {
			if (rotation == 90) {
				return new Rectangle2D.Double(ty, Math.abs(tx - w) - tx1, h, tx1);
			}

			if (getWidget().getRotation() == 180) {
				return new Rectangle2D.Double(Math.abs(tx - w) - tx1, Math.abs(ty - d) - h, tx1, h);
			}

			if (getWidget().getRotation() == 270) {
				return new Rectangle2D.Double(Math.abs(ty - d) - h, tx, h, tx1);
			}

			return new Rectangle2D.Double(tx, ty, tx1, h);
		}
	}

	/**
	 * Text area UI that makes WrappedView render the whole document and supplies a clipped
	 * highlighter and a scroll-aware caret.
	 */
	private class EditorUI extends BasicTextAreaUI {
		@Override
		public View create(Element e) {
			return new WrappedView(e);
		}

		/**
		 * The ranged view factory returns null, so nothing builds sub-range views.
		 */
		@Override
		public View create(Element e, int p0, int p1) {
			return null;
		}

		/**
		 * Highlights are clipped the same way as the text, so a selection cannot paint over the
		 * insets or the border.
		 */
		@Override
		protected Highlighter createHighlighter() {
			return new HighlightPainterBase() {				
				@Override
				public void paint(Graphics g) {
					Shape oldshape = g.getClip();
					
					if (editorComponent != null) {

						double tx = ((TextFieldWidget)getWidget()).getTextInset();
						((Graphics2D) g).clip(new Rectangle2D.Double(tx, getScrollOffset() + getWidget().getAppearance().getBorderWidth(), 
								editorComponent.getWidth() - tx * 2, editorComponent.getHeight() - getWidget().getAppearance().getBorderWidth() * 2));
						
					}

					super.paint(g);
							
					g.setClip(oldshape);
				}				
			};
		}


		@Override
		protected Caret createCaret() {
			return new BasicCaret() {

				@Override
				protected Highlighter.HighlightPainter getSelectionPainter() {
					return HighlightPainterBase.DefaultPainter;
				}


				// The caret is drawn as a single vertical line at the shape from modelToView,
				// shifted up by the scroll offset.
				@Override
				public  void paint(Graphics g) {
					g.translate(0, -getScrollOffset());
					if (isVisible()) {
						try {
							Rectangle loc = textArea.getUI().modelToView(textArea, getDot(), Position.Bias.Forward);

							// A missing or empty rectangle draws nothing, which happens with a
							// zero-size caret shape.
							if (loc == null || (loc.width == 0 && loc.height == 0)) {
								return;
							}

							g.setColor(textArea.getCaretColor());
							g.drawLine(loc.x, loc.y, loc.x, loc.y + loc.height - 1);
						} catch (BadLocationException e) {
						}
					}
				}
			};
		}
	}

	/**
	 * Document that enforces the editor's input rules on every insertion: character filtering,
	 * height limits when wrap is on and not read-only, and a maximum length.
	 */
	private class LimitedDocument extends PlainDocument {
		/**
		 * Zero or a negative value means unlimited.
		 */
		private int maxLength;
		private boolean wrap = false;
		private boolean readOnly;

		public LimitedDocument(int maxLength, boolean wrap, boolean readOnly) {
			this.maxLength = maxLength;
			this.wrap = wrap;
			this.readOnly = readOnly;
		}

		@Override
		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}

			// Filter out control chars, tabs become spaces
			char[] chars = str.toCharArray();
			StringBuffer newStr = new StringBuffer();
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] >= 32 || chars[i] == '\r' || chars[i] == '\n') {
					newStr.append(chars[i]);
				} else if (chars[i] == '\t') {
					newStr.append(' ');
				}
			}

			str = newStr.toString();

			// The height check wraps the text as it would look after the insertion, using the same
			// rotation swap and line geometry as exceedsHeight.
			if (wrap && !readOnly) {

				StringBuffer newValue = new StringBuffer(getText(0, getLength()));
				newValue.insert(offset, str);

				TextFieldWidget aaw = (TextFieldWidget) getWidget();
				double w = aaw.getRectangle().getWidth();
				double h = aaw.getRectangle().getHeight();
				
				if (aaw.getRotation() % 180 != 0) {
					w = aaw.getRectangle().getHeight();
					h = aaw.getRectangle().getWidth();
				}
				

				Vector wrapSizes = new Vector();
				Vector lines = aaw.wrapText(newValue.toString(), w - 2 * aaw.getTextInset(), wrapSizes);

				int count = lines.size();
				if (newValue.toString().endsWith("\n")) { //$NON-NLS-1$
					count++;
				}

				double topInset = aaw.getField().getTopInset(2.0);
				double y = computeLineY(count) + topInset;

				// Input that would overflow is rejected with a beep when the document already has
				// text; into an empty document only the lines that fit are kept.
				if (y > h) {  // attempt to add text past the end of the field
					Toolkit.getDefaultToolkit().beep();
					if (getLength() != 0) {
						return;  //do not accept string
					} else {
						// Lines are dropped from the end until the next line's bottom fits; with
						// font height 12, baseline 14, top inset 2 and height 30, two lines need
						// 28 and are kept while a third needing 42 is not.
						count-- ;

						// keep only the lines that fit
						while ((count > 0)&& (computeLineY(count) + topInset > h)) {
							count--;
						}
						
						// end sums the kept lines' characters plus the break characters between
						// them, giving the length of the prefix to insert.
						int end = 0;
						for (int i = 0; i < count; i++) {
							if (i > 0) {
								end += ColorUtil.toInt(wrapSizes.get(i - 1));
							}
							end += ((String)lines.get(i)).length();
						}
						str = newValue.substring(0, end);
					}
				} 
			}

			// Example: with maxLength 5, inserting "abc" into three characters beeps and is
			// refused, while pasting "abcdefg" into an empty document keeps "abcde".
			if (maxLength > 0 && getLength() + str.length() > maxLength) {
				Toolkit.getDefaultToolkit().beep();
				if (getLength() != 0) {
					return;  //do not accept string
				} else {
					//strip out characters to get an accepted string
					str = str.substring(0, maxLength);
				}
			}

			// filterInsert receives the current text and the offset, and the parent is repainted
			// so the field's page rendering stays current.
			super.insertString(offset, filterInsert(str, getText(0, getLength()),offset), a);
			getParent().repaint();
		}

		@Override
		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs,  len);
			getParent().repaint();
		}

		public int getMaxLength() {
			return maxLength;
		}

		public boolean isWrap() {
			return wrap;
		}

		public boolean isReadOnly() {
			return readOnly;
		}

		public void setMaxLength(int maxLength) {
			this.maxLength = maxLength;
		}

		public void setWrap(boolean wrap) {
			this.wrap = wrap;
		}

		public void setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
		}
	}

	/**
	 * The first line takes the full font height and each further line adds one baseline offset;
	 * for example 12 + 2*14 = 40 for three lines.
	 */
	private double computeLineY(int count) {
		return getWidget().getAppearance().getFontHeight() + (count - 1) * ((TextFieldWidget) getWidget()).getBaselineOffset();
	}

	/**
	 * Viewport that, after scrolling itself, asks its parent to scroll the same rectangle so the
	 * caret also becomes visible on the page.
	 */
	private class ScrollViewport extends JViewport {

		/**
		 * Provide a means to shift the rectangle to visible to account for the scroll offset
		 */
		@Override
		public void scrollRectToVisible(Rectangle rect) {

			Point2D prevPt = getViewPosition();
			super.scrollRectToVisible(rect);	
			Point2D newPt = getViewPosition();
			// The rectangle is shifted by the amount this viewport just scrolled before it is
			// passed up; for example, a move from 0 to 30 turns y 50 into 20.
			rect.y -= newPt.getY() - prevPt.getY();

			((JComponent)getParent()).scrollRectToVisible(rect);
		}

	}
}
