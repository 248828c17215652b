/*
 * Extends the content stream processor so that each callback records a DrawOp in an ordered
 * OperatorList instead of painting, which lets the content be replayed later. Most callbacks
 * append one op that carries their arguments. Text, path, shading, image and form ops also capture
 * a snapshot of the current marked-content group stack. An extended graphics state reference is
 * expanded into a list of sub-ops wrapped in a single ExtGStateOp. A font with a negative size
 * marks the list, and getOperators then passes it once through OperatorListRebuilder before
 * returning it.
 */
package com.solvalio.pdf.content;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.render.form.AnnotAppearance;
import com.solvalio.render.paint.Shading;
import com.solvalio.render.paint.PatternPaint;
import com.solvalio.render.font.PdfFont;
import com.solvalio.render.function.PdfFunction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.AlphaOp;
import com.solvalio.pdf.content.operators.BeginMarkedContentOp;
import com.solvalio.pdf.content.operators.BlendModeOp;
import com.solvalio.pdf.content.operators.CharSpacingOp;
import com.solvalio.pdf.content.operators.ColorOp;
import com.solvalio.pdf.content.operators.ColorOp2;
import com.solvalio.pdf.content.operators.ColorSpaceOp;
import com.solvalio.pdf.content.operators.DashOp;
import com.solvalio.pdf.content.operators.DrawOp;
import com.solvalio.pdf.content.operators.EndMarkedContentOp;
import com.solvalio.pdf.content.operators.EndOp;
import com.solvalio.pdf.content.operators.ExtGStateOp;
import com.solvalio.pdf.content.operators.FlatnessOp;
import com.solvalio.pdf.content.operators.FontOp;
import com.solvalio.pdf.content.operators.FormOp;
import com.solvalio.pdf.content.operators.GlyphMetricsOp;
import com.solvalio.pdf.content.operators.HalftoneOp;
import com.solvalio.pdf.content.operators.HorizontalScalingOp;
import com.solvalio.pdf.content.operators.LeadingOp;
import com.solvalio.pdf.content.operators.LineCapOp;
import com.solvalio.pdf.content.operators.LineJoinOp;
import com.solvalio.pdf.content.operators.LineWidthOp;
import com.solvalio.pdf.content.operators.MarkedContentOp;
import com.solvalio.pdf.content.operators.MiterLimitOp;
import com.solvalio.pdf.content.operators.MoveTextOp;
import com.solvalio.pdf.content.operators.NextLineOp;
import com.solvalio.pdf.content.operators.OverprintOp;
import com.solvalio.pdf.content.operators.PatternColorComponentsOp;
import com.solvalio.pdf.content.operators.PatternColorOp;
import com.solvalio.pdf.content.operators.PathPaintOp;
import com.solvalio.pdf.content.operators.PostScriptOp;
import com.solvalio.pdf.content.operators.RectOp;
import com.solvalio.pdf.content.operators.RenderModeOp;
import com.solvalio.pdf.content.operators.RenderingIntentOp;
import com.solvalio.pdf.content.operators.RestoreStateOp;
import com.solvalio.pdf.content.operators.SaveStateOp;
import com.solvalio.pdf.content.operators.ShadingOp;
import com.solvalio.pdf.content.operators.SoftMaskOp;
import com.solvalio.pdf.content.operators.SpacingTextShowOp;
import com.solvalio.pdf.content.operators.TextArrayOp;
import com.solvalio.pdf.content.operators.TextEndOp;
import com.solvalio.pdf.content.operators.TextMatrixOp;
import com.solvalio.pdf.content.operators.TextPosOp;
import com.solvalio.pdf.content.operators.TextRiseOp;
import com.solvalio.pdf.content.operators.TextShowArrayOp;
import com.solvalio.pdf.content.operators.TextShowOp;
import com.solvalio.pdf.content.operators.TransferFunctionOp;
import com.solvalio.pdf.content.operators.TransformOp;
import com.solvalio.pdf.content.operators.WordSpacingOp;
import com.solvalio.pdf.content.operators.XObjectOp;
import com.solvalio.pdf.fonts.loader.AnnotRect;
import com.solvalio.pdf.fonts.loader.FieldFlags;
import com.solvalio.pdf.image.PdfImage;
import com.solvalio.pdf.transparency.SoftMask;
import com.solvalio.pdf.transparency.BlendState;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.logging.Logger;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * A content stream processor that builds a list of
 * operators instead of drawing.
 *
 */
public class OperatorCollector extends ContentStreamProcessor {

