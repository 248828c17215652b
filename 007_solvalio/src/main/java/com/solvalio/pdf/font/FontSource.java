/*
 * FontSource records where a font comes from so that its metrics, Java font and character coverage
 * can be obtained: a font already in the document, one of the standard fonts, a local system font
 * file, or an application resource given by name and index. Each constructor sets one origin, and
 * every query tests the origin fields in a fixed order and answers from the first one that is set.
 * getCharSet works out the Unicode coverage once and caches it. deriveFont and createMetrics build
 * a Java font and FontMetrics for a given size. resolveFont turns any origin into a document font
 * through the document's FontEmbedder.
 */
package com.solvalio.pdf.font;

import com.solvalio.logging.Logger;
import com.solvalio.fontlib.core.CMapRegistry;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.font.StandardFont;
import com.solvalio.fontlib.core.UnicodeMap;
import com.solvalio.fontlib.core.encoding.CharEncoding;
import com.solvalio.fontlib.core.encoding.DingbatsEncoding;
import com.solvalio.fontlib.core.encoding.GlyphNames;
import com.solvalio.fontlib.core.encoding.StandardLatinEncoding;
import com.solvalio.fontlib.core.encoding.SymbolEncoding;
import com.solvalio.fontlib.core.encoding.WinAnsiEncoding;
import com.solvalio.fontlib.core.mapping.EncodingMap;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.graphics.fonts.AppFontMetrics;
import com.solvalio.pdf.graphics.fonts.AwtFontMetrics;
import com.solvalio.pdf.graphics.fonts.CharRanges;
import com.solvalio.pdf.graphics.fonts.SystemFontInfo;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.FontNameMapper;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.AffineTransform;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*
 * class with identification info showing where to find a useable FontMetrics object
 * for a font, and a specified font size
 */
public class FontSource
{
	/**
	 * Each constructor fills only one of these four origin fields, so whichever is non-null
	 * decides every answer below.
	 */
	private PdfFont docFont = null; // either
	private StandardFont stdFont = null; // or
	private SystemFontInfo localFile = null; // or
	private String appName = null; // or
	/**
	 * Stays -1 unless the application-resource constructor supplied an index.
	 */
	private int appIndex = -1;

	/**
	 * Tags returned by getTypeName, one for each kind of origin.
	 */
	public static final String TYPE_DOC = "DOC";
	public static final String TYPE_STD14 = "Std14";
	public static final String TYPE_LOCAL = "Local";
	public static final String TYPE_JRES = "JRes";

	/**
	 * Filled by the first getCharSet call and returned unchanged afterwards; an empty result is
	 * cached too, so a failed lookup is not retried.
	 */
	private CharRanges cachedUnicodes = null;

	public FontSource (PdfFont docFont)
	{
		this.docFont = docFont;
	}

	public FontSource (StandardFont stdFont)
	{
		this.stdFont = stdFont;
	}

	public FontSource (SystemFontInfo localFile)
	{
		this.localFile = localFile;
	}

	public FontSource (String appName, int appIndex)
	{
		this.appName = appName;
		this.appIndex = appIndex;
	}

	@Override
	public boolean equals (Object obj)
	{
		if ( obj == null )
			return false;
		if ( !(obj instanceof FontSource) )
			return false;
		FontSource fs = (FontSource)obj;
		if ( this.docFont != null && !this.docFont.equals (fs.docFont) )
			return false;
		if ( this.localFile != null && !this.localFile.equals (fs.localFile) )
			return false;
		if ( this.stdFont != null && !this.stdFont.equals (fs.stdFont) )
			return false;
		if ( this.appName != null && (!this.appName.equals (fs.appName) || this.appIndex != fs.appIndex) )
			return false;
		return true;
	}

	@Override
	public int hashCode ()
	{
		// some recipes for various types of Font
		int hash = 0;
		// For a document font the reference's object and generation numbers are offset by 14, e.g.
		// object 5, generation 0 gives 14 + 50 + 0 = 64; a local file uses its negated path hash
		// and an application resource multiplies its index by the name's hash, so index 0 always
		// hashes to 0.
		if ( stdFont != null )
			hash = FontEmbedder.standardFontIndex (stdFont.getName());
		else if ( docFont != null )
		{
			PdfReference fRef = docFont.getReference();
			hash = 14 + (fRef.getObjectNumber()*10) + fRef.getGeneration();
		}
		else if ( localFile != null )
			hash = -1 * localFile.getFilePath().hashCode();
		else if ( appName != null )
			hash = this.appIndex * appName.hashCode();
		return hash;
	}

