package com.solvalio.pdf.util;

import com.solvalio.pdf.dialogs.ColorUtil;
import java.awt.Font;

/**
 * This class describes a font based on a common set of inputs.
 *
 */
public class FontSpec {

	/**
	 * Dummy serif font family
	 */
	public static final int FAMILY_ROMAN = 0;
	/**
	 * Dummy sans serif family
	 */
	public static final int FAMILY_SWISS = 1;
	/**
	 * Dummy fixed width font
	 */
	public static final int FAMILY_MODERN = 2;
	/**
	 * Dummy script font
	 */
	public static final int FAMILY_SCRIPT = 3;
	/**
	 * Dummy decorative font
	 */
	public static final int FAMILY_DECORATIVE = 4;

	/**
	 * Font family class 0 - Roman, 1 - Swiss, 2 - Modern, 3 - script, 4 - decorative
	 */
	private int familyClass;
	/**
	 * Postscript name, if known
	 */
	private String postScriptName;
	/**
	 * Font family
	 */
	private String family;
	/**
	 * Indicates whether family was explicitly provided
	 */
	private boolean hasFamily;
	/**
	 * Style name, empty for the regular style when derived
	 */
	private String styleName; 
	/**
	 * Full name, usually family + " " + styleName
	 */
	private String fullName;
	/**
	 * Logical name is Family + an entry for the style
	 */
	private String logicalName;
	/**
	 * Indicates whether this was created from a base 14 font name
	 */
	private boolean isBase14;
	/**
	 * Weight - Regular == 400, Bold == 700
	 */
	private int weight;
	/**
	 * Bold flag
	 */
	private boolean bold;
	/**
	 * Italic flag
	 */
	private boolean italic;
	/**
	 * Indicates whether fields other than those explicitly provided were derived from another property
	 */
	private boolean derived;
	/**
	 * Point size for the font in default coordinate system
	 */
	private float size;
	
	/**
	 * Constructor
	 * @param family Family, must be specified
	 * @param style Bold and italic bits only.
	 * @param size In point
	 * @param familyClass One of the defined dummy family values
	 */
	public FontSpec (String family, int style, float size, int familyClass) {
		// Only the Font.BOLD and Font.ITALIC bits of style are read; other bits are ignored.
		this (family, true, style, size, familyClass);
	}
	
	/**
	 * Constructor
	 * @param family Family, or the postscript name if hasFamily is false
	 * @param hasFamily If false, family is really just the postscript name
	 * @param style Bold and italic bits only.
	 * @param size In point
	 * @param familyClass One of the defined dummy family values
	 */
	public FontSpec (String family, boolean hasFamily, int style, float size, int familyClass) {
		this.family = family;
		this.hasFamily = hasFamily;
		this.bold = (style & Font.BOLD) == Font.BOLD;
		this.italic = (style & Font.ITALIC) == Font.ITALIC;
		
		// derived makes deriveAttributes build the names and weight from family, bold and italic.
		this.derived = true;
		this.size = size;
		this.familyClass = familyClass;
		deriveAttributes();
	}
	
	/**
	 * Constructor
	 * @param family
	 * @param bold
	 * @param italic
	 * @param size In point
	 * @param familyClass One of the defined dummy family values
	 */
	public FontSpec (String family, boolean bold, boolean italic, float size, int familyClass) {
		this.family = family;
		this.hasFamily = true;
		this.bold = bold;
		this.italic = italic;
		this.derived = true;
		this.size = size;
		this.familyClass = familyClass;
		deriveAttributes();
	}
	
	/**
	 * Constructor
	 * @param psName Postscript name, typically one of the PDF base 14 fonts
	 * @param size In point
	 * @param familyClass One of the defined dummy family values
	 */
	public FontSpec (String psName, float size, int familyClass) {
		// hasFamily and derived stay false here, so a name outside the base 14 table has its
		// weight and style parsed from psName.
		this.fullName = psName;
		this.isBase14 = true;
		this.size = size;
		this.familyClass = familyClass;
		deriveAttributes();
	}
	
	/**
	 * 
	 * @return Point size, this is in default coordinates
	 */
	public float getSize () {
		return size;
	}
	
	/**
	 * 
	 * @return 0 - Serif, 1 - Sans-Serif, 2 - Monospace, 3 - Cursive, 4 - Other
	 */
	public int getFamilyClass () {
		return familyClass;
	}
	
	/**
	 * 
	 * @return Postscript name, if known or null
	 */
	public String getPostScriptName () {
		return postScriptName;
	}
	
	/**
	 * 
	 * @return Derived font family. Either {psName minus style} or the provided family
	 */
	public String getFamily () {
		return family;
	}
	
	/**
	 * 
	 * @return Derived, family plus style
	 */
	public String getFullName () {
		return fullName;
	}
	
	/**
	 * 
	 * @return Derived
	 */
	public String getLogicalName () {
		return logicalName;
	}
	
