/*
 * Converts a Word 97-2003 binary document, read through the Apache POI HWPF model, into PDF pages.
 * It lays out sections, paragraphs, tables, list labels, fields, pictures and floating shapes with
 * Java2D text measurement. convert builds one RenderState that the helpers share; it holds the
 * current page and its Graphics2D, a cursor in twips, margins, table-cell state and queues of
 * deferred shapes, pictures, merged cells and field records. renderDocument walks each section's
 * paragraphs into renderTable or renderParagraph, which builds attributed text in
 * buildParagraphText and breaks and draws it in layoutLines. Most downward moves go through
 * advanceY, which calls renderWithSavedState to open a page with its header and footer when
 * content would cross the bottom margin.
 */
package com.solvalio.word.layout;

import com.solvalio.pdf.actions.NamedAction;
import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text2.Drawable;
import com.solvalio.word.WordException;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.OldWordFileFormatException;
import org.apache.poi.hwpf.model.AssocTable;
import org.apache.poi.hwpf.model.FSPA;
import org.apache.poi.hwpf.model.FSPADocumentPart;
import org.apache.poi.hwpf.model.ListData;
import org.apache.poi.hwpf.model.ListFormatOverride;
import org.apache.poi.hwpf.model.ListLevel;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.HWPFProperties;
import org.apache.poi.hwpf.usermodel.HeaderStories;
import org.apache.poi.hwpf.usermodel.ListEntry;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Every method is static and the class itself holds only the twip constant; all mutable layout
 * state for one conversion lives in the RenderState that is passed from method to method.
 */
public class WordDocumentRenderer {
	/**
	 * Word lengths are in twips, one twentieth of a point; positions are kept in twips and divided
	 * by this when drawn, so a 12240-twip page width becomes 612 points. Some methods use the
	 * literal 20 for the same conversion.
	 */
	private static final float TWIPS_PER_POINT = 20f;

	/**
	 * Renders a Word 97-03 document read from the stream onto new pages of the
	 * given PDF document.
	 */
	public static void convert(PdfDocument document, InputStream source) throws IOException, WordException, PDFException {

		//
		// To read only the Word 97 - 03 file format into our program.
		//
		try {
			// POIFSFileSystem parses the OLE2 container from the stream; a Word 2007 XML package
			// is rejected here with OfficeXmlFileException, which the catch below turns into a
			// WordException asking for a re-save.
			POIFSFileSystem poiSystem = new POIFSFileSystem(source);
			// HWPFDocument reads the binary Word structures; a Word 95 or older file raises
			// OldWordFileFormatException instead, also converted below.
			HWPFDocument doc = new HWPFDocument(poiSystem);
			// The state records the PDF's page count before anything is added, so page numbers
			// computed for fields start at one even when the PDF already holds pages.
			RenderState renderState = new RenderState(document, doc);
			// Pages are added to the PDF document passed in, so the document that renderDocument
			// returns is not needed here.
			renderDocument(renderState);
		} catch (OldWordFileFormatException e) {
			// Only these two format errors are rewrapped; other IOException and PDFException cases
			// propagate to the caller unchanged.
			throw new WordException("File is a Word 95 or Older Document.  Please Re-save as Word(97-03) Document.");
		} catch (OfficeXmlFileException e) {
			throw new WordException("File is a Word 2007 Document.  Please Re-save as Word(97-03) Document.");
		}
	}

	/**
	 * Mutable layout state shared by the helpers during one conversion: section geometry, the
	 * cursor, the current line and table-cell formats, and queues of work deferred to a later
	 * point. Length fields hold twips unless a value is explicitly divided by TWIPS_PER_POINT.
	 */
	private static class RenderState {
		/**
		 * PDF page count at construction, subtracted in currentPageIndex so the first page this
		 * document adds has index 0.
		 */
		private int firstPageNumber;
		public HWPFDocument document;
		public PdfDocument pdfDocument;
		public PdfPage pdfPage;
		public Graphics2D graphics;
		/**
		 * Text of the paragraph being laid out, with font, color and justification attributes;
		 * buildParagraphText creates it per paragraph and replaceChars replaces it whenever
		 * characters are substituted or removed.
		 */
		public LineBreakText text;

		/**
		 * Index of the section being rendered, passed to the header and footer lookup so each
		 * section gets its own stories.
		 */
		public int sectionIndex = 0;

		/**
		 * Set for the last paragraph of every section except the document's final one, so a page
		 * break character at its end does not open a page in layoutLines; the section loop opens
		 * the next section's page itself. renderDocument clears it after each paragraph.
		 */
		public boolean sectionEnd = false;

		// section format
		public int pageWidth = 12240;
		/**
		 * Page size and margins are overwritten from each section in renderDocument before that
		 * section's first page is created; these initial values only stand until then.
		 */
		public int pageHeight = 15850;
		public int headerFromTop = 720;
		public int footerFromBottom = 720;
		public int marginLeft = 1800;
		public int marginRight = 1800;
		public int marginTop = 1440;
		/**
		 * A float because renderFooter raises it to the footer's top edge, footerFromBottom plus
		 * the footer's laid-out height; advanceY and flushRow compare the cursor against the page
		 * height less this value.
		 */
		public float marginBottom = 1440;
		/**
		 * Width of one default tab stop; renderDocument replaces it with the document's default
		 * tab width and findTabStop steps by multiples of it when no explicit stop applies.
		 */
		public int tabUnit = 720;

		// line format
		public int rightEdge = 0;
		/**
		 * Text column of the current paragraph in page twips, computed in layoutLines from the
		 * page width, margins and paragraph indents; contentWidth is their difference and bounds
		 * the default tab search.
		 */
		public int leftEdge = 0;
		public int contentWidth = 0;
		/**
		 * Height of the current line, raised by laid-out segments and pictures; the cursor moves
		 * down by it once a line is complete, and renderWithSavedState carries it across a page
		 * break.
		 */
		public float lineHeight = 0;

		/**
		 * Cursor in twips from the page's top-left corner: x advances across a line and y down the
		 * page, and initPage moves it back to the top-left margin on every new page.
		 */
		public Point2D.Float position = new Point2D.Float(marginLeft, marginTop);

		// current list state
		public ListNumbering listNumbering = new ListNumbering();

		// current table state
		public float rowTop = 0;
		/**
		 * rowTop is the y where the current row began and to which every cell's paragraphs rewind;
		 * rowHeight starts at the row's declared height and flushRow enlarges it to the tallest
		 * cell before drawing borders.
		 */
		public float rowHeight = 0;
		public int cellWidth = 0;
		/**
		 * Left offset and width of the current cell as given by the table, relative to the left
		 * margin; layoutLines adds marginLeft when it computes where cell text may start and end.
		 */
		public int cellLeft = 0;
		/**
		 * Cell padding on each side, subtracted from the cell width when wrapping text inside it.
		 */
		public int cellMarginLeft = 0;
		public int cellMarginRight = 0;
		/**
		 * Set when a cell paragraph contains a picture, so the next cell line uses at least the
		 * picture height that buildParagraphText added to the cell's leftPadding as its line
		 * height.
		 */
		public boolean pictureInCell = false;
		/**
		 * Collects the laid-out lines of the cell being rendered; they are drawn later by
		 * renderCell, once flushRow knows the row height.
		 */
		public CellFormat currentCell = null;
		/**
		 * Cells of the current row, in order, waiting for flushRow to draw their shading, borders
		 * and text.
		 */
		public Vector<CellFormat> rowCells = new Vector<CellFormat>(0);
		/**
		 * Vertically merged cells carried across rows; mergeCellBorders adds each row's height to
		 * the entry with the same left offset, and flushPendingBorders draws them when the table
		 * ends or a row moves to a new page.
		 */
		public Vector<CellFormat> pendingCells = new Vector<CellFormat>(0);

		/**
		 * Lines of the header or footer being built; renderHeader and renderFooter draw them only
		 * after the whole story is laid out, since the footer's start depends on its total height.
		 */
		public LayoutSequence storyLayout = null;
		/**
		 * While true, advanceY never opens a page and layoutLines queues lines into storyLayout
		 * instead of drawing them.
		 */
		public boolean inHeaderFooter = false;
		/**
		 * Passed to the header and footer lookup together with the page number so it can pick a
		 * first-page or left/right page story.
		 */
		public boolean firstPageDiff = false;
		public boolean facingPages = false;

		/**
		 * Pictures extracted from runs in buildParagraphText, taken from the front by layoutLines
		 * each time it meets a picture character.
		 */
		public Vector<Picture> pictures = new Vector<Picture>(0);

		/**
		 * Position in the header shape table; it wraps to zero after the last entry, so each new
		 * page's header walks the same shapes again from the start.
		 */
		public int headerShapeIndex = 0;
		/**
		 * Position in the main document shape table, advanced once per shape character met in the
		 * body.
		 */
		public int shapeIndex = 0;
		/**
		 * Shapes to draw over the text later: renderPendingLines places and draws them at their
		 * header or footer line, and any still queued are drawn before a new page starts and when
		 * the document ends.
		 */
		public Vector<PlacedBox> pendingShapes = new Vector<PlacedBox>(0);

		/**
		 * Field bookkeeping shared by extractText, which records each field's run, lengths, start
		 * offset and link target, and by buildParagraphText, layoutLines and drawSeparator, which
		 * take those entries from the front in the same order; created on the first field met.
		 */
		public RunCollector fieldTracker = null;

		/**
		 * The page count is captured first so currentPageIndex measures from this point; a null
		 * Word document is rejected after the fields are set.
		 */
		public RenderState(PdfDocument pdfDoc, HWPFDocument wordDoc) throws WordException, PDFException {
			firstPageNumber = pdfDoc.getPageCount();
			document = wordDoc;
			pdfDocument = pdfDoc;

			if (document == null)
				throw new WordException("The word document is null");
		}

		/**
		 * Adds a blank page sized from the section's twip dimensions, so 12240 by 15840 twips
		 * gives 612 by 792 points, and moves the cursor to the top-left margin.
		 */
		public void initPage() throws PDFException {
			pdfPage = pdfDocument.addBlankPage(pageWidth / TWIPS_PER_POINT, pageHeight / TWIPS_PER_POINT);
			position.x = marginLeft;
			position.y = marginTop;

			// Every later draw goes to this page's Graphics2D, so each new page needs a fresh one
			// taken here.
			graphics = pdfPage.createGraphics();
			Composite defaultComposite = graphics.getComposite();
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
			graphics.setComposite(defaultComposite);
		}

		/**
		 * Plain move with no page check; callers that may need a page break go through advanceY
		 * instead.
		 */
		public void moveDown(float height) {
			position.y += height;
		}

		/**
		 * Rewinds to the top of the current table row so the next cell's content starts at the
		 * same height.
		 */
		public void resetY() {
			position.y = rowTop;
		}

		/**
		 * Page index counted from this Word document's first page; with 5 pages already in the
		 * PDF, the PDF page at index 8 gives 8 - 5 = 3. Field code adds one to get a page number.
		 */
		public int currentPageIndex() {
			return pdfPage.getPageIndex() - firstPageNumber;
		}
	}

	/**
	 * Renders every section in order, then draws any still-queued shapes and copies the document's
	 * summary strings into the PDF info; returns the same PDF document it was given.
	 */
	private static PdfDocument renderDocument(RenderState renderState) throws PDFException {
		// Default tab width for the whole document, used by findTabStop for stops beyond the
		// explicit ones.
		renderState.tabUnit = renderState.document.getDocProperties().getDxaTab();

		Range docRange = renderState.document.getRange();

		// Each section copies its page size, header and footer distances, margins and title-page
		// flag into the state, and renderWithSavedState then opens its first page with header and
		// footer, so every section starts on a new page.
		for (int sectionIndex = 0; sectionIndex < docRange.numSections(); sectionIndex++) {
			Section section = docRange.getSection(sectionIndex);

			renderState.sectionIndex = sectionIndex;

			// set section wide format
			renderState.pageWidth = section.getPageWidth();
			renderState.pageHeight = section.getPageHeight();

			// Header and footer distances come from the section's distances to the top and bottom
			// page edges and are used by renderHeadersFooters on every page of the section.
			renderState.headerFromTop = HWPFProperties.getSectionProperties(section).getDyaHdrTop();
			renderState.footerFromBottom = HWPFProperties.getSectionProperties(section).getDyaHdrBottom();
			renderState.marginLeft = section.getMarginLeft();
			renderState.marginRight = section.getMarginRight();
			renderState.marginTop = section.getMarginTop();
			renderState.marginBottom = section.getMarginBottom();
			// Whether the section's first page takes its own header and footer in the story
			// lookup.
			renderState.firstPageDiff = HWPFProperties.getSectionProperties(section).getFTitlePage();
			renderState.facingPages = renderState.document.getDocProperties().isFFacingPages();

			// start the first page of the section
			renderWithSavedState(renderState);

			// List format override of the previous paragraph outside tables; consecutive
			// paragraphs of the same list follow the auto-spacing rules below instead of the plain
			// maximum.
			int thisIlfo = 0;
			for (int index = 0; index < section.numParagraphs(); index++) {

				Paragraph para = section.getParagraph(index);

				// A table is rendered whole from its first paragraph and the loop then skips its
				// other paragraphs; a 6-paragraph table found at index 4 moves the index to 9, and
				// the loop's increment resumes at 10.
				if (para.isInTable()) {
					// load the paragraphs of the table
					Table table = section.getTable(para);

					// render table
					renderTable(renderState, table);

					index += table.numParagraphs() - 1;
					continue;
				}

				// Space above a paragraph is resolved against the one before: the section's first
				// paragraph uses its own space-before unless auto spacing is set, one right after
				// a table uses its space-before, one with the ignore-spacing flag and the same
				// style as the previous gets none, and otherwise the larger of its space-before
				// and the previous space-after is used, so 120 before against 240 after moves 240
				// twips.
				if (index == 0) {// first paragraph of the section
					if (!para.cloneProperties().getFDyaBeforeAuto()) { // if autospacing is checked, ignore spacing
						advanceY(renderState, para.getSpacingBefore(), para.isInTable(), false);
					}
				} else if (section.getParagraph(index - 1).isInTable()) {// only spacing before if paragraph follows a
																			// table
					advanceY(renderState, para.getSpacingBefore(), para.isInTable(), false);
				} else if (HWPFProperties.getIgnoreSpacing(para)
						&& para.getStyleIndex() == section.getParagraph(index - 1).getStyleIndex()) {
					// ignore spacing if instructed by the paragraph, and if the previous
					// paragraph has the same style
				} else {
					// normal spacing unless both paragraphs belong to the same list
					if (para.getIlfo() == 0 || thisIlfo != para.getIlfo()) {
						// do normal spacing
						advanceY(renderState, Math.max(para.getSpacingBefore(),
								section.getParagraph(index - 1).getSpacingAfter()), para.isInTable(), false);
					} else if (thisIlfo == para.getIlfo()) {
						// check if spaceAfter is set to auto
						if (!para.cloneProperties().getFDyaBeforeAuto() && !section.getParagraph(index - 1).cloneProperties().getFDyaAfterAuto()) {

							// Within one list an auto space-after on the previous item drops that
							// value and an auto space-before on this item drops its own; when both
							// are auto no branch matches and no space is added.
							advanceY(renderState,
									Math.max(para.getSpacingBefore(), section.getParagraph(index - 1).getSpacingAfter()),
									para.isInTable(), false);
						} else if (!para.cloneProperties().getFDyaBeforeAuto() && section.getParagraph(index - 1).cloneProperties().getFDyaAfterAuto()) {
							// spaceAfter is ignored
							advanceY(renderState, para.getSpacingBefore(), para.isInTable(), false);
						} else if (para.cloneProperties().getFDyaBeforeAuto() && !section.getParagraph(index - 1).cloneProperties().getFDyaAfterAuto())
							// spaceBefore is ignored
							advanceY(renderState, section.getParagraph(index - 1).getSpacingAfter(), para.isInTable(),
									false);
					}
				}
				// Marks the section's last paragraph, except in the final section, so a trailing
				// section break character does not open a page in layoutLines before the next
				// section opens its own; the flag is cleared right after the paragraph is
				// rendered.
				if (index == section.numParagraphs() - 1) {
					if (sectionIndex < (docRange.numSections() - 1))
						renderState.sectionEnd = true;
				}

				// Top of the paragraph before any top border; drawBottomBorder draws the side bars
				// from here down to the cursor.
				float yBeforeParagraph = renderState.position.y;

				// A top border is drawn only when the previous paragraph has none, so a run of
				// bordered paragraphs shares one box with a single top bar.
				if (index == 0 || section.getParagraph(index - 1).getTopBorder().isEmpty()) {
					if (!para.getTopBorder().isEmpty())
						drawTopBorder(renderState, para);
				}

				renderParagraph(renderState, para);

				renderState.sectionEnd = false;

				// The bottom bar is drawn only for the section's last paragraph or when the next
				// paragraph has no bottom border; side bars are drawn for every paragraph that has
				// them.
				drawBottomBorder(renderState, para, yBeforeParagraph,
						index == section.numParagraphs() - 1 || section.getParagraph(index + 1).getBottomBorder().isEmpty());

				// only render spacing after if its the last paragraph in a section or if the
				// next paragraph is a table
				if (index == section.numParagraphs() - 1 || section.getParagraph(index + 1).isInTable()) {
					// Space after is otherwise applied by the next paragraph's collapse rule; a
					// table does not look back at the paragraph before it, so that space is added
					// here.
					advanceY(renderState, para.getSpacingAfter(), para.isInTable(), false);
				}

				// Remembered for the list-spacing rule of the next paragraph; table paragraphs
				// skip this line because their branch continues before it.
				thisIlfo = para.getIlfo();
			}

		}

		// Shapes still queued after the last section are drawn on the final page.
		for (int i = 0; i < renderState.pendingShapes.size(); i++) {
			drawShape(renderState, renderState.pendingShapes.get(i));
		}
		renderState.pendingShapes.clear();
		//
		// copy document properties into the PDF document info
		//
		DocumentInfo docInfo = renderState.pdfDocument.getDocumentInfo();

		// The document's associated strings are read by position; the loop below copies four of
		// them into the PDF info.
		AssocTable assocTable = new AssocTable(renderState.document);

		// Filled entries 6, 2, 3 and 4 of the table of strings become author, title, subject and
		// keywords. A value the PDF info refuses is ignored.
		for (int index = 0; index < assocTable.getAssocStrings().length; index++) {
			// Null entries are skipped, so absent values leave the existing PDF info fields
			// untouched.
			if (assocTable.getAssocStrings()[index] != null) {

				if (index == 4) {
					try {
						docInfo.setKeywords(assocTable.getAssocStrings()[index]);
					} catch (Exception ex) {
					}
				} else if (index == 3) {
					try {
						docInfo.setSubject(assocTable.getAssocStrings()[index]);
					} catch (Exception ex) {
					}
				} else if (index == 2) {
					try {
						docInfo.setTitle(assocTable.getAssocStrings()[index]);
					} catch (Exception ex) {
					}
				} else if (index == 6) {
					try {
						docInfo.setAuthor(assocTable.getAssocStrings()[index]);
					} catch (Exception ex) {
					}
				}
			}
		}
		return renderState.pdfDocument;
	}

