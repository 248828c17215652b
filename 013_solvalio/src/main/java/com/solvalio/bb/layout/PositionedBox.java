/*
 * Base for layout blocks that draw their content shifted by the offset from getX and getY, keyed
 * by a text appender, and that expose the content as their body and children.
 */
package com.solvalio.bb.layout;

import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.List;

/**
 * A box which is transformed relative to its parent container
 */
public abstract class PositionedBox implements LayoutBlock {

	protected Box2 content;
	private TextAppender border;

	protected PositionedBox(Box2 content, TextAppender border) {
		this.content = content;
		this.border = border;
	}

	@Override
	public TextAppender getKey() {
		return border;
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, com.solvalio.layout.BoxException, WordException { 
		// Translates, paints, then restores the saved transform; subclasses change the placement
		// only by overriding getX and getY, as FramedBox does.
		AffineTransform oldT = g2d.getTransform();
		g2d.translate(getX(), getY());
		content.paint(g2d);
		g2d.setTransform(oldT);
	}
	
	/**
	 * The default offsets come from the content's padded right and outer bottom.
	 */
	public float getX() {
		return content.getPaddedRight();
	}

	public float getY() {
		return content.getOuterBottom();
	}
	
	@Override
	public List<? extends Box2> getChildren() {
		// A container content gives its own children; any other content is returned as the single
		// child.
		return content instanceof ContainerBox ? ((ContainerBox) content).getChildren() : Collections.singletonList(content);
	}

	@Override
	public void accept(LayoutVisitor visitor) throws WordException {
		content.accept(visitor);
	}

	@Override
	public boolean contains(TextAppender mark) {
		return content.contains(mark);
	}
	
	@Override
	public Box2 getBody() {
		return content;
	}
}
