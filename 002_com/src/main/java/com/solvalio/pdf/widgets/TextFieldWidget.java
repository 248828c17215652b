/*
 * Edits a text form field through a JTextField whose custom UI and view measure, place and paint
 * text through the field model in page units, then map the results through the page transform.
 * LimitedDocument rejects input that is too long or too wide. It also writes every accepted change
 * back through saveValue, restoring the previous text if saving fails. loadValue raises
 * updatingText while it fills the editor, so that load does not trigger a save. mousePressed
 * re-targets each press to the editor so the caret and selection follow the click.
 */
package com.solvalio.pdf.widgets;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.form.TextFormField;
import com.solvalio.pdf.annotation.BarcodeField;
import com.solvalio.pdf.annotation.FormField;
import com.solvalio.pdf.view.SelectionHighlighter;
import com.solvalio.viewer.settings.ViewerSettings;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.Highlighter;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.text.View;

public class TextFieldWidget extends FormFieldWidget {
	/**
	 * True only while loadValue is pushing the model value into the editor. It tells syncModel to
	 * skip saveValue so the value is not written straight back.
	 */
	private boolean updatingText = false;
	
	public TextFieldWidget(FormField annot, Point2D location, ViewerSettings viewerSettings) {
		super(annot, location, viewerSettings);
		
		// Only editable fields get the text cursor; others keep the inherited cursor.
		if (getField().isEditable()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}
	
	/**{@inheritDoc}*/
	@Override
	public JComponent createEditor() {
		TextComponent textField = new TextComponent();

		BarcodeField fft = (BarcodeField)getField();
		// The document's width check is driven by isRichText and its multiline flag by
		// isAutoFontSize, so width is enforced only when the first is true and the second is
		// false.
		textField.setDocument(new LimitedDocument(fft.getMaxLength(), fft.isRichText(), fft.isAutoFontSize()));

		return textField;
	}
	

	/**{@inheritDoc}*/
	@Override
	public void configureEditor(JComponent comp) {
		super.configureEditor(comp);

		JTextField textField = (JTextField)comp;
		textField.setSelectionColor(FormFieldWidget.selectionColor);
		textField.setSelectedTextColor(FormFieldWidget.selectedTextColor);
		textField.setHorizontalAlignment(getField().getAlignment());
	}

	/**{@inheritDoc}*/
	@Override
	public void loadValue() throws PDFException {
		String value = ((TextFormField)(getField().getFormField())).getValue();
		// setText runs remove and insertString on LimitedDocument, and each of those would
		// otherwise call saveValue.
		updatingText  = true;
		((TextComponent)getEditor()).setText(value);
		updatingText  = false;
	}

	/**{@inheritDoc}*/
	@Override
	public void saveValue() throws PDFException {
		((TextFormField)(getField().getFormField())).setValue(((JTextField)getEditor()).getText(), false);
	}

	/**{@inheritDoc}*/
	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		
		final TextComponent field = (TextComponent)getEditor();
		
		// The copy keeps the original coordinates, id, time and modifiers but names the editor as
		// its source, so the field handles it as its own press.
		final MouseEvent newEvent = new MouseEvent(field, e.getID(), e.getWhen(), e.getModifiers(), 
				e.getX(),
				e.getY(),
				e.getClickCount(), e.isPopupTrigger());
		// Deferring the dispatch lets it run after this handler and super.mousePressed have
		// finished.
		SwingUtilities.invokeLater( new Runnable()
		{
		  public void run()
		  {	  
			field.processMouseEvent(newEvent);
		  }			  
		});
	}

	/**
	 * Routes all text layout through TextFieldView, all selection painting through
	 * SelectionHighlighter, and all caret selection painting through its shared DefaultPainter.
	 */
	protected class TextFieldUI extends BasicTextFieldUI {
		@Override
		public View create(Element elem) 
		{
			return new TextFieldView(elem);
		}
		
		/**{@inheritDoc} */
		@Override
		public View create(Element elem, int p0, int p1) {
			// The ranged factory yields no view; only the whole-element view from create(elem) is
			// used.
			return null;
		}
		
