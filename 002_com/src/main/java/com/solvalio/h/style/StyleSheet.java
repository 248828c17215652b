/*
 * Builds the formatting model of one Word document from its settings, theme, styles and numbering
 * parts. The constructor runs in a fixed order: default tab stop from settings, then the theme,
 * then the document defaults and style definitions, then numbering. Styles are split by type and
 * each type is resolved so that a base style is built before the styles derived from it. The
 * results go into per-type maps keyed by style id, and a style flagged as default also becomes
 * that type's default. After construction the instance is read through its getters.
 */
package com.solvalio.h.style;

import com.solvalio.docx.model.ThemeResolver;
import com.solvalio.docx.model.WordDocument;
import com.solvalio.docx.style.DerivedParagraphStyle;
import com.solvalio.docx.style.NullParagraphFormat;
import com.solvalio.docx.style.Numbering;
import com.solvalio.docx.style.NumberingInstance;
import com.solvalio.docx.style.ParagraphAndRunProperties;
import com.solvalio.docx.style.ParagraphProperties;
import com.solvalio.docx.style.ParagraphStyleResolver;
import com.solvalio.docx.style.TabStop;
import com.solvalio.docx.style.TabStops;
import com.solvalio.docx.table.style.AllTableProperties;
import com.solvalio.docx.table.style.EmptyTableProperties;
import com.solvalio.docx.table.style.TableParagraphProperties;
import com.solvalio.layout.measure.TwipsMeasure;
import com.solvalio.runprops.DerivedRunProperties;
import com.solvalio.runprops.DocxRunProperties;
import com.solvalio.runprops.NullResolvedRunProperties;
import com.solvalio.runprops.RunProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.xwpf.usermodel.XWPFParts;
import org.apache.poi.xwpf.usermodel.XWPFTheme;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.drawingml.x2006.main.CTFontScheme;
import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocDefaults;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumbering;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPrDefault;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPrDefault;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSettings;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyles;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;

public class StyleSheet {
	/**
	 * Document-default paragraph and run properties; stays null when the document has no styles
	 * part, because loadDocDefaults is then never called.
	 */
	private StyleProperties defaultProps;

	public StyleProperties getDefaultProps() {
		return defaultProps;
	}

	/**
	 * Default tab interval of 720 in TwipsMeasure units, replaced in the constructor only when the
	 * settings part gives its own value.
	 */
	private TabStop tabStops = new TabStop(new TwipsMeasure(720));

	private Map<String, DerivedParagraphStyle> paragraphStyles = new HashMap<String, DerivedParagraphStyle>();
	/**
	 * These defaults are empty placeholders until a style flagged as default is visited; when
	 * several of one type are flagged, the last one visited wins.
	 */
	private ParagraphStyleResolver defaultParagraphStyle = NullParagraphFormat.EMPTY;

	private Map<String, DerivedRunProperties> characterStyles = new HashMap<String, DerivedRunProperties>();
	private RunProperties defaultCharacterStyle = NullResolvedRunProperties.EMPTY;

	private Map<String, TableParagraphProperties> tableStyles = new HashMap<String, TableParagraphProperties>();
	private AllTableProperties defaultTableStyle = EmptyTableProperties.INSTANCE;

	private ThemeResolver theme;
	/**
	 * Stays null when the document has no numbering part; getNumbering checks for that.
	 */
	private NumberingInstance[] numbering;

	/**
	 * Starts from empty CTPPr and CTRPr so that missing docDefaults, or a default without pPr or
	 * rPr, still yields a full StyleProperties with nothing set, never a null.
	 */
	private void loadDocDefaults(CTStyles styles) {
		CTDocDefaults defaults = styles.getDocDefaults();

		CTPPr ppr = CTPPr.Factory.newInstance();

		CTRPr rpr = CTRPr.Factory.newInstance();

		if (defaults != null) {
			CTPPrDefault ppdef = defaults.getPPrDefault();
			if (ppdef != null && ppdef.isSetPPr()) {
				ppr = defaults.getPPrDefault().getPPr();
			}

			CTRPrDefault rpdef = defaults.getRPrDefault();

			if (rpdef != null && rpdef.isSetRPr()) {
				rpr = rpdef.getRPr();
			}
		}

		defaultProps = new StyleProperties(new ParagraphProperties(ppr, theme), new DocxRunProperties(rpr, theme));
	}

