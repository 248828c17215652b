package com.solvalio.render.font;

import com.solvalio.font.AwtFont;
import com.solvalio.font.CompositeFont;
import com.solvalio.font.FontBase;
import com.solvalio.font.ToUnicodeCMap;
import com.solvalio.font.Type3Font;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.graphics.font.encoding.Encoding;
import com.solvalio.graphics.font.encoding.GlyphList;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.context.RenderContext;
import com.solvalio.render.font.cmap.GlyphMap;
import org.apache.fontbox.afm.AFMParser;
import org.apache.fontbox.afm.CharMetric;
import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.CmapTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.pdfbox.pdmodel.font.encoding.SymbolEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.ZapfDingbatsEncoding;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Makes the fonts text is drawn with: from a font dictionary, with its embedded program when
 * java.awt can read it; and by name, for a font that is not embedded or not in the resources:
 * the standard 14 fonts, drawn with the java.awt logical font of their kind, and the fonts
 * installed on the system.
 */
public class FontLibrary {

	/** Standard font name prefixes and the java.awt family that draws them */
	private static final String[][] STANDARD_FONTS = {
			{ "helvetica", Font.SANS_SERIF }, //$NON-NLS-1$
			{ "arial", Font.SANS_SERIF }, //$NON-NLS-1$
			{ "times", Font.SERIF }, //$NON-NLS-1$
			{ "courier", Font.MONOSPACED }, //$NON-NLS-1$
			{ "symbol", Font.SERIF }, //$NON-NLS-1$
			{ "zapfdingbats", Font.DIALOG } }; //$NON-NLS-1$

	/** WinAnsiEncoding: the character of each code */
	private static final String WIN_ANSI = table(Charset.forName("windows-1252")); //$NON-NLS-1$
	/** Symbolic fonts: each code stands for itself */
	private static final String IDENTITY = table(null);
	private static final String MAC_ROMAN = table(Charset.forName("x-MacRoman")); //$NON-NLS-1$
	private static final String STANDARD = standardTable();

	private static Set<String> installed;
	/** The AFM metrics of the standard fonts read so far, by name */
	private static final Map<String, java.util.List<CharMetric>> metrics = new HashMap<String, java.util.List<CharMetric>>();

