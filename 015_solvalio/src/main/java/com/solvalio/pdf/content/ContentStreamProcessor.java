package com.solvalio.pdf.content;

import com.solvalio.font.FontBase;
import com.solvalio.graphics.colorspace.DeviceCmykSpace;
import com.solvalio.graphics.colorspace.DeviceGraySpace;
import com.solvalio.graphics.colorspace.DeviceRgbSpace;
import com.solvalio.graphics.colorspace.ColorSpace;
import com.solvalio.graphics.model.OptionalContentRef;
import com.solvalio.graphics.model.PatternBase;
import com.solvalio.graphics.shading.PatternColor;
import com.solvalio.graphics.shading.ShadingFactory;
import com.solvalio.graphics.shading.ShadingPattern;
import com.solvalio.graphics.codec.DctDecoder;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.InputBuffer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.ResourceCache;
import com.solvalio.pdf.util.ByteBuffer;
import com.solvalio.pdf.parser.ParseEndException;
import com.solvalio.pdf.parser.ByteClassTable;
import com.solvalio.pdf.parser.PdfParser;
import com.solvalio.pdf.text.TextSegment;
import com.solvalio.pdf.filter.RunLengthInputStream;
import com.solvalio.pdf.document.resources.FontFactory;
import com.solvalio.pdf.document.resources.PdfResources;
import com.solvalio.pdf.document.resources.ColorFactory;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.EndOfContent;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfOperator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.logging.Logger;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Parses content stream tokens onto an operand stack and hands each operator to a handler, which
 * calls the abstract callbacks. It also keeps its own copy of the current matrix, saved by q and
 * restored by Q.
 */
public abstract class ContentStreamProcessor {

	protected PdfResources resources;
	protected ColorFactory colorFactory;
	
	protected Stack<OptionalContentRef> optionalContentStack = new Stack<OptionalContentRef>();
	/**
	 * Holds a copy of ctm for each open q, restored by the matching Q.
	 */
	private Stack<AffineTransform> graphicsStateStack = new Stack<AffineTransform>();
	private Stack<OptionalContentEntry> markedContentStack = new Stack<OptionalContentEntry>();
	private GeneralPath currentPath;

	protected ResourceCache resourceCache = new ResourceCache();
	protected AffineTransform ctm = new AffineTransform();
	
	public static final Set<String> colorOperators = new HashSet<String>();
	
	private static final String CS_KEY = "CS"; //$NON-NLS-1$
	private static final String BPC_KEY = "BPC"; //$NON-NLS-1$
	private static final String D_KEY = "D"; //$NON-NLS-1$
	private static final String DECODE_KEY = "Decode"; //$NON-NLS-1$
	private static final String F_KEY = "F"; //$NON-NLS-1$
	private static final String H_KEY = "H"; //$NON-NLS-1$
	private static final String IM_KEY = "IM"; //$NON-NLS-1$
	private static final String IMAGE_MASK_KEY = "ImageMask"; //$NON-NLS-1$
	private static final String W_KEY = "W"; //$NON-NLS-1$
	private static final String DP_KEY = "DP"; //$NON-NLS-1$
	private static final String DECODE_PARMS_KEY = "DecodeParms"; //$NON-NLS-1$
	
	protected abstract void beginMarkedContent(String tag);
	protected abstract void beginMarkedContentWithProps(String tag, PdfObject props);
	protected abstract void beginText();
	protected abstract void clipPath(GeneralPath path);
	protected abstract void concatCtm(AffineTransform transform);
	protected abstract void endMarkedContent();
	protected abstract void endText();
	protected abstract void showTextWithSpacing(double wSpacing, double cSpacing, char[] text);
	protected abstract void moveToNextLineAndShow(char[] text);
	protected abstract void moveText(double tx, double ty);
	protected abstract void moveToNextLine();
	protected abstract void paintPatternFill(PatternBase pattern, String name);
	protected abstract void drawImage(TextSegment image, String name, String operator);
	protected abstract void fillPath(GeneralPath path, String operator) throws PDFException;
	protected abstract void paintShadingPattern(ShadingPattern shadingPattern, String name);
	protected abstract void drawPostScript(PdfStream ps);
	
	protected abstract void restoreGraphicsState();
	protected abstract void saveGraphicsState();
	protected abstract void setColorValues(float[] values, boolean stroke,
			boolean named, String op);
	protected abstract void setColorSpace(ColorSpace colorSpace, PdfObject csObject, boolean stroke);
	protected abstract void setColor(float[] values, ColorSpace cspace, boolean stroke, String op);
	protected abstract void setDashPattern(float phase, PdfArray dashArray, boolean fill) throws PDFException;
	protected abstract void setFlatness(double flatness);
	protected abstract void setFont(FontBase font, String fontKey);
	protected abstract void setType3GlyphBounds(double width, Rectangle2D bounds);
	protected abstract void setType3GlyphWidth(double width);
	protected abstract void moveTextSetLeading(double tx, double ty);
	protected abstract void setLineCap(int lineCap);
	protected abstract void setLineJoin(int lineJoin);
	protected abstract void setLineWidth(float lineWidth);
	protected abstract void setMiterLimit(float miterLimit);
	protected abstract void setPatternColor(ColorValue patternColor, boolean stroke, String operator, String patternName);
	protected abstract void setPatternColorValues(PatternColor patternColor, float[] values, boolean stroke, String operator);
	protected abstract void setRenderingIntent(PdfName intentAsObject);
	protected abstract void setCharSpacing(double charSpacing);
	protected abstract void setHorizontalScale(double horizontalScale);
	protected abstract void setTextLeading(double textLeading);
	protected abstract void setTextRise(double textRise);
	protected abstract void setTextMatrix(AffineTransform textMatrix);
	protected abstract void setTextRenderingMode(int textRenderingMode);
	protected abstract void setWordSpacing(double wordSpacing);
	protected abstract void showText(char[] bytes);
	protected abstract void showTextArray(PdfArray dataArray);
	protected abstract void setGraphicsState(Stack<PdfObject> operands) throws PDFException; 
	
	/* Set of the color modifying operators. */
	static {
		colorOperators.add("cs");//$NON-NLS-1$
		colorOperators.add("CS");//$NON-NLS-1$
		colorOperators.add("sc");//$NON-NLS-1$
		colorOperators.add("scn");//$NON-NLS-1$
		colorOperators.add("SC");//$NON-NLS-1$
		colorOperators.add("SCN"); //$NON-NLS-1$
		colorOperators.add("g"); //$NON-NLS-1$
		colorOperators.add("G"); //$NON-NLS-1$
		colorOperators.add("rg"); //$NON-NLS-1$
		colorOperators.add("RG"); //$NON-NLS-1$
		colorOperators.add("k"); //$NON-NLS-1$
		colorOperators.add("K"); //$NON-NLS-1$
	}

	/* Set of the path painting and clipping operators. */
	private static final Set<String> paintOperators;
	
	static {
		paintOperators = new HashSet<String>();
		paintOperators.add("S"); //$NON-NLS-1$
		paintOperators.add("s"); //$NON-NLS-1$
		paintOperators.add("F"); //$NON-NLS-1$
		paintOperators.add("f"); //$NON-NLS-1$
		paintOperators.add("f*"); //$NON-NLS-1$
		paintOperators.add("B"); //$NON-NLS-1$
		paintOperators.add("B*"); //$NON-NLS-1$
		paintOperators.add("b"); //$NON-NLS-1$
		paintOperators.add("b*"); //$NON-NLS-1$
		paintOperators.add("W"); //$NON-NLS-1$
		paintOperators.add("W*"); //$NON-NLS-1$
		paintOperators.add("n"); //$NON-NLS-1$
	}
	
