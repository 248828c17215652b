/*
 * Holds the formatting of a cell or paragraph: alignment, border visibility, widths and colors,
 * indents, spacing and shading. It also computes the extent of the inherited sequence of layouts.
 * totalWidth combines the inherited widths and spacing lists with this object's own spacing and
 * top and bottom borders. The vectors borderIds, startFlags and endFlags run parallel to the
 * inherited layouts, so addBorderSegment must be called once per layout before totalWidth runs on
 * more than one layout. totalWidth also changes the spacing lists in place.
 */
package com.solvalio.word.layout;

import java.awt.Color;
import java.util.Vector;

import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;

public class CellFormat extends LayoutSequence {
	byte alignment;
	boolean hasTopBorder;
	boolean hasBottomBorder;
	boolean hasLeftBorder;
	boolean hasRightBorder;
	boolean plainShading;
	boolean suppressed;
	float leftIndent;
	float rightIndent;
	float leftPadding;
	float minimumHeight;
	float spaceBefore;
	float spaceAfter;
	float extraSpacing;
	float lineSpacing;
	int topWidth;
	int bottomWidth;
	int leftWidth;
	int rightWidth;
	Color topColor;
	Color bottomColor;
	Color leftColor;
	Color rightColor;
	ShadingDescriptor shading;
	/**
	 * Entry ix is true when item ix shares a slot with the item before it; entry 0 is never
	 * consulted.
	 */
	Vector<Boolean> groupFlags;
	/**
	 * A border id of 0 means no shared border, so resolveBorderOverlaps ignores it.
	 */
	Vector<Integer> borderIds;
	Vector<Boolean> startFlags;
	Vector<Boolean> endFlags;

	public CellFormat() {
		this.alignment = 0;
		this.lineSpacing = 0;
		this.rightWidth = 0;
		this.suppressed = false;
		this.shading = null;
		this.groupFlags = new Vector<Boolean>(0);
		this.borderIds = new Vector<Integer>(0);
		this.startFlags = new Vector<Boolean>(0);
		this.endFlags = new Vector<Boolean>(0);
	}

	/**
	 * Appends one entry to each of three parallel vectors, keeping them index-aligned with the
	 * layouts.
	 */
	public void addBorderSegment(int borderId, boolean start, boolean end) {
		borderIds.add(borderId);
		startFlags.add(start);
		endFlags.add(end);
	}

	public void addGroupFlag(boolean group) {
		groupFlags.add(group);
	}

	public void setAlignment(byte alignment) {
		this.alignment = alignment;
	}

	public byte getAlignment() {
		return alignment;
	}

	@Override
	public float totalWidth() {
		float width = 0;
		int ix = 0;

		// Each pass takes one item plus any following items whose group flag is true and adds only
		// the largest width: widths [10,20,5] with flags [false,true,false] give max(10,20)+5 =
		// 25.
		while (ix < widths.size()) {
			float maxWidth = widths.get(ix++);

			while (ix < groupFlags.size() && groupFlags.get(ix))
				maxWidth = Math.max(maxWidth, widths.get(ix++));

			width += maxWidth;
		}

		// Runs before the spacing loop so that zeroed gaps at shared borders are not counted.
		if (layouts.size() > 1)
			resolveBorderOverlaps();

		// Adjacent gaps collapse to the larger one, while the outer ends keep their own: before
		// [4,6] and after [3,2] give 4 + max(6,3) + 2 = 12.
		for (int ij = 0; ij < spacesBefore.size(); ij++) {
			if (ij == spacesBefore.size() - 1)
				width += spacesAfter.get(ij);

			if (ij == 0)
				width += spacesBefore.get(ij);
			else
				width += Math.max(spacesBefore.get(ij),
						spacesAfter.get(ij - 1));
		}

		width += spaceBefore + spaceAfter;

		// Only top and bottom borders count, using the raw stored widths rather than the rounded
		// getters.
		if (hasTopBorder)
			width += topWidth;

		if (hasBottomBorder)
			width += bottomWidth;

		return width;
	}

	public void setBorderVisibility(boolean top, boolean bottom, boolean left,
			boolean right) {
		hasTopBorder = top;
		hasBottomBorder = bottom;
		hasLeftBorder = left;
		hasRightBorder = right;
	}

	public void setLeftIndent(float indent) {
		leftIndent = indent;
	}

	public void setRightIndent(float indent) {
		rightIndent = indent;
	}

	public void addLeftPadding(float padding) {
		leftPadding += padding;
	}

	public void setSpaceBefore(float before) {
		spaceBefore = before;
	}

	public void setSpaceAfter(float after) {
		spaceAfter = after;
	}

