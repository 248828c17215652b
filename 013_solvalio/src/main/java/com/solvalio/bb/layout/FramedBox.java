/*
 * Places content in a container using offsets and frame bounds taken from style properties, while
 * the anchoring, floating, side and split flags are read straight from the style.
 */
package com.solvalio.bb.layout;

import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.drawing.StyleProperties;

import java.awt.geom.Rectangle2D;

public class FramedBox extends PositionedBox {

	private StyleProperties style;
	private ContainerBox container;

	public FramedBox(Box2 content, TextAppender border, StyleProperties style, ContainerBox container) {
		super(content, border);
		this.style = style;
		this.container = container;
	}

	@Override
	public Rectangle2D getBounds() {
		// TOP_BOTTOM spans from x 0 with the width of container.getMarginBottom(); otherwise the
		// content grows by line height on the left, char spacing on the right, padding above and
		// margin below. Example: position (10, 5), content 50 by 20 and values 2, 3, 1 and 4 give
		// (8, 4, 55, 25).
		if (style.getAlignment() == FloatSide.TOP_BOTTOM)
			return new Rectangle2D.Double(0, getY(), container.getMarginBottom(), contentHeight());
		else {
			float h1 = style.getLineHeight();
			float h2 = style.getCharSpacing();
			float p1 = style.getPadding();
			float p2 = style.getMargin();
			return new Rectangle2D.Double(getX() - h1, getY() - p1, contentWidth() + h1 + h2, contentHeight() + p1 + p2);
		}
	}

	private double contentHeight() {
		return content.getHeight2();
	}

	private double contentWidth() {
		return content.getWidth();
	}

	@Override
	public boolean isAnchored() {
		return style.isJustified();
	}

	@Override
	public boolean isFloating() {
		return style.isEditable();
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public FloatSide getFloatSide() {
		return style.getAlignment();
	}

	@Override
	public float getX() {
		if (style.isHidden()) {
			// Centers the content in the free width, e.g. free 100 and content 60 give x 20;
			// content wider than the free width starts at 0.
			float freeHoriz = container.getMarginBottom();
			double contentHoriz = contentWidth();
			return contentHoriz <= freeHoriz ? (float) ((freeHoriz - contentHoriz) / 2)
					: 0;
		} else {
			float offX = style.getTextScale();
			if (style.isBold())
				offX += container.getMarginLeft();
			else if (style.isItalic() || style.isFlipped())
				offX += container.getGap();
			return offX;
		}
	}

	@Override
	public float getY() {
		// Starts from the style's spacing after, then adds one container offset chosen by
		// underline, else by strikethrough.
		float offY = style.getSpacingAfter();
		if (style.isUnderlined())
			offY += container.getSpacing();
		else if (style.isStrikethrough()) {
			offY += container.getOuterBottom();
		}
		return offY;
	}

	@Override
	public boolean isSplit() {
		return style.isWrapped();
	}

}