	/**
	 * Fills a bar of the top border's width across the text column, widened on each side by a side
	 * border's spacing (in points, times 20) and width so the bar meets the side bars, then moves
	 * the cursor below it. With a 1800 margin, a left border 4 points from text and 15 twips wide,
	 * the bar starts at 1800 - 80 - 15 = 1705 twips, drawn at 85.25 points.
	 */
	private static void drawTopBorder(RenderState renderState, Paragraph para) {
		Color prevColor = renderState.graphics.getColor();
		Stroke prevStroke = renderState.graphics.getStroke();

		BorderCode topBord = para.getTopBorder();
		BorderCode leftBord = para.getLeftBorder();
		BorderCode rightBord = para.getRightBorder();

		float leftEdge = renderState.marginLeft;
		float rightEdge = renderState.pageWidth - renderState.marginRight;

		if (!leftBord.isEmpty()) {
			leftEdge = (leftEdge - (leftBord.getSpaceFromText() * 20.0f)) - leftBord.getTwipWidth();
		}

		if (!rightBord.isEmpty()) {
			rightEdge = rightEdge + (rightBord.getSpaceFromText() * 20.0f) + rightBord.getTwipWidth();
		}
		// The graphics color is saved above and restored at the end, so text drawn after the
		// border keeps its own color.
		renderState.graphics.setColor(topBord.getColor());

		renderState.graphics.fill(new Rectangle2D.Double(leftEdge / 20.0f,
				renderState.position.y / 20.0f, (rightEdge - leftEdge)
						/ 20.0f, topBord.getTwipWidth() / 20.0f));

		// Moves down by the border width plus its spacing converted to twips, so a 15-twip border
		// with 1 point of space moves the cursor 35 twips.
		renderState.moveDown(topBord.getTwipWidth()
				+ (topBord.getSpaceFromText() * 20.0f));

		renderState.graphics.setStroke(prevStroke);
		renderState.graphics.setColor(prevColor);

	}

	/**
	 * Draws the paragraph's side bars from yBeforePara down to the cursor, extended by the bottom
	 * border's spacing when bLastPara says this paragraph closes the box; only then the bottom bar
	 * is drawn across the same widened column as drawTopBorder and the cursor moves below it.
	 */
	private static void drawBottomBorder(RenderState renderState, Paragraph para, float yBeforePara, boolean bLastPara) {
		Color prevColor = renderState.graphics.getColor();
		Stroke prevStroke = renderState.graphics.getStroke();

		BorderCode bottomBord = para.getBottomBorder();
		BorderCode leftBord = para.getLeftBorder();
		BorderCode rightBord = para.getRightBorder();

		float height = 0;
		float yPos = 0;
		if (!leftBord.isEmpty()) {
			renderState.graphics.setColor(leftBord.getColor());

			yPos = yBeforePara;
			height = renderState.position.y;
			if (!bottomBord.isEmpty() && bLastPara) {
				height += (bottomBord.getSpaceFromText() * 20.0f);
			}
			renderState.graphics.fill(new Rectangle2D.Double(((renderState.marginLeft / 20.0f) - leftBord.getSpaceFromText()) - (leftBord.getTwipWidth() / 20.0f), yPos
					/ 20.0f, leftBord.getTwipWidth() / 20.0f, (height - yPos)
					/ 20.0f));
		}

		if (!rightBord.isEmpty()) {
			renderState.graphics.setColor(rightBord.getColor());

			yPos = yBeforePara;
			height = renderState.position.y;
			if (!bottomBord.isEmpty() && bLastPara) {
				height += (bottomBord.getSpaceFromText() * 20.0f);
			}
			renderState.graphics.fill(new Rectangle2D.Double(((renderState.pageWidth - renderState.marginRight) / 20.0f)
					+ rightBord.getSpaceFromText(), yPos / 20.0f, rightBord.getTwipWidth() / 20.0f,
					(height - yPos) / 20.0f));
		}

		// Only the paragraph that closes a bordered group gets the bottom bar; earlier paragraphs
		// in the group draw side bars only, so the box stays open between them.
		if (!bottomBord.isEmpty() && bLastPara) {
			renderState.graphics.setColor(bottomBord.getColor());

			float leftEdge = renderState.marginLeft;
			float rightEdge = renderState.pageWidth - renderState.marginRight;

			if (!leftBord.isEmpty()) {
				leftEdge = (leftEdge - (leftBord.getSpaceFromText() * 20.0f)) - leftBord.getTwipWidth();
			}

			if (!rightBord.isEmpty()) {
				rightEdge = rightEdge + (rightBord.getSpaceFromText() * 20.0f) + rightBord.getTwipWidth();
			}
			// draw bottomBorder
			renderState.graphics
					.fill(new Rectangle2D.Double(leftEdge / 20.0f, renderState.position.y / 20.0f
							+ bottomBord.getSpaceFromText(), (rightEdge - leftEdge) / 20.0f, bottomBord.getTwipWidth() / 20.0f));

			// if spacing from text > 0, drop down
			renderState.moveDown(bottomBord.getSpaceFromText() * 20.0f);
			// Together the two moves put the cursor under the bar, so 1 point of space and a
			// 15-twip width move it 35 twips.
			renderState.moveDown(bottomBord.getTwipWidth());
		}

		renderState.graphics.setStroke(prevStroke);
		renderState.graphics.setColor(prevColor);
	}

	/**
	 * Starts a new page while keeping the layout in progress: shapes queued for the old page are
	 * drawn, the line and table-cell fields are copied to locals, initPage and
	 * renderHeadersFooters overwrite them while laying out the header and footer, and the copies
	 * are put back so the interrupted paragraph or table continues on the new page.
	 */
	private static void renderWithSavedState(RenderState renderState) throws PDFException {
		// draw the shapes still pending on the current page
		for (int i = 0; i < renderState.pendingShapes.size(); i++) {
			drawShape(renderState, renderState.pendingShapes.get(i));
		}
		renderState.pendingShapes.clear();

		// keep the layout state while the new page and its header and footer are rendered
		LineBreakText text = renderState.text;

		int leftEdge = renderState.leftEdge;
		int rightEdge = renderState.rightEdge;
		int contentWidth = renderState.contentWidth;
		float oldLineHeight = renderState.lineHeight;

		float rowTop = renderState.rowTop;
		float rowHeight = renderState.rowHeight;
		int cellWidth = renderState.cellWidth;
		int cellLeft = renderState.cellLeft;
		int cellMarginLeft = renderState.cellMarginLeft;
		int cellMarginRight = renderState.cellMarginRight;
		boolean pictureInCell = renderState.pictureInCell;

		CellFormat currentCell = renderState.currentCell;
		// The cell vectors are cloned because a table in the header or footer clears and refills
		// the same vectors; the clones replace them afterwards.
		Vector prevRowCells = (Vector) renderState.rowCells.clone();
		Vector prevPendingCells = (Vector) renderState.pendingCells.clone();

		// The cursor goes to the top-left margin, and renderHeadersFooters then leaves y where
		// body text starts below the header.
		renderState.initPage();

		// render headers and footers for the new page
		renderHeadersFooters(renderState, renderState.document);

		renderState.text = text;
		renderState.leftEdge = leftEdge;
		renderState.rightEdge = rightEdge;
		renderState.contentWidth = contentWidth;
		renderState.lineHeight = oldLineHeight;

		renderState.rowTop = rowTop;
		renderState.rowHeight = rowHeight;
		renderState.cellWidth = cellWidth;
		renderState.cellLeft = cellLeft;
		renderState.cellMarginLeft = cellMarginLeft;
		renderState.cellMarginRight = cellMarginRight;
		renderState.pictureInCell = pictureInCell;

		renderState.currentCell = currentCell;
		renderState.rowCells = prevRowCells;
		renderState.pendingCells = prevPendingCells;
	}

	/**
	 * Moves the cursor down by delta twips unless, outside headers and footers, the move would
	 * pass the page height less the bottom margin; then a new page is opened instead. On a
	 * 792-point page with a 1440 margin the limit is 15840 - 1440 = 14400, so at y 14300 a
	 * 240-twip move opens a page. After the break a table cell resets rowTop to the new cursor,
	 * and other callers move by delta only when moveOnCurrentPage is set.
	 */
	private static void advanceY(RenderState renderState, float delta, boolean tableCell, boolean moveOnCurrentPage) throws PDFException {
		if (renderState.inHeaderFooter
				|| (renderState.position.y + delta) <= (renderState.pdfPage.getPageHeight() * 20.0) - renderState.marginBottom) {
			renderState.moveDown(delta);
			return;
		}

		renderWithSavedState(renderState);

		if (tableCell) {
			renderState.rowTop = renderState.position.y;
		} else {
			if (moveOnCurrentPage)
				renderState.moveDown(delta); // move line down by the additional space
		}
	}

	/**
	 * Lays out and draws the header and footer of the page just created: the header leaves y where
	 * the body starts, the footer raises marginBottom so body text stops above it, and x is
	 * restored for the story that was interrupted. A story given as a one-element list holding
	 * null draws nothing but still keeps the body below headerFromTop and above footerFromBottom.
	 */
	private static void renderHeadersFooters(RenderState renderState, HWPFDocument doc) throws PDFException {
		HeaderStories headers = new HeaderStories(doc);

		// Without a header and footer table nothing is drawn and the page keeps its own margins.
		if (HWPFProperties.getPlcfHdd(headers) == null)
			return;

		Vector<Paragraph> sectionParagraphs = new Vector<Paragraph>(0);

		renderState.inHeaderFooter = true;

		float prevXPos = renderState.position.x;
		// The lookup takes a one-based page number with the title-page and facing-pages flags and
		// the section index to choose this page's header.
		sectionParagraphs = HWPFProperties.getHeader(headers, renderState.currentPageIndex() + 1, renderState.firstPageDiff,
				renderState.facingPages, renderState.sectionIndex); // get current page's header

		if (sectionParagraphs.size() == 1 && sectionParagraphs.get(0) == null)
			renderState.position.y = Math.max(renderState.headerFromTop, renderState.marginTop);
		else if (sectionParagraphs.size() > 0) {
			renderState.position.y = renderState.headerFromTop;

			// render each paragraph in the header to the current page
			renderState.storyLayout = new LayoutSequence();

			Table table;
			for (int j = 0; j < sectionParagraphs.size(); j++) {
				Paragraph para = sectionParagraphs.get(j);
				// Each header paragraph is first tried as a table start; the table lookup fails
				// with an exception for a paragraph outside a table and the catch renders it as a
				// plain paragraph instead. A table skips its remaining paragraphs like the body
				// loop.
				try {
					table = headers.getRange().getTable(para);
					renderTable(renderState, table);
					j += table.numParagraphs() - 1;

				} catch (Exception e) {
					renderParagraph(renderState, sectionParagraphs.get(j));
				}
			}
			// The lines were only queued into storyLayout because inHeaderFooter is set;
			// renderHeader draws them and sets where the body begins.
			renderHeader(renderState, headers);
		}

		// Body starting y, restored after the footer has been drawn.
		float headerHeight = renderState.position.y;

		sectionParagraphs.clear();
		sectionParagraphs = HWPFProperties.getFooter(headers, renderState.currentPageIndex() + 1, renderState.firstPageDiff,
				renderState.facingPages, renderState.sectionIndex); // get current page's footer

		// Temporary y for laying out the footer; renderFooter sets the real start once the
		// footer's height is known.
		renderState.position.y = renderState.pageHeight - renderState.footerFromBottom;

		if (sectionParagraphs.size() == 1 && sectionParagraphs.get(0) == null) {
			// Without a footer the body still ends above the footer distance, so max(720, 1440)
			// keeps a 1440-twip bottom margin.
			renderState.marginBottom = Math.max(renderState.footerFromBottom, renderState.marginBottom);
		} else {
			if (sectionParagraphs.size() > 0) {
				renderState.storyLayout = new LayoutSequence();
				Table table;
				// render each paragraph in the footer to the current page
				for (int j = 0; j < sectionParagraphs.size(); j++) {
					Paragraph p = sectionParagraphs.get(j);
					try {
						table = headers.getRange().getTable(p);
						renderTable(renderState, table);
						j += table.numParagraphs() - 1;

					} catch (Exception e) {
						renderParagraph(renderState, sectionParagraphs.get(j));
					}
				}
				renderFooter(renderState, headers);
			}
		}

		renderState.position.y = headerHeight;

		renderState.position.x = prevXPos; // reset position to story's starting point

		renderState.inHeaderFooter = false;
	}

	/**
	 * Places the footer so it ends footerFromBottom above the page bottom, starting at pageHeight
	 * - (footerFromBottom + the story's totalWidth()), e.g. 15840 - (720 + 480) = 14640. The
	 * bottom margin is zero while drawing and then becomes the larger of the footer's top distance
	 * and the old margin, e.g. max(1200, 1440) = 1440.
	 */
	private static void renderFooter(RenderState renderState, HeaderStories headers) throws PDFException {
		float footerFromBottom = renderState.footerFromBottom;

		float prevYPos = renderState.position.y;
		// Always want footer to render at the given yPos
		renderState.position.y = renderState.pageHeight - (footerFromBottom + renderState.storyLayout.totalWidth());

		// disable bottom margin, always want footer to render at the given yPos
		float prevMarginBot = renderState.marginBottom;
		renderState.marginBottom = 0;

		renderPendingLines(renderState);

		// set margin bot to greater of footerFromBottom + footerHeight or old amount
		renderState.marginBottom = Math.max(footerFromBottom + renderState.storyLayout.totalWidth(), prevMarginBot);

		renderState.position.y = prevYPos; // reset y
	}

	/**
	 * Draws the queued header lines from headerFromTop, then starts the body at the larger of the
	 * header's bottom and the top margin, so 720 + 600 = 1320 against 1440 gives 1440.
	 */
	private static void renderHeader(RenderState renderState, HeaderStories header) throws PDFException {
		float yPos = renderState.headerFromTop;
		renderState.position.y = yPos;
		renderPendingLines(renderState);

		yPos += renderState.storyLayout.totalWidth();

		// adjust y position, so that body text starts after the header
		renderState.position.y = Math.max(yPos, renderState.marginTop);
	}

