/*
 * Turns each operator callback into a GraphicOperation and appends it to one list, so the page
 * content can be replayed later in the order it was parsed. Text, path-paint and image callbacks
 * also store a copy of the inherited context stack taken at that moment; state-setting callbacks
 * keep only their arguments. The gs operator is expanded here: the named extended graphics state
 * dictionary is read entry by entry into a sub-list, which is recorded as one ApplyExtGState.
 * Reading through getOperations may first rebuild the list when setFont has seen a font with a
 * negative scale factor.
 */
package com.solvalio.pdf.render;

import com.solvalio.logging.Logger;
import com.solvalio.graphics.color.ColorSpace;
import com.solvalio.graphics.font.PdfFont;
import com.solvalio.graphics.function.Function;
import com.solvalio.graphics.glyph.Glyph;
import com.solvalio.graphics.paint.ImageData;
import com.solvalio.graphics.paint.Pattern;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.ArrayUtil;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.text.TextString;
import com.solvalio.pdf.render.operations.ShowTextArray;
import com.solvalio.pdf.render.operations.SetFont;
import com.solvalio.pdf.render.operations.SaveState;
import com.solvalio.pdf.render.operations.SetTransferFunction;
import com.solvalio.pdf.render.operations.ShowText;
import com.solvalio.pdf.render.operations.NamedOperator;
import com.solvalio.pdf.render.operations.MoveTo;
import com.solvalio.pdf.render.operations.ApplyExtGState;
import com.solvalio.pdf.render.operations.SetAlpha;
import com.solvalio.pdf.render.operations.FillPath;
import com.solvalio.pdf.render.operations.SetWordSpacing;
import com.solvalio.pdf.render.operations.PaintText;
import com.solvalio.pdf.render.operations.SetColorSpace;
import com.solvalio.pdf.render.operations.ShowTextString;
import com.solvalio.pdf.render.operations.SetDashPattern;
import com.solvalio.pdf.render.operations.SetHorizontalScale;
import com.solvalio.pdf.render.operations.SetNamedOperand;
import com.solvalio.pdf.render.operations.SetPatternColor;
import com.solvalio.pdf.render.operations.RestoreState;
import com.solvalio.pdf.render.operations.ShowTextRaw;
import com.solvalio.pdf.render.operations.SetHalftone;
import com.solvalio.pdf.render.operations.SetMiterLimit;
import com.solvalio.pdf.render.operations.SetSoftMask;
import com.solvalio.pdf.render.operations.SetFillColor;
import com.solvalio.pdf.render.operations.SetColorSpaceName;
import com.solvalio.pdf.render.operations.DrawImage;
import com.solvalio.pdf.render.operations.LineTo;
import com.solvalio.pdf.render.operations.SetBlendMode;
import com.solvalio.pdf.render.operations.SetStrokeColor;
import com.solvalio.pdf.render.operations.EndPath;
import com.solvalio.pdf.render.operations.SetLineWidth;
import com.solvalio.pdf.render.operations.SetLineJoin;
import com.solvalio.pdf.render.operations.DrawXObject;
import com.solvalio.pdf.render.operations.SetTextLeading;
import com.solvalio.pdf.render.operations.SetLineCap;
import com.solvalio.pdf.render.operations.SetOverprint;
import com.solvalio.pdf.render.operations.BeginPath;
import com.solvalio.pdf.render.operations.ConcatMatrix;
import com.solvalio.pdf.render.operations.GraphicOperation;
import com.solvalio.pdf.render.operations.PathSegments;
import com.solvalio.pdf.render.operations.SetTextMatrix;
import com.solvalio.pdf.render.operations.ClosePath;
import com.solvalio.pdf.render.operations.ShowCharsSpaced;
import com.solvalio.pdf.render.operations.ShowGlyphs;
import com.solvalio.pdf.render.operations.PathPaint;
import com.solvalio.pdf.render.operations.SetCharSpacing;
import com.solvalio.pdf.render.operations.SetFontSize;
import com.solvalio.pdf.render.operations.SetRenderingIntent;
import com.solvalio.pdf.render.operations.SetRise;
import com.solvalio.pdf.render.operations.SetFlatness;
import com.solvalio.pdf.transparency.BlendModes;
import com.solvalio.pdf.transparency.SoftMask;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.content.context.PageContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.BasicStroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Records all operations so later it can be emitted into a different buffer
 */
public class OperationRecorder extends OperatorHandler {