	/**
	 * Only the enum values 1, 3 and 6 of the default attribute count; an absent attribute or any
	 * other value gives false.
	 */
	private static boolean isDefaultStyle(CTStyle style) {
		if (style.isSetDefault()) {
			switch (style.getDefault().intValue()) {
			case 1:
			case 3:
			case 6:
				return true;
			default:
				break;
			}
		}

		return false;
	}

	/**
	 * Sorts styles by type into a list in document order and an id map per type, skipping entries
	 * without a type or id; with a repeated id the map keeps the last entry. Character styles are
	 * registered first, then paragraph, then table styles, each type on its own, so a basedOn
	 * naming a style of another type finds no parent.
	 */
	private void loadStyles(CTStyles styles) throws XmlException {
		List<CTStyle> allParagraphStyles = new ArrayList<CTStyle>();

		Map<String, CTStyle> allParagraphStylesById = new HashMap<String, CTStyle>();

		List<CTStyle> allCharacterStyles = new ArrayList<CTStyle>();

		Map<String, CTStyle> allCharacterStylesById = new HashMap<String, CTStyle>();

		List<CTStyle> allTableStyles = new ArrayList<CTStyle>();
		Map<String, CTStyle> allTableStylesById = new HashMap<String, CTStyle>();

		for (CTStyle style : styles.getStyleList()) {
			if (style.getType() == null || style.getStyleId() == null) {
				continue;
			}

			switch (style.getType().intValue()) {
			case 1:
				// Paragraph style.
				allParagraphStyles.add(style);
				allParagraphStylesById.put(style.getStyleId(), style);

				break;
			case 2:
				// Character style.
				allCharacterStyles.add(style);
				allCharacterStylesById.put(style.getStyleId(), style);

				break;

			case 3:
				// Table style.
				allTableStyles.add(style);
				allTableStylesById.put(style.getStyleId(), style);
				break;

			default:
				// Other style types are ignored.
				break;
			}
		}

		// Each StyleLoader reads the same field map that its visitor writes into, which is how a
		// resolved base becomes visible to the styles derived from it.
		registerStyles(allCharacterStyles, allCharacterStylesById, new StyleLoader<>(NullResolvedRunProperties.EMPTY, characterStyles, new CharacterStyleLoader()));

		registerStyles(allParagraphStyles, allParagraphStylesById, new StyleLoader<>(NullParagraphFormat.EMPTY, paragraphStyles, new ParagraphStyleLoader()));

		registerStyles(allTableStyles, allTableStylesById, new StyleLoader<>(EmptyTableProperties.INSTANCE, tableStyles, new TableStyleLoader()));
	}

	/**
	 * A fresh completed set per style type; a style already resolved as another style's base is
	 * skipped when the loop reaches it, so each id is visited at most once, even when two entries
	 * share it.
	 */
	private <T> void registerStyles(List<CTStyle> styles, Map<String, CTStyle> stylesById, StyleLoader<T> parser) {

		Set<String> completed = new HashSet<String>();
		for (CTStyle style : styles) {
			parser.resolve(style, stylesById, completed);
		}
	}

	public StyleSheet(WordDocument document, CTStyles styles) {

		// The settings part may be missing; then the default tab stop is kept.
		CTSettings setting = document.getSettings() != null ? XWPFParts.getCTSettings(document.getSettings()) : null;

		if (setting != null && setting.isSetDefaultTabStop()) {
			tabStops = new TabStop(new TwipsMeasure(setting.getDefaultTabStop().getVal().intValue()));
			// Also handed to TabStops through a static call, so the value is not confined to this
			// instance.
			TabStops.setDefaultTabStop(tabStops);
		}

		XWPFTheme docTheme = document.getTheme();
		// The theme is built before any style because every property wrapper takes it. Without a
		// theme part an empty one stands in, whose theme fonts name no typeface.
		CTOfficeStyleSheet themeSheet;
		if (docTheme != null) {
			themeSheet = docTheme.getCTOfficeStyleSheet();
		} else {
			themeSheet = CTOfficeStyleSheet.Factory.newInstance();
			CTFontScheme fonts = themeSheet.addNewThemeElements().addNewFontScheme();
			fonts.addNewMajorFont().addNewLatin();
			fonts.addNewMinorFont().addNewLatin();
		}
		theme = new ThemeResolver(themeSheet);

		// Without a styles part the style maps stay empty, each type default stays at its empty
		// placeholder and defaultProps is never set.
		if (styles != null) {
			loadDocDefaults(styles);

			try {
				loadStyles(styles);
			} catch (XmlException e) {
				// Keep whatever styles were loaded before the failure.
			}
		}

		if (document.getNumbering() != null)
			loadNumbering(XWPFParts.getCTNumbering(document.getNumbering()));
	}

