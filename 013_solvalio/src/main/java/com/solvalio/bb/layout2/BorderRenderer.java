package com.solvalio.bb.layout2;

import com.solvalio.model.format.BorderStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BorderRenderer {

	private BorderStyle lastBorder;
	private BorderStyle firstBorder;
	private BorderStyle innerBorder;
	private final int lineCount;
	private final Graphics2D graphics;
	/**
	 * One list of sorted, non-overlapping [start, end] ranges per boundary; entry i is the top
	 * edge of line i and entry i+1 its bottom, hence lineCount + 1 lists.
	 */
	private ArrayList<List<float[]>> segments;

	public BorderRenderer(BorderStyle firstBorder, BorderStyle lastBorder, BorderStyle innerBorder, int lineCount, Graphics2D g) {
		this.firstBorder = firstBorder;
		this.lastBorder = lastBorder;
		this.innerBorder = innerBorder;
		this.lineCount = lineCount;
		this.graphics = g;
		this.segments = new ArrayList<List<float[]>>(lineCount + 1);
		for (int i = 0; i < lineCount + 1; i++)
			segments.add(new ArrayList<float[]>());

	}

	/**
	 * Returns the parts of [start, end] not covered by the sorted ranges in segs. Example: 0 to 10
	 * against [2,4] and [6,8] gives [0,2], [4,6] and [8,10].
	 */
	private List<float[]> freeSpans(float start, float end, List<float[]> segs) {
		ArrayList<float[]> res = new ArrayList<float[]>();
		Iterator<float[]> it = segs.iterator();
		while (start < end && it.hasNext()) {
			float[] span = it.next();
			if (start < span[1]) {
				if (start < span[0]) {
					float realEnd = (end > span[0]) ? span[0] : end;
					res.add(new float[] { start, realEnd });
				}
				start = span[1];
			}
		}
		if (start < end)
			res.add(new float[] { start, end });
		return res;
	}

	/**
	 * The height argument is used as the y coordinate of the drawn strip.
	 */
	public void paintBorder(int lineIdx, boolean top, BorderStyle border, float start, float end, float height) {
		if (top)
			paintTopBorder(lineIdx, border, start, end, height);
		else
			paintBottomBorder(lineIdx, border, start, end, height);
	}

	/**
	 * Applies the same fallback and hidden rules as painting, without drawing, so callers can see
	 * which style would be used.
	 */
	public BorderStyle pickBorder(int paraLineIdx, boolean top, BorderStyle borderIn) {
		if (top)
			return resolveTopBorder(paraLineIdx, borderIn);
		else
			return resolveBottomBorder(paraLineIdx, borderIn);
	}

	private BorderStyle resolveBottomBorder(int lineIdx, BorderStyle b) {
		if (b == null) {
			if (lineIdx == lineCount - 1 && lastBorder != null)
				return resolveBottomBorder(lineIdx, lastBorder);
			else if (lineIdx < lineCount - 1 && innerBorder != null)
				return resolveBottomBorder(lineIdx, innerBorder);
		}
		if (b == null || b.isHidden())
			return null;
		return b;
	}

	private BorderStyle resolveTopBorder(int lineIdx, BorderStyle b) {
		if (b == null) {
			if (lineIdx == 0 && firstBorder != null)
				return resolveTopBorder(lineIdx, firstBorder);
			else if (lineIdx != 0 && innerBorder != null)
				return resolveTopBorder(lineIdx, innerBorder);
		}
		if (b == null || b.isHidden())
			return null;
		return b;
	}

	private void paintBottomBorder(int lineIdx, BorderStyle b, float start, float end, float y) {
		if (b == null) {
			if (lineIdx == lineCount - 1 && lastBorder != null)
				paintBottomBorder(lineIdx, lastBorder, start, end, y);
			else if (lineIdx < lineCount - 1 && innerBorder != null)
				paintBottomBorder(lineIdx, innerBorder, start, end, y);
			return;
		}
		if (b == null || b.isHidden() || start >= end)
			return;

		Color oldColor = graphics.getColor();
		float width = b.getWidth();
		if (width < 1.0f)
			width = 1.0f;
		graphics.setColor(b.getColor());
		// Strips are at least 1 unit thick, and the graphics colour is restored after each fill.
		graphics.fill(new Rectangle2D.Double(start, y, (end - start), width));
		graphics.setColor(oldColor);
		markOccupied(start, end, segments.get(lineIdx + 1));
	}

	private void paintTopBorder(int lineIdx, BorderStyle b, float start, float end, float y) {
		if (b == null) {
			if (lineIdx == 0 && firstBorder != null)
				paintTopBorder(lineIdx, firstBorder, start, end, y);
			else if (lineIdx != 0 && innerBorder != null)
				paintTopBorder(lineIdx, innerBorder, start, end, y);
			return;
		}
		if (b == null || b.isHidden() || start >= end)
			return;
		List<float[]> taken = segments.get(lineIdx);
		// Only gaps not already claimed by the bottom border of the line above are filled, and
		// each filled gap is then claimed.
		for (float[] span : freeSpans(start, end, taken)) {
			Color oldColor = graphics.getColor();
			float width = b.getWidth();
			if (width < 1.0f)
				width = 1.0f;
			graphics.setColor(b.getColor());
			graphics.fill(new Rectangle2D.Double(span[0], y, (span[1] - span[0]), width));
			graphics.setColor(oldColor);
			markOccupied(span[0], span[1], taken);
		}
	}

	/**
	 * Inserts [start, end] into the sorted range list, joining it with a neighbour it meets.
	 * Example: adding [2,5] to [0,2] and [5,7] meets both, so they merge into [0,7].
	 */
	private void markOccupied(float start, float end, List<float[]> segs) {
		if (segs.isEmpty()) {
			segs.add(new float[] { start, end });
			return;
		}

		int i;
		for (i = 0; i < segs.size() && start < end; i++) {
			float[] span = segs.get(i);
			if (start < span[1] && end <= span[0])
				break; // New span precedes existing span
		}
		boolean left = i > 0 && start <= segs.get(i - 1)[1];
		boolean right = i < segs.size() && end >= segs.get(i)[0];

		if (left && right) { // Left and right span merge
			segs.get(i - 1)[1] = segs.get(i)[1];
			segs.remove(i);
		} else if (left) {
			segs.get(i - 1)[1] = end; // Extend the preceding span
		} else if (right) {
			segs.get(i)[0] = start; // Extend the following span
		} else
			// Create a new span
			segs.add(i, new float[] { start, end });
	}
}
