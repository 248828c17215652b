/*
 * Turns each font collected from the document into a small TrueType font built from scratch, and
 * writes a CSS style block with one @font-face rule per font into the SVG output. buildFontData
 * gives every used glyph a Unicode value (from its toUnicode value, its glyph name or the
 * private-use area), reserves glyph indices 0 to 3, and copies outlines and metrics into a
 * FontData. The write*Table methods then turn that FontData into sfntly tables. The call order
 * matters: writeGlyfTable fills glyph offsets and the point and contour maxima that the loca and
 * maxp writers read, and writeLocaTable picks the offset format that writeHeadTable stores. Each
 * finished font is either saved to a file and linked by URL, or embedded as a base64 data URL, as
 * TrueType or WOFF.
 */
package com.solvalio.pdfWeb.font;

import com.solvalio.engine.font.GlyphFont;
import com.solvalio.engine.font.OutlineFont;
import com.solvalio.engine.font.Type3Font;
import com.solvalio.engine.font.encoding.FontEncoding;
import com.solvalio.engine.font.encoding.NamedEncoding;
import com.solvalio.engine.font.encoding.SimpleFontEncoding;
import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.sfntly.data.ReadableFontData;
import com.google.typography.font.sfntly.data.WritableFontData;
import com.google.typography.font.sfntly.table.Table;
import com.google.typography.font.sfntly.table.core.CMap;
import com.google.typography.font.sfntly.table.core.CMapFormat4;
import com.google.typography.font.sfntly.table.core.CMapTable;
import com.google.typography.font.sfntly.table.core.FontHeaderTable;
import com.google.typography.font.sfntly.table.core.HorizontalHeaderTable;
import com.google.typography.font.sfntly.table.core.MaximumProfileTable;
import com.google.typography.font.sfntly.table.core.NameTable;
import com.google.typography.font.sfntly.table.core.OS2Table;
import com.google.typography.font.sfntly.table.truetype.GlyphTable;
import com.google.typography.font.sfntly.table.truetype.LocaTable;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfWeb.SVGOptions;
import com.solvalio.pdfWeb.font.FontCollector.FontEntry;
import com.solvalio.pdfWeb.font.FontCollector.GlyphEntry;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.bind.DatatypeConverter;

/**
 * Holds only static methods; the state shared between them travels in FontData and in the
 * collector's FontEntry and GlyphEntry objects.
 */
public class SvgFontWriter {

	public static void writeFontStyles( Writer w, FontCollector fc, SVGOptions so, int includeIndex ) throws IOException, PDFException {
		// The option counts as on only when its text, lower-cased, is exactly "true"; when on,
		// tabs and CRLF breaks lay the CSS out over several lines, otherwise it is written as one
		// run.
		boolean bReadable = so.getExtraOption( "Readable" ).toLowerCase().equals( "true" );
		SVGOptions.FontFormat fontFormat = so.getFontFormat();
		SVGOptions.FontPlan fontPlan = so.getFontPlan();
		String s;

		// Prefix for each font's file name; the same prefixed string is passed to writeNameTable.
		String sFileName = so.getExtraOption( "FileNameBase" );

		if( bReadable ) w.write( "\t" );
		w.write( "<style type=\"text/css\">" );
		if( bReadable ) w.write( "\r\n\r\n" );
		
		HashMap<String, FontEntry> fonts = fc.getFonts();
		int numEmittedFonts = 0;
		Iterator<String> itFont = fonts.keySet().iterator();
		while( itFont.hasNext() ) {
			try {
			String fontKey = itFont.next();
			FontEntry fontEntry = fonts.get( fontKey );
			
			// The glyph font is requested at the font's own size; its units per em later set the
			// em size of the built font.
			float fFontSize = fontEntry.getFont().getSize();
			GlyphFont font = fontEntry.getFont().getGlyphFont( fFontSize );

			// Type 3 fonts are skipped before an id is taken, so they never advance
			// numEmittedFonts and leave no gap in the id numbers.
			if( font instanceof Type3Font ) {
				DebugLog.log( 10, "Type 3 font. (2)\r\n" );
				continue;
			}

			String sId = String.format( "f%d-%d", includeIndex, numEmittedFonts );
			fontEntry.setId( sId );

			numEmittedFonts++;
			
			// Makes the font key usable in a file name: each listed character becomes '_', so key
			// Arial/Bold:1 with base doc gives doc-Arial_Bold_1.
			s = "";
			for( char c: fontKey.toCharArray() ) {
				/* replace characters that cannot be used in file names */
				switch( c ) {
				case '\"':
				case '<':
				case '>':
				case '|':
				case ':':
				case ';':
				case '*':
				case '?':
				case '\\':
				case '/':
				case '&':				
					s += '_';					
					break;
				default:
					s += c;					
				}								
			}
						
			s = sFileName + "-" + s;
			String sFontFaceFamily;
			String sFontFaceFile = null;
			String sUrlPath = null;

			Font fontFile;

			// The CSS family name comes from the generated id, not from the font's own name, so
			// two fonts that share a name still get distinct rules.
			sFontFaceFamily = FontNames.escapeName( sId );
			FontData fontData = null;

			/* Update the glyph table & build the font data. */
			fontData = buildFontData( font, fontEntry, so );

			// buildFontData returns null when the private-use range runs out; the glyf writer then
			// fails on the null, and the catch below drops this font.
			FontFactory fontWriter = FontFactory.getInstance();            
            Font.Builder fontBuilder = fontWriter.newFontBuilder();

            // glyf must come first because it fills each glyph's offset, glyfLength, maxPoints and
            // maxContours; loca reads the offsets and sets locaFormat, which head reads next, and
            // maxp reads the maxima.
            SvgFontWriter.writeGlyfTable( fontBuilder, font, fontData );
            writeLocaTable( fontBuilder, fontData );
            writeHeadTable( fontBuilder, font, fontData );
            writeHheaTable( fontBuilder, font, fontData );
            writeMaxpTable( fontBuilder, font, fontData );
            writeNameTable( fontBuilder, font, s );
            writeOs2Table( fontBuilder, font, fontData );
            writePostTable( fontBuilder, font, fontData );
            writeCmapSubtable( fontBuilder, font, fontData );
            writeHmtxTable( fontBuilder, fontData );
            fontFile = fontBuilder.build();

			// The rule is assembled in a separate buffer and copied to w only at the end, so a
			// font that throws part-way leaves no half-written rule in the output.
			StringWriter fw = new StringWriter();
			if( bReadable ) fw.write( "\t" );
			fw.write( "@font-face {" );
			if( bReadable ) fw.write( "\r\n" );
			if( bReadable ) fw.write( "\t\t" );
			fw.write( "font-family:" + sFontFaceFamily + ";" );
			if( bReadable ) fw.write( "\r\n" );

			// In by-reference mode the file goes to FontDir joined by a backslash, while the CSS
			// URL holds only the bare file name. Formats other than WOFF1 and TrueType leave both
			// paths null.
			if( so.getExtraOption( "FontsByReference" ).toLowerCase().equals( "true" ) ) {
				String sFontFaceDir;

				sFontFaceDir = so.getExtraOption( "FontDir" );

				sFontFaceFile = sFontFaceDir + "\\" + s;
				switch( fontFormat ) {
				case WOFF1:
					sFontFaceFile += ".woff";
					sUrlPath = s + ".woff";
					break;
				case TrueType:
					sFontFaceFile += ".ttf";
					sUrlPath = s + ".ttf";
					break;
				default:
					break;
				}
			}

			// For each format: by reference writes a file and a url() with a format hint;
			// otherwise only the EmbedSubset plan embeds the data. Any other plan prints a
			// message, and the rule then carries just font-family.
			switch( fontFormat ) {
			case TrueType:
				if( so.getExtraOption( "FontsByReference" ).toLowerCase().equals( "true" )) {
					// The stream is closed in finally even when serialization throws; the
					// exception still reaches the catch and the rule is dropped.
					FileOutputStream fos = new FileOutputStream( sFontFaceFile );

					try {
						fontWriter.serializeFont( fontFile, fos );
					} finally {
						fos.close();
					}

					if( bReadable ) fw.write( "\t\t" );
					fw.write( "src:url(\"" + sUrlPath + "\") format(\"truetype\");" );
					if( bReadable ) fw.write( "\r\n\t" );
				} else if( fontPlan == SVGOptions.FontPlan.EmbedSubset ) {									
					if( bReadable ) fw.write( "\t\t" );
					// The serialized font bytes go inline, base64 encoded, inside a data URL.
					fw.write( "src:url(\"data:application/font;charset=utf-8;base64," );
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					fontWriter.serializeFont( fontFile, baos );
					fw.write( DatatypeConverter.printBase64Binary( baos.toByteArray() ) );
					fw.write( "\");" );
				} else {
					System.out.println( "Unsupported FontPlan - TrueType format" );
				}
				break;
			// WOFF output converts the same built font through WoffWriter, then copies the result
			// to the file or to a byte buffer for embedding.
			case WOFF1:
				if( so.getExtraOption( "FontsByReference" ).toLowerCase().equals( "true" ) ) {
					FileOutputStream fos = new FileOutputStream( sFontFaceFile );
					
					WoffWriter woffWriter = new WoffWriter();
					
					try {
						woffWriter.convert( fontFile ).copyTo( fos );
					} finally {
						fos.close();
					}

					if( bReadable ) fw.write( "\t\t" );
					fw.write( "src:url(\"" + sUrlPath + "\") format(\"woff\");" );
					if( bReadable ) fw.write( "\r\n" );
				} else if( fontPlan == SVGOptions.FontPlan.EmbedSubset ) {									
					if( bReadable ) fw.write( "\t\t" );
					fw.write( "src:url(\"data:application/font-woff;charset=utf-8;base64," );
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					WoffWriter woffWriter = new WoffWriter();
					woffWriter.convert( fontFile ).copyTo( baos );
					fw.write( DatatypeConverter.printBase64Binary( baos.toByteArray() ) );
					fw.write( "\");" );
				} else {
					System.out.println( "Unsupported FontPlan - TrueType format" );
				}
				break;
			// Other formats emit an @font-face that names the family but has no src.
			default:
				break;
			} /*<- switch( fontFormat )*/

			if( bReadable ) fw.write( "\t" );
			fw.write( "}" );
			if( bReadable ) fw.write( "\r\n\r\n" );
			// Only a rule that was completed reaches w; rules appear in the key order of the
			// collector's HashMap.
			w.write( fw.toString() );
			
			} catch( Throwable t ) {
				// A failure in one font is printed and the loop moves on to the next font;
				// nothing of that font's block reaches w.
				t.printStackTrace();
			}
		} /*<- while( itFont.hasNext() )*/

		if( bReadable ) w.write( "\t" );
		w.write( "</style>" );
		if( bReadable ) w.write( "\r\n" );
	}

