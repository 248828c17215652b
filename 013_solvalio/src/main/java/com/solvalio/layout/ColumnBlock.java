/*
 * Stacks wrapped lines top to bottom in one column of a TextColumn and tracks their summed height,
 * so the caller knows when the column can take no more lines. addLine adds each line's height and
 * sets the filled flag when a line is full, a line asks for a break, or the content grows past the
 * inner height. Once filled, isKeepTogether is true and the next addLine throws. getLines works
 * out the horizontal free regions at the column top between the segments from getSegments, for
 * placing the next line. Visitors see every line before the column itself.
 */
package com.solvalio.layout;

import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.flow.Placeholder;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.layout.render.LayoutException2;
import com.solvalio.layout3.Dimensions;
import com.solvalio.word.WordException;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A layout managed set of wrap boxes
 * 
 *
 */
public class ColumnBlock extends ContainerBox {

	/**
	 * Lines in the order they were added; the last entry feeds endsWithBreak, getLastLine,
	 * getLastLineDepth and getHighlight.
	 */
	private List<WrapBox> lines;
	/**
	 * Sum of getHeight() of every line passed to addLine; reported by getHeight2 and used to move
	 * the bottom edge.
	 */
	private float contentHeight;
	private float extraSpace;
	private TextColumn page;
	private Dimensions columnInfo;
	
	/**
	 * Set only in addLine and never cleared again, so a filled column stays filled.
	 */
	boolean filled;  // has reached capacity due to a line
	
	boolean breakRequested; // request another column for overfill
	
	/**
	 * Initialize an empty column of the given page
	 */
	public ColumnBlock(TextColumn page2, int col, float inLeft, float inTop, float width, float inBottom) {
		super(inLeft, inLeft+width, inTop, inTop, inBottom, width, page2);
	
		lines = new ArrayList<WrapBox>();
		contentHeight=0f;
		extraSpace=0f;
		filled=false;
		breakRequested=false;
		page=page2;
		
		// columnInfo supplies getWidth, so col must be an index that page.getColumn accepts.
		columnInfo=page.getColumn(col);
	}

	
	@Override
	public void accept(LayoutVisitor v) throws WordException {

		// Children are visited before v.visit(this), so the visitor handles every line before it
		// sees the column.
		for(Box2 b:getChildren()){
			b.accept(v);
		}
		
		v.visit(this);
	}

	@Override
	public float getWidth(){
		return columnInfo.getWidth();
	}

	@Override
	public float getHeight2(){
		return contentHeight;
	}

	/**
	 * False for an empty column; otherwise it answers with the last line's trailing-break state.
	 */
	public boolean endsWithBreak(){
		if(!lines.isEmpty()){
			WrapBox last = lines.get(lines.size()-1);
			return last.hasTrailingBreak();
		}
		
		return false;
	}
	
	/**
	 * Add a new line and adjust height
	 * @param line
	 * @throws LayoutException2
	 */
	public void addLine(WrapBox line) throws LayoutException2 {

		// The line that fills the column is still accepted; only the next call throws. Example:
		// inner height 100 and lines of 40: the third line brings the total to 120, is kept and
		// sets filled, and a fourth line throws.
		if (isKeepTogether()) {
			throw new LayoutException2("ColumnLayout is full");
		}

		lines.add(line); // add until the lines fill the page
		contentHeight += line.getHeight();

		if(line.isFull())
			filled=true;
		
		// A break both closes the column and sets isBreakRequested, so the caller knows to open
		// another column.
		if(line.hasBreak()){
			breakRequested=true;
			filled=true;
		}
		
		if(contentHeight>getInnerHeight())
			filled=true;
		
		// The bottom edge follows the accumulated content, so the box grows by each line's height.
		setBottom(getTop()+contentHeight);
	}

	@Override
	public boolean isSplittable() {
		// Only an empty column may be split.
		return lines.isEmpty();
	}

	
	@Override
	public boolean isKeepTogether() {
		return filled;
	}
	
	public boolean isBreakRequested(){
		return breakRequested;
	}

	public float getExtraSpace() {
		return extraSpace;
	}

	public void setExtraSpace(float extraSpace) {
		this.extraSpace = extraSpace;
	}

	public float getLastLineDepth() {

		if(lines.isEmpty()){
			return 0; 
		}
		
		WrapBox page = lines.get(lines.size()-1);
		return page.getLastLineDepth();		
	}
	

	@Override
	public boolean contains(TextAppender key){
		
		for(WrapBox line : lines){
			if(line.contains(key))
				return true;
		}
		
		return false;
	}

	/**
	 * Trims spacers inside the last line first, then pops every trailing Placeholder entry until a
	 * non-Placeholder line or an empty list is reached.
	 */
	public void removeTrailingSpacers(){
		
		if(!lines.isEmpty()){
			lines.get(lines.size()-1).removeTrailingSpacers();
		}
		
		
		while(!lines.isEmpty() && lines.get(lines.size()-1) instanceof Placeholder){

			lines.remove(lines.size()-1);

		}
	}
	

