/*
 * Turns a PDF content stream into a list of rendering operations. parse reads tokens, pushes
 * operands on a stack and passes each operator keyword to dispatchOperator, which routes it by
 * operator set to a handler that pops its own operands. A handler either changes the current state
 * in graphicsStateStack and returns null, or returns an Operation that parse appends to the
 * operations Vector. Path segments build up in currentPath until a paint operator turns them into
 * a paint or clip operation, and the optionalContent set by a BDC /OC section is attached to later
 * image, form, path and text operations until EMC. Inline images between BI, ID and EI are read
 * byte by byte straight from the input, and each filter has its own way of finding where the data
 * ends.
 */
package com.solvalio.pdf.content;

import com.solvalio.render.context.FormDefinition;
import com.solvalio.render.context.GraphicsState;
import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.context.RenderContext;
import com.solvalio.destinations.StateStack;
import com.solvalio.font.FontBase;
import com.solvalio.render.font.FontLibrary;
import com.solvalio.render.image.PdfImage;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.colorspace.DeviceCmykColorSpace;
import com.solvalio.render.color.DeviceGray;
import com.solvalio.render.color.DeviceRGB;
import com.solvalio.colorspace.PatternColorSpace;
import com.solvalio.render.shading.ShadingData;
import com.solvalio.render.shading.ShadingFactory;
import com.solvalio.render.shading.ShadingPaint;
import com.solvalio.render.ops.BeginMarkedContentOperation;
import com.solvalio.render.ops.BlendModeOperation;
import com.solvalio.render.ops.ClipPathOperation;
import com.solvalio.render.ops.CompositeOperation;
import com.solvalio.render.ops.EndMarkedContentOperation;
import com.solvalio.render.ops.EndTextClipOperation;
import com.solvalio.render.ops.EndTextOperation;
import com.solvalio.render.ops.FillAlphaOperation;
import com.solvalio.render.ops.FillOperation;
import com.solvalio.render.ops.FormOperation;
import com.solvalio.render.ops.ImageOperation;
import com.solvalio.render.ops.Operation;
import com.solvalio.render.ops.PathPaintOperation;
import com.solvalio.render.ops.PatternFillOperation;
import com.solvalio.render.ops.RestoreStateOperation;
import com.solvalio.render.ops.SaveStateOperation;
import com.solvalio.render.ops.ShadingOperation;
import com.solvalio.render.ops.ShowTextArrayOperation;
import com.solvalio.render.ops.ShowTextOperation;
import com.solvalio.render.ops.SoftMaskOperation;
import com.solvalio.render.ops.StrokeAlphaOperation;
import com.solvalio.render.ops.StrokeOperation;
import com.solvalio.render.ops.Type3GlyphOperation;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.codec.RunLengthInputStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.pdf.io.ByteVectorSource;
import com.solvalio.pdf.xref.PDFLexer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.transparency.BlendModes;
import com.solvalio.pdf.transparency.SoftMask;
import com.solvalio.logging.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * 
 * This class parses content streams into a list of operations. A parser instance is not
 * reentrant, meaning it can only be used to parse one stream at a time.
 *
 */
public class ContentStreamParser {

	/**
	 * Named resource lookup used for fonts, XObjects, shadings, patterns, ExtGState dictionaries
	 * and marked-content property lists.
	 */
	protected PageResources resources;
	/**
	 * Supplies the image, form, font, pattern and color space factories and the render state that
	 * handlers pass along.
	 */
	protected RenderContext context;
	/**
	 * Built fresh on each parse call from the caller's state; q and Q save and restore it, and
	 * every handler reads and writes current().
	 */
	private StateStack graphicsStateStack;
	/**
	 * Created once in the constructor and never cleared by parse, so a second parse call appends
	 * to the results of the first.
	 */
	private Vector operations;
	/**
	 * Path being built in user-space coordinates, or null when no path is open; the first
	 * construction operator creates it and paintPath sets it back to null.
	 */
	private GeneralPath currentPath;
	/**
	 * Optional content of the currently open /OC marked section, or null; each image, form, path
	 * paint and text operation created while it is set carries it.
	 */
	private OptionalContent optionalContent;
	
	/**
	 * Color-setting operators; membership here routes a keyword to handleColor.
	 */
	public final static HashSet COLOR_OPERATORS = new HashSet();
	static {
		COLOR_OPERATORS.add("cs"); //$NON-NLS-1$
		COLOR_OPERATORS.add("CS"); //$NON-NLS-1$
		COLOR_OPERATORS.add("sc"); //$NON-NLS-1$
		COLOR_OPERATORS.add("scn"); //$NON-NLS-1$
		COLOR_OPERATORS.add("SC"); //$NON-NLS-1$
		COLOR_OPERATORS.add("SCN"); //$NON-NLS-1$
		COLOR_OPERATORS.add("g"); //$NON-NLS-1$
		COLOR_OPERATORS.add("G"); //$NON-NLS-1$
		COLOR_OPERATORS.add("rg"); //$NON-NLS-1$
		COLOR_OPERATORS.add("RG"); //$NON-NLS-1$
		COLOR_OPERATORS.add("k"); //$NON-NLS-1$
		COLOR_OPERATORS.add("K"); //$NON-NLS-1$
	}

	/**
	 * Painting operators; each one ends the current path through paintPath.
	 */
	private final static HashSet PATH_PAINT_OPERATORS = new HashSet(); 
	static {
		PATH_PAINT_OPERATORS.add("S"); //$NON-NLS-1$
		PATH_PAINT_OPERATORS.add("s"); //$NON-NLS-1$
		PATH_PAINT_OPERATORS.add("F"); //$NON-NLS-1$
		PATH_PAINT_OPERATORS.add("f"); //$NON-NLS-1$
		PATH_PAINT_OPERATORS.add("f*"); //$NON-NLS-1$
		PATH_PAINT_OPERATORS.add("B*"); //$NON-NLS-1$
		PATH_PAINT_OPERATORS.add("b*"); //$NON-NLS-1$
		PATH_PAINT_OPERATORS.add("B"); //$NON-NLS-1$
		PATH_PAINT_OPERATORS.add("b"); //$NON-NLS-1$
		PATH_PAINT_OPERATORS.add("n"); //$NON-NLS-1$
	}

	/**
	 * Construction operators, including the clip markers W and W*, which only flag the open path
	 * and emit nothing themselves.
	 */
	private final static HashSet PATH_CONSTRUCTION_OPERATORS = new HashSet();
	static {
		PATH_CONSTRUCTION_OPERATORS.add("m"); //$NON-NLS-1$
		PATH_CONSTRUCTION_OPERATORS.add("l"); //$NON-NLS-1$
		PATH_CONSTRUCTION_OPERATORS.add("c"); //$NON-NLS-1$
		PATH_CONSTRUCTION_OPERATORS.add("v"); //$NON-NLS-1$
		PATH_CONSTRUCTION_OPERATORS.add("y"); //$NON-NLS-1$
		PATH_CONSTRUCTION_OPERATORS.add("re"); //$NON-NLS-1$
		PATH_CONSTRUCTION_OPERATORS.add("h"); //$NON-NLS-1$
		PATH_CONSTRUCTION_OPERATORS.add("W"); //$NON-NLS-1$
		PATH_CONSTRUCTION_OPERATORS.add("W*"); //$NON-NLS-1$
	}

	/**
	 * Operators that change line style, the transform, the save/restore stack or the extended
	 * graphics state.
	 */
	private final static HashSet GRAPHICS_STATE_OPERATORS = new HashSet();
	static {
		GRAPHICS_STATE_OPERATORS.add("Q"); //$NON-NLS-1$
		GRAPHICS_STATE_OPERATORS.add("q"); //$NON-NLS-1$
		GRAPHICS_STATE_OPERATORS.add("cm"); //$NON-NLS-1$
		GRAPHICS_STATE_OPERATORS.add("w"); //$NON-NLS-1$
		GRAPHICS_STATE_OPERATORS.add("J"); //$NON-NLS-1$
		GRAPHICS_STATE_OPERATORS.add("j"); //$NON-NLS-1$
		GRAPHICS_STATE_OPERATORS.add("M"); //$NON-NLS-1$
		GRAPHICS_STATE_OPERATORS.add("d"); //$NON-NLS-1$
		GRAPHICS_STATE_OPERATORS.add("ri"); //$NON-NLS-1$
		GRAPHICS_STATE_OPERATORS.add("i"); //$NON-NLS-1$
		GRAPHICS_STATE_OPERATORS.add("gs"); //$NON-NLS-1$
	}

	/**
	 * Operators sent to handleType3: the glyph metrics operators, the compatibility markers and
	 * the shading operator sh.
	 */
	private final static HashSet TYPE3_OPERATORS = new HashSet();
	static {
		TYPE3_OPERATORS.add("d0"); //$NON-NLS-1$
		TYPE3_OPERATORS.add("d1"); //$NON-NLS-1$
		TYPE3_OPERATORS.add("BX"); //$NON-NLS-1$
		TYPE3_OPERATORS.add("EX"); //$NON-NLS-1$
		TYPE3_OPERATORS.add("sh"); //$NON-NLS-1$
	}
	
