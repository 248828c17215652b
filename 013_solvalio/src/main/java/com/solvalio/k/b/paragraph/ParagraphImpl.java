/*
 * Builds a layout paragraph from a WordprocessingML paragraph element and answers the layout
 * engine's questions about spacing, indents, alignment, numbering and text. The constructor
 * resolves the paragraph style and direct properties, then the list id and level, and merges them
 * into one ParagraphFormat. It then walks the XML children so that runs, hyperlinks, bookmarks,
 * smart tags, content controls and simple fields become RunParser entries. TokenLineBuilder turns
 * those parsers into the RunSequence lines exposed by getLines and getText. Most getters read the
 * merged format and fall back to fixed defaults; replaceText rewrites the first parser and
 * rebuilds the lines.
 */
package com.solvalio.k.b.paragraph;

import com.solvalio.layout3.Region;
import com.solvalio.doc.api.Alignment;
import com.solvalio.doc.api.Borders;
import com.solvalio.doc.api.FrameLayout;
import com.solvalio.doc.api.LayoutNode;
import com.solvalio.doc.api.LayoutOwner;
import com.solvalio.doc.api.ListLabel;
import com.solvalio.k.attributes.Reference;
import com.solvalio.docx.parts.Background;
import com.solvalio.layout3.document.elements.ElementStack;
import com.solvalio.doc.docx.format.DocumentContext;
import com.solvalio.doc.docx.format.context.StyleContext;
import com.solvalio.doc.docx.format.paragraph.DirectParagraphProperties;
import com.solvalio.doc.docx.format.paragraph.LayoutSettings;
import com.solvalio.doc.docx.format.paragraph.MarkRunStyle;
import com.solvalio.doc.docx.format.paragraph.NumberingDefinition;
import com.solvalio.doc.docx.format.paragraph.NumberingLevel;
import com.solvalio.doc.docx.format.paragraph.ParagraphContext;
import com.solvalio.doc.docx.format.paragraph.ParagraphDefaults;
import com.solvalio.doc.docx.format.paragraph.ParagraphFormat;
import com.solvalio.doc.docx.format.paragraph.ParagraphProperties;
import com.solvalio.doc.docx.format.paragraph.ParagraphStyle;
import com.solvalio.doc.docx.format.paragraph.TabStop;
import com.solvalio.k.b.d.d.indent.IndentOperation;
import com.solvalio.doc.docx.format.style.Style;
import com.solvalio.docx.parts.options.BookmarkInfo;
import com.solvalio.docx.parts.options.NamedOption;
import com.solvalio.k.b.f.b.runs.FormField;
import com.solvalio.k.b.f.b.runs.ParagraphMark;
import com.solvalio.k.b.f.b.runs.SeparatorRun;
import com.solvalio.k.b.f.b.runs.SimpleRun;
import com.solvalio.docx.parts.MissingPictureException;
import com.solvalio.doc.units.Dimension2;
import com.solvalio.doc.units.LineSpacing;
import com.solvalio.doc.units.LinesValue;
import com.solvalio.doc.units.Measure;
import com.solvalio.doc.units.TwipsValue;
import com.solvalio.layout.LayoutException;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.layout3.ParagraphLayout;
import com.solvalio.word.layout.OoxmlUtils;
import com.solvalio.word.WordException;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;

import java.awt.Color;
import java.math.BigInteger;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSmartTagRun;

public class ParagraphImpl implements LayoutOwner {
	/**
	 * Parsers in document order, filled by the child handlers; they are the input to
	 * TokenLineBuilder and the source of the first line's font size.
	 */
	private List<RunParser> lines;
	/**
	 * Lines derived from the parsers; replaceText rebuilds them so they stay in step with the
	 * parsers.
	 */
	private List<RunSequence> items;
	private List<Reference> prefixItems = new ArrayList<Reference>();
	private List<Reference> suffixItems = new ArrayList<Reference>();

	private ParagraphFormat props;
	private Background document;
	private NumberingLabel numbering;
	private Bookmark markRun;
	private boolean hasSectionBreak = false;
	/**
	 * Stays -1 when neither the direct properties nor the style give a list id.
	 */
	private int numId = -1;