	private static final Set<String> pathOperators;
	
	static {
		pathOperators = new HashSet<String>();
		pathOperators.add("m"); //$NON-NLS-1$
		pathOperators.add("l"); //$NON-NLS-1$
		pathOperators.add("c"); //$NON-NLS-1$
		pathOperators.add("v"); //$NON-NLS-1$
		pathOperators.add("y"); //$NON-NLS-1$
		pathOperators.add("re"); //$NON-NLS-1$
		pathOperators.add("h"); //$NON-NLS-1$
	}

	private static final Set<String> stateOperators;
	
	static {
		stateOperators = new HashSet<String>();
		stateOperators.add("Q"); //$NON-NLS-1$
		stateOperators.add("q"); //$NON-NLS-1$
		stateOperators.add("cm"); //$NON-NLS-1$
		stateOperators.add("w"); //$NON-NLS-1$
		stateOperators.add("J"); //$NON-NLS-1$
		stateOperators.add("j"); //$NON-NLS-1$
		stateOperators.add("M"); //$NON-NLS-1$
		stateOperators.add("d"); //$NON-NLS-1$
		stateOperators.add("ri"); //$NON-NLS-1$
		stateOperators.add("i"); //$NON-NLS-1$
		stateOperators.add("gs"); //$NON-NLS-1$		
	}
	
	private static final Set<String> type3Operators;
	
	static {
		type3Operators = new HashSet<String>();
		type3Operators.add("d0"); //$NON-NLS-1$ 
		type3Operators.add("d1"); //$NON-NLS-1$
		type3Operators.add("BX"); //$NON-NLS-1$
		type3Operators.add("EX"); //$NON-NLS-1$
		type3Operators.add("sh"); //$NON-NLS-1$ 
	}
	
	private static final Set<String> textOperators;
	
	static {
		textOperators = new HashSet<String>();
		textOperators.add("BT"); //$NON-NLS-1$
		textOperators.add("ET"); //$NON-NLS-1$
		textOperators.add("Td"); //$NON-NLS-1$
		textOperators.add("TD"); //$NON-NLS-1$
		textOperators.add("Tm"); //$NON-NLS-1$
		textOperators.add("T*"); //$NON-NLS-1$
		textOperators.add("Tc"); //$NON-NLS-1$
		textOperators.add("Tw"); //$NON-NLS-1$
		textOperators.add("Tz"); //$NON-NLS-1$
		textOperators.add("TL"); //$NON-NLS-1$
		textOperators.add("Tf"); //$NON-NLS-1$
		textOperators.add("Tr"); //$NON-NLS-1$
		textOperators.add("Ts"); //$NON-NLS-1$
		textOperators.add("Tj"); //$NON-NLS-1$
		textOperators.add("'"); //$NON-NLS-1$
		textOperators.add("\""); //$NON-NLS-1$
		textOperators.add("TJ"); //$NON-NLS-1$
	}
	
	private static final Set<String> xobjectOperators;
	
	static {
		xobjectOperators = new HashSet<String>();
		xobjectOperators.add("Do"); //$NON-NLS-1$
	}
	
	private static final Set<String> markedContentOperators;
	
	static {
		markedContentOperators = new HashSet<String>();
		markedContentOperators.add("BMC"); //$NON-NLS-1$
		markedContentOperators.add("BDC"); //$NON-NLS-1$
		markedContentOperators.add("EMC"); //$NON-NLS-1$
		markedContentOperators.add("DP"); //$NON-NLS-1$
		markedContentOperators.add("MP"); //$NON-NLS-1$
	}
	
	/**
	 * Tag and properties of an open marked content sequence. EMC uses them to decide whether to
	 * pop optionalContentStack.
	 */
	private class OptionalContentEntry {
		private PdfObject tag;
		private PdfObject properties;
		
		private OptionalContentEntry(PdfObject tag, PdfObject properties) {
			this.tag = tag;
			this.properties = properties;
		}
		
		// True if this entry is an /OC sequence whose properties are an OCG or OCMD
		private boolean isHidden() throws PDFException{
			if (tag instanceof PdfName && tag.nameEquals("OC")) { //$NON-NLS-1$
				PdfDictionary optDic = null;

				if (properties instanceof PdfDictionary) {
					optDic = (PdfDictionary)properties;
				} else if (properties instanceof PdfName) {
					optDic = resources.getProperties(((PdfName)properties).getName());
				}
				if (optDic != null) { 
					if (ColorUtil.namesEqual(optDic.get("Type"), "OCG")|| //$NON-NLS-1$ //$NON-NLS-2$
							ColorUtil.namesEqual(optDic.get("Type"), "OCMD")) { //$NON-NLS-1$ //$NON-NLS-2$
						return true;
					}
				}
			}
			return false;
		}
	}
	
	public ContentStreamProcessor(PdfResources resources, ColorFactory colorFactory) {
		this.resources = resources;	
		this.colorFactory = colorFactory;
	}
	
	private void appendPathSegment(PdfOperator op, Stack<PdfObject> operands) throws PDFException {

		// h with no path is ignored. Any other segment starts a new path.
		if (currentPath == null) {
			if (op.matches("h")) { //$NON-NLS-1$
				return;
			}
			currentPath = new GeneralPath();
		}

		try {
			if (op.matches("m")) { //$NON-NLS-1$
				float y = ColorUtil.toFloat(operands.pop());
				float x = ColorUtil.toFloat(operands.pop());
				currentPath.moveTo(x, y);
			} else if (op.matches("l")) { //$NON-NLS-1$
				float y = ColorUtil.toFloat(operands.pop());
				float x = ColorUtil.toFloat(operands.pop());
				currentPath.lineTo(x, y);
			} else if (op.matches("c")) { //$NON-NLS-1$
				float y3 = ColorUtil.toFloat(operands.pop());
				float x3 = ColorUtil.toFloat(operands.pop());
				float y2 = ColorUtil.toFloat(operands.pop());
				float x2 = ColorUtil.toFloat(operands.pop());
				float y1 = ColorUtil.toFloat(operands.pop());
				float x1 = ColorUtil.toFloat(operands.pop());
				currentPath.curveTo(x1, y1, x2, y2, x3, y3);
			} else if (op.matches("v")) { //$NON-NLS-1$
				float y3 = ColorUtil.toFloat(operands.pop());
				float x3 = ColorUtil.toFloat(operands.pop());
				float y1 = ColorUtil.toFloat(operands.pop());
				float x1 = ColorUtil.toFloat(operands.pop());

				// The first control point is the current point, so this needs a segment already in
				// the path.
				currentPath.curveTo((float)currentPath.getCurrentPoint().getX(), 
									(float)currentPath.getCurrentPoint().getY(), 
									x1, y1, x3, y3);
			} else if (op.matches("y")) { //$NON-NLS-1$
				float y3 = ColorUtil.toFloat(operands.pop());
				float x3 = ColorUtil.toFloat(operands.pop());
				float y1 = ColorUtil.toFloat(operands.pop());
				float x1 = ColorUtil.toFloat(operands.pop());
				
				// The second control point equals the end point.
				currentPath.curveTo(x1, y1, x3, y3, x3, y3);
			} else if (op.matches("h")) { //$NON-NLS-1$
				currentPath.closePath();
			} else if (op.matches("re")) { //$NON-NLS-1$
				float y = ColorUtil.toFloat(operands.pop());
				float x = ColorUtil.toFloat(operands.pop());
				float height = ColorUtil.toFloat(operands.pop());
				float width = ColorUtil.toFloat(operands.pop());

				// Operands are popped in reverse, so width and height hold the corner and x and y
				// hold the extent. "10 20 30 40 re" traces (10,20), (40,20), (40,60), (10,60) and
				// closes.
				currentPath.moveTo(width, height);
				currentPath.lineTo(width + x, height);
				currentPath.lineTo(width + x, height + y);
				currentPath.lineTo(width, height + y);
				currentPath.closePath();
			} else {
				// This is a PDFException, not UnknownOperatorException, so processStream does not
				// skip it.
				throw new PDFException("Unrecognized path command: " + op.getOperator());//$NON-NLS-1$
			}
		} catch (IllegalPathStateException e) {
			// A GeneralPath rejects a segment with no moveTo before it. That segment is logged and
			// dropped, and the rest of the path stands.
			Logger.warn(e.getMessage());
		}
	}
	