	public void printInfo (String header)
	{
		// Writes one line to standard output; a document font whose name cannot be read prints
		// nothing.
		if ( this.stdFont != null )
			System.out.printf ("%s - %30s, hash=0x%08X\n", header, "(std) "+stdFont.getFullName(), hashCode());
		else if ( this.docFont != null )
		{
			try
            {
	            System.out.printf ("%s - %30s, hash=0x%08X\n", header, "(doc) "+docFont.getFontName(), hashCode());
            }
            catch (PDFException e)
            {
            }
		}
		else if ( this.localFile != null )
			System.out.printf ("%s - %30s, hash=0x%08X\n", header, "(loc) "+localFile.getFilePath(), hashCode());
		else if ( this.appName != null )
			System.out.printf ("%s - %30s (%d), hash=0x%08X\n", header, "(app) "+appName, this.appIndex, hashCode());
	}

	public String getTypeName ()
	{
		// Document origin is tested first, then standard, local and application; with none set the
		// placeholder tag is returned.
		if ( this.docFont != null )
			return TYPE_DOC;
		else if ( this.stdFont != null )
			return TYPE_STD14;
		else if ( this.localFile != null )
			return TYPE_LOCAL;
		else if ( this.appName != null )
			return TYPE_JRES;
		return "*Unknown*";
	}

	public boolean isLocal ()
	{
		if ( this.localFile != null )
			return true;
		return false;
	}

	public boolean isDocument ()
	{
		if ( this.docFont != null )
			return true;
		return false;
	}

	public boolean isStandard ()
	{
		if ( this.stdFont != null )
			return true;
		return false;
	}

	public boolean isApp ()
	{
		if ( this.appName != null )
			return true;
		return false;
	}

	// read-only property accessors; only one "source" field is expected to be set

	public SystemFontInfo getLocalFile ()
	{
		return localFile;
	}

	public PdfFont getDocFont ()
	{
		return docFont;
	}

	public StandardFont getStandardFont ()
	{
		return stdFont;
	}

	public String getAppName ()
	{
		return appName;
	}

	public int getAppIndex ()
	{
		return appIndex;
	}

	// these are public accessors for main FontFamily fields

	public String getFullName ()
	{
		// A document font whose name cannot be read yields null, and an application resource has
		// no full name, so it also yields null.
		if ( this.docFont != null )
        {
	        try
            {
	            return docFont.getFontName();
            }
            catch (PDFException e)
            {
	            return null;
            }
        }
		if ( this.stdFont != null )
			return stdFont.getFullName();
		else if ( this.localFile != null )
			return localFile.getFullName();
		return null;
	}

	@Override
	public String toString ()
	{
		return getDisplayName();
	}

	public String getDisplayName ()
	{
		// Standard fonts report their short name here rather than the full name that getFullName
		// returns.
		if ( this.docFont != null )
        {
	        try
            {
	            return docFont.getDisplayName();
            }
            catch (PDFException e)
            {
	            return null;
            }
        }
		if ( this.stdFont != null )
			return stdFont.getName();
		else if ( this.localFile != null )
			return localFile.getFullName();
		return null;
	}

	public String getFamilyName ()
	{
		// When the document font's family cannot be read, control falls through; since only the
		// document field is set, the result is then null.
		if ( this.docFont != null )
        {
	        try
            {
	            return docFont.getFamilyName();
            }
            catch (PDFException e)
            {
	            // fall-thru
            }
        }
		if ( this.stdFont != null )
			return stdFont.getFamilyName();
		else if ( this.localFile != null )
			return localFile.getFamilyName();
		return null;
	}

