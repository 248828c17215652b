/*
 * Builds one section from its body XML objects and section properties. It reads page size and
 * margins as twips, builds the body blocks, resolves headers and footers through
 * HeaderFooterBlocks, and records the vertical alignment. Sizes are stored as TwipsMeasure and
 * converted to points on every getter call. When the properties are absent, margins are zero and
 * the default page size is used.
 */
package com.solvalio.docx.model;

import com.solvalio.layout.Block;
import com.solvalio.layout.Section2;
import com.solvalio.h.style.StyleSheet;
import com.solvalio.layout.page.Margins;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.TwipsMeasure;
import com.solvalio.word.layout.OoxmlUtils;

import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;

public class SectionImpl implements Section2 {
	protected List<Block> blocks = null;
	protected PageMargins margins = null;
	/**
	 * Despite its name, this holds the page height taken from pgSz h; getPageHeight reads it.
	 */
	protected Measure defaultHeaderFooter = null;
	/**
	 * Holds the page width taken from pgSz w; getPageWidth reads it.
	 */
	protected Measure defaultPageSize = null;
	
	/**
	 * 15840 twips is 11 inches, or 792 points, at 1440 twips per inch and 20 twips per point.
	 */
	private static final Measure defaultHeight = new TwipsMeasure(15840);
	/**
	 * 11520 twips is 8 inches, or 576 points.
	 */
	private static final Measure defaultWidth = new TwipsMeasure(11520);	
	
	private HeaderFooterBlocks headerFooterBlocks;

	private OoxmlUtils.VerticalAlignment verticalAlignment;

	public SectionImpl(List<XmlObject> objects, CTSectPr sectPr, StyleSheet styleSheet, WordDocument wordDocument) {
		// Page properties are read before the null replacement below, so readSectionProps handles
		// a null sectPr itself.
		readSectionProps(sectPr);	
		// From here on sectPr is non-null. An empty instance has no references and no titlePg, so
		// every header and footer slot becomes an empty list.
		if (sectPr == null) sectPr = CTSectPr.Factory.newInstance();
		readBlocks(objects, styleSheet, wordDocument);
		headerFooterBlocks = new HeaderFooterBlocks(sectPr, wordDocument);	
		if (sectPr.isSetVAlign()) {
			verticalAlignment = OoxmlUtils.toVerticalAlignment(sectPr.getVAlign());
		}
	}
	
	private void readBlocks(List<XmlObject> objects, StyleSheet styleSheet, DocumentContext wordDocument) {		
		blocks = BlockBuilder.buildBlocks(objects, styleSheet.getDefaultTableStyle(), wordDocument);		
	}

	private void readSectionProps(CTSectPr sectPr) {
		margins = new PageMargins();
		
		if (sectPr != null) {
			if (sectPr.isSetPgMar()) {
				readMargins(sectPr.getPgMar());
			} else {
				setDefaultMargins();
			}
			
			if (sectPr.isSetPgSz()) {
				readPageSize(sectPr.getPgSz());
			} else {
				setDefaultPageSize();
			}		
		} else {
			setDefaultMargins();
			setDefaultPageSize();
		}		
	}
	
	private void setDefaultPageSize() {		
		defaultHeaderFooter = defaultHeight;
		defaultPageSize = defaultWidth;
	}
	
	/**
	 * Each dimension falls back separately, e.g. a pgSz with only w=12240 gives a width of 12240
	 * twips (612 points) and the default height of 15840 twips.
	 */
	private void readPageSize(CTPageSz pgSz) {
		if (pgSz.isSetH()) {
			defaultHeaderFooter = new TwipsMeasure(pgSz.getH().intValue());
		} else {
			defaultHeaderFooter = defaultHeight;
		}
		if (pgSz.isSetW()) {
			defaultPageSize = new TwipsMeasure(pgSz.getW().intValue());
		} else {
			defaultPageSize = defaultWidth;
		}
	}
	
