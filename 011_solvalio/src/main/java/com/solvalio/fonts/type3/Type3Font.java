/*
 * Measures and paints a PDF Type 3 font whose glyphs are lists of content-stream commands indexed
 * by codes 0–255. The constructor reads FontMatrix and FontBBox, resolves the Encoding (a name, or
 * a dictionary with BaseEncoding and Differences) to glyph names, and parses each named CharProcs
 * stream into commands. Advances come from each glyph's CharWidthCommand, adjusted by widthFor and
 * scaled by the matrix and font size. drawText and Type3Run replay the commands through the matrix
 * and size. Derived fonts share glyph lists, names, matrix and box with their base, and
 * updateCharProcs writes commands back into the dictionary streams.
 */
package com.solvalio.fonts.type3;

import com.solvalio.fonts.type3.program.FontResources;
import com.solvalio.fonts.type3.program.StandardEncodings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentParser;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.TextState;
import com.solvalio.pdf.content.commands.CharWidthCommand;
import com.solvalio.pdf.content.commands.Command;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.support.ContentBuffer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.text.TextChunks;
import com.solvalio.logging.Logger;

import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class Type3Font extends AbstractFont {
	/**
	 * Type 3 font glyphs
	 */
	private ArrayList<List<Command>> glyphs = new ArrayList<List<Command>>(256);
	
	/**
	 * Glyph name per code, set only where a CharProcs stream was found; writeGlyph uses it to find
	 * the stream to overwrite.
	 */
	private String glyphNames[] = new String[256];
	
	/**
	 * Additional matrix transform applied to the glyphs, in addition to fontSize
	 */
	private AffineTransform matrix;
	
	/**
	 * Font size to be applied to glyph transforms.
	 */
	private float fontSize;
	
	/**
	 * Bounding box for the font.
	 */
	private Rectangle2D bbox;
	
	/**
	 * Prepared resource parse objects
	 */
	private ParseContext encodingInfo;

	/**
	 * Box metrics after the FontMatrix, per unit of font size; the getters multiply them by the
	 * current size.
	 */
	private double height;
	
	private double ascent;

	/**
	 * Stored as the negated minimum Y, so a box reaching below the baseline gives a positive
	 * descent.
	 */
	private double descent;
	/**
	 * Stored reference to the font dictionary
	 */
	private PdfDictionary fontDict;
	
	public Type3Font(PdfDictionary fontDict, String name, FontResources fontProgram, float fontSize, ResourceContext resources, ParseContext parent, FontState fontState) throws PDFException {
		super(name, fontProgram, fontDict.getReference(), fontState);
		
		this.fontDict = fontDict;
		this.fontSize = fontSize;
		
		/*
		 * Generate the transform we will use for the font
		 */
		PdfArray matrixArray = (PdfArray)fontDict.get("fontmatrix");
		// The six FontMatrix numbers a b c d e f line up with AffineTransform's m00 m10 m01 m11
		// m02 m12 order; [0.001 0 0 0.001 0 0] turns 1000 glyph units into one text unit.
		matrix = new AffineTransform(ColorUtil.toDouble(matrixArray.get(0)),
									 ColorUtil.toDouble(matrixArray.get(1)),
									 ColorUtil.toDouble(matrixArray.get(2)),
									 ColorUtil.toDouble(matrixArray.get(3)),
									 ColorUtil.toDouble(matrixArray.get(4)),
									 ColorUtil.toDouble(matrixArray.get(5)));
		
		PdfObject fontBBoxObject = fontDict.get("fontbbox");
		if (fontBBoxObject instanceof PdfArray) {
			bbox = PdfConverter.toRectangle((PdfArray)fontBBoxObject);
		}
		
		// A missing, non-array, zero-width or zero-height FontBBox makes loadEncoding rebuild the
		// box from the glyph bounds.
		boolean recalc = false;
		if (bbox == null || bbox.getWidth() == 0 || bbox.getHeight() == 0) {
			
			recalc = true;
		}
		
		// All 256 slots start as null so loadEncoding can set glyphs by code and codes without a
		// glyph read back as null.
		for (int i=0; i < 256; ++i) {
			glyphs.add(null);
		}
		loadEncoding(fontDict, resources, parent, recalc);
		
		// Example: box [0 -200 1000 800] under a 0.001 matrix becomes 0,-0.2 to 1,0.8, giving
		// height 1.0, ascent 0.8 and descent 0.2.
		Rectangle2D bbox2 = matrix.createTransformedShape(bbox).getBounds2D();
		this.height = bbox2.getHeight();
		this.ascent = bbox2.getMaxY();
		this.descent = -bbox2.getMinY();
	}

	/**
	 * Used by deriveFont: glyph lists, name table, matrix, box and parse context are the same
	 * objects as the base's, so edits to glyph commands through either font show in both; only the
	 * font resources are cloned and the size replaced.
	 */
	private Type3Font(Type3Font base, FontState fontState, float fontSize) {
		super(base.getName(), base.fontResources.clone(), base.getReference(), fontState);
		this.glyphs = base.glyphs;
		this.matrix = base.matrix;
		this.bbox = base.bbox;
		
		this.encodingInfo = base.encodingInfo;
		this.fontDict = base.fontDict;
		
		this.glyphNames = base.glyphNames;
		
		this.height = base.height;
		this.ascent = base.ascent;
		this.descent = base.descent;
		
		this.fontSize = fontSize;
		setInitialized(true);
	}
	
	@Override
	public Font2 deriveFont(float size) {
		FontState newState = new FontState(firstChar, widths, missingWidth);
		return new Type3Font(this, newState, size);
	}
	
	@Override
	public double drawText(char[] text, ContentProcessor painter, Stroke stroke, AffineTransform at) {
		ContentProcessor newProcessor = painter.createChild(true);
		
		// The saved transform is restored at the end, so whatever the glyph commands and the
		// per-glyph shifts do to it does not outlast this call.
		AffineTransform orig = newProcessor.graphics.getTransform();
		
		newProcessor.graphics.transform(matrix);
		
		// From here on, glyph commands draw through the FontMatrix and the font size.
		newProcessor.graphics.scale(fontSize, fontSize);
		AffineTransform startMatrix = newProcessor.graphics.getTransform();

		double width = 0;
		// Divides text-space spacing into glyph units, because startMatrix is translated in glyph
		// units; matrix 0.001 and size 12 give 0.012, so 0.6 of char spacing becomes 50 units.
		double scale = matrix.getScaleX() * fontSize;
		
		for (int i=0; i < text.length; ++i) {
			double d0 = 0;
			
			/*
			 * Draw the glyph
			 */
			char code = text[i];
			// Codes index the 256-slot list directly, so text must hold codes 0–255.
			List<Command> glyph = glyphs.get(code);
			if (glyph != null) {
				
				for (int j=0; j < glyph.size(); ++j) {
					Command command = glyph.get(j);
					
					// The width command only supplies the advance and is not executed, while every
					// other command is; if there are several, the last one wins.
					if (command instanceof CharWidthCommand) {
						CharWidthCommand d0x = (CharWidthCommand)command;
						
						d0 = d0x.getWidth();
						
					} else {
						command.execute(newProcessor);
					}
				}
			}

			/*
			 * Shift the text
			 */
			double charWidth = advanceFor(text[i], d0);
			double spcWidth = (newProcessor.getState().textState.charSpacing / scale);
			if (text[i] == ' ') {
				spcWidth += (newProcessor.getState().textState.wordSpacing / scale);
			}
			
			double charSpace = charWidth + spcWidth;
			
			width += charSpace;
			
			// startMatrix is advanced and reapplied, so each glyph starts at the previous origin
			// plus its advance whatever its own commands did to the transform.
			startMatrix.translate(charSpace, 0);
			newProcessor.graphics.setTransform(startMatrix);
		}
		
		newProcessor.graphics.setTransform(orig);
		
		// Converts the summed glyph-unit advance back to text space: 2000 units with scaleX 0.001
		// at size 12 return 24.
		double type3width = width * (matrix.getScaleX() * fontSize);
		return type3width;
	}
	
	/**
	 * Takes the width from the first CharWidthCommand, unlike drawText which keeps the last; 0
	 * when there is no glyph or no such command.
	 */
	private double glyphWidth(char code) {
		List<Command> glyph = glyphs.get(code);
		if (glyph != null) {
			
			for (int j=0; j < glyph.size(); ++j) {
				Command command = glyph.get(j);
				
				if (command instanceof CharWidthCommand) {
					CharWidthCommand d0x = (CharWidthCommand)command;
					return d0x.getWidth();
					
				} 
			}
			
			return 0;
		}
		
		return 0;
	}
	
	@Override
	public TextChunks encodeText(char[] text, TextState textState) {
		double width = 0;
		TextChunks chunks = new TextChunks();
		
		double widtharray[] = new double[text.length];
		for (int i = 0; i < text.length; i++) {
			widtharray[i] = glyphWidth(text[i]);
			
			// matrix.getScaleX turns glyph units into text units per unit size, which is why
			// spacing below is divided by fontSize; width 500, scaleX 0.001, charSpacing 1.2 at
			// size 12 give 0.5 + 0.1 = 0.6.
			double charWidth = widthFor(text[i], widtharray[i]) * matrix.getScaleX();
			
			double width1 = textState.charSpacing / fontSize;
			
			if (text[i] == ' ') {
				width1 += (textState.wordSpacing / fontSize);
			}
			
			double charSpace = charWidth + width1;
			
			// Each char becomes one byte from its low 8 bits, with its own advance and a flag
			// marking spaces.
			chunks = chunks.append(new byte[] {(byte) text[i]}, charSpace, text[i] == ' ');

		}
		return chunks;
	}

	
	@Override
	public double charAdvance(char ch) {
		double widthv = glyphWidth(ch);
		double trueWidth = widthFor(ch, widthv);
		
		// Maps (width, 0) through FontMatrix and then font size, leaving out the matrix
		// translation. Example: width 600, a 0.001 matrix with no translation, and size 12 give
		// 7.2.
		Point2D.Double origin = new Point2D.Double(trueWidth, 0);
		AffineTransform at = new AffineTransform(matrix);
		at.scale(fontSize, fontSize);
		at.deltaTransform(origin, origin);
		
		return origin.getX();
	}
	
	@Override
	public double stringWidth(char[] text, TextState textState) {
		double width = 0;
		int numSpaces = 0;
		
		double widtharray[] = new double[text.length];
		for (int i = 0; i < text.length; i++) {
			widtharray[i] = glyphWidth(text[i]);
			// Only the matrix's x scale is applied below, so skew or rotation in FontMatrix does
			// not affect measured width.
			width += widthFor(text[i], widtharray[i]);
			if (text[i] == ' ') {
				numSpaces++;
			}
		}
		
		
		/*
		 * The width will actually be the result of the matrix transform.
		 */
		double scaleMatrix = (matrix.getScaleX() * fontSize);
		double type3width = width * scaleMatrix;
		
		// Spacing is added in text space after scaling: widths summing 1500 at 0.001 and size 10
		// give 15, plus two spaces at wordSpacing 2 and five chars at charSpacing 0.5 make 21.5.
		return type3width + numSpaces * textState.wordSpacing + text.length * textState.charSpacing;
	}
	
	@Override
	public float getFontSize() {
		return fontSize;
	}
	
	@Override
	public double getHeight() {
		return height * getFontSize();
	}
	
	@Override
	public double getAscent() {
		// Stored per unit size, so an ascent of 0.8 at size 12 reports 9.6.
		return ascent * getFontSize();
	}
	
	@Override
	public double getDescent() {
		return descent * getFontSize();
	}
	
	public Rectangle2D getBBox() {
		return bbox;
	}
	
	public AffineTransform getFontMatrix() {
		return matrix;
	}

	/*
	 * Glyph loading utilities
	 */
	
	private void loadEncoding(PdfDictionary fontDict, ResourceContext gxp, ParseContext parent, boolean recalculateBBox) throws PDFException {
		// The one parse context shared by all glyph streams, kept for getResources.
		encodingInfo = new ParseContext(fontDict, parent);
		String charMapping[] = null;
		
		PdfObject encodingObj = fontDict.get("Encoding");

		if (encodingObj instanceof PdfDictionary) { // Custom encoding
			PdfDictionary encoding = (PdfDictionary) encodingObj;
			// A dictionary without BaseEncoding starts from StandardEncoding before Differences
			// are applied.
			PdfName baseName = (PdfName) encoding.get("BaseEncoding");

			if (baseName != null) {
				charMapping = lookupEncoding(baseName.getName());
			} else {
				charMapping = lookupEncoding("StandardEncoding");
			}

			PdfArray differences = (PdfArray) encoding.get("Differences");
			// An unknown base encoding name yields null here, which skips Differences and leaves
			// every glyph empty. Differences run in groups: a number sets the code and each
			// following name takes it and increments it, so [32 /space /a 65 /A] maps 32, 33 and
			// 65.
			if (differences != null && charMapping != null) {
				int charCode = ColorUtil.toInt(differences.get(0));
				for (int i = 1; i < differences.size(); i++) {
					PdfObject obj = differences.get(i);
					if (obj instanceof PdfNumber) {
						charCode = ColorUtil.toInt(obj);
					} else {
						// Names that land above 255 are dropped, reported only when debug logging
						// is on, but still advance the code.
						if (charCode > 0xff) {
							if (Logger.isDebugEnabled()) {
								System.out
										.println("Warning - Invalid entry in font custom encoding.  code["
												+ Integer.toString(charCode)
												+ "] = charName['"
												+ ((PdfName) obj).getName() + "']");
							}

						} else {
							charMapping[charCode] = ((PdfName) obj).getName();
						}
						
						charCode++;
					}
				}
			}
		}else if (encodingObj instanceof PdfName) {
			PdfName encoding = (PdfName)encodingObj;
			if (encoding != null) {
				charMapping = lookupEncoding(encoding.getName());
			}
		}else{
			// Any other Encoding value, including a missing one, fails construction.
			throw new PDFException("Invalid font Encoding");
		}
		

		if (charMapping != null) {
			PdfDictionary charProcs = (PdfDictionary)fontDict.get("CharProcs"); 
			
			for (int i=0; i < 256; ++i) {
				if (charMapping[i] != null) {
					// A name with no CharProcs entry leaves that code with a null glyph and no
					// recorded name.
					PdfStream glyphStream = (PdfStream)charProcs.get(charMapping[i]);
					if (glyphStream != null) {
						// Each glyph gets its own parser, all sharing encodingInfo, the caller's
						// resources and the font dictionary.
						ContentParser glyphParser = new ContentParser(encodingInfo, gxp, fontDict);
						glyphParser.parse(new ContentBuffer(glyphStream.getDecodedBytes()));
						glyphs.set(i, glyphParser.getCommands());
						
						/*
						 * Take note of the glyph name.
						 */
						glyphNames[i] = charMapping[i];
					}
				}
			}
			
			/*
			 * Recalculate the bounding box by creating a union
			 * of all glyph bounds in character space.
			 */
			if (recalculateBBox) {
				// The rebuilt box starts as an empty rectangle at the origin, so it always
				// contains (0,0); glyphs without a width command add nothing.
				bbox = new Rectangle2D.Double(0, 0, 0, 0);
				for (int i=0; i < glyphs.size(); ++i) {
					Rectangle2D r = glyphBounds(glyphs.get(i));
					if (r != null) {
						bbox.add(r);
					}
				}
			}
		}
	}

	/**
	 * Returns null for a name StandardEncodings does not know; the copy is the array loadEncoding
	 * writes Differences into.
	 */
	private String[] lookupEncoding(String encodingName) {
		StandardEncodings stdEnc = StandardEncodings.forName(encodingName);
		if (stdEnc == null) {
			return null;
		}
		
		/*
		 * Make a copy, so as not to effect the static def in the encoding object
		 */
		String [] stdEncoding = stdEnc.getGlyphNames();
		if (stdEncoding != null) {
			String newEnc[] = new String[stdEncoding.length];
			System.arraycopy(stdEncoding, 0, newEnc, 0, newEnc.length);
			stdEncoding = newEnc;
		}
		
		return stdEncoding;
	}
	
	/**
	 * Bounds come from the first CharWidthCommand; null when there is no glyph or no such command.
	 */
	private Rectangle2D glyphBounds(List<Command> glyph) {
		if (glyph != null) {
			
			for (int j=0; j < glyph.size(); ++j) {
				Command command = glyph.get(j);
				
				if (command instanceof CharWidthCommand) {
					CharWidthCommand d0x = (CharWidthCommand)command;
					
					return d0x.getBounds();
					
				} 
			}
			
			return null;
		}
		
		return null;
	}
	
	@Override
	public int getStyleFlags() {
		return 0;
	}
	
	public void setWidthTable(int minCode, int maxCode, double widths[]) {
		// The table covers codes firstChar to firstChar + length − 1; a null array keeps the
		// previous widths, and a non-null one is copied so the caller's array stays separate.
		this.firstChar = minCode;
		
		if (widths != null) {
			this.widths = new double[widths.length];
			System.arraycopy(widths, 0, this.widths, 0, widths.length);
		}
	}

	@Override
	protected double widthFor(char code, double width) {
		// The glyph-unit width is scaled by fontSize around the inherited widthFor and the scale
		// undone after, so callers still get glyph units: 500 at size 12 goes in as 6000 and an
		// unchanged 6000 comes back as 500.
		return super.widthFor(code, width * fontSize) / fontSize;
	}

	@Override
	public boolean isEncodable(String char1) {
		// Encodable only when encode succeeds and every resulting code has a positive advance, so
		// codes whose advance comes out zero are rejected.
		byte b[] = encode(char1, true);
		if (b == null) {
			return false;
		}
		
		char chars[] = PdfString.toChars(b);
		for (int i=0; i < chars.length; ++i) {
			double advance = charAdvance(chars[i]);
			if (advance <= 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public TextRun createRun(TextState textState, FontRenderContext context, char[] text) {
		return new Type3Run(textState, text);
	}

	@Override
	public TextRun createRun(TextState textState, FontRenderContext context, PdfArray array) {
		return new Type3Run(textState, array);
	}

	/*
	 * Type3Run implementation
	 */
	
	protected class Type3Run extends GlyphPainter {
		
		/**
		 * baseMatrix is the FontMatrix and glyphMatrix a uniform font-size scale; scaledMatrix
		 * applies the FontMatrix first and the size second, and serves both for advances and for
		 * painting.
		 */
		protected AffineTransform baseMatrix;
		protected AffineTransform glyphMatrix;
		protected AffineTransform scaledMatrix;

		
		public Type3Run(TextState state, char[] chars) {
			super(state);
			
			initTransforms();
			addText(chars);
		}
		
		public Type3Run(TextState state, PdfArray array) {
			super(state);
			
			initTransforms();
			
			for (int i=0; i < array.size(); ++i) {
				// Each element is handled in its own try, so an element that raises PDFException
				// is dropped and the rest still lay out.
				try {
					PdfObject obj = array.get(i);
					
					if (obj instanceof PdfString) {
						PdfString s = (PdfString) obj;
						addText(s.getChars());
					} else {
						addAdjustment(-obj.doubleValue());
					}
				} catch (PDFException e) {
				}
			}
		}

		@Override
		protected TextRun.Glyph layoutGlyph(char text, char code, String key, List<TextRun.Glyph> glyphs, boolean isSpace) throws TextRun.LayoutException {
			List<Command> glyph = Type3Font.this.glyphs.get(code);
			
			if (glyph != null) {
				double d0 = 0;
				
				/*
				 * Search for the glyph size, so that we can apply the width correctly.
				 */
				for (int j=0; j < glyph.size(); ++j) {
					Command command = glyph.get(j);
					
					if (command instanceof CharWidthCommand) {
						CharWidthCommand d0x = (CharWidthCommand)command;
						
						d0 = d0x.getWidth();
						
						break;
					} 
				}
				 
				// The first width command's value goes through advanceFor and then into text
				// space: 600 with matrix 0.001 at size 10 gives 6.
				double pace = Type3Font.this.advanceFor(code, d0);

				pace *= scaledMatrix.getScaleX();
				
				TextRun.Glyph glyphChunk = new TextRun.Glyph(code, text, key, currentX, pace);
				
				glyphs.add(glyphChunk);
				
				// lastGlyphEnd is the glyph's own end, before char and word spacing move currentX
				// on.
				lastGlyphEnd = currentX + pace;
				
				double x = pace + textState.charSpacing;
				if (isSpace) {
					x += textState.wordSpacing;
				}
				
				currentX += x;
				
				return glyphChunk;
			}
			// A code with no glyph commands fails layout instead of producing an empty glyph.
			throw new TextRun.LayoutException("No glyphs commands for char: " + code + " in Type3PDFFont: " + Type3Font.this.baseFontName);
		}


		private void initTransforms() {
			baseMatrix = Type3Font.this.matrix;
			glyphMatrix = createScaleTransform();
			
			
			scaledMatrix = new AffineTransform(glyphMatrix);
			scaledMatrix.concatenate(baseMatrix);
		}


		private AffineTransform createScaleTransform() {
			float scale = Type3Font.this.getFontSize();
			return new AffineTransform(scale, 0, 0, scale, 0, 0);
		}

		@Override
		public double paint(ContentProcessor processor, Stroke strokeState, AffineTransform at) {
			// Each group is painted from its own recorded positions; the return is the run's total
			// advance.
			for (List<TextRun.Glyph> glyphList: glyphGroups) {
				paintGlyphs(processor, strokeState, at, glyphList);
			}
			
			return currentX;
		}


		private double paintGlyphs(ContentProcessor processor, Stroke strokeState, AffineTransform at, List<TextRun.Glyph> glyphs) {
			if (glyphs.isEmpty()) {
				return 0;
			}
			
			ContentProcessor newProcessor = processor.createChild(true);
			
			AffineTransform orig = newProcessor.graphics.getTransform();
			
			// Positions are absolute within the group, so each step translates by the distance
			// from the previous glyph: glyphs at 0, 6 and 13 translate by 0, 6 and 7.
			double lastPosition = 0;
			for (TextRun.Glyph glyphChunk : glyphs) {
				
				double position = glyphChunk.position;
				double spaceDistance = position - lastPosition;
				
				// The same distance moves both the child graphics and the caller's transform at,
				// so at ends up at the last glyph's origin.
				advanceTransform(newProcessor, at, spaceDistance);
				
				
				List<Command> glyph = Type3Font.this.glyphs.get(glyphChunk.code);
				
				assert glyph != null;

				if (glyph != null) {
					paintGlyph(newProcessor, glyph);
				}
				
				lastPosition = position;
			}
			
			newProcessor.graphics.setTransform(orig);
			
			return currentX;
		}


		private void paintGlyph(ContentProcessor processor, List<Command> glyph) {
			// Saving and restoring the transform keeps one glyph's commands from shifting where
			// the next is drawn.
			AffineTransform orig = processor.graphics.getTransform();
			
			processor.graphics.transform(scaledMatrix);
			
			/*
			 * Now apply the glyph commands.
			 */
			for (int j=0; j < glyph.size(); ++j) {
				Command command = glyph.get(j);
				
				command.execute(processor);
			}
			
			processor.graphics.setTransform(orig);
		}


		private void advanceTransform(ContentProcessor newProcessor, AffineTransform at, double d) {
			newProcessor.graphics.translate(d, 0);
			
			at.translate(d, 0);
		}

		@Override
		protected FontResources getFontResources() {
			return Type3Font.this.fontResources;
		}


		protected int getDefaultFlags() {
			return 0;
		}


		@Override
		protected Font2 getOwnerFont() {
			return Type3Font.this;
		}


		@Override
		protected double glyphAdvance(char text) {
			return Type3Font.this.charAdvance(text);
		}


		@Override
		protected boolean isSpaceSensitive() {
			return false;
		}


		@Override
		protected boolean hasGlyphWidth(char code, char text) {
			// True when the glyph's own width matches the width table entry within matchesWidth's
			// tolerance.
			return Type3Font.this.matchesWidth(code, Type3Font.this.glyphWidth(code));
		}


		@Override
		public Point2D getOrigin() {
			return new Point2D.Float();
		}
		
	}

	/**
	 * Null slots are skipped, so positions in the result no longer match char codes.
	 */
	public ArrayList<List<Command>> getGlyphLists() {
		ArrayList<List<Command>> lst = new ArrayList<List<Command>>();
		for (int i=0; i < glyphs.size(); ++i) {
			if (glyphs.get(i) != null) {
				lst.add(glyphs.get(i));
			}
		}
		return lst;
	}

	public List<Command> getGlyphs(char code) {
		// Null for codes without a glyph; the code must be 0–255.
		return glyphs.get(code);
	}

	public ParseContext getResources() {
		return encodingInfo;
	}
 
	/**
	 * Writes the glyph commands back into the CharProcs streams of the font dictionary.
	 * @throws PDFException
	 */
	public void updateCharProcs() throws PDFException {
		// glyphs holds the same lists that getGlyphs and getGlyphLists return, so edits made to
		// them are what gets written back.
		for (int i = 0; i < glyphs.size(); i++) {
			if (glyphs.get(i) != null)
				writeGlyph(i, glyphs.get(i));
		}
	}

	private void writeGlyph(int i, List<Command> list) throws PDFException {
		ContentStreamWriter newStream = new ContentStreamWriter();
		for (int j = 0; j< list.size(); j++) {
			Command command = list.get(j);
			command.write(newStream);
		}
		
		PdfDictionary charProcs = (PdfDictionary)fontDict.get("charprocs");
		// The stream is found by the name recorded when the glyph was loaded, and its data is
		// replaced by the serialized commands.
		PdfStream glyphStream = (PdfStream)charProcs.get(glyphNames[i]);
		
		glyphStream.setData(newStream.toByteArray());
	}

	public PdfDictionary getCharProcs() {
		// Returns the whole font dictionary, not the CharProcs dictionary inside it.
		return fontDict;
	}

	@Override
	protected boolean matchesWidth(char code, double width) {
		// Compares with the entry for the code, or with missingWidth outside the table, within
		// 0.0011: firstChar 32 with three widths covers 32–34, so code 35 is checked against
		// missingWidth; no table means no match.
		if (widths == null) {
			return false;
		}
		
		double searchWidth = missingWidth;
		if (code >= firstChar) {
			if ((code - firstChar) < widths.length) {
				searchWidth = widths[code - firstChar];
			}
		}
		return (Math.abs(searchWidth - width) < 1.1e-3);
	}
	
	@Override
	protected boolean hasWidth(char code) {
		// True only for codes in firstChar to firstChar + length − 1.
		if (widths == null) {
			return false;
		}
		
		if (code >= firstChar) {
			if ((code - firstChar) < widths.length) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean canEncode(char c) {
		// Only the first encoded code is checked, and only for a width table entry, not for a
		// glyph.
		byte b[] = encode(String.valueOf(c), true);
		if (b == null) {
			return false;
		}
		char chars[] = PdfString.toChars(b);
		
		return hasWidth(chars[0]);
	}

	@Override
	public int getUnitsPerEm() {
		// Fixed at 1000 whatever the FontMatrix holds.
		return 1000;
	}

	@Override
	public boolean isBold() {
		return false;
	}

	@Override
	public String getFamilyName() {
		return null;
	}

	@Override
	public String getDisplayName() {
		return getName();
	}


}