	/*
	 * Collects the names under which this font may be known
	 */
	public Set<String> getFontNames ()
	{
		// Several of the lookups below can return null, so the set may temporarily hold null; it
		// is removed before returning.
		Set<String> nameSet = new HashSet<>();

		if ( this.docFont != null )
		{
			try
            {
				// actual base font name
	            nameSet.add (docFont.getFontName());
				// font family, if present
	            nameSet.add (docFont.getFamilyName());
	            // mapped system name, if we find one
	            nameSet.add (FontNameMapper.toSystemName (docFont.getFontName()));

                FontDescriptor fontDesc = null;
				PdfDictionary fontDict = docFont.getFontDict();
	            PdfObject subtype = fontDict.get ("Subtype");
	            PdfDictionary fontDescDict = null;
				// A Type0 composite font keeps its descriptor in the first descendant font rather
				// than in the font dictionary itself.
				if ( subtype != null && subtype.nameEquals ("Type0") )
	                fontDescDict = (PdfDictionary) ((PdfDictionary) ((PdfArray) fontDict.get ("DescendantFonts")).get (0)).get ("FontDescriptor");
				else
	                fontDescDict = (PdfDictionary) fontDict.get ("FontDescriptor");
				if ( fontDescDict != null )
	                fontDesc = new FontDescriptor (fontDescDict);
	            // Names added before a read failure stay in the set; the catch only stops further
	            // collection.
	            if ( fontDesc != null )
	            {
					// descriptor font name
	                nameSet.add (fontDesc.getFontName());
	                // descriptor font family
	                nameSet.add (fontDesc.getFontFamily());
	            }
            }
            catch (PDFException e)
            {
            	// names that can't be read are skipped
            }
		}

		if ( this.stdFont != null )
		{
			nameSet.add (stdFont.getFullName());
			nameSet.add (stdFont.getName());
			nameSet.add (stdFont.getFamilyName());
		}
		// A local file answers with a new set built from its own name list, so no null removal is
		// applied on that path.
		if ( this.localFile != null )
			return new HashSet<> (localFile.getNames());

		nameSet.remove (null);
		return nameSet;
	}

	public boolean isBold ()
	{
		if ( this.docFont != null )
		{
			try
			{
	            // For a document font the answer is the lowest bit of its flags; if reading them
	            // fails, none of the later origins is set and the result is false.
	            if ( (docFont.getFlags() & 1) == 1 )
	            	return true;
	            return false;
            }
            catch (PDFException e)
            {
	            // handle below
            }
		}
		// The match ignores case against the short name.
		if ( this.stdFont != null )
			return stdFont.getName().toLowerCase().contains ("bold");
		else if ( this.localFile != null )
			return localFile.isBold();
		return false;
	}

	public boolean isItalic ()
	{
		if ( this.docFont != null )
        {
	        try
            {
	            // For a document font this tests the flag bit with value 2; a read failure again
	            // ends in false.
	            if ( (docFont.getFlags() & 2) == 2 )
	            	return true;
	            return false;
            }
            catch (PDFException e)
            {
	            // fall-thru
            }
        }
		if ( this.stdFont != null )
		{
			return stdFont.getName().toLowerCase().contains ("italic") || stdFont.getName().toLowerCase().contains ("oblique");
		}
		else if ( this.localFile != null )
			return localFile.isItalic();
		return false;
	}

	public boolean isUnicodeOnly ()
	{
		if ( this.localFile != null )
			return localFile.isUnicodeOnly();
		if ( this.stdFont != null )
			return false;
		if ( this.docFont != null )
		{
			// Calling getCharSet here also fills the cache; a document font counts as Unicode-only
			// when its coverage is the single replacement character U+FFFD.
			CharRanges charRanges = getCharSet();
			if ( charRanges.getCharCount() == 1 && charRanges.contains('\ufffd' ) )
				return true;
			return false;
		}
		// Application resources always answer true, matching getCharSet, which gives them only
		// U+FFFD.
		if ( this.appName != null )
			return true;
		return false;
	}

