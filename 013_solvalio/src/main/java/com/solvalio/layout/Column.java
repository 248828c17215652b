/*
 * Holds one page's laid-out content: a vertical stack of text lines, a set of layout blocks keyed
 * by TextAppender, an optional header and footer, and an optional tiled background image. Callers
 * start a batch with beginItem or registerItem and then append lines with addLine, which adds each
 * line's height to contentHeight. The height left for content is fixed at construction from the
 * page, the margins and the header and footer heights. getSpareHeight reports what remains of it.
 * paint and accept both work in layers: header, floating blocks, text lines, non-floating blocks
 * sorted by getOrder, then footer. Lines are shifted down by a top offset, and centred vertically
 * when the page asks for centre alignment.
 */
package com.solvalio.layout;

import com.solvalio.document.SourceDocument;
import com.solvalio.word.layout.OoxmlUtils;
import com.solvalio.layout.core.FlowException;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.bb.layout3.TextBlock;
import com.solvalio.layout3.ImageSource;
import com.solvalio.layout3.PageLayout;
import com.solvalio.model.style.Border;
import com.solvalio.pdf.PDFException;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Laid out content area of a page, with an optional header, footer and
 * background image.
 */
public class Column extends ContainerBox {

	// layout constraints
	private PageFlow header;
	private PageFlow footer;
	/**
	 * Painted top to bottom in insertion order; each line's height is also summed into
	 * contentHeight.
	 */
	private List<TextColumn> lines = new ArrayList<TextColumn>();
	/**
	 * Captured from the constructor's page and read by computeAvailableHeight and
	 * computeContentOffsets, while the getMargin methods read def directly.
	 */
	private Border margins;

	private PageLayout def;
	private SourceDocument document;

	// content attributes
	private float contentHeight = 0;
	/**
	 * Set once by computeAvailableHeight, and afterwards only by setMaxHeight, which clamps it at
	 * zero.
	 */
	private float availableHeight;

	/**
	 * Set by addLine and cleared by reset; isHidden returns its negation.
	 */
	private boolean nonEmpty;

	/** the background image to be placed on this column. */
	private ImageSource backgroundImage;
	private FontRenderContext frc;

	/** maps keys to layout items */
	private Map<TextAppender, LayoutBlock> itemsByKey = new HashMap<TextAppender, LayoutBlock>();
	/**
	 * Most recently registered block; clearAll marks its key before clearItems drops it.
	 */
	private LayoutBlock lastItem;
	/** keys that have been marked on this column. */
	private Set<TextAppender> markedKeys = new HashSet<TextAppender>();

	boolean enabled = false;

	private int index;
	private boolean keepTogether;
	/**
	 * Becomes true on every addLine and false on reset; canSplit returns it.
	 */
	private boolean overflow;

	/**
	 * Creates a text column. header and footers should already have been
	 * instantiated.
	 */
	public Column(PageLayout page, PageFlow header, PageFlow footer,
			ImageSource background, SourceDocument document, int index,
			boolean keepTogether) throws PDFException {
		super(0, page.getSpacingAfter(), 0, page.getSpacingBefore(), page
				.getSpacingBefore(), page.getSpacingAfter(), null);
		this.def = page;
		this.header = header;
		this.footer = footer;
		this.margins = page.getBorder();
		this.document = document;
		// Fetched once here and handed out by getFontRenderContext2.
		this.frc = document.getRenderContext().getFontRenderContext();

		// Must run after def, header, footer and margins are assigned, because
		// computeAvailableHeight reads all four.
		this.availableHeight = computeAvailableHeight();
		this.backgroundImage = background;
		this.index = index;
		this.keepTogether = keepTogether;
	}

	private void drawHeader(Graphics2D g) throws WordException {
		header.paint(g);
	}

	private void drawFooter(Graphics2D g) throws WordException {
		assert footer != null;
		footer.paint(g);
	}

