/*
 * Wraps a PDF font dictionary or a loaded font program, and turns Unicode strings into the byte
 * codes the font expects before appending them as text runs to a TextContent. The font program,
 * encoding map, names, flags and glyph layout are loaded lazily and cached in fields, so the first
 * getter call may parse the dictionary through FontProgramLoader. drawText splits a string into
 * bidirectional runs, encodeText maps each run to bytes through a simple-font encoding table or
 * the composite encoder, and appendRun records the bytes with a y-flipped copy of the transform.
 * equals and hashCode let instances serve as keys for fonts whose dictionaries match.
 */
package com.solvalio.pdf.font;

import com.solvalio.fonts.core.CompositeFontEncoder;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.fonts.core.FontEncoding;
import com.solvalio.fonts.core.FontProgram;
import com.solvalio.fonts.core.MappedFontEncoding;
import com.solvalio.fonts.core.StandardFontTable;
import com.solvalio.fonts.core.mapping.EncodingMap;
import com.solvalio.fonts.core.tables.EncodingTable;
import com.solvalio.fonts.core.tables.SymbolEncodingTable;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.FontInfo;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.TextContent;
import com.solvalio.pdf.text.layout.TrueTypeFontInfo;
import com.solvalio.pdf.util.FontStyles;

import java.awt.geom.AffineTransform;
import java.nio.charset.Charset;
import java.text.Bidi;
import java.util.LinkedList;
import java.util.List;

public class PdfFont extends ObjectReference implements FontInfo {
	private FontProgram fontProgram = null;
	private EncodingMap encodingMap;
	private boolean substituted = false;

	private String baseFontName = null;
	private String familyName = null;
	private Integer flags = null;

	private TrueTypeFontInfo glyphLayout = null;

	/**
	 * Matches subset font names: six capital letters and a plus sign before the real name, as in
	 * "ABCDEF+Helvetica".
	 */
	private static final String SUBSET_PATTERN = "[A-Z]{6}[+].*"; //$NON-NLS-1$

	public PdfFont(DocumentContext docctx, PdfReference ref) {
		super(docctx, ref);
	}

	public PdfFont(DocumentContext docctx, PdfDictionary dict) {
		super(docctx, dict);
	}

	/**
	 * Takes the dictionary from the program and fills names and flags at once, so for this
	 * instance the getters only call loadMetrics if a value is later null.
	 */
	public PdfFont(FontProgram fontInfo) {
		super((DocumentContext) null, (PdfReference)null);
		directObject = fontInfo.getFontDictionary();
		fontProgram = fontInfo;
		
		setBaseFontName(fontInfo.getBaseFontName());
		setFamilyName(fontInfo.getFamilyName());
		setFlags(fontInfo.getFlags());
	}

	public PdfFont(FontProgram fontInfo, PdfDictionary fontDict) {
		super(null, fontDict);
		fontProgram = fontInfo;

		setBaseFontName(fontInfo.getBaseFontName());
		setFamilyName(fontInfo.getFamilyName());
		setFlags(fontInfo.getFlags());
	}

	/**
	 * Reads only the font program's name, unlike getFontName, which may fall back to the font
	 * descriptor.
	 */
	@Override
	public String getBaseFontName() throws PDFException {
		if (baseFontName == null)
			baseFontName = getFontInfo().getBaseFontName();

		return baseFontName;
	}

	@Override
	public boolean isFontFlagged() throws PDFException {
		FontDescriptor descriptor = buildFontDescriptor();
		if (descriptor != null)
			return descriptor.isFlagged();
		return false;
	}

	public void setSubstituted(boolean substituted) {
		this.substituted = substituted;
	}

	public boolean isSubstituted() {
		return substituted;
	}

	public void setEncodingMap(EncodingMap encoding) {
		this.encodingMap = encoding;
	}

	public EncodingMap getEncodingMap() {
		return encodingMap;
	}

