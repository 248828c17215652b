/*
 * Collects the line pieces of one line box and keeps the largest ascent among them, so the block's
 * height is that ascent plus its vertical offset. Most queries look only at the last piece (its
 * width, newline, space), and the paragraph layout uses them to decide whether to keep filling a
 * box. finish passes finish to each piece once. Painting shifts the graphics by the offset and
 * each piece's x, then restores it. getClippedRegions maps the cursor's columns into the block's
 * own coordinates.
 */
package com.solvalio.bb.layout3;

import com.solvalio.layout.Box2;
import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout.Region;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.layout.layout2.Line;
import com.solvalio.layout2.TextMeasurer;
import com.solvalio.layout3.model.LayoutNode;
import com.solvalio.layout3.model.LayoutOwner;
import com.solvalio.layout3.model.style.text.RunType;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * holds the line pieces of one line box, painted side by side
 * 
 */
public class LineBlock extends ContainerBox {
	/**
	 * Starts at 0, so an empty block's getHeight2 is just offsetY.
	 */
	protected float maxAscent;
	protected List<Line> lines;
	protected LayoutOwner style2;
	protected boolean finished;
	/**
	 * The constructor's offsetY argument goes only to the superclass; this field stays 0 until
	 * setOffsetY is called.
	 */
	private float offsetY;
	private LineBox cursor;
	private RunType alignment;
	private float indent;
	private boolean wrapped;

	/**
	 * The parent argument is not kept; this is the three-argument constructor.
	 */
	public LineBlock(LineBox cursor, LayoutOwner style2, float offsetY, ParagraphLayout parent) {
		this(cursor, style2, offsetY);
	}

	public LineBlock(LineBox cursor, LayoutOwner style2, float offsetY) {
		super(0, offsetY, cursor.getMinY(), cursor.getMinY(), cursor.getSpareHeight(), offsetY, cursor);
		this.lines = new ArrayList<Line>();
		this.finished = false;
		this.alignment = RunType.DEFAULT;
		this.indent = 0;
		this.cursor = cursor;
		this.style2 = style2;

	}

	public void setIndent(float indent) {
		this.indent = indent;
	}

	/**
	 * Raises maxAscent only when the new piece is taller, so ascents 10, 12, 9 leave it at 12.
	 */
	public void addLine(Line line) {
		float lineAscent = line.getAscent();
		if (lineAscent > maxAscent) {
			maxAscent = lineAscent;
		}
		lines.add(line);
	}

	/**
	 * The finished flag makes repeat calls do nothing, so each piece's finish runs only once.
	 */
	public void finish() 
	{
		if (finished) {
			return;
		}
		this.finished = true;
		for (Line line : lines) {
			line.finish();
		}
	}

    /**
     * Uses the last piece's width, not the sum of all pieces.
     */
    @Override
	public float getWidth() {
		return lines.isEmpty() ? 0 : lines.get(lines.size() - 1).getWidth();
	}

	/**
	 * Ascent 12 with offset 3 gives 15.
	 */
	@Override
	public float getHeight2() {
		return maxAscent + offsetY;
	}

