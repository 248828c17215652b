/*
 * Empty box emitted where an anchored flow's anchor lands: it has no children and no clip, reports
 * every layout flag as false, and hands itself to visitors.
 */
package com.solvalio.bb.flow;

import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.layout.font.TextAppender;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

public class Placeholder extends WrapBox {

	private TextAppender owner;
	

	public Placeholder(TextAppender appender, ContainerBox host) {
		super(host);
		this.owner = appender;
	}
	@Override
	public void accept(LayoutVisitor visitor) {
		visitor.visit(this);
	} 

	/**
	 * Matches by identity, so only the exact TextAppender given at construction is represented,
	 * not an equal one.
	 */
	@Override
	public boolean represents(TextAppender a) {
		if (a == owner)
			return true;
		return false;
	}

	@Override
	public boolean isBlank() {
		return false;
	}

	@Override
	public boolean isOverflowing() {
		return false;
	}

	@Override
	public boolean isCollapsible() {
		return false;
	}

	@Override
	public boolean isSplittable() {
		return false;
	}

	@Override
	public boolean isKeepTogether() {
		return false;
	}

	@Override
	public Rectangle2D getClip() {
		return null;
	}

	@Override
	public List<? extends Box2> getChildren() {
		return Collections.emptyList();
	}
	
}