	/**
	 * True when at most one glyph entry has this toUnicode value; the entry being checked counts
	 * as one, and the loop stops at the second match. Example: codes 0x41 and 0x61 both mapped to
	 * 'A' give false for each, so neither takes 'A'.
	 */
	private static boolean isUniqueChar(Map<Character, GlyphEntry> usedGlyphs, char toUnicode) {
		int usedCount = 0;

		for( GlyphEntry entry: usedGlyphs.values() )
			if( entry.getToUnicode() == toUnicode && ++usedCount > 1 )
				return false;

		return true;
	}

	/**
	 * Same count as isUniqueChar, but compares glyph names with a case-sensitive equals.
	 */
	private static boolean isUniqueName(Map<Character, GlyphEntry> usedGlyphs, String toUnicodeStr) {
		int usedCount = 0;

		for( GlyphEntry entry: usedGlyphs.values() )
			if( toUnicodeStr.equals( entry.getName() ) && ++usedCount > 1 )
				return false;

		return true;
	}
	
	/**
	 * Two passes over the glyph entries give each one a Unicode string, then FontData is built.
	 * Glyph indices 0 to 2 are fixed, 3 is the space, and 4 upward are the remaining entries in
	 * map iteration order. Returns null when the private-use values are used up.
	 */
	public static FontData buildFontData( GlyphFont font, FontEntry fontEntry, SVGOptions so ) {
		// Any TextFidelity option that contains "extract", in any case, switches to mode 1, which
		// prefers glyph names.
		int bTextModeExtract = 0; /* 0 - use the toUnicode values. 1 - prefer glyph names. */
		char c;
		FontEncoding fontEncoding;
		boolean bWinAnsiEncoding = false;
		boolean bMacRomanEncoding = false;
		Set<Character> usedGlyphs;
		Map<Character, GlyphEntry> glyphs = fontEntry.getGlyphs();

		if( so.getExtraOption( "TextFidelity" ).toLowerCase().contains( "extract" ) ) {
			bTextModeExtract = 1;
		}

		fontEncoding = fontEntry.getFont().getEncoding();
		
		// The WinAnsi and MacRoman flags are set only for a simple encoding with a named base;
		// every other encoding leaves both false.
		if( fontEncoding instanceof SimpleFontEncoding ) {
			NamedEncoding encoding = ((SimpleFontEncoding)fontEncoding).getBaseEncoding();

			if( encoding != null ) {
				if( encoding.getName().equals( "WinAnsiEncoding" ) ) {
					bWinAnsiEncoding = true;
				} else if( encoding.getName().equals( "MacRomanEncoding" ) ) {
					bMacRomanEncoding = true;
				}
			}
		}					
		
		/*collect the used code points so that we don't double up*/
		usedGlyphs = new HashSet<Character>();

		/*Loop through all characters in the glyph table.*/						
		Iterator<GlyphEntry> itc = glyphs.values().iterator();
		while( itc.hasNext() ) {
			GlyphEntry entry = itc.next();
			c = entry.getCode();
			char toUnicode = entry.getToUnicode();
			
			switch( bTextModeExtract ) {
			// Mode 0 skips a toUnicode below 32 and any value shared with another entry; those
			// entries get no string here.
			case 0:
				/* just use the toUnicode to generate characters */

				if( bWinAnsiEncoding &&
					entry.getToUnicode() == ' ' && (c == (char)160 || c == ' ') ) {
					/*Space(160) is often mapped to regular space*/
					entry.setUnicode( " " );
					// Every assigned value is kept in usedGlyphs, and the private-use pass below
					// skips those values.
					usedGlyphs.add( new Character( (char)(32) ) );
					continue;
				} else if( bMacRomanEncoding &&
						entry.getToUnicode() == ' ' && (c == '*' || c == ' ') ) {
						entry.setUnicode( " " );
						usedGlyphs.add( new Character( (char)(32) ) );
						continue;					
				} else if( (int)toUnicode < 32 || !isUniqueChar( glyphs, toUnicode ) ) {
				} else {
					entry.setUnicode( "" + toUnicode );
					usedGlyphs.add( new Character( toUnicode ) );
					continue;
				}
				break;
			// Mode 1 uses a name longer than one character only when no other entry has the same
			// name. A name that is not unique gets no string and is not added to usedGlyphs. A
			// one-character name falls through to toUnicode, which here has no uniqueness check,
			// unlike mode 0.
			case 1:
				/* prefer /C names over toUnicode values */
				String cName = entry.getName();

				/*special characters not included using the cName, treat them separately*/
				if( bWinAnsiEncoding &&
					entry.getToUnicode() == ' ' && (c == (char)160 || c == ' ') ) {
					/*Space(160) is often mapped to regular space*/
					entry.setUnicode( " " );
					usedGlyphs.add( new Character( (char)(32) ) );
					continue;
				} else if( bMacRomanEncoding &&
						entry.getToUnicode() == ' ' && (c == '*' || c == ' ') ) {
						entry.setUnicode( " " );
						usedGlyphs.add( new Character( (char)(32) ) );
						continue;					
				} else if( cName.length() > 1 ) {
					/*a valid C name*/
					if( isUniqueName( glyphs, cName ) )							
						entry.setUnicode( cName );

					continue;
				} else if( (int)toUnicode >= 32 ) {
					entry.setUnicode( "" + toUnicode );
					usedGlyphs.add( new Character( toUnicode ) );
					continue;
				}
				break;
			}
		}

		// Each entry not yet handled takes the next free value from U+E000 upward; values already
		// in usedGlyphs are skipped. Example: if U+E000 is taken, the first such entry gets U+E001
		// and the next gets U+E002. Reaching 0xFFFF gives up and returns null.
		char privateUseAreaValue = 0xe000;

		/*see if any glyphs are missing*/
		for( GlyphEntry entry: glyphs.values() ) {
			/*skip glyphs that are already handled*/
			if( entry.isHandled() )
				continue;

			while( privateUseAreaValue < 0xffff && usedGlyphs.contains( new Character( privateUseAreaValue ) ) )
				privateUseAreaValue++;

			if( privateUseAreaValue == 0xffff )
				return null; /*we lose*/

			entry.setUnicode( "" + privateUseAreaValue );
			/*this is now used*/
			usedGlyphs.add( new Character( privateUseAreaValue ) );
			entry.setHandled( false );
		}

		FontData fd = new FontData();

		fd.glyphs = new TreeMap<Integer, Glyph>();

		fd.unitsPerEm = font.getUnitsPerEm();

		// From here on, the handled flag marks only the entry chosen as the space glyph, which the
		// outline loop then skips.
		for( GlyphEntry entry: glyphs.values() ) {
			entry.setHandled( false );
		}

		/*add some standard glyphs*/
		Glyph g = new Glyph();
		g.glyphIndex = 0;
		g.unicode = '\ufffd';
		fd.glyphs.put( g.glyphIndex, g );

		g = new Glyph();
		g.glyphIndex = 1;
		g.unicode = (char)0;
		fd.glyphs.put( g.glyphIndex, g );

		g = new Glyph();
		g.glyphIndex = 2;
		g.unicode = (char)13;
		g.advance = (double)fd.unitsPerEm / 3;
		fd.glyphs.put( g.glyphIndex, g );

		/*we'll dig up an appropriate space character if we can*/
		boolean bFoundSpace = false;
checkHaveSpace:
		for( GlyphEntry entry: glyphs.values() ) {
			if( entry.getUnicode().charAt( 0 ) != ' ' )
				continue;

			// The entry qualifies only when FontNames.isBlank accepts its shape and its advance is
			// above zero.
			boolean fontIsValid = FontNames.isBlank( font.getGlyphShape( entry.getCode() ) );
			double fontSpaceAdvance = font.getAdvance( entry.getCode() );

			if( fontIsValid && fontSpaceAdvance > 0 ) {
				Glyph spaceGlyph = new Glyph();

				spaceGlyph.glyphIndex = 3;
				spaceGlyph.unicode = ' ';
				spaceGlyph.advance = fontSpaceAdvance;

				fd.glyphs.put( spaceGlyph.glyphIndex, spaceGlyph );

				// Marking it handled keeps it out of the outline loop, since glyph 3 has no
				// outline; its code and string are reset to a space.
				entry.setHandled( true );
				entry.setCode( ' ' );
				entry.setUnicode( " " );

				bFoundSpace = true;
				break checkHaveSpace;
			}

			break checkHaveSpace;
		}

		// The fallback takes the first entry in key order whose glyph is blank with a positive
		// advance, whatever its Unicode. A blank glyph that was given U+E000 would become the
		// space, and its string would change to " ".
		if( !bFoundSpace ) {
			/*there's no defined space, find something that's
			 * a belivable space*/
searchForSpace:
			for( char sc: glyphs.keySet() ) {
				GlyphEntry entry = glyphs.get( sc );

				boolean fontIsValid = FontNames.isBlank( font.getGlyphShape( entry.getCode() ) );
				double fontSpaceAdvance = font.getAdvance( entry.getCode() );

				if( fontIsValid && fontSpaceAdvance > 0 ) {
					Glyph spaceGlyph = new Glyph();

					spaceGlyph.glyphIndex = 3;
					spaceGlyph.unicode = ' ';
					spaceGlyph.advance = fontSpaceAdvance;

					fd.glyphs.put( spaceGlyph.glyphIndex, spaceGlyph );

					entry.setHandled( true );
					entry.setCode( ' ' );
					entry.setUnicode( " " );

					bFoundSpace = true;
					break searchForSpace;
				}
			}
		}

		// With no suitable entry, glyph 3 has no linked entry, so getUnicode returns ' ', and its
		// advance is a third of an em.
		if( !bFoundSpace ) {
			/*there's no defined space, create one*/
			/*Fallback to a sane value*/
			g = new Glyph();
			g.glyphIndex = 3;
			g.unicode = ' ';
			g.advance = (double)fd.unitsPerEm / 3; /*Place holder for Space*/
			fd.glyphs.put( g.glyphIndex, g );
		}

		// Outlined glyphs take indices 4, 5, 6 and so on in iteration order, with no gaps, so the
		// TreeMap holds indices 0 to n-1.
		int index = 4;

		/* Build an outline for every remaining glyph and collect the font metrics.
	    */
		for( GlyphEntry entry: glyphs.values() ) {
			if( entry.isHandled() ) {
				/*Already grabbed.*/
				continue;
			}

			g = new Glyph();
			g.glyphIndex = index;
			g.entry = entry;
			fd.glyphs.put( g.glyphIndex, g );

			c = entry.getCode();
			// Advances are in font units; maxAdvance starts at -1, so the first glyph always sets
			// it.
			double advance = font.getAdvance( c );

			g.advance = advance;

			if( advance > fd.maxAdvance ) {
				fd.maxAdvance = advance;
			}

			Shape shape = font.getGlyphShape( c );

			// Fonts reported as upside down are mirrored with scale(1, -1) so that y points up, as
			// TrueType outlines expect.
			if( font.isUpsideDown() ) {
				/*flip the outline vertically*/
				AffineTransform inverter = new AffineTransform();
				inverter.scale( 1.0, -1.0 );
				shape = new Path2D.Double( shape, inverter );
			}

			// The copy keeps the source winding rule for either path type.
			GeneralPath outline = new GeneralPath();

			if( shape instanceof Path2D.Double ) {
				outline.setWindingRule( ((Path2D.Double)shape).getWindingRule() );
			}
			if( shape instanceof GeneralPath ) {
				outline.setWindingRule( ((GeneralPath)shape).getWindingRule() );
			}

			double[] coords = new double[6];

			// A move is deferred: MOVETO only records lastPos unless a subpath is still open, and
			// the first drawing segment emits the move. Example: M(0,0) M(10,10) L(20,20) becomes
			// moveTo(10,10) lineTo(20,20), and a move followed by nothing adds nothing.
			int segmentType;
			PathIterator pi = shape.getPathIterator( null );
			boolean bInPath = false;
			double[] lastPos = new double[2];
			lastPos[0] = 0;
			lastPos[1] = 0;

			while( !pi.isDone() ) {
				segmentType = pi.currentSegment( coords );

				switch( segmentType ) {
				case PathIterator.SEG_MOVETO:
					if( bInPath ) {
						outline.moveTo( coords[0], coords[1] );
					}
					lastPos[0] = coords[0];
					lastPos[1] = coords[1];
					break;
				case PathIterator.SEG_LINETO:
					if( !bInPath ) {
						outline.moveTo( lastPos[0], lastPos[1] );
					}
					bInPath = true;
					outline.lineTo( coords[0], coords[1] );
					lastPos[0] = coords[0];
					lastPos[1] = coords[1];
					break;
				case PathIterator.SEG_QUADTO:
					if( !bInPath ) {
						outline.moveTo( lastPos[0], lastPos[1] );
					}
					bInPath = true;
					outline.quadTo( coords[0], coords[1], coords[2], coords[3] );
					lastPos[0] = coords[2];
					lastPos[1] = coords[3];
					break;
				case PathIterator.SEG_CUBICTO:
					if( !bInPath ) {
						outline.moveTo( lastPos[0], lastPos[1] );
					}
					bInPath = true;
					outline.curveTo( coords[0], coords[1], coords[2], coords[3], coords[4], coords[5] );
					lastPos[0] = coords[4];
					lastPos[1] = coords[5];
					break;
				// A close after a bare move is dropped, because nothing was drawn to close.
				case PathIterator.SEG_CLOSE:
					if( bInPath ) {
						outline.closePath();
						bInPath = false;
					}
					break;
				}
				pi.next();                           
			}

			g.outline = outline;

			// Bearings come from the outline bounds: with advance 600 and x from 50 to 550, the
			// left bearing is 50 and the right bearing is 50.
			Rectangle2D bounds = g.outline.getBounds2D();
			g.leftBearing = bounds.getMinX();
			g.rightBearing = g.advance - bounds.getMaxX();                

			// The first outlined glyph (index 4) sets the font extremes and later glyphs widen
			// them; glyphs 0 to 3 never count. With no outlined glyph, the extremes stay 0 and
			// maxAdvance stays -1.
			if( index == 4 ) {
				fd.minX = bounds.getMinX();
				fd.maxX = bounds.getMaxX();
				fd.minY = bounds.getMinY();
				fd.maxY = bounds.getMaxY();
				fd.ascent = bounds.getMaxY();
				fd.descent = bounds.getMinY();
				fd.minLeftBearing = g.leftBearing;
				fd.minRightBearing = g.rightBearing;
			} else {
				if( bounds.getMinX() < fd.minX ) fd.minX = bounds.getMinX();
				if( bounds.getMaxX() > fd.maxX ) fd.maxX = bounds.getMaxX();
				if( bounds.getMinY() < fd.minY ) fd.minY = bounds.getMinY();
				if( bounds.getMaxY() > fd.maxY ) fd.maxY = bounds.getMaxY();
				if( bounds.getMaxY() > fd.ascent ) fd.ascent = bounds.getMaxY();
				if( bounds.getMinY() < fd.descent ) fd.descent = bounds.getMinY();
				if( g.leftBearing < fd.minLeftBearing ) fd.minLeftBearing = g.leftBearing;
				if( g.rightBearing < fd.minRightBearing ) fd.minRightBearing = g.rightBearing;
			}

			index++;                
		}

		/*
		 * Save "space ' ' " for use in OS/2 table.
		 */
		fd.spaceChar = ' ';

		/*
		 * Save the character of the glyph with the highest index.
		 */
		fd.lastChar = (char)fd.glyphs.get( fd.glyphs.lastKey() ).getUnicode();

		return fd;
	}

