/*
 * Abstract base for inline boxes placed on a line: subclasses supply metrics, fragments, width
 * handling, justification and painting through a LayoutVisitor, while this class fixes the default
 * break and fitting rules. Callers call finish() once a box is complete, and that hands off to the
 * subclass's finishLayout().
 */
package com.solvalio.layout2;

import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout.inline.elements.Fragment;
import com.solvalio.bb.layout3.LineBox;
import com.solvalio.word.WordException;

import java.util.List;

public abstract class BaseBox extends ContainerBox {

	
	protected BaseBox(float topSpace, float leftMargin, float rightMargin, float ascent, float bottomSpace, float descent, ContainerBox parent) {
		super(topSpace, leftMargin, rightMargin, ascent, bottomSpace, descent, parent);

	}

	@Override
	public abstract void accept(LayoutVisitor visitor) throws WordException;

	public abstract float getMaxAscent();

	public abstract float getMaxDescent();
	
	public abstract List<Fragment> getFragments();
	
	public abstract float getContentWidth();

	public abstract boolean isBlank();

	public abstract void setAvailableWidth(float availableWidth);

	public abstract void justify();

	public abstract void prepareLayout();

	public abstract float getAscent();

	public abstract float getDescent2();

	

	/**
	 * A box refuses a break after itself unless a subclass overrides this.
	 */
	public boolean canBreakAfter() {
		return false;
	}

	public void finish() {
		finishLayout();
	}

	protected abstract void finishLayout();

	public abstract LineBox getLayoutContext();
	
	@Override
	public boolean fitsInside() {
		if(getLeftOffset() > 0)
			return true;
		if(style.fitsInside())
			return true;
		return false;
	}

	

}