	/**
	 * A negative margin fixes the offset at its absolute value; otherwise the offset is the margin
	 * or padding plus header (or footer) height, whichever is larger. Example: spacingBefore 792,
	 * top 72, topPadding 36, header 50 gives top max(72, 86) = 86; bottom -60 gives 60; result 792
	 * - 86 - 60 = 646.
	 */
	private float computeAvailableHeight() {
		float topOffset = margins.getTop();
		if (topOffset < 0f) {// header size is determined by margin
			topOffset = Math.abs(topOffset);
		} else {
			if (header != null)
				topOffset = Math.max(topOffset, margins.getTopPadding()
						+ header.getHeight2());
		}
		float bottom = margins.getBottom();
		if (bottom < 0) {// footer height is determined by margin
			bottom = Math.abs(bottom);
		} else {
			if (footer != null)
				bottom = Math.max(bottom, margins.getBottomPadding()
						+ footer.getHeight2());
		}
		// subtract all the margins
		return def.getSpacingBefore() - topOffset - bottom;
	}

	/**
	 * Returns offsets to be applied to this layout to handle alignment.
	 * 
	 * @return pair of horizontal and vertical offsets from upper left.
	 */
	private float[] computeContentOffsets() {
		// The top offset follows the same rule as computeAvailableHeight; the horizontal offset is
		// always 0.
		float topPadding = margins.getTopPadding();
		float horiz = 0;
		float topOffset = margins.getTop();
		float vert;
		if (!(topOffset < 0f) && header != null) {
			vert = Math.max(topOffset, topPadding + header.getHeight2());
		} else {// header size is determined by margin
			vert = Math.abs(topOffset);
		}

		// Example: vert 86, spacingBefore 792, bottom offset 60, contentHeight 200 gives (86 + 732
		// - 200) / 2 = 309. The content then spans 309 to 509, with its middle at 409, halfway
		// between 86 and 732.
		if (def.getPageDimensions() == OoxmlUtils.VerticalAlignment.CENTER) {
			float bottomPadding = margins.getBottomPadding();
			float bottom = margins.getBottom();
			float bottomOffset;
			if (!(bottom < 0) && footer != null) {
				bottomOffset = Math.max(bottom, bottomPadding + footer.getHeight2());
			} else {// footer height is determined by margin
				bottomOffset = Math.abs(bottom);
			}
			// center the content between the top and bottom offsets
			vert = (vert + (def.getSpacingBefore() - bottomOffset) - contentHeight) / 2f;
		}

		return new float[] { horiz, vert };
	}

	/**
	 * Draws the column content.
	 * 
	 * @param g
	 * @throws WordException
	 */
	private void drawContent(Graphics2D g) throws WordException {
		float[] position = computeContentOffsets();
		paintItems(g, position[0], position[1]);
	}

	/**
	 * Each translate moves the origin down by the previous line's height, so every line paints
	 * from its own y = 0. Restoring the saved transform keeps the floats and footer painted
	 * afterwards from being shifted.
	 */
	private void paintItems(Graphics2D g, float horiz, float vert)
			throws WordException {
		AffineTransform aft = g.getTransform();
		g.translate(0, vert);
		for (TextColumn line : lines) {
			// draw all the text on this line
			line.paint(g);
			g.translate(0, line.getHeight2());
		}
		g.setTransform(aft);
	}

	/**
	 * Visits the header, the floating items, the text lines, the non-floating
	 * items and the footer, then this column itself.
	 * 
	 * @throws WordException
	 */
	@Override
	public void accept(LayoutVisitor items) throws WordException {

		if (header != null)
			header.accept(items);

		// first the floating items
		List<LayoutBlock> items2 = new ArrayList<LayoutBlock>();
		// itemIterator walks HashMap values in no defined order, so the blocks are collected first
		// and then sorted by getOrder in accept(List, LayoutVisitor).
		for (Iterator<LayoutBlock> it = itemIterator(); it.hasNext();) {
			LayoutBlock box = (LayoutBlock) it.next();
			if (box.isFloating()) {
				items2.add(box);
			}
		}

		accept(items2, items);

		// now the text lines
		for (Iterator<TextColumn> it = lines.iterator(); it.hasNext();) {
			TextColumn box = (TextColumn) it.next();
			box.accept(items);
		}
		// now the non-floating items
		items2 = new ArrayList<LayoutBlock>();
		for (Iterator<LayoutBlock> it = itemIterator(); it.hasNext();) {
			LayoutBlock box = (LayoutBlock) it.next();
			if (!box.isFloating()) {
				items2.add(box);
			}
		}
		accept(items2, items);

		if (footer != null)
			footer.accept(items);

		// The column itself is visited only after every header, line, block and footer.
		items.visit(this);
	}

