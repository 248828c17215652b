/*
 * Holds the imposition settings and turns a source PDF document into a new document whose sheets
 * each carry several source pages. createLayout picks a SheetLayout from the layout type, the
 * binding type and the flip setting. imposeDocument builds that layout from the source page count
 * and imposes every sheet through buildPages. For each cell, buildPages computes an
 * AffineTransform and places the page through PageHelper, passing one shared object map that
 * copyOptionalContent reuses at the end. Length settings are in the chosen units and are turned
 * into points through UnitConverter at each use, and page sizes are always taken from the first
 * source page.
 */
package com.solvalio.booklet;

import com.solvalio.core.DocumentHelper;
import com.solvalio.core.PageHelper;
import com.solvalio.core.PdfDocument;
import com.solvalio.core.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.loader.AnnotRect;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.support.UnitConverter;
import com.solvalio.logging.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * All settings are plain mutable fields read at imposition time, so a change between calls affects
 * the next result; copy duplicates every one of them.
 */
public class BookletImposer {
	/**
	 * Layout type values, matched in createLayout through ColorUtil.isEqual.
	 */
	public final static String TWO_UP_BOOKLET = "TwoUpBooklet"; //$NON-NLS-1$
	public final static String FOUR_UP_BOOKLET = "FourUpBooklet"; //$NON-NLS-1$
	public final static String EIGHT_UP_BOOKLET = "EightUpBooklet"; //$NON-NLS-1$
	public final static String CUT_STACKS = "CutStacks"; //$NON-NLS-1$
	public final static String SEQUENTIAL = "Sequential"; //$NON-NLS-1$
	public final static String STEP_REPEAT = "StepRepeat"; //$NON-NLS-1$
	
	/**
	 * Only SADDLE_STITCHING is tested; any other binding value selects the perfect-binding
	 * layouts, which also receive the stack size.
	 */
	public final static String SADDLE_STITCHING = "SaddleStitching"; //$NON-NLS-1$
	public final static String PERFECT_BINDING = "PerfectBinding"; //$NON-NLS-1$
	
	/**
	 * Orientation is read only when a named page size, not "Custom", fixes the sheet size.
	 */
	public final static String LANDSCAPE = "Landscape"; //$NON-NLS-1$
	public final static String PORTRAIT = "Portrait"; //$NON-NLS-1$
	
	/**
	 * Read only for the two-up booklet; any value other than BOOKLET_LEFT gives the right sheet
	 * side.
	 */
	public final static String BOOKLET_LEFT = "BookletLeft"; //$NON-NLS-1$
	public final static String BOOKLET_RIGHT = "BookletRight"; //$NON-NLS-1$
	
	/**
	 * Only AUTO_SIZE_MEDIA is compared; any other size mode falls through to the custom or named
	 * page size.
	 */
	public final static String AUTO_SIZE_MEDIA = "AutoSizeMedia"; //$NON-NLS-1$
	public final static String FIT_TO_MEDIA = "FitToMedia"; //$NON-NLS-1$
	
	/**
	 * Columns and rows reach only the cut-stack, sequential and step-repeat layouts; the booklet
	 * layouts supply their own grid.
	 */
	private String layoutType = TWO_UP_BOOKLET;
	private int columns = 1;
	private int rows = 1;
	
	private String bindingType = SADDLE_STITCHING;
	private int stackSize = 1;
	private String bookletSide = BOOKLET_LEFT;
	
	/**
	 * Unit name passed to UnitConverter.getPointsPerUnit; gutters, spine width, stack offset,
	 * margins and custom sizes are all in these units.
	 */
	private String units = "Inches"; //$NON-NLS-1$
	private double horizontalGutter = 0;
	private double verticalGutter = 0;
	/**
	 * Applied only to the eight-up layouts, through computeSpineOffset.
	 */
	private double spineWidth = 0;
	
	/**
	 * Converted to points and handed to the folded layouts' cell and column shift methods.
	 */
	private double stackOffset = 0;
	/**
	 * Selects the alternate variant of the cut-stack and sequential layouts.
	 */
	private boolean flipAlternate = false;
	
	private String sizeMode = AUTO_SIZE_MEDIA;
	/**
	 * "Custom" uses customWidth and customHeight; any other name is looked up in PageSizes.
	 */
	private String pageSize = "Custom"; //$NON-NLS-1$
	private String orientation = LANDSCAPE;
	private double customWidth = 11;
	private double customHeight = 8.5;
	/**
	 * When set, a page whose orientation differs from its cell's is given a quarter turn.
	 */
	private boolean autoRotate = false;
	
	/**
	 * When set, the page grid is scaled to the sheet and each page is scaled to its cell.
	 */
	private boolean shrinkToFit = true;
	private double marginLeft = 0;
	private double marginRight = 0;
	private double marginTop = 0;
	private double marginBottom = 0;
	
	private boolean drawCutLines = false;
	private boolean drawContentBounds = false;
	private boolean drawCropMarks = false;
	private boolean reversePageOrder = false;
	
	private boolean drawPageLabels = false;
	
	public BookletImposer() {
		
	}
	
	public String getLayoutType() {
		return layoutType;
	}
	