	public ParagraphImpl(Background page, Region settings, CTP para, StyleContext inheritedTextStyle, boolean hideContent)
			throws WordException {
		this.document = page;
		DocumentContext dc = page.getDocumentContext();
		ElementStack es = page.getLayoutContext().getElementStack();

		ParagraphStyle paraStyle = resolveStyle(para, dc);
		ParagraphProperties directProps = resolveParaProps(para, dc);

		numId = resolveNumId(paraStyle, directProps, dc);

		NumberingLevel numbering = resolveNumbering(paraStyle, directProps, dc);

		// The numbering level's paragraph properties feed into the merged format, with an empty
		// set used when the paragraph is not in a list.
		props = buildProps(dc, inheritedTextStyle, paraStyle, numbering, directProps);

		// Runs are collected before TokenLineBuilder is called, because buildLines needs the
		// complete parser list.
		collectRuns(para, dc, paraStyle, hideContent, inheritedTextStyle);

		this.numbering = createNumberingInfo(numbering, dc, paraStyle, directProps.getRunStyle());

		markRun = createMarkRun(dc, paraStyle, directProps.getRunStyle());

		items = TokenLineBuilder.buildLines(lines, es, this);

		// In WordprocessingML, a sectPr inside the paragraph properties ends a section at this
		// paragraph.
		CTPPr pPr = para.getPPr();
		if (pPr != null && pPr.getSectPr() != null) {
			hasSectionBreak = true;
		}
	}

	/**
	 * A direct id wins over the style's. Example: direct null and style 3 gives 3; both null gives
	 * -1.
	 */
	private static int resolveNumId(ParagraphStyle paraStyle, ParagraphProperties directProps, DocumentContext dc) {
		BigInteger bi = directProps.getNumId();
		if (bi == null) {
			bi = paraStyle.getNumId();
		}
		if (bi != null) {
			return bi.intValue();
		}
		return -1;
	}

	private static ParagraphFormat buildProps(DocumentContext dc, StyleContext inheritedTextStyle,
			ParagraphStyle paraStyle, NumberingLevel numbering, ParagraphProperties directProps) {
		ParagraphProperties numP = ParagraphDefaults.EMPTY;
		if (numbering != null) {
			numP = numbering.getParagraphProperties();
		}
		return new ParagraphFormat(dc, inheritedTextStyle, paraStyle, numP, directProps);
	}

	/**
	 * Without a direct numId, the style's id is paired with the style's level. With a direct
	 * numId, a direct level is also required, so a direct id without a level gives null. Example:
	 * no direct id, style id 2 at level 1 returns level 1 of definition 2.
	 */
	private static NumberingLevel resolveNumbering(ParagraphStyle paraStyle, ParagraphProperties directProps,
			DocumentContext dc) {
		BigInteger bi;
		Integer numIlvl;
		bi = directProps.getNumId();
		numIlvl = directProps.getNumLevel();

		if (bi == null) {
			bi = paraStyle.getNumId();

			if (bi != null) {
				NumberingDefinition listStyle = dc.getNumbering(bi.intValue());
				if (listStyle != null) {
					return listStyle.getLevel(paraStyle.getNumLevel());
				}
			}
		}

		if (bi != null && numIlvl != null) {
			NumberingDefinition listStyle = dc.getNumbering(bi.intValue());
			if (listStyle != null) {
				return listStyle.getLevel(numIlvl.intValue());
			}
		}

		return null;
	}

	/**
	 * Without a pPr, the shared empty defaults are returned, so the result is never null.
	 */
	private static ParagraphProperties resolveParaProps(CTP para, DocumentContext dc) {
		CTPPr pPr = para.getPPr();
		ParagraphProperties paraProps = ParagraphDefaults.EMPTY;

		if (pPr != null) {
			paraProps = new DirectParagraphProperties(pPr, dc.getStyleResolver());
		}
		return paraProps;
	}

	/**
	 * Falls back to the document's default paragraph style when pPr or pStyle is absent, or when
	 * the id names no known style.
	 */
	private static ParagraphStyle resolveStyle(CTP para, DocumentContext dc) {
		ParagraphStyle paraStyle = dc.getDefaultParagraphStyle();

		if (para.isSetPPr()) {
			CTPPr pPr = para.getPPr();
			if (pPr.isSetPStyle()) {
				String id = pPr.getPStyle().getVal();

				Map<String, ParagraphStyle> styles = dc.getParagraphStyles();
				if (styles.containsKey(id)) {
					paraStyle = styles.get(id);
				}
			}
		}
		return paraStyle;
	}

