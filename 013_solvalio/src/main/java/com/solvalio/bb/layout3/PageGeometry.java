/*
 * Presents a PageSpec plus a fixed width and height as StyleProperties. Visibility, editability,
 * wrapping and justification are constants, the alignment is always BOTH_SIDES, and the numeric
 * values are read straight from the spec. Each remaining flag tests one anchor or placement value.
 * A horizontal anchor of MARGIN sets bold, and one of TEXT sets both italic and flipped. The
 * vertical anchor does the same for underline and strikethrough.
 */
package com.solvalio.bb.layout3;

import com.solvalio.drawing.StyleProperties;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.model.page.PageSpec;

public class PageGeometry implements StyleProperties {

	private PageSpec geometry;
	private float width;
	private float height;

	public PageGeometry(PageSpec geometry, float width, float height) {
		this.geometry = geometry;
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public boolean isJustified() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public LayoutBlock.FloatSide getAlignment() {
		return LayoutBlock.FloatSide.BOTH_SIDES;
	}

	@Override
	public float getTextScale() {
		return geometry.getScale();
	}

	@Override
	public boolean isBold() {
		// A horizontal anchor other than MARGIN or TEXT leaves bold, italic and flipped all false.
		if (geometry.getHorizontalAnchor() == PageSpec.Anchor.MARGIN) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isItalic() {
		if (geometry.getHorizontalAnchor() == PageSpec.Anchor.TEXT) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isHidden() {
		// Hidden depends only on the placement, and is true just for CENTER.
		if (geometry.getPlacement() == PageSpec.Placement.CENTER) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFlipped() {
		if (geometry.getHorizontalAnchor() == PageSpec.Anchor.TEXT) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isWrapped() {
		return false;
	}

	@Override
	public boolean isUnderlined() {
		if (geometry.getVerticalAnchor() == PageSpec.Anchor.MARGIN) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isStrikethrough() {
		if (geometry.getVerticalAnchor() == PageSpec.Anchor.TEXT) {
			return true;
		}
		return false;
	}

	@Override
	public float getSpacingAfter() {
		return geometry.getSpacingAfter();
	}

	@Override
	public float getLineHeight() {
		return geometry.getLineHeight();
	}

	@Override
	public float getMargin() {
		return geometry.getMargin();
	}

	@Override
	public float getPadding() {
		return geometry.getPadding();
	}

	@Override
	public float getCharSpacing() {
		return geometry.getCharSpacing();
	}

}