	private void accept(List<LayoutBlock> items2, LayoutVisitor items)
			throws WordException {
		// Blocks with equal getOrder keep the order they were collected in, because
		// Collections.sort is stable.
		Collections.sort(items2, new Comparator<LayoutBlock>() {

			@Override
			public int compare(LayoutBlock o1, LayoutBlock o2) {
				return Double.compare(o1.getOrder(), o2.getOrder());
			}

		});

		// now write them out
		for (LayoutBlock text : items2) {
			text.accept(items);
		}
	}

	/**
	 * Later paints cover earlier ones. The layers go background, header, floating blocks, text
	 * lines, non-floating blocks, footer, so floating blocks sit beneath the text.
	 */
	@Override
	public void paint(Graphics2D g) throws WordException {

		if (backgroundImage != null)
			drawBackground(g);

		if (header != null)
			drawHeader(g);

		drawBehind(g);

		// paint inline contents
		drawContent(g);

		// paint the remaining non-floating items
		drawFloats(g);

		if (footer != null)
			drawFooter(g);
	}

	/**
	 * Tiles from the origin across spacingAfter wide by spacingBefore high, stepping by the
	 * image's own size. Example: a 100 by 50 image over 250 by 120 draws at x 0, 100, 200 and y 0,
	 * 50, 100, nine draws in all.
	 */
	private void drawBackground(Graphics2D g) {

		Image bg = backgroundImage.getImage();
		if (bg != null) {
			float vert = def.getSpacingBefore();
			float horiz = def.getSpacingAfter();

			// tile the image over the page
			for (float offsetY = 0; offsetY < vert; offsetY += bg.getHeight(null)) {
				for (float offsetX = 0; offsetX < horiz; offsetX += bg
						.getWidth(null)) {
					g.drawImage(bg, Math.round(offsetX), Math.round(offsetY),
							null);
				}
			}
		}
	}

	/**
	 * Paints only non-floating blocks, in two sorted passes: blocks whose body is a TextBlock
	 * first, then all others, so non-text blocks end up over text blocks.
	 */
	private void drawFloats(Graphics2D g) throws WordException {
		List<LayoutBlock> items = new ArrayList<LayoutBlock>();
		// paint text blocks first
		for (Iterator<LayoutBlock> it = itemIterator(); it.hasNext();) {
			LayoutBlock item = it.next();
			if (!item.isFloating()) {

				if (item.getBody() instanceof TextBlock) {
					items.add(item);
				}
			}
		}

		paintSorted(g, items);

		// paint non text
		items.clear();
		for (Iterator<LayoutBlock> it = itemIterator(); it.hasNext();) {
			LayoutBlock box = it.next();
			if (!box.isFloating()) {
				if (!(box.getBody() instanceof TextBlock)) {
					items.add(box);
				}
			}
		}

		paintSorted(g, items);

	}

	/**
	 * Floating blocks are painted before the text lines, so the lines draw on top of them.
	 */
	private void drawBehind(Graphics2D g) throws WordException {
		List<LayoutBlock> items = new ArrayList<LayoutBlock>();
		// paint floating boxes
		for (Iterator<LayoutBlock> it = itemIterator(); it.hasNext();) {
			LayoutBlock item = it.next();
			if (item.isFloating()) {
				items.add(item);
			}
		}

		paintSorted(g, items);

	}