	/**
	 * A null run style is replaced by one built from an empty paragraph-mark run-properties
	 * element, so the Bookmark always receives a style.
	 */
	private Bookmark createMarkRun(DocumentContext dc, ParagraphContext pc, Style paraStyle) throws WordException {
		if (paraStyle == null) {
			paraStyle = new MarkRunStyle(CTParaRPr.Factory.newInstance(), dc.getStyleResolver());
		}

		return new Bookmark(dc, pc, paraStyle, this);
	}

	/**
	 * Returns null for a paragraph outside a list; hasNumbering and getListLabel treat that as no
	 * numbering.
	 */
	private NumberingLabel createNumberingInfo(NumberingLevel numbering, DocumentContext dc, ParagraphContext pc,
			Style paraStyle) throws WordException {
		if (numbering != null) {
			return new NumberingLabel(dc, numbering, pc, paraStyle, this);
		}
		return null;
	}

	private void collectRuns(CTP para, DocumentContext dc, ParagraphContext pc, boolean hideContent,
			StyleContext inheritedTextStyle) throws WordException {
		lines = new ArrayList<RunParser>();

		ParagraphChildHandler ph = new ParagraphChildHandler(dc, pc, inheritedTextStyle, hideContent);
		forEachChild(para, ph);

		// Bookmarks still pending after the walk go to the last parser as trailing bookmarks, or
		// to suffixItems when no parser was created.
		if (!ph.bookmarks.isEmpty()) {
			if (!lines.isEmpty()) {
				RunParser lastRun = lines.get(lines.size() - 1);
				lastRun.addTrailingBookmarks(ph.bookmarks);
			} else {
				suffixItems.addAll(ph.bookmarks);
			}
		}
	}

	private static interface XmlChildVisitor {
		public void visit(XmlObject xo, QName qname) throws WordException;
	}

	/**
	 * Each child element reached by OoxmlUtils.walk is passed to the visitor together with its
	 * qualified name.
	 */
	private static void forEachChild(XmlObject para, XmlChildVisitor visitor) throws WordException {
		OoxmlUtils.walk(para, c -> visitor.visit(c.getObject(), c.getName()));
	}

	/**
	 * The handler shares the caller's pending bookmark list. Bookmarks seen before the link can
	 * attach to a run inside it, and bookmarks left inside it can attach to a later run.
	 */
	private void collectHyperlink(CTHyperlink link, NamedOption link2, DocumentContext dc, ParagraphContext pc,
			List<BookmarkInfo> bookmarks) throws WordException {
		forEachChild(link, new HyperlinkChildHandler(dc, pc, link2, bookmarks));
	}

	/**
	 * Defaults to 240 twips, which is 12 points at 20 twips per point, when the merged run
	 * properties give no size.
	 */
	private Dimension2 resolveFontSize() {
		Dimension2 t = props.getRunProperties().getFontSize();
		return t != null ? t : new TwipsValue(240);
	}

	/**
	 * Order of precedence: a keep-with-next paragraph gets a fixed 14 points; then a value in
	 * lines, converted using the font size; then an absolute value; otherwise 0.
	 */
	@Override
	public float getSpaceBefore() {
		if (isKeepNext()) {
			return 14;
		}

		LinesValue a = props.getSpaceBeforeLines();
		if (a != null) {
			return a.toPoints(resolveFontSize());
		}

		Dimension2 sb = props.getSpaceBefore();
		if (sb != null) {
			return sb.getPoints();
		}

		return 0;
	}

	/**
	 * Follows the same order as getSpaceBefore, except that the fixed 14 points applies when
	 * keep-lines is set.
	 */
	@Override
	public float getSpaceAfter() {
		if (isKeepLines()) {
			return 14;
		}

		LinesValue a = props.getSpaceAfterLines();
		if (a != null) {
			return a.toPoints(resolveFontSize());
		}

		Dimension2 sb = props.getSpaceAfter();
		if (sb != null) {
			return sb.getPoints();
		}

		return 0;
	}

	@Override
	public boolean isKeepNext() {
		Boolean sb = props.getKeepNext();
		if (sb != null) {
			return sb.booleanValue();
		}
		return false;
	}

	@Override
	public boolean isKeepLines() {
		Boolean sb = props.getKeepLines();
		if (sb != null) {
			return sb.booleanValue();
		}
		return false;
	}

