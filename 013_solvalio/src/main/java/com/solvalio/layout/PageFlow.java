/*
 * Holds the content of one page: flowed WrapBox lines plus blocks keyed by TextAppender. Both
 * visiting and painting go in the same order: floating blocks sorted by getOrder, then the lines,
 * then non-floating blocks. setBlock clears the lines, so lines must be added after the last block
 * is registered. getLines uses the same free-region logic as a column to find where text may go
 * around segments.
 */
package com.solvalio.layout;

import com.solvalio.bb.layout3.TextBlock;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.layout3.PageLayout;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All of the content that fits on a page, vertically layed out
 *
 */
public class PageFlow extends ContainerBox {
	
	private List<WrapBox> lines;  // lines
	/**
	 * Sum of getHeight2 of each added line; setBlock resets it to 0.
	 */
	private float totalHeight;
	
	/**
	 * Keyed by each block's getKey; registering a second block with the same key replaces the
	 * first, and HashMap iteration order is unspecified, hence the sorting before use.
	 */
	private Map<TextAppender, LayoutBlock> blocks;
	
	private FontRenderContext fontContext;
	private PageLayout layoutInfo;
	
	public PageFlow(FontRenderContext ctx, PageLayout zoom){
		// The base box starts zeroed and without a parent; left and right are then taken from the
		// page layout.
		super(0f, 0f,0f,0f,0f,0f, null);
		
		lines = new ArrayList<WrapBox>();
		totalHeight=0;
		blocks = new HashMap<TextAppender, LayoutBlock>();
		fontContext=ctx;
		layoutInfo=zoom;
		
		setLeft(layoutInfo.getBorder().getLeftMargin());
		
		// Example: spacing-after 612 and a right margin of 72 give a right edge of 540.
		setRight(layoutInfo.getSpacingAfter()-layoutInfo.getBorder().getRightMargin());
	}

	@Override
	public float getHeight2(){
		return totalHeight;
	}
	
	/**
	 * Height is taken from getHeight2, the same measure getHeight2 reports for the whole page.
	 */
	public void addLine(WrapBox block) {

		lines.add(block);
		totalHeight+=block.getHeight2();
	}

	@Override
	public boolean isSplittable() {
		return lines.isEmpty();
	}

	
	@Override
	public boolean isKeepTogether() {
		return false;
	}

	/**
	 * Drops every line added so far before recording the block, so call order matters.
	 */
	public void setBlock(LayoutBlock table){
		lines.clear();
		totalHeight=0;	
		
		blocks.put(table.getKey(), table);
	}
	
	@Override
	public boolean contains(TextAppender key){
		return false;
	}

	@Override
	public Rectangle2D getClip() {
		return null;
	}
	
	@Override
	public void accept(LayoutVisitor v) throws WordException {

		List<LayoutBlock> ordered = new ArrayList<LayoutBlock>();
		
		Iterator<LayoutBlock> it = blockIterator();
		while(it.hasNext()){
			LayoutBlock b = it.next();
			if(b.isFloating())
				ordered.add(b);
		}
		
		// Floating blocks go to the visitor first, before the lines.
		renderSorted(ordered, v);
		
		for (Box2 child : getChildren()) {
			child.accept(v);
		}

		// The list is reused for the second pass, this time with the non-floating blocks.
		ordered.clear();

		it = blockIterator();
		while(it.hasNext()){
			LayoutBlock b = it.next();
			if(!b.isFloating())
				ordered.add(b);
		}
		renderSorted(ordered, v);
		
		
		// The page itself is visited last, after all of its content.
		v.visit(this);
	}
	
	private void renderSorted(List<LayoutBlock> set, LayoutVisitor g2) throws WordException{
		// Collections.sort is stable, so blocks with equal getOrder keep the unspecified map
		// order.
		Collections.sort(set, new Comparator<LayoutBlock>(){

			@Override
			public int compare(LayoutBlock o1, LayoutBlock o2) {
				return Double.compare(o1.getOrder(), o2.getOrder());
			}
		});
		for (LayoutBlock b : set) {
			b.accept(g2);
		}
	}
	