	private void paintSorted(final Graphics2D g, List<LayoutBlock> items)
			throws WordException {
		Collections.sort(items, new Comparator<LayoutBlock>() {

			@Override
			public int compare(LayoutBlock o1, LayoutBlock o2) {
				return Double.compare(o1.getOrder(), o2.getOrder());
			}

		});

		for (LayoutBlock box : items) {
			// A FlowException from one block prints its stack trace and the loop goes on to the
			// next block; a WordException stops painting.
			try {
				box.paint(g);
			} catch (FlowException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws a ruler down the column. Only works for regular shaped columns.
	 * 
	 * @param g
	 */
	public void drawVerticalRuler(Graphics2D g) {
		g.setColor(Color.red);
		Border margins = def.getBorder();
		float vert = margins.getTop();
		float horiz = def.getSpacingBefore() - vert - def.getBorder().getBottom();
		float horiz2 = def.getSpacingAfter();
		int size = 9;
		for (int i = 0; i <= horiz; i += size) {

			// label every other mark
			if ((i / size) % 2 == 0) {
				String marker = Float.toString(i / size * 0.125f);
				AttributedString label = new AttributedString(marker);
				label.addAttribute(TextAttribute.FONT, new Font("Arial",
						Font.PLAIN, 10));

				g.drawString(label.getIterator(), 10, i + vert);
			}
			// draw line
			g.draw(new Line2D.Float(0, i + vert, horiz2, i + vert));

		}

	}

	/**
	 * Draws a line every 18 units from the left margin, labelling even mark indices with index
	 * times 0.25; for example i = 36 gives 0.5.
	 */
	public void drawHorizontalRuler(Graphics2D g) {
		g.setColor(Color.red);
		float horiz = def.getBorder().getLeft();
		float vert = def.getSpacingAfter() - horiz - def.getBorder().getRight();
		float vert2 = def.getSpacingBefore();
		int size = 18;
		for (int i = 0; i <= vert; i += size) {
			// label every other mark
			if ((i / size) % 2 == 0) {
				String marker = Float.toString(i / size * 0.25f);
				AttributedString label = new AttributedString(marker);
				label.addAttribute(TextAttribute.FONT, new Font("Arial",
						Font.PLAIN, 10));

				g.drawString(label.getIterator(), i + horiz, 12);
			}
			// draw line
			g.draw(new Line2D.Float(i + horiz, 0, i + horiz, vert2));

		}

	}

	public SourceDocument getDocument() {
		return document;
	}

	@Override
	public float getSpareHeight() {
		// Goes negative once the lines added exceed availableHeight, for example 646 - 700 = -54.
		return availableHeight - contentHeight;

	}

	public boolean canSplit2() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return !nonEmpty;
	}

	/**
	 * Prepares column for a new batch of items to be added.
	 */
	private void reset() {
		lines.clear();
		contentHeight = 0;
		setOverflow(false);
		nonEmpty = false;
	}

	/**
	 * Existing lines are discarded before the block is registered, so the lines always belong to
	 * the current batch.
	 */
	public void beginItem(LayoutBlock box) {
		reset();

		registerItem(box);
	}

	@Override
	public float getHeight2() {
		return contentHeight;
	}

	public void addLine(TextColumn box) {
		nonEmpty = true;
		lines.add(box);

		contentHeight += box.getHeight2();
		setOverflow(true);
	}

	@Override
	public boolean isSplittable() {
		// True only while no line has been added; FlowBuilder.build counts such columns toward its
		// limit of 50 in a row.
		return lines.isEmpty();
	}

	@Override
	public boolean isKeepTogether() {
		return false;
	}

	private void flushLastItem() {
		if (lastItem != null) {
			markKey(lastItem.getKey());
		}
	}

	/**
	 * Returns true if some item's key is not contained in this column.
	 */
	public boolean allKeysResolved() {
		for (Iterator<LayoutBlock> it = itemIterator(); it.hasNext();) {
			LayoutBlock item = (LayoutBlock) it.next();
			if (!contains(item.getKey()))
				return true;
		}
		return false;
	}

	@Override
	public boolean contains(TextAppender key) {
		for (Iterator<TextColumn> it = lines.iterator(); it.hasNext();) {
			if (((TextColumn) it.next()).contains(key)) {
				return true;
			}
		}

		for (Iterator<LayoutBlock> it = itemIterator(); it.hasNext();) {
			LayoutBlock item = (LayoutBlock) it.next();
			if (item.contains(key)) {
				return true;
			}
		}
		return false;
	}

	public float getLastLineBottom() {
		if (lines.isEmpty()) {
			return 0;
		}

		return ((TextColumn) lines.get(lines.size() - 1)).getLastLineBottom();
	}

	/**
	 * flushLastItem must run before clearItems, which sets lastItem to null and would leave no key
	 * to mark.
	 */
	public void clearAll() {
		flushLastItem();

		reset();

		clearItems();

	}

	public void setMaxHeight(float maxHeight) {
		// A negative limit becomes 0; for example -5 stores 0.
		this.availableHeight = Math.max(maxHeight, 0);
	}

	public PageLayout getLastPage() {
		// Gives the section of the last line, or null when there are no lines.
		if (!lines.isEmpty())
			return ((TextColumn) lines.get(lines.size() - 1)).getSection();
		else
			return null;

	}

	/**
	 * Does nothing when there are no lines or the last line already ends a paragraph.
	 */
	public void endLine() {
		if (endsWithBreak())
			return;

		// finish last line off
		if (!lines.isEmpty()) {
			((TextColumn) lines.get(lines.size() - 1)).finishLastLine();
		}
	}

	@Override
	public FontRenderContext getFontRenderContext2() {
		return frc;
	}

	@Override
	public boolean intersects(TextAppender key) {
		return itemsByKey.containsKey(key);
	}

	@Override
	public List<Rectangle2D> getAreas() {
		// Collects the bounds of anchored blocks from this column, then the header, then the
		// footer.
		List<Rectangle2D> vects = new ArrayList<Rectangle2D>();
		for (Iterator<LayoutBlock> it = itemIterator(); it.hasNext();) {
			LayoutBlock box = (LayoutBlock) it.next();
			if (box.isAnchored())
				vects.add(box.getBounds());
		}

		if (header != null) {

			for (Iterator<LayoutBlock> it = header.blockIterator(); it.hasNext();) {
				LayoutBlock box = (LayoutBlock) it.next();
				if (box.isAnchored())
					vects.add(box.getBounds());
			}
		}
		if (footer != null) {

			for (Iterator<LayoutBlock> it = footer.blockIterator(); it.hasNext();) {
				LayoutBlock box = (LayoutBlock) it.next();
				if (box.isAnchored())
					vects.add(box.getBounds());
			}
		}

		return vects;
	}

	@Override
	public List<Insets2> getSegments() {
		// Builds one Insets2 per anchored block, from its bounds and float side, in the order
		// column, header, footer.
		List<Insets2> vects = new ArrayList<Insets2>();
		for (Iterator<LayoutBlock> it = itemIterator(); it.hasNext();) {
			LayoutBlock box = (LayoutBlock) it.next();
			if (box.isAnchored()) {
				Insets2 pair = new Insets2();
				Rectangle2D rect = box.getBounds();
				pair.right = (float) rect.getX();
				pair.left = (float) rect.getY();
				pair.top = (float) rect.getWidth();
				pair.bottom = (float) rect.getHeight();
				pair.sides = box.getFloatSide();
				vects.add(pair);
			}
		}

		if (header != null) {

			for (Iterator<LayoutBlock> it = header.blockIterator(); it.hasNext();) {
				LayoutBlock box = (LayoutBlock) it.next();
				if (box.isAnchored()) {
					Insets2 pair = new Insets2();
					Rectangle2D rect = box.getBounds();
					pair.right = (float) rect.getX();
					pair.left = (float) rect.getY();
					pair.top = (float) rect.getWidth();
					pair.bottom = (float) rect.getHeight();
					pair.sides = box.getFloatSide();
					vects.add(pair);
				}
			}
		}
		if (footer != null) {

			for (Iterator<LayoutBlock> it = footer.blockIterator(); it.hasNext();) {
				LayoutBlock box = (LayoutBlock) it.next();
				if (box.isAnchored()) {
					Insets2 pair = new Insets2();
					Rectangle2D rect = box.getBounds();
					pair.right = (float) rect.getX();
					pair.left = (float) rect.getY();
					pair.top = (float) rect.getWidth();
					pair.bottom = (float) rect.getHeight();
					pair.sides = box.getFloatSide();
					vects.add(pair);
				}
			}
		}
		return vects;
	}

	public Iterator<LayoutBlock> itemIterator() {
		// The values of itemsByKey in HashMap order; the painting and visiting callers sort the
		// blocks by getOrder themselves.
		return itemsByKey.values().iterator();
	}

	public double getOffset() {
		return 0;
	}

	@Override
	public boolean encloses(TextAppender key) {
		return markedKeys.contains(key);
	}

	@Override
	public float getMarginLeft() {
		return def.getBorder().getLeft();
	}

	@Override
	public float getMarginRight() {
		return def.getBorder().getRight();
	}

	@Override
	public float getMarginBottom() {
		return def.getSpacingAfter();
	}

	public int getIndex() {
		return index;
	}

	public PageLayout getPage() {
		return def;
	}

	/**
	 * @return the document
	 */
	public SourceDocument getSourceDocument() {
		return document;
	}

	public void registerItem(LayoutBlock box) {
		itemsByKey.put(box.getKey(), box);
		lastItem = box;
	}

	@Override
	public float getSpacing() {
		return def.getBorder().getTop();
	}

	public void setOverflow(boolean overflow) {
		this.overflow = overflow;
	}

	@Override
	public float getMarginTop() {
		return def.getSpacingBefore();
	}

	@Override
	public boolean canSplit() {
		// True from the first addLine until the next reset.
		return overflow;
	}

	@Override
	public Rectangle2D getClip() {
		return null;
	}

	@Override
	public float getBottomBound() {
		// Content top plus content height: 309 + 200 = 509 in the centred example, 86 + 200 = 286
		// without centring.
		float[] offsets = computeContentOffsets();
		return offsets[1] + contentHeight;
	}

	public void validate(Box2 box) throws FlowException {
	}

	@Override
	public String toString() {
		return null;
	}

	@Override
	public float getPaddedRight() {
		return 0;
	}

	@Override
	public float getPaddedTop() {
		return 0;
	}

	@Override
	public List<Box2> getChildren() {
		List<Box2> list = new ArrayList<Box2>();
		list.add(header);
		list.add(footer);
		list.addAll(lines);

		return list;
	}

	@Override
	public List<? extends Box2> getContents() {
		// Appends the children of every registered block after the header, footer and lines.
		List<Box2> list = getChildren();
		for (Iterator<LayoutBlock> it = itemIterator(); it.hasNext();) {
			LayoutBlock item = it.next();
			list.addAll(item.getChildren());
		}
		return list;
	}

	public boolean endsWithBreak() {
		if (!lines.isEmpty()) {
			return lines.get(lines.size() - 1).endsParagraph();
		}
		return false;
	}

	public boolean hasContentHeight() {
		// False for zero, and also for a negative contentHeight.
		if (contentHeight > 0) {
			return true;
		}
		return false;
	}

	public void markKey(TextAppender key) {
		markedKeys.add(key);
	}

	public boolean isKeepTogether2() {
		return this.keepTogether;
	}

	/**
	 * Only def changes; margins and availableHeight keep the values derived from the constructor's
	 * page.
	 */
	public void setPage(PageLayout page1) {
		this.def = page1;
	}

	/**
	 * Leaves markedKeys untouched, so encloses still answers for keys marked earlier.
	 */
	public void clearItems() {
		itemsByKey.clear();
		lastItem = null;
	}
}
