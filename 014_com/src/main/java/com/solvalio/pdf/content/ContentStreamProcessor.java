/*
 * Interprets a PDF content stream and turns each operator into calls on abstract hooks that a
 * subclass implements. processContentStream reads tokens, pushes operands onto a stack, and passes
 * each operator to processOperator. That method routes the operator, by membership in the static
 * operator sets, to a private handler for graphics state, path building, path painting, colour,
 * text, XObjects, Type 3 glyphs and shading, or marked content. Each handler pops its own
 * operands. Shared state pairs up across calls: the current path is built by path operators and
 * consumed by paint operators, q/Q/cm keep a transform stack, and BDC/EMC push and pop the
 * marked-content and optional-content stacks. Inline images (BI … ID … EI) are read straight from
 * the byte stream, and the end of their data is found by a method chosen from the first filter.
 */
package com.solvalio.pdf.content;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.render.colorspace.GrayColorSpace;
import com.solvalio.render.colorspace.RgbColorSpace;
import com.solvalio.render.colorspace.CmykColorSpace;
import com.solvalio.document.structure.OptionalContent;
import com.solvalio.render.form.AnnotAppearance;
import com.solvalio.render.paint.Shading;
import com.solvalio.render.paint.ShadingFactory;
import com.solvalio.render.paint.TilingPattern;
import com.solvalio.render.font.FontMetrics2;
import com.solvalio.render.jpeg.JpegReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.support.PdfInputStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.support.ObjectCache2;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.pdf.parser.TokenizerException;
import com.solvalio.pdf.parser.CharacterTypes;
import com.solvalio.pdf.parser.Tokenizer;
import com.solvalio.pdf.image.PdfImage;
import com.solvalio.pdf.filter.RunLengthInputStream;
import com.solvalio.pdf.fonts.loader.PdfFontFactory;
import com.solvalio.pdf.fonts.loader.FieldFlags;
import com.solvalio.pdf.fonts.loader.AnnotRect;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.stream.HexEncoder;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.stream.PdfOperator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.stream.EndOfStreamToken;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.logging.Logger;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.Rectangle2D;
import java.io.EOFException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public abstract class ContentStreamProcessor {

	/**
	 * A BDC pushes an entry here only when its OC properties resolve to a dictionary of Type OCG
	 * or OCMD, and the matching EMC pops it. Subclasses can read the stack to tell whether the
	 * current content is inside such a group.
	 */
	protected Stack<OptionalContent> contentGroupStack = new Stack<OptionalContent>();

	/**
	 * Builds colour spaces, fonts, images, forms, patterns and optional-content configuration from
	 * the dictionaries that the resources field returns.
	 */
	protected AnnotRect resourceFactory;
	/**
	 * Resolves resource names used by operators (fonts, XObjects, patterns, shadings, properties)
	 * to their dictionaries.
	 */
	protected FieldFlags resources;
	/**
	 * Passed to every colour-space creation call, including those for inline images, so that
	 * colour spaces can be shared between operators in the same stream.
	 */
	protected ObjectCache2 colorSpaceCache = new ObjectCache2();

	/**
	 * Holds copies of currentTransform saved by q. Q restores the top one, or the identity when
	 * the stack is empty.
	 */
	private Stack<AffineTransform> graphicsStateStack = new Stack<AffineTransform>();
	/**
	 * The product of every cm since the start or since the last Q that restored an earlier copy.
	 * It is kept in step with the concatenateMatrix hook.
	 */
	protected AffineTransform currentTransform = new AffineTransform();

	/**
	 * Null while no path is being built. The first path operator other than h creates it, and any
	 * paint operator except W and W* sets it back to null.
	 */
	private GeneralPath currentPath;
	
	/**
	 * Gets one entry per BMC or BDC, so that each EMC can tell whether its opening operator also
	 * pushed contentGroupStack.
	 */
	private Stack<MarkedContentEntry> markedContentStack = new Stack<MarkedContentEntry>();
	
	/**
	 * The operator sets below do not overlap, so each operator string reaches exactly one handler
	 * in processOperator whatever order the tests run in.
	 */
	public static final Set<String> colorOperators = new HashSet<String>();
	static {
		colorOperators.add("cs");
		colorOperators.add("CS");
		colorOperators.add("sc");
		colorOperators.add("scn");
		colorOperators.add("SC");
		colorOperators.add("SCN");
		colorOperators.add("g");
		colorOperators.add("G");
		colorOperators.add("rg");
		colorOperators.add("RG");
		colorOperators.add("k");
		colorOperators.add("K");
	}

	/**
	 * W and W* are in this set even though they clip rather than paint, because they act on the
	 * current path in the same way.
	 */
	private static final Set<String> pathPaintOperators = new HashSet<String>();
	static {
		pathPaintOperators.add("S");
		pathPaintOperators.add("s");
		pathPaintOperators.add("F");
		pathPaintOperators.add("f");
		pathPaintOperators.add("f*");
		pathPaintOperators.add("B");
		pathPaintOperators.add("B*");
		pathPaintOperators.add("b");
		pathPaintOperators.add("b*");
		pathPaintOperators.add("W");
		pathPaintOperators.add("W*");
		pathPaintOperators.add("n");
	}

	private static final Set<String> pathOperators = new HashSet<String>();
	static {
		pathOperators.add("m");
		pathOperators.add("l");
		pathOperators.add("c");
		pathOperators.add("v");
		pathOperators.add("y");
		pathOperators.add("re");
		pathOperators.add("h");
	}

	private static final Set<String> graphicsStateOperators = new HashSet<String>();
	static {
		graphicsStateOperators.add("Q");
		graphicsStateOperators.add("q");
		graphicsStateOperators.add("cm");
		graphicsStateOperators.add("w");
		graphicsStateOperators.add("J");
		graphicsStateOperators.add("j");
		graphicsStateOperators.add("M");
		graphicsStateOperators.add("d");
		graphicsStateOperators.add("ri");
		graphicsStateOperators.add("i");
		graphicsStateOperators.add("gs");
	}

	/**
	 * Besides d0 and d1, this set holds the compatibility pair BX/EX and the shading operator sh,
	 * all of which type3Operator handles.
	 */
	private static final Set<String> type3Operators = new HashSet<String>();
	static {
		type3Operators.add("d0");
		type3Operators.add("d1");
		type3Operators.add("BX");
		type3Operators.add("EX");
		type3Operators.add("sh");
	}

	private static final Set<String> textOperators = new HashSet<String>();
	static {
		textOperators.add("BT");
		textOperators.add("ET");
		textOperators.add("Td");
		textOperators.add("TD");
		textOperators.add("Tm");
		textOperators.add("T*");
		textOperators.add("Tc");
		textOperators.add("Tw");
		textOperators.add("Tz");
		textOperators.add("TL");
		textOperators.add("Tf");
		textOperators.add("Tr");
		textOperators.add("Ts");
		textOperators.add("Tj");
		textOperators.add("'");
		textOperators.add("\"");
		textOperators.add("TJ");
	}

	private static final Set<String> xObjectOperators = new HashSet<String>();
	static {
		xObjectOperators.add("Do");
	}

	private static final Set<String> markedContentOperators = new HashSet<String>();
	static {
		markedContentOperators.add("BMC");
		markedContentOperators.add("BDC");
		markedContentOperators.add("EMC");
		markedContentOperators.add("DP");
		markedContentOperators.add("MP");
	}

    public ContentStreamProcessor(FieldFlags resources, AnnotRect resourceFactory) {
		this.resources = resources;
		this.resourceFactory = resourceFactory;
	}

	/**
	 * Routes one operator to its handler. The handler pops operands from the shared stack;
	 * operands it leaves behind stay for the next operator. A token equal to "%%EOF" is ignored.
	 * Any other unknown operator with no "q" in it throws UnrecognizedCommandException, which
	 * processContentStream catches.
	 */
	protected void processOperator(PdfOperator operator, Stack<PdfObject> stack) throws PDFException {
		String oprtr = operator.getOperator();

		if (graphicsStateOperators.contains(oprtr)) {
			graphicsStateOperator(operator, stack);
		} else if (pathOperators.contains(oprtr)) {
			addPathSegment(operator, stack);
		} else if (pathPaintOperators.contains(oprtr)) {
			paintPathOperator(operator, stack);
		} else if (colorOperators.contains(oprtr)) {
			colorOperator(operator, stack);
		} else if (textOperators.contains(oprtr)) {
			textOperator(operator, stack);
		} else if (xObjectOperators.contains(oprtr)) {
			xObjectOperator(operator, stack);
		} else if (type3Operators.contains(oprtr)) {
			type3Operator(operator, stack);
		} else if (markedContentOperators.contains(oprtr)) {
			markedContentOperator(operator, stack);
		} else if (!operator.isToken("%%EOF")) {
			// Operators may be run together without white space,
			//	try to recover by splitting at the "q"
			if (!operator.getOperator().contains("q")) {
				throw new UnrecognizedCommandException("Unrecognized command: " + operator.getOperator());
			} else {
				String opText = operator.getOperator();
				// Splits at the first "q". When the q comes first, the split falls just after it.
				// For example, "Qq" becomes "Q" and "q", and "qBT" becomes "q" and "BT". Each
				// piece is routed again, so a piece that is still unknown either splits further or
				// throws.
				int qlocation = opText.indexOf("q");
				if (qlocation == 0) {
					qlocation++;
				}
				processOperator(new PdfOperator(opText.substring(0, qlocation)), stack);
				processOperator(new PdfOperator(opText.substring(qlocation, opText.length())), stack);
			}
		}

	}

	/**
	 * Appends one segment to currentPath. Operands are popped last-first because the top of the
	 * stack holds the last operand written.
	 */
	private void addPathSegment(PdfOperator operator, Stack<PdfObject> stack) throws PDFException {
		// A lone h with no path under construction has nothing to close, so it is dropped instead
		// of creating an empty path.
		if (currentPath == null) {
			if (operator.isToken("h")) {
				return;
			} else {
				currentPath = new GeneralPath();
			}
		}

		float x;
		float y;
		float x1;
		float y1;
		float x2;
		float y2;
		float x3;
		float y3;
		float width;
		float height;
		try {
			if (operator.isToken("m")) {
				y = ColorUtil.toFloat(stack.pop());
				x = ColorUtil.toFloat(stack.pop());
				currentPath.moveTo(x, y);
			} else if (operator.isToken("l")) {
				y = ColorUtil.toFloat(stack.pop());
				x = ColorUtil.toFloat(stack.pop());
				currentPath.lineTo(x, y);
			} else if (operator.isToken("c")) {
				y3 = ColorUtil.toFloat(stack.pop());
				x3 = ColorUtil.toFloat(stack.pop());
				y2 = ColorUtil.toFloat(stack.pop());
				x2 = ColorUtil.toFloat(stack.pop());
				y1 = ColorUtil.toFloat(stack.pop());
				x1 = ColorUtil.toFloat(stack.pop());
				currentPath.curveTo(x1, y1, x2, y2, x3, y3);
			} else if (operator.isToken("v")) {
				y2 = ColorUtil.toFloat(stack.pop());
				x2 = ColorUtil.toFloat(stack.pop());
				y1 = ColorUtil.toFloat(stack.pop());
				x1 = ColorUtil.toFloat(stack.pop());
				// For v, the current point is the first control point. For y, the end point
				// doubles as the second control point.
				currentPath.curveTo((float) currentPath.getCurrentPoint().getX(), (float) currentPath.getCurrentPoint().getY(), x1, y1, x2, y2);
			} else if (operator.isToken("y")) {
				y2 = ColorUtil.toFloat(stack.pop());
				x2 = ColorUtil.toFloat(stack.pop());
				y1 = ColorUtil.toFloat(stack.pop());
				x1 = ColorUtil.toFloat(stack.pop());
				currentPath.curveTo(x1, y1, x2, y2, x2, y2);
			} else if (operator.isToken("h")) {
				currentPath.closePath();
			} else if (operator.isToken("re")) {
				height = ColorUtil.toFloat(stack.pop());
				width = ColorUtil.toFloat(stack.pop());
				y = ColorUtil.toFloat(stack.pop());
				x = ColorUtil.toFloat(stack.pop());

				// re adds a closed rectangle as a new subpath. For example, 10 20 30 40 re gives
				// the corners (10,20), (40,20), (40,60) and (10,60).
				currentPath.moveTo(x, y);
				currentPath.lineTo(x + width, y);
				currentPath.lineTo(x + width, y + height);
				currentPath.lineTo(x, y + height);
				currentPath.closePath();
			} else {
				throw new PDFException("Unrecognized path command: " + operator.getOperator());
			}
		} catch (IllegalPathStateException ex) {
			//	Invalid point set
			Logger.warn(ex.getMessage());
		}
	}

	/**
	 * Rebuilds an array from everything above the nearest "[" marker and removes the marker.
	 * Inserting each popped value at index 0 restores stream order: "[ 1 2 3 ]" pops 3, 2, 1 and
	 * yields [1 2 3]. Without a marker, the whole stack is consumed.
	 */
	private PdfArray collectArray(Stack<PdfObject> stack) {
		PdfArray array = new PdfArray();

		while (stack.size() > 0) {
			PdfObject value = stack.pop();
			if (value.isKeyword("[")) {
				break;
			}

			array.insert(value, 0);
		}

		return array;
	}

	/**
	 * Pops value/key pairs back to the "<<" marker. Pairs come off in reverse stream order and the
	 * first key seen wins, so for << /A 1 /A 2 >> the entry kept is A = 2. If an odd number of
	 * items makes the key slot hit the marker, the leftover value is dropped. A key that is not a
	 * name throws.
	 */
	private PdfDictionary collectDictionary(Stack<PdfObject> stack) throws PDFException {
		PdfDictionary dictionary = new PdfDictionary();

		while (stack.size() > 0) {
			PdfObject value = stack.pop();
			if (value.isKeyword("<<")) {
				break;
			}

			PdfObject key = stack.pop();
			if (key instanceof PdfName) {
				if (dictionary.getDirect(((PdfName) key).getName()) == null) {
					dictionary.put(((PdfName) key).getName(), value);
				}
			} else if (key.isKeyword("<<")) {
				break;
			} else {
				throw new PDFException("Invalid dictionary entry.");
			}
		}

		return dictionary;
	}

	/**
	 * Reads the stream and copies bytes into the result until the marker is found. When
	 * endOfDataMarker is given, matching first looks for it and then switches to marker. The
	 * returned bytes include the marker bytes themselves. If the input ends first, everything read
	 * so far is returned.
	 */
	private ByteBuilder readUntilMarker(PdfInputStream parser, String marker, String endOfDataMarker, boolean skipWhiteSpace, boolean checkA85) throws IOException {
		boolean checkEOI = false;
		String currentMarker = endOfDataMarker;

		//	Search for the filter's end of data marker first, if there is one,
		//	then for the end of image marker
		if (currentMarker == null) {
			currentMarker = marker;
			checkEOI = true;
		}

		int found = 0;
		ByteBuilder image = new ByteBuilder(512);
		
		//	search for the marker by reading the stream
		//	and writing everything to image until we find it.
		int c = parser.read();
		while (c != -1) {
			//	Skip white space that may 
			//	occur in the middle of inline image
			if (skipWhiteSpace && CharacterTypes.TYPES[c] == 1) {
				c = parser.read();
				continue;
			}
			
			image.append((byte) c);
			if (c == currentMarker.charAt(found)) {
				found++;
				if (found == currentMarker.length()) {
					// With the ASCII85 end marker "~" matched, a directly following ">" is
					// consumed, and ">" is appended either way, so the data handed on always ends
					// with "~>".
					if (checkA85) {
						if (parser.peek() == '>') {
							// 	that > was part of the EOD
							parser.read();
						}
						//	complete the ~> end of data marker
						image.append((byte) '>');
						checkA85 = false;
					}
					
					//	This is the correct marker but it need to check if
					//	immediately following it is a space or some other
					//	delimiters indicating the marker is valid
					if (checkEOI) {
						// If c is e.o.f. then it is valid i.e. the marker is correct
						// as it is indicated we are already at the end of image data
						int markerC = parser.peek();
						// The end marker counts only when end of input or a type-1 character other
						// than 0x00 follows it. For example, "EIx" inside binary data does not end
						// the image.
						if (markerC == -1 || (CharacterTypes.TYPES[markerC] == 1 && markerC != 0x00)) {
							// marker is good
							return image;
						}
						// Following characters not valid, end-of-image
						// marker is not valid
						if (c == currentMarker.charAt(0)) {
							found = 1;
						} else {
							found = 0;
						}
					} else {
						// After finding the end of data marker switch to
						// the end of image marker
						checkEOI = true;
						currentMarker = marker;
						found = 0;
					}					
				}
			} else if (c == currentMarker.charAt(0)) {
				found = 1;
			} else {
				found = 0;
			}
			c = parser.read();				
		}

		return image;
	}

	protected abstract void setLineDash(float phase, PdfArray dashArray, boolean setPattern) throws PDFException;

	/**
	 * Handles all colour operators; the uppercase forms set the stroking colour. The rg and g
	 * components are clamped to 0..1, so 1.2 0.5 -0.1 rg gives {1, 0.5, 0}. The k components are
	 * passed on unclamped.
	 */
	private void colorOperator(PdfOperator operator, Stack<PdfObject> stack) throws PDFException {
		if (operator.isToken("rg") || operator.isToken("RG")) {
			// graphics stack rgb current color
			float[] comps = new float[3];
			comps[2] = Math.max(0, Math.min(1, (float) ColorUtil.toFloat(stack.pop())));
			comps[1] = Math.max(0, Math.min(1, (float) ColorUtil.toFloat(stack.pop())));
			comps[0] = Math.max(0, Math.min(1, (float) ColorUtil.toFloat(stack.pop())));
			boolean stroke = operator.isToken("RG");
			setColorInSpace(comps, RgbColorSpace.getInstance(), stroke, operator.getOperator());
		} else if (operator.isToken("k") || operator.isToken("K")) {
			// graphics stack cmyk current color
			float[] comps = new float[4];
			comps[3] = (float) ColorUtil.toFloat(stack.pop());
			comps[2] = (float) ColorUtil.toFloat(stack.pop());
			comps[1] = (float) ColorUtil.toFloat(stack.pop());
			comps[0] = (float) ColorUtil.toFloat(stack.pop());

			boolean stroke = operator.isToken("K");
			setColorInSpace(comps, CmykColorSpace.getInstance(), stroke, operator.getOperator());
		} else if (operator.isToken("g") || operator.isToken("G")) {
			// graphics stack gray current color
			float[] comps = new float[1];
			comps[0] = Math.max(0, Math.min(1, (float) ColorUtil.toFloat(stack.pop())));
			boolean stroke = operator.isToken("G");

			setColorInSpace(comps, GrayColorSpace.getInstance(), stroke, operator.getOperator());
		} else if (operator.isToken("sc") || operator.isToken("SC") || operator.isToken("scn") || operator.isToken("SCN")) {
			boolean stroke = false;
			PdfName patternName = null;
			// Only scn and SCN accept a trailing pattern name, which sits on top of the stack
			// above any numeric components.
			if ((operator.isToken("scn") || operator.isToken("SCN")) && stack.peek() instanceof PdfName) {
				patternName = (PdfName) stack.pop();
			}
			// Takes every operand left on the stack, bottom to top, as a component and then
			// empties the stack. Any stray operand left from earlier becomes part of the colour.
			float[] comps = new float[stack.size()];
			for (int i = 0; i < stack.size(); i++) {
				comps[i] = (float) ColorUtil.toFloat(stack.elementAt(i));
			}
			stack.clear();

			Pattern pattern = null;
			if (patternName != null) {
				PdfDictionary patternDictionary = resources.getPattern(patternName.getName());
				if (patternDictionary != null) {
					pattern = resourceFactory.createPattern(patternDictionary);
					// For an uncoloured tiling pattern such as 0.5 /P0 scn, the components {0.5}
					// go to setPatternColorComponents before setPatternColor. When the named
					// pattern has no resource, the components fall through to setColor instead.
					if (comps.length > 0 && pattern instanceof TilingPattern) {
						stroke = operator.isToken("SC") || operator.isToken("SCN");
						setPatternColorComponents((TilingPattern) pattern, comps, stroke, operator.getOperator());
					}
				}
			}
			stroke = operator.isToken("SC") || operator.isToken("SCN");
			if (pattern != null) {
				setPatternColor(pattern, stroke, operator.getOperator(), patternName.getName());
			} else {
				setColor(comps, stroke, operator.isToken("SCN") || operator.isToken("scn"), operator.getOperator());
			}
		} else if (operator.isToken("CS") || operator.isToken("cs")) {
			PdfObject object = stack.pop();
			
			// look it up in resource's colorspace
			PdfColorSpace space = resourceFactory.createColorSpace(object, resources, colorSpaceCache);
			
			if (space == null) {
				throw new PDFException("Missing color space: " + object.toString());
			}

			setColorSpace(space, object, operator.isToken("CS"));
		} else {
			throw new PDFException("Unsupported color operation: " + operator);
		}

	}

	/**
	 * Receives the space resolved by cs/CS together with the original operand; stroke is true for
	 * CS.
	 */
	protected abstract void setColorSpace(PdfColorSpace colorSpace, PdfObject object, boolean stroke);

	/**
	 * Called for g, rg and k and their uppercase forms, with stroke true for the uppercase ones;
	 * the operator string is passed through unchanged.
	 */
	protected abstract void setColorInSpace(float[] comps, PdfColorSpace colorSpace, boolean stroke, String operator);

	protected abstract void setUncoloredGlyphMetrics(double textWidth, Rectangle2D bbox);

	protected abstract void setColoredGlyphWidth(double textWidth);


	/**
	 * Tf is written as /F1 12 Tf, so the size comes off the stack before the name. A font
	 * dictionary that is missing or has no Subtype is looked up among the standard fonts. When
	 * that also fails, a Helvetica fallback is created and labelled with the missing name.
	 */
	private void setFontFromStack(Stack<PdfObject> stack) throws PDFException {
		float size = (float) ColorUtil.toFloat(stack.pop());
		PdfName fontName = (PdfName) stack.pop();

		PdfDictionary fontDictionary = resources.getFont(fontName.getName());
		if (fontDictionary == null || fontDictionary.get("Subtype") == null) {
			// No stored font, look in the StandardFonts
			FontMetrics2 standardFont = PdfFontFactory.getStandardFont(fontName.getName(), size);
			if (standardFont == null) {
				// fall back to a default font when the requested font is not 
				// found among the fonts inside the pdf nor in the standard 
				// fonts
				standardFont = PdfFontFactory.createHelveticaFallback(size, "Missing Font: " + fontName, fontName.getName());
			} 

			setFont(standardFont, fontName.getName());
		} else {
			setFont(resourceFactory.createFont(fontDictionary, size, resources, fontName.getName()), fontName.getName());
		}
	}

	protected abstract void setFont(FontMetrics2 font, String fontName);

	protected abstract void nextLine();

	protected abstract void setTextRise(double rise);

	protected abstract void setTextRenderingMode(int renderingMode);

	protected abstract void setLeading(double leading);

	protected abstract void setHorizontalScaling(double scale);

	protected abstract void setCharacterSpacing(double spacing);

	protected abstract void setWordSpacing(double spacing);

	protected abstract void moveTextPositionAndSetLeading(double x, double y);

	protected abstract void moveTextPosition(double x, double y);

	protected abstract void showText(char[] textToShow);

	protected abstract void showTextArray(PdfArray textToShow);

	protected abstract void setSpacingAndShowText(double charSpacing, double wordSpacing, char[] string);

	protected abstract void moveToNextLineAndShowText(char[] textToShow);

	protected abstract void setTextMatrix(AffineTransform matrix);

	/**
	 * Handles the graphics-state operators. For q and Q, the subclass hook runs first and the
	 * local transform stack is updated after it.
	 */
	private void graphicsStateOperator(PdfOperator operator, Stack<PdfObject> stack) throws PDFException {
		
		if (operator.isToken("q")) {
			saveGraphicsState();
			// A copy is pushed so that later cm operators, which change currentTransform in place,
			// do not alter the saved state.
			graphicsStateStack.push(new AffineTransform(currentTransform));

		} else if (operator.isToken("Q")) {
			restoreGraphicsState();
			if (graphicsStateStack.size() > 0) {
				currentTransform = graphicsStateStack.pop();
			} else {
				currentTransform = new AffineTransform();
			}
		} else if (operator.isToken("cm")) {
			// cm is written a b c d e f cm, so f is popped first.
			double f = ColorUtil.toDouble(stack.pop());
			double e = ColorUtil.toDouble(stack.pop());
			double d = ColorUtil.toDouble(stack.pop());
			double c = ColorUtil.toDouble(stack.pop());
			double b = ColorUtil.toDouble(stack.pop());
			double a = ColorUtil.toDouble(stack.pop());
			AffineTransform transform = new AffineTransform(a, b, c, d, e, f);

			concatenateMatrix(transform);
			// AffineTransform.concatenate puts the new matrix on the right, so cm coordinates are
			// mapped by the new matrix before the existing transform.
			currentTransform.concatenate(transform);
		} else if (operator.isToken("w")) {
			setLineWidth((float) ColorUtil.toFloat(stack.pop()));
		} else if (operator.isToken("J")) {
			setLineCap(ColorUtil.toInt(stack.pop()));
		} else if (operator.isToken("j")) {
			setLineJoin(ColorUtil.toInt(stack.pop()));
		} else if (operator.isToken("M")) {
			setMiterLimit((float) ColorUtil.toFloat(stack.pop()));
		} else if (operator.isToken("d")) {
			// d is written dashArray phase d, so the phase is on top of the stack and the array is
			// below it.
			setLineDash(ColorUtil.toFloat(stack.pop()), (PdfArray) stack.pop(), false);
		} else if (operator.isToken("gs")) {
			applyExtGState(stack);
		} else if (operator.isToken("ri")) {
			setRenderingIntent((PdfName) stack.pop());
		} else if (operator.isToken("i")) {
			// A non-numeric operand leaves the flatness at 1.
			double flatness = 1;
			PdfObject flatnessObject = stack.pop();
			if (flatnessObject instanceof PdfNumber || flatnessObject instanceof PdfNumber) {
				flatness = flatnessObject.doubleValue();
			}

			setFlatness(flatness);
		} else {
			throw new PDFException("Unrecognized command: " + operator.getOperator());
		}
	}

	/**
	 * Called for q before the local transform copy is pushed; restoreGraphicsState is likewise
	 * called for Q before the pop.
	 */
	protected abstract void saveGraphicsState();

	protected abstract void restoreGraphicsState();

	/**
	 * Receives only the cm matrix, not the combined transform, and is called before
	 * currentTransform is updated.
	 */
	protected abstract void concatenateMatrix(AffineTransform transform);

	protected abstract void applyExtGState(Stack<PdfObject> stack) throws PDFException;

	protected abstract void setRenderingIntent(PdfName pop);

	protected abstract void setFlatness(double flatness);

	protected abstract void setMiterLimit(float d);

	protected abstract void setLineWidth(float f);

	protected abstract void setLineJoin(int joinMiter);

	protected abstract void setLineCap(int d);

	/**
	 * Resolves the Do operand through the XObject resources. A missing resource is only logged. An
	 * unrecognised Subtype is ignored unless debug logging is on, in which case it throws.
	 */
	private void xObjectOperator(PdfOperator operator, Stack<PdfObject> stack) throws PDFException {
		PdfName xobjectName = (PdfName) stack.pop();
		PdfDictionary xobjectDictionary = resources.getXObject(xobjectName.getName());

		if (xobjectDictionary == null) {
			Logger.warn("Missing Resource: " + xobjectName.getName());
		} else if (xobjectDictionary.get("Subtype").nameEquals("Image")) {
			// Image XObjects are streams, so the dictionary is cast to FilteredStream to give the
			// factory access to the data.
			FilteredStream imgStream = (FilteredStream) xobjectDictionary;
			PdfImage image = resourceFactory.createImage(imgStream, resources);
			drawImage(image, xobjectName.getName(), operator.getOperator());
		} else if (xobjectDictionary.get("Subtype").nameEquals("Form")) {
			AnnotAppearance form = resourceFactory.createForm(xobjectDictionary, resources);
			drawForm(form, xobjectName.getName());
		} else if (xobjectDictionary.get("Subtype").nameEquals("PS")) {
			drawPostScript((FilteredStream) xobjectDictionary);
		} else if (Logger.isDebug()) {
			throw new PDFException("Unsupported XObject type: " + xobjectDictionary.get("Subtype"));
		}

	}

	protected abstract void paintShading(Shading shading, String shadingName);

	protected abstract void drawForm(AnnotAppearance form, String name);

	/**
	 * For inline images, name is null and operator is "ID"; for XObjects, the resource name and
	 * "Do" are passed.
	 */
	protected abstract void drawImage(PdfImage image, String name, String operator);

	protected abstract void drawPostScript(FilteredStream postScript);

	/**
	 * Handles the text operators, each of which pops its operands in reverse order.
	 */
	private void textOperator(PdfOperator operator, Stack<PdfObject> stack) throws PDFException {
		if (operator.isToken("BT")) {
			beginText();
		} else if (operator.isToken("ET")) {
			endText();
		} else if (operator.isToken("Td")) {
			double y = ColorUtil.toDouble(stack.pop());
			double x = ColorUtil.toDouble(stack.pop());
			moveTextPosition(x, y);
		} else if (operator.isToken("TD")) {
			double y = ColorUtil.toDouble(stack.pop());
			double x = ColorUtil.toDouble(stack.pop());
			moveTextPositionAndSetLeading(x, y);
		} else if (operator.isToken("Tc")) { // set char spacing on next render
			setCharacterSpacing(ColorUtil.toDouble(stack.pop()));
		} else if (operator.isToken("Tw")) { // set word spacing on next render
			setWordSpacing(ColorUtil.toDouble(stack.pop()));
		} else if (operator.isToken("Tz")) { // set horizontal scaling
			// Tz is given in percent, so 50 Tz passes 0.5.
			setHorizontalScaling(ColorUtil.toDouble(stack.pop()) / 100);
		} else if (operator.isToken("TL")) { // set text leading (line height)
			setLeading(ColorUtil.toDouble(stack.pop()));
		} else if (operator.isToken("Tf")) { // set font
			setFontFromStack(stack);
		} else if (operator.isToken("Tr")) { // render mode
			setTextRenderingMode(ColorUtil.toInt(stack.pop()));
		} else if (operator.isToken("Ts")) { // text rise
			setTextRise(ColorUtil.toDouble(stack.pop()));
		} else if (operator.isToken("Tj")) {
			// A Tj with nothing on the stack is skipped rather than failing on an empty pop.
			if (!stack.isEmpty()) {
				showText(((HexEncoder) stack.pop()).getChars());
			}
		} else if (operator.isToken("T*")) {
			nextLine();
		} else if (operator.isToken("'")) {
			moveToNextLineAndShowText(((HexEncoder) stack.pop()).getChars());
		} else if (operator.isToken("\"")) {
			// The " operator is written aw ac string ", so after the string, the next pop is the
			// character spacing ac and the one below it is the word spacing aw.
			HexEncoder text = (HexEncoder) stack.pop();

			double charSpacing = ColorUtil.toDouble(stack.pop());
			double wordSpacing = ColorUtil.toDouble(stack.pop());
			setSpacingAndShowText(charSpacing, wordSpacing, text.getChars());
		} else if (operator.isToken("TJ")) {
			showTextArray((PdfArray) stack.pop());
		} else if (operator.isToken("Tm")) {
			double f = ColorUtil.toDouble(stack.pop());
			double e = ColorUtil.toDouble(stack.pop());
			double d = ColorUtil.toDouble(stack.pop());
			double c = ColorUtil.toDouble(stack.pop());
			double b = ColorUtil.toDouble(stack.pop());
			double a = ColorUtil.toDouble(stack.pop());
			AffineTransform matrix = new AffineTransform(a, b, c, d, e, f);
			// The new matrix replaces the text matrix rather than being combined with it.
			setTextMatrix(matrix);
		} else {
			throw new PDFException("Unrecognized text command: " + operator);
		}
	}

	protected abstract void beginText();

	protected abstract void endText();

	/**
	 * Applies a painting or clipping operator to currentPath. When no path exists, the operator is
	 * ignored.
	 */
	private void paintPathOperator(PdfOperator operator, Stack<PdfObject> stack) throws PDFException {
		if (currentPath == null) {
			return;
		}

		if (operator.isToken("W")) {
			// W and W* set the winding rule and clip with the path but keep it current, so a
			// following paint operator or n still consumes it.
			currentPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
			clipPath(currentPath);
			// don't clear current path
		} else if (operator.isToken("W*")) {
			currentPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
			clipPath(currentPath);
			// don't clear current path

		} else {
			// n ends the path without painting; it still reaches the line that clears the path
			// below.
			if (!operator.isToken("n")) {
				try {
					// The path is cleared even when painting throws an IllegalPathStateException,
					// which keeps a bad path from spilling into later operators.
					paintPath(applyFillRule(currentPath, operator), operator.getOperator());
				} catch (IllegalPathStateException ex) {
					//	Invalid point set
					Logger.warn(ex.getMessage());
				}

			}
			// the path is consumed, clear it
			currentPath = null;
		}
	}

	/**
	 * Receives the same GeneralPath object that stays current and may still be painted afterwards.
	 */
	protected abstract void clipPath(GeneralPath currentPath);

	protected abstract void paintPath(GeneralPath gpath, String operator) throws PDFException;

	/**
	 * Closes the path for s, F, f, f*, b and b*, and sets the even-odd
	 * winding rule for f*, B* and b* or the non-zero rule for F, f, b and B.
	 */
	private GeneralPath applyFillRule(GeneralPath path, PdfOperator operator) throws PDFException {

		// S falls through both tests and keeps whatever winding rule the path already had, for
		// example one set by a preceding W*.
		if (operator.isToken("s") || operator.isToken("F") || operator.isToken("f") || operator.isToken("f*") || operator.isToken("b*") || operator.isToken("b")) {
			path.closePath();
		}
		if (operator.isToken("f*") || operator.isToken("B*") || operator.isToken("b*")) {
			path.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		} else if (operator.isToken("F") || operator.isToken("f") || operator.isToken("b") || operator.isToken("B")) {
			path.setWindingRule(GeneralPath.WIND_NON_ZERO);
		}

		return path;
	}

	/**
	 * Drives the whole stream. Non-operator tokens are pushed as operands. The keywords [ and <<
	 * are pushed as markers, and ] and >> collapse the stack back to their marker into one array
	 * or dictionary. Processing stops at endstream, at end of input, or when the tokenizer throws.
	 */
	public void processContentStream(PdfInputStream parser) throws PDFException {
		if (parser == null) {
			return;
		}

		Stack<PdfObject> stack = new Stack<PdfObject>();
		PdfObject token = Tokenizer.nextToken(parser);

		while (!(token instanceof EndOfStreamToken)) {
			if (token instanceof PdfOperator) {
				if (token.isKeyword("[") || token.isKeyword("<<")) {
					// embedded array or dictionary
					stack.push(token);
				} else if (token.isKeyword("]")) {
					stack.push(collectArray(stack));
				} else if (token.isKeyword(">>")) {
					stack.push(collectDictionary(stack));
				} else if (token.isKeyword("BI")) {
					// BI pushes a "<<" marker so that at ID, collectDictionary can gather the
					// inline image's key/value pairs exactly as if ">>" had closed them.
					stack.push(new PdfOperator("<<"));
				} else if (token.isKeyword("ID")) {
					// get the dictionary to determine the length
					FilteredStream fstream = readInlineImage(stack, parser);
					PdfImage img = resourceFactory.createInlineImage(fstream, resources, colorSpaceCache);
					drawImage(img, null, "ID");
				} else if (token.isKeyword("EI")) {
				} else if (token.isKeyword("endstream")) {
					return;
				} else {
					try {
						processOperator((PdfOperator) token, stack);
					} catch (UnrecognizedCommandException ex) {
						//	Attempt to continue parsing a content stream when we encounter an unexpected token
						Logger.warn("Invalid content token: " + token.toString() + ".  Attempting to continue.");
						// Clearing the stack drops the operands of the unknown operator so that
						// they cannot be taken as operands of the next one.
						stack.clear();
					}
				}
			} else {
				stack.push(token);
			}

			try {
				token = Tokenizer.nextToken(parser);
			} catch (TokenizerException e) {
				// Unable to continue processing this content stream
				break;
			}
		}
	}

	/**
	 * Records each BMC/BDC tag and its properties until the matching EMC.
	 */
	private class MarkedContentEntry {
		private PdfObject tag;
		private PdfObject properties;
		
		private MarkedContentEntry(PdfObject tag, PdfObject properties) {
			this.tag = tag;
			this.properties = properties;
		}

		/**
		 * Repeats the test that BDC used to decide whether to push contentGroupStack, so an EMC
		 * pops that stack only when its opening operator pushed it. BMC entries have null
		 * properties and give false.
		 */
		private boolean isOptionalContent() throws PDFException {
			boolean bOptionalContent = false;
			
			if (tag instanceof PdfName) {
				if (tag.nameEquals("OC")) {
					bOptionalContent = getOptionalContentProperties(properties) != null;
				}
			}
			
			return bOptionalContent;
		}
	}
	
	/**
	 * The OC properties, given inline or by resource name, when they are a dictionary of Type OCG
	 * or OCMD; otherwise null.
	 */
	private PdfDictionary getOptionalContentProperties(PdfObject properties) throws PDFException {
		PdfDictionary propsDict = null;
		if (properties instanceof PdfDictionary) {
			propsDict = (PdfDictionary) properties;
		} else if (properties instanceof PdfName) {
			// A name is resolved through the Properties resources; other object types give null.
			propsDict = resources.getProperties(((PdfName) properties).getName());
		}
		
		if (propsDict != null && (ColorUtil.namesEqual(propsDict.get("Type"), "OCG") || ColorUtil.namesEqual(propsDict.get("Type"), "OCMD"))) {
			return propsDict;
		}
		return null;
	}
	
	/**
	 * Handles the marked-content operators. For BDC, any content group is pushed before the hook
	 * is called, so beginMarkedContentWithProperties already sees the new group.
	 */
	private void markedContentOperator(PdfOperator operator, Stack<PdfObject> stack) throws PDFException {
		if (operator.isToken("BMC")) {
			PdfObject tag = stack.pop();
			beginMarkedContent(tag.asString());
			markedContentStack.push(new MarkedContentEntry(tag, null));
		} else if (operator.isToken("BDC")) {
			// BDC is written tag properties BDC, so the properties are on top of the stack.
			PdfObject propsObj = stack.pop();
			PdfObject tag = stack.pop();
			
			if ("OC".equals(tag.asString())) {
				PdfDictionary propsDict = getOptionalContentProperties(propsObj);
				if (propsDict != null) {
					// Each resolvable OC properties dictionary of Type OCG or OCMD opens a content
					// group that the matching EMC closes.
					contentGroupStack.push(new OptionalContent(propsDict, resourceFactory.getOptionalContentConfig()));
				}
			}
			
			markedContentStack.push(new MarkedContentEntry(tag, propsObj));
			
			beginMarkedContentWithProperties(tag.asString(), propsObj);
		} else if (operator.isToken("EMC")) {
			// An EMC with no open entry is still passed on to endMarkedContent.
			MarkedContentEntry mce = null;
			if (!markedContentStack.isEmpty()) {
				 mce = markedContentStack.pop();
				 if (mce.isOptionalContent() && !contentGroupStack.isEmpty()) {
					 contentGroupStack.pop();
				 }
			}

			endMarkedContent();
		} else if (operator.isToken("DP")) {
			// DP and MP only have their operands discarded (two for DP, one for MP); no hook is
			// called.
			stack.pop();
			stack.pop();
		} else if (operator.isToken("MP")) {
			stack.pop();
		} else {
			throw new PDFException("Unrecognized marked content command: " + operator.getOperator());
		}
	}

	protected abstract void beginMarkedContent(String tag);
	protected abstract void beginMarkedContentWithProperties(String id, PdfObject properties);
	/**
	 * Called once for every EMC, including unmatched ones.
	 */
	protected abstract void endMarkedContent();

	/**
	 * 	Type 3 glyph, compatibility and shading operators
	 */
	private void type3Operator(PdfOperator operator, Stack<PdfObject> stack) throws PDFException {
		// d0 is written wx wy d0; wy is discarded and only the horizontal width is passed on.
		if (operator.isToken("d0")) {
			stack.pop(); // y
			double xWidth = ColorUtil.toDouble(stack.pop());

			setColoredGlyphWidth(xWidth);
		} else if (operator.isToken("d1")) {
			// d1 is written wx wy llx lly urx ury d1. For example, 500 0 10 -20 490 700 d1 gives
			// width 500 and a bounding box at (10,-20) that is 480 wide and 720 high.
			double ury = ColorUtil.toDouble(stack.pop()); // upper right y
			double urx = ColorUtil.toDouble(stack.pop()); // upper right x
			double lly = ColorUtil.toDouble(stack.pop()); // lower left y
			double llx = ColorUtil.toDouble(stack.pop()); // lower left x
			stack.pop(); // y
			double xWidth = ColorUtil.toDouble(stack.pop());

			setUncoloredGlyphMetrics(xWidth, new Rectangle2D.Double(llx, lly, urx - llx, ury - lly));
		} else if (operator.isToken("BX") || operator.isToken("EX")) {
			// ignore these, they just indicate that these commands should not be
			// rejected if the application doesn't understand
		} else if (operator.isToken("sh")) {
			// sh paints a named shading resource directly; a missing one is logged and skipped.
			PdfName shadingObjectName = (PdfName) stack.pop();
			PdfDictionary shadingDict = resources.getShading(shadingObjectName.getName());
			
			if (shadingDict == null) {
				Logger.warn("Missing Shading: " + shadingObjectName.asString());
				return;
			}
			
			Shading shading = ShadingFactory.createShading(shadingDict, resourceFactory, resources);

			paintShading(shading, shadingObjectName.asString());
		} else {
			throw new PDFException("Unrecognized type 3 command: " + operator.toString());
		}
	}

	/**
	 * Finds the end of Flate inline data without a length. Each "EI" followed by end of input or a
	 * type-1 character other than 0x00 is a candidate. The bytes before it are test-inflated with
	 * one shared Inflater, and scanning continues past the candidate when the test fails. The
	 * returned data is everything read except the final two bytes, including when input ends
	 * without a passing candidate.
	 */
	private byte[] readFlateInlineData(PdfInputStream parser) throws PDFException {
		try {
			boolean foundEOL = skipLineBreak(parser);
			//check first character of image
			int c = parser.peek();
			// The single-character skip applies only when no line break was consumed, so a data
			// byte that happens to be white space is not eaten after "ID\n".
			if (CharacterTypes.TYPES[c] == 1 && !foundEOL) {
				// skip single leading whitespace character (not end of line)
				parser.read();
			}
			
			ByteBuilder eisVal = new ByteBuilder(512);
			Inflater inflator = new Inflater();
			int found = 0;
			int start = 0;
			c = parser.read();
			while(c != -1) {
				eisVal.append((byte) c);
				if (c == "EI".charAt(found)) {
					found++;
					if (found == "EI".length()) {					
						//check next character, ensure what we found was the end of stream or data
						// if not, continue looking
						int markerC = parser.peek();
						if (markerC == -1 || (CharacterTypes.TYPES[markerC] == 1 && markerC != 0x00)) {
							int len = eisVal.size() - "EI".length();	
							byte[] tmp = eisVal.copyRange(start, len);							
							if (isValidFlateStream(tmp, inflator)) {
								break;
							} else {
								// start is advanced by the length of the bytes already tested, and
								// found is reset to look for the next EI.
								start += tmp.length;
								found = 0;
							}
							
						} else {
							if (c == "EI".charAt(0)) {
								found = 1;
							} else {
								found = 0;
							}
						} 
					}
				} else if (c == "EI".charAt(0)) {
					found = 1;
				} else {
					found = 0;
				}
				
				c = parser.read();
			}
			inflator.end();
			int len = eisVal.size() - "EI".length();
			if (len > 0) {
				return eisVal.toByteArray(len);
			} 
			
			return new byte[]{};
		} catch (IOException e) {
			throw new PDFException("Error reading file.");
		}
	}

	/**
	 * Wraps readUntilMarker and removes the end marker plus one trailing line break. For example,
	 * data read as "AB\r\nEI" gives len 4, the last byte is \n with \r before it, and "AB" is
	 * returned. A lone \n or \r is also removed.
	 */
	private byte[] readInlineFilteredData(PdfInputStream parser, String endofstream, String endOfImage, boolean skipWhiteSpace, boolean filterStream, boolean checkEOSInStream) throws PDFException {
		try {
			// skip single leading whitespace character (not end of line)
			boolean foundEOL = skipLineBreak(parser);
			int c = parser.peek();
			if (skipWhiteSpace && CharacterTypes.TYPES[c] == 1 && !foundEOL) {
				parser.read();
			}
			
			// filterStream becomes readUntilMarker's skipWhiteSpace flag and checkEOSInStream
			// becomes its ASCII85 flag, so white space inside the data is dropped only for the
			// ASCII filters.
			ByteBuilder eisVal = readUntilMarker(parser, endofstream, endOfImage, filterStream, checkEOSInStream);
			int len = eisVal.size() - endofstream.length();
			if (len > 0) {
				byte lastVal = eisVal.byteAt(len - 1);
				
				if (lastVal == 10) { // =='\n')
					if (len > 1 && eisVal.byteAt(len - 2) == 13) { // =='\r')
						byte[] val = eisVal.toByteArray(len - 2);
						return val;
					} else {
						byte[] val = eisVal.toByteArray(len - 1);
						return val;
					}
				} else if (lastVal == 13) { // =='\r')
					byte[] val = eisVal.toByteArray(len - 1);
					return val;
				} else {
					byte[] val = eisVal.toByteArray(len);
					return val;
				}
			} 

			return new byte[] {};
		} catch (IOException e) {
			throw new PDFException("Error reading file.");
		}
	}

	/**
	 * Inflates into a 4 KB scratch buffer and discards the output. The data counts as complete
	 * only when inflate stops producing output and the Inflater is finished or needs a dictionary.
	 * Zero output in any other state means the data ends mid-stream. A DataFormatException becomes
	 * a PDFException, which ends the whole inline-image read rather than moving on to the next EI.
	 */
	private boolean isValidFlateStream(byte[] data, Inflater inflater) throws PDFException {
		inflater.setInput(data);
		byte[] decompressedBuffer = new byte[4096];
		int decompressedCount;
		
		try {
			while (true) {
				decompressedCount = inflater.inflate(decompressedBuffer, 0, decompressedBuffer.length);
				if (decompressedCount < 0) {
					return false;
				} else if (decompressedCount == 0) {
					if (inflater.finished() || inflater.needsDictionary()) {
						break;
	                } 
					return false;
				} 
			}
		} catch (DataFormatException e) {
			throw new PDFException("Data format exception during test inflate", e); 
		}
 
		return true;
	}

	/**
	 * Turns the BI dictionary into an image stream. The abbreviated keys are copied to their full
	 * names and Subtype Image is added, so the image factory can read the parameters as it would
	 * for an image XObject. The raw bytes are then read with a method chosen from the first
	 * filter.
	 */
	private FilteredStream readInlineImage(Stack<PdfObject> stack, PdfInputStream parser) throws PDFException {
		PdfDictionary parameters = collectDictionary(stack);

		// copy abbreviated entries to their full names
		copyDictionaryEntry(parameters, "CS", "ColorSpace");
		copyDictionaryEntry(parameters, "BPC", "BitsPerComponent");
		copyDictionaryEntry(parameters, "D", "Decode");
		copyDictionaryEntry(parameters, "F", "Filter");
		copyDictionaryEntry(parameters, "H", "Height");
		copyDictionaryEntry(parameters, "IM", "ImageMask");
		copyDictionaryEntry(parameters, "W", "Width");
		copyDictionaryEntry(parameters, "DP", "DecodeParms");
		parameters.put("Subtype", new PdfName("Image"));

		// Find the end of the image data according to its first filter
		byte[] imageData = null;
		PdfObject filterObj = parameters.get("Filter");
		if (filterObj != null) {
			// Use the first filter of an array
			if (filterObj instanceof PdfArray) {
				if (((PdfArray) filterObj).size() > 0) {
					filterObj = ((PdfArray) filterObj).get(0);
				}
			}
			
			// Flate, run-length and DCT data are scanned by format-aware readers. All other
			// filters fall back to searching for EI. ASCII85 looks first for "~" and ASCIIHex
			// first for ">", so an "EI" inside encoded text cannot end the data early.
			if (filterObj.nameEquals("FlateDecode") || filterObj.nameEquals("Fl")) {
				imageData = readFlateInlineData(parser);
			} else if (filterObj.nameEquals("RunLengthDecode") || filterObj.nameEquals("RL")) {
				imageData = readInlineRunLengthData(parser);
			} else if (filterObj.nameEquals("DCTDecode") || filterObj.nameEquals("DCT")) {
				imageData = readInlineDctData(parser);
			} else {
				// check if data is stored with ASCII
				String eod = null;
				boolean filterStream = false;
				boolean checkEOSInStream = false;
				boolean skipWhiteSpace = true;
				if (filterObj.nameEquals("ASCII85Decode") || filterObj.nameEquals("A85")) {
					filterStream = true;
					checkEOSInStream = true;
					eod = "~";
				} else if (filterObj.nameEquals("ASCIIHexDecode") || filterObj.nameEquals("AHx")) {
					filterStream = true;
					eod = ">";
				}
				imageData = readInlineFilteredData(parser, "EI", eod, skipWhiteSpace, filterStream, checkEOSInStream);
			}
		} else {
			// With no filter, the byte count is computed from the image parameters instead of
			// searching for EI.
			imageData = readUnfilteredInlineData(parameters, parser);
		}
		
		FilteredStream imag = new FilteredStream(parameters);		
		imag.setRawData(imageData);
		
		return imag;
	}

	/**
	 * 
	 * @param parser
	 * @return the data read. If there is not data read an empty byte[0] will be
	 *         returned
	 * @throws PDFException
	 */
	private byte[] readInlineDctData(PdfInputStream parser) throws PDFException {
		try {
			skipLineBreak(parser);
			//check first character of image
			int c = parser.peek();
			if (CharacterTypes.TYPES[c] == 1) {
				// skip single leading whitespace character (not end of line)
				parser.read();
			}
			
			// The JPEG reader finds the end of the data from the JPEG structure itself. The
			// trailing EI is left in the stream and is later ignored by processContentStream.
			byte[] raw = JpegReader.readJpegData(parser);
			// image data is decoded by DCTDecode
			return raw;
		} catch (IOException e) {
			throw new PDFException("Error reading inline DCT image" , e);
		}
	}

	/**
	 * 
	 * @param parser
	 * @return the data read. If there is not data read an empty byte[0] will be
	 *         returned
	 * @throws PDFException
	 */
	private byte[] readInlineRunLengthData(PdfInputStream parser) throws PDFException {
		try {
			boolean foundEOL = skipLineBreak(parser);
			// skip single leading whitespace character (not end of line)
			int c = parser.peek();
			if (!foundEOL && CharacterTypes.TYPES[c] == 1) {
				parser.read();
			}
			RunLengthInputStream rl = new RunLengthInputStream(parser, true);
			// Draining the run-length stream to its end-of-data code consumes exactly the encoded
			// bytes; getData then supplies the bytes read.
			while (rl.read() != -1) {
			}

			// check for end of stream character of > and read it if it is present
			if (parser.peek() == '>') {
				parser.read();
			}
			byte[] b = rl.getData();
			rl.close();
			return b;
		} catch (IOException e) {
			throw new PDFException("Error reading inline RL image", e);
		}
	}

	/**
	 * 
	 * @param parser
	 * @return the data read. If there is not data read an empty byte[0] will be
	 * returned
	 * @throws PDFException 
	 */
	private byte[] readUnfilteredInlineData(PdfDictionary dict, PdfInputStream parser) throws PDFException {
		int w = ColorUtil.toInt(dict.get("Width"));
		int h = ColorUtil.toInt(dict.get("Height"));
		// When both Width and Height are 0, no size can be computed, so the data is read up to EI
		// instead.
		if(w==0 && h==0){
			// In some cases we have images that specifies no width and height
			// Lets assume these images don't have any unfiltered data and return the space from upto EI operand
			byte[] data = readInlineFilteredData(parser, "EI", null, true, false, false);
			return data;
		}
		
		// BitsPerComponent defaults to 8 and the colour space to RGB. An ImageMask with no
		// ColorSpace is read as one gray component at 1 bit.
		int bpc = ColorUtil.toInt(dict.get("BitsPerComponent"), 8);
		PdfColorSpace space = RgbColorSpace.getInstance();

		PdfObject csObj = dict.get("ColorSpace");
		if (csObj != null) {
			space = resourceFactory.createColorSpace(csObj, resources, colorSpaceCache);
		} else if (ColorUtil.toBoolean(dict.get("ImageMask"), false)) {
			space = GrayColorSpace.getInstance();
			bpc = 1;
		}

		if (w < 0 || h < 0 || bpc < 0) {
			throw new PDFException("Invalid inline image dimensions.");
		}

		long imageSize;
		try {
			// Each row is rounded up to whole bytes. For example, 10 RGB pixels at 8 bits give
			// (240 + 7) / 8 = 30 bytes, so Height 5 needs 150 bytes. A 10-pixel mask at 1 bit
			// gives (10 + 7) / 8 = 2 bytes per row. The exact multiplications raise
			// ArithmeticException on overflow instead of wrapping.
			long rowLength = (Math.multiplyExact(Math.multiplyExact((long) w, (long) space.getNumComponents()), (long) bpc) + 7) / 8;
			imageSize = Math.multiplyExact(rowLength, (long) h);
		} catch (ArithmeticException e) {
			throw new PDFException("Invalid inline image dimensions.");
		}
		// The limit keeps the later int cast for toByteArray from overflowing.
		if (imageSize > Integer.MAX_VALUE) {
			throw new PDFException("Invalid inline image dimensions.");
		}

		try {
			boolean foundEOL = skipLineBreak(parser);
			int c = parser.peek();
			if (!foundEOL && CharacterTypes.TYPES[c] == 1) {
				// skip single leading whitespace character (not end of line)
				parser.read();
			}
			
			ByteBuilder data = new ByteBuilder(512);
			for (long i = 0; i < imageSize; i++) {
				int b = parser.read();
				if (b == -1) {
					// Running out of input before imageSize bytes have been read is reported as an
					// error rather than returning a short image.
					throw new EOFException();
				}
				data.append((byte) b);
			}
			byte[] result = data.toByteArray((int) imageSize);
			// Consumes any trailing white space and the EI itself so that they do not reach the
			// tokenizer as tokens.
			skipToEndImage(parser);
			return result;
		} catch (IOException e) {
			throw new PDFException("Error reading inline image", e);
		}

	}

	/**
	 * Reads up to and including the next "EI", with no check of the character that follows it, or
	 * to end of input.
	 */
	private void skipToEndImage(PdfInputStream parser) throws IOException {
		int c = parser.read();
		int found = 0;
		while (c != -1) {
			if (c == "EI".charAt(found)) {
				found++;
				if (found == "EI".length()) {					
					return;
				}
			} else if (c == "EI".charAt(0)) {
				found = 1;
			} else {
				found = 0;
			}

			c = parser.read();
		}
	}
	
	/**
	 * Copies the value under key, if present, to key2.
	 */
	private void copyDictionaryEntry(PdfDictionary parameters, String key, String key2) throws PDFException {
		if (parameters.get(key) != null) {
			// The abbreviated key is kept, and an existing entry under the full name is replaced.
			parameters.put(key2, parameters.get(key));
		}
	}

	/**
	 * @param parser
	 * @throws IOException
	 */
	private boolean skipLineBreak(PdfInputStream parser) throws IOException {
		boolean foundEOL = false;
		// Consumes at most one line break: CR, LF or CRLF. It returns true when one was consumed,
		// so callers can skip a separate white-space character only when there was no line break.
		int c = parser.peek();
		if (c == '\r') { // \r
			foundEOL = true;
			// skip this and then check the next for \n
			parser.read();
			c = parser.peek();
		}
		
		if (c == '\n') { // \n
			foundEOL = true;
			// only consume this \n 
			parser.read();
		}
		
		return foundEOL;
	}

	/**
	 * Called only for a tiling pattern with at least one component, and always before
	 * setPatternColor for the same operator.
	 */
	protected abstract void setPatternColorComponents(TilingPattern pattern, float[] colorComponents, boolean stroke, String op);

	protected abstract void setPatternColor(Pattern pattern, boolean stroke, String operator, String name);

	/**
	 * Used for sc/SC, and for scn/SCN when no pattern was resolved; named is true for the scn
	 * forms.
	 */
	protected abstract void setColor(float[] comps, boolean stroke, boolean named, String operator);
}