	// renders the collected header or footer lines directly to the current page's graphics
	private static void renderPendingLines(RenderState renderState) throws PDFException {
		// loop through each set of lines
		for (int i = 0; i < renderState.storyLayout.getLayouts().size(); i++) {
			// check if we have any shapes to render at this point
			if (renderState.pendingShapes.size() > 0) {
				// Queued shapes are inspected from the front: one whose column is a later line
				// stops the scan, one whose column is this line gets y = (cursor y + its baseline)
				// in points and is drawn if isSelected() holds, set in layoutLines from the
				// shape's below-text flag; otherwise it moves to the back.
				int size = renderState.pendingShapes.size();

				for (int index = 0; index < size; index++) {
					// stop at the first shape whose line has not been reached yet
					if (renderState.pendingShapes.get(0).hasColumn()
							&& i < renderState.pendingShapes.get(0).getColumn())
						break;

					if (renderState.pendingShapes.get(0).hasColumn() && i == renderState.pendingShapes.get(0).getColumn()) {
						// advance yPos to the shapes vertical position
						renderState.pendingShapes.get(0).setY((renderState.position.y + renderState.pendingShapes.get(0)
								.getBaseline()) / TWIPS_PER_POINT);

						if (renderState.pendingShapes.get(0).isSelected()) {
							// draw shape
							drawShape(renderState, renderState.pendingShapes.remove(0));
						} else {
							// Moving the shape to the back lets the front check continue with the
							// next one; shapes moved back are drawn by the loop after all lines.
							PlacedBox shape = renderState.pendingShapes.remove(0);
							renderState.pendingShapes.add(shape);
						}
					}
				}
			}

			TextLayoutRun layoutRun = (TextLayoutRun) renderState.storyLayout.getLayouts().get(i);

			// The stored height of line i, added to the inter-line spacing below to step down one
			// whole line.
			float contentHeight = (Float) renderState.storyLayout.getWidths().get(i);

			float interSpacing = 0;
			// space between lines is the larger of this spaceBefore and the previous spaceAfter
			if (i == 0) {
				// Spacing before a line is the larger of its space-before and the previous line's
				// space-after, so a 240 line after one with 120 space-after moves 240 + 120 = 360
				// twips.
				interSpacing = (Float) renderState.storyLayout.getSpacesBefore().get(i);
			} else {
				interSpacing = Math.max(((Float) renderState.storyLayout.getSpacesBefore().get(i)).floatValue(),
						((Float) renderState.storyLayout.getSpacesAfter().get(i - 1)).floatValue());
			}

			// The cursor ends at the line's bottom; the text is drawn at its baseline by stepping
			// up by the descent and leading and back down afterwards.
			advanceY(renderState, contentHeight + interSpacing, false, false);

			if (layoutRun != null) {
				float descent = (layoutRun.layout.getDescent() + layoutRun.layout.getLeading()) * 20.0f;
				// For lines flagged as multiple spacing, the height beyond ascent, descent and
				// leading is lifted too, so the extra space falls below the text: an 18-point line
				// for metrics summing to 14 lifts another 4 points, 80 twips.
				if ((Boolean) renderState.storyLayout.getFlags().get(i)) {
					descent += (layoutRun.height - (layoutRun.layout.getDescent() + layoutRun.layout.getLeading() + layoutRun.layout.getAscent()))
							* 20.0f;
				}

				// The run's width field is then passed to drawString as the x coordinate in
				// points.
				advanceY(renderState, -descent, false, false);
				// draw each line
				renderState.graphics.drawString(layoutRun.text, layoutRun.width, renderState.position.y
						/ TWIPS_PER_POINT);

				advanceY(renderState, descent, false, false);
			}

		}
		// Shapes left in the queue, including those moved to the back, are drawn once all lines
		// are down.
		for (int i = 0; i < renderState.pendingShapes.size(); i++) {
			drawShape(renderState, renderState.pendingShapes.get(i));
		}
		renderState.pendingShapes.clear();
	}

	/**
	 * Lays out a table row by row: each cell's paragraphs are rendered from the row's top into a
	 * fresh CellFormat, which records lines instead of drawing them, and flushRow then sizes the
	 * row to its tallest cell, draws shading, borders and text and moves below the row. Vertically
	 * merged cells collect in pendingCells and are drawn at the end by flushPendingBorders.
	 */
	private static void renderTable(RenderState renderState, Table table) throws PDFException {
		renderState.pendingCells.clear();

		for (int rowNumber = 0; rowNumber < table.numRows(); rowNumber++) {
			TableRow row = table.getRow(rowNumber);

			renderState.rowTop = renderState.position.y;
			renderState.rowCells.clear();

			// Starts from the row's declared height plus its margin adjustment; flushRow enlarges
			// it when a cell's content is taller.
			renderState.rowHeight = row.getRowHeight();
			renderState.rowHeight += HWPFProperties.getMarginAdjust(row);

			// render the entire row's cells
			for (int cellNumber = 0; cellNumber < row.numCells(); cellNumber++) {
				TableCell cell = row.getCell(cellNumber);

				renderState.cellLeft = cell.getLeftEdge();
				renderState.cellWidth = cell.getWidth();
				renderState.currentCell = new CellFormat();

				renderState.cellMarginLeft = HWPFProperties.getMarginLeft(row, cell);
				renderState.cellMarginRight = HWPFProperties.getMarginRight(row, cell);

				renderState.currentCell.setSpaceBefore(HWPFProperties.getMarginTop(row, cell));
				renderState.currentCell.setSpaceAfter(HWPFProperties.getMarginBottom(row, cell));

				renderState.currentCell.setAlignment(cell.getVertAlign());

				// Each edge's visibility comes from hasCellBorder, which uses the row's outer
				// border on the first row or column edge and the table's inner border elsewhere
				// when the cell's own edge is empty.
				renderState.currentCell.setBorderVisibility(hasCellBorder(cell.getBrcTop(), row.getTopBorder(),
						row.getHorizontalBorder(), rowNumber == 0), hasCellBorder(cell.getBrcBottom(), row.getBottomBorder(),
						row.getHorizontalBorder(), rowNumber == table.numRows() - 1), hasCellBorder(cell.getBrcLeft(),
						row.getLeftBorder(), row.getVerticalBorder(), cellNumber == 0), hasCellBorder(cell.getBrcRight(),
						row.getRightBorder(), row.getVerticalBorder(), cellNumber == row.numCells() - 1));

				renderState.currentCell.setBorderColors(cell.getBrcTop().getColor(), cell.getBrcBottom().getColor(),
						cell.getBrcLeft().getColor(), cell.getBrcRight().getColor());

				renderState.currentCell.setBorderWidths(cell.getBrcTop().getTwipWidth(), row.getTopBorder(), cell.getBrcBottom()
						.getTwipWidth(), row.getBottomBorder(), cell.getBrcLeft().getTwipWidth(), row.getLeftBorder(), cell
						.getBrcRight().getTwipWidth(), row.getRightBorder());

				// The cell's left offset and width are stored under the leftIndent and rightIndent
				// names; flushRow draws from marginLeft + leftIndent across rightIndent twips.
				renderState.currentCell.setLeftIndent(renderState.cellLeft);
				renderState.currentCell.setRightIndent(renderState.cellWidth);
				// A vertically merged cell is marked suppressed, so flushRow neither counts it in
				// the row height nor draws its text per row, and mergeCellBorders extends a
				// pending entry instead.
				renderState.currentCell.setSuppressed(cell.isVerticallyMerged());

				if (HWPFProperties.getShading(row, cellNumber) != null) {
					renderState.currentCell.setPlainShading(HWPFProperties.getShading(row, cellNumber).isShaded());
					// Only plainly shaded cells keep a shading value for flushRow to fill.
					if (renderState.currentCell.plainShading) {
						renderState.currentCell.setShading(HWPFProperties.getShading(row, cellNumber));
					}
				}

				// Every paragraph of the cell starts at rowTop; stacking happens later in
				// renderCell from the heights recorded in the cell, not from the cursor.
				for (int cellParagraphNumber = 0; cellParagraphNumber < cell.numParagraphs(); cellParagraphNumber++) {
					renderState.position.y = renderState.rowTop;
					renderParagraph(renderState, cell.getParagraph(cellParagraphNumber));
				}

				renderState.rowCells.add(renderState.currentCell);
				// x moves to the cell's right side relative to the margin; layoutLines recomputes
				// x for every line from cellLeft in any case.
				renderState.position.x = renderState.cellLeft + renderState.cellWidth;
			}
			// done rendering all the cells of the row

			renderState.position.y = renderState.rowTop;
			flushRow(renderState); // check if we need to flush out pending horizontal lines
		}
		// done rendering whole table
		flushPendingBorders(renderState);
	}

	/**
	 * Decides whether one cell edge is drawn: an edge for which isNegativeOne() holds is never
	 * drawn, an empty edge on the table's outer side follows the row's border, another empty edge
	 * follows the table's inner border, and a set edge is drawn when not empty. An empty left edge
	 * in the first column with a non-empty row left border is therefore drawn.
	 */
	private static boolean hasCellBorder(BorderCode border, BorderCode rowBorder, BorderCode tableBorder, boolean bFirst) {
		if (border.isNegativeOne()) // if -1
			return false;
		else if (border.isEmpty() && rowBorder != null && bFirst) // use the row's border on the outer edge
			return !rowBorder.isEmpty();
		else if (border.isEmpty() && tableBorder != null) // otherwise use the table's inner border
			return !tableBorder.isEmpty(); // if that is not empty

		return !border.isEmpty();
	}

	/**
	 * Completes a row: raises rowHeight to the tallest non-suppressed cell, opens a new page first
	 * if the row would cross the bottom margin, then for each cell fills shading, draws borders
	 * and either renders its text or merges it into a pending vertical cell, and finally moves
	 * below the row and clears rowHeight.
	 */
	private static void flushRow(RenderState renderState) throws PDFException {

		// find the height of the tallest cell
		for (CellFormat formattedCell : renderState.rowCells) {
			// totalWidth() is compared with the row height, so a row declared 300 twips whose cell
			// lines total 480 becomes 480 twips high.
			if (formattedCell.totalWidth() > renderState.rowHeight && !formattedCell.suppressed)
				renderState.rowHeight = formattedCell.totalWidth();
		}

		// add cell font metrics to layout
		if (renderState.inHeaderFooter) {
			// In a header or footer the row enters the story as one empty entry of the row's
			// height, so the story's total height includes it.
			renderState.storyLayout.addLayout(null, renderState.rowHeight, 0, 0, false);
		}

		// determine if we have to flush pending cells
		if (!renderState.inHeaderFooter) {
			// When the row would not fit, merged cells pending from earlier rows are drawn on this
			// page first, then advanceY with tableCell set opens a page and moves rowTop to the
			// new page's start.
			if ((renderState.position.y + renderState.rowHeight) > (renderState.pdfPage.getPageHeight() * 20.0)
					- renderState.marginBottom) {
				flushPendingBorders(renderState);
				advanceY(renderState, renderState.rowHeight, true, false);
			}
		}

		for (int cellNumber = 0; cellNumber < renderState.rowCells.size(); cellNumber++) {
			CellFormat formattedCell = renderState.rowCells.get(cellNumber);

			Color prevColor = renderState.graphics.getColor();
			Stroke prevStroke = renderState.graphics.getStroke();

			// fill cell with plain shading
			if (formattedCell.plainShading) {
				renderState.graphics.setColor(formattedCell.getShadingColor());
				// Shading covers the cell's full width and the row's height plus one point.
				renderState.graphics.fill(new Rectangle2D.Double(
						(formattedCell.leftIndent + renderState.marginLeft) / TWIPS_PER_POINT, renderState.rowTop
								/ TWIPS_PER_POINT, formattedCell.rightIndent / TWIPS_PER_POINT, renderState.rowHeight
								/ TWIPS_PER_POINT + 1));
			}

			// draw horizontal borders if we are not merging cells
			if (formattedCell.hasTopBorder && !formattedCell.suppressed) {
				renderState.graphics.setColor(formattedCell.getTopColor());
				renderState.graphics.setStroke(new BasicStroke(formattedCell.getTopWidth() / TWIPS_PER_POINT));
				renderState.graphics.draw(new Line2D.Double((formattedCell.leftIndent + renderState.marginLeft)
						/ TWIPS_PER_POINT, renderState.rowTop / TWIPS_PER_POINT, (formattedCell.leftIndent
						+ renderState.marginLeft + formattedCell.rightIndent)
						/ TWIPS_PER_POINT, renderState.rowTop / TWIPS_PER_POINT));
			}
			
			if (formattedCell.hasBottomBorder && !formattedCell.suppressed) {
				renderState.graphics.setColor(formattedCell.getBottomColor());
				renderState.graphics.setStroke(new BasicStroke(formattedCell.getBottomWidth() / TWIPS_PER_POINT));
				renderState.graphics.draw(new Line2D.Double((formattedCell.leftIndent + renderState.marginLeft)
						/ TWIPS_PER_POINT, (renderState.rowTop + renderState.rowHeight)
						/ TWIPS_PER_POINT, (formattedCell.leftIndent + renderState.marginLeft + formattedCell.rightIndent)
						/ TWIPS_PER_POINT, (renderState.rowTop + renderState.rowHeight)
						/ TWIPS_PER_POINT));
			}

			// draw the right border always when it exists
			if (formattedCell.hasRightBorder) {
				renderState.graphics.setColor(formattedCell.getRightColor());
				renderState.graphics.setStroke(new BasicStroke(formattedCell.getRightWidth() / TWIPS_PER_POINT));
				renderState.graphics.draw(new Line2D.Double((formattedCell.leftIndent + renderState.marginLeft
						+ formattedCell.rightIndent)
						/ TWIPS_PER_POINT, renderState.rowTop / TWIPS_PER_POINT, (formattedCell.leftIndent
						+ renderState.marginLeft + formattedCell.rightIndent)
						/ TWIPS_PER_POINT, (renderState.rowTop + renderState.rowHeight)
						/ TWIPS_PER_POINT));
			}

			// draw the left border always when it exists
			if (formattedCell.hasLeftBorder) {
				renderState.graphics.setColor(formattedCell.getLeftColor());
				renderState.graphics.setStroke(new BasicStroke(formattedCell.getLeftWidth() / TWIPS_PER_POINT));
				renderState.graphics.draw(new Line2D.Double((formattedCell.leftIndent + renderState.marginLeft)
						/ TWIPS_PER_POINT, renderState.rowTop / TWIPS_PER_POINT, (formattedCell.leftIndent + renderState.marginLeft)
						/ TWIPS_PER_POINT, (renderState.rowTop + renderState.rowHeight)
						/ TWIPS_PER_POINT));
			}

			// restore color
			renderState.graphics.setColor(prevColor);
			renderState.graphics.setStroke(prevStroke);

			// Suppressed cells add their height to a pending entry, which flushPendingBorders
			// draws later as one block.
			if (formattedCell.suppressed)
				mergeCellBorders(formattedCell, renderState);
			else
				renderCell(renderState, formattedCell);

			// reset cell y position to the top of the row
			renderState.resetY();
		}

		// advance cell y position
		advanceY(renderState, renderState.rowHeight, true, false);
		// Cleared so the next row starts from its own declared height.
		renderState.rowHeight = 0;
	}

	/**
	 * Finds a pending merged cell in the same column, matched by equal left offset; it grows by
	 * this row's height and takes this cell's bottom border flag and color, so the merged block
	 * ends with the last row's border. With no match the cell itself becomes a pending entry that
	 * starts at rowTop with this row's height.
	 */
	private static void mergeCellBorders(CellFormat formattedCell, RenderState renderState) {
		CellFormat mergedCell = null;
		Enumeration en = renderState.pendingCells.elements();

		// go through pending cells list and find if we have the same cell being merged
		while (en.hasMoreElements()) {
			CellFormat dummyCell = (CellFormat) en.nextElement();

			if (formattedCell.leftIndent == dummyCell.leftIndent) {
				mergedCell = dummyCell;
				mergedCell.addExtraSpacing(renderState.rowHeight);
				mergedCell.hasBottomBorder = formattedCell.hasBottomBorder;
				mergedCell.bottomColor = formattedCell.bottomColor;
				break;
			}
		}

		// add cell to pending cells list if we didnt find a match in the vector
		if (mergedCell == null) {
			formattedCell.addExtraSpacing(renderState.rowHeight);
			formattedCell.setLineSpacing(renderState.rowTop);
			renderState.pendingCells.add(formattedCell);
		}
	}

	/**
	 * Draws each pending merged cell as one block: y and rowHeight are taken temporarily from the
	 * cell's stored start (lineSpacing) and accumulated height (extraSpacing), to which rows of
	 * 300 and 400 twips each added their height, its top and bottom borders are drawn and
	 * renderCell places its text. The queue is then emptied and the cursor and row height
	 * restored.
	 */
	private static void flushPendingBorders(RenderState renderState) throws PDFException {
		// flush out pending cells text and horizontal borders
		float prevYValue = renderState.position.y;
		float prevHeight = renderState.rowHeight;

		for (int cellNumber = 0; cellNumber < renderState.pendingCells.size(); cellNumber++) {
			renderState.rowHeight = renderState.pendingCells.get(cellNumber).extraSpacing;
			renderState.position.y = renderState.pendingCells.get(cellNumber).lineSpacing;

			// draw merged cell's horizontal borders
			Color prevColor = renderState.graphics.getColor();
			Stroke prevStroke = renderState.graphics.getStroke();
			if (renderState.pendingCells.get(cellNumber).hasTopBorder) {
				renderState.graphics.setColor(renderState.pendingCells.get(cellNumber).getTopColor());
				renderState.graphics.setStroke(new BasicStroke(
						renderState.pendingCells.get(cellNumber).getTopWidth() / TWIPS_PER_POINT));
				renderState.graphics.draw(new Line2D.Double((renderState.pendingCells.get(cellNumber).leftIndent + renderState.marginLeft)
						/ TWIPS_PER_POINT, renderState.position.y / TWIPS_PER_POINT, (renderState.pendingCells.get(
						cellNumber).leftIndent
						+ renderState.marginLeft + renderState.pendingCells.get(cellNumber).rightIndent)
						/ TWIPS_PER_POINT, renderState.position.y / TWIPS_PER_POINT));
			}
			if (renderState.pendingCells.get(cellNumber).hasBottomBorder) {
				renderState.graphics.setColor(renderState.pendingCells.get(cellNumber).getBottomColor());
				renderState.graphics.setStroke(new BasicStroke(renderState.pendingCells.get(cellNumber).getBottomWidth()
						/ TWIPS_PER_POINT));
				renderState.graphics.draw(new Line2D.Double((renderState.pendingCells.get(cellNumber).leftIndent + renderState.marginLeft)
						/ TWIPS_PER_POINT, (renderState.position.y + renderState.rowHeight)
						/ TWIPS_PER_POINT, (renderState.pendingCells.get(cellNumber).leftIndent + renderState.marginLeft + renderState.pendingCells.get(
						cellNumber).rightIndent)
						/ TWIPS_PER_POINT, (renderState.position.y + renderState.rowHeight)
						/ TWIPS_PER_POINT));
			}
			renderState.graphics.setColor(prevColor);
			renderState.graphics.setStroke(prevStroke);

			renderCell(renderState, renderState.pendingCells.get(cellNumber));
		}
		renderState.pendingCells.clear();

		// reset y position
		renderState.position.y = prevYValue;
		renderState.rowHeight = prevHeight;
	}

