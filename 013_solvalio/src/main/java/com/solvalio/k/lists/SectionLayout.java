/*
 * Builds the renderable content and page geometry of one Word section. The constructor first loads
 * the section's header and footer stories, then walks its paragraphs in order, turning each table
 * into one TableBlock, each run of paragraphs sharing a frame into one FrameGroup and every other
 * paragraph into a ParagraphBlock. readStory repeats the same walk over each header or footer
 * story. Geometry getters read the section's twip values and convert them to points on each call.
 */
package com.solvalio.k.lists;

import com.solvalio.layout3.lists.tables.TableBlock;
import com.solvalio.layout3.format.Border;
import com.solvalio.layout3.format.FrameLayout;
import com.solvalio.layout3.Dimensions;
import com.solvalio.layout3.ImageSource;
import com.solvalio.layout3.PageLayout;
import com.solvalio.layout3.Renderable;
import com.solvalio.layout3.parts.frames.FrameGroup;
import org.apache.poi.hwpf.usermodel.HWPFProperties;
import org.apache.poi.hwpf.usermodel.HeaderStories;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.Table;
import com.solvalio.word.layout.OoxmlUtils;
import com.solvalio.word.WordException;
import com.solvalio.layout3.lists.paragraphs.ParagraphBlock;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.IntFunction;

public class SectionLayout implements PageLayout, Border {
	
	
	/**
	 * Body blocks in paragraph order, filled only by the constructor.
	 */
	private List<Renderable> blocks = new ArrayList<Renderable>();
	/**
	 * After loadHeadersAndFooters none of these six lists is null, though several may point at the
	 * same list.
	 */
	private List<Renderable> firstHeaders;
	private List<Renderable> evenHeaders;
	private List<Renderable> oddHeaders;
	private List<Renderable> firstFooters;
	private List<Renderable> evenFooters;
	private List<Renderable> oddFooters;
	private Section section;
	/**
	 * Holds a single entry, the text width, added at the end of the constructor.
	 */
	private List<Spacing> spacings = new ArrayList<Spacing>();

	/**
	 * num is the section's index, used to pick this section's own header and footer stories.
	 */
	public SectionLayout(Section section, WordDocument document, int num) throws WordException {
		this.section = section;
		loadHeadersAndFooters(document, num );
		int numParagraphs = section.numParagraphs();
		for ( int i = 0; i < numParagraphs; i++) {
			Paragraph paragraph = section.getParagraph(i);
			// A table's paragraphs become one block, with the last paragraph supplying the nesting
			// level; for a six-paragraph table starting at i = 3, i becomes 8 and the loop's
			// increment resumes at 9.
			if ( paragraph.isInTable() ) {
				Table table = section.getTable(paragraph);
				Paragraph paragraph2 = table.getParagraph(table.numParagraphs() - 1);
				blocks.add(new TableBlock(table, document, paragraph2.getTableLevel()));
				i += table.numParagraphs() - 1;
			} else {
				ParagraphBlock paragraphBlock = new ParagraphBlock( paragraph, document, this );
				// A paragraph with a frame starts a group, and the index advances by the group's
				// line count minus one before the loop's own increment.
				if ( paragraphBlock.getFrame() != null) {
					FrameGroup paragraphGroup = collectParagraphGroup(section::getParagraph, numParagraphs, i, paragraphBlock, document);
					blocks.add(paragraphGroup);
					i += paragraphGroup.getLineCount() - 1;
				}
				else
					blocks.add(paragraphBlock);
			}
		}
		// Text width in points: a 12240-twip page with 1800-twip margins gives 612 - 90 - 90 =
		// 432, paired with a height of zero.
		spacings.add(new Spacing(getSpacingAfter() - getMarginLeft() - getMarginRight(), 0));		
	}