	/**
	 * Ops are appended in the order the processor calls back, and that order is the order of the
	 * content stream.
	 */
	protected OperatorList<DrawOp> operators = new OperatorList<DrawOp>();
	/**
	 * Set by setFont when a font size is below zero, and cleared after the list has been rebuilt.
	 */
	private boolean needsRebuild = false;

	/**
	 * The resources argument is not stored here; applyExtGState reads the resources field that it
	 * inherits.
	 */
	public OperatorCollector(FieldFlags iFF, AnnotRect iAP, PdfDictionary resources) {
		super(iFF, iAP);
	}

	@Override
	protected void beginMarkedContent(String taggedContentName) {
		operators.add(new MarkedContentOp(taggedContentName));
	}
	
	@Override
	protected void beginMarkedContentWithProperties(String taggedContentName, PdfObject pdfObject) {
		operators.add(new BeginMarkedContentOp(taggedContentName, pdfObject));
	}

	/**
	 * A clip path is recorded as a RectOp that carries the whole GeneralPath, whatever its shape.
	 */
	@Override
	protected void clipPath(GeneralPath clipPath) {
		operators.add(new RectOp(clipPath));
	}

	@Override
	protected void concatenateMatrix(AffineTransform ctm) {
		operators.add(new TransformOp(ctm));
	}

	@Override
	protected void endMarkedContent() {
		operators.add(new EndMarkedContentOp());
	}

	@Override
	protected void endText() {
		operators.add(new TextEndOp());
	}
	
	/**
	 * The rebuild happens lazily and at most once per flagged run; later calls return the same
	 * list until another negative-size font sets the flag again.
	 */
	public OperatorList<DrawOp> getOperators() {
		if (needsRebuild) {
			operators = OperatorListRebuilder.rebuild(operators);
			needsRebuild = false;
		}
		return operators;
	}

	@Override
	protected void setSpacingAndShowText(double wordSpacing, double charSpacing,
			char[] chars) {
		// Copying contentGroupStack into a new Vector freezes the marked-content nesting at this
		// point, so later begin or end marked content calls do not change ops already recorded.
		operators.add(new SpacingTextShowOp(chars, new Vector<>(contentGroupStack), wordSpacing, charSpacing));
	}

	@Override
	protected void moveToNextLineAndShowText(char[] chars) {
		operators.add(new TextArrayOp(chars, new Vector<>(contentGroupStack)));
	}

	@Override
	protected void moveTextPosition(double tx, double ty) {
		operators.add(new TextPosOp(tx, ty));
	}

	@Override
	protected void nextLine() {
		operators.add(new NextLineOp());
	}

	@Override
	protected void drawForm(AnnotAppearance form, String formName) {
		// Takes the same group snapshot as the text ops, so the form op keeps the marked-content
		// nesting it was drawn in.
		operators.add(new XObjectOp(form, formName, new Vector<>(contentGroupStack)));
	}

	@Override
	protected void drawImage(PdfImage image, String formName, String cropName) {
		operators.add(new FormOp(image, new Vector<>(contentGroupStack), formName, cropName));
	}

	@Override
	protected void paintPath(GeneralPath p, String paintop) throws PDFException {
		// The paint operator string is stored unchanged; deciding between fill, stroke and clip is
		// left to the op.
		operators.add(new PathPaintOp(p, paintop, new Vector<>(contentGroupStack)));
	}

	@Override
	protected void paintShading(Shading shading, String bbox) {
		operators.add(new ShadingOp(shading, bbox, new Vector<>(contentGroupStack)));
	}

	@Override
	protected void drawPostScript(FilteredStream stream) {
		operators.add(new PostScriptOp(stream));
	}

	/**
	 * Restoring the graphics state is recorded as an EndOp; saving it, just below, is recorded as
	 * a SaveStateOp.
	 */
	@Override
	protected void restoreGraphicsState() {
		operators.add(new EndOp());
	}

	@Override
	protected void saveGraphicsState() {
		operators.add(new SaveStateOp());
	}

	/**
	 * The stroke flag is true for stroke alpha and false for fill alpha, the same convention the
	 * CA and ca entries use below.
	 */
	protected void setAlpha(float alpha, boolean stroke) {
		operators.add(new AlphaOp(alpha, stroke));
	}

	protected void setBlendMode(String bms) {
		operators.add(new BlendModeOp(bms));
	}

	@Override
	protected void setColor(float[] color, boolean restrictColor, boolean stroke, String colorSpaceName) {
		operators.add(new ColorOp(color, restrictColor, stroke, colorSpaceName));

	}

	@Override
	protected void setColorSpace(PdfColorSpace collection, PdfObject colorSpaceDic,
			boolean stroke) {
		operators.add(new ColorSpaceOp(collection, colorSpaceDic, stroke));
	}

