package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.annotations.components.FreeTextComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;

/**
 * Rotates a standard Java text box.
 */
public class RotatedTextView extends BoxView {
	/**
	 * Determines angle of rotation.
	 */
	private int rotation;

	/**
	 * Width of the view.
	 */
	float viewWidth = 0f;
	
	/**
	 * Height of the view.
	 */
	float viewHeight = 0f;

	/**
	 * Alignment of text vertically into the component.
	 */
	private String valign;

	/**
	 * 
	 * @param elem
	 * @param axis
	 */
	public RotatedTextView(Element elem, int axis) {
		super(elem, axis);	
		rotation = 0;
	}
	
	/**
	 * Draws the outline of a rectangle.
	 * @param g2D
	 * @param rect
	 * @param color
	 */
	
	public static void drawBorder(Graphics2D g2D, Rectangle2D rect, Color color){
		// getBounds rounds the rectangle outward to the smallest integer rectangle that encloses
		// it.
		drawBorder(g2D, rect.getBounds(), color, 0F);
	}

	/**
	 * Draws the outline of a rectangle.
	 * @param g2D
	 * @param rect
	 * @param color
	 */
	
	public static void drawBorder(Graphics2D g2D, Rectangle rect, Color color){
		drawBorder(g2D, rect, color, 0F);
	}
	
	/**
	 * Draws the outline of a rectangle.
	 * @param g2D
	 * @param rect
	 * @param color
	 * @param width
	 */
	public static void drawBorder(Graphics2D g2D, Rectangle2D rect, Color color, float width){
		drawBorder(g2D, rect.getBounds(), color, width);
	}
	
	/**
	 * Draws the outline of a rectangle.
	 * @param g2D
	 * @param rect
	 * @param color
	 * @param width
	 */
	public static void drawBorder(Graphics2D g2D, Rectangle rect, Color color, float width){
		// The caller's stroke and color are restored after drawing. A width of 0 draws the
		// thinnest possible line.
		Color bc = g2D.getColor();
		Stroke st = g2D.getStroke();
		g2D.setStroke(new BasicStroke(width));
		g2D.setColor(color);
		g2D.drawRect(rect.x, rect.y, rect.width, rect.height);
		g2D.setStroke(st);
		g2D.setColor(bc);
	}
	
	/**
	 * Sets the span of the view. But first, determines the orientation of the text for rotation.
	 */
	public void setSize(float width, float height) {
		//determines if we are rotating the screen as well.
		Boolean screenLayout = (Boolean) getDocument().getProperty("SCREENLAYOUT");
		boolean screenLayoutOn = (screenLayout != null && screenLayout) ? true : false;
		
		//combines the component, page and annotation rotation.
		FreeTextEditor ft = (FreeTextEditor)getDocument().getProperty("QFREETEXT");
		FreeTextComponent ftc = (FreeTextComponent)ft.getComponent();
		int componentRotation = ftc != null ? ftc.getSettings().getRotation() : 0;
		
		int pageRotation = 0;
		if(ft.getPage() != null){
			pageRotation = ft.getPage().getPageRotation();
		}	
		
		// The annotation rotation is counted in the opposite direction, so 90 becomes 270.
		int annotRotation = 360 - ft.getRotation();
		
		// The component rotation is added only when the SCREENLAYOUT property is true. If the
		// property is missing, it counts as false.
		this.rotation = screenLayoutOn ? componentRotation + pageRotation + annotRotation : pageRotation + annotRotation;
		
		// The sum is brought into the range 0..359. For example, 90 + 270 + 270 = 630 becomes 270.
		// Only 0, 90, 180 and 270 are handled by the switches below, and any other value is
		// treated as unrotated.
		while(rotation >= 360){
			rotation -= 360;
		}
		
		while(rotation < 0){
			rotation += 360;
		}

		// For a quarter turn the stored view size is the unrotated one, so width and height are
		// swapped.
		if (rotation % 180 == 0) {
			viewWidth=width;
			viewHeight=height;			
		} else {
			viewWidth=height;
			viewHeight=width;
		}
		
		String vAlignChanged = (String) getDocument().getProperty("text-valign");
		// The first call only records the alignment. A later change triggers preferenceChanged so
		// that layoutMajorAxis applies the new offsets.
		if(valign == null){
			valign = vAlignChanged;
		} else {
			if(valign.equals(vAlignChanged) == false){
				valign = vAlignChanged;
				preferenceChanged(this, true, true);
			}
		}
		
		
		super.setSize(width, height);		
		
	}