	// Gathers the following paragraphs that lie in the same frame as the given one
	private FrameGroup collectParagraphGroup(IntFunction<Paragraph> paragraphs, int count, int i, ParagraphBlock group, WordDocument document) throws WordException {
		List<ParagraphBlock> list = new ArrayList<ParagraphBlock>();
		list.add(group);
		// Scans the following paragraphs of the section or story and stops at the first one that
		// is not in the same frame.
		for ( i++; i < count; i++)  {
			Paragraph paragraph = paragraphs.apply(i);
			FrameLayout layout = ParagraphBlock.readFramePosition(paragraph);
			// A paragraph without a frame position, or in a different frame, ends the group; the
			// starting paragraph is always first in the list.
			if ( layout != null && group.getFrame().isSameFrame(layout))
				list.add(new ParagraphBlock(paragraph, document, this, layout));
			else
				break;
		}
		return new FrameGroup(list);
	}
	private void loadHeadersAndFooters(WordDocument document, int num ) throws WordException {
		// While header mode is on, getTextBoxSource on the document returns header text boxes; it
		// is switched off again at the end.
		document.setHeaderMode(true);
		HeaderStories stories = new HeaderStories(document.getDocument());
		// Each slot is read from the shared header stories, and readStory returns null when the
		// slot is absent or empty.
		firstHeaders = readStory(HWPFProperties.getStory(stories, num, HWPFProperties.FIRST_HEADER), document, stories.getRange());
		evenHeaders = readStory(HWPFProperties.getStory(stories, num, HWPFProperties.EVEN_HEADER), document, stories.getRange());
		oddHeaders = readStory(HWPFProperties.getStory(stories, num, HWPFProperties.ODD_HEADER), document, stories.getRange());
		firstFooters = readStory(HWPFProperties.getStory(stories, num, HWPFProperties.FIRST_FOOTER), document, stories.getRange());
		evenFooters = readStory(HWPFProperties.getStory(stories, num, HWPFProperties.EVEN_FOOTER), document, stories.getRange());
		oddFooters = readStory(HWPFProperties.getStory(stories, num, HWPFProperties.ODD_FOOTER), document, stories.getRange());
		
		boolean facingPages = document.isFacingPages();
		// Missing odd stories become empty lists, since they are the fallback for the other slots.
		if ( oddHeaders == null)
			oddHeaders = new ArrayList<Renderable>(0);
		
		if ( oddFooters == null )
			oddFooters = new ArrayList<Renderable>(0);
		
		// Without facing pages, even pages reuse the odd lists, as does any missing even story.
		if ( !facingPages || evenHeaders == null  )
			evenHeaders = oddHeaders;
		
		if ( !facingPages || evenFooters == null)
			evenFooters = oddFooters;
		
		// Unless the section has a distinct title page, the first-page slots share the odd lists;
		// otherwise missing first-page stories become empty.
		if ( !HWPFProperties.getSectionProperties(section).getFTitlePage()) {
			firstFooters = oddFooters;
			firstHeaders = oddHeaders;
		} else {
			if ( firstFooters == null)
				firstFooters = new ArrayList<Renderable>(0);
			
			if ( firstHeaders == null )
				firstHeaders = new ArrayList<Renderable>(0);
		}
		
		document.setHeaderMode(false);
	}

	/**
	 * Same walk as the constructor, but over a story's paragraph vector, finding tables through
	 * the header range instead of the section.
	 */
	private List<Renderable> readStory(Vector<Paragraph> story,
			WordDocument document, Range range) throws WordException {
		// Null rather than an empty list lets the caller tell an absent story apart and apply its
		// fallbacks.
		if (story == null || story.isEmpty() || story.get(0) == null)
			return null;
		
		List<Renderable> blocks = new ArrayList<Renderable>();
		for ( int i = 0; i < story.size(); i++ ) {
			Paragraph paragraph = story.get(i);
			if ( paragraph.isInTable() ) {
				Table table = range.getTable(paragraph);
				Paragraph paragraph2 = table.getParagraph(table.numParagraphs() - 1);
				blocks.add(new TableBlock(table, document, paragraph2.getTableLevel()));
				i += table.numParagraphs() - 1;
			} else {
				ParagraphBlock paragraphBlock = new ParagraphBlock( paragraph, document, this );
				if ( paragraphBlock.getFrame() != null) {
					FrameGroup paragraphGroup = collectParagraphGroup(story::get, story.size(), i, paragraphBlock, document);
					blocks.add(paragraphGroup);
					i += paragraphGroup.getLineCount() - 1;
				}
				else
					blocks.add(paragraphBlock);
			}
		}
		return blocks;
	}