	@Override
	protected void setColorInSpace(float[] color, PdfColorSpace colorSpace,
			boolean stroke, String pattern) {
		operators.add(new ColorOp2(color, colorSpace, stroke, pattern));
	}

	@Override
	protected void setLineDash(float dashPhase, PdfArray dash, boolean sequentially)
			throws PDFException {
		// Operands are converted one by one. If PdfConverter rejects the resulting array, a DashOp
		// with no array and phase 0 is recorded instead.
		float[] dashValues = new float[dash.size()];
		
		// For example, a dash array of 3 and 2 becomes the floats 3.0 and 2.0; an empty array
		// produces a zero-length float array that is still passed to the check.
		for (int i =0; i < dash.size(); i++) {
			dashValues[i] = ColorUtil.toFloat(dash.get(i));
		}
		
		if (PdfConverter.isValidDashArray(dashValues)) {
			operators.add(new DashOp(dashValues, dashPhase));
		} else {
			operators.add(new DashOp(null, 0));
		}
	}

	@Override
	protected void setFlatness(double f) {
		operators.add(new FlatnessOp(f));
	}

	@Override
	protected void setFont(PdfFont font, String fontName) {
		// A negative size only sets the flag here; the FontOp is still added, and the list is
		// rebuilt later in getOperators.
		if (font.getSize() < 0) { needsRebuild = true; }
		operators.add(new FontOp(font, fontName));
	}

	@Override
	protected void setUncoloredGlyphMetrics(double w, Rectangle2D bb) {
		operators.add(new GlyphMetricsOp(w, bb));
	}

	@Override
	protected void setColoredGlyphWidth(double w) {
		operators.add(new GlyphMetricsOp(w));
	}

	@Override
	protected void moveTextPositionAndSetLeading(double tx, double ty) {
		operators.add(new MoveTextOp(tx, ty));
	}

	@Override
	protected void setLineCap(int g) {
		// Values 0 and 1 are kept, and any other value, including a negative or out-of-range one,
		// is recorded as cap style 2.
		if (g == 0) {
			operators.add(new LineCapOp(0));
		} else if (g == 1) {
			operators.add(new LineCapOp(1));
		} else {
			operators.add(new LineCapOp(2));
		}
	}

	@Override
	protected void setLineJoin(int g) {
		// Unlike setLineCap, the join value is passed through without range mapping.
		operators.add(new LineJoinOp(g));
	}

	@Override
	protected void setLineWidth(float ldub) {
		operators.add(new LineWidthOp(ldub));
	}

	@Override
	protected void setMiterLimit(float ldub) {
		operators.add(new MiterLimitOp(ldub));
	}

	@Override
	protected void setPatternColor(Painter sp, boolean stroke, String name, String colorSpace) {
		operators.add(new PatternColorOp(sp, stroke, name, colorSpace));
	}

	@Override
	protected void setPatternColorComponents(PatternPaint pattern, float[] colorComponents,
			boolean stroke, String colorSpace) {
		operators.add(new PatternColorComponentsOp(pattern, colorComponents, stroke, colorSpace));
	}

	@Override
	protected void setRenderingIntent(PdfName operand) {
		operators.add(new RenderingIntentOp(operand));
	}

	@Override
	protected void setCharacterSpacing(double kid2) {
		operators.add(new CharSpacingOp(kid2));
	}

	@Override
	protected void setHorizontalScaling(double h) {
		operators.add(new HorizontalScalingOp(h));
	}

	@Override
	protected void setLeading(double kid2) {
		operators.add(new LeadingOp(kid2));
	}

	@Override
	protected void setTextMatrix(AffineTransform textMatrix) {
		operators.add(new TextMatrixOp(textMatrix));
	}

	@Override
	protected void setTextRenderingMode(int modeg) {
		operators.add(new RenderModeOp(modeg));
	}

	@Override
	protected void setTextRise(double g) {
		operators.add(new TextRiseOp(g));
	}

	@Override
	protected void setWordSpacing(double kid2) {
		operators.add(new WordSpacingOp(kid2));
	}

	@Override
	protected void showText(char[] chars) {
		operators.add(new TextShowOp(chars, new Vector<>(contentGroupStack)));
	}

	@Override
	protected void showTextArray(PdfArray array) {
		operators.add(new TextShowArrayOp(array, new Vector<>(contentGroupStack)));
	}
	
	@Override
	protected void beginText() {
		// Beginning a text object is recorded as a RestoreStateOp.
		operators.add(new RestoreStateOp());
	}

