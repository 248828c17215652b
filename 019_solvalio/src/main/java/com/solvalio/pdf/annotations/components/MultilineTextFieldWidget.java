package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PlatformUtils;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.annotations.widgets.TextFieldWidget;
import com.solvalio.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.pdf.form.fields.TextFieldBase;
import com.solvalio.pdf.form.fields.TextFieldListener;
import com.solvalio.pdf.text.EditableTextArea;
import com.solvalio.pdf.text.SelectionHighlighter;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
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
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.plaf.basic.BasicTextUI;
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

public class MultilineTextFieldWidget extends AnnotationEditorBase implements TextFieldListener {
	
	private MultilineTextArea editor;
	
	
	private int getScrollOffset() {
		return ((JScrollPane)getContainer()).getViewport().getViewPosition().y;
	}
	
	
	public MultilineTextFieldWidget(WidgetAnnotation formWidget, Point2D clickPoint, IPDFActionHandler actionHandler) {
		super(formWidget, clickPoint, actionHandler);
		
		// The text cursor is used only for editable fields.
		if (getWidget().isEditable())
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	}
	
	@Override
	public Cursor getCursor() {
		if (isOverHandle()) {
			return getHandleCursor();
		} else {
			//Set a different cursor only if the field is editable. When it's not editable
			//just return the default cursor
			if (getWidget().isEditable())
				return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
			
			return super.getCursor();
		}
	}
	
	
	@Override
	public JComponent getContainer() {
		if (containerComponent == null) {
			JComponent comp = createComponent();
			attachComponent(comp);
			containerComponent = comp;
		} else {
			// The bounds are refreshed on each call, because the scroll bar can appear or
			// disappear as the text changes.
			containerComponent.setBounds(getBoundsWithScrollbar());
		}
		return containerComponent;
	}
	
	
	@Override
	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		
		//Now make sure the caret is shown if the text in the component exceeds the bounds of the component
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JViewport viewport = ((JScrollPane)getContainer()).getViewport();
				JTextArea comp = (JTextArea)viewport.getView();
				Caret caret = comp.getCaret();
				