	@Override
	public float adjustLineHeight(float height) {
		LineSpacing lineSpacing;
		lineSpacing = props.getLineSpacing();

		// Without a spacing setting, the measured height is returned unchanged.
		if (lineSpacing == null) {
			return height;
		}

		String lineRule = props.getLineRule();

		if (lineRule != null) {
			lineRule = lineRule.toLowerCase();
			float exactHeight;

			// Rules are matched by lower-cased prefix, so "exact" and "atLeast" are both caught.
			// An exact value of 0 keeps the measured height.
			if (lineRule.startsWith("exact")) { //$NON-NLS-1$
				exactHeight = lineSpacing.getValue().getPoints();
				if (exactHeight == 0) {
					return height;
				}
				return exactHeight;
			}

			if (lineRule.startsWith("at")) { //$NON-NLS-1$
				// min line height
				return Math.max(lineSpacing.getValue().getPoints(), height);
			}
		}
		// An auto rule or a missing rule scales the height by the spacing factor, after converting
		// points to twips; for example, 12 points becomes 240.
		return lineSpacing.getFactor().apply(new TwipsValue(height * 20));
	}

	/**
	 * Uses the first parser's font size, or the paragraph font size when there are no runs; the
	 * result feeds the first-line indent operation.
	 */
	private float getFirstLineHeight() {
		if (!lines.isEmpty()) {
			return lines.get(0).getFontSize().getPoints();
		}
		return resolveFontSize().getPoints();
	}

	/**
	 * The operation derives the first-line position from the left indent and the first-line
	 * height; without it, the first line starts at the left indent.
	 */
	@Override
	public float getFirstLineIndent() {
		IndentOperation fr = props.getFirstLineIndent();

		if (fr != null) {
			return fr.apply(getLeftIndent(), getFirstLineHeight());
		}

		return getLeftIndent();
	}

	/**
	 * Indents given in characters take precedence and are resolved against the paragraph font
	 * size; then an absolute value is used; with neither, the result is 0.
	 */
	@Override
	public float getRightIndent() {
		Measure rightIndent = props.getRightIndentChars();
		if (rightIndent != null) {
			return rightIndent.resolve(resolveFontSize()).getPoints();
		}

		Dimension2 i = props.getRightIndent();
		if (i != null) {
			return i.getPoints();
		}
		return 0;
	}

	/**
	 * Same precedence as the right indent: characters first, then the absolute value, then 0.
	 */
	@Override
	public float getLeftIndent() {
		Measure a = props.getLeftIndentChars();
		if (a != null) {
			return a.resolve(resolveFontSize()).getPoints();
		}

		Dimension2 i = props.getLeftIndent();
		if (i != null) {
			return i.getPoints();
		}

		return 0;
	}

	@Override
	public LayoutSettings getTabStops() {
		// A fresh, empty set is used when the format defines no tab stops.
		LayoutSettings itx = props.getTabStops();
		if (itx == null) {
			itx = new LayoutSettings();
		}

		// if first line indents to left of first tabstop, create a left
		// tabstop there
		float fi = getFirstLineIndent();
		float leftIndent = getLeftIndent();

		// Example: a left indent of 36 and a first-line result of 18 add a stop at 36; equal
		// values add none.
		if (fi < leftIndent) {
			itx.addTabStop(new TabStop(leftIndent));
		}

		return itx;
	}

	@Override
	public Flowable createRenderer() throws LayoutException, com.solvalio.layout.line.LayoutException {
		return new ParagraphLayout(this);
	}

	/**
	 * A missing alignment defaults to LEFT.
	 */
	@Override
	public Alignment getAlignment() {
		Alignment ico = props.getAlignment();
		if (ico == null) {
			return Alignment.LEFT;
		}
		return ico;
	}

	@Override
	public boolean isWidowControl() {
		Boolean wc = props.getWidowControl();

		if (wc != null) {
			return wc.booleanValue();
		}
		return false;
	}

	@Override
	public String getStyleName() {
		return props.getStyleName();
	}

	@Override
	public boolean isContextualSpacing() {
		Boolean cSpacing = props.getContextualSpacing();
		if (cSpacing != null) {
			return cSpacing.booleanValue();
		}

		return false;
	}

	@Override
	public List<? extends LayoutNode> getLines() {
		return items;
	}

	/**
	 * Asks only the last built line; with no lines the answer is false.
	 */
	@Override
	public boolean endsWithBreak() {
		if (!items.isEmpty()) {
			return items.get(items.size() - 1).hasTextContent();
		}
		return false;
	}

