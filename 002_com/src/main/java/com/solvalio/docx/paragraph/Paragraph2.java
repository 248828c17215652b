/*
 * Builds one paragraph for layout from a WordprocessingML paragraph element. The constructor picks
 * the paragraph style and gathers runs and bookmarks by walking the XML children in document
 * order. It then resolves a numbering level and merges style, numbering, direct and table
 * formatting into one CompositeParagraphFormat before splitting the runs into lines. The getters
 * answer layout questions such as spacing, indents, line height, tab stops and alignment from that
 * merged format, falling back to fixed defaults when a value is unset. Bookmarks found between
 * runs are attached to the next run; leftover ones go to the last run or the trailing annotation
 * list.
 */
package com.solvalio.docx.paragraph;

import com.solvalio.docx.field.FieldStack;
import com.solvalio.docx.layout.indent.IndentOperation;
import com.solvalio.docx.model.DocumentContext;
import com.solvalio.docx.model.WordDocument.MissingRelationException;
import com.solvalio.docx.style.CompositeParagraphFormat;
import com.solvalio.docx.style.NullStyle;
import com.solvalio.docx.style.NumberingInstance;
import com.solvalio.docx.style.NumberingLevel;
import com.solvalio.docx.style.ParagraphAndRunProperties;
import com.solvalio.docx.style.ParagraphFormat;
import com.solvalio.docx.style.ParagraphProperties;
import com.solvalio.docx.style.ParagraphStyleResolver;
import com.solvalio.runprops.RunProperties;
import com.solvalio.docx.style.TabStop;
import com.solvalio.docx.style.TabStops;
import com.solvalio.docx.style.ParagraphMarkRunProperties;
import com.solvalio.docx.table.style.AllTableProperties;
import com.solvalio.h.bookmark.Bookmark;
import com.solvalio.h.bookmark.NamedFlag;
import com.solvalio.docx.layout.Alignment;
import com.solvalio.doc.text.AttributedText;
import com.solvalio.format.content.ChunkSource;
import com.solvalio.doc.text.FontMetrics2;
import com.solvalio.layout.render.content.item.ContentNode;
import com.solvalio.h.style.StyleSheet;
import com.solvalio.layout.BlockVisitor;
import com.solvalio.layout.attr.SectionItem;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.MeasurePair;
import com.solvalio.layout.measure.Proportional;
import com.solvalio.layout.measure.Scalable;
import com.solvalio.layout.measure.TwipsMeasure;
import com.solvalio.layout.text.inline.ParagraphMarkRun;
import com.solvalio.layout2.Flowable;
import com.solvalio.layout2.TextFlow;
import com.solvalio.pdf.PDFException;
import com.solvalio.paging.LayoutException;

import java.awt.font.FontRenderContext;
import java.math.BigInteger;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSmartTagRun;

public class Paragraph2 implements  FontMetrics2
{
	/**
	 * Filled once at the end of the constructor by LineParser; endsWithPageBreak reads its last
	 * entry.
	 */
	private List<Line> lines;
	private CompositeParagraphFormat properties;
	private List<RunElement> runs;
	private ListLabel numbering;
	private FontField runFormat;
	private DocumentContext document;
	/**
	 * Starts empty and is only appended to, by setPositions.
	 */
	private List<SectionItem> leadingAnnotations = new ArrayList<SectionItem>();
	/**
	 * Receives bookmarks left over when the paragraph has no runs, plus anything passed to
	 * setLines.
	 */
	private List<SectionItem> trailingAnnotations = new ArrayList<SectionItem>();
	
	public Paragraph2(
		DocumentContext document,
		CTP paragraph,
		AllTableProperties tableStyles)
	{
		this.document = document;
		StyleSheet styles = document.getStyles();
		FieldStack fields = document.getParsingContext().getTableContext();
		ParagraphStyleResolver props = resolveParagraphStyle(paragraph, styles);
		// Runs are collected with the style resolver only; the direct paragraph properties are
		// read afterwards and are not passed to run creation here.
		collectRuns(paragraph, styles, props);
		ParagraphFormat baseFormat = createParagraphProperties(paragraph, styles);
		// Numbering depends on both the style and the direct properties, so it is resolved after
		// both and before the composite format, which takes the level's paragraph format as one of
		// its layers.
		NumberingLevel lvl = findNumberingLevel(props, baseFormat, styles);
		properties = createProperties(styles, tableStyles, props, lvl, baseFormat);
		numbering = createNumbering(lvl, styles, props, baseFormat.getRunFormat());
		runFormat = createRunFormat(styles, props, baseFormat.getRunFormat());
		// Line parsing comes last, after properties, numbering and runFormat have been assigned on
		// the object it receives as this.
		lines = LineParser.parseLines(runs, fields, this);
	}

	
	