    /**
     * Given a set of Unicodes, and a font dictionary
     *    Remove Unicodes from the set that don't have widths or are zero width
     *
     */
    private CharRanges restrictToWidths(CharRanges unicodes, PdfDictionary fontDict) throws PDFException {

        // build a set of the Unicodes in this set
        Set<Integer> unicodeSet = new HashSet<>();
        // Expands each interval into single code points, e.g. the range 0x41 to 0x43 adds 65, 66
        // and 67.
        for (int i = 0; i < unicodes.getRangeCount(); i++) {
            char[] start_end = unicodes.getRange(i);

            int start = start_end[0];
            int end = start_end[1];

            for (int j = start; j <= end; j++)
                unicodeSet.add(new Integer(j));
        }

        // find the char encoding for the font
        // we need it to map the Unicodes back to byte codes
        CharEncoding destEncoding = null;
        // No Encoding entry falls back to PDFDocEncoding, a name picks that encoding directly, and
        // a dictionary lets FontFactory build one from the base font name and the font's encoding
        // map.
        PdfObject encObj = fontDict.get("Encoding");
        if (encObj == null)
            destEncoding = CharEncoding.forName("PDFDocEncoding");
        else if (encObj instanceof PdfName)
            destEncoding = CharEncoding.forName(encObj.asString());
        else if (encObj instanceof PdfDictionary) {
            String baseFontName = fontDict.get ("BaseFont").asString(); //$NON-NLS-1$
            EncodingMap encMap = docFont.getEncodingMap();
            CharEncoding setEncoding = encMap != null ? encMap.getEncoding() : null;

            destEncoding = FontFactory.getEncoding(baseFontName, fontDict, setEncoding, encMap);
        }

        // finally, we need the Widths
        PdfArray dictWidths = (PdfArray) fontDict.get("Widths");
        PdfNumber firstCharNum = (PdfNumber) fontDict.get("FirstChar");
        // FirstChar and LastChar default to 0 and 255 when absent, covering a full single-byte
        // code range.
        int firstChar = (firstCharNum != null) ? firstCharNum.intValue() : 0;
        PdfNumber lastCharNum = (PdfNumber) fontDict.get("LastChar");
        int lastChar = (lastCharNum != null) ? lastCharNum.intValue() : 255;

        Set<Integer> charSet = new HashSet<>();
        for (Integer iCode : unicodeSet) {
            // A Unicode value is kept only when the encoding gives it a byte code inside FirstChar
            // to LastChar whose width is non-zero; e.g. with FirstChar 32, 'A' at code 65 reads
            // width entry 33.
            int code = destEncoding.getCode((char) iCode.intValue());

            if (code != -1 && code >= firstChar && code <= lastChar &&
                    dictWidths.get(code-firstChar).intValue() != 0)
                charSet.add(iCode);
        }

        // A HashSet has no defined order, so the values reach CharRanges in arbitrary order.
        int[] retArray = new int[charSet.size()];
        int j = 0;
        Iterator<Integer> iter = charSet.iterator();
        while (iter.hasNext()) {
            retArray[j] = iter.next();
            j++;
        }
        return new CharRanges(retArray);
    }