	/**
	 * Text object, text state and text showing operators, all handled by handleText.
	 */
	private final static HashSet TEXT_OPERATORS = new HashSet();
	static {
		TEXT_OPERATORS.add("BT"); //$NON-NLS-1$
		TEXT_OPERATORS.add("ET"); //$NON-NLS-1$
		TEXT_OPERATORS.add("Td"); //$NON-NLS-1$
		TEXT_OPERATORS.add("TD"); //$NON-NLS-1$
		TEXT_OPERATORS.add("Tm"); //$NON-NLS-1$
		TEXT_OPERATORS.add("T*"); //$NON-NLS-1$
		TEXT_OPERATORS.add("Tc"); //$NON-NLS-1$
		TEXT_OPERATORS.add("Tw"); //$NON-NLS-1$
		TEXT_OPERATORS.add("Tz"); //$NON-NLS-1$
		TEXT_OPERATORS.add("TL"); //$NON-NLS-1$
		TEXT_OPERATORS.add("Tf"); //$NON-NLS-1$
		TEXT_OPERATORS.add("Tr"); //$NON-NLS-1$
		TEXT_OPERATORS.add("Ts"); //$NON-NLS-1$
		TEXT_OPERATORS.add("Tj"); //$NON-NLS-1$
		TEXT_OPERATORS.add("'"); //$NON-NLS-1$
		TEXT_OPERATORS.add("\""); //$NON-NLS-1$
		TEXT_OPERATORS.add("TJ"); //$NON-NLS-1$
	}

	/**
	 * The only XObject operator; its name operand selects an image, form or PostScript object.
	 */
	private final static HashSet XOBJECT_OPERATORS = new HashSet();
	static {
		XOBJECT_OPERATORS.add("Do"); //$NON-NLS-1$
	}

	/**
	 * Marked-content operators; only BDC with an OC tag and EMC change the parser's state.
	 */
	private final static HashSet MARKED_CONTENT_OPERATORS = new HashSet();
	static {
		MARKED_CONTENT_OPERATORS.add("BMC"); //$NON-NLS-1$
		MARKED_CONTENT_OPERATORS.add("BDC"); //$NON-NLS-1$
		MARKED_CONTENT_OPERATORS.add("EMC"); //$NON-NLS-1$
		MARKED_CONTENT_OPERATORS.add("DP"); //$NON-NLS-1$
		MARKED_CONTENT_OPERATORS.add("MP"); //$NON-NLS-1$
	}

	/**
	 * Short inline-image keys; parseInlineImage copies each value under its full name so that code
	 * reading the dictionary finds the long keys.
	 */
	private final static String INLINE_KEY_COLOR_SPACE = "CS"; // ColorSpace //$NON-NLS-1$
	private final static String INLINE_KEY_BITS_PER_COMPONENT = "BPC"; // BitsPerComponent //$NON-NLS-1$
	private final static String INLINE_KEY_DECODE_SHORT = "D"; //$NON-NLS-1$
	private final static String INLINE_KEY_DECODE = "Decode"; //$NON-NLS-1$
	private final static String INLINE_KEY_FILTER = "F"; // Filter //$NON-NLS-1$
	private final static String INLINE_KEY_HEIGHT = "H"; // Height //$NON-NLS-1$
	private final static String INLINE_KEY_IMAGE_MASK_SHORT = "IM"; //$NON-NLS-1$
	private final static String INLINE_KEY_IMAGE_MASK = "ImageMask"; //$NON-NLS-1$
	private final static String INLINE_KEY_WIDTH = "W"; // Width //$NON-NLS-1$
	private final static String INLINE_KEY_DECODE_PARMS_SHORT = "DP"; //$NON-NLS-1$
	private final static String INLINE_KEY_DECODE_PARMS = "DecodeParms"; //$NON-NLS-1$


	/**
	 * Keeps the resources and context for every later parse; the parser can only resolve names
	 * that these resources know.
	 */
	public ContentStreamParser(PageResources resources, RenderContext context) {
		this.resources = resources;
		this.context = context;
		operations = new Vector();
	}

	/**
	 * Returns the live Vector itself, so later parse calls keep adding to the object the caller
	 * already holds.
	 */
	public Vector getOperations() {
		return operations;
	}

	/**
	 * Reads objects until PdfEof, treating keywords as operators and everything else as operands;
	 * an unknown operator or a missing required resource throws PDFException and stops the whole
	 * parse.
	 */
	public void parse(Vector data, GraphicsState gs) throws PDFException{
		graphicsStateStack = new StateStack(gs);
		Stack stack = new Stack();

		// The content bytes are read through a peekable stream because the inline image readers
		// must look one byte ahead without consuming it.
		PeekableInputStream pin = new PeekableInputStream(new ByteVectorSource(data));

		// Each call returns the next token or object; reaching the end of the data yields PdfEof,
		// which ends the loop.
		PdfObject obj = ObjectReader.readObject(pin, (LinkedList) null);
		while (!(obj instanceof PdfEof)) {
			if (obj instanceof PdfKeyword) {
				// Opening brackets are pushed as marker objects so that buildArray and
				// buildDictionary know where their elements begin.
				if (obj.isKeyword("[") || obj.isKeyword("<<")) { //$NON-NLS-1$ //$NON-NLS-2$
					stack.push(obj);
				}

				else if (obj.isKeyword("]")) { //$NON-NLS-1$
					// The array is pushed back as a single operand; for example "[1 2 3]" leaves
					// one PdfArray holding 1, 2 and 3 in source order.
					stack.push(buildArray(stack));
				}

				else if (obj.isKeyword(">>")) { //$NON-NLS-1$
					stack.push(buildDictionary(stack));
				}

				else if (obj.isKeyword("BI")) { //$NON-NLS-1$
					// BI opens the inline image dictionary
					stack.push(new PdfKeyword("<<")); //$NON-NLS-1$
				}

				else if (obj.isKeyword("ID")) { //$NON-NLS-1$
					// By this point the key/value pairs after BI sit on the stack above the "<<"
					// that BI pushed; parseInlineImage pops them and then reads the raw image
					// bytes directly from pin, so the lexer never tokenizes binary image data.
					PdfStream imageStream = parseInlineImage(stack, pin);
					PdfImage image = context.getImageFactory().createInlineImage(imageStream, resources, context);
					// The image is tied to the state and optional content current at ID, just as
					// an image drawn with Do would be.
					operations.add(new ImageOperation(image, graphicsStateStack.current(), optionalContent));
				}

				else if (obj.isKeyword("EI")) { //$NON-NLS-1$
					// already consumed while reading the inline image data
				}

				else {
					// Any other keyword is an operator; a null result means it only changed parser
					// state.
					Operation op = dispatchOperator((PdfKeyword)obj, stack);
					
					if (op != null) {
						operations.add(op);
					}
				}
			} else {
				// Numbers, names, strings, arrays and dictionaries wait here until an operator
				// pops them, and the handlers pop in reverse of source order.
				stack.push(obj);
			}
			// Reading continues from wherever the last handler left pin, which matters after an
			// inline image reader has consumed the image data.
			obj = ObjectReader.readObject(pin, (LinkedList) null);
		}
	}

	/**
	 * Checks the operator sets in turn and hands the keyword to the matching handler; it is
	 * protected so a subclass can intercept operators before the default routing.
	 */
	protected Operation dispatchOperator(PdfKeyword keyword, Stack stack) throws PDFException {
		String cmd = keyword.getText();

		if (GRAPHICS_STATE_OPERATORS.contains(cmd)) {
			return handleGraphicsState(keyword, stack);
		} else if (PATH_CONSTRUCTION_OPERATORS.contains(cmd)) {
			handlePathSegment(keyword, stack);
			return null; // defer construction of the actual operation until the path is painted
		} else if (PATH_PAINT_OPERATORS.contains(cmd)) {
			// The transform current at the paint operator, not at construction time, is what
			// places the path on the page.
			return paintPath(keyword, stack, graphicsStateStack.current().getTransform());
		} else if (COLOR_OPERATORS.contains(cmd)) {
			return handleColor(keyword, stack);
		} else if (TEXT_OPERATORS.contains(cmd)) {
			return handleText(keyword, stack);
		} else if (XOBJECT_OPERATORS.contains(cmd)) {
			return handleXObject(keyword, stack);
		} else if (TYPE3_OPERATORS.contains(cmd)) {
			return handleType3(keyword, stack);
		} else if (MARKED_CONTENT_OPERATORS.contains(cmd)) {
			return handleMarkedContent(keyword, stack);
		} else if (keyword.isKeyword("%%EOF")) { //$NON-NLS-1$
			// An end-of-file marker inside the stream is skipped rather than treated as an unknown
			// operator.
			return null;
		} else {
			// An operator in none of the sets aborts the parse, so any operator that should be
			// accepted has to be added to one of the sets above.
			throw new PDFException("Unrecognized command: " + keyword.getText()); //$NON-NLS-1$
		}
	}