	/**
	 * Builds the array once "]" arrives. Without a matching "[", every operand on the stack ends
	 * up in the array.
	 */
	private PdfArray collectArray(Stack<PdfObject> operands) {
		PdfArray array = new PdfArray();
		while (operands.size() > 0) {
			PdfObject controlToken = operands.pop();
			if (controlToken.matches("[")) { //$NON-NLS-1$
				break;
			}
			// Elements are popped in reverse, so each one is inserted at the head
			array.add(controlToken, 0);			
		}		
		return array;
	}
	
	protected void dispatchOperator(PdfOperator op, Stack<PdfObject> operands) throws PDFException {

		String operatorString = op.getOperator();

		if (stateOperators.contains(operatorString)) {
			handleGraphicsStateOp(op, operands);
		} else if (pathOperators.contains(operatorString)) {
			appendPathSegment(op, operands);
		} else if (paintOperators.contains(operatorString)) {
			handlePaintOp(op, operands);
		} else if (colorOperators.contains(operatorString)) {
			handleColorOp(op, operands);
		} else if (textOperators.contains(operatorString)) {
			handleTextOp(op, operands);
		} else if (xobjectOperators.contains(operatorString)) {
			handleXObjectOp(op, operands);
		} else if (type3Operators.contains(operatorString)) {
			handleType3Op(op, operands);
		} else if (markedContentOperators.contains(operatorString)) {
			handleMarkedContentOp(op, operands);
		} else if (op.matches("%%EOF")) { //$NON-NLS-1$
			// End-of-file marker: nothing to do
		} else if(op.getOperator().contains("q")) { //$NON-NLS-1$
			// An operator run together with 'q' is split there and both parts are dispatched
			String op1 = op.getOperator();
			int split = op1.indexOf("q"); //$NON-NLS-1$
			
			// A leading 'q' is split off on its own
			if (split == 0) {
				split = 1;
			}
			
			// Each part is shorter than the whole, so the recursion ends. "BTq" becomes "BT" then
			// "q", and "qBT" becomes "q" then "BT". A part that is still unknown raises
			// UnknownOperatorException.
			dispatchOperator(new PdfOperator(op1.substring(0,split)), operands);
			dispatchOperator(new PdfOperator(op1.substring(split, op1.length())), operands);
		} else {
			// Only this exception is caught and skipped by processStream. Every other PDFException
			// from a handler ends processing.
			throw new UnknownOperatorException("Unrecognized command: " + op.getOperator());//$NON-NLS-1$
		}
	}
	
	private PdfDictionary collectDictionary(Stack<PdfObject> operands) throws PDFException {
		PdfDictionary dict = new PdfDictionary();

		/* Dictionary objects */
		while (operands.size() > 0) {
			PdfObject value = operands.pop();
			if (value.matches("<<")) { //$NON-NLS-1$
				break;
			}

			// Values are popped before keys. A "<<" in the key position means an odd number of
			// entries, and the extra value is dropped.
			PdfObject key = operands.pop();

			if (key instanceof PdfName) {
				// Entries are popped in reverse, so a repeated key keeps its last value in the stream
				if(dict.getDirect(((PdfName) key).getName()) == null)
					dict.put(((PdfName) key).getName(), value);
			} else if (key.matches("<<")) { //$NON-NLS-1$
				// A key that is neither a name nor "<<" fails the whole dictionary.
				break;
			} else {
				throw new PDFException("Invalid dictionary entry."); //$NON-NLS-1$
			}
		}
		
		return dict;
	}
	
	/*********************************************************
	 * Function: readUntilMarker
	 * 
	 * Purpose: creates a ByteBuffer containing everything that is read from the input stream up to
	 * 			and including the end marker. If a first marker is given, it has to be found before
	 * 			the end marker is looked for. The end marker only counts when it is followed by
	 * 			whitespace or the end of the data.
	 * 
	 * @param in
	 * 			input buffer
	 * @param marker0
	 * 			the end marker
	 * @param marker1
	 * 			marker to be found before the end marker, or null if there is none
	 * @param suppressWSBeforeMarker
	 * 			true if whitespace bytes are skipped and not added to the buffer
	 * @param appendOnSin
	 * 			indicates that on the first marker match a '>' is added to the buffer
	 * 			(and skipped in the input if it follows)
	 * 
	 * @return	the ByteBuffer it has created
	 * 
	 * @throws  IOException
	 ********************************************************/	
	private ByteBuffer readUntilMarker(InputBuffer in, String marker0,
			String marker1, boolean suppressWSBeforeMarker, boolean appendOnSin)
			throws IOException{
		// bFirstPass true while we're looking for marker1 (e.g. ~ in ~>)
		boolean bFirstPass = true;
		String currentMarker = marker1;
		if (currentMarker == null) {
			currentMarker = marker0;
			bFirstPass = false;
		}

		int symbolsEqual = 0;
		ByteBuffer bb = new ByteBuffer(512);

		int codeByte = in.read();
		while (codeByte != -1) {
			// Character class 1 is whitespace
			if (suppressWSBeforeMarker && ByteClassTable.charClass[codeByte] == 1) {
				// Skipped whitespace leaves symbolsEqual untouched, so with suppression "E I"
				// still matches "EI".
				codeByte = in.read();
				continue;
			}

			// Just roll through the input buffer until we encounter the end marker
			// or until we run out of data
			bb.append((byte) codeByte);

			if (codeByte == currentMarker.charAt(symbolsEqual)) {
				symbolsEqual++;

				if (symbolsEqual == currentMarker.length()) {
					// With ASCII85 the first marker is "~". A '>' is appended at once and a '>' in
					// the input is skipped, so the buffer always holds "~>" before the search for
					// EI begins.
					if (appendOnSin) {
						if (in.peek() == '>') { //$NON-NLS-1$
							in.read();
						}

						bb.append((byte) '>'); //$NON-NLS-1$
						appendOnSin = false;
					}

					if (!bFirstPass) {
						// The end marker only counts if followed by whitespace (not NUL) or the end of data
						int last = in.peek();
						if (last == -1 || ByteClassTable.charClass[last] == 1 && last != 0) {
							return bb;
						}
						// After a rejected full match, or a mismatch at 500, matching restarts
						// only from the current byte. The marker must be found at a position where
						// its first byte begins a fresh match.
						if (codeByte == currentMarker.charAt(0)) {
							symbolsEqual = 1;
						} else {
							symbolsEqual = 0;
						}
					} else {
						bFirstPass = false;
						currentMarker = marker0;
						symbolsEqual = 0;
					}
				}
			} else {
				if (codeByte == currentMarker.charAt(0)) {
					symbolsEqual = 1;
				} else {
					symbolsEqual = 0;
				}
			}
			codeByte = in.read();
		}
		
		return bb;
	}
	