    /**
	 * CharSet = vector of CharRanges (intervals), all sorted by increasing char value, and guaranteed not to overlap
	 */
	public CharRanges getCharSet ()
	{
		// Every path below stores its result in the cache before returning it.
		if ( this.cachedUnicodes != null )
	        return this.cachedUnicodes;

		if ( this.docFont != null )
		{
			try
			{
				FontDescriptor fontDesc = null;
				PdfDictionary fontDescDict = null;

                // Empty defaults keep the ordering test below working when the descendant font has
                // no CIDSystemInfo.
                String regName = "", orderName = "";
                boolean cjkOrdering = false;
				PdfDictionary fontDict = docFont.getFontDict();
                if (docFont.isSimpleFont()) {
					// simple font
					fontDescDict = (PdfDictionary) fontDict.get ("FontDescriptor"); //$NON-NLS-1$
                    // A simple font with no descriptor borrows the coverage of the shared standard
                    // font that matches its family and style, or gets an empty set if none
                    // matches.
                    if (fontDescDict == null) {
						// use the standard font fallback
						FontSource fsFall = FontRegistry.findSharedFont (TYPE_STD14)
														.findFont (getFamilyName(), isBold(), isItalic(), null, true);
						if ( fsFall != null )
							this.cachedUnicodes = fsFall.getCharSet();
						else
							this.cachedUnicodes = new CharRanges ((int[]) null);
						return this.cachedUnicodes;
                    }
                    fontDesc = FontFactory.getFontDescriptor (fontDescDict);
				}
				else
				{
					// composite font - font descriptor is in the descendant dict

					// get descendant font dict
					PdfObject df = fontDict.get ("DescendantFonts");  //$NON-NLS-1$
					PdfArray dfa = (PdfArray) df;
					PdfDictionary descendantDict = (PdfDictionary) dfa.get (0);

					fontDescDict = (PdfDictionary) descendantDict.get ("FontDescriptor");  //$NON-NLS-1$
					fontDesc = FontFactory.getFontDescriptor (fontDescDict);
					// A composite font without a descriptor caches an empty coverage and stops
					// here.
					if (fontDesc == null)
					{
						System.out.println("ISSUE - Composite font without FontDescriptor");
						this.cachedUnicodes = new CharRanges((int[]) null);
						return this.cachedUnicodes;
					}

                    // prefer a map by registry/ordering
                    PdfDictionary cidSystemInfo =
	                        (PdfDictionary) descendantDict.get("CIDSystemInfo"); //$NON-NLS-1$

	                if (cidSystemInfo != null) {
		                regName = cidSystemInfo.getString("Registry"); //$NON-NLS-1$
		                orderName = cidSystemInfo.getString("Ordering"); //$NON-NLS-1$
	                }

	                // The CIDSet step is used only for the Adobe registry with the Japan1, GB1,
	                // CNS1 or Korea1 ordering.
	                if (!regName.equals("Adobe") || (!orderName.equals("Japan1") && //$NON-NLS-1$ //$NON-NLS-2$
	                    	!orderName.equals("GB1") && !orderName.equals("CNS1") && //$NON-NLS-1$ //$NON-NLS-2$
	                    	!orderName.equals("Korea1"))) //$NON-NLS-1$
	                    cjkOrdering = false;
	                else
	                    cjkOrdering = true;
				}

                // get encoding info
                FontEncodingInfo fei = FontEncodingInfo.forDescriptor (fontDesc);
                // When the font carries no embedded font data, coverage comes from a matching
                // local system font; for simple fonts it is then narrowed to the codes that have
                // non-zero widths.
                if ( !fei.hasFontData() )
                {
					// use the local font fallback
					FontSource fsFall = FontRegistry.findSharedFont (TYPE_LOCAL)
													.findFont (getFamilyName(), isBold(), isItalic(), null, true);
                	if ( fsFall != null )
					{
						CharRanges al_uni = fsFall.getCharSet();
                        // Clamp set if this is a simple font with widths
                        if (docFont.isSimpleFont() && al_uni.getRangeCount() > 0)
                            al_uni = restrictToWidths(al_uni, fontDict);
						this.cachedUnicodes = al_uni;
					}
					else
						this.cachedUnicodes = new CharRanges ((int[]) null);
					return this.cachedUnicodes;
                }

                PdfStream cidSet = (PdfStream) fontDescDict.get ("CIDSet");
                String charSet = fontDescDict.getString ("CharSet");
                PdfStream tuni = (PdfStream) fontDict.get ("ToUnicode");  //$NON-NLS-1$
                char[] cidVal = new char[1];

                // 1 - if set of CID value, convert to unicodes
                while ( cidSet != null && cjkOrdering)
				{
					if ( Logger.isTraceEnabled() )
						System.out.println ("TRACE - Unicodes from Adobe CIDSet");

					UnicodeMap uFromCID = CMapRegistry.getUnicodeMap (regName, orderName);

					int idx = 0;
					byte[] cset = cidSet.getDecodedBytes();
					Set<Integer> al = new HashSet<> ();
					// Bits are read from the most significant bit down, one CID per bit, e.g. a
					// first byte of 0xA0 marks CIDs 0 and 2.
					for ( int ii = 0; ii < cset.length; ii++ )
					{
						int threshhold = cset[ii] & 0xff;
						for ( int j = 7; j >= 0; j-- )
						{
							if ( ( (1 << j) & threshhold ) > 0 )
							{
								cidVal[0] = (char) (idx);
								// Each marked CID is mapped through the registry/ordering map, and
								// only the first char of the result is kept.
								String ststr = uFromCID.toUnicode (cidVal, true);
								if ( ststr != null && ststr.length() > 0 )
									al.add (new Integer (ststr.charAt (0)));
							}
							idx++;
						}
					}

					if ( al.size() > 0 )
					{
						int[] ia = new int[al.size()];
						int ii = 0;
						Iterator<Integer> iter = al.iterator();
						while ( iter.hasNext() )
							ia[ii++] = iter.next().intValue();
						this.cachedUnicodes = new CharRanges (ia);
						return this.cachedUnicodes ;
					}
					break;
				}

                // 2 - if we have a non-null char set, good to use it to infer unicode values
				if ( charSet != null )
				{
	                // convert glyph names to Unicodes
					StringBuffer charSetNameBuf = new StringBuffer();
					boolean firstNameRead = false;
					Set<Integer> al = new HashSet<> ();
					// The CharSet string is a run of glyph names, each starting with a slash, e.g.
					// "/A/B/space" gives A, B and space; text before the first slash is ignored
					// and unknown names are dropped.
					for ( int ii = 0; ii < charSet.length(); ii++ )
					{
						char ch = charSet.charAt (ii);

						if ( firstNameRead )
						{
							// accumulate a name
							if ( ch == '/' )
							{
								// flush it
								Integer iii = GlyphNames.toUnicode(charSetNameBuf.toString());
	                            if (iii != null)
	                                al.add(iii);
								charSetNameBuf = new StringBuffer();
							}
							else
								charSetNameBuf.append (ch);
						}
						else
						{
							if ( ch == '/' )
							{
								// skip it; start the name
								firstNameRead = true;
								charSetNameBuf = new StringBuffer();
							}
						}
					}
					// The last name has no slash after it, so it is flushed here after the loop.
					if ( charSetNameBuf.length() > 0 && GlyphNames.toUnicode(charSetNameBuf.toString()) != null)
						al.add (GlyphNames.toUnicode(charSetNameBuf.toString()));

					if ( al.size() > 0 )
					{
						int[] ia = new int[al.size()];
						int ii = 0;
						Iterator<Integer> iter = al.iterator();
						while ( iter.hasNext() )
							ia[ii++] = iter.next().intValue();
						this.cachedUnicodes = new CharRanges (ia);

						return this.cachedUnicodes ;
					}
				}

                // The built-in coverage returns early only for a simple font with a non-empty set;
                // composite fonts and empty sets carry on to ToUnicode, and if that gives nothing
                // the value is replaced by an empty set below.
                if (fei.getEncodingType() == 0) {  // encoding is built-in
	                this.cachedUnicodes = docFont.getGlyphLayout().getUnicodes();
                    // Clamp set if this is a simple font with widths
                    if (docFont.isSimpleFont() && this.cachedUnicodes.getRangeCount() > 0) {
                        this.cachedUnicodes = restrictToWidths(this.cachedUnicodes, fontDict);
	                    return this.cachedUnicodes;
                    }
                }

                if (tuni != null) {
	                // The ToUnicode CMap stream is parsed, and the codes it maps give the
	                // coverage.
	                this.cachedUnicodes = new UnicodeMap (tuni, false).getCharRanges();
		            if ( this.cachedUnicodes != null )
		                return this.cachedUnicodes;
                }
				if (Logger.isTraceEnabled())
					System.out.printf ("WARNING - Couldn't find Unicode info for font:  %s\n", fontDict.getString("BaseFont"));
				this.cachedUnicodes = new CharRanges ((int[]) null);
			}
			catch (Exception e)
			{
				// Any failure, including a cast on an unexpected dictionary layout, caches an
				// empty coverage and prints the stack trace.
				this.cachedUnicodes = new CharRanges ((int[]) null);
				System.out.printf ("\t%s:  msg = %s\n", e.getClass().getSimpleName(), e.getMessage());
				e.printStackTrace();
			}
		}
		if ( this.stdFont != null )
		{
			Set<Integer> unicodesAL = new HashSet<> ();
			// Symbol and ZapfDingbats fonts use their own encoding tables; every other standard
			// font gets the union of all 256 WinAnsi and StandardLatin entries.
			if ( this.stdFont.getName().contains("Symbol"))
			{
			    char[] cA = SymbolEncoding.forName ("Symbol").getUnicodes();
			    // convert the Symbol encoding into Unicode
				for ( int i = 0x00; i <= 0xff; i++ )
				{
					unicodesAL.add (new Integer (cA[i]));
				}
			}
			else if ( this.stdFont.getName().contains("Zapf"))
			{
			    char[] cA = DingbatsEncoding.forName ("ZapfDingbats").getUnicodes();
			    // convert the ZapfDingbats encoding into Unicode
				for ( int i = 0x00; i <= 0xff; i++ )
				{
					unicodesAL.add (new Integer (cA[i]));
				}
			}
			else
			{
                char [] adobe_to_uni = WinAnsiEncoding.getInstance().getUnicodes();

                for (int i = 0x00; i <= 0xff; i++) {
	                unicodesAL.add (new Integer (adobe_to_uni[i]));
                }

                adobe_to_uni = StandardLatinEncoding.getInstance().getUnicodes();

                for (int i = 0x00; i <= 0xff; i++) {
	                unicodesAL.add (new Integer (adobe_to_uni[i]));
                }
			}
			int[] uniArr = new int[unicodesAL.size()];
			int ii = 0;
			Iterator<Integer> it = unicodesAL.iterator();
			while (it.hasNext())
			{
				Integer i = it.next();
				uniArr[ii++] = i.intValue();
			}
			this.cachedUnicodes = new CharRanges (uniArr);
		}
		if ( this.localFile != null )
		{
			// use the charset from the local file
			this.cachedUnicodes = localFile.getCharRanges();
		}
		if ( this.appName != null )
	    {
	        // Use Unicode U+FFFD, which is defined by Unicode as REPLACEMENT CHARACTER exactly to represent
	        // characters that could not be resolved.
			int[] ia = new int[] { '\ufffd' };
			this.cachedUnicodes = new CharRanges (ia);
	    }
		return this.cachedUnicodes;
	}