	/**
	 * Appended to in callback order, and handed out by getOperations as the live list, not a copy.
	 */
	protected OperationList<GraphicOperation> operations = new OperationList<GraphicOperation>();
	// Set when a font with a negative scale factor is recorded; the list is then
	// rebuilt on the next read
	private boolean operationsShared = false;

	public OperationRecorder(ResourceContext rc, PageContext tc, PdfDictionary p) {
		super(rc, tc);
	}

	@Override
	protected void namedOperator(String name) {
		operations.add(new NamedOperator(name));
	}

	@Override
	protected void setNamedOperand(String name, PdfObject operand) {
		operations.add(new SetNamedOperand(name, operand));
	}

	@Override
	protected void addPathSegments(GeneralPath segments) {
		operations.add(new PathSegments(segments));
	}

	@Override
	protected void setTextMatrix(AffineTransform tm) {
		operations.add(new SetTextMatrix(tm));
	}

	@Override
	protected void beginPath() {
		operations.add(new BeginPath());
	}

	@Override
	protected void closePath() {
		operations.add(new ClosePath());
	}

	/**
	 * Returns the recorded operations.
	 * 
	 * @return the recorded operations.
	 */
	public OperationList<GraphicOperation> getOperations() {
		// The rebuild replaces the field with the list returned by OperationListUtil.rebuild, so a
		// list handed out earlier stops receiving later operations. Clearing the flag means the
		// rebuild runs only on the first read after a negative-scale font was recorded.
		if (operationsShared) {
			operations = OperationListUtil.rebuild(operations);
			operationsShared = false;
		}

		return operations;
	}

	@Override
	protected void showCharsSpaced(double advance, double sameAdvanceSpacing, char[] charCodes) {
		// new Vector<>(contextStack) copies the stack's element references at this moment, so
		// later pushes and pops on the context stack do not change what this operation replays;
		// the elements themselves are shared, not cloned.
		operations.add(new ShowCharsSpaced(charCodes, new Vector<>(contextStack), advance,
				sameAdvanceSpacing));
	}

	@Override
	protected void showTextRaw(char[] charCodes) {
		operations.add(new ShowTextRaw(charCodes, new Vector<>(contextStack)));
	}

	@Override
	protected void moveTo(double x, double y) {
		operations.add(new MoveTo(x, y));
	}

	@Override
	protected void fillPath() {
		operations.add(new FillPath());
	}

	@Override
	protected void showGlyphs(Glyph g, String charCode) {
		operations.add(new ShowGlyphs(g, charCode, new Vector<>(contextStack)));
	}

	@Override
	protected void showTextString(TextString ts, String fillColor, String strokeColor) {
		operations.add(new ShowTextString(ts, new Vector<>(contextStack), fillColor, strokeColor));
	}

	@Override
	protected void paintPath(GeneralPath path, String pathType) throws PDFException {
		operations.add(new PathPaint(path, pathType, new Vector<>(contextStack)));
	}

	@Override
	protected void drawImage(ImageData image, String fillPaintName) {
		operations.add(new DrawImage(image, fillPaintName, new Vector<>(contextStack)));
	}

	@Override
	protected void drawXObject(PdfStream xobj) {
		// Unlike the drawing callbacks above, an XObject is recorded with the stream alone and no
		// context-stack snapshot.
		operations.add(new DrawXObject(xobj));
	}

	@Override
	protected void restoreState() {
		// Save and restore are recorded as plain markers; nesting is not checked here, so an
		// unmatched restore is kept as it arrived.
		operations.add(new RestoreState());
	}

	@Override
	protected void saveState() {
		operations.add(new SaveState());
	}

	/**
	 * Not overrides: these append the same operation types that the CA, ca and BM entries yield in
	 * applyExtGState, but straight into the main list instead of inside an ApplyExtGState.
	 */
	protected void setAlpha(float a, boolean fill) {
		operations.add(new SetAlpha(a, fill));
	}

	protected void setBlendMode(String blendMode) {
		operations.add(new SetBlendMode(blendMode));
	}

	@Override
	protected void setFillColor(float[] components, boolean stroke, boolean fill, String pattern) {
		operations.add(new SetFillColor(components, stroke, fill, pattern));
	}

	@Override
	protected void setColorSpace(ColorSpace pat, PdfObject colorComponents, boolean fill) {
		operations.add(new SetColorSpace(pat, colorComponents, fill));
	}

	@Override
	protected void setStrokeColor(float[] components, ColorSpace pat, boolean stroke, String pattern) {
		operations.add(new SetStrokeColor(components, pat, stroke, pattern));
	}

