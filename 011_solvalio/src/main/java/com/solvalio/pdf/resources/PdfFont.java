package com.solvalio.pdf.resources;

import com.solvalio.font.model.CompositeFontEncoder;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.font.model.FontEncoding;
import com.solvalio.font.model.FontInfo;
import com.solvalio.font.model.Standard14Font;
import com.solvalio.font.model.TableEncoding;
import com.solvalio.font.model.encoding.CharacterEncoding;
import com.solvalio.font.model.tables.EncodingTable;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.graphics.fonts.FontProgram;
import com.solvalio.pdf.objects.ContentOperations;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.text.FontSource;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.geom.AffineTransform;
import java.text.Bidi;
import java.util.LinkedList;
import java.util.List;

public class PdfFont extends AbstractFont implements FontSource {
	
	/**
	 * Indicates that the PdfFont object was not fully resolved.  getFontInfo()
	 * will need to perform the lookup process.
	 */
	public static int KIND_UNKNOWN = -1;
	
	/**
	 * Indicates that a PdfFont object was resolved as a predefined font, and a 
	 * non-null fontInfo has been assigned.
	 */
	public static int KIND_PREDEFINED = 0;
	
	/**
	 * Indicates that a PdfFont was resolved to an embedded font program and a
	 * non-null fontInfo object has been assigned.
	 */
	public static int KIND_EMBEDDED = 1;
	
	/*
	 * The "kind" of font specified by this font dictionary
	 *   -1 means unknown
	 *   0 means predefined font
	 *   1 means embedded font
	 */
	private int kind;

	/*
	 * The PDF font info object representing this font.
	 */
	private FontInfo fontInfo = null;

	private CharacterEncoding encoding;
	
	private boolean resolved = false;

	private String baseName = null;

	private String fontName = null;

	private Integer flags = null;
	
	private FontProgram program = null;

	private static final String SUBSET_PREFIX_PATTERN = "[A-Z]{6}[+].*";
	
	public PdfFont(FontContext fontModel, PdfReference fontDictionary) {
		super(fontModel, fontDictionary);
		
		this.kind = KIND_UNKNOWN;
	}

	public PdfFont(FontContext fontModel, PdfDictionary resDictionary) {
		super(fontModel, resDictionary);
		
		this.kind = KIND_UNKNOWN;
	}

	/**
	 * Takes its id from the font info; the resource-dictionary variant below does not set id.
	 */
	public PdfFont(FontInfo fi) {
		super((FontContext)null, (PdfReference)null);

		id = fi.getId();
		kind = KIND_PREDEFINED;
		fontInfo = fi;
		
		setBaseName(fi.getBaseName());
		setFontName(fi.getFontName());
		setFlags(fi.getFlags());
	}

	public PdfFont(FontInfo fi, PdfDictionary resDict) {
		super(null, resDict);
		kind = KIND_PREDEFINED;
		fontInfo = fi;
		
		setBaseName(fi.getBaseName());
		setFontName(fi.getFontName());
		setFlags(fi.getFlags());
	}
	
	/**
	 * Gets the PostScript name of the base font underlying this font dictionary.
	 */
	@Override
	public String getPostScriptName() throws PDFException {
		if (baseName == null)
			baseName = getFontInfo().getBaseName();
		return baseName;
	}

	/**
	 * Assigns the "kind" of font, to keep track of what information is known
	 * when this object is created.
	 */
	public void setKind(int kind) {
		this.kind = kind;
	}
	