	public Font deriveFont (float size)
	{
		// Document fonts derive their own Java font and return null if that fails; every other
		// origin is wrapped in a StyledFont at the requested size.
		if ( this.docFont != null )
		{
			try
			{
				return docFont.deriveFont (size);
			}
			catch (PDFException e)
			{
	            return null;
			}
		}

		// all other FontSource types
		return new StyledFont (this, size);
	}

	public FontMetrics createMetrics (float size, AffineTransform BSF, Font derivedFont)
	{
		FontMetrics ft = null;
		if ( this.docFont != null )
		{
			// The transform and derived font are used only for document fonts without standard
			// metrics; a missing derived font is created at the requested size.
			if ( docFont.usesStandardMetrics() )
				return FontEmbedder.getStandardFontMetrics (getDisplayName(), size);
			// otherwise, use metrics from the document font
			if ( derivedFont == null )
				derivedFont = this.deriveFont (size);
			return new FontMetricsAdapter (docFont, size, BSF, derivedFont);
		}
		else if ( this.stdFont != null )
			return FontEmbedder.getStandardFontMetrics (getDisplayName(), size);
		else if ( this.localFile != null )
		{
			// font metrics for system fonts (locals) come from the derived Java font
			Font jFont = deriveFont (size);
			return new AwtFontMetrics(jFont);
		}
		else if ( this.appName != null )
		{
			return new AppFontMetrics (this, size);
		}
		// Reached only when no origin is set, so the result is null.
		return ft;
	}