	private static CompositeParagraphFormat createProperties(
		StyleSheet styles,
		AllTableProperties tableStyles,
		ParagraphStyleResolver style,
		NumberingLevel lvl,
		ParagraphFormat basePr)
	{
		// Without a numbering level the numbering layer is NullStyle.INSTANCE, the same empty
		// format used when the paragraph has no pPr.
		ParagraphFormat lvlFormat = NullStyle.INSTANCE;
		if (lvl != null)
			lvlFormat = lvl.getParagraphFormat();
		return new CompositeParagraphFormat(styles, tableStyles, style, lvlFormat, basePr);
	}



	private static NumberingLevel findNumberingLevel(
		ParagraphStyleResolver props,
		ParagraphFormat basePr,
		StyleSheet styles)
	{
		
		// Direct numId and ilvl take priority; for example, numId 3 with ilvl 1 yields level 1 of
		// numbering instance 3, while a direct numId with no ilvl yields null.
		BigInteger numId = basePr.getNumId();
		Integer numLevel = basePr.getNumLevel();

		// without a direct numId, the paragraph style's numbering is used
		if (numId == null) {
			// If the style's numId names an instance, the style resolves the level itself. If it
			// names none, the lookup below runs with the style's numId and the direct ilvl, giving
			// null when no ilvl is set.
			numId = props.getNumId();
			if (numId != null) {
				NumberingInstance numbering = styles.getNumbering(numId.intValue());
				if (numbering != null) {
					return props.resolve(numbering);
				}
			}
		}
		
		NumberingLevel lvl = null;
		if (numId != null && numLevel != null) {
			NumberingInstance numbering = styles.getNumbering(numId.intValue());
			if (numbering != null) {
				lvl = numbering.getLevelByIlvl(numLevel);
			}
		}
		
		return lvl;
	}



	/**
	 * Returns NullStyle.INSTANCE when the paragraph has no pPr, so callers never receive null.
	 */
	private static ParagraphFormat createParagraphProperties(CTP paragraph, StyleSheet styles)
	{
		CTPPr pPr = paragraph.getPPr();
		ParagraphFormat out = NullStyle.INSTANCE;
		if (pPr != null) {
			out = new ParagraphProperties(pPr, styles.getTheme());
		}
		return out;
	}



	private static ParagraphStyleResolver resolveParagraphStyle(CTP paragraph, StyleSheet styles)
	{
		// Stays on the stylesheet's default paragraph style when pPr or pStyle is absent or the id
		// is not a key in the paragraph style map.
		ParagraphStyleResolver out = styles.getDefaultParagraphStyle();
		if (paragraph.isSetPPr()) {
			CTPPr pPr = paragraph.getPPr();
			if (pPr.isSetPStyle()) {
				String id = pPr.getPStyle().getVal();
				Map<String, ? extends ParagraphStyleResolver> stylesMap = styles.getParagraphStyles();
				if (stylesMap.containsKey(id)) {
					out = stylesMap.get(id);
				}
			}
		}
		return out;
	}



	private FontField createRunFormat(
		StyleSheet styles,
		ParagraphAndRunProperties props,
		RunProperties paragraphRunFormat)
	{
		// A paragraph with no mark run properties gets an empty CTParaRPr wrapped with the theme,
		// so FontField always receives a non-null base format.
		if (paragraphRunFormat == null) {
			CTParaRPr runPr = CTParaRPr.Factory.newInstance();
			paragraphRunFormat = new ParagraphMarkRunProperties (runPr, styles.getTheme());
		}
		return new FontField(styles, props, paragraphRunFormat, this);
	}



	private ListLabel createNumbering(
		NumberingLevel level,
		StyleSheet styles,
		ParagraphAndRunProperties props,
		RunProperties baseLevelFormat)
	{
		// Null when no numbering level was found; hasNumbering and getNumberingLabel test for that
		// null.
		if (level != null) {
			return new ListLabel(styles, level, props, baseLevelFormat, this);
		}
		return null;
	}