	/**
	 * Pops the state name and looks up its dictionary in the resources. A missing entry throws in
	 * strict mode and otherwise logs a warning and records nothing. Each recognised key becomes a
	 * sub-op, and the sub-ops are added together as one ExtGStateOp.
	 */
	@Override
	protected void applyExtGState(Stack<PdfObject> argumentStack) throws PDFException {
		PdfName gs = (PdfName) argumentStack.pop();
		PdfDictionary gsDic = resources.getExtGState(gs.getName());
		if (gsDic == null) {
			if (Logger.isStrict()) {
				throw new PDFException("Missing Extended Graphic State Dictionary: " + gs.getName()); //$NON-NLS-1$
			}
			else {
				Logger.warn("Missing Extended Graphic State Dictionary: " + gs.getName()); //$NON-NLS-1$
				return;
			}
		}
		Vector subops = new Vector<>();

		PdfObject oPO = gsDic.get("OP"); //$NON-NLS-1$
		PdfObject oPO2 = gsDic.get("op"); //$NON-NLS-1$

		// "op" defaults to the value of "OP"
		if (oPO != null || oPO2 != null) {
			// The OP entry gives ofill and the op entry gives oStroke; for example, OP true with
			// op absent yields OverprintOp(true, true).
			boolean ofill = ColorUtil.toBoolean(oPO, false);
			boolean oStroke = ColorUtil.toBoolean(oPO2, ofill);

			subops.add(new OverprintOp(oStroke, ofill));
		}

		// Sub-ops after the overprint op follow the dictionary's key order, so their relative
		// order depends on the order the keys are enumerated.
		Enumeration<?> resEnum = gsDic.keys();

		while (resEnum.hasMoreElements()) {
			String key = (String) resEnum.nextElement();

			if (ColorUtil.isEqual("LW", key)) { //$NON-NLS-1$
				subops.add(new LineWidthOp(ColorUtil.toFloat(gsDic.get(key))));
			}

			else if (ColorUtil.isEqual("LC", key)) { //$NON-NLS-1$
				subops.add(new LineCapOp(ColorUtil.toInt(gsDic.get(key))));
			}

			else if (ColorUtil.isEqual("LJ", key)) { // Line join //$NON-NLS-1$
				subops.add(new LineJoinOp(ColorUtil.toInt(gsDic.get(key))));
			}

			else if (ColorUtil.isEqual("ML", key)) { // miter limit //$NON-NLS-1$
				subops.add(new MiterLimitOp(ColorUtil.toFloat(gsDic.get(key))));
			}

			else if (ColorUtil.isEqual("D", key)) { // Dash //$NON-NLS-1$
			}

			else if (ColorUtil.isEqual("RI", key)) { // Rendering Intent //$NON-NLS-1$
			} else if (ColorUtil.isEqual("OP", key) || //$NON-NLS-1$
					ColorUtil.isEqual("op", key) || //$NON-NLS-1$
					ColorUtil.isEqual("OPM", key)) { // Overprint //$NON-NLS-1$
				// handled above
			} else if (ColorUtil.isEqual("Font", key)) { //$NON-NLS-1$
			} else if (ColorUtil.isEqual("BG", key)) { //$NON-NLS-1$
			} else if (ColorUtil.isEqual("BG2", key)) { //$NON-NLS-1$
			} else if (ColorUtil.isEqual("UCR", key)) { //$NON-NLS-1$
			} else if (ColorUtil.isEqual("UCR2", key)) { //$NON-NLS-1$
			} else if (ColorUtil.isEqual("TR", key) || ColorUtil.isEqual("TR2", key)) { //$NON-NLS-1$ //$NON-NLS-2$
				PdfObject value = gsDic.get(key);
				// Four slots are filled from an array in order, and any slots beyond the array's
				// size stay null; a dictionary or a name fills all four with the same function.
				PdfFunction[] func = new PdfFunction[4];

				if (value instanceof PdfArray) {
					for (int i = 0; i < func.length && i < ((PdfArray) value).size(); i++) {
						func[i] = resourceFactory.getFunction(((PdfArray) value).get(i));
					}

					subops.add(new TransferFunctionOp(key, func));
				} else if (value instanceof PdfDictionary) {
					PdfFunction f = resourceFactory.getFunction(value);

					func[0] = f;
					func[1] = f;
					func[2] = f;
					func[3] = f;

					subops.add(new TransferFunctionOp(key, func));
				} else if (value instanceof PdfName) {
					PdfFunction f = resourceFactory.getFunction(value);

					func[0] = f;
					func[1] = f;
					func[2] = f;
					func[3] = f;

					subops.add(new TransferFunctionOp(key, func));
				}

			} else if (ColorUtil.isEqual("HT", key)) { //$NON-NLS-1$
				PdfObject ht = gsDic.get("HT"); //$NON-NLS-1$
				// A dictionary produces an op only when it has a HalftoneName; any other value
				// records HalftoneOp(null).
				if (ht instanceof PdfDictionary) {
					int halftoneType = ColorUtil
							.toInt(((PdfDictionary) ht).get("HalftoneType")); //$NON-NLS-1$
					String halftoneName = null;

					if (((PdfDictionary) ht).get("HalftoneName") != null) { //$NON-NLS-1$
						halftoneName = ((PdfDictionary) ht).get("HalftoneName").getString(); //$NON-NLS-1$

						subops.add(new HalftoneOp(new HalftoneOp.Halftone(
								halftoneType, halftoneName)));
					}
				} else {
					subops.add(new HalftoneOp(null));
				}

			} else if (ColorUtil.isEqual("HT2", key)) { //$NON-NLS-1$

			} else if (ColorUtil.isEqual("FL", key)) { // flatness //$NON-NLS-1$

			} else if (ColorUtil.isEqual("SM", key)) { // Smoothness //$NON-NLS-1$

			} else if (ColorUtil.isEqual("SA", key)) { //$NON-NLS-1$
				// automatic Stroke adjustment

			} else if (ColorUtil.isEqual("BM", key)) { // Blend Mode //$NON-NLS-1$
				PdfObject value = gsDic.get(key);

				if (value instanceof PdfName) {
					// A name is recorded as given, inside the ExtGStateOp with the other entries.
					subops.add(new BlendModeOp(value.toString()));
				} else if (value instanceof PdfArray) {
					// The first supported name in the array wins; for example, an array with an
					// unsupported name followed by Multiply records Multiply. Each element is cast
					// to PdfName, and if none is supported, Normal is recorded.
					boolean bRecognized = false;
					for (int i = 0; i < ((PdfArray) value).size(); i++) {
						if (BlendState.isSupportedBlendMode(((PdfName) ((PdfArray) value).get(i)).toString())) {
							subops.add(new BlendModeOp(((PdfArray) value).get(i).toString()));
							bRecognized = true;
							break;
						}
					}
					if (!bRecognized) {
						subops.add(new BlendModeOp("Normal")); //$NON-NLS-1$
					}
				}

			} else if (ColorUtil.isEqual("SMask", key)) { //$NON-NLS-1$
				PdfObject value = gsDic.get(key);
				// The name None clears the mask with SoftMaskOp(null); a dictionary builds a
				// SoftMask from the same resource factory and resources.
				if (value.nameEquals("None")) { subops.add(new SoftMaskOp(null)); } //$NON-NLS-1$
				else if (value instanceof PdfDictionary) {
					SoftMask mask = new SoftMask((PdfDictionary) value,
							resourceFactory, resources);
					subops.add(new SoftMaskOp(mask));
				}
			} else if (ColorUtil.isEqual("CA", key)) { //$NON-NLS-1$
				// CA is the stroke alpha, so the flag is true; ca below sets the fill alpha with
				// the flag false.
				float alpha = ColorUtil.toFloat(gsDic.get(key));

				subops.add(new AlphaOp(alpha, true));

			} else if (ColorUtil.isEqual("ca", key)) { //$NON-NLS-1$
				float alpha = ColorUtil.toFloat(gsDic.get(key));

				subops.add(new AlphaOp(alpha, false));

			} else if (ColorUtil.isEqual("AIS", key)) { //$NON-NLS-1$
				// Alpha source

			} else if (ColorUtil.isEqual("TK", key)) { //$NON-NLS-1$
				// Text Knockout

			} else if (ColorUtil.isEqual("Type", key)) { //$NON-NLS-1$

			} else if (ColorUtil.isEqual("Name", key)) { //$NON-NLS-1$

			} else if (ColorUtil.isEqual("UseBlackPtComp", key)) { //$NON-NLS-1$

			} else {
				// Strict mode stops at the first unknown key with a PDFException and records no op
				// for this state; otherwise the key is logged and the loop goes on.
				if (Logger.isStrict()) {
					throw new PDFException("Unrecognized extended graphic state entry: " + key); //$NON-NLS-1$
				}
				else
					Logger.warn("Ignoring unrecognized extended graphic state entry when parsing file: " + key); //$NON-NLS-1$
			}
		}

		// The sub-ops are wrapped under the state's name instead of being added to the top-level
		// list one by one.
		operators.add(new ExtGStateOp(gs.toString(), subops));
	}

}