	@Override
	public List<? extends Renderable> getSections() {
		return blocks;
	}

	@Override
	public Color getBackgroundColor() {
		return null;
	}

	@Override
	public Border getBorder() {
		return this;
	}
	
	// Section sizes are stored in twips; dividing by 20 gives points
	@Override
	public float getSpacingBefore() {
		return section.getPageHeight()/20.0f;
	}
	
	@Override
	public float getSpacingAfter() {
		return section.getPageWidth()/20.0f;
	}

	/**
	 * The six list getters below return, in order, the first headers, even headers, odd headers,
	 * first footers, even footers and odd footers.
	 */
	@Override
	public List<? extends Renderable> getHeaders() {
		return firstHeaders;
	}

	@Override
	public List<? extends Renderable> getFooters() {
		return evenHeaders;
	}

	@Override
	public List<? extends Renderable> getFloats() {
		return oddHeaders;
	}

	@Override
	public List<? extends Renderable> getFootnotes() {
		return firstFooters;
	}

	@Override
	public List<? extends Renderable> getTextBlocks() {
		return evenFooters;
	}

	@Override
	public List<? extends Renderable> getColumns() {
		return oddFooters;
	}
	
	private class Spacing implements Dimensions {
		
		private float width;
		private float height;
		
		Spacing( float width, float height) {
			this.width = width;
			this.height = height;
		}
		@Override
		public float getWidth() {
			return width;
		}
		
		@Override
		public float getHeight() {
			return height;
		}
				
	}
	@Override
	public List<? extends Dimensions> getCellSizes() {
		return spacings;
	}

	@Override
	public OoxmlUtils.VerticalAlignment getPageDimensions() {
		return OoxmlUtils.VerticalAlignment.TOP;
	}

	@Override
	public BreakType getBreakType() {
		// Maps the section break code: 0 continuous, 1 next column, 2 next page, 3 even page, 4
		// odd page; any other value falls back to next page.
		switch ( HWPFProperties.getSectionProperties(section).getBkc()) {
		case 1: return BreakType.NEXT_COLUMN;
		case 2: return BreakType.NEXT_PAGE;
		case 0: return BreakType.CONTINUOUS;
		case 4: return BreakType.ODD_PAGE;
		case 3: return BreakType.EVEN_PAGE;
		default : return BreakType.NEXT_PAGE;
		}
	}

	@Override
	public float getMarginBottom() {
		return section.getMarginBottom()/20.0f;
	}

	@Override
	public float getFooterDistance() {
		// Header and footer distances come from the section properties and are converted from
		// twips like the margins.
		return HWPFProperties.getSectionProperties(section).getDyaHdrBottom()/20.0f;
	}

	@Override
	public float getGutter() {
		return 0;
	}

	@Override
	public float getHeaderDistance() {
		return HWPFProperties.getSectionProperties(section).getDyaHdrTop()/20.0f;
	}

	@Override
	public float getMarginLeft() {
		return section.getMarginLeft()/20.0f;
	}

	@Override
	public float getMarginRight() {
		return section.getMarginRight()/20.0f;
	}

	@Override
	public float getMarginTop() {
		return section.getMarginTop()/20.0f;
	}
	@Override
	public ImageSource getImageSource() {
		return null;
	}
	@Override
	public boolean isLandscape() {
		return HWPFProperties.isBidi(section);
	}


}