	public void setSuppressed(boolean flag) {
		suppressed = flag;
	}

	public void addExtraSpacing(float spacing) {
		extraSpacing += spacing;
	}

	public void setLineSpacing(float spacing) {
		lineSpacing = spacing;
	}

	public void setPlainShading(boolean plain) {
		plainShading = plain;
	}

	public void setShading(ShadingDescriptor descriptor) {
		shading = descriptor;

		// Patterns 14 to 25 always clear plainShading. Patterns 2 to 13 and 26 upward clear it
		// unless the shading is black on white. Patterns 0 and 1 leave it unchanged. Nothing here
		// sets the flag back to true.
		if (descriptor.getPattern() >= 14 && descriptor.getPattern() <= 25)
			plainShading = false;
		else if ((descriptor.getPattern() >= 2 && descriptor.getPattern() <= 13)
				|| descriptor.getPattern() >= 26) {
			if (!descriptor.getForeground().equals(Color.black)
					|| (!descriptor.getBackground().equals(Color.white)))
				plainShading = false;
		}
	}

	/**
	 * Requires setShading to have been called first. Otherwise shading is null and this throws.
	 */
	public Color getShadingColor() {
		if (shading.getPattern() == 0)
			return shading.getBackground();
		else if (shading.getPattern() == 1)
			return shading.getForeground();
		else {
			// Other patterns give a gray from the percent value: 0.25 gives 1 - 0.25 = 0.75, so
			// each channel is (int)(255 * 0.75) = 191.
			double percent = 1.0 - shading.getPercent();
			return new Color((int) (255 * percent), (int) (255 * percent),
					(int) (255 * percent));
		}
	}

	public void setBorderColors(Color top, Color bottom, Color left, Color right) {
		topColor = top;
		bottomColor = bottom;
		leftColor = left;
		rightColor = right;
	}

	public Color getTopColor() {
		return topColor;
	}

	public Color getBottomColor() {
		return bottomColor;
	}

	public Color getLeftColor() {
		return leftColor;
	}

	public Color getRightColor() {
		return rightColor;
	}

	public void setBorderWidths(int top, BorderCode topCode, int bottom,
			BorderCode bottomCode, int left, BorderCode leftCode, int right,
			BorderCode rightCode) {
		// An explicit width of zero falls back to the border code's twip width when a code is
		// given.
		topWidth = top == 0 && topCode != null ? topCode.getTwipWidth() : top;

		bottomWidth = bottom == 0 && bottomCode != null ? bottomCode
				.getTwipWidth() : bottom;

		leftWidth = left == 0 && leftCode != null ? leftCode.getTwipWidth()
				: left;

		rightWidth = right == 0 && rightCode != null ? rightCode.getTwipWidth()
				: right;
	}

	public int getTopWidth() {
		// Widths are rounded up to 20 or 40: below 30 gives 20, 30 to 39 gives 40 (35 gives 40),
		// and 40 or more is returned unchanged. The other three getters do the same.
		if (topWidth < 30)
			return 20;
		else if (topWidth < 40)
			return 40;
		else
			return topWidth;
	}

	public int getBottomWidth() {
		if (bottomWidth < 30)
			return 20;
		else if (bottomWidth < 40)
			return 40;
		else
			return bottomWidth;
	}

	public int getLeftWidth() {
		if (leftWidth < 30)
			return 20;
		else if (leftWidth < 40)
			return 40;
		else
			return leftWidth;
	}

	public int getRightWidth() {
		if (rightWidth < 30)
			return 20;
		else if (rightWidth < 40)
			return 40;
		else
			return rightWidth;
	}

	public void resolveBorderOverlaps() {
		for (int ix = 1; ix < layouts.size(); ix++) {
			// For neighbouring layouts with the same nonzero border id, the gap at the join is
			// removed on the side where the border starts or ends. If the previous layout ends and
			// this one starts, both gaps are zeroed. If neither happens, the gaps stay.
			if (borderIds.get(ix).equals(borderIds.get(ix - 1))
					&& borderIds.get(ix) != 0) {
				if (!startFlags.get(ix).booleanValue()
						&& endFlags.get(ix - 1).booleanValue()) {
					getSpacesAfter().set(ix - 1, new Float((float) 0.0));
				} else if (startFlags.get(ix).booleanValue()
						&& !endFlags.get(ix - 1).booleanValue()) {
					getSpacesBefore().set(ix, new Float((float) 0.0));
				} else if (startFlags.get(ix).booleanValue()
						&& endFlags.get(ix - 1).booleanValue()) {
					getSpacesAfter().set(ix - 1, new Float((float) 0.0));
					getSpacesBefore().set(ix, new Float((float) 0.0));
				}
			}
		}
	}
}