	private void handleColorOp(PdfOperator op, Stack<PdfObject> operands) throws PDFException {
		// These are the color modifying operators.  They modify ANY drawn object in 
		// the content stream. Not just text.
		
		if (op.matches("rg") || op.matches("RG")) {	 // fill/stroke rgb //$NON-NLS-1$ //$NON-NLS-2$
			// rg, RG, g and G clamp each component to 0..1. Values for k and K are passed as
			// given.
			float b = Math.max(0.0f, Math.min(1.0f, ColorUtil.toFloat(operands.pop())));
			float g = Math.max(0.0f, Math.min(1.0f, ColorUtil.toFloat(operands.pop())));
			float r = Math.max(0.0f, Math.min(1.0f, ColorUtil.toFloat(operands.pop())));
			float values[] = new float[]{r, g, b};
		
			boolean stroke = op.matches("RG"); //$NON-NLS-1$
			setColor(values, DeviceRgbSpace.getInstance(), stroke, op.getOperator());
		} else if (op.matches("k") || op.matches("K")) { // fill/stroke cmyk //$NON-NLS-1$ //$NON-NLS-2$
			float k = ColorUtil.toFloat(operands.pop());
			float y = ColorUtil.toFloat(operands.pop());
			float m = ColorUtil.toFloat(operands.pop());
			float c = ColorUtil.toFloat(operands.pop());
			float values[] = new float[] {c, m, y, k};
			boolean stroke = op.matches("K"); //$NON-NLS-1$
			setColor(values, DeviceCmykSpace.getInstance(), stroke, op.getOperator());
		} else if (op.matches("g") || op.matches("G")) { // fill/stroke gray //$NON-NLS-1$ //$NON-NLS-2$
			float values[] = new float[] {
					Math.max(0.0f, Math.min(1.0f, ColorUtil.toFloat(operands.pop()))) 
			};
			boolean stroke = op.matches("G"); //$NON-NLS-1$
			setColor(values, DeviceGraySpace.getInstance(), stroke, op.getOperator());
		} else if (op.matches("sc") || op.matches("SC") || op.matches("scn") || op.matches("SCN") ) { // set color/scn //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			PdfName colorName = null;
			// With scn/SCN a trailing name operand selects a pattern
			if ((op.matches("scn") || op.matches("SCN")) &&
					(operands.peek() instanceof PdfName)) { //$NON-NLS-1$ //$NON-NLS-2$
				colorName = (PdfName) operands.pop();
			}

			// All operands left on the stack are taken as components, bottom first, and the stack
			// is cleared. A name operand is only possible with scn and SCN, so only they reach a
			// pattern.
			float[] values = new float[operands.size()];
			
			for (int i = 0; i < operands.size(); i++) {
				values[i] = ColorUtil.toFloat(operands.elementAt(i));
			}
			
			operands.clear();
			ColorValue colorValue = null;
			if (colorName != null) {
				PdfDictionary patternDict = resources.getPattern(colorName.getName());
						
				if (patternDict != null) {
					colorValue = colorFactory.createPattern(patternDict);
					// Component values are passed to the pattern before setPatternColor is called.
					if (values.length > 0 && colorValue instanceof PatternColor) {
						if (op.matches("sc") || op.matches("scn")) { //$NON-NLS-1$ //$NON-NLS-2$
							setPatternColorValues((PatternColor)colorValue, values, false, op.getOperator());
						} else {
							setPatternColorValues((PatternColor)colorValue, values, true, op.getOperator());
						}
					}
				}
			}
			
			boolean named = op.matches("SCN") || op.matches("scn"); 	 //$NON-NLS-1$ //$NON-NLS-2$
			boolean stroke = op.matches("SC") || op.matches("SCN"); 		 //$NON-NLS-1$ //$NON-NLS-2$

			// A name that resolves to no pattern falls back to plain color values.
			if (colorValue != null) {
				setPatternColor(colorValue, stroke, op.getOperator(), colorName.getName());
			} else {
				setColorValues(values, stroke, named, op.getOperator());
			}
		} else if (op.matches("CS") || op.matches("cs")) { // set color space //$NON-NLS-1$ //$NON-NLS-2$
			PdfObject colorspace = operands.pop();
			ColorSpace cspace = colorFactory.createColorSpace(colorspace, resources, resourceCache);
			if (cspace == null) {
				throw new PDFException("Missing color space: " + colorspace.toString()); //$NON-NLS-1$		
			}
			
			setColorSpace(cspace, colorspace, op.matches("CS")); //$NON-NLS-1$
		} else {
			throw new PDFException("Unsupported color operation: " + op); //$NON-NLS-1$
		

		}
	}

	private void handleFontOp(Stack<PdfObject> operands) throws PDFException  {
		float fontSize = ColorUtil.toFloat(operands.pop());
		PdfName fontName = (PdfName)operands.pop();
		PdfDictionary fontDic = resources.getFont(fontName.getName());
		FontBase font = null;
		
		// A font dictionary without Subtype is treated like a missing one and goes to the fallback
		// lookup. A substitute font is created only if the lookup finds none.
		if (fontDic != null && fontDic.get("Subtype") != null) { //$NON-NLS-1$
			font = colorFactory.createFont(fontDic, 
					fontSize, resources, fontName.getName());
		} else {
			// If we have a broken reference or empty font dicts at least 
			// try to find a stand-in.
			
			font = FontFactory.findFont(fontName.getName(), fontSize);	
			
			if (font == null) {
				font = FontFactory.createSubstituteFont(fontSize, 
					"Missing Font: " + fontName, fontName.getName());  //$NON-NLS-1$
			}
		}
		setFont(font, fontName.getName());
	}

	private void handleGraphicsStateOp(PdfOperator op, Stack<PdfObject> operands) throws PDFException {
		if (op.matches("q")) { //$NON-NLS-1$
			saveGraphicsState();
			// A copy is pushed because ctm is later changed in place by cm.
			graphicsStateStack.push(new AffineTransform(ctm));
		} else if (op.matches("Q")) { //$NON-NLS-1$
			restoreGraphicsState();
			if (graphicsStateStack.size() > 0) {
				ctm = graphicsStateStack.pop();
			} else {
				// A Q with no matching q resets ctm to identity rather than failing.
				ctm = new AffineTransform();
			}
		} else if (op.matches("cm")) { //$NON-NLS-1$
			double f = ColorUtil.toDouble(operands.pop());
			double e = ColorUtil.toDouble(operands.pop());
			double d = ColorUtil.toDouble(operands.pop());
			double c = ColorUtil.toDouble(operands.pop());
			double b = ColorUtil.toDouble(operands.pop());
			double a = ColorUtil.toDouble(operands.pop());

			AffineTransform matrix = new AffineTransform(a, b, c, d, e, f);

			// The subclass is called before ctm is updated, so inside concatCtm ctm still holds
			// the value before this cm.
			concatCtm(matrix);

			// The new matrix is applied before the existing ctm.
			ctm.concatenate(matrix);
		} else if (op.matches("w")) { //$NON-NLS-1$
			float lineWidth = ColorUtil.toFloat(operands.pop());
			setLineWidth(lineWidth);
		} else if (op.matches("J")) { //$NON-NLS-1$
			int lineCap = ColorUtil.toInt(operands.pop());
			setLineCap(lineCap);
		} else if (op.matches("j")) { //$NON-NLS-1$
			int lineJoin = ColorUtil.toInt(operands.pop());
			setLineJoin(lineJoin);
		} else if (op.matches("M")) { //$NON-NLS-1$
			float miterLimit = ColorUtil.toFloat(operands.pop());
			setMiterLimit(miterLimit);
		} else if (op.matches("d")) { //$NON-NLS-1$
			// Dash pattern
			float phase = ColorUtil.toFloat(operands.pop());
			PdfArray dashArray = (PdfArray)operands.pop();
			setDashPattern(phase, dashArray, false);
		} else if (op.matches("gs")) { //$NON-NLS-1$
			setGraphicsState(operands);
		} else if (op.matches("ri")) { //$NON-NLS-1$
			PdfName intentAsObject = (PdfName)operands.pop();
			setRenderingIntent(intentAsObject);
		} else if (op.matches("i")) { //$NON-NLS-1$
			// Set the flatness tolerance in the graphics state.
			PdfObject flatnessObj = operands.pop();
			double flatness = 1;
			// An operand that is not a number leaves the flatness at 1.
			if (flatnessObj instanceof PdfNumber || flatnessObj instanceof PdfInteger) {
				flatness = flatnessObj.asDouble();
			}
			
			setFlatness(flatness);
		} else {
			throw new PDFException("Unrecognized command: " + op.getOperator()); //$NON-NLS-1$
		}
	}