	private void collectRuns(CTP paragraph, StyleSheet styles, ParagraphAndRunProperties props)
	{
		runs = new ArrayList<RunElement>();

		ContentCollector collector = new ContentCollector(styles, props);
		Paragraph2.forEachChild(paragraph, collector);
		// Bookmarks still pending after the last child have no following run, so they go to the
		// tail of the last run, or to trailingAnnotations when there are no runs at all.
		if (!collector.bookmarks.isEmpty()) {
			if (!runs.isEmpty())
				runs.get(runs.size()-1).addTailItems(collector.bookmarks);
			else
				trailingAnnotations.addAll(collector.bookmarks);
		}
	}
	
	private static interface ChildVisitor
	{
		public void visit(XmlObject child, QName tag);
	}
	
	/**
	 * Visits only direct children, in document order; deeper content is reached only when a
	 * visitor recurses. The cursor is disposed in finally even if the visitor throws.
	 */
	private static void forEachChild(XmlObject parent, ChildVisitor visitor)
	{
		XmlCursor cursor = parent.newCursor();
		try {
		if (cursor.toFirstChild()) {
			do {
				XmlObject child = cursor.getObject();
				QName tag = cursor.getName();
				 visitor.visit(child, tag);
			} while (cursor.toNextSibling());
		}
		} finally {
			cursor.dispose();
		}
	}

	private class ContentCollector
		implements ChildVisitor
	{
		StyleSheet styles;
		ParagraphAndRunProperties props;
		/**
		 * Bookmarks seen since the last run; each new run takes them as head items and the list is
		 * cleared, so each bookmark lands on exactly one run.
		 */
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		
		ContentCollector(StyleSheet styles, ParagraphAndRunProperties props)
		{
			this.styles = styles;
			this.props = props;
		}

		@Override
		public void visit(XmlObject child, QName tag)
		{
			// Children other than runs, hyperlinks, bookmarks and smart tags are skipped.
			if (child instanceof CTR) {
				CTR r = (CTR) child;
				RunElement run = new RunElement(styles, Paragraph2.this, r, props);
				runs.add(run);
				if (!bookmarks.isEmpty()) {
					run.addHeadItems(bookmarks);
					bookmarks.clear();
				}
			} else if (child instanceof CTHyperlink) {
				CTHyperlink link = (CTHyperlink) child;
				NamedFlag linkFlag = null;
				// An anchor gives an internal target with flag true and is checked first;
				// otherwise the relationship id is looked up for an external URL with flag false.
				if (link.isSetAnchor()) {
					String anchor = link.getAnchor();
					linkFlag = new NamedFlag(anchor, true);
				} else if (link.isSetId()) {
					XWPFHyperlink rel = document.getHyperlink(link.getId());
					if (rel != null) {
						linkFlag = new NamedFlag(rel.getURL(), false);
					}
				}
				
				// A hyperlink with neither target, or whose relationship is not found, is dropped
				// together with every run and bookmark inside it.
				if (linkFlag == null) return;
				collectHyperlink(link, linkFlag, styles, props, bookmarks);
			} else if (child instanceof CTBookmark) {
				CTBookmark source = (CTBookmark) child;
				bookmarks.add(new Bookmark(source));
			} else if (child instanceof CTSmartTagRun) {
				// Smart tags are flattened: their children pass through this same collector and
				// share its pending bookmarks.
				forEachChild(child, this);
			}
		}
	}

	private void collectHyperlink(
		CTHyperlink link,
		NamedFlag linkFlag,
		StyleSheet styles,
		ParagraphAndRunProperties props,
		List<Bookmark> bookmarks)
	{
		// The RunCollector gets the same bookmark list, so bookmarks before the link attach to its
		// first run, and bookmarks after its last run carry on to the next run outside it.
		forEachChild(link, new RunCollector(styles, props, linkFlag, bookmarks));
	}
	
