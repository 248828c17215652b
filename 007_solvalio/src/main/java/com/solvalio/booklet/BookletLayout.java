/*
 * Holds the settings for imposing a source Document onto larger sheets and performs that
 * imposition, producing a new Document whose pages are sheets that each carry several placed
 * source pages. createLayout turns the layout type, binding, side and reversed settings into an
 * ImpositionLayout that gives the grid size and the cells of each sheet. imposeRange walks the
 * sheets, computes one AffineTransform per cell (computeStackedTransform for the eight-up layouts,
 * computeTransform otherwise), imports the page through it and then draws the optional highlight,
 * crop marks, crosshairs and footer. Each geometry helper recomputes its sizes from the current
 * settings and the first source page, so all settings must be in place before imposing. The
 * object-reference table filled during page import is handed on to copyOptionalContent at the end.
 */
package com.solvalio.booklet;

import com.solvalio.document.Document;
import com.solvalio.document.DocumentUtil;
import com.solvalio.document.Page;
import com.solvalio.document.PageImporter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.internal.document.InternalDocument;
import com.solvalio.pdf.objects.ObjectKey;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.UnitUtil;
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

public class BookletLayout {
	/**
	 * Layout kinds matched against layoutType in createLayout, where a value that matches none of
	 * them gives no layout.
	 */
	public static final String TWO_UP_BOOKLET = "TwoUpBooklet";
	public static final String FOUR_UP_BOOKLET = "FourUpBooklet";
	public static final String EIGHT_UP_BOOKLET = "EightUpBooklet";
	public static final String CUT_STACKS = "CutStacks";
	public static final String SEQUENTIAL = "Sequential";
	public static final String STEP_REPEAT = "StepRepeat";
	private String layoutType = TWO_UP_BOOKLET;
	/**
	 * Only the cut stacks, sequential and step repeat layouts receive sheetCount and stackCount;
	 * the booklet layouts ignore both.
	 */
	private int sheetCount = 1;
	private int stackCount = 1;
	
	/**
	 * Binding kinds; createLayout treats any value other than SADDLE_STITCHING as perfect binding.
	 */
	public static final String SADDLE_STITCHING = "SaddleStitching";
	public static final String PERFECT_BINDING = "PerfectBinding";
	private String binding = SADDLE_STITCHING;
	/**
	 * Passed only to the perfect binding layout constructors.
	 */
	private int sheetSide = 1;
	
	public static final String LANDSCAPE = "Landscape";
	public static final String PORTRAIT = "Portrait";
	public static final String BOOKLET_LEFT = "BookletLeft";
	public static final String BOOKLET_RIGHT = "BookletRight";
	/**
	 * Read only for the two-up booklet, where anything other than BOOKLET_LEFT selects the right
	 * binding side.
	 */
	private String side = BOOKLET_LEFT;
	
	/**
	 * Unit name passed to UnitUtil.getUnitScale; gaps, margins, fold gap, binding offset and
	 * custom paper size are stored in these units and multiplied by that scale each time they are
	 * used.
	 */
	private String units = "Inches";
	
	private double horizontalGap = 0.0;
	private double verticalGap = 0.0;
	/**
	 * Added to the sheet only by the eight-up layouts, see computeBindingSpace and
	 * computeCellBounds.
	 */
	private double bindingOffset = 0.0;
	/**
	 * Used only when the layout is a FoldedLayout, which turns it into per-fold and per-cell gaps.
	 */
	private double foldGap = 0.0;
	
	/**
	 * Selects the reverse variant of the cut stacks and sequential layouts; the other layouts
	 * ignore it.
	 */
	private boolean reversed = false;
	
	public static final String AUTO_SIZE_MEDIA = "AutoSizeMedia";
	public static final String FIT_TO_MEDIA = "FitToMedia";	
	
	/**
	 * With AUTO_SIZE_MEDIA the sheet is sized from the page grid; any other value sizes it from
	 * paperName.
	 */
	private String paperSize = AUTO_SIZE_MEDIA;
	/**
	 * The name "Custom" makes computeSheetBounds use paperWidth and paperHeight; other names are
	 * looked up in PaperSizes.
	 */
	private String paperName = "Custom";
	/**
	 * Consulted only for named paper sizes, where LANDSCAPE asks PaperSizes for the landscape
	 * size.
	 */
	private String orientation = LANDSCAPE;
	private double paperWidth = 11.0;
	private double paperHeight = 8.5;
	/**
	 * When set, a page whose aspect disagrees with its cell is turned a quarter turn to fit the
	 * cell better.
	 */
	private boolean autoRotate = false;
	/**
	 * When set, the grid and each page are scaled to fill the available space; when clear, pages
	 * keep their own size.
	 */
	private boolean scaleToFit = true;
	
	/**
	 * Margins in units; they grow the sheet in auto-size mode and are taken off the sheet by
	 * insetArea before pages are placed.
	 */
	private double marginLeft = 0.0;
	private double marginRight = 0.0;
	private double marginTop = 0.0;
	private double marginBottom = 0.0;
	
	private boolean cropMarks = false;
	private boolean highlightMismatch = false;
	private boolean drawCrosshairs = false;
	private boolean showFrame = false;
	private boolean showFooter = false;

	/**
	 * @return the layoutType
	 */
	public String getLayoutType() {
		return layoutType;
	}

	/**
	 * @param layoutType the layoutType to set
	 */
	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	/**
	 * @return the sheetCount
	 */
	public int getSheetCount() {
		return sheetCount;
	}

	/**
	 * @param sheetCount the sheetCount to set
	 */
	public void setSheetCount(int sheetCount) {
		this.sheetCount = sheetCount;
	}

