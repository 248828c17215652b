package com.solvalio.pdfStudio.stamps;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.text.FontWrapper;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.output.TextWatermark;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Hashtable;

/**
 * A header or footer text in a font and colour of its own, centred between the side margins, as a
 * sensitivity label marks a document with. Each page gets it in a content stream of its own, which
 * the label's removal takes out again. Sizes are in points.
 */
public class HeaderFooterItem extends com.solvalio.pdfStudio.items.HeaderFooterItem {

	private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
	private int color = Color.black.getRGB();
	private String headerText;
	private String footerText;
	// the margin at the left and the right
	private double width = 72;
	// from the top edge to the top of the header, from the bottom edge to the bottom of the footer
	private double headerOffset = 36;
	private double footerOffset = 36;

	public HeaderFooterItem(String name, boolean showOnMenu, String units) {
		super(name, showOnMenu, units);
	}

	public void setFont(FontWrapper font) {
		this.font = font.getFont();
	}

	/**
	 * @param color the colour as an RGB int
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setHeaderOffset(double headerOffset) {
		this.headerOffset = headerOffset;
	}

	public void setFooterOffset(double footerOffset) {
		this.footerOffset = footerOffset;
	}

	/**
	 * Draws the header and the footer on every page. params holds the values the texts may use
	 * ("Calendar", "Filename", "Author"); the page number and count are added; "ADBE_MIP_Type"
	 * names the kind of marking.
	 */
	@Override
	public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
		PageMarking.drawOnEveryPage(reader, params, "HeaderFooter", (g, page, pageParams) -> { //$NON-NLS-1$
			g.setFont(font);
			g.setColor(new Color(color));
			FontMetrics fm = g.getFontMetrics(font);
			double pageWidth = page.getPageWidth();
			if (headerText != null && !headerText.isEmpty()) {
				drawLines(g, fm, TextWatermark.expand(headerText, pageParams), pageWidth, headerOffset);
			}
			if (footerText != null && !footerText.isEmpty()) {
				String text = TextWatermark.expand(footerText, pageParams);
				double top = page.getPageHeight() - footerOffset - text.split("\n").length * fm.getHeight(); //$NON-NLS-1$
				drawLines(g, fm, text, pageWidth, top);
			}
		});
		return null;
	}

	/**
	 * Draws the lines from the top (y downwards), each centred between the side margins.
	 */
	private void drawLines(Graphics2D g, FontMetrics fm, String text, double pageWidth, double top) {
		float y = (float) top + fm.getAscent();
		for (String line : text.split("\n")) { //$NON-NLS-1$
			double room = pageWidth - 2 * width;
			double x = width + (room - fm.stringWidth(line)) / 2;
			g.drawString(line, (float) Math.max(0, x), y);
			y += fm.getHeight();
		}
	}
}