	/**
	 * Two passes: abstract definitions are first keyed by abstractNumId, a repeated id keeping the
	 * last, then each num is linked to its abstract definition by that id. A num whose abstract id
	 * has no definition is dropped, so the result may hold fewer entries than the part's num list.
	 */
	private void loadNumbering(CTNumbering numbering) {
		Map<Integer, Numbering> nums = new HashMap<Integer, Numbering>();
		for (CTAbstractNum style : numbering.getAbstractNumList()) {
			nums.put(style.getAbstractNumId().intValue(), new Numbering(style, theme));
		}

		List<NumberingInstance> numberingStyles = new ArrayList<NumberingInstance>();
		for (CTNum num : numbering.getNumList()) {
			if (nums.containsKey(num.getAbstractNumId().getVal().intValue())) {
				numberingStyles.add(new NumberingInstance(num.getNumId().intValue(), nums.get(num.getAbstractNumId().getVal().intValue())));
			}
		}

		// An empty array, not null, when no num entry could be linked; getNumbering then returns
		// null for every id.
		this.numbering = numberingStyles.toArray(new NumberingInstance[0]);
	}

	/**
	 * Returns the field itself, not a copy, so changes made through it affect this style sheet.
	 */
	public Map<String, DerivedParagraphStyle> getParagraphStyles() {
		return this.paragraphStyles;
	}

	public Map<String, DerivedRunProperties> getCharacterStyles() {
		return this.characterStyles;
	}

	public ThemeResolver getTheme() {
		return theme;
	}

	/**
	 * Ids with no matching numbering instance give null, as does a document without numbering.
	 */
	public NumberingInstance getNumbering(int numid) {
		if (numbering == null) {
			return null;
		}

		// Linear search returning the first instance with the id; with repeated numIds the one
		// listed earlier in the part wins.
		for (NumberingInstance instance : numbering) {
			if (instance.getNumId() == numid) {
				return instance;
			}
		}

		return null;
	}

	public TabStop getTabStops() {
		return tabStops;
	}

	public ParagraphStyleResolver getDefaultParagraphStyle() {
		return defaultParagraphStyle;
	}

	public RunProperties getDefaultCharacterStyle() {
		return defaultCharacterStyle;
	}

	/**
	 * Resolves one style type depth-first along basedOn, so its visitor always receives the
	 * already built parent, or defaultValue when there is none.
	 */
	private static class StyleLoader<T> {

		private T defaultValue;
		private Map<String, ? extends T> styleMap;
		private StyleVisitor<T> visitor;

		public StyleLoader(T defaultStyle, Map<String, ? extends T> stylesMap, StyleVisitor<T> visitor) {
			defaultValue = defaultStyle;
			styleMap = stylesMap;
			this.visitor = visitor;
		}

		public void resolve(CTStyle style, Map<String, CTStyle> allStylesById, Set<String> completed) {
			if (completed.contains(style.getStyleId())) {
				/*
				 * Avoid a loop.
				 */
				return;
			}

			// Marked before the base is resolved, which stops a basedOn cycle. Example: A based on
			// B, B based on A. Resolving A marks A and recurses into B; B's base A is completed
			// but not yet in styleMap, so B gets defaultValue. Back in A, B is now in styleMap and
			// becomes A's parent.
			completed.add(style.getStyleId());

			/*
			 * Resolve the base style. Check if it exists in the resolved styles
			 * first.
			 */
			T parent = defaultValue;
			if (style.getBasedOn() != null) {
				String base = style.getBasedOn().getVal();
				// A base id unknown to this style type leaves parent at defaultValue.
				if (!styleMap.containsKey(base) && allStylesById.containsKey(base)) {
					/*
					 * The base style isn't resolved yet. Resolve it first.
					 */
					resolve(allStylesById.get(base), allStylesById, completed);
				}

				if (styleMap.containsKey(base)) {
					parent = styleMap.get(base);
				}
			}

			// Each visitor in this class stores its result under the style's id in the map this
			// loader reads, so later lookups of this id as a base succeed.
			visitor.visit(style, parent);
		}
	}