		/**
		 * Return createHighlighter used for selecting text in a JTextField.
		 * 
		 * @see javax.swing.plaf.basic.BasicTextUI#createHighlighter()
		 * @return createHighlighter used for selecting text in a JTextField.
		 */
		@Override
		protected Highlighter createHighlighter() {
			return new SelectionHighlighter();
		}
		
		/** {@inheritDoc}*/
		@Override
		protected Caret createCaret() {
			return new BasicCaret() {

				/**
				 * Return painter used for selecting text in a JTextField.
				 * 
				 * @see javax.swing.plaf.basic.BasicTextUI.BasicCaret#getSelectionPainter()
				 * @return painter used for selecting text in a JTextField.
				 */
				@Override
				protected Highlighter.HighlightPainter getSelectionPainter() {
					return SelectionHighlighter.DefaultPainter;
				}
			};
		}
	}
	
	private class TextFieldView extends FieldView {
		public TextFieldView (Element elem) 
		{
			super(elem);
		}
		
		/**{@inheritDoc}*/
		@Override
		    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
			// Hit positions are computed against the stored field value, not the editor text. An
			// empty value always maps to offset 0.
			String value = ((TextFormField)(getField().getFormField())).getValue();
			if (value == null || value.length() == 0 ) return 0;
			
	  		// x is taken relative to the allocation's left edge and mapped to page units; the
	  		// scroll offset is then added so the hit test runs against the unscrolled text.
	  		Point2D.Double selPt = new Point2D.Double(x - a.getBounds2D().getX(), y);
	  		getInversePageTransform().transform(selPt, selPt);
	  		
	  		JTextField field = (JTextField)getContainer();	  		
	  		selPt.x += field.getScrollOffset();
	  		
	  		double computedWidth = 0;
	  		double lastWidth = 0;
	  		// selMax is the horizontal start of the text inside the widget: the sub-pixel offset
	  		// plus the border width.
	  		double selMax = TextFieldWidget.this.offsetX + getAnnotation().getBorderWidth();
	  		
	  		BarcodeField fft = ((BarcodeField)getField());
	  		
	  		if (!fft.hasCombs()) {
         		for (int i = 1; i <= value.length(); i++) {
  		    		computedWidth = fft.measureText(value.substring(0, i));
  		    		// Returns the gap before character i when the point lies left of that
  		    		// character's midpoint. For example, with prefix widths 6 and 12 and a point
  		    		// at 8, character 2 has its midpoint at 9, so the result is 1.
  		    		if (selPt.getX() - selMax < (computedWidth - ((computedWidth - lastWidth) / 2.0))) {
  		    			return i - 1;
  		    		}
  		    		lastWidth = computedWidth;
	  			}
	  			
	  			return value.length();
         	} else {
         		// The cast truncates, so a comb width of 10 and x of 23 gives cell 2.
         		int cell = (int)(selPt.getX() / fft.getCombWidth());
         		if (cell >= 0 && cell < value.length()) {
	         		computedWidth = fft.measureText(value.substring(cell, cell + 1));
	         		// The glyph is assumed centred in its cell, so its right edge sits at
	         		// (combWidth minus glyph width) / 2 plus the glyph width. A glyph 4 wide in a
	         		// 10-wide cell ends at 7; at x 23 the point is 3 into the cell, which is at
	         		// most 7, so the result is 2.
	         		if (selPt.getX() - (cell * fft.getCombWidth()) <= (((fft.getCombWidth() - computedWidth) / 2.0) + computedWidth)) {
	         			return cell;
	         		} else {
	         			return cell + 1;
	         		}
         		} else {
         			// Cells outside the value are returned unchanged.
         			return cell;
         		}
         	}
	  	}
		