				Rectangle r = ((DefaultCaret)caret).getBounds();
				viewport.scrollRectToVisible(r);
			}
		});
	}
	
	
	/**
	 * Decides whether the vertical scroll bar is needed by laying out the field's current text the
	 * way it will be drawn. The width and height are swapped for 90 and 270 degree rotations, so
	 * the wrap width follows the text direction.
	 */
	protected boolean needsScrolling() {
		TextFieldWidget f = (TextFieldWidget)getWidget();
		//Return quickly if no scrolling is needed
		if (f.doNotScroll())
			return false;
		
		double widthAdjustment = 0, heightAdjustment = 0;
		
		//Get the rectangle, switching the width and height when the field is rotated 90 or 270 degrees
		widthAdjustment = f.getRectangle().getWidth();
		heightAdjustment = f.getRectangle().getHeight();
		
		if (getWidget().getRotation() % 180 != 0) {
			widthAdjustment = f.getRectangle().getHeight();
			heightAdjustment = f.getRectangle().getWidth();
		}

		
		//Extract the field text contents
		String textValue = f.getTextState().getValue();
		//Prefer the formatted value when it can be read
		try {
			textValue = f.getFormattedValue();
		} catch (Exception e) {
		}
		
		//Calculate the word wrapped lines to detect the need for scrollbars
		Vector lines = f.wrapLines(textValue, widthAdjustment - f.getTextMargin() * 2, null);
		
		//The document eliminates the trailing newlines. However, we might want to display an
		//extra line after the newline is pressed at the end of the text.
		int linesCount = lines.size();
		// The wrapped lines drop a trailing newline, but the caret needs a line after it, so one
		// extra line is counted.
		if (textValue != null && textValue.endsWith("\n")) {
			linesCount++;
		}
		
		
		double pad = f.getTextState().getPadding(2);
		
		//Make sure the last character fits within the field bounds, if it doesn't then display the scroll bar.
		if (lineYPosition(linesCount) + pad > heightAdjustment) {
			return true;
		}
		
		return false;
	}
	
	
	@Override
	public JComponent createComponent() {
		int maxLength = ((TextFieldWidget)getWidget()).getMaxLength();
		MultilineTextArea ta = new MultilineTextArea(maxLength);
		
		ta.addKeyListener(this);
		// Tab must reach keyPressed instead of being used for focus traversal. keyPressed moves
		// the focus itself.
		ta.setFocusTraversalKeysEnabled(false);
		ta.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		ta.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		
        ta.addFocusListener(this);

		ta.setOpaque(false);
		ta.setMargin(new Insets(0, 3, 0, 3));
		
		//Create the scroll pane to be used as the container for the text area.
		JScrollPane jsp = new JScrollPane();
		ScrollViewport jvp = new ScrollViewport();
		jsp.setViewport(jvp);
		jsp.setViewportView(ta);
		jsp.getViewport().setOpaque(false);
		jsp.getViewport().setFocusable(false);
		
		editor = ta;
		
		editor.setBorder(null);
		
		jsp.setBorder(null);
		
		//Use the default cursor on the scroll bar.
		jsp.getVerticalScrollBar().setCursor(Cursor.getDefaultCursor());
		
		if (((TextFieldWidget)getWidget()).doNotScroll()) {
			jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		}

		//Register as a listener on the form field
		((TextFieldBase)getWidget().getField()).addFieldListener(this);

		if (!((TextFieldBase)getTargetField()).usesDefaultRendering())
			PlatformUtils.configureRendering(editor, true, false, true);
		
		return jsp;
	}
	
	
	@Override
	public void attachComponent(JComponent comp) {
		super.attachComponent(comp);
		editor.setBounds(getBoundsWithScrollbar());	
	}
	
	
	@Override
	public void commitValue(boolean sendToField) throws PDFException {
		TextFieldBase tf = (TextFieldBase)getWidget().getField();
		tf.setValue((String)getTextValue());
		
		getParent().repaint();
	}
	
	
	@Override
	public Object getTextValue() {
		return editor.getText();
	}
	
	
	public void mousePressed(final MouseEvent e) {
		// Makes sure the container and editor exist before the press is forwarded.
		getContainer();
		
		super.mousePressed(e);
		
		//Forward the press to the text area from within an invoke later section.
		 final MouseEvent me = new MouseEvent(editor, e.getID(), e.getWhen(), e.getModifiers(),
				e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
		 SwingUtilities.invokeLater(new Runnable() {
			 public void run() {
				editor.processMouseEvent(me);
			}
		 });
	}
	
	
	/**
	 * Shift+Tab moves the focus backward from the container, and Tab moves it to the next
	 * component. Both events are consumed so no tab character is inserted.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
			e.consume();
			getContainer().transferFocusBackward();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
			e.consume();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
		}
	}
	
	@Override
	public void refreshFromField() throws PDFException {
		TextFieldBase tf = (TextFieldBase)getWidget().getField();
		String value = ColorUtil.asString((Object)tf.getValue());
		// Line breaks are normalised so the editor and the wrap code see only "\n".
		value = normalizeNewlines(value);
		editor.setText(value);
	}
	
	
	/**
	 * Converts the carriage return characters and carriage return character followed by a new line character into
	 * new line characters.
	 * @param str Input text to parse
	 */
	private String normalizeNewlines(String str) {
		if (str == null || str.length() == 0 || str.indexOf('\r') == -1)
			return str;
		
		// "\r\n" must be replaced before a lone "\r". In the other order, "\r\n" would turn into
		// two line breaks. Example: "a\r\nb\rc" becomes "a\nb\nc".
		str = str.replaceAll("\r\n", "\n");
        str = str.replaceAll("\r", "\n");
        
        return str;
	}
	
	@Override
	public void activate(boolean edit) {
		super.activate(edit);
		
		if (editor != null) {
			editor.requestFocus();
		}
	}
	
	@Override
	public Rectangle getBoundsWithScrollbar() {
		Rectangle rc = super.getBoundsWithScrollbar();
		
		// While the vertical scroll bar shows, the bounds are widened by its width, so the text
		// area keeps the field's full width.
		if (containerComponent != null && ((JScrollPane)containerComponent).getVerticalScrollBar().isVisible()) {
			rc.setSize(rc.width + ((JScrollPane)containerComponent).getVerticalScrollBar().getWidth(),
					rc.height);
		}
		
		return rc;
	}
	
	/**
	 * The viewport first scrolls itself. Then it moves the rectangle by the same amount and passes
	 * it to the parent, so outer scroll panes scroll too. Example: a rectangle at y=100 with a
	 * viewport that moved down 60 reaches the parent at y=40.
	 */
	private class ScrollViewport extends JViewport {
		public void scrollRectToVisible(Rectangle r) {
			//Scroll the viewport first, then shift the rectangle by the change of the view
			//position and pass it on to the parent so that it scrolls as well.
			Point2D pos = getViewPosition();
			
			super.scrollRectToVisible(r);
			
			double yDelta = getViewPosition().getY() - pos.getY();
			
			r.y = (int)(r.y - yDelta);
			
			((JComponent)getParent()).scrollRectToVisible(r);
		}
	}
	
	
	private class MultilineTextArea extends EditableTextArea implements EditCommitListener {
		
		public MultilineTextArea(int maxLen) {
			super();
			
			TextAreaUI ui = new TextAreaUI();
			setUI(ui);
			
			setBorder(BorderFactory.createDashedBorder(MultilineTextFieldWidget.SELECTION_COLOR));
			setSelectionColor(MultilineTextFieldWidget.SELECTION_COLOR);
			setMargin(new Insets(0, 0, 0, 0));
			setOpaque(true);
			
			//Set the document to be a bounded document that takes in its maximum length
			//as argument. The document will reject anything past the maximum parameter
			BoundedDocument doc = new BoundedDocument(maxLen,
					((TextFieldWidget)getWidget()).doNotScroll(), ((TextFieldWidget)getWidget()).isWrapText());
			setDocument(doc);
	   	}
		
		
		public void processMouseEvent(MouseEvent e) {
			super.processMouseEvent(e);
		}
		
		
		@Override
		public void commitEdit() {
		    // Commits through the same edit handler used when focus is lost. Any failure is logged
		    // so it does not reach the caller.
		    stopEditing();
		    
			try {
				getEditHandler().applyChanges(MultilineTextFieldWidget.this);
			} catch (Throwable t) {
				Logger.log(t);
			}
		}
	}
	
	
	private class BoundedDocument extends PlainDocument {
		
		private int maxLength;
		
		private boolean noScroll = false;
		
		private boolean wrapText;
		
		public BoundedDocument(int maxLen, boolean noScroll, boolean wrapText) {
			maxLength = maxLen;
			this.noScroll = noScroll;
			this.wrapText = wrapText;
		}
		
		
		@Override
		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
			//Make sure the incoming string is not null
			if (str == null)
				return;

			//Remove control characters other than line breaks, turning tabs into spaces
			char[] chars = str.toCharArray();
			StringBuffer newStr = new StringBuffer();
			// Keeps printable characters and line breaks, turns tabs into spaces and drops other
			// control characters. Example: "a\tb" plus a bell character becomes "a b".
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] >= 32 || chars[i] == '\r' || chars[i] == '\n')
					newStr.append(chars[i]);
				else if (chars[i] == '\t')
					newStr.append(' ');
			}
			
			str = newStr.toString();
			
			//If the field cannot be scrolled and text wrapping is turned off, we will need to check if the insertion of the
			//new character(s) will cause the field to require scrolling.
			if (noScroll && !wrapText) {
				//Create a buffer to help store the new string we will construct.
				StringBuffer newSB = new StringBuffer(getText(0, getLength()));
				
				//Now insert the new text at the offset we are getting here.
				newSB.insert(offset, str);

				//Now calculate if the insertion of the new character will cause scrolling.
				TextFieldWidget fld = (TextFieldWidget)getWidget();
				
				double widthAdjustment = fld.getRectangle().getWidth();
				double heightAdjustment = fld.getRectangle().getHeight();
				
				if (fld.getRotation() % 180 != 0) {
					widthAdjustment = fld.getRectangle().getHeight();
					heightAdjustment = fld.getRectangle().getWidth();
				}
				
				//Calculate the word wrapped lines to detect the need for scrollbars
				Vector lines = fld.wrapLines(newSB.toString(), widthAdjustment - fld.getTextMargin() * 2, null);
				
				//The document eliminates the trailing newlines. However, we might want to display an
				//extra line after the newline is pressed at the end of the text.
				int linesCount = lines.size();
				if (newSB.toString().endsWith("\n")) {
					linesCount++;
				}
				
				double pad = fld.getTextState().getPadding(2);
				
				//Make sure the last character fits within the field bounds, if it doesn't then stop
				//the insertion.
				if (lineYPosition(linesCount) + pad > heightAdjustment) {
					//Beep to let the user know no more characters are allowed
					Toolkit.getDefaultToolkit().beep();
					//Return if we can't fit any new character in the text area
					if (getLength() != 0)
						return;
					
					//We have to crop the new string and only fit so much in within the bounds
					--linesCount;
					// Drop trailing lines until the last kept line ends within the height.
					// linesCount can reach 0, and then the insert becomes an empty string.
					while (linesCount > 0 && !(lineYPosition(linesCount) + pad <= heightAdjustment)) {
						--linesCount;
					}
					//Now that we know how many lines can properly fit
					//establish the new string
					str = "";
					for (int i = 0; i < linesCount; i++) {
						if (i > 0)
							str += "\n";
						str += lines.get(i).toString();
					}
				}
			}
				
			//If you want to limit the number of characters added, we make sure it won't
			//exceed the length of the acceptable string	
			if (maxLength > 0 && getLength() + str.length() > maxLength) {
				//Beep to let the user know no more characters are allowed
				Toolkit.getDefaultToolkit().beep();
				//Return if we can't fit any new character in the text area
				if (getLength() != 0)
					return;
				
				//We have to crop the new string and only fit so much in within the bounds
				str = str.substring(0, maxLength);
			}
		
			super.insertString(offset, formatInsertion(str, getText(0, getLength()), offset), a);
			
			getParent().repaint();
		}
		
		public void remove(int off, int len)
			throws BadLocationException {
	
			super.remove(off, len);
			getParent().repaint();
		}
		
		/**
		 * @return the maxLength
		 */
		public int getMaxLength() {
			return maxLength;
		}
		
		/**
		 * @return the noScroll
		 */
		public boolean isNoScroll() {
			return noScroll;
		}
		
		/**
		 * @return the wrapText
		 */
		public boolean isWrapText() {
			return wrapText;
		}
		
		/**
		 * @param maxLength the maxLength to set
		 */
		public void setMaxLength(int maxLength) {
			this.maxLength = maxLength;
		}
		
		/**
		 * @param noScroll the noScroll to set
		 */
		public void setNoScroll(boolean noScroll) {
			this.noScroll = noScroll;
		}
		
		/**
		 * @param wrapText the wrapText to set
		 */
		public void setWrapText(boolean wrapText) {
			this.wrapText = wrapText;
		}
	}
	
	
	/**
	 * Returns the page-space distance from the top of the text to the bottom of line lineNum,
	 * counting from 1. Only the first line adds a full line height; every later line adds one line
	 * spacing. Example: height 12, spacing 14, lineNum 3 gives 40. A lineNum of 0 gives height
	 * minus spacing.
	 */
	private double lineYPosition(int lineNum) {
		return getWidget().getTextFont().getLineHeight() + (lineNum - 1) * ((TextFieldWidget)getWidget()).getLineSpacing();
	}
	
	
	private class TextAreaUI extends BasicTextAreaUI {
			
		@Override
		public View create(Element elem) {
			return new WrappedTextView(elem);
		}

		@Override
		public View create(Element element, int startOffset, int endOffset) {
			return null;
		}
		
		
		protected Highlighter createHighlighter() {
			return new SelectionHighlighter() {
				public void paint(Graphics g) {
					//Limit the selection painting to the area inside the text margins.
					Shape oldClip = g.getClip();
					if (containerComponent != null) {
						double x = ((TextFieldWidget)getWidget()).getTextMargin();
						
						Rectangle2D.Double rect = new Rectangle2D.Double(x,
								getScrollOffset() + getWidget().getTextFont().getInset(),
								containerComponent.getWidth() - x*2,
								containerComponent.getHeight() - getWidget().getTextFont().getInset()*2);
						
						((Graphics2D)g).clip(rect);
					}
					
					super.paint(g);
					
					g.setClip(oldClip);
				}
			};
		}
		
		protected Caret createCaret() {
			return new BasicTextUI.BasicCaret() {

				protected Highlighter.HighlightPainter getSelectionPainter() {
					return SelectionHighlighter.DefaultPainter;
				}
				
				public void paint(Graphics g) {
					
					//Translate for the scroller.
					g.translate(0, -getScrollOffset());
					
					if(isVisible()) {
						try {
							Rectangle r = editor.getUI().modelToView(editor, getDot(),
									Position.Bias.Forward);
							if(r != null) {
								if((r.width == 0) && (r.height == 0))
									return;
								g.setColor(editor.getCaretColor());
								g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
							}
						} catch(BadLocationException e) {
							return;
						}
					}
				}
			};
		}
	}
	
	
	private class WrappedTextView extends PlainView {
		
		public WrappedTextView(Element elem) {
			super(elem);
		}
		
		//Recompute the preferred size whenever the document changes instead of
		//repainting only the damaged part.
		protected void updateDamage(DocumentEvent changes, Shape a, ViewFactory f) {
			preferenceChanged(null, true, true);
		}
		
		public float getPreferredSpan(int axis) {
			float result = 0;
			
			switch (axis) {
				// Width is never reported as preferred. Lines wrap to the field width instead of
				// widening the text area.
				case View.X_AXIS:
					result = 0;
					break;
				case View.Y_AXIS:
					float height = 0;
					//Retrieve the text contents to find out how many lines there are in the field
					TextFieldWidget f = (TextFieldWidget)getWidget();
					String textValue = getTextValue().toString();
					
					if (textValue == null || textValue.length() < 1) {
						height = 0;
						break;
					}
					
					double widthAdjustment = f.getRectangle().getWidth();
					
					if (getWidget().getRotation() % 180 != 0) {
						widthAdjustment = f.getRectangle().getHeight();
					}
					
					//Calculate the word wrapped lines
					Vector lines = f.wrapLines(textValue, widthAdjustment - f.getTextMargin() * (double)2, null);
					
					//The document eliminates the trailing newlines. However, we might want to display an
					//extra line after the newline is pressed at the end of the text.
					int linesNum = lines.size();
					if (textValue.endsWith("\n")) {
						linesNum++;
					}
					
					//Calculate the preferred height in PDF of the text area
					//and convert it to the view's scale.
					//Padding is extra spacing for the border.
					height = (float)(((lineYPosition(linesNum)) +
							(2 * f.getTextState().getPadding(2) + f.getTextFont().getInset())) * getScale());
					
					result = height;

					break;
				default:
					throw new IllegalArgumentException("Invalid axis: " + axis);
			}
			
			return result;
		}
		
		public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
			int point = 0;
			
			TextFieldWidget f = (TextFieldWidget)getWidget();
			//Retrieve the text contents to find out how many lines can fit in the field
			String textValue = getTextValue().toString();
			
			if (textValue == null || textValue.length() < 1) {
				return point;
			}
			
			Vector wrapIndeces = new Vector();
			Vector lines = f.wrapLines(textValue, f.getRectangle().getWidth() - f.getTextMargin() * 2, wrapIndeces);
			Point2D.Double p = new Point2D.Double(x - a.getBounds2D().getX(), y);
			getViewToPageTransform().transform(p, p);
			if(MultilineTextFieldWidget.this.getWidget().getRotation() == 90) {
				p.x -= f.getTextState().getPadding(2) + f.getTextFont().getInset();
			} else if (MultilineTextFieldWidget.this.getWidget().getRotation() == 180) {
				p.y -= getViewToPageTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getY();
				p.y += f.getTextState().getPadding(2) + f.getTextFont().getInset();
			} else if (MultilineTextFieldWidget.this.getWidget().getRotation() == 270) {
				p.x -= getViewToPageTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getX();
				p.x += f.getTextState().getPadding(2) + f.getTextFont().getInset();
			} else {
				p.y -= f.getTextState().getPadding(2) + f.getTextFont().getInset();
			}
			
			double hgap = MultilineTextFieldWidget.this.horizontalGap + getAnnotation().getBorderWidth();
			// Determine the row the point lies in.

			int row = (int) ((p.y) / f.getLineSpacing());
			double constX = p.x;
			
			double originalRotatedWidth = getViewToPageTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getWidth();
			double originalRotatedHeight = getViewToPageTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getHeight(); 
			double rotatedWidth = originalRotatedWidth;

			if(MultilineTextFieldWidget.this.getWidget().getRotation() == 90) {
				row = (int) ((p.x) / f.getLineSpacing());
				rotatedWidth = getViewToPageTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getHeight();
				constX = Math.abs(p.y - rotatedWidth);
			} else if(MultilineTextFieldWidget.this.getWidget().getRotation() == 180) {
				row = (int) (Math.abs(p.y - originalRotatedHeight) / f.getLineSpacing());
				constX = Math.abs(p.x - originalRotatedWidth);
			} else if(MultilineTextFieldWidget.this.getWidget().getRotation() == 270) {
				row = (int) (Math.abs(p.x - originalRotatedWidth)/f.getLineSpacing());
				rotatedWidth = getViewToPageTransform().createTransformedShape(a.getBounds2D()).getBounds2D().getHeight();
				constX = p.y;
			}
			
			// if the row is further than the document
			if (row >= lines.size()) {
				// return the size of the document
				return textValue.length();
			}
			// if we can't go any more up
			if(row < 0) {
				// return zero
				return 0;
			}
			// the column of the char so far
			int thisColumn = 0;
		    // Count the characters of the rows before this one
			int count = 0;
			// The offset of the start of the row is the total of the earlier rows' lengths plus
			// the characters used up by their wraps.
			for (int i = 0; i < row; i++) {
				count += (ColorUtil.asString(lines.get(i)).length() + ColorUtil.toInt(wrapIndeces.get(i)));
			}
			
			String thisRow = ColorUtil.asString(lines.get(row));
			
			//Calculate the offset of the string from edges
			double offLeft = hgap;
			
			// Alignment 0 centres the row in the available width, and 4 puts it against the right
			// margin. Any other value uses the left gap.
			if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 0) {
				offLeft = (rotatedWidth - f.stringWidth(thisRow)) / 2;
			} else if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 4) {
				offLeft = rotatedWidth - f.stringWidth(thisRow) - f.getTextMargin();
			}
			
			double prevX = 0;
			
			for (int i = 1; i <= thisRow.length(); i++) {
				double thisX = f.stringWidth(thisRow.substring(0, i));
				//This case will be selected only when x is between prevX and thisX.
				if (constX - offLeft < thisX - (thisX - prevX) / 2) {
					return thisColumn = i - 1 + count; 
				}
				//Move thisX to prevX for comparison in the 
				//next loop.
				prevX = thisX;
			}
			
			//Click happened after the last character in the range. We have to total 
			//up the string length instead of returning 1 less than the length.
			//This is the last char in the position model.
			thisColumn = thisRow.length() + count;
			return thisColumn;
		}
		
		public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
			//Get a handle to the field widget.
			TextFieldWidget f = (TextFieldWidget)getWidget();
			
			String textValue = getTextValue().toString();
			double x = 0;
			double y = f.getTextState().getPadding(2) + f.getTextFont().getInset();
			double height = getWidget().getTextFont().getLineHeight();
			double caretWidth = ((TextFieldWidget)getWidget()).getLineSpacing();
			
			double widthAdjustment = f.getRectangle().getWidth();
			double heightAdjustment = f.getRectangle().getHeight();
			
			if (getWidget().getRotation() == 90 || getWidget().getRotation() == 270) {
				x = y;
				y = 0;
				heightAdjustment = widthAdjustment;
				widthAdjustment = f.getRectangle().getHeight();
			}
			
			if (textValue == null || textValue.length() < 1) {
				//For the caret to be placed at the right spot based on the alignments
				//we have to look at the alignment is what we will choose for the X.
				double offLeft = 0;
				if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 4) {
					offLeft = widthAdjustment - f.getTextMargin();
				} else if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 0) {
					offLeft = widthAdjustment / 2;
				} else {
					offLeft = f.getTextMargin();
				}
				
				// A caret at exactly 0 could be clipped, so it moves by 1/scale page units, which
				// is one screen pixel. At scale 2 that is 0.5.
				if (offLeft == 0) {
					//If the offset is 0, it may have the problem that the caret would
					//be clipped. So we shift it by 1 screen pixel.
					offLeft += 1 / getScale();
				}
				
				Rectangle2D.Double r0 = new Rectangle2D.Double(x + offLeft, y, 0, height);
				
				if (MultilineTextFieldWidget.this.getWidget().getRotation() == 90) {
					r0 = new Rectangle2D.Double(x, Math.abs(offLeft - widthAdjustment) + y, height, 0);
				} else if (MultilineTextFieldWidget.this.getWidget().getRotation() == 180) {
					r0 = new Rectangle2D.Double(Math.abs(offLeft - widthAdjustment), Math.abs(y - heightAdjustment) - height, 0, height);
				} else if (MultilineTextFieldWidget.this.getWidget().getRotation() == 270) {
					r0 = new Rectangle2D.Double(Math.abs(y - heightAdjustment) - height, offLeft, height, 0);
				}
				
				return getPageToViewTransform().createTransformedShape(r0);
			}
			
			//Array to store which line index has been word wrapped.
			Vector wrapIndeces = new Vector();
			Vector lines = f.wrapLines(textValue, widthAdjustment - f.getTextMargin() * 2,
					wrapIndeces);
			
			//The document eliminates the trailing newlines. However, we might want to display an
			//extra line after the newline is pressed at the end of the text.
			if (textValue.endsWith("\n")) {
				// The empty line gives the caret a place after a trailing newline. Its index entry
				// of 1 accounts for that newline character.
				lines.add(new String());
				//Count one character for the trailing newline.
				wrapIndeces.add(new Integer(1));
			}
			
			//The line that holds "pos" and the position of "pos" inside it.
            String currLine = null;
            int charInLine = 0;
            
            //Following two variables record how many characters out of "pos" have appeared
            //when the most recent line is found(prevLineEndIndex) and also the current line(currLineEndIndex)
            int prevLineEndIndex = 0;
            int currLineEndIndex = 0;
            int line = 0;
            //The loop will stop when currLineEndIndex surpasses pos, which means
            //pos is a position of the target line.
			for (line = 0; line < lines.size(); ++line) {
				currLine = ColorUtil.asString(lines.get(line));
				//Include the character taken by a soft wrap into the current char pos calculation
				currLineEndIndex = prevLineEndIndex + currLine.length() + ((Integer)wrapIndeces.get(line)).intValue();
				
				// The wrap index adds the character used up at each soft wrap or newline, so line
				// ends line up with document offsets. An offset exactly at a line end belongs to
				// the next line. The exception is the very end of a text without a trailing
				// newline, where the caret stays after the last character of the final line.
				if (currLineEndIndex > pos || (currLineEndIndex == pos && textValue.length() == pos) && currLine.length() != 0 && !textValue.endsWith("\n")) {
					charInLine = pos - prevLineEndIndex;
					break;
				}
				prevLineEndIndex = currLineEndIndex;
			}
			
			if (MultilineTextFieldWidget.this.getWidget().getRotation() == 90 || MultilineTextFieldWidget.this.getWidget().getRotation() == 270) {
				x += line * caretWidth;
				y += f.stringWidth(currLine.substring(0, charInLine));
			} else if (MultilineTextFieldWidget.this.getWidget().getRotation() == 0 || MultilineTextFieldWidget.this.getWidget().getRotation() == 180) {
				y += line * caretWidth;
				x += f.stringWidth(currLine.substring(0, charInLine));
			}
			
			//For the caret to be placed at the right spot based on the alignments
			//we have to look at the alignment is what we will choose for the X.
			double offLeft = 0;
			if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 4) {
				offLeft = widthAdjustment - f.stringWidth(currLine) - f.getTextMargin();
			} else if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 0) {
				offLeft = (widthAdjustment -  f.stringWidth(currLine)) / 2;
			} else {
				offLeft = f.getTextMargin();
			}
			
			double w = 0;
			
			if (charInLine >= currLine.length()) {
				w = 0;
			} else {
				w = f.getTextFont().charWidth(currLine.charAt(charInLine));
			}
			
			//Bounds of the location in PDF coordinates to be returned.
			Rectangle2D.Double r0 = new Rectangle2D.Double(x + offLeft, y, w, height);
			
			if (MultilineTextFieldWidget.this.getWidget().getRotation() == 90) {
				r0 = new Rectangle2D.Double(x, Math.abs(y - widthAdjustment) - offLeft - w, height, w);
			} else if (MultilineTextFieldWidget.this.getWidget().getRotation() == 180) {
				r0 = new Rectangle2D.Double(Math.abs(x + offLeft - widthAdjustment) - w, heightAdjustment - y - height, w, height);
			} else if (MultilineTextFieldWidget.this.getWidget().getRotation() == 270) {
				r0 = new Rectangle2D.Double(heightAdjustment - x - height, y + offLeft, height, w);
			}
			
			//Transform the location from PDF coordinates to component coordinates.
			return getPageToViewTransform().createTransformedShape(r0);
		}
		
		
		public Shape modelToView(int startOffset, Position.Bias startBias, int endOffset, Position.Bias endBias, Shape a) throws BadLocationException {
			//Get a handle to the field widget.
			TextFieldWidget f = (TextFieldWidget)getWidget();
			
			int startChar, endChar, startLine, endLine;
	        startLine = endLine = startChar = endChar = 0;
	        
	        String textValue = getTextValue().toString();
	        double margin = f.getTextMargin();
	        double x = 0;
	        double y = f.getTextState().getPadding(2) + f.getTextFont().getInset();
	        double height = getWidget().getTextFont().getLineHeight();
	        double caretWidth = f.getLineSpacing();
	        
	        if (textValue == null || textValue.length() < 1) {
				Rectangle2D.Double r0 = new Rectangle2D.Double(margin, y, 0, height);
				return getPageToViewTransform().createTransformedShape(r0);
			}
	        
	        //Array to store which line index has been word wrapped.
			Vector wrapIndeces = new Vector();
			Vector lines = f.wrapLines(textValue, f.getRectangle().getWidth() - f.getTextMargin() * 2,
					wrapIndeces);
			
			//The document eliminates the trailing newlines. However, we might want to display an
			//extra line after the newline is pressed at the end of the text.
			if (textValue.endsWith("\n")) {
				lines.add(new String());
				//Count one character for the trailing newline.
				wrapIndeces.add(new Integer(1));
			}
	        
	        //The line currently looked at.
	        String currLine = null;
	        
	        //Following two variables record how many characters out of "startOffset" have appeared
	        //when the most recent line is found(prevLineEndIndex) and also the current line(currLineEndIndex)
	        int prevLineEndIndex = 0;
	        int currLineEndIndex = 0;
	        
	        //Find start line first
	        //The loop will stop when currLineEndIndex surpasses startOffset, which means
	        //startOffset is a position of the target line.
			for (startLine = 0; startLine < lines.size(); ++startLine) {
				currLine = ColorUtil.asString(lines.get(startLine));
				//Include the character taken by a soft wrap into the current char pos calculation
				currLineEndIndex = prevLineEndIndex + currLine.length() + ((Integer)wrapIndeces.get(startLine)).intValue();
				if (currLineEndIndex > startOffset || (currLineEndIndex == startOffset && (textValue.length() == startOffset) && currLine.length() != 0 && !textValue.endsWith("\n"))) {
					startChar = startOffset - prevLineEndIndex;
					break;
				}
				prevLineEndIndex = currLineEndIndex;
			}
			
			y += caretWidth * startLine;
			x += f.stringWidth(currLine.substring(0, startChar));
			double offLeft = margin;
			
			double widthAdjustment = f.getRectangle().getWidth();
			double heightAdjustment = f.getRectangle().getHeight();
			
			if (getWidget().getRotation() == 90 || getWidget().getRotation() == 270) {
				heightAdjustment = widthAdjustment;
				widthAdjustment = f.getRectangle().getHeight();
			}
			
			if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 4) {
				offLeft = widthAdjustment - f.stringWidth(currLine) - margin;
			} else if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 0) {
				offLeft = (widthAdjustment -  f.stringWidth(currLine)) / 2;
			}
			
			double w = 0;
			
			if (startChar >= currLine.length()) {
				w = 0;
			} else {
				w = f.getTextFont().charWidth(currLine.charAt(startChar));
			}
			
			GeneralPath gp = new GeneralPath();
			gp.append(glyphRect(x + offLeft, y, w, caretWidth,
					widthAdjustment, heightAdjustment, getWidget().getRotation()), false);
			
			//Handle the special case where startOffset is equal to endOffset
			if (startOffset == endOffset) {
				return getPageToViewTransform().createTransformedShape(gp);
			}
			
			//If startOffset is different from endOffset then
			
			int currCount = 0;
			//Find end line
			for (endLine = 0; endLine < lines.size(); ++endLine) {
				currLine = ColorUtil.asString(lines.get(endLine));
	            int lineSize = currLine.length() + ((Integer)wrapIndeces.get(endLine)).intValue();
	            //We check if the end character pos is landed in the current line
				//else if the end char is the last character in the entire document
	            if (currCount + lineSize > endOffset ||
	            		(currCount + lineSize == endOffset && (textValue.length() == endOffset) && currLine.length() != 0 && !textValue.endsWith("\n"))) {
	                endChar = endOffset - currCount;
	                break;
	            }
	            currCount += lineSize;
	        }
			
			// For a range inside one line, the box after the first character runs to endChar.
			// Otherwise the range is built from the rest of the start line, each full middle line
			// with its own alignment offset, and the head of the end line.
			if (startLine == endLine) {
				gp.append(glyphRect(x + offLeft + w, y, f.stringWidth(currLine.substring(startChar + 1, endChar)), caretWidth,
						widthAdjustment, heightAdjustment, getWidget().getRotation()), false);
			} else {
				for (int i = startLine; i <= endLine && i < lines.size(); ++i) {
					if (i == startLine) {
						String temp = ColorUtil.asString(lines.get(i));
						double s1 = 0;
						if (startChar + 1 <= temp.length()) {
							s1 = f.stringWidth(temp.substring(startChar + 1, temp.length()));
						}
						
						gp.append(glyphRect(x + offLeft + w, y, s1, caretWidth,
								widthAdjustment, heightAdjustment, getWidget().getRotation()), false);
					} else if (i < endLine) {
						double lineWidth = (double) (f.stringWidth(ColorUtil.asString(lines.get(i))));
						double off = margin;
						if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 4) {
							off = widthAdjustment - lineWidth - margin;
						} else if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 0) {
							off = (widthAdjustment -  lineWidth) / 2;
						}
						gp.append(glyphRect(off, y + (i - startLine) * caretWidth, lineWidth, caretWidth,
								widthAdjustment, heightAdjustment, getWidget().getRotation()), false);
					} else {
						double eWidth = (double) (f.stringWidth(ColorUtil.asString(lines.get(i)).substring(0, endChar)));
						
						double off = margin;
						
						if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 4) {
							off = widthAdjustment - f.stringWidth(ColorUtil.asString(lines.get(i))) - margin;
						} else if (MultilineTextFieldWidget.this.getWidget().getHorzTextAlign() == 0) {
							off = (widthAdjustment -  f.stringWidth(ColorUtil.asString(lines.get(i)))) / 2;
						}
						gp.append(glyphRect(off, y + (i - startLine) * caretWidth, eWidth, caretWidth,
								widthAdjustment, heightAdjustment, getWidget().getRotation()), false);
					}
				}
			}
			
			return getPageToViewTransform().createTransformedShape(gp);
		}
		
		/**
		 * Maps a box given in unrotated text space to page space for the field rotation, within a
		 * field of the given width and height.
		 */
		private Rectangle2D glyphRect(double x, double y, double w, double h, double width, double height, int rotation) {
			if (rotation == 90) {
				return new Rectangle2D.Double(y, Math.abs(x - width) - w, h, w);
			} else if (MultilineTextFieldWidget.this.getWidget().getRotation() == 180) {
				return new Rectangle2D.Double(width - x - w, Math.abs(y - height) - h, w, h);
			} else if (MultilineTextFieldWidget.this.getWidget().getRotation() == 270) {
				return new Rectangle2D.Double(height - y - h, x, h, w);
			} else {
			    return new Rectangle2D.Double(x, y, w, h);
			} 
		}
		
		
		public void paint(Graphics g, Shape s) {
			Rectangle shapeRect = (Rectangle) s;
			g.clipRect(shapeRect.x, shapeRect.y, shapeRect.width, shapeRect.height);
			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			// The border is drawn shifted by the scroll offset, so it stays fixed over the visible
			// area while the text scrolls. The shift is undone before the highlight and text are
			// painted.
			int scrollOffset = getScrollOffset();
			g2d.translate(0, scrollOffset);
			
			AffineTransform oldXform = g2d.getTransform();
			
			//Paint in PDF coordinates by applying the page view's transform.
			g2d.transform(getPageToViewTransform());
			//Draw the border if any is needed
			((TextFieldWidget)widgetAnnotation).paintBorder(g2d);

			//Restore the transform
			g2d.setTransform(oldXform);
			
			g2d.translate(0, -scrollOffset);
			
			if (editor.getHighlighter() != null)
				editor.getHighlighter().paint(g2d);
			
			//Set the clip to the area inside the text margins
			double x = ((TextFieldWidget)getWidget()).getTextMargin();
			
			// Clips the text to the area inside the margins and insets of the visible area. The
			// clip uses the visible height, not the full scrolled height.
			Rectangle2D.Double rect = new Rectangle2D.Double(shapeRect.x + x,
					getScrollOffset() + getWidget().getTextFont().getInset(),
					shapeRect.width - x*2,
					getBoundsWithScrollbar().getHeight() - getWidget().getTextFont().getInset()*2);
			
			g2d.clip(rect);
			
			//Modify the transform to match the view's transform. This will let us
			//transform every shape coming in as a PDF coordinate shape and get it to render correctly
			//inside Java's coordinate system.
			g2d.transform(getPageToViewTransform());
			
			//Paint the text of the widget field
			((TextFieldWidget)widgetAnnotation).paintText(g2d, getTextValue().toString());
			
			//Restore the transform saved before painting the border
			g2d.setTransform(oldXform);
		}
	}
	
	@Override
	public void onLayoutUpdate() {
		
	}
	
	@Override
	public void focusLost(FocusEvent e) {
		// If the focus has switched to a different component other than the parent container
		// then we must commit the edit
		// Focus can be lost from the editor or the container
		if (((!e.isTemporary() && (editor ==null || e.getSource() == editor)
				&& e.getOppositeComponent() != getContainer() ) ||
				(e.getSource() == getContainer() && e.getOppositeComponent() != editor))) {
			
			// Editing stops before changes are applied, and the editor closes only after that,
			// even when applying fails.
			stopEditing();
			
			try {
				getEditHandler().applyChanges(this);
			} catch (PDFException e1) {
				e1.printStackTrace();
			}
			
			closeEditor();
			
			if( getTargetField() != null )
				getTargetField().updateState( 1 );
		}
	}
	
	
	@Override
	public void syncDocumentSettings() {
		// A closed editor is skipped. Otherwise the document's limits are updated to the widget's
		// current max length, scroll and wrap settings.
		if (!isClosed()) {
			BoundedDocument doc = ( BoundedDocument ) editor.getDocument();
			if ( doc.getMaxLength() != (( TextFieldWidget ) getWidget()).getMaxLength() )
				doc.setMaxLength( (( TextFieldWidget ) getWidget()).getMaxLength() );
			if ( doc.isNoScroll() != (( TextFieldWidget ) getWidget()).doNotScroll() )
				doc.setNoScroll( (( TextFieldWidget ) getWidget()).doNotScroll() );
			if ( doc.isWrapText() != (( TextFieldWidget ) getWidget()).isWrapText() )
				doc.setWrapText( (( TextFieldWidget ) getWidget()).isWrapText() );
		}
	}
}