	@Override
	public void paint(Graphics2D g1) throws LayoutException, WordException {

		// Floats are painted in untranslated coordinates; only the lines get the translation to
		// the page's left and top.
		renderFloats(g1);

		AffineTransform at = g1.getTransform();
		g1.translate(getLeft(), getTop());
		
		paintChildren(g1);

		// Restoring the saved transform keeps the flow blocks, and the caller's later drawing,
		// from being shifted.
		g1.setTransform(at);
		renderFlow(g1);
	}


	public Iterator<LayoutBlock> blockIterator(){
		return blocks.values().iterator();
	}
	
	@Override
	public FontRenderContext getFontRenderContext2() {
		return fontContext;
	}

	@Override
	public boolean intersects(TextAppender key) {
		// True only when a block was registered under this key; the lines are not consulted.
		return blocks.containsKey(key);
	}

	@Override
	public boolean encloses(TextAppender key) {
		return false;
	}

	@Override
	public float getMarginTop() {
		return layoutInfo.getSpacingBefore();
	}

	@Override
	public float getGap() {
		return layoutInfo.getBorder().getLeftMargin();
	}

	@Override
	public float getMarginLeft() {
		return layoutInfo.getBorder().getLeftMargin();
	}

	@Override
	public float getMarginRight() {
		return layoutInfo.getBorder().getRightMargin();
	}

	@Override
	public List<Box2> getChildren() {
		// A fresh list on each call, so getContents can append to it without touching lines.
		List<Box2> result = new ArrayList<Box2>();
		result.addAll(lines);
		return result;
	}
	

	@Override
	public List<? extends Box2> getContents(){
		
		// Flattens the page: the lines first, then the children of every block in map order.
		List<Box2> result = getChildren();
		Iterator<LayoutBlock> bi = blockIterator();
		while(bi.hasNext()){
			LayoutBlock b = bi.next();
			
			result.addAll(b.getChildren());
		}
		
		return result;
	}



	@Override
	public float getMarginBottom() {
		return layoutInfo.getSpacingAfter();
	}

	@Override
	public List<Rectangle2D> getAreas() {
		return super.getAreas() ;
	}


	@Override
	public Flowable getHighlight() {

		// Null when the page has no lines; otherwise the flowable of the last line.
		if(lines.isEmpty())
			return null;
		
		return lines.get(lines.size()-1).getFlowable();
	}


	/**
	 * Non-floating blocks whose body is a TextBlock are painted first and the others after, so
	 * non-text blocks are drawn over text.
	 */
	private void renderFlow(Graphics2D g2) throws LayoutException, WordException {

		List<LayoutBlock> blockSet = new ArrayList<LayoutBlock>();
		
		Iterator<LayoutBlock> it = blockIterator();
		while(it.hasNext()){
			LayoutBlock b = it.next();
			if(!b.isFloating() && b.getBody() instanceof TextBlock)
				blockSet.add(b);
		}
		
		paintSorted(g2, blockSet);
		
		blockSet.clear();

		it = blockIterator();
		while(it.hasNext()){
			LayoutBlock b = it.next();
			if(!b.isFloating()&& !(b.getBody() instanceof TextBlock))
				blockSet.add(b);
		}
		
		paintSorted(g2, blockSet);
	}

	private void renderFloats(Graphics2D g2) throws LayoutException, WordException {

		List<LayoutBlock> blockSet = new ArrayList<LayoutBlock>();
		
		Iterator<LayoutBlock> it = blockIterator();
		while(it.hasNext()){
			LayoutBlock b = it.next();
			if(b.isFloating())
				blockSet.add(b);
		}
		
		paintSorted(g2, blockSet);
	}
	