	private class RunCollector
		implements ChildVisitor
	{
		StyleSheet styles;
		ParagraphAndRunProperties props;
		NamedFlag flag;
		List<Bookmark> bookmarks;
		
		RunCollector(StyleSheet styles2, ParagraphAndRunProperties props2, NamedFlag flag2, List<Bookmark> bookmarks2)
		{
			this.styles = styles2;
			this.props = props2;
			this.flag = flag2;
			this.bookmarks = bookmarks2;
		}

		@Override
		public void visit(XmlObject child, QName tag)
		{
			// Inside a hyperlink only runs and bookmarks are taken, and every run gets the link's
			// flag as its target.
			if (child instanceof CTR) {
				CTR r = (CTR) child;
				RunElement run = new RunElement(styles, Paragraph2.this, r, props);
				runs.add(run);
				run.setTarget(flag);
				if (!bookmarks.isEmpty()) {
					run.addHeadItems(bookmarks);
					bookmarks.clear();
				}
			} else if (child instanceof CTBookmark) {
				CTBookmark source = (CTBookmark) child;
				bookmarks.add(new Bookmark(source));
			}
		}
		
	}

	/**
	 * Font size of the merged run format, or 240 twips (12 pt) when none is set; it is the unit
	 * for line-based spacing and scalable indents.
	 */
	private Measure defaultSpacing() {
		Measure fontSize = properties.getRunFormat().fontSize();
		return fontSize != null ? fontSize : new TwipsMeasure(240);
	}
	
	/**
	 * Precedence is the isPageBreakBefore flag, then spacing in lines resolved against
	 * defaultSpacing, then an absolute spacing in points, else 0.
	 */
	public float getSpaceBefore() {
		if (this.isPageBreakBefore()) {
			// automatic spacing uses a fixed 14pt
			return 14.f;
		}
		
		Proportional spaceInLines = properties.getBeforeLines();
		if (spaceInLines != null)
			return spaceInLines.resolve(defaultSpacing());
		
		Measure len = properties.getSpacingBefore();
		if (len != null)
			return len.getPointsExact();
		
		return 0;
	}

	/**
	 * Same precedence as getSpaceBefore, driven by isKeepLines and the after-spacing properties.
	 */
	public float getSpaceAfter() {
		if (this.isKeepLines()) {
			// automatic spacing uses a fixed 14pt
			return 14.f;
		}

		Proportional spaceInLines = properties.getAfterLines();
		if (spaceInLines != null)
			return spaceInLines.resolve(defaultSpacing());
		
		Measure len = properties.getSpacingAfter();
		if (len != null)
			return len.getPointsExact();
		
		return 0;
	}

	public boolean isPageBreakBefore() {
		// Reads the before-autospacing property; an unset value counts as false.
		Boolean rv = properties.getBeforeAutospacing();
		if (rv != null)
			return rv;
		
		return false;
	}
	
	public boolean isKeepLines() {
		// Reads the after-autospacing property; an unset value counts as false.
		Boolean rv = properties.getAfterAutospacing();
		if (rv != null)
			return rv;
		
		return false;
	}



	@Override
	public float computeLineHeight(float largestFontSize)
	{
		MeasurePair spacing = properties.getLineSpacing();
		// Without line spacing the height is simply the largest font size.
		if (spacing == null)
			return largestFontSize;

		String lineRule = properties.getLineRule();
		if (lineRule != null) {
			// Lowercasing makes the match case-insensitive, so "atLeast" and "exact" both return
			// the fixed spacing measure in points.
			lineRule = lineRule.toLowerCase();
			if (lineRule.equals("atleast") || lineRule.equals("exact")) {
				return spacing.getMeasure().getPointsExact();
			}
		}
		
		// the "multiple" rule is implied

		float defaultHeight = largestFontSize * 20;
		// Multiplying by 20 turns points into twips, so a 12 pt font gives 240 twips; the
		// spacing's proportion is resolved against that measure.
		return spacing.getProportion().resolve(new TwipsMeasure(defaultHeight));
		
	}

	
	
	private float getFirstLineHeight()
	{
		// First run's font size in points, or the default spacing when there are no runs; the
		// numbering indent computation uses it.
		if (!runs.isEmpty()) {
			return runs.get(0).getFontSize().getPointsExact();
		}
		return defaultSpacing().getPointsExact();
	}

	public float getFirstLineIndent()
	{
		// With numbering, the IndentOperation derives the first-line position from getIndentEnd
		// and the first line height; without it, the first line starts at getIndentEnd.
		IndentOperation labelIndent = properties.getNumbering();
		if (labelIndent != null) {
			return labelIndent.compute(getIndentEnd(), getFirstLineHeight());
		}
		return getIndentEnd();
	}