	@Override
	public boolean hasNumbering() {
		if (numbering != null) {
			return true;
		}
		return false;
	}

	@Override
	public ListLabel getListLabel() {
		if (numbering != null) {
			return numbering.getLabel();
		}

		return null;
	}

	@Override
	public AttributedString getAttributedText() throws WordException {
		// Builds a new paragraph-mark run from the mark run on every call.
		return new ParagraphMark(markRun).getAttributedString();
	}

	@Override
	public Bookmark getMarkRun() {
		return markRun;
	}

	@Override
	public void addSuffixItems(List<Reference> items2) {
		this.suffixItems.addAll(items2);
	}

	@Override
	public void addPrefixItems(List<Reference> items2) {
		this.prefixItems.addAll(items2);
	}

	public Background getDocument() {
		return document;
	}

	@Override
	public boolean hasSectionBreak() {
		return hasSectionBreak;
	}

	@Override
	public Color getTextColor() {
		Color tc = props.getTextColor();
		if (tc == null) {
			tc = Color.BLACK;
		}

		return tc;
	}

	@Override
	public String getText() {
		// Concatenates each line's text in order; with no lines, the result is an empty string.
		StringBuilder text = new StringBuilder();

		for (RunSequence line : items) {
			line.appendTo(text);
		}

		return text.toString();
	}

	@Override
	public Borders getSpacingRule() {
		return props.getSpacingRule();
	}

	@Override
	public int getNumIdValue() {
		return numId;
	}

	@Override
	public FrameLayout getBorder() {
		return props.getBorder();
	}

	/**
	 * Unlike the other flags here, a missing allow-split setting defaults to true.
	 */
	@Override
	public boolean isAllowSplit() {
		Boolean allowSplit = props.getAllowSplit();
		if (allowSplit != null) {
			return allowSplit.booleanValue();
		}
		return true;
	}

	/**
	 * Sets the given text on the first run and rebuilds the lines.
	 */
	public void replaceText(String replacement) throws WordException {
		// With no parsers, nothing changes and the lines are not rebuilt.
		if (!lines.isEmpty()) {
			RunParser first = lines.get(0);
			first.setText(replacement);

			// A rebuild is needed because the lines were derived from the parsers, and they would
			// otherwise still show the old text.
			items = TokenLineBuilder.buildLines(lines, document.getLayoutContext().getElementStack(), this);
		}
	}

	@Override
	public void appendText(StringBuilder styledText) {
	}

	@Override
	public boolean isKeepTogether() {
		Boolean c = props.getKeepTogether();
		if (c == null) {
			return false;
		}

		return c.booleanValue();
	}

	public XWPFPictureData getPicture(String picId) throws MissingPictureException {
		return document.getPicture(picId);
	}

	/**
	 * Visits paragraph children in order and appends parsers for runs and fields to the parser
	 * list. Bookmarks are buffered until a later run or field claims them, and prefix carries a
	 * content control's text into the next run.
	 */
	private class ParagraphChildHandler implements XmlChildVisitor {
		DocumentContext dc;
		boolean hideContent;
		StyleContext inheritedTextStyle;
		ParagraphContext pc;
		List<BookmarkInfo> bookmarks = new ArrayList<BookmarkInfo>();
		String prefix;

		ParagraphChildHandler(DocumentContext dc, ParagraphContext pc, StyleContext inheritedTextStyle,
				boolean hideContent) {
			this.dc = dc;
			this.pc = pc;
			this.hideContent = hideContent;
			this.inheritedTextStyle = inheritedTextStyle;
		}

