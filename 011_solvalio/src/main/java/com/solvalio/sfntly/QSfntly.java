/*
 * Loads TrueType and OpenType fonts from files or streams through the sfntly library, reads style,
 * name and metric values from their tables, and produces reduced copies as serialized bytes. Every
 * load, save and subset call goes through one FontFactory that is created on first use and then
 * shared. The three subsetting methods follow the same steps: choose a cmap from a preference
 * list, return the font unchanged when it lacks 'loca' or 'glyf', pick a glyph set, pass it to a
 * subsetter with a set of tables to drop, and build the result. rewriteFontWithSingleCmap chains
 * load, single-cmap subset and serialize. The metric getters rescale font units to 1000 units per
 * em from a unitsPerEm value the caller supplies, which getUnitsPerEm can provide.
 */
package com.solvalio.sfntly;

import com.solvalio.pdf.support.FontException;
import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.sfntly.table.core.CMap;
import com.google.typography.font.sfntly.table.core.CMapTable;
import com.google.typography.font.sfntly.table.core.FontHeaderTable;
import com.google.typography.font.sfntly.table.core.HorizontalHeaderTable;
import com.google.typography.font.sfntly.table.core.HorizontalMetricsTable;
import com.google.typography.font.sfntly.table.core.MaximumProfileTable;
import com.google.typography.font.sfntly.table.core.NameTable;
import com.google.typography.font.sfntly.table.core.OS2Table;
import com.google.typography.font.sfntly.table.core.PostScriptTable;
import com.google.typography.font.sfntly.table.truetype.CompositeGlyph;
import com.google.typography.font.sfntly.table.truetype.Glyph;
import com.google.typography.font.sfntly.table.truetype.GlyphTable;
import com.google.typography.font.sfntly.table.truetype.LocaTable;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class QSfntly
{
	/**
	 * Shared factory, left null until getFactory first needs it; the loaders, saveFontToStream and
	 * the subsetters all use this one instance.
	 */
	private static FontFactory fontFactory = null;

	/**
	 * Ordered cmap candidates for fonts detected as symbol fonts. The null entry must stay last:
	 * the selection loops break only on a real match, so on reaching null they add the table's
	 * first cmap and stop only because the array ends.
	 */
	private static CMapTable.CMapId symbolCmapIds[] = {
		CMapTable.CMapId.getInstance(3, 0),	// Prefer Windows-flavor symbol CMAP if it exists
		CMapTable.CMapId.getInstance(3, 1),	// Following that, Windows-flavor Unicode CMAP
		null,	// If neither of the above, use the first CMAP in table
		};
		
	/**
	 * Same scheme as symbolCmapIds with the two Windows ids swapped, so non-symbol fonts try the
	 * Unicode BMP cmap first.
	 */
	private static CMapTable.CMapId unicodeCmapIds[] = {
		CMapTable.CMapId.getInstance(3, 1),	// Prefer Windows-flavor Unicode CMAP
		CMapTable.CMapId.getInstance(3, 0),	// Following that, Windows-flavor symbol CMAP if it exists
		null,	// If neither of the above, use the first CMAP in table
		};		

	/**
	 * Load a font, subset it with a single CMAP and return the saved font bytes.
	 */
	public static byte[] rewriteFontWithSingleCmap( InputStream bis, Integer numSubfontIndex, Integer uCharEncoding )
		throws FontException
	{
		try
		{
			// Always takes the first font in the stream. bErrorWhenNotFound is true, so an empty
			// stream gives null here instead of an exception; the failure that null then causes in
			// subsetWithOneCmap is wrapped into FontException like every other error.
			Font f = loadFont( bis, 0, true );

			// Subsets down to one cmap and serializes in the same expression, so the caller gets
			// the bytes of the reduced font, never the loaded original.
			return saveFontToStream( subsetWithOneCmap( f, numSubfontIndex, uCharEncoding ) );
		}
		catch (Exception e)
		{
			throw new FontException( e );
		}
	}

	/**
	 * Opens the file, delegates to the stream overload, and always closes the stream. An
	 * IndexOutOfBoundsException from the load is printed and turned into a null result, while
	 * every other exception propagates.
	 */
	public static Font loadFont( String sFilePathFully, Integer iFontIndex, Boolean bErrorWhenNotFound )
			throws Exception
	{
		FileInputStream fis = new FileInputStream( sFilePathFully );

		Font retVal = null;

		try
		{
			retVal = loadFont( fis, iFontIndex, bErrorWhenNotFound );
		}
		catch (IndexOutOfBoundsException e)
		{
			// The print is the only trace of this failure; the null result gives no reason to the
			// caller.
			System.out.println( "Error in font load:  " + sFilePathFully );
		}
		finally
		{
			fis.close();
		}

		return retVal;
	}

	/**
	 * Picks one font from what the factory reads, which may be several fonts for a collection
	 * file. If bErrorWhenNotFound is true a missing font gives null; if it is false it throws.
	 */
	public static Font loadFont( InputStream fontStream, Integer iFontIndex, Boolean bErrorWhenNotFound )
		throws Exception
	{
		Font[] fonts = getFactory().loadFonts( fontStream );
		Font ft = null;

		// No fonts read at all. With bErrorWhenNotFound true the method returns null, otherwise it
		// throws.
		if ( fonts.length == 0 )
		{
			if (bErrorWhenNotFound)
				return null;

			throw new Exception( "Could not load FilePath as TrueType font." );
		}

		// -1 selects the first font. An index at or past the end is handled by the flag as above.
		// Any other negative value reaches the array access and throws
		// ArrayIndexOutOfBoundsException, which the file-path overload catches.
		if (iFontIndex != -1)
		{
			if (iFontIndex >= fonts.length)
			{
				if (bErrorWhenNotFound)
					return null;
				else
					throw new Exception( "FontIndex not found in loaded font." );
			}

			ft = fonts[iFontIndex];
		}
		else
			ft = fonts[0];

		return ft;
	}


	/**
	 * Returns every font in the file, for example each face of a collection, or null when none
	 * could be read. The stream is closed in the finally block on every path.
	 */
	public static Font[] loadFontColl( String sFilePathFully )
			throws Exception
	{
		FileInputStream fis = new FileInputStream( sFilePathFully );

		try
		{
			Font[] fonts = getFactory().loadFonts( fis );

			if (fonts.length == 0)
				return null;

			return fonts;
		}
		finally
		{
			fis.close();
		}
	}


	/**
	 * Serializes into an in-memory buffer and returns its bytes. The argument must be an sfntly
	 * Font, or the cast throws ClassCastException.
	 */
	public static byte[] saveFontToStream( Object oFont )
			throws IOException
	{
		Font font = (Font) oFont;
		
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		getFactory().serializeFont( font, fos );
		return fos.toByteArray();
	}


	

	/**
	 * Lazy initialisation: the factory is created the first time it is needed and the same
	 * instance is returned after that.
	 */
	private static FontFactory getFactory()
	{
		if (fontFactory == null)
			fontFactory = FontFactory.getInstance();

		return fontFactory;
	}

	/**
	 * Builds a character-to-glyph map from the first cmap found among the Windows and Unicode
	 * platform ids tried below. It throws when the font has no cmap table or none of those ids is
	 * present.
	 */
	public static Map<Character, Integer>  getUnicodeCMapTable( Object oFont )
			throws Exception
	{
		Font font = (Font) oFont;
		CMap cmap;

		CMapTable cmaps = (CMapTable) font.getTable( Tag.cmap );
		if (cmaps == null)
			throw new Exception( "Font doesn't contain 'cmap' table." );

		// Tried in this order, and the first id that exists wins: Windows BMP, Windows UCS-4,
		// Windows symbol, Unicode 2.0 BMP, Unicode 1.1, Unicode 2.0, ISO 10646.
		cmap = cmaps.cmap( CMapTable.CMapId.WINDOWS_BMP );

		if (cmap == null)
			cmap = cmaps.cmap( CMapTable.CMapId.getInstance( Font.PlatformId.Windows.value(), Font.WindowsEncodingId.UnicodeUCS4.value() ) );

		if (cmap == null)
			cmap = cmaps.cmap( CMapTable.CMapId.getInstance( Font.PlatformId.Windows.value(), Font.WindowsEncodingId.Symbol.value() ) );

		if (cmap == null)
			cmap = cmaps.cmap( CMapTable.CMapId.getInstance( Font.PlatformId.Unicode.value(), Font.UnicodeEncodingId.Unicode2_0_BMP.value() ) );

		if (cmap == null)
			cmap = cmaps.cmap( CMapTable.CMapId.getInstance( Font.PlatformId.Unicode.value(), Font.UnicodeEncodingId.Unicode1_1.value() ) );

		if (cmap == null)
			cmap = cmaps.cmap( CMapTable.CMapId.getInstance( Font.PlatformId.Unicode.value(), Font.UnicodeEncodingId.Unicode2_0.value() ) );

		if (cmap == null)
			cmap = cmaps.cmap( CMapTable.CMapId.getInstance( Font.PlatformId.Unicode.value(), Font.UnicodeEncodingId.ISO10646.value() ) );

		if (cmap == null)
			throw new Exception( "\tCould not find Unicode 'cmap' table in font." );

		Map<Character, Integer> cmapTbl = new HashMap<Character, Integer>();
		// Iterating a CMap yields its mapped code points. Entries that map to glyph 0 are skipped,
		// so only characters with a real glyph end up in the table.
		for (int n : cmap)
		{
			int glyphId = cmap.glyphId( n );
			if (glyphId == 0)
				continue;

			cmapTbl.put( new Character( (char) n), glyphId );
		}

		return cmapTbl;
	}



	/**
	 * Subsets to the glyphs that GlyphCoverage finds for the given characters, then can strip
	 * hinting in a second pass. A null subFontCMAP skips the subset pass, leaving only the
	 * optional hint strip. Non-TrueType fonts are returned untouched.
	 */
	public static Font subsetFont( Object oFont, Boolean dropHinting, Set<Character> subFontCMAP )
			throws IOException
	{
		Font font = (Font) oFont;
		Font ft = font;

		FontFactory factory = getFactory();
		GlyphTable glyf;
		LocaTable loca;
		ArrayList<CMapTable.CMapId> cmapIds = null;
		int n;
		boolean bIsASymbolFont = false;

		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );
		// A first PANOSE byte (family kind) of 5 marks a symbol font, which switches the cmap
		// preference list below.
		if (os2 != null && os2.panose()[0] == 5)
		{
		// This is a symbol font (Windows sub-platform)
			bIsASymbolFont = true;
		}

		CMapTable cmap = (CMapTable) font.getTable( Tag.cmap );

		cmapIds = new ArrayList<CMapTable.CMapId>();

		// The loop stops at the first candidate id the table contains. Example: for a non-symbol
		// font that has only a (3,0) cmap, (3,1) is not found, (3,0) matches, and cmapIds becomes
		// [(3,0)]. If neither matches, the null entry adds the first cmap's id.
		if (bIsASymbolFont)
		{
		// Need to find the SYMBOL CMAP
			for (int i = 0; i < symbolCmapIds.length; i++)
			{
				CMapTable.CMapId cmId = symbolCmapIds[i];
				if (cmId == null)
		// Just use first
					cmapIds.add( cmap.cmap( 0 ).cmapId() );
				else
				{
					n = cmap.getCmapIndex( cmId );
					if (n >= 0)
					{
						cmapIds.add( cmId );
						break;
					}
				}
			}
		}
		else
		{
		// Not a symbol font
			for (int i = 0; i < unicodeCmapIds.length; i++)
			{
				CMapTable.CMapId cmId = unicodeCmapIds[i];
				if (cmId == null)
					cmapIds.add( cmap.cmap( 0 ).cmapId() );
				else
				{
					n = cmap.getCmapIndex( cmId );
					if (n >= 0)
					{
						cmapIds.add( cmId );
						break;
					}
				}
			}
		}

		loca = (LocaTable) font.getTable( Tag.loca );
		glyf = (GlyphTable) font.getTable( Tag.glyf );

		// Without 'loca' and 'glyf' there are no TrueType outlines to subset, so the method
		// returns the input font as is.
		if ( loca == null || glyf == null)
		{
			System.out.println( "subsetFont() - only works for TrueType curve fonts." );
			return ft;
		}

		if (subFontCMAP != null)
		{
			Subsetter subsetter = new RenumberingSubsetter( ft, factory );

			// Add CMAPs
			subsetter.setCMaps(cmapIds, 1);
			// The characters are joined into one string because GlyphCoverage takes text; a Set
			// gives no fixed order, but the order has no effect on which glyphs are collected.
			String sGIDList = "";
			for (Character c : subFontCMAP)
				sGIDList += c.charValue();

			// glyphs for the requested characters
			List<Integer> glyphsList = GlyphCoverage.getGlyphCoverage(font, sGIDList);
			// The glyph list from GlyphCoverage decides which outlines survive.
			subsetter.setGlyphs(glyphsList);

			// Tables in this set are dropped from the subset: names, PostScript data, OpenType
			// layout, kerning, vertical metrics, device and bitmap tables.
			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(Tag.name);
			tableTags.add(Tag.post);
			tableTags.add(Tag.GDEF);
			tableTags.add(Tag.DSIG);

			tableTags.add(Tag.GPOS);
			tableTags.add(Tag.GSUB);
			tableTags.add(Tag.kern);
			tableTags.add(Tag.vmtx);
			tableTags.add(Tag.LTSH);
			tableTags.add(Tag.VDMX);
			tableTags.add(Tag.vhea);
			tableTags.add(Tag.EBDT);
			tableTags.add(Tag.EBLC);
			tableTags.add(Tag.hdmx);
			tableTags.add(Tag.EBSC);
			// 'mort' and 'morx' are built from their four-byte names with Tag.intValue.
			tableTags.add(Tag.intValue(new byte[] {'m', 'o', 'r', 't'}));
			tableTags.add(Tag.intValue(new byte[] {'m', 'o', 'r', 'x'}));

			subsetter.setRemoveTables(tableTags);

			ft = subsetter.subset().build();
		}

		// The second pass runs on the result of the first, or on the original when no subset was
		// made. It drops the hinting programs and control values, plus hdmx, VDMX, LTSH and DSIG.
		if (dropHinting)
		{
		// Drop the hinting
			Subsetter subsetter = new HintStripper(ft, factory);

			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(Tag.fpgm);
			tableTags.add(Tag.prep);
			tableTags.add(Tag.cvt);
			
			tableTags.add(Tag.hdmx);
			
			tableTags.add(Tag.VDMX);
			tableTags.add(Tag.LTSH);
			tableTags.add(Tag.DSIG);

			subsetter.setRemoveTables(tableTags);
			ft = subsetter.subset().build();
		}

		return ft;
	}	

	/**
	 * Subsets to an explicit set of glyph ids after closing it over composite-glyph components.
	 * The caller's set is modified in place: it also receives glyph 0 and every component found,
	 * so it reflects the full kept set when the method returns.
	 */
	public static Font subsetFontAndAddRequiredGIDs( Object oFont, Boolean dropHinting, Set<Integer> requiredGIDsWithClosure )
			throws IOException
	{
		Font font = (Font) oFont;
		Font ft = font;

		FontFactory factory = getFactory();
		GlyphTable glyf;
		LocaTable loca;
		ArrayList<CMapTable.CMapId> cmapIds = null;
		int n;
		boolean bIsASymbolFont = false;

		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );
		if (os2 != null && os2.panose()[0] == 5)
		{
		// This is a symbol font (Windows sub-platform)
			bIsASymbolFont = true;
		}

		CMapTable cmap = (CMapTable) font.getTable( Tag.cmap );

		cmapIds = new ArrayList<CMapTable.CMapId>();

		if (bIsASymbolFont)
		{
		// Need to find the SYMBOL CMAP
			for (int i = 0; i < symbolCmapIds.length; i++)
			{
				CMapTable.CMapId cmId = symbolCmapIds[i];
				if (cmId == null)
		// Just use first
					cmapIds.add( cmap.cmap( 0 ).cmapId() );
				else
				{
					n = cmap.getCmapIndex( cmId );
					if (n >= 0)
					{
						cmapIds.add( cmId );
						break;
					}
				}
			}
		}
		else
		{
		// Not a symbol font
			for (int i = 0; i < unicodeCmapIds.length; i++)
			{
				CMapTable.CMapId cmId = unicodeCmapIds[i];
				if (cmId == null)
					cmapIds.add( cmap.cmap( 0 ).cmapId() );
				else
				{
					n = cmap.getCmapIndex( cmId );
					if (n >= 0)
					{
						cmapIds.add( cmId );
						break;
					}
				}
			}
		}

		loca = (LocaTable) font.getTable( Tag.loca );
		glyf = (GlyphTable) font.getTable( Tag.glyf );

		if ( loca == null || glyf == null)
		{
			System.out.println( "subsetFont() - only works for TrueType curve fonts." );
			return ft;
		}

		// Expand the gid list with the components of composite glyphs
		
		requiredGIDsWithClosure.add(0);		// Always keep glyph 0
		// Breadth-first walk that starts from every requested id. Example: if glyph 10 is built
		// from 3 and 7, and 7 is built from 4, the set {10} grows to {0, 10, 3, 7, 4}.
		Deque<Integer> composersToExplore = new ArrayDeque<Integer>(requiredGIDsWithClosure);
		
		// Iterate until fully closed over
		while (!composersToExplore.isEmpty())
		{
			int curGlyph = composersToExplore.remove();

			// The glyph's byte range comes from 'loca'; 'glyf' parses it, and a composite is
			// recognised by the class it returns.
			int glyphLength = loca.glyphLength(curGlyph);
			int offset = loca.glyphOffset(curGlyph);
			Glyph glyphObj = glyf.glyph(offset, glyphLength);

			// Composite glyph: add its component glyphs if needed
			if (glyphObj instanceof CompositeGlyph)
			{
				CompositeGlyph compositeGlyph = (CompositeGlyph) glyphObj;
				
				for (int iCurComponent = 0; iCurComponent < compositeGlyph.numGlyphs(); iCurComponent++)
				{
					Integer componentGID = compositeGlyph.glyphIndex(iCurComponent);
					// A component is queued only the first time it is seen. Each id is therefore
					// explored at most once, and the loop ends even if composites refer to each
					// other.
					if (!requiredGIDsWithClosure.contains(componentGID))
					{
						requiredGIDsWithClosure.add(componentGID);
						composersToExplore.add(componentGID);
					}
				}
			}
		}

		
		{
		// Now subset it out
			Subsetter subsetter = new RenumberingSubsetter(ft, factory);

			// Add CMAPs
			subsetter.setCMaps(cmapIds, 1);
			
			// Sorted ascending, so for the example above the subsetter receives [0, 3, 4, 7, 10].
			List<Integer> gidList = new ArrayList<Integer>(requiredGIDsWithClosure);
			Collections.sort(gidList);
			subsetter.setGlyphs(gidList);
						
			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(Tag.name);
			tableTags.add(Tag.post);
			tableTags.add(Tag.GDEF);
			tableTags.add(Tag.DSIG);

			tableTags.add(Tag.GPOS);
			tableTags.add(Tag.GSUB);
			tableTags.add(Tag.kern);
			tableTags.add(Tag.vmtx);
			tableTags.add(Tag.LTSH);
			tableTags.add(Tag.VDMX);
			tableTags.add(Tag.vhea);
			tableTags.add(Tag.EBDT);
			tableTags.add(Tag.EBLC);
			tableTags.add(Tag.hdmx);
			tableTags.add(Tag.EBSC);
			tableTags.add(Tag.intValue(new byte[] {'m', 'o', 'r', 't'}));
			tableTags.add(Tag.intValue(new byte[] {'m', 'o', 'r', 'x'}));

			subsetter.setRemoveTables(tableTags);
			ft = subsetter.subset().build();
		}

		if (dropHinting)
		{
		// Drop the hinting
			Subsetter subsetter = new HintStripper(ft, factory);

			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(Tag.fpgm);
			tableTags.add(Tag.prep);
			tableTags.add(Tag.cvt);
			
			tableTags.add(Tag.hdmx);
			
			tableTags.add(Tag.VDMX);
			tableTags.add(Tag.LTSH);
			tableTags.add(Tag.DSIG);

			subsetter.setRemoveTables(tableTags);
			ft = subsetter.subset().build();
		}

		return ft;	
	}	
	
	/**
	 * Keeps one cmap and the glyphs its characters reach. The Windows symbol cmap (3,0) wins
	 * whenever it exists. Otherwise the caller's pair is tried, and failing that the first cmap in
	 * the table is used. Throws RuntimeException when the table has no cmaps.
	 */
	public static Font subsetWithOneCmap( Object oFont, Integer numSubfontIndex, Integer uCharEncoding )
		throws IOException
	{
		Font font = (Font) oFont;
		Font ft = font;

		FontFactory factory = getFactory();
		GlyphTable glyf;
		LocaTable loca;
		int n;

		CMapTable cmap = (CMapTable) font.getTable( Tag.cmap );

		if (cmap.numCMaps() <= 0)
			throw new RuntimeException( "font has no cmaps, can't use it" );

		// Prefer the Windows symbol CMAP, then the requested one, else the first
		CMapTable.CMapId cmapId = CMapTable.CMapId.getInstance(3, 0);

		n = cmap.getCmapIndex( cmapId );
		if (n < 0)
		{
			// numSubfontIndex is used as the cmap platform id and uCharEncoding as the encoding id
			// of the requested pair.
			cmapId = CMapTable.CMapId.getInstance(numSubfontIndex, uCharEncoding);

			n = cmap.getCmapIndex( cmapId );
			if (n < 0)
			{
				// Index and id are both reset so that curCmap and the id passed to setCMaps name
				// the same first cmap.
				n = 0;
				cmapId = cmap.cmap( 0 ).cmapId();
			}
		}

		CMap curCmap = cmap.cmap( n );

		loca = (LocaTable) font.getTable( Tag.loca );
		glyf = (GlyphTable) font.getTable( Tag.glyf );

		if ( loca == null || glyf == null)
		{
			System.out.println( "subsetFont() - only works for TrueType curve fonts." );
			return ft;
		}
		
		{
		// Now subset it out
			Subsetter subsetter = new CMapSubsetter( ft, factory );

			// Add CMAPs
			subsetter.setCMaps( Collections.singletonList(cmapId), 1);

			Set<Integer> glyphsList = new HashSet<Integer>();
			StringBuilder sUseThisCMAP = new StringBuilder();
			// Every code point in the chosen cmap is appended as a char, so the coverage text
			// covers the whole cmap.
			for (int cdPt : curCmap )
			{
				sUseThisCMAP.append( (char) cdPt );

				int gid = curCmap.glyphId( cdPt );
				glyphsList.add( new Integer( gid ) );
			}

			// This overload receives curCmap, so characters are resolved through the selected
			// cmap.
			List<Integer> codeGlyphList = GlyphCoverage.getGlyphCoverage(font, sUseThisCMAP.toString(), curCmap);

			ArrayList<Integer> sortedGlyphs = new ArrayList<Integer>( glyphsList );
			Collections.sort( sortedGlyphs );

			// The glyph ids from GlyphCoverage are what the subsetter keeps.
			subsetter.setGlyphs(codeGlyphList);


			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(Tag.name);
			tableTags.add(Tag.post);
			tableTags.add(Tag.GDEF);
			tableTags.add(Tag.DSIG);

			tableTags.add(Tag.GPOS);
			tableTags.add(Tag.GSUB);
			tableTags.add(Tag.kern);
			tableTags.add(Tag.vmtx);
			tableTags.add(Tag.LTSH);
			tableTags.add(Tag.VDMX);
			tableTags.add(Tag.vhea);
			tableTags.add(Tag.EBDT);
			tableTags.add(Tag.EBLC);
			tableTags.add(Tag.hdmx);
			tableTags.add(Tag.EBSC);
			tableTags.add(Tag.intValue(new byte[] {'m', 'o', 'r', 't'}));
			tableTags.add(Tag.intValue(new byte[] {'m', 'o', 'r', 'x'}));

			subsetter.setRemoveTables(tableTags);


			ft = subsetter.subset().build();
		}


		return ft;
	}

	/**
	 * Returns true whenever a 'head' table exists and false otherwise. No other table is
	 * inspected.
	 */
	public static Boolean isOutlineFont( Object oFont )
	{
		Font font = (Font) oFont;
		FontHeaderTable head = (FontHeaderTable) font.getTable( Tag.head );

		// No 'head' table
		if (head == null)
			return false;

		return true;
	}

	/**
	 * Glyph count from 'maxp'. Throws when that table is absent.
	 */
	public static Integer getNumGlyphs( Object oFont )
			throws Exception
	{
		Font font = (Font) oFont;
		MaximumProfileTable maxp = (MaximumProfileTable) font.getTable( Tag.maxp );

		if (maxp == null)
			throw new Exception( "Font missing 'maxp' table" );

		return maxp.numGlyphs();
	}


	/**
	 * Reads the italic bit of the 'head' macStyle field. This method and isBold read 'head' with
	 * no null check.
	 */
	public static Boolean isItalic( Object oFont )
	{
		Font font = (Font) oFont;
		FontHeaderTable head = (FontHeaderTable) font.getTable( Tag.head );

		return head.macStyle().contains( FontHeaderTable.MacStyle.Italic );
	}

	public static Boolean isBold( Object oFont )
	{
		Font font = (Font) oFont;
		FontHeaderTable head = (FontHeaderTable) font.getTable( Tag.head );

		return head.macStyle().contains( FontHeaderTable.MacStyle.Bold );
	}

	/**
	 * Returns the OS/2 fsType value as an int, or 0 when the font has no OS/2 table.
	 */
	public static Integer getEmbedFlags( Object oFont )
	{
		Font font = (Font) oFont;
		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );

		if (os2 != null)
			return os2.fsTypeAsInt();

		return 0;
	}

	/**
	 * Maps the JVM default locale to a Windows name-table language id, so the name getters can
	 * prefer entries in the user's language. Unknown countries fall back to the language's main
	 * region and unknown languages to US English.
	 */
	private static int getLocaleLanguageId()
	{
		int iLangID = 0;
		String sCountry = Locale.getDefault().getCountry();
		String sLanguage = Locale.getDefault().getLanguage();

		// Example: a default locale of de_AT takes the German branch, matches neither Germany nor
		// "CH", and returns German_Germany.
		if (sLanguage.equals( Locale.ENGLISH.getLanguage() ))
		{
			if (sCountry.equals( Locale.US.getCountry() ))
				iLangID = NameTable.WindowsLanguageId.English_UnitedStates.value();
			else if (sCountry.equals( Locale.UK.getCountry() ))
				iLangID = NameTable.WindowsLanguageId.English_UnitedKingdom.value();
			else if (sCountry.equals( Locale.CANADA.getCountry() ))
				iLangID = NameTable.WindowsLanguageId.English_Canada.value();
			else
				iLangID = NameTable.WindowsLanguageId.English_UnitedStates.value();
		}
		else if (sLanguage.equals( Locale.CHINESE.getLanguage() ))
		{
			if (sCountry.equals( Locale.CHINA.getCountry() ))
				iLangID = NameTable.WindowsLanguageId.Chinese_PeoplesRepublicOfChina.value();
			else if (sCountry.equals( Locale.TAIWAN.getCountry() ))
				iLangID = NameTable.WindowsLanguageId.Chinese_Taiwan.value();
			else if (sCountry.equals( Locale.PRC.getCountry() ))
				iLangID = NameTable.WindowsLanguageId.Chinese_PeoplesRepublicOfChina.value();
			else
				// Default to PRC
				iLangID = NameTable.WindowsLanguageId.Chinese_PeoplesRepublicOfChina.value();
		}
		else if (sLanguage.equals( Locale.FRENCH.getLanguage() ))
		{
			if (sCountry.equals( Locale.CANADA.getCountry() ))
				iLangID = NameTable.WindowsLanguageId.French_Canada.value();
			else if (sCountry.equals( Locale.FRANCE.getCountry() ))
				iLangID = NameTable.WindowsLanguageId.French_France.value();
			else if (sCountry.equals( "CH" ))
				iLangID = NameTable.WindowsLanguageId.French_Switzerland.value();
			else
				iLangID = NameTable.WindowsLanguageId.French_France.value();
		}

		else if (sLanguage.equals( Locale.GERMAN.getLanguage() ))
		{
			if (sCountry.equals( Locale.GERMANY.getCountry() ))
				iLangID = NameTable.WindowsLanguageId.German_Germany.value();
			else if (sCountry.equals( "CH" ))
				iLangID = NameTable.WindowsLanguageId.German_Switzerland.value();
			else
				iLangID = NameTable.WindowsLanguageId.German_Germany.value();
		}
		else if (sLanguage.equals( Locale.ITALIAN.getLanguage() ))
		{
			if (sCountry.equals( Locale.ITALY.getCountry() ))
				iLangID = NameTable.WindowsLanguageId.Italian_Italy.value();
			else if (sCountry.equals( "CH" ))
				iLangID = NameTable.WindowsLanguageId.Italian_Switzerland.value();
			else
				iLangID = NameTable.WindowsLanguageId.Italian_Italy.value();
		}

		else if (sLanguage.equals( Locale.JAPANESE.getLanguage() ))
			iLangID = NameTable.WindowsLanguageId.Japanese_Japan.value();
		else if (sLanguage.equals( Locale.KOREAN.getLanguage() ))
			iLangID = NameTable.WindowsLanguageId.Korean_Korea.value();
		else
			iLangID = NameTable.WindowsLanguageId.English_UnitedStates.value();

		return iLangID;
	}


	//------------------------------------------------------------------------------------

	/**
	 * Get the full font name from the font, preferring an entry in the
	 * current locale's language, else the first one found.
	 * 
	 * @return the full font name, or null if none is found
	 * @throws Exception 
	 */
	public static String getFullName( Object oFont, Boolean bErrorWhenNotFound )
			throws Exception
	{
		Font font = (Font) oFont;
		NameTable name = (NameTable) font.getTable( Tag.name );

		// With bErrorWhenNotFound true a missing 'name' table gives null; otherwise it throws.
		if (name == null)
			if (bErrorWhenNotFound)
				return null;
			else
				throw new Exception( "Font doesn't have 'name' table." );

		String nameFound = null;
		boolean foundLocale = false;

		int iLangID = getLocaleLanguageId();
		
		// Scans every entry. The first non-null full name is the fallback; the first one whose
		// language id matches the locale replaces it, and later matches are ignored because
		// foundLocale is then set.
		for (NameTable.NameEntry nameItem : name)
		{
			NameTable.NameId nameID = NameTable.NameId.valueOf(nameItem.nameId());

			if (nameID != NameTable.NameId.FullFontName)
				continue;

			String newNameFound = nameItem.name();
			if (newNameFound == null)
				continue;

			// Grab first as fallback
			if (nameFound == null)
				nameFound = newNameFound;

			// Favor current locale
			if (!foundLocale)
			{
				// The language id is compared as is, with no check of the entry's platform.
				int iThisNameLangID = nameItem.languageId();

				if (iThisNameLangID == iLangID)
				{
					foundLocale = true;
					nameFound = newNameFound;
				}
			}

			// Can't break when found -- may be getting multiple languages, and we may only want one particular language!
		}

		return nameFound;
	}

	/**
	 * Get the font family name from the font, preferring an entry in the
	 * current locale's language, else the first one found.
	 * 
	 * @return the family name, or null if none is found
	 * @throws Exception 
	 */
	public static String getFamilyName( Object oFont, Boolean bErrorWhenNotFound )
			throws Exception
	{
		Font font = (Font) oFont;
		NameTable name = (NameTable) font.getTable( Tag.name );

		// A missing 'name' table gives null or throws, as in getFullName.
		if (name == null)
		{
			if (bErrorWhenNotFound)
				return null;
			else
				throw new Exception( "Font doesn't have 'name' table." );
		}

		String nameFound = null;
		boolean foundLocale = false;
		int iLangID = getLocaleLanguageId();

		// Same selection rule as getFullName, applied to family-name entries.
		for (NameTable.NameEntry nameItem : name)
		{
			NameTable.NameId nameID = NameTable.NameId.valueOf(nameItem.nameId());

			if (nameID != NameTable.NameId.FontFamilyName)
				continue;

			String newNameFound = nameItem.name();
			if (newNameFound == null)
				continue;

			// Grab first as fallback
			if (nameFound == null)
				nameFound = newNameFound;

			// Favor current locale
			if (!foundLocale)
			{
				int iThisNameLangID = nameItem.languageId();

				if (iThisNameLangID == iLangID)
				{
					foundLocale = true;
					nameFound = newNameFound;
				}
			}

			// Can't break when found -- may be getting multiple languages, and we may only want one particular language!
		}

		return nameFound;
	}

	/**
	 * Get the Postscript name from the font, preferring an entry in the
	 * current locale's language, else the first one found.
	 * 
	 * @return the Postscript name, or null if none is found
	 * @throws Exception 
	 */
	public static String getPSName( Object oFont, Boolean bErrorWhenNotFound )
			throws Exception
	{
		Font font = (Font) oFont;
		NameTable name = (NameTable) font.getTable( Tag.name );

		if (name == null)
			if (bErrorWhenNotFound)
				return null;
			else
				throw new Exception( "Font doesn't have 'name' table." );

		String nameFound = null;
		boolean foundLocale = false;

		int iLangID = getLocaleLanguageId();

		// Same selection rule as getFullName, applied to PostScript-name entries.
		for (NameTable.NameEntry nameItem : name)
		{
			NameTable.NameId nameID = NameTable.NameId.valueOf(nameItem.nameId());

			if (nameID != NameTable.NameId.PostscriptName)
				continue;

			String newNameFound = nameItem.name();
			if (newNameFound == null)
				continue;

			// Grab first as fallback
			if (nameFound == null)
				nameFound = newNameFound;

			// Favor current locale
			if (!foundLocale)
			{
				int iThisNameLangID = nameItem.languageId();

				if (iThisNameLangID == iLangID)
				{
					foundLocale = true;
					nameFound = newNameFound;
				}
			}

			// Can't break when found -- may be getting multiple languages, and we may only want one particular language!
		}

		return nameFound;
	}

	/**
	 * Collects full, family and PostScript names from all languages in table order. A string
	 * already in the list is skipped, so a name repeated across records appears once.
	 */
	public static List<String> getNameList( Object oFont, Boolean bErrorWhenNotFound )
			throws Exception
	{
		Font font = (Font) oFont;
		NameTable name = (NameTable) font.getTable( Tag.name );

		if (name == null)
			if (bErrorWhenNotFound)
				return null;
			else
				throw new Exception( "Font doesn't have 'name' table." );

		List<String> allNames = new ArrayList<String>();

		for (NameTable.NameEntry nameItem : name)
		{
			NameTable.NameId nameID = NameTable.NameId.valueOf(nameItem.nameId());

			if (nameID != NameTable.NameId.FullFontName
					&& nameID != NameTable.NameId.FontFamilyName
					&& nameID != NameTable.NameId.PostscriptName)
				continue;

			String newNameFound = nameItem.name();
			if ((newNameFound == null) || allNames.contains( newNameFound ))
				continue;

			allNames.add( newNameFound );
		}

		return allNames;
	}

	/**
	 * Raw design units per em from 'head'. The other metric getters take this value as their
	 * divisor.
	 */
	public static Integer getUnitsPerEm( Object oFont )
			throws Exception
	{
		Font font = (Font) oFont;
		FontHeaderTable head = (FontHeaderTable) font.getTable( Tag.head );

		if (head == null)
			throw new Exception( "Font missing 'head' table" );

		return head.unitsPerEm();
	}

	public static Rectangle getFontBBox( Object oFont )
			throws Exception
	{
		Font font = (Font) oFont;
		FontHeaderTable head = (FontHeaderTable) font.getTable( Tag.head );

		if (head == null)
			throw new Exception( "Font missing 'head' table" );

		// Each edge is rescaled to 1000 units per em and rounded. Example: with 2048 units per em,
		// xMin -1024 becomes -500 and yMax 1900 becomes 928.
		int iUnitsPerEm = head.unitsPerEm();

		// Convert BBox specs to 1000 units per em
		int xMin = Math.round( 1000.0f * head.xMin() / iUnitsPerEm );
		int yMin = Math.round( 1000.0f * head.yMin() / iUnitsPerEm );
		int xMax = Math.round( 1000.0f * head.xMax() / iUnitsPerEm );
		int yMax = Math.round( 1000.0f * head.yMax() / iUnitsPerEm );

		// The Rectangle stores the lower-left corner plus width and height, computed from the
		// rounded edges.
		return new Rectangle( xMin, yMin, xMax - xMin, yMax - yMin );
	}

	/**
	 * The hhea ascender is rescaled by the caller's unitsPerEm. Example: 1854 at 2048 units per em
	 * gives round(905.27) = 905.
	 */
	public static Integer getHheaAscender( Object oFont, Integer iUnitsPerEm )
		throws Exception
	{
		Font font = (Font) oFont;
		HorizontalHeaderTable hhea = (HorizontalHeaderTable) font.getTable(Tag.hhea);

		if (hhea == null)
			throw new Exception( "Font missing 'hhea' table" );

		int ascent = hhea.ascender();

		// Convert to 1000 units per em
		return Math.round( 1000.0f * ascent / iUnitsPerEm );
	}

	/**
	 * The descender is rescaled the same way and keeps its sign, so a value below the baseline
	 * stays negative.
	 */
	public static Integer getHheaDescender( Object oFont, Integer iUnitsPerEm )
		throws Exception
	{
		Font font = (Font) oFont;
		HorizontalHeaderTable hhea = (HorizontalHeaderTable) font.getTable( Tag.hhea );

		if (hhea == null)
			throw new Exception( "Font missing 'hhea' table" );

		int descent = hhea.descender();

		// Convert to 1000 units per em
		return Math.round( 1000.0f * descent / iUnitsPerEm );
	}

	/**
	 * The line gap is rescaled to 1000 units per em the same way.
	 */
	public static Integer getHheaLineGap( Object oFont, Integer iUnitsPerEm )
		throws Exception
	{
		Font font = (Font) oFont;
		HorizontalHeaderTable hhea = (HorizontalHeaderTable) font.getTable( Tag.hhea );

		if (hhea == null)
			throw new Exception( "Font missing 'hhea' table" );

		int lineGap = hhea.lineGap();

		// Convert to 1000 units per em
		return Math.round( 1000.0f * lineGap / iUnitsPerEm );
	}

	/**
	 * The largest advance width in 'hhea' is rescaled the same way.
	 */
	public static Integer getHheaMaxWidth( Object oFont, Integer iUnitsPerEm )
			throws Exception
	{
		Font font = (Font) oFont;
		HorizontalHeaderTable hhea = (HorizontalHeaderTable) font.getTable(Tag.hhea);

		if (hhea == null)
			throw new Exception( "Font missing 'hhea' table" );

		int maxAdvance = hhea.advanceWidthMax();

		// Convert to 1000 units per em
		return Math.round( 1000.0f * maxAdvance / iUnitsPerEm );
	}

	/**
	 * Uses the advance of the first horizontal metric entry, which belongs to glyph 0, as the
	 * width for missing characters, rescaled to 1000 units per em.
	 */
	public static Integer getMissingWidth( Object oFont, Integer iUnitsPerEm )
		throws Exception
	{
		Font font = (Font) oFont;
		HorizontalMetricsTable hmtx = (HorizontalMetricsTable) font.getTable(Tag.hmtx);

		if (hmtx == null)
			throw new Exception( "Font missing 'hmtx' table" );

		int missingWidth = hmtx.hMetricAdvanceWidth(0);

		// Convert to 1000 units per em
		return Math.round( 1000.0f * missingWidth / iUnitsPerEm );
	}

	/**
	 * Returns one rescaled advance per glyph id from 0 to numGlyphs - 1, in order, so the list
	 * index is the glyph id. Example: an advance of 1229 at 2048 units per em gives round(600.1) =
	 * 600.
	 */
	public static ArrayList<Integer> getHWidths( Object oFont, Integer iUnitsPerEm, Integer numGlyphs )
		throws Exception
	{
		Font font = (Font) oFont;
		HorizontalMetricsTable hmtx = (HorizontalMetricsTable) font.getTable( Tag.hmtx );

		if (hmtx == null)
		throw new Exception( "Font missing 'hmtx' table" );

		ArrayList<Integer> widthList = new ArrayList<Integer>();

		for (int curGID = 0; curGID < numGlyphs; curGID++)
		{
			int iWidth = hmtx.advanceWidth( curGID );

			// Convert to 1000 units per em
			iWidth = Math.round( 1000.0f * iWidth / iUnitsPerEm );

			widthList.add( new Integer( iWidth ) );
		}

		return widthList;
	}

	/**
	 * Returns degrees, negative for a rightward slant. The hhea caret slope is used when its run
	 * is non-zero. Otherwise, including when 'hhea' is absent, the 'post' angle is used, and the
	 * result is 0 when neither source applies.
	 */
	public static Double getItalicAngle( Object oFont )
	{
		Font font = (Font) oFont;

		// Try to fill in from hhea table data if available.
		HorizontalHeaderTable hhea = (HorizontalHeaderTable) font.getTable( Tag.hhea );
		double dAngleFound = 0.0d;

		if ( hhea != null && hhea.caretSlopeRun() != 0)
		{
			double caretSlopeRise = hhea.caretSlopeRise();
			double caretSlopeRun = hhea.caretSlopeRun();
			// atan2 gives the caret's angle from horizontal, and subtracting 90 measures it from
			// vertical. Example: rise 1000, run 200 gives 78.69 - 90 = -11.31 degrees.
			dAngleFound = Math.toDegrees( Math.atan2( caretSlopeRise, caretSlopeRun ) ) - 90;
		}
		else
		{
			// Fill in with 'post' table if not available.
			PostScriptTable post = (PostScriptTable) font.getTable( Tag.post );
			// The 'post' angle is a 16.16 fixed-point value, so dividing by 65536 gives degrees; a
			// raw -786432 becomes -12.0.
			if ( post != null&& post.italicAngle() != 0 )
				dAngleFound = Double.valueOf( post.italicAngle() / 65536.0d );
		}

		return dAngleFound;
	}

	/**
	 * Weight class from OS/2, or 0 when the table is absent.
	 */
	public static Integer getFontWeight( Object oFont )
	{
		Font font = (Font) oFont;

		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );

		if (os2 == null)
			return 0;

		return os2.usWeightClass();
	}

	/**
	 * The OS/2 getters return -1 when the table is absent and otherwise rescale the field to 1000
	 * units per em.
	 */
	public static Integer getOs2TypoAscender( Object oFont, Integer iUnitsPerEm )
	{
		Font font = (Font) oFont;

		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );

		if (os2 == null)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.sTypoAscender() / iUnitsPerEm );
	}

	/**
	 * The typo descender keeps its sign after rescaling, so a value below the baseline stays
	 * negative.
	 */
	public static Integer getOs2TypoDescender( Object oFont, Integer iUnitsPerEm )
	{
		Font font = (Font) oFont;

		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );

		if (os2 == null)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.sTypoDescender() / iUnitsPerEm );
	}

	public static Integer getOs2TypoLineGap( Object oFont, Integer iUnitsPerEm )
	{
		Font font = (Font) oFont;

		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );

		if (os2 == null)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.sTypoLineGap() / iUnitsPerEm );
	}

	/**
	 * usWinAscent is rescaled like the other OS/2 fields.
	 */
	public static Integer getOs2WinAscent( Object oFont, Integer iUnitsPerEm )
	{
		Font font = (Font) oFont;

		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );

		if (os2 == null)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.usWinAscent() / iUnitsPerEm );
	}

	/**
	 * usWinDescent is rescaled the same way.
	 */
	public static Integer getOs2WinDescent( Object oFont, Integer iUnitsPerEm )
	{
		Font font = (Font) oFont;

		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );

		if (os2 == null)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.usWinDescent() / iUnitsPerEm );
	}

	/**
	 * The x-height is read only from OS/2 version 2 or later. Older tables give -1, the same value
	 * as a missing table.
	 */
	public static Integer getOs2XHeight( Object oFont, Integer iUnitsPerEm )
	{
		Font font = (Font) oFont;

		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );

		if (os2 == null)
			return -1;

		// Early versions of OS/2 prior to V.2 don't have xHeight.
		if (os2.tableVersion() < 2)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.sxHeight() / iUnitsPerEm );
	}

	/**
	 * The cap height follows the same version rule as getOs2XHeight and gives -1 for older or
	 * missing tables.
	 */
	public static Integer getOs2CapHeight( Object oFont, Integer iUnitsPerEm )
	{
		Font font = (Font) oFont;

		OS2Table os2 = (OS2Table) font.getTable( Tag.OS_2 );

		if (os2 == null)
			return -1;

		// Early versions of OS/2 prior to V.2 don't have CapHeight.
		if (os2.tableVersion() < 2)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.sCapHeight() / iUnitsPerEm );
	}

}