	/**
	 * Paints text view, rotating the graphics first around the text view.
	 */
	public void paint(Graphics g, Shape allocation) {
		Graphics2D g2d = (Graphics2D) g;
		AffineTransform at = new AffineTransform();
		// Rotating moves the content out of the allocation, and the translation brings it back. At
		// 90 degrees a point (x, y) ends up at (w - y, x), so the first line of text lands at the
		// right edge.
		switch (rotation) {
		case 90:
			at.translate(allocation.getBounds2D().getWidth(), 0);
			at.rotate(Math.toRadians(90));
			break;
		case 180:
			at.translate(allocation.getBounds2D().getWidth(), allocation
					.getBounds2D().getHeight());
			at.rotate(Math.toRadians(180));
			break;
		case 270:
			at.translate(0, allocation.getBounds2D().getHeight());
			at.rotate(Math.toRadians(270));
			break;
		}

		AffineTransform saveAt = g2d.getTransform();
		g2d.transform(at);
		super.paint(g2d, allocation);
		g2d.setTransform(saveAt);
	}

	/**
	 * Layouts the view. The layout handles cases where the widths passed are reversed.
	 * @param width
	 * @param height
	 */
	protected void layout(int width, int height) {
		// For a quarter turn, lines are laid out along the other axis, so the two spans are
		// swapped.
		if (rotation % 180 == 0) {
			super.layout(width, height);
		} else {
			super.layout(height, width);
		}
	}