		@Override
		public void visit(XmlObject xo, QName qname) throws WordException {
			if (xo instanceof CTR) {
				RunParser runParser = new RunParser(dc, ParagraphImpl.this, (CTR) xo, pc, hideContent,
						inheritedTextStyle);
				// Pending content-control text replaces this run's text and is then consumed, so
				// only the first run after the control's properties receives it.
				if (prefix != null) {
					runParser.setText(prefix);
					prefix = null;
				}
				// A multi-segment run is split, and all the groups are appended; runParser then
				// refers to the last group, which decides whether pending bookmarks attach.
				if (runParser.isSegmented() && runParser.segments.size() > 1) {
					// a run with several segments is split into separate parsers
					List<RunParser> subs = runParser.splitIntoGroups();
					runParser = subs.get(subs.size() - 1);
					lines.addAll(subs);
				} else {
					lines.add(runParser);
				}

				// When the run is segmented, bookmarks stay buffered for a later run.
				if (!bookmarks.isEmpty() && !runParser.isSegmented()) {
					runParser.addBookmarks(bookmarks);
					bookmarks.clear();
				}
			} else if (xo instanceof CTHyperlink) {
				CTHyperlink link = (CTHyperlink) xo;

				NamedOption link2 = null;

				// An internal anchor takes priority over a relationship id. The flag is true for
				// an anchor and false for a URL looked up through the relationship.
				if (link.isSetAnchor()) {
					String anchor = link.getAnchor();
					link2 = new NamedOption(anchor, true);
				} else if (link.isSetId()) {
					XWPFHyperlink xwpfLink = document.getHyperlink(link.getId());

					if (xwpfLink != null) {
						link2 = new NamedOption(xwpfLink.getURL(), false);
					}
				}

				// A link with no resolvable target is skipped entirely, together with its runs and
				// any bookmarks inside it.
				if (link2 == null) {
					return;
				}

				collectHyperlink(link, link2, dc, pc, bookmarks);
			} else if (xo instanceof CTBookmark) {
				CTBookmark bm = (CTBookmark) xo;
				bookmarks.add(new BookmarkInfo(bm));
			} else if (xo instanceof CTSmartTagRun) {
				forEachChild(xo, this);

			} else if (xo instanceof CTSdtRun) {
				CTSdtRun sdtRun = (CTSdtRun) xo;
				CTSdtPr sdtPr = sdtRun.getSdtPr();

				// Resetting before reading stops text from an earlier control from reaching a run
				// of this one.
				prefix = null;
				if (sdtPr != null) {
					prefix = OoxmlUtils.getContentText(sdtPr, document);
				}

				forEachChild(sdtRun.getSdtContent(), this);
			}
			else if(xo instanceof CTSimpleField) {
				// A field with an instruction becomes parsers in this order: a form-field marker,
				// the instruction text, an empty content run, the field's own child runs, then a
				// separator. A field without an instruction is ignored, children included.
				CTSimpleField fi = (CTSimpleField) xo;
				String instr = fi.getInstr();
				if(instr != null) {
					FormField f = new FormField(null, null);
					RunParser runParser = new RunParser(dc, ParagraphImpl.this, pc, f, inheritedTextStyle);
					lines.add(runParser);
					
					// Pending bookmarks attach to the form-field marker, which is the first parser
					// of the sequence.
					if (!bookmarks.isEmpty()) {
						runParser.addBookmarks(bookmarks);
						bookmarks.clear();
					}
					
					RunParser fieldParser = new RunParser(dc, ParagraphImpl.this, pc, instr, inheritedTextStyle);
					lines.add(fieldParser);
					
					RunParser contentParser = new RunParser(dc, ParagraphImpl.this, pc, new SimpleRun(), inheritedTextStyle);
					lines.add(contentParser);
					
					forEachChild(fi, this);
					
					RunParser sep = new RunParser(dc, ParagraphImpl.this, pc, new SeparatorRun(), inheritedTextStyle);
					lines.add(sep);
				}
			}
		}
	}

	/**
	 * Inside a link, only runs and bookmarks are handled. Its runs use the document's default text
	 * style, never hide content and carry the link target.
	 */
	private class HyperlinkChildHandler implements XmlChildVisitor {
		DocumentContext dc;
		ParagraphContext pc;
		List<BookmarkInfo> bookmarks;
		NamedOption link2;

		HyperlinkChildHandler(DocumentContext dc, ParagraphContext pc, NamedOption link2, List<BookmarkInfo> bookmarks) {
			this.dc = dc;
			this.pc = pc;
			this.link2 = link2;
			this.bookmarks = bookmarks;
		}

		@Override
		public void visit(XmlObject child, QName qname) throws WordException {
			if (child instanceof CTR) {
				RunParser lc = new RunParser(dc, ParagraphImpl.this, (CTR) child, pc, false, dc.getDefaultTextStyle());
				lines.add(lc);
				lc.setHyperlink(link2);

				if (!bookmarks.isEmpty()) {
					lc.addBookmarks(bookmarks);
					bookmarks.clear();
				}
			} else if (child instanceof CTBookmark) {
				CTBookmark bm = (CTBookmark) child;
				bookmarks.add(new BookmarkInfo(bm));
			}
		}
	}
}