		/**{@inheritDoc}*/
		@Override
		public Shape modelToView(int pos0, Position.Bias bias0, int pos1, Position.Bias bias1, Shape shape) 
	        {
			// Returns the span between pos0 and pos1 as a rectangle in page units, mapped to
			// widget pixels.
			adjustAllocation(shape);
			
			JTextField field = (JTextField)getContainer();
			BarcodeField fft = ((BarcodeField)getField());
			
			// Despite its name, topPad is the horizontal start: the text inset minus the scroll
			// offset.
			double topPad = fft.getTextInset() - field.getScrollOffset();
	  		double textHeight = fft.getTextFont().getHeight();
	  		// topY centres one line of text vertically in the annotation rectangle.
	  		double topY = (model.getRectangle().getHeight() - textHeight) / 2.0;

	  		double width0 = 0;
	  		double width1 = 0;
	  		
	  		String value = ((TextFormField)(getField().getFormField())).getValue();
	  		if (value == null || value.length() == 0) {
	  			Rectangle2D.Double r = new Rectangle2D.Double(topPad, topY, width1 - width0, textHeight);
		    	return getPageTransform().createTransformedShape(r);
	  		}
	  		
	  		if (!fft.hasCombs()) {
		  		// Positions at or past the end are clamped to the full text width, so the span
		  		// collapses to zero width there.
		  		if (pos0 >= value.length()) {
		  			width0 = fft.measureText(value);
		  			width1 = width0;
		  		} else {
		  			width0 = fft.measureText(value.substring(0, pos0));
		  			
		  			if (pos1 >= value.length()) {
		  				width1 = fft.measureText(value);
		  			} else {
		  				width1 = fft.measureText(value.substring(0, pos1));
		  			}
		  		}
	  		} else {
	  			// In comb fields every character takes exactly one comb cell, so offsets scale
	  			// linearly.
	  			width0 = pos0 * fft.getCombWidth();
	  			width1 = pos1 * fft.getCombWidth();
	  		}
	        	        
	  		Rectangle2D.Double r = new Rectangle2D.Double(topPad + width0, topY, width1 - width0, textHeight);
	    	return getPageTransform().createTransformedShape(r);
	        }
		
		@Override
	        public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
			// Gives the caret or character box at pos in page units, mapped to widget pixels.
			adjustAllocation(a);
			
			JTextField field = (JTextField)getContainer();
			BarcodeField fft = ((BarcodeField)getField());
			
			double topPad = 0;
			if (getField().getAlignment() == SwingConstants.RIGHT) {
				// Right-aligned text is laid out backwards from the right inner edge, and this
				// branch does not apply the scroll offset.
				topPad = fft.getRectangle().getWidth() - fft.getTextInset();
			} else {
				topPad = fft.getTextInset() - field.getScrollOffset();
			}
	  		double textHeight = getField().getTextFont().getHeight();
	  		double topY = (model.getRectangle().getHeight() - textHeight) / 2.0;

	  		double width0 = 0;
	  		double width1 = 0;
	  		
	  		TextFormField comp = ((TextFormField)(getField().getFormField()));
	  		String value = comp.getValue();
	  		if (value == null || value.length() == 0) {
	  			// insurance we have at least 1 pixel for caret
	  			if (topPad == 0) {
	  				topPad += 1 / getScale();
	  			}
	  			Rectangle2D.Double r = new Rectangle2D.Double(topPad, topY, width1 - width0, textHeight);
		    	return getPageTransform().createTransformedShape(r);
	  		}
	  		
	  		// Comb layout applies only when the value is a comb field with a positive character
	  		// limit; every other case measures text.
	  		if (!comp.isComb() || !(comp.getCharLimit() > 0)) {
		  		// At the end of the text the box has zero width. For right alignment the end is x
		  		// 0 from the right anchor; otherwise it is the full text width.
		  		if (pos >= value.length()) {
		  			if (getField().getAlignment() == SwingConstants.RIGHT) {
		  				width0 = 0;
		  			} else {
		  				width0 = fft.measureText(value);
		  			}
		  			width1 = 0;
		  		} else {
		  			if (getField().getAlignment() == SwingConstants.RIGHT) {
		  				// Right alignment places pos at minus the width of the text from pos to
		  				// the end, measured back from the right anchor.
		  				width0 = -fft.measureText(value.substring(pos, value.length()));
		  			} else {
		  				width0 = fft.measureText(value.substring(0, pos));
		  			}
		  			// Away from the end, the box is as wide as the character at pos.
		  			width1 = fft.measureChar(value.charAt(pos));
		  		}
	  		} else {
	  			width0 = pos * fft.getCombWidth();
	  			width1 = fft.getCombWidth();
	  		}
	        	        