	/**
	 * Returns null for an empty column, and getHighlight checks for that.
	 */
	public WrapBox getLastLine(){
		if(!lines.isEmpty())
			return lines.get(lines.size()-1);
		
		return null;
	}


	@Override
	public Flowable getHighlight(){
		WrapBox b = getLastLine();
		if(b!=null)
			return b.getFlowable();
		
		return null;
	}
	
	/**
	 * The width of the column
	 */
	public double getHeightValue() {
		return getWidth();
	}

	public float getColumnWidth(){
		return columnInfo.getHeight();
	}

	@Override
	public List<? extends Box2> getChildren() {
		return lines;
	}

	@Override
	public float getGap() {
		return getPaddedRight();
	}

	@Override
	public float getInnerLeft(){
		return getLeft();
	}

	@Override
	public float getTrailingGap(){
		// Distance from this column's right edge to the page's right edge.
		return page.getRightEdge()-getRight();
		
	}

	@Override
	public float getMarginLeft() {
		return page.getLineStartX(this);
	}

	@Override
	public float getMarginRight() {
		return page.getLineEndX(this);
	}

	public Dimensions getColumnInfo() {
		return columnInfo;
	}

	@Override
	public float getLeading() {
		return getBottom()+getDescent();
	}

	@Override
	public Rectangle2D getBoundingBox(){
		
		// The box is local: x runs from 0 to the inner width, and y runs from getMinY to
		// getInnerHeight.
		float innerLeft = 0;
		float innerRight = getInnerWidth();
		float innerTop = getMinY();
		float innerBottom = getInnerHeight();

		return new Rectangle2D.Float(innerLeft, innerTop, innerRight-innerLeft, innerBottom-innerTop);
		
	}

	@Override
	public List<Region> getLines(float height){
		List<Region> options = new ArrayList<Region>();

		List<Insets2> paths = getSegments();

		
		// get the enclosing boundary box
		Rectangle2D bbox = this.getBoundingBox();
		double top = bbox.getMinY(); 
		double maxBottom = bbox.getMaxY();
		
		// The band ends at the nearest segment that starts below top+height. Example: top 0,
		// height 20, box bottom 500, a segment with left 300 gives maxBottom 300; a segment with
		// left 10 is ignored.
		for (Insets2 p : paths) {

			if(p.left<maxBottom && p.left>top+height)
				maxBottom = p.left;  // page should end right before here
		}
		
		double bottom = maxBottom; // page ends here
		double pheight= bottom-top;

		// Segments are sorted by right so that regions come out from left to right.
		Collections.sort(paths, new Comparator<Insets2>(){

			@Override
			public int compare(Insets2 o1, Insets2 o2) {
				return Double.compare(o1.right, o2.right);
			}
		});
				
		boolean wrapLeft=false;
		boolean wrapMax=false;
		float left = (float)bbox.getX();
		
		for (Insets2 p : paths) {

			// A segment counts only if it starts above maxBottom and its left+bottom end lies
			// below top; the 0.01 margin drops one that ends exactly at top.
			if(p.left<maxBottom && p.left+p.bottom>top+0.01){
				if(p.right>left){ // scooch in
					// A TOP_BOTTOM segment discards the regions found so far and returns a single
					// zero-width region.
					if(p.sides == LayoutBlock.FloatSide.TOP_BOTTOM){
						options.clear();  //  returning whole page is taken!
						Region r = new Region();
						r.bounds = new Rectangle2D.Double(left, top, 0, pheight);
						options.add(r);
						return options; 
					}
					else{
						Region r = new Region();
						r.bounds = new Rectangle2D.Double(left, top, (p.right-left), pheight);
						if(wrapLeft || p.sides == LayoutBlock.FloatSide.RIGHT_ONLY)
							r.clipped=true;
						if(wrapMax || p.sides == LayoutBlock.FloatSide.LARGEST_SIDE_ONLY)
							r.filled=true;

						options.add(r);
					}
				}
				
				// Moves the left edge past the segment's right plus its top value. It never moves
				// back, because of the max.
				left = (float)Math.max(p.right+p.top, left);
				
				// These flags describe the segment just passed and mark the next region as clipped
				// or filled.
				wrapLeft=p.sides == LayoutBlock.FloatSide.LEFT_ONLY;  // previous block is float right on the left side
				wrapMax=p.sides == LayoutBlock.FloatSide.LARGEST_SIDE_ONLY;  // previous block wraps on its largest side
			}
				
		}
		
		// The space from the last segment to the box's right edge. Example: box 0..400 with one
		// segment at right 150 and top 20 gives regions 0..150 and 170..400.
		float outerRight = (float)bbox.getMaxX();
		if(left < outerRight){
			Region r = new Region();
			r.bounds = new Rectangle2D.Double(left, top, (outerRight-left), pheight);
			r.clipped=wrapLeft;
			r.filled=wrapMax;
			options.add(r);
		}
		
		// When no space is left, a zero-width region at the current left is returned, so the list
		// is never empty.
		if(options.isEmpty()){ // no free space left on the line
			Region r = new Region();
			r.bounds = new Rectangle2D.Double(left, top, 0, pheight);
			options.add(r);
		}
		
		return options;
	}

	
}