	/**
	 * Builds and records the resolved object for one style; the second argument is the resolved
	 * parent or the type's empty default, not necessarily a default style.
	 */
	private interface StyleVisitor<T> {
		public void visit(CTStyle style, T defaultStyle);
	}

	private class CharacterStyleLoader implements StyleVisitor<RunProperties> {
		@Override
		public void visit(CTStyle style, RunProperties defaultStyle) {
			// An absent rPr becomes an empty one, so DocxRunProperties always gets an object, one
			// with nothing set.
			CTRPr rPr = null;

			if (style.isSetRPr()) {
				rPr = style.getRPr();
			} else {
				rPr = CTRPr.Factory.newInstance();
			}

			DerivedRunProperties resolver = new DerivedRunProperties(style.getStyleId(), defaultStyle, new DocxRunProperties(rPr, theme));

			if (isDefaultStyle(style)) {
				defaultCharacterStyle = resolver;
			}

			characterStyles.put(style.getStyleId(), resolver);
		}
	}

	private class ParagraphStyleLoader implements StyleVisitor<ParagraphAndRunProperties> {
		@Override
		public void visit(CTStyle style, ParagraphAndRunProperties defaultStyle) {
			// Absent pPr or rPr is replaced by an empty element, as in the character loader.
			CTPPr pPr = null;

			if (style.isSetPPr()) {
				pPr = style.getPPr();
			} else {
				pPr = CTPPr.Factory.newInstance();
			}

			CTRPr rPr = null;

			if (style.isSetRPr()) {
				rPr = style.getRPr();
			} else {
				rPr = CTRPr.Factory.newInstance();
			}

			DerivedParagraphStyle resolver = new DerivedParagraphStyle(style.getStyleId(), defaultStyle, new ParagraphProperties(pPr, theme), new DocxRunProperties(rPr, theme));

			if (isDefaultStyle(style)) {
				defaultParagraphStyle = resolver;
			}

			paragraphStyles.put(style.getStyleId(), resolver);
		}
	}

	public Map<String, TableParagraphProperties> getTableStyles() {
		return tableStyles;
	}

	public AllTableProperties getDefaultTableStyle() {
		return defaultTableStyle;
	}

	private class TableStyleLoader implements StyleVisitor<AllTableProperties> {
		@Override
		public void visit(CTStyle style, AllTableProperties defaultStyle) {
			// Each of the five property groups falls back to an empty element when unset, so
			// TableParagraphProperties always receives non-null parts.
			CTTblPrBase tblPr = null;

			if (style.isSetTblPr()) {
				tblPr = style.getTblPr();
			} else {
				tblPr = CTTblPrBase.Factory.newInstance();
			}

			CTTrPr trPr = null;
			if (style.isSetTrPr()) {
				trPr = style.getTrPr();
			} else {
				trPr = CTTrPr.Factory.newInstance();
			}

			CTTcPr tcPr = null;
			if (style.isSetTcPr()) {
				tcPr = style.getTcPr();
			} else {
				tcPr = CTTcPr.Factory.newInstance();
			}

			CTPPr pPr = null;
			if (style.isSetPPr()) {
				pPr = style.getPPr();
			} else {
				pPr = CTPPr.Factory.newInstance();
			}

			CTRPr rPr = null;
			if (style.isSetRPr()) {
				rPr = style.getRPr();
			} else {
				rPr = CTRPr.Factory.newInstance();
			}

			TableParagraphProperties resolver = new TableParagraphProperties(style.getStyleId(), defaultStyle, tblPr, trPr, tcPr, new ParagraphProperties(pPr, theme), new DocxRunProperties(rPr, theme));

			if (isDefaultStyle(style)) {
				defaultTableStyle = resolver;
			}

			tableStyles.put(style.getStyleId(), resolver);
		}
	}

}
