/*
 * Turns a PDF's bookmark tree into table-of-contents pages: blank pages are inserted, and each
 * bookmark gets a wrapped title, a right-aligned page number, a leader and a link that runs the
 * bookmark's actions. createToc estimates the page count from line heights, then draws through a
 * PageState that follows the current page, the cursor and the planned count. Whenever the drawing
 * uses a different number of pages than planned, it removes its pages and redraws. The
 * ActionSettings constructor and toSettings save and restore every option in matching key order.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.document.Destination;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.ActionList;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.util.TaskStatus;
import com.solvalio.pdfStudio.util.PageDimension;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.settings.ActionSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

public class TableOfContents extends ProfileItem {
	private String title = "Table of Contents"; //$NON-NLS-1$
	/**
	 * Page after which the TOC goes when insertOption is afterPage, counted from 1;
	 * getInsertPageIndex uses it directly as the zero-based insertion index, so 2 puts the TOC
	 * right after page 2.
	 */
	private int insertIndex = 1;
	/**
	 * These three localized strings are compared with equals in getInsertPageIndex, so
	 * insertOption must hold the exact text produced by the same bundles.
	 */
	public static final String beginningOfDocument = LabelBundle.lookup.getString("BeginningOfDocument"); //$NON-NLS-1$
	public static final String endOfDocument = Localizer.bundle.getString("EndOfDocument"); //$NON-NLS-1$
	public static final String afterPage = LabelBundle.lookup.getString("AfterPage"); //$NON-NLS-1$
	private String insertOption = beginningOfDocument;
	/**
	 * Used only when pageSize is "Custom"; otherwise computePageSize takes the size from another
	 * page or from PageSizes.
	 */
	private int pageWidth = 612;
	private int pageHeight = 792;
	/**
	 * Margins, indent and lineSpacing are used directly as page coordinates when drawing, whatever
	 * units holds.
	 */
	private int marginLeft = 72;
	private int marginTop = 72;
	private int marginBottom = 72;
	private int marginRight = 72;
	private String units = "Inches"; //$NON-NLS-1$
	private int indent = 36;
	private int lineSpacing = 0;
	public static final String sameAsPage = "SameAsPage"; //$NON-NLS-1$
	public static final String newPageSize = "NewPageSize"; //$NON-NLS-1$
	private String pageSizeOption = endOfDocument;
	private int sameAsPageIndex = 1;
	private String pageSize = "Letter"; //$NON-NLS-1$
	public static final String portrait = "Portrait"; //$NON-NLS-1$
	public static final String landscape = "Landscape"; //$NON-NLS-1$
	private String orientation = portrait;
	/**
	 * Leader style values; drawLeader draws a dotted line for dotLeader, a solid line for
	 * underscoreLeader and nothing for any other value.
	 */
	public static final String dotLeader = "Bookmark.....1"; //$NON-NLS-1$
	public static final String underscoreLeader = "Bookmark___1"; //$NON-NLS-1$
	public static final String spaceLeader = "Bookmark     1"; //$NON-NLS-1$
	private String leaderStyle = dotLeader;
	private boolean usePageLabels;
	
	/**
	 * Entry i styles bookmark depth i + 1, and depths past the end reuse the last entry, so at
	 * least one entry is needed before drawing or measuring.
	 */
	private List<FontSettings2> bookmarkLevels = new Vector<FontSettings2>();
	/**
	 * Style of the TOC title line; it is saved with level 0, which is how the settings constructor
	 * tells it apart from bookmark levels.
	 */
	private FontSettings2 baseLevel = new FontSettings2();
	
	private static final String tocKey = "TableOfContents";
	private static final String titleKey = "Title";
	private static final String insertIndexKey = "InsertIndex";
	private static final String insertOptionKey = "InsertOption";
	private static final String pageWidthKey = "PageWidth";
	private static final String pageHeightKey = "PageHeight";
	private static final String marginLeftKey = "MarginLeft";
	private static final String marginTopKey = "MarginTop";
	private static final String marginBottomKey = "MarginBottom";
	private static final String marginRightKey = "MarginRight";
	private static final String unitsKey = "Units";
	private static final String fontNameKey = "FontName";
	private static final String fontSizeKey = "FontSize";
	private static final String fontTypeKey = "FontType";
	private static final String colorKey = "Color";
	private static final String bookmarkLevelKey = "BookmarkLevel";
	private static final String indentKey = "Indent";
	private static final String lineSpacingKey = "LineSpacing";
	private static final String pageSizeOptionKey = "PageSizeOption";
	private static final String pageSizeKey = "PageSize";
	private static final String orientationKey = "Orientation";
	private static final String sameAsPageIndexKey = "SameAsPageIndex";
	private static final String styleKey = "Style";
	private static final String usePageLabelsKey = "UsePageLabels";
	private static final String levelKey = "Level";
	
	/**
	 * One shared context with an identity transform, antialiasing and fractional metrics, so
	 * widths measured for wrapping match the widths used to place the page numbers and leaders.
	 */
	private static final FontRenderContext fontRenderContext = new FontRenderContext(null, true, true);


	/**
	 * Drawing state for one attempt: the page being drawn, its zero-based position among the TOC
	 * pages (pageOffset), the y of the next line in page coordinates, the planned TOC page count
	 * and the page size.
	 */
	private static class PageState {
		private OcrDocument page;
		private int pageOffset = 0;
		private int cursorY;
		private int pageCount = 1;
		private Dimension pageSize;
	}
	
	
	/**
	 * The title style defaults to size 18, and level 0 marks it as the base style when saved.
	 */
	public TableOfContents() {
		baseLevel.setSize(18);
		baseLevel.setLevel(0);
	}
	
	public TableOfContents(String actionName, boolean actionBefore) {
		super(actionName, actionBefore);
		baseLevel.setSize(18);
		baseLevel.setLevel(0);
	}
	
	/**
	 * Reads the fields in the order toSettings writes them. Each saved BookmarkLevel child with
	 * level 0 replaces baseLevel, and any other level is appended to bookmarkLevels in stored
	 * order.
	 */
	public TableOfContents(ActionSettings act) {
		super(act);
		
		baseLevel.setSize(18);
		baseLevel.setLevel(0);
		
		setTitle(act.get(titleKey));
		setInsertIndex(act.getInt(insertIndexKey));
		setInsertOption(act.get(insertOptionKey));
		setPageWidth(act.getInt(pageWidthKey));
		setPageHeight(act.getInt(pageHeightKey));
		setMarginLeft(act.getInt(marginLeftKey));
		setMarginTop(act.getInt(marginTopKey));
		setMarginBottom(act.getInt(marginBottomKey));
		setMarginRight(act.getInt(marginRightKey));
		setUnits(act.get(unitsKey));
		
		List<ActionSettings> lvls = act.getChildren(bookmarkLevelKey);
		for (ActionSettings lvl : lvls) {
			FontSettings2 levelStyle = new FontSettings2();
			levelStyle.setFontName(lvl.get(fontNameKey));
			levelStyle.setSize(lvl.getInt(fontSizeKey));
			levelStyle.setFontType(lvl.get(fontTypeKey));
			// The stored value is Color.getRGB; new Color(int) uses only its red, green and blue
			// bytes.
			levelStyle.setColor(new Color(lvl.getInt(colorKey)));
			levelStyle.setLevel(lvl.getInt(levelKey));
			if (levelStyle.getLevel() != 0) {
				bookmarkLevels.add(levelStyle);
			} else {
				baseLevel = levelStyle;
			}
		}
		setLineSpacing(act.getInt(lineSpacingKey));
		setIndent(act.getInt(indentKey));
		setPageSizeOption(act.get(pageSizeOptionKey));
		setPageSize(act.get(pageSizeKey));
		setOrientation(act.get(orientationKey));
		setSameAsPageIndex(act.getInt(sameAsPageIndexKey));
		setLeaderStyle(act.get(styleKey));
		// The stored value is parsed against "true" and "false", and the current field value is
		// the fallback.
		setUsePageLabels(act.getBoolean(usePageLabelsKey, "true", "false", isUsePageLabels()));		
	}
	
	/**
	 * Inserts the table of contents the profile describes into the viewer's document, marks the
	 * document modified and shows the first contents page. Errors are shown to the user.
	 */
	public static void create(TableOfContents toc, NotesViewer viewer) {
		PdfDocumentReader reader = viewer.getPDFDocument();
		if (reader == null) {
			return;
		}
		try {
			// The status never asks to stop, so createToc runs until the contents fit.
			int index = toc.createToc(reader, new TaskStatus() {
				@Override
				public boolean shouldContinue() {
					return true;
				}
			});
			// A negative index means no bookmarks were found or the run was stopped, so the
			// document is left unmarked and the page stays put.
			if (index >= 0) {
				reader.setModified(true);
				viewer.refresh();
				viewer.setPage(index + 1);
			}
		} catch (PDFException e) {
			Logger.log(e);
			MessageDialog.showError(viewer, e);
		}
	}

	/**
	 * Readies the saved profiles for the preset menu: with none saved, a default profile is added
	 * so the menu offers one.
	 */
	public static void prepare(NotesViewer viewer) {
		List<ProfileItem> profiles = TocProfiles.getProfiles();
		if (profiles.isEmpty()) {
			profiles.add(TocOptions.createDefault(LabelBundle.lookup.getString("TableofContents"))); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the zero-based index of the first TOC page, or -1 when there is no root bookmark or
	 * status stops a retry. Example: the estimate is 2 pages but drawing needs 3, so the first
	 * attempt fails with 2 pages created, those are removed and the TOC is drawn again with
	 * pageCount 3.
	 */
	public int createToc(PdfDocumentReader reader, TaskStatus status) throws PDFException {
		Bookmark root = reader.getRootBookmark();
		if (root == null) {
			return -1;
		}
		
		// keep track of usage stats
		UsageStats.tableOfContentsCount++;
		
		// If the insert option is specified by first or last page, set the insertAt
		int insertAt = getInsertPageIndex(reader); 

		PageState pageState = new PageState();
		pageState.pageSize = computePageSize(reader);

		// The first page is created and titled before the count, but countTocPages reads only the
		// page size from pageState, not this page.
		startPage(reader, pageState, insertAt);

		int tocPageCount = countTocPages(reader, root.getChildren(), pageState, 1);
		pageState.pageCount = tocPageCount;
		// Page numbers printed in the TOC depend on how many TOC pages come before the targets, so
		// the count must be fixed before drawing. When the estimate is too small, the drawn pages
		// are removed and the whole TOC is redrawn with one more page. When fewer pages than
		// estimated are used, the TOC is redrawn with the count actually used. This repeats until
		// everything fits on exactly pageCount pages.
		boolean fits;
		while (!(fits = drawBookmarks(reader, root.getChildren(), pageState, 1, insertAt)) || pageState.pageOffset + 1 < pageState.pageCount) {
			// A failed attempt created exactly pageCount pages, since drawBookmarks only reports
			// failure once pageOffset has reached pageCount. A finished attempt created
			// pageOffset + 1 pages. Removal happens before the cancel check, so a cancelled run
			// leaves no partial TOC.
			int created = fits ? pageState.pageOffset + 1 : pageState.pageCount;
			// The method named insertPages removes pages: created pages at insertAt, which are the
			// pages this attempt added.
			insertPages(reader, insertAt, insertAt + created - 1);
			if (!status.shouldContinue()) {
				return -1;
			}
			
			pageState = new PageState();
			pageState.pageSize = computePageSize(reader);
			// After a fit with pages to spare, the retry plans exactly the pages used; after an
			// overflow it plans one page more than the last plan.
			tocPageCount = fits ? created : tocPageCount + 1;
			pageState.pageCount = tocPageCount;
			
			startPage(reader, pageState, insertAt);
		}
		
		return insertAt;
	}

	/**
	 * Inserts a TOC page at insertAt and draws the title in the baseLevel style, placing its
	 * baseline one ascent below the top margin. Later pages are inserted at insertAt + pageOffset,
	 * after this one.
	 */
	private void startPage(PdfDocumentReader reader, PageState pageState, int insertAt) throws PDFException {
		pageState.page = createPage(reader, pageState.pageSize.getWidth(), pageState.pageSize.getHeight(), insertAt);
		pageState.cursorY = marginTop;
		
		FontSettings2 tocFontSettings = baseLevel;
		Font tocFont = tocFontSettings.createFont(reader);
		LineMetrics metrics = tocFont.getLineMetrics(title, fontRenderContext);
		drawText(pageState.page, title, tocFont, tocFontSettings.getColor(), marginLeft, marginTop + metrics.getAscent(), null);
		// The next line starts below the full title height plus the configured extra spacing.
		pageState.cursorY += metrics.getHeight() + lineSpacing;
	}
	
	// Function will return true when it finished all of the bookmarks false when it should be called again 
	private boolean drawBookmarks(PdfDocumentReader reader, List<Bookmark> bms, PageState pageState, int level, int insertAt) throws PDFException {
		// Draws the bookmarks at one depth and, through recursion, their descendants, and reports
		// false as soon as a page is needed beyond pageCount. An entry is never split across
		// pages: if all its wrapped lines would cross the bottom margin, the whole entry moves to
		// a new page.
		FontSettings2 levelSettings = bookmarkLevels.get(level - 1);
		Font levelFont = levelSettings.createFont(reader);
		Color levelColor = levelSettings.getColor();
		
		for (Bookmark bm : bms) {
			ActionList actions = new ActionList(false);
			actions.addAll(bm.getActions());
			// The local pageWidth is the width of the page-number text and hides the field of the
			// same name.
			String pageStr = getPageText(actions, reader, pageState, insertAt);
			double pageWidth = levelFont.getStringBounds(pageStr, fontRenderContext).getWidth();

			// Remove any return or line feed characters from the title text.  Otherwise, our font will draw a
			// square for those, which causes a problem computing the width below to wrap the text.
			String title = bm.getTitle().replaceAll("\\r|\\n", ""); //$NON-NLS-1$ //$NON-NLS-2$

			LineMetrics metrics = levelFont.getLineMetrics(title, fontRenderContext);
			// Each depth shifts right by the indent setting; with the default margin 72 and indent
			// 36, depth 3 starts at 72 + 36 * 2 = 144.
			int indent = marginLeft + this.indent * (level - 1);

			// The title wraps in the space between its indent and the page number, so the number
			// never overlaps the text.
			int maxWidth = (int) ((int) pageState.page.getCropWidth() - indent - marginRight - pageWidth);
			List<String> lines = wrapText(levelFont, title, maxWidth, indent);

			if (pageState.cursorY + (metrics.getHeight() * lines.size()) > pageState.page.getCropHeight() - marginBottom) {
				++pageState.pageOffset;
				// Reaching pageCount means this attempt has already created every planned page,
				// which is what createToc relies on when it removes them.
				if (pageState.pageOffset >= pageState.pageCount) {
					return false;
				}
				pageState.page = createPage(reader, pageState.pageSize.getWidth(), pageState.pageSize.getHeight(), insertAt + pageState.pageOffset);
				pageState.cursorY = marginTop;
			}
			
			for (int i = 0; i < lines.size(); ++i) {
				String line = lines.get(i);
				
				metrics = levelFont.getLineMetrics(line, fontRenderContext);


				// cursorY holds the top of the line, so it moves down by the ascent to the
				// baseline before drawing and by the descent and leading afterwards.
				pageState.cursorY += metrics.getAscent();
				drawText(pageState.page, line, levelFont, levelColor, indent, pageState.cursorY, null);
				
				// Render the page text and leaders on the last line
				if (i == lines.size() - 1) {
					// The page number is right-aligned against the right margin, and the leader
					// fills the gap between the end of the last title line and the number.
					double leftForPageText = (double) pageState.page.getCropWidth() - marginRight - pageWidth;
					drawText(pageState.page, pageStr, levelFont, levelColor, (float) leftForPageText, pageState.cursorY, null);
					if(leaderStyle != spaceLeader) {
						Rectangle2D bounds = levelFont.getStringBounds(line, fontRenderContext);
						double leaderThickness = levelFont.getLineMetrics(pageStr, fontRenderContext).getUnderlineThickness();
						double leaderWidth = (double) pageState.page.getCropWidth() -  (double) indent - marginRight - pageWidth - bounds.getWidth();
						drawLeader(pageState.page, indent + bounds.getWidth(), pageState.cursorY, leaderWidth, leaderThickness, levelColor);
					}
				}
				
				// Each wrapped line gets its own link, so clicking any line of a long title runs
				// the bookmark's actions.
				addLinkAnnotation(reader, pageState.page, bm.getActions(), line, levelFont, indent, pageState.cursorY);
				pageState.cursorY += metrics.getDescent() + metrics.getLeading();
			}
			pageState.cursorY += lineSpacing;

			if (bm.getChildCount() > 0) {
				int nextLevel = level;
				// Depth stops growing once it reaches the last configured style, so deeper
				// bookmarks share that style and its indent.
				if (level < bookmarkLevels.size()) {
					++nextLevel;
				} 
				if (!drawBookmarks(reader, bm.getChildren(), pageState, nextLevel, insertAt)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Creates a borderless link over one TOC line. The link spans from the text start to the right
	 * margin, covering the leader and number, and has the height of the line text, ending at the
	 * baseline.
	 */
	private void addLinkAnnotation(PdfDocumentReader reader, OcrDocument page, Vector<Action> actions, String bmTitle, Font font, int left, int top) throws PDFException {
		Rectangle2D titleBounds = font.getStringBounds(bmTitle, fontRenderContext);		
		double annotationWidth = page.getCropWidth() - left - marginRight;
		Rectangle2D.Double newBounds = new Rectangle2D.Double(left, top - titleBounds.getHeight(), annotationWidth, titleBounds.getHeight());

		ActionList actionList = new ActionList(false);
		actionList.addAll(actions);
		LinkAnnotation link = new LinkAnnotation(page.getCropHeight());
		link.setBorderWidth(0.0);
		link.setBounds(newBounds);
		link.setActions(actionList);
		page.addAnnotation(link);
	}

	/**
	 * Finds the target page by scanning actions from last to first. The first go-to that yields a
	 * page wins: a direct go-to gives its page, or its page number minus 1, and a named go-to
	 * counts only when the name resolves. With no match, the index is 0.
	 */
	private String getPageText(ActionList actions, PdfDocumentReader reader, PageState pageState, int insertAt) {
		int bmPageDex = 0;

		for (int i = actions.size() - 1; i >= 0; --i) {
			Action action = actions.get(i);
			if (action instanceof GoToAction) {
				if (ColorUtil.isEmpty(((GoToAction) action).getNamedDestination())) {
					// a go-to read from a bookmark's Dest knows its page by number only, counting from 1
					bmPageDex = ((GoToAction) action).getPage() != null ? ((GoToAction) action).getPage().getPageIndex() : ((GoToAction) action).getPageNumber() - 1;
					break;
				}

				try {
					Destination target = reader.getNamedDestination(((GoToAction) action).getNamedDestination());
					if (target != null) {
						bmPageDex = target.getPageIndex();
						break;
					}
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		}
		if (isUsePageLabels()) {
			return reader.getPageLabel(bmPageDex);
		} 
		
		// Targets at or after the insertion point are pushed back by the TOC pages. Example:
		// pageCount 2, pageOffset 0 and index 5 give "7". A target before insertAt keeps its index
		// + 1.
		if (bmPageDex >= insertAt) {
			return Integer.toString(bmPageDex + pageState.pageCount - pageState.pageOffset);
		}
		return Integer.toString(bmPageDex + 1);
	}

	/**
	 * Returns the title as a single line when it fits. Otherwise it fills each line greedily with
	 * whole words, each followed by a space, while the line stays within maxWidth. Every pass uses
	 * up at least one word, so the loop ends.
	 */
	private List<String> wrapText(Font levelFont, String title, int maxWidth, int indent) {
		List<String> lines = new Vector<String>();
		
		if (levelFont.getStringBounds(title, fontRenderContext).getWidth() <= maxWidth) {
			lines.add(title);
		} else {
			String[] titleSplit = title.split("\\s+"); //$NON-NLS-1$
			while (titleSplit.length > 0) {
				String line = ""; //$NON-NLS-1$
				Rectangle2D bounds = levelFont.getStringBounds(line, fontRenderContext);

				int i = 0;
				while (bounds.getWidth() < maxWidth && i < titleSplit.length) {
					bounds = levelFont.getStringBounds(line + titleSplit[i] + " ", fontRenderContext); //$NON-NLS-1$
					if (bounds.getWidth() > maxWidth) {
						break;
					}

					line += titleSplit[i++] + " "; //$NON-NLS-1$
				}
				
				// Not even the first remaining word fits, so the line gets the longest prefix of
				// that word that fits, and the word is removed from the list.
				if (i == 0) {
					line = longestFittingPrefix(levelFont, titleSplit[i++], maxWidth);
				} 
				
				lines.add(line);
				String[] newTitleSplit = new String[titleSplit.length - i];
				System.arraycopy(titleSplit, i, newTitleSplit, 0, titleSplit.length - i);
				titleSplit = newTitleSplit;
			}
		}
		return lines;
	}

	/*
	 * In the case of a single too-long word, this function will return the longest substring that is thinner than the max width.
	 */
	private String longestFittingPrefix(Font levelFont, String word, int maxWidth) {
		// Returns an empty string when even the first character is at least maxWidth wide. Unlike
		// wrapText, a prefix exactly maxWidth wide is rejected.
		String best = ""; //$NON-NLS-1$
		for (int i = 0; i < word.length(); ++i) {
			Rectangle2D bounds = levelFont.getStringBounds(word.substring(0, i + 1), fontRenderContext);
			if (bounds.getWidth() >= maxWidth) {
				break;
			}
			best = word.substring(0, i + 1);
		}
		return best;
	}

	/**
	 * Each removal shifts the later pages down, so removing at insertAt every time clears the
	 * range insertAt..endAt; an endAt below insertAt removes nothing.
	 */
	private void insertPages(PdfDocumentReader reader, int insertAt, int endAt) throws PDFException {
		for (int i = insertAt; i <= endAt; ++i) {
			reader.removePage(insertAt);
		}
	}

	/**
	 * Draws a horizontal line at baseline y whose thickness is the font's underline thickness. The
	 * dotted style uses a dash of 1 and a gap of 4 with square caps.
	 */
	private void drawLeader(OcrDocument page, double x, double y, double width, double leaderHeight, Color color) throws PDFException {
		Graphics2D pageGfx = page.createGraphics();
		
		if (underscoreLeader.equals(leaderStyle)) {
			pageGfx.setStroke(new BasicStroke((float) leaderHeight));
		} else if (dotLeader.equals(leaderStyle)) {
			pageGfx.setStroke(new BasicStroke((float) leaderHeight, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, new float[]{1, 4}, 1));
		} else {
			return;
		}
		
		pageGfx.setColor(color);
		
		GeneralPath path = new GeneralPath();
		path.moveTo(x, y);
		path.lineTo(x + width, y);
		pageGfx.draw(path);
		
	}

	/**
	 * Returns the page object from the reader at the position where the blank page was just
	 * inserted.
	 */
	private OcrDocument createPage(PdfDocumentReader reader, double width, double height, int index) throws PDFException {
		reader.insertBlankPage(width, height, index);
		return reader.getPage(index);
	}

	/**
	 * Each call gets a fresh Graphics2D from the page and sets the colour and font before drawing
	 * at baseline y.
	 */
	private void drawText(OcrDocument page, String text, Font levelFont, Color levelColor, float x, float y, AffineTransform at) throws PDFException {
		Graphics2D pageGfx = page.createGraphics();
		pageGfx.setColor(levelColor);
		pageGfx.setFont(levelFont);
		pageGfx.drawString(text, x, y);
	}

	/**
	 * Writes every option under the keys the ActionSettings constructor reads. Bookmark levels are
	 * saved first in list order and the base style last, so a reload keeps the order of
	 * bookmarkLevels.
	 */
	@Override
	public ActionSettings toSettings() {
		ActionSettings dict = new ActionSettings(tocKey);
		saveTo(dict);
		dict.put(titleKey, getTitle());
		dict.putInt(insertIndexKey, getInsertIndex());
		dict.put(insertOptionKey, getInsertOption());
		dict.putInt(pageWidthKey, getPageWidth());
		dict.putInt(pageHeightKey, getPageHeight());
		dict.putInt(marginLeftKey, getMarginLeft());
		dict.putInt(marginTopKey, getMarginTop());
		dict.putInt(marginBottomKey, getMarginBottom());
		dict.putInt(marginRightKey, getMarginRight());
		dict.put(unitsKey, getUnits());

		for (FontSettings2 fs : bookmarkLevels) {
			ActionSettings lvl = new ActionSettings(bookmarkLevelKey);
			putLevelStyle(lvl, fs);
			dict.addChild(lvl);
		}
		
		ActionSettings lvl = new ActionSettings(bookmarkLevelKey);
		putLevelStyle(lvl, baseLevel);
		dict.addChild(lvl);

		dict.putInt(indentKey, getIndent());
		dict.putInt(lineSpacingKey, getLineSpacing());

		dict.put(pageSizeOptionKey, getPageSizeOption());
		dict.put(pageSizeKey, getPageSize());
		dict.put(orientationKey, getOrientation());
		dict.put(sameAsPageIndexKey, getSameAsPageIndex());

		dict.put(styleKey, getLeaderStyle());
		dict.put(usePageLabelsKey, isUsePageLabels());
		
		return dict;
	}

	private void putLevelStyle(ActionSettings lvl, FontSettings2 s) {
		lvl.put(fontNameKey, s.getFontName());
		lvl.put(fontSizeKey, s.getSize());
		lvl.put(fontTypeKey, s.getFontType());
		// Colour is saved as the int from getRGB and read back with new Color(int).
		lvl.putInt(colorKey, s.getColor().getRGB());
		lvl.putInt(levelKey, s.getLevel());
	}
	
	// This function returns the index where the toc should be inserted
	private int getInsertPageIndex(PdfDocumentReader reader) {
		// afterPage with an index outside 1..page count falls back to the end of the document; an
		// insertOption matching none of the three values inserts at the front.
		int insertAt = 0;
		if (afterPage.equals(insertOption)) {
			insertAt = insertIndex;
			if (insertAt < 1 || insertAt > reader.getPageCount()) {
				insertAt = reader.getPageCount();
			}
		} else if (endOfDocument.equals(insertOption)) {
			insertAt = reader.getPageCount();
		} else if (beginningOfDocument.equals(insertOption)) {
			insertAt = 0;
		}
		return insertAt;
	}
	
	/**
	 * "Same as page" copies the crop size of a page counted from 1 and clamps bad indexes to the
	 * last page. "Custom" uses the pageWidth and pageHeight fields, and any other name goes to
	 * PageSizes with the orientation.
	 */
	private Dimension computePageSize(PdfDocumentReader reader) {
		double tocWidth = 0;
		double tocHeight = 0;
		
		if (TableOfContents.sameAsPage.equals(pageSizeOption)) {
			int setSizePageIndex = sameAsPageIndex;
			if (setSizePageIndex < 1 || setSizePageIndex > reader.getPageCount()) {
				setSizePageIndex = reader.getPageCount();
			}
			tocWidth = reader.getPage(setSizePageIndex - 1).getCropWidth();
			tocHeight = reader.getPage(setSizePageIndex - 1).getCropHeight();
			return new PageDimension(tocWidth, tocHeight);
		} else if ("Custom".equals(pageSize)) { //$NON-NLS-1$
			return new PageDimension(pageWidth, pageHeight);
		} else {
			return PageSizes.getDimension(pageSize, orientation);
		}
	}
	
	private int countTocPages(PdfDocumentReader reader, List<Bookmark> bookmarks, PageState pageState, int level) throws PDFException {
		int totalHeight = measureBookmarkHeight(reader, bookmarks, pageState, level);

		// Rounds up the total height over the height between the margins. Example: 1000 of content
		// with 792 - 72 - 72 = 648 per page gives 2 pages; no bookmarks gives 0.
		return (int)Math.ceil((double)totalHeight / (pageState.pageSize.getHeight() - marginTop - marginBottom));
	}
	
	/**
	 * Counts one unwrapped line plus lineSpacing for each bookmark at every depth, leaving out the
	 * title and any extra wrapped lines. That is why createToc treats the result as an estimate
	 * and corrects it by redrawing.
	 */
	private int measureBookmarkHeight(PdfDocumentReader reader, List<Bookmark> bookmarks, PageState pageState, int level) throws PDFException {
		int totalHeight = 0;
		
		FontSettings2 levelSettings = bookmarkLevels.get(level - 1);
		Font levelFont = levelSettings.createFont(reader);
		
		for (Bookmark bookmark : bookmarks) {
			
			LineMetrics metrics = levelFont.getLineMetrics(bookmark.getTitle(), fontRenderContext);
			totalHeight += (metrics.getHeight() + lineSpacing);
			
			if (bookmark.getChildCount() > 0) {
				int nextLevel = level;
				if (level < bookmarkLevels.size()) {
					++nextLevel;
				}
				
				totalHeight += measureBookmarkHeight(reader, bookmark.getChildren(), pageState, nextLevel);
			}
		}
		
		return totalHeight;
	}
	

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	public int getPageHeight() {
		return pageHeight;
	}
	
	public void setInsertIndex(int insertIndex) {
		this.insertIndex = insertIndex;
	}

	public int getInsertIndex() {
		return insertIndex;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * Returns the list held by this object, so changes made through it change the styles drawn and
	 * saved.
	 */
	public List<FontSettings2> getBookmarkLevels() {
		return bookmarkLevels;
	}

	/**
	 * Stores the given list itself; drawing and measuring need at least one entry in it.
	 */
	public void setBookmarkLevels(List<FontSettings2> bookmarkLevels) {
		this.bookmarkLevels = bookmarkLevels;
	}

	public FontSettings2 getBaseLevel() {
		return baseLevel;
	}

	public void setBaseLevel(FontSettings2 baseLevel) {
		this.baseLevel = baseLevel;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public String getInsertOption() {
		return insertOption;
	}

	public void setInsertOption(String insertOption) {
		this.insertOption = insertOption;
	}

	public String getPageSizeOption() {
		return pageSizeOption;
	}

	public void setPageSizeOption(String pageSizeOption) {
		this.pageSizeOption = pageSizeOption;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public int getSameAsPageIndex() {
		return sameAsPageIndex;
	}

	public void setSameAsPageIndex(int sameAs) {
		this.sameAsPageIndex = sameAs;
	}

	public String getLeaderStyle() {
		return leaderStyle;
	}

	public void setLeaderStyle(String leaderStyle) {
		this.leaderStyle = leaderStyle;
	}

	public boolean isUsePageLabels() {
		return usePageLabels;
	}

	public void setUsePageLabels(boolean usePageLabels) {
		this.usePageLabels = usePageLabels;
	}
}
