/*
 * Places a fixed-width text box before a block layout. When the text box is wider than the inner
 * width, the difference becomes an overhang that shifts the layout right, widens the outer width
 * and is reported as a run. Painting draws the text box at the overhang, then draws the inner
 * layout translated by it.
 */
package com.solvalio.layout2;

import com.solvalio.k.attributes.Caption;
import com.solvalio.layout.BoxException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout.inline.elements.Element;
import com.solvalio.layout.inline.elements.TextBox;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class FixedWidthBox extends WrappedBox {

	private TextBox content;
	private final float fixedWidth;

	public FixedWidthBox(TextBox content, BlockLayout inner) {
		super(inner);
		this.fixedWidth = content.getWidth();
		this.content = content;
		
	}

	/**
	 * Example: fixedWidth 50 and inner width 30 give the margin plus 20. Inner width 60 gives just
	 * the margin, and so does a tie.
	 */
	@Override
	public float getLeftOffset() {
		float lm = inner.getLeftMargin();
		float innerWidth = inner.getInnerWidth();
		if(innerWidth > fixedWidth)
			return lm;
		else
			return fixedWidth + lm - innerWidth;
	}
	
	/**
	 * Takes whichever of the two widths is larger, so 50 against 30 gives 50.
	 */
	@Override
	public float getContentWidth() {
		float innerWidth = inner.getInnerWidth();
		if(innerWidth > fixedWidth)
			return innerWidth;
		else
			return fixedWidth;
	}
	
	/**
	 * A run is produced only for a positive overhang with a font, so the run covers just the part
	 * that sticks out.
	 */
	@Override
	public RunList getRuns(){
		RunList runs = new RunList();
		if(content != null){
			Caption f = content.getFont();
			if(f != null){
				float overhang = getOverhang();
				if(overhang > 0)
					runs.appendRun(overhang, f);
			}
		}
		return runs;
	}
	
	@Override
	public float getOuterWidth() {
		return super.getOuterWidth() + getOverhang();
	}
	
	@Override
	public float getOverhang() {
		return Math.max(0, fixedWidth - inner.getInnerWidth());
	}
	
	@Override
	public void accept(LayoutVisitor visitor) throws WordException{
		if(content != null)
			content.accept(visitor);
		inner.accept(visitor);
		visitor.visit(this);		
	}
	
	public void visitEmpty(Element e) throws LayoutException{
		//nothing to do
	}
	
	/**
	 * While the text box overhangs, the inner line width is not changed.
	 */
	@Override
	public void setAvailableWidth(float width){
		if(getOverhang() > 0)
			return;
		inner.setLineWidth(width);
	}
	
	@Override
	public boolean isKeepTogether(){
		return false;
	}
	
	@Override
	public void paint(Graphics2D g2d) throws BoxException, WordException {
		AffineTransform t = g2d.getTransform();
		float delta = getOverhang();
		if(content != null)
			content.paint(delta, g2d, 0, 0, getAscent(), getDescent2());
		
		g2d.translate(delta, 0);
		inner.paint(g2d);
		g2d.setTransform(t);		
	}


	
	
	
	
}
