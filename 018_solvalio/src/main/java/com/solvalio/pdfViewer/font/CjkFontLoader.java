/*
 * Builds a font for a CMap-based CJK font. It chooses a face from the ordering and the
 * descriptor's serif bit, loads a bundled font program for that face, and attaches a CMap read
 * from a resource path built from the registry and ordering. selectFontCandidates supplies the
 * program path, and fills two vectors with ordered lists of installed font names. loadEmbeddedFont
 * turns to those lists when the program cannot be loaded. When no font results, or the CMap is
 * missing or fails to load, the inherited createFallbackFont supplies the result.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfViewer.font.encoding.FontEncoding;
import com.solvalio.pdfViewer.font.program.FontProgram;

import java.awt.Font;
import java.io.IOException;
import java.util.Vector;

public class CjkFontLoader extends PdfFontFactory{

	/**
	 * The font passed on when loading font programs.
	 */
	private BaseFont fontSource;
	
	/**
	 * The name of various cmaps.
	 */
	private static final String JAPAN1_ORDERING	 = "Japan1";
	private static final String CHINA1_ORDERING	 = "";
	private static final String CHINA_SIMPLIFIED_ORDERING = "";
	private static final String KOREA1_ORDERING	 = "Korea1";

	/**
	 * These face names are the only link between loadCMapFont and selectFontCandidates. A face
	 * chosen in the first must equal one tested in the second, or no program path or installed
	 * names are found.
	 */
	static private String japaneseSerifFace = "JapaneseSerif";
	static private String japaneseSansFace = "JapaneseSansSerif";
	static private String chineseSerifFace = "ChineseSerif";
	static private String chineseSansFace = "ChineseSansSerif";
	static private String chineseSimplifiedFace = "ChineseSimplified";
	static private String koreanSerifFace = "KoreanSerif";
	static private String koreanSansFace = "KoreanSansSerif";

	/**
	 * Each array is one candidate entry. createInstalledFont tries the entries in the order they
	 * were added and, within an entry, the names in array order.
	 */
	static private String[]	msPminchoNames			= {"ms-pmincho"};
	static private String[]	msMinchoNames			= {"MS PMincho", "MS Mincho"};
	static private String[]	msPGothicNames			= {"MS PGothic"};
	static private String[]	emptyNames				= {""};
	static private String[]	blankNames				= {""};
	static private String[] batangNames				= {"Batang"};
	static private String[] hiraMaruNames			= {"HiraMaruProN-W4"};
	static private String[] simSunNames				= {"simsun", "", "STFangSong" };

	static private String[] koreanFontNames = { "batang", "applemyungjo", "applegothic" };
	static private String[] placeholderNames		= {"", "", ""};

	/**
	 * The names of various font programs.
	 */
	private static String kozMinPath	= "/fonts/KozMin-Regular-Acro"; 
	/**
	 * selectFontCandidates maps each face to one of these program paths; both Japanese faces share
	 * kozMinPath.
	 */
	private static String stSongPath	= "/fonts/STSong-Light-Acro";
	private static String mSungPath		= "/fonts/MSung-Light-Acro";
	private static String mHeiPath		= "/fonts/MHei-Medium-Acro";
	private static String hySmyeongJoPath = "/fonts/HYSMyeongJo-Medium-Acro";
	private static String hyGothicPath  = "/fonts/HYGoThic-Medium-Acro";
	
	/**
	 * Character sets passed when loading each font program.
	 */
	char[] japaneseCharset = {};
	/**
	 * The arrays start empty but not null, so the charset != null test in loadEmbeddedFont passes
	 * for every face that selectFontCandidates recognises.
	 */
	char[] chineseSimplifiedCharset = {};
	char[] chineseCharset  = {};
	char[] koreanCharset = {};
	

	/**
	 * The source font is kept only to be handed to FontLoader.loadProgram.
	 */
	public CjkFontLoader(BaseFont fontSource) {
		this.fontSource = fontSource;
	}

	@Override
	public BaseFont loadCMapFont(BaseFont nonEmbeddedFont, String registry, String ordering, 
			String fontName,FontDescriptor fontDescriptor, float fontSize) throws PDFException, IOException, Exception {
		// Bit value 2 of the descriptor flags is the PDF Serif flag; it picks between the serif
		// face and the sans face of an ordering.
		boolean serifFace = (fontDescriptor.getFlags() & 2)!= 0;
		String faceName = "";
		// For example, registry Adobe and ordering Japan1 give /cmaps/Adobe-Japan1. The same pair
		// also names the CMap in the fallback message.
		String cmapUrl = "/cmaps/" + registry + "-" + ordering + "";

		if (ColorUtil.isEqual(ordering, JAPAN1_ORDERING)) {
			faceName = (serifFace)? japaneseSerifFace : japaneseSansFace;
		} else if (ColorUtil.isEqual(ordering, KOREA1_ORDERING)) {
			faceName = (serifFace)? koreanSerifFace : koreanSansFace;
		} else if (ColorUtil.isEqual(ordering, CHINA1_ORDERING)) {
			faceName = (serifFace)? chineseSerifFace : chineseSansFace;
		}  else if (ColorUtil.isEqual(ordering, CHINA_SIMPLIFIED_ORDERING)) {
			faceName = (serifFace)? chineseSimplifiedFace : chineseSimplifiedFace;
		} 

//		Load the embedded font now:
		BaseFont font = loadEmbeddedFont(faceName, fontName, fontDescriptor, fontSize);
		// The font is loaded before the CMap, so a missing font is reported as such, and the CMap
		// is looked up only for a font that exists.
		if (font != null) {
			try {
				CMap2 cmap = FontLoader. loadCMap(cmapUrl);
				if (cmap != null) {
					font.setCMap(cmap);
					return font;
				} else {
					String cmapName = registry + "-" + ordering + "";
					return createFallbackFont(fontSize, "CMap " + cmapName + " not found.");
				}
			} catch (Throwable e) {
				Logger.log(e);
				String cmapName = registry + "-" + ordering + "";
				return createFallbackFont(fontSize, "CMap " + cmapName + " not found.");
			}
		}
		
		// Reached when loadEmbeddedFont found neither the bundled program nor any listed installed
		// font.
		return createFallbackFont(fontSize, "Font " + fontName + " not found");
	}

	/**
	 * Loads the font program for the given face, or an installed font in its place.
	 * @return the font, or null if none could be loaded
	 */
	private BaseFont loadEmbeddedFont(String faceName,  String fontName, FontDescriptor fontDescriptor, float fontSize) throws PDFException, IOException, Exception {
		Vector useableFonts, similarFonts;
		BaseFont font = null;

		// StandardEncoding is used only for the installed-font substitutes; the bundled program
		// path does not take it.
		FontEncoding enc = FontEncoding.byName("StandardEncoding");
		useableFonts = new Vector();
		similarFonts = new Vector();
		String fontURL = null;
		char[] charset = null;

		// The vectors are filled as a side effect. The returned array carries the program path at
		// index 0 and the character set at index 1.
		Object[] os = selectFontCandidates(faceName, useableFonts, similarFonts);
		fontURL = (String)os[0];
		charset = (char[])os[1];
		
		//	Just chose a font.  Attempt to load that Font Program requested.
		if (!ColorUtil.isEmpty((Object) fontURL) && charset != null) {
			font = loadFontProgram(fontURL, charset, fontName, fontDescriptor, fontSize);
		} 

//		If font wasn't found, then...
//		Load a substitute font if possible.
		if (font == null) {		
			// When native fonts are preferred and useable names exist, only the useable list is
			// tried. The similar list is the other branch, not a second attempt, so if no useable
			// name is installed the method returns null.
			if (Platform.preferNativeFonts() && useableFonts != null && useableFonts.size() > 0)
				font = createInstalledFont(useableFonts, 
										  enc,
										  fontName, 
										  fontDescriptor,
										  fontSize);
			else if (similarFonts != null && similarFonts.size() > 0)
				font = createInstalledFont(similarFonts, 
										  enc,
										  fontName, 
										  fontDescriptor,
										  fontSize);
		}

		return font;
	}

	/**
	 * Loads a font program from the given resource path.
	 * @return the font, or null if the program could not be loaded
	 */
	private BaseFont loadFontProgram(String fontURL,
			char[] charset, String fontName,
			FontDescriptor fontDescriptor,
			float fontSize) throws PDFException, Exception {
		FontProgram fontProgram;
		// The embedded argument is true when bit value 2, the same bit loadCMapFont reads as
		// serif, is clear.
		boolean embedded = (fontDescriptor.getFlags() & 2) == 0;
		fontProgram = FontLoader.loadProgram(fontURL, embedded, charset, fontSource);
		
		// A null program becomes a null return, so loadEmbeddedFont can go on to try installed
		// fonts.
		if (fontProgram != null) {
			return new EmbeddedFont(fontProgram, fontSize, fontName, fontDescriptor, null);
		} 
		
		return null;
	}
	

	/**
	 * Creates a font from the first installed font named in the entries.
	 * @return the font, or null if none of the names is installed
	 */
	private BaseFont createInstalledFont(Vector entries, FontEncoding enc, String name, FontDescriptor fd, float fontSize) {
		BaseFont ret = null;
		java.awt.Font f = null;
		
		// The search stops at the first installed name found, taking entries in order and the
		// names inside each entry in order. For the Japanese serif face, ms-pmincho is tried
		// before HiraMaruProN-W4.
		for (int i = 0; i < entries.size(); i++) {
			String[] entryAry = (String[]) entries.get(i);
			for (int j = 0; j < entryAry.length; j++) {
				f = FontRegistry.findInstalledFont(entryAry[j]);
				if (f != null) {
					break;
				}
			}
			if (f != null) {
				break;
			}
		}
		
		if (f != null) {
			// The installed AWT font is wrapped with the PDF name, descriptor and encoding, then
			// sized through create(fontSize).
			ret = new SystemFont(f, name, fd, enc).create(fontSize);
		}
		
		return ret;
	}
	
	
	/**
	 * Fills the candidate installed font names for the face.
	 * @return the font program path and the character set
	 */
	private Object[] selectFontCandidates(String faceName, Vector useableFonts,
			Vector similarFonts) {
		String fontURL = null;
		char[] charset = (char[]) null;
		
		// faceName is compared with equals, so it must be non-null. An unrecognised face adds
		// nothing to either vector and returns a null path and charset.
		if (faceName.equals(japaneseSerifFace)) {
			fontURL = kozMinPath;
			charset = japaneseCharset;
			
			useableFonts.add(msPminchoNames);
			useableFonts.add(hiraMaruNames);
			
			similarFonts.add(msMinchoNames);
			similarFonts.add(msPGothicNames);
		} else if (faceName.equals(japaneseSansFace)) {
			fontURL = kozMinPath;
			charset = japaneseCharset;
			
			// Paired faces of a language list the same entries in swapped order, so the order
			// decides which installed font wins.
			useableFonts.add(hiraMaruNames);
			useableFonts.add(msPminchoNames);
			
			similarFonts.add(msPGothicNames);
			similarFonts.add(msMinchoNames);
		} else if (faceName.equals(chineseSimplifiedFace)) {
			fontURL = stSongPath;
			charset = chineseSimplifiedCharset;
			
			useableFonts.add(simSunNames);
			useableFonts.add(placeholderNames);
			
			similarFonts.add(emptyNames);
			similarFonts.add(blankNames);
		} else if (faceName.equals(chineseSansFace)) {
			fontURL = mHeiPath;
			charset = chineseCharset;
			
			useableFonts.add(placeholderNames);
			useableFonts.add(simSunNames);
			
			similarFonts.add(blankNames);
			similarFonts.add(emptyNames);
		} else if (faceName.equals(chineseSerifFace)) {
			fontURL = mSungPath;
			charset = chineseCharset;
			
			useableFonts.add(placeholderNames);
			useableFonts.add(simSunNames);
			
			similarFonts.add(blankNames);
			similarFonts.add(emptyNames);
		} else if (faceName.equals(koreanSerifFace)) {
			fontURL = hySmyeongJoPath;
			charset = koreanCharset;
			
			useableFonts.add(koreanFontNames);
			useableFonts.add(koreanFontNames);
			
			similarFonts.add(batangNames);
			similarFonts.add(batangNames);
		} else if (faceName.equals(koreanSansFace)) {
			fontURL = hyGothicPath;
			charset = koreanCharset;
			
			useableFonts.add(koreanFontNames);
			useableFonts.add(koreanFontNames);
			
			similarFonts.add(batangNames);
			similarFonts.add(batangNames);
		}
		return new Object[]{fontURL, charset};
	}
}
