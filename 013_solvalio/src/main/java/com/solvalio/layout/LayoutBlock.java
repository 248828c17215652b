package com.solvalio.layout;

import com.solvalio.layout.font.TextAppender;
import com.solvalio.layout.render.LayoutException2;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Any block of text that is rendered by the layout engine
 */
public interface LayoutBlock{

	/**
	 * Sides on which text wraps around the block
	 */
	public enum FloatSide {

		LEFT_ONLY,
		RIGHT_ONLY,
		/**
		 * In getLines, a block with this side marks its regions as filled.
		 */
		LARGEST_SIDE_ONLY,
		BOTH_SIDES,
		/**
		 * In getLines, an intersecting block with this side leaves no room on the line.
		 */
		TOP_BOTTOM,
		NONE
	}

	TextAppender getKey();
	
	void accept(LayoutVisitor v) throws WordException;
	
	/**
	 * Render this block
	 * @param g2
	 * @throws LayoutException
	 * @throws WordException
	 */
	void paint(Graphics2D g2) throws LayoutException, LayoutException2, WordException;

	Rectangle2D getBounds();
	
	/**
	 * Does the block have anchored blocks?
	 * @return
	 */
	public boolean isAnchored();
	
	
	public boolean isFloating();
	public boolean contains(TextAppender key);
	
	/**
	 * Pages sort blocks by this value, lowest first, before visiting or painting them.
	 */
	public int getOrder();
	
	/**
	 *  Which blocks does this block wrap around?
	 * @return
	 */
	FloatSide getFloatSide();
	
	List<? extends Box2> getChildren();
	Box2 getBody();
	

	boolean isSplit();
}