	/**
	 * Handles tagging operators; only BMC and EMC produce operations, while BDC can change
	 * optionalContent.
	 */
	private Operation handleMarkedContent(PdfKeyword keyword, Stack stack) throws PDFException {
		if (keyword.isKeyword("BMC")) { //$NON-NLS-1$
			PdfName tag = (PdfName)stack.pop();
			return new BeginMarkedContentOperation(tag.getName(), graphicsStateStack.current());
		} else if (keyword.isKeyword("BDC")) { //$NON-NLS-1$
			// BDC takes a tag and then properties, so the properties are on top of the stack and
			// are popped first.
			PdfObject properties = (PdfObject)stack.pop();
			PdfObject tag = (PdfObject)stack.pop();
			
			// Only an OC tag matters; for any other tag both operands are dropped, and BDC never
			// emits a begin operation.
			if (tag.nameEquals("OC")) { //$NON-NLS-1$
				PdfDictionary pd = null;
				
				if (properties instanceof PdfDictionary) {
					pd = (PdfDictionary)properties;
				} else if (properties instanceof PdfName) {
					// A property-list name is resolved through the page resources; if it resolves
					// to nothing, optionalContent is left unchanged.
					pd = resources.findProperties( ((PdfName)properties).getName());
				}
				
				if (pd != null) {
					optionalContent = new OptionalContent(pd, context.getRenderState());
				}
			}

			return null;
		} else if (keyword.isKeyword("EMC")) { //$NON-NLS-1$
			// Every EMC clears the optional content, whichever marked section it closes.
			optionalContent = null;
			
			return new EndMarkedContentOperation();
		} else if (keyword.isKeyword("DP")) { //$NON-NLS-1$
			// DP takes a tag and properties, and both are discarded.
			stack.pop();
			stack.pop();
			return null;
		} else if (keyword.isKeyword("MP")) { //$NON-NLS-1$
			// MP takes only a tag, which is discarded.
			stack.pop();
			return null;
		} else {
			throw new PDFException("Unrecognized marked content command: " + keyword.getText()); //$NON-NLS-1$
		}
	}