	/**
	 * 
	 * @see javax.swing.text.BoxView#layoutMajorAxis(int, int, int[], int[])
	 */
	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets,
			int[] spans) {
		super.layoutMajorAxis(targetSpan, axis, offsets, spans);
		
		String vAlign = (String) getDocument().getProperty("text-valign");
		int preferredSpan = 0;
		int delta = 0;
		// Free space is the target span minus the sum of the child spans. With a target of 100 and
		// children totalling 60, "middle" shifts the children by 20 and "bottom" by 40. Content
		// taller than the target gives a negative shift. A null or any other value leaves the text
		// at the top.
		for(int i = 0;i < spans.length;i++){
			preferredSpan += spans[i];
		}
		if(vAlign != null && vAlign.equals("middle")){
			delta = (targetSpan - preferredSpan)/2;
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] += delta;
			}
		} else if (vAlign != null && vAlign.equals("bottom")) {
			delta = (targetSpan - preferredSpan);
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] += delta;
			}
		}
		
	}

	/**
	 * This method reverses the model to the view pixels and vice versa to
	 * account for the text rotation.
	 * 
	 * @return The shape/location of a character specifed in model coordinates
	 */
	public Shape modelToView(int pos, Shape a, Position.Bias b)
			throws BadLocationException {
		Shape shape = super.modelToView(pos, a.getBounds(), b);
		Rectangle r = shape.getBounds();
		int temp;

		JEditorPane editor = (JEditorPane) getContainer();
		switch (rotation) {
		case 0:
			editor.putClientProperty("caretWidth", new Integer(1));
			break;
		case 90:
			Element elem = ((TextDocument) getDocument())
					.getCharacterElement(pos);
			int fontHeight = StyleConstants.getFontSize(elem.getAttributes());

			FreeTextEditor ftEditor = (FreeTextEditor) getDocument()
					.getProperty("QFREETEXT");
			FreeTextComponent ftComponent = (FreeTextComponent) ftEditor
					.getComponent();
			if (ftComponent != null) {
				// The font height is scaled by the component scale percentage. A 12 pt font at 150
				// gives 18.
				double scaleFactor = (ftComponent.getSettings().getScale2D() / 100.0);
				fontHeight = (int) (fontHeight * scaleFactor);
			}

			// The character rectangle is mapped into rotated coordinates. For 90 and 270 the caret
			// becomes a horizontal bar whose length is the character height.
			r.x = (int) viewHeight - shape.getBounds().y - fontHeight;
			r.y = shape.getBounds().x;
			temp = r.width;
			r.width = shape.getBounds().height;
			r.height = 1;

			editor.putClientProperty("caretWidth", new Integer(r.width));

			break;
		case 180:
			// At 180 degrees both axes are mirrored. The width and height are subtracted so the
			// far corner maps onto the origin.
			r.x = (int) viewWidth - shape.getBounds().x - shape.getBounds().width;
			r.y = (int) viewHeight - shape.getBounds().y - shape.getBounds().height;
			editor.putClientProperty("caretWidth", new Integer(1));

			break;
		case 270:
			r.x = shape.getBounds().y;
			r.y = (int) viewWidth - shape.getBounds().x;
			temp = r.width;
			r.width = shape.getBounds().height;
			r.height = 1;

			editor.putClientProperty("caretWidth", new Integer(r.width));

			break;
		}

		return r;
	}

	/**
	 * Reverses the view to the model location.
	 * @param x
	 * @param y
	 */
	public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
		Rectangle r = a.getBounds();
		int temp = -1;
		switch (rotation) {
		case 0:
			temp = super.viewToModel(x, y, r, biasReturn);
			break;
		case 90:
			// The allocation is swapped and the point is mapped back into unrotated coordinates.
			// This is the inverse of the mapping in modelToView.
			temp = r.width;
			r.width = r.height;
			r.height = temp;
			temp = super.viewToModel(y, viewHeight - x, r, biasReturn);
			break;
		case 180:
			temp = super.viewToModel(viewWidth - x, viewHeight - y, r, biasReturn);
			break;
		case 270:
			temp = r.width;
			r.width = r.height;
			r.height = temp;
			temp = super.viewToModel(viewWidth - y, x, r, biasReturn);
			break;
		}
		return temp;
	}

	/**
	 * Reverses the visual position of the view (used when navigating through text)
	 */
	public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
			int direction, Position.Bias[] biasRet) throws BadLocationException {
		
		// Arrow directions turn with the text. At 90 degrees, WEST becomes SOUTH.
		int newDirection = direction;
		
		switch(rotation){
			case 0:
				newDirection = direction;
				break;
			case 90:
				switch(direction){
					case WEST:
						newDirection = SOUTH;
						break;
					case NORTH:
						newDirection = WEST;
						break;						
					case EAST:
						newDirection = NORTH;
						break;
					case SOUTH:
						newDirection = EAST;
						break;
				}
				break;
			case 180:
				switch(direction){
					case WEST:
						newDirection = EAST;
						break;
					case NORTH:
						newDirection = SOUTH;
						break;
					case EAST:
						newDirection = WEST;
						break;
					case SOUTH:
						newDirection = NORTH;
						break;
				}
				break;				
			case 270:
				switch(direction){
					case WEST:
						newDirection = NORTH;
						break;
					case NORTH:
						newDirection = EAST;
						break;
					case EAST:
						newDirection = SOUTH;
						break;
					case SOUTH:
						newDirection = WEST;
						break;
				}
				break;
		}
		return super.getNextVisualPositionFrom(pos, b, a, newDirection, biasRet);
	}	
	
	/**
	 * @see javax.swing.text.BoxView#getPreferredSpan(int)
	 */
	public float getPreferredSpan(int axis) {
		float preferredSpan = 0;
		
		// For a quarter turn the spans are reported on the swapped axes, so the container sizes
		// the view to its rotated footprint.
		if(rotation % 180 == 0){
			preferredSpan = super.getPreferredSpan(axis);
		} else {
			if(axis == X_AXIS){
				preferredSpan = super.getPreferredSpan(Y_AXIS);
			} else {
				preferredSpan = super.getPreferredSpan(X_AXIS);
			}
		}
		
		return preferredSpan;
	}
	
	/**
	 * @see javax.swing.text.BoxView#getMinimumSpan(int)
	 */
	public float getMinimumSpan(int axis) {
		float minimumSpan = 0;
		
		if(rotation % 180 == 0){
			minimumSpan = super.getMinimumSpan(axis);
		} else {
			if(axis == X_AXIS){
				minimumSpan = super.getMinimumSpan(Y_AXIS);
			} else {
				minimumSpan = super.getMinimumSpan(X_AXIS);
			}
		}
		
		return minimumSpan;
	}
	
	/**
	 * @see javax.swing.text.BoxView#getMaximumSpan(int)
	 */
	public float getMaximumSpan(int axis) {
		float maximumSpan = 0;
		
		if(rotation % 180 == 0){
			maximumSpan = super.getMaximumSpan(axis);
		} else {
			if(axis == X_AXIS){
				maximumSpan = super.getMaximumSpan(Y_AXIS);
			} else {
				maximumSpan = super.getMaximumSpan(X_AXIS);
			}
		}
		
		return maximumSpan;
	}
	
	/**
	 * @see javax.swing.text.BoxView#layoutMinorAxis(int, int, int[], int[])
	 */
	protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets,
			int[] spans) {
		super.layoutMinorAxis(targetSpan, axis, offsets, spans);
	}

	/**
	 * @see javax.swing.text.BoxView#isLayoutValid(int)
	 */
	protected boolean isLayoutValid(int axis) {
		return super.isLayoutValid(axis);
	}	
	
}
