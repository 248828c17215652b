/*
 * Turns a section's header and footer references into the block lists used for first, default and
 * even pages. The constructor fills each slot from the referenced relationship ids and then
 * applies fallbacks, so no getter returns null. Default slots become empty lists. Even slots share
 * the default list unless even/odd headers are on and an even reference exists. First slots share
 * the default list unless the section has a title page.
 */
package com.solvalio.docx.model;

import com.solvalio.layout.Block;
import com.solvalio.word.layout.OoxmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtrRef;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHdrFtr;

public class HeaderFooterBlocks {
	private List<Block> firstHeader;
	private List<Block> defaultHeader;
	private List<Block> evenHeader;

	private List<Block> firstFooter;
	private List<Block> defaultFooter;
	private List<Block> evenFooter;

	HeaderFooterBlocks(CTSectPr sectPr, WordDocument wordDocument) {
		for (CTHdrFtrRef headerReference : sectPr.getHeaderReferenceList()) {
			String id = headerReference.getId();

			// A reference of any other type is ignored. If two references have the same type, the
			// later one wins.
			switch (headerReference.getType().intValue()) {
			case STHdrFtr.INT_FIRST:
				firstHeader = wordDocument.getHeaderBlocks(id);
				break;
			case STHdrFtr.INT_DEFAULT:
				defaultHeader = wordDocument.getHeaderBlocks(id);
				break;
			case STHdrFtr.INT_EVEN:
				evenHeader = wordDocument.getHeaderBlocks(id);
				break;
			}
		}
		
		for (CTHdrFtrRef footerReference : sectPr.getFooterReferenceList()) {
			String id = footerReference.getId();

			switch (footerReference.getType().intValue()) {
			case STHdrFtr.INT_FIRST:
				firstFooter = wordDocument.getFooterBlocks(id);
				break;
			case STHdrFtr.INT_DEFAULT:
				defaultFooter = wordDocument.getFooterBlocks(id);
				break;
			case STHdrFtr.INT_EVEN:
				evenFooter = wordDocument.getFooterBlocks(id);
				break;
			}
		}

		boolean useEvenOddHeaders = wordDocument.useEvenOddHeaders();
		
		if (defaultHeader == null)
			defaultHeader = new ArrayList<>(0);

		if (defaultFooter == null)
			defaultFooter = new ArrayList<>(0);

		// Even pages fall back to the default header/footer
		if (!useEvenOddHeaders || evenHeader == null)
			evenHeader = defaultHeader;

		if (!useEvenOddHeaders || evenFooter == null)
			evenFooter = defaultFooter;

		// When titlePg is absent there is no title page. When it is present, OoxmlUtils.isOn
		// decides from its value.
		boolean titlePage = false;
		if (sectPr.isSetTitlePg()) {
			titlePage = OoxmlUtils.isOn(sectPr.getTitlePg());
		}

		applyTitlePage(titlePage);
	}

	/**
	 * Without a title page, the first slots take the default lists, so an explicit first reference
	 * is dropped. With a title page, a missing first reference gives an empty list rather than the
	 * default, e.g. default header set but no first header gives a first page with no header
	 * blocks.
	 */
	private void applyTitlePage(boolean titlePage) {
		if (!titlePage) {
			firstFooter = defaultFooter;
			firstHeader = defaultHeader;
		} else {
			if (firstFooter == null)
				firstFooter = new ArrayList<>(0);

			if (firstHeader == null)
				firstHeader = new ArrayList<>(0);
		}
	}

	public List<Block> getFirstHeaderBlocks() {
		return firstHeader;
	}

	public List<Block> getDefaultHeaderBlocks() {
		return defaultHeader;
	}

	public List<Block> getEvenHeaderBlocks() {
		return evenHeader;
	}

	public List<Block> getFirstFooterBlocks() {
		return firstFooter;
	}

	public List<Block> getDefaultFooterBlocks() {
		return defaultFooter;
	}

	public List<Block> getEvenFooterBlocks() {
		return evenFooter;
	}
}