	/**
	 * 
	 * @return Style name such as Regular, Bold, Italic or Bold Italic; may be empty or null
	 */
	public String getStyleName () {
		return styleName;
	}
	
	/**
	 * 
	 * @return True if bold
	 */
	public boolean isBold () {
		return bold;
	}
	
	/**
	 * 
	 * @return True if italic
	 */
	public boolean isItalic () {
		return italic;
	}
	
	/**
	 * 
	 * @return Style code combining bold and italic
	 */
	public int getStyleCode () {
		return FontStyles.combine (bold, italic);
	}
	
	/**
	 * 
	 * @return Font weight
	 */
	public int getWeight () {
		return weight;
	}
	
	
	/**
	 * Derive more attributes. Note that all of these must be chosen with priority w/ respect to which booleans are set.
	 */
	private void deriveAttributes () {
		//Handle base-14
		boolean activeb14 = false;
		// An exact base 14 name sets every attribute from this table and overrides the familyClass
		// argument with FAMILY_MODERN.
		if (isBase14) {
			if (fullName.equals ("Times-Roman")) {
				bold = false;
				italic = false;
				family = "Times";
				postScriptName = "TimesRoman";
				logicalName = "TimesRoman";
				styleName = "Regular";
				weight = 400;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Times-Bold")) {
				bold = true;
				italic = false;
				family = "Times";
				postScriptName = "Times-Bold";
				logicalName = "Times,Bold";
				styleName = "Bold";
				weight = 700;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Times-BoldItalic")) {
				bold = true;
				italic = true;
				family = "Times";
				postScriptName = "Times-BoldItalic";
				logicalName = "Times,BoldItalic";
				styleName = "Bold Italic";
				weight = 700;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Times-Italic")) {
				bold = false;
				italic = true;
				family = "Times";
				postScriptName = "Times-Italic";
				logicalName = "Times,Italic";
				styleName = "Italic";
				weight = 400;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if  (fullName.equals ("Helvetica")) {
				bold = false;
				italic = false;
				family = "Helvetica";
				postScriptName = "Helvetica";
				logicalName = "Helvetica";
				styleName = "Regular";
				weight = 400;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Helvetica-Bold")) {
				bold = true;
				italic = false;
				family = "Helvetica";
				postScriptName = "Helvetica-Bold";
				logicalName = "Helvetica,Bold";
				styleName = "Bold";
				weight = 700;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Helvetica-BoldOblique")) {
				bold = true;
				italic = true;
				family = "Helvetica";
				postScriptName = "Helvetica-BoldOblique";
				logicalName = "Helvetica,BoldOblique";
				styleName = "Bold Oblique";
				weight = 700;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Helvetica-Italic")) {
				bold = false;
				italic = true;
				family = "Helvetica";
				postScriptName = "Helvetica-Italic";
				logicalName = "Helvetica,Italic";
				styleName = "Italic";
				weight = 400;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Courier")) {
				bold = false;
				italic = false;
				family = "Courier";
				postScriptName = "Courier";
				logicalName = "Courier";
				styleName = "Regular";
				weight = 400;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Courier-Bold")) {
				bold = true;
				italic = false;
				family = "Courier";
				postScriptName = "Courier-Bold";
				logicalName = "Courier,Bold";
				styleName = "Bold";
				weight = 700;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Courier-BoldOblique")) {
				bold = true;
				italic = true;
				family = "Courier";
				postScriptName = "Courier-BoldOblique";
				logicalName = "Courier,BoldOblique";
				styleName = "Bold Oblique";
				weight = 700;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Courier-Oblique")) {
				bold = false;
				italic = true;
				family = "Courier";
				postScriptName = "Courier-Oblique";
				logicalName = "Courier,Oblique";
				styleName = "Oblique";
				weight = 400;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Symbol")) {
				bold = false;
				italic = false;
				family = "Symbol";
				postScriptName = "Symbol";
				logicalName = "Symbol";
				styleName = "";
				weight = 400;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			} else if (fullName.equals ("Zapf Dingbats")) {
				bold = false;
				italic = false;
				family = "Zapf Dingbats";
				postScriptName = "ZapfDingbats";
				logicalName = "ZapfDingbats";
				styleName = "";
				weight = 400;
				familyClass = FAMILY_MODERN;
				hasFamily = true;
				derived = true;
				activeb14 = true;
			}
			
			// Return early so the generic branches below cannot overwrite the table values.
			if (activeb14)
				return;
		}
		
		//Handle a postscript name with a style suffix
		if (derived && !hasFamily) {
			// '-' and ',' suffixes have the same length, so one substring handles both. For
			// example, "Arial,Bold" gives family "Arial", fullName "Arial Bold" and logicalName
			// "Arial,Bold".
			if (family.endsWith ("-Bold") || family.endsWith (",Bold")) {
				weight = 700;
				bold = true;
				postScriptName = family;
				styleName = "Bold";
				family = family.substring (0, family.length () - "-Bold".length ());
				fullName = family + " " + styleName;
				logicalName = family + ",Bold";
			} else if (family.endsWith ("-BoldItalic") || family.endsWith (",BoldItalic")) {
				weight = 700;
				bold = true;
				italic = true;
				postScriptName = family;
				styleName = "Bold Italic";
				family = family.substring (0, family.length () - "-BoldItalic".length ());
				fullName = family + " " + styleName;
				logicalName = family + ",BoldItalic";
			} else if (family.endsWith ("-Italic") || family.endsWith (",Italic")) {
				weight = 400;
				italic = true;
				postScriptName = family;
				styleName = "Italic";
				family = family.substring (0, family.length () - "-Italic".length ());
				fullName = family + " " + styleName;
				logicalName = family + ",Italic";
			} else {
				weight = bold ? 700 : 400;
				postScriptName = family;
				styleName = "";
				fullName = family;
				logicalName = family;
			}
			
			// Without a recognised suffix, the given name is used as is for all names.
			return;
		}
		
		// Order matters: "regular" wins over everything, and " bold" (with a leading space) is
		// taken as 700 before the semi-bold checks. "Foo Semi Bold" gives 700, "Foo-SemiBold" 600
		// and "Foo-Light" 300.
		if (isBase14) {
			String lc = fullName.toLowerCase ();
			if (lc.contains ("regular") || lc.contains ("normal")) {
				weight = 400;
			} else if (lc.contains (" bold")) {
				weight = 700;
			} else if (lc.contains ("semi-bold") || lc.contains ("semibold") || lc.contains ("demi-bold") || lc.contains ("demibold")) {
				weight = 600;
			} else if (lc.contains ("extra-bold") || lc.contains ("ultra-bold")) {
				weight = 800;
			} else if (lc.contains ("bold")) {	
				weight = 700;
			} else if (lc.contains ("medium")) {
				weight = 500;
			} else if (lc.contains ("light")) {
				weight = 300;
			} else if (lc.contains ("heavy") || lc.contains ("black")) {
				weight = 900;
			} else if (lc.contains ("thin")) {
				weight = 100;
			} else {
				weight = 400;
			}
		} else if (derived) {
			// Names built from family and flags only ever get weight 700 or 400.
			weight = bold ? 700 : 400;
		}
		
		if (derived) {
			updateStyleName ();
			
			// For example, "Times New Roman" in bold gives fullName "Times New Roman Bold",
			// postScriptName "TimesNewRoman-Bold" and logicalName "TimesNewRoman,Bold".
			if (!styleName.isEmpty ()) {
				fullName = family + " " + styleName;
				postScriptName = family.replace (" ", "") + "-" + styleName;
				logicalName = family.replace (" ", "") + "," + styleName.replace (" ", "");
			} else {
				fullName = family;
				postScriptName = family;
				logicalName = family;
			}
		} else if (isBase14) {
			if (fullName.contains ("Italic") || fullName.contains ("Oblique")) {
				italic = true;
			}
			// In this branch bold follows the parsed weight, so semi-bold (600) and heavier count
			// as bold.
			bold = weight >= 600;
			updateStyleName ();
			
			//Strip style suffixes from the full name to get the family
			String suffix [] = new String [] {" Bold", "-Bold", ",Bold", "Bold", " Italic", "-Italic", ",Italic", "Italic", " Oblique", "-Oblique", ",Oblique", "Oblique"};
			family = fullName;
			String ofamily = "";
			// Repeats until nothing is stripped, so stacked suffixes are all removed.
			// "Foo-BoldItalic" becomes "Foo-Bold", then "Foo". fullName itself is kept as given.
			while (!family.equals (ofamily)) {
				ofamily = family;
				for (int i = 0; i < suffix.length; i++) {
					if (family.endsWith (suffix [i])) {
						family = family.substring (0, family.length () - suffix [i].length ());
						break;
					}
				}
			}
			
			if (!styleName.isEmpty ()) {
				postScriptName = family.replace (" ", "") + "-" + styleName;
				logicalName = family.replace (" ", "") + "," + styleName.replace (" ", "");
			} else {
				postScriptName = family;
				logicalName = family;
			}
		}
	}
	
	/**
	 * Sets an empty string, never null, when neither flag is set. The callers above rely on this
	 * for isEmpty().
	 */
	private void updateStyleName () {
		if (bold && italic)
			styleName = "Bold Italic";
		else if (bold)
			styleName = "Bold";
		else if (italic)
			styleName = "Italic";
		else 
			styleName = "";
	}
	
	
	/**
	 * Compares only family, exact float size, bold and italic; weight, class and names are
	 * ignored. Returns false if either argument is null, even if both are.
	 */
	public static boolean sameFont (FontSpec fs1, FontSpec fs2) {
		if (fs1 == null || fs2 == null)
			return false;
		return ColorUtil.isEqual (fs1.getFamily (), fs2.getFamily ()) &&
			fs1.getSize () == fs2.getSize () &&
			fs1.isBold () == fs2.isBold () &&
			fs1.isItalic () == fs2.isItalic ();
	}
}
