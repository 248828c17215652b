package com.solvalio.fonttools.embed;

import com.solvalio.document.PdfDocument;
import com.solvalio.embedding.results.FontFailure;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.preflight.profiles.FontSettings;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Embeds the programs of a document's simple fonts (Type 1 and TrueType) that are not in the
 * document: the font file of the same PostScript name is taken from the system's font folders, or
 * the file the substitutions give for the font's name. The standard 14 fonts are embedded from
 * their metric-compatible URW clones.
 */
public class FontEmbedder {

	private static final String[][] STANDARD_CLONES = { { "Helvetica", "NimbusSans-Regular" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "Helvetica-Bold", "NimbusSans-Bold" }, { "Helvetica-Oblique", "NimbusSans-Italic" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "Helvetica-BoldOblique", "NimbusSans-BoldItalic" }, { "Times-Roman", "NimbusRoman-Regular" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "Times-Bold", "NimbusRoman-Bold" }, { "Times-Italic", "NimbusRoman-Italic" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "Times-BoldItalic", "NimbusRoman-BoldItalic" }, { "Courier", "NimbusMonoPS-Regular" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "Courier-Bold", "NimbusMonoPS-Bold" }, { "Courier-Oblique", "NimbusMonoPS-Italic" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "Courier-BoldOblique", "NimbusMonoPS-BoldItalic" }, { "Symbol", "StandardSymbolsPS" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "ZapfDingbats", "D050000L" } }; //$NON-NLS-1$ //$NON-NLS-2$

	private static final Pattern TYPE1_NAME = Pattern.compile("/FontName\\s*/([^\\s/]+)"); //$NON-NLS-1$

	/** PostScript name to font file, of the system's font folders; read once. */
	private static Map<String, File> systemFonts;

	private final Map<String, FontSettings.FontEntry> substitutions;

	/**
	 * @param substitutions font files by font name that are embedded instead of the system's
	 *            font of that name; may be null
	 */
	public FontEmbedder(Map<String, FontSettings.FontEntry> substitutions) {
		this.substitutions = substitutions;
	}

	/**
	 * Embeds each font that is not embedded yet; the result lists the fonts embedded and, for the
	 * others, why not.
	 */
	public void embedFonts(PdfDocument doc, List<PdfFont> fonts, EmbedResult result) {
		for (PdfFont font : fonts) {
			if (font.isEmbedded()) {
				continue;
			}
			try {
				embedFont(font);
				result.getEmbeddedFonts().add(font);
			} catch (Exception e) {
				result.addFailure(new FontFailure(font.getDictionary(), e.getMessage()));
			}
		}
		if (!result.getEmbeddedFonts().isEmpty()) {
			doc.setModified(true);
		}
	}