	@Override
	protected void setDashPattern(float phase, PdfArray pattern, boolean solidLine) throws PDFException {
		// Each dash entry is converted with ColorUtil.toFloat in order; an empty array gives a
		// zero-length float array that still goes through the check below.
		float[] pat = new float[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			pat[i] = ColorUtil.toFloat(pattern.get(i));
		}

		// A dash array that fails the check is recorded as no dash pattern
		if (ArrayUtil.hasNonZero(pat)) {
			operations.add(new SetDashPattern(pat, phase));
		} else {
			// The phase is reset to 0 along with the dropped pattern.
			operations.add(new SetDashPattern(null, 0));
		}
	}

	@Override
	protected void setCharSpacing(double charSpacing) {
		operations.add(new SetCharSpacing(charSpacing));
	}

	@Override
	protected void setFont(PdfFont font, String fontName) {
		// Only a negative scale factor marks the list; the operation is appended normally either
		// way.
		if (font.getScaleFactor() < 0) {
			// the list is rebuilt on the next call to getOperations
			operationsShared = true;
		}
		operations.add(new SetFont(font, fontName));
	}

	@Override
	protected void setBoundedWordSpacing(double wordSpacing, Rectangle2D pageRect) {
		// Same operation type as setWordSpacing, but it also carries the rectangle passed in.
		operations.add(new SetWordSpacing(wordSpacing, pageRect));
	}

	@Override
	protected void setWordSpacing(double wordSpacing) {
		operations.add(new SetWordSpacing(wordSpacing));
	}

	@Override
	protected void lineTo(double x, double y) {
		operations.add(new LineTo(x, y));
	}

	@Override
	protected void setLineCap(int lineCap) {
		// Only CAP_BUTT and CAP_ROUND pass through; every other value, including out-of-range ones
		// such as 7, is recorded as CAP_SQUARE. The LC entry in applyExtGState does not go through
		// this mapping and keeps its raw value.
		if (lineCap == BasicStroke.CAP_BUTT) {
			operations.add(new SetLineCap(BasicStroke.CAP_BUTT));
		} else if (lineCap == BasicStroke.CAP_ROUND) {
			operations.add(new SetLineCap(BasicStroke.CAP_ROUND));
		} else {
			operations.add(new SetLineCap(BasicStroke.CAP_SQUARE));
		}
	}

	@Override
	protected void setLineJoin(int lineJoin) {
		operations.add(new SetLineJoin(lineJoin));
	}

	@Override
	protected void setLineWidth(float lineWidth) {
		operations.add(new SetLineWidth(lineWidth));
	}

	@Override
	protected void setMiterLimit(float miterLimit) {
		operations.add(new SetMiterLimit(miterLimit));
	}

	@Override
	protected void paintText(PaintTarget font, boolean fillColor, String fillPaintName, String text) {
		operations.add(new PaintText(font, fillColor, fillPaintName, text));
	}

	@Override
	protected void setPatternColor(Pattern pattern, float[] components, boolean fillColor, String fillPaintName) {
		operations.add(new SetPatternColor(pattern, components, fillColor, fillPaintName));
	}

	@Override
	protected void setColorSpaceName(PdfName intent) {
		operations.add(new SetColorSpaceName(intent));
	}

	@Override
	protected void setFontSize(double fontSize) {
		operations.add(new SetFontSize(fontSize));
	}

	@Override
	protected void setTextLeading(double leading) {
		operations.add(new SetTextLeading(leading));
	}

	@Override
	protected void setHorizontalScale(double horDisp) {
		operations.add(new SetHorizontalScale(horDisp));
	}

	@Override
	protected void concatMatrix(AffineTransform matrix) {
		operations.add(new ConcatMatrix(matrix));
	}

	@Override
	protected void setRenderingIntent(int renderingIntent) {
		operations.add(new SetRenderingIntent(renderingIntent));
	}

	@Override
	protected void setRise(double rise) {
		operations.add(new SetRise(rise));
	}

	@Override
	protected void setFlatness(double flatness) {
		operations.add(new SetFlatness(flatness));
	}

	@Override
	protected void showText(char[] text) {
		operations.add(new ShowText(text, new Vector<>(contextStack)));
	}

	@Override
	protected void showTextArray(PdfArray array) {
		operations.add(new ShowTextArray(array, new Vector<>(contextStack)));
	}

	@Override
	protected void endPath() {
		operations.add(new EndPath());
	}