	public float getIndentStart()
	{
		// A scalable first-line value applied to defaultSpacing takes precedence over the left
		// indent; with neither set the result is 0.
		Scalable adjust = properties.getFirstLineIndent();
		if (adjust != null) {
			return adjust.applyTo(defaultSpacing()).getPointsExact();
		}
		Measure indent = properties.getLeftIndent();
		if (indent != null)
			return indent.getPointsExact();
		return 0;
	}

	public float getIndentEnd()
	{
		// A scalable hanging value applied to defaultSpacing wins, then the right indent, then 0.
		Scalable adjust = properties.getHangingIndent();
		if (adjust != null)
			return adjust.applyTo(defaultSpacing()).getPointsExact();
		Measure indent = properties.getRightIndent();
		if (indent != null)
			return indent.getPointsExact();
		return 0;
	}



	public void accept(BlockVisitor visitor) throws PDFException, LayoutException
	{
		visitor.visitBlock(this);
	}
	
	@Override
	public Flowable layout(FontRenderContext context, float startY, float indentStart, float indentEnd)
	{
		// The start position and indents are not passed on; TextFlow works from this paragraph
		// directly.
		return new TextFlow(context, this);
	}



	@Deprecated
	@Override
	public List<? extends ContentNode> getSegments()
	{
		return null;
	}



	@Override
	public Alignment getAlignment()
	{
		Alignment alignment = properties.getAlignment();
		// An unset alignment defaults to LEFT.
		if (alignment == null)
			return Alignment.LEFT;
		return alignment;
	}



	@Override
	public float getDefaultFontSize()
	{
		Measure fontSize = properties.getRunFormat().fontSize();
		// Falls back to 10 pt, whereas defaultSpacing falls back to 12 pt.
		return fontSize == null ? 10 : fontSize.getPointsExact();
	}



	public boolean isContextualSpacing()
	{
		Boolean spacing = properties.getContextualSpacing();
		if (spacing != null) {
			return spacing;
		}
		
		return false;
	}



	public TabStops getShading()
	{
		TabStops tabs = properties.getTabs();
		if (tabs == null) {
			tabs = new TabStops();
		}
		// a first line starting left of the indent gets a tab stop at the indent
		float first = this.getFirstLineIndent();
		float indent = this.getIndentEnd();
		// For example, a first line at 0 with an indent of 36 adds a stop at 36; a first line at
		// or beyond the indent adds nothing.
		if (first < indent)
			tabs.addIfAbsent(new TabStop(indent));
		
		return tabs;
	}



	public String getStyleId()
	{
		return properties.getBaseStyleName();
	}



	public boolean isSuppressLineNumbers()
	{
		// Reads the page-break-before property; an unset value counts as false.
		Boolean suppress = properties.getPageBreakBefore();
		if (suppress != null) {
			return suppress;
		}
		
		return false;
	}



	@Override
	public List<? extends ChunkSource> getLines()
	{
		return lines;
	}



	public boolean endsWithPageBreak()
	{
		// True only when the last line reports endsParagraph; a paragraph with no lines returns
		// false.
		if (!lines.isEmpty()) {
			Line last = lines.get(lines.size()-1);
			return last.endsParagraph();
		}
		return false;
	}



	public boolean hasNumbering()
	{
		if (numbering != null) {
			return true;
		}
		
		return false;
	}



	public AttributedText getNumberingLabel()
	{
		if (numbering != null) {
			return numbering.getLayout();
		}
		return null;
	}



	public AttributedString createAttributedText() {
		// Built from the paragraph-mark run format, not from any content run.
		return new ParagraphMarkRun(runFormat).getAttributedString();
	}



	public FontField getRunFormat()
	{
		return runFormat;
	}



	public DocumentContext getDocument()
	{
		return document;
	}



	public XWPFPictureData getPictureData(String refID) throws MissingRelationException {
		return document.getPartPictureData(refID);
	}

	
	public void setPositions(List<SectionItem> annotations)
	{
		// Appends to the list, so repeated calls keep every earlier batch.
		leadingAnnotations.addAll(annotations);
	}

	public void setLines(List<SectionItem> annotations)
	{
		// Appends after any bookmarks stored there during construction.
		trailingAnnotations.addAll(annotations);
	}
}