	/**
	 * Carries data between the table writers and fills up in stages: buildFontData sets glyphs and
	 * metrics, writeGlyfTable adds glyfLength and the point and contour maxima, and writeLocaTable
	 * adds locaFormat.
	 */
	public static class FontData {
		double unitsPerEm;
		char spaceChar;
		char lastChar;
		double maxAdvance = -1;
		double minX, maxX, minY, maxY;
		double ascent;
		double descent;
		double minLeftBearing;
		double minRightBearing;
		/**
		 * Keyed by glyph index; the TreeMap iterates in ascending index order, which keeps the
		 * glyf, loca and hmtx entries aligned glyph for glyph.
		 */
		TreeMap<Integer, Glyph> glyphs; 
		boolean isEmpty = false;   
		int glyfLength;
		FontHeaderTable.IndexToLocFormat locaFormat;
		int maxPoints = 0;
		int maxContours = 0;

		FontData() {}
	}

	/**
	 * A glyph slot in the built font; entry is null for the fixed glyphs 0 to 3, which use the
	 * unicode field instead.
	 */
	public static class Glyph {
		int glyphIndex = -1;
		GlyphEntry entry;
		char unicode;
		double advance = 0.0;
		double leftBearing = 0.0;
		double rightBearing = 0.0;
		Shape outline;
		/**
		 * Byte offset of this glyph's data in the glyf table; set by writeGlyfTable and read by
		 * writeLocaTable.
		 */
		int offset = 0;