	/**
	 * createLayout returns null for a value that matches none of the layout constants.
	 */
	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}
	
	public int getColumns() {
		return columns;
	}
	
	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	public int getRows() {
		return rows;
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}
	
	public String getBindingType() {
		return bindingType;
	}
	
	public void setBindingType(String bindingType) {
		this.bindingType = bindingType;
	}
	
	public int getStackSize() {
		return stackSize;
	}
	
	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}
	
	public String getBookletSide() {
		return bookletSide;
	}
	
	public void setBookletSide(String bookletSide) {
		this.bookletSide = bookletSide;
	}
	
	public String getUnits() {
		return units;
	}
	
	public void setUnits(String units) {
		this.units = units;
	}
	
	public double getHorizontalGutter() {
		return horizontalGutter;		
	}
	
	public void setHorizontalGutter(double gutter) {
		horizontalGutter = gutter;
	}
	
	public double getVerticalGutter() {
		return verticalGutter;
	}
	
	public void setVerticalGutter(double verticalGutter) {
		this.verticalGutter = verticalGutter;
	}
	
	public double getSpineWidth() {
		return spineWidth;
	}
	
	public void setSpineWidth(double spineWidth) {
		this.spineWidth = spineWidth;
	}
	
	public double getStackOffset() {
		return stackOffset;
	}
	
	public void setStackOffset(double stackOffset) {
		this.stackOffset = stackOffset;
	}
	
	public boolean isFlipAlternate() {
		return flipAlternate;
	}
	
	public void setFlipAlternate(boolean flipAlternate) {
		this.flipAlternate = flipAlternate;
	}
	
	public String getSizeMode() {
		return sizeMode;
	}
	
	public void setSizeMode(String sizeMode) {
		this.sizeMode = sizeMode;
	}
	
	public String getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	
	public String getOrientation() {
		return orientation;
	}
	
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	
	public double getCustomWidth() {
		return customWidth;
	}
	
	public void setCustomWidth(double customWidth) {
		this.customWidth = customWidth;
	}
	
	public double getCustomHeight() {
		return customHeight;
	}
	
	public void setCustomHeight(double customHeight) {
		this.customHeight = customHeight;
	}
	
	public boolean isAutoRotate() {
		return autoRotate;
	}
	
	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}
	
	public boolean isShrinkToFit() {
		return shrinkToFit;
	}
	
	public void setShrinkToFit(boolean shrinkToFit) {
		this.shrinkToFit = shrinkToFit;
	}
	
	public double getMarginLeft() {
		return marginLeft;
	}
	
	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}
	
	public double getMarginRight() {
		return marginRight;
	}
	
	public void setMarginRight(double marginRight) {
		this.marginRight = marginRight;
	}
	
	public double getMarginTop() {
		return marginTop;
	}
	
	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}
	
	public double getMarginBottom() {
		return marginBottom;
	}
	
	public void setMarginBottom(double marginBottom) {
		this.marginBottom = marginBottom;
	}
	
	public boolean isDrawCutLines() {
		return drawCutLines;
	}
	
	public void setDrawCutLines(boolean drawCutLines) {
		this.drawCutLines = drawCutLines;
	}
	
	public boolean isDrawContentBounds() {
		return drawContentBounds;
	}
	
	public void setDrawContentBounds(boolean drawContentBounds) {
		this.drawContentBounds = drawContentBounds;
	}
	
	public boolean isDrawCropMarks() {
		return drawCropMarks;
	}
	
	public void setDrawCropMarks(boolean drawCropMarks) {
		this.drawCropMarks = drawCropMarks;
	}
	
	public boolean isReversePageOrder() {
		return reversePageOrder;
	}
	
	public void setReversePageOrder(boolean reverse) {
		reversePageOrder = reverse;
	}
	
	public boolean isDrawPageLabels() {
		return drawPageLabels;
	}
	
	public void setDrawPageLabels(boolean drawPageLabels) {
		this.drawPageLabels = drawPageLabels;
	}
	
	/**
	 * Chooses the layout class by layout type, then by binding type or flip setting, and passes
	 * sheets to its constructor; imposeDocument passes the source page count here. Returns null
	 * when no layout constant matches.
	 */
	public SheetLayout createLayout(int sheets) {
		SheetLayout layout = null;
		int columnCount = getColumns();
		int rowCount = getRows();
		
		if (ColorUtil.isEqual(getLayoutType(), TWO_UP_BOOKLET)) {
			// The sheet side matters only to the two-up layouts, which are the only ones cast to
			// FoldedSheetLayout here.
			FoldedSheetLayout.SheetSide sheetSide = ColorUtil.isEqual(getBookletSide(), BOOKLET_LEFT) ? FoldedSheetLayout.SheetSide.LEFT : FoldedSheetLayout.SheetSide.RIGHT;
			
			if (ColorUtil.isEqual(getBindingType(), SADDLE_STITCHING)) {
				layout = new TwoUpSaddleLayout(sheets);
				((FoldedSheetLayout)layout).setSheetSide(sheetSide);
			} else {
				layout = new TwoUpPerfectLayout(sheets, getStackSize());
				((FoldedSheetLayout)layout).setSheetSide(sheetSide);
			}
		} else if (ColorUtil.isEqual(getLayoutType(), FOUR_UP_BOOKLET)) {
			if (ColorUtil.isEqual(getBindingType(), SADDLE_STITCHING)) {
				layout = new FourUpSaddleLayout(sheets);
			} else {
				layout = new FourUpPerfectLayout(sheets, getStackSize());
			}
		} else if (ColorUtil.isEqual(getLayoutType(), EIGHT_UP_BOOKLET)) {
			if (ColorUtil.isEqual(getBindingType(), SADDLE_STITCHING)) {
				layout = new EightUpSaddleLayout(sheets);
			} else {
				layout = new EightUpPerfectLayout(sheets, getStackSize());
			}
		} else if (ColorUtil.isEqual(getLayoutType(), CUT_STACKS)) {
			if (isFlipAlternate()) {
				layout = new CutStacksAlternateLayout(sheets, columnCount, rowCount);
			} else {
				layout = new CutStacksLayout(sheets, columnCount, rowCount);
			}
		} else if (ColorUtil.isEqual(getLayoutType(), SEQUENTIAL)) {
			if (isFlipAlternate()) {
				layout = new SequentialAlternateLayout(sheets, columnCount, rowCount);
			} else {
				layout = new SequentialLayout(sheets, columnCount, rowCount);
			}
		} else if (ColorUtil.isEqual(getLayoutType(), STEP_REPEAT)) {
			// Step repeat has a single variant, so flipAlternate is not consulted.
			layout = new StepRepeatLayout(sheets, columnCount, rowCount);
		}
		
		return layout;
	}

	/**
	 * Imposes sheets from index 0 up to, but not including, the layout's sheet count.
	 */
	public PdfDocument imposeDocument(PdfDocument document) throws PDFException {
		SheetLayout layout = createLayout(document.getPageCount());
		return buildPages(document, layout, 0, layout.getSheetCount());
	}
	
	/**
	 * Imposes sheets startIndex up to endIndex (exclusive) into a new document. Each sheet's cells
	 * come from layout.getCells in row-major order, and null cells leave their slot blank. Marks
	 * and labels are drawn through fresh Graphics2D objects from the new page.
	 */
	public PdfDocument buildPages(PdfDocument document, SheetLayout layout, int startIndex, int endIndex) throws PDFException {
		PdfDocument newDocument = new PdfDocument();
		
		// Computed once, so every sheet in the output has the same size.
		Rectangle2D sheetBounds = computeSheetBounds(layout, document);
		
		// Shared by every placePage call and then by copyOptionalContent, so both work from one
		// mapping of source objects to references in the new document.
		Hashtable<PdfObject, PdfReference> objectMap = new Hashtable<PdfObject, PdfReference>();
		for (int i = startIndex; i < endIndex; i++) {
			SheetCell[] cells = layout.getCells(i);
			PdfPage newPage = newDocument.appendNewPage(sheetBounds.getWidth(), sheetBounds.getHeight());
			// Registration marks are positioned from the margin-reduced sheet bounds and drawn
			// before any page is placed.
			if (isDrawCropMarks()) {
				Graphics2D g2d = newPage.createGraphics();
				drawCropMarks(applyMargins(sheetBounds), sheetBounds, g2d);
			}
			if (isDrawPageLabels()) {
				// The label receives i + 1, the one-based sheet number rather than a source page
				// number.
				drawPageLabel(newPage.createGraphics(), applyMargins(newPage.getMediaBox()), document, i + 1);
			}
			
			Area sheetContentArea = new Area();
			GeneralPath cutLines = new GeneralPath();
			GeneralPath sheetContentBounds = new GeneralPath();
			
			Dimension gridSize = layout.getGridSize();
			for (int y = 0; y < gridSize.getHeight(); y++) {
				for (int x = 0; x < gridSize.getWidth(); x++) {
					// Row-major index: in a 2 by 2 grid, cell (x=1, y=1) is entry 1 + 1*2 = 3.
					SheetCell cell = cells[x + y * (int)gridSize.getWidth()];
					
					if (cell != null) {
						// Cell page numbers are one-based.
						PdfPage page = (PdfPage)document.getPage(cell.getPageNumber() - 1);
						
						AffineTransform at;
						// The eight-up layouts position each cell within one quadrant of the sheet
						// instead of across the full grid.
						if ((layout instanceof EightUpPerfectLayout) || (layout instanceof EightUpSaddleLayout)) {
							at = computeStepCellTransform(document, page, x, y, layout, cell);
						} else {
							at = computeCellTransform(document, page, x, y, layout, cell);
						}
						
						// Collects the placed crop boxes so the cut-mark clip below can leave
						// these regions free of marks.
						sheetContentArea.add(new Area(at.createTransformedShape(page.getCropBox()).getBounds2D()));
						PageHelper.placePage(newPage, page, page.getTrimBox(), at, objectMap);
						
						
						// A red outline is added only when the trim box differs from the media box
						// and lies inside it, so pages without a separate trim area get none.
						if (isDrawContentBounds() && !page.getTrimBox().equals(page.getMediaBox()) && page.getMediaBox().contains(page.getTrimBox())) {
							Rectangle2D cropRect = getRotatedBounds(page, page.getTrimBox());
							sheetContentBounds.append(at.createTransformedShape(cropRect).getBounds(), false);
						}
						
						// Cut marks for all cells are gathered first and drawn once after the
						// loop.
						if (isDrawCutLines()) {
							cutLines.append(buildCellCutMarks(document, x, y, layout, cell), false);
						}
					}
				}
			}
			
			// Drawn after the pages have been placed, so the outlines lie on top of the page
			// content.
			if (isDrawContentBounds()) {
				Graphics2D g2d = newPage.createGraphics();
				
				g2d.setColor(Color.red);
				g2d.draw(sheetContentBounds);
			}
			
			if (isDrawCutLines()) {
				Graphics2D g2d = newPage.createGraphics();
				
				// cut marks are only drawn outside the area covered by the placed pages
				Rectangle2D bounds = computeSheetBounds(layout, document);
				// Clip is the whole sheet minus the placed-page bounds grown by 5 points on each
				// side. For content spanning 36..756 horizontally, marks are hidden between 31 and
				// 761.
				Area clipArea = new Area(bounds);
				
				Area contentArea = new Area(inflateRectangle(sheetContentArea.getBounds2D(), 5));
				clipArea.subtract(contentArea);
				g2d.clip(clipArea);
				
				g2d.setColor(Color.black);
				g2d.draw(cutLines);
			}
		}
		
		copyOptionalContent(document, newDocument, objectMap);

		return newDocument;		
	}
	
	/**
	 * Returns the sheet rectangle, always at origin (0, 0). In auto-size mode the sheet is the
	 * grid of first-page sizes plus margins, gutters and spine; otherwise it is the custom size
	 * converted to points or the named size from PageSizes.
	 */
	public Rectangle2D computeSheetBounds(SheetLayout layout, PdfDocument document) {
		double width;
		double height;
		double x = 0;
		double y = 0;
		
		if (ColorUtil.isEqual(getSizeMode(), AUTO_SIZE_MEDIA)) {
			Dimension gridSize = layout.getGridSize();
			Rectangle2D sourceBounds = getSourcePageBounds(document);
			
			// Truncated to whole points; for a 612 by 792 page on a 2 by 1 grid this gives 1224 by
			// 792.
			int originalWidth = (int)(sourceBounds.getWidth() * gridSize.getWidth());
			int originalHeight = (int)(sourceBounds.getHeight() * gridSize.getHeight());
			
			double w_unit = UnitConverter.getPointsPerUnit(getUnits());
			double left = getMarginLeft() * w_unit;
			double right = getMarginRight() * w_unit;
			double top = getMarginTop() * w_unit;
			double bottom = getMarginBottom() * w_unit;
			
			// A grid with n columns has n - 1 gaps between them, and likewise for rows.
			double hGutter = scaledHorizontalGutter() * (layout.getGridSize().getWidth() - 1);
			double vGutter = scaledVerticalGutter() * (layout.getGridSize().getHeight() - 1);
			
			double spineWidth = 0;
			// Folded layouts replace the plain gutter total with one gutter per layout gutter and
			// add twice the column-0 shift per gutter. If the units give 72 points per unit, a
			// gutter of 0.25 with two gutters adds 36 points.
			if (layout instanceof FoldedSheetLayout) {
				spineWidth = computeIndexOffset(0, layout) * ((FoldedSheetLayout)layout).getGutterCount() * 2;
				hGutter = scaledHorizontalGutter() * ((FoldedSheetLayout)layout).getGutterCount();
			}
			
			width = originalWidth + left + right + hGutter + spineWidth + computeSpineOffset(layout);
			height = originalHeight + top + bottom + vGutter;
		} else if (ColorUtil.isEqual(getPageSize(), "Custom")) { //$NON-NLS-1$
			double w_unit = UnitConverter.getPointsPerUnit(getUnits());
			width = getCustomWidth() * w_unit;
			height = getCustomHeight() * w_unit;
		} else {
			// PageSizes.getDimension receives 1 for landscape and 0 for any other orientation.
			int landscape = ColorUtil.isEqual(getOrientation(), LANDSCAPE) ? 1 : 0;
			Dimension dim = PageSizes.getDimension(getPageSize(), landscape);
			width = dim.getWidth();
			height = dim.getHeight();
		}
		
		Rectangle2D bounds = new Rectangle2D.Double(x, y, width, height);
		return bounds;
	}
	
	/**
	 * Uses the margin-reduced sheet and the layout's own grid; the eight-up path calls the longer
	 * overload with a quadrant and a 2 by 1 grid instead.
	 */
	private AffineTransform computeCellTransform(PdfDocument document, PdfPage page, int x, int y, SheetLayout layout, SheetCell cell) {
		Dimension gridSize = layout.getGridSize();
		Rectangle2D sheetBounds = applyMargins(computeSheetBounds(layout, document));
		return computeCellTransform(document, page, x, y, layout, cell, sheetBounds, gridSize);
	}
	
	/**
	 * Fits the whole page grid into sheetBounds and centres it, then places cell (x, y) and shifts
	 * it by the gutters. It then optionally turns the page by 180 degrees or a quarter turn and
	 * scales it into the cell. Finally it shifts the page by its crop-box offset. The transform
	 * maps source page space onto the sheet.
	 */
	private AffineTransform computeCellTransform(PdfDocument document, PdfPage page, int x, int y, SheetLayout layout, SheetCell cell, Rectangle2D sheetBounds, Dimension gridSize) {
		Rectangle2D sourceBounds = getSourcePageBounds(document);
		
		double pWidth = sourceBounds.getWidth() * gridSize.getWidth();
		double pHeight = sourceBounds.getHeight() * gridSize.getHeight();
		
		// The folded layout's shift for this cell is applied on both sides, hence the factor of 2.
		double hGutter = scaledHorizontalGutter() + computeCellOffset(cell, layout) * 2;
		double vGutter = scaledVerticalGutter();
		
		double spineWidth = scaledHorizontalGutter() + computeIndexOffset(0, layout) * 2;
		// Uniform scale from the tighter direction; for a 1224 by 792 sheet, zero gutters, and a 2
		// by 1 grid of 612 by 792 pages, both ratios are 1, giving a scale of 1.
		double scale = Math.min(
				(sheetBounds.getWidth() - spineWidth * (gridSize.getWidth() - 1)) / (sourceBounds.getWidth() * gridSize.getWidth()),
				(sheetBounds.getHeight() - vGutter * (gridSize.getHeight() - 1)) / (sourceBounds.getHeight() * gridSize.getHeight()));
		
		
		// Without shrinking, the grid keeps its natural size, and the centring margins below
		// become negative when it is larger than the sheet.
		if (isShrinkToFit()) {
			pWidth *= scale;
			pHeight *= scale;
		}
		
		
		double horizontalMargin = (sheetBounds.getWidth() - pWidth) / 2;
		double verticalMargin = (sheetBounds.getHeight() - pHeight) / 2;
		
		double cellWidth = pWidth / gridSize.getWidth();
		double cellHeight = pHeight / gridSize.getHeight();
		
		double tx = sheetBounds.getX() + horizontalMargin + cellWidth * x;
		double ty = sheetBounds.getY() + verticalMargin + cellHeight * y;
		
		// spread the gutters symmetrically around the center of the grid
		tx += hGutter * (((gridSize.getWidth() + 1) / 2) - (x + 1)) * -1;
		// Since Dimension returns doubles, a two-column grid gives (3/2) = 1.5: column 0 moves by
		// -0.5 gutter and column 1 by +0.5, so the gap centres on the sheet.
		ty += vGutter * (((gridSize.getHeight() + 1) / 2) - (y + 1)) * -1;
		
		double pageRotatedWidth = getRotatedWidth(page);
		double pageRotatedHeight = getRotatedHeight(page);
		
		AffineTransform at = new AffineTransform();
		at.translate(tx, ty);
						
		// Rotating about the cell origin swings the page outside the cell, so translating back by
		// the cell size brings it back to the same slot.
		if (cell.getRotation() == 180) {
			at.rotate(Math.toRadians(180));
			at.translate(-cellWidth, -cellHeight);
		}

		// turn the page when its orientation differs from the cell's
		if (isAutoRotate() && cellWidth != cellHeight && pageRotatedWidth != pageRotatedHeight) {
			// The XOR is true when exactly one of the cell and the page is taller than it is wide.
			if ((cellHeight > cellWidth) ^ (pageRotatedHeight > pageRotatedWidth)) {
				at.rotate(-Math.PI / 2);
				// Moves the turned page back into the cell, since the quarter turn alone leaves it
				// outside.
				at.translate(-cellHeight, 0);
				
				// After a quarter turn, the fit below uses the display dimensions instead of the
				// crop-box ones, swapped because the page's width now lies along the cell's height.
				pageRotatedWidth = ColorUtil.getDisplayHeight(page);
				pageRotatedHeight = ColorUtil.getDisplayWidth(page);
			}
		}
		
		if (isShrinkToFit()) {
			// Fits the page inside the cell on both axes; a 595 by 842 page in a 612 by 792 cell
			// gives min(1.029, 0.941) = 0.941. Math.max keeps the factor from going below 0.
			double pageScale = Math.max(Math.min((cellWidth / pageRotatedWidth), cellHeight / pageRotatedHeight), 0);
			at.scale(pageScale, pageScale);
		}
		
		// Moves the crop box's corner to the cell origin so only the visible area lands in the
		// cell.
		Point2D pageOffset = computeRotationOffset(page);
		at.translate(-pageOffset.getX(), -pageOffset.getY());
		
		return at;
	}
	
	/**
	 * Measures where the crop box sits in the media box for the page's rotation, counting the
	 * vertical offset down from the media box top. Checks run in order 0, multiples of 270, of
	 * 180, then of 90, so 270 takes the second branch and 180 the third. A rotation matching none
	 * of the checks gives offset (0, 0).
	 */
	private Point2D computeRotationOffset(PdfPage page) {
		Rectangle2D pageBounds = page.getCropBox();
		Rectangle2D pageRotatedBounds = page.getMediaBox();
		
		double xOffset = 0;
		double yOffset = 0;
		if (page.getRotation() == 0) {
			xOffset = pageBounds.getX();
			yOffset = pageRotatedBounds.getHeight() - (pageBounds.getY() + pageBounds.getHeight());
		} else if (page.getRotation() % 270 == 0) {
			xOffset = pageRotatedBounds.getHeight() - (pageBounds.getY() + pageBounds.getHeight());
			yOffset = pageRotatedBounds.getWidth() - (pageBounds.getX() + pageBounds.getWidth());
		} else if (page.getRotation() % 180 == 0) {
			xOffset = pageRotatedBounds.getWidth() - (pageBounds.getX() + pageBounds.getWidth());
			yOffset = pageBounds.getY();
		} else if (page.getRotation() % 90 == 0) {
			xOffset = pageBounds.getY();
			yOffset = pageBounds.getX();
		}
		
		return new Point2D.Double(xOffset, yOffset);
	}
	
	/**
	 * Only folded layouts shift individual cells; every other layout gets 0.
	 */
	private double computeCellOffset(SheetCell cell, SheetLayout layout) {
		if (layout instanceof FoldedSheetLayout) {
			double w_unit = UnitConverter.getPointsPerUnit(getUnits());
			double offset = getStackOffset() * w_unit;
			return ((FoldedSheetLayout)layout).getCellShift(cell, offset);
		}
		
		return 0;
	}
	
	/**
	 * Callers pass index 0, so the column-0 shift is used for all columns.
	 */
	private double computeIndexOffset(int index, SheetLayout layout) {
		if (layout instanceof FoldedSheetLayout) {
			double w_unit = UnitConverter.getPointsPerUnit(getUnits());
			double offset = getStackOffset() * w_unit;
			return ((FoldedSheetLayout)layout).getColumnShift(index, offset);
		}
		
		return 0;
	}
	
	/**
	 * The extra spine width applies only to the eight-up layouts and is 0 otherwise.
	 */
	private double computeSpineOffset(SheetLayout layout) {
		if ((layout instanceof EightUpPerfectLayout) || (layout instanceof EightUpSaddleLayout)) {
			double w_unit = UnitConverter.getPointsPerUnit(getUnits());
			return getSpineWidth() * w_unit;
		}
		
		return 0;
	}
	
	private double scaledHorizontalGutter() {
		double w_unit = UnitConverter.getPointsPerUnit(getUnits());
		return getHorizontalGutter() * w_unit;
	}
	
	private double scaledVerticalGutter() {
		double w_unit = UnitConverter.getPointsPerUnit(getUnits());
		return getVerticalGutter() * w_unit;
	}

	/**
	 * Only page 0 is measured, so pages of other sizes are still fitted into cells sized from the
	 * first page.
	 */
	private Rectangle2D getSourcePageBounds(PdfDocument document) {
		PdfPage page = (PdfPage)document.getPage(0);
		Rectangle2D sourceBounds = new Rectangle2D.Double(0, 0, getRotatedWidth(page), getRotatedHeight(page));
		return sourceBounds;
	}
	
	/**
	 * Shrinks the box by the four margins converted to points; with 72-point margins, a 612 by 792
	 * box becomes (72, 72, 468, 648).
	 */
	private Rectangle2D applyMargins(Rectangle2D baseMediaBox) {
		double w_unit = UnitConverter.getPointsPerUnit(getUnits());
		double left = getMarginLeft() * w_unit;
		double right = getMarginRight() * w_unit;
		double top = getMarginTop() * w_unit;
		double bottom = getMarginBottom() * w_unit;

		double x = baseMediaBox.getX() + left;
		double y = baseMediaBox.getY() + top;
		
		double width = baseMediaBox.getWidth() - right - left;
		double height = baseMediaBox.getHeight() - bottom - top;
		
		return new Rectangle2D.Double(x, y, width, height);
	}
	
	/**
	 * For quarter turns the width and height are swapped, keeping the same origin.
	 */
	private Rectangle2D getRotatedBounds(PdfPage page, Rectangle2D bounds) {
		if (page.getRotation() % 180 == 0) {
			return bounds;
		}
		
		return new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getHeight(), bounds.getWidth());
	}
	
	/**
	 * Treats the eight-up sheet as four quadrants, each a two-column, one-row grid; x % 2 picks
	 * the column within the quadrant, and the row is always 0.
	 */
	private AffineTransform computeStepCellTransform(PdfDocument document, PdfPage page, int x, int y, SheetLayout layout, SheetCell cell) {		
		Rectangle2D sheetBounds = computeSheetCellBounds(document, page, x, y, layout, cell);
		return computeCellTransform(document, page, x % 2, 0, layout, cell, sheetBounds, new Dimension(2, 1));
	}
	
	/**
	 * Returns the quadrant of the margin-reduced sheet that holds cell (x, y): columns above 1
	 * take the right half, and rows above 0 take the bottom half. The block is sized as four
	 * source widths by two source heights, plus the spines.
	 */
	private Rectangle2D computeSheetCellBounds(PdfDocument document, PdfPage page, int x, int y, SheetLayout layout, SheetCell cell) {
		Rectangle2D sourceBounds = getSourcePageBounds(document);
		Rectangle2D sheetBounds = applyMargins(computeSheetBounds(layout, document));
		
		double cellSpineWidth = scaledHorizontalGutter() + computeIndexOffset(0, layout) * 2;
		double fullSpineWidth = computeSpineOffset(layout);
		double vGutter = scaledVerticalGutter();
		
		// Two cell spines and the full spine are removed from the width before dividing among four
		// page widths; the single vertical gutter is removed from the height before dividing
		// between two.
		double xScale = (sheetBounds.getWidth() - cellSpineWidth * 2 - fullSpineWidth) / (sourceBounds.getWidth() * 4);
		double yScale = (sheetBounds.getHeight() - vGutter) / (sourceBounds.getHeight() * 2);

		double scale = 1;
		if (isShrinkToFit()) {
			scale = Math.min(xScale, yScale);
		}
		
		double cellBoundsWidth = sourceBounds.getWidth() * 4 * scale + cellSpineWidth * 2;
		double cellBoundsHeight = sourceBounds.getHeight() * 2 * scale;
		
		double x0 = sheetBounds.getX();
		double y0 = sheetBounds.getY();
		
		// Despite its name, this holds the left edge of the block after centring it on the sheet,
		// and the next line holds its top edge.
		double totalCellWidth = x0 + (sheetBounds.getWidth() - cellBoundsWidth) / 2;
		double totalCellHeight = y0 + (sheetBounds.getHeight() - cellBoundsHeight) / 2;
		
		double cellY;
		// The lower quadrants start half a gutter below the block's middle, while the upper ones
		// move up by half a gutter, so the gutter separates the two rows.
		if (y > 0) {
			cellY = totalCellHeight + cellBoundsHeight / 2 + vGutter / 2;
		} else {
			cellY = totalCellHeight - vGutter / 2;
		}

		double cellX;
		if (x > 1) {
			cellX = totalCellWidth + cellBoundsWidth / 2 + fullSpineWidth / 2;
		} else {
			cellX = totalCellWidth - fullSpineWidth / 2;
		}
		
		// Each quadrant is half the block wide and half the block high.
		return new Rectangle2D.Double(cellX, cellY, cellBoundsWidth / 2, cellBoundsHeight / 2);
	}
	
	/**
	 * Recomputes the placement transform used by buildPages for this cell, adds the page's
	 * rotation when it is not a multiple of 360, and puts corner marks around the bounding box of
	 * the mapped crop box.
	 */
	private GeneralPath buildCellCutMarks(PdfDocument document, int x, int y, SheetLayout layout, SheetCell cell) {
		PdfPage page = document.getPdfPage(cell.getPageNumber() - 1);
		
		AffineTransform cellTransform;
		if ((layout instanceof EightUpPerfectLayout) || (layout instanceof EightUpSaddleLayout)) {
			cellTransform = computeStepCellTransform(document, page, x, y, layout, cell);
		} else {
			cellTransform = computeCellTransform(document, page, x, y, layout, cell);
		}
		
		Rectangle2D originalPageBounds = page.getCropBox();
		int theta = page.getRotation();
		
		if (theta % 360 != 0) {
			// Adds the transform that ColorUtil.getRotatedBounds returns for this angle and the
			// page size.
			cellTransform.concatenate(ColorUtil.getRotatedBounds(Math.toRadians(theta), page.getPageWidth(), page.getPageHeight()).transform);
		}
		
		Rectangle2D newPageBounds = cellTransform.createTransformedShape(originalPageBounds).getBounds2D();
				
		return buildCornerMarks(newPageBounds);
	}
	
	/**
	 * Draws two outward lines at each corner of rect, running from 9 to 36 points past the edge.
	 * Corners are truncated to whole points: a corner at (100.7, 50.2) becomes (100, 50), and its
	 * left line runs from x 91 to x 64.
	 */
	private GeneralPath buildCornerMarks(Rectangle2D rect) {
		GeneralPath line = new GeneralPath();
		
		int startOffset = 9; // 1/8th inch
		int endOffset = startOffset + 27; // 3/8th inch
		
		int x = (int)rect.getX();
		int y = (int)rect.getY();
		line.append(new Line2D.Double(x - startOffset, y, x - endOffset, y), false);
		line.append(new Line2D.Double(x, y - startOffset, x, y - endOffset), false);
		
		x = (int)rect.getX();
		y = (int)(rect.getY() + rect.getHeight());
		line.append(new Line2D.Double(x - startOffset, y, x - endOffset, y), false);
		line.append(new Line2D.Double(x, y + startOffset, x, y + endOffset), false);
		
		x = (int)(rect.getX() + rect.getWidth());
		y = (int)rect.getY();
		line.append(new Line2D.Double(x + startOffset, y, x + endOffset, y), false);
		line.append(new Line2D.Double(x, y - startOffset, x, y - endOffset), false);
		
		x = (int)(rect.getX() + rect.getWidth());
		y = (int)(rect.getY() + rect.getHeight());
		line.append(new Line2D.Double(x + startOffset, y, x + endOffset, y), false);
		line.append(new Line2D.Double(x, y + startOffset, x, y + endOffset), false);
		
		return line;
	}

	/**
	 * Puts a 20-point registration mark at the centre of each sheet edge, drawn on a copy of g2d
	 * so the caller's state stays unchanged.
	 */
	private void drawCropMarks(Rectangle2D artBounds, Rectangle2D sheetBounds, Graphics2D g2d) {
		Graphics2D g2d_clone = (Graphics2D)g2d.create();
		
		g2d_clone.setStroke(new BasicStroke(1));
		g2d_clone.setColor(Color.black);
		
		double markSize = 20;
		
		// Restoring this transform before each translate keeps the four positions from adding up.
		AffineTransform originaTransform = g2d_clone.getTransform();
		
		double x_offset = sheetBounds.getX() + sheetBounds.getWidth() / 2 - markSize / 2;
		
		// The top mark sits at y = min(0, art top - 20); with a 72-point art top, this gives 0,
		// the sheet edge.
		g2d_clone.translate(x_offset, Math.min(0, (int)artBounds.getY() - markSize));
		drawRegistrationMark(g2d_clone, markSize);

		g2d_clone.setTransform(originaTransform);
		// The bottom mark sits at the sheet bottom minus 20 or at the art bottom, whichever is
		// lower on the page.
		g2d_clone.translate(x_offset, Math.max(sheetBounds.getMaxY() - markSize, artBounds.getMaxY()));
		drawRegistrationMark(g2d_clone, markSize);

		g2d_clone.setTransform(originaTransform);
		double y_offset = sheetBounds.getY() + sheetBounds.getHeight() / 2 - markSize / 2;
		g2d_clone.translate(Math.min(0, (int)artBounds.getX() - markSize), y_offset);
		drawRegistrationMark(g2d_clone, markSize);
		
		g2d_clone.setTransform(originaTransform);
		g2d_clone.translate(Math.max(sheetBounds.getMaxX() - markSize, artBounds.getMaxX()), y_offset);
		drawRegistrationMark(g2d_clone, markSize);
		
		g2d_clone.setTransform(originaTransform);
	}
	
	/**
	 * Draws a cross spanning markSize with two centred circles of radius markSize/6 and
	 * markSize/3, which for 20 gives about 3.33 and 6.67.
	 */
	private void drawRegistrationMark(Graphics2D g2d, double markSize) {
		GeneralPath mark = new GeneralPath();
		
		mark.moveTo(0, markSize / 2);
		mark.lineTo(markSize, markSize / 2);
		mark.moveTo(markSize / 2, 0);
		mark.lineTo(markSize / 2, markSize);
		
		mark.append(createCircle(markSize / 2, markSize / 2, markSize / 6), false);
		mark.append(createCircle(markSize / 2, markSize / 2, markSize / 3), false);
		
		g2d.draw(mark);
	}
	
	/**
	 * Converts a centre and radius into the bounding box that Ellipse2D expects.
	 */
	private Ellipse2D createCircle(double x, double y, double r) {
		return new Ellipse2D.Double(x - r, y - r, r * 2, r * 2);
	}
	
	/**
	 * Writes the document title, the localized word for page, the sheet number and the current
	 * time at x = 5. The baseline is the smaller of the font height and the box top minus the
	 * font's largest descent; with a 36-point top margin, this is normally the font height, so the
	 * text sits in the margin.
	 */
	private void drawPageLabel(Graphics2D g2d, Rectangle2D mediaBox, PdfDocument document, int page) {		
		Graphics2D g2d_clone = (Graphics2D)g2d.create();
		
		g2d_clone.setColor(Color.black);
		g2d_clone.setFont(new Font("Helvetica", Font.PLAIN, 10));
		
		String info = document.getDocumentInfo().getTitle() + ", ";
		String pageLabel = info + Messages.bundle.getString("Page") + " " + page + ", ";
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm:ss a zzz");
		
		g2d_clone.drawString(pageLabel + sdf.format(new Date()), 5, Math.min(g2d_clone.getFontMetrics().getHeight(), (int)mediaBox.getY() - g2d_clone.getFontMetrics().getMaxDescent()));
	}
	
	/**
	 * Grows the rectangle by amount on every side; a negative amount shrinks it.
	 */
	private Rectangle2D inflateRectangle(Rectangle2D rect, double amount) {
		double x = rect.getX() - amount;
		double y = rect.getY() - amount;
		double width = rect.getWidth() + amount * 2;
		double height = rect.getHeight() + amount * 2;

		return new Rectangle2D.Double(x, y, width, height);
	}
	
	/**
	 * For quarter turns, the crop-box height becomes the displayed width.
	 */
	private double getRotatedWidth(PdfPage page) {
		if (page.getRotation() % 180 == 0) {
			return page.getCropBox().getWidth();
		}

		return page.getCropBox().getHeight();
	}

	/**
	 * For quarter turns, the crop-box width becomes the displayed height.
	 */
	private double getRotatedHeight(PdfPage page) {
		if (page.getRotation() % 180 == 0) {
			return page.getCropBox().getHeight();
		}

		return page.getCropBox().getWidth();
	}
	
	/**
	 * Runs only when the source catalog has an OCProperties entry. It copies optional content
	 * through the object map filled during placement, then reloads the new document's optional
	 * content from its catalog. Any Throwable is logged, and the imposed document is still
	 * returned.
	 */
	private void copyOptionalContent(PdfDocument fromDocument, PdfDocument toDocument, Hashtable<PdfObject, PdfReference> objectMap) {
		try {
			Object check = DocumentHelper.getCatalog(fromDocument).getEntry("OCProperties");
			if (check != null) {
				DocumentHelper.copyOptionalContent(toDocument, fromDocument, objectMap);
				((AnnotRect)toDocument.getInternalDocument()).getOptionalContent().reload(DocumentHelper.getCatalog(toDocument));
			}
		} catch (Throwable t) {
			Logger.error(t);
		}
	}
	
	/**
	 * Every field is a primitive or an immutable String, so assigning each one gives a copy whose
	 * later changes leave this object unchanged.
	 */
	public BookletImposer copy() {
		BookletImposer imposer = new BookletImposer();
		
		imposer.layoutType = layoutType;
		imposer.columns = columns;
		imposer.rows = rows;
		
		imposer.bindingType = bindingType;
		imposer.stackSize = stackSize;
		imposer.bookletSide = bookletSide;
		
		imposer.units = units;
		imposer.horizontalGutter = horizontalGutter;
		imposer.verticalGutter = verticalGutter;
		imposer.spineWidth = spineWidth;
		
		imposer.stackOffset = stackOffset;
		imposer.flipAlternate = flipAlternate;
		
		imposer.sizeMode = sizeMode;
		imposer.pageSize = pageSize;
		imposer.orientation = orientation;
		imposer.customWidth = customWidth;
		imposer.customHeight = customHeight;
		imposer.autoRotate = autoRotate;
		
		imposer.shrinkToFit = shrinkToFit;
		imposer.marginLeft = marginLeft;
		imposer.marginRight = marginRight;
		imposer.marginTop = marginTop;
		imposer.marginBottom = marginBottom;
		
		imposer.drawCutLines = drawCutLines;
		imposer.drawContentBounds = drawContentBounds;
		imposer.drawCropMarks = drawCropMarks;
		imposer.reversePageOrder = reversePageOrder;
		
		imposer.drawPageLabels = drawPageLabels;
		
		return imposer;
	}
}