	/**
	 * All seven margins are copied from pgMar as twips, and the getters convert them to points,
	 * e.g. left=1440 gives 72.
	 */
	private void readMargins(CTPageMar pgMar) {
		margins.setBottom(new TwipsMeasure(pgMar.getBottom().intValue()));
		margins.setFooter(new TwipsMeasure(pgMar.getFooter().intValue()));
		margins.setGutter(new TwipsMeasure(pgMar.getGutter().intValue()));
		margins.setHeader(new TwipsMeasure(pgMar.getHeader().intValue()));
		margins.setLeft(new TwipsMeasure(pgMar.getLeft().intValue() ));
		margins.setRight(new TwipsMeasure(pgMar.getRight().intValue()));
		margins.setTop(new TwipsMeasure(pgMar.getTop().intValue()));
	}
	
	/**
	 * Used when pgMar is absent: all seven margins become 0 twips.
	 */
	private void setDefaultMargins() {
		margins.setBottom(new TwipsMeasure(0));
		margins.setFooter(new TwipsMeasure(0));
		margins.setGutter(new TwipsMeasure(0));
		margins.setHeader(new TwipsMeasure(0));
		margins.setLeft(new TwipsMeasure(0));
		margins.setRight(new TwipsMeasure(0));
		margins.setTop(new TwipsMeasure(0));
	}
	
	public List<? extends Block> getBlocks() {
		return blocks;
	}

	public Margins getMargins() {
		return margins;
	}

	public float getPageHeight() {
		// Converts twips to points on each call, e.g. 15840 twips gives 792.
		return defaultHeaderFooter.getPointsExact();
	}

	public float getPageWidth() {
		return defaultPageSize.getPointsExact();
	}

	@Override
	public List<? extends Block> getFirstHeaderBlocks() {
		return headerFooterBlocks.getFirstHeaderBlocks();
	}

	@Override
	public List<? extends Block> getDefaultHeaderBlocks() {
		return headerFooterBlocks.getDefaultHeaderBlocks();
	}

	@Override
	public List<? extends Block> getEvenHeaderBlocks() {
		return headerFooterBlocks.getEvenHeaderBlocks();
	}

	@Override
	public List<? extends Block> getFirstFooterBlocks() {
		return headerFooterBlocks.getFirstFooterBlocks();
	}

	@Override
	public List<? extends Block> getDefaultFooterBlocks() {
		return headerFooterBlocks.getDefaultFooterBlocks();
	}

	@Override
	public List<? extends Block> getEvenFooterBlocks() {
		return headerFooterBlocks.getEvenFooterBlocks();
	}

	@Override
	public OoxmlUtils.VerticalAlignment getVerticalAlignment() {
		// Falls back to TOP when the section properties had no vAlign.
		if (verticalAlignment != null)
			return verticalAlignment;

		return OoxmlUtils.VerticalAlignment.TOP;
	}

	/**
	 * Margin values in points. Each getter needs its Measure set first, and readSectionProps sets
	 * all seven on every path.
	 */
	public static class PageMargins implements Margins {
		private Measure bottom = null;
		private Measure footer = null;
		private Measure gutter = null;
		private Measure header = null;
		private Measure left = null;
		private Measure right = null;
		private Measure top = null;		

		public float getBottom() {
			return bottom.getPointsExact();
		}

		public void setBottom(Measure bottom) {
			this.bottom = bottom;
		}

		public float getFooter() {
			return footer.getPointsExact();
		}

		public void setFooter(Measure footer) {
			this.footer = footer;
		}

		public float getGutter() {
			return gutter.getPointsExact();
		}

		public void setGutter(Measure gutter) {
			this.gutter = gutter;
		}

		public float getHeader() {
			return header.getPointsExact();
		}

		public void setHeader(Measure header) {
			this.header = header;
		}

		public float getLeft() {
			return left.getPointsExact();
		}

		public void setLeft(Measure left) {
			this.left = left;
		}

		public float getRight() {
			return right.getPointsExact();
		}

		public void setRight(Measure right) {
			this.right = right;
		}

		public float getTop() {
			return top.getPointsExact();
		}

		public void setTop(Measure top) {
			this.top = top;
		}
	}
	
	public static class SectionException extends Exception {
		private static final long serialVersionUID = 1L;

		public SectionException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}
}