		Glyph() {}

		/**
		 * Returns only the first char of the entry's string, so a multi-character glyph name from
		 * mode 1 maps by its first letter.
		 */
		public char getUnicode() {
			if( entry != null ) {
				return entry.getUnicode().charAt( 0 );
			}
			return unicode;
		}
	}

	/**
	 * Appends each glyph as a simple glyph to one growing buffer. A glyph with no outline or no
	 * points uses zero bytes, and its offset equals the next glyph's, which loca reads as an empty
	 * glyph.
	 */
	public static void writeGlyfTable(Font.Builder fontBuilder, GlyphFont font, FontData fontData) {
		/* Loop through the glyphs and create "simple glyphs".
	    * Composite glyphs are not used.
	    */
		GlyphTable.Builder glyfTable = (GlyphTable.Builder)fontBuilder.newTableBuilder(Tag.glyf);
		WritableFontData glyfData = WritableFontData.createWritableFontData( 0 );

		int nextGlyphPos = 0;
		double[] coords;
		int segmentType;               
		int flag;
		Point lastContourFirstPoint;

		for( Glyph g: fontData.glyphs.values() ) {
			PathIterator pi;
			ArrayList<SvgFontWriter.Point> shapePoints;
			ArrayList<Integer> pointAttrs;
			ArrayList<Integer> xCoords;
			ArrayList<Integer> yCoords;
			ArrayList<Integer> contourEnds;

			SvgFontWriter.Point p;
			SvgFontWriter.Point p3;
			SvgFontWriter.Point lastPoint;

			int nextParametricPos;
			int pointOffset;
			int nextRunPos;
			int xMin, xMax;
			int yMin, yMax;
			int previousX, previousY;
			int deltaX, deltaY;

			// The offset is set before any skip, so glyphs without data still get a valid loca
			// position.
			g.offset = nextGlyphPos;

			if( g.outline == null ) {
				/*no outline, e.g. the space glyph*/
				continue;
			} else if( font instanceof OutlineFont ) {
				pi = g.outline.getPathIterator( null );
			} else {                             
				/*break out bezier curves, we don't do that in the code*/
				pi = PathUtil.getPathIterator( g.outline );
			}
			
			shapePoints = new ArrayList<Point>();
			pointAttrs = new ArrayList<Integer>();
			xCoords = new ArrayList<Integer>();
			yCoords = new ArrayList<Integer>();
			contourEnds = new ArrayList<Integer>();

			coords = new double[8];
			// pointOffset is the index of the last point added, starting at -1 so the first point
			// is 0; its value at each close becomes that contour's end index.
			pointOffset = -1;
			lastContourFirstPoint = null;

			while( !pi.isDone() ) {
				segmentType = pi.currentSegment( coords );
				switch( segmentType ) {
				case PathIterator.SEG_MOVETO:
					p = new Point();
					// The int cast truncates toward zero: 12.9 becomes 12 and -3.7 becomes -3.
					p.xCoord = (int)coords[0];
					p.yCoord = (int)coords[1];
					p.onCurve = true;
					shapePoints.add( p );

					pointOffset++;
					lastContourFirstPoint = p;
					break;
				case PathIterator.SEG_LINETO:
					p = new Point();
					p.xCoord = (int)coords[0];
					p.yCoord = (int)coords[1];
					p.onCurve = true;
					shapePoints.add( p );

					pointOffset++;
					break;
				// A quadratic segment adds an off-curve control point, then an on-curve end point,
				// the same form TrueType uses for its curves.
				case PathIterator.SEG_QUADTO:
					p = new Point();
					p.xCoord = (int)coords[0];
					p.yCoord = (int)coords[1];
					p.onCurve = false;
					shapePoints.add( p );

					pointOffset++;

					p3 = new Point();
					p3.xCoord = (int)coords[2];
					p3.yCoord = (int)coords[3];
					p3.onCurve = true;
					shapePoints.add( p3 );

					pointOffset++;
					break;
				case PathIterator.SEG_CUBICTO:
					// The flattener starts from the previous point, so a cubic segment needs at
					// least one earlier point in the list.
					lastPoint = shapePoints.get( shapePoints.size() - 1 );
					
					List<Point> points = CurveFlattener.flatten( lastPoint, coords );
					shapePoints.addAll( points );
					pointOffset += points.size(); 
					
					break;
				case PathIterator.SEG_CLOSE:                                    
					// A close without an open contour is ignored. An end point equal to the
					// contour's start is removed because TrueType contours close on their own; a
					// contour that never closes is not added to contourEnds.
					if( lastContourFirstPoint == null )
						break;
					
					lastPoint = shapePoints.get( shapePoints.size() - 1 );

					if( lastPoint.xCoord == lastContourFirstPoint.xCoord &&
						lastPoint.yCoord == lastContourFirstPoint.yCoord ) {
						/*last point is already there*/
						shapePoints.remove( shapePoints.size() - 1 );
						pointOffset--;
					}

					lastContourFirstPoint = null;

					contourEnds.add( pointOffset );
					break;
				}
				pi.next();
			}

			// A glyph with no points writes no bytes, so the next glyph shares its offset.
			if( shapePoints.size() == 0 ) {
				continue;
			}

			if( shapePoints.size() > fontData.maxPoints )
				fontData.maxPoints = shapePoints.size();

/*
 *bitmask of flags:
 *
 *bit 0: on curve
 *bit 1: IF SET, x-short.
 *           IF CLEAR, (if bit 4 is CLEAR) THEN: next two bytes are the signed x-delta.
 *                     (if bit 4 is SET)   THEN: x-delta is zero
 *bit 2: IF SET, y-short.
 *           IF CLEAR, (if bit 5 is CLEAR) THEN: next two bytes are the signed y-delta.
 *                     (if bit 5 is SET)   THEN: y-delta is zero
 *bit 3: IF SET, Reapeat count.  Bit 0 is reapeated n times. Next byte is n.
 *bit 4: IF SET (& x-short is SET), THEN: x-delta is positive (x-short vector)
 *               (& x-short is CLEAR), THEN: x-delta is zero
 *bit 5: If SET (& y-short is SET), THEN: y-delta is positive (y-short vector)
 *               (& y-short is CLEAR), THEN: y-delta is zero
 *bit 6, 7: reserved, must be zero.
 */

			pointAttrs = new ArrayList<Integer>();
			xCoords = new ArrayList<Integer>();
			yCoords = new ArrayList<Integer>();

			// The first point is stored relative to (0,0) and each later point as a delta from the
			// one before. Delta 100 sets bits 1 and 4 and writes one byte; -100 sets bit 1 only
			// and writes byte 100; 300 sets neither and writes two bytes.
			boolean firstPoint = true;
			previousX = 0;
			previousY = 0;
			xMin = 0;
			xMax = 0;
			yMin = 0;
			yMax = 0;

			for( SvgFontWriter.Point point: shapePoints ) {
				if( firstPoint ) {
					firstPoint = false;
					// The first point's flag always starts with the on-curve bit, and its bounds
					// seed xMin to yMax, so the header box comes from the stored points.
					flag = 1;

					xMin = point.xCoord;
					xMax = point.xCoord;
					yMin = point.yCoord;
					yMax = point.yCoord;

					if( point.xCoord == 0 ) {
						flag |= (1 << 4);
					} else if( point.xCoord > 0 && point.xCoord < 256 ) {
						/*positive unsigned, or x-short*/
						flag |= (1 << 4);
						flag |= (1 << 1);
						xCoords.add( point.xCoord );
					} else if( point.xCoord < 0 && point.xCoord > -256 ) {
						/*negative x-short*/
						flag |= (1 << 1);
						xCoords.add( point.xCoord );
					} else {
						xCoords.add( point.xCoord );
					}

					if( point.yCoord == 0 ) {
						flag |= (1 << 5);
					} else if( point.yCoord >= 0 && point.yCoord < 256 ) {
						/*positive unsigned, or y-short*/
						flag |= (1 << 5);
						flag |= (1 << 2);
						yCoords.add( point.yCoord );
					} else if( point.yCoord < 0 && point.yCoord > -256 ) {
						/*negative y-short*/
						flag |= (1 << 2);
						yCoords.add( point.yCoord );
					} else {
						yCoords.add( point.yCoord );
					}
				} else {
					if( point.xCoord < xMin ) xMin = point.xCoord;
					if( point.xCoord > xMax ) xMax = point.xCoord;
					if( point.yCoord < yMin ) yMin = point.yCoord;
					if( point.yCoord > yMax ) yMax = point.yCoord;

					deltaX = point.xCoord - previousX;
					deltaY = point.yCoord - previousY;

					flag = 0;

					if( point.onCurve ) flag = flag | 1;

					if( deltaX == 0 ) {
						flag |= (1 << 4); /*x same as prev*/
					} else if( deltaX > 0 && deltaX < 256 ) {
						/*positive unsigned, or x-short*/
						flag |= (1 << 4);
						flag |= (1 << 1); /*deltaX is positive unsigned*/
						xCoords.add( deltaX );
					} else if( deltaX < 0 && deltaX > -256 ) {
						/*negative x-short*/
						flag |= (1 << 1); /*deltaX is 1byte signed*/
						xCoords.add( deltaX );
					} else {
						xCoords.add( deltaX );
					}

					if( deltaY == 0 ) {
						flag |= (1 << 5); /*y same as prev*/
					} else if( deltaY > 0 && deltaY < 256 ) {
						/*positive unsigned, or y-short*/
						flag |= (1 << 5);
						flag |= (1 << 2); /*positive*/
						yCoords.add( deltaY );
					} else if( deltaY < 0 && deltaY > -256 ) {
						/*negative y-short*/
						flag |= (1 << 2); /*signed*/
						yCoords.add( deltaY );
					} else {
						yCoords.add( deltaY );
					}
				}

				pointAttrs.add( flag );

				previousX = point.xCoord;
				previousY = point.yCoord;
			}

			/*run-length encode the flags*/
			ArrayList<Integer> flags = new ArrayList<Integer>();
			int bb; //binary byte

			int previousItem = pointAttrs.get( 0 );
			int reapting = 0;

			for( Iterator<Integer> itr = pointAttrs.iterator(); itr.hasNext(); ) {
				int item = (int)itr.next();

				if( item == previousItem ){
					reapting++;
				} else {
					if( reapting > 1 ) {
						bb = previousItem | (1 << 3);

						flags.add( bb ); /*data*/
						flags.add( reapting - 1 ); /*data*/
					} else if( reapting > 0 ) {
						for( int i = 0; i < reapting; i++ )
							flags.add( previousItem ); /*data*/
					}
					reapting = 1;
					previousItem = item;
				}
			}
			if( reapting > 1 ) {
				bb = previousItem | (1 << 3);

				flags.add( bb ); /*data*/
				flags.add( reapting - 1 ); /*data*/
			} else if( reapting == 1){
				flags.add( previousItem ); /*data*/
			}

			/*Here is where we really write the data out.*/

			/*write out 10 bytes*/
			WritableFontData bb10;

			// The glyph record starts with a contour count and a box (xMin, yMin, xMax, yMax),
			// then the contour end indices, a zero instruction length, the flags, the x bytes and
			// the y bytes.
			bb10 = glyfData.slice( nextGlyphPos );
			bb10.writeShort( 0, contourEnds.size() );
			bb10.writeShort( 2, xMin );
			bb10.writeShort( 4, yMin );
			bb10.writeShort( 6, xMax );
			bb10.writeShort( 8, yMax );

			/*write contour ends*/
			nextRunPos = 10;
			for( int ce: contourEnds ) {
				nextRunPos += bb10.writeUShort( nextRunPos, ce );
			}
			if( contourEnds.size() > fontData.maxContours )
				fontData.maxContours = contourEnds.size();

			/*Instructions*/
			nextRunPos += bb10.writeUShort( nextRunPos, 0 );

			/*flags*/
			nextParametricPos = nextRunPos;
			for( int ff: flags ) {
				nextParametricPos += bb10.writeByte( nextParametricPos, (byte)ff );
			}

			/*X-Coords*/
			for( int x: xCoords ) {
				// The size test matches the flag rules: a value within ±255 is written as one byte
				// of magnitude, its sign carried in bit 4 or 5; any other value is a signed 16-bit
				// short.
				if( x > -256 && x < 256 ) {
					nextParametricPos += bb10.writeByte( nextParametricPos, (byte)Math.abs( x ) );
				} else {
					nextParametricPos += bb10.writeShort( nextParametricPos, x );
				}
			}

			/*Y-Coords*/
			for( int y: yCoords ) {
				if( y > -256 && y < 256 ) {
					nextParametricPos += bb10.writeByte( nextParametricPos, (byte)Math.abs( y ) );
				} else {
					nextParametricPos += bb10.writeShort( nextParametricPos, y );
				}
			}

			/* pad the glyph to a multiple of 4 bytes
			*/
			while( bb10.length() % 4 != 0 ) {
				nextParametricPos += bb10.writeByte( nextParametricPos, (byte)0 );
			}

			nextGlyphPos += bb10.length();

			// Updated after each written glyph, so it ends as the total glyf size; it stays 0 if
			// no glyph wrote anything.
			fontData.glyfLength = nextGlyphPos;                
		}

		glyfTable.setData( glyfData );
	}