	  		Rectangle2D.Double r = new Rectangle2D.Double(topPad + width0, topY, width1, textHeight);
	    	return getPageTransform().createTransformedShape(r);
	        }
		
		/**{@inheritDoc}*/
		@Override
	  	public void paint(Graphics g, Shape shape) {
			BarcodeField fft = ((BarcodeField)getField());
			
	  		Rectangle2D bounds = shape.getBounds2D();
	  		
	  		Graphics2D g2d = (Graphics2D)g;
	  		// The whole widget allocation is clipped first so the marked content stays inside it.
	  		g2d.clip(bounds);
	  		
	  	    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	  	    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	  	    g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	  	    
	        AffineTransform oldT = g2d.getTransform();
	        
	        g2d.transform(getPageTransform());
	        ((BarcodeField)model).paintMarkedContent(g2d);

	        g2d.setTransform(oldT);
	        
	        JTextField textField = (JTextField)getContainer();
	        
    		int offset = -textField.getScrollOffset();

	        // The clip is moved right by the text inset so highlights and text never draw over the
	        // left padding.
	        bounds.setFrame(bounds.getX() + fft.getTextInset(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	        g2d.clip(bounds);
	        
	        // Selection highlights are painted in widget pixels before the text, so they lie under
	        // the glyphs.
	        if (((TextComponent)(editor)).getHighlighter() != null)
	        	((TextComponent)(editor)).getHighlighter().paint(g2d);
	        
	        g2d.transform(getPageTransform());

	        // The scroll shift is applied after the page transform, so it is in page units.
	        g2d.translate(offset, 0);
	        ((BarcodeField)model).paintText(g2d);
	        
	        g2d.setTransform(oldT);
	 	}
		
		@Override
		public float getPreferredSpan (int axis)
		{
			BarcodeField fft = (BarcodeField)(getField());
			
			switch (axis)
			{
				case X_AXIS:
					if (fft.hasCombs()) {
						// Comb fields always ask for every cell, for example 12 times 10 = 120 for
						// a comb width of 12 and a maximum length of 10. This value is not passed
						// through the page transform.
						return (float)fft.getCombWidth() * fft.getMaxLength();
					} else {
						JTextField field = ((JTextField)getContainer());
						String currentValue = field.getText();
						if (currentValue == null || currentValue.length() == 0 ) return 0;
						 		 
						// For normal fields, the current editor text width plus 2 is scaled
						// through the page transform without translation; empty text asks for 0.
						Point2D.Double totalSize = new Point2D.Double(fft.measureText(currentValue) + 2.0, 0);
						getPageTransform().deltaTransform(totalSize, totalSize);
						return (float)totalSize.x;
					}
				case Y_AXIS:
					// The height is one font line, scaled the same way.
					Point2D.Double size = new Point2D.Double(0, fft.getTextFont().getHeight());
					getPageTransform().deltaTransform(size, size );
					return (float)size.y;
			}
			
			return super.getPreferredSpan(axis);
 		}
	}
	
	private class LimitedDocument extends PlainDocument {
        /**
         * Character limit for the editor; 0 or less disables the length check.
         */
        private int           maxLength;
        private boolean       checkWidth;
        private boolean       multiline;
        
        /**
         * Usable text width in page units, fixed when the document is created.
         */
        private double        availableWidth;

        public LimitedDocument(int maxLength, boolean checkWidth, boolean multiline) {
		super();
		
		this.maxLength = maxLength;
		this.checkWidth = checkWidth;
		this.multiline = multiline;
		
		double width = getField().getRectangle().getWidth();
		// For a rotation of 90 or 270 the text runs along the rectangle's height, so that becomes
		// the width.
		if (getField().getRotation() % 180 != 0) {
			width = getField().getRectangle().getHeight();
		}
		
		// The border is removed on both sides, so a width of 100 with border 1 leaves 98.
		availableWidth = width - (getField().getBorderWidth() * 2);
	}


	/**{@inheritDoc}*/
	@Override
	public void insertString(int offs, String input, AttributeSet a)
		throws BadLocationException {
	    
	        if (input == null) {
	            return;
	        }
	        
	        if (checkWidth && !multiline) {
	        	// The text as it would be after the insert is measured, with the text inset added
	        	// on both sides. Reaching or passing the available width beeps and drops the whole
	        	// insert.
	        	StringBuffer newText = new StringBuffer (getText(0, getLength()));
	        	newText.insert(offs, input);
	    		
	        	double len = ((BarcodeField)getField()).measureText(newText.toString()) + (2.0 * ((BarcodeField)model).getTextInset());
	        	
	    		if (len  >= availableWidth) {
	    			Toolkit.getDefaultToolkit().beep();
	    			return;
	    		}
	        }
	        
		// The whole input must fit, so a paste is rejected rather than truncated. For example,
		// with a limit of 5 and 4 characters present, inserting "ab" gives 6, which is more than
		// 5, and nothing is inserted.
		if (maxLength > 0 && getLength() + input.length() > maxLength) {
		    Toolkit.getDefaultToolkit().beep();
		    return;
		}
		
		// The old text is captured before the change so syncModel can put it back.
		String oldValue =  getText(0, getLength());
		super.insertString(offs, input, a);
		syncModel(oldValue);
	}

        /**{@inheritDoc}*/
	@Override
	public void remove(int offs, int len) throws BadLocationException {
		String oldValue =  getText(0, getLength());

		super.remove(offs, len);
	        syncModel(oldValue);
	}
	
	/**
	 * Pushes the editor text to the form field after each edit.
	 */
	private void syncModel(String oldValue)
		throws BadLocationException {
	    try {
	    	if (!updatingText) 
	    		saveValue();
	        } catch (PDFException ex) {
	        	// The calls go to PlainDocument directly, so restoring the old text skips the
	        	// limits and does not re-enter syncModel.
	        	super.remove(0, getLength());
	        	super.insertString(0, oldValue, null);
	        }
	}
    }
    
	private class TextComponent extends JTextField {
		
		public TextComponent() {
			super ();
			// The custom UI is installed here, so every layout, caret and highlight path goes
			// through TextFieldView.
			setUI(new TextFieldUI());
			
			// No border and zero margin keep the editor's text origin at the widget's own edge.
			setBorder(null);
			setMargin(new Insets(0,0,0,0));
		}
		
		// public so that the widget can forward mouse events to this field
		@Override
		public void processMouseEvent(MouseEvent e) {
			super.processMouseEvent(e);
		}
	  
		@Override
		public void scrollRectToVisible(Rectangle rect) {
			BoundedRangeModel visibility = getHorizontalVisibility();
			
			// The requested rectangle arrives in widget pixels and is converted to page units; the
			// visible extent is converted the same way.
			rect = getInversePageTransform().createTransformedShape(rect).getBounds();
			
			Insets i = getInsets();
			Point2D.Double extent = new Point2D.Double(visibility.getExtent(), 0);
			getInversePageTransform().deltaTransform(extent, extent);
			
			// A padding of 2 is kept on each side of the target. With a scroll value of 0, an
			// extent of 50, a rect x of 60 and width 5, nStart is 58 and nStop 67, which is more
			// than 50, so the value becomes 17.
			int nStart = rect.x + visibility.getValue() - i.left - 2;
			int nStop = nStart + rect.width + 4;
			if(nStart < visibility.getValue())
			{
				//scroll to the left
				visibility.setValue(nStart);
			}
			else if(nStop > (visibility.getValue() + extent.getX()))
			{
				//scroll to the right
				visibility.setValue((int) (nStop - extent.getX()));
			}
		}
	}
}
