/*
 * Lays an image beside a block layout so the image sits within the left half of the inner width.
 * When the image is wider than that half, the surplus becomes an overhang that pushes the layout
 * right and widens the box. getOverhang() drives the offset, content width, outer width, runs and
 * painting, so these values stay consistent with one another.
 */
package com.solvalio.layout2;

import com.solvalio.k.attributes.Caption;
import com.solvalio.layout.BoxException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout.inline.elements.Element;
import com.solvalio.layout.inline.elements.Image;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class CenteredBox extends WrappedBox {

	private Image image;
	private final float w;

	public CenteredBox(Image image, BlockLayout inner) {
		super(inner);
		this.w = image.getWidth();
		this.image = image;
	}

	/**
	 * Example: image w=30 and inner width 40 give a half of 20, so the offset is the left margin
	 * plus 10. With inner width 80 the offset is just the margin.
	 */
	@Override
	public float getLeftOffset() {
		float lm = inner.getLeftMargin();
		float innerWidth = inner.getInnerWidth();
		if(innerWidth/2f > w)
			return lm;
		else
			return w + lm - innerWidth/2f;
	}

	/**
	 * Same split as the offset: w=30 with inner width 40 gives 30+20=50, while inner width 80
	 * gives 80.
	 */
	@Override
	public float getContentWidth() {
		float innerWidth = inner.getInnerWidth();
		if(innerWidth/2f > w)
			return innerWidth;
		else
			return w + innerWidth/2f;
	}

	@Override
	public RunList getRuns(){
		RunList runs = new RunList();
		if(image != null){
			Caption f = image.getFont();
			if(f != null){
				float overhang = getOverhang();
				if(overhang > 0)
					runs.appendRun(overhang, f);
			}
		}
		return runs;
	}

	@Override
	public void accept(LayoutVisitor visitor) throws WordException {
		if(image != null)
			image.accept(visitor);
		inner.accept(visitor);
		visitor.visit(this);
	}




	/**
	 * The transform is saved and restored so the shift by the overhang does not leak into later
	 * painting.
	 */
	@Override
	public void paint(Graphics2D g2d) throws BoxException, WordException {
		AffineTransform t = g2d.getTransform();
		float delta = getOverhang();
		if(image != null)
			image.paint(delta, g2d, 0, 0, getAscent(), getDescent2());
		
		g2d.translate(delta, 0);
		inner.paint(g2d);
		g2d.setTransform(t);
		
	}
	
	@Override
	public float getOverhang() {
		return Math.max(0, w - inner.getInnerWidth()/2f);
	}
	
	/**
	 * While the image overhangs, the inner line width is left as it is.
	 */
	@Override
	public void setAvailableWidth(float width){
		if(getOverhang() > 0)
			return;
		inner.setLineWidth(width);
	}

	public void visitEmpty(Element e) throws LayoutException{
		//nothing to do
	}
	
	@Override
	public boolean isKeepTogether(){
		return false;
	}

	@Override
	public float getOuterWidth() {
		return super.getOuterWidth() + getOverhang();
	}



}