	public boolean endsWithNewline() {
		if (lines.isEmpty() || !lines.get(lines.size() - 1).hasNewline()) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
			Line line = (Line) iterator.next();
			builder.append(line.toString());
			if (iterator.hasNext()) {
				builder.append(' ');
			}
		}
		return builder.toString();
	}

	/**
	 * True only when the last piece has a newline and no piece overflows.
	 */
	public boolean endsParagraph() {
		if (!(endsWithNewline() && allFit())) {
			return false;
		}
		return true;
	}

	public boolean allFit() {
		for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
			Line line = (Line) iterator.next();
			if (line.overflows()) {
				return false;
			}
		}
		return true;
	}

	public boolean lastIsSpace() {
		if (lines.isEmpty() || !lines.get(lines.size() - 1).isSpace()) {
			return false;
		}
		return true;
	}

	/**
	 * Requires a trailing space whose width, as getWidth reports it, is exactly 0.
	 */
	public boolean lastIsBlankSpace() {
		if (!lastIsSpace() || getWidth() != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Needs at least one piece, or get throws IndexOutOfBoundsException.
	 */
	public void closeLast() {
		lines.get(lines.size() - 1).close();
	}

	@Override
	public boolean contains(TextAppender t) 
	{
		
		for (Line line : lines) {
			if (line.contains(t)) {
				return true;
			}
		}
		return false;
		
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public void trimLast() {
		if (!lines.isEmpty()) {
			lines.get(lines.size() - 1).trim();
		}
	}

    /**
     * Only an empty block is splittable, and fitsInside is the inverse, so a block with any piece
     * counts as fitting.
     */
    @Override
	public boolean isSplittable() {
		return lines.isEmpty();
	}

	public boolean hasOverflow() {
		return false;
	}

	public float getOverflow2() {
		return 0;
	}

	@Override
	public boolean fitsInside() {
		return !isSplittable();
	}

	public RunType getAlignment() 
	{
		return alignment;
	}

	public boolean isSplittable2() {
		return false;
	}

	public float getEndY() {
		return getLeft() + getWidth();
	}

	public float getBottomEdge() {
		return getEndY();
	}

	/**
	 * With inner width 400 and a last piece 120 wide, this gives 280.
	 */
	public float getStartY() {
		return getInnerWidth() - getWidth();
	}
	
	/**
	 * allFit is read when the line is made, so the new line sees only the pieces already added.
	 */
	public Line createLine(Rectangle2D bounds,LayoutNode node,TextMeasurer measurer,boolean endsParagraph)
			throws WordException {
		return new Line(node, measurer,endsParagraph, (float) bounds
				.getX(), (float) bounds.getWidth(), this, allFit());
	}

	public boolean isWrapped() {
		return wrapped;
	}

	@Override
	public float getPaddedLeft() {
		return indent;
	}

	/**
	 * Each column is shifted by minus the block's left and top, then cut to the bounding box.
	 * Empty intersections are dropped, and kept ones carry the column's clipped and filled flags.
	 * For example, a column at (100, 50, 200, 300) on a block at left 100, top 50 becomes (0, 0,
	 * 200, 300) before the cut.
	 */
	public List<Region> getClippedRegions() 
	{
		List regions = cursor.getColumns();
		Rectangle2D bounds = getBoundingBox();
		List result = new ArrayList();
		for (Iterator i = regions.iterator(); i.hasNext();) 
		{
			Region region = (Region) i.next();
			Rectangle2D clipped = new Rectangle2D.Double(region.bounds.getX()
					- getLeft(), region.bounds.getY() - getTop(),
					region.bounds.getWidth(), region.bounds.getHeight())
					.createIntersection(bounds);

			if (!clipped.isEmpty()) 
			{
				Region r = new Region();
				r.bounds = clipped;
				r.clipped = region.clipped;
				r.filled = region.filled;
				result.add(r);
			}
		}

		// With no overlapping column, a single zero-width region at the block's left and top, with
		// the spare height, is returned so the list is never empty.
		if (result.isEmpty()) 
		{
			Region region = new Region();
			region.bounds = new Rectangle2D.Float(getLeft(), getTop(), 0,
					getSpareHeight());
			result.add(region);
		}

		return result;
	}

	public void setWrapped(boolean b) 
	{
		wrapped = b;
	}

	@Override
	public boolean isKeepTogether() {
		return false;
	}

	/**
	 * Pieces are visited before the block itself.
	 */
	@Override
	public void accept(LayoutVisitor visitor) throws WordException 
	{
		for (Iterator i = lines.iterator(); i.hasNext();) 
		{
			Line line = (Line) i.next();
			line.accept(visitor);
		}

		visitor.visit(this);

	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, WordException 
	{
		g.translate(0, offsetY);
		for (Iterator i = lines.iterator(); i.hasNext();) 
		{
			Line line = (Line) i.next();
			float w = line.getX();
			// Each piece's x is undone after it paints, so shifts don't add up across pieces.
			g.translate(w, 0);
 
			line.paint(g);
			
			g.translate(-w,0);
		}

		// Restores the caller's translation.
		g.translate(0, -offsetY);
	}

	public LineBox getCursor() 
	{
		return cursor;
	}
	/**
	 * Returns the live list, not a copy.
	 */
	@Override
	public List<? extends Box2> getChildren() {
		return lines;
	}
	
}