	private void handleMarkedContentOp(PdfOperator op, Stack<PdfObject> operands) throws PDFException {
		if (op.matches("BMC")) {  //$NON-NLS-1$
			// Beginning a marked content sequence
			PdfObject name = operands.pop();
			beginMarkedContent(name.asString());
			markedContentStack.push(new OptionalContentEntry(name, null));
		} else if (op.matches("BDC")) { //$NON-NLS-1$
			// Beginning a marked content sequence
			PdfObject dict = operands.pop();
			// The properties are on top of the stack and the tag is beneath them.
			PdfObject name = operands.pop();
			
			if ("OC".equals(name.asString())) { //$NON-NLS-1$
				PdfDictionary ocDict = null;
				
				if (dict instanceof PdfDictionary) {
					ocDict = (PdfDictionary)dict;
				} else if (dict instanceof PdfName) {
					ocDict = resources.getProperties(((PdfName)dict).getName());
				}
				
				if (ocDict != null) {
					// A reference is pushed only when the properties resolve to a dictionary,
					// either inline or named in the resources.
					optionalContentStack.push(new OptionalContentRef(ocDict, colorFactory.getContext()));
				}
			}
			
			markedContentStack.push(new OptionalContentEntry(name, dict));
			beginMarkedContentWithProps(name.asString(), dict);
		} else if (op.matches("EMC")) { //$NON-NLS-1$
			// Closing a marked content sequence
			if (!markedContentStack.isEmpty() && markedContentStack.pop().isHidden() &&
					!optionalContentStack.isEmpty()) {
				// An entry is popped only when the sequence closed was /OC with an OCG or OCMD
				// dictionary. EMC with nothing open still calls endMarkedContent.
				optionalContentStack.pop();
			}
			endMarkedContent();
		} else if (op.matches("DP")) { //$NON-NLS-1$
			// Designate a marked content point
			operands.pop();
			operands.pop();
		} else if (op.matches("MP")) { //$NON-NLS-1$
			// Designate a marked content point.
			operands.pop();
		} else {
			throw new PDFException("Unrecognized marked content command: " + op.getOperator()); //$NON-NLS-1$
		}
	}

	private void handleType3Op(PdfOperator op, Stack<PdfObject> operands) throws PDFException {
		if (op.matches("d0")) { //$NON-NLS-1$
			// Set pdfFont width and advance vectors for specifying character metrics in a type 3 pdfFont.
			operands.pop();
			// Of the two operands, the last is discarded and the first is passed as the width.
			double wy = ColorUtil.toDouble(operands.pop());

			setType3GlyphWidth(wy);
		} else if (op.matches("d1")) { //$NON-NLS-1$
			// Set pdfFont width and bounding box for specifying character metrics in a type 3 pdfFont.
			double ury = ColorUtil.toDouble(operands.pop());
			double urx = ColorUtil.toDouble(operands.pop());
			
			double lly = ColorUtil.toDouble(operands.pop());
			double llx = ColorUtil.toDouble(operands.pop());
			
			operands.pop();
			double wx = ColorUtil.toDouble(operands.pop());
			
			// Example: "500 0 10 -20 490 700 d1" gives width 500 and bounds x 10, y -20, 480 wide,
			// 720 high. The second operand is discarded.
			setType3GlyphBounds(wx, new Rectangle2D.Double(llx, lly, urx - llx, ury - lly));
		} else if (op.matches("BX") || op.matches("EX")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Compatibility section markers are ignored
		} else if (op.matches("sh")) { //$NON-NLS-1$ 
			PdfName name = (PdfName)operands.pop();
			PdfDictionary dict = resources.getShading(name.getName());
			
			if (dict == null) {
				// A missing shading is logged and nothing is painted.
				Logger.warn("Missing Shading: " + name.asString()); //$NON-NLS-1$
				return;
			}
			ShadingPattern shadingPattern;
			
			shadingPattern = ShadingFactory.createShading(dict, colorFactory, resources);

			paintShadingPattern(shadingPattern, name.asString());
		} else {
			throw new PDFException("Unrecognized type 3 command: " + op.toString()); //$NON-NLS-1$
		}		
	}

	private void handlePaintOp(PdfOperator op, Stack<PdfObject> operands) throws PDFException {
		// A painting operator with no path built is ignored.
		if (currentPath == null)
			return;
		
		// Clipping keeps the path for the painting operator that follows
		if (op.matches("W")) { //$NON-NLS-1$
			// The path is kept after W and W*, so the painting operator that follows still has it.
			currentPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
			clipPath(currentPath);
		} else if (op.matches("W*")) { //$NON-NLS-1$
			currentPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
			clipPath(currentPath);
		} else {
			if (!op.matches("n")) { //$NON-NLS-1$
				try {
					currentPath = applyFillRule(currentPath, op);
					fillPath(currentPath, op.getOperator());
				} catch ( IllegalPathStateException e) {
					Logger.warn(e.getMessage());
				}
			}

			// n and every painting operator end the path, so the next segment starts a new one.
			currentPath = null;
		}
	}