	/**
	 * True only for a non-Type0 font with no FontDescriptor, an Encoding that is absent or the
	 * name WinAnsiEncoding or MacRomanEncoding, and a BaseFont found in StandardFontTable; any
	 * exception while reading gives false.
	 */
	public boolean isStandardFont() {
		try {
			PdfDictionary dict = getDictionary();

			PdfObject subtypeName = dict.get("Subtype"); //$NON-NLS-1$

			if (subtypeName != null && subtypeName.nameEquals("Type0")) //$NON-NLS-1$
				return false;

			if (dict.get("FontDescriptor") != null) //$NON-NLS-1$
				return false;

			PdfObject enc = dict.get("Encoding"); //$NON-NLS-1$

			if (enc instanceof PdfDictionary)
				return false;

			if (enc != null && !"WinAnsiEncoding".equals(enc.asString()) //$NON-NLS-1$
					&& !"MacRomanEncoding".equals(enc.asString())) //$NON-NLS-1$
				return false;

			PdfObject baseFontO = dict.get("BaseFont"); //$NON-NLS-1$
			// A missing BaseFont is looked up as an empty string.
			String baseFont = ""; //$NON-NLS-1$
			if (baseFontO != null)
				baseFont = baseFontO.asString();
			return StandardFontTable.lookup(baseFont) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public TransformedFont createGlyphs(float fontSize) throws PDFException {
		return new TransformedFont(this, fontSize);
	}

	public TransformedFont createTransformedGlyphs(float fontSize, AffineTransform scaleTransform) throws PDFException {
		return new TransformedFont(this, fontSize, scaleTransform);
	}

	public FontProgram getFontInfo() throws PDFException {
		if (fontProgram == null)
			fontProgram = FontProgramLoader.load(getDictionary(), -1, null);
		return fontProgram;
	}

	/**
	 * Loads and caches the program the same way getFontInfo does, then returns a sized derivative;
	 * the cached program itself is not replaced.
	 */
	public FontProgram deriveSized(float fontSize) throws PDFException {
		if (fontProgram == null)
			fontProgram = FontProgramLoader.load(getDictionary(), -1, null);
		return fontProgram.deriveFont(fontSize);
	}

	/**
	 * Overwrites familyName, baseFontName and flags from the font program, so values set through
	 * the setters are replaced once this runs.
	 */
	private void loadMetrics() throws PDFException {
		FontProgram fi = getFontInfo();

		// Use metrics from fi if present
		familyName = fi.getFamilyName();
		baseFontName = fi.getBaseFontName();

		// If we didn't get primary metrics from the font info, then get them
		// from the font descriptor instead.
		if (familyName == null || baseFontName == null) {
			FontDescriptor fd = buildFontDescriptor();
			if (fd != null) {
				if (familyName == null)
					familyName = fd.getFontFamily();

				if (baseFontName == null)
					baseFontName = fd.getFontName();
			}
		}

		// If we still don't have a family name, but have a base font name,
		// remove the subset prefix if there is one and use the result.
		if (familyName == null && baseFontName != null) {
			// Example: "ABCDEF+Helvetica" matches, and substring(7) skips the six letters and the
			// plus sign to leave "Helvetica"; "Helvetica-Bold" does not match and is used whole.
			if (baseFontName.matches(SUBSET_PATTERN))
				familyName = baseFontName.substring(7);
			else
				familyName = baseFontName;
		}

		// Now finish with the flags
		flags = new Integer(fi.getFlags());
	}

	@SuppressWarnings("boxing")
	private FontDescriptor buildFontDescriptor() throws PDFException {
		PdfDictionary dict = getDictionary();

		PdfObject subtypeo = dict.get("Subtype"); //$NON-NLS-1$
		PdfDictionary fontDescriptor = null;
		if (subtypeo != null && subtypeo.nameEquals("Type0")) { //$NON-NLS-1$

			PdfDictionary fontObj = (PdfDictionary) ((PdfArray) dict.get("DescendantFonts")).get(0); //$NON-NLS-1$

			fontDescriptor = (PdfDictionary) fontObj.get("FontDescriptor"); //$NON-NLS-1$
		} else {
			fontDescriptor = (PdfDictionary) dict.get("FontDescriptor"); //$NON-NLS-1$
		}

		if (fontDescriptor != null)
			return new FontDescriptor(fontDescriptor);
		else
			return null;
	}

	public void setFamilyName(String name) {
		familyName = name;
	}

	/**
	 * If an explicit family name was defined in the FontDescriptor, this is it.
	 * Otherwise, the PDF FontName will be used.
	 */
	@SuppressWarnings({ "boxing" })
	public String getFamilyName() throws PDFException {
		if (familyName == null)
			loadMetrics();

		return familyName;
	}

	public void setFlags(int flags) {
		this.flags = new Integer(flags);
	}

	@SuppressWarnings("boxing")
	public int getFlags() throws PDFException {
		if (flags == null)
			loadMetrics();

		return flags.intValue();
	}

	public void setBaseFontName(String name) {
		baseFontName = name;
	}

	public String getFontName() throws PDFException {
		if (baseFontName == null)
			loadMetrics();

		return baseFontName;
	}

	/**
	 * Any Subtype other than Type0 counts as simple, which sends encodeText down the
	 * encoding-table path.
	 */
	public boolean isSimpleFont() throws PDFException {
		return !getDictionary().get("Subtype").nameEquals("Type0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A valid layout is cached; an invalid one or a failure leaves the field null, so the next
	 * call builds and checks a new one.
	 */
	public TrueTypeFontInfo getGlyphLayout() {
		if (glyphLayout != null)
			return glyphLayout;

		glyphLayout = new TrueTypeFontInfo(this);
		try {
			if (!glyphLayout.isValid())
				glyphLayout = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			glyphLayout = null;
		}
		return glyphLayout;
	}

	/**
	 * Draws bytes that are already encoded; nothing is drawn when the font has no reference in the
	 * document.
	 */
	public static void drawGlyphs(PdfResources res, TextContent sig, byte[] string, TransformedFont f, int outlineMode,
			AffineTransform coordinateTransform) throws PDFException {
		String fontName = getResourceName(res, f.getFont());
		if (fontName == null)
			return;
		appendRun(sig, f.getSize2D(), fontName, outlineMode, coordinateTransform, string, false);
	}

	public void drawText(PdfResources res, TextContent sig, String string, float tfz, int outlineMode,
			AffineTransform coordinateTransform, boolean rtl) throws PDFException {
		String fontName = getResourceName(res, this);
		if (fontName == null)
			return;

		// A fresh transform keeps the caller's object unchanged; every run below is appended with
		// this same transform.
		AffineTransform at = coordinateTransform == null ? new AffineTransform() : new AffineTransform(
				coordinateTransform);

		// Runs at odd embedding levels are mirrored and reversed before encoding. Even-level runs
		// are encoded in logical order.
		if (Bidi.requiresBidi(string.toCharArray(), 0, string.length()) || rtl) {
			// The rtl flag forces the bidirectional path even for text that would not need it, and
			// sets the default paragraph direction.
			int direction = rtl ? Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT : Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT;
			Bidi bidi = new Bidi(string, direction);
			int numRuns = bidi.getRunCount();

			for (int runIdx = 0; runIdx < numRuns; runIdx++) {
				int runStart = bidi.getRunStart(runIdx);
				int runEnd = bidi.getRunLimit(runIdx);
				boolean ltrRun = false;

				// Odd embedding levels are right-to-left runs; ltrRun marks them for mirroring and
				// reversal.
				if (bidi.getRunLevel(runIdx) % 2 == 1)
					ltrRun = true;

				String runText = string.substring(runStart, runEnd);
				if (ltrRun)
					runText = FontStyles.mirror(runText);

				byte[] encodedText = encodeText(runText, ltrRun);
				appendRun(sig, tfz, fontName, outlineMode, at, encodedText, false);
			}
		} else {
			byte[] encodedText = encodeText(string, false);
			appendRun(sig, tfz, fontName, outlineMode, at, encodedText, false);
		}
	}

	/**
	 * Returns the name under which the font is registered in the resources,
	 * or null if the font has no reference.
	 */
	public static String getResourceName(PdfResources res, PdfFont f) throws PDFException {
		PdfReference pr = f.getReference();
		return pr != null ? res.registerFont(pr, null) : null;
	}

	/**
	 * When reverse is true the characters are reversed one at a time, so "abc" becomes "cba"
	 * before mapping.
	 */
	public byte[] encodeText(String string, boolean reverse) throws PDFException {
		if (reverse) {
			String string2 = ""; //$NON-NLS-1$
			for (int i = string.length() - 1; i >= 0; i--) {
				string2 += string.charAt(i);
			}
			string = string2;
		}

		// No-break space becomes a plain space and soft hyphen a hyphen-minus before encoding.
		string = string.replace('\u00A0', ' ');
		string = string.replace('\u00AD', '-');

		byte[] encoded = null;
		FontProgram fi = null;

		EncodingMap encoding = getEncodingMap();
		// The map is taken from the font program only when its encoding is a MappedFontEncoding;
		// otherwise null is stored and the lookup repeats on the next call.
		if (encoding == null) {
			fi = getFontInfo();
			FontEncoding enc = fi.getEncoding();
			if (enc instanceof MappedFontEncoding)
				encoding = ((MappedFontEncoding) enc).getEncodingMap();
			setEncodingMap(encoding);
		}

		if (isSimpleFont()) {
			PdfDictionary fontDict = getDictionary();

			EncodingTable answerTable = null;

			if (isStandardFont() && "Symbol".equals(getFontName())) { //$NON-NLS-1$
				// The standard Symbol font takes the text bytes as they are
				new SymbolEncodingTable();
				// Uses a single-byte charset, so each character gives one byte.
				return string.getBytes(Charset.forName("ISO-8859-1")); //$NON-NLS-1$
			} else {
				if (encoding != null)
					answerTable = encoding.getEncodingTable();
			}

			// The encoding table found for the name and dictionary wins; without one, the font
			// program encodes the string itself.
			EncodingTable enc = FontFactory.getEncoding(getFontName(), fontDict, answerTable, encoding);
			if (enc == null) {
				encoded = getFontInfo().encode(string).toBytes(false);
			} else {
				encoded = enc.encode(string, false);
			}
		} else {
			if (fi == null)
				fi = getFontInfo();

			// Type0 fonts are encoded by the composite encoder built for their program.
			encoded = CompositeFontEncoder.forFont(fi).encode(string).toBytes(false);
		}

		return encoded;
	}

	/**
	 * The flags argument sets the render mode on the content; the transform is cloned before its y
	 * axis is flipped, so ctm itself is not modified.
	 */
	public static void appendRun(TextContent sig, float fontSize, String fontName, int flags, AffineTransform ctm,
			byte[] encoded, boolean pos) throws PDFException {
		sig.setRenderMode(flags);

		List<TextContent.TextRun> newStyle = new LinkedList<TextContent.TextRun>();
		TextContent.TextRun style = sig.new TextRun();

		newStyle.add(style);
		style.transform = (AffineTransform) ctm.clone();
		style.transform.scale(1, -1);
		style.fontName = fontName;
		style.fontSize = fontSize;
		style.encoded = encoded;

		sig.addRuns(newStyle);
	}

	/**
	 * Equality is delegated to FontMatcher on the two dictionaries; any exception makes the fonts
	 * unequal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof PdfFont) {
			PdfFont pf2 = (PdfFont) obj;

			try {
				return FontMatcher.fontsMatch(getDictionary(), pf2.getDictionary());
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Same key as PdfFontKey.hashCode: BaseFont, Subtype and an Encoding summary. On PDFException the
	 * partial string is hashed.
	 */
	public int hashCode() {
		String s = ""; //$NON-NLS-1$

		try {
			PdfDictionary dict = getDictionary();

			PdfName name = (PdfName) dict.get("BaseFont"); //$NON-NLS-1$
			if (name != null)
				s = name.getName();

			name = (PdfName) dict.get("Subtype"); //$NON-NLS-1$
			if (name != null)
				s += name.getName();

			PdfObject enc = dict.get("Encoding"); //$NON-NLS-1$
			if (enc != null)
				s += encodingKey(enc);
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return s.hashCode();
	}

	/**
	 * A name gives its own text; a dictionary gives BaseEncoding plus the first name in
	 * Differences and the array's size, so WinAnsiEncoding with Differences [32 /space /a] gives
	 * "WinAnsiEncodingspace3". Other objects, or a read failure, give an empty string.
	 */
	private static String encodingKey(PdfObject enc) {
		if (enc instanceof PdfName)
			return ((PdfName) enc).getName();

		if (enc instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) enc;
			try {
				String s = ""; //$NON-NLS-1$

				PdfName name = (PdfName) dict.get("BaseEncoding"); //$NON-NLS-1$
				if (name != null)
					s += name.getName();

				PdfArray diffs = (PdfArray) dict.get("Differences"); //$NON-NLS-1$
				if (diffs != null) {
					for (int i = 0; i < diffs.size(); ++i) {
						PdfObject elem = diffs.get(i);
						if (elem instanceof PdfName)
							return s + ((PdfName) elem).getName() + diffs.size();
					}
				}

				return s;
			} catch (PDFException e) {
			}
		}

		return ""; //$NON-NLS-1$
	}
}
