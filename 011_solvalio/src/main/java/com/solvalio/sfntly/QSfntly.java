package com.solvalio.sfntly;

import com.b.b.b.b.b.fc;
import com.b.b.b.b.b.gc;
import com.b.b.b.b.b.pb;
import com.b.b.b.b.b.ub;
import com.b.b.b.b.c.d;
import com.b.b.b.c.b.b.cc;
import com.b.b.b.c.b.b.dc;
import com.b.b.b.c.b.b.ec;
import com.b.b.b.c.b.b.rb;
import com.b.b.b.c.b.b.sb;
import com.b.b.b.c.b.b.tb;
import com.b.b.b.c.b.b.yb;
import com.b.b.b.c.b.c.p;
import com.b.b.b.c.b.c.q;
import com.b.b.b.c.b.c.r;
import com.b.b.b.c.b.c.t;
import com.b.b.b.c.h;
import com.b.b.b.c.i;
import com.b.b.b.c.j;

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
	private static i fontFactory = null;

	private static tb._f symbolCmapIds[] = {
		tb._f.b(3, 0),	// Prefer Windows-flavor symbol CMAP if it exists
		tb._f.b(3, 1),	// Following that, Windows-flavor Unicode CMAP
		null,	// If neither of the above, use the first CMAP in table
		};
		
	private static tb._f unicodeCmapIds[] = {
		tb._f.b(3, 1),	// Prefer Windows-flavor Unicode CMAP
		tb._f.b(3, 0),	// Following that, Windows-flavor symbol CMAP if it exists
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
			// The first font in the stream is always used. Every failure below reaches the caller
			// as a FontException.
			j f = loadFont( bis, 0, true );

			return saveFontToStream( subsetWithOneCmap( f, numSubfontIndex, uCharEncoding ) );
		}
		catch (Exception e)
		{
			throw new FontException( e );
		}
	}

	public static j loadFont( String sFilePathFully, Integer iFontIndex, Boolean bErrorWhenNotFound )
			throws Exception
	{
		FileInputStream fis = new FileInputStream( sFilePathFully );

		j retVal = null;

		try
		{
			// Only IndexOutOfBoundsException is absorbed here. In that case the path is printed
			// and null is returned.
			retVal = loadFont( fis, iFontIndex, bErrorWhenNotFound );
		}
		catch (IndexOutOfBoundsException e)
		{
			System.out.println( "Error in font load:  " + sFilePathFully );
		}

		fis.close();
		return retVal;
	}

	public static j loadFont( InputStream fontStream, Integer iFontIndex, Boolean bErrorWhenNotFound )
		throws Exception
	{
		j[] fonts = getFactory().d( fontStream );
		j ft = null;

		if ( fonts.length == 0 )
		{
			if (bErrorWhenNotFound)
				return null;

			throw new Exception( "Could not load FilePath as TrueType font." );
		}

		// -1 selects the first font. Any other index must be below fonts.length.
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


	public static j[] loadFontColl( String sFilePathFully )
			throws Exception
	{
		FileInputStream fis = new FileInputStream( sFilePathFully );

		j[] fonts = getFactory().d( fis );

		if (fonts.length == 0)
			return null;

		fis.close();
		return fonts;
	}


	public static byte[] saveFontToStream( Object oFont )
			throws IOException
	{
		// Every Object font parameter in this class is cast to j, so passing anything else throws
		// ClassCastException.
		j font = (j) oFont;
		
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		getFactory().b( font, fos );
		return fos.toByteArray();
	}


	

	private static i getFactory()
	{
		// The factory is created on first use and then reused by every method in this class.
		if (fontFactory == null)
			fontFactory = i.b();

		return fontFactory;
	}

	public static Map<Character, Integer>  getUnicodeCMapTable( Object oFont )
			throws Exception
	{
		j font = (j) oFont;
		rb cmap;

		tb cmaps = (tb) font.b( h.k );
		if (cmaps == null)
			throw new Exception( "Font doesn't contain 'cmap' table." );

		// The lookups run in preference order and the first non-null subtable wins. Reordering
		// them changes which mapping callers get.
		cmap = cmaps.b( tb._f.b );

		if (cmap == null)
			cmap = cmaps.b( tb._f.b( j._c.Windows.b(), j._e.UnicodeUCS4.b() ) );

		if (cmap == null)
			cmap = cmaps.b( tb._f.b( j._c.Windows.b(), j._e.Symbol.b() ) );

		if (cmap == null)
			cmap = cmaps.b( tb._f.b( j._c.Unicode.b(), j._d.Unicode2_0_BMP.b() ) );

		if (cmap == null)
			cmap = cmaps.b( tb._f.b( j._c.Unicode.b(), j._d.Unicode1_1.b() ) );

		if (cmap == null)
			cmap = cmaps.b( tb._f.b( j._c.Unicode.b(), j._d.Unicode2_0.b() ) );

		if (cmap == null)
			cmap = cmaps.b( tb._f.b( j._c.Unicode.b(), j._d.ISO10646.b() ) );

		if (cmap == null)
			throw new Exception( "\tCould not find Unicode 'cmap' table in font." );

		Map<Character, Integer> cmapTbl = new HashMap<Character, Integer>();
		for (int n : cmap)
		{
			int glyphId = cmap.wc( n );
			// Code points that map to glyph 0, the TrueType .notdef glyph, are left out, so the
			// map holds only characters the font can draw.
			if (glyphId == 0)
				continue;

			// The cast keeps only the low 16 bits, so 0x1F600 becomes 0xF600. A later code point
			// with the same low bits overwrites the earlier entry.
			cmapTbl.put( new Character( (char) n), glyphId );
		}

		return cmapTbl;
	}



	public static j subsetFont( Object oFont, Boolean dropHinting, Set<Character> subFontCMAP )
			throws IOException
	{
		j font = (j) oFont;
		j ft = font;

		i factory = getFactory();
		p glyf;
		t loca;
		ArrayList<tb._f> cmapIds = null;
		int n;
		boolean bIsASymbolFont = false;

		yb os2 = (yb) font.b( h.p );
		if (os2 != null && os2.kc()[0] == 5)
		{
		// This is a symbol font (Windows sub-platform)
			bIsASymbolFont = true;
		}

		tb cmap = (tb) font.b( h.k );

		cmapIds = new ArrayList<tb._f>();

		if (bIsASymbolFont)
		{
		// Need to find the SYMBOL CMAP
			for (int i = 0; i < symbolCmapIds.length; i++)
			{
				// Because null is the last entry, the loop always adds exactly one id. That is the
				// first preferred id the table contains, or else the first subtable's id. Entry
				// order in symbolCmapIds is the preference order.
				tb._f cmId = symbolCmapIds[i];
				if (cmId == null)
		// Just use first
					cmapIds.add( cmap.s( 0 ).pj() );
				else
				{
					n = cmap.c( cmId );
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
				tb._f cmId = unicodeCmapIds[i];
				if (cmId == null)
					cmapIds.add( cmap.s( 0 ).pj() );
				else
				{
					n = cmap.c( cmId );
					if (n >= 0)
					{
						cmapIds.add( cmId );
						break;
					}
				}
			}
		}

		loca = (t) font.b( h.f );
		glyf = (p) font.b( h.l );

		// Without these tables nothing is subset, and the font comes back unchanged even when
		// dropHinting is set.
		if ( loca == null || glyf == null)
		{
			System.out.println( "subsetFont() - only works for TrueType curve fonts." );
			return ft;
		}

		if (subFontCMAP != null)
		{
			gc subsetter = new fc( ft, factory );

			// Add CMAPs
			subsetter.b(cmapIds, 1);
			// Despite its name, this holds the requested characters themselves, concatenated in
			// the set's iteration order.
			String sGIDList = "";
			for (Character c : subFontCMAP)
				sGIDList += c.charValue();

			// glyphs for the requested characters
			List<Integer> glyphsList = d.b(font, sGIDList);
			subsetter.b(glyphsList);

			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(h.o);
			tableTags.add(h.v);
			tableTags.add(h.x);
			tableTags.add(h.nb);

			tableTags.add(h.c);
			tableTags.add(h.m);
			tableTags.add(h.d);
			tableTags.add(h.gb);
			tableTags.add(h.hb);
			tableTags.add(h.w);
			tableTags.add(h.fb);
			tableTags.add(h.j);
			tableTags.add(h.ub);
			tableTags.add(h.n);
			tableTags.add(h.tb);
			// These two tags are built from their four ASCII bytes rather than taken from h. The
			// same tag list appears in all three subsetting methods, so keep them in step.
			tableTags.add(h.b(new byte[] {'m', 'o', 'r', 't'}));
			tableTags.add(h.b(new byte[] {'m', 'o', 'r', 'x'}));

			subsetter.b(tableTags);

			ft = subsetter.e().d();
		}

		if (dropHinting)
		{
		// Drop the hinting
			gc subsetter = new ub(ft, factory);

			// This pass starts from the result of the first one, so both reductions apply. When
			// subFontCMAP is null, only this pass runs, and it runs on the original font.
			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(h.e);
			tableTags.add(h.ib);
			tableTags.add(h.sb);
			
			tableTags.add(h.n);
			
			tableTags.add(h.w);
			tableTags.add(h.hb);
			tableTags.add(h.nb);

			subsetter.b(tableTags);
			ft = subsetter.e().d();
		}

		return ft;
	}	

	public static j subsetFontAndAddRequiredGIDs( Object oFont, Boolean dropHinting, Set<Integer> requiredGIDsWithClosure )
			throws IOException
	{
		j font = (j) oFont;
		j ft = font;

		i factory = getFactory();
		p glyf;
		t loca;
		ArrayList<tb._f> cmapIds = null;
		int n;
		boolean bIsASymbolFont = false;

		yb os2 = (yb) font.b( h.p );
		if (os2 != null && os2.kc()[0] == 5)
		{
		// This is a symbol font (Windows sub-platform)
			bIsASymbolFont = true;
		}

		tb cmap = (tb) font.b( h.k );

		cmapIds = new ArrayList<tb._f>();

		if (bIsASymbolFont)
		{
		// Need to find the SYMBOL CMAP
			for (int i = 0; i < symbolCmapIds.length; i++)
			{
				// Same single-id selection as in subsetFont, using the same two preference arrays.
				tb._f cmId = symbolCmapIds[i];
				if (cmId == null)
		// Just use first
					cmapIds.add( cmap.s( 0 ).pj() );
				else
				{
					n = cmap.c( cmId );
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
				tb._f cmId = unicodeCmapIds[i];
				if (cmId == null)
					cmapIds.add( cmap.s( 0 ).pj() );
				else
				{
					n = cmap.c( cmId );
					if (n >= 0)
					{
						cmapIds.add( cmId );
						break;
					}
				}
			}
		}

		loca = (t) font.b( h.f );
		glyf = (p) font.b( h.l );

		if ( loca == null || glyf == null)
		{
			System.out.println( "subsetFont() - only works for TrueType curve fonts." );
			return ft;
		}

		// Expand the gid list with the components of composite glyphs
		
		requiredGIDsWithClosure.add(0);		// Always keep glyph 0
		// The caller's set is modified in place and so must be mutable. Glyph 0 and every
		// component reached are added to it. For example, {5}, where glyph 5 is composed of 7 and
		// 9 and glyph 9 of 12, ends as {0, 5, 7, 9, 12}.
		Deque<Integer> composersToExplore = new ArrayDeque<Integer>(requiredGIDsWithClosure);
		
		// Iterate until fully closed over
		while (!composersToExplore.isEmpty())
		{
			int curGlyph = composersToExplore.remove();

			int glyphLength = loca.l(curGlyph);
			int offset = loca.k(curGlyph);
			q glyphObj = glyf.f(offset, glyphLength);

			// Composite glyph: add its component glyphs if needed
			if (glyphObj instanceof r)
			{
				r compositeGlyph = (r) glyphObj;
				
				for (int iCurComponent = 0; iCurComponent < compositeGlyph.wf(); iCurComponent++)
				{
					Integer componentGID = compositeGlyph.kb(iCurComponent);
					// A glyph is queued only the first time it is seen, so shared components are
					// explored once and a component cycle cannot loop forever.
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
			gc subsetter = new fc(ft, factory);

			// Add CMAPs
			subsetter.b(cmapIds, 1);
			
			// Sorting puts glyph 0 first and makes the order independent of the set's iteration
			// order.
			List<Integer> gidList = new ArrayList<Integer>(requiredGIDsWithClosure);
			Collections.sort(gidList);
			subsetter.b(gidList);
						
			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(h.o);
			tableTags.add(h.v);
			tableTags.add(h.x);
			tableTags.add(h.nb);

			tableTags.add(h.c);
			tableTags.add(h.m);
			tableTags.add(h.d);
			tableTags.add(h.gb);
			tableTags.add(h.hb);
			tableTags.add(h.w);
			tableTags.add(h.fb);
			tableTags.add(h.j);
			tableTags.add(h.ub);
			tableTags.add(h.n);
			tableTags.add(h.tb);
			tableTags.add(h.b(new byte[] {'m', 'o', 'r', 't'}));
			tableTags.add(h.b(new byte[] {'m', 'o', 'r', 'x'}));

			subsetter.b(tableTags);
			ft = subsetter.e().d();
		}

		if (dropHinting)
		{
		// Drop the hinting
			gc subsetter = new ub(ft, factory);

			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(h.e);
			tableTags.add(h.ib);
			tableTags.add(h.sb);
			
			tableTags.add(h.n);
			
			tableTags.add(h.w);
			tableTags.add(h.hb);
			tableTags.add(h.nb);

			subsetter.b(tableTags);
			ft = subsetter.e().d();
		}

		return ft;	
	}	
	
	public static j subsetWithOneCmap( Object oFont, Integer numSubfontIndex, Integer uCharEncoding )
		throws IOException
	{
		j font = (j) oFont;
		j ft = font;

		i factory = getFactory();
		p glyf;
		t loca;
		int n;

		tb cmap = (tb) font.b( h.k );

		if (cmap.ze() <= 0)
			throw new RuntimeException( "font has no cmaps, can't use it" );

		// Prefer the Windows symbol CMAP, then the requested one, else the first
		tb._f cmapId = tb._f.b(3, 0);

		// A negative index means the id is absent. Windows symbol (3, 0) is tried first, then the
		// caller's pair, then subtable 0.
		n = cmap.c( cmapId );
		if (n < 0)
		{
			// numSubfontIndex and uCharEncoding are used as the id pair for this lookup, not as a
			// font index.
			cmapId = tb._f.b(numSubfontIndex, uCharEncoding);

			n = cmap.c( cmapId );
			if (n < 0)
				n = 0;
		}

		rb curCmap = cmap.s( n );

		loca = (t) font.b( h.f );
		glyf = (p) font.b( h.l );

		if ( loca == null || glyf == null)
		{
			System.out.println( "subsetFont() - only works for TrueType curve fonts." );
			return ft;
		}
		
		{
		// Now subset it out
			gc subsetter = new pb( ft, factory );

			// Add CMAPs
			subsetter.b( Collections.singletonList(cmapId), 1);

			Set<Integer> glyphsList = new HashSet<Integer>();
			StringBuilder sUseThisCMAP = new StringBuilder();
			for (int cdPt : curCmap )
			{
				// Every code point of the chosen subtable goes into the string. The char cast
				// truncates values above 0xFFFF, as in getUnicodeCMapTable.
				sUseThisCMAP.append( (char) cdPt );

				int gid = curCmap.wc( cdPt );
				glyphsList.add( new Integer( gid ) );
			}

			List<Integer> codeGlyphList = d.b(font, sUseThisCMAP.toString(), curCmap);

			ArrayList<Integer> sortedGlyphs = new ArrayList<Integer>( glyphsList );
			Collections.sort( sortedGlyphs );

			subsetter.b(codeGlyphList);


			Set<Integer> tableTags = new HashSet<Integer>();
			tableTags.add(h.o);
			tableTags.add(h.v);
			tableTags.add(h.x);
			tableTags.add(h.nb);

			tableTags.add(h.c);
			tableTags.add(h.m);
			tableTags.add(h.d);
			tableTags.add(h.gb);
			tableTags.add(h.hb);
			tableTags.add(h.w);
			tableTags.add(h.fb);
			tableTags.add(h.j);
			tableTags.add(h.ub);
			tableTags.add(h.n);
			tableTags.add(h.tb);
			tableTags.add(h.b(new byte[] {'m', 'o', 'r', 't'}));
			tableTags.add(h.b(new byte[] {'m', 'o', 'r', 'x'}));

			subsetter.b(tableTags);


			ft = subsetter.e().d();
		}


		return ft;
	}

	public static Boolean isOutlineFont( Object oFont )
	{
		j font = (j) oFont;
		com.b.b.b.c.b.b.ub head = (com.b.b.b.c.b.b.ub) font.b( h.q );

		// No 'head' table
		if (head == null)
			return false;

		return true;
	}

	public static Integer getNumGlyphs( Object oFont )
			throws Exception
	{
		j font = (j) oFont;
		com.b.b.b.c.b.b.fc maxp = (com.b.b.b.c.b.b.fc) font.b( h.i );

		if (maxp == null)
			throw new Exception( "Font missing 'maxp' table" );

		return maxp.ce();
	}


	public static Boolean isItalic( Object oFont )
	{
		j font = (j) oFont;
		com.b.b.b.c.b.b.ub head = (com.b.b.b.c.b.b.ub) font.b( h.q );

		return head.bb().contains( com.b.b.b.c.b.b.ub._b.Italic );
	}

	public static Boolean isBold( Object oFont )
	{
		j font = (j) oFont;
		com.b.b.b.c.b.b.ub head = (com.b.b.b.c.b.b.ub) font.b( h.q );

		return head.bb().contains( com.b.b.b.c.b.b.ub._b.Bold );
	}

	public static Integer getEmbedFlags( Object oFont )
	{
		j font = (j) oFont;
		yb os2 = (yb) font.b( h.p );

		// A font without the os2 table reports 0.
		if (os2 != null)
			return os2.bc();

		return 0;
	}

	private static int getLocaleLanguageId()
	{
		int iLangID = 0;
		String sCountry = Locale.getDefault().getCountry();
		String sLanguage = Locale.getDefault().getLanguage();

		// Swiss variants are matched by the literal "CH" because Locale has no Switzerland
		// constant. Unknown languages and countries fall back to English (US). Chinese falls back
		// to the PRC.
		if (sLanguage.equals( Locale.ENGLISH.getLanguage() ))
		{
			if (sCountry.equals( Locale.US.getCountry() ))
				iLangID = ec._h.English_UnitedStates.b();
			else if (sCountry.equals( Locale.UK.getCountry() ))
				iLangID = ec._h.English_UnitedKingdom.b();
			else if (sCountry.equals( Locale.CANADA.getCountry() ))
				iLangID = ec._h.English_Canada.b();
			else
				iLangID = ec._h.English_UnitedStates.b();
		}
		else if (sLanguage.equals( Locale.CHINESE.getLanguage() ))
		{
			if (sCountry.equals( Locale.CHINA.getCountry() ))
				iLangID = ec._h.Chinese_PeoplesRepublicOfChina.b();
			else if (sCountry.equals( Locale.TAIWAN.getCountry() ))
				iLangID = ec._h.Chinese_Taiwan.b();
			else if (sCountry.equals( Locale.PRC.getCountry() ))
				iLangID = ec._h.Chinese_PeoplesRepublicOfChina.b();
			else
				// Default to PRC
				iLangID = ec._h.Chinese_PeoplesRepublicOfChina.b();
		}
		else if (sLanguage.equals( Locale.FRENCH.getLanguage() ))
		{
			if (sCountry.equals( Locale.CANADA.getCountry() ))
				iLangID = ec._h.French_Canada.b();
			else if (sCountry.equals( Locale.FRANCE.getCountry() ))
				iLangID = ec._h.French_France.b();
			else if (sCountry.equals( "CH" ))
				iLangID = ec._h.French_Switzerland.b();
			else
				iLangID = ec._h.French_France.b();
		}

		else if (sLanguage.equals( Locale.GERMAN.getLanguage() ))
		{
			if (sCountry.equals( Locale.GERMANY.getCountry() ))
				iLangID = ec._h.German_Germany.b();
			else if (sCountry.equals( "CH" ))
				iLangID = ec._h.German_Switzerland.b();
			else
				iLangID = ec._h.German_Germany.b();
		}
		else if (sLanguage.equals( Locale.ITALIAN.getLanguage() ))
		{
			if (sCountry.equals( Locale.ITALY.getCountry() ))
				iLangID = ec._h.Italian_Italy.b();
			else if (sCountry.equals( "CH" ))
				iLangID = ec._h.Italian_Switzerland.b();
			else
				iLangID = ec._h.Italian_Italy.b();
		}

		else if (sLanguage.equals( Locale.JAPANESE.getLanguage() ))
			iLangID = ec._h.Japanese_Japan.b();
		else if (sLanguage.equals( Locale.KOREAN.getLanguage() ))
			iLangID = ec._h.Korean_Korea.b();
		else
			iLangID = ec._h.English_UnitedStates.b();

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
		j font = (j) oFont;
		ec name = (ec) font.b( h.o );

		// With no braces, the else binds to the inner if. A missing table therefore returns null
		// when bErrorWhenNotFound is true and throws when it is false.
		if (name == null)
			if (bErrorWhenNotFound)
				return null;
			else
				throw new Exception( "Font doesn't have 'name' table." );

		String nameFound = null;
		boolean foundLocale = false;

		int iLangID = getLocaleLanguageId();
		
		// The result is the first entry in iLangID's language if there is one, else the first
		// entry of this kind. Later entries in the same language never replace the first.
		for (ec._b nameItem : name)
		{
			ec._e nameID = ec._e.c(nameItem.b());

			if (nameID != ec._e.FullFontName)
				continue;

			String newNameFound = nameItem.f();
			if (newNameFound == null)
				continue;

			// Grab first as fallback
			if (nameFound == null)
				nameFound = newNameFound;

			// Favor current locale
			if (!foundLocale)
			{
				int iThisNameLangID = nameItem.h();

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
		j font = (j) oFont;
		ec name = (ec) font.b( h.o );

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

		for (ec._b nameItem : name)
		{
			ec._e nameID = ec._e.c(nameItem.b());

			if (nameID != ec._e.FontFamilyName)
				continue;

			String newNameFound = nameItem.f();
			if (newNameFound == null)
				continue;

			// Grab first as fallback
			if (nameFound == null)
				nameFound = newNameFound;

			// Favor current locale
			if (!foundLocale)
			{
				int iThisNameLangID = nameItem.h();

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
		j font = (j) oFont;
		ec name = (ec) font.b( h.o );

		if (name == null)
			if (bErrorWhenNotFound)
				return null;
			else
				throw new Exception( "Font doesn't have 'name' table." );

		String nameFound = null;
		boolean foundLocale = false;

		int iLangID = getLocaleLanguageId();

		for (ec._b nameItem : name)
		{
			ec._e nameID = ec._e.c(nameItem.b());

			if (nameID != ec._e.PostscriptName)
				continue;

			String newNameFound = nameItem.f();
			if (newNameFound == null)
				continue;

			// Grab first as fallback
			if (nameFound == null)
				nameFound = newNameFound;

			// Favor current locale
			if (!foundLocale)
			{
				int iThisNameLangID = nameItem.h();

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

	public static List<String> getNameList( Object oFont, Boolean bErrorWhenNotFound )
			throws Exception
	{
		j font = (j) oFont;
		ec name = (ec) font.b( h.o );

		if (name == null)
			if (bErrorWhenNotFound)
				return null;
			else
				throw new Exception( "Font doesn't have 'name' table." );

		List<String> allNames = new ArrayList<String>();

		for (ec._b nameItem : name)
		{
			ec._e nameID = ec._e.c(nameItem.b());

			if (nameID != ec._e.FullFontName
					&& nameID != ec._e.FontFamilyName
					&& nameID != ec._e.PostscriptName)
				continue;

			String newNameFound = nameItem.f();
			// Entries are deduplicated across the three name kinds and all languages, and
			// first-seen order is kept.
			if ((newNameFound == null) || allNames.contains( newNameFound ))
				continue;

			allNames.add( newNameFound );
		}

		return allNames;
	}

	public static Integer getUnitsPerEm( Object oFont )
			throws Exception
	{
		j font = (j) oFont;
		com.b.b.b.c.b.b.ub head = (com.b.b.b.c.b.b.ub) font.b( h.q );

		if (head == null)
			throw new Exception( "Font missing 'head' table" );

		return head.nb();
	}

	public static Rectangle getFontBBox( Object oFont )
			throws Exception
	{
		j font = (j) oFont;
		com.b.b.b.c.b.b.ub head = (com.b.b.b.c.b.b.ub) font.b( h.q );

		if (head == null)
			throw new Exception( "Font missing 'head' table" );

		// The box is scaled to 1000 units per em. With 2048 units, xMin -200 becomes -98 and xMax
		// 2000 becomes 977.
		int iUnitsPerEm = head.nb();

		// Convert BBox specs to 1000 units per em
		int xMin = Math.round( 1000.0f * head.jb() / iUnitsPerEm );
		int yMin = Math.round( 1000.0f * head.x() / iUnitsPerEm );
		int xMax = Math.round( 1000.0f * head.ab() / iUnitsPerEm );
		int yMax = Math.round( 1000.0f * head.gb() / iUnitsPerEm );

		// Width and height come from the already rounded edges, so 977 - (-98) = 1075. y is the
		// font's minimum in a y-up space, not an AWT top edge.
		return new Rectangle( xMin, yMin, xMax - xMin, yMax - yMin );
	}

	public static Integer getHheaAscender( Object oFont, Integer iUnitsPerEm )
		throws Exception
	{
		j font = (j) oFont;
		dc hhea = (dc) font.b(h.lb);

		if (hhea == null)
			throw new Exception( "Font missing 'hhea' table" );

		// iUnitsPerEm should be the font's own value from getUnitsPerEm for the 1000-unit scaling
		// to hold. With zero, the float division gives Infinity or NaN, which Math.round turns
		// into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
		int ascent = hhea.sd();

		// Convert to 1000 units per em
		return Math.round( 1000.0f * ascent / iUnitsPerEm );
	}

	public static Integer getHheaDescender( Object oFont, Integer iUnitsPerEm )
		throws Exception
	{
		j font = (j) oFont;
		dc hhea = (dc) font.b( h.lb );

		if (hhea == null)
			throw new Exception( "Font missing 'hhea' table" );

		int descent = hhea.nd();

		// Convert to 1000 units per em
		return Math.round( 1000.0f * descent / iUnitsPerEm );
	}

	public static Integer getHheaLineGap( Object oFont, Integer iUnitsPerEm )
		throws Exception
	{
		j font = (j) oFont;
		dc hhea = (dc) font.b( h.lb );

		if (hhea == null)
			throw new Exception( "Font missing 'hhea' table" );

		int lineGap = hhea.md();

		// Convert to 1000 units per em
		return Math.round( 1000.0f * lineGap / iUnitsPerEm );
	}

	public static Integer getHheaMaxWidth( Object oFont, Integer iUnitsPerEm )
			throws Exception
	{
		j font = (j) oFont;
		dc hhea = (dc) font.b(h.lb);

		if (hhea == null)
			throw new Exception( "Font missing 'hhea' table" );

		int maxAdvance = hhea.qd();

		// Convert to 1000 units per em
		return Math.round( 1000.0f * maxAdvance / iUnitsPerEm );
	}

	public static Integer getMissingWidth( Object oFont, Integer iUnitsPerEm )
		throws Exception
	{
		j font = (j) oFont;
		cc hmtx = (cc) font.b(h.vb);

		if (hmtx == null)
			throw new Exception( "Font missing 'hmtx' table" );

		int missingWidth = hmtx.f(0);

		// Convert to 1000 units per em
		return Math.round( 1000.0f * missingWidth / iUnitsPerEm );
	}

	public static ArrayList<Integer> getHWidths( Object oFont, Integer iUnitsPerEm, Integer numGlyphs )
		throws Exception
	{
		j font = (j) oFont;
		cc hmtx = (cc) font.b( h.vb );

		if (hmtx == null)
		throw new Exception( "Font missing 'hmtx' table" );

		ArrayList<Integer> widthList = new ArrayList<Integer>();

		// The list index is the glyph id, for ids 0 to numGlyphs - 1. With 2048 units per em, a
		// width of 1229 scales to 600.
		for (int curGID = 0; curGID < numGlyphs; curGID++)
		{
			int iWidth = hmtx.i( curGID );

			// Convert to 1000 units per em
			iWidth = Math.round( 1000.0f * iWidth / iUnitsPerEm );

			widthList.add( new Integer( iWidth ) );
		}

		return widthList;
	}

	public static Double getItalicAngle( Object oFont )
	{
		j font = (j) oFont;

		// Try to fill in from hhea table data if available.
		dc hhea = (dc) font.b( h.lb );
		double dAngleFound = 0.0d;

		// A zero run skips this branch and falls back to the post table, so the division-free
		// atan2 never sees an upright caret here.
		if ( hhea != null && hhea.ud() != 0)
		{
			double caretSlopeRise = hhea.pd();
			double caretSlopeRun = hhea.ud();
			// A vertical caret gives 90 - 90 = 0. For rise 2048 and run 410, atan2 gives about
			// 78.68°, so the angle is about -11.3°.
			dAngleFound = Math.toDegrees( Math.atan2( caretSlopeRise, caretSlopeRun ) ) - 90;
		}
		else
		{
			// Fill in with 'post' table if not available.
			sb post = (sb) font.b( h.v );
			// When neither table gives a non-zero value, the angle stays 0.
			if ( post != null&& post.r() != 0 )
				dAngleFound = Double.valueOf( post.r() );
		}

		return dAngleFound;
	}

	public static Integer getFontWeight( Object oFont )
	{
		j font = (j) oFont;

		yb os2 = (yb) font.b( h.p );

		if (os2 == null)
			return 0;

		return os2.yb();
	}

	public static Integer getOs2TypoAscender( Object oFont, Integer iUnitsPerEm )
	{
		j font = (j) oFont;

		yb os2 = (yb) font.b( h.p );

		// -1 is returned when the font has no os2 table. The other OS/2 getters below do the same.
		if (os2 == null)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.ub() / iUnitsPerEm );
	}

	public static Integer getOs2TypoDescender( Object oFont, Integer iUnitsPerEm )
	{
		j font = (j) oFont;

		yb os2 = (yb) font.b( h.p );

		if (os2 == null)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.ed() / iUnitsPerEm );
	}

	public static Integer getOs2TypoLineGap( Object oFont, Integer iUnitsPerEm )
	{
		j font = (j) oFont;

		yb os2 = (yb) font.b( h.p );

		if (os2 == null)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.gd() / iUnitsPerEm );
	}

	public static Integer getOs2WinAscent( Object oFont, Integer iUnitsPerEm )
	{
		j font = (j) oFont;

		yb os2 = (yb) font.b( h.p );

		if (os2 == null)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.gc() / iUnitsPerEm );
	}

	public static Integer getOs2WinDescent( Object oFont, Integer iUnitsPerEm )
	{
		j font = (j) oFont;

		yb os2 = (yb) font.b( h.p );

		if (os2 == null)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.fc() / iUnitsPerEm );
	}

	public static Integer getOs2XHeight( Object oFont, Integer iUnitsPerEm )
	{
		j font = (j) oFont;

		yb os2 = (yb) font.b( h.p );

		if (os2 == null)
			return -1;

		// Early versions of OS/2 prior to V.2 don't have xHeight.
		if (os2.hd() < 2)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.oc() / iUnitsPerEm );
	}

	public static Integer getOs2CapHeight( Object oFont, Integer iUnitsPerEm )
	{
		j font = (j) oFont;

		yb os2 = (yb) font.b( h.p );

		if (os2 == null)
			return -1;

		// Early versions of OS/2 prior to V.2 don't have CapHeight.
		if (os2.hd() < 2)
			return -1;

		// Convert to 1000 units per em
		return Math.round( 1000.0f * os2.xc() / iUnitsPerEm );
	}

}