	/**
	 * One outline point in whole font units, with a flag marking whether it lies on the curve.
	 */
	public static class Point {
		int xCoord;
		int yCoord;
		boolean onCurve;
	}

	public static void writePostTable( Font.Builder fontBuilder, GlyphFont font, FontData fontData ) {
		/* Just write version 3.0, or we can write version 2.0 for names.
	    */

		WritableFontData pb = fontBuilder.newTableBuilder( Tag.post, ReadableFontData.createReadableFontData( new byte[32] ) ).data();

		int version = 0x00030000;

		// Version 3.0 stores no glyph names; the italic angle, underline metrics, fixed-pitch flag
		// and memory fields are all zero.
		pb.writeFixed( 0, version );
		pb.writeFixed( 4, 0 );
		pb.writeShort( 8, 0 );
		pb.writeShort( 10, 0 );
		pb.writeULong( 12, 0 );
		pb.writeULong( 16, 0L );
		pb.writeULong( 20, 0L );
		pb.writeULong( 24, 0L );
		pb.writeULong( 28, 0L );

		if( version == 0x00030000 ) return;

		pb.writeUShort( 32, fontData.glyphs.size() );
		int customGlyphCount = 0;
		int customGlyphIndex = 0;

		/* the glyph name indices follow the 34 byte header */
		int pos = 34;

		for( Glyph g: fontData.glyphs.values() ) {
			customGlyphIndex = g.glyphIndex;

			if( g.glyphIndex > 3 ) {
				/* 258-32767 are reserved for custom use.*/

				if( g.unicode < 0x0102 ) {
					//Use standard Macintosh names for characters below 258 decimal.
					customGlyphIndex = (g.unicode-32) + 3; /*adjusting: 32 is the offset of 'space' in the character range*/
				} else {
					customGlyphIndex = 0x0102 + customGlyphCount;
					customGlyphCount++;
				}
			}

			pos += pb.writeUShort( pos, customGlyphIndex );
		}

		String nameGen = "uni";

		/*write the strings*/
		for( Glyph g: fontData.glyphs.values() ) {
			if( g.glyphIndex > 3 && g.unicode >= 0x0102 ) {
				/*count and write the pascal strings*/
				String gName = nameGen + (String.format( "%04x", (int)g.unicode ));
				pos += pb.writeByte( pos, (byte)gName.length() );

				for( int np = 0; np < gName.length(); np++ ) {
					pos += pb.writeByte( pos, (byte)gName.charAt( np ) );
				}
			}
		}
	}

