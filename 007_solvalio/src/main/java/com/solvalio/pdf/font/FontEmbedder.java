/*
 * Builds, embeds and reuses PDF font dictionaries for one document context. It covers standard 14
 * Type1 fonts from bundled PFB programs, unembedded fonts described from java.awt metrics, and
 * TrueType fonts from the system or a file path, which are loaded and optionally subset through
 * methods called by reflection on a lazily loaded QSfntly class. TrueType fonts can also come from
 * a class path resource. Static tables, filled once at class load, map CMap names to CIDSystemInfo
 * values and lower-case standard font names to metrics, missing widths and flags. New dictionaries
 * pass through findFontByDictionary and then addOrFindFont, which reuse a matching font from the
 * lazily cached document font list or register a new one and append it; reset() clears that cache.
 */
package com.solvalio.pdf.font;

import com.solvalio.logging.Logger;
import com.solvalio.engine.afm.AfmMetrics;
import com.solvalio.engine.afm.CourierMetrics;
import com.solvalio.engine.afm.HelveticaMetrics;
import com.solvalio.engine.afm.SymbolMetrics;
import com.solvalio.engine.afm.TimesMetrics;
import com.solvalio.engine.afm.ZapfDingbatsMetrics;
import com.solvalio.engine.context.ReaderContext;
import com.solvalio.engine.font.PdfFontMetrics;
import com.solvalio.engine.font.StandardFontMapper;
import com.solvalio.engine.font.StandardFontNames;
import com.solvalio.engine.font.encoding.EncodingTable;
import com.solvalio.engine.font.encoding.MacRomanEncoding;
import com.solvalio.engine.font.encoding.PdfEncoding;
import com.solvalio.engine.font.encoding.WinAnsiEncoding;
import com.solvalio.graphics.font.program.FontProgram;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.FontTableFixer;
import com.solvalio.pdf.fonts.sfnt.CharRanges;
import com.solvalio.pdf.fonts.sfnt.SystemFontInfo;
import com.solvalio.pdf.fonts.sfnt.SystemFontLocator;
import com.solvalio.pdf.fonts.sfnt.TrueTypeFontInfo;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.ObjectTable;
import com.solvalio.pdf.util.FontStyles;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.StreamUtils;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Use this class to check, read and embed fonts into the PDFDocument.
 */
public class FontEmbedder {
	/**
	 * The document context every method draws on: its object table receives new fonts,
	 * descriptors, widths and streams, its resources list feeds buildFontList, and its reader
	 * context seeds the FontRegistry.
	 */
	private DocumentContext resources;
	/**
	 * Fonts from getStandardFont, keyed by font id, a hyphen and the encoding, e.g.
	 * "4-WinAnsiEncoding"; an entry is dropped and rebuilt when its font dictionary comes back
	 * null.
	 */
	private Map<String, PdfFont> fontCache = new HashMap<String, PdfFont>();
	/**
	 * Every font found in the document's resource font tables, built on first use by
	 * buildFontList; null means not built yet, and addFontEntry appends the fonts this class
	 * creates so later lookups find them.
	 */
	private List<PdfFont> fontList;
	/**
	 * Fonts from fontList with duplicates removed by PdfFontKey, built on first use; null until
	 * then, and cleared together with fontList by reset().
	 */
	private List<PdfFont> uniqueFontList;
	/**
	 * Reference to the unembedded Helvetica dictionary created by the first getDefaultFontRef call
	 * and returned by every later one.
	 */
	private PdfReference helveticaRef = null;
	/**
	 * Class object for com.solvalio.sfntly.QSfntly, loaded once by loadSfntlyClass; every
	 * font-program operation here looks up a method on it by name and parameter types and invokes
	 * it.
	 */
	private static Class<?> sfntlyClass = null;
	/**
	 * Monitor for the one-time load of sfntlyClass, so concurrent first callers do not load it
	 * twice.
	 */
	private static String classLock = "";

	/**
	 * Font ids 0 to 13 accepted by standardFontName, getStandardFont and embedStandard14Font and
	 * returned by standardFontIndex; the order Times, Helvetica, Courier, each plain, bold, italic
	 * or oblique, bold-italic, then Symbol and ZapfDingbats, is what both the switch and the index
	 * chain assume.
	 */
	public static final int TIMES_ROMAN = 0;
	public static final int TIMES_BOLD = 1;
	public static final int TIMES_ITALIC = 2;
	public static final int TIMES_BOLD_ITALIC = 3;
	public static final int HELVETICA = 4;
	public static final int HELVETICA_BOLD = 5;
	public static final int HELVETICA_OBLIQUE = 6;
	public static final int HELVETICA_BOLD_OBLIQUE = 7;
	public static final int COURIER = 8;
	public static final int COURIER_BOLD = 9;
	public static final int COURIER_OBLIQUE = 10;
	public static final int COURIER_BOLD_OBLIQUE = 11;
	public static final int SYMBOL = 12;
	public static final int ZAPF_DINGBATS = 13;

	/**
	 * Created lazily by getFontSupport from the context's reader context and kept for the life of
	 * this embedder.
	 */
	private FontRegistry fontRegistry;

	/**
	 * CMap names treated as composite encodings, each with the registry, ordering and supplement
	 * written to CIDSystemInfo; being a key here is what makes an encoding composite in
	 * buildEncodingInfo, createFontFromAwt, embedFontFromPath and embedFontResource.
	 */
	private static Map<String, CMapInfo> cmapInfos = new TreeMap<String, CMapInfo>();
	
	/**
	 * Simple encoding names accepted by getStandardFont, createFontFromAwt and
	 * embedStandard14Font, compared exactly and case-sensitively.
	 */
	private static Set<String> standardEncodings;

	/**
	 * AFM metrics of the 14 standard fonts keyed by lower-case name; callers lower-case the name
	 * before the lookup, and any other name gets null.
	 */
	private static Hashtable<String, AfmMetrics> standardFonts;

	/**
	 * Default widths written as MissingWidth into standard font descriptors, under the same
	 * lower-case keys.
	 */
	private static Hashtable<String, Integer> standardFontWidths;

	/**
	 * Font descriptor Flags values for the standard fonts, under the same lower-case keys; italic
	 * and oblique faces carry 64 more than their upright faces, e.g. 33 and 97 for Courier.
	 */
	private static Hashtable<String, Integer> standardFontFlags;

	/**
	 * Average glyph width left by buildWidthArray or by the simple-font width loops of
	 * embedFontFromPath and embedFontResource, and read when their descriptors are written; -1
	 * means no valid width was counted.
	 */
	private int avgWidth;

	/**
	 * Default CID width chosen by buildWidthArray, or -1 when no width is frequent enough; the
	 * composite paths replace -1 with the font's missing width before writing DW.
	 */
	private int defaultWidth;