	/**
	 * Handles the glyph metrics operators, the BX/EX compatibility markers and sh.
	 */
	private Operation handleType3(PdfKeyword keyword, Stack stack) throws PDFException {
		if (keyword.isKeyword("d0")) { //$NON-NLS-1$
			// d0 has two operands; the top one is discarded and the one beneath it is passed on.
			stack.pop();
			double y = ColorUtil.toDouble(stack.pop());
			return new Type3GlyphOperation(y);
		} else if (keyword.isKeyword("d1")) { //$NON-NLS-1$
			double ury = ColorUtil.toDouble(stack.pop());
			double urx = ColorUtil.toDouble(stack.pop());
			double lly = ColorUtil.toDouble(stack.pop());
			double llx = ColorUtil.toDouble(stack.pop());
			// d1 has six operands; after the four bounding-box values, the fifth popped is
			// discarded and the sixth is passed on.
			stack.pop();
			double y = ColorUtil.toDouble(stack.pop());
			
			// The corners become origin and size, for example llx -10, lly -20, urx 500, ury 700
			// gives x -10, y -20, width 510, height 720.
			Rectangle2D.Double r = new Rectangle2D.Double(llx, lly, urx - llx, ury - lly);
			
			return new Type3GlyphOperation(y, r);
		} else if (keyword.isKeyword("BX")) { //$NON-NLS-1$
			// BX and EX only bracket operators; the bracketed operators still pass through normal
			// dispatch.
			return null;
		} else if (keyword.isKeyword("EX")) { //$NON-NLS-1$
			return null;
		} else if (keyword.isKeyword("sh")) { //$NON-NLS-1$
			PdfName shadingName = (PdfName)stack.pop();
			
			// The shading is built right away with the current transform, so a later cm does not
			// affect this sh.
			PdfDictionary shd = resources.findShading(shadingName.getName());
			
			if (shd == null) {
				// A missing shading resource stops the parse instead of being skipped.
				throw new PDFException("Missing Shading dictionary."); //$NON-NLS-1$
			}
			
			AffineTransform pathToPage = graphicsStateStack.current().getTransform();
			ShadingData spt = ShadingFactory.createShading(shd, context, pathToPage);
			
			return new ShadingOperation(spt);
		} else {
			throw new PDFException("Unrecognized type 3 command: " + keyword.toString()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Sets the current font from Tf, preferring the page's font resource and falling back to a
	 * library font looked up by name.
	 */
	private void setFont(PdfKeyword keyword, Stack stack) throws PDFException {
		// Tf takes the name and then the size, so the size is on top of the stack.
		float size = ColorUtil.toFloat(stack.pop());
		PdfName fontName = (PdfName) stack.pop();

		PdfDictionary fontDict = resources.findFont(fontName.getName());
		FontBase font = null;

		// With no font resource, the font name itself is looked up in the font library.
		if (fontDict == null) {
			// no font resource, so look the font up by name
			font = FontLibrary.findFont(fontName.getName(), size);

			if (font == null) {
				// If the library has no such font either, a placeholder font labelled with the
				// missing name is used so that text still gets a font.
				font = FontLibrary.findFont(size, "Missing Font: " + fontName); //$NON-NLS-1$
			}

			graphicsStateStack.current().setFont(font);
		} else {
			// A resource dictionary is turned into a font by the context's font factory, at the
			// size given by Tf.
			font = context.getFontFactory().createFont(fontDict, size, context, resources);
			graphicsStateStack.current().setFont(font);
		}
	}

	/**
	 * Handles the state operators; only q and Q, and gs when it yields operations, produce output.
	 */
	private Operation handleGraphicsState(PdfKeyword keyword, Stack stack) throws PDFException {
		if (keyword.isKeyword("q")) { //$NON-NLS-1$
			// The renderer gets its own save/restore operation so that its state stack stays in
			// step with the parser's.
			graphicsStateStack.save();
			return new SaveStateOperation();
		} else if (keyword.isKeyword("Q")) { //$NON-NLS-1$
			graphicsStateStack.restore();
			return new RestoreStateOperation();
		} else if (keyword.isKeyword("cm")) { //$NON-NLS-1$
			// cm takes a b c d e f, so the six values are popped from f back to a.
			double f = ColorUtil.toDouble(stack.pop());
			double e = ColorUtil.toDouble(stack.pop());
			double d = ColorUtil.toDouble(stack.pop());
			double c = ColorUtil.toDouble(stack.pop());
			double b = ColorUtil.toDouble(stack.pop());
			double a = ColorUtil.toDouble(stack.pop());
			
			AffineTransform tx = new AffineTransform(a, b, c, d, e, f);
			// The new matrix is concatenated onto the current transform, so points pass through it
			// first; for example "2 0 0 2 10 20 cm" maps user point (1,1) to (12,22) before the
			// previous transform applies.
			graphicsStateStack.current().getTransform().concatenate(tx);

			return null;
		} else if (keyword.isKeyword("w")) { //$NON-NLS-1$
			setLineWidth(ColorUtil.toFloat(stack.pop()));
			return null;
		} else if (keyword.isKeyword("J")) { //$NON-NLS-1$
			setLineCap(ColorUtil.toInt(stack.pop()));
			return null;
		} else if (keyword.isKeyword("j")) { //$NON-NLS-1$
			setLineJoin(ColorUtil.toInt(stack.pop()));
			return null;
		} else if (keyword.isKeyword("M")) { //$NON-NLS-1$
			setMiterLimit(ColorUtil.toFloat(stack.pop()));
			return null;
		} else if (keyword.isKeyword("d")) { //$NON-NLS-1$
			// d takes the dash array and then the phase, so the phase is popped first.
			setDashPattern( ColorUtil.toFloat(stack.pop()), (PdfArray) stack.pop());
			return null;
		} else if (keyword.isKeyword("gs")) { //$NON-NLS-1$
			return handleExtGState(keyword, stack);
		} else if (keyword.isKeyword("ri")) { //$NON-NLS-1$
			// Ignore
			stack.pop();
			// The rendering intent operand is dropped.
			return null;
		} else if (keyword.isKeyword("i")) { //$NON-NLS-1$
			// Ignore
			stack.pop();
			// The flatness operand is dropped.
			return null;
		} else {
			throw new PDFException("Unrecognized command: " + keyword.getText()); //$NON-NLS-1$
		}
	}

	/**
	 * Copies the dash lengths into a float array; for example "[3 2] 1 d" gives dashes {3, 2} with
	 * phase 1, while "[] 0 d" sets a null array and phase 0, which means a solid line.
	 */
	private void setDashPattern(float offset, PdfArray lengths) throws PDFException {
		if (lengths.size() > 0) {
			float[] dashArray = new float[lengths.size()];
			
			for (int i = 0; i < lengths.size(); i++) {
				dashArray[i] = ColorUtil.toFloat(lengths.get(i));
			}
			
			graphicsStateStack.current().setDashArray(dashArray);
			graphicsStateStack.current().setDashPhase(offset);
		} else {
			graphicsStateStack.current().setDashArray((float[]) null);
			graphicsStateStack.current().setDashPhase(0);
		}
	}

	private void setLineWidth(float lineWidth) {
		graphicsStateStack.current().setLineWidth( lineWidth);
	}

	private void setMiterLimit(float miterLimit) {
		graphicsStateStack.current().setMiterLimit(miterLimit);
	}

	/**
	 * Maps the PDF cap code: 0 is butt, 1 is round, and any other value, including out-of-range
	 * ones, is square.
	 */
	private void setLineCap(int lineCap) {
		if (lineCap == 0) {
			graphicsStateStack.current().setLineCap(BasicStroke.CAP_BUTT);
		} else if (lineCap == 1) {
			graphicsStateStack.current().setLineCap(BasicStroke.CAP_ROUND);
		} else {
			graphicsStateStack.current().setLineCap(BasicStroke.CAP_SQUARE);
		}
	}

	/**
	 * Maps the PDF join code: 0 is miter, 1 is round, and any other value is bevel.
	 */
	private void setLineJoin(int lineJoin) {
		if (lineJoin == 0) {
			graphicsStateStack.current().setLineJoin(BasicStroke.JOIN_MITER);
		} else if (lineJoin == 1) {
			graphicsStateStack.current().setLineJoin(BasicStroke.JOIN_ROUND);
		} else {
			graphicsStateStack.current().setLineJoin(BasicStroke.JOIN_BEVEL);
		}
	}

	/**
	 * Resolves the Do operand and builds an image or form operation from its Subtype.
	 */
	private Operation handleXObject(PdfKeyword keyword, Stack stack) throws PDFException {
		PdfName name = (PdfName) stack.pop();

		PdfDictionary xobj = resources.findXObject(name.getName());

		// A missing XObject only logs a warning and draws nothing, while a missing shading or
		// ExtGState stops the parse.
		if (xobj == null) {
			Logger.warn("Missing Resource: " + name.getName()); //$NON-NLS-1$
			return null;
		}

		if (xobj.get("Subtype").nameEquals("Image")) { //$NON-NLS-1$ //$NON-NLS-2$
			// The resource is cast to a stream, since image XObjects carry their pixel data as
			// stream content.
			PdfImage image = context.getImageFactory().createImage((PdfStream) xobj, resources, context);
			return new ImageOperation(image, graphicsStateStack.current(), optionalContent);
		} else if (xobj.get("Subtype").nameEquals("Form")) { //$NON-NLS-1$ //$NON-NLS-2$
			// The form is built against the current state and these resources, and the operation
			// keeps the transform current at Do.
			FormDefinition fxobj = context.getFormFactory().createForm((PdfStream)xobj, context, graphicsStateStack.current(), resources);
			return new FormOperation(fxobj, graphicsStateStack.current().getTransform(), optionalContent);
		} else if (xobj.get("Subtype").nameEquals("PS")) { //$NON-NLS-1$ //$NON-NLS-2$
			// ignored
			return null;
		} else {
			// Other Subtype values throw only in strict logging mode and are skipped otherwise.
			if (Logger.isStrict()) {
				throw new PDFException("Unsupported XObject type: " + xobj.get("Subtype")); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				return null;
			}
		}
	}

	/**
	 * Adds one construction operator to currentPath, popping its coordinates in reverse of source
	 * order.
	 */
	private void handlePathSegment(PdfKeyword keyword, Stack stack) throws PDFException {
		if (currentPath == null) {
			// A close-path operator that comes before any other segment is simply dropped.
			if (keyword.isKeyword("h")) { //$NON-NLS-1$
				// if the very first operator given in a path is a close
				// path it should be ignored as it were not present
				return;
			}

			// The first real segment opens a new path with no clip mode pending.
			currentPath = new GeneralPath();
			graphicsStateStack.current().setClipMode(null);
		}

		try {
			if (keyword.isKeyword("m")) { //$NON-NLS-1$
				float y = ColorUtil.toFloat(stack.pop());
				float x = ColorUtil.toFloat(stack.pop());
				currentPath.moveTo(x, y);
			} else if (keyword.isKeyword("l")) { //$NON-NLS-1$
				float y = ColorUtil.toFloat(stack.pop());
				float x = ColorUtil.toFloat(stack.pop());
				currentPath.lineTo(x, y);
			} else if (keyword.isKeyword("c")) { //$NON-NLS-1$
				float y3 = ColorUtil.toFloat(stack.pop());
				float x3 = ColorUtil.toFloat(stack.pop());
				float y2 = ColorUtil.toFloat(stack.pop());
				float x2 = ColorUtil.toFloat(stack.pop());
				float y1 = ColorUtil.toFloat(stack.pop());
				float x1 = ColorUtil.toFloat(stack.pop());
				currentPath.curveTo(x1, y1, x2, y2, x3, y3);
			} else if (keyword.isKeyword("v")) { //$NON-NLS-1$
				float y3 = ColorUtil.toFloat(stack.pop());
				float x3 = ColorUtil.toFloat(stack.pop());
				float y2 = ColorUtil.toFloat(stack.pop());
				float x2 = ColorUtil.toFloat(stack.pop());
				// v uses the current point as the first control point; for example from (0,0), "10
				// 20 30 40 v" becomes curveTo(0,0, 10,20, 30,40).
				float x1 = (float) currentPath.getCurrentPoint().getX();
				float y1 = (float) currentPath.getCurrentPoint().getY();
				currentPath.curveTo(x1, y1, x2, y2, x3, y3);
			} else if (keyword.isKeyword("y")) { //$NON-NLS-1$
				float y3 = ColorUtil.toFloat(stack.pop());
				float x3 = ColorUtil.toFloat(stack.pop());
				float y1 = ColorUtil.toFloat(stack.pop());
				float x1 = ColorUtil.toFloat(stack.pop());
				// y uses the end point as the second control point; for example "10 20 30 40 y"
				// becomes curveTo(10,20, 30,40, 30,40).
				currentPath.curveTo(x1, y1, x3, y3, x3, y3);
			} else if (keyword.isKeyword("h")) { //$NON-NLS-1$
				currentPath.closePath();
			} else if (keyword.isKeyword("re")) { //$NON-NLS-1$
				float h = ColorUtil.toFloat(stack.pop());
				float w = ColorUtil.toFloat(stack.pop());
				float y = ColorUtil.toFloat(stack.pop());
				float x = ColorUtil.toFloat(stack.pop());
				// re adds a closed subpath of its own; for example "10 20 100 50 re" visits
				// (10,20), (110,20), (110,70) and (10,70).
				currentPath.moveTo(x, y);
				currentPath.lineTo(x + w, y);
				currentPath.lineTo(x + w, y + h);
				currentPath.lineTo(x, y + h);
				currentPath.closePath();
			} else if (keyword.isKeyword("W")) { //$NON-NLS-1$
				// W and W* only record the mode text on the state; paintPath turns it into a clip
				// operation.
				graphicsStateStack.current().setClipMode(keyword.getText());
			} else if (keyword.isKeyword("W*")) { //$NON-NLS-1$
				graphicsStateStack.current().setClipMode(keyword.getText());
			} else {
				throw new PDFException("Unrecognized path command: " + keyword.getText()); //$NON-NLS-1$
			}
		} catch (IllegalPathStateException e) {
			// GeneralPath throws this when a segment has no preceding moveTo; the segment is
			// logged and dropped, and the rest of the path is kept.
			Logger.warn(e.getMessage());
		}
	}

	/**
	 * Ends the current path, giving back a paint operation, a clip operation, both, or null.
	 */
	private Operation paintPath(PdfKeyword keyword, Stack stack, AffineTransform pathToPage) throws PDFException {
		if (currentPath == null) {
			// ignore the operation since there is currently no path being constructed
			return null;
		}

		// The transformed copy is in page space, so later changes to the transform cannot alter
		// the shape once it is painted.
		GeneralPath path = new GeneralPath(pathToPage.createTransformedShape(currentPath));

		// Clearing the path here makes the next construction operator start a new path.
		currentPath = null;

		ClipPathOperation op = null;
		String clipMode = graphicsStateStack.current().getClipMode();
		// The clip mode is consumed, so it applies only to the path it was given for.
		graphicsStateStack.current().setClipMode(null);

		if (clipMode != null) {
			op = new ClipPathOperation(path, clipMode);
		}

		// n paints nothing, so the result is the clip operation, or null when no W or W* came
		// before it.
		if (keyword.isKeyword("n")) { //$NON-NLS-1$
			return op; // just clip, no draw
		}

		// The paint operator keyword goes along so the operation can tell stroke, fill, both, and
		// the fill rule apart.
		PathPaintOperation strokeFillOp = new PathPaintOperation(path, keyword,
				graphicsStateStack.current(), optionalContent);

		if (op == null) {
			return strokeFillOp;
		} else {
			// The paint is added before the clip, so this path is painted without the clip it sets
			// up.
			CompositeOperation comp = new CompositeOperation();
			comp.add(strokeFillOp);
			comp.add(op);
			return comp;
		}
	}

	/**
	 * Handles text object, text state and text showing operators; only ET and the showing
	 * operators return operations.
	 */
	private Operation handleText(PdfKeyword keyword, Stack stack) throws PDFException {
		if (keyword.isKeyword("BT")) { //$NON-NLS-1$
			// BT starts each text object with an identity text matrix and then syncs the state.
			graphicsStateStack.current().setTextMatrix(new AffineTransform());
			graphicsStateStack.current().syncTextMatrix();
			return null;
		} else if (keyword.isKeyword("ET")) { //$NON-NLS-1$
			// ET picks the clipping variant when the text state has its clip flag set.
			if (graphicsStateStack.current().getTextState().isClip()) {
				return new EndTextClipOperation();
			} else {
			return new EndTextOperation();
			}
		} else if (keyword.isKeyword("Td")) { //$NON-NLS-1$
			double y = ColorUtil.toDouble(stack.pop());
			double x = ColorUtil.toDouble(stack.pop());
			graphicsStateStack.current().moveTextPosition(x, y);
			return null;
		} else if (keyword.isKeyword("TD")) { //$NON-NLS-1$
			double y = ColorUtil.toDouble(stack.pop());
			double x = ColorUtil.toDouble(stack.pop());
			// TD also sets the leading to the negated y offset; for example "0 -14 TD" sets
			// leading 14 and moves down 14.
			graphicsStateStack.current().setTextLeading(-y);
			graphicsStateStack.current().moveTextPosition(x, y);

			return null;
		} else if (keyword.isKeyword("Tc")) { //$NON-NLS-1$
			graphicsStateStack.current().setCharSpacing(ColorUtil.toDouble(stack.pop()));
			return null;
		} else if (keyword.isKeyword("Tw")) { //$NON-NLS-1$
			graphicsStateStack.current().setWordSpacing(ColorUtil.toDouble(stack.pop()));
			return null;
		} else if (keyword.isKeyword("Tz")) { //$NON-NLS-1$
			// Tz gives a percentage, stored as a fraction; for example "50 Tz" stores 0.5.
			graphicsStateStack.current().setHorizontalScale(ColorUtil.toDouble(stack.pop()) / 100.0);
			return null;
		} else if (keyword.isKeyword("TL")) { //$NON-NLS-1$
			graphicsStateStack.current().setTextLeading(ColorUtil.toDouble(stack.pop()));
			return null;
		} else if (keyword.isKeyword("Tf")) { //$NON-NLS-1$
			setFont(keyword, stack);
			return null;
		} else if (keyword.isKeyword("Tr")) { //$NON-NLS-1$
			graphicsStateStack.current().setRenderMode(ColorUtil.toInt(stack.pop()));
			return null;
		} else if (keyword.isKeyword("Ts")) { //$NON-NLS-1$
			graphicsStateStack.current().setRise(ColorUtil.toDouble(stack.pop()));
			return null;
		} else if (keyword.isKeyword("Tj")) { //$NON-NLS-1$
			PdfString text = (PdfString) stack.pop();
			// The string's raw bytes are passed on undecoded; mapping them to glyphs is left to
			// the operation.
			return new ShowTextOperation(text.getBytes(), graphicsStateStack.current(), optionalContent);
		} else if (keyword.isKeyword("'")) { //$NON-NLS-1$
			PdfString text = (PdfString) stack.pop();
			// The quote operator moves to the next line and then shows the string.
			graphicsStateStack.current().nextTextLine();
			return new ShowTextOperation(text.getBytes(), graphicsStateStack.current(), optionalContent);
		} else if (keyword.isKeyword("\"")) { //$NON-NLS-1$
			// The double-quote operator takes word spacing, character spacing and the string, so
			// they are popped in reverse; for example "2 1 (Hi)" sets word spacing 2 and char
			// spacing 1, then moves to the next line and shows.
			PdfString text = (PdfString) stack.pop();
			double charSpacing = ColorUtil.toDouble(stack.pop());
			double wordSpacing = ColorUtil.toDouble(stack.pop());
			graphicsStateStack.current().setWordSpacing(wordSpacing);
			graphicsStateStack.current().setCharSpacing(charSpacing);
			graphicsStateStack.current().nextTextLine();
			return new ShowTextOperation(text.getBytes(), graphicsStateStack.current(), optionalContent);
		} else if (keyword.isKeyword("TJ")) { //$NON-NLS-1$
			// The TJ array of strings and spacing numbers is passed on whole.
			return new ShowTextArrayOperation((PdfArray) stack.pop(), graphicsStateStack.current(), optionalContent);
		} else if (keyword.isKeyword("Tm")) { //$NON-NLS-1$
			double f = ColorUtil.toDouble(stack.pop());
			double e = ColorUtil.toDouble(stack.pop());
			double d = ColorUtil.toDouble(stack.pop());
			double c = ColorUtil.toDouble(stack.pop());
			double b = ColorUtil.toDouble(stack.pop());
			double a = ColorUtil.toDouble(stack.pop());
			AffineTransform tx = new AffineTransform(a, b, c, d, e, f);
			// Tm replaces the text matrix rather than concatenating onto it.
			graphicsStateStack.current().setTextMatrix(tx);
			graphicsStateStack.current().syncTextMatrix();
			return null;
		} else if (keyword.isKeyword("T*")) { //$NON-NLS-1$
			graphicsStateStack.current().nextTextLine();
			return null;
		} else {
			throw new PDFException("Unrecognized text command: " + keyword); //$NON-NLS-1$
		}
	}

	/**
	 * Handles color operators; lowercase forms set fill and uppercase set stroke, and each device
	 * form also sets the matching color space.
	 */
	private Operation handleColor(PdfKeyword keyword, Stack stack) throws PDFException {
		if (keyword.isKeyword("rg") || keyword.isKeyword("RG")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Each rg component is clamped to 0..1 before the Color is built, since the float
			// Color constructor rejects values outside that range; for example 1.2 becomes 1.0.
			float b = Math.max(0f, Math.min(1f, ColorUtil.toFloat(stack.pop())));
			float g = Math.max(0f, Math.min(1f, ColorUtil.toFloat(stack.pop())));
			float r = Math.max(0f, Math.min(1f, ColorUtil.toFloat(stack.pop())));
			Color c = new Color(r, g, b);
			if (keyword.isKeyword("rg")) { //$NON-NLS-1$
				// Setting the color space too lets a later sc or scn read its components in
				// DeviceRGB.
				graphicsStateStack.current().setFillColorSpace(DeviceRGB.getInstance());
				return new FillOperation(c);
			} else {
				graphicsStateStack.current().setStrokeColorSpace(DeviceRGB.getInstance());
				return new StrokeOperation(c);
			}
		} else if (keyword.isKeyword("k") || keyword.isKeyword("K")) { //$NON-NLS-1$ //$NON-NLS-2$
			// CMYK values are not clamped here; the DeviceCMYK space converts them.
			float k = ColorUtil.toFloat(stack.pop());
			float y = ColorUtil.toFloat(stack.pop());
			float m = ColorUtil.toFloat(stack.pop());
			float c = ColorUtil.toFloat(stack.pop());

			Color color = DeviceCmykColorSpace.getInstance().toPaint(
					new float[] { c, m, y, k });

			if (keyword.isKeyword("k")) { //$NON-NLS-1$
				graphicsStateStack.current().setFillColorSpace(DeviceCmykColorSpace.getInstance());
				return new FillOperation(color);
			} else {
				graphicsStateStack.current().setStrokeColorSpace(DeviceCmykColorSpace.getInstance());
				return new StrokeOperation(color);
			}
		} else if (keyword.isKeyword("g") || keyword.isKeyword("G")) { //$NON-NLS-1$ //$NON-NLS-2$
			// One gray level fills all three RGB channels, clamped like rg.
			float g = Math.max(0f, Math.min(1f, ColorUtil.toFloat(stack.pop())));
			Color c = new Color(g, g, g);
			if (keyword.isKeyword("g")) { //$NON-NLS-1$
				graphicsStateStack.current().setFillColorSpace(DeviceGray.getInstance());
				return new FillOperation(c);
			} else {
				graphicsStateStack.current().setStrokeColorSpace(DeviceGray.getInstance());
				return new StrokeOperation(c);
			}
		} else if (keyword.isKeyword("sc") || keyword.isKeyword("SC") //$NON-NLS-1$ //$NON-NLS-2$
				|| keyword.isKeyword("scn") || keyword.isKeyword("SCN")) { //$NON-NLS-1$ //$NON-NLS-2$

			PdfColorSpace cs;
			// sc and scn use the current fill color space; SC and SCN use the stroke color space.
			if (keyword.isKeyword("sc") || keyword.isKeyword("scn")) { //$NON-NLS-1$ //$NON-NLS-2$
				cs = graphicsStateStack.current().getFillColorSpace();
			} else {
				cs = graphicsStateStack.current().getStrokeColorSpace();
			}

			PdfName name = null;
			
			// For scn or SCN a name on top of the stack is a pattern; any numbers below it are
			// that pattern's components.
			if ((keyword.isKeyword("scn") || keyword.isKeyword("SCN")) && stack.peek() instanceof PdfName) { //$NON-NLS-1$ //$NON-NLS-2$
				name = (PdfName) stack.pop();
			}

			// Every operand left on the stack, bottom to top, is read as a component and then the
			// stack is cleared, so this relies on the stack holding only this operator's operands;
			// for example "0.2 0.4 0.6 sc" gives {0.2, 0.4, 0.6}.
			float[] comp = new float[stack.size()];

			for (int i = 0; i < stack.size(); i++) {
				comp[i] = ColorUtil.toFloat(stack.elementAt(i));
			}
			stack.clear();

			Paint color = null;
			
			if (name != null) {
				// If the pattern name is not in the resources, color stays null.
				PdfDictionary pp = resources.findPattern(name.getName());

				if (pp != null) {
					color = context.getPatternFactory().createPaint(pp, context);
					// With components, a Pattern color space and a shading paint, an extra
					// PatternFillOperation goes straight into operations, so it comes before the
					// fill or stroke operation returned below.
					if (comp.length > 0 && cs instanceof PatternColorSpace && color instanceof ShadingPaint) {
						Operation op = new PatternFillOperation( (ShadingPaint)color, cs.toPaint(comp));
						operations.add(op);
					}
				}
			} else {
				// Without a pattern name, the components are converted by the current color space.
				color = cs.toPaint(comp);
			}

			if (keyword.isKeyword("sc") || keyword.isKeyword("scn")) { //$NON-NLS-1$ //$NON-NLS-2$
				return new FillOperation(color);
			} else {
				return new StrokeOperation(color);
			}
		} else if (keyword.isKeyword("CS") || keyword.isKeyword("cs")) { //$NON-NLS-1$ //$NON-NLS-2$
			PdfObject csDef = (PdfObject) stack.pop();

			// The operand may be a name or an array; the factory resolves it against the
			// resources.
			PdfColorSpace cs = context.getColorSpaceFactory().createColorSpace(csDef, resources, context);

			if (keyword.isKeyword("CS")) { //$NON-NLS-1$
				graphicsStateStack.current().setStrokeColorSpace(cs);
			} else {
				graphicsStateStack.current().setFillColorSpace(cs);
			}
			// Choosing a color space emits no operation; the paint changes only at the next color
			// operator.
			return null;
		} else {
			throw new PDFException("Unsupported color operation: " + keyword); //$NON-NLS-1$
		}
	}

	/**
	 * Applies a named ExtGState: line settings change the state directly, and blend mode, soft
	 * mask and alpha entries become operations.
	 */
	private Operation handleExtGState(PdfKeyword keyword, Stack stack) throws PDFException {
		PdfName nameGS = (PdfName) stack.pop();
		PdfDictionary dGS = resources.findExtGState(nameGS.getName());

		if (dGS == null) {
			// A missing ExtGState dictionary stops the parse.
			throw new PDFException("Missing Extended Graphic State Dictionary: " + nameGS.getName()); //$NON-NLS-1$
		}

		// Collects the transparency operations from this dictionary so gs can return them as one
		// operation.
		CompositeOperation compOp = new CompositeOperation();
		
		for (Enumeration en = dGS.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			if (ColorUtil.nameEquals("LW", key)) { //$NON-NLS-1$
				// Line width, cap, join and miter limit change the current state and emit nothing.
				setLineWidth(ColorUtil.toFloat(dGS.get(key)));
			} else if (ColorUtil.nameEquals("LC", key)) { //$NON-NLS-1$
				setLineCap(ColorUtil.toInt(dGS.get(key)));
			} else if (ColorUtil.nameEquals("LJ", key)) { //$NON-NLS-1$
				setLineJoin(ColorUtil.toInt(dGS.get(key)));
			} else if (ColorUtil.nameEquals("ML", key)) { //$NON-NLS-1$
				setMiterLimit(ColorUtil.toFloat(dGS.get(key)));
			} else if (ColorUtil.nameEquals("D", key)) { //$NON-NLS-1$
				// D == [ dash array ] dash phase
				// just ignore
			} else if (ColorUtil.nameEquals("RI", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("OP", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("op", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("OPM", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("Font", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("BG", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("BG2", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("UCR", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("UCR2", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("TR", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("TR2", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("HT", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("HT2", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("FL", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("SM", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("SA", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("BM", key)) { //$NON-NLS-1$
				// The blend mode may be a single name or an array of names.
				PdfObject val = dGS.get(key);
				if (val instanceof PdfName) {
					compOp.add(new BlendModeOperation(val.toString()));
				} else if (val instanceof PdfArray) {
					// An array yields the first name BlendModes recognises; for example [/Foo
					// /Multiply] gives Multiply, and an array with none, or an empty one, gives
					// Normal.
					boolean found = false;
					for (int i = 0; i < ((PdfArray) val).size(); i++) {
						PdfName mode = (PdfName) ((PdfArray) val).get(i);
						if (BlendModes.isBlendMode(mode.toString())) {
							compOp.add(new BlendModeOperation(mode.toString()));
							found = true;
							break;
						}
					}
					if (!found) {
						compOp.add(new BlendModeOperation("Normal"));
					}
				}
			} else if (ColorUtil.nameEquals("SMask", key)) { //$NON-NLS-1$
				PdfObject val = dGS.get(key);
				// SMask /None gives a soft-mask operation with null, and a dictionary builds a
				// SoftMask from it.
				if (val.nameEquals("None")) {
					compOp.add(new SoftMaskOperation(null));
				} else if (val instanceof PdfDictionary) {
					SoftMask sm = new SoftMask((PdfDictionary)val, context, resources);
					compOp.add(new SoftMaskOperation(sm));
				}
			} else if (ColorUtil.nameEquals("CA", key)) { //$NON-NLS-1$
				// CA sets stroke alpha and ca sets fill alpha, each as its own operation.
				float f = ColorUtil.toFloat(dGS.get(key));
				compOp.add(new StrokeAlphaOperation(f));
			} else if (ColorUtil.nameEquals("ca", key)) { //$NON-NLS-1$
				float f = ColorUtil.toFloat(dGS.get(key));
				compOp.add(new FillAlphaOperation(f));
			} else if (ColorUtil.nameEquals("AIS", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("TK", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("Type", key)) { //$NON-NLS-1$
				// just ignore
			} else if (ColorUtil.nameEquals("Name", key)) { //$NON-NLS-1$
				// just ignore
			} else {
				// An unknown key throws only in strict mode and is otherwise skipped.
				if (Logger.isStrict()) {
					throw new PDFException("Unrecognized extended graphic state entry: " + key); //$NON-NLS-1$
				}
			}
		}

		// A dictionary holding only state settings returns null, so gs emits nothing.
		if (compOp.size() > 0) {
			return compOp;
		} else {
			return null;
		}
	}

	/**
	 * Pops value/key pairs down to the "<<" marker and consumes the marker; the stack must hold
	 * that marker, since a key is popped without checking the stack size.
	 */
	private PdfDictionary buildDictionary(Stack stack) throws PDFException {
		PdfDictionary result = new PdfDictionary();
		while (stack.size() > 0) {
			PdfObject val = (PdfObject) stack.pop();
			if (val.isKeyword("<<")) { //$NON-NLS-1$
				break;
			}
			// The key sits under its value; finding the marker in key position means an odd count,
			// so the last value is dropped, for example "<< /A >>" gives an empty dictionary.
			PdfObject key = (PdfObject) stack.pop();
			if (key instanceof PdfName) {
				// Pairs are met last-first, so only the first put per key sticks and the later
				// entry in the source wins; for example "<< /A 1 /A 2 >>" gives A = 2.
				if (result.get(((PdfName) key).getName()) == null) {
					result.put(((PdfName) key).getName(), val);
				}
			} else if (key.isKeyword("<<")) { //$NON-NLS-1$
				break;
			} else {
				// Anything other than a name in key position aborts the parse.
				throw new PDFException("Invalid dictionary entry."); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Pops elements down to the "[" marker and puts each at the front to restore source order; for
	 * example popping 3, 2, 1 builds [3], then [2 3], then [1 2 3].
	 */
	private PdfArray buildArray(Stack stack) {
		PdfArray result = new PdfArray();
		while (stack.size() > 0) {
			PdfObject val = (PdfObject) stack.pop();
			if (val.isKeyword("[")) { //$NON-NLS-1$
				break;
			}
			result.insert(val, 0);
		}
		return result;
	}

	/**
	 * Copies an abbreviated key's value under its full name, overwriting any existing full-name
	 * value and leaving the short key in place.
	 */
	private void copyDictEntry(PdfDictionary dict, String abbrv, String longName) throws PDFException {
		if (dict.get(abbrv) != null) {
			dict.put(longName, dict.get(abbrv));
		}
	}

	/**
	 * Builds the inline image stream from the stack dictionary and the raw bytes after ID,
	 * choosing how to find the end of the data from the filter.
	 */
	private PdfStream parseInlineImage(Stack stack, PeekableInputStream pin) throws PDFException {
		
		// Pops the entries back to the "<<" that BI pushed.
		PdfDictionary d = buildDictionary(stack);

		copyDictEntry(d, INLINE_KEY_COLOR_SPACE, "ColorSpace"); //$NON-NLS-1$
		copyDictEntry(d, INLINE_KEY_BITS_PER_COMPONENT, "BitsPerComponent"); //$NON-NLS-1$
		copyDictEntry(d, INLINE_KEY_DECODE_SHORT, INLINE_KEY_DECODE);
		copyDictEntry(d, INLINE_KEY_FILTER, "Filter"); //$NON-NLS-1$
		copyDictEntry(d, INLINE_KEY_HEIGHT, "Height"); //$NON-NLS-1$
		copyDictEntry(d, INLINE_KEY_IMAGE_MASK_SHORT, INLINE_KEY_IMAGE_MASK);
		copyDictEntry(d, INLINE_KEY_WIDTH, "Width"); //$NON-NLS-1$
		copyDictEntry(d, INLINE_KEY_DECODE_PARMS_SHORT, INLINE_KEY_DECODE_PARMS);
		
		PdfObject filterObj = d.get("Filter");

		byte[] imageData;
		
		if (filterObj != null) {
			// With a filter array, only the first filter decides how the data end is found.
			if (filterObj instanceof PdfArray && ((PdfArray)filterObj).size() > 0) {
				filterObj = ((PdfArray)filterObj).get(0);
			}
			
			if (filterObj.nameEquals("FlateDecode") || filterObj.nameEquals("Fl")) { //$NON-NLS-1$ //$NON-NLS-2$
				imageData = readFlateImageData(pin);
			} else if (filterObj.nameEquals("RunLengthDecode") || filterObj.nameEquals("RL")) { //$NON-NLS-1$ //$NON-NLS-2$
				imageData = readRunLengthImageData(pin);
			} else {
				// These four values are passed to readFilteredImageData; the literal true for
				// appendEod fills its mustFindWhitespace slot, and eodIsEOD fills its
				// appendTerminator slot.
				String eod = null;
				boolean skipWhitespace = false;
				boolean eodIsEOD = false;
				boolean appendEod = true;

				if (filterObj.nameEquals("ASCII85Decode") || filterObj.nameEquals("A85")) { //$NON-NLS-1$ //$NON-NLS-2$
					// ASCII85 data ends at "~"; whitespace in the data is dropped, and the
					// terminator is completed to "~>" in the buffer.
					eod = "~"; //$NON-NLS-1$
					skipWhitespace = true;
					eodIsEOD = true;
				} else if (filterObj.nameEquals("ASCIIHexDecode") || filterObj.nameEquals("AHx")) { //$NON-NLS-1$ //$NON-NLS-2$
					// ASCIIHex data ends at ">", with whitespace dropped.
					eod = ">"; //$NON-NLS-1$
					skipWhitespace = true;
				}

				// Any other filter has no terminator of its own, so reading runs until "EI"
				// followed by whitespace or end of input.
				imageData = readFilteredImageData(pin, "EI", eod, appendEod, skipWhitespace, eodIsEOD); //$NON-NLS-1$
			}
		} else {
			// With no filter, the byte count comes from the dimensions.
			imageData = readUnfilteredImageData(d, pin);
		}

		// The stream keeps the dictionary, with both short and full keys, along with the bytes
		// read.
		PdfStream result = new PdfStream(d);
		
		result.setData(imageData);
		
		return result;
	}

	/**
	 * Reads run-length inline data, stopping where the run-length stream reports its own end
	 * rather than searching for EI.
	 */
	private byte[] readRunLengthImageData(PeekableInputStream pin) throws PDFException {
		byte[] imageData;
		try {
			// skip an optional \r\n or \n
			boolean sawEOL = skipLineBreak(pin);
	
			// otherwise, skip a single whitespace character if it exists
			int c = pin.peek();
			// The single whitespace byte after ID is skipped only when no line break was consumed.
			if (!sawEOL && PDFLexer.charClasses[c] == 1) {
				pin.read();
			}
			// The stream is drained until read returns -1, and the bytes it collected are taken
			// with getBytes.
			RunLengthInputStream rlin = new RunLengthInputStream(pin, true);
			
			while (rlin.read() != -1);
			
			imageData = rlin.getBytes();
		} catch (IOException e) {
			// The IOException is kept as the cause.
			throw new PDFException("Error reading inline RL image", e); //$NON-NLS-1$
		}
		return imageData;
	}

	/**
	 * Reads an unfiltered inline image whose byte length follows from width, height, components
	 * and bits per component, then skips past EI.
	 */
	private byte[] readUnfilteredImageData(PdfDictionary d,	PeekableInputStream pin) throws PDFException {
		byte[] imageData;
		{
			int w = ColorUtil.toInt(d.get("Width")); //$NON-NLS-1$
			int h = ColorUtil.toInt(d.get("Height")); //$NON-NLS-1$

			// With no usable size, it falls back to scanning for EI followed by whitespace.
			if (w == 0 && h == 0) {
				imageData = readFilteredImageData(pin, "EI", null, true, false, false); //$NON-NLS-1$
			} else {
				// Bits per component default to 8 and the color space to DeviceRGB when the
				// dictionary omits them.
				int bpc = ColorUtil.toInt(d.get("BitsPerComponent"), 8); //$NON-NLS-1$
				PdfColorSpace cs = DeviceRGB.getInstance();
				PdfObject csobj = d.get("ColorSpace"); //$NON-NLS-1$
				
				if (csobj != null) {
					cs = context.getColorSpaceFactory().createColorSpace(csobj, resources, context);
				} else if (ColorUtil.toBoolean(d.get("ImageMask"), false)) { //$NON-NLS-1$
					// image mask assumes device gray 1 bpc
					cs = DeviceGray.getInstance();
					// An image mask with no color space reads as one component at one bit per
					// pixel.
					bpc = 1;
				}
	
				if (w < 0 || h < 0 || bpc < 0) {
					throw new PDFException("Invalid inline image dimensions."); //$NON-NLS-1$
				}
				
				// Components per row; the check keeps bitsPerLine times bpc plus 7 within a long.
				long bitsPerLine = (long) w * cs.getNumComponents();
				if (bitsPerLine < 0 || (bitsPerLine > 0 && bpc > (Long.MAX_VALUE - 7) / bitsPerLine)) {
					throw new PDFException("Invalid inline image dimensions."); //$NON-NLS-1$
				}
				
				// Rows round up to whole bytes; for example width 10, RGB, 8 bits gives (240+7)/8
				// = 30 bytes, and width 3, gray, 1 bit gives (3+7)/8 = 1 byte.
				long lineBytes = (bitsPerLine * bpc + 7) / 8;
				// Makes sure lineBytes times h fits in an int before the buffer is allocated.
				if (lineBytes > 0 && h > Integer.MAX_VALUE / lineBytes) {
					throw new PDFException("Invalid inline image dimensions."); //$NON-NLS-1$
				}
				
				int lineByteCount = (int) lineBytes;
			    
				try {
					// skip an optional \r\n or \n
					boolean sawEOL = skipLineBreak(pin);
			
					// otherwise, skip a single whitespace character if it exists
					int c = pin.peek();
					if (!sawEOL && PDFLexer.charClasses[c] == 1) {
						pin.read();
					}
					
					// The buffer is exactly one row size times height, so a zero width or height
					// gives an empty image.
					imageData = new byte[lineByteCount * h];
					
					// The bytes are read with a single read call into the buffer.
					pin.read(imageData);
	
					// skip past the EI marker
					skipToEndOfImage(pin);
				} catch (IOException e) {
					throw new PDFException("Error reading inline image", e); //$NON-NLS-1$
				}
			}
		}
		return imageData;
	}

	/**
	 * Consumes bytes up to and including the next "EI", or until end of input; for example "xEEI"
	 * ends after the final I, because the second E restarts the match at 1.
	 */
	private void skipToEndOfImage(PeekableInputStream pin) throws IOException {
		int c = pin.read();
		int cnt = 0;
		while (c != -1) {
			if (c == "EI".charAt(cnt)) { //$NON-NLS-1$
				cnt++;
				if (cnt == "EI".length()) { //$NON-NLS-1$
					return;
				}
			} else {
				if (c == "EI".charAt(0)) { //$NON-NLS-1$
					cnt = 1;
				} else {
					cnt = 0;
				}
			}
			
			c = pin.read();
		}
	}

	/**
	 * Reads data up to termMarker, optionally passing a filter terminator termAlt first, then
	 * removes the marker and one trailing line break from the result.
	 */
	private byte[] readFilteredImageData(PeekableInputStream pin, String termMarker, String termAlt, boolean mustFindWhitespace, boolean skipWhitespace, boolean appendTerminator) throws PDFException {
		ByteBuilder totalImageBytes;
		try {
			boolean sawEOL = skipLineBreak(pin);
	
			int c = pin.peek();
			
			// One whitespace byte after ID is skipped only when mustFindWhitespace is set and no
			// line break was consumed.
			if (mustFindWhitespace && PDFLexer.charClasses[c] == 1 && !sawEOL) {
				// skip a single whitespace character
				pin.read();
			}
			
			// since we don't know the length, we must read until we find the termination string
			totalImageBytes = readUntilEndMarker(pin, termMarker, termAlt, skipWhitespace, appendTerminator);

			int lmax = totalImageBytes.length();
			
			// The marker is at the end of the buffer; for example "abc\r\nEI" has length 7, lmax
			// 5, and with \r\n before the marker the result is "abc".
			lmax -= termMarker.length();
			if (lmax > 0) {
				byte b = totalImageBytes.byteAt(lmax - 1);
				
				if (b == '\n') {
					if (lmax > 1 && totalImageBytes.byteAt(lmax - 2) == '\r') {
						return totalImageBytes.toBytes(lmax - 2);
					} else {
						return totalImageBytes.toBytes(lmax - 1);
					}
				} else if (b == '\r') {
					return totalImageBytes.toBytes(lmax - 1);
				}
				return totalImageBytes.toBytes(lmax);
			} else {
				// Nothing before the marker gives an empty array.
				return new byte[0];
			}
		} catch (IOException e) {
			// This rethrow does not attach the IOException as a cause.
			throw new PDFException("Error reading file.");
		}
	}

	/**
	 * Reads Flate inline data; each "EI" followed by whitespace is a candidate end, accepted only
	 * if the bytes before it inflate to a complete stream.
	 */
	private byte[] readFlateImageData(PeekableInputStream pin) throws PDFException {
		ByteBuilder totalImageBytes;
		try {
			// skip an optional \r\n or \n
			boolean sawEOL = skipLineBreak(pin);

			// otherwise, skip a single whitespace character if it exists
			int c = pin.peek();
			if (PDFLexer.charClasses[c] == 1 && !sawEOL) {
				pin.read();
			}
		    
			// since we don't know the length, we must read until we find
			// "EI" followed by a whitespace character but the EI search
			// coincidentally could be found in the compressed data, so we must
			// attempt to decompress the data we have beginning at offTest on each
			// EI that we find

			int termIdx = 0;
			totalImageBytes = new ByteBuilder(512);

			// One Inflater serves all candidates, and its state carries over, so each test only
			// feeds bytes it has not seen yet.
			Inflater inf = new Inflater();

			// Offset of the first byte not yet given to the inflater.
			int offTest = 0;

			c = pin.read();
			while (c != -1) {
				totalImageBytes.append((byte)c);
				
				if (c == "EI".charAt(termIdx)) { //$NON-NLS-1$
					termIdx++;

					if (termIdx == "EI".length()) { //$NON-NLS-1$
						int pk = pin.peek();

						boolean isOk = false;

						// A candidate counts only when the next byte is end of input or whitespace
						// other than NUL.
						if (pk == -1 || (PDFLexer.charClasses[pk] == 1 && pk != 0x0)) {
							isOk = true;
						}

						if (isOk) {
							// The slice starts at offTest; its second argument is the buffer
							// length less the marker and one more byte.
							byte[] imgBytes = totalImageBytes.slice(offTest,
									totalImageBytes.length() - "EI".length() - 1); //$NON-NLS-1$

							// A complete stream ends the read with EI already consumed, so the
							// parse loop continues after the image.
							if (isValidFlateStream(imgBytes, inf)) {
								break;
							}

							// If the inflater is not finished, offTest moves past these bytes so
							// that the next candidate continues the same stream.
							offTest += imgBytes.length;
						}

						if (c == "EI".charAt(0)) { //$NON-NLS-1$
							termIdx = 1;
						} else {
							termIdx = 0;
						}
					}
				} else {
					if (c == "EI".charAt(0)) { //$NON-NLS-1$
						termIdx = 1;
					} else {
						termIdx = 0;
					}
				}

				c = pin.read();
			}

			// Frees the Inflater's native memory now instead of waiting for finalization.
			inf.end();

			// Only the two marker bytes are removed, so any whitespace before EI stays in the
			// data.
			int lmax = totalImageBytes.length() - "EI".length(); //$NON-NLS-1$
			if (lmax > 0) {
				return totalImageBytes.toBytes(lmax);
			} else {
				return new byte[0];
			}
		} catch (IOException e) {
			throw new PDFException("Error reading file.");
		}
	}

	/**
	 * Inflates into a scratch buffer, throwing the output away, to learn whether the given input
	 * completes the stream.
	 */
	private boolean isValidFlateStream(byte[] data, Inflater inf)
			throws PDFException {
		inf.setInput(data);
		byte[] buf = new byte[4096];
		int cnt;
		try {
			while (true) {
				cnt = inf.inflate(buf, 0, buf.length);
				if (cnt < 0) {
					return false;
				} else if (cnt == 0) {
					// Zero output without finishing and without needing a dictionary means more
					// input is needed, so the stream is not complete yet; finished or needing a
					// dictionary counts as complete.
					if (!inf.finished() && !inf.needsDictionary()) {
						return false;
					}
					return true;
				}
			}
		} catch (DataFormatException e) {
			// Corrupt data stops the whole parse instead of moving on to the next EI candidate.
			throw new PDFException("Data format exception during test inflate",
					e);
		}
	}

	/**
	 * Consumes "\r\n", a lone "\r" or a lone "\n" and reports whether any was consumed, so the
	 * callers skip a lone whitespace byte only when there was none.
	 */
	private boolean skipLineBreak(PeekableInputStream pin) throws IOException {
		// skip an optional \r\n or \n
		boolean sawEOL = false;
		
		int c = pin.peek();
		
		if (c == '\r') {
			sawEOL = true;
			pin.read();
			c = pin.peek();
		}

		if (c == '\n') {
			sawEOL = true;
			pin.read();
		}
		return sawEOL;
	}

	/**
	 * Collects bytes until termMarker is found followed by whitespace or end of input; with
	 * termAlt it first has to find termAlt, then switches to termMarker.
	 */
	private ByteBuilder readUntilEndMarker(PeekableInputStream pin, String termMarker, String termAlt, boolean skipWhitespace, boolean appendTerminator) throws IOException {
		// without an alternate terminator the marker itself is searched from the start
		boolean secondTry = false;
		if (termAlt == null) {
			// Without a terminator, matching starts directly on the marker.
			termAlt = termMarker;
			secondTry = true;
		}
		
		int termIdx = 0;
		ByteBuilder totalImageBytes = new ByteBuilder(512);

		int c = pin.read();
		while (c != -1) {
			// this is a compromise since we don't know the decode filters
			// and we can't do a run length preview which might have embedded
			// whitespace.
			if (skipWhitespace && PDFLexer.charClasses[c] == 1) {
				// In this mode whitespace is dropped everywhere, even between the terminator and
				// the marker, so it never reaches the buffer.
				c = pin.read();
				continue;
			}
			
			totalImageBytes.append((byte)c);
			
			if (c == termAlt.charAt(termIdx)) {
				termIdx++;
				if (termIdx == termAlt.length()) {
					// Done once: a ">" right after the terminator is consumed, and ">" is always
					// appended, so "~" ends up stored as "~>".
					if (appendTerminator) {
						// our termination char may be in the middle of a word, so we'll canonicalize this by searching for a '>'
						if (pin.peek() == '>') {
							pin.read();
						}
						totalImageBytes.append((byte)'>');
						appendTerminator = false;
					}
					
					if (secondTry) {
						// the marker only ends the data when followed by whitespace or the end of input
						boolean isOk = true;
						int pk = pin.peek();
						// NUL counts as whitespace in the lexer table but is excluded here.
						boolean isWhitespace = pk != -1 && PDFLexer.charClasses[pk] == 1 && pk != 0x0;
			
						if (pk == -1 || (isOk && isWhitespace)) {
							return totalImageBytes;
						}
						
						// A marker match that is not followed by whitespace is not the end;
						// matching restarts and the bytes stay in the data.
						if (c == termAlt.charAt(0)) {
							termIdx = 1;
						} else {
							termIdx = 0;
						}
					} else {
						// the alternate terminator was found, now look for the marker
						secondTry = true;
						// After the terminator, the search moves on to the marker from its first
						// character.
						termAlt = termMarker;
						termIdx = 0;
					}
				}
			} else if (c == termAlt.charAt(0)) {
				termIdx = 1;
			} else {
				termIdx = 0;
			}
			
			c = pin.read();
		}
		// If the input ends without the marker, everything read is returned.
		return totalImageBytes;
	}
}