	/**
	 * Writes seven Windows, UCS-2, US-English name records; the family comes from
	 * font.getFamilyName, and the unique id, full name and PostScript name all use
	 * FontNames.getPostscriptName.
	 */
	public static void writeNameTable( Font.Builder fontBuilder, GlyphFont font, String fontName ) {
		String strToWrite = null;

		NameTable.Builder ms = (NameTable.Builder)fontBuilder.newTableBuilder( Tag.name );

		strToWrite = FontNames.getPostscriptName( font );

		ms.nameBuilder( Font.PlatformId.Windows.value(),
				Font.WindowsEncodingId.UnicodeUCS2.value(),
				NameTable.WindowsLanguageId.English_UnitedStates.value(),
				NameTable.NameId.CopyrightNotice.value() ).setName( "Copyright" );

		ms.nameBuilder( Font.PlatformId.Windows.value(),
				Font.WindowsEncodingId.UnicodeUCS2.value(),
				NameTable.WindowsLanguageId.English_UnitedStates.value(),
				NameTable.NameId.FontFamilyName.value() ).setName( font.getFamilyName() );

		ms.nameBuilder( Font.PlatformId.Windows.value(),
				Font.WindowsEncodingId.UnicodeUCS2.value(),
				NameTable.WindowsLanguageId.English_UnitedStates.value(),
				NameTable.NameId.FontSubfamilyName.value() ).setName( "Bold" );

		ms.nameBuilder( Font.PlatformId.Windows.value(),
				Font.WindowsEncodingId.UnicodeUCS2.value(),
				NameTable.WindowsLanguageId.English_UnitedStates.value(),
				NameTable.NameId.UniqueFontIdentifier.value() ).setName( strToWrite );

		ms.nameBuilder( Font.PlatformId.Windows.value(),
				Font.WindowsEncodingId.UnicodeUCS2.value(),
				NameTable.WindowsLanguageId.English_UnitedStates.value(),
				NameTable.NameId.FullFontName.value() ).setName( strToWrite );

		ms.nameBuilder( Font.PlatformId.Windows.value(),
				Font.WindowsEncodingId.UnicodeUCS2.value(),
				NameTable.WindowsLanguageId.English_UnitedStates.value(),
				NameTable.NameId.VersionString.value() ).setName( "Version 1.00" );

		ms.nameBuilder( Font.PlatformId.Windows.value(),
				Font.WindowsEncodingId.UnicodeUCS2.value(),
				NameTable.WindowsLanguageId.English_UnitedStates.value(),
				NameTable.NameId.PostscriptName.value() ).setName( strToWrite );
	}

	public static void writeDsigTable( Font.Builder fontBuilder, GlyphFont font ) {
		/*this is one of the optional tables; nothing is written.*/	
	}

	public static void writeGaspTable( Font.Builder fontBuilder, GlyphFont font ) {
	}

	public static void writeKerningTable( Font.Builder fontBuilder, GlyphFont font ){
		/*Another optional table, we're not doing this one now.*/
	}

	/*begin hmtx*/

	public static void writeHmtxTable( Font.Builder fontBuilder, FontData fontData ) {
		List<HorizontalMetricsTableBuilder.LongHorMetric> hMetrics = new ArrayList<HorizontalMetricsTableBuilder.LongHorMetric>();

		for( Glyph g: fontData.glyphs.values() ) {
			hMetrics.add( new HorizontalMetricsTableBuilder.LongHorMetric( (int)g.advance,
																		(int)g.leftBearing ) );

		}

		HorizontalMetricsTableBuilder hto = new HorizontalMetricsTableBuilder( fontBuilder, hMetrics );
		hto.build();
	}

