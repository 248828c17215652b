/*
 * Counts operations reported to this handler, using a save-restore depth as the boundary between
 * top-level groups. An operation seen while the depth is zero adds one to the total and raises the
 * depth, so later operations are absorbed until a restore brings the depth back to zero. A restore
 * that arrives at depth zero counts as an operation itself. Save and restore only move the depth,
 * and every other operator override here does nothing but take that one counting step. The totals
 * are read through the two getters once the handler has been driven over the content.
 */
package com.solvalio.pdf.render;

import com.solvalio.graphics.color.ColorSpace;
import com.solvalio.graphics.font.PdfFont;
import com.solvalio.graphics.glyph.Glyph;
import com.solvalio.graphics.paint.ImageData;
import com.solvalio.graphics.paint.Pattern;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.text.TextString;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.content.context.PageContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Stack;

/**
 * Counts the top-level operations on a page and the nesting depth of saved
 * graphics states.
 */
public class OperationCounter extends OperatorHandler {
	/**
	 * Count of top-level operations
	 */
	private int topLevelOps = 0;

	/**
	 * Current nesting depth
	 */
	private int saveDepth = 0;
	
	/**
	 * True until the first operation or state change
	 */
	private boolean atStart = true;
	
	// An operation outside any nesting level is counted and opens a level
	// that the next restore closes
	private void countOperation() {
		// The start flag is cleared by every call that can change saveDepth, so the depth is still
		// zero whenever this branch runs, and it counts exactly like the zero-depth branch.
		if (atStart) {
			topLevelOps++;
			saveDepth++;
			atStart = false;
		}
		else if (saveDepth == 0) {
			topLevelOps++;
			saveDepth++;
		}
	}

	@Override
	protected void saveState() {
		// A save is not counted itself; for q cm Q the depth goes to 1, cm is absorbed, the depth
		// returns to 0, and the total stays 0.
		atStart = false;
		saveDepth++;
	}

	@Override
	protected void restoreState() {
		atStart = false;
		
		// When nested, then descend
		if (saveDepth == 0) {
			// With no level open, the restore is counted on its own and the depth stays at zero
			// rather than going negative.
			topLevelOps++;
		}
		else {
			// This closes either a save or the level opened by a counted operation, since both
			// share the same counter.
			saveDepth--;
		}
	}

	public OperationCounter(ResourceContext rc, PageContext tc) {
		super(rc, tc);
	}

	/**
	 * Arguments are ignored here and in the overrides below; only the fact that an operator
	 * arrived matters.
	 */
	@Override
	protected void namedOperator(String name) {
		countOperation();
	}

	@Override
	protected void setNamedOperand(String name, PdfObject operand) {
		countOperation();
	}

	@Override
	protected void endPath() {
		countOperation();
	}

	@Override
	protected void addPathSegments(GeneralPath segments) {
		countOperation();
	}

	@Override
	protected void setTextMatrix(AffineTransform tm) {
		countOperation();
	}

	@Override
	protected void beginPath() {
		countOperation();
	}

	@Override
	protected void closePath() {
		countOperation();
	}

	@Override
	protected void showCharsSpaced(double advance, double sameAdvanceSpacing, char[] charCodes) {
		countOperation();
	}

	@Override
	protected void showTextRaw(char[] charCodes) {
		countOperation();
	}

	@Override
	protected void moveTo(double x, double y) {
		countOperation();
	}

	@Override
	protected void fillPath() {
		countOperation();
	}

	@Override
	protected void showGlyphs(Glyph glyph, String charCode) {
		countOperation();
	}

	@Override
	protected void showTextString(TextString ts, String fillColor, String strokeColor) {
		countOperation();
	}

	@Override
	protected void paintPath(GeneralPath gp, String pathPaint) throws PDFException {
		countOperation();
	}

	@Override
	protected void drawImage(ImageData image, final String paintName) {
		countOperation();
	}

	@Override
	protected void drawXObject(PdfStream xobj) {
		countOperation();
	}

	@Override
	protected void setFillColor(float[] components, boolean isStroke, boolean isPattern, String patternName) {
		countOperation();
	}

	@Override
	protected void setColorSpace(ColorSpace pat, PdfObject stroke, boolean isStroke) {
		countOperation();
	}

	@Override
	protected void setStrokeColor(float[] components, ColorSpace pattern, boolean isStroke, String patternName) {
		countOperation();
	}

	@Override
	protected void setDashPattern(float phase, PdfArray dashPattern, boolean weightAboveLimit) throws PDFException {
		countOperation();
	}

	@Override
	protected void setCharSpacing(double tc) {
		countOperation();
	}

	@Override
	protected void setFont(PdfFont font, String name) {
		countOperation();
	}

	@Override
	protected void setBoundedWordSpacing(double advance, Rectangle2D clipBox) {
		countOperation();
	}

	@Override
	protected void setWordSpacing(double tw) {
		countOperation();
	}

	@Override
	protected void lineTo(double x, double y) {
		countOperation();
	}

	@Override
	protected void setLineCap(int cap) {
		countOperation();
	}

	@Override
	protected void setLineJoin(int linejoin) {
		countOperation();
	}

	@Override
	protected void setLineWidth(float width) {
		countOperation();
	}

	@Override
	protected void setMiterLimit(float miterLimit) {
		countOperation();
	}

	@Override
	protected void paintText(PaintTarget t1Font, boolean selectBufferedImage, String charCode, String fill) {
		countOperation();
	}

	@Override
	protected void setPatternColor(Pattern pattern, float[] components, boolean isStroke, String patternName) {
		countOperation();
	}

	@Override
	protected void setColorSpaceName(PdfName name) {
		countOperation();
	}

	@Override
	protected void setFontSize(double fontSize) {
		countOperation();
	}

	@Override
	protected void setTextLeading(double leading) {
		countOperation();
	}

	@Override
	protected void setHorizontalScale(double horizontal) {
		countOperation();
	}

	@Override
	protected void concatMatrix(AffineTransform tm) {
		countOperation();
	}

	@Override
	protected void setRenderingIntent(int intent) {
		countOperation();
	}

	@Override
	protected void setRise(double rise) {
		countOperation();
	}

	@Override
	protected void setFlatness(double flatness) {
		countOperation();
	}

	@Override
	protected void showText(char[] text) {
		countOperation();
	}

	@Override
	protected void showTextArray(PdfArray array) {
		countOperation();
	}

	@Override
	protected void applyExtGState(Stack<PdfObject> operands) throws PDFException {
		countOperation();
	}

	/**
	 * Includes the level opened by the last counted operation, so after re f with no restore it
	 * reads 1, not 0.
	 */
	public int getSaveDepth() {
		return saveDepth;
	}

	public int getTopLevelOps() {
		return topLevelOps;
	}

}