	private void paintSorted(Graphics2D g2, List<LayoutBlock> set) throws LayoutException, WordException{
		Collections.sort(set, new Comparator<LayoutBlock>(){

			@Override
			public int compare(LayoutBlock o1, LayoutBlock o2) {
				return Double.compare(o1.getOrder(), o2.getOrder());
			}
		});
		
		for(LayoutBlock b : set){
			b.paint(g2);
		}
	}
	
	@Override
	public float getSpacing() {
		// Example: top margin 72, content 300 and bottom margin 72 give max(372, 72) = 372.
		return Math.max(layoutInfo.getBorder().getTopMargin()+getHeight2(), layoutInfo.getBorder().getBottomMargin());
	}

	@Override
	public float getOuterBottom() {
		// Reports the top edge as the outer bottom.
		return getTop();
	}
	
	
	/**
	 * The band ends at the first segment starting below top+height. Regions then run left to right
	 * between segments sorted by right, each flagged clipped or filled from the previous segment's
	 * side. A TOP_BOTTOM hit returns a single zero-width region, and a zero-width fallback keeps
	 * the result non-empty.
	 */
	@Override
	public List<Region> getLines(float height){
		List<Region> options = new ArrayList<Region>();

		List<Insets2> paths = getSegments();

		
		// get the enclosing boundary box
		Rectangle2D bbox = this.getBoundingBox();
		double top = bbox.getMinY(); 
		double maxBottom = bbox.getMaxY();
		
		for (Insets2 p : paths) {

			if(p.left<maxBottom && p.left>top+height)
				maxBottom = p.left;  // page should end right before here
		}
		
		double bottom = maxBottom; // page ends here
		double pheight= bottom-top;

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

			// Keeps segments whose span from left to left+bottom overlaps the band; the 0.01
			// margin drops those ending exactly at top.
			if(p.left<maxBottom && p.left+p.bottom>top+0.01){
				if(p.right>left){ // scooch in
					if(p.sides == LayoutBlock.FloatSide.TOP_BOTTOM){
						options.clear(); // if a full width box itersects, it clears the whole page
						Region r = new Region();
						r.bounds = new Rectangle2D.Double(left, top, 0, pheight);
						options.add(r);
						return options; 
					}
					else{
						Region r = new Region();
						r.bounds = new Rectangle2D.Double(left, top, (p.right-left), pheight);
						if(wrapLeft || p.sides == LayoutBlock.FloatSide.RIGHT_ONLY){ // previous block wants to wrap left, this one wants to wrap right
							r.clipped=true;
						}
						if(wrapMax || p.sides == LayoutBlock.FloatSide.LARGEST_SIDE_ONLY){
							r.filled=true;
						}

						options.add(r);
					}
				}
				
				// Example: box 0..400 and a segment with right 150 and top 20 yield regions 0..150
				// and, after the loop, 170..400.
				left = (float)Math.max(p.right+p.top, left);
				
				wrapLeft=p.sides == LayoutBlock.FloatSide.LEFT_ONLY;  // previous block is float right on the left side
				wrapMax=p.sides == LayoutBlock.FloatSide.LARGEST_SIDE_ONLY;  // previous block wraps on its largest side
			}
				
		}
		
		float outerRight = (float)bbox.getMaxX();
		if(left < outerRight){
			Region r = new Region();
			r.bounds = new Rectangle2D.Double(left, top, (outerRight-left), pheight);
			r.clipped=wrapLeft;
			r.filled=wrapMax;
			options.add(r);
		}
		
		if(options.isEmpty()){ // no free space left on the line
			Region r = new Region();
			r.bounds = new Rectangle2D.Double(left, top, 0, pheight);
			options.add(r);
		}
		return options;
	}
	
	@Override
	public Rectangle2D getBoundingBox(){
		
		// Local box: x from 0 to the inner width, y from getMinY to getInnerHeight.
		float innerLeft = 0;
		float innerRight = getInnerWidth();
		float innerTop = getMinY();
		float innerBottom = getInnerHeight();

		return new Rectangle2D.Float(innerLeft, innerTop, innerRight-innerLeft, innerBottom-innerTop);
		
	}

	
}