	private void handleTextOp(PdfOperator op, Stack<PdfObject> operands) throws PDFException {
		if (op.matches("BT")) { //$NON-NLS-1$
			// Reset the text transform matrices
			beginText();
		} else if (op.matches("ET")) { //$NON-NLS-1$
			endText();
		} else if (op.matches("Td")) { //$NON-NLS-1$
			double ty = ColorUtil.toDouble(operands.pop());
			double tx = ColorUtil.toDouble(operands.pop());
			moveText(tx, ty);
		} else if (op.matches("TD")) { //$NON-NLS-1$
			double ty = ColorUtil.toDouble(operands.pop());
			double tx = ColorUtil.toDouble(operands.pop());
			moveTextSetLeading(tx, ty);
		} else if (op.matches("Tc")) { //$NON-NLS-1$
			double charSpacing = ColorUtil.toDouble(operands.pop());
			setCharSpacing(charSpacing);
		} else if (op.matches("Tw")) { //$NON-NLS-1$
			double wordSpacing = ColorUtil.toDouble(operands.pop());
			setWordSpacing(wordSpacing);
		} else if (op.matches("Tz")) { //$NON-NLS-1$
			// Stored as a fraction, so "50 Tz" gives 0.5.
			double horizontalScale = ColorUtil.toDouble(operands.pop()) / 100.0;
			setHorizontalScale(horizontalScale);
		} else if (op.matches("TL")) { //$NON-NLS-1$
			double textLeading = ColorUtil.toDouble(operands.pop());
			setTextLeading(textLeading);
		} else if (op.matches("Tf")) { //$NON-NLS-1$
			handleFontOp(operands);
		} else if (op.matches("Tr")) { //$NON-NLS-1$
			int textRenderingMode = ColorUtil.toInt(operands.pop());
			setTextRenderingMode(textRenderingMode);
		} else if (op.matches("Ts")) { //$NON-NLS-1$
			double textRise = ColorUtil.toDouble(operands.pop());
			setTextRise(textRise);
		} else if (op.matches("Tj")) { //$NON-NLS-1$
			// Show text
			PdfObject data;
			// Tj with no operand is ignored.
			if (!operands.isEmpty()) {
				data = operands.pop();
				showText(((PdfString) data).getChars());
			}
		} else if (op.matches("'")) { //$NON-NLS-1$
			moveToNextLineAndShow(((PdfString) operands.pop()).getChars());
		} else if (op.matches("\"")) { //$NON-NLS-1$
			PdfString data = (PdfString) operands.pop();
			// Popped in reverse, the operand just before the string becomes wSpacing and the one
			// before it cSpacing.
			double wSpacing = ColorUtil.toDouble(operands.pop());
			double cSpacing = ColorUtil.toDouble(operands.pop());
			showTextWithSpacing(wSpacing, cSpacing, data.getChars());
		} else if (op.matches("TJ")) { //$NON-NLS-1$
			PdfArray dataArray = (PdfArray) operands.pop();
			showTextArray(dataArray);
		} else if (op.matches("Tm")) { //$NON-NLS-1$
			double f = ColorUtil.toDouble(operands.pop());
			double e = ColorUtil.toDouble(operands.pop());
			double d = ColorUtil.toDouble(operands.pop());
			double c = ColorUtil.toDouble(operands.pop());
			double b = ColorUtil.toDouble(operands.pop());
			double a = ColorUtil.toDouble(operands.pop());
			AffineTransform textMatrix = new AffineTransform(a, b, c, d, e, f);
			setTextMatrix(textMatrix);
		} else if (op.matches("T*")) { //$NON-NLS-1$
			moveToNextLine();
		} else {
			throw new PDFException("Unrecognized text command: " + op); //$NON-NLS-1$
		}
	}
	