	/** The standard font names and the short names form fields give them in their resources */
	public static final Map<String, String> fullNameToAbbrev = new HashMap<String, String>();
	static {
		fullNameToAbbrev.put("Courier-BoldOblique", "CoBO"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Courier-Bold", "CoBo"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Courier-Oblique", "CoOb"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Courier", "Cour"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Helvetica-BoldOblique", "HeBO"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Helvetica-Bold", "HeBo"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Helvetica-Oblique", "HeOb"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Helvetica", "Helv"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Symbol", "Symb"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Times-BoldItalic", "TiBI"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Times-Bold", "TiBo"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Times-Italic", "TiIt"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("Times-Roman", "TiRo"); //$NON-NLS-1$ //$NON-NLS-2$
		fullNameToAbbrev.put("ZapfDingbats", "ZaDb"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String table(Charset charset) {
		char[] chars = new char[256];
		for (int i = 0; i < 256; i++) {
			char c = charset != null ? new String(new byte[] { (byte) i }, charset).charAt(0) : '\uFFFD';
			chars[i] = c != '\uFFFD' ? c : (char) i;
		}
		return new String(chars);
	}

	/**
	 * StandardEncoding, read from the codes the encoding gives the characters.
	 */
	private static String standardTable() {
		Encoding standard = Encoding.forName("StandardEncoding"); //$NON-NLS-1$
		char[] chars = IDENTITY.toCharArray();
		for (char c = 0x20; c < 0x3000; c++) {
			String code = standard.encode(String.valueOf(c), true);
			if (code != null && code.length() == 1)
				chars[code.charAt(0)] = c;
		}
		for (char c = '\uFB01'; c <= '\uFB02'; c++) {
			String code = standard.encode(String.valueOf(c), true);
			if (code != null && code.length() == 1)
				chars[code.charAt(0)] = c;
		}
		return new String(chars);
	}

	private static synchronized Set<String> installedFamilies() {
		if (installed == null) {
			installed = new HashSet<String>();
			try {
				String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(Locale.ROOT);
				for (String name : names)
					installed.add(name.toLowerCase(Locale.ROOT));
			} catch (Throwable t) {
				// no font list on this system: only the standard fonts are found
			}
		}
		return installed;
	}

	/**
	 * The font of the given name at the size: a standard font by its name (a subset prefix such
	 * as "ABCDEF+" is ignored, the style comes from Bold, Italic or Oblique in the name), else an
	 * installed font family of that name; null when neither has it.
	 */
	public static FontBase findFont(String name, float size) {
		Font font = systemFont(name);
		if (font == null)
			return null;
		AwtFont found = new AwtFont(baseName(name), font.deriveFont(size), isSymbolic(name) ? builtInTable(name) : WIN_ANSI, null);
		found.setFontObject(fontDictionary(baseName(name)));
		double[] widths = standardWidths(name, isSymbolic(name) ? IDENTITY : WIN_ANSI);
		if (widths != null)
			found.setWidths(0, 255, widths);
		return found;
	}

	/**
	 * The dictionary of a font named name that is not embedded: a Type 1 font in WinAnsiEncoding,
	 * a symbolic one in its own encoding.
	 */
	public static PdfDictionary fontDictionary(String name) {
		PdfDictionary dict = new PdfDictionary();
		dict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		dict.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
		dict.put("BaseFont", new PdfName(name)); //$NON-NLS-1$
		if (!isSymbolic(name))
			dict.put("Encoding", new PdfName("WinAnsiEncoding")); //$NON-NLS-1$ //$NON-NLS-2$
		return dict;
	}

	private static String baseName(String name) {
		return name.indexOf('+') == 6 ? name.substring(7) : name;
	}

	/**
	 * The character of each code of a symbolic font drawn without its program: for Symbol and
	 * ZapfDingbats the Unicode of the glyph their built-in encoding names (ZapfDingbats "4" is
	 * a20, a check mark), so the substitute font draws that glyph; for any other font the code.
	 */
	private static String builtInTable(String name) {
		String key = baseName(name).toLowerCase(Locale.ROOT);
		boolean dingbats = key.startsWith("zapfdingbats"); //$NON-NLS-1$
		if (!dingbats && !key.startsWith("symbol")) //$NON-NLS-1$
			return IDENTITY;
		org.apache.pdfbox.pdmodel.font.encoding.Encoding encoding = dingbats ? ZapfDingbatsEncoding.INSTANCE : SymbolEncoding.INSTANCE;
		org.apache.pdfbox.pdmodel.font.encoding.GlyphList names = dingbats ? org.apache.pdfbox.pdmodel.font.encoding.GlyphList.getZapfDingbats()
				: org.apache.pdfbox.pdmodel.font.encoding.GlyphList.getAdobeGlyphList();
		char[] chars = IDENTITY.toCharArray();
		for (int code = 0; code < 256; code++) {
			String unicode = encoding.contains(code) ? names.toUnicode(encoding.getName(code)) : null;
			if (unicode != null && unicode.length() == 1)
				chars[code] = unicode.charAt(0);
		}
		return new String(chars);
	}

	private static boolean isSymbolic(String name) {
		String key = baseName(name).toLowerCase(Locale.ROOT);
		return key.startsWith("symbol") || key.startsWith("zapfdingbats"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The java.awt style of the named font: bold for Bold in its name, italic for Italic or
	 * Oblique.
	 */
	public static int styleOf(String name) {
		String key = baseName(name).toLowerCase(Locale.ROOT);
		return (key.contains("bold") ? Font.BOLD : 0) //$NON-NLS-1$
				| (key.contains("italic") || key.contains("oblique") ? Font.ITALIC : 0); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The family of the named font: the name without a subset prefix and without a style
	 * suffix such as "-Bold" or ",Italic".
	 */
	public static String familyOf(String name) {
		return baseName(name).replaceAll("[,-](Bold|Italic|Oblique|BoldItalic|BoldOblique|Regular)$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The java.awt font at size 1 that draws the named font, null when there is none.
	 */
	private static Font systemFont(String name) {
		String key = baseName(name).toLowerCase(Locale.ROOT);
		int style = styleOf(name);
		for (String[] standard : STANDARD_FONTS) {
			if (key.startsWith(standard[0]))
				return new Font(standard[1], style, 1);
		}
		String family = familyOf(name);
		if (installedFamilies().contains(family.toLowerCase(Locale.ROOT)))
			return new Font(family, style, 1);
		return null;
	}

	/**
	 * The font of a font dictionary at the size; a RenderContext.FontFactory. A Type 3 font
	 * draws its glyph procedures, a Type 0 font its descendant font. A simple font draws its
	 * embedded TrueType, OpenType or Type 1 program when java.awt reads it, else the font its
	 * BaseFont names, else the dialog font; its codes stand for the characters its Encoding
	 * gives them. Widths and ToUnicode are taken from the dictionary.
	 */
	public static FontBase createFont(PdfDictionary fontDict, float size, RenderContext context, PageResources resources)
			throws PDFException {
		PdfObject baseFont = fontDict.get("BaseFont"); //$NON-NLS-1$
		String name = baseFont instanceof PdfName ? ((PdfName) baseFont).getName() : "Helvetica"; //$NON-NLS-1$
		PdfObject subtype = fontDict.get("Subtype"); //$NON-NLS-1$
		String type = subtype instanceof PdfName ? ((PdfName) subtype).getName() : "Type1"; //$NON-NLS-1$
		FontBase font;
		if (type.equals("Type3")) { //$NON-NLS-1$
			font = new Type3Font(fontDict, name, null, size, context, resources);
		} else if (type.equals("Type0")) { //$NON-NLS-1$
			PdfArray descendants = (PdfArray) fontDict.get("DescendantFonts"); //$NON-NLS-1$
			FontBase descendant = createFont((PdfDictionary) descendants.get(0), size, context, resources);
			font = new CompositeFont(name, size, new FontBase[] { descendant });
		} else {
			font = createSimpleFont(fontDict, name, type, size);
		}

		PdfObject widths = fontDict.get("Widths"); //$NON-NLS-1$
		if (widths instanceof PdfArray) {
			PdfArray array = (PdfArray) widths;
			int firstChar = ColorUtil.toInt(fontDict.get("FirstChar")); //$NON-NLS-1$
			double[] w = new double[array.size()];
			for (int i = 0; i < w.length; i++) {
				// Type 3 widths are in glyph space, the others in thousandths of text space
				w[i] = ColorUtil.toDouble(array.get(i)) / (type.equals("Type3") ? 1 : 1000); //$NON-NLS-1$
			}
			font.setWidths(firstChar, firstChar + w.length - 1, w);
		}
		PdfObject toUnicode = fontDict.get("ToUnicode"); //$NON-NLS-1$
		if (toUnicode instanceof PdfStream)
			font.setToUnicodeMap(new ToUnicodeCMap((PdfStream) toUnicode));
		font.setFontObject(fontDict);
		return font;
	}

	private static FontBase createSimpleFont(PdfDictionary fontDict, String name, String type, float size) throws PDFException {
		PdfObject descriptor = fontDict.get("FontDescriptor"); //$NON-NLS-1$
		FontDescriptor fd = descriptor instanceof PdfDictionary ? new FontDescriptor((PdfDictionary) descriptor) : null;
		Font font = fd != null ? embeddedFont(fd) : null;
		boolean symbolic = fd != null ? fd.isSymbolic() : isSymbolic(name);
		GlyphMap glyphs = font != null && symbolic && type.equals("TrueType") ? codeGlyphs(fd.getFontFile2()) : null; //$NON-NLS-1$
		String builtIn = font == null ? builtInTable(name) : IDENTITY;
		if (font == null)
			font = systemFont(name);
		if (font == null)
			font = new Font(Font.DIALOG, Font.PLAIN, 1);
		String base = symbolic ? builtIn : type.equals("TrueType") ? WIN_ANSI : STANDARD; //$NON-NLS-1$
		String table = encodingTable(fontDict.get("Encoding"), base); //$NON-NLS-1$
		AwtFont simple = new AwtFont(baseName(name), font.deriveFont(size), table, glyphs);
		double[] widths = standardWidths(name, table);
		if (widths != null)
			simple.setWidths(0, 255, widths);
		return simple;
	}

	/**
	 * The widths of codes 0..255 at size 1 of a standard 14 font, from its AFM metrics (the files
	 * PDFBox ships); null for any other font. The character of each code is table's, a symbolic
	 * font's code is its built-in code. Widths from the font dictionary win over these.
	 */
	private static synchronized double[] standardWidths(String name, String table) {
		String key = baseName(name);
		if (!fullNameToAbbrev.containsKey(key))
			return null;
		if (!metrics.containsKey(key)) {
			try (InputStream in = FontLibrary.class.getResourceAsStream("/org/apache/pdfbox/resources/afm/" + key + ".afm")) { //$NON-NLS-1$ //$NON-NLS-2$
				metrics.put(key, in != null ? new AFMParser(in).parse(true).getCharMetrics() : null);
			} catch (Exception e) {
				metrics.put(key, null);
			}
		}
		if (metrics.get(key) == null)
			return null;
		Map<Integer, Double> byChar = new HashMap<Integer, Double>();
		for (CharMetric metric : metrics.get(key)) {
			Integer unicode = isSymbolic(key) ? Integer.valueOf(metric.getCharacterCode()) : GlyphList.getUnicode(metric.getName());
			if (unicode != null)
				byChar.putIfAbsent(unicode, metric.getWx() / 1000.0);
		}
		byChar.putIfAbsent(0xA0, byChar.get(0x20)); // no-break space and soft hyphen are drawn as space and hyphen
		byChar.putIfAbsent(0xAD, byChar.get(0x2D));
		double[] widths = new double[256];
		for (int code = 0; code < 256; code++) {
			Double width = byChar.get(isSymbolic(key) ? code : (int) table.charAt(code));
			widths[code] = width != null ? width : 0;
		}
		return widths;
	}

	/**
	 * The embedded program as a java.awt font, null when there is none or java.awt cannot read
	 * it (a bare CFF program, for one).
	 */
	private static Font embeddedFont(FontDescriptor fd) {
		PdfStream file = fd.getFontFile2() != null ? fd.getFontFile2() : fd.getFontFile3();
		int format = Font.TRUETYPE_FONT;
		if (file == null) {
			file = fd.getFontFile();
			format = Font.TYPE1_FONT;
		}
		if (file == null)
			return null;
		try {
			return Font.createFont(format, new ByteArrayInputStream(file.getDecodedBytes()));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The glyph ids the cmap of an embedded symbolic TrueType program gives codes 0..255: its
	 * (3,0) cmap at the code or at 0xF000 plus the code, else its (1,0) cmap at the code. Drawn
	 * by glyph id, codes 9, 10 and 13 keep their glyphs, where java.awt draws those characters
	 * invisible. Null when there is no TrueType program or it can't be read.
	 */
	private static GlyphMap codeGlyphs(PdfStream file) {
		try {
			CmapTable cmaps = file != null ? new TTFParser(true, true).parse(new ByteArrayInputStream(file.getDecodedBytes())).getCmap() : null;
			if (cmaps == null)
				return null;
			CmapSubtable symbol = cmaps.getSubtable(3, 0);
			CmapSubtable mac = cmaps.getSubtable(1, 0);
			GlyphMap glyphs = new GlyphMap();
			for (int code = 0; code < 256; code++) {
				int gid = symbol != null ? symbol.getGlyphId(code) : 0;
				if (gid == 0 && symbol != null)
					gid = symbol.getGlyphId(0xF000 + code);
				if (gid == 0 && mac != null)
					gid = mac.getGlyphId(code);
				if (gid > 0)
					glyphs.mapCode(code, gid);
			}
			return glyphs;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The character of each code under the Encoding entry: a named encoding, or a dictionary of
	 * a base encoding and the glyph names of Differences; base when neither names the base.
	 */
	private static String encodingTable(PdfObject encoding, String base) throws PDFException {
		PdfObject baseEncoding = encoding;
		PdfArray differences = null;
		if (encoding instanceof PdfDictionary) {
			baseEncoding = ((PdfDictionary) encoding).get("BaseEncoding"); //$NON-NLS-1$
			PdfObject diffs = ((PdfDictionary) encoding).get("Differences"); //$NON-NLS-1$
			differences = diffs instanceof PdfArray ? (PdfArray) diffs : null;
		}
		if (baseEncoding instanceof PdfName) {
			String encodingName = ((PdfName) baseEncoding).getName();
			if (encodingName.equals("WinAnsiEncoding")) //$NON-NLS-1$
				base = WIN_ANSI;
			else if (encodingName.equals("MacRomanEncoding")) //$NON-NLS-1$
				base = MAC_ROMAN;
			else if (encodingName.equals("StandardEncoding")) //$NON-NLS-1$
				base = STANDARD;
		}
		if (differences == null)
			return base;
		char[] chars = base.toCharArray();
		int code = 0;
		for (int i = 0; i < differences.size(); i++) {
			PdfObject item = differences.get(i);
			if (item instanceof PdfName) {
				Integer unicode = GlyphList.getUnicode(((PdfName) item).getName());
				if (unicode != null && code >= 0 && code < chars.length)
					chars[code] = (char) unicode.intValue();
				code++;
			} else {
				code = ColorUtil.toInt(item);
			}
		}
		return new String(chars);
	}

	/**
	 * A font that is always there, at the size, going by the given name: the java.awt dialog
	 * font, to draw text whose font could not be found.
	 */
	public static FontBase findFont(float size, String name) {
		return new AwtFont(name, new Font(Font.DIALOG, Font.PLAIN, 1).deriveFont(size), WIN_ANSI, null);
	}

	/**
	 * The font text is shown in until a font is set: Helvetica at size 1.
	 */
	public static FontBase getDefaultFont() {
		return findFont("Helvetica", 1); //$NON-NLS-1$
	}
}