	private void embedFont(PdfFont font) throws PDFException, IOException {
		PdfDictionary dict = font.getDictionary();
		String subtype = font.getSubtype();
		if (!"Type1".equals(subtype) && !"TrueType".equals(subtype) && !"MMType1".equals(subtype)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			throw new PDFException("Only Type 1 and TrueType fonts can be embedded, not " + subtype + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String name = font.getFontName();
		File file = findFontFile(name);
		if (file == null) {
			throw new PDFException("No font file found for " + name + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		byte[] data = Files.readAllBytes(file.toPath());
		boolean type1 = (data[0] & 0xff) == 0x80 || startsWith(data, "%!"); //$NON-NLS-1$
		boolean cff = startsWith(data, "OTTO"); //$NON-NLS-1$
		Font awtFont = null;
		try {
			awtFont = Font.createFont(type1 ? Font.TYPE1_FONT : Font.TRUETYPE_FONT, file).deriveFont(1000f);
		} catch (Exception e) {
			// the metrics are left to the font dictionary then
		}

		PdfStream program = new PdfStream();
		String key;
		if (type1) {
			int[] lengths = new int[3];
			byte[] plain = toPlainType1(data, lengths);
			program.put("Length1", new PdfInteger(lengths[0])); //$NON-NLS-1$
			program.put("Length2", new PdfInteger(lengths[1])); //$NON-NLS-1$
			program.put("Length3", new PdfInteger(lengths[2])); //$NON-NLS-1$
			program.setDeflatedData(plain);
			key = "FontFile"; //$NON-NLS-1$
		} else if (cff) {
			throw new PDFException("The font file of " + name + " holds PostScript outlines (" + file.getName() + ")."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			if ((embeddingPermission(data) & 0x000F) == 0x0002) {
				throw new PDFException("The license of " + name + " does not allow embedding."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			program.put("Length1", new PdfInteger(data.length)); //$NON-NLS-1$
			program.setDeflatedData(data);
			key = "FontFile2"; //$NON-NLS-1$
			// a TrueType program makes the font a TrueType font
			dict.put("Subtype", new PdfName("TrueType")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		PdfDictionary descriptor = font.getFontDescriptor();
		if (descriptor == null) {
			descriptor = createDescriptor(name, awtFont);
			dict.put("FontDescriptor", PdfReference.createReference(dict, descriptor)); //$NON-NLS-1$
		}
		if (dict.get("Widths") == null && awtFont != null && !isSymbolic(name)) { //$NON-NLS-1$
			addWidths(dict, awtFont);
		}
		descriptor.put(key, PdfReference.createReference(dict, program));
	}

	private static boolean startsWith(byte[] data, String prefix) {
		if (data.length < prefix.length()) {
			return false;
		}
		for (int i = 0; i < prefix.length(); i++) {
			if (data[i] != prefix.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the fsType of the TrueType font's OS/2 table (2 means restricted: no embedding), 0
	 *         when it has none
	 */
	static int embeddingPermission(byte[] data) {
		int tables = u16(data, 4);
		for (int i = 0; i < tables; i++) {
			int entry = 12 + 16 * i;
			if (entry + 16 <= data.length && data[entry] == 'O' && data[entry + 1] == 'S' && data[entry + 2] == '/' && data[entry + 3] == '2') {
				int offset = (u16(data, entry + 8) << 16) | u16(data, entry + 10);
				return offset + 10 <= data.length ? u16(data, offset + 8) : 0;
			}
		}
		return 0;
	}

	private static int u16(byte[] data, int pos) {
		return pos + 1 < data.length ? (data[pos] & 0xff) << 8 | (data[pos + 1] & 0xff) : 0;
	}

	private static boolean isSymbolic(String name) {
		return "Symbol".equals(name) || "ZapfDingbats".equals(name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The Type 1 program as a font file stream holds it: the clear text, the encrypted part in
	 * binary and the trailer of zeros, with their lengths. Reads PFB (segments) and PFA (text,
	 * the encrypted part in hex).
	 */
	static byte[] toPlainType1(byte[] data, int[] lengths) throws PDFException {
		ByteArrayOutputStream[] parts = { new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream() };
		if ((data[0] & 0xff) == 0x80) {
			int pos = 0;
			int part = 0;
			while (pos + 1 < data.length && (data[pos] & 0xff) == 0x80 && data[pos + 1] != 3) {
				int type = data[pos + 1];
				int len = (data[pos + 2] & 0xff) | (data[pos + 3] & 0xff) << 8 | (data[pos + 4] & 0xff) << 16 | (data[pos + 5] & 0xff) << 24;
				pos += 6;
				// the first text segment is the clear text, the binary ones the encrypted part, the
				// text after them the trailer
				if (type == 2) {
					part = 1;
				} else if (part == 1) {
					part = 2;
				}
				parts[part].write(data, pos, len);
				pos += len;
			}
		} else {
			String text = new String(data, StandardCharsets.ISO_8859_1);
			int eexec = text.indexOf("eexec"); //$NON-NLS-1$
			if (eexec < 0) {
				throw new PDFException("Not a Type 1 font program."); //$NON-NLS-1$
			}
			int start = eexec + 5;
			while (start < text.length() && (text.charAt(start) == '\r' || text.charAt(start) == '\n')) {
				start++;
			}
			int end = text.lastIndexOf("cleartomark"); //$NON-NLS-1$
			// the trailer: 512 zeros (in lines) before cleartomark
			int zeros = end;
			int count = 0;
			while (zeros > start && count < 512) {
				char c = text.charAt(zeros - 1);
				if (c == '0') {
					count++;
				} else if (!Character.isWhitespace(c)) {
					break;
				}
				zeros--;
			}
			parts[0].write(data, 0, start);
			int hi = -1;
			for (int i = start; i < zeros; i++) {
				int d = Character.digit(text.charAt(i), 16);
				if (d < 0) {
					continue;
				}
				if (hi < 0) {
					hi = d;
				} else {
					parts[1].write(hi << 4 | d);
					hi = -1;
				}
			}
			parts[2].write(data, zeros, data.length - zeros);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 3; i++) {
			lengths[i] = parts[i].size();
			out.write(parts[i].toByteArray(), 0, parts[i].size());
		}
		return out.toByteArray();
	}

	private static PdfDictionary createDescriptor(String name, Font awtFont) {
		PdfDictionary fd = new PdfDictionary();
		fd.put("Type", new PdfName("FontDescriptor")); //$NON-NLS-1$ //$NON-NLS-2$
		fd.put("FontName", new PdfName(name)); //$NON-NLS-1$
		String lower = name.toLowerCase(Locale.ROOT);
		boolean italic = lower.contains("italic") || lower.contains("oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		int flags = isSymbolic(name) ? 4 : 32;
		if (italic) {
			flags |= 64;
		}
		if (lower.startsWith("courier")) { //$NON-NLS-1$
			flags |= 1;
		}
		fd.put("Flags", new PdfInteger(flags)); //$NON-NLS-1$
		fd.put("ItalicAngle", new PdfInteger(italic ? -12 : 0)); //$NON-NLS-1$
		fd.put("StemV", new PdfInteger(lower.contains("bold") ? 140 : 80)); //$NON-NLS-1$ //$NON-NLS-2$
		int ascent = 750;
		int descent = -250;
		int capHeight = 700;
		PdfArray bbox = new PdfArray();
		if (awtFont != null) {
			FontRenderContext frc = new FontRenderContext(new AffineTransform(), false, false);
			LineMetrics lm = awtFont.getLineMetrics("Hg", frc); //$NON-NLS-1$
			ascent = Math.round(lm.getAscent());
			descent = -Math.round(lm.getDescent());
			Rectangle2D h = awtFont.createGlyphVector(frc, "H").getVisualBounds(); //$NON-NLS-1$
			if (h.getHeight() > 0) {
				capHeight = (int) Math.round(h.getHeight());
			}
			Rectangle2D max = awtFont.getMaxCharBounds(frc);
			bbox.add(new PdfInteger((int) Math.floor(max.getMinX())));
			bbox.add(new PdfInteger((int) Math.floor(-max.getMaxY())));
			bbox.add(new PdfInteger((int) Math.ceil(max.getMaxX())));
			bbox.add(new PdfInteger((int) Math.ceil(-max.getMinY())));
		} else {
			bbox.add(new PdfInteger(-200));
			bbox.add(new PdfInteger(descent));
			bbox.add(new PdfInteger(1000));
			bbox.add(new PdfInteger(ascent));
		}
		fd.put("FontBBox", bbox); //$NON-NLS-1$
		fd.put("Ascent", new PdfInteger(ascent)); //$NON-NLS-1$
		fd.put("Descent", new PdfInteger(descent)); //$NON-NLS-1$
		fd.put("CapHeight", new PdfInteger(capHeight)); //$NON-NLS-1$
		return fd;
	}

	/**
	 * Widths of codes 32 to 255 in the font's encoding (Mac Roman, else Windows ANSI), from the
	 * font program.
	 */
	private static void addWidths(PdfDictionary dict, Font awtFont) throws PDFException {
		PdfObject encoding = dict.get("Encoding"); //$NON-NLS-1$
		if (encoding instanceof PdfDictionary) {
			encoding = ((PdfDictionary) encoding).get("BaseEncoding"); //$NON-NLS-1$
		}
		Charset charset = Charset.forName(encoding != null && encoding.nameEquals("MacRomanEncoding") ? "x-MacRoman" : "windows-1252"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), false, true);
		PdfArray widths = new PdfArray();
		for (int code = 32; code <= 255; code++) {
			String ch = new String(new byte[] { (byte) code }, charset);
			widths.add(new PdfInteger(Math.round((float) awtFont.getStringBounds(ch, frc).getWidth())));
		}
		dict.put("FirstChar", new PdfInteger(32)); //$NON-NLS-1$
		dict.put("LastChar", new PdfInteger(255)); //$NON-NLS-1$
		dict.put("Widths", widths); //$NON-NLS-1$
	}

	/**
	 * The file for the font: the substitution for its name, else the system's font of that
	 * PostScript name (for "Arial,Bold" also "Arial-Bold"), else for a standard font its clone.
	 */
	File findFontFile(String name) {
		if (substitutions != null && substitutions.get(name) != null) {
			File file = new File(substitutions.get(name).getPath());
			if (file.isFile()) {
				return file;
			}
		}
		Map<String, File> fonts = getSystemFonts();
		File file = fonts.get(name);
		if (file == null && name.indexOf(',') > 0) {
			file = fonts.get(name.replace(',', '-'));
			if (file == null) {
				file = fonts.get(name.substring(0, name.indexOf(',')));
			}
		}
		if (file == null) {
			file = fonts.get(name.replace(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (int i = 0; file == null && i < STANDARD_CLONES.length; i++) {
			if (STANDARD_CLONES[i][0].equals(name)) {
				file = fonts.get(STANDARD_CLONES[i][1]);
			}
		}
		return file;
	}

	private static synchronized Map<String, File> getSystemFonts() {
		if (systemFonts == null) {
			systemFonts = new HashMap<String, File>();
			String home = System.getProperty("user.home"); //$NON-NLS-1$
			String windir = System.getenv("WINDIR"); //$NON-NLS-1$
			String[] dirs = { windir != null ? windir + "/Fonts" : null, "/Library/Fonts", "/System/Library/Fonts", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					home + "/Library/Fonts", "/usr/share/fonts", "/usr/local/share/fonts", home + "/.fonts", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					home + "/.local/share/fonts" }; //$NON-NLS-1$
			for (String dir : dirs) {
				if (dir != null) {
					scan(new File(dir), 0);
				}
			}
		}
		return systemFonts;
	}

	private static byte[] readHead(File f) throws IOException {
		byte[] head = new byte[4096];
		try (java.io.InputStream in = new java.io.FileInputStream(f)) {
			int n = in.read(head);
			return java.util.Arrays.copyOf(head, Math.max(n, 0));
		}
	}

	private static void scan(File dir, int depth) {
		File[] files = dir.listFiles();
		if (files == null || depth > 8) {
			return;
		}
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				scan(f, depth + 1);
				continue;
			}
			String lower = f.getName().toLowerCase(Locale.ROOT);
			String psName = null;
			try {
				if (lower.endsWith(".ttf") || lower.endsWith(".otf")) { //$NON-NLS-1$ //$NON-NLS-2$
					// an OpenType font with PostScript outlines is not a TrueType program
					if (!startsWith(readHead(f), "OTTO")) { //$NON-NLS-1$
						psName = Font.createFont(Font.TRUETYPE_FONT, f).getPSName();
					}
				} else if (lower.endsWith(".pfb") || lower.endsWith(".pfa") || lower.endsWith(".t1")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					byte[] head = readHead(f);
					int n = head.length;
					Matcher m = TYPE1_NAME.matcher(new String(head, 0, Math.max(n, 0), StandardCharsets.ISO_8859_1));
					if (m.find()) {
						psName = m.group(1);
					}
				}
			} catch (Exception e) {
				// not a font Java reads: skipped
			}
			// the first file of a name wins, in name order
			if (psName != null && !systemFonts.containsKey(psName)) {
				systemFonts.put(psName, f);
			}
		}
	}
}