	/**
	 * The cmap holds a single format 4 subtable under the Windows BMP id, version 0.
	 */
	public static void writeCmapSubtable( Font.Builder fontBuilder, GlyphFont font, FontData fontData ) {
		CMapTable.Builder cmapWriter;
		/* Right now we're using the "Format 4: Segment mapping to delta values" subtable.
		 */

		cmapWriter = (CMapTable.Builder)fontBuilder.newTableBuilder( Tag.cmap );
		cmapWriter.setVersion( 0 ); /*Version: default is 0*/
		buildFormat4Subtable( fontData, cmapWriter, CMapTable.CMapId.WINDOWS_BMP );
	}

	/**
	 * Maps each glyph's Unicode char to its glyph index for glyphs 3 and up. In the TreeMap, a
	 * later glyph with the same char overwrites the earlier one, so the highest index wins, and
	 * keys come out in ascending order as segments need.
	 */
	private static void buildFormat4Subtable( FontData fd,
																CMapTable.Builder cmapWriter,
																CMapTable.CMapId platformId ) {
		/*This implements Segment mapping to delta values*/
		int currentIndex;
		int delta;

		ArrayList<CMapFormat4.Builder.Segment> rangeList;
		CMapFormat4.Builder.Segment range;

		CMapFormat4.Builder subtable = (CMapFormat4.Builder)cmapWriter.newCMapBuilder( platformId,
																												CMap.CMapFormat.Format4 );
		subtable.setLanguage( 0 );

		TreeMap<Character, Integer> glyphMapDefs = new TreeMap<Character, Integer>();

		for( Glyph g: fd.glyphs.values() ) {
			if( g.glyphIndex < 3 ) /*skip the first standard glyphs*/
				continue;

			glyphMapDefs.put( g.getUnicode(), g.glyphIndex );
		}

		Character softHyphen = new Character( '\u00AD' );
		Character hyphen = new Character( '\u002D' );

		// Only when no real hyphen is mapped does the soft hyphen's glyph move to U+002D.
		if( glyphMapDefs.containsKey( softHyphen ) &&
			!glyphMapDefs.containsKey( hyphen ) ) {
			/*if we have the soft hyphen, but not the hyphen, write the soft hyphen's contents
			 * to the hyphen.
			 */
			int dd = glyphMapDefs.get( softHyphen );
			glyphMapDefs.remove( softHyphen );
			glyphMapDefs.put( hyphen, dd );
		}

		rangeList = new ArrayList<CMapFormat4.Builder.Segment>();

		range = null;

		// Adjacent code points with the same index-minus-code delta merge into one segment.
		// Example: 'A'(65) to 4 and 'B'(66) to 5 both have delta -61, giving segment 65 to 66;
		// 'D'(68) to 6 has delta -62 and starts a new segment.
		for( Character cp: glyphMapDefs.keySet() ) {
			currentIndex = cp.charValue();
			delta = glyphMapDefs.get( cp ) - currentIndex;

			if( range != null ) {
				if( delta == range.getIdDelta() && currentIndex == range.getEndCount() + 1 ) {
					/*our delta is consistant, absorb current glyph into range*/
					range.setEndCount( currentIndex );
				} else {
					/*this breaks our range*/
					rangeList.add( range );
					range = null;
				}
			}

			if( range == null ) {
				/*create starting range*/
				range = new CMapFormat4.Builder.Segment( currentIndex,
													 currentIndex,
													 delta,
													 0 ); /*0 because we always point to glyphs and don't cheat via IdRangeOffset.*/
			}
		}

		if( range != null ) rangeList.add( range );

		/*stick in terminator*/
		rangeList.add( new CMapFormat4.Builder.Segment( 0xFFFF,
				0xFFFF,
				1,
				0 ) );

		subtable.setSegments( rangeList );
		// The array is empty because every segment uses idRangeOffset 0 and maps by delta alone.
		subtable.setGlyphIdArray( new ArrayList<Integer>() );
	}

	/**
	 * Uses the short offset format while glyfLength is below 0xFFFF, otherwise the long one, and
	 * records the choice for writeHeadTable. The list has one offset per glyph plus the total
	 * length, so it has numGlyphs + 1 entries.
	 */
	public static void writeLocaTable( Font.Builder fontBuilder, FontData fontData ) {
		LocaTable.Builder locaTable;

		locaTable = (LocaTable.Builder)fontBuilder.newTableBuilder( Tag.loca );

		if( fontData.glyfLength < 0xffff ) {
			locaTable.setFormatVersion( FontHeaderTable.IndexToLocFormat.shortOffset );
			fontData.locaFormat = FontHeaderTable.IndexToLocFormat.shortOffset;
		} else {
			locaTable.setFormatVersion( FontHeaderTable.IndexToLocFormat.longOffset );
			fontData.locaFormat = FontHeaderTable.IndexToLocFormat.longOffset;
		}
		locaTable.setNumGlyphs( fontData.glyphs.size() );

		ArrayList<Integer> glyphList = new ArrayList<Integer>();

		/* Collect the glyph offsets, followed by the total glyf length.
	    */                
		for( Glyph g: fontData.glyphs.values() ) {
			glyphList.add( g.offset );
		}

		glyphList.add( fontData.glyfLength );

		locaTable.setLocaList( glyphList );
	}

	public static void writeHheaTable( Font.Builder fontBuilder, GlyphFont font, FontData fontData ) {
		HorizontalHeaderTable.Builder hheaData;

		// Ascender and descender come from the outline extremes, and the line gap is 9% of the em:
		// 1000 gives 90, 2048 gives 184. numberOfHMetrics equals the glyph count, matching the
		// full hmtx list.
		hheaData = (HorizontalHeaderTable.Builder)fontBuilder.newTableBuilder( Tag.hhea, ReadableFontData.createReadableFontData( new byte[36] ) );

		hheaData.setTableVersion( 0x00010000 ); /*version == 1.0*/
		hheaData.setAscender( (int)(fontData.maxY) );
		hheaData.setDescender( (int)(fontData.minY) );
		hheaData.setLineGap( (int)( (fontData.unitsPerEm * 0.09) ) ); /* LineGap is 9% of unit per EM*/
		hheaData.setAdvanceWidthMax( (int)fontData.maxAdvance );
		hheaData.setMinLeftSideBearing( (int)fontData.minLeftBearing );           
		hheaData.setMinRightSideBearing( (int)fontData.minRightBearing );           
		hheaData.setXMaxExtent( (int)fontData.maxX );          
		hheaData.setCaretSlopeRise( 1 );           
		hheaData.setCaretSlopeRun( 0 );           
		hheaData.setCaretOffset( 0 );
		hheaData.setMetricDataFormat( 0 );
		hheaData.setNumberOfHMetrics( fontData.glyphs.size() );    
	}

	public static void writeMaxpTable( Font.Builder fontBuilder, GlyphFont font, FontData fontData ) {
		MaximumProfileTable.Builder maxpData;

		// maxPoints and maxContours are read from fontData after writeGlyfTable has set them;
		// offset 22 (maxInstructionDefs) is written straight into the table bytes.
		maxpData = (MaximumProfileTable.Builder)fontBuilder.newTableBuilder( Tag.maxp, ReadableFontData.createReadableFontData( new byte[32] ) );

		maxpData.setTableVersion( 0x00010000 ); /*version == 1.0*/
		maxpData.setNumGlyphs( fontData.glyphs.size() );
		maxpData.maxPoints( fontData.maxPoints ); /* maximum points in a glyph */
		maxpData.setMaxContours( fontData.maxContours ); /* maximum contours in a glyph */
		maxpData.setMaxCompositePoints( 0 );
		maxpData.setMaxCompositeContours( 0 );
		maxpData.setMaxZones( 1 );
		maxpData.setMaxTwilightPoints( 0 );
		maxpData.setMaxStorage( 0 );
		maxpData.setMaxFunctionDefs( 0 ); 
		maxpData.data().writeUShort( 22, 0 ); /* maxInstructionDefs */   
		maxpData.setMaxStackElements( 0 );   
		maxpData.setMaxSizeOfInstructions( 0 );   
		maxpData.setMaxComponentElements( 0 );   
		maxpData.setMaxComponentDepth( 0 );    
	}