	/**
	 * Draws a cell's recorded lines from the cursor, which is at the row's top: alignment 1 first
	 * moves half the unused height, e.g. (720 - 480) / 2 = 120 twips, alignment 2 moves all of it,
	 * and the cell's top margin follows. A line whose group flag is set continues the line before
	 * it and reuses that line's y; others move down by their height plus spacing.
	 */
	private static void renderCell(RenderState renderState, CellFormat formattedCell) throws PDFException {
		// determine vertical alignment, if its not 0, which is top
		byte verticalAlignment = formattedCell.getAlignment();

		if (verticalAlignment == 1) {
			advanceY(renderState, (renderState.rowHeight - formattedCell.totalWidth()) / 2, true, false);
		} else if (verticalAlignment == 2) {
			advanceY(renderState, renderState.rowHeight - formattedCell.totalWidth(), true, false);
		}

		// advance y position
		advanceY(renderState, formattedCell.spaceBefore, true, false);
		float prevYPos = renderState.position.y;

		// render out cell text
		for (int i = 0; i < formattedCell.getLayouts().size(); i++) {
			TextLayoutRun layout = (TextLayoutRun) formattedCell.getLayouts().get(i);

			if (layout != null) {
				float cellContentHeight = (Float) formattedCell.getWidths().get(i);
				float cellInterSpacing = 0;

				// get space between lines
				if (formattedCell.groupFlags.get(i))
					renderState.position.y = prevYPos;
				else {
					if (i == 0)
						cellInterSpacing = (Float) formattedCell.getSpacesBefore().get(i);
					else
						cellInterSpacing = Math.max(((Float) formattedCell.getSpacesBefore().get(i)).floatValue(),
								((Float) formattedCell.getSpacesAfter().get(i - 1)).floatValue());

					// The saved y becomes the position for any following segments of this same
					// line.
					advanceY(renderState, cellContentHeight + cellInterSpacing, true, false);
					// save current position
					prevYPos = renderState.position.y;
				}

				// else just render it at the same baseline
				float descent = (layout.layout.getDescent() + layout.layout.getLeading()) * 20.0f;
				if ((Boolean) formattedCell.getFlags().get(i))
					descent += (layout.height - (layout.layout.getDescent() + layout.layout.getLeading() + layout.layout.getAscent()))
							* 20.0f;

				advanceY(renderState, -descent, true, false);

				// Justified runs draw their stored TextLayout, which layoutLines already stretched
				// to the line width; other runs draw the attributed text directly.
				if (layout.text.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.JUSTIFY && layout.layout != null) {
					layout.layout.draw(renderState.graphics, layout.width, renderState.position.y / TWIPS_PER_POINT);
				} else {
					renderState.graphics.drawString(layout.text, layout.width, renderState.position.y / TWIPS_PER_POINT);
				}
				advanceY(renderState, descent, true, false);
			}
		}
	}

	/**
	 * A paragraph without character runs produces nothing: no text, no line height and no page
	 * break.
	 */
	private static void renderParagraph(RenderState renderState, Paragraph para) throws PDFException {
		if (para.numCharacterRuns() == 0)
			return;

		//
		// Format and build text in the iterator
		//
		buildParagraphText(renderState, para);

		//
		// run loop and draw the lines
		//
		layoutLines(renderState, para);
	}