	static {
		// populate cmapInfos
		cmapInfos.put("Identity-H", new CMapInfo("Adobe", "Identity", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		// The horizontal and vertical forms of each CMap share identical info. Other code tells
		// them apart only by the suffix: a name ending in "-V" switches on vertical mode, which
		// the embedding and creation methods refuse.
		cmapInfos.put("Identity-V", new CMapInfo("Adobe", "Identity", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("GB-EUC-H", new CMapInfo("Adobe", "GB1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("GB-EUC-V", new CMapInfo("Adobe", "GB1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("GBpc-EUC-H", new CMapInfo("Adobe", "GB1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("GBpc-EUC-V", new CMapInfo("Adobe", "GB1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("GBK-EUC-H", new CMapInfo("Adobe", "GB1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("GBK-EUC-V", new CMapInfo("Adobe", "GB1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("GBKp-EUC-H", new CMapInfo("Adobe", "GB1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("GBKp-EUC-V", new CMapInfo("Adobe", "GB1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("GBK2K-H", new CMapInfo("Adobe", "GB1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("GBK2K-V", new CMapInfo("Adobe", "GB1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniGB-UCS2-H", new CMapInfo("Adobe", "GB1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniGB-UCS2-V", new CMapInfo("Adobe", "GB1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniGB-UTF16-H", new CMapInfo("Adobe", "GB1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniGB-UTF16-V", new CMapInfo("Adobe", "GB1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("B5pc-H", new CMapInfo("Adobe", "CNS1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("B5pc-V", new CMapInfo("Adobe", "CNS1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("HKscs-B5-H", new CMapInfo("Adobe", "CNS1", 3)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("HKscs-B5-V", new CMapInfo("Adobe", "CNS1", 3)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("ETen-B5-H", new CMapInfo("Adobe", "CNS1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("ETen-B5-V", new CMapInfo("Adobe", "CNS1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("ETenms-B5-H", new CMapInfo("Adobe", "CNS1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("ETenms-B5-V", new CMapInfo("Adobe", "CNS1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("CNS-EUC-H", new CMapInfo("Adobe", "CNS1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("CNS-EUC-V", new CMapInfo("Adobe", "CNS1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniCNS-UCS2-H", new CMapInfo("Adobe", "CNS1", 3)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniCNS-UCS2-V", new CMapInfo("Adobe", "CNS1", 3)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniCNS-UTF16-H", new CMapInfo("Adobe", "CNS1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniCNS-UTF16-V", new CMapInfo("Adobe", "CNS1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("83pv-RKSJ-H", new CMapInfo("Adobe", "Japan1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("90ms-RKSJ-H", new CMapInfo("Adobe", "Japan1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("90ms-RKSJ-V", new CMapInfo("Adobe", "Japan1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("90msp-RKSJ-H", new CMapInfo("Adobe", "Japan1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("90msp-RKSJ-V", new CMapInfo("Adobe", "Japan1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("90pv-RKSJ-H", new CMapInfo("Adobe", "Japan1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("Add-RKSJ-H", new CMapInfo("Adobe", "Japan1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("Add-RKSJ-V", new CMapInfo("Adobe", "Japan1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("EUC-H", new CMapInfo("Adobe", "Japan1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("EUC-V", new CMapInfo("Adobe", "Japan1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("Ext-RKSJ-H", new CMapInfo("Adobe", "Japan1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("Ext-RKSJ-V", new CMapInfo("Adobe", "Japan1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		// The bare names "H" and "V" are keys too; "V" counts as composite but does not end with
		// "-V", so it is not treated as vertical.
		cmapInfos.put("H", new CMapInfo("Adobe", "Japan1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("V", new CMapInfo("Adobe", "Japan1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniJIS-UCS2-H", new CMapInfo("Adobe", "Japan1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniJIS-UCS2-V", new CMapInfo("Adobe", "Japan1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniJIS-UCS2-HW-H", new CMapInfo("Adobe", "Japan1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniJIS-UCS2-HW-V", new CMapInfo("Adobe", "Japan1", 4)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniJIS-UTF16-H", new CMapInfo("Adobe", "Japan1", 5)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniJIS-UTF16-V", new CMapInfo("Adobe", "Japan1", 5)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("KSC-EUC-H", new CMapInfo("Adobe", "Korea1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("KSC-EUC-V", new CMapInfo("Adobe", "Korea1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("KSCms-UHC-H", new CMapInfo("Adobe", "Korea1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("KSCms-UHC-V", new CMapInfo("Adobe", "Korea1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("KSCms-UHC-HW-H", new CMapInfo("Adobe", "Korea1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("KSCms-UHC-HW-V", new CMapInfo("Adobe", "Korea1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("KSCpc-EUC-H", new CMapInfo("Adobe", "Korea1", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniKS-UCS2-H", new CMapInfo("Adobe", "Korea1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniKS-UCS2-V", new CMapInfo("Adobe", "Korea1", 1)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniKS-UTF16-H", new CMapInfo("Adobe", "Korea1", 2)); //$NON-NLS-1$ //$NON-NLS-2$
		cmapInfos.put("UniKS-UTF16-V", new CMapInfo("Adobe", "Korea1", 2)); //$NON-NLS-1$ //$NON-NLS-2$

		// standard encodings
		standardEncodings = new TreeSet<String>();
		// These names are written verbatim into PDF dictionaries as Encoding values, so callers
		// must pass them with exactly this spelling.
		standardEncodings.add("StandardEncoding"); //$NON-NLS-1$
		standardEncodings.add("MacRomanEncoding"); //$NON-NLS-1$
		standardEncodings.add("WinAnsiEncoding"); //$NON-NLS-1$
		standardEncodings.add("PDFDocEncoding"); //$NON-NLS-1$
		standardEncodings.add("MacExpertEncoding"); //$NON-NLS-1$
		standardEncodings.add("ZapfDingbats"); //$NON-NLS-1$
		standardEncodings.add("Symbol"); //$NON-NLS-1$
		standardEncodings.add("WindowsSymbol"); //$NON-NLS-1$
		standardEncodings.add("Wingdings"); //$NON-NLS-1$

		// AFM metrics of the standard 14 fonts
		standardFonts = new Hashtable<String, AfmMetrics>();
		// Keys are lower case because every lookup lower-cases the caller's name first, so
		// "Times-Roman" finds "times-roman".
		standardFonts.put("courier", CourierMetrics.REGULAR); //$NON-NLS-1$
		standardFonts.put("courier-bold", CourierMetrics.BOLD); //$NON-NLS-1$
		standardFonts.put("courier-oblique", CourierMetrics.OBLIQUE); //$NON-NLS-1$
		standardFonts.put("courier-boldoblique", CourierMetrics.BOLD_OBLIQUE); //$NON-NLS-1$
		standardFonts.put("helvetica", HelveticaMetrics.REGULAR); //$NON-NLS-1$
		standardFonts.put("helvetica-bold", HelveticaMetrics.BOLD); //$NON-NLS-1$
		standardFonts.put("helvetica-oblique", HelveticaMetrics.OBLIQUE); //$NON-NLS-1$
		standardFonts.put("helvetica-boldoblique", HelveticaMetrics.BOLD_OBLIQUE); //$NON-NLS-1$
		standardFonts.put("times-roman", TimesMetrics.ROMAN); //$NON-NLS-1$
		standardFonts.put("times-bold", TimesMetrics.BOLD); //$NON-NLS-1$
		standardFonts.put("times-italic", TimesMetrics.ITALIC); //$NON-NLS-1$
		standardFonts.put("times-bolditalic", TimesMetrics.BOLD_ITALIC); //$NON-NLS-1$
		standardFonts.put("symbol", SymbolMetrics.REGULAR); //$NON-NLS-1$
		standardFonts.put("zapfdingbats", ZapfDingbatsMetrics.REGULAR); //$NON-NLS-1$

		// standard missing widths
		standardFontWidths = new Hashtable<String, Integer>();
		// Every Courier face shares 600, the Helvetica faces and ZapfDingbats 278, and the Times
		// faces and Symbol 250.
		standardFontWidths.put("courier", new Integer(600)); //$NON-NLS-1$
		standardFontWidths.put("courier-bold", new Integer(600)); //$NON-NLS-1$
		standardFontWidths.put("courier-oblique", new Integer(600)); //$NON-NLS-1$
		standardFontWidths.put("courier-boldoblique", new Integer(600)); //$NON-NLS-1$
		standardFontWidths.put("helvetica", new Integer(278)); //$NON-NLS-1$
		standardFontWidths.put("helvetica-bold", new Integer(278)); //$NON-NLS-1$
		standardFontWidths.put("helvetica-oblique", new Integer(278)); //$NON-NLS-1$
		standardFontWidths.put("helvetica-boldoblique", new Integer(278)); //$NON-NLS-1$
		standardFontWidths.put("times-roman", new Integer(250)); //$NON-NLS-1$
		standardFontWidths.put("times-bold", new Integer(250)); //$NON-NLS-1$
		standardFontWidths.put("times-italic", new Integer(250)); //$NON-NLS-1$
		standardFontWidths.put("times-bolditalic", new Integer(250)); //$NON-NLS-1$
		standardFontWidths.put("symbol", new Integer(250)); //$NON-NLS-1$
		standardFontWidths.put("zapfdingbats", new Integer(278)); //$NON-NLS-1$

		// standard font descriptor flags
		standardFontFlags = new Hashtable<String, Integer>();
		// Faces differ only by style: bold faces repeat the plain value, and oblique or italic
		// faces add 64, the bit the embedding code elsewhere labels italic.
		standardFontFlags.put("courier", new Integer(33)); //$NON-NLS-1$
		standardFontFlags.put("courier-bold", new Integer(33)); //$NON-NLS-1$
		standardFontFlags.put("courier-oblique", new Integer(97)); //$NON-NLS-1$
		standardFontFlags.put("courier-boldoblique", new Integer(97)); //$NON-NLS-1$
		standardFontFlags.put("helvetica", new Integer(32)); //$NON-NLS-1$
		standardFontFlags.put("helvetica-bold", new Integer(32)); //$NON-NLS-1$
		standardFontFlags.put("helvetica-oblique", new Integer(96)); //$NON-NLS-1$
		standardFontFlags.put("helvetica-boldoblique", new Integer(96)); //$NON-NLS-1$
		standardFontFlags.put("times-roman", new Integer(34)); //$NON-NLS-1$
		standardFontFlags.put("times-bold", new Integer(34)); //$NON-NLS-1$
		standardFontFlags.put("times-italic", new Integer(98)); //$NON-NLS-1$
		standardFontFlags.put("times-bolditalic", new Integer(98)); //$NON-NLS-1$
		// Symbol and ZapfDingbats get 4 without the 32 that the embedding methods label
		// nonsymbolic, matching the value those methods use for symbolic fonts.
		standardFontFlags.put("symbol", new Integer(4)); //$NON-NLS-1$
		standardFontFlags.put("zapfdingbats", new Integer(4)); //$NON-NLS-1$

	}

	// ============================================================
	public static class CMapInfo {
		/**
		 * Values copied into the CIDSystemInfo dictionaries of the composite-font paths and into
		 * embedded CMap streams.
		 */
		String registry;
		String ordering;
		int supplement;

		CMapInfo(String registry, String ordering, int supplement) {
			this.registry = registry;
			this.ordering = ordering;
			this.supplement = supplement;
		}
	}

	/**
	 * reset() leaves both font caches null, so the first query scans the resources of this
	 * context.
	 */
	FontEmbedder(DocumentContext resources) {
		this.resources = resources;
		reset();
	}

	public DocumentContext getContext() {
		return resources;
	}

	/**
	 * The null check runs inside the lock, so a second thread waits and then sees the loaded
	 * class. A missing class becomes a PDFException asking for the qsfntly jar; any other failure
	 * keeps only its message.
	 */
	private static void loadSfntlyClass() throws PDFException {
		synchronized (classLock) {
			if (sfntlyClass == null) {
				try {
					sfntlyClass = Class.forName("com.solvalio.sfntly.QSfntly"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new PDFException("ERROR - Requires qsfntly.jar file in class path or build with qsfntly classes.");
				} catch (Exception e) {
					throw new PDFException("ERROR - Finding QSFNTLY classes: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Reports, without changing anything, whether an existing unembedded font could be embedded. A
	 * missing BaseFont, no matching system face, forbidden or bitmap-only fonts, unusable
	 * encodings and vertical CMaps each map to their own status, while standard 14 names are
	 * accepted at once. Uses the same name and style lookup as embedExistingFont.
	 */
	public EmbedResult checkEmbeddable(PdfFont font) throws PDFException {
		PdfDictionary fontDict = font.getFontDict();

		String name = font.getBaseFont();

		// if no BaseFont specified, can't embed
		if (name == null) {
			return new EmbedResult(EmbedStatus.NoBaseName);
		}

		// if basefont is subset, remove subset prefix
		if (name.matches("[A-Z]{6}[+].*")) { //$NON-NLS-1$
			// A subset tag is six capitals and a plus, so "ABCDEF+Name" becomes "Name" after
			// dropping the first seven characters.
			name = name.substring(7);

		}

		// check if standard font, in which case we can embed
		String stdname = StandardFontNames.lookup(name);
		// Any name the standard-font table recognizes is embeddable from the bundled programs, so
		// no system search is done.
		if (stdname != null) {
			return new EmbedResult(EmbedStatus.CanEmbed);
		}

		PdfDictionary fontDescriptor = null;

		PdfObject o = null;

		// A Type0 font keeps its descriptor on the first descendant font, so the style flags are
		// read from there.
		o = fontDict.get("Subtype");
		if (o != null && o.nameEquals("Type0")) {
			PdfArray baseFonts = (PdfArray) fontDict.get("DescendantFonts");
			PdfDictionary desc = (PdfDictionary) baseFonts.get(0);
			fontDescriptor = (PdfDictionary) desc.get("FontDescriptor");
		} else {
			fontDescriptor = (PdfDictionary) fontDict.get("FontDescriptor");
		}

		boolean isItalic = false;
		boolean isBold = false;
		String realname = name;
		// A comma style suffix decides the style and is cut off the search name. Only when there
		// is none does the descriptor count: Flags bit 64 means italic, and a FontWeight of 600 or
		// more (400 when absent) means bold. E.g. "Name,BoldItalic" searches "Name" as bold and
		// italic.
		if (name.endsWith(",Bold")) {
			isBold = true;
			realname = name.substring(0, name.length() - ",Bold".length());
		} else if (name.endsWith(",Italic")) {
			isItalic = true;
			realname = name.substring(0, name.length() - ",Italic".length());
		} else if (name.endsWith(",BoldItalic")) {
			isBold = true;
			isItalic = true;
			realname = name.substring(0, name.length() - ",BoldItalic".length());
		} else if (fontDescriptor != null) {
			int flags = ColorUtil.toInt(fontDescriptor.get("Flags"));
			if ((flags & 64) > 0)
				isItalic = true;
			int weight = ColorUtil.toInt(fontDescriptor.get("FontWeight"), 400);
			if (weight >= 600)
				isBold = true;
		}

		// Search for font on system
		SystemFontInfo info = SystemFontLocator.findFont(realname, isBold, isItalic);

		// No installed face matches the name and style, so nothing can be embedded.
		if (info == null) {

			return new EmbedResult(EmbedStatus.MatchingFontNotFound);
		}

		// The remaining checks need the located font's permissions and the dictionary's encoding.
		return checkEmbeddableFont(info, font);

	}

	/**
	 * Checks run in order: embedding permission, not bitmap-only, availability of the QSfntly
	 * class, a usable encoding, and horizontal writing. A missing class throws instead of
	 * returning a status. The encoding info is built with no character set, so it is never marked
	 * as a subset.
	 */
	private EmbedResult checkEmbeddableFont(SystemFontInfo fontInfo, PdfFont font) throws PDFException {
		if (!fontInfo.isEmbeddingAllowed()) {
			return new EmbedResult(EmbedStatus.FontDoesntAllowEmbedding);
		}
		if (fontInfo.isBitmapOnly()) {
			return new EmbedResult(EmbedStatus.FontDoesntAllowEmbedding);
		}

		loadSfntlyClass();

		EncodingInfo encodingInfo = buildEncodingInfo(font, new EmbedOptions(), null/* not subsetting */);
		if (encodingInfo.hasError()) {
			return new EmbedResult(EmbedStatus.Other, encodingInfo.getErrorMessage());
		}

		if (encodingInfo.isVertical()) {
			return new EmbedResult(EmbedStatus.VerticalMode);
		}

		return new EmbedResult(EmbedStatus.CanEmbed);

	}

	/**
	 * Turns an existing unembedded font into an embedded one in place. Already embedded fonts are
	 * left alone. Standard 14 names get the bundled Type1 program through embedStandardFont with
	 * no character set, so they are embedded whole. Any other name is matched to an installed face
	 * by name and style and handed to embedSystemFont with the caller's characters, options and
	 * flags.
	 */
	public void embedExistingFont(PdfFont font, Set<Character> characters, EmbedOptions options, boolean linkFont, boolean buildCidSet) throws PDFException {
		PdfDictionary fontDict = font.getFontDict();
		if (FontFactory.isEmbedded(fontDict)) {
			return;
		}

		String name = font.getBaseFont();

		// if no BaseFont specified, can't embed
		if (name == null) {
			// Unlike checkEmbeddable, which returns a status, this path throws for a font with no
			// BaseFont.
			throw new PDFException("BaseFont name not set in existing font.");
		}

		// if basefont is subset, remove subset prefix
		if (name.matches("[A-Z]{6}[+].*")) { //$NON-NLS-1$
			name = name.substring(7);

		}

		// check if standard font, in which case we can embed
		String stdname = StandardFontNames.lookup(name);
		if (stdname != null) {
			embedStandardFont(stdname, font, options, null);
			return;
		}

		PdfDictionary fontDescriptor = null;

		PdfObject o = null;

		o = fontDict.get("Subtype");
		if (o != null && o.nameEquals("Type0")) {
			PdfArray baseFonts = (PdfArray) fontDict.get("DescendantFonts");
			PdfDictionary desc = (PdfDictionary) baseFonts.get(0);
			fontDescriptor = (PdfDictionary) desc.get("FontDescriptor");
		} else {
			fontDescriptor = (PdfDictionary) fontDict.get("FontDescriptor");
		}

		boolean isItalic = false;
		boolean isBold = false;
		String realname = name;
		if (name.endsWith(",Bold")) {
			isBold = true;
			realname = name.substring(0, name.length() - ",Bold".length());
		} else if (name.endsWith(",Italic")) {
			isItalic = true;
			realname = name.substring(0, name.length() - ",Italic".length());
		} else if (name.endsWith(",BoldItalic")) {
			isBold = true;
			isItalic = true;
			realname = name.substring(0, name.length() - ",BoldItalic".length());
		} else if (fontDescriptor != null) {
			int flags = ColorUtil.toInt(fontDescriptor.get("Flags"));
			if ((flags & 64) > 0)
				isItalic = true;
			int weight = ColorUtil.toInt(fontDescriptor.get("FontWeight"), 400);
			if (weight >= 600)
				isBold = true;
		}

		// Search for font on system
		SystemFontInfo info = SystemFontLocator.findFont(realname, isBold, isItalic);

		if (info == null) {
			// No matching installed face; checkEmbeddable reports the same case as
			// MatchingFontNotFound.
			throw new PDFException("Could not locate file for system font embedding.");
		}

		// When a character set is given, embedSystemFont modifies it by adding a few fallback
		// characters before subsetting.
		embedSystemFont(info, font, options, characters, linkFont, buildCidSet);

	}

	/**
	 * Calls QSfntly.loadFont(String, Integer, Boolean) by reflection and returns the object it
	 * produces, which is only ever passed back to other QSfntly methods. Any failure, including an
	 * exception thrown inside loadFont, surfaces as a PDFException carrying only the message.
	 */
	private Object loadFontObject(String path, int faceNum, boolean isTrueType) throws PDFException {
		loadSfntlyClass();

		if (path == null) {
			throw new PDFException("'path' must be set to load font.");
		}

		try {
			Method method = sfntlyClass.getMethod("loadFont", new Class<?>[] { String.class, Integer.class, Boolean.class }); //$NON-NLS-1$
			return method.invoke(sfntlyClass, new Object[] { path, new Integer(faceNum), new Boolean(isTrueType) });
		} catch (Exception e) {
			throw new PDFException(e.getMessage());
		}
	}

	/**
	 * Rebuilds the given font dictionary in place as an embedded TrueType font. It refuses fonts
	 * that forbid embedding or are bitmap-only, takes the encoding from the dictionary's current
	 * Encoding, and loads and optionally subsets the program. It then clears and rewrites either a
	 * Type0 font with one CIDFontType2 descendant or a simple TrueType font, attaches a
	 * descriptor, optionally writes a CIDSet, and finally stores the saved program as the
	 * FontFile2 stream.
	 */
	private void embedSystemFont(SystemFontInfo fontInfo, PdfFont font, EmbedOptions options, Set<Character> characters, boolean linkFont, boolean buildCidSet) throws PDFException {

		if (!fontInfo.isEmbeddingAllowed()) {
			throw new PDFException("Embedding not allowed for this font.");
		}
		if (fontInfo.isBitmapOnly()) {
			throw new PDFException("Bitmap-only embedding not supported.");
		}

		loadSfntlyClass();

		// A null options object is replaced by defaults.
		EmbedOptions selectedOptions = options;
		if (options == null)
			selectedOptions = new EmbedOptions();

		// Passing characters marks the encoding info as a subset, which later decides the name
		// prefix and the width range.
		EncodingInfo encodingInfo = buildEncodingInfo(font, selectedOptions, characters);
		if (encodingInfo.hasError()) {
			throw new PDFException(encodingInfo.getErrorMessage());
		}

		try {
			// load font
			Object fontobj = loadFontObject(fontInfo.getFilePath(), fontInfo.getFaceIndex(), false);

			// The caller's set is modified: U+FFFD, space and newline are added so those glyphs
			// survive subsetting. QSfntly.subsetFont then replaces the loaded program with the
			// subset one, passing false as its Boolean argument.
			if (characters != null) {
				if (!characters.contains(new Character('\ufffd'))) {
					characters.add(new Character('\ufffd'));
				}
				if (!characters.contains(new Character(' '))) {
					characters.add(new Character(' '));
				}
				if (!characters.contains(new Character('\n'))) {
					characters.add(new Character('\n'));
				}
				Method method = sfntlyClass.getMethod("subsetFont", new Class<?>[] { Object.class, Boolean.class, Set.class }); //$NON-NLS-1$
				fontobj = method.invoke(sfntlyClass, new Object[] { fontobj, new Boolean(false), characters });
			}

			// Subset fonts get a prefix of six letters, each drawn at random from A to Z, e.g.
			// "KQZRTA+PSName".
			String basename = fontInfo.getPSName();
			if (encodingInfo.isSubset()) {
				String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				Random rnd = new Random();
				String prefix = "";
				for (int n = 1; n <= 6; n++) {
					int place = rnd.nextInt(26);
					prefix += letters.substring(place, place + 1);
				}
				basename = prefix + "+" + basename;
			}

			// The bounding box comes from the font info with each corner truncated to an int and
			// is used for the descriptor's FontBBox.
			Rectangle r = fontInfo.getBoundingBox();
			PdfArray bbox = new PdfArray();
			bbox.add(new PdfNumber((int) r.getMinX()));
			bbox.add(new PdfNumber((int) r.getMinY()));
			bbox.add(new PdfNumber((int) r.getMaxX()));
			bbox.add(new PdfNumber((int) r.getMaxY()));

			// missing is written as MissingWidth and also stands in for widths the font cannot
			// supply; maxWidth starts as the font-wide value and is recomputed below only for
			// simple fonts.
			int missing = fontInfo.getMissingWidth();
			int missingWidth = missing;
			int maxWidth = fontInfo.getMaxWidth();
			int avgWidth;

			PdfDictionary fontDict = font.getFontDict();
			fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$

			CIDSetBuilder cidSetBuilder = null;
			PdfDictionary pdfFontDict = null;
			// Composite path: the CMap name is the key into cmapInfos. CIDSetBuilder receives the
			// loaded program, the CMap info, the characters and, when linkFont is set, the PdfFont
			// itself; its CID-to-GID map, widths and CID set feed the entries below.
			if (encodingInfo.isComposite()) {
				CMapInfo cmapInfo = cmapInfos.get(encodingInfo.getEncoding());
				cidSetBuilder = new CIDSetBuilder(sfntlyClass, fontobj, cmapInfo, characters, encodingInfo.getEncoding(), linkFont ? font : null);

				// Clearing drops every old entry, including any ToUnicode or Widths, so only the
				// keys written below survive.
				fontDict.clear();
				fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$

				fontDict.put("Subtype", new PdfName("Type0")); //$NON-NLS-1$ //$NON-NLS-2$
				fontDict.put("BaseFont", new PdfName(basename)); //$NON-NLS-1$

				// pick encoding
				if (encodingInfo.getEncoding().startsWith("Identity-")) {
					// Identity CMaps are referenced by name. Any other CMap is read from the class
					// path and embedded as a stream by setPredefinedCMap, which throws for names
					// that have no resource.
					fontDict.put("Encoding", new PdfName(encodingInfo.getEncoding())); //$NON-NLS-1$
				} else {
					// embed encoding table
					setPredefinedCMap(fontDict, encodingInfo.getEncoding());
				}

				// The descendant array is registered in the object table and referenced
				// indirectly; its first dictionary is reused or created and becomes the
				// CIDFontType2 font.
				PdfArray a = (PdfArray) fontDict.get("DescendantFonts"); //$NON-NLS-1$
				if (a == null) {
					a = new PdfArray();
					fontDict.put("DescendantFonts", resources.getObjectTable().add(a));
				}
				PdfDictionary font1 = null;
				if (a.size() == 0) {
					font1 = new PdfDictionary();
					a.insert(font1, 0);
				} else {
					font1 = (PdfDictionary) a.get(0);
					font1.clear();
				}

				font1.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
				font1.put("Subtype", new PdfName("CIDFontType2")); //$NON-NLS-1$ //$NON-NLS-2$
				font1.put("BaseFont", new PdfName(basename)); //$NON-NLS-1$

				// Registry, ordering and supplement come from the CMap info, so the CMap name must
				// be a key of cmapInfos.
				PdfDictionary sysinfo = new PdfDictionary();
				font1.put("CIDSystemInfo", sysinfo); //$NON-NLS-1$
				sysinfo.put("Ordering", new PdfString(cmapInfo.ordering)); //$NON-NLS-1$
				sysinfo.put("Registry", new PdfString(cmapInfo.registry)); //$NON-NLS-1$
				sysinfo.put("Supplement", new PdfNumber(cmapInfo.supplement)); //$NON-NLS-1$

				{
					// embed mapping from CID to GID

					SortedMap<Integer, Integer> cidToGidMap = cidSetBuilder.getCidToGidMap();
					// The table holds two bytes per CID from 0 to maxCid, high byte first, with 0
					// where no glyph is mapped. E.g. maxCid 3 with only CID 1 mapped to glyph 258
					// gives 00 00 01 02 00 00 00 00, since 258 is 0x0102.
					byte[] cidToGidTable = new byte[(cidSetBuilder.getMaxCid() + 1) * 2];

					for (int i = 0; i <= cidSetBuilder.getMaxCid(); i++) {
						if (!cidToGidMap.containsKey(new Integer(i))) {
							cidToGidTable[i * 2] = 0;
							cidToGidTable[i * 2 + 1] = 0;
						} else {
							int gid = cidToGidMap.get(new Integer(i));
							// Only the low 16 bits of a glyph id are stored: the mask keeps bits 8
							// to 15 for the first byte and bits 0 to 7 for the second.
							cidToGidTable[2 * i] = (byte) ((gid & 0xff00) >> 8);
							cidToGidTable[2 * i + 1] = (byte) (gid & 0xff);
						}

					}

					PdfStream cidToGidMapStm = new PdfStream();
					cidToGidMapStm.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
					cidToGidMapStm.setData(cidToGidTable);

					font1.put("CIDToGIDMap", resources.getObjectTable().add(cidToGidMapStm));

				}

				// Vertical CMaps are rejected here, after the dictionary has already been cleared
				// and partly rewritten; the catch below turns this into the generic embedding
				// error.
				if (encodingInfo.isVertical()) {
					throw new PDFException("Vertical font not supported - yet...");
				}

				// The widths, the average and the default width all come from the CID builder; a
				// default of -1 falls back to the font's missing width.
				PdfArray widthsArray = cidSetBuilder.getWidths();
				font1.put("W", resources.getObjectTable().add(widthsArray));
				avgWidth = cidSetBuilder.getAverageWidth();
				int defWidth = cidSetBuilder.getDefaultWidth();

				if (defWidth == -1)
					defWidth = missing;
				font1.put("DW", new PdfNumber(defWidth));

				pdfFontDict = font1;

			} else {
				// Simple path: FirstChar and LastChar default to the full 0..255 range.
				fontDict.clear();
				fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$

				int firstCharCode = 0;
				int lastCharCode = 255;
				// For a subset, each character is mapped through the encoding to every code that
				// produces it, and the minimum and maximum of those codes become the range. The
				// range narrows only when first is strictly below last: if every character maps to
				// code 65 alone, the range stays 0..255.
				if (encodingInfo.isSubset()) {
					Map<Character, List<Integer>> charCodeMap = PdfEncoding.forName(encodingInfo.getEncoding()).getCharToCodes();
					int curFirstCharCode = 256;
					int curLastCharCode = -1;
					Iterator<Character> it = characters.iterator();
					while (it.hasNext()) {
						Character c = it.next();
						List<Integer> vals = charCodeMap.get(c.charValue());
						if (vals != null) {
							for (Integer i : vals) {
								int curCode = i.intValue();
								if (curCode < curFirstCharCode) {
									curFirstCharCode = curCode;
								}
								if (curCode > curLastCharCode) {
									curLastCharCode = curCode;
								}
							}
						}
					}
					if (curFirstCharCode < curLastCharCode) {
						firstCharCode = curFirstCharCode;
						lastCharCode = curLastCharCode;
					}
				}

				fontDict.put("BaseFont", new PdfName(basename)); //$NON-NLS-1$
				fontDict.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$
				fontDict.put("FirstChar", new PdfNumber(firstCharCode)); //$NON-NLS-1$
				fontDict.put("LastChar", new PdfNumber(lastCharCode)); //$NON-NLS-1$
				fontDict.put("Encoding", new PdfName(encodingInfo.getEncoding())); //$NON-NLS-1$

				// The encoding's character array is indexed by code and gives the Unicode
				// character whose width is looked up.
				PdfEncoding pdfEnc = PdfEncoding.forName(encodingInfo.getEncoding());
				char[] codeToGlyphArray = pdfEnc.getCharacters();

				maxWidth = -1;
				int avgSum = 0;
				int avgCt = 0;

				PdfArray widths = new PdfArray();
				// A code gets the missing width when the subset lacks its character, when its
				// character is U+FFFD, or when the font reports -1. Every code, substitutes
				// included, feeds MaxWidth and the rounded average: widths 500, 600 and 278
				// average 1378 / 3 = 459.33, stored as 459.
				for (int i = firstCharCode; i <= lastCharCode; i++) {
					char gchar = codeToGlyphArray[i];
					int width = fontInfo.getCharWidth(gchar);

					if (encodingInfo.isSubset() && !characters.contains(new Character(gchar))) {
						width = missingWidth;
					} else if (gchar == '\ufffd') {
						width = missingWidth;
					} else if (width == -1) {
						width = missingWidth;
					}
					if (width > maxWidth) {
						maxWidth = width;
					}
					avgCt++;
					avgSum += width;

					widths.add(new PdfNumber(width));
				}
				avgWidth = -1;
				if (avgCt > 0)
					avgWidth = Math.round(avgSum / (float) avgCt);

				fontDict.put("Widths", resources.getObjectTable().add(widths));

				pdfFontDict = fontDict;
			}

			// font descriptor
			PdfDictionary pdfFontDesc = new PdfDictionary();
			// An italic face gets 32 + 64 = 96 and also an ItalicAngle of -11; other faces get 32
			// and an angle of 0.
			int pdfFontStyle = 32; // nonsymbolic
			if (fontInfo.isItalic()) {
				pdfFontStyle += 64; // italic
			}

			// The descriptor goes on the CIDFontType2 dictionary for composite fonts and on the
			// top dictionary for simple ones, which is where writeCIDSet and the other descriptor
			// lookups search.
			pdfFontDict.put("FontDescriptor", resources.getObjectTable().add(pdfFontDesc)); //$NON-NLS-1$
			pdfFontDesc.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
			pdfFontDesc.put("FontName", new PdfName(basename)); //$NON-NLS-1$
			pdfFontDesc.put("FontFamily", new PdfString(fontInfo.getFamilyName())); //$NON-NLS-1$
			pdfFontDesc.put("Flags", new PdfNumber(pdfFontStyle)); //$NON-NLS-1$
			pdfFontDesc.put("FontBBox", bbox); //$NON-NLS-1$
			pdfFontDesc.put("ItalicAngle", new PdfNumber(fontInfo.isItalic() ? -11 : 0)); //$NON-NLS-1$
			pdfFontDesc.put("CapHeight", new PdfNumber(fontInfo.getCapHeight())); //$NON-NLS-1$
			pdfFontDesc.put("Ascent", new PdfNumber(Math.round(fontInfo.getAscent()))); //$NON-NLS-1$
			// The font info's descent is written negated, so 212 becomes -212.
			pdfFontDesc.put("Descent", new PdfNumber(Math.round(-1f * fontInfo.getDescent()))); //$NON-NLS-1$

			pdfFontDesc.put("StemV", new PdfNumber(0));

			// AvgWidth and MaxWidth are written only when non-negative, -1 being the value that
			// means unknown.
			if (avgWidth >= 0)
				pdfFontDesc.put("AvgWidth", new PdfNumber(avgWidth)); //$NON-NLS-1$
			if (maxWidth >= 0)
				pdfFontDesc.put("MaxWidth", new PdfNumber(maxWidth)); //$NON-NLS-1$

			// A zero or negative missing width is left out of the descriptor.
			if (missing > 0) {
				pdfFontDesc.put("MissingWidth", new PdfNumber(missing)); //$NON-NLS-1$
			}

			// writeCIDSet finds the descriptor through DescendantFonts and FontDescriptor, so it
			// must run after the descriptor has been attached above.
			if (encodingInfo.isComposite() && buildCidSet) {
				writeCIDSet(fontDict, cidSetBuilder);
			}

			// QSfntly.saveFontToStream returns the bytes of the possibly subset program, and
			// Length1 records their uncompressed length.
			byte[] fontData = (byte[]) sfntlyClass.getMethod("saveFontToStream", new Class<?>[] { Object.class }).invoke(sfntlyClass, new Object[] { fontobj }); //$NON-NLS-1$

			PdfStream fontStream = new PdfStream();

			fontStream.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
			fontStream.setData(fontData);
			fontStream.put("Length1", new PdfNumber(fontData.length)); //$NON-NLS-1$

			pdfFontDesc.put("FontFile2", resources.getObjectTable().add(fontStream)); //$NON-NLS-1$
		} catch (Exception e) {
			// Everything thrown inside the try, this method's own PDFExceptions included, is
			// logged and rethrown with one generic message and the original as cause.
			Logger.log(e);
			throw new PDFException("Error embedding system font.", e);
		}
	}

	/**
	 * Reads the stream to its end in 65535-byte chunks and returns all the bytes; the caller keeps
	 * ownership of the stream and must close it.
	 */
	public static byte[] readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] bytes = new byte[65535];
		int nRead = 0;
		while ((nRead = stream.read(bytes)) != -1) {
			buf.write(bytes, 0, nRead);
		}
		buf.flush();
		byte[] fileBytes = buf.toByteArray();
		return fileBytes;
	}

	/**
	 * Rewrites the cmap table of an already embedded TrueType or OpenType program. The program is
	 * found through the descriptor, which sits on the first descendant for Type0 fonts, and
	 * decoded. It is handed with the requested platform and encoding ids to the shared table
	 * helper, and the returned bytes are stored as a new FontFile2 stream.
	 */
	public void fixCmapTables(PdfFont font, int platformID, int encodingID) throws PDFException {
		loadSfntlyClass();

		PdfDictionary fontDict = font.getFontDict();

		PdfDictionary fontDescriptor = null;
		PdfObject o = null;

		o = fontDict.get("Subtype"); //$NON-NLS-1$
		if (o.asString().equals("Type0")) { //$NON-NLS-1$
			PdfArray baseFonts = (PdfArray) fontDict.get("DescendantFonts"); //$NON-NLS-1$
			PdfDictionary desc = (PdfDictionary) baseFonts.get(0);
			fontDescriptor = (PdfDictionary) desc.get("FontDescriptor"); //$NON-NLS-1$
		} else {
			fontDescriptor = (PdfDictionary) fontDict.get("FontDescriptor"); //$NON-NLS-1$
		}

		PdfStream embeddedFile;
		// FontFile2 is preferred. A FontFile3 stream is accepted only when its Subtype is
		// OpenType, and anything else, including no program at all, throws.
		embeddedFile = (PdfStream) fontDescriptor.get("FontFile2"); //$NON-NLS-1$
		if (embeddedFile == null) {
			embeddedFile = (PdfStream) fontDescriptor.get("FontFile3"); //$NON-NLS-1$
			if (embeddedFile == null || !embeddedFile.get("Subtype").asString().equals("OpenType")) { //$NON-NLS-1$ //$NON-NLS-2$
				throw new PDFException("Cannot fix 'cmap' tables for embedded OpenType/CFF font.");
			}
		}

		InputStream fontStream = embeddedFile.getDecodedStream();

		// The helper receives the decoded program, so the filter of the old stream does not
		// matter.
		byte[] fontFileBytes = FontTableFixer.INSTANCE.fixCmap(fontStream, platformID, encodingID);

		PdfStream embeddedFile2 = new PdfStream();

		embeddedFile2.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		embeddedFile2.setData(fontFileBytes);
		embeddedFile2.put("Length1", new PdfNumber(fontFileBytes.length)); //$NON-NLS-1$

		fontDescriptor.put("FontFile2", resources.getObjectTable().add(embeddedFile2)); //$NON-NLS-1$

	}

	/**
	 * Standard 14 embedding always embeds the whole program, so a character set is refused.
	 */
	private void embedStandardFont(String stdname, PdfFont font, EmbedOptions options, Set<Character> characters) throws PDFException {
		if (characters != null)
			throw new PDFException("Subsetting not currently supported for embedding Std14 font. [2]");

		this.embedStandardFontInto(font, stdname);
	}

	/**
	 * Embed a standard 14 font by name into the specified <code>PdfFont</code>.
	 * 
	 * @param font
	 *            the pdf font object to embed
	 * @param fontName
	 *            the standard font name
	 * @throws PDFException
	 *             if any errors with embedding font
	 */
	public void embedStandardFontInto(PdfFont font, String fontName) throws PDFException {
		// Embeds the bundled Type1 program of a standard font into the font's existing dictionary.
		// The PFB segment headers are stripped for FontFile. Widths come from the parsed program
		// when it loads and from the font's current metrics otherwise. Ascent, descent and the
		// bounding box start from the AFM metrics and are replaced by the program's values when
		// available. New objects go into the font dictionary's own object table.
		PdfFontMetrics m = font.getMetrics();
		PdfDictionary fontDict = font.getFontDict();
		ObjectTable f = fontDict.getObjectTable();

		// The name is also the lower-case key into standardFonts, standardFontFlags and
		// standardFontWidths, so it must be one of the 14 names.
		String standardName = fontName;
		byte[] pfb_bytes = null;
		InputStream stsr = null;
		byte[] file_bytes;
		try {
			// Any failure to open or read the bundled file is wrapped. The stream is closed in
			// every case, and a close error is only printed when debug logging is on.
			stsr = FontFactory.openStandardFont(standardName);
			file_bytes = StreamUtils.readAll(stsr);
		} catch (Exception e) {
			throw new PDFException("wrapped exception", e);
		} finally {
			if (stsr != null) {
				try {
					stsr.close();
				} catch (IOException e) {
					if (Logger.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
			}
		}

		// Receives the clear-text length, the encrypted-section length and 0 for the trailer,
		// which are written as Length1, Length2 and Length3.
		int[] offsets = new int[3];
		pfb_bytes = this.stripPfbHeaders(file_bytes, offsets);

		PdfStream fontFile = new PdfStream();
		fontFile.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		fontFile.setData(pfb_bytes);
		fontFile.put("Length1", new PdfNumber(offsets[0])); //$NON-NLS-1$
		fontFile.put("Length2", new PdfNumber(offsets[1])); //$NON-NLS-1$
		fontFile.put("Length3", new PdfNumber(offsets[2])); //$NON-NLS-1$

		// AFM values scaled to a 1000-unit em give the fallback ascent and descent used when the
		// program cannot be parsed.
		AfmMetrics afmMetric = standardFonts.get(standardName.toLowerCase()).deriveSize(1000f);

		int ascent = afmMetric.getMaxAscent();
		int descent = afmMetric.getMaxDescent();

		FontProgram TTFont = null;
		try {
			// A program that does not parse leaves TTFont null, which switches the widths and
			// metrics to the fallbacks below.
			TTFont = FontProgram.load(ByteBuffer.wrap(pfb_bytes), null);
		} catch (Exception e) {
			// fall back to the AFM metrics
		}

		int maxWidth = 0;
		if (TTFont != null) {
			PdfArray widths = new PdfArray();

			// Each code 0..255 is decoded through the font's encoding table to a character, and
			// that glyph's advance becomes the width; a failed glyph lookup leaves 0 for that
			// code.
			EncodingTable enc = m.getEncodingTable();
			for (int x = 0; x < 256; x++) {
				char c = enc.decode((char) x);
				int k = 0;
				try {
					k = TTFont.getGlyph(c, false, false).getAdvance();
				} catch (Exception ex) {
				}
				widths.add(new PdfNumber(k));
				if (k > maxWidth)
					maxWidth = k;
			}
			fontDict.put("Widths", f.addObject(widths)); //$NON-NLS-1$
			fontDict.put("FirstChar", new PdfNumber(0)); //$NON-NLS-1$
			fontDict.put("LastChar", new PdfNumber(255)); //$NON-NLS-1$
		} else {
			// Without a parsed program the widths come from the font's metrics object, scaled to
			// glyph space.
			GlyphWidths gw = computeMetricWidths(m);
			maxWidth = gw.maxWidth;
			fontDict.put("Widths", f.addObject(gw.widths)); //$NON-NLS-1$
			fontDict.put("FirstChar", new PdfNumber(0)); //$NON-NLS-1$
			fontDict.put("LastChar", new PdfNumber(255)); //$NON-NLS-1$
		}

		fontDict.remove("Name"); //$NON-NLS-1$

		// With a parsed program, values are rescaled to a 1000-unit em: an ascender of 1800 at
		// 2048 units per em gives round(878.9) = 879, and a descender of -434 gives a descent of
		// 212. maxWidth is replaced by the box's right edge; a failure is logged and keeps the
		// values already set.
		int xMin = 0;
		try {
			if (TTFont != null) {
				ascent = (int) Math.round(1000.0 * TTFont.getAscender() / TTFont.getUnitsPerEm());
				descent = -(int) Math.round(1000.0 * TTFont.getDescender() / TTFont.getUnitsPerEm());
				Rectangle rect = TTFont.getBBox();
				xMin = (int) Math.round(1000.0 * rect.getMinX() / TTFont.getUnitsPerEm());
				maxWidth = (int) Math.round(1000.0 * rect.getMaxX() / TTFont.getUnitsPerEm());
			}
		} catch (Exception ex) {
			Logger.log(ex);
		}

		// FontBBox is [xMin, -descent, right edge, ascent], e.g. [0, -212, 1000, 879].
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(xMin));
		bbox.add(new PdfNumber(-descent));
		bbox.add(new PdfNumber(maxWidth));
		bbox.add(new PdfNumber(ascent));

		PdfDictionary desc = new PdfDictionary();
		desc.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
		desc.put("Ascent", new PdfNumber(ascent)); //$NON-NLS-1$
		// CapHeight reuses the ascent; no separate cap height is read.
		desc.put("CapHeight", new PdfNumber(ascent)); //$NON-NLS-1$
		desc.put("Descent", new PdfNumber(-descent)); //$NON-NLS-1$
		// Flags and, below, MissingWidth come from the static tables, looked up by the lower-case
		// name.
		Integer tmp = standardFontFlags.get(standardName.toLowerCase());
		desc.put("Flags", new PdfNumber(tmp.intValue())); //$NON-NLS-1$
		desc.put("FontBBox", bbox); //$NON-NLS-1$
		desc.put("ItalicAngle", new PdfNumber(0)); //$NON-NLS-1$
		desc.put("StemV", new PdfNumber(1)); //$NON-NLS-1$

		tmp = standardFontWidths.get(standardName.toLowerCase());
		desc.put("MissingWidth", new PdfNumber(tmp.intValue())); //$NON-NLS-1$

		// Subtype, BaseFont, FontName and the FontFile reference are set in one place, so the
		// dictionary and the descriptor name the same font.
		setStandardFontKeys(fontDict, standardName, desc, f.addObject(fontFile));

		fontDict.put("FontDescriptor", f.addObject(desc)); //$NON-NLS-1$
	}

	/**
	 * Marks the dictionary as Type1 under the given name and links the descriptor to its font
	 * program.
	 */
	private void setStandardFontKeys(PdfDictionary fontDict, String pdfFontName, PdfDictionary fontDescriptor, PdfReference fontFileRef) {
		fontDict.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
		fontDict.put("BaseFont", new PdfName(pdfFontName)); //$NON-NLS-1$
		fontDescriptor.put("FontName", new PdfName(pdfFontName)); //$NON-NLS-1$
		fontDescriptor.put("FontFile", fontFileRef); //$NON-NLS-1$
	}

	/**
	 * Computes widths for codes 0..255 in glyph space: each width at the metrics' font size is
	 * divided by that size and multiplied by the glyph scale. E.g. 6.0 at size 12 with scale 1000
	 * gives 500. The largest width is returned together with the array.
	 */
	private GlyphWidths computeMetricWidths(PdfFontMetrics afmMetrics) {
		int maxWidth = 0;
		PdfArray widths = new PdfArray();
		for (int x = 0; x < 256; x++) {
			double w = afmMetrics.getCharWidth((char) x);
			int fbb = afmMetrics.getGlyphScale();

			int width = Math.round((float) (w / afmMetrics.getFontSize() * fbb));
			widths.add(new PdfNumber(width));
			maxWidth = Math.max(maxWidth, width);
		}
		return new GlyphWidths(widths, maxWidth);
	}

	/**
	 * Determines if the given embedded font has a Unicode character map.
	 * 
	 * @param fontDict
	 *            Dictionary to check.
	 * @return true if the font has a Unicode character map, false otherwise.
	 * @throws PDFException
	 *             if the font cannot be checked for whatever reason.
	 */
	public boolean hasUnicodeCMap(PdfDictionary fontDict) throws PDFException {
		// Finds the descriptor (on the first descendant for Type0 fonts) and its program, loads
		// the program through QSfntly from the decoded stream, and reports whether a Unicode cmap
		// can be read from it.
		PdfDictionary fontDescriptor = null;
		PdfObject o = null;

		o = fontDict.get("Subtype"); //$NON-NLS-1$
		if (o != null && o.nameEquals("Type0")) { //$NON-NLS-1$
			PdfArray baseFonts = (PdfArray) fontDict.get("DescendantFonts"); //$NON-NLS-1$
			PdfDictionary desc = (PdfDictionary) baseFonts.get(0);
			fontDescriptor = (PdfDictionary) desc.get("FontDescriptor"); //$NON-NLS-1$
		} else {
			fontDescriptor = (PdfDictionary) fontDict.get("FontDescriptor"); //$NON-NLS-1$
		}

		loadSfntlyClass();

		PdfStream embeddedFile;
		// FontFile2 is used when present; otherwise the FontFile3 program must have Subtype
		// OpenType.
		embeddedFile = (PdfStream) fontDescriptor.get("FontFile2"); //$NON-NLS-1$
		if (embeddedFile == null) {
			embeddedFile = (PdfStream) fontDescriptor.get("FontFile3"); //$NON-NLS-1$
			if (!embeddedFile.get("Subtype").asString().equals("OpenType")) { //$NON-NLS-1$ //$NON-NLS-2$
				throw new PDFException("Cannot determine CIDSet for font type.");
			}
		}

		InputStream fontStream = embeddedFile.getDecodedStream();

		Object font = null;
		try {
			// The InputStream overload of loadFont is used here, always with face 0.
			Method loadFont = sfntlyClass.getMethod("loadFont", new Class<?>[] { InputStream.class, Integer.class, Boolean.class }); //$NON-NLS-1$
			font = loadFont.invoke(sfntlyClass, new Object[] { fontStream, new Integer(0), new Boolean(true) });
		} catch (InvocationTargetException e) {
			// The exception thrown inside loadFont is unwrapped, so its own message and cause
			// reach the caller.
			Throwable cause = e.getTargetException();
			throw new PDFException(cause.getMessage(), cause);
		} catch (Exception e) {
			throw new PDFException("Exception loading embedded font:  " + e.getMessage(), e); //$NON-NLS-1$
		}

		try {
			// A throwing getUnicodeCMapTable is the negative answer: an exception from inside the
			// call returns false, while a reflection failure such as a missing method becomes a
			// PDFException.
			Method getUnicodeCMapTable = sfntlyClass.getMethod("getUnicodeCMapTable", new Class<?>[] { Object.class }); //$NON-NLS-1$
			getUnicodeCMapTable.invoke(sfntlyClass, new Object[] { font });
			return true;
		} catch (InvocationTargetException e) {
			// Ignore, we're checking for the existence of one
			return false;
		} catch (Exception e1) {
			throw new PDFException("No Unicode 'cmap' table in embedded font: " + e1.getMessage(), e1); //$NON-NLS-1$
		}

	}

	/**
	 * Writes the CIDSet bitmap for a composite font into the descriptor of its first descendant.
	 * There is one bit per CID from 0 to the builder's maximum, most significant bit first, and a
	 * bit is set when its CID is in the builder's set.
	 */
	public void writeCIDSet(PdfDictionary fontDict, CIDSetBuilder cidSetBuilder) throws PDFException, IOException {
		PdfDictionary fontDescriptor = null;
		PdfObject o = null;

		o = fontDict.get("Subtype"); //$NON-NLS-1$
		if (o != null && o.nameEquals("Type0")) { //$NON-NLS-1$
			PdfArray baseFonts = (PdfArray) fontDict.get("DescendantFonts"); //$NON-NLS-1$
			PdfDictionary desc = (PdfDictionary) baseFonts.get(0);
			fontDescriptor = (PdfDictionary) desc.get("FontDescriptor"); //$NON-NLS-1$
		} else {
			fontDescriptor = (PdfDictionary) fontDict.get("FontDescriptor"); //$NON-NLS-1$
		}

		Set<Integer> cidSet = cidSetBuilder.getCidSet();

		// The byte count rounds up: maxCid 9 needs ceil(10 / 8) = 2 bytes, and with CIDs 0 and 9
		// present those bytes are 0x80 and 0x40. Unused trailing bits stay 0.
		int romans = (int) Math.ceil((cidSetBuilder.getMaxCid() + 1) / 8.0);
		byte[] content = new byte[romans];
		int bits = 0;
		for (int byt = 0; byt < content.length; byt++) {

			int set = 0;
			for (int q = 0; q <= 7; q++) {
				if (cidSet.contains(new Integer(bits))) {
					set = (set << 1) + 1;
				} else {
					set = (set << 1);
				}
				bits++;
			}

			content[byt] = (byte) (set & 0xff);
		}

		PdfStream cidSetStream = new PdfStream();
		cidSetStream.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		cidSetStream.setData(content);
		fontDescriptor.put("CIDSet", resources.getObjectTable().add(cidSetStream)); //$NON-NLS-1$
	}

	/**
	 * Embeds a predefined CMap from the class path resource /cmaps/<name> as the font's Encoding
	 * stream, with Type, CMapName and CIDSystemInfo set. The name must also be a key of cmapInfos,
	 * whose info fills CIDSystemInfo.
	 */
	public void setPredefinedCMap(PdfDictionary pdfFontDict, String cmapName) throws PDFException, IOException {
		// embed encoding table
		String cmapPath = "/cmaps/" + cmapName; //$NON-NLS-1$
		// The path is absolute, so a null stream means no resource by that name is on the class
		// path.
		InputStream cmapStream = this.getClass().getResourceAsStream(cmapPath);
		if (cmapStream == null) {
			throw new PDFException("Invalid CMap name: " + cmapName);
		}

		PdfStream stream = new PdfStream();
		stream.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// The resource stream is closed even when reading fails.
			stream.setData(readStream(cmapStream));
		} finally {
			cmapStream.close();
		}
		stream.put("Type", new PdfName("CMap")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.put("CMapName", new PdfName(cmapName)); //$NON-NLS-1$
		PdfDictionary cidSystemInfo = new PdfDictionary();
		stream.put("CIDSystemInfo", cidSystemInfo); //$NON-NLS-1$

		CMapInfo cmapinfo = cmapInfos.get(cmapName);
		cidSystemInfo.put("Registry", new PdfString(cmapinfo.registry)); //$NON-NLS-1$
		cidSystemInfo.put("Ordering", new PdfString(cmapinfo.ordering)); //$NON-NLS-1$
		cidSystemInfo.put("Supplement", new PdfNumber(cmapinfo.supplement)); //$NON-NLS-1$

		pdfFontDict.put("Encoding", resources.getObjectTable().add(stream)); //$NON-NLS-1$
	}

	// ------------------------------------------------------

	public synchronized void reset() {
		// Dropping both caches makes the next getFonts or getUniqueFonts call rescan the
		// resources; the unique list is derived from the full one, so both must be cleared
		// together.
		fontList = null;
		uniqueFontList = null;
	}

	public List<PdfFont> getFonts() {
		// Returns the cached list itself, so fonts added later through addOrFindFont show up in it
		// until reset().
		return buildFontList();
	}

	public List<PdfFont> getUniqueFonts() {
		// Returns the same cached list on repeated calls until reset().
		return buildUniqueFonts();
	}

	
	/**
	 * Deduplicates the cached font list by PdfFontKey. The result is also cached until reset().
	 */
	private synchronized List<PdfFont> buildUniqueFonts() {
		// One PdfFontKey per font goes into a hash set, and for equal keys the font added first is
		// kept. The result follows the set's iteration order, not document order.
		if (this.uniqueFontList == null) {
			Set<PdfFontKey> fontKeys = new HashSet<PdfFontKey>();
			List<PdfFont> fontList = buildFontList();
			for (PdfFont font : fontList) {
				fontKeys.add(new PdfFontKey(font));
			}
			this.uniqueFontList = new ArrayList<PdfFont>(fontKeys.size());
			for (PdfFontKey curKey : fontKeys) {
				this.uniqueFontList.add(curKey.getFont());
			}
		}

		return uniqueFontList;
	}

	/**
	 * Returns the list of <code>PdfFont</code> objects found in the font tables of the resources. The list is built the first time
	 * this method is called and cached afterwards.
	 */
	private synchronized List<PdfFont> buildFontList() {

		// Scans every resources entry of the context. References are resolved and kept only when
		// they point at a dictionary, and direct dictionaries are wrapped as they are. Anything
		// else, or a failed resolve, is logged and skipped. A font shared by several resources is
		// listed once per resource, which getUniqueFonts collapses.
		if (fontList == null) {

			fontList = new LinkedList<PdfFont>();

			Iterator<PdfResources> it = resources.getResourcesList().iterator();
			while (it.hasNext()) {
				PdfResources r = it.next();

				for (PdfObject fontObj : r.listFontObjects()) {
					if (fontObj instanceof PdfReference) {
						try {
							Object fObj = ((PdfReference) fontObj).resolve();
							if (fObj instanceof PdfDictionary) {
								fontList.add(new PdfFont(resources, (PdfReference) fontObj));
							}
						} catch (PDFException e) {
							Logger.log(new RuntimeException("Error resolving reference in a resource's font table", e)); //$NON-NLS-1$
						}
					} else if (fontObj instanceof PdfDictionary) {
						fontList.add(new PdfFont(resources, (PdfDictionary) fontObj));
					} else {
						Logger.logError("ERROR: Unexpected internal object for font dictionary."); //$NON-NLS-1$
					}
				}
			}
		}

		return fontList;
	}

	/**
	 * Add a font entry to the internal font list. Add to the uniqueFontList if necessary.
	 * 
	 * @param fontEntry
	 */
	private synchronized void addFontEntry(PdfFont fontEntry) {
		// This is reached only through addOrFindFont after findFontByDictionary has built
		// fontList. The unique list is extended only if it has already been built; otherwise it
		// will include the font when it is built.
		fontList.add(fontEntry);
		if (uniqueFontList != null) {
			uniqueFontList.add(fontEntry);
		}
	}

	/**
	 * Maps the ids 0..13 to the PostScript names of the standard fonts; any other id gives null.
	 */
	public static final String standardFontName(int stdFont) {
		String tmp = null;

		switch (stdFont) {
		case TIMES_ROMAN:
			tmp = "Times-Roman"; //$NON-NLS-1$
			break;
		case TIMES_BOLD:
			tmp = "Times-Bold"; //$NON-NLS-1$
			break;
		case TIMES_ITALIC:
			tmp = "Times-Italic"; //$NON-NLS-1$
			break;
		case TIMES_BOLD_ITALIC:
			tmp = "Times-BoldItalic"; //$NON-NLS-1$
			break;
		case HELVETICA:
			tmp = "Helvetica"; //$NON-NLS-1$
			break;
		case HELVETICA_BOLD:
			tmp = "Helvetica-Bold"; //$NON-NLS-1$
			break;
		case HELVETICA_OBLIQUE:
			tmp = "Helvetica-Oblique"; //$NON-NLS-1$
			break;
		case HELVETICA_BOLD_OBLIQUE:
			tmp = "Helvetica-BoldOblique"; //$NON-NLS-1$
			break;
		case COURIER:
			tmp = "Courier"; //$NON-NLS-1$
			break;
		case COURIER_BOLD:
			tmp = "Courier-Bold"; //$NON-NLS-1$
			break;
		case COURIER_OBLIQUE:
			tmp = "Courier-Oblique"; //$NON-NLS-1$
			break;
		case COURIER_BOLD_OBLIQUE:
			tmp = "Courier-BoldOblique"; //$NON-NLS-1$
			break;
		case SYMBOL:
			tmp = "Symbol"; //$NON-NLS-1$
			break;
		case ZAPF_DINGBATS:
			tmp = "ZapfDingbats"; //$NON-NLS-1$
			break;
		default:
			return null;
		}

		return tmp;
	}

	/**
	 * Returns an unembedded standard 14 font with an optional simple encoding. It tries the cached
	 * font for the same id and encoding first, then any matching font already in the document, and
	 * only then adds a new one.
	 */
	public PdfFont getStandardFont(int fontName, String encoding) throws PDFException {
		// The cache key is the id, a hyphen and the encoding: 5 with "WinAnsiEncoding" gives
		// "5-WinAnsiEncoding", and a null encoding gives "5-null".
		String lookupName = new StringBuilder(Integer.toString(fontName)).append("-").append(encoding).toString(); //$NON-NLS-1$
		if (fontCache.containsKey(lookupName)) {
			PdfFont fontObject = fontCache.get(lookupName);
			// A cached font whose dictionary can no longer be loaded is forgotten and rebuilt.
			if (fontObject.getFontDict() != null) {
				return fontObject;
			} else {
				fontCache.remove(lookupName);
			}
		}

		String pdfFontName = standardFontName(fontName);

		// A null or empty encoding means no Encoding entry; anything else must be one of the
		// standard names.
		if (encoding != null && encoding.length() > 0 && !standardEncodings.contains(encoding)) {
			throw new PDFException("Invalid encoding value: " + encoding); //$NON-NLS-1$
		}

		PdfDictionary fontDict = new PdfDictionary();
		fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		fontDict.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
		fontDict.put("BaseFont", new PdfName(pdfFontName)); //$NON-NLS-1$
		// Symbol and ZapfDingbats keep their built-in encodings, so they never get an Encoding
		// entry.
		if (fontName != SYMBOL && fontName != ZAPF_DINGBATS && encoding != null && encoding.length() > 0) {
			fontDict.put("Encoding", new PdfName(encoding)); //$NON-NLS-1$
		}

		// An existing document font whose dictionary matches is returned instead of adding a new
		// one.
		PdfFont font = addOrFindFont(findFontByDictionary(fontDict), fontDict);

		fontCache.put(lookupName, font);

		return font;
	}

	/**
	 * Inverse of standardFontName for any name FontNames.toStandardName recognizes, and -1 when it
	 * recognizes none. A recognized name outside the 14 listed here falls back to HELVETICA.
	 */
	public static int standardFontIndex(String name) {

		String stdname = FontNames.toStandardName(name);

		if (stdname == null) {
			return -1;
		} else if (stdname.equals("Times-Roman")) { //$NON-NLS-1$
			return 0;
		} else if (stdname.equals("Times-Bold")) { //$NON-NLS-1$
			return 1;
		} else if (stdname.equals("Times-Italic")) { //$NON-NLS-1$
			return 2;
		} else if (stdname.equals("Times-BoldItalic")) { //$NON-NLS-1$
			return 3;
		} else if (stdname.equals("Helvetica")) { //$NON-NLS-1$
			return 4;
		} else if (stdname.equals("Helvetica-Bold")) { //$NON-NLS-1$
			return 5;
		} else if (stdname.equals("Helvetica-Oblique")) { //$NON-NLS-1$
			return 6;
		} else if (stdname.equals("Helvetica-BoldOblique")) { //$NON-NLS-1$
			return 7;
		} else if (stdname.equals("Courier")) { //$NON-NLS-1$
			return 8;
		} else if (stdname.equals("Courier-Bold")) { //$NON-NLS-1$
			return 9;
		} else if (stdname.equals("Courier-Oblique")) { //$NON-NLS-1$
			return 10;
		} else if (stdname.equals("Courier-BoldOblique")) { //$NON-NLS-1$
			return 11;
		} else if (stdname.equals("Symbol")) { //$NON-NLS-1$
			return 12;
		} else if (stdname.equals("ZapfDingbats")) { //$NON-NLS-1$
			return 13;
		}

		return HELVETICA;
	}

	// ------------------------------------------------------
	// Non-embedded fonts

	public FontRegistry getFontSupport() {
		// Created on the first call and reused afterwards.
		if (fontRegistry == null) {
			ReaderContext readerContext = resources.getReaderContext();
			fontRegistry = new FontRegistry(readerContext);
		}
		return fontRegistry;
	}

	// ------------------------------------------------------
	// Font searching

	public static Map<String, CMapInfo> getCMapInfos() {
		// Returns the shared static map itself, so changes made through it affect every instance.
		return cmapInfos;
	}

	/**
	 * Finds the regular face of a family among the installed fonts, loads it as a TrueType AWT
	 * font and builds an unembedded font from it. A missing face or an unreadable file, including
	 * a null locator result, ends in a PDFException naming the family.
	 */
	public PdfFont createSystemFontByName(String familyName, String encodingName) throws PDFException {
		Font awtFont = null;
		// find awt font
		SystemFontInfo fontInfo = SystemFontLocator.findFont(familyName, false, false);
		try {
			awtFont = Font.createFont(Font.TRUETYPE_FONT, new File(fontInfo.getFilePath()));
		} catch (Exception e) {
			throw new PDFException("ERROR: Couldn't find system font: " + familyName, e);
		}

		return createFontFromAwt(awtFont, encodingName);
	}

	/**
	 * Describes an AWT font as an unembedded PDF font. A CMap name other than Identity-H/V gives a
	 * Type0 font with one CIDFontType2 descendant and a W array over every displayable char value;
	 * a standard simple encoding, or none, gives a TrueType font with 256 widths. The new
	 * dictionary passes through the usual find-or-add step.
	 */
	public PdfFont createFontFromAwt(Font font, String encodingName) throws PDFException {

		boolean useCIDFont = false;
		CMapInfo cmapInfo = null;
		boolean verticalMode = false;

		boolean usesEncoding = false;
		if (encodingName != null && encodingName.length() > 0) {
			usesEncoding = true;
		}

		if (usesEncoding) {
			if (cmapInfos.containsKey(encodingName)) {
				cmapInfo = cmapInfos.get(encodingName);
				// Identity-H and Identity-V are refused here; the embedding methods produce them
				// instead.
				if (encodingName.equals("Identity-V") || encodingName.equals("Identity-H")) {
					throw new PDFException("Identity-H/V encodings require embedded font");
				}
				useCIDFont = true;
				// A CMap ending in "-V" is vertical, and vertical fonts are refused below once the
				// top-level entries are set.
				if (encodingName.endsWith("-V")) {
					verticalMode = true;
				}
			} else if (!standardEncodings.contains(encodingName)) {
				// Simple encodings must be exact members of standardEncodings.
				throw new PDFException("Unrecognized encoding.");
			}
		}

		/*
		 * Subtype: Two types of fonts: Simple - one of standard types (Type0,Type1,MMType1,or TrueType) these get encoding, width
		 * arrays FirstChar, LastChar, Widths Composite - single type (Type0) wrapper only gets CMap and other descendant font
		 * information only has CMap, DefaultFont, Widths.
		 */

		String actualFontName = font.getName();
		// The family is the AWT name up to its first hyphen, so "Name-Bold" becomes "Name"; a
		// hyphen at position 0 is kept.
		int pos = actualFontName.indexOf('-');
		if (pos > 0) {
			actualFontName = actualFontName.substring(0, pos);
		}

		// FONT
		PdfDictionary fontDict = new PdfDictionary();
		fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$

		// metrics are taken from a 1000 point copy of the font
		Map<AttributedCharacterIterator.Attribute, Object> attrs = new HashMap<AttributedCharacterIterator.Attribute, Object>();

		// A width factor of 1.0 and a 1000-point size make each AWT width equal to the glyph width
		// in thousandths of an em; the identity transform is applied before the metrics are taken.
		attrs.put(TextAttribute.WIDTH, new Float(1.0));
		attrs.put(TextAttribute.SIZE, new Float(1000.0f));
		Font fontMetric = font.deriveFont(attrs);
		FontMetrics metrics = AwtMetrics.getMetrics(fontMetric.deriveFont(new AffineTransform()));
		// The missing-glyph width becomes MissingWidth and the fallback DW.
		char default_char = (char) fontMetric.getMissingGlyphCode();
		int defaultwidth = metrics.charWidth(default_char);
		int maxWidth = -1;

		if (useCIDFont) {
			fontDict.put("Subtype", new PdfName("Type0")); //$NON-NLS-1$ //$NON-NLS-2$
			// The top-level BaseFont joins the family and the CMap name, e.g. "Name-UniGB-UCS2-H",
			// while the descendant uses the family alone.
			fontDict.put("BaseFont", new PdfName(actualFontName + "-" + encodingName)); //$NON-NLS-1$
			fontDict.put("Encoding", new PdfName(encodingName)); //$NON-NLS-1$

			// Font Descending from Type0
			PdfArray desc = new PdfArray(); // (descendant fonts)
			fontDict.put("DescendantFonts", new HeadlessReference(desc)); //$NON-NLS-1$
			PdfDictionary fref = new PdfDictionary();
			desc.insert(fref, 0);

			// Inner Font
			fref.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			fref.put("Subtype", new PdfName("CIDFontType2")); //$NON-NLS-1$ //$NON-NLS-2$
			fref.put("BaseFont", new PdfName(actualFontName)); //$NON-NLS-1$

			if (verticalMode) {
				throw new PDFException("Vertical text not supported yet.");
			} else {

				List<GlyphWidth> widthsList = new LinkedList<GlyphWidth>();

				char ch;
				// All 65536 char values are probed. Each one the font can display gets a one-code
				// entry with its width, and the largest width feeds MaxWidth and the bounding box.
				for (int index = 0; index <= 65535; index++) {
					ch = (char) index;
					if (fontMetric.canDisplay(ch)) {
						int width = metrics.charWidth(ch);

						GlyphWidth gid = new GlyphWidth();
						gid.first = index;
						gid.last = index;
						gid.width = width;

						widthsList.add(gid);

						maxWidth = Math.max(maxWidth, width);
					}
				}

				// The most frequent width becomes DW when it occurs more than 3 times, and ties go
				// to the width that first reached the higher count. E.g. 500 five times and 600
				// twice gives DW 500; with at most 3 occurrences, DW is the missing-glyph width.
				int commonWidth = -1;
				int commonCount = -1;
				Map<Integer, Integer> freqWidths = new HashMap<Integer, Integer>();
				Iterator<GlyphWidth> it2 = widthsList.iterator();
				while (it2.hasNext()) {
					GlyphWidth gid = it2.next();

					Integer width = new Integer(gid.width);
					int freq = 1;
					if (freqWidths.containsKey(width)) {
						freq = freqWidths.get(width).intValue();
						freq++;
					}
					freqWidths.put(width, new Integer(freq));
					if (freq > commonCount) {
						commonWidth = width;
						commonCount = freq;
					}
				}
				int cidDefaultWidth = defaultwidth;
				if (commonCount > 3) {
					cidDefaultWidth = commonWidth;
				}

				fref.put("DW", new PdfNumber(cidDefaultWidth)); //$NON-NLS-1$

				// try to consolidate widthsList
				{
					// Entries equal to DW are dropped, since DW covers them, and consecutive codes
					// with equal widths merge: 65:600, 66:600 and 67:700 become 65..66:600 and
					// 67:700.
					GlyphWidth lastGid = null;
					List<GlyphWidth> newlist = new LinkedList<GlyphWidth>();
					it2 = widthsList.iterator();
					while (it2.hasNext()) {
						GlyphWidth gid = it2.next();
						if (gid.width == cidDefaultWidth) {
							continue;
						}

						if (lastGid == null) {
							lastGid = gid;
						} else if (gid.first == lastGid.last + 1 && gid.width == lastGid.width) {
							lastGid.last = gid.first;
						} else {
							newlist.add(lastGid);
							lastGid = gid;
						}
					}
					if (lastGid != null) {
						newlist.add(lastGid);
						lastGid = null;
					}

					widthsList = newlist;
				}

				// Single codes that follow each other are gathered into "start [w1 w2 ...]", and
				// merged runs become "first last width": entries 65..66:600, 67:700, 68:710 and
				// 70:720 give [65 66 600 67 [700 710] 70 [720]].
				PdfArray W = new PdfArray();
				int start = 0;
				PdfArray a_subarray = null;
				it2 = widthsList.iterator();
				while (it2.hasNext()) {
					GlyphWidth gi = it2.next();

					boolean handled = false;
					if (a_subarray != null) {
						if (gi.first == gi.last
								&& gi.first == start + a_subarray.size()) {
							a_subarray.add(new PdfNumber(gi.width));
							handled = true;
						} else {
							W.add(new PdfNumber(start));
							W.add(a_subarray);
							a_subarray = null;
						}
					}

					if (!handled)
						if (gi.first == gi.last) {
							start = gi.first;
							a_subarray = new PdfArray();
							a_subarray.add(new PdfNumber(gi.width));
						} else {
							W.add(new PdfNumber(gi.first));
							W.add(new PdfNumber(gi.last));
							W.add(new PdfNumber(gi.width));
						}

				}
				// A list of single codes still open at the end is flushed.
				if (a_subarray != null) {
					W.add(new PdfNumber(start));
					W.add(a_subarray);
				}
				fref.put("W", new HeadlessReference(W)); //$NON-NLS-1$

			}

			// CIDSystemInfo comes from the CMap chosen above.
			PdfDictionary sysinfo = new PdfDictionary();
			fref.put("CIDSystemInfo", new HeadlessReference(sysinfo)); //$NON-NLS-1$
			sysinfo.put("Ordering", new PdfString(cmapInfo.ordering)); //$NON-NLS-1$
			sysinfo.put("Registry", new PdfString(cmapInfo.registry)); //$NON-NLS-1$
			sysinfo.put("Supplement", new PdfNumber(cmapInfo.supplement)); //$NON-NLS-1$

			// Descriptor

			PdfDictionary FDesc = new PdfDictionary();
			fref.put("FontDescriptor", new HeadlessReference(FDesc)); //$NON-NLS-1$
			FDesc.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
			FDesc.put("FontName", new PdfName(font.getPSName())); //$NON-NLS-1$
			{
				String fname = font.getFamily();
				if (fname != null && fname.length() > 0) {
					FDesc.put("FontFamily", new PdfString(fname)); //$NON-NLS-1$
				}
			}

			// The font is always marked nonsymbolic, whatever it contains.
			int fontFlags = 0x0020; // nonsymbolic

			FDesc.put("Flags", new PdfNumber(fontFlags)); //$NON-NLS-1$

			{
				// FontBBox spans x from 0 to the widest glyph and y from minus the maximum descent
				// to the maximum ascent.
				int lly = -metrics.getMaxDescent();
				int ury = metrics.getMaxAscent();
				double llx = 0.0;
				int urx = maxWidth;

				PdfArray rect = PdfConverter.toPdfArray(llx, lly, urx, ury);
				FDesc.put("FontBBox", rect); //$NON-NLS-1$
			}
			FDesc.put("Ascent", new PdfNumber(metrics.getMaxAscent())); //$NON-NLS-1$
			FDesc.put("Descent", new PdfNumber(-metrics.getMaxDescent())); //$NON-NLS-1$
			FDesc.put("CapHeight", new PdfNumber(metrics.getAscent())); //$NON-NLS-1$
			// The style entries follow the AWT style bits: italic gives an angle of -13, and bold
			// gives a StemV of 150 and weight 700, otherwise 90 and 400.
			if (font.isItalic()) {
				FDesc.put("ItalicAngle", new PdfNumber(-13)); //$NON-NLS-1$
			} else {
				FDesc.put("ItalicAngle", new PdfNumber(0)); //$NON-NLS-1$
			}
			if (font.isBold()) {
				FDesc.put("StemV", new PdfNumber(150)); //$NON-NLS-1$
				FDesc.put("FontWeight", new PdfNumber(700)); //$NON-NLS-1$
			} else {
				FDesc.put("StemV", new PdfNumber(90)); //$NON-NLS-1$
				FDesc.put("FontWeight", new PdfNumber(400)); //$NON-NLS-1$
			}
			FDesc.put("MaxWidth", new PdfNumber(maxWidth)); //$NON-NLS-1$
			FDesc.put("MissingWidth", new PdfNumber(defaultwidth)); //$NON-NLS-1$

		} else {
			// Simple font

			PdfEncoding pdfEnc;
			// Without an encoding name the widths follow WinAnsi code order, but no Encoding entry
			// is written.
			if (usesEncoding)
				pdfEnc = PdfEncoding.forName(encodingName);
			else
				pdfEnc = WinAnsiEncoding.getInstance();

			char[] codeToGlyphArray = pdfEnc.getCharacters();

			PdfArray widths = new PdfArray();

			// One width per code 0..255, looked up through the encoding's character for that code.
			for (int i = 0; i <= 255; i++) {
				int defWidth = metrics.charWidth((int) codeToGlyphArray[i]);
				widths.add(new PdfNumber(defWidth));
				maxWidth = Math.max(maxWidth, defWidth);
			}

			fontDict.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict.put("BaseFont", new PdfName(actualFontName)); //$NON-NLS-1$
			fontDict.put("FirstChar", new PdfNumber(0)); //$NON-NLS-1$
			fontDict.put("LastChar", new PdfNumber(255)); //$NON-NLS-1$
			fontDict.put("Widths", new HeadlessReference(widths)); //$NON-NLS-1$
			if (usesEncoding) {
				fontDict.put("Encoding", new PdfName(encodingName)); //$NON-NLS-1$
			}

			int fontFlags = 0x0020;
			PdfDictionary FDesc = new PdfDictionary();
			fontDict.put("FontDescriptor", new HeadlessReference(FDesc)); //$NON-NLS-1$
			FDesc.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
			FDesc.put("FontName", new PdfName(actualFontName)); //$NON-NLS-1$

			{
				String fname = font.getFamily();
				if (fname != null && fname.length() > 0) {
					FDesc.put("FontFamily", new PdfString(fname)); //$NON-NLS-1$
				}
			}

			FDesc.put("Flags", new PdfNumber(fontFlags)); //$NON-NLS-1$

			{
				// Unlike the composite branch, the simple descriptor uses the regular ascent and
				// descent rather than their maxima.
				int lly = -metrics.getDescent();
				int ury = metrics.getAscent();
				double llx = 0.0;
				int urx = maxWidth;
				PdfArray rect = PdfConverter.toPdfArray(llx, lly, urx, ury);
				FDesc.put("FontBBox", rect); //$NON-NLS-1$
			}
			FDesc.put("Ascent", new PdfNumber(metrics.getAscent())); //$NON-NLS-1$
			FDesc.put("Descent", new PdfNumber(-metrics.getDescent())); //$NON-NLS-1$
			FDesc.put("CapHeight", new PdfNumber(metrics.getAscent())); //$NON-NLS-1$
			if (font.isItalic()) {
				FDesc.put("ItalicAngle", new PdfNumber(-13)); //$NON-NLS-1$
			} else {
				FDesc.put("ItalicAngle", new PdfNumber(0)); //$NON-NLS-1$
			}
			if (font.isBold()) {
				FDesc.put("StemV", new PdfNumber(150)); //$NON-NLS-1$
				FDesc.put("FontWeight", new PdfNumber(700)); //$NON-NLS-1$
			} else {
				FDesc.put("StemV", new PdfNumber(90)); //$NON-NLS-1$
				FDesc.put("FontWeight", new PdfNumber(400)); //$NON-NLS-1$
			}

			FDesc.put("MaxWidth", new PdfNumber(maxWidth)); //$NON-NLS-1$
			FDesc.put("MissingWidth", new PdfNumber(defaultwidth)); //$NON-NLS-1$

		}

		// An identical existing font is returned instead of adding a second copy.
		return addOrFindFont(findFontByDictionary(fontDict), fontDict);
	}

	/**
	 * Embed a font stream directly into the document.
	 * 
	 * @param fontStream
	 * @param fontType
	 * @param embeddedFonts
	 *            a mapping of embedded fontnames -> font references
	 * @return the AWT font created from the stream
	 * @throws Exception
	 */
	public Font embedFontStream(InputStream fontStream, int fontType, Hashtable<String, PdfReference> embeddedFonts)
			throws IOException, FontFormatException, PDFException, Exception {
		// Embeds a whole font file as a simple font with WinAnsi widths and records it in the
		// caller's table under its font name. The bytes are read once and used for an AWT font
		// (which also checks the format), the FontFile stream, and a FontProgram that supplies the
		// widths and metrics. The new dictionary is added to the object table but not to fontList.
		byte[] fileBytes = StreamUtils.readAll(fontStream);
		Font lFont = Font.createFont(fontType, new ByteArrayInputStream(fileBytes));

		PdfStream fontFile = new PdfStream();
		fontFile.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		fontFile.setData(fileBytes);
		// Length1 is the full file length, since the program is embedded unchanged.
		fontFile.put("Length1", new PdfNumber(fileBytes.length)); //$NON-NLS-1$

		FontProgram fetter = FontProgram.load(ByteBuffer.wrap(fileBytes), null);

		PdfArray widths = new PdfArray();
		int maxWidth = 0;
		char chars[] = WinAnsiEncoding.getInstance().getCharacters();
		for (int i = 0; i < 256; i++) {
			// Advances are converted to thousandths of an em: 1229 units at 2048 per em gives
			// round(600.1) = 600.
			int width = Math.round(fetter.getGlyph(chars[i], false, false).getAdvance() * 1000.0F / fetter.getUnitsPerEm());
			widths.add(new PdfNumber(width));
			maxWidth = Math.max(maxWidth, width);
		}

		PdfReference widthsRef = resources.getObjectTable().add(widths);

		// Ascent and descent use the same scaling; descent is kept positive and negated when
		// written.
		int ascent = (int) Math.round(1000.0 * fetter.getAscender() / fetter.getUnitsPerEm());
		int descent = -(int) Math.round(1000.0 * fetter.getDescender() / fetter.getUnitsPerEm());
		Rectangle rect = fetter.getBBox();

		int xMin = (int) Math.round(1000.0 * rect.getMinX() / fetter.getUnitsPerEm());
		int xMax = (int) Math.round(1000.0 * rect.getMaxX() / fetter.getUnitsPerEm());

		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(xMin));
		bbox.add(new PdfNumber(-descent));
		bbox.add(new PdfNumber(xMax));
		bbox.add(new PdfNumber(ascent));

		// Names starting with "dialog" in any case are replaced by getName(), the rule
		// getOrCreateFontRef also applies before adding style suffixes.
		String fontDictTag = lFont.getFontName();
		if (fontDictTag.toLowerCase().startsWith("dialog")) {
			fontDictTag = lFont.getName();
		}

		PdfDictionary desc = new PdfDictionary();
		desc.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
		desc.put("Ascent", new PdfNumber(ascent)); //$NON-NLS-1$
		desc.put("CapHeight", new PdfNumber(ascent)); //$NON-NLS-1$
		desc.put("Descent", new PdfNumber(-descent)); //$NON-NLS-1$

		// Always flagged nonsymbolic (32).
		desc.put("Flags", new PdfNumber(32)); //$NON-NLS-1$
		desc.put("FontBBox", bbox); //$NON-NLS-1$
		desc.put("FontName", new PdfName(fontDictTag)); //$NON-NLS-1$
		if (lFont.isItalic()) {
			desc.put("ItalicAngle", new PdfNumber(-13)); //$NON-NLS-1$
		} else {
			desc.put("ItalicAngle", new PdfNumber(0)); //$NON-NLS-1$
		}
		if (lFont.isBold()) {
			desc.put("StemV", new PdfNumber(150)); //$NON-NLS-1$
			desc.put("FontWeight", new PdfNumber(700)); //$NON-NLS-1$
		} else {
			desc.put("StemV", new PdfNumber(90)); //$NON-NLS-1$
			desc.put("FontWeight", new PdfNumber(400)); //$NON-NLS-1$
		}

		PdfReference stmRef = resources.getObjectTable().add(fontFile);
		// TrueType programs go under FontFile2 and everything else under FontFile, with Subtype
		// TrueType or Type1 to match.
		if (fontType == Font.TRUETYPE_FONT) {
			desc.put("FontFile2", stmRef); //$NON-NLS-1$
		} else {
			desc.put("FontFile", stmRef); //$NON-NLS-1$
		}
		PdfReference dscRef = resources.getObjectTable().add(desc);

		PdfDictionary fontDict = new PdfDictionary();
		fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		if (fontType == Font.TRUETYPE_FONT) {
			fontDict.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			fontDict.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		fontDict.put("Name", new PdfName(fontDictTag)); //$NON-NLS-1$
		fontDict.put("BaseFont", new PdfName(fontDictTag)); //$NON-NLS-1$
		fontDict.put("FirstChar", new PdfNumber(0)); //$NON-NLS-1$
		fontDict.put("LastChar", new PdfNumber(255)); //$NON-NLS-1$
		fontDict.put("Widths", widthsRef); //$NON-NLS-1$
		fontDict.put("FontDescriptor", dscRef); //$NON-NLS-1$
		fontDict.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$

		PdfReference fontRef = resources.getObjectTable().add(fontDict);
		// A later getOrCreateFontRef call whose lookup name equals this tag returns this
		// reference.
		embeddedFonts.put(fontDictTag, fontRef);

		return lFont;
	}

	/**
	 * Retrieve the font reference for an AWT font from the table of already embedded fonts, creating it if needed.
	 * 
	 * @param font
	 *            <em>java.awt.Font</em> the font to retrieve the pdf font reference
	 * @param encode
	 *            <em>boolean</em> whether to create a TrueType font dictionary if the font is neither in the table nor a standard font
	 * @param embeddedFonts
	 *            <em>Hashtable<String, PdfRef></em> the table of fonts already added.
	 * @return <em>PdfRef</em> the pdfref to the font dictionary
	 */
	public PdfReference getOrCreateFontRef(Font font, boolean encode, Hashtable<String, PdfReference> embeddedFonts) {

		// Returns a font reference for an AWT font, creating it on first request. The lookup name
		// is the font name plus a style suffix where needed. The caller's table is checked first;
		// standard 14 fonts then get an unembedded Type1 dictionary. Other fonts get an unembedded
		// TrueType dictionary with WinAnsi widths, but only when encode is true; otherwise the
		// result is null.
		boolean lBold = font.isBold();
		boolean lItalic = font.isItalic();

		String lookupName = font.getFontName();

		// Names starting with "dialog" use getName() plus a suffix taken from the style bits, e.g.
		// a bold font named "Dialog" becomes "Dialog,Bold".
		if (lookupName.toLowerCase().startsWith("dialog")) { //$NON-NLS-1$
			lookupName = font.getName();
			if (lBold && lItalic) {
				lookupName += ",BoldItalic"; //$NON-NLS-1$
			} else if (lBold) {
				lookupName += ",Bold"; //$NON-NLS-1$
			} else if (lItalic) {
				lookupName += ",Italic"; //$NON-NLS-1$
			}
		} else if (font.getStyle() == java.awt.Font.PLAIN) {
			// nothing to add for plain fonts
		} else {
			// add a style suffix if the name doesn't already indicate it
			int delta = 0;
			// For other styled fonts, any comma suffix is cut off, and a new one is added only for
			// styles the name does not already show: "bold" or "heavy" shows bold, "italic" or
			// "oblique" shows italic. E.g. a bold italic "Name Bold" gets ",Italic", while a bold
			// italic "Name" gets ",BoldItalic".
			if (lookupName.indexOf(',') != -1)
				lookupName = lookupName.substring(0, lookupName.indexOf(','));

			if (lBold && !(lookupName.toLowerCase().contains("bold") || lookupName.toLowerCase().contains("heavy"))) { //$NON-NLS-1$ //$NON-NLS-2$
				delta += 1;
			}
			if (lItalic && !(lookupName.toLowerCase().contains("italic") || lookupName.toLowerCase().contains("oblique"))) { //$NON-NLS-1$ //$NON-NLS-2$
				delta += 2;
			}
			// delta adds 1 for a missing bold mark and 2 for a missing italic mark, so 3 selects
			// ",BoldItalic" and 0 adds nothing.
			switch (delta) {
			case 1:
				lookupName += ",Bold"; //$NON-NLS-1$
				break;
			case 2:
				lookupName += ",Italic"; //$NON-NLS-1$
				break;
			case 3:
				lookupName += ",BoldItalic"; //$NON-NLS-1$
				break;
			}
		}

		// See if the font was already added
		PdfReference fontRef1 = embeddedFonts.get(lookupName);
		if (fontRef1 != null) {
			return fontRef1;
		}

		// A font that maps to a standard 14 name is reused under that name if the table has it;
		// otherwise a new Type1 dictionary is recorded under the lookup name.
		String stdBaseFont = StandardFontMapper.getStandardName(font);
		if (stdBaseFont != null) {

			fontRef1 = embeddedFonts.get(stdBaseFont);
			if (fontRef1 != null) {
				return fontRef1;
			}

			PdfDictionary fontDict = new PdfDictionary();
			fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict.put("BaseFont", new PdfName(stdBaseFont)); //$NON-NLS-1$

			// Symbol and ZapfDingbats are matched by AWT name, ignoring case, and keep their
			// built-in encodings.
			if (!"ZapfDingbats".equalsIgnoreCase(font.getName()) && !"Symbol".equalsIgnoreCase(font.getName())) {
				fontDict.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			PdfReference fontRef = resources.getObjectTable().add(fontDict);

			embeddedFonts.put(lookupName, fontRef);

			return fontRef;
		}

		// Without encode, non-standard fonts are not created.
		if (!encode)
			return null;

		// new font for extracting metrics
		Map<AttributedCharacterIterator.Attribute, Object> attrs = new HashMap<AttributedCharacterIterator.Attribute, Object>();
		attrs.put(java.awt.font.TextAttribute.WIDTH, new Float(1.0));
		attrs.put(java.awt.font.TextAttribute.SIZE, new Float(1000.0f));

		PdfArray widths = new PdfArray();
		// Widths come from a 1000-point copy, so they are in thousandths of an em, one per WinAnsi
		// code.
		FontMetrics fontMetrics = AwtMetrics.getMetrics(font.deriveFont(attrs).deriveFont(new AffineTransform()));
		int xwidth;
		int maxWidth = 0;
		WinAnsiEncoding pe = WinAnsiEncoding.getInstance();
		for (int x = 0; x < 256; x++) {
			char c = pe.decode((byte) x);
			xwidth = fontMetrics.charWidth(c);
			widths.add(new PdfNumber(xwidth));
			maxWidth = Math.max(maxWidth, fontMetrics.charWidth(c));
		}
		PdfReference widthsRef = resources.getObjectTable().add(widths);

		// Flags start from 32 and add 64 for italic. A FlaggedFont adjusts them further: embolden
		// swaps the 32 for 4, slanted adds 1, outlined 2 and shadowed 8. E.g. an italic emboldened
		// font gets 32 + 64 - 32 + 4 = 68.
		int fontFlags = 0x0020;
		if (lItalic) {
			fontFlags += 64;
		}

		if (font instanceof FlaggedFont) {
			FlaggedFont flaggedFont = (FlaggedFont) font;

			if (flaggedFont.embolden) {
				fontFlags -= 32;
				fontFlags += 4;
			}
			if (flaggedFont.slanted) {
				fontFlags += 1;
			}
			if (flaggedFont.outlined) {
				fontFlags += 2;
			}
			if (flaggedFont.shadowed) {
				fontFlags += 8;
			}
		}

		PdfDictionary desc = new PdfDictionary();
		desc.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$

		desc.put("Ascent", new PdfNumber(fontMetrics.getAscent())); //$NON-NLS-1$
		desc.put("CapHeight", new PdfNumber(fontMetrics.getAscent())); //$NON-NLS-1$
		desc.put("Descent", new PdfNumber(-fontMetrics.getDescent())); //$NON-NLS-1$
		desc.put("Flags", new PdfNumber(fontFlags)); //$NON-NLS-1$
		// The bounding box runs from 0 to the widest width across and from minus the descent to
		// the ascent.
		desc.put("FontBBox", PdfConverter.toPdfArray(0.0, -fontMetrics.getDescent(), maxWidth, fontMetrics.getAscent())); //$NON-NLS-1$
		desc.put("FontName", new PdfName(lookupName)); //$NON-NLS-1$

		if (lItalic) {
			desc.put("ItalicAngle", new PdfNumber(-13)); //$NON-NLS-1$
		} else {
			desc.put("ItalicAngle", new PdfNumber(0)); //$NON-NLS-1$
		}
		if (lBold) {
			desc.put("StemV", new PdfNumber(150)); //$NON-NLS-1$
			desc.put("FontWeight", new PdfNumber(700)); //$NON-NLS-1$
		} else {
			desc.put("StemV", new PdfNumber(90)); //$NON-NLS-1$
			desc.put("FontWeight", new PdfNumber(400)); //$NON-NLS-1$
		}

		PdfReference dscRef = resources.getObjectTable().add(desc);

		PdfDictionary fontDict = new PdfDictionary();
		fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		fontDict.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$
		fontDict.put("BaseFont", new PdfName(lookupName)); //$NON-NLS-1$
		fontDict.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
		fontDict.put("Widths", widthsRef); //$NON-NLS-1$
		fontDict.put("FontDescriptor", dscRef); //$NON-NLS-1$
		fontDict.put("FirstChar", new PdfNumber(0)); //$NON-NLS-1$
		fontDict.put("LastChar", new PdfNumber(255)); //$NON-NLS-1$

		PdfReference fontRef = resources.getObjectTable().add(fontDict);

		embeddedFonts.put(lookupName, fontRef);

		return fontRef;
	}

	/**
	 * The default Helvetica dictionary is created once, in the table passed on the first call; the
	 * argument is not used after that.
	 */
	public PdfReference getDefaultFontRef(ObjectTable factory) {
		if (helveticaRef == null) {
			// load default font, Helvetica:
			PdfDictionary fontDict2 = new PdfDictionary();
			fontDict2.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict2.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict2.put("BaseFont", new PdfName("Helvetica")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDict2.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
			helveticaRef = factory.addObject(fontDict2);
		}

		return helveticaRef;
	}

	/**
	 * Builds a Type0 font over the bundled CFF program /fonts/qocr.cff. It uses Identity-H, a
	 * CIDFontType0 descendant with fixed metrics and an identity ToUnicode map, so each two-byte
	 * code serves as both the CID and the Unicode value. Any failure is logged and wrapped, and
	 * the resource stream is closed in finally.
	 */
	public PdfFont createOcrFont() throws PDFException {

		String fontName = "qocr.cff";
		InputStream inStr = FontEmbedder.class.getResourceAsStream("/fonts/" + fontName);
		try {

			PdfDictionary pdfFontDict = new PdfDictionary();

			// FONT
			pdfFontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$

			String actualFontName = "QOCR";
			pdfFontDict.put("BaseFont", new PdfName(actualFontName)); //$NON-NLS-1$

			// we will use an identity mapping between glyphs and cids
			String encoding = "Identity-H";
			// Identity-H makes each two-byte code the CID directly.
			pdfFontDict.put("Encoding", new PdfName(encoding)); //$NON-NLS-1$

			pdfFontDict.put("Subtype", new PdfName("Type0")); //$NON-NLS-1$ //$NON-NLS-2$

			// put a Unicode mapping table in the document
			HeadlessReference toUnicodeCMap = new HeadlessReference(buildIdentityToUnicodeCMap());
			pdfFontDict.put("ToUnicode", toUnicodeCMap);

			PdfArray descendantFonts = new PdfArray();
			pdfFontDict.put("DescendantFonts", descendantFonts); //$NON-NLS-1$

			// DESCENDANT FONTS
			PdfDictionary descendantFont = new PdfDictionary();
			descendantFonts.insert(new HeadlessReference(descendantFont), 0);
			descendantFont.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			descendantFont.put("BaseFont", new PdfName(actualFontName)); //$NON-NLS-1$
			// With no W array, DW 500 (and MissingWidth 500) gives every glyph the same width, and
			// the bounding box [0 -250 500 500] matches it.
			descendantFont.put("DW", new PdfNumber(500)); //$NON-NLS-1$
			descendantFont.put("Subtype", new PdfName("CIDFontType0")); //$NON-NLS-1$ //$NON-NLS-2$

			// CID SYSTEMINFO
			PdfDictionary cidSystemInfoDict = new PdfDictionary();
			descendantFont.put("CIDSystemInfo", new HeadlessReference(cidSystemInfoDict)); //$NON-NLS-1$
			cidSystemInfoDict.put("Ordering", new PdfString("Identity")); //$NON-NLS-1$ //$NON-NLS-2$
			cidSystemInfoDict.put("Registry", new PdfString("Adobe")); //$NON-NLS-1$ //$NON-NLS-2$
			cidSystemInfoDict.put("Supplement", new PdfNumber(0)); //$NON-NLS-1$

			// FONTDESCRIPTOR
			PdfArray fontDescBBox = new PdfArray();
			fontDescBBox.add(new PdfNumber(0));
			fontDescBBox.add(new PdfNumber(-250));
			fontDescBBox.add(new PdfNumber(500));
			fontDescBBox.add(new PdfNumber(500));

			// read cff font program
			byte[] fontBytes = StreamUtils.readAll(inStr);

			// pdf stream
			PdfStream fontFileStream = new PdfStream();
			fontFileStream.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
			fontFileStream.setData(fontBytes);
			// Subtype CIDFontType0C marks the FontFile3 data as a bare CFF program.
			fontFileStream.put("Subtype", new PdfName("CIDFontType0C")); //$NON-NLS-1$ //$NON-NLS-2$

			PdfDictionary fontDescriptor = new PdfDictionary();
			descendantFont.put("FontDescriptor", new HeadlessReference(fontDescriptor)); //$NON-NLS-1$
			fontDescriptor.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
			fontDescriptor.put("FontName", new PdfName(actualFontName)); //$NON-NLS-1$
			fontDescriptor.put("Flags", new PdfNumber(4)); //$NON-NLS-1$
			fontDescriptor.put("ItalicAngle", new PdfNumber(0)); //$NON-NLS-1$
			fontDescriptor.put("Ascent", new PdfNumber(1000)); //$NON-NLS-1$
			fontDescriptor.put("Descent", new PdfNumber(-250)); //$NON-NLS-1$
			fontDescriptor.put("CapHeight", new PdfNumber(1000)); //$NON-NLS-1$
			fontDescriptor.put("StemV", new PdfNumber(1000)); //$NON-NLS-1$
			fontDescriptor.put("StemH", new PdfNumber(100)); //$NON-NLS-1$
			fontDescriptor.put("XHeight", new PdfNumber(1000)); //$NON-NLS-1$
			fontDescriptor.put("MissingWidth", new PdfNumber(500)); //$NON-NLS-1$
			fontDescriptor.put("FontBBox", fontDescBBox); //$NON-NLS-1$
			fontDescriptor.put("FontFile3", new HeadlessReference(fontFileStream)); //$NON-NLS-1$

			// The dictionary goes through the usual find-or-add step.
			PdfFont font = addOrFindFont(findFontByDictionary(pdfFontDict), pdfFontDict);
			return font;
		} catch (Exception e) {
			Logger.log(e);
			throw new PDFException("Embedding OCR font from file", e);
		} finally {
			if (inStr != null) {
				try {
					inStr.close();
				} catch (IOException e) {
					Logger.log(e);
				}
			}
		}

	}

	/**
	 * Returns the characters of encodedSet that the font at path and face maps to a glyph through
	 * its Unicode cmap, skipping glyph id 65023; the input set is not changed. Every failure
	 * becomes a PDFException with the original message.
	 */
	public Set<Character> getFontCharacters(String path, int faceNum, Set<Character> encodedSet) throws PDFException {
		loadSfntlyClass();
		Method method;

		Object sfnt = null;
		try {
			method = sfntlyClass.getMethod("loadFont", new Class<?>[] { String.class, Integer.class, Boolean.class }); //$NON-NLS-1$
			sfnt = method.invoke(sfntlyClass,
					new Object[] { path, new Integer(faceNum), new Boolean(true) });
			method = sfntlyClass.getMethod("getUnicodeCMapTable", new Class<?>[] { Object.class }); //$NON-NLS-1$
			Map<Character, Integer> cmap = (Map<Character, Integer>) method.invoke(sfntlyClass, new Object[] { sfnt });
			Set<Character> checkCharacters = new HashSet<Character>();
			Iterator<Character> it = encodedSet.iterator();
			while (it.hasNext()) {
				Character c = it.next();

				Integer cid = cmap.get(c);
				if (cid != null && cid.intValue() != 65023) {
					checkCharacters.add(c);
				}
			}
			return checkCharacters;
		} catch (Exception ex) {
			throw new PDFException(ex.getMessage());
		}

	}

	/**
	 * Embeds a TrueType file as a new font. It checks permissions, decides between a simple and a
	 * composite font from the encoding, and subsets the program when it can. It then builds the
	 * font dictionary, widths and descriptor and stores the saved program as FontFile2. Null
	 * options mean WinAnsiEncoding with subsetting to that encoding. The base name, family and
	 * style are finally set on the returned PdfFont.
	 */
	public PdfFont embedFontFromPath(String path, int faceNum, EmbedOptions options, Set<Character> characters) throws PDFException, IOException {

		if (path == null || path.isEmpty()) {
			throw new PDFException("fontFilePath is null or empty.");
		}

		if (options == null) {
			options = new EmbedOptions();
			options.setMode(EmbedOptions.MODE_DEFAULT);
			options.setEncoding("WinAnsiEncoding");
			options.setSubsetToEncoding(true);
		}

		// The font info supplies permissions, names, widths and vertical metrics, and is loaded
		// before any check.
		SystemFontInfo fontInfo = new SystemFontInfo(path, faceNum);
		fontInfo.load();
		if (!fontInfo.isEmbeddingAllowed()) {
			throw new PDFException("Embedding not allowed for this font.");
		}
		if (fontInfo.isBitmapOnly()) {
			throw new PDFException("Bitmap-only embedding not supported.");
		}

		EncodingInfo encodingInfo = new EncodingInfo();
		// An encoding is composite only when it is a cmapInfos key; a composite name ending in
		// "-V" is vertical and is rejected further down.
		encodingInfo.setEncoding(options.getEncoding());

		if (options.getEncoding() == null) {
			encodingInfo.setComposite(false);
		} else {
			encodingInfo.setComposite(cmapInfos.containsKey(options.getEncoding()));
		}

		if (encodingInfo.isComposite() && options.getEncoding().endsWith("-V")) {
			encodingInfo.setVertical(true);
		} else {
			encodingInfo.setVertical(false);
		}

		encodingInfo.setFullEmbedding(options.isFullEmbedding());
		// Subsetting to the caller's characters needs a set, permission from the font, and no
		// request for full embedding.
		encodingInfo.setSubset(characters != null && fontInfo.isSubsettingAllowed() && !encodingInfo.isFullEmbedding());

		loadSfntlyClass();

		Object fontobj = null;
		try {
			// Any load failure is rewrapped with only its message.
			fontobj = loadFontObject(path, faceNum, true);
		} catch (Exception e) {
			throw new PDFException(e.getMessage());
		}

		try {

			boolean italic = false;
			boolean bold = false;

			// subset to the characters of the requested encoding
			if (!encodingInfo.isSubset() && options.isSubsetToEncoding() && encodingInfo.getEncoding() != null) {
				// Without a caller subset, subsetting to the encoding replaces characters with
				// every character the encoding decodes from codes 0..255, except U+FFFD, and marks
				// the font as a subset.
				PdfEncoding encoding = PdfEncoding.forName(encodingInfo.getEncoding());
				if (encoding != null) {
					characters = new HashSet<Character>();
					for (int i = 0; i < 256; i++) {
						char c = encoding.decode((byte) i);
						if (c != 65533) {
							characters.add(new Character(c));
						}
					}
					encodingInfo.setSubset(true);
				}
			}

			boolean symbolic = false;
			String basename = fontInfo.getFullName();

			if (encodingInfo.isSubset()) {
				// With checking on, finding none of the characters always fails. A partial match
				// fails in archive mode or when subsetting to the encoding; otherwise the missing
				// characters are tolerated.
				if (options.isCheckCharacters()) {
					int match = countUnicodeMatches(fontobj, characters);
					if (match == 0) {
						throw new PDFException("Font doesn't have any of needed characters.");
					} else if (match < characters.size()) {
						if (options.getMode() == EmbedOptions.MODE_ARCHIVE) {
							throw new PDFException("Font missing characters for archive.");
						}
						if (options.isSubsetToEncoding()) {
							throw new PDFException("Font missing subset characters.");
						}
					}
				}

				// These additions go into the set the caller passed, unless it was replaced above,
				// so the caller sees them.
				if (!characters.contains(new Character('\ufffd'))) {
					characters.add(new Character('\ufffd'));
				}
				if (!characters.contains(new Character(' '))) {
					characters.add(new Character(' '));
				}
				if (!characters.contains(new Character('\n'))) {
					characters.add(new Character('\n'));
				}
				if (characters != null) {
					// The subset keeps hinting only when the options ask for it.
					Method method = sfntlyClass.getMethod("subsetFont", new Class<?>[] { Object.class, Boolean.class, Set.class }); //$NON-NLS-1$
					fontobj = method.invoke(sfntlyClass, new Object[] { fontobj, new Boolean(options.isKeepHinting()), characters });
				}

				// pick a subset prefix that no existing font uses
				String prefix = "";
				String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				boolean exists = true;
				List<PdfFont> existingFonts = buildFontList();

				// New six-letter prefixes are drawn until no font in the document list has a
				// BaseFont starting with the prefix.
				while (exists) {
					prefix = "";
					Random rnd = new Random();
					for (int n = 1; n <= 6; n++) {
						int place = rnd.nextInt(26);
						prefix += letters.substring(place, place + 1);
					}

					exists = false;
					for (PdfFont existingFont : existingFonts) {
						String currentBaseName = ColorUtil.getString(existingFont.getFontDict().get("BaseFont")); //$NON-NLS-1$
						if (currentBaseName != null) {
							if (currentBaseName.startsWith(prefix)) {
								exists = true;
								break;
							}
						}
					}
				}

				basename = prefix + "+" + basename;
			}

			PdfDictionary fontDict = new PdfDictionary();
			fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			PdfDictionary pdfFontDesc = null;

			int maxWidth = -1;

			// Simple path: FirstChar and LastChar bound the codes whose character is defined (not
			// U+FFFD) and, for a subset, is in the set. If the only such codes are 32, 65 and 66,
			// the range is 32..66; if no code qualifies, the range stays 256..-1 and Widths is
			// empty.
			if (!encodingInfo.isComposite()) {
				// SIMPLE
				fontDict.put("BaseFont", new PdfName(basename)); //$NON-NLS-1$
				fontDict.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$

				if (encodingInfo.getEncoding() != null) {
					fontDict.put("Encoding", new PdfName(encodingInfo.getEncoding())); //$NON-NLS-1$
				}

				int firstCode = 256;
				int lastCode = -1;

				Set<Character> charSet = null;
				if (characters != null) {
					charSet = new HashSet<Character>(characters);
				}

				PdfEncoding encode = null;
				// Without an encoding name, codes are read as StandardEncoding, but no Encoding
				// entry is written.
				if (encodingInfo.getEncoding() == null) {
					encode = PdfEncoding.forName("StandardEncoding");
				} else {
					encode = PdfEncoding.forName(encodingInfo.getEncoding());
				}
				char[] codeArray = encode.getCharacters();

				for (int x = 0; x < 256; x++) {
					char ch = codeArray[x];
					if (ch != 65533) {
						if (charSet == null || charSet.contains(new Character(ch))) {
							if (x < firstCode)
								firstCode = x;
							if (x > lastCode)
								lastCode = x;
						}
					}
				}
				fontDict.put("FirstChar", new PdfNumber(firstCode)); //$NON-NLS-1$
				fontDict.put("LastChar", new PdfNumber(lastCode)); //$NON-NLS-1$

				long totalWidth = 0;
				long countWidths = 0;
				Set<Character> ws = null;
				if (characters == null) {
					ws = null;
				} else {
					ws = new HashSet<Character>(characters);
				}

				int missing = fontInfo.getMissingWidth();
				PdfArray widths = new PdfArray();
				// Codes whose character is outside the subset get the missing width and are left
				// out of the average and the maximum. The average uses integer division, so 500
				// and 601 give 550.
				for (int j = firstCode; j <= lastCode; j++) {
					char wid = codeArray[j];

					if (ws != null && !ws.contains(new Character(wid))) {
						widths.add(new PdfNumber(missing));
					} else {
						int width = fontInfo.getCharWidth(wid);
						if (width > maxWidth) {
							maxWidth = width;
						}
						totalWidth += width;
						countWidths++;

						widths.add(new PdfNumber(width));
					}
				}

				fontDict.put("Widths", new HeadlessReference(widths)); //$NON-NLS-1$
				// avgWidth is the shared field, read when the descriptor is written below.
				if (countWidths > 0)
					avgWidth = (int) (totalWidth / countWidths);

				// For a simple font the descriptor hangs on the top dictionary.
				pdfFontDesc = fontDict;
			} else {

				// COMPOSITE

				fontDict.put("Subtype", new PdfName("Type0")); //$NON-NLS-1$ //$NON-NLS-2$
				fontDict.put("BaseFont", new PdfName(basename)); //$NON-NLS-1$
				fontDict.put("Encoding", new PdfName(encodingInfo.getEncoding())); //$NON-NLS-1$

				// The ToUnicode map is built from the program's Unicode cmap, restricted to the
				// characters when a set is given.
				fontDict.put("ToUnicode", new HeadlessReference(buildToUnicodeCMap(fontobj, characters))); //$NON-NLS-1$

				// Font Descending from Type0
				PdfArray desc = new PdfArray(); // (descendant fonts)
				fontDict.put("DescendantFonts", new HeadlessReference(desc)); //$NON-NLS-1$
				PdfDictionary fref = new PdfDictionary();
				desc.insert(fref, 0);

				// Inner Font
				fref.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
				fref.put("Subtype", new PdfName("CIDFontType2")); //$NON-NLS-1$ //$NON-NLS-2$
				fref.put("BaseFont", new PdfName(basename)); //$NON-NLS-1$

				if (encodingInfo.isVertical()) {
					throw new PDFException("Vertical font not supported - yet...");
				}

				// The program's horizontal widths for every glyph, read by reflection, feed
				// buildWidthArray, which also sets avgWidth and defaultWidth. Glyph ids serve as
				// CIDs through the Identity CIDToGIDMap.
				int unitsPerEm = (Integer) sfntlyClass.getMethod("getUnitsPerEm", new Class<?>[] { Object.class }).invoke(sfntlyClass, new Object[] { fontobj }); //$NON-NLS-1$
				int numGlyphs = (Integer) sfntlyClass.getMethod("getNumGlyphs", new Class<?>[] { Object.class }).invoke(sfntlyClass, new Object[] { fontobj }); //$NON-NLS-1$
				List<Integer> hwidths = (List<Integer>) sfntlyClass.getMethod("getHWidths", new Class<?>[] { Object.class, Integer.class, Integer.class }) //$NON-NLS-1$
						.invoke(sfntlyClass, new Object[] { fontobj, new Integer(unitsPerEm), new Integer(numGlyphs) });

				PdfArray hwidthsArray = buildWidthArray(numGlyphs, hwidths, unitsPerEm);
				// A default of -1 means no width was frequent enough, so the font's missing width
				// is used.
				if (defaultWidth == -1) {
					defaultWidth = fontInfo.getMissingWidth();
				}

				fref.put("DW", new PdfNumber(defaultWidth)); //$NON-NLS-1$
				fref.put("W", new HeadlessReference(hwidthsArray)); //$NON-NLS-1$

				CMapInfo cmapInfo = cmapInfos.get(encodingInfo.getEncoding());

				PdfDictionary sysinfo = new PdfDictionary();
				fref.put("CIDSystemInfo", new HeadlessReference(sysinfo)); //$NON-NLS-1$
				sysinfo.put("Ordering", new PdfString(cmapInfo.ordering)); //$NON-NLS-1$
				sysinfo.put("Registry", new PdfString(cmapInfo.registry)); //$NON-NLS-1$
				sysinfo.put("Supplement", new PdfNumber(cmapInfo.supplement)); //$NON-NLS-1$

				fref.put("CIDToGIDMap", new PdfName("Identity")); //$NON-NLS-1$ //$NON-NLS-2$

				pdfFontDesc = fref;
			}

			PdfDictionary desc = new PdfDictionary();
			pdfFontDesc.put("FontDescriptor", new HeadlessReference(desc)); //$NON-NLS-1$
			desc.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
			desc.put("FontName", new PdfName(basename)); //$NON-NLS-1$

			desc.put("FontFamily", new PdfString(fontInfo.getFamilyName())); //$NON-NLS-1$

			// A weight above 500 marks the style as bold, and a weight of 0 is treated as unknown
			// and not written.
			int weight = (Integer) sfntlyClass.getMethod("getFontWeight", new Class<?>[] { Object.class }).invoke(sfntlyClass, new Object[] { fontobj }); //$NON-NLS-1$
			if (weight > 500) {
				bold = true;
			}

			if (weight != 0) {
				desc.put("FontWeight", new PdfNumber(weight)); //$NON-NLS-1$
			}

			Rectangle r = fontInfo.getBoundingBox();
			PdfArray bbox = new PdfArray();
			bbox.add(new PdfNumber((int) r.getMinX()));
			bbox.add(new PdfNumber((int) r.getMinY()));
			bbox.add(new PdfNumber((int) r.getMaxX()));
			bbox.add(new PdfNumber((int) r.getMaxY()));
			desc.put("FontBBox", new HeadlessReference(bbox)); //$NON-NLS-1$

			// A non-zero italic angle from the program marks the face italic, which adds 64 to
			// Flags: 32 for an upright face, 96 for an italic one.
			Double angle = (Double) sfntlyClass.getMethod("getItalicAngle", new Class<?>[] { Object.class }).invoke(sfntlyClass, new Object[] { fontobj }); //$NON-NLS-1$
			desc.put("ItalicAngle", new PdfNumber(angle.doubleValue())); //$NON-NLS-1$
			if (angle.doubleValue() != 0) {
				italic = true;
			}

			int flags;
			if (symbolic) {
				flags = 4;
			} else {
				flags = 32;
			}
			if (italic) {
				flags |= 64;
			}

			desc.put("Flags", new PdfNumber(flags)); //$NON-NLS-1$

			desc.put("Ascent", new PdfNumber(Math.round(fontInfo.getAscent()))); //$NON-NLS-1$
			// The cap height is scaled to a 1000-unit em, e.g. 1434 at 2048 units per em gives
			// about 700.
			desc.put("CapHeight", new PdfNumber(Math.round(1000 * fontInfo.getCapHeight() / fontInfo.getUnitsPerEm()))); //$NON-NLS-1$
			desc.put("Descent", new PdfNumber(Math.round(fontInfo.getDescent()))); //$NON-NLS-1$
			desc.put("StemV", new PdfNumber(0)); //$NON-NLS-1$

			// An x-height of -1 means unknown and is omitted.
			if (fontInfo.getXHeight() != -1)
				desc.put("XHeight", new PdfNumber(fontInfo.getXHeight())); //$NON-NLS-1$

			if (avgWidth >= 0)
				desc.put("AvgWidth", new PdfNumber(avgWidth)); //$NON-NLS-1$
			if (maxWidth >= 0)
				desc.put("MaxWidth", new PdfNumber(maxWidth)); //$NON-NLS-1$
			if (fontInfo.getMissingWidth() > 0) {
				desc.put("MissingWidth", new PdfNumber(fontInfo.getMissingWidth())); //$NON-NLS-1$
			}

			byte[] fontData = (byte[]) sfntlyClass.getMethod("saveFontToStream", new Class<?>[] { Object.class }).invoke(sfntlyClass, new Object[] { fontobj }); //$NON-NLS-1$

			PdfStream fontStream = new PdfStream();
			fontStream.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
			fontStream.setData(fontData);

			fontStream.put("Length1", new PdfNumber(fontData.length)); //$NON-NLS-1$
			desc.put("FontFile2", new HeadlessReference(fontStream)); //$NON-NLS-1$

			// If a matching font already exists it is returned, and these setters update that font
			// instead.
			PdfFont font = addOrFindFont(findFontByDictionary(fontDict), fontDict);
			font.setBaseFont(basename);
			font.setFamilyName(fontInfo.getFamilyName());
			font.setStyle(FontStyles.toStyle(bold, italic));
			return font;

		} catch (Exception e) {
			// The failure is printed with the path and face, logged, and rethrown with its message
			// and cause.
			System.out.printf("getEmbeddedFontResource() for %s (%d)\n", path, Integer.valueOf(faceNum)); //$NON-NLS-1$
			Logger.log(e);
			throw new PDFException(e.getMessage(), e);
		}
	}

	/**
	 * Embeds a TrueType font that is loaded from a class path resource.
	 * 
	 * @param resourcePath
	 * @param faceNum
	 * @param options
	 * @param characters
	 * @return the embedded font
	 * @throws PDFException
	 * @throws IOException
	 */
	public PdfFont embedFontResource(String resourcePath, int faceNum, EmbedOptions options, Set<Character> characters) throws PDFException, IOException {

		// Embeds a TrueType font read from a class path resource. Unlike embedFontFromPath, it
		// checks no permissions and never subsets the program: the resource bytes are embedded
		// whole, with no prefix. Everything else comes from TrueTypeFontInfo, and the character
		// set only decides which codes of a simple font get real widths.
		if (resourcePath == null || resourcePath.isEmpty()) {
			throw new PDFException("resourcePath is null or empty.");
		}

		if (options == null) {
			options = new EmbedOptions();
			options.setMode(EmbedOptions.MODE_DEFAULT);
			options.setEncoding("WinAnsiEncoding");
			options.setSubsetToEncoding(true);
		}

		TrueTypeFontInfo fontInfo = new TrueTypeFontInfo(resourcePath, faceNum);
		fontInfo.load();

		EncodingInfo encodingInfo = new EncodingInfo();
		encodingInfo.setEncoding(options.getEncoding());

		if (options.getEncoding() == null) {
			encodingInfo.setComposite(false);
		} else {
			encodingInfo.setComposite(cmapInfos.containsKey(options.getEncoding()));
		}

		if (encodingInfo.isComposite() && options.getEncoding().endsWith("-V")) {
			encodingInfo.setVertical(true);
		} else {
			encodingInfo.setVertical(false);
		}

		encodingInfo.setFullEmbedding(options.isFullEmbedding());
		encodingInfo.setSubset(false);

		try {

			boolean italic = false;
			boolean bold = false;

			// subset to the characters of the requested encoding
			if (!encodingInfo.isSubset() && options.isSubsetToEncoding() && encodingInfo.getEncoding() != null) {
				// Subsetting to the encoding swaps characters for the full set the encoding
				// decodes from codes 0..255, minus U+FFFD, so every code with a defined character
				// gets its real width.
				PdfEncoding encoding = PdfEncoding.forName(encodingInfo.getEncoding());
				if (encoding != null) {
					characters = new HashSet<Character>();
					for (int i = 0; i < 256; i++) {
						char c = encoding.decode((byte) i);
						if (c != 65533) {
							characters.add(new Character(c));
						}
					}
					encodingInfo.setSubset(true);
				}
			}

			boolean symbolic = false;
			String basename = fontInfo.getBaseName();

			PdfDictionary fontDict = new PdfDictionary();
			fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
			PdfDictionary pdfFontDesc = null;

			int maxWidth = -1;

			if (encodingInfo.isComposite()) {
				// COMPOSITE

				fontDict.put("Subtype", new PdfName("Type0")); //$NON-NLS-1$ //$NON-NLS-2$
				fontDict.put("BaseFont", new PdfName(basename)); //$NON-NLS-1$
				fontDict.put("Encoding", new PdfName(encodingInfo.getEncoding())); //$NON-NLS-1$

				// Font Descending from Type0
				PdfArray desc = new PdfArray(); // (descendant fonts)
				fontDict.put("DescendantFonts", new HeadlessReference(desc)); //$NON-NLS-1$
				PdfDictionary fref = new PdfDictionary();
				desc.insert(fref, 0);

				// Inner Font
				fref.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
				fref.put("Subtype", new PdfName("CIDFontType2")); //$NON-NLS-1$ //$NON-NLS-2$
				fref.put("BaseFont", new PdfName(basename)); //$NON-NLS-1$

				if (encodingInfo.isVertical()) {
					throw new PDFException("Vertical font not supported - yet...");
				}

				// A fixed 1000 is passed as units per em, so the font info's widths are used as
				// they are.
				int unitsPerEm = 1000;

				// Widths are listed in char-range order, so a list position, not a character
				// value, becomes the CID in buildWidthArray: ranges 32..33 and 65..65 give CIDs 0,
				// 1 and 2.
				List<Integer> glyphWidthList = new LinkedList<Integer>();
				CharRanges charRanges = fontInfo.getCharRanges();
				for (int i = 0; i < charRanges.getRangeCount(); i++) {
					char[] range = charRanges.getRange(i);
					for (int letter = range[0]; letter <= range[1]; letter++) {
						glyphWidthList.add(new Integer(fontInfo.getCharWidth(letter)));
					}
				}

				PdfArray hwidthsArray = buildWidthArray(glyphWidthList.size(), glyphWidthList, unitsPerEm);
				if (defaultWidth == -1) {
					defaultWidth = fontInfo.getMissingWidth();
				}

				fref.put("DW", new PdfNumber(defaultWidth)); //$NON-NLS-1$
				fref.put("W", new HeadlessReference(hwidthsArray)); //$NON-NLS-1$

				CMapInfo cmapInfo = cmapInfos.get(encodingInfo.getEncoding());

				PdfDictionary sysinfo = new PdfDictionary();
				fref.put("CIDSystemInfo", new HeadlessReference(sysinfo)); //$NON-NLS-1$
				sysinfo.put("Ordering", new PdfString(cmapInfo.ordering)); //$NON-NLS-1$
				sysinfo.put("Registry", new PdfString(cmapInfo.registry)); //$NON-NLS-1$
				sysinfo.put("Supplement", new PdfNumber(cmapInfo.supplement)); //$NON-NLS-1$

				fref.put("CIDToGIDMap", new PdfName("Identity")); //$NON-NLS-1$ //$NON-NLS-2$

				pdfFontDesc = fref;
			} else {
				// SIMPLE
				fontDict.put("BaseFont", new PdfName(basename)); //$NON-NLS-1$
				fontDict.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$

				if (encodingInfo.getEncoding() != null) {
					fontDict.put("Encoding", new PdfName(encodingInfo.getEncoding())); //$NON-NLS-1$
				}

				int firstCode = 256;
				int lastCode = -1;

				Set<Character> charSet = null;
				if (characters != null) {
					charSet = new HashSet<Character>(characters);
				}

				PdfEncoding encode = null;
				if (encodingInfo.getEncoding() == null) {
					encode = PdfEncoding.forName("StandardEncoding");
				} else {
					encode = PdfEncoding.forName(encodingInfo.getEncoding());
				}
				char[] codeArray = encode.getCharacters();

				for (int x = 0; x < 256; x++) {
					char ch = codeArray[x];
					if (ch != 65533) {
						if (charSet == null || charSet.contains(new Character(ch))) {
							if (x < firstCode)
								firstCode = x;
							if (x > lastCode)
								lastCode = x;
						}
					}
				}
				fontDict.put("FirstChar", new PdfNumber(firstCode)); //$NON-NLS-1$
				fontDict.put("LastChar", new PdfNumber(lastCode)); //$NON-NLS-1$

				long totalWidth = 0;
				long countWidths = 0;
				Set<Character> ws = null;
				if (characters == null) {
					ws = null;
				} else {
					ws = new HashSet<Character>(characters);
				}

				int missing = fontInfo.getMissingWidth();
				PdfArray widths = new PdfArray();
				for (int j = firstCode; j <= lastCode; j++) {
					char wid = codeArray[j];

					if (ws != null && !ws.contains(new Character(wid))) {
						widths.add(new PdfNumber(missing));
					} else {
						int width = fontInfo.getCharWidth(wid);
						if (width > maxWidth) {
							maxWidth = width;
						}
						totalWidth += width;
						countWidths++;

						widths.add(new PdfNumber(width));
					}
				}

				fontDict.put("Widths", new HeadlessReference(widths)); //$NON-NLS-1$
				if (countWidths > 0)
					avgWidth = (int) (totalWidth / countWidths);

				pdfFontDesc = fontDict;
			}

			PdfDictionary desc = new PdfDictionary();
			pdfFontDesc.put("FontDescriptor", new HeadlessReference(desc)); //$NON-NLS-1$
			desc.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
			desc.put("FontName", new PdfName(basename)); //$NON-NLS-1$

			desc.put("FontFamily", new PdfString(fontInfo.getFamilyName())); //$NON-NLS-1$

			// The weight comes from the font info; above 500 marks the style bold, and 0 is
			// omitted.
			int weight = fontInfo.getWeight();
			if (weight > 500) {
				bold = true;
			}

			if (weight != 0) {
				desc.put("FontWeight", new PdfNumber(weight)); //$NON-NLS-1$
			}

			Rectangle r = fontInfo.getBoundingBox();
			PdfArray bbox = new PdfArray();
			bbox.add(new PdfNumber((int) r.getMinX()));
			bbox.add(new PdfNumber((int) r.getMinY()));
			bbox.add(new PdfNumber((int) r.getMaxX()));
			bbox.add(new PdfNumber((int) r.getMaxY()));
			desc.put("FontBBox", new HeadlessReference(bbox)); //$NON-NLS-1$

			// The italic angle is fixed at 0 here, so Flags is 32 for fonts from this method.
			double angle = 0.0;
			desc.put("ItalicAngle", new PdfNumber(angle)); //$NON-NLS-1$
			if (angle != 0) {
				italic = true;
			}

			int flags;
			if (symbolic) {
				flags = 4;
			} else {
				flags = 32;
			}
			if (italic) {
				flags |= 64;
			}

			desc.put("Flags", new PdfNumber(flags)); //$NON-NLS-1$

			desc.put("Ascent", new PdfNumber(Math.round(fontInfo.getAscent()))); //$NON-NLS-1$
			desc.put("CapHeight", new PdfNumber(Math.round(1000 * fontInfo.getCapHeight() / fontInfo.getUnitsPerEm()))); //$NON-NLS-1$
			desc.put("Descent", new PdfNumber(Math.round(fontInfo.getDescent()))); //$NON-NLS-1$
			desc.put("StemV", new PdfNumber(0)); //$NON-NLS-1$

			if (fontInfo.getXHeight() != -1)
				desc.put("XHeight", new PdfNumber(fontInfo.getXHeight())); //$NON-NLS-1$

			if (avgWidth >= 0)
				desc.put("AvgWidth", new PdfNumber(avgWidth)); //$NON-NLS-1$
			if (maxWidth >= 0)
				desc.put("MaxWidth", new PdfNumber(maxWidth)); //$NON-NLS-1$
			if (fontInfo.getMissingWidth() > 0) {
				desc.put("MissingWidth", new PdfNumber(fontInfo.getMissingWidth())); //$NON-NLS-1$
			}
			// The resource is opened a second time for the raw bytes, which are embedded unchanged
			// as FontFile2 with Length1 equal to their length.
			InputStream fontStream = FontEmbedder.class.getResourceAsStream(resourcePath);

			byte[] fontData = StreamUtils.readAll(fontStream);

			PdfStream fontFile2 = new PdfStream();
			fontFile2.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
			fontFile2.setData(fontData);

			fontFile2.put("Length1", new PdfNumber(fontData.length)); //$NON-NLS-1$

			fontStream.close();

			desc.put("FontFile2", new HeadlessReference(fontFile2)); //$NON-NLS-1$

			PdfFont font = addOrFindFont(findFontByDictionary(fontDict), fontDict);
			font.setBaseFont(basename);
			font.setFamilyName(fontInfo.getFamilyName());
			font.setStyle(FontStyles.toStyle(bold, italic));
			return font;

		} catch (Exception e) {
			System.out.printf("getEmbeddedFontResource() for %s (%d)\n", resourcePath, Integer.valueOf(faceNum)); //$NON-NLS-1$
			Logger.log(e);
			throw new PDFException(e.getMessage(), e);
		}
	}

	// ============================================================
	// Inserting a Standard 14
	// ============================================================

	public static AfmMetrics getStandardFontMetrics(String standardFontName, float pointSize) {
		// Lower-cases the name to find the AFM metrics and scales them to the point size; only the
		// 14 standard names are found.
		return standardFonts.get(standardFontName.toLowerCase()).deriveSize(pointSize);
	}

	/**
	 * Reads four bytes at pos as a little-endian int: the bytes 10 27 00 00 (hex) give 0x2710 =
	 * 10000.
	 */
	private static int readIntLE(byte[] bytes, int pos) {
		int o0 = bytes[pos + 3] & 255;
		int o1 = bytes[pos + 2] & 255;
		int o2 = bytes[pos + 1] & 255;
		int o3 = bytes[pos + 0] & 255;
		int v = (o0 << 24) + (o1 << 16) + (o2 << 8) + (o3 << 0);
		return v;
	}

	/**
	 * Keeps the two sections a PDF Type1 FontFile needs. Segment 1 holds the clear text and
	 * segment 2 the encrypted part, each behind a 6-byte header of 0x80, the segment type and a
	 * length. The bodies are concatenated, offsets receives their two lengths and 0, and any
	 * trailing segment is dropped.
	 */
	private byte[] stripPfbHeaders(byte[] pfb_bytes, int[] offsets) throws PDFException {
		// PFB segments: 6 byte header (0x80, type, little endian length) before each section

		if ((pfb_bytes[0] & 255) == 0x80 && (pfb_bytes[1] & 255) == 0x01) {
			int sz1 = readIntLE(pfb_bytes, 2);
			// sz1 + 12 must fit inside the array so that segment 2's header can be read; a
			// negative length means the top bit was set.
			if (sz1 < 0 || sz1 + 12 > pfb_bytes.length) {
				throw new PDFException("invalid clear text section length in PFB file: " + sz1);
			}

			int method = pfb_bytes[sz1 + 6] & 255;
			if (method != 0x80 || (pfb_bytes[sz1 + 7] & 255) != 0x02) {
				throw new PDFException("byte content does not confrom to PFB file standard");
			}
			// E.g. sz1 100 and sz2 2000: body 1 sits at 6..105, header 2 at 106..111 and body 2 at
			// 112..2111, giving 2100 bytes and offsets [100, 2000, 0].
			int sz2 = readIntLE(pfb_bytes, sz1 + 6 + 2);
			if (sz2 < 0 || sz1 + sz2 + 12 > pfb_bytes.length) {
				throw new PDFException("invalid eexec section length in PFB file: " + sz2);
			}
			byte[] new_bytes = new byte[sz1 + sz2];
			System.arraycopy(pfb_bytes, 6, new_bytes, 0, sz1);
			System.arraycopy(pfb_bytes, sz1 + 6 + 6, new_bytes, sz1, sz2);
			offsets[0] = sz1;
			offsets[1] = sz2;
			offsets[2] = 0;
			return new_bytes;
		} else {
			throw new PDFException("byte content does not confrom to PFB file standard");
		}
	}

	/**
	 * Creates a new embedded standard 14 font from an id, accepting no character set and only
	 * WinAnsiEncoding. The bundled PFB is stripped into FontFile and the widths come from the AFM
	 * metrics. Ascent, descent and the box are replaced by the parsed program's values when it
	 * loads. FontWeight is 700 for the six bold faces and 400 otherwise.
	 */
	public PdfFont embedStandard14Font(int fontId, EmbedOptions options, Set<Character> characters) throws PDFException, IOException {

		if (characters != null)
			throw new PDFException("Subsetting not supported for embedded Std14 font. [1]");

		// options must be non-null and carry an encoding.
		if (!options.getEncoding().equals("WinAnsiEncoding")) {
			throw new PDFException("Std14 fonts can only embed with WinAnsiEncoding.");
		}

		String encoding = options.getEncoding();
		if (encoding != null && encoding.length() > 0 && !standardEncodings.contains(encoding)) {
			throw new PDFException("Invalid encoding value");
		}

		String baseFontName = standardFontName(fontId);

		PdfDictionary fontDict = new PdfDictionary();
		fontDict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		fontDict.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
		fontDict.put("BaseFont", new PdfName(baseFontName)); //$NON-NLS-1$
		fontDict.put("FirstChar", new PdfNumber(0)); //$NON-NLS-1$
		fontDict.put("LastChar", new PdfNumber(255)); //$NON-NLS-1$

		// Symbol and ZapfDingbats get no Encoding entry.
		if (fontId != FontEmbedder.SYMBOL && fontId != FontEmbedder.ZAPF_DINGBATS) {
			fontDict.put("Encoding", new PdfName(encoding)); //$NON-NLS-1$
		}

		byte[] pfb_bytes = null;

		InputStream stsr = null;
		try {
			stsr = FontFactory.openStandardFont(baseFontName);
		} catch (Exception e) {
			if (Logger.isDebugEnabled()) {
				e.printStackTrace();
			}
			throw new PDFException("Error loading Std14 font resource: " + " " + baseFontName);
		}

		byte[] file_bytes = StreamUtils.readAll(stsr);

		int[] offsets = new int[3];
		pfb_bytes = this.stripPfbHeaders(file_bytes, offsets);

		PdfStream fontFile = new PdfStream();
		fontFile.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		fontFile.setData(pfb_bytes);
		fontFile.put("Length1", new PdfNumber(offsets[0])); //$NON-NLS-1$
		fontFile.put("Length2", new PdfNumber(offsets[1])); //$NON-NLS-1$
		fontFile.put("Length3", new PdfNumber(offsets[2])); //$NON-NLS-1$

		AfmMetrics afmMetric = standardFonts.get(baseFontName.toLowerCase()).deriveSize(1000f);
		int ascent = afmMetric.getMaxAscent();
		int descent = afmMetric.getMaxDescent();

		// The AFM metrics are indexed by code directly for codes 0..255.
		GlyphWidths gw = computeWidths(afmMetric, encoding);

		fontDict.put("Widths", resources.getObjectTable().add(gw.widths)); //$NON-NLS-1$

		int llx = 0;
		// Without a parsed program, the box's right edge is the widest AFM width and its left edge
		// 0.
		int urx = gw.maxWidth;

		// Parsed values are rescaled to a 1000-unit em exactly as in embedStandardFontInto; a
		// parse failure is logged and the AFM values stay.
		try {
			FontProgram TTFont = FontProgram.load(ByteBuffer.wrap(pfb_bytes), null);
			ascent = (int) Math.round(1000.0 * TTFont.getAscender() / TTFont.getUnitsPerEm());
			descent = -(int) Math.round(1000.0 * TTFont.getDescender() / TTFont.getUnitsPerEm());
			Rectangle rect = TTFont.getBBox();
			llx = (int) Math.round(1000.0 * rect.getMinX() / TTFont.getUnitsPerEm());
			urx = (int) Math.round(1000.0 * rect.getMaxX() / TTFont.getUnitsPerEm());
		} catch (Exception e) {
			Logger.log(e);
		}

		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(llx));
		bbox.add(new PdfNumber(-descent));
		bbox.add(new PdfNumber(urx));
		bbox.add(new PdfNumber(ascent));

		PdfDictionary desc = new PdfDictionary();
		desc.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
		desc.put("Ascent", new PdfNumber(ascent)); //$NON-NLS-1$
		desc.put("CapHeight", new PdfNumber(ascent)); //$NON-NLS-1$
		desc.put("Descent", new PdfNumber(-descent)); //$NON-NLS-1$
		Integer tmp = standardFontFlags.get(baseFontName.toLowerCase());
		desc.put("Flags", new PdfNumber(tmp.intValue())); //$NON-NLS-1$
		desc.put("FontBBox", bbox); //$NON-NLS-1$
		desc.put("ItalicAngle", new PdfNumber(0)); //$NON-NLS-1$
		desc.put("StemV", new PdfNumber(1)); //$NON-NLS-1$

		int fontWeight = 400;
		switch (fontId) {
		case TIMES_BOLD:
		case TIMES_BOLD_ITALIC:
		case HELVETICA_BOLD:
		case HELVETICA_BOLD_OBLIQUE:
		case COURIER_BOLD:
		case COURIER_BOLD_OBLIQUE:
			fontWeight = 700;
			break;
		default:
			break;
		}
		desc.put("FontWeight", new PdfNumber(fontWeight)); //$NON-NLS-1$
		tmp = standardFontWidths.get(baseFontName.toLowerCase());
		desc.put("MissingWidth", new PdfNumber(tmp.intValue())); //$NON-NLS-1$

		fontDict.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
		fontDict.put("BaseFont", new PdfName(baseFontName)); //$NON-NLS-1$
		desc.put("FontName", new PdfName(baseFontName)); //$NON-NLS-1$
		desc.put("FontFile", resources.getObjectTable().add(fontFile)); //$NON-NLS-1$
		PdfReference descref = resources.getObjectTable().add(desc);
		fontDict.put("FontDescriptor", descref); //$NON-NLS-1$

		PdfFont font = addOrFindFont(findFontByDictionary(fontDict), fontDict);
		if (stsr != null) {
			try {
				stsr.close();
			} catch (IOException e) {
				if (Logger.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
		return font;
	}

	/**
	 * Pairs a Widths array with its largest entry, so one pass can fill both Widths and the
	 * bounding box.
	 */
	private class GlyphWidths {
		public PdfArray widths;
		public int maxWidth;

		public GlyphWidths(PdfArray widths, int maxWidth) {
			this.widths = widths;
			this.maxWidth = maxWidth;
		}
	}

	/**
	 * Takes each code's width from AFM metrics of one size. The MacRoman branch stops at the
	 * smaller of 256 and the MacRoman table length; every other encoding covers 0..255.
	 */
	private GlyphWidths computeWidths(AfmMetrics afmMetric, String encoding) {
		PdfArray widths = new PdfArray();
		int maxWidth = 0;

		if (encoding.equals("MacRomanEncoding")) {
			int maxC = Math.min(256, MacRomanEncoding.getInstance().getCharacters().length);
			for (int x = 0; x < maxC; x++) {
				int c = afmMetric.getWidth(x);
				widths.add(new PdfNumber(c));
				maxWidth = Math.max(maxWidth, c);
			}
		} else {
			for (int x = 0; x < 256; x++) {
				int c = afmMetric.getWidth(x);
				widths.add(new PdfNumber(c));
				maxWidth = Math.max(maxWidth, c);
			}
		}
		return new GlyphWidths(widths, maxWidth);
	}

	/**
	 * Returns the distinct characters of a string, e.g. "abca" gives {a, b, c}; an empty string
	 * gives null, which the embedding methods read as no subset.
	 */
	public static Set<Character> charSetOf(String st) {
		Set<Character> chars = new HashSet<Character>();
		for (int c = 0; c < st.length(); c++) {
			Character ch = new Character(st.charAt(c));
			if (!chars.contains(ch)) {
				chars.add(ch);
			}
		}
		if (chars.size() == 0)
			return null;

		return chars;
	}

	/**
	 * Prefers a simple encoding: WinAnsiEncoding when every character fits it, else
	 * MacRomanEncoding when every character fits that, else Identity-H. A null set gives
	 * Identity-H.
	 */
	public static String chooseEncoding(Set<Character> characters) {
		String encoding = "Identity-H";
		if (characters == null) {
			encoding = "Identity-H";
		} else if (FontEmbedder.isWinAnsiCompatible(characters)) {
			encoding = "WinAnsiEncoding";
		} else if (FontEmbedder.isMacRomanCompatible(characters)) {
			encoding = "MacRomanEncoding";
		} else {
			encoding = "Identity-H";
		}
		return encoding;
	}

	/**
	 * True when every character lies in U+F020..U+F0FF; an empty set also gives true.
	 */
	public static boolean isSymbolicCharset(Set<Character> characters) {
		Iterator<Character> it = characters.iterator();
		while (it.hasNext()) {
			Character c = it.next();
			if (c.charValue() >= 0xF020 && c.charValue() <= 0xF0FF)
				continue;
			return false;
		}

		return true;
	}

	/**
	 * True when every character occurs somewhere in the WinAnsi table. A no-break space (U+00A0)
	 * is tested as a space, and an empty set gives true.
	 */
	public static boolean isWinAnsiCompatible(Set<Character> characters) {
		char[] winArray = WinAnsiEncoding.getInstance().getCharacters();
		String winString = "";
		for (int c = 0; c < winArray.length; c++) {
			winString += winArray[c];
		}

		Iterator<Character> it = characters.iterator();
		while (it.hasNext()) {
			Character c = it.next();
			if (c == 0xA0) {
				c = new Character(' ');
			}
			if (winString.indexOf(c.charValue()) == -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Same test against the MacRoman table; a character with value 0xCA is tested as a space.
	 */
	public static boolean isMacRomanCompatible(Set<Character> characters) {
		char[] macArray = MacRomanEncoding.getInstance().getCharacters();
		String macString = "";
		for (int c = 0; c < macArray.length; c++) {
			macString += macArray[c];
		}

		Iterator<Character> it = characters.iterator();
		while (it.hasNext()) {
			Character c = it.next();

			if (c == 0xCA) {
				c = new Character(' ');
			}

			if (macString.indexOf(c.charValue()) == -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Turns per-glyph widths into a CID W array and sets the shared avgWidth and defaultWidth,
	 * with glyph i becoming CID i. Trailing glyphs after the last non-negative width are dropped,
	 * the most common non-zero width becomes defaultWidth only when it occurs more than 3 times,
	 * and runs of equal widths merge. E.g. widths 0, 500, 500, 600, 250, -1 give an average of
	 * 370, defaultWidth -1 and W [0 [0] 1 2 500 3 [600 250]].
	 */
	private PdfArray buildWidthArray(int numGlyphs, List<Integer> widthList, int unitsPerEm) {
		long sum = 0;
		int okct = 0;
		avgWidth = -1;
		int largestGlyph = -1;

		List<GlyphWidth> widthsList = new LinkedList<GlyphWidth>();

		for (int i = 0; i < numGlyphs; i++) {
			int width = widthList.get(i).intValue();

			GlyphWidth gid = new GlyphWidth();
			gid.first = i;
			gid.last = i;
			gid.width = width;

			widthsList.add(gid);

			if (width >= 0) {
				largestGlyph = i;
				sum += width;
				okct++;
			}
		}

		// Integer division; avgWidth stays -1 when no width is non-negative.
		if (okct > 0)
			avgWidth = (int) (sum / okct);

		// Don't include glyphs without a valid width at the end.
		GlyphWidth lastGid = widthsList.get(widthsList.size() - 1);

		// List positions equal glyph ids, so removing from the end drops only trailing glyphs.
		while (lastGid.first > largestGlyph) {
			widthsList.remove(widthsList.size() - 1);
			lastGid = widthsList.get(widthsList.size() - 1);
		}

		// Pick the most common non-zero width as the default width.

		int commonWidth = -1;
		int commonCount = -1;
		Map<Integer, Integer> freqWidths = new HashMap<Integer, Integer>();
		Iterator<GlyphWidth> it2 = widthsList.iterator();
		while (it2.hasNext()) {
			GlyphWidth gid = it2.next();
			Integer width = new Integer(gid.width);
			int freq = 1;
			if (freqWidths.containsKey(width)) {
				freq = freqWidths.get(width).intValue();
				freq++;
			}
			freqWidths.put(width, new Integer(freq));
			// Ties go to the width that first reached the higher count.
			if (freq > commonCount && width.intValue() != 0) {
				commonWidth = width;
				commonCount = freq;
			}
		}
		defaultWidth = -1;
		if (commonCount > 3) {
			defaultWidth = commonWidth;
		}

		// try to consolidate widthsList
		{
			// Unlike createFontFromAwt, entries equal to the default width are kept here, so W
			// lists every glyph up to the last valid one.
			GlyphWidth lastGid2 = null;
			List<GlyphWidth> newlist = new LinkedList<GlyphWidth>();
			it2 = widthsList.iterator();
			while (it2.hasNext()) {
				GlyphWidth gid = it2.next();

				if (lastGid2 == null) {
					lastGid2 = gid;
				} else if (gid.first == lastGid2.last + 1 && gid.width == lastGid2.width) {
					lastGid2.last = gid.first;
				} else {
					newlist.add(lastGid2);
					lastGid2 = gid;
				}
			}
			if (lastGid2 != null) {
				newlist.add(lastGid2);
				lastGid2 = null;
			}

			widthsList = newlist;
		}

		// Create the array using the widthsList.

		PdfArray W = new PdfArray();
		int start = 0;
		PdfArray a_subarray = null;
		it2 = widthsList.iterator();
		while (it2.hasNext()) {
			GlyphWidth gi = it2.next();

			boolean handled = false;
			if (a_subarray != null) {
				if (gi.first == gi.last && gi.first == start + a_subarray.size()) {
					a_subarray.add(new PdfNumber(gi.width));
					handled = true;
				} else {
					W.add(new PdfNumber(start));
					W.add(a_subarray);
					a_subarray = null;
				}
			}

			if (!handled)
				if (gi.first == gi.last) {
					start = gi.first;
					a_subarray = new PdfArray();
					a_subarray.add(new PdfNumber(gi.width));
				} else {
					W.add(new PdfNumber(gi.first));
					W.add(new PdfNumber(gi.last));
					W.add(new PdfNumber(gi.width));
				}

		}
		if (a_subarray != null) {
			W.add(new PdfNumber(start));
			W.add(a_subarray);
		}

		return W;
	}

	/**
	 * Counts the characters that the program's Unicode cmap maps to a glyph id other than 65023;
	 * unmapped characters are not counted. embedFontFromPath compares this count with the set
	 * size.
	 */
	private int countUnicodeMatches(Object fontobj, Set<Character> characters) throws PDFException, Exception {

		Method getUnicodeCMapTable = sfntlyClass.getMethod("getUnicodeCMapTable", new Class<?>[] { Object.class }); //$NON-NLS-1$
		Map<Character, Integer> cmapMap = (Map<Character, Integer>) getUnicodeCMapTable.invoke(sfntlyClass, new Object[] { fontobj });

		int cnt = 0;
		Iterator<Character> it = characters.iterator();
		while (it.hasNext()) {
			Character c = it.next();
			Integer gid = cmapMap.get(c);
			if (gid != null) {
				if (gid.intValue() == 65023) {
					continue;
				}
				cnt++;
			}
		}

		return cnt;
	}

	/**
	 * Reads the dictionary's Subtype and Encoding. A Type0 font needs an Encoding name that is a
	 * cmapInfos key, and a simple font needs WinAnsiEncoding or MacRomanEncoding by name. Anything
	 * else, such as an embedded CMap or an encoding dictionary, sets the error flag and message
	 * and returns early. Otherwise vertical mode follows a "-V" suffix, and subset follows whether
	 * characters is non-null.
	 */
	private static EncodingInfo buildEncodingInfo(PdfFont font, EmbedOptions options, Set<Character> characters) throws PDFException {
		EncodingInfo encodingInfo = new EncodingInfo();
		PdfDictionary fontDict = font.getFontDict();
		PdfObject subtype = fontDict.get("Subtype");
		PdfObject encoding = fontDict.get("Encoding");

		if (subtype != null && subtype.nameEquals("Type0")) {
			encodingInfo.setComposite(true);

			if (encoding instanceof PdfName && cmapInfos.containsKey(encoding.asString())) {
				encodingInfo.setEncoding(encoding.asString());
			} else { // Either a CMap definition or has differences
				encodingInfo.setError(true);
				encodingInfo.setErrorMessage("Unrecognized CMap name or embedded CMap");
			}

		} else {
			encodingInfo.setComposite(false);
			if (encoding instanceof PdfName && (encoding.asString().equals("WinAnsiEncoding") || encoding.asString().equals("MacRomanEncoding"))) {
				encodingInfo.setEncoding(encoding.asString());
			} else {
				encodingInfo.setError(true);
				encodingInfo.setErrorMessage("Differences or unrecognized simple encoding");
			}
		}

		if (encodingInfo.hasError()) {
			return encodingInfo;
		}

		if (encodingInfo.isComposite() && encodingInfo.getEncoding().endsWith("-V")) {
			encodingInfo.setVertical(true);
		} else {
			encodingInfo.setVertical(false);
		}

		encodingInfo.setSubset(characters != null);

		return encodingInfo;
	}

	private PdfStream buildIdentityToUnicodeCMap() throws PDFException {
		// A fixed ToUnicode CMap that maps every two-byte code 0000..FFFF to the same Unicode
		// value, e.g. <0041> to U+0041. It is written as 256 bfrange entries, each inside one high
		// byte, in blocks of 96, 96 and 64.
		String cmap = "/CIDInit /ProcSet findresource begin\r" + "12 dict begin\r" + "begincmap\r"
				+ "/CIDSystemInfo 3 dict dup begin\r"
				+ "/Registry (Adobe) def\r" + "/Ordering (Identity) def\r"
				+ "/Supplement 0 def\r" + "end def\r" + "/CMapName /Identity-TU def\r" + "/CMapVersion 1.00 def\r"
				+ "/CMapType 2 def\r" + "/WMode 0 def\r" + "1 begincodespacerange\r" + "<0000><FFFF>\r"
				+ "endcodespacerange\r" + "96 beginbfrange\r"
				+ "<0000><00ff><0000>\r" + "<0100><01ff><0100>\r"
				+ "<0200><02ff><0200>\r" + "<0300><03ff><0300>\r"
				+ "<0400><04ff><0400>\r" + "<0500><05ff><0500>\r"
				+ "<0600><06ff><0600>\r" + "<0700><07ff><0700>\r"
				+ "<0800><08ff><0800>\r" + "<0900><09ff><0900>\r"
				+ "<0a00><0aff><0a00>\r" + "<0b00><0bff><0b00>\r"
				+ "<0c00><0cff><0c00>\r" + "<0d00><0dff><0d00>\r"
				+ "<0e00><0eff><0e00>\r" + "<0f00><0fff><0f00>\r"
				+ "<1000><10ff><1000>\r" + "<1100><11ff><1100>\r"
				+ "<1200><12ff><1200>\r" + "<1300><13ff><1300>\r"
				+ "<1400><14ff><1400>\r" + "<1500><15ff><1500>\r"
				+ "<1600><16ff><1600>\r" + "<1700><17ff><1700>\r"
				+ "<1800><18ff><1800>\r" + "<1900><19ff><1900>\r"
				+ "<1a00><1aff><1a00>\r" + "<1b00><1bff><1b00>\r"
				+ "<1c00><1cff><1c00>\r" + "<1d00><1dff><1d00>\r"
				+ "<1e00><1eff><1e00>\r" + "<1f00><1fff><1f00>\r"
				+ "<2000><20ff><2000>\r" + "<2100><21ff><2100>\r"
				+ "<2200><22ff><2200>\r" + "<2300><23ff><2300>\r"
				+ "<2400><24ff><2400>\r" + "<2500><25ff><2500>\r"
				+ "<2600><26ff><2600>\r" + "<2700><27ff><2700>\r"
				+ "<2800><28ff><2800>\r" + "<2900><29ff><2900>\r"
				+ "<2a00><2aff><2a00>\r" + "<2b00><2bff><2b00>\r"
				+ "<2c00><2cff><2c00>\r" + "<2d00><2dff><2d00>\r"
				+ "<2e00><2eff><2e00>\r" + "<2f00><2fff><2f00>\r"
				+ "<3000><30ff><3000>\r" + "<3100><31ff><3100>\r"
				+ "<3200><32ff><3200>\r" + "<3300><33ff><3300>\r"
				+ "<3400><34ff><3400>\r" + "<3500><35ff><3500>\r"
				+ "<3600><36ff><3600>\r" + "<3700><37ff><3700>\r"
				+ "<3800><38ff><3800>\r" + "<3900><39ff><3900>\r"
				+ "<3a00><3aff><3a00>\r" + "<3b00><3bff><3b00>\r"
				+ "<3c00><3cff><3c00>\r" + "<3d00><3dff><3d00>\r"
				+ "<3e00><3eff><3e00>\r" + "<3f00><3fff><3f00>\r"
				+ "<4000><40ff><4000>\r" + "<4100><41ff><4100>\r"
				+ "<4200><42ff><4200>\r" + "<4300><43ff><4300>\r"
				+ "<4400><44ff><4400>\r" + "<4500><45ff><4500>\r"
				+ "<4600><46ff><4600>\r" + "<4700><47ff><4700>\r"
				+ "<4800><48ff><4800>\r" + "<4900><49ff><4900>\r"
				+ "<4a00><4aff><4a00>\r" + "<4b00><4bff><4b00>\r"
				+ "<4c00><4cff><4c00>\r" + "<4d00><4dff><4d00>\r"
				+ "<4e00><4eff><4e00>\r" + "<4f00><4fff><4f00>\r"
				+ "<5000><50ff><5000>\r" + "<5100><51ff><5100>\r"
				+ "<5200><52ff><5200>\r" + "<5300><53ff><5300>\r"
				+ "<5400><54ff><5400>\r" + "<5500><55ff><5500>\r"
				+ "<5600><56ff><5600>\r" + "<5700><57ff><5700>\r"
				+ "<5800><58ff><5800>\r" + "<5900><59ff><5900>\r"
				+ "<5a00><5aff><5a00>\r" + "<5b00><5bff><5b00>\r"
				+ "<5c00><5cff><5c00>\r" + "<5d00><5dff><5d00>\r"
				+ "<5e00><5eff><5e00>\r" + "<5f00><5fff><5f00>\r"
				+ "endbfrange\r"
				+ "96 beginbfrange\r"
				+ "<6000><60ff><6000>\r" + "<6100><61ff><6100>\r"
				+ "<6200><62ff><6200>\r" + "<6300><63ff><6300>\r"
				+ "<6400><64ff><6400>\r" + "<6500><65ff><6500>\r"
				+ "<6600><66ff><6600>\r" + "<6700><67ff><6700>\r"
				+ "<6800><68ff><6800>\r" + "<6900><69ff><6900>\r"
				+ "<6a00><6aff><6a00>\r" + "<6b00><6bff><6b00>\r"
				+ "<6c00><6cff><6c00>\r" + "<6d00><6dff><6d00>\r"
				+ "<6e00><6eff><6e00>\r" + "<6f00><6fff><6f00>\r"
				+ "<7000><70ff><7000>\r" + "<7100><71ff><7100>\r"
				+ "<7200><72ff><7200>\r" + "<7300><73ff><7300>\r"
				+ "<7400><74ff><7400>\r" + "<7500><75ff><7500>\r"
				+ "<7600><76ff><7600>\r" + "<7700><77ff><7700>\r"
				+ "<7800><78ff><7800>\r" + "<7900><79ff><7900>\r"
				+ "<7a00><7aff><7a00>\r" + "<7b00><7bff><7b00>\r"
				+ "<7c00><7cff><7c00>\r" + "<7d00><7dff><7d00>\r"
				+ "<7e00><7eff><7e00>\r" + "<7f00><7fff><7f00>\r"
				+ "<8000><80ff><8000>\r" + "<8100><81ff><8100>\r"
				+ "<8200><82ff><8200>\r" + "<8300><83ff><8300>\r"
				+ "<8400><84ff><8400>\r" + "<8500><85ff><8500>\r"
				+ "<8600><86ff><8600>\r" + "<8700><87ff><8700>\r"
				+ "<8800><88ff><8800>\r" + "<8900><89ff><8900>\r"
				+ "<8a00><8aff><8a00>\r" + "<8b00><8bff><8b00>\r"
				+ "<8c00><8cff><8c00>\r" + "<8d00><8dff><8d00>\r"
				+ "<8e00><8eff><8e00>\r" + "<8f00><8fff><8f00>\r"
				+ "<9000><90ff><9000>\r" + "<9100><91ff><9100>\r"
				+ "<9200><92ff><9200>\r" + "<9300><93ff><9300>\r"
				+ "<9400><94ff><9400>\r" + "<9500><95ff><9500>\r"
				+ "<9600><96ff><9600>\r" + "<9700><97ff><9700>\r"
				+ "<9800><98ff><9800>\r" + "<9900><99ff><9900>\r"
				+ "<9a00><9aff><9a00>\r" + "<9b00><9bff><9b00>\r"
				+ "<9c00><9cff><9c00>\r" + "<9d00><9dff><9d00>\r"
				+ "<9e00><9eff><9e00>\r" + "<9f00><9fff><9f00>\r"
				+ "<a000><a0ff><a000>\r" + "<a100><a1ff><a100>\r"
				+ "<a200><a2ff><a200>\r" + "<a300><a3ff><a300>\r"
				+ "<a400><a4ff><a400>\r" + "<a500><a5ff><a500>\r"
				+ "<a600><a6ff><a600>\r" + "<a700><a7ff><a700>\r"
				+ "<a800><a8ff><a800>\r" + "<a900><a9ff><a900>\r"
				+ "<aa00><aaff><aa00>\r" + "<ab00><abff><ab00>\r"
				+ "<ac00><acff><ac00>\r" + "<ad00><adff><ad00>\r"
				+ "<ae00><aeff><ae00>\r" + "<af00><afff><af00>\r"
				+ "<b000><b0ff><b000>\r" + "<b100><b1ff><b100>\r"
				+ "<b200><b2ff><b200>\r" + "<b300><b3ff><b300>\r"
				+ "<b400><b4ff><b400>\r" + "<b500><b5ff><b500>\r"
				+ "<b600><b6ff><b600>\r" + "<b700><b7ff><b700>\r"
				+ "<b800><b8ff><b800>\r" + "<b900><b9ff><b900>\r"
				+ "<ba00><baff><ba00>\r" + "<bb00><bbff><bb00>\r"
				+ "<bc00><bcff><bc00>\r" + "<bd00><bdff><bd00>\r"
				+ "<be00><beff><be00>\r" + "<bf00><bfff><bf00>\r"
				+ "endbfrange\r" + "64 beginbfrange\r"
				+ "<c000><c0ff><c000>\r" + "<c100><c1ff><c100>\r"
				+ "<c200><c2ff><c200>\r" + "<c300><c3ff><c300>\r"
				+ "<c400><c4ff><c400>\r" + "<c500><c5ff><c500>\r"
				+ "<c600><c6ff><c600>\r" + "<c700><c7ff><c700>\r"
				+ "<c800><c8ff><c800>\r" + "<c900><c9ff><c900>\r"
				+ "<ca00><caff><ca00>\r" + "<cb00><cbff><cb00>\r"
				+ "<cc00><ccff><cc00>\r" + "<cd00><cdff><cd00>\r"
				+ "<ce00><ceff><ce00>\r" + "<cf00><cfff><cf00>\r"
				+ "<d000><d0ff><d000>\r" + "<d100><d1ff><d100>\r"
				+ "<d200><d2ff><d200>\r" + "<d300><d3ff><d300>\r"
				+ "<d400><d4ff><d400>\r" + "<d500><d5ff><d500>\r"
				+ "<d600><d6ff><d600>\r" + "<d700><d7ff><d700>\r"
				+ "<d800><d8ff><d800>\r" + "<d900><d9ff><d900>\r"
				+ "<da00><daff><da00>\r" + "<db00><dbff><db00>\r"
				+ "<dc00><dcff><dc00>\r" + "<dd00><ddff><dd00>\r"
				+ "<de00><deff><de00>\r" + "<df00><dfff><df00>\r"
				+ "<e000><e0ff><e000>\r" + "<e100><e1ff><e100>\r"
				+ "<e200><e2ff><e200>\r" + "<e300><e3ff><e300>\r"
				+ "<e400><e4ff><e400>\r" + "<e500><e5ff><e500>\r"
				+ "<e600><e6ff><e600>\r" + "<e700><e7ff><e700>\r"
				+ "<e800><e8ff><e800>\r" + "<e900><e9ff><e900>\r"
				+ "<ea00><eaff><ea00>\r" + "<eb00><ebff><eb00>\r"
				+ "<ec00><ecff><ec00>\r" + "<ed00><edff><ed00>\r"
				+ "<ee00><eeff><ee00>\r" + "<ef00><efff><ef00>\r"
				+ "<f000><f0ff><f000>\r" + "<f100><f1ff><f100>\r"
				+ "<f200><f2ff><f200>\r" + "<f300><f3ff><f300>\r"
				+ "<f400><f4ff><f400>\r" + "<f500><f5ff><f500>\r"
				+ "<f600><f6ff><f600>\r" + "<f700><f7ff><f700>\r"
				+ "<f800><f8ff><f800>\r" + "<f900><f9ff><f900>\r"
				+ "<fa00><faff><fa00>\r" + "<fb00><fbff><fb00>\r"
				+ "<fc00><fcff><fc00>\r" + "<fd00><fdff><fd00>\r"
				+ "<fe00><feff><fe00>\r" + "<ff00><ffff><ff00>\r"
				+ "endbfrange\r"
				+ "endcmap\r"
				+ "CMapName currentdict /CMap defineresource pop\r"
				+ "end\r" + "end";
		PdfStream cmapStm = new PdfStream();
		cmapStm.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		cmapStm.setData(cmap.getBytes());

		return cmapStm;
	}

	/**
	 * Builds a ToUnicode CMap from the program's Unicode cmap. Each character, filtered by the set
	 * if one is given, with a non-zero glyph id becomes a glyph-to-Unicode pair. Pairs merge into
	 * ranges where both values advance together, and ranges crossing a 256-glyph boundary are
	 * split. The text writes single mappings as bfchar and ranges as bfrange, at most 100 per
	 * block.
	 */
	private PdfStream buildToUnicodeCMap(Object font, Set<Character> characters) throws PDFException, IOException, Exception {

		// Used as both the CIDSystemInfo Registry and the CMapName.
		String dictString = "GIDToUnicode";

		Method method = sfntlyClass.getMethod("getUnicodeCMapTable", new Class<?>[] { Object.class }); //$NON-NLS-1$
		Map<Character, Integer> cmapMap = (Map<Character, Integer>) method.invoke(sfntlyClass, new Object[] { font });

		// The sorted set's order, defined by GlyphWidth, is the order in which the merging below
		// walks the pairs.
		SortedSet<GlyphWidth> gidSet = new TreeSet<GlyphWidth>();
		for (int i = 0; i <= 0xffff; i++) {
			if (characters != null) {
				if (!characters.contains(new Character((char) i))) {
					continue;
				}
			}
			Integer gid = cmapMap.get(new Character((char) i));
			// Characters with no mapping or with glyph id 0 get no entry.
			if (gid != null && gid.intValue() != 0) {
				GlyphWidth gw = new GlyphWidth();
				gw.last = gid.intValue();
				gw.first = gid.intValue();
				gw.unicode = (char) i;
				gidSet.add(gw);
			}
		}

		List<GlyphWidth> rangeList = new LinkedList<GlyphWidth>();

		int singleCount = 0;
		int multiCount = 0;

		GlyphWidth lastw = null;
		Iterator<GlyphWidth> it = gidSet.iterator();
		while (it.hasNext()) {
			GlyphWidth gw = it.next();

			if (lastw == null) {
				lastw = gw;
				continue;
			}

			int currCount = lastw.rangeLength();
			// A pair extends the current range when its glyph id follows the range's last id and
			// its Unicode value equals the range's first value plus the range's current length.
			// E.g. glyphs 36, 37 and 38 for A, B and C form one range 36..38 starting at U+0041.
			if (gw.first == lastw.last + 1 && gw.unicode == lastw.unicode + (currCount)) {
				lastw.last = gw.first;
			} else {
				rangeList.add(lastw);
				// singleCount and multiCount give the sizes of the bfchar and bfrange blocks
				// written later, so they are kept in step with rangeList.
				if (currCount == 1) {
					singleCount++;
				} else {
					multiCount++;
				}
				lastw = gw;
			}
		}

		// And pick up last one

		if (lastw != null) {
			rangeList.add(lastw);
			if (lastw.rangeLength() == 1) {
				singleCount++;
			} else {
				multiCount++;
			}
			lastw = null;
		}

		// Ranges must not cross a boundary of 256 codes, so bigger ranges are split up.

		for (int i = 0; i < rangeList.size(); i++) {
			GlyphWidth gw = rangeList.get(i);

			if (gw.rangeLength() == 1) {
				continue;
			}

			// A range whose first and last glyph share a high byte is already valid. Otherwise it
			// is cut at each boundary: glyphs 0x00FE..0x0102 from U+0041 become 0x00FE..0x00FF
			// from U+0041 and 0x0100..0x0102 from U+0043.
			if ((gw.first & 0xff00) == (gw.last & 0xff00)) {
				continue;
			}

			int rangeStart = gw.first;
			int rangeEnd = gw.last;
			char code = gw.unicode;

			gw.last = (gw.first & 0xff00) | 0xff;

			// A piece cut down to one glyph moves from the range count to the single count.
			if (gw.rangeLength() == 1) {
				multiCount--;
				singleCount++;
			}

			int newStart = gw.last + 1;
			int newEnd = rangeEnd;

			if ((newStart & 0xff00) != (newEnd & 0xff00)) {
				newEnd = (newStart & 0xff00) | 0xff;
			}

			int newCode = code + 1 + (gw.last - gw.first);

			// cnt is the number of boundaries crossed, with one new piece per boundary; each
			// piece's Unicode start advances by the length of the piece before it.
			int cnt = ((rangeEnd & 0xff00) - (rangeStart & 0xff00)) >> 8;
			for (int q = 0; q < cnt; q++) {
				GlyphWidth newgid = new GlyphWidth();
				newgid.first = newStart;
				newgid.last = newEnd;
				newgid.unicode = (char) newCode;
				rangeList.add(i + 1, newgid);
				if (newgid.rangeLength() > 1) {
					multiCount++;
				} else {
					singleCount++;
				}
				if (q != cnt - 1) {
					newCode += (newEnd - newStart) + 1;
					newStart = newEnd + 1;
					newEnd = rangeEnd;

					if ((newStart & 0xff00) != (newEnd & 0xff00)) {
						newEnd = (newStart & 0xff00) | 0xff;
					}
				}
			}
		}

		// WRITE ...

		String cmap = "/CIDInit /ProcSet findresource begin\r" + "12 dict begin\r" + "begincmap\r"
				+ "/CIDSystemInfo <<\r" + "/Registry (" + dictString + ")\r" + "/Ordering (UCS)\r"
				+ "/Supplement 0\r" + ">> def\r";

		cmap += "/CMapName /" + dictString + " def\r";
		cmap += "/CMapType 2 def\r" + "1 begincodespacerange\r" + "<0000><FFFF>\r" + "endcodespacerange\r";

		// Each block holds at most 100 entries: 250 single mappings are written as blocks of 100,
		// 100 and 50, each preceded by its count.
		int maxperprocess = 100;
		int currentCount = 0;

		if (singleCount > 0) {
			boolean writingRange = true;
			int currentItemCount = 0;

			currentCount = singleCount;
			if (currentCount > maxperprocess) {
				currentCount = maxperprocess;
			}
			cmap += currentCount;
			cmap += " beginbfchar\r";

			it = rangeList.iterator();
			while (it.hasNext()) {
				GlyphWidth gw = it.next();

				if (gw.rangeLength() == 1) {
					if (currentItemCount % maxperprocess == 0) {
						if (!writingRange) {
							currentCount = singleCount - currentItemCount;
							if (currentCount > maxperprocess) {
								currentCount = maxperprocess;
							}
							cmap += currentCount;
							cmap += " beginbfchar\r";
							writingRange = true;
						}
					}

					// Codes are written as at least four hex digits, e.g. glyph 0x41 as <0041>.
					String key = Integer.toHexString(gw.first);
					while (key.length() < 4) {
						key = "0" + key;
					}
					cmap += "<" + key + "><";

					key = Integer.toHexString(gw.unicode);
					while (key.length() < 4) {
						key = "0" + key;
					}
					cmap += key + ">\r";

					if (writingRange == true && currentItemCount % maxperprocess == maxperprocess - 1) {
						cmap += ("endbfchar\r");
						writingRange = false;
					}

					currentItemCount++;
				}
			}

			if (writingRange) {
				cmap += ("endbfchar\r");
			}
		}

		// Ranges follow the single mappings, in rangeList order and with the same 100-entry
		// blocks.
		if (multiCount > 0) {
			boolean writingRange = true;
			int currentItemCount = 0;

			currentCount = multiCount;
			if (currentCount > maxperprocess) {
				currentCount = maxperprocess;
			}
			cmap += currentCount;
			cmap += " beginbfrange\r";

			it = rangeList.iterator();
			while (it.hasNext()) {
				GlyphWidth gw = it.next();

				if (gw.rangeLength() > 1) {
					if (currentItemCount % maxperprocess == 0) {
						if (!writingRange) {
							currentCount = multiCount - currentItemCount;
							if (currentCount > maxperprocess) {
								currentCount = maxperprocess;
							}
							cmap += currentCount;
							cmap += " beginbfrange\r";
							writingRange = true;
						}
					}

					String key = Integer.toHexString(gw.first);
					while (key.length() < 4) {
						key = "0" + key; //$NON-NLS-1$
					}
					cmap += "<" + key + "><";

					key = Integer.toHexString(gw.last);
					while (key.length() < 4) {
						key = "0" + key; //$NON-NLS-1$
					}
					cmap += key + "><";

					key = Integer.toHexString(gw.unicode);
					while (key.length() < 4) {
						key = "0" + key; //$NON-NLS-1$
					}
					cmap += key + ">\r";

					if (writingRange == true && currentItemCount % maxperprocess == maxperprocess - 1) {
						cmap += ("endbfrange\r");
						writingRange = false;
					}

					currentItemCount++;
				}
			}

			if (writingRange) {
				cmap += ("endbfrange\r");
			}
		}

		cmap += ("endcmap\r" + "CMapName currentdict /CMap defineresource pop\r" + "end\r" + "end"); //$NON-NLS-1$ //$NON-NLS-2$

		PdfStream cmapStm = new PdfStream();
		cmapStm.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		cmapStm.setData(cmap.getBytes());

		return cmapStm;
	}

	/**
	 * Look up a font of this document whose dictionary matches the given dictionary.
	 * 
	 * @return the <em>PdfFont</em> the found font, or null
	 */
	public PdfFont findFontByDictionary(PdfDictionary keyDict) {
		// Scans the cached document font list in order and returns the first font whose dictionary
		// fontsMatch the key. Fonts whose dictionary cannot be loaded are skipped, and null means
		// no match.
		PdfFont foundFont = null;

		for (PdfFont font : buildFontList()) {
			PdfDictionary testDict = null;
			try {
				testDict = font.getFontDict();
			} catch (PDFException e) {
				// not loading so just ignore for now.
			}
			if (testDict != null && fontsMatch(keyDict, testDict)) {
				foundFont = font;
				break;
			}
		}

		return foundFont;
	}

	/**
	 * Returns the found font if there is one. Otherwise it registers fontDict through the object
	 * table's addUnique, wraps the reference in a PdfFont and appends it to the cached lists. If
	 * registering fails or yields no reference, null is returned.
	 */
	private PdfFont addOrFindFont(PdfFont found, PdfDictionary fontDict) {
		// font already present
		if (found != null) {
			return found;
		}

		PdfReference fontRef = null;
		try {
			fontRef = resources.getObjectTable().addUnique(fontDict);
		} catch (PDFException e) {
		}

		if (fontRef == null) {
			return null;
		}

		PdfFont fontObj = new PdfFont(resources, fontRef);
		this.addFontEntry(fontObj);
		return fontObj;
	}

	/**
	 * Compare two font dictionaries to determine whether they belong to the same font, by comparing BaseFont, Subtype,
	 * FontDescriptor, Encoding and Widths.
	 * 
	 * @param keyDict
	 *            the keyDict to search for in the document
	 * @param testDict
	 *            the <em>PdfDict</em> with name /Font
	 * @return true if the dictionaries match
	 */
	public static boolean fontsMatch(PdfDictionary keyDict, PdfDictionary testDict) {
		// Two dictionaries match when BaseFont, Subtype, FontDescriptor, Encoding and Widths each
		// match by valuesMatch, checked in that order with an early return on the first
		// difference. An entry missing from both counts as equal, and any exception during the
		// comparison means no match.
		if (keyDict == testDict)
			return true;

		try {
			boolean matches = true;

			PdfObject o1, o2;

			o1 = keyDict.get("BaseFont");
			o2 = testDict.get("BaseFont");
			matches = valuesMatch(o1, o2);
			if (!matches) {
				return matches;
			}

			o1 = keyDict.get("Subtype");
			o2 = testDict.get("Subtype");
			matches = valuesMatch(o1, o2);
			if (!matches) {
				return matches;
			}

			o1 = keyDict.get("FontDescriptor");
			o2 = testDict.get("FontDescriptor");
			matches = valuesMatch(o1, o2);
			if (!matches) {
				return matches;
			}

			o1 = keyDict.get("Encoding");
			o2 = testDict.get("Encoding");
			matches = valuesMatch(o1, o2);
			if (!matches) {
				return matches;
			}

			o1 = keyDict.get("Widths");
			o2 = testDict.get("Widths");
			matches = valuesMatch(o1, o2);

			return matches;

		} catch (Exception ex) {
			// comparison failed, treat as no match
		}

		return false;
	}

	/**
	 * Both null match, one null does not, and two present values defer to isSameAs.
	 */
	private static boolean valuesMatch(PdfObject k, PdfObject t) throws PDFException {
		if (k != null && t != null) {
			return k.isSameAs(t);
		} else if (k == null && t == null) {
			return true;
		}
		return false;
	}

	/**
	 * Outcome of checkEmbeddable: a status plus an optional detail message. It is an inner class,
	 * so it is created from an embedder instance.
	 */
	public class EmbedResult {
		public final EmbedStatus status;
		public final String message;

		public EmbedResult(EmbedStatus status, String message) {
			this.status = status;
			this.message = message;
		}

		public EmbedResult(EmbedStatus status) {
			this(status, null);
		}

		/**
		 * Joins the status description and the message with a colon, e.g. "Error:Unrecognized CMap
		 * name or embedded CMap"; a null or empty message leaves just the description.
		 */
		public String describe() {
			StringBuilder description = new StringBuilder();
			description.append(status.getDescription());
			if (message != null && message.length() > 0) {
				description.append(':');
				description.append(message);
			}
			return description.toString();

		}

	}

	/**
	 * Statuses returned by checkEmbeddable, each carrying the text used by describe(); Other is
	 * paired with the encoding error message.
	 */
	public enum EmbedStatus {
		CanEmbed("Can Embed"),
		NoBaseName("Font Dictionary missing basename"),
		MatchingFontNotFound("Could not find matching font to embed"),
		FontDoesntAllowEmbedding("Font's permissions do not allow embedding"),
		Other("Error"),
		VerticalMode("Embedding fonts for vertical mode text not currenlty supported");

		private String description;

		public String getDescription() {
			return this.description;
		}

		EmbedStatus(String description) {
			this.description = description;
		}

	}

}