	private void handleXObjectOp(PdfOperator op, Stack<PdfObject> operands) throws PDFException {
		PdfName xobjectName = (PdfName) operands.pop();
		PdfDictionary xobjectDict = resources.getXObject(xobjectName.getName());

		if (xobjectDict == null) {
			Logger.warn("Missing Resource: " + xobjectName.getName()); //$NON-NLS-1$
		} else if (xobjectDict.get("Subtype").nameEquals("Image")) { //$NON-NLS-1$ //$NON-NLS-2$
			drawImage(colorFactory.createImage((PdfStream) xobjectDict, resources), xobjectName.getName(), "Do"); //$NON-NLS-1$
		} else if (xobjectDict.get("Subtype").nameEquals("Form")) { //$NON-NLS-1$ //$NON-NLS-2$
			paintPatternFill(colorFactory.createForm(xobjectDict, resources), xobjectName.getName());
		} else if (xobjectDict.get("Subtype").nameEquals("PS")) { //$NON-NLS-1$ //$NON-NLS-2$
			drawPostScript((PdfStream) xobjectDict);
		} else if (Logger.isDebug()) {
			// Other XObject subtypes raise an error only in debug mode and are otherwise ignored.
			throw new PDFException("Unsupported XObject type: " + xobjectDict.get("Subtype")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	private GeneralPath applyFillRule(GeneralPath path, PdfOperator op) throws PDFException {
		if (op.matches("s") || //$NON-NLS-1$
				op.matches("F") ||	//$NON-NLS-1$
				op.matches("f") ||	//$NON-NLS-1$
				op.matches("f*") ||	//$NON-NLS-1$
				op.matches("b*") ||	//$NON-NLS-1$
				op.matches("b") ) {	//$NON-NLS-1$

			// s, f, F, f*, b and b* close the path first. S, B and B* draw it as built.
			path.closePath();
		}
		
		if (op.matches("f*") || //$NON-NLS-1$
				op.matches("B*") || //$NON-NLS-1$
				op.matches("b*") ) { //$NON-NLS-1$
			
			// S and s keep whatever winding rule the path already has, for example one set by W*.
			path.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		} else if (op.matches("F") || op.matches("f") || op.matches("b") || op.matches("B")) { //$NON-NLS-1$
			path.setWindingRule(GeneralPath.WIND_NON_ZERO);
		}
		
		return path;
	}
	
	public void processStream(InputBuffer in) throws PDFException {
		
		if (in == null) {
			// Nothing to do without an input stream.
			return;
		}

		Stack<PdfObject> operands = new Stack<PdfObject>();	// for operators and operands
		PdfObject controlToken = PdfParser.nextToken(in);

		while (!(controlToken instanceof EndOfContent)) {
			if (controlToken instanceof PdfOperator) {
				if (controlToken.matches("[") || controlToken.matches("<<")) { //$NON-NLS-1$ //$NON-NLS-2$
					// These things are special.  The parser sends these separately
					//   as they are terminated by other but similarly formed tokens.
					operands.push(controlToken);
				} else if (controlToken.matches("]")) { //$NON-NLS-1$
					// These things are special.  The parser sends these separately
					//   as they are terminated by other but similarly formed tokens.
					operands.push(collectArray(operands));
				} else if (controlToken.matches(">>")) {   //$NON-NLS-1$
					// These things are special.  The parser sends these separately
					//   as they are terminated by other but similarly formed tokens.
					operands.push(collectDictionary(operands));
				} else if (controlToken.matches("BI")) {  // Begin Image ... ID ... EI //$NON-NLS-1$
					// This marker makes collectDictionary at ID stop at the image keys, leaving
					// older operands untouched.
					operands.push(new PdfOperator("<<"));  // The image keys are collected like a dictionary //$NON-NLS-1$
				} else if (controlToken.matches("ID")) { //$NON-NLS-1$
					PdfStream img = parseInlineImage(operands, in);
					
					drawImage(colorFactory.createInlineImage(img, resources, resourceCache), null, "ID"); //$NON-NLS-1$
					
				} else if (!controlToken.matches("EI")) { //$NON-NLS-1$
					// "endstream" ends processing even when more tokens follow.
					if (controlToken.matches("endstream")) //$NON-NLS-1$
						break;
					
					try {
						PdfOperator op = (PdfOperator) controlToken;
						dispatchOperator(op, operands);
					} catch (UnknownOperatorException e) {
						// Operands of the failed operator are discarded so the next operator does
						// not take them.
						Logger.warn("Invalid content token: " + controlToken.toString() + ".  Attempting to continue.");
						
						// Clear the stack so as not to inherit this
						operands.clear();
					}
				}
			} else {
				// Simple object, so push it on the operands stack.
				operands.push(controlToken);
			}
			
			try {
				// Running out of input while parsing ends processing quietly, without a
				// PDFException.
				controlToken = PdfParser.nextToken(in);
			} catch (ParseEndException pee) { 
				// Running out of data ends the processing.
				break;
			}
		}
	}
	
	/**
	 * The data starts after ID and a line break, or after one whitespace, and the returned bytes
	 * exclude the EI.
	 */
	private byte[] readFlateInlineData(InputBuffer in) throws PDFException {
		
		// Reads up to an "EI" that follows a complete Flate stream, so that
		//    an "EI" inside the compressed data does not end the image.
		
		try {
			boolean skipWS = skipLineBreak(in);

			int first = in.peek();
			
			// A whitespace delimiter is skipped only when no line break followed ID.
			if (ByteClassTable.charClass[first] == 1 && !skipWS) {
				// Read past delimiter
				in.read();
			}

			ByteBuffer bb = new ByteBuffer(512);

			Inflater inflater = new Inflater();
			int codeByte;
			int symbolsEqual = 0;
			int inflated_upto = 0;
			
			for (codeByte = in.read(); codeByte != -1; codeByte = in.read()) {
				bb.append((byte) codeByte);
				
				if (codeByte == "EI".charAt(symbolsEqual)) { //$NON-NLS-1$
					symbolsEqual++;
					if (symbolsEqual == "EI".length()) { //$NON-NLS-1$
						int next = in.peek();
						
						if (next == -1 || ByteClassTable.charClass[next] == 1 && next != 0) {
							// Each candidate EI goes through the same Inflater, which keeps its
							// state between calls. inflated_upto then moves past the bytes just
							// given to it, so a rejected "EI" is fed as ordinary data with the
							// next candidate. For "xxEIyyEI", the first try feeds "xx" and the
							// second feeds "EIyy".
							byte [] streamData = bb.getBytes(inflated_upto, bb.length() - "EI".length()); //$NON-NLS-1$
							
							// Only an EI that follows a Flate stream which inflates to its end
							// finishes the image. Binary data may hold "EI" followed by whitespace
							// by chance.
							if (isCompleteFlateStream(streamData, inflater)) {
								break;
							} 
							
							inflated_upto += streamData.length;
							symbolsEqual = 0;
						} else {
							if (codeByte == "EI".charAt(0)) { //$NON-NLS-1$
								symbolsEqual = 1;
							} else {
								symbolsEqual = 0;
							}
						}
					}
				} else {				
					if (codeByte == "EI".charAt(0)) { //$NON-NLS-1$
						symbolsEqual = 1;
					} else {
						symbolsEqual = 0;
					}
				}
			}
			inflater.end();
			
			int length = bb.length() - "EI".length(); //$NON-NLS-1$
			if (length <= 0) {
				return new byte[0];
			}
			
			return bb.toByteArray(length);
		} catch (IOException e) {
			throw new PDFException("Error reading file.");//$NON-NLS-1$
		}
	}
	
	private byte[] readFilteredInlineData(InputBuffer in, String marker0,
			String marker1, boolean waitBlanckOnFirstMaker, boolean suppressWSBeforeMarker, boolean appendOnSin) throws PDFException {
		
		try {
			// Read past the line break after ID
			boolean skipLineBreak = skipLineBreak(in);

			int first = in.peek();			
			
			// A single whitespace after ID is skipped only when no line break was. "ID\r\n" uses
			// up only the CR LF.
			if (waitBlanckOnFirstMaker && ByteClassTable.charClass[first] == 1 && !skipLineBreak) {
				// Read past a single whitespace delimiter
				in.read();
			}
			
			ByteBuffer bb = readUntilMarker(in, marker0, marker1, suppressWSBeforeMarker, appendOnSin);

			// The buffer ends with the end marker, which is removed here. With ASCII85 the "~>"
			// stays in the data.
			int length = bb.length() - marker0.length(); 
			
			if (length <= 0) {
				return new byte[0];
			}
			
			// A CR, LF or CRLF right before the end marker is not part of the data
			byte eob = bb.byteAt(length - 1);

			// Example: data ending "...ab\r\nEI" yields "...ab". A lone CR or LF is dropped the
			// same way.
			if (eob == '\n') {
				if (length > 1 && bb.byteAt(length - 2) == '\r') {
					return bb.toByteArray(length - 2);
				} else {
					return bb.toByteArray(length - 1);
				}
			} else if (eob == '\r') {
				return bb.toByteArray(length - 1);
			}
			
			return bb.toByteArray(length);
		} catch (IOException e) {
			throw new PDFException("Error reading file."); //$NON-NLS-1$
		}
	}
	
	/**
	 * Builds the inline image stream from the operands collected since BI. The abbreviated keys
	 * are copied to full names and remain in the dictionary as well. This is called after the ID
	 * token, with the input positioned right after "ID".
	 */
	private PdfStream parseInlineImage(Stack<PdfObject> operands, InputBuffer in) throws PDFException {
		PdfDictionary dict = collectDictionary(operands);
		
		// Copy in the image keys and values
		copyDictEntry(dict, CS_KEY, "ColorSpace"); //$NON-NLS-1$
		copyDictEntry(dict, BPC_KEY, "BitsPerComponent"); //$NON-NLS-1$
		copyDictEntry(dict, D_KEY, DECODE_KEY);
		copyDictEntry(dict, F_KEY, "Filter"); //$NON-NLS-1$
		copyDictEntry(dict, H_KEY, "Height"); //$NON-NLS-1$
		copyDictEntry(dict, IM_KEY, IMAGE_MASK_KEY);
		copyDictEntry(dict, W_KEY, "Width"); //$NON-NLS-1$
		copyDictEntry(dict, DP_KEY, DECODE_PARMS_KEY);
		dict.put("Subtype", new PdfName("Image"));    //$NON-NLS-1$ //$NON-NLS-2$
		
		byte[] imageData;
		
		PdfObject f = dict.getDirect("Filter"); //$NON-NLS-1$

		if (f != null) {	
			// Only the first filter decides how the end of the data is found.
			if (f instanceof PdfArray && ((PdfArray)f).size() > 0) {
				// With a filter array, the first filter decides how the end of the data is found.
				f = ((PdfArray)f).get(0);
			}
			
			if (f.nameEquals("FlateDecode") || //$NON-NLS-1$
				f.nameEquals("Fl")) { //$NON-NLS-1$
				imageData = readFlateInlineData(in);
			} else if (f.nameEquals("RunLengthDecode") ||  //$NON-NLS-1$
						f.nameEquals("RL")) { //$NON-NLS-1$
				imageData = readRunLengthInlineData(in);
			} else if (f.nameEquals("DCTDecode") ||  //$NON-NLS-1$
						f.nameEquals("DCT")) { //$NON-NLS-1$
				imageData = readDctInlineData(in);
			} else {
				
				// ASCII filters have their own end-of-data marker before EI
				String marker1 = null;
				
				boolean skipWS = false;
				boolean appendOnSin = false;
				boolean stopOnWS= true;
				
				if (f.nameEquals("ASCII85Decode") ||  //$NON-NLS-1$
						f.nameEquals("A85")) {  //$NON-NLS-1$
					// ASCII85 data is read up to "~" and then to EI, with all whitespace dropped
					// from the data.
					marker1 = "~"; //$NON-NLS-1$
					skipWS = true;
					appendOnSin = true;
				} else if (f.nameEquals("ASCIIHexDecode") ||  //$NON-NLS-1$
						f.nameEquals("AHx")) { //$NON-NLS-1$
					// ASCIIHex data is read up to ">" and then to EI, with whitespace dropped.
					marker1 = ">"; //$NON-NLS-1$
					skipWS = true;
				} 
				
				// Other filters search only for an EI followed by whitespace, and whitespace stays
				// in the data.
				imageData = readFilteredInlineData(in,  "EI", marker1, stopOnWS, skipWS, appendOnSin); //$NON-NLS-1$
			}
		} else {	
			imageData = readUnfilteredInlineData(dict, in);			
		}
		
		PdfStream stream = new PdfStream(dict);
		stream.setData(imageData);
		return stream;
	}
	
	/**
	 * Unlike the other readers, this one skips one whitespace even after a line break.
	 */
	private byte[] readDctInlineData(InputBuffer in) throws PDFException {
		try {
			// At this point, the input buffer is one past the ID operator.  
			skipLineBreak(in);

			int first = in.peek();
			if (ByteClassTable.charClass[first] == 1) {
				in.read();
			}

			return DctDecoder.readImageData(in);
			
		} catch (IOException e) {
			throw new PDFException("Error reading inline DCT image", e); //$NON-NLS-1$
		}

	}
	
	private byte[] readRunLengthInlineData(InputBuffer in) throws PDFException {
		try {
			boolean skipWS = skipLineBreak(in);

			int first = in.peek();
			if (!skipWS && ByteClassTable.charClass[first] == 1) {
				in.read();
			}
			
			// The stream is drained to its end-of-data, and the decoded bytes are returned rather
			// than the encoded ones.
			RunLengthInputStream rlis = new RunLengthInputStream(in, true);
			
			while (rlis.read() != -1) {};
			
			// A '>' right after the run-length data is consumed. EI itself is left in the input.
			if (in.peek() == '>') {
				// skip end of stream character 
				in.read();
			}

			byte[] img = rlis.getDecodedBytes();
			rlis.close();
			
			return img;
		} catch (IOException e) {
			throw new PDFException("Error reading inline RL image", e); //$NON-NLS-1$
		}
	}

	/**
	 * Read data from input stream when no filter is applied. The data size is computed from width, height,
	 * bits per component and the number of color components, with each row padded to a whole byte.
	 * If width and height are both 0, the data is read up to the EI marker instead.
	 * 
	 * @param attr
	 * @param in
	 * @return
	 * @throws PDFException
	 */
	private byte[] readUnfilteredInlineData(PdfDictionary attr, InputBuffer in) throws PDFException {
		int width = ColorUtil.toInt(attr.get("Width")); //$NON-NLS-1$
		int height = ColorUtil.toInt(attr.get("Height")); //$NON-NLS-1$
		
		// When width and height are both 0, no size can be computed, so the data is found by
		// scanning for an EI that is followed by whitespace.
		if (width == 0 && height == 0) {
			return readFilteredInlineData(in, "EI", null, true, false, false); //$NON-NLS-1$
		}
		
		int bitsPerComponent = ColorUtil.toInt(attr.get("BitsPerComponent"), 8); // default 8 bpc //$NON-NLS-1$
		ColorSpace colorspace = DeviceRgbSpace.getInstance();
		
		PdfObject csObj = attr.get("ColorSpace"); //$NON-NLS-1$
		
		if (csObj != null) {
			colorspace = colorFactory.createColorSpace(csObj, resources, resourceCache);
			if (colorspace == null) {
				throw new PDFException("Missing color space: " + csObj.toString()); //$NON-NLS-1$
			}
		} else if (ColorUtil.toBoolean(attr.get(IMAGE_MASK_KEY), false)) { // default false
			colorspace = DeviceGraySpace.getInstance();
			bitsPerComponent = 1;
		}
		
		if (width < 0 || height < 0 || bitsPerComponent < 0) {
			throw new PDFException("Invalid inline image dimensions"); //$NON-NLS-1$
		}
		
		long dataSize;
		try {
			// Rows are padded to whole bytes. At width 10, 3 components and 8 bits, a row is 240
			// bits, or 30 bytes, and height 5 gives 150 bytes. A 1-bit gray row 10 wide takes 2
			// bytes. multiplyExact turns an overflowing product into a PDFException.
			long columns = Math.multiplyExact(Math.multiplyExact((long) width, (long) colorspace.getNumComponents()), (long) bitsPerComponent);
			long bytesPerRow = (columns + 7) / 8;
			dataSize = Math.multiplyExact(bytesPerRow, (long) height);
		} catch (ArithmeticException e) {
			throw new PDFException("Invalid inline image dimensions", e); //$NON-NLS-1$
		}
		
		if (dataSize < 0 || dataSize > Integer.MAX_VALUE) {
			throw new PDFException("Invalid inline image dimensions"); //$NON-NLS-1$
		}
		
		try {
			// skipWS == true if a line break followed ID
			boolean skipWS = skipLineBreak(in);
			
			int first = in.peek();
			if (!skipWS && ByteClassTable.charClass[first] == 1) { 
				in.read();
			}

			// Read in chunks so that memory grows only with the data actually present
			int remaining = (int) dataSize;
			// Both are at most 8192 bytes, and 0 when the size is 0, in which case the loop is
			// skipped.
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(remaining, 8192));
			byte[] chunk = new byte[Math.min(remaining, 8192)];
			while (remaining > 0) {
				int n = Math.min(remaining, chunk.length);
				if (n == chunk.length) {
					in.readFully(chunk);
				} else {
					byte[] last = new byte[n];
					in.readFully(last);
					System.arraycopy(last, 0, chunk, 0, n);
				}
				out.write(chunk, 0, n);
				remaining -= n;
			}
			byte[] newdata = out.toByteArray();
			
			// The input is consumed through the next "EI" after the counted bytes. No following
			// whitespace is needed here, unlike the marker scans.
			skipToEndOfImage(in);

			return newdata;
		} catch (IOException e) {
			throw new PDFException("Error reading inline image", e);//$NON-NLS-1$
		}
	}
	
	/**
	 * Consumes input up to and including the next "EI". It returns at end of data if there is
	 * none.
	 */
	private void skipToEndOfImage(InputBuffer in) throws IOException {
		int codeByte = in.read();
		int symbolsEqual = 0;
		
		for (; codeByte != -1; codeByte = in.read()) {
			if (codeByte == "EI".charAt(symbolsEqual)) { //$NON-NLS-1$
				symbolsEqual++;
				if (symbolsEqual == "EI".length()) { //$NON-NLS-1$
					return;
				}
			} else {
				if (codeByte == "EI".charAt(0)) { //$NON-NLS-1$
					symbolsEqual = 1;
				} else {
					symbolsEqual = 0;
				}
			}
		}
	}

	// From the inline image dictionary, joins a key with the short key value (i.e ColorSpace: CS )
	private void copyDictEntry(PdfDictionary dict, String shortKey, String longKey) throws PDFException {
		// An existing full-name entry is replaced by the abbreviated one.
		if (dict.get(shortKey) != null) {
			dict.put(longKey, dict.get(shortKey));
		}
	}
	
	/**
	 * Consumes at most one CR and then one LF, so CR, LF or CRLF. "\n\r" uses up only the LF.
	 * Returns true if anything was consumed.
	 */
	private boolean skipLineBreak(InputBuffer in) throws IOException {
		boolean skipWS = false;

		int c = in.peek();
		if (c == '\r') {
			skipWS = true;
			in.read();
			c = in.peek();
		}
		
		if (c == '\n') {
			skipWS = true;
			in.read();
		}
		
		return skipWS;
	}

	private boolean isCompleteFlateStream(byte[] streamData, Inflater inflater) throws PDFException {
		inflater.setInput(streamData);
		byte [] buf = new byte[4096];
		try {
			for (int n = inflater.inflate(buf, 0, buf.length); n != 0; n = inflater.inflate(buf, 0, buf.length)) {
				if (n < 0) {
					return false;
				}
			}
			
			// inflate returns 0 once it needs more input, so a truncated stream is neither
			// finished nor waiting for a dictionary. It therefore reports false.
			return (inflater.finished() || inflater.needsDictionary());
		} catch (DataFormatException e) {
			throw new PDFException("Data format exception during test inflate", e);
		}
	}
}