	public static void writeHeadTable( Font.Builder fontBuilder, GlyphFont font, FontData fontData ) {
		/* Write all data for element 'HEAD'.
	    */

		FontHeaderTable.Builder headData;

		// The head table is built over 54 zero bytes; the magic number is the fixed value the
		// format requires, and the checksum is cleared.
		headData = (FontHeaderTable.Builder)fontBuilder.newTableBuilder( Tag.head, ReadableFontData.createReadableFontData( new byte[54] ) );

		headData.setTableVersion( 1 << 16 );
		headData.setFontRevision( 1 << 16 );
		headData.setMagicNumber( 0x5f0f3cf5L );
		headData.clearFontChecksum();
		headData.setFlagsAsInt( 0x0B );
		headData.setUnitsPerEm( (int)fontData.unitsPerEm );

		// Milliseconds become seconds, and 2082844800 shifts Unix-epoch seconds onto the earlier
		// epoch that head dates count from.
		long now = Calendar.getInstance().getTimeInMillis();
		now = now/1000;
		now += 2082844800L;

		headData.setCreated( now );
		headData.setModified( now ); /*as good as any.*/

		// The bounding box uses the double outline bounds from buildFontData, truncated to int.
		headData.setXMin( (int)fontData.minX );
		headData.setYMin( (int)fontData.minY );
		headData.setXMax( (int)fontData.maxX );
		headData.setYMax( (int)fontData.maxY );

		headData.setMacStyleAsInt( 1 );

		headData.setLowestRecPPEM( 8 );

		headData.setFontDirectionHintAsInt( 2 );

		// locaFormat is null until writeLocaTable runs, so loca must be written before head.
		headData.setIndexToLocFormatAsInt( fontData.locaFormat.value() ); 

		headData.setGlyphdataFormat( 0 );
	}

	public static void writeOs2Table( Font.Builder fontBuilder, GlyphFont font, FontData fontData ) { /* Write all data for element 'OS/2'.
	    */

		OS2Table.Builder os2Marshaller;        
		int version;
		int typoAscender, typoDescender, typoLineGap, winAscender, winDescent;

		// Version 1 OS/2 data in an 86-byte buffer; most fields are constants, and only the
		// vertical metrics and the character indices come from fontData.
		os2Marshaller = (OS2Table.Builder)fontBuilder.newTableBuilder( Tag.OS_2, ReadableFontData.createReadableFontData( new byte[86] ) );

		version = 0x0001;
		os2Marshaller.setTableVersion( version );/*version 1*/

		os2Marshaller.setXAvgCharWidth( 586 );

		os2Marshaller.setUsWeightClass( 400 );

		os2Marshaller.setUsWidthClass( 5 );

		os2Marshaller.setFsType( 0 );

		os2Marshaller.setYSubscriptXSize( 650 );
		os2Marshaller.setYSubscriptYSize( 699 );
		os2Marshaller.setYSubscriptXOffset( 0x0000 );
		os2Marshaller.setYSubscriptYOffset( 0x0000 );
		os2Marshaller.setYSuperscriptXSize( 0x0000 );
		os2Marshaller.setYSuperscriptYSize( 0x0000 );
		os2Marshaller.setYSuperscriptXOffset( 0x0000 );
		os2Marshaller.setYSuperscriptYOffset( 0x0000 );
		os2Marshaller.setYStrikeoutSize( 10 );
		os2Marshaller.setYStrikeoutPosition( 300 );
		os2Marshaller.setSFamilyClass( 0x0000 );

		byte[] vendor = new byte[10];
		os2Marshaller.setPanose( vendor );

		os2Marshaller.setUlUnicodeRange1( 0xFFFFFFFFL );
		os2Marshaller.setUlUnicodeRange2( 0x00000000 );
		os2Marshaller.setUlUnicodeRange3( 0x00000000 );
		os2Marshaller.setUlUnicodeRange4( 0x00000000 );

		os2Marshaller.setAchVendId( new byte[] { 81, 80, 80, 65 } );

		os2Marshaller.setFsSelection( 0x0020 );
		// The first index is always the space; the last is the Unicode of the highest-index glyph,
		// as set in buildFontData.
		os2Marshaller.setUsFirstCharIndex( (int)fontData.spaceChar );
		os2Marshaller.setUsLastCharIndex( (int)fontData.lastChar );

		typoAscender = (int)(fontData.maxY);
		winAscender = (int)(fontData.maxY);

		typoLineGap = (int)( (fontData.unitsPerEm * 0.09) ); /*9% of the UPM*/
		typoDescender =  (int)(fontData.minY);

		// usWinDescent is unsigned, so the sign is flipped: minY -212.6 truncates to -212 and is
		// written as 212.
		winDescent = -1 * (int)(fontData.minY);

		os2Marshaller.setSTypoAscender( typoAscender );                      
		os2Marshaller.setSTypoDescender( typoDescender );                      
		os2Marshaller.setSTypoLineGap( typoLineGap );
		os2Marshaller.setUsWinAscent( winAscender );                      
		os2Marshaller.setUsWinDescent( winDescent );

		/*the rest of this is version-1 data and there for only written if we're marshalling version 1*/
		if( os2Marshaller.tableVersion() >= 1 ) {
			// With the table version set to 1, the code page ranges are written here as zero.
			os2Marshaller.setUlCodePageRange1( 0x00000000 );                       
			os2Marshaller.setUlCodePageRange2( 0x00000000 );                       

			if( os2Marshaller.tableVersion() >= 2 ) {
				os2Marshaller.setSxHeight( 393 );
				os2Marshaller.setSCapHeight( (int)(fontData.maxY) );
				os2Marshaller.setUsDefaultChar( 0 );
				os2Marshaller.setUsBreakChar( 32 );
				os2Marshaller.setUsMaxContext( 1 );
			}
		}
	}

	/**
	 * Builds a table under the gasp tag from four unsigned shorts, growing the writable data as it
	 * goes.
	 */
	public static void writeCmapEncodingTable( Font.Builder fontBuilder, GlyphFont font, FontData fontData ) {
		Table.Builder<? extends Table> cmapEncoder;

		WritableFontData buffer;

		int nextBytePos = 0;

		cmapEncoder = fontBuilder.newTableBuilder( Tag.gasp );

		/*write stuff*/
		buffer = WritableFontData.createWritableFontData( 0 );

		nextBytePos += buffer.writeUShort( nextBytePos, 0 );
		nextBytePos += buffer.writeUShort( nextBytePos, 1 );
		nextBytePos += buffer.writeUShort( nextBytePos, 0xFFFF );
		nextBytePos += buffer.writeUShort( nextBytePos, 2 );

		cmapEncoder.setData( buffer );
	}


	/**
	 * Builds a table under the GDEF tag from one 32-bit value followed by five zero shorts.
	 */
	public static void writeCmapIndexTable(Font.Builder fontBuilder, GlyphFont font, FontData fontData) {
		int BYTE_INCREMENT = 0, pos;

		Table.Builder<? extends Table> cmapEncoder;
		WritableFontData beCmap;

		cmapEncoder = fontBuilder.newTableBuilder( Tag.GDEF );

		beCmap = WritableFontData.createWritableFontData( 0 );

		BYTE_INCREMENT = 0;
		pos = BYTE_INCREMENT;

		pos += beCmap.writeULong( BYTE_INCREMENT, 0x00010002L );
		pos += beCmap.writeUShort(pos, 0x0000);
		pos += beCmap.writeUShort(pos, 0x0000);
		pos += beCmap.writeUShort(pos, 0x0000);
		pos += beCmap.writeUShort(pos, 0x0000);
		pos += beCmap.writeUShort(pos, 0x0000);

		cmapEncoder.setData( beCmap );
	}

}