	@Override
	protected void applyExtGState(Stack<PdfObject> operands) throws PDFException {
		// The top operand must be a PdfName: popping an empty Stack throws EmptyStackException,
		// and any other type fails the cast, before anything is recorded.
		PdfName n = (PdfName) operands.pop();
		PdfDictionary p = resources.getExtGState(n.getName());
		if (p == null) {
			// A name with no entry in the resources stops the operator with this exception, and
			// nothing is appended.
			throw new PDFException("Missing Extended Graphic State Dictionary: " + n.getName());
		}

		// This local list shadows the field. Entries gathered below go into it, and only the last
		// statement touches the recorder's list, so any exception thrown in between leaves no
		// trace of this gs operator in the recording.
		Vector<GraphicOperation> operations = new Vector<GraphicOperation>();

		// OP and op are read together before the other entries; op defaults to OP
		PdfObject overprintObj = p.get("OP");
		PdfObject overprintObjFill = p.get("op");
		// Nothing is recorded when both keys are absent; SetOverprint receives the fill flag first
		// and the stroke flag second, the reverse of the order in which they are read.
		if (overprintObj != null || overprintObjFill != null) {
			boolean overprint = ColorUtil.toBoolean(overprintObj, false);
			boolean overprintFill = ColorUtil.toBoolean(overprintObjFill, overprint);

			operations.add(new SetOverprint(overprintFill, overprint));
		}

		// The rest of the sub-list follows the dictionary's key enumeration order; each key must
		// be a String or the cast fails.
		for (Enumeration<?> keys = p.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (ColorUtil.isEqual("LW", key)) {
				operations.add(new SetLineWidth(ColorUtil.toFloat(p.get(key))));
			} else if (ColorUtil.isEqual("LC", key)) {
				operations.add(new SetLineCap(ColorUtil.toInt(p.get(key))));
			} else if (ColorUtil.isEqual("LJ", key)) {
				operations.add(new SetLineJoin(ColorUtil.toInt(p.get(key))));
			} else if (ColorUtil.isEqual("ML", key)) {
				operations.add(new SetMiterLimit(ColorUtil.toFloat(p.get(key))));
			} else if (ColorUtil.isEqual("D", key)) {
				// ignore D entry
			} else if (ColorUtil.isEqual("RI", key)) {
				// ignore RI entry
			} else if (ColorUtil.isEqual("OP", key)) {
				// ignore OP entry, handled above outside the loop
			} else if (ColorUtil.isEqual("op", key)) {
				// ignore op entry, handled above outside the loop
			} else if (ColorUtil.isEqual("OPM", key)) {
				// ignore OPM entry
			} else if (ColorUtil.isEqual("Font", key)) {
				// ignore Font entry
			} else if (ColorUtil.isEqual("BG", key)) {
				// ignore BG black generation function
			} else if (ColorUtil.isEqual("BG2", key)) {
				// ignore BG2 black generation function
			} else if (ColorUtil.isEqual("UCR", key)) {
				// ignore UCR under color removal function
			} else if (ColorUtil.isEqual("UCR2", key)) {
				// ignore UCR2 under color removal function
			} else if (ColorUtil.isEqual("TR", key)) {
				PdfObject d = p.get(key);
				// Four slots hold the transfer functions. An array fills them from its first four
				// entries, so a two-entry array leaves slots 2 and 3 null, and entries past the
				// fourth are skipped.
				Function[] trEntry = new Function[4];
				if (d instanceof PdfArray) {
					for (int i = 0; i < trEntry.length && i < ((PdfArray) d).size(); i++) {
						trEntry[i] = context.getFunction(((PdfArray) d).get(i));
					}
					operations.add(new SetTransferFunction(key, trEntry));
				} else if (d instanceof PdfDictionary || d instanceof PdfName) {
					// A single dictionary or name is resolved once, and that same Function object
					// fills all four slots.
					Function fnE = context.getFunction(d);
					for (int i = 0; i < trEntry.length; i++) {
						trEntry[i] = fnE;
					}
					operations.add(new SetTransferFunction(key, trEntry));
				} else {
					// ignore this entry
				}
			} else if (ColorUtil.isEqual("TR2", key)) {
				// Handled exactly like TR; the key passed into SetTransferFunction tells the two
				// apart.
				PdfObject d = p.get(key);
				Function[] trEntry = new Function[4];
				if (d instanceof PdfArray) {
					for (int i = 0; i < trEntry.length && i < ((PdfArray) d).size(); i++) {
						trEntry[i] = context.getFunction(((PdfArray) d).get(i));
					}
					operations.add(new SetTransferFunction(key, trEntry));
				} else if (d instanceof PdfDictionary || d instanceof PdfName) {
					Function fnE = context.getFunction(d);
					for (int i = 0; i < trEntry.length; i++) {
						trEntry[i] = fnE;
					}
					operations.add(new SetTransferFunction(key, trEntry));
				} else {
					// ignore this entry
				}
			} else if (ColorUtil.isEqual("HT", key)) {
				PdfObject d = p.get("HT");
				if (d instanceof PdfDictionary) {
					// A halftone dictionary is recorded only when it has a HalftoneName, carrying
					// the HalftoneType read through ColorUtil.toInt together with the name string.
					int type = ColorUtil.toInt(((PdfDictionary) d).get("HalftoneType"));
					Object fn = null;
					if (((PdfDictionary) d).get("HalftoneName") != null) {
						String halftoneName = ((PdfDictionary) d).get("HalftoneName").asString();
						operations.add(new SetHalftone(new SetHalftone.HalftoneSpec(type, halftoneName)));
					} else {
						// halftones without a name are not recorded
					}
				} else {
					// Any HT value that is not a PdfDictionary is recorded as a halftone operation
					// with no spec.
					operations.add(new SetHalftone(null));
				}
			} else if (ColorUtil.isEqual("HT2", key)) {
				// ignored
			} else if (ColorUtil.isEqual("FL", key)) {
				// ignored
			} else if (ColorUtil.isEqual("SM", key)) {
				// ignored
			} else if (ColorUtil.isEqual("SA", key)) {
				// ignored
			} else if (ColorUtil.isEqual("BM", key)) {
				PdfObject val = p.get(key);
				if (val instanceof PdfName) {
					// a single name is recorded as a blend mode operation
					operations.add(new SetBlendMode(val.toString()));
				} else if (val instanceof PdfArray) {
					// The array is scanned front to back, and the first name that
					// BlendModes.isSupported accepts is recorded; each entry is cast to PdfName,
					// so a non-name entry throws. A value that is neither a name nor an array
					// records nothing.
					boolean found = false;
					for (int i = 0; i < ((PdfArray) val).size(); i++) {
						if (BlendModes.isSupported(((PdfName) ((PdfArray) val).get(i)).toString())) {
							operations.add(new SetBlendMode(((PdfArray) val).get(i).toString()));
							found = true;
							break;
						}
					}
					if (!found) {
						// An empty array, or one with no supported name, falls back to Normal.
						operations.add(new SetBlendMode("Normal"));
					}
				}
			} else if (ColorUtil.isEqual("SMask", key)) {
				PdfObject smask = p.get(key);
				// The None name clears the soft mask with a null operation; a dictionary is turned
				// into a SoftMask using the context and resources current at recording time.
				if (smask.nameEquals("None")) {
					operations.add((new SetSoftMask(null)));
				} else if (smask instanceof PdfDictionary) {
					PdfDictionary sm = (PdfDictionary) smask;
					SoftMask softMask = new SoftMask(sm, context, resources);
					operations.add(new SetSoftMask(softMask));
				} else {
					// ignore this entry
				}
			} else if (ColorUtil.isEqual("CA", key)) {
				float alpha = ColorUtil.toFloat(p.get(key));
				// CA is the stroking alpha and ca the fill alpha, told apart by the boolean passed
				// to SetAlpha.
				operations.add(new SetAlpha(alpha, false));
			} else if (ColorUtil.isEqual("ca", key)) {
				float alpha = ColorUtil.toFloat(p.get(key));
				operations.add(new SetAlpha(alpha, true));
			} else if (ColorUtil.isEqual("AIS", key)) {
				// ignored
			} else if (ColorUtil.isEqual("TK", key)) {
				// ignored
			} else if (ColorUtil.isEqual("Type", key)) {
				// ignore
			} else if (ColorUtil.isEqual("Name", key)) {
				// ignore
			} else if (ColorUtil.isEqual("UseBlackPtComp", key)) {
				// ignore
			} else {
				// An unknown key aborts the whole gs operator when debug logging is on; otherwise
				// it is logged and the loop moves on.
				if (Logger.isDebug()) {
					throw new PDFException("Unrecognized extended graphic state entry: " + key);
				} else {
					Logger.warn("Ignoring unrecognized extended graphic state entry when parsing file: " + key);
				}
			}
		}

		// The name and the gathered sub-list go into the main list as one entry; a dictionary
		// whose keys are all ignored still records one, with an empty sub-list.
		this.operations.add(new ApplyExtGState(n.toString(), operations));
	}

}