	/**
	 * Gets the "kind" of font.  Indicates when this PdfFont was resolved.
	 * 
	 * (-1) the fontInfo is not yet known
	 * (0) this is a predefined font, and the fontInfo object has been set
	 * (1) this is an embedded font, and the fontInfo object has been set
	 */
	public int getKind() {
		return kind;
	}
	
	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}
	
	public boolean isResolved() {
		return resolved;
	}
		
	public void setEncoding(CharacterEncoding encoding) {
		this.encoding = encoding;
	}

	public CharacterEncoding getEncoding() {
		return encoding;
	}

	/**
	 * Any exception, including a missing Encoding entry, gives false. True needs all of these: not
	 * Type0, no FontDescriptor, WinAnsi or MacRoman by name, and a Standard 14 BaseFont.
	 */
	public boolean hasStandardEncoding() {
		try {
			PdfDictionary fontDict = getDictionary();
			
			PdfObject subType = fontDict.get("Subtype");
			if (subType != null && subType.nameEquals("Type0"))
				return false;
			
			PdfDictionary dscriptor = (PdfDictionary) fontDict.get("FontDescriptor");
			if (dscriptor != null) {
				return false;
			}
			
			PdfObject encDict = fontDict.get("Encoding");
			if (encDict instanceof PdfDictionary) {
				return false;
			}
			
			String encoding = encDict.asString();
			if (!encoding.equals("WinAnsiEncoding") && !encoding.equals("MacRomanEncoding")) {
				return false;
			}

			PdfObject baseFont = fontDict.get("BaseFont");
			String baseFontStr = "";
			if (baseFont != null) {
				baseFontStr = baseFont.asString();
			}
			
			Standard14Font std14Font = Standard14Font.forName(baseFontStr);
			if (std14Font != null) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}
	
	public GlyphRun createTextRun(float size) throws PDFException {
		return new GlyphRun(this, size);
	}
	
	public GlyphRun createTransformedTextRun(float size, AffineTransform transform) throws PDFException {
		return new GlyphRun(this, size, transform);
	}

	/**
	 * Gets the PDF font info object representing this font.  If not already known
	 * or set, this method will perform the heavyweight lookup process to find the
	 * right PDF font information needed.
	 */
	public FontInfo getFontInfo() throws PDFException {
		// Resolved lazily on first use; later calls reuse the result.
		if (fontInfo == null) {
			fontInfo = fontContext.resolveFont(getDictionary(), -1f, null);
		}
		
		return fontInfo;
	}
	
	/**
	 * The unscaled info is cached; every call derives a new scaled copy from it.
	 */
	public FontInfo getScaledFontInfo(float size) throws PDFException {
		if (fontInfo == null)
			fontInfo = fontContext.resolveFont(getDictionary(), -1f, null);
		
		return fontInfo.deriveFont(size);
	}

	private void loadNames() throws PDFException {
		FontInfo fi = this.getFontInfo();
		
		fontName = fi.getFontName();
		baseName = fi.getBaseName();
		if (fontName == null || baseName == null) {
			PdfDictionary fontDict = getDictionary();
			PdfObject subType = fontDict.get("Subtype");
			PdfDictionary descriptor = null;
			if (subType != null && subType.nameEquals("Type0")) {
				PdfDictionary fontChildDict = (PdfDictionary) ((PdfArray) fontDict.get("DescendantFonts")).get(0);
				descriptor = (PdfDictionary) fontChildDict.get("FontDescriptor");
			} else {
				descriptor = (PdfDictionary) fontDict.get("FontDescriptor");
			}
			
			if (descriptor != null) {
				FontDescriptor fontDesc = new FontDescriptor(descriptor);
				if (fontName == null)
					fontName = fontDesc.getFontFamily();
				if (baseName == null)
					baseName = fontDesc.getFontName();
			}
		}
		
		// Drops a six-capital subset tag and its '+', e.g. "ABCDEF+Helvetica" gives "Helvetica".
		if (fontName == null) {
			if (baseName.matches(SUBSET_PREFIX_PATTERN)) {
				fontName = baseName.substring(7);
			} else {
				fontName = baseName;
			}
		}
		
		flags = new Integer(fi.getFlags());
	}
	
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	
	/**
	 * Gets the font name from the font info or the font descriptor, or if not available,
	 * parses the font's base name to remove subset prefixes, and returns this as a fall-back.
	 */
	public String getFontName() throws PDFException {
		if (fontName == null) {
			loadNames();
		}
		
		return fontName;
	}
	
	public void setFlags(int flags) {
		this.flags = new Integer(flags);
	}
	
	public int getFlags() throws PDFException {
		if (flags == null) {
			loadNames();
		}
		
		return flags.intValue();
	}
	
	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}
	
	public String getBaseName() throws PDFException {
		if (baseName == null) {
			loadNames();
		}
		
		return baseName;
	}
	
	public boolean isSimpleFont() throws PDFException {
		PdfDictionary fontDict = getDictionary();
		return !(fontDict.get("Subtype").nameEquals("Type0"));
	}

	/**
	 * An invalid program is not cached, so every later call builds and checks it again. If the
	 * check throws, the program is kept and returned.
	 */
	public FontProgram getFontProgram() {
		if(program != null){
			return program;
		}
		program = new FontProgram(this);
		try {
			if(!program.isValid()){
				program = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return program;
	}

	/**
	 * Writes nothing when the font has no indirect reference, because it then has no resource
	 * name.
	 */
	public static void showGlyphs(PageResources resources, ContentOperations operations, byte[] str, GlyphRun textRun, int textMode, AffineTransform origCTM) throws PDFException {
		String font = resourceNameOf(resources, textRun.getPdfFont());
		if (font == null)
			return;
		
		addTextOperation(operations, textRun.getSize2D(), font, textMode, origCTM, str, false);
	}
	
	public void showText(PageResources resources, ContentOperations operations, String text, float size, int textMode, AffineTransform origCTM, boolean isCid)
		throws PDFException
	{
		String font = resourceNameOf(resources, this);
		if (font == null)
			return;
		
		AffineTransform ctm;
		if(origCTM == null){
			ctm = new AffineTransform();
		}else{
			ctm = new AffineTransform(origCTM);
		}
		
		// Runs at odd levels are treated as right-to-left. They are mirrored here, and
		// encodeText then reverses their character order. A true isCid makes the default paragraph
		// direction right-to-left. The runs are written in logical order with the same ctm.
		if (Bidi.requiresBidi(text.toCharArray(), 0, text.length()) || isCid) {
			int direction = isCid ? Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT : Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT;
			Bidi bidi = new Bidi(text, direction);
			for (int i=0; i<bidi.getRunCount(); i++) {
				int i1 = bidi.getRunStart(i), i2 = bidi.getRunLimit(i);
				boolean isCid2 = false;
				if (bidi.getRunLevel(i) % 2 == 1) {
					isCid2 = true;
				}
				
				String s = text.substring(i1,i2);
				String s2 = s;
				if (isCid2) {
					s2 = ColorUtil.mirror(s);
				}
				
				byte[] str = encodeText(s2, isCid2);
				addTextOperation(operations, size, font, textMode, ctm, str, false);
			}
		} else {
			byte[] str = encodeText(text, false);
			addTextOperation(operations, size, font, textMode, ctm, str, false);
		}
	}

	public static String resourceNameOf(PageResources resources, PdfFont font) throws PDFException {
		PdfReference fontObj = font.getReference();
		if (fontObj != null)
			return resources.resourceNameFor(fontObj, null);
		return null;
	}

	/**
	 * A true isCid reverses the text, e.g. "abc" becomes "cba", before the font encodes it.
	 */
	public byte[] encodeText(String text, boolean isCid) throws PDFException {
		String s = text;
		if (isCid) {
			s = "";
			for (int i=text.length()-1; i>=0; i--) {
				s += text.charAt(i);
			}
		}
		
		//replace the non-breaking space and the soft hyphen with a normal space and hyphen
		s = s.replace((char)160, (char)32);
		s = s.replace((char)173, (char)45);
		
		byte[] str = null;
		FontInfo fontInfo = null;
		
		// A missing encoding is looked up in the font's built-in table once and cached. If that
		// lookup gives none, null is cached, so the next call looks it up again.
		CharacterEncoding enc = getEncoding();
		if (enc == null) {
			fontInfo = getFontInfo();
			FontEncoding builtinEncoding = fontInfo.getFontEncoding();
			if (builtinEncoding instanceof TableEncoding) {
				enc = ((TableEncoding)builtinEncoding).getCharacterEncoding();
			}
			
			setEncoding(enc);
		}
		
		if (isSimpleFont()) {
			PdfDictionary fontModel = getDictionary();
			EncodingTable builtinEncoding = null;
			if (enc != null)
				builtinEncoding = enc.getBaseTable();
			
			str = SimpleFontEncoder.create(getBaseName(), fontModel, builtinEncoding, enc).encodeString(s, false);
		} else {
			if (fontInfo == null)
				fontInfo = getFontInfo();
			
			str = CompositeFontEncoder.forFont(fontInfo).encode(s).toBytes(false);
		}
		
		return str;
	}

	/**
	 * The transform is cloned, so the caller's matrix is left unchanged. The y axis is then
	 * flipped for the text item.
	 */
	public static void addTextOperation(ContentOperations operations, float fontSize, String font, int textMode, AffineTransform origCTM, byte[] str, boolean isCid) throws PDFException {
		operations.setTextRenderMode(textMode);
		
		List<ContentOperations.TextItem> arr2 = new LinkedList<ContentOperations.TextItem>();
		ContentOperations.TextItem item = operations.new TextItem();
		arr2.add(item);
		item.transform = (AffineTransform) origCTM.clone();
		item.transform.scale(1d, -1d);
		item.fontName = font;
		item.fontSize = fontSize;
		item.text = str;
		operations.addTextItems(arr2);
	}

	/**
	 * Returns true if the two fonts are considered equal, and false otherwise.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof PdfFont) {
			try {
				return ObjectComparison.equal(getDictionary(), ((PdfFont)other).getDictionary());
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Computes a hashcode based on font name, subtype and encoding.
	 */
	@Override
	public int hashCode() {
		String hashStr = "";
		try {
			PdfDictionary dict = getDictionary();
			PdfName bn = (PdfName) dict.get("BaseFont");
			if (bn != null) {
				hashStr = bn.getName();
			}
	
			PdfName subType = (PdfName) dict.get("Subtype");
			if (subType != null) {
				hashStr += subType.getName();
			}
			
			PdfObject enc = dict.get("Encoding");
			if (enc != null) {
				hashStr += describeEncoding(enc);
			}
		} catch (PDFException ex) {
			ex.printStackTrace();
		}
		
		return hashStr.hashCode();
	}

	/**
	 * Only the first name in Differences counts, plus the array size, e.g. BaseEncoding
	 * WinAnsiEncoding and [32 /space /a] give "WinAnsiEncodingspace3".
	 */
	private static String describeEncoding(PdfObject encoding) {
		if (encoding instanceof PdfName) {
			return ((PdfName)encoding).getName();
		}
		
		if (encoding instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary)encoding;
			try {
				String s = "";
				PdfName base = (PdfName) dict.get("BaseEncoding");
				if (base != null)
					s += base.getName();
				
				PdfArray differences = (PdfArray)dict.get("Differences");
				if (differences != null) {
					for (int i=0; i<differences.size(); i++) {
						PdfObject name = differences.get(i);
						if (name instanceof PdfName) {
							return s += ((PdfName)name).getName() + differences.size();
						}
					}
					
					return s;
				} else {
					return s;
				}
			} catch (PDFException ex) {
				return "";
			}
		}
		
		return "";
	}

}
