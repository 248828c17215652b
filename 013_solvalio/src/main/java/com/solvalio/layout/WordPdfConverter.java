/*
 * Converts a laid-out page set to PDF in several passes over the same columns. A drawing visitor
 * first walks every line band. With font embedding on, a ContentWriter pass and a RunCollector
 * gather glyph usage, and each font is embedded with fallbacks; FontFallbackVisitor then runs. A
 * last ContentWriter pass fills page fields before each column is painted. flush on the queue
 * comes last.
 */
package com.solvalio.layout;

import com.solvalio.document.FontFactory;
import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.bb.layout3.WrapBox;
import com.solvalio.layout.render.LayoutException2;
import com.solvalio.layout3.PageSet;
import com.solvalio.pdf.LocalFontInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.EmbedOptions;
import com.solvalio.pdf.fonts.FontBuilder;
import com.solvalio.text.FontResolver;
import com.solvalio.text.LineIterator;
import com.solvalio.word.WordConvertOptions;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

/**
 * This is the base word to pdf converter.
 */
public class WordPdfConverter {

	/**
	 * Setup the visitors and rendering engines, convert to pdf
	 */
	public static void convert(PageSet pages, PdfDocument pdoc, WordConvertOptions options) throws PDFException, LayoutException, LayoutException2 {

		// A null content list stops the conversion with LayoutException.
		ContentList contents = new FlowBuilder(pages, pdoc).build();
		if (contents == null) {
			throw new LayoutException("failed to render document");
		}
		List<Column> columns = contents.getItems();

		// The page count given to page-count fields is the number of columns.
		RenderQueue out = new RenderQueue(columns.size());

		DrawingVisitor drawer = new DrawingVisitor(out);
		
		FontResolver resolver = pages.getLayoutRules();

		int pageNum = 1;
		for (Column col : columns) {

			out.setCurrentPage(col.getDocument());

			// Post-increment makes the first column page 1.
			out.setPageIndex(pageNum++);
			LineIterator lines = new LineIterator(col);
			while (lines.hasNext()) {
				ContentBand<WrapBox> lb = lines.next();
				lb.accept(drawer);
			}

		}

		if (options.getEmbedFonts()) {

			try {
				FontBuilder builder = null;

				Map<String, FontEntry> fonts = resolver.getFontCache();

				Map<String, FontUsage> usages = resolver.getFontInfoCache();
				ContentWriter cs = new ContentWriter(out);

				pageNum = 1;
				for (Column col : columns) {
					PdfPage page = col.getDocument();

					// The builder comes from the first column's page and is reused for every font.
					if (builder == null) {
						builder = FontFactory.getFontBuilder(page);
					}

					out.setCurrentPage(page);

					out.setPageIndex(pageNum);

					LineIterator lines = new LineIterator(col);
					while (lines.hasNext()) {
						ContentBand<WrapBox> lb = lines.next();
						lb.accept(cs);
					}

					// Glyph usage is collected after the ContentWriter pass over the same page.
					col.accept(new RunCollector(fonts, usages));

					pageNum++;
				}

				for (String font : fonts.keySet()) {

					FontEntry info = (FontEntry) fonts.get(font);
					// Usage is looked up by the entry's name, not by the map key; fonts with no
					// usage are skipped.
					FontUsage usage = (FontUsage) usages.get(info.getName());
					if (usage == null)
						continue;

					// embed the newFont
					EmbedOptions options2 = new EmbedOptions();

					options2.setEmbedMode(EmbedOptions.DEFAULT_MODE);

					// The encoding is chosen from the used glyphs and later decides whether a
					// standard 14 font may be used.
					String encoding = FontBuilder.chooseEncoding(usage.getGlyphs());
					options2.setEncoding(encoding);

					String fontPath = null;
					int fontIndex = -1;

					// Local font info wins; otherwise a name starting with 'f' or 'F' is taken as
					// a path after dropping its first two characters.
					LocalFontInfo linfo = info.getLocalInfo();
					if (linfo != null) {
						fontPath = linfo.getFilePath();
						fontIndex = linfo.getFontIndex();
					}
					else if (info.getName().toLowerCase().charAt(0) == 'f') {
						fontPath = info.getName().substring(2);
						fontIndex = -1;
					}

					// Each fallback is tried only when the step before it did not embed: the file
					// first, then standard 14, then the fallback font.
					boolean embedded = false;
					try {
						if (fontPath != null) {
							try (FileInputStream fontIn = new FileInputStream(fontPath)) {
								usage.setFontObject(builder.embedFont(fontIn, fontIndex, options2, usage.getGlyphs()));
								embedded = true;
							} catch (Exception fnf) {

								// A failed file embed is only printed; the next fallback is tried.
								System.out.println("Error embedding font for " + font + "\n" + fnf.getMessage());

							}
						}

						if (!embedded) {
							// try standard 14
							String name = usage.getSourcePath();
							if (name != null) {

								// Standard 14 is used only when a source path is set and the
								// encoding is WinAnsiEncoding.
								if (encoding.equals("WinAnsiEncoding")) {
									usage.setFontObject(builder.embedStandard14(FontBuilder.std14Index(name), options2, null));
									embedded = true;
								}
							}
						}

						if (!embedded) {
							// try fallback font
							if (options.getFallbackFontPath() != null && options.getFallbackFontPath().length() > 0) {
								try (FileInputStream fallbackIn = new FileInputStream(options.getFallbackFontPath())) {
									usage.setFontObject(builder.embedFont(fallbackIn, options2, usage.getGlyphs()));
									embedded = true;
								} catch (Exception fnf) {
									String msg = "ERROR using fallback font" + "\n" + fnf.getMessage();
									throw new PDFException(msg, fnf);
								}
							} else {
								// With no fallback path configured, a font that reached this point
								// aborts the conversion.
								throw new PDFException("Fallback font not specified - no font for: " + font);
							}

						}
						if (!embedded)
							throw new PDFException("Can't find font to embed");

					} catch (Exception eoi) {
						// Every failure above, including the PDFExceptions thrown here, is
						// rewrapped with the font key in the message.
						throw new PDFException("ERROR Embedding font for " + font + "\n" + eoi.getMessage(), eoi);
					}

				}

				for (Column col : columns) {
					// Runs only after every font has been embedded or the conversion has failed.
					col.accept(new FontFallbackVisitor(fonts, usages));
				}

			} catch (WordException e) {
				throw new PDFException(e.getMessage(), e);
			}

		}

		// Final pass: the fields get their page number and count again, then the page is painted.
		ContentWriter cs = new ContentWriter(out);

		pageNum = 1;
		for (Column col : columns) {

			out.setCurrentPage(col.getDocument());

			out.setPageIndex(pageNum);

			LineIterator lines = new LineIterator(col);
			while (lines.hasNext()) {
				ContentBand<WrapBox> lb = lines.next();
				lb.accept(cs);
			}

			Graphics2D g2 = col.getDocument().getGraphics2D();

			try {
				col.paint(g2);
				// pageNum is only incremented after a successful paint, so the error message shows
				// the number of the failing page.
				pageNum++;
			} catch (WordException e) {
				throw new LayoutException("Error drawing page " + pageNum, e);
			}

		}

		// Queued glyph runs are written after all pages are painted and every font reference is
		// recorded.
		out.flush();
	}

}