	/**
	 * Builds renderState.text for one paragraph and styles it. A list item gets its label first,
	 * styled with the level's font, color and alignment, and offset holds the label length so run
	 * offsets can be shifted past it; the paragraph's justification then covers the text after the
	 * label. Each character run's font, color and underline are applied over its range, picture
	 * runs are queued instead, and field runs take the records extractText collected.
	 */
	private static void buildParagraphText(RenderState renderState, Paragraph para) throws PDFException {
		int offset = 0;

		// append starting number if in list
		if (para instanceof ListEntry) {
			// The override selected by the paragraph's list format index leads to the list
			// definition, and the level within it is chosen by the paragraph's list level.
			ListFormatOverride override = renderState.document.getListTables().getOverride(para.getIlfo());
			ListData data = renderState.document.getListTables().getListData(override.getLsid());

			ListLevel level = renderState.document.getListTables().getLevel(override.getLsid(), para.getIlvl());

			if (level != null) {
				// The list numbering state produces this item's label text for the level, using
				// the level's start value.
				String number = renderState.listNumbering.nextLabel(data, level, para.getIlvl(), HWPFProperties.getListLevel((ListEntry) para).getStartAt());

				char[] chars = HWPFProperties.getNumberText(level).toCharArray();
				StringBuffer numberText = new StringBuffer();
				for (char c : chars) {
					numberText.append((int) c + ",");
				}

				Integer align;

				// Level alignment 1 and 2 give a centered or right-aligned label; any other value
				// gives a left-aligned one.
				switch (level.getAlignment()) {
				case 1:
					align = JustificationCode.CENTER;
					break;
				case 2:
					align = JustificationCode.RIGHT;
					break;
				default:
					align = JustificationCode.LEFT;
					break;
				}

				HWPFProperties.getDxaIndent(HWPFProperties.getListLevel((ListEntry) para));
				HWPFProperties.getDxaSpace(HWPFProperties.getListLevel((ListEntry) para));

				// The label's character properties come from the list level, based on the
				// properties of the paragraph's last run, and fontForProperties turns them into an
				// AWT font.
				CharacterProperties prop = HWPFProperties.getLevelProperties((ListEntry) para, para.getCharacterRun(
						para.numCharacterRuns() - 1).cloneProperties());
				Font font = fontForProperties(renderState, prop);

				StringBuffer tempNumber = new StringBuffer();
				// For a font whose name contains Wingdings each label character below 61440 is
				// shifted up by 61440 and any other is shifted down by 3840; other fonts keep the
				// label as it is.
				if (font.getName().contains("Wingdings")) {
					for (int i = 0; i < number.length(); i++) {
						if (((int) number.charAt(i)) - 61440 < 0)
							tempNumber.append((char) ((int) number.charAt(i) + 61440));
						else
							tempNumber.append((char) ((int) number.charAt(i) - 3840));
					}
				} else
					tempNumber.append(number);

				// Type 0 appends a tab after the label, type 2 nothing, and any other value a
				// space.
				if (level.getTypeOfCharFollowingTheNumber() != 2)
					tempNumber.append(level.getTypeOfCharFollowingTheNumber() == 0 ? '\t' : ' ');

				// A cell paragraph ends with the 0x07 cell mark, which is dropped; a paragraph
				// starting with 0x0C keeps that character in front of the label so the page break
				// still comes before it.
				if (para.isInTable() && para.text().charAt(para.text().length() - 1) == 0x07) {
					String paraText = extractText(renderState, para);
					renderState.text = new LineBreakText(tempNumber.toString()
							+ paraText.substring(0, paraText.length() - 1));
				} else if (para.text().charAt(0) == 0x0C) {
					tempNumber.insert(0, (char) 0x0C);
					String paraText = extractText(renderState, para);
					renderState.text = new LineBreakText(tempNumber.toString()
							+ paraText.substring(1, paraText.length()));
				}

				else
					renderState.text = new LineBreakText(tempNumber.toString() + extractText(renderState, para));

				// offset counts the label with its following tab or space and any leading 0x0C, so
				// "1." with a tab gives 3. In a Wingdings label the label font covers every
				// character but the last.
				offset = tempNumber.length();

				// set attributes for the number, if there is a number at all
				if (offset != 0) {
					// set font and fore ground color
					if (font.getName().contains("Wingdings"))
						renderState.text.addAttribute(TextAttribute.FONT, font, 0, offset - 1);
					else
						renderState.text.addAttribute(TextAttribute.FONT, font, 0, offset);

					renderState.text.addAttribute(TextAttribute.FOREGROUND, toColor(prop.getIco24()), 0, offset);
					renderState.text.addAttribute(JustificationCode.JUSTIFICATION, align, 0, offset); 
				}

				// Paragraph justification applies from offset to the end, so the label keeps its
				// own alignment attribute.
				if (renderState.text.getText().length() != 0) {
					// justification of the text after the number
					switch (para.getJustification()) {
					case 1:
						renderState.text.addAttribute(JustificationCode.JUSTIFICATION, JustificationCode.CENTER, offset,
								renderState.text.getText().length());
						break;
					case 2:
						renderState.text.addAttribute(JustificationCode.JUSTIFICATION, JustificationCode.RIGHT, offset,
								renderState.text.getText().length());
						break;
					case 3:
						renderState.text.addAttribute(JustificationCode.JUSTIFICATION, JustificationCode.JUSTIFY, offset,
								renderState.text.getText().length());
						break;
					default:
						break;
					}
				}
			}
		} else {
			// Outside lists, a cell paragraph ending with the 0x07 cell mark loses that character;
			// other paragraphs keep all characters extractText produced.
			if (para.isInTable() && para.text().charAt(para.text().length() - 1) == 0x07) {
				// drop the cell mark character
				String paraText = extractText(renderState, para);
				renderState.text = new LineBreakText(paraText.substring(0, paraText.length() - 1));
			} else
				renderState.text = new LineBreakText(extractText(renderState, para));

			// Without a label the whole text takes the paragraph's justification: 1, 2 and 3 give
			// center, right and justify, and any other value left.
			if (renderState.text.getText().length() != 0) {
				switch (para.getJustification()) {
				case 1:
					renderState.text.addAttribute(JustificationCode.JUSTIFICATION, JustificationCode.CENTER);
					break;
				case 2:
					renderState.text.addAttribute(JustificationCode.JUSTIFICATION, JustificationCode.RIGHT);
					break;
				case 3:
					renderState.text.addAttribute(JustificationCode.JUSTIFICATION, JustificationCode.JUSTIFY);
					break;
				default:
					renderState.text.addAttribute(JustificationCode.JUSTIFICATION, JustificationCode.LEFT);
					break;
				}
			}
		}

		// if a paragraph holds only cell marks, tabs, returns and spaces, its font
		// is derived from the smallest run size

		boolean isSymbol = false;
		float smallestSize = 0;
		// Only paragraphs with more than one run are checked; runs of sizes 24 and 20 holding only
		// tabs, returns and cell marks give smallestSize 20, and each run font is later derived at
		// 20 / 2 = 10 points.
		if (para.numCharacterRuns() > 1) {
			isSymbol = true;
			smallestSize = para.getCharacterRun(0).getFontSize();
			for (int i = 0; i < para.numCharacterRuns(); i++) {
				CharacterRun run = para.getCharacterRun(i);

				for (int j = 0; j < run.text().length(); j++) {
					if (run.text().charAt(j) != 0x07 && run.text().charAt(j) != 0x09
							&& run.text().charAt(j) != 0x0D && run.text().charAt(j) != 0x20) {
						isSymbol = false;
						break;
					}

				}

				if (!isSymbol)
					break;

				smallestSize = Math.min(smallestSize, run.getFontSize());
			}
		}

		for (int index = 0; index < para.numCharacterRuns(); index++) {

			CharacterRun run = para.getCharacterRun(index);
			// A picture run adds to the picture queue and contributes no text attributes;
			// layoutLines takes the queued pictures in order when it meets the picture character.
			if (renderState.document.getPicturesTable().hasPicture(run)) {
				try {
					renderState.pictures.add(renderState.document.getPicturesTable().extractPicture(run, true));

					if (para.isInTable()) {
						Picture cellPic = renderState.document.getPicturesTable().extractPicture(run, true);

						renderState.pictureInCell = true;
						// In a cell the picture's scaled height, e.g. 1440 * 500 / 1000 = 720
						// twips, is added to the cell's leftPadding, which layoutLines then uses
						// as a minimum line height.
						renderState.currentCell.addLeftPadding((cellPic.getDyaGoal() * cellPic.getVerticalScalingFactor()) / 1000);
					}
					continue;
				} catch (Exception ex) {
					// if picture cannot be extracted, handle the run as text
				}
			}

			// check if we are dealing with symbols
			if (run.text().length() > 0 && run.text().charAt(0) == '(' && run.isSpecialCharacter()) {
				// A special-character run starting with '(' has its ASCII font replaced by its
				// symbol font, so the symbol character that extractText put in place of '(' is
				// drawn in that font.
				run.setFtcAscii(run.cloneProperties().getFtcSym());
			}

			// Run offsets are document positions; subtracting the paragraph start and adding the
			// label length maps them into the built text, so a run at 1050..1060 in a paragraph
			// starting at 1040 with a 3-character label covers 13..23.
			int start = run.getStartOffset() - para.getStartOffset() + offset;
			int end = run.getEndOffset() - para.getStartOffset() + offset;

			if (para.isInTable() && para.text().length() > 1 && para.text().charAt(para.text().length() - 1) == 0x07
					&& index == (para.numCharacterRuns() - 1)) // start and end offsets still think there is a cellmark
																			// there, so move the end back by one
			{
				end--; // only do this if this is the last run in the cell
			}

			if (index == (para.numCharacterRuns() - 2) && para.getCharacterRun(index + 1).text().charAt(0) == 0x0D) {
				end++; // the last run is only the paragraph mark, so join it to this one
				index++;
			}

			// if there is a field
			String fldChar = "" + (char) 0x13;

			// A run holding the field-begin character takes the next record from fieldTracker,
			// which extractText filled in the same order: the stored run replaces this one, a
			// stored count is added to index to skip the field's runs, and the start and end come
			// from the stored offsets; offset then grows by firstLength() for the runs after the
			// field.
			if (run.text().length() > 0 && run.text().contains(fldChar)) {
				// replace run with the actual field text
				run = renderState.fieldTracker.runs.remove(0);
				index += renderState.fieldTracker.indices.remove(0);
				start = renderState.fieldTracker.counts.remove(0);
				end = start + renderState.fieldTracker.ends.get(0);
				offset += renderState.fieldTracker.firstLength();
			}

			// Ranges are clamped to the built text, which can be shorter than the run offsets once
			// the cell mark or field codes are gone.
			if (end > renderState.text.getText().length())
				end = renderState.text.getText().length();

			if (start < 0)
				start = 0;

			if (run.text().length() > 0) // only do this for non-empty runs
			{
				if (start != end && start < end) {
					Font f = fontForRun(run);

					// font transformations for symbol fonts
					if (isSymbol)
						f = f.deriveFont(smallestSize / 2.0f);

					// A character scaling percentage becomes a TextAttribute.WIDTH of (pct + 1) /
					// 100, so 80 gives 0.81.
					if (HWPFProperties.getPctWidth(run) > 0) {
						Map map = new HashMap();
						map.put(TextAttribute.WIDTH, (HWPFProperties.getPctWidth(run) + 1) / 100.0);
						f = f.deriveFont(map);
					}

					// On the last run of a paragraph, a Wingdings font covers every character but
					// the last unless the range is a single character.
					if (f.getName().contains("Wingdings") && index == (para.numCharacterRuns() - 1) && start != (end - 1))
						renderState.text.addAttribute(TextAttribute.FONT, f, start, end - 1);
					else
						renderState.text.addAttribute(TextAttribute.FONT, f, start, end);

					renderState.text.addAttribute(TextAttribute.FOREGROUND, toColor(run.getIco24()), start, end);
					// Any positive underline code is drawn as a single underline.
					if (run.getUnderlineCode() > 0)
						renderState.text.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, start, end);
				}
			}
		}
	}

	/**
	 * Builds an AWT font from the run's font name, alternative name and bold and italic flags;
	 * Word sizes are in half-points, so 24 becomes 12 points, and deriveFont keeps a fractional
	 * size such as 10.5 that the integer passed to createFont drops.
	 */
	private static Font fontForRun(CharacterRun run) {
		// setUp font properties
		int fontAttributes = 0;

		if (run.isBold())
			fontAttributes = (fontAttributes | Font.BOLD);

		if (run.isItalic())
			fontAttributes = (fontAttributes | Font.ITALIC);

		String font = run.getFontName(), altFont = HWPFProperties.getAltFontName(run);

		float sz = ((float) run.getFontSize()) / 2.0f;
		return FontFactory.createFont(font, altFont, fontAttributes, (int) sz).deriveFont(sz);
	}

	/**
	 * Same as fontForRun, but the names come from the document's font table through the
	 * properties' ASCII font index, as list labels are described only by CharacterProperties.
	 */
	private static Font fontForProperties(RenderState renderState, CharacterProperties prop) {
		// setUp font properties
		int fontAttributes = 0;

		if (prop.isBold())
			fontAttributes = (fontAttributes | Font.BOLD);

		if (prop.isItalic())
			fontAttributes = (fontAttributes | Font.ITALIC);

		String font = renderState.document.getFontTable().getMainFont(prop.getFtcAscii());
		String altFont = renderState.document.getFontTable().getAltFont(prop.getFtcAscii());

		float sz = ((float) prop.getFontSize()) / 2.0f;
		return FontFactory.createFont(font, altFont, fontAttributes, (int) sz).deriveFont(sz);
	}

	/**
	 * Reads a 24-bit color with red in the low byte, green in the next and blue in the third, so
	 * 0x0000FF gives pure red; a negative value gives black.
	 */
	private static Color toColor(int ico) {
		if (ico < 0)
			return Color.black;

		int r = ((int) ico >> 0) & 0xFF;
		int g = ((int) ico >> 8) & 0xFF;
		int b = ((int) ico >> 16) & 0xFF;

		return new Color(((int) ico >>> 0) & 0xFF, ((int) ico >>> 8) & 0xFF, ((int) ico >>> 16)
				& 0xFF);
	}

	/**
	 * Builds a paragraph's display text from its runs, replacing field codes with results. A run
	 * holding only the field-begin character switches to field mode, and the next run's code text
	 * selects a handler: LISTNUM, HYPERLINK, LINK, PAGEREF, PAGE, FILENAME, DATE or a generic skip
	 * to the separator. Each handler moves run_index past the code, may append a result, and one
	 * record per field goes to fieldTracker for buildParagraphText. Symbol runs have '(' replaced
	 * by their symbol character and all-caps runs are upper-cased.
	 */
	private static String extractText(RenderState renderState, Paragraph document_pr_block) {
		String bufferedText = "";
		boolean bInField = false;
		int fieldLength = 0, run_index = 0;

		HWPFProperties.adjustFieldFontSize(document_pr_block);

		while (run_index < document_pr_block.numCharacterRuns()) {
			CharacterRun child_run = document_pr_block.getCharacterRun(run_index);

			if (bInField) {
				bInField = false;
				int fieldResultLen = 0;
				CharacterRun tempChild = child_run;
				int innerIndex = 1;

				// origStart is where this field's result begins in the built text; handlers that
				// append a result set it again just before appending.
				int origStart = bufferedText.length();

				// A lone space run between the field-begin character and the code counts into the
				// field length and is skipped.
				if (child_run.text().length() == 1 && child_run.text().charAt(0) == ' ') {
					fieldLength++;
					innerIndex++;
					run_index++;
					child_run = document_pr_block.getCharacterRun(run_index);
					tempChild = child_run;
				}

				// The checks run from specific to general because they use contains: a HYPERLINK
				// code also contains LINK and a PAGEREF code contains PAGE, so reordering them
				// would send those fields to the wrong handler.
				if (child_run.text().contains("LISTNUM")) {
					fieldLength += child_run.text().length();
					// The first byte of the LISTNUM data gives the character count, and the
					// characters sit at every second byte from index 2, so a count of 2 reads
					// bytes 2 and 4.
					byte listConstant = HWPFProperties.getFldListNum(child_run)[0];
					char[] buf = new char[listConstant];
					// array start at 2 bytes,
					for (int bufIndex = 0; bufIndex < listConstant; bufIndex++) {
						buf[bufIndex] = (char) HWPFProperties.getFldListNum(child_run)[2 * (bufIndex + 1)];
					}

					fieldLength++;
					run_index++;
					fieldResultLen = buf.length;
					tempChild = child_run;
					innerIndex++;
					origStart = bufferedText.length();
					bufferedText = bufferedText.concat(new String(buf));

				} else if (child_run.text().contains("HYPERLINK")) {
					// A hyperlink's code runs are collected up to the 0x14 separator and the
					// target is the text between the first two double quotes, so a code of
					// HYPERLINK "Intro" gives Intro; it is queued in fieldTracker for the link
					// annotation.
					try {
						innerIndex--;
						// store the destination of the link
						String actionText = "";
						String fldEndText = "" + (char) 0x14;

						while (!tempChild.text().contains(fldEndText)) {
							innerIndex++;
							fieldLength += tempChild.text().length();
							run_index++;
							actionText = actionText.concat(tempChild.text());
							tempChild = document_pr_block.getCharacterRun(run_index);
						}

						actionText = actionText.substring(actionText.indexOf('\"') + 1,
								actionText.indexOf('\"', actionText.indexOf('\"') + 1));

						// Paragraphs containing PAGEREF queue no link target, so no annotation
						// text is stored for them.
						if (renderState.fieldTracker == null && !document_pr_block.text().contains("PAGEREF"))
							renderState.fieldTracker = new RunCollector(actionText);
						else if (!document_pr_block.text().contains("PAGEREF"))
							renderState.fieldTracker.addText(actionText);

						tempChild = document_pr_block.getCharacterRun(run_index + 1);

						// Link result text that is neither underlined nor colored away from black
						// gets color 2 and underline code 1.
						if (tempChild.getUnderlineCode() < 1 && toColor(tempChild.getIco24()).equals(new Color(0, 0, 0))
								&& !document_pr_block.text().contains("PAGEREF")) {
							// color and underline black link text
							tempChild.setColor(2);
							tempChild.setUnderlineCode(1);
						}

						// Steps back so that, after the loop's increment, the separator run itself
						// is appended to the text; layoutLines later finds that 0x14 and records
						// where the link text starts.
						run_index--;

					} catch (Exception ex) {
						// ignore a malformed hyperlink field
					}

				} else if (child_run.text().contains("LINK")) {
					// LINK skips its code and separator without output; the result runs after it
					// are read as normal text.
					innerIndex--;
					String fldEndText = "" + (char) 0x14;
					while (!tempChild.text().contains(fldEndText)) {
						innerIndex++;
						fieldLength += tempChild.text().length();
						run_index++;
						tempChild = document_pr_block.getCharacterRun(run_index);
					}
					innerIndex++;
					fieldLength += 1; // 0x14 field separator
					tempChild = document_pr_block.getCharacterRun(run_index + 1);

				} else if (child_run.text().contains("PAGEREF")) {

					// PAGEREF skips its code to the separator, copies the single run after it as
					// the result and moves past it.
					innerIndex--;
					String fldEndText = "" + (char) 0x14;
					while (!tempChild.text().contains(fldEndText)) {
						innerIndex++;
						fieldLength += tempChild.text().length();
						run_index++;
						tempChild = document_pr_block.getCharacterRun(run_index);
					}
					innerIndex++;
					run_index++;
					tempChild = document_pr_block.getCharacterRun(run_index);
					bufferedText = bufferedText.concat(tempChild.text());
					fieldLength += tempChild.text().length();
					fieldResultLen = tempChild.text().length();
					innerIndex++;
					fieldLength += 1; // 0x14 field separator
					innerIndex++;
					run_index++;

				} else if (child_run.text().contains("PAGE")) {

					// PAGE fields, including NUMPAGE: a code longer than 10 characters that does
					// not mention arabic takes its number format from the character at index 10,
					// and the stored result run two runs on is rewritten below.
					boolean bNumPages = child_run.text().contains("NUMPAGE");
					fieldLength += child_run.text().length();

					try {

						StringBuffer fieldString = new StringBuffer();

						int formatCode = 0;

						if (child_run.text().length() > 10 && !(child_run.text().toLowerCase().contains("arabic")))
							formatCode = NumberFormats.formatCodeOf(child_run.text().charAt(10));

						fieldLength++;
						// advance to field content run
						run_index += 2;
						// The stored result sits two runs after the code, past the separator.
						tempChild = document_pr_block.getCharacterRun(run_index);

						boolean bRenderedString = false;
						// parse through text to extract number format string
						for (int i = 0; i < tempChild.text().length(); i++) {
							// Characters below '0', such as spaces, are kept; for PAGE the first
							// other character becomes the current one-based page number and the
							// rest are dropped, so a stored 12 on the third page becomes 3, while
							// NUMPAGE keeps the stored result as it is.
							if (tempChild.text().charAt(i) < '0')
							{
								fieldString.append(tempChild.text().charAt(i));
							} else if (!bRenderedString && !bNumPages) {
								fieldString.append(NumberFormats.formatNumber(formatCode, renderState.currentPageIndex() + 1)); // +1 because page indices are 0 based
								bRenderedString = true;
							} else if (!bRenderedString && bNumPages) // bNumPages is TRUE
							{
								fieldString.append(tempChild.text().charAt(i));
							}
						}

						// replace with value of fieldResult
						fieldResultLen = fieldString.length();
						origStart = bufferedText.length();
						bufferedText = bufferedText.concat(fieldString.toString());
						// advance to next run
						fieldLength += tempChild.text().length();
						fieldLength += 1; // separator
						run_index++;

						// we skip field trailing character 0x15
						innerIndex += 3;
					} catch (Exception ex) {
						// dont do anything
					}

				} else if (child_run.text().contains("FILENAME")) {
					// FILENAME produces no text: the code and separator are skipped and the stored
					// result runs after them are read as normal text.
					fieldLength += child_run.text().length();
					fieldLength += 1; // field separator
					run_index++;
					tempChild = document_pr_block.getCharacterRun(run_index + 1);
					innerIndex++;

				} else if (child_run.text().contains("DATE") && !child_run.text().contains("SAVEDATE")
						&& !child_run.text().contains("PRINTDATE") && !child_run.text().contains("CREATEDATE")) {
					// DATE fields other than SAVEDATE, PRINTDATE and CREATEDATE show
					// NumberFormats.expandDatePattern of the text between the code's first and
					// last quote; the separator, the stored result and one further run are
					// skipped.
					fieldLength += child_run.text().length();
					String pattern = child_run.text().substring(child_run.text().indexOf('\"') + 1,
							child_run.text().lastIndexOf('\"'));
					pattern = NumberFormats.expandDatePattern(pattern);
					bufferedText = bufferedText.concat(pattern);
					fieldResultLen = pattern.length();

					fieldLength++;
					run_index++;

					tempChild = document_pr_block.getCharacterRun(run_index + 1);
					run_index++;

					fieldLength += tempChild.text().length();
					fieldLength++; // 0x14 field separator
					run_index++;
					innerIndex += 3;

				} else {
					// unknown field: skip its code up to the separator
					fieldLength += child_run.text().length();
					// Unknown fields count every run up to the separator, bounded by the run
					// count, and then the separator itself when it stands alone in its run, so the
					// stored result that follows is read as normal text.
					String fldEndText = "" + (char) 0x14;

					while ((run_index + 1) < document_pr_block.numCharacterRuns()
							&& !document_pr_block.getCharacterRun(run_index + 1).text().contains(fldEndText)) {
						fieldLength += document_pr_block.getCharacterRun(run_index + 1).text().length();
						run_index++;
						innerIndex++;
					}

					if ((run_index + 1) < document_pr_block.numCharacterRuns()
							&& document_pr_block.getCharacterRun(run_index + 1).text().length() == 1
							&& document_pr_block.getCharacterRun(run_index + 1).text().charAt(0) == 0x14) {
						fieldLength++;
						run_index++;
						innerIndex++;
					}
				}

				// Every field handled here adds one record, in field order, which
				// buildParagraphText takes from the front when it reaches the same field.
				if (renderState.fieldTracker == null)
					renderState.fieldTracker = new RunCollector(fieldLength, fieldResultLen, tempChild, innerIndex, origStart);
				else
					renderState.fieldTracker.addRun(fieldLength, fieldResultLen, tempChild, innerIndex, origStart);

				fieldLength = 0;
			} else {
				String startTag = "" + (char) 0x13;
				// test if this run starts a field

				if ((child_run.text().length() == 1 || (child_run.text().length() == 2 && child_run.text().charAt(0) == 0x15))
						&& child_run.text().contains(startTag)) {

					// A field begins with a run holding only the begin character, or a run of 0x15
					// followed by it; the begin run counts toward the field length and the next
					// run is read as the field code.
					bInField = true;
					fieldLength = child_run.text().length();
					run_index++;
					continue;
				}

				String specialChar = "" + '(';

				if (child_run.isSpecialCharacter() && child_run.text().contains(specialChar))
					for (int chIndex = 0; chIndex < child_run.text().length(); chIndex++) {
						if (child_run.text().charAt(chIndex) == '(')
							bufferedText = bufferedText.concat(((char) (child_run.getSymbolCharacter())) + "");
						else
							bufferedText = bufferedText.concat(child_run.text().charAt(chIndex) + "");
					}
				else if (child_run.isCapitalized())
					bufferedText = bufferedText.concat(child_run.text().toUpperCase());
				else
					bufferedText = bufferedText.concat(child_run.text());
			}

			run_index++;
		}

		// A cell holding only its cell mark, or 0x01 and the mark, gets a space before the mark so
		// text remains after buildParagraphText drops the mark.
		if (bufferedText.length() == 1 && bufferedText.charAt(0) == 0x7)
			bufferedText = " " + bufferedText;
		else if (bufferedText.length() == 2 && bufferedText.charAt(0) == 0x1 && bufferedText.charAt(1) == 0x7)
			bufferedText = bufferedText.charAt(0) + " " + bufferedText.charAt(1);

		return bufferedText;
	}

	/**
	 * Returns a line height in points from the paragraph's line spacing: the high 16 bits of the
	 * packed value select the rule and dyaLine gives the amount. With rule 0 a negative amount is
	 * an exact height, so -360 gives 18 points, and a positive one is a minimum over ascent,
	 * descent and leading; any other rule scales the font height by amount / 240, so 360 gives 1.5
	 * lines.
	 */
	private static float lineHeight(Paragraph para, TextLayout layout) {
		int multiSpace = (((int) (para.getLineSpacing().toInt() & 0xFFFF0000)) >> 16);
		short rule = HWPFProperties.getDyaLine(para.getLineSpacing());

		if (multiSpace == 0) {
			if (rule < 0)
				return Math.abs((float) rule) / TWIPS_PER_POINT;
			else
				return Math.max(layout.getAscent() + layout.getDescent() + layout.getLeading(), (float) rule / TWIPS_PER_POINT);
		} else
			return ((layout.getAscent() + layout.getDescent() + layout.getLeading()) * (float) rule) / 240;

	}

	/**
	 * Breaks renderState.text into lines with a LineBreakMeasurer: body lines are drawn at once,
	 * cell lines go to the current CellFormat and header and footer lines to storyLayout. Each
	 * outer pass builds one visual line from segments, each ending no later than the next entry of
	 * the text's break list, indexed by nLine; at special characters (tabs, page breaks, shift
	 * returns, field marks, shapes, pictures, en spaces, hyphens) the entry is consumed and
	 * handled. Segments are aligned and positioned at tab stops, merged for center and right
	 * alignment, and the cursor moves down by the line height before drawing.
	 */
	private static void layoutLines(RenderState renderState, Paragraph para) throws PDFException {
		AttributedCharacterIterator iterator;
		LineBreakMeasurer measurer = null;

		// start a new page if the paragraph asks for a page break before it
		if (para.pageBreakBefore())
			renderWithSavedState(renderState);

		// Lock the paragraph line format
		renderState.rightEdge = renderState.pageWidth - renderState.marginRight - para.getIndentFromRight();
		// Edges are page twips narrowed by the paragraph indents, so a 1800 margin with a 360 left
		// indent gives 2160, a 12240 page gives a right edge of 10440, and the column is 8280
		// twips wide.
		renderState.leftEdge = renderState.marginLeft + para.getIndentFromLeft();
		renderState.contentWidth = renderState.rightEdge - renderState.leftEdge;
		int lineEndOffset;
		iterator = renderState.text.getIterator();

		if (renderState.text.getText().length() != 0) {
			// The measurer reads the same iterator whose end index bounds the loop; it is rebuilt
			// every time replaceChars swaps the text.
			measurer = new LineBreakMeasurer(iterator, renderState.graphics.getFontRenderContext());
		}
		// while there is text left

		int nLine = 0, nLineStartOffset = 0, spareTabs = 0;

		// bFirstLine adds the first-line indent and is set again after a page break; nLine indexes
		// the break list and advances each time a special character is consumed, and
		// nLineStartOffset marks where the next segment starts.
		boolean bFirstLine = true;
		renderState.lineHeight = 0;

		// pictureHeight keeps the last picture's height in points for header line heights;
		// pictureRun marks a picture laid out in a cell, so a line without text segments still
		// adds an entry to the cell.
		float pictureHeight = 0;
		TextLayoutRun pictureRun = null;

		while (measurer.getPosition() < iterator.getEndIndex()) {
			TextLayout layout = null;
			boolean bLastLine = false;
			boolean bLaidOut = false;

			// don't modify the line height for subsequent lines in a list entry
			if (!(para instanceof ListEntry))
				renderState.lineHeight = 0;

			// Structure for all the runs rendered in current line
			Vector<TextLayoutRun> lines = new Vector<TextLayoutRun>(1);

			// prepare X and Y position
			if (para.isInTable())
				renderState.position.x = renderState.leftEdge + renderState.cellLeft + renderState.cellMarginLeft;
			else
				renderState.position.x = renderState.leftEdge;

				// The first line of a paragraph, and the first after a page break, adds the
				// first-line indent to x.
				if (bFirstLine)
					renderState.position.x = renderState.position.x + para.getFirstLineIndent();//first line in the paragraph

			// A line wrapped just after a left-aligned tab starts at that tab stop instead of the
			// left edge, with leader characters filling the gap when the stop has a leader.
			if (nLine > 0 // if the line is not the first of the paragraph
					&& renderState.text.matchesAt(measurer.getPosition(), nLine - 1, (char) 0x09) // if the line starts after a left tab
					&& HWPFProperties.getTabDescriptor(para, nLine - 1).getJc() == 0) {
				float firstLineIndent = 0;
				if (bFirstLine)
					firstLineIndent = para.getFirstLineIndent();

				TabStop tabStop = findTabStop(renderState, para, firstLineIndent);
				char tab_leader_code = tabStop.descriptor.getTlcChar();

				// draw tab characters if tlc code is set to a character
				if (tab_leader_code != ' ') {
					// The filler width is the gap to the stop in points less one point, so a stop
					// 400 twips to the right allows 19 points of leader.
					AttributedCharacterIterator tabIterator = buildFillerIterator(renderState, iterator, tab_leader_code,
							measurer.getPosition(), (tabStop.position - renderState.position.x) / TWIPS_PER_POINT - 1);

					if (tabIterator != null) {
						TextLayout tabLayout = new TextLayout(tabIterator, renderState.graphics.getFontRenderContext());
						lines.addElement(new TextLayoutRun(tabIterator, renderState.position.x / TWIPS_PER_POINT, tabLayout,
								lineHeight(para, tabLayout)));
					}
				}

				// advance to the tab stop position
				renderState.position.x = tabStop.position;
			}

			// processing one line
			while (!bLastLine) {
				// Available width in twips: up to the right edge, or inside a cell up to the
				// cell's right side less its right padding; a one-character cell paragraph ignores
				// the padding, and a negative width becomes zero.
				float width = renderState.rightEdge - renderState.position.x;
				// table space adjustment
				if (para.isInTable()) {
					if (para.text().length() == 1)
						width = renderState.marginLeft + renderState.cellLeft
								+ renderState.cellWidth - renderState.position.x;
					else
						width = renderState.marginLeft + renderState.cellLeft
								+ renderState.cellWidth - renderState.cellMarginRight
								- renderState.position.x;

					if (width < 0)
						width = 0;

				}

				float lineWidth = width / TWIPS_PER_POINT;

				// The segment may not pass the next break position plus one, so every special
				// character ends a segment and is checked below; bLaidOut is true after the first
				// segment, and with it set the measurer returns no layout when the next word does
				// not fit.
				lineEndOffset = measurer.nextOffset(lineWidth, renderState.text.getBreaks()[nLine] + 1, bLaidOut);
				layout = measurer.nextLayout(lineWidth, renderState.text.getBreaks()[nLine] + 1, bLaidOut);

				// When that null layout occurs with the measurer sitting on a break character, the
				// segment is retried without the whole-word rule so the special character is
				// consumed and the loop can advance.
				if (layout == null && measurer.getPosition() < iterator.getEndIndex()
						&& measurer.getPosition() == renderState.text.getBreaks()[nLine]) {
					lineEndOffset = measurer.nextOffset(lineWidth, renderState.text.getBreaks()[nLine] + 1, false);
					layout = measurer.nextLayout(lineWidth, renderState.text.getBreaks()[nLine] + 1, false);
				}

				// if there is a non breaking hyphen, substitue the character
				Vector<Integer> indices = LineBreakText.indicesInRange(renderState.text.nonBreakingHyphens,
						nLineStartOffset, lineEndOffset);
				// Non-breaking hyphens in the segment become plain hyphens; if the segment ends on
				// one (0x1e), the line is cut after the last space before it and ends there, so
				// the hyphenated word moves whole to the next line.
				if (indices != null) {
					char break_check = iterator.setIndex(lineEndOffset - 1);

					if (break_check == ((char)0x1e)) {
						// break the line at the last space before the non-breaking hyphen
						for (int cutindex = lineEndOffset - 1; cutindex > 0; cutindex--)
							if (iterator.setIndex(cutindex) == ' ') {
								lineEndOffset = cutindex;
								break;
							}

						lineEndOffset++;
						bLastLine = true;
					}

					replaceChars(renderState, iterator, indices, "-", false);
					iterator = renderState.text.getIterator();

					// The measurer is rebuilt on the replaced text and rewound to the segment
					// start; if re-measuring moves the break and not onto a hyphen, the segment is
					// tried again from the top of the loop.
					measurer = new LineBreakMeasurer(iterator, renderState.graphics.getFontRenderContext());
					measurer.setPosition(nLineStartOffset);

					// see if this changes anything...
					lineEndOffset = measurer.nextOffset(lineWidth, lineEndOffset, bLaidOut);
					int testBreakOffset = measurer.nextOffset(lineWidth, renderState.text.getBreaks()[nLine] + 1, bLaidOut);

					if (lineEndOffset != testBreakOffset && !indices.contains(testBreakOffset - 1))
						continue;

					layout = measurer.nextLayout(lineWidth, lineEndOffset, bLaidOut);
				}

				// if there is a non breaking space, substitue the character
				indices = LineBreakText.indicesInRange(renderState.text.nonBreakingSpaces, nLineStartOffset, lineEndOffset);
				// Non-breaking spaces in the segment become plain spaces once the segment is
				// known.
				if (indices != null) {
					replaceChars(renderState, iterator, indices, " ", false);
					iterator = renderState.text.getIterator();
				}

				// A page break character at the end of a longer segment is left out so the text
				// before it is drawn first; the break is met again on the next pass.
				boolean bPageBreak = renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 12);

				// if we are on the page break and we have left over text
				// in this line, give it another run through the line

				if (bPageBreak && layout.getCharacterCount() > 1) {
					bPageBreak = false;
					lineEndOffset--;
					measurer.setPosition(nLineStartOffset);
					layout = measurer.nextLayout(lineWidth, lineEndOffset, bLaidOut);
				}

				// check for a newline character
				boolean bNewLine = renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 11);

				boolean bOptionalHyphen = renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 31);
				boolean bShape = renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 8);
				boolean bPicture = renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 1);

				// Word only uses these codes as part of a field...
				boolean bFieldOpen = renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 20);
				boolean bFieldClose = renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 21);
				boolean bCellClose = renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 13);
				boolean bEnSpace = renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 8194);

				// handle field characters first
				if (bFieldOpen) {
					// The field separator marks where link text starts: its x in points, taken at
					// the separator alone or after the text before it, is stored through
					// fieldTracker.addSize for drawSeparator to use as the annotation's left edge.
					nLine++;

					if (layout.getCharacterCount() == 1) {
						// remember where the field result starts
						renderState.fieldTracker.addSize(renderState.position.x / TWIPS_PER_POINT);
						nLineStartOffset = lineEndOffset;
						continue;
					} else {
						// the separator ends a longer run: lay out the run without it
						measurer.setPosition(nLineStartOffset);
						layout = measurer.nextLayout(lineWidth, lineEndOffset - 1, bLaidOut);
						measurer.setPosition(lineEndOffset);

						renderState.fieldTracker.addSize(renderState.position.x / TWIPS_PER_POINT + layout.getAdvance());
					}

				}

				if (bFieldClose) {
					// add a link annotation that ends after the last character in this line
					if (layout.getCharacterCount() == 1) {
						drawSeparator(renderState, renderState.position.x / TWIPS_PER_POINT, (float) layout.getBounds().getHeight());
					} else {
						measurer.setPosition(nLineStartOffset);
						TextLayout layoutTemp = measurer.nextLayout(lineWidth, lineEndOffset - 1, bLaidOut);

						drawSeparator(renderState, renderState.position.x / TWIPS_PER_POINT + layoutTemp.getAdvance(),
								(float) layoutTemp.getBounds().getHeight());
					}
					// remove the 0x15 character and lay out the line again
					Vector<Integer> replaceChars = new Vector<Integer>(1);
					// After the 0x15 at the current break entry is removed the text is one
					// character shorter, so the measurer is rebuilt and the segment re-measured
					// from its start.
					replaceChars.add(renderState.text.getBreaks()[nLine]);
					replaceChars(renderState, iterator, replaceChars, null, false);
					iterator = renderState.text.getIterator();

					measurer = new LineBreakMeasurer(iterator, renderState.graphics.getFontRenderContext());
					measurer.setPosition(nLineStartOffset);

					continue;
				}

				// An en space at the end of a longer segment is split off; one alone becomes a
				// filler run half the font height wide, ascent, descent and leading over 2, so
				// metrics of 14 points give 7 points and x moves 140 twips.
				if (bEnSpace) {
					if (layout.getCharacterCount() > 1) {
						measurer.setPosition(nLineStartOffset);
						layout = measurer.nextLayout(lineWidth, lineEndOffset - 1, bLaidOut);
						lineEndOffset--;
					} else {
						nLine++;

						// render an artificial en space
						float spaceWidth = (layout.getAscent() + layout.getDescent() + layout.getLeading()) / 2;

						AttributedCharacterIterator tabIterator = buildFillerIterator(renderState, iterator, (char) 32,
								measurer.getPosition(), spaceWidth);

						if (tabIterator != null) {
							TextLayout tabLayout = new TextLayout(tabIterator, renderState.graphics.getFontRenderContext());
							lines.addElement(new TextLayoutRun(tabIterator, renderState.position.x / TWIPS_PER_POINT, tabLayout,
									renderState.lineHeight / TWIPS_PER_POINT));
						}

						renderState.position.x = renderState.position.x + spaceWidth * TWIPS_PER_POINT;
						nLineStartOffset = lineEndOffset;
						continue;
					}

				}

				// a picture that ends a longer run is laid out after the text before it
				if (bPicture && layout.getCharacterCount() > 1) {
					lineEndOffset--;
					measurer.setPosition(nLineStartOffset);
					layout = measurer.nextLayout(lineWidth, lineEndOffset, bLaidOut);
					bPicture = false;
				}

				// determine what we're allowed to hyphenate through optional hyphen codes
				if (bOptionalHyphen) {
					// An optional hyphen is kept only where the line would break anyway: the rest
					// of the text is measured from the segment start, and if the natural break
					// falls on the hyphen it becomes a visible '-', reverting to 0x1F if the line
					// then breaks elsewhere. Otherwise the hyphen is removed and the segment
					// retried.
					measurer.setPosition(nLineStartOffset);
					measurer.nextLayout(lineWidth, iterator.getEndIndex(), bLaidOut);

					if (measurer.getPosition() == lineEndOffset) {
						// store the hyphen once we know where it officially goes
						Vector<Integer> replaceChars = new Vector<Integer>(1);
						replaceChars.add(renderState.text.getBreaks()[nLine]);
						replaceChars(renderState, iterator, replaceChars, "-", false);
						iterator = renderState.text.getIterator();

						measurer = new LineBreakMeasurer(iterator, renderState.graphics.getFontRenderContext());

						measurer.setPosition(nLineStartOffset);
						layout = measurer.nextLayout(lineWidth, lineEndOffset, false);

						if (lineEndOffset != measurer.getPosition()) {
							lineEndOffset = measurer.getPosition();
							replaceChars(renderState, iterator, replaceChars, "" + (char) 0x1F, false);
							iterator = renderState.text.getIterator();

							measurer = new LineBreakMeasurer(iterator, renderState.graphics.getFontRenderContext());
							measurer.setPosition(lineEndOffset);
						}
					} else {
						// this optional hyphen doesn't belong here, so eliminate it
						Vector<Integer> replaceChars = new Vector<Integer>(1);
						replaceChars.add(renderState.text.getBreaks()[nLine]);
						replaceChars(renderState, iterator, replaceChars, null, false);
						iterator = renderState.text.getIterator();

						measurer = new LineBreakMeasurer(iterator, renderState.graphics.getFontRenderContext());

						measurer.setPosition(nLineStartOffset);
						continue;
					}
				}

				// In a header a shape character queues a box whose column is the next story line,
				// so renderPendingLines places it at that line's y plus its top offset; in the
				// body the box is placed at once from the cursor and drawn immediately when below
				// text, otherwise queued until the page's shapes are drawn.
				if (bShape) {
					nLine++;
					if (renderState.inHeaderFooter) {
						FSPA data = HWPFProperties.getShapes(renderState.document, FSPADocumentPart.HEADER)[renderState.headerShapeIndex];
						renderState.headerShapeIndex++;

						if (renderState.headerShapeIndex == HWPFProperties.getShapes(renderState.document, FSPADocumentPart.HEADER).length)
							renderState.headerShapeIndex = 0;

						// Header boxes get y 0 here; renderPendingLines sets their y when their
						// line is reached.
						PlacedBox temp = new PlacedBox((renderState.position.x + data.getXaLeft()) / TWIPS_PER_POINT, 0, (data.getXaRight() - data
								.getXaLeft())
								/ TWIPS_PER_POINT, (data.getYaBottom() - data.getYaTop()) / TWIPS_PER_POINT, data.getSpid());

						temp.setBaseline(data.getYaTop());
						temp.setColumn(renderState.storyLayout.layouts.size()); // set the render column to
														// size of layout
						temp.setSelected(data.isFBelowText());

						renderState.pendingShapes.add(temp);
					} else {
						FSPA data = HWPFProperties.getShapes(renderState.document, FSPADocumentPart.MAIN)[renderState.shapeIndex];
						renderState.shapeIndex++;

						// Body boxes are offset from the cursor by the shape's left and top
						// distances and sized from its edges, all converted to points.
						PlacedBox temp = new PlacedBox((renderState.position.x + data.getXaLeft()) / TWIPS_PER_POINT, (renderState.position.y + data
								.getYaTop())
								/ TWIPS_PER_POINT, (data.getXaRight() - data.getXaLeft()) / TWIPS_PER_POINT,
								(data.getYaBottom() - data.getYaTop()) / TWIPS_PER_POINT, data.getSpid());
						// shapes below the text are drawn at once
						if (data.isFBelowText())
							drawShape(renderState, temp);
						else
							renderState.pendingShapes.add(temp);
					}

				} else if (bPicture) {
					// A picture character draws the next queued picture at its goal size times the
					// scaling factors in tenths of a percent, so a 2880-twip goal at 500 is 72
					// points wide; with an empty queue only the break entry is consumed.
					nLine++;
					if (renderState.pictures.size() > 0) {
						Picture pictData = renderState.pictures.remove(0);

						try {

							BufferedImage bufferedImage = PictureDecoder.readImage(pictData);
							float picX = renderState.position.x / TWIPS_PER_POINT;
							float rightEdge = renderState.rightEdge / TWIPS_PER_POINT;
							float leftEdge = renderState.leftEdge / TWIPS_PER_POINT;
							float imgWidth = ((float) pictData.getDxaGoal() / TWIPS_PER_POINT * pictData.getHorizontalScalingFactor())
									/ 1000.0f;

							// table cell space adjust
							if (para.isInTable()) {
								rightEdge = (renderState.marginLeft + renderState.cellLeft + renderState.cellWidth - renderState.cellMarginRight)
										/ TWIPS_PER_POINT;
								leftEdge = (renderState.marginLeft + renderState.cellLeft + renderState.cellMarginLeft)
										/ TWIPS_PER_POINT;
							}

							// if image were too wide to fit at this position, place at the next vert
							// position
							if (picX + imgWidth > rightEdge) {
								// A picture overflowing the right edge that fits the column moves
								// to the start of the next line; a wider one stays where it is.
								if (imgWidth < rightEdge - leftEdge) {
									renderState.moveDown(renderState.lineHeight);
									picX = leftEdge;
								}
							}

							// Center and right justification override x, using the cell's edges
							// and padding inside a table.
							if (iterator.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.CENTER && !para.isInTable())
								picX = (renderState.leftEdge + (renderState.rightEdge - renderState.leftEdge) / 2)
										/ TWIPS_PER_POINT - (imgWidth / 2);
							else if (iterator.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.CENTER)
								picX = leftEdge + (rightEdge - leftEdge) / 2 - (imgWidth / 2);
							else if (iterator.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.RIGHT && !para.isInTable())
								picX = renderState.rightEdge / TWIPS_PER_POINT - imgWidth;
							else if (iterator.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.RIGHT)
								picX = (renderState.marginLeft + renderState.cellLeft + renderState.cellWidth - renderState.cellMarginRight)
										/ TWIPS_PER_POINT - imgWidth;

							pictureHeight = ((float) pictData.getDyaGoal() / TWIPS_PER_POINT * pictData.getVerticalScalingFactor())
									/ 1000.0f;

							// start a new page if the picture does not fit
							if (!para.isInTable() && !renderState.inHeaderFooter) {
								// A body picture that would cross the bottom margin opens a new
								// page before it is drawn.
								if (renderState.position.y / TWIPS_PER_POINT + pictureHeight > (renderState.pageHeight - renderState.marginBottom)
										/ TWIPS_PER_POINT) {
									renderWithSavedState(renderState);
								}
							} 
							// In a cell the picture starts below the cell's top spacing.
							if(para.isInTable())// pictures in a cell start below the cell's top spacing
								renderState.moveDown( renderState.currentCell.spaceBefore);

							AffineTransform transform = new AffineTransform(imgWidth / bufferedImage.getWidth(), 0.0f, 0.0f, pictureHeight / bufferedImage.getHeight(), picX, renderState.position.y
									/ TWIPS_PER_POINT);

							renderState.graphics.drawImage(bufferedImage, transform, null);

						} catch (Exception e) {
							// if we run into any problems rendering the picture don't render anything
						}
						// advance position
						renderState.position.x = renderState.position.x + (pictData.getDxaGoal() * pictData.getHorizontalScalingFactor()) / 1000; // we add imgwidth on top
																											// of text width

						if (!para.isInTable() && !renderState.inHeaderFooter) {
							// Outside cells and headers the picture's height in twips, e.g. 1440 *
							// 500 / 1000 = 720, replaces the line height so the cursor moves below
							// it; x has already moved past the picture whether or not drawing
							// succeeded.
							renderState.lineHeight = ((pictData.getDyaGoal() * pictData.getVerticalScalingFactor()) / 1000);
						}

						// In a cell this placeholder makes sure the picture's line is still
						// recorded in the cell.
						if (para.isInTable())
							pictureRun = new TextLayoutRun(null, 0, null, 0);
					}
				} else if (layout != null && !bPageBreak) {
					// List items take each segment's height as the line height and other
					// paragraphs the tallest segment so far; lineHeight returns points, so the
					// value is scaled back to twips.
					if (para instanceof ListEntry)
						renderState.lineHeight = lineHeight(para, layout) * TWIPS_PER_POINT;
					else
						renderState.lineHeight = Math.max(renderState.lineHeight, lineHeight(para, layout) * TWIPS_PER_POINT);

					// allow one last cell mark character to be rendered
					if (bCellClose) {
						// A cell mark consumes its break entry; a lone mark outside tables and
						// headers is skipped without drawing.
						nLine++;
						// exit this line if a cellclose has been evaluated alone
						if (layout.getCharacterCount() == 1 && !para.isInTable() && !renderState.inHeaderFooter) {
							// increment line start offset
							nLineStartOffset = lineEndOffset;
							continue;
						}
					}

					// The drawn run excludes a trailing shift return or field mark.
					AttributedCharacterIterator segIterator = renderState.text.getIterator(null, nLineStartOffset, lineEndOffset);
					if (bNewLine || bFieldOpen || bFieldClose)
						segIterator = renderState.text.getIterator(null, nLineStartOffset, lineEndOffset - 1);

					// tempPositionX is where the run is drawn; position.x tracks where the next
					// segment starts and advances by the run's advance.
					float tempPositionX = renderState.position.x;

					// A right-aligned list label ends at the current x, so both positions move
					// left by its advance.
					if (JustificationCode.RIGHT == segIterator.getAttribute(JustificationCode.JUSTIFICATION) && para instanceof ListEntry) {
						renderState.position.x = renderState.position.x - layout.getAdvance() * TWIPS_PER_POINT;
						tempPositionX -= layout.getAdvance() * TWIPS_PER_POINT;
					} else if (segIterator.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.CENTER) {
						// Centered text goes to the middle of the cell between its paddings, or of
						// the column, less half its advance; a 10080-twip column from 1800 and a
						// 100-point line start at 1800 + 5040 - 1000 = 5840.
						if (para.isInTable())
							tempPositionX = renderState.cellLeft
									+ renderState.leftEdge
									+ renderState.cellMarginLeft
									+ ((renderState.cellWidth - (renderState.cellMarginLeft + renderState.cellMarginRight)) / 2)
									- layout.getAdvance() * TWIPS_PER_POINT / 2;
						else {
							int leftEdge = renderState.leftEdge;

							// adjust Xpos for first line
							if (para.getFirstLineIndent() != 0 && bFirstLine)
								leftEdge = leftEdge + para.getFirstLineIndent();

							tempPositionX = leftEdge + (renderState.rightEdge - leftEdge) / 2 - layout.getAdvance()
									* TWIPS_PER_POINT / 2;
						}
					} else if (segIterator.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.RIGHT) {
						// For right alignment a line ending in a shift return is laid out again
						// without it; if that fails, a non-empty segment skips the newline and
						// ends the line.
						if (bNewLine) {
							measurer.setPosition(nLineStartOffset);
							try {
								layout = measurer.nextLayout(lineWidth, lineEndOffset - 1, bLaidOut);
								measurer.setPosition(lineEndOffset);
							} catch (Exception ex) {

								// skip a newline character that immediately follows another newline
								if (nLineStartOffset != lineEndOffset) {
									measurer.setPosition(lineEndOffset);// reset measurer
									nLineStartOffset = lineEndOffset; // skip the newline character
									nLine++;
									bLastLine = true;
									continue;
								}
								layout = null;
							}
						}

						// A trailing space, or space and return, is left out so the visible text
						// meets the edge; a right edge of 10440 and a 100-point line then start at
						// 10440 - 2000 = 8440 twips.
						if (layout.getCharacterCount() > 2
								&& iterator.setIndex(lineEndOffset - 2) == ' ' && iterator.setIndex(lineEndOffset - 1) == '\r'){
							measurer.setPosition(nLineStartOffset);
							layout = measurer.nextLayout(lineWidth, lineEndOffset - 2, bLaidOut);
							measurer.setPosition(lineEndOffset);
						}
						else if (layout.getCharacterCount() > 1
								&& iterator.setIndex(lineEndOffset - 1) == ' ') {
							// drop a trailing space before right aligning
							measurer.setPosition(nLineStartOffset);
							layout = measurer.nextLayout(lineWidth, lineEndOffset - 1, bLaidOut);
							measurer.setPosition(lineEndOffset);
						}

						// altered position
						if (para.isInTable())
							tempPositionX = renderState.cellLeft + renderState.marginLeft + renderState.cellWidth - renderState.cellMarginRight - layout.getAdvance()
									* TWIPS_PER_POINT;
						else
							tempPositionX = renderState.rightEdge - layout.getAdvance() * TWIPS_PER_POINT;

					} else if (segIterator.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.JUSTIFY) {
						// justify the line unless it is the last one or ends at a tab or an en space
						if (measurer.getPosition() != iterator.getEndIndex()
								&& !renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 9) && !bEnSpace) {

							// Stretching uses lineWidth in points; in a cell it happens only when
							// the cell has room after its paddings.
							if (para.isInTable()) {
								if ((renderState.cellWidth - (renderState.cellMarginLeft + renderState.cellMarginRight)) > 0) {
									if (lineWidth > 0)
										layout = layout.getJustifiedLayout(lineWidth);
								}
							} else if (lineWidth > 0)
								layout = layout.getJustifiedLayout(lineWidth);
						}
					}

					// The run stores its x and the line height in points; drawing or queuing
					// happens after the whole line is built.
					lines.addElement(new TextLayoutRun(segIterator, tempPositionX / TWIPS_PER_POINT, layout, renderState.lineHeight
							/ TWIPS_PER_POINT));

					// advance drawing position
					renderState.position.x = renderState.position.x + layout.getAdvance() * TWIPS_PER_POINT;

				} else
					// else do a line forced break
					bLastLine = true;

				// further segments of this line must fit a whole word
				bLaidOut = true;

				// replace last check for the newline character
				if (measurer.getPosition() == (iterator).getEndIndex())
					bLastLine = true;

				// move the render position to tab stop
				if (renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 9)) {
					// A tab after the segment moves x to the stop from findTabStop. Right (jc 2)
					// and center (jc 1) stops measure the following text first, place it to end at
					// or center on the stop with a leader filling the gap, and rewind the measurer
					// so that text is laid out as the next segment; left stops (jc 0) jump
					// straight to the stop.
					nLine++;

					// A tab at the last break entry does not move x.
					if (nLine < renderState.text.getBreaks().length) {
						TextLayout tabLayout = null;
						float firstLineIndent = 0;

						if (bFirstLine)
							firstLineIndent = para.getFirstLineIndent();

						TabStop tabStop = findTabStop(renderState, para, firstLineIndent);

						// right align
						if (tabStop.descriptor.getJc() == 2) {
							int tempOffset = measurer.getPosition();
							// The right edge widens to the stop so text may reach a stop beyond
							// the margin.
							renderState.rightEdge = Math.max(renderState.rightEdge, tabStop.position);
							width = renderState.rightEdge - renderState.position.x;

							if (para.isInTable()) {
								if (para.text().length() == 1)
									width = renderState.marginLeft + renderState.cellLeft
											+ renderState.cellWidth - renderState.position.x;
								else
									width = renderState.marginLeft + renderState.cellLeft
											+ renderState.cellWidth - renderState.cellMarginRight
											- renderState.position.x;
							}

							tabLayout = measurer.nextLayout(width / TWIPS_PER_POINT,
									renderState.text.getBreaks()[nLine] + 1, bLaidOut);

							// start tab just after current justify break
							if (tabLayout != null) {
								// The text starts at the stop minus its advance and one point: a
								// stop at 9000 and a 50-point word give 9000 - 1000 - 20 = 7980
								// twips, and x is then set one point further, to 8000.
								float tabX = tabStop.position - tabLayout.getAdvance() * TWIPS_PER_POINT - TWIPS_PER_POINT;

								AttributedCharacterIterator tabIterator = buildFillerIterator(renderState, iterator,
										tabStop.descriptor.getTlcChar(), tempOffset,
										(tabX - renderState.position.x) / TWIPS_PER_POINT - 1);

								if (tabIterator != null) {
									tabLayout = new TextLayout(tabIterator, renderState.graphics.getFontRenderContext());
									lines.addElement(new TextLayoutRun(tabIterator, renderState.position.x / TWIPS_PER_POINT, tabLayout,
											renderState.lineHeight / TWIPS_PER_POINT));
								}

								// move renderState position to after the right tab
								renderState.position.x = tabX + TWIPS_PER_POINT;

							}

							// Rewinding lets the measured text be laid out again at the new x as
							// the next segment.
							measurer.setPosition(tempOffset);
						} else if (tabStop.descriptor.getJc() == 0) {
							// left align
							char tab_leader_code = tabStop.descriptor.getTlcChar();

							// draw tab characters if tlc code is set to a character
							AttributedCharacterIterator tabIterator = buildFillerIterator(renderState, iterator, tab_leader_code,
									measurer.getPosition(), (tabStop.position - renderState.position.x) / TWIPS_PER_POINT - 1);

							if (tabIterator != null) {
								tabLayout = new TextLayout(tabIterator, renderState.graphics.getFontRenderContext());
								lines.addElement(new TextLayoutRun(tabIterator, renderState.position.x / TWIPS_PER_POINT, tabLayout,
										renderState.lineHeight / TWIPS_PER_POINT));
							}

							// advance to the tab stop position
							renderState.position.x = tabStop.position;
						} else if (tabStop.descriptor.getJc() == 1) {
							// center align
							int tempOffset = measurer.getPosition();
							width = renderState.rightEdge - renderState.position.x;

							if (para.isInTable()) {
								if (para.text().length() == 1)
									width = renderState.marginLeft + renderState.cellLeft
											+ renderState.cellWidth - renderState.position.x;
								else
									width = renderState.marginLeft + renderState.cellLeft
											+ renderState.cellWidth - renderState.cellMarginRight
											- renderState.position.x;
							}

							// A picture right after a center tab is centered on the stop using the
							// next queued picture's width; text is centered with half its advance,
							// and a start left of the page edge leaves x unchanged.
							tabLayout = measurer.nextLayout(width / TWIPS_PER_POINT,
									renderState.text.getBreaks()[nLine] + 1, bLaidOut);

							// check if image is encountered
							if (renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 1)) {
								// Center the image on this tab
								float tabX = tabStop.position
										- ((renderState.pictures.get(0).getDxaGoal() * renderState.pictures.get(0)
												.getHorizontalScalingFactor()) / 1000)
										/ 2 - TWIPS_PER_POINT;

								// create a run to fill the equivalent space
								AttributedCharacterIterator tabIterator = buildFillerIterator(renderState, iterator,
										tabStop.descriptor.getTlcChar(), tempOffset,
										(tabX - renderState.position.x) / TWIPS_PER_POINT - 1);

								if (tabIterator != null) {
									tabLayout = new TextLayout(tabIterator, renderState.graphics.getFontRenderContext());
									lines.addElement(new TextLayoutRun(tabIterator, renderState.position.x / TWIPS_PER_POINT, tabLayout,
											renderState.lineHeight / TWIPS_PER_POINT));
								}

								renderState.position.x = tabX + TWIPS_PER_POINT;

							} else if (tabLayout != null) {
								// use half of the advance to center the text on the tab

								float tabX = tabStop.position - tabLayout.getAdvance() * TWIPS_PER_POINT / 2
										- TWIPS_PER_POINT;

								if (tabX >= 0) {
									// create a run to fill in the space up to the center tab
									AttributedCharacterIterator tabIterator = buildFillerIterator(renderState, iterator,
											tabStop.descriptor.getTlcChar(), tempOffset,
											(tabX - renderState.position.x) / TWIPS_PER_POINT - 1);

									if (tabIterator != null) {
										tabLayout = new TextLayout(tabIterator, renderState.graphics.getFontRenderContext());
										lines.addElement(new TextLayoutRun(tabIterator,
												renderState.position.x / TWIPS_PER_POINT, tabLayout, renderState.lineHeight
														/ TWIPS_PER_POINT));
									}

									renderState.position.x = tabX + TWIPS_PER_POINT;
								}
							}

							measurer.setPosition(tempOffset);
						}
					}
				} else if (renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 0x0C)) {
					// a page break ends the line
					bLastLine = true;
					// A page break also makes the next line a first line with the first-line
					// indent.
					bFirstLine = true;
				}

				else if (renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 11)) {
					// a shift return
					nLine++;
					bLastLine = true;
				}

				// increment line offsets
				nLineStartOffset = lineEndOffset;

			} // end of the loop over the segments of the current line

			// advance y position by the height of the line
			if (!para.isInTable() && !renderState.inHeaderFooter)
				advanceY(renderState, renderState.lineHeight, para.isInTable(), true);
			else if (para.isInTable())
				renderState.position.y += renderState.lineHeight;

			// merge runs if we are in a header or footer
			if (renderState.inHeaderFooter && lines.size() > 1) {
				lines = mergeRuns(lines, renderState);
			}

			// consolidate lines into one if center or right aligned
			if (lines.size() > 1) {
				// Center and right lines made of several segments are merged, and a single merged
				// run is re-centered or right-aligned as a whole, since each segment's position
				// was computed for that segment alone.
				if (lines.get(0).text.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.CENTER
						|| lines.get(0).text.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.RIGHT) {
					if (!(para instanceof ListEntry)) {
						lines = mergeRuns(lines, renderState);

						if (lines.size() == 1) {
							if (lines.get(0).text.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.CENTER) {
								if (para.isInTable())
									lines.get(0).width = ((renderState.cellLeft + renderState.leftEdge + renderState.cellMarginLeft + ((renderState.cellWidth - (renderState.cellMarginLeft + renderState.cellMarginRight)) / 2)))
											/ TWIPS_PER_POINT - lines.get(0).layout.getAdvance() / 2.0f;
								else
									lines.get(0).width = (renderState.leftEdge + ((renderState.rightEdge - renderState.leftEdge) / 2)) / TWIPS_PER_POINT - lines.get(0).layout.getAdvance()
											/ 2.0f;
							} else if (lines.get(0).text.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.RIGHT) {
								if (para.isInTable())
									lines.get(0).width = (renderState.cellLeft + renderState.marginLeft + renderState.cellWidth - renderState.cellMarginRight)
											/ TWIPS_PER_POINT - lines.get(0).layout.getAdvance();
								else
									lines.get(0).width = renderState.rightEdge / TWIPS_PER_POINT - lines.get(0).layout.getAdvance();
							}
						}
					}
				}
			}

			// A cell line holding only a picture adds a null entry, so the cell still accounts for
			// a line of that height.
			if (lines.size() == 0 && para.isInTable()) {
				if (pictureRun != null) {
					pictureRun = null;
					lines.add(null);
				}
			}

			// draw lines
			for (TextLayoutRun layoutRun : lines) {
				// Multiple-spacing lines are flagged so the drawing code lifts the baseline by the
				// extra height.
				boolean multipleline = HWPFProperties.getMultiSpace(para.getLineSpacing()) != 0;

				if (para.isInTable()) {
					// The first line after a picture in a cell takes at least the picture height
					// stored in the cell's leftPadding.
					if (renderState.pictureInCell) {
						renderState.pictureInCell = false;
						renderState.lineHeight = Math.max(renderState.lineHeight, renderState.currentCell.leftPadding);
					}

					// Cell lines carry spacing only at the paragraph's edges: its first line the
					// space-before and its last the space-after, so renderCell can collapse them
					// with neighbouring paragraphs.
					if (measurer.getPosition() < iterator.getEndIndex()) {
						if (bFirstLine && lines.indexOf(layoutRun) == 0)
							renderState.currentCell.addLayout(layoutRun, renderState.lineHeight, para.getSpacingBefore(), 0, multipleline);
						else
							renderState.currentCell.addLayout(layoutRun, renderState.lineHeight, 0, 0, multipleline);
					} else {
						if (bFirstLine)
							if (lines.size() == 1)// single line
								renderState.currentCell.addLayout(layoutRun, renderState.lineHeight, para.getSpacingBefore(), para
										.getSpacingAfter(), multipleline);
							else {
								if (lines.indexOf(layoutRun) == 0)
									renderState.currentCell.addLayout(layoutRun, renderState.lineHeight, para.getSpacingBefore(), 0,
											multipleline);
								else if (lines.indexOf(layoutRun) == lines.size() - 1)
									renderState.currentCell.addLayout(layoutRun, renderState.lineHeight, 0, para.getSpacingAfter(),
											multipleline);
								else
									renderState.currentCell.addLayout(layoutRun, renderState.lineHeight, 0, 0, multipleline);
							}
						else if (lines.indexOf(layoutRun) == lines.size() - 1)
							renderState.currentCell.addLayout(layoutRun, renderState.lineHeight, 0, para.getSpacingAfter(),
									multipleline);
						else
							renderState.currentCell.addLayout(layoutRun, renderState.lineHeight, 0, 0, multipleline);
					}

					renderState.currentCell.addGroupFlag(lines.indexOf(layoutRun) != 0);// flag runs that continue the line before
					renderState.currentCell.addBorderSegment(para.getIlfo(),
							para.cloneProperties().getFDyaBeforeAuto(), para.cloneProperties().getFDyaAfterAuto());

				} else {
					//adjust lineheight for picture comparisions
					if (renderState.inHeaderFooter) {

						// In headers only a line's first segment keeps the line height, at least
						// the last picture's height; later segments add zero so the story height
						// counts the line once.
						if (lines.indexOf(layoutRun) == 0)
							renderState.lineHeight = Math.max(renderState.lineHeight, pictureHeight * TWIPS_PER_POINT);
						else
							renderState.lineHeight = 0;

						// The first line of the whole story carries the paragraph's space-before
						// and each paragraph's last line its space-after.
						if (measurer.getPosition() < iterator.getEndIndex()) {
							if (renderState.storyLayout.getLayouts().size() == 0)
								renderState.storyLayout.addLayout(layoutRun, renderState.lineHeight, para.getSpacingBefore(), 0, multipleline);
							else
								renderState.storyLayout.addLayout(layoutRun, renderState.lineHeight, 0, 0, multipleline);
						} else { // if we're on the last line
							if (renderState.storyLayout.getLayouts().size() == 0)
								renderState.storyLayout.addLayout(layoutRun, renderState.lineHeight, para.getSpacingBefore(),
										para.getSpacingAfter(), multipleline);
							else
								renderState.storyLayout.addLayout(layoutRun, renderState.lineHeight, 0, para.getSpacingAfter(),
										multipleline);
						}
					} else {
						//render paragraph shading here
						if (para.getShading() != null) {
							Color prevColor = renderState.graphics.getColor();
							renderState.graphics.setColor(para.getShading().getBackground());
							// Shading covers the line just advanced, from the run's x to the right
							// edge, with its bottom at the cursor.
							renderState.graphics.fill(new Rectangle2D.Double(layoutRun.width,
									(renderState.position.y - renderState.lineHeight) / TWIPS_PER_POINT,
									(renderState.rightEdge / TWIPS_PER_POINT) - layoutRun.width,
									renderState.lineHeight / TWIPS_PER_POINT));
							renderState.graphics.setColor(prevColor);
						}

						//render line of text
						float descent = (layoutRun.layout.getDescent() + layoutRun.layout.getLeading()) * TWIPS_PER_POINT;
						// The extra height of a multiple-spacing line is lifted with the descent,
						// as in renderPendingLines.
						if (multipleline)
							descent += (layoutRun.height - (layoutRun.layout.getDescent() + layoutRun.layout.getLeading() + layoutRun.layout.getAscent()))
									* TWIPS_PER_POINT;

						// The cursor is at the line's bottom, so it steps up to the baseline and
						// back down after drawing.
						advanceY(renderState, -descent, false, false);

						// Justified lines other than the paragraph's last are drawn as a text
						// block stretched to the layout's visible advance; a LayoutException
						// leaves the line undrawn.
						if (layoutRun.text.getAttribute(JustificationCode.JUSTIFICATION) == JustificationCode.JUSTIFY && layoutRun.layout != null && (measurer.getPosition() < iterator.getEndIndex())) {
							Drawable rBlock = TextLayoutUtil.createTextBlock(layoutRun.text, renderState.graphics.getFontRenderContext(),
									layoutRun.layout.getVisibleAdvance());

							try {
								rBlock.draw(renderState.graphics, layoutRun.width, renderState.position.y / TWIPS_PER_POINT, 0);
							} catch (LayoutException e) {
							}

						} else
							renderState.graphics.drawString(layoutRun.text, layoutRun.width, renderState.position.y
									/ TWIPS_PER_POINT);

						advanceY(renderState, descent, false, false);
					}
				}
			}

			bFirstLine = false;

			// if the line ended on a 0x0C, start a new page and treat the next line as a first line
			if (renderState.text.matchesAt(measurer.getPosition(), nLine, (char) 12)) {
				nLine++;

				// At a section's end the next section opens its own page, so no page is added
				// here.
				if (!renderState.sectionEnd)
					renderWithSavedState(renderState);

				bFirstLine = true;
			}

		} // end of while (text left in paragraph)

	}

	/**
	 * Returns the next tab stop right of x in page twips. Explicit stops, relative to the left
	 * margin, are tried in order: while x is left of the paragraph's left edge outside a list the
	 * edge itself is used, otherwise the first stop past x wins, with the cell's offset and
	 * padding added in tables. Without one, default stops every tabUnit are counted from the base
	 * edge: with no explicit stops, tabUnit 720, base 1800 and x 2300 give 1800 + 720 = 2520.
	 */
	private static TabStop findTabStop(RenderState renderState, Paragraph para, float firstLineIndent) {
		for (int tabIndex = 0; tabIndex < para.getTabStopsPositions().length; tabIndex++) {
			if (para.getTabStopsPositions()[tabIndex] > para.getIndentFromLeft() && renderState.leftEdge > renderState.position.x
					&& !(para instanceof ListEntry)) {
				return new TabStop(HWPFProperties.getTabDescriptor(para, para.getTabStopsPositions().length), renderState.leftEdge);
			}else if (renderState.position.x < para.getTabStopsPositions()[tabIndex] + renderState.marginLeft) {
				return new TabStop(HWPFProperties.getTabDescriptor(para, tabIndex), para.getTabStopsPositions()[tabIndex] + renderState.marginLeft);
			}else if (para.isInTable() && renderState.position.x < para.getTabStopsPositions()[tabIndex] + renderState.marginLeft
					+ renderState.cellLeft + renderState.cellMarginLeft) {
				// tab stops inside a table cell
				return new TabStop(HWPFProperties.getTabDescriptor(para, tabIndex), para.getTabStopsPositions()[tabIndex] + renderState.marginLeft
						+ renderState.cellLeft + renderState.cellMarginLeft);
			}
		}

		// default tab stops
		int defaultTabX = 0;
		int tabPosition = 0;

		int baseLine = renderState.leftEdge;
		if (renderState.position.x < baseLine && !(para instanceof ListEntry))
			return new TabStop(HWPFProperties.getTabDescriptor(para, para.getTabStopsPositions().length), baseLine + defaultTabX);

		// position.X is in page coordinates, so make it relative to the margin
		if (para.isInTable())
			baseLine = renderState.marginLeft + renderState.cellLeft + renderState.cellMarginLeft;

		if (firstLineIndent != 0 && !(para instanceof ListEntry))
			baseLine += firstLineIndent;

		// When x sits exactly on the base, counting restarts from the page margin.
		if (renderState.position.x - baseLine == 0)
			baseLine = renderState.marginLeft;

		defaultTabX = 0;
		int i = 0;

		// Counting also stops once a stop passes the content width, so the result is at most one
		// tab unit beyond it.
		while (defaultTabX <= (renderState.position.x - baseLine) && defaultTabX <= renderState.contentWidth) {
			tabPosition = renderState.tabUnit * ++i;
			defaultTabX = tabPosition;

		}
		defaultTabX = tabPosition;

		return new TabStop(HWPFProperties.getTabDescriptor(para, para.getTabStopsPositions().length), baseLine + defaultTabX);
	}

	/**
	 * Builds a run of leader characters in the font of the character before offset, as many as fit
	 * strictly under tabToFill points, so dots 3 points wide and a 10-point gap give three dots;
	 * returns null when not even one fits, such as for a negative gap.
	 */
	private static AttributedCharacterIterator buildFillerIterator(RenderState renderState, AttributedCharacterIterator iterator, char tlc,
			int offset, float tabToFill) {
		// The attributes of the character before the tab give the leader its font and color.
		iterator.setIndex(offset - 1);

		Map dummyCharMap = iterator.getAttributes();
		StringBuffer dummyBuffer = new StringBuffer();
		dummyBuffer.append(tlc);
		
		String tabBuffer = null;
		Font dummyFont = Font.getFont(dummyCharMap);
		while (dummyFont.getStringBounds(dummyBuffer.toString(), renderState.graphics.getFontRenderContext()).getWidth() < tabToFill) {
			tabBuffer = dummyBuffer.toString();
			dummyBuffer.append(tlc);
		}

		if (tabBuffer != null) {
			AttributedString attrString = new AttributedString(tabBuffer, dummyCharMap);
			return attrString.getIterator();
		}

		return null;
	}

	/**
	 * Rebuilds renderState.text with characters at the given indices replaced by the first
	 * character of str, or removed when str is null, then copies each character's attributes from
	 * the old iterator to its new position. Removing index 2 from five characters leaves four, and
	 * old character 3 lands at 2; with storeBreaks the indices are also inserted as breaks.
	 */
	private static void replaceChars(RenderState renderState, AttributedCharacterIterator iterator, Vector<Integer> indices, String str,
			boolean storeBreaks) {
		int size = iterator.getEndIndex();
		if (str == null)
			size -= indices.size();

		char[] replacedChars = new char[size];
		int arrayShift = 0;
		for (int i = 0; i < size; i++) {
			if (indices.contains(i)) {
				if (str != null) {
					replacedChars[i] = str.charAt(0);
				} else {
					arrayShift++;
					replacedChars[i] = iterator.setIndex(i + arrayShift);
				}

			} else {
				replacedChars[i] = iterator.setIndex(i + arrayShift);
			}
		}
		String modifiedString = new String(replacedChars);
		renderState.text = new LineBreakText(modifiedString);
		if (storeBreaks) {
			for (int j = 0; j < indices.size(); j++) {
				renderState.text.insertBreak(indices.get(j));
			}
		}

		arrayShift = 0;
		for (int k = 0; k < size; k++) {
			if (indices.contains(k) && str == null) {
				arrayShift++;
			}
			iterator.setIndex(k + arrayShift);
			renderState.text.addAttributes(iterator.getAttributes(), k, k + 1);
		}
	}

	/**
	 * Draws a floating shape: its picture, or a line, ellipse or rectangle.
	 */
	private static void drawShape(RenderState renderState, PlacedBox data) {
		try {
			

			EscherOptRecord record = HWPFProperties.findPropertiesForRecordWithSpId(data.getLevel(),
					renderState.document
					.getEscherRecordHolder().getEscherRecords());

			// if this record has an escherBlip record associated with it
			if (record.lookup(260) != null) {
				List pictures = new ArrayList(0);
				HWPFProperties.searchForPictures(renderState.document, renderState.document.getEscherRecordHolder().getEscherRecords(), pictures);

				// The property value minus one indexes the pictures found, clamped to the last
				// one, so 5 with three pictures picks the third.
				Picture pictData = (Picture) pictures.get(Math.min(((EscherSimpleProperty) record
						.lookup(260)).getPropertyValue() - 1, pictures.size() - 1));
				BufferedImage bufferedImage = PictureDecoder.readImage(pictData);

				AffineTransform transform = new AffineTransform(data.getWidth() / bufferedImage.getWidth(), 0f, 0f, data.getHeight()
						/ bufferedImage.getHeight(), data.getX(), data.getY());

				renderState.graphics.drawImage(bufferedImage, transform, null);

			}

			else {
				EscherSpRecord shape = HWPFProperties.getShapeRecord(data.getLevel(), renderState.document.getEscherRecordHolder().getEscherRecords());

				Color prevColor = renderState.graphics.getColor(); // remember this color
				Color bgColor = prevColor;
				boolean isFilled = false;

				if (record.lookup(385) != null) {
					int fcolor = ((EscherSimpleProperty) record.lookup(385)).getPropertyValue();

					// Colors use the same byte order as toColor, red in the low byte.
					Color fillColor = new Color((int) (fcolor & 0x00FF), (int) ((fcolor & 0x0000FF00) >> 8), (int) ((fcolor & 0x00FF0000) >> 16));
					bgColor = fillColor;
					isFilled = true;
				}

				if (record.lookup(448) != null) {
					int lcolor = ((EscherSimpleProperty) record.lookup(448)).getPropertyValue();
					renderState.graphics.setColor(new Color((int) (lcolor & 0x00FF), (int) ((lcolor & 0x0000FF00) >> 8), (int) ((lcolor & 0x00FF0000) >> 16)));
				}

				Stroke prevStroke = renderState.graphics.getStroke();
				if (record.lookup(459) != null) {
					int lineStyle = ((EscherSimpleProperty) record.lookup(459)).getPropertyValue();

					renderState.graphics.setStroke(new BasicStroke(lineStyle / 12700f));
				}

				boolean bOutline = true;

				// The outline is skipped only when property 447 holds exactly 0x100010.
				if (record.lookup(447) != null)
					if (((EscherSimpleProperty) record.lookup(447)).getPropertyValue() == 0x100010)
						bOutline = false;

				float newX = data.getX();
				float newY = data.getY();
				float newWidth = data.getWidth();
				float newHeight = data.getHeight();
				// line shape: the flags tell which end points are swapped
				if (shape.getOptions() == 0x142) {
					// For the line type the width and height become the end point's coordinates,
					// and flag bits 0x80 and 0x40 swap the ends vertically and horizontally; a box
					// at (100, 200) sized 50 by 30 with 0x80 set draws from (100, 230) to (150,
					// 200).
					if ((shape.getFlags() & 0x80) != 0) {
						newY = newY + newHeight;
						newHeight = newY - newHeight;
					} else
						newHeight = newY + newHeight;

					if ((shape.getFlags() & 0x40) != 0) {
						newX = newX + newWidth;
						newWidth = newX - newWidth;
					} else
						newWidth = newX + newWidth;

					renderState.graphics.draw(new Line2D.Double(newX, newY, newWidth, newHeight));
				}
				// Ellipses and rectangles draw the outline in the line color first and then fill
				// in the fill color, so the fill covers the inner half of the outline stroke.
				if (shape.getOptions() == 0x32) {
					if (bOutline)
						renderState.graphics.draw(new Ellipse2D.Double(newX, newY, newWidth, newHeight));

					if (isFilled) {
						renderState.graphics.setColor(bgColor);
						renderState.graphics.fill(new Ellipse2D.Double(newX, newY, newWidth, newHeight));
					}
				}
				if (shape.getOptions() == 0x12) {
					if (bOutline)
						renderState.graphics.draw(new Rectangle2D.Double(newX, newY, newWidth, newHeight));

					if (isFilled) {
						renderState.graphics.setColor(bgColor);
						renderState.graphics.fill(new Rectangle2D.Double(newX, newY, newWidth, newHeight));
					}
				}

				renderState.graphics.setColor(prevColor);
				renderState.graphics.setStroke(prevStroke);// restore stroke
			}
		}catch (Exception ex) {
			// shapes that cannot be read are skipped
		}

	}

	/**
	 * Merges the runs of a line into a single run when more than one of them holds
	 * visible text, or when in a header or footer.
	 */
	private static Vector<TextLayoutRun> mergeRuns(Vector<TextLayoutRun> lines, RenderState renderState) {
		int arraySize = 0;

		// collect iteration counts and form
		for (int i = 0; i < lines.size(); i++)
			arraySize += lines.get(i).text.getEndIndex() - lines.get(i).text.getBeginIndex();

		char[] text = new char[arraySize];
		int nSourceSpaceRun = 0, textOffset = 0;

		// loop through the entire run vector
		for (int indexRun = 0; indexRun < lines.size(); indexRun++) {
			AttributedCharacterIterator indexIterator = lines.get(indexRun).text;
			boolean bSpaceRun = true;

			// read text and store it in the character array
			for (int currentCharacter = indexIterator.getBeginIndex(); currentCharacter < indexIterator.getEndIndex(); textOffset++, currentCharacter++) {
				text[textOffset] = indexIterator.setIndex(currentCharacter);

				// a visible character ends the space run
				if (bSpaceRun && text[textOffset] > 0x20)
					bSpaceRun = false;
			}

			// if this is not a spacerun
			if (!bSpaceRun || nSourceSpaceRun > 0)
				nSourceSpaceRun++;

		}

		// if there is more than one run, or we are in a header
		if (nSourceSpaceRun > 1 || renderState.inHeaderFooter) {
			String resultString = new String(text);

			// use linebreak text instead of string
			AttributedString resultText = new LineBreakText(resultString);

			textOffset = 0;
			// loop thru the entire vector and build the attributed string
			for (int indexRun = 0; indexRun < lines.size(); indexRun++) {

				AttributedCharacterIterator indexIterator = lines.get(indexRun).text;

				// do this by adding attributes for each of the runs
				for (int currentCharacter = indexIterator.getBeginIndex(); currentCharacter < indexIterator.getEndIndex(); currentCharacter++) {
					indexIterator.setIndex(currentCharacter);
					resultText.addAttributes(indexIterator.getAttributes(), textOffset, textOffset + 1);
					textOffset++;
				}

			}

			AttributedCharacterIterator iterator = resultText.getIterator();
			TextLayout layout;
			layout = new TextLayout(iterator, renderState.graphics.getFontRenderContext());

			// The first segment's x is kept, which is why callers reposition merged center and
			// right lines afterwards.
			TextLayoutRun line = new TextLayoutRun(iterator, lines.get(0).width, layout, renderState.lineHeight / TWIPS_PER_POINT);

			lines = new Vector<TextLayoutRun>(1);
			// add new line
			lines.add(line);
		}

		return lines;
	}

	/**
	 * Adds a borderless link annotation from the x recorded when the field separator was laid out
	 * to endX, at the cursor's y in points plus half the font height, whose action is a named
	 * action built from the next queued link target; any failure adds nothing.
	 */
	private static void drawSeparator(RenderState renderState, float endX, float fontHeight) {
		try {
			// create a borderless link annotation over the field result
			LinkAnnotation wordAnnot = new LinkAnnotation(0.0);
			// Starts and targets are taken from the front of fieldTracker, so field closes pair
			// with recorded starts in the order they were stored.
			float startX = renderState.fieldTracker.sizes.remove(0);

			wordAnnot.setBounds(startX, (renderState.position.y / TWIPS_PER_POINT) + fontHeight / 2, endX
					- startX, fontHeight);
			wordAnnot.setLineWidth(0.0);

			Vector actions = new Vector();
			actions.add(new NamedAction(renderState.fieldTracker.texts.remove(0)));
			wordAnnot.setActions(actions);
			renderState.pdfPage.addAnnotation(wordAnnot);
		} catch (Exception ex) {

		}
	}
}