	/**
	 * @return the stackCount
	 */
	public int getStackCount() {
		return stackCount;
	}

	/**
	 * @param stackCount the stackCount to set
	 */
	public void setStackCount(int stackCount) {
		this.stackCount = stackCount;
	}

	/**
	 * @return the binding
	 */
	public String getBinding() {
		return binding;
	}

	/**
	 * @param binding the binding to set
	 */
	public void setBinding(String binding) {
		this.binding = binding;
	}

	/**
	 * @return the sheetSide
	 */
	public int getSheetSide() {
		return sheetSide;
	}

	/**
	 * @param sheetSide the sheetSide to set
	 */
	public void setSheetSide(int sheetSide) {
		this.sheetSide = sheetSide;
	}

	/**
	 * @return the side
	 */
	public String getSide() {
		return side;
	}

	/**
	 * @param side the side to set
	 */
	public void setSide(String side) {
		this.side = side;
	}

	/**
	 * @return the units
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * @param units the units to set
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * @return the horizontalGap
	 */
	public double getHorizontalGap() {
		return horizontalGap;
	}

	/**
	 * @param horizontalGap the horizontalGap to set
	 */
	public void setHorizontalGap(double horizontalGap) {
		this.horizontalGap = horizontalGap;
	}

	/**
	 * @return the verticalGap
	 */
	public double getVerticalGap() {
		return verticalGap;
	}

	/**
	 * @param verticalGap the verticalGap to set
	 */
	public void setVerticalGap(double verticalGap) {
		this.verticalGap = verticalGap;
	}

	/**
	 * @return the bindingOffset
	 */
	public double getBindingOffset() {
		return bindingOffset;
	}

	/**
	 * @param bindingOffset the bindingOffset to set
	 */
	public void setBindingOffset(double bindingOffset) {
		this.bindingOffset = bindingOffset;
	}

	/**
	 * @return the foldGap
	 */
	public double getFoldGap() {
		return foldGap;
	}

	/**
	 * @param foldGap the foldGap to set
	 */
	public void setFoldGap(double foldGap) {
		this.foldGap = foldGap;
	}

	/**
	 * @return the reversed
	 */
	public boolean isReversed() {
		return reversed;
	}

	/**
	 * @param reversed the reversed to set
	 */
	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	/**
	 * @return the paperSize
	 */
	public String getPaperSize() {
		return paperSize;
	}

	/**
	 * @param paperSize the paperSize to set
	 */
	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	/**
	 * @return the paperName
	 */
	public String getPaperName() {
		return paperName;
	}

	/**
	 * @param paperName the paperName to set
	 */
	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	/**
	 * @return the orientation
	 */
	public String getOrientation() {
		return orientation;
	}

	/**
	 * @param orientation the orientation to set
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * @return the paperWidth
	 */
	public double getPaperWidth() {
		return paperWidth;
	}

	/**
	 * @param paperWidth the paperWidth to set
	 */
	public void setPaperWidth(double paperWidth) {
		this.paperWidth = paperWidth;
	}

	/**
	 * @return the paperHeight
	 */
	public double getPaperHeight() {
		return paperHeight;
	}

	/**
	 * @param paperHeight the paperHeight to set
	 */
	public void setPaperHeight(double paperHeight) {
		this.paperHeight = paperHeight;
	}

	/**
	 * @return the autoRotate
	 */
	public boolean isAutoRotate() {
		return autoRotate;
	}

	/**
	 * @param autoRotate the autoRotate to set
	 */
	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	/**
	 * @return the scaleToFit
	 */
	public boolean isScaleToFit() {
		return scaleToFit;
	}