	public static FontSource resolveFont(DocumentContext doc, EmbedOptions options, Set<Character> unicodes, FontSource font) throws PDFException, FileNotFoundException, IOException {
        // If we already have a doc font, do not modify it, just return it
		if (font.docFont != null) {
            // A document font is returned as a new FontSource around the same font, and no
            // embedding is done.
            return new FontSource(font.docFont);
        }

		FontEmbedder fe = doc.getFontEmbedder();
		// The encoding is chosen from the requested characters and is used by the paths that do
		// not embed.
		String preferredEncoding = FontEmbedder.chooseEncoding(unicodes);
		PdfFont newDocFont = null;

		// If we have a standard font, embed or subset as requested
		if (font.stdFont != null) {
			int index = FontEmbedder.standardFontIndex(font.stdFont.getName());
			// Without embedding a standard font is only referenced by index; any other mode embeds
			// it with the given options.
			if ((options.getEmbedMode() == EmbedOptions.NO_EMBEDDING)) {
				newDocFont = fe.getStandardFont(index, preferredEncoding);
			} else {
				newDocFont = fe.embedStandard14Font(index, options, null);
			}
		} else if (font.localFile != null) {
			if (options.getEmbedMode() == EmbedOptions.NO_EMBEDDING) {
				// Without embedding the system font is referenced by its full name; otherwise it
				// is embedded from its file path and face index, together with the requested
				// characters.
				newDocFont = fe.createSystemFontByName(font.localFile.getFullName(), preferredEncoding);
			} else {
				newDocFont = fe.embedFontFromPath(font.localFile.getFilePath(), font.localFile.getFontIndex(), options, unicodes);
			}
		} else if (font.appName != null) {
			// Application resources are embedded whatever the embed mode is.
			newDocFont = fe.embedFontResource(font.appName, font.appIndex, options, null);
		}

		// If no origin was set, the result wraps a null document font.
		return new FontSource(newDocFont);
    }
}