	/**
	 * @param scaleToFit the scaleToFit to set
	 */
	public void setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
	}

	/**
	 * @return the marginLeft
	 */
	public double getMarginLeft() {
		return marginLeft;
	}

	/**
	 * @param marginLeft the marginLeft to set
	 */
	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}

	/**
	 * @return the marginRight
	 */
	public double getMarginRight() {
		return marginRight;
	}

	/**
	 * @param marginRight the marginRight to set
	 */
	public void setMarginRight(double marginRight) {
		this.marginRight = marginRight;
	}

	/**
	 * @return the marginTop
	 */
	public double getMarginTop() {
		return marginTop;
	}

	/**
	 * @param marginTop the marginTop to set
	 */
	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}

	/**
	 * @return the marginBottom
	 */
	public double getMarginBottom() {
		return marginBottom;
	}

	/**
	 * @param marginBottom the marginBottom to set
	 */
	public void setMarginBottom(double marginBottom) {
		this.marginBottom = marginBottom;
	}

	/**
	 * @return the cropMarks
	 */
	public boolean isCropMarks() {
		return cropMarks;
	}

	/**
	 * @param cropMarks the cropMarks to set
	 */
	public void setCropMarks(boolean cropMarks) {
		this.cropMarks = cropMarks;
	}

	/**
	 * @return the highlightMismatch
	 */
	public boolean isHighlightMismatch() {
		return highlightMismatch;
	}

	/**
	 * @param highlightMismatch the highlightMismatch to set
	 */
	public void setHighlightMismatch(boolean highlightMismatch) {
		this.highlightMismatch = highlightMismatch;
	}

	/**
	 * @return the drawCrosshairs
	 */
	public boolean isDrawCrosshairs() {
		return drawCrosshairs;
	}

	/**
	 * @param drawCrosshairs the drawCrosshairs to set
	 */
	public void setDrawCrosshairs(boolean drawCrosshairs) {
		this.drawCrosshairs = drawCrosshairs;
	}

	/**
	 * @return the showFrame
	 */
	public boolean isShowFrame() {
		return showFrame;
	}

	/**
	 * @param showFrame the showFrame to set
	 */
	public void setShowFrame(boolean showFrame) {
		this.showFrame = showFrame;
	}

	/**
	 * @return the showFooter
	 */
	public boolean isShowFooter() {
		return showFooter;
	}

	/**
	 * @param showFooter the showFooter to set
	 */
	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	/**
	 * Builds the ImpositionLayout for pageCount source pages from the current settings; returns
	 * null when layoutType matches none of the six layout constants.
	 */
	public ImpositionLayout createLayout(int pageCount) {
		ImpositionLayout layout = null;
				
		int sheetCount = getSheetCount();
		int stackCount = getStackCount();
		
		if (ColorUtil.isEqual(getLayoutType(), TWO_UP_BOOKLET)) {
			// Computed before the binding branch because both two-up variants need it; four-up and
			// eight-up layouts never have a binding side set here.
			FoldedLayout.BindingSide sideValue = ColorUtil.isEqual(getSide(), BOOKLET_LEFT) ? FoldedLayout.BindingSide.LEFT : FoldedLayout.BindingSide.RIGHT;

			if (ColorUtil.isEqual(getBinding(), SADDLE_STITCHING)) {
				layout = new TwoUpSaddleStitchLayout(pageCount);
				((FoldedLayout) layout).setBindingSide(sideValue);				
			} else {
				// The perfect binding variants take the sheet side, saddle stitching variants only
				// the page count.
				layout = new TwoUpPerfectBindingLayout(pageCount, getSheetSide());
				((FoldedLayout) layout).setBindingSide(sideValue);				
			}
		} else if (ColorUtil.isEqual(getLayoutType(), FOUR_UP_BOOKLET)) {
			if (ColorUtil.isEqual(getBinding(), SADDLE_STITCHING)) {
				layout = new FourUpSaddleStitchLayout(pageCount);
			} else {
				layout = new FourUpPerfectBindingLayout(pageCount, getSheetSide());
			}			
		} else if (ColorUtil.isEqual(getLayoutType(), EIGHT_UP_BOOKLET)) {
			if (ColorUtil.isEqual(getBinding(), SADDLE_STITCHING)) {
				layout = new EightUpSaddleStitchLayout(pageCount);
			} else {
				layout = new EightUpPerfectBindingLayout(pageCount, getSheetSide());
			}						
		} else if (ColorUtil.isEqual(getLayoutType(), CUT_STACKS)) {
			if (isReversed()) {
				layout = new ReverseCutStacksLayout(pageCount, sheetCount, stackCount);
			} else {
				layout = new CutStacksLayout(pageCount, sheetCount, stackCount);
			}
		} else if (ColorUtil.isEqual(getLayoutType(), SEQUENTIAL)) {
			if (isReversed()) {
				layout = new ReverseSequentialLayout(pageCount, sheetCount, stackCount);
			} else {
				layout = new SequentialLayout(pageCount, sheetCount, stackCount);
			}
		} else if (ColorUtil.isEqual(getLayoutType(), STEP_REPEAT)) {
			layout = new StepRepeatLayout(pageCount, sheetCount, stackCount);
		}
		
		return layout;
	}

	/**
	 * Imposes every sheet, from 0 up to the layout's sheet count.
	 */
	public Document imposeDocument(Document doc) throws PDFException {
		ImpositionLayout layout = createLayout(doc.getPageCount());
		
		return imposeRange(doc, layout, 0, layout.getSheetCount());
	}

	/**
	 * Builds a new document holding sheets from (inclusive) to to (exclusive) of the given layout,
	 * importing the source pages and drawing the enabled marks on each sheet.
	 */
	public Document imposeRange(Document doc, ImpositionLayout layout, int from, int to) throws PDFException {
		Document result = new Document();

		// All sheets share one size, computed once from the settings and the first source page.
		Rectangle2D sheetBounds = computeSheetBounds(layout, doc);
		
		// The same table is passed to every page import and then to copyOptionalContent, so both
		// work from one mapping of source objects.
		Hashtable<ObjectKey, PdfObject> refs = new Hashtable<ObjectKey, PdfObject>();

		for (int sheet = from; sheet < to; ++sheet) {
			LayoutCell[] sheetCells = layout.getCells(sheet);

			Page outPage = result.addPage(sheetBounds.getWidth(), sheetBounds.getHeight());

			if (isDrawCrosshairs()) {
				Graphics2D g = outPage.createGraphics();
				drawCrosshairs(insetArea(sheetBounds), sheetBounds, g);
			}
			if (isShowFooter()) {
				Graphics2D g = outPage.createGraphics();
				// The footer shows the 1-based sheet number, sheet 0 being shown as 1.
				drawFooter(g, insetArea(outPage.getMediaBox()), doc, sheet + 1);
			}

			// Per-sheet accumulators: page areas that mask the crop marks, the crop mark lines,
			// and the outlines of mismatched boxes.
			Area cropArea = new Area();
			GeneralPath cropPath = new GeneralPath();

			GeneralPath highlightPath = new GeneralPath();

			Dimension cellCount = layout.getGridSize();
			for (int y = 0; y < cellCount.getHeight(); ++y) {
				for (int x = 0; x < cellCount.getWidth(); ++x) {
					// Cells are stored row by row; in a 4 by 2 grid cell (1, 1) is at index 1 + 1
					// * 4 = 5. A null cell leaves that slot empty.
					LayoutCell cell = sheetCells[x + y * (int) cellCount.getWidth()];
					if (cell != null) {
						// Cell page numbers are 1-based while getPage is 0-based.
						Page srcPage = (Page) doc.getPage(cell.getPageNumber() - 1);
						
						AffineTransform transform;
						// Eight-up sheets are placed quadrant by quadrant, so they need the
						// stacked transform; computeCutPath makes the same choice so marks line up
						// with pages.
						if (layout instanceof EightUpPerfectBindingLayout || layout instanceof EightUpSaddleStitchLayout) {
							transform = computeStackedTransform(doc, srcPage, x, y, layout, cell);
						} else {
							transform = computeTransform(doc, srcPage, x, y, layout, cell);
						}

						// Collects the placed bounds of every page on this sheet, grown by 5 on each
						// side, for the crop mark clip below.
						cropArea.add(new Area(expandRectangle(transform.createTransformedShape(srcPage.getCropBox()).getBounds2D(), 5.0)));

						// The page is imported through its clip box, so only that region is drawn
						// on the sheet.
						PageImporter.importPage(outPage, srcPage, srcPage.getClipBox(), transform, refs);

						if (isHighlightMismatch()) {
							// A page is outlined only when its clip box differs from its media box
							// and lies wholly inside it; rotateBounds swaps the box sides for
							// quarter-turned pages before transforming.
							if (!srcPage.getClipBox().equals(srcPage.getMediaBox())) {
								if (srcPage.getMediaBox().contains(srcPage.getClipBox())) {
									highlightPath.append(transform.createTransformedShape(rotateBounds(srcPage, srcPage.getClipBox())).getBounds(), false);
								}
							}
						}

						if (isCropMarks()) {
							cropPath.append(computeCutPath(doc, x, y, layout, cell), false);							
						}

					}
				}
			}
			
			// Highlights and crop marks are drawn after every cell is placed, so each sheet gets
			// one red path and one black path.
			if (isHighlightMismatch()) {
				Graphics2D g = outPage.createGraphics();
				g.setColor(Color.red);
				g.draw(highlightPath);
			}

			if (isCropMarks()) {				
				Graphics2D g = outPage.createGraphics();
				// Crop marks are clipped to the sheet minus the padded page areas, so no mark is
				// drawn over a placed page.
				Rectangle2D r = computeSheetBounds(layout, doc);
				Area ignoreBounds = new Area(r);
				ignoreBounds.subtract(cropArea);

				g.clip(ignoreBounds);

				g.setColor(Color.black);
				g.draw(cropPath);
			}
		}

	    copyOptionalContent(doc, result, refs);
	    
		return result;
	}

	/**
	 * Returns the sheet rectangle at origin 0,0 in one of three ways: grown from the page grid in
	 * auto-size mode, from paperWidth and paperHeight for custom paper, or from the PaperSizes
	 * table for a named size.
	 */
	public Rectangle2D computeSheetBounds(ImpositionLayout layout, Document doc) {
		double sheetWidth = 0.0;
		double sheetHeight = 0.0;
		
		if (ColorUtil.isEqual(getPaperSize(), AUTO_SIZE_MEDIA)) {
			Dimension cellCount = layout.getGridSize();
			Rectangle2D cellBounds = computePageBounds(doc);

			// The grid area is truncated to whole units; two columns of a 612 by 792 page give
			// 1224 by 792.
			int printableWidth = (int) (cellBounds.getWidth() * cellCount.getWidth());
			int printableHeight = (int) (cellBounds.getHeight() * cellCount.getHeight());
			
			double scale = UnitUtil.getUnitScale(getUnits());
			
			double left = getMarginLeft() * scale;
			double right = getMarginRight() * scale;
			double top = getMarginTop() * scale;
			double bottom = getMarginBottom() * scale;
			
			// Gaps fall only between cells, so n columns need n - 1 horizontal gaps; with a scaled
			// gap of 18 and 4 columns that is 54.
			double horizontalGap = computeHorizontalSpacing() * (layout.getGridSize().getWidth() - 1);
			double verticalGap = computeVerticalSpacing() * (layout.getGridSize().getHeight() - 1);
			double sheetGap = 0.0;
			
			// Folded layouts replace the between-cell gaps with one horizontal gap per fold and
			// add the index-0 fold gap twice per fold.
			if (layout instanceof FoldedLayout) {
				sheetGap = computeGapForIndex(0, layout) * ((FoldedLayout) layout).getFoldCount() * 2;
				horizontalGap = computeHorizontalSpacing() * ((FoldedLayout) layout).getFoldCount();
			}
			
			sheetWidth = printableWidth + 
					left + 
					right + 
					horizontalGap + 
					sheetGap +
					computeBindingSpace(layout);
			
			sheetHeight = printableHeight + 
					top + 
					bottom + 
					verticalGap;
		} else if (ColorUtil.isEqual(getPaperName(), "Custom")) {
			double scale = UnitUtil.getUnitScale(getUnits());
			
			sheetWidth = getPaperWidth() * scale;
			sheetHeight = getPaperHeight() * scale;
		} else {
			int landscape = ColorUtil.isEqual(getOrientation(), LANDSCAPE) ? 1 : 0;
			// PaperSizes gets 1 for landscape and 0 for any other orientation value.
			Dimension size = PaperSizes.getSize(getPaperName(), landscape);
			
			sheetWidth = size.getWidth();
			sheetHeight = size.getHeight();
		}

		return new Rectangle2D.Double(0, 0, sheetWidth, sheetHeight);
	}

	/**
	 * Places a cell within the sheet less its margins, using the layout's full grid.
	 */
	private AffineTransform computeTransform(Document doc,
			Page page, 
			int x, 
			int y, 
			ImpositionLayout layout, 
			LayoutCell cell) {
		Dimension cellCount = layout.getGridSize();

		Rectangle2D sheetBounds = insetArea(computeSheetBounds(layout, doc));

		return computeTransformInBounds(doc, page, x, y, layout, cell, sheetBounds, cellCount);
	}

	/**
	 * Computes the transform that maps a page into cell (x, y) of a cellCount grid laid over
	 * sheetBounds: scale the grid to fit, center it, spread cells apart by the gaps, then orient,
	 * scale and shift the page into its cell.
	 */
	private AffineTransform computeTransformInBounds(Document doc, Page page, int x, int y, ImpositionLayout layout,
			LayoutCell cell, Rectangle2D sheetBounds, Dimension cellCount) {
		// Space taken by the pages' visible areas across the whole grid
		Rectangle2D cellBounds = computePageBounds(doc);
		
		double cellPrintableWidth = cellBounds.getWidth() * cellCount.getWidth();
		double cellPrintableHeight = cellBounds.getHeight() * cellCount.getHeight();
		
		double horizontalMinSpacing = computeHorizontalSpacing();
		double sheetSpacing = computeSheetGap(cell, layout);
		// Space added between cells: the horizontal gap plus this cell's fold gap on both sides.
		double sheetSegmentGap = horizontalMinSpacing + sheetSpacing * 2;
		double verticalSpacing = computeVerticalSpacing();
		horizontalMinSpacing = computeHorizontalSpacing();
		double gap = computeGapForIndex(0, layout);
		horizontalMinSpacing += gap * 2;
		
		// Largest scale at which the grid still fits the bounds
		horizontalMinSpacing = (sheetBounds.getWidth() - horizontalMinSpacing * (cellCount.getWidth() - 1)) / 
				(cellBounds.getWidth() * cellCount.getWidth());
		double verticalScale = (sheetBounds.getHeight() - verticalSpacing * (cellCount.getHeight() - 1)) / 
				(cellBounds.getHeight() * cellCount.getHeight());
		// The smaller scale wins so the grid fits both ways; it is applied only when scaleToFit is
		// set.
		double scaleToFitFactor = Math.min(horizontalMinSpacing, verticalScale);
		
		if (isScaleToFit()) {
			cellPrintableWidth *= scaleToFitFactor;
			cellPrintableHeight *= scaleToFitFactor;
		}
		
		// Center the grid in the bounds
		double cellsMarginX = (sheetBounds.getWidth() - cellPrintableWidth) / 2;
		double cellsMarginY = (sheetBounds.getHeight() - cellPrintableHeight) / 2;

		// Box coordinates
		double width = cellPrintableWidth / cellCount.getWidth();
		double height = cellPrintableHeight / cellCount.getHeight();
		double cellX = (sheetBounds.getX() + cellsMarginX) + width * x;
		double cellY = (sheetBounds.getY() + cellsMarginY) + height * y;

		// Spread the cells apart by the gaps, relative to the grid center
		cellX += sheetSegmentGap * (((cellCount.getWidth() + 1) / 2) - (x + 1)) * -1;
		cellY += verticalSpacing * (((cellCount.getHeight() + 1) / 2) - (y + 1)) * -1;

		double pageWidth = getRotatedWidth(page);
		double pageHeight = getRotatedHeight(page);

		AffineTransform transform = new AffineTransform();
		transform.translate(cellX, cellY);
		
		int rotateAmount = cell.getRotation();

		// Cells marked with 180 are drawn upside down
		if (rotateAmount == 180) {
			transform.rotate(Math.toRadians(180));
			transform.translate(-width, -height);
		}

		// A quarter turn is applied only when the cell is wider than tall and the page is not, or
		// the other way round; square cells or pages are never turned.
		if (isAutoRotate() && width != height && pageWidth != pageHeight) {
			boolean fitsBest = (width > height);
			boolean pageOrientationIsWide = (pageWidth > pageHeight);

			if (fitsBest ^ pageOrientationIsWide) {
				transform.rotate(-Math.PI / 2);
				transform.translate(-height, 0);
				// After the turn, the page is measured with the dimensions ColorUtil returns
				// instead of the crop-box dimensions taken above.
				pageWidth = ColorUtil.getPageWidth(page);
				pageHeight = ColorUtil.getPageHeight(page);
			}
		}

		if (isScaleToFit()) {
			// Uniform scale that fits the page inside the cell; a 612 by 792 page in a 396 by 306
			// cell gives min(0.647, 0.386) = 0.386. Negative results are clamped to 0.
			double scaleFactor = Math.min(width / pageWidth, height / pageHeight);
			scaleFactor = Math.max(scaleFactor, 0.0);
			transform.scale(scaleFactor, scaleFactor);
		}

		// Move the page's visible area to the cell origin
		Point2D offset = computeRotationOffset(page);
		// Applied last so the page's own coordinates are shifted first, putting the corner of its
		// visible area at the cell origin.
		transform.translate(-offset.getX(), -offset.getY());

		return transform;
	}

	/**
	 * Returns how far the crop box's corner lies from the media box corner for the page's
	 * rotation, with y measured from the top, so the visible area can be moved to the origin.
	 */
	private Point2D computeRotationOffset(Page page) {
		Rectangle2D pageBounds = page.getCropBox();
		Rectangle2D pageMediaBox = page.getMediaBox();

		double x = 0;
		double y = 0;
		// Unrotated: y is the distance from the media box top down to the crop box top.
		if (page.getRotation() == 0) {
			x = pageBounds.getX();
			y = pageMediaBox.getHeight() - (pageBounds.getY() + pageBounds.getHeight());
		} else if (page.getRotation() % 270 == 0) {
			x = pageMediaBox.getHeight() - (pageBounds.getY() + pageBounds.getHeight());
			y = pageMediaBox.getWidth() - (pageBounds.getX() + pageBounds.getWidth());
		} else if (page.getRotation() % 180 == 0) {
			x = pageMediaBox.getWidth() - (pageBounds.getX() + pageBounds.getWidth());
			y = pageBounds.getY();
		} else if (page.getRotation() % 90 == 0) {
			x = pageBounds.getY();
			y = pageBounds.getX();
		}

		return new Point2D.Double(x, y);
	}

	/**
	 * Per-cell fold gap in scaled units from a FoldedLayout; other layouts have none.
	 */
	private double computeSheetGap(LayoutCell cell, ImpositionLayout layout) {
		double sheetGap = 0.0;
		
		if (layout instanceof FoldedLayout) {
			double scale = UnitUtil.getUnitScale(getUnits());
			double foldGap = getFoldGap() * scale;
			
			sheetGap = ((FoldedLayout) layout).getCellFoldGap(cell, foldGap);			
		}
		
		return sheetGap;
	}

	/**
	 * Fold gap at the given fold index for a FoldedLayout, 0 for other layouts; only index 0 is
	 * requested here.
	 */
	private double computeGapForIndex(int index, ImpositionLayout layout) {
		double sheetGap = 0.0;
		
		if (layout instanceof FoldedLayout) {
			double scale = UnitUtil.getUnitScale(getUnits());
			double foldGap = getFoldGap() * scale;
			
			sheetGap = ((FoldedLayout) layout).getFoldGap(index, foldGap);			
		}
		
		return sheetGap;
	}

	/**
	 * Binding space is reserved only for the two eight-up layouts, taken from bindingOffset in
	 * scaled units.
	 */
	private double computeBindingSpace(ImpositionLayout layout) {
		double space = 0.0;
		
		if ((layout instanceof EightUpPerfectBindingLayout) ||
			(layout instanceof EightUpSaddleStitchLayout)) {
			double scale = UnitUtil.getUnitScale(getUnits());
			space = getBindingOffset() * scale;
		}
		
		return space;
	}

	private double computeHorizontalSpacing() {
		double scale = UnitUtil.getUnitScale(getUnits());
		double horizontalSpacing = getHorizontalGap() * scale;
		return horizontalSpacing;
	}

	private double computeVerticalSpacing() {
		double scale = UnitUtil.getUnitScale(getUnits());
		double verticalSpacing = getVerticalGap() * scale;
		return verticalSpacing;
	}

	/**
	 * Every cell is sized from the first page's crop box, turned for its rotation; other pages are
	 * fitted into that same cell.
	 */
	private Rectangle2D computePageBounds(Document doc) {
		Page firstPage = (Page) doc.getPage(0);
		Rectangle2D pageBounds = new Rectangle2D.Double(0, 0, 
				getRotatedWidth(firstPage), 
				getRotatedHeight(firstPage));
		return pageBounds;
	}

	/**
	 * Shrinks the bounds by the scaled margins; margins that add up to more than the bounds yield
	 * a negative width or height.
	 */
	private Rectangle2D insetArea(Rectangle2D sheetBounds) {
		double scale = UnitUtil.getUnitScale(getUnits());
		
		double left = getMarginLeft() * scale;
		double right = getMarginRight() * scale;
		double top = getMarginTop() * scale;
		double bottom = getMarginBottom() * scale;

		double x = sheetBounds.getX() + left;
		double y = sheetBounds.getY() + top;
		double w = sheetBounds.getWidth() - right - left;
		double h = sheetBounds.getHeight() - bottom - top;
		
		return new Rectangle2D.Double(x, y, w, h);
	}

	/**
	 * Swaps width and height for pages turned by 90 or 270, keeping the origin.
	 */
	private Rectangle2D rotateBounds(Page page, Rectangle2D rectangle) {
		if (page.getRotation() % 180 == 0) {
			return rectangle;
		}
		
		return new Rectangle2D.Double(rectangle.getX(), rectangle.getY(), rectangle.getHeight(), rectangle.getWidth());
	}

	/**
	 * For eight-up sheets: finds the quadrant holding cell (x, y), then places the page in a
	 * two-column, one-row grid inside it, using x % 2 as the column; cell (3, 1) lands in the
	 * right bottom quadrant, column 1.
	 */
	private AffineTransform computeStackedTransform(Document doc, Page page, int x, int y, ImpositionLayout layout,
			LayoutCell cell) {
		Rectangle2D cellBounds = computeCellBounds(doc, page, x, y, layout, cell);

		int cellOffsetX = x % 2;
		int cellOffsetY = 0;

		Dimension cellCount = new Dimension(2, 1);

		return computeTransformInBounds(doc, page, cellOffsetX, cellOffsetY, layout, cell, cellBounds, cellCount);
	}

	/**
	 * Splits the inset sheet into four quadrants, each two page cells wide and one tall, sized
	 * from a 4 by 2 page grid with the binding space between left and right halves.
	 */
	private Rectangle2D computeCellBounds(Document doc, Page page, int x, int y, ImpositionLayout layout,
			LayoutCell cell) {
		// Bounds of the quarter of the sheet that holds cell (x, y)
		Rectangle2D cellBounds = computePageBounds(doc);
		Rectangle2D sheetBounds = insetArea(computeSheetBounds(layout, doc));
		
		double horizontalSpacing = computeHorizontalSpacing();
		double sheetSpacing = computeGapForIndex(0, layout);
		
		horizontalSpacing += sheetSpacing * 2; 
		double bindingSpace = computeBindingSpace(layout);
		
		double verticalSpacing = computeVerticalSpacing();
		
		// Fit scales: width less two horizontal spacings and the binding space over four page
		// widths; height less one vertical gap over two page heights. Without scaleToFit the
		// factor stays 1.
		double horizontalMinSpacing = (sheetBounds.getWidth() - horizontalSpacing * 2 - bindingSpace) / 
				(cellBounds.getWidth() * 4);
		double verticalSpacing2 = (sheetBounds.getHeight() - verticalSpacing) / 
				(cellBounds.getHeight() * 2);

		double scaleToFitFactor = 1.0;
		if (isScaleToFit()) {
			scaleToFitFactor = Math.min(horizontalMinSpacing, verticalSpacing2);
		}

		double printableWidth = cellBounds.getWidth() * 4 * scaleToFitFactor + horizontalSpacing * 2;
		double printableHeight = cellBounds.getHeight() * 2 * scaleToFitFactor;
		
		double sheetX = sheetBounds.getX();
		double sheetY = sheetBounds.getY();
		
		sheetX += (sheetBounds.getWidth() - printableWidth) / 2;
		sheetY += (sheetBounds.getHeight() - printableHeight) / 2;
		
		// The bottom row is shifted down by half the grid plus half the vertical gap, the top row
		// up by half the gap, opening a full gap between them.
		if (y > 0) {
			sheetY += printableHeight / 2 + verticalSpacing / 2;
		} else {
			sheetY -= verticalSpacing / 2;
		}
		// Columns 2 and 3 go to the right half, shifted by half the binding space, and columns 0
		// and 1 shift left by the same amount, leaving the whole binding space between the halves.
		if (x > 1) {
			sheetX += printableWidth / 2 + bindingSpace / 2;
		} else {
			sheetX -= bindingSpace / 2;
		}

		double width = printableWidth / 2;
		double height = printableHeight / 2;

		return new Rectangle2D.Double(sheetX, sheetY, width, height);
	}

	/**
	 * Builds the crop marks for one cell from the same transform used to place its page, so marks
	 * frame the page's crop box on the sheet.
	 */
	private GeneralPath computeCutPath(Document doc, int x, int y, ImpositionLayout layout, 
			LayoutCell cell) {

		Page page = doc.pageAt(cell.getPageNumber() - 1);
		AffineTransform transform;
		if (layout instanceof EightUpPerfectBindingLayout || layout instanceof EightUpSaddleStitchLayout) {
			transform = computeStackedTransform(doc, page, x, y, layout, cell);
		} else {
			transform = computeTransform(doc, page, x, y, layout, cell);
		}

		Rectangle2D cropBox = page.getCropBox();

		int rotation = page.getRotation();
		if (rotation % 360 != 0) {
			// For rotated pages the extra rotation from ColorUtil.getRotatedBounds is appended so
			// the marks follow the turned crop box.
			transform.concatenate(ColorUtil.getRotatedBounds(Math.toRadians(rotation), page.getWidth(), page.getHeight()).transform);
		}

		GeneralPath path = buildCropMarks(transform.createTransformedShape(cropBox).getBounds2D());
		
		return path;
	}

	/**
	 * Draws two outward lines at each corner of the bounds, each 27 long and starting 9 away from
	 * the corner; at corner (100, 50) the top-left marks run x 91 to 64 along y 50 and y 41 to 14
	 * along x 100.
	 */
	private GeneralPath buildCropMarks(Rectangle2D markBounds) {
		GeneralPath path = new GeneralPath();
		
		int cropPadding = 9;
		int crossLength = 27;
		int padCrossSum = cropPadding + crossLength;
		
		// Corner coordinates are truncated to whole units before the lines are built.
		int x = (int) markBounds.getX();
		int y = (int) markBounds.getY();
		
		Line2D line = new Line2D.Double (x - cropPadding, y, x - padCrossSum, y);
		path.append(line, false);
		line = new Line2D.Double (x, y - cropPadding, x, y - padCrossSum);
		path.append(line, false);
		
		x = (int) markBounds.getX();
		y = (int) (markBounds.getY() + markBounds.getHeight());
		line = new Line2D.Double (x - cropPadding, y, x - padCrossSum, y);
		path.append(line, false);
		line = new Line2D.Double (x, y + cropPadding, x, y + padCrossSum);
		path.append(line, false);
		
		x = (int) (markBounds.getX() + markBounds.getWidth());
		y = (int) markBounds.getY();
		line = new Line2D.Double (x + cropPadding, y, x + padCrossSum, y);
		path.append(line, false);
		line = new Line2D.Double (x, y - cropPadding, x, y - padCrossSum);
		path.append(line, false);
		
		x = (int) (markBounds.getX() + markBounds.getWidth());
		y = (int) (markBounds.getY() + markBounds.getHeight());
		line = new Line2D.Double (x + cropPadding, y, x + padCrossSum, y);
		path.append(line, false);
		line = new Line2D.Double (x, y + cropPadding, x, y + padCrossSum);
		path.append(line, false);
		
		return path;
	}

	/**
	 * Draws a 20-unit crosshair centered on each sheet edge, on a copy of the graphics so the
	 * stroke and color set here do not leak to the caller.
	 */
	private void drawCrosshairs(Rectangle2D insetMarginsBounds, Rectangle2D sheetBounds, Graphics2D g) {
		g = (Graphics2D) g.create();

		g.setStroke(new BasicStroke(1));
		g.setColor(Color.black);

		AffineTransform base = g.getTransform();

		double size = 20;
		double x = sheetBounds.getX() + sheetBounds.getWidth() / 2 - size / 2;
		// The top mark sits at y 0 when the top margin is at least 20, since min(0, 36 - 20) is 0;
		// with a 10 margin it starts at -10 and hangs partly off the sheet.
		double y = Math.min(0, (int) insetMarginsBounds.getY() - size);

		g.translate(x, y);
		drawCrosshair(g, size);

		g.setTransform(base);
		// The bottom mark is kept at least 20 above the sheet bottom, or at the bottom margin line
		// if that is lower; left and right marks follow the same rules on x.
		g.translate(x, Math.max(sheetBounds.getMaxY() - size, insetMarginsBounds.getMaxY()));
		drawCrosshair(g, size);

		g.setTransform(base);
		y = sheetBounds.getY() + sheetBounds.getHeight() / 2 - size / 2;
		g.translate(Math.min(0, (int) insetMarginsBounds.getX() - size), y);
		drawCrosshair(g, size);

		g.setTransform(base);
		g.translate(Math.max(sheetBounds.getMaxX() - size, insetMarginsBounds.getMaxX()), y);
		drawCrosshair(g, size);

		g.setTransform(base);
	}

	/**
	 * Crosshair in a size by size box: two center lines plus circles of radius size / 6 and size /
	 * 3, about 3.3 and 6.7 for size 20.
	 */
	private void drawCrosshair(Graphics2D g, double size) {
		GeneralPath path = new GeneralPath();
		path.moveTo(0, size / 2);
		path.lineTo(size, size / 2);

		path.moveTo(size / 2, 0);
		path.lineTo(size / 2, size);

		path.append(createCircle(size / 2, size / 2, size / 6), false);
		path.append(createCircle(size / 2, size / 2, size / 3), false);

		g.draw(path);
	}

	private Ellipse2D createCircle(double cx, double cy, double r) {
		return new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2);
	}

	/**
	 * Writes one line of text near the top-left corner of the sheet, on a copy of the graphics:
	 * source name, the localized word for page, the sheet number and the current time with zone.
	 */
	private void drawFooter(Graphics2D g, Rectangle2D insetMarginsBounds, Document doc, int pageNumber) {
		g = (Graphics2D) g.create();

		g.setColor(Color.black);
		g.setFont(new Font("Helvetica", Font.PLAIN, 10));

		String footer = doc.getSource().getName() + ", ";
		footer += Localizer.bundle.getString("Page") + " " + pageNumber + ", ";
		
		SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy h:mm:ss a zzz");
		footer += format.format(new Date());
		

		int x = 5;
		int y = g.getFontMetrics().getHeight();
		// The baseline is raised when the top margin is too small to hold a full line, so the
		// descenders stay above the margin line.
		y = Math.min(y, (int) insetMarginsBounds.getY() - g.getFontMetrics().getMaxDescent());

		g.drawString(footer, x, y);
	}

	/**
	 * Grows the rectangle on all four sides; an amount of 5 adds 10 to the width and to the
	 * height.
	 */
	private Rectangle2D expandRectangle(Rectangle2D rectangle, double expandAmount) {
		double x = rectangle.getX() - expandAmount;
		double y = rectangle.getY() - expandAmount;
		double w = rectangle.getWidth() + expandAmount * 2;
		double h = rectangle.getHeight() + expandAmount * 2;
		return new Rectangle2D.Double(x, y, w, h);
	}

	/**
	 * Width of the crop box as shown: for 90 or 270 rotation the crop box height; 0 or 180 keeps
	 * the width.
	 */
	private double getRotatedWidth(Page page) {
		if (page.getRotation() % 180 == 0) {
			return page.getCropBox().getWidth();
		}
		return page.getCropBox().getHeight();
	}

	private double getRotatedHeight(Page page) {
		if (page.getRotation() % 180 == 0) {
			return page.getCropBox().getHeight();
		}
		return page.getCropBox().getWidth();
	}

	/**
	 * Copies optional content from source to target only when the source catalog has OCProperties,
	 * then stores the target catalog back in its internal catalog holder.
	 */
	private void copyOptionalContent(Document source, Document target, Hashtable<ObjectKey, PdfObject> refs) {
		try {
			if (DocumentUtil.getCatalog(source).get("OCProperties") != null) {
				DocumentUtil.copyOptionalContent(target, source, refs);
				((InternalDocument) target.getInternalDocument()).getCatalogHolder().setCatalog(DocumentUtil.getCatalog(target));
			}
		} catch (Throwable t) {
			// Failures while copying optional content are only logged
			Logger.log(t);
		}
	}

	/**
	 * Returns a new instance with every setting copied; all fields are primitives or Strings, so
	 * the copy can be changed without affecting this one.
	 */
	public BookletLayout copy() {
		BookletLayout copy = new BookletLayout();

		copy.layoutType = this.layoutType;
		copy.sheetCount = this.sheetCount;
		copy.stackCount = this.stackCount;
		copy.binding = this.binding;
		copy.sheetSide = this.sheetSide;
		copy.side = this.side;
		copy.units = this.units;
		copy.horizontalGap = this.horizontalGap;
		copy.verticalGap = this.verticalGap;
		copy.bindingOffset = this.bindingOffset;
		copy.foldGap = this.foldGap;
		copy.reversed = this.reversed;
		copy.paperSize = this.paperSize;
		copy.paperName = this.paperName;
		copy.orientation = this.orientation;
		copy.paperWidth = this.paperWidth;
		copy.paperHeight = this.paperHeight;
		copy.autoRotate = this.autoRotate;
		copy.scaleToFit = this.scaleToFit;
		copy.marginLeft = this.marginLeft;
		copy.marginRight = this.marginRight;
		copy.marginTop = this.marginTop;
		copy.marginBottom = this.marginBottom;
		copy.cropMarks = this.cropMarks;
		copy.highlightMismatch = this.highlightMismatch;
		copy.drawCrosshairs = this.drawCrosshairs;
		copy.showFrame = this.showFrame;
		copy.showFooter = this.showFooter;

		return copy;
	}

}
