/*
 * Converts the operator lists of PDF pages into SVG markup written straight to a Writer. The
 * static entry points writeDocument and writePage first scan the operators with a FontCollector,
 * so font definitions can be written before any content. They then write the root svg element and
 * call writePageContent for each page. writePageContent opens nested svg and g elements that map
 * PDF space to SVG space, then hands the operators to an SvgRenderer instance, whose draw
 * callbacks write path, image and text elements. Each instance caches the last clip path it wrote,
 * and a shared AtomicInteger numbers clip ids and generated image names.
 */
package com.solvalio.pdfWeb.font;

import com.solvalio.core.font.CompositeFont;
import com.solvalio.core.font.GlyphList;
import com.solvalio.core.font.PdfFont;
import com.solvalio.graphics.imageio.JpegWriterProvider;
import com.solvalio.core.image.PdfImage;
import com.solvalio.core.page.ContentPage;
import com.solvalio.core.paint.PatternPaint;
import com.solvalio.debug.Debug;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.graphics.PdfPaint;
import com.solvalio.pdf.graphics.ShadingPaint;
import com.solvalio.pdf.graphics.operators.CidTextOperator;
import com.solvalio.pdf.graphics.operators.ContainerOperator;
import com.solvalio.pdf.graphics.operators.DrawOperator;
import com.solvalio.pdf.graphics.operators.FormOperator;
import com.solvalio.pdf.graphics.operators.ImageOperator;
import com.solvalio.pdf.graphics.operators.Operator;
import com.solvalio.pdf.graphics.operators.PathOperator;
import com.solvalio.pdf.graphics.operators.ShadingOperator;
import com.solvalio.pdf.graphics.operators.TextOperator;
import com.solvalio.pdf.graphics.operators.render.GraphicsState;
import com.solvalio.pdf.graphics.operators.render.OperatorRenderer;
import com.solvalio.pdf.objects.ObjectReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.Geometry;
import com.solvalio.pdf.util.PageTransform;
import com.solvalio.pdfWeb.PDFWeb;
import com.solvalio.pdfWeb.SVGOptions;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.xml.bind.DatatypeConverter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Renders PDF page content operators as SVG markup.
 */
public class SvgRenderer extends OperatorRenderer {
	
	/**
	 * Vertical gap in points between stacked pages in writeDocument. The height pass adds a
	 * literal 7 instead, so the two must change together to keep page offsets within the computed
	 * total height.
	 */
	private static final double PAGE_SPACING = 7;
	
	/**
	 * Destination for all markup. Form renderers created in drawForm and AnnotationRenderer write
	 * to the same writer, so elements appear in the order the calls are made.
	 */
	private Writer out;
	
	/**
	 * Zero-based page index, used as the prefix of clip path ids such as "0-5".
	 */
	private int pageIndex;
	
	/**
	 * Fonts found by the scan pass. drawText looks up each text run's font here and skips any run
	 * whose font was not collected.
	 */
	private FontCollector fonts;
	
	/**
	 * Caches the last clip path.  If the current clip path has changed then it
	 * will be written to the output.
	 */
	private static class ClipInfo {
		final Shape shape;
		final String id;
		
		ClipInfo(Shape s, String _id) {
			shape = s;
			id = _id;
		}
	}
	/**
	 * Starts as an empty path with an empty id. ensureClipPath replaces it whenever the state clip
	 * differs, so consecutive drawing under an unchanged clip reuses one clipPath element.
	 */
	private ClipInfo clip = new ClipInfo(new GeneralPath(), "");
	
	/**
	 * All options controlling the output.
	 */
	private SVGOptions options;
	
	/**
	 * When true, draw all paths and glyphs with a stroke outline and do not
	 * fill with color.
	 */
	private boolean outlineMode = false;
	
	/**
	 * The page unit is 1/72 inch and SVG px is 1/96 inch.
	 */
	private static final float PX_TO_PT = 72.0f / 96;
	
	/**
	 * Stacks every page vertically inside one svg element. Two passes are needed: the first
	 * collects fonts and sizes so the root width, the root height and the font definitions can be
	 * written before any content; the second writes each page at its running top offset.
	 */
	public static void writeDocument(IPDFDocument doc, SVGOptions options, Writer out) throws IOException, PDFException {
		/*
		 * Readability option.
		 */
		Boolean readable = options.getExtraOption("Readable").toLowerCase().equals("true");

		/*
		 * Determine the maximum page width and the total height
		 * of the SVG document.
		 */
		String fontPrefix = FontNames.header(out);
		
		// One collector spans all pages, so a single set of font definitions serves the whole
		// document.
		FontCollector fonts = new FontCollector(new GraphicsState());
		double max_h = 0.0;
		double max_w = 0.0;
		for (int i = 0; i < doc.getPageCount(); i++) {
			IPDFPage page = doc.getIPage(i);
			
			/*
			 * Scan the page for used fonts.
			 */
			Vector pageOperators = ((ContentPage) page).getOperators();
			try {
				fonts.scan(pageOperators);
			} catch (Throwable t) {
				throw new PDFException("Scanning page for font information", t);
			}
			if (options.getDisplayAnnotations() || options.getDisplayFields()) {
				/*
				 * Include any annotation text in the font usage.
				 */
				AnnotationRenderer.collectFonts(fonts, page);
			}
			
			// Sizes are truncated to whole points, so 595.28 becomes 595. writePageContent and the
			// second pass truncate the same way, which keeps the total height and the page offsets
			// in agreement.
			double w = (int) Geometry.getPageWidth(page);
			double h = (int) Geometry.getPageHeight(page);
			// A border adds one point on each side, 2 in total per dimension, matching the offset
			// and the frame rectangle that writePageContent draws.
			if (options.getPageBorder()) {
				w += 2;
				h += 2;
			}
			if (w > max_w)
				max_w = w;
			// The gap is added before every page except the first, so two 792pt pages give 792 + 7
			// + 792 = 1591.
			if (max_h > 0) {
				max_h += 7; // gap between pages
			}
			max_h += h;
		}
		out.write(fontPrefix);
		if (readable)
			out.write("\r\n");
		out.write("<svg id=\"topSvg\" ");
		out.write("width=\"" + FontNames.NUMBER_FORMAT.format(max_w) + "pt\" ");
		out.write("height=\"" + FontNames.NUMBER_FORMAT.format(max_h) + "pt\" ");
		out.write("version=\"1.1\" ");
		out.write("xmlns=\"http://www.w3.org/2000/svg\" ");
		out.write("xmlns:xlink=\"http://www.w3.org/1999/xlink\">");
		if (readable)
			out.write("\r\n");
		if (readable)
			out.write("\t");
		out.write("<!-- " + PDFWeb.getVersion());
		// The build number is read from the manifest of the jar that holds PDFWeb. When that
		// location is not a readable jar, such as a classes directory, the exception is ignored
		// and the comment carries only the version.
		try {
			JarFile jar = new JarFile(new File(PDFWeb.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
			String build = jar.getManifest().getMainAttributes().getValue("QBuild-Number");
			jar.close();
			if (build != null)
				out.write(", Build #" + build);
		}
		catch (Exception e) {
			// the jar file could not be read
		}
		out.write(" -->");
		if (readable)
			out.write("\r\n");
		
		/*
		 * Write font style definitions
		 */
		if (fonts.getFonts().size() != 0 && options.getFontPlan() != SVGOptions.FontPlan.NoFonts) {
			// Definitions are written once, ahead of all pages, and writeFontStyles is given page
			// index 0 here. A font format outside these cases writes no definitions.
			switch (options.getFontFormat()) {
				case SVG:
					SvgFontWriter2.writeFonts(out, fonts);
					break;
				case TrueType:
				case WOFF1:
					SvgFontWriter.writeFontStyles(out, fonts, options, 0);
					break;
			}
		}
		
		// Running y offset, in points, of the next page's top edge.
		double pageTop = 0;
		
		/*
		 * Write all page content.
		 */
		AtomicInteger idCounter = new AtomicInteger(0);
		// One counter is shared by all pages, so clip ids and generated image names made on
		// different pages do not repeat.
		for (int i = 0; i < doc.getPageCount(); i++) {
			IPDFPage page = doc.getIPage(i);
			writePageContent(page, options, out, pageTop, fonts, idCounter);
			
			double h = (int) Geometry.getPageHeight(page);
			if (options.getPageBorder())
				h += 2;
			
			// Offsets mirror the first pass: truncated height, then the border, then PAGE_SPACING.
			// With two 792pt pages, the second page starts at 799.
			pageTop += (int) h;
			pageTop += (int) PAGE_SPACING; // add a gap between pages
		}
		
		out.write("</svg>");
		if (readable)
			out.write("\r\n");
		out.flush();
	}
	
	/**
	 * Writes a single page as a complete SVG document.
	 */
	public static void writePage(IPDFPage page, SVGOptions options, Writer out) throws IOException, PDFException {
		/*
		 * Readability option.
		 */
		Boolean readable = options.getExtraOption("Readable").toLowerCase().equals("true");

		String fontPrefix = FontNames.header(out);

		/*
		 * Get width and height of the page
		 */
		Vector pageOperators = ((ContentPage) page).getOperators();
		// Uses the same truncation and border rule as writeDocument. These values give the size in
		// pt when neither maxX nor maxY is set.
		double svgWidth = (int) Geometry.getPageWidth(page);
		double svgHeight = (int) Geometry.getPageHeight(page);
		if (options.getPageBorder()) {
			svgWidth += 2;
			svgHeight += 2;
		}
		String strSvgWidth = FontNames.NUMBER_FORMAT.format(svgWidth) + "pt";
		String strSvgHeight = FontNames.NUMBER_FORMAT.format(svgHeight) + "pt";
		
		/*
		 * check for maxX and maxY extra options
		 */
		int maxX = -1;
		int maxY = -1;

		// maxX and maxY are pixel limits. A missing or empty option leaves -1, which means no
		// limit, and a non-numeric value makes parseInt throw NumberFormatException.
		String snMaxX = options.getExtraOption("maxX");
		if (!(snMaxX == null || snMaxX.length() == 0))
			maxX = Integer.parseInt(snMaxX);
		
		String snMaxY = options.getExtraOption("maxY");
		if (!(snMaxY == null || snMaxY.length() == 0))
			maxY = Integer.parseInt(snMaxY);
		
		double scale = 1;
		double scaleX = 1;
		double scaleY = 1;
		
		// Converts points to pixels at 96/72, about 1.3333. A 612pt page gives (int) 815.98 = 815
		// px.
		int pixelWidth = (int) (svgWidth * 1.3333);
		int pixelHeight = (int) (svgHeight * 1.3333);
		// Setting either limit switches the size units to px. Example: width 815 px, maxX 400 and
		// no maxY give scaleX 400/815 ≈ 0.491 and scaleY 1, so scale is 0.491 and the width is
		// 400px. A limit at or above the page's pixel size leaves that axis at 1, so the page is
		// never enlarged.
		if (maxX != -1 || maxY != -1) {
			
			/*
			 * If maxX and maxY are set to something then calculate the lower
			 * scale that will fit within both constraints.
			 */

			if (maxX != -1 && maxX < pixelWidth) {
				scaleX = (double) maxX / (double) pixelWidth; 
			}
			if (maxY != -1 && maxY < pixelHeight) {
				scaleY = (double) maxY / (double) pixelHeight;
			}
			
			// The smaller factor wins, so the page fits both limits and keeps its aspect ratio.
			if (scaleX < scaleY)
				scale = scaleX;
			else
				scale = scaleY;

			strSvgWidth = FontNames.NUMBER_FORMAT.format(scale * ((double) pixelWidth)) + "px";
			strSvgHeight = FontNames.NUMBER_FORMAT.format(scale * ((double) pixelHeight)) + "px";
		}
		
		/*
		 * Scan the page for used fonts.
		 */
		FontCollector fonts = new FontCollector(new GraphicsState());
		// Any failure during the scan, including runtime errors, is rethrown as a PDFException.
		try {
			fonts.scan(pageOperators);
		} catch (Throwable t) {
			throw new PDFException("Scanning page for font information.", t);
		}
		if (options.getDisplayAnnotations() || options.getDisplayFields()) {
			/*
			 * Include any annotation text in the font usage.
			 */
			AnnotationRenderer.collectFonts(fonts, page);
		}
		
		out.write(fontPrefix);
		if (readable)
			out.write("\r\n");
		/*
		 * Create the root SVG Element.
		 */
		out.write("<svg id=\"topSvg\" ");
		out.write("width=\"" + strSvgWidth + "\" ");
		out.write("height=\"" + strSvgHeight + "\"");
		out.write(" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\"");
		out.write(" xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
		out.write(">");
		if (readable)
			out.write("\r\n");
		
		if (readable)
			out.write("\t");
		out.write("<!-- " + PDFWeb.getVersion());
		try {
			JarFile jar = new JarFile(new File(PDFWeb.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
			String build = jar.getManifest().getMainAttributes().getValue("QBuild-Number");
			jar.close();
			if (build != null)
				out.write(", Build #" + build);
		}
		catch (Exception e) {
			// the jar file could not be read
		}
		out.write(" -->");
		if (readable)
			out.write("\r\n");

		if (readable)
			out.write("    ");
		out.write("<style>title p { display: block; }</style>");
		if (readable)
			out.write("\r\n");
		
		if (readable)
			out.write("    ");
		// The maxX/maxY scale reaches all page content through this group's matrix, so the page
		// markup itself is written at natural size. A scale of 1 gives an identity matrix.
		out.write("<g id=\"svgXform\" transform=\"matrix(" + FontNames.NUMBER_FORMAT.format(scale) + " 0 0 " + FontNames.NUMBER_FORMAT.format(scale) + " 0 0)\"" + ">");
		if (readable)
			out.write("\r\n");

		/*
		 * Write font style definitions
		 */
		if (fonts.getFonts().size() != 0 && options.getFontPlan() != SVGOptions.FontPlan.NoFonts) {
			switch (options.getFontFormat()) {
			case SVG:
				SvgFontWriter2.writeFonts(out, fonts);
				break;
			case TrueType:
			case WOFF1:
				// Unlike writeDocument, this passes the page's own index to writeFontStyles.
				SvgFontWriter.writeFontStyles(out, fonts, options, page.getPageIndex());
				break;
			}
		}
		
		// A fresh counter is enough because only one page is written, and the top offset is 0.
		writePageContent(page, options, out, 0, fonts, new AtomicInteger(0));
		
		if (readable)
			out.write("    ");
		out.write("</g>");
		if (readable)
			out.write("\r\n");

		out.write("</svg>");
		if (readable)
			out.write("\r\n");
		out.flush();
	}

	/**
	 * Writes the SVG elements of one page, placed at the given top offset.
	 */
	private static void writePageContent(IPDFPage page, SVGOptions options, Writer out, double pageTop, FontCollector fonts, AtomicInteger idCounter) throws IOException, PDFException {
		/*
		 * Readability option.
		 */
		Boolean readable = options.getExtraOption("Readable").toLowerCase().equals("true");
		
		// ConversionLog receives the one-based page number before any rendering warnings for this
		// page are issued.
		Integer pageNumber = page.getPageIndex() + 1;
		ConversionLog.setPage(pageNumber);
		
		/*
		 * Create the SVG Element that contains a pageRect element and the content
		 * of the page.
		 */

		double y = 0;
		double x = 0;
		
		// The viewBox is the truncated page size, so one user unit of content equals one point.
		double viewBoxW = (int) Geometry.getPageWidth(page);
		double viewBoxH = (int) Geometry.getPageHeight(page);
		
		/**
		 * The width of the SVG element...  Same as viewBoxW if there's no border for the page.
		 */
		double svgWidth = viewBoxW;
		double svgHeight = viewBoxH;
		
		// With a border, the content svg shifts by 1pt in x and y and the outer area grows by 2pt,
		// leaving a 1pt frame on each side.
		if (options.getPageBorder()) {
			x += 1;
			y += 1;
			svgWidth += 2;
			svgHeight += 2;
		}
		
		/*
		 * Open the SVG area of the page.
		 */
		if (readable)
			out.write("\t");
		// Outer area placed at pageTop. It holds the page rectangle, the page content and the
		// annotations.
		out.write("<svg ");
		out.write("class=\"" + "svgArea" + "\"");
		out.write(" y=\"" + FontNames.NUMBER_FORMAT.format(pageTop) + "pt\"");
		out.write(" width=\"" + FontNames.NUMBER_FORMAT.format(svgWidth) + "pt\"");
		out.write(" height=\"" + FontNames.NUMBER_FORMAT.format(svgHeight) + "pt\"");
		out.write(">");
		if (readable)
			out.write("\r\n");
		
		/*
		 * Write the page rectangle, stroked when a page border is requested.
		 */
		if (readable)
			out.write("\t    ");
		out.write("<rect");
		out.write(" class=\"" + "pageRect" + "\"");
		// The rectangle is inset by half a point, and its width and height are reduced by 1, so a
		// 1pt stroke centred on the edge stays inside the area. A 614pt area gives a rectangle
		// from 0.5 to 613.5, whose stroke covers 0 to 614.
		out.write(" x=\"" + FontNames.NUMBER_FORMAT.format(0.5) + "pt\"");
		out.write(" y=\"" + FontNames.NUMBER_FORMAT.format(0.5) + "pt\"");
		out.write(" width=\"" + FontNames.NUMBER_FORMAT.format(svgWidth-1.0) + "pt\"");
		out.write(" height=\"" + FontNames.NUMBER_FORMAT.format(svgHeight-1.0) + "pt\"");
		out.write(" fill=\"none\" ");
		if (options.getPageBorder())
			out.write("stroke=\"" + SvgRenderer.BLACK + "\" stroke-width=\"" + FontNames.NUMBER_FORMAT.format(1.0) + "pt\"");
		out.write("/>");
		if (readable)
			out.write("\r\n");
		
		/*
		 * Create a nested SVG that defines the page bounds.
		 */
		if (readable)
			out.write("\t    ");
		// The viewBox maps 0..viewBoxW by 0..viewBoxH user units onto the same size in pt, at
		// offset (x, y).
		out.write("<svg" + " ");
		out.write("x=\"" + FontNames.NUMBER_FORMAT.format(x) + "pt\" ");
		out.write("y=\"" + FontNames.NUMBER_FORMAT.format(y) + "pt\" ");
		out.write("width=\"" + FontNames.NUMBER_FORMAT.format(viewBoxW) + "pt\" ");
		out.write("height=\"" + FontNames.NUMBER_FORMAT.format(viewBoxH) + "pt\" ");
		out.write("viewBox=\"0 0 " + FontNames.NUMBER_FORMAT.format(viewBoxW) + " " + FontNames.NUMBER_FORMAT.format(viewBoxH) + "\" ");
		out.write(">");
		if (readable)
			out.write("\r\n");
		
		/*
		 * This page's root transform state
		 */
		PageTransform C = Geometry.getRotation(Math.toRadians(page.getPageRotation()), page.getDisplayWidth(), page.getDisplayHeight());
		// C rotates by the page rotation, and the translation then moves the display origin to
		// 0,0.
		C.transform.translate(-page.getDisplayX(), -page.getDisplayY());
		// An unrotated page whose display origin is already 0,0 gives an identity transform and no
		// extra group. The closing tag below uses the same test, so the tags balance.
		if (!C.transform.isIdentity()) {
			/*
			 * Add a g element because the page is rotated or offset.
			 */
			if (readable)
				out.write("\t\t");
			out.write("<g" + FontNames.transformAttribute(C.transform) + ">");
			if (readable)
				out.write("\r\n");
		}
		
		/*
		 * Write the top level content.  This must be appended to a <g> element.
		 */
		AffineTransform fixT = new AffineTransform(1.0, 0, 0, -1.0, 0, page.getMediaBox().getHeight() + page.getMediaBox().getY());
		if (readable)
			out.write("\t\t    ");
		// fixT flips the y axis, because PDF y grows upward and SVG y grows downward. With a media
		// box at y 0 and height 792, PDF (0,0) maps to (0,792) and PDF (0,792) maps to (0,0). The
		// group's defaults let path writers omit those values: black fill and stroke, width 1,
		// butt caps, miter joins and miter limit 10.
		out.write("<g" + FontNames.transformAttribute(fixT) + " fill=\"black\" stroke=\"black\" stroke-width=\"1\" stroke-linecap=\"butt\" stroke-linejoin=\"miter\" stroke-miterlimit=\"10\">");
		if (readable) 
			out.write("\r\n");
		
		/*
		 * Render operations to this page SVG element.
		 */
		List pageOperators = ((ContentPage) page).getOperators();
		// Children of container operators whose type is not 0 are collected here. They are
		// rendered in a second pass, after the whole top-level list, in their original order.
		List<Operator> mcOperators = new ArrayList<Operator>();
		
		for (Operator descendentOp : (List<Operator>) pageOperators) {
			if (descendentOp instanceof ContainerOperator) {
				ContainerOperator contOp = (ContainerOperator) descendentOp;
				
				if (contOp.getType() != 0) {
					List<Operator> moreOps = contOp.getOperators();
					mcOperators.addAll(moreOps);
				}
			}
		}
		// The renderer writes into the same writer and shares this page's counter and fonts.
		SvgRenderer svgBuilder = new SvgRenderer(page, out, idCounter, fonts);
		svgBuilder.setOptions(options);
		svgBuilder.renderNormally(pageOperators);
		svgBuilder.renderNormally(mcOperators);
		if (readable)
			out.write("\t\t    ");
		out.write("</g>");
		if (readable)
			out.write("\r\n");
		
		if (!C.transform.isIdentity()) {
			if (readable)
				out.write("\t\t");
			out.write("</g>");
			if (readable)
				out.write("\r\n");
		}
		
		/*
		 * Add annotation display nodes
		 */
		AnnotationRenderer.writeAnnotations(page, options, out, fonts, idCounter);
		
		/*
		 * Close the page SVG element.
		 */
		if (readable)
			out.write("\t    ");
		// This closes the viewBox svg after the annotations, so annotations share the page's user
		// space; the outer area closes next.
		out.write("</svg>");
		if (readable)
			out.write("\r\n");
		
		/*
		 * Close the outer SVG area.
		 */
		if (readable)
			out.write("\t");
		out.write("</svg>");
		if (readable)
			out.write("\r\n");
	}
	
	/**
	 * Shared counter for clip ids and generated image names. The static writers create it and pass
	 * it to every renderer of the same output, including form renderers.
	 */
	private AtomicInteger idCounter;

	private static final double DEFAULT_SCALE = 1;

	/**
	 * Colour name used for the page border stroke.
	 */
	private static final String BLACK = "Black";

	/**
	 * Page-level renderer: the base renderer is given the page's crop box, and the page index
	 * feeds the clip ids.
	 */
	public SvgRenderer(IPDFPage page, Writer out, AtomicInteger idCounter, FontCollector fonts) {
		super(page.getCropBox());
		
		this.out = out;
		pageIndex = page.getPageIndex();
		
		this.idCounter = idCounter;
		this.fonts = fonts;
	}
	
	/**
	 * Form renderer built by drawForm. It starts from a prepared state and takes the index of the
	 * page it belongs to.
	 */
	public SvgRenderer(GraphicsState initialState, Writer out, AtomicInteger idCounter, int _pageIndex, FontCollector fonts) {
		super(initialState);
		this.out = out;
		pageIndex = _pageIndex;
		
		this.idCounter = idCounter;
		this.fonts = fonts;
	}
	
	/**
	 * Must be called before rendering, because every writer method reads options, at least for the
	 * Readable flag.
	 */
	public void setOptions(SVGOptions _options) {
		options = _options;
	}
	
	public SVGOptions getOptions() {
		return options;
	}
	
	/**
	 * Renders the operators, drawing only outlines when _outlineMode is set.
	 * 
	 * @param operators
	 * @param _outlineMode
	 * @throws PDFException
	 */
	public void renderInMode(List<Operator> operators, boolean _outlineMode) throws PDFException {
		// The mode stays set after rendering and is copied into any form renderer created while
		// rendering.
		outlineMode = _outlineMode;
		
		render(operators);
	}
	
	/**
	 * Renders the operators with normal fills and strokes.
	 * 
	 * @param operators
	 * @throws PDFException
	 */
	public void renderNormally(List<Operator> operators) throws PDFException {
		// Resets outline mode, which may still be set from an earlier renderInMode call on this
		// instance.
		outlineMode = false;
		
		render(operators);
	}
	
	/**
	 * Pushes the current state object and continues with a copy, so changes made after a save
	 * never alter the pushed object.
	 */
	@Override
	protected void saveState() {
		/*
		 * Save the current state for restore later.
		 * This version creates a new state object.
		 */
		GraphicsState previous = state;
		stateStack.push(previous);
		state = state.copy();
	}
	
	/**
	 * Dispatches each drawing operator by type; paths go to clipPath, which writes them under the
	 * current clip. Writer errors are printed and not rethrown, so rendering continues with the
	 * next operator, while a PDFException still propagates.
	 */
	@Override
	protected void draw(DrawOperator op) throws PDFException {
		try {
			if (op instanceof PathOperator)
				clipPath(((PathOperator) op));
			else if (op instanceof ImageOperator)
				drawImage2((ImageOperator) op);
			else if (op instanceof TextOperator)
				drawText((TextOperator) op);
			else if (op instanceof ShadingOperator)
				fillShading((ShadingOperator) op);
			else
				System.out.println("What else did I miss?");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the whole current clip with a shading rendered to a raster image. Pattern paints are
	 * only reported as a warning and draw nothing.
	 */
	private void fillShading(ShadingOperator op) throws PDFException, IOException {
		PdfPaint paint = op.getPaint();
		
		if (paint instanceof PatternPaint) {
			ConversionLog.warn(1, "Pattern fill.");
			return;
		} 
		
		// The clip's integer bounding box is the area rasterised. clipShape is in page space, the
		// same space the clip path is written in.
		Rectangle bounds = state.clipShape.getBounds();
		
		/*
		 * An empty clip leaves nothing to fill.
		 */
		if (bounds.width == 0 || bounds.height == 0)
			return;
		
		try {
			ShadingPaint ipaint = (ShadingPaint) paint;
			AffineTransform gradientTransform = ipaint.getTransform();
			
			// The image covers exactly these bounds. The translation places its pixel origin at
			// (bounds.x, bounds.y), and the clip written by writeImage trims it to the clip shape.
			BufferedImage image = ipaint.createImage(bounds, gradientTransform, gradientTransform.createInverse());

			writeImage("gradient", image, AffineTransform.getTranslateInstance(bounds.x, bounds.y));
			
		} catch (NoninvertibleTransformException e) {
			// A shading transform without an inverse cannot be rasterised. The PDFException
			// escapes draw, which catches only IOException.
			Logger.logException(e);
			throw new PDFException("Invalid gradient transform.", e);
		}
		
	}
	
	/**
	 * Writes an image element inside a clip group and a transform group, with the data embedded as
	 * base64 or written to a file. The clip group is outermost because clip coordinates are in
	 * page space, while the inner group maps image pixels into page space.
	 */
	private void writeImage(String fileNamePrefix, BufferedImage image, AffineTransform imageTransform) throws PDFException, IOException {
		Boolean readable = options.getExtraOption("Readable").toLowerCase().equals("true");
		
		// The element id is the prefix plus the next counter value, such as "gradient-4". The same
		// id becomes part of the file name in by-reference mode.
		String name = fileNamePrefix + "-" + idCounter.incrementAndGet();
		
		// Only a one-pixel-high image drawn less than one unit tall is changed: its scaleY becomes
		// 1.4 with its sign kept, so -0.3 becomes -1.4. The other matrix entries stay unchanged.
		if (image.getHeight() == 1 && Math.abs(imageTransform.getScaleY()) < 1) {
			/*
			 * A one pixel high image is given a minimum height.
			 */
			double scale = 1.4; 
			if (imageTransform.getScaleY() < 0)
				scale = -1.4;
			imageTransform = new AffineTransform(imageTransform.getScaleX(), imageTransform.getShearY(),
					imageTransform.getShearX(), scale, imageTransform.getTranslateX(),
					imageTransform.getTranslateY());
		}

		// Writes a new clipPath first if the state clip changed, so clip.id names the current
		// clip.
		ensureClipPath();

		if (readable) out.write("\t\t\t");
		out.write("<g clip-path=\"url(#clip" + clip.id + ")\">");

		out.write("<g" + FontNames.transformAttribute(imageTransform) + ">");
		if (readable)
			out.write("\r\n");
		
		// In by-reference mode, the file base is FileNameBase, an underscore and the element id,
		// such as "doc_img12-0".
		String fileNameBase = "";
		if (options.getExtraOption("ImageByReference").toLowerCase().equals("true")) {
			String basePath = options.getExtraOption("FileNameBase");
			fileNameBase = basePath + "_" + name;
		}
		
		String streamFileBase = "";
		if (readable)
			out.write("\t\t\t");
		
		String extension = null;
		
		ByteArrayOutputStream imageData = null;
		// JPEG is chosen only for multi-bit images without alpha, and only when JPEG compression
		// is enabled. Bilevel and transparent images go to PNG, which is lossless.
		if (image.getColorModel().getPixelSize() != 1 && options.getJPEGCompression() && !image.getColorModel().hasAlpha()) {
			// Other image types are redrawn onto an RGB canvas before encoding; INT_RGB and
			// BYTE_GRAY pass through unchanged.
			if (image.getType() != BufferedImage.TYPE_INT_RGB && image.getType() != BufferedImage.TYPE_BYTE_GRAY) {
				/*
				 * Redraw the image as RGB for the JPEG encoder.
				 */
				BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = rgb.createGraphics();
				g.drawImage(image, 0, 0, null);
				
				image = rgb;
			}
			
			if (Debug.isDemo()) {
				/*
				 * Demo builds mark the image.
				 */
				drawWatermark(image, imageTransform);
			}
			
			// 300 is written as the JFIF density, and the JPEG quality option becomes the
			// encoder's compression quality.
			imageData = encodeJpeg(image, 300, (float)options.getJPEGQuality());
			
			extension = "jpg";
		} else {
			if (Debug.isDemo()) {
				/*
				 * Demo builds mark the image.
				 */
				drawWatermark(image, imageTransform);
			}

			imageData = new ByteArrayOutputStream();
			ImageIO.write(image, "PNG", imageData);
			
			imageData.flush();
			extension = "png";
		}
		if (options.getExtraOption("ImageByReference").toLowerCase().equals("true")) {
			String fileName = fileNameBase + "." + extension;
			
			String imageDir = options.getExtraOption("ImageDir");
			// A separator is added when ImageDir lacks one, so "out" plus "doc_gradient-3.png"
			// gives "out/doc_gradient-3.png". The href holds only the file name, so it resolves
			// relative to the SVG document's location.
			if ( !(imageDir.endsWith("/") || imageDir.endsWith("\\")))
				imageDir += "/";
			String filePath = imageDir + fileName;
			
			FileOutputStream fosImg = null;
			
			// The stream is closed in finally even when the write fails; the exception still
			// propagates to the caller.
			try {
				byte[] tmpData = imageData.toByteArray();

				fosImg = new FileOutputStream(filePath);
				fosImg.write(tmpData);
				fosImg.flush();
				
			} finally {
				if (fosImg != null)
					fosImg.close();
			}
			
			streamFileBase = fileName;
			
			/*
			 * <image ... xlink:href="sample_image_bg.png"  .../>
			 */
			out.write("<image xlink:href=\"" + streamFileBase + "\" ");
		} else {
			/*
			 * <image ...
			 * xlink:href="data:image/png;base64, ..."  .../>
			 */
			out.write("<image xlink:href=\"" + "data:image/" + extension + ";");
			out.write("base64,");

			/*
			 * base64-encode the image data
			 */
			out.write(DatatypeConverter.printBase64Binary(imageData.toByteArray()));
	
			out.write("\" ");
		}

		// Width and height are in image pixels; the transform on the enclosing group scales them
		// into page space.
		out.write("width=\"" + FontNames.NUMBER_FORMAT.format(image.getWidth()) + "\" ");
		out.write("height=\"" + FontNames.NUMBER_FORMAT.format(image.getHeight()) + "\" ");
		/*
		 * The image's affine transform is on the <g> element.
		 */
		
		/* Ensure every image element has an ID */
		out.write("id=\"" + name + "\"/>");
		if (readable)
			out.write("\r\n");

		if (readable)
			out.write("\t\t\t");

		out.write("</g>");
		out.write("</g>");

		if (readable)
			out.write("\r\n");
	}
	
	/**
	 * Draws an image XObject. Its name comes from the stream's object reference, so object 12
	 * generation 0 gives "img12-0"; a stream without a reference gets a name from the counter.
	 */
	private void drawImage2(ImageOperator op) throws PDFException, IOException {
		PdfImage pdfImage = op.getImage();
		
		PdfStream dict = pdfImage.getStream();
		if (dict == null) {
			/*
			 * Nothing to draw without an image dictionary.
			 */
			return;
		}
		
		ObjectReference streamKey = dict.getReference();
		
		String name = streamKey != null ? String.format("img%d-%d", streamKey.getObjectNumber(), streamKey.getGeneration()) : String.format("img%d", idCounter.incrementAndGet());
		BufferedImage image = pdfImage.getBufferedImage();
		
		// Maps pixel space onto the unit square the CTM expects, flipping the rows. The
		// translation applies to points first: pixel (0,0) goes to (0,-h) and then to (0,1), the
		// top edge. Pixel (w,h) goes to (w,0) and then to (1,0).
		AffineTransform imageTransform = new AffineTransform(state.ctm);
		imageTransform.scale(1.0 / pdfImage.getWidth(), -1.0 / pdfImage.getHeight());
		imageTransform.translate(0, -pdfImage.getHeight());

		writeImage(name, image, imageTransform);
	}
	
	/**
	 * Encodes with a writer borrowed from JpegWriterProvider and releases it after writing.
	 * MODE_EXPLICIT must be set, or setCompressionQuality throws; the quality runs from 0 to 1.
	 */
	private ByteArrayOutputStream encodeJpeg(BufferedImage image, int dpi, float compression) throws IOException, PDFException {
		ImageWriter writer = JpegWriterProvider.getWriter();
		
		/*
		 * Set JPEG compression
		 */
		ImageWriteParam jpegParams = writer.getDefaultWriteParam();
		jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		jpegParams.setCompressionQuality(compression);

		ImageTypeSpecifier specifier = ImageTypeSpecifier.createFromRenderedImage(image);
		jpegParams.setDestinationType(specifier);
		IIOMetadata metadata = writer.getDefaultImageMetadata(specifier, jpegParams);
		
        // The metadata is edited as a DOM tree in the standard JPEG native format and then written
        // back with setFromTree.
        Element root = (Element) metadata.getAsTree("javax_imageio_jpeg_image_1.0");
        
        /*
         * Find the JFIF header.
         */
        NodeList elementsByTagName = root.getElementsByTagName("app0JFIF");
        // Without an app0JFIF node, the default metadata is kept and no density is written.
        if (elementsByTagName != null && elementsByTagName.getLength() > 0) {
        	Element jfif = (Element) elementsByTagName.item(0);
        	
        	/*
        	 * Assign the image resolution and units to the JFIF header.
        	 */
        	jfif.setAttribute("Xdensity", Integer.toString(dpi));
        	jfif.setAttribute("Ydensity", Integer.toString(dpi));
        	// resUnits 1 means the densities are dots per inch, so the JPEG records 300 dpi.
        	jfif.setAttribute("resUnits", "1");
        	
            metadata.setFromTree("javax_imageio_jpeg_image_1.0", root);
        }
		
        ByteArrayOutputStream imageData = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream imageStream = new MemoryCacheImageOutputStream(imageData);
		writer.setOutput(imageStream);
		writer.write(null, new IIOImage(image, null, metadata), jpegParams);
		// Closing the stream flushes its cached bytes into imageData before it is returned.
		imageStream.close();
		
		JpegWriterProvider.releaseWriter(writer);
		
		return imageData;
	}
	
	/**
	 * Draws text diagonally across demo images, skipping images under 20 pixels in either
	 * dimension. The text is measured at size 10, then the font is scaled so the text spans the
	 * diagonal less 10% at each end. A 300 by 400 image has a diagonal of 500 and a text width of
	 * 400, so text measuring 80 at size 10 is drawn at size 50.
	 */
	private void drawWatermark(BufferedImage image, AffineTransform imageTransform) {
		if (image.getHeight() < 20 || image.getWidth() < 20)
			return;
		
		String watermark = "Sample Vendor";
		final Graphics2D g = image.createGraphics();
		
		/*
		 * The text spans the diagonal of the image less a 10% margin at each end.
		 */
		final double diagonal = Math.sqrt((image.getWidth() * image.getWidth() + image.getHeight() * image.getHeight()));
		final double max = 0.1 * diagonal;
		final double watermarkWidth = diagonal - 2 * max;
		
		final int size = 10;
		Font font = new Font("Lucida Sans", Font.PLAIN, size);
		FontMetrics metrics8 = g.getFontMetrics(font);
		g.setFont(font.deriveFont((float) (watermarkWidth / metrics8.stringWidth(watermark)) * size));
		// Rotates about the bottom-left corner by the diagonal's angle, so the baseline runs
		// toward the top-right corner.
		g.rotate(-1 * Math.atan((double) image.getHeight() / (double) image.getWidth()), 0, image.getHeight());
		g.setColor(new Color(100, 100, 100));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.drawString(watermark, (float)max, image.getHeight() + metrics8.getHeight());
	}
	
	/**
	 * Draws a path operator, first writing the current clipping path if it
	 * changed, and applies the clip by its ID.
	 * @throws IOException
	 */
	private void clipPath(PathOperator op) throws PDFException, IOException {
		Boolean readable = options.getExtraOption("Readable").toLowerCase().equals("true");
		
		ensureClipPath();
		
		// Path coordinates are taken into page space by the CTM, the same space as the clip,
		// because the path element carries no transform of its own.
		Shape clipPath = state.ctm.createTransformedShape(op.getShape());
		if (readable)
			out.write("\t\t\t");
		// Operator precedence groups this as (fill with shading) or (stroke with shading). Either
		// case sends the path to fillAndStroke, which writes the fill and the stroke as separate
		// elements.
		if (op.isFill() && state.fillPaint instanceof ShadingPaint ||
				op.isStroke() && state.strokePaint instanceof ShadingPaint) {
			/*
			 * A shading fill or stroke is drawn separately from the other.
			 */
			fillAndStroke(clipPath, op, "clip" + clip.id);
		} else {
			/*
			 * Write the path.
			 */
			writePath(clipPath, op, "clip" + clip.id);
		}
		if (readable)
			out.write("\r\n");
	}

	/**
	 * Writes a validity mark as one path element that uses the cached clip id without writing a
	 * new clip. Coordinates sit just above minHeight in the caller's space. With minHeight 20, the
	 * check runs through (2,14), (5,11) and (12,18), and the cross joins corners at y 18 and y 9.
	 */
	public void drawSignature(SignatureValidity validity, double minHeight) throws IOException {
		/*
		 * Signatures have 3 possible states: valid; invalid; and unknown validity.  Each state
		 * has a different shape and color: a check mark, a cross or a question mark.
		 */
		Color color = null;
		Shape shape = null;
		String strokeWidth = "3";
		
		if (validity.isAllValid()) {
			color = Color.green.darker();
			
			GeneralPath checkPath = new GeneralPath(); 
			checkPath.moveTo(2, minHeight - 6);
			checkPath.lineTo(5, minHeight - 9);
			
			checkPath.moveTo(5, minHeight - 9);
			checkPath.lineTo(12, minHeight - 2);
			shape = checkPath;

		} else if (validity.isNotValid()){
			color = Color.red.darker();
			
			GeneralPath xPath = new GeneralPath();
			double m = minHeight - 11;
			xPath.moveTo(2, minHeight-2);
			xPath.lineTo(11, m);

			xPath.moveTo(2, m);
			xPath.lineTo(11, minHeight - 2);
			
			shape = xPath;
		} else {
			/*
			 * Indeterminate status displays as a blue question mark.
			 */
			color = new Color(0x9C, 0xC6, 0xEF);
			
			// The question mark outline is halved and flipped vertically, then shifted so its top
			// lands near minHeight and its baseline about half its height below that.
			float s = 0.5f;
			GlyphVector glyphs = SignatureValidity.QUESTION_FONT.createGlyphVector(new FontRenderContext(new AffineTransform(), true, true), "?");
			shape = glyphs.getOutline();
			Rectangle2D bounds = shape.getBounds();
			AffineTransform fixit = AffineTransform.getTranslateInstance(0, minHeight - s * bounds.getHeight());
			fixit.scale(s, -s);
			shape = fixit.createTransformedShape(shape);
		}
		
		out.write("<path " + "clip-path=\"url(#clip" + clip.id + ")\"");
		out.write(" fill=\"" + FontNames.colorValue(color) + "\"");

		// The check and the cross are stroked 3 wide with round ends and joins. The question mark
		// keeps its fill and gets a black outline of default width.
		if (validity.isAllValid() || validity.isNotValid()) {
			out.write(" stroke=\"" + FontNames.colorValue(color) + "\"");
			out.write(" stroke-width=\"" + strokeWidth + "\"");
			out.write(" stroke-linecap=\"round\"");
			out.write(" stroke-linejoin=\"round\"");
		} else {
			out.write(" stroke=\"" + FontNames.colorValue(Color.black) + "\"");
		}
		
		FontNames.writePathData(out, shape);
		out.write("/>");
	}
	
	/**
	 * Writes one text operator as a text element. Its characters come from the collected glyph
	 * table, and its style comes from the collected family name.
	 */
	private void drawText(TextOperator op) throws PDFException, IOException {
		Boolean readable = options.getExtraOption("Readable").toLowerCase().equals("true");

		// Render mode 3 neither fills nor strokes, so nothing is written.
		if (state.textState.renderMode == 3) {
			ConversionLog.warn(10, "RENDER_NONE text mode.");
			return;
		}
		
		PdfFont font = state.textState.font;
		
		String fontKey = FontNames.fontKey(font);
		FontCollector.FontEntry fontEntry = (FontCollector.FontEntry) fonts.getFonts().get( fontKey );
		// No entry means the scan did not collect this font, so the run is reported and skipped.
		if (fontEntry == null) {
			ConversionLog.warn(10, "Type 3 font.");
			return;
		}
		
		boolean isVertical = font.getWritingMode() == 1;
		boolean isCID = op instanceof CidTextOperator;
		
		/*
		 * Without these, the glyphs sit where the text transform puts them
		 * and need no x and y position attributes.
		 */
		boolean isPositionedGlyphs = isCID || state.textState.charSpacing != 0.0 || state.textState.wordSpacing != 0.0 || font instanceof CompositeFont || isVertical;

		TreeMap glyphMap = fontEntry.getGlyphs();
		
		GlyphList gList = op.getGlyphs(state.textState);
		
		// The text matrix is y-flipped so glyphs, which SVG draws upright, read correctly inside
		// the page's y-flipping group. The CTM is then applied so the text element lands in page
		// space.
		AffineTransform textFix = state.textState.getTextMatrix();
		textFix.scale(1, -1);
		
		textFix.preConcatenate(state.ctm);
		
		List<List<GlyphList.Glyph>> lines = gList.getLines();
		
		/*
		 * Build the text and the glyph positions together.
		 */
		String svgText = "";
		String strX = isVertical ? "" : "";
		String strY = isVertical ? "" : "0.0";
		boolean fFirstGlyph = true;
		
		/*
		 * Track the longest run of contiguous white space characters.
		 */
		int maxSpaceCount = 0;
		// A run counts toward maxSpaceCount only when a non-space glyph ends it and it is longer
		// than one. For example, "a  b" records 2, while a single space or trailing spaces record
		// nothing. fFirstSpace records white space seen while fFirstGlyph is still set.
		boolean fFirstSpace = false;
		int runningSpaceCount = 0;
		
		for (List<GlyphList.Glyph> line : lines) {
			for (GlyphList.Glyph sg : line) {
				FontCollector.GlyphEntry ge = (FontCollector.GlyphEntry) glyphMap.get(sg.code);

				boolean multiCharGlyph = ge.getText().length() > 1;
				if (multiCharGlyph) {
					/*
					 * A glyph that maps to several characters.  Soft hyphens
					 * become hyphens.
					 */
					String text = ge.getText().replace('\u00AD', '-');
					
					boolean foundWhiteSpace = false;
					int instanceCount = 0;
					
					// Counts every space, newline, carriage return and tab in the glyph's text, so
					// "a b" adds 1 to the running count.
					for (int i = 0; i < text.length(); i++) {
						boolean wSpace = false;
						if (text.charAt(i) == ' ') {
							wSpace = true;
						}
						if (text.charAt(i) == '\n') {
							wSpace = true;
						}
						if (text.charAt(i) == '\r') {
							wSpace = true;
						}
						if (text.charAt(i) == '\t') {
							wSpace = true;
						}
						if (wSpace) {
							foundWhiteSpace = true;
							instanceCount++;
						}
					}
					if (foundWhiteSpace) {
						runningSpaceCount += instanceCount;
						if (fFirstGlyph) 
							fFirstSpace = true;
					} else {
						if (runningSpaceCount > 1 && runningSpaceCount > maxSpaceCount)
							maxSpaceCount = runningSpaceCount;
						runningSpaceCount = 0;
					}
					
					svgText += text;
				} else {
					/*
					 * A single char glyph.  A soft hyphen (U+00AD) becomes a hyphen.
					 */
					char ch = ge.getText().charAt(0);
					if (ch == '\u00AD') {
						ch = '-';
					}
					
					if (FontNames.isWhiteSpace(ch)) {
						runningSpaceCount += 1;
						if (fFirstGlyph) 
							fFirstSpace = true;
					} else {
						if (runningSpaceCount > 1 && runningSpaceCount > maxSpaceCount)
							maxSpaceCount = runningSpaceCount;
						runningSpaceCount = 0;
					}
					svgText += ch;
				}
				
				// Horizontal runs list one x per glyph and a single y of 0.0; vertical runs list x
				// 0 and one y per glyph. Three glyphs give three space-separated values.
				if (isPositionedGlyphs) {
					if (isVertical) {
						if (fFirstGlyph)
							fFirstGlyph = false;
						else {
							strX += " ";
							strY += " ";
						}
						strX += "0";
						strY += FontNames.NUMBER_FORMAT.format(sg.position);
					} else {
						if (fFirstGlyph)
							fFirstGlyph = false;
						else
							strX += " ";
						strX += FontNames.NUMBER_FORMAT.format(sg.position);
					}
				}
			}
		}
		
		String demoString = "* D E M O *";
		
		// In demo builds, about 8 in 100 runs longer than the marker plus two have part of their
		// text replaced by the marker at a random index.
		if (Debug.isDemo() && svgText.length() > demoString.length() + 2 && ((int) (Math.random() * 100)) < 8) {
			int i = (int) ((svgText.length() - demoString.length()) * Math.random());
			if (i == 0) {
				svgText = demoString +  svgText.substring(demoString.length() - 1);
			} else {
				svgText = svgText.substring(0, i - 1) + demoString + svgText.substring(i + demoString.length() - 1);
			}
		}
		
		// The clip must be current before the group references its id.
		ensureClipPath();

		if (readable) out.write("\t\t\t");
		out.write("<g clip-path=\"url(#clip" + clip.id + ")\">");

		out.write("<text");
		
		/*
		 * The text element has the text transformation set.
		 */
		out.write(FontNames.transformAttribute(textFix));
		
		// Modes 4 to 6 write no fill or stroke, so they inherit the page group's black fill and
		// stroke. Mode 7 is drawn the same way as mode 0.
		switch (state.textState.renderMode) {
			case 4:
				ConversionLog.warn(10, "RENDER_CLIP_FILL text mode.");
				break;
			case 5:
				ConversionLog.warn(10, "RENDER_CLIP_STROKE text mode.");
				break;
			case 6:
				ConversionLog.warn(10, "RENDER_CLIP_FILLSTROKE text mode.");
				break;
			case 7:
				ConversionLog.warn(10, "RENDER_CLIP_NONE text mode - rendered using RENDER_FILL mode.");
				out.write(" stroke=\"none\"");
				out.write(" fill=\"" + FontNames.colorValue(state.fillPaint.getColor()) + "\"");
				break;
			case 0: // fill
				out.write(" stroke=\"none\"");
				out.write(" fill=\"" + FontNames.colorValue(state.fillPaint.getColor()) + "\"");
				break;
			case 1: // stroke
				out.write(" stroke=\"" + FontNames.colorValue(state.strokePaint.getColor()) + "\"");
				// The width is in text space, which the element's transform attribute scales.
				out.write(" stroke-width=\"0.01\"");
				/*
				 * When not filling characters, write fill none as the
				 * enclosing group has a black fill.
				 */
				out.write(" fill=\"none\"");
				break;
			case 2: // fill and stroke
				out.write(" stroke=\"" + FontNames.colorValue(state.strokePaint.getColor()) + "\"");
				out.write(" stroke-width=\"0.01\"");
				out.write(" fill=\"" + FontNames.colorValue(state.fillPaint.getColor()) + "\"");
				break;
		}
		
		/*
		 * Use CSS to define the font family.
		 */
		out.write(" style=\"font-family:" + FontNames.escape(fontEntry.getFamily()) + ";");
		/*
		 * The font size is scaled by PX_TO_PT.
		 */
		out.write(" font-size:" + FontNames.NUMBER_FORMAT.format(font.getSize() * PX_TO_PT) + "pt");
		// white-space:pre keeps runs of two or more spaces and leading spaces, which SVG would
		// otherwise collapse or strip.
		if (maxSpaceCount > 1 || fFirstSpace)
			out.write("; " + "white-space:pre");
		out.write("\"");
		// Positions are written only when computed; otherwise SVG lays out the glyphs from the
		// element origin using the font's advances.
		if (isPositionedGlyphs)
			out.write(" x=\"" + strX + "\" y=\"" + strY + "\"");
		out.write(">");
		out.write(FontNames.escape(svgText));

		out.write("</text>"); // The <text> closing element
		
		out.write("</g>");
		if (readable) out.write("\r\n");
	}
	
	@Override
	protected void drawForm(FormOperator op) throws PDFException {
		// The form renders through a child renderer on a copied state, so the form's CTM and clip
		// never leak back into this renderer's state. The child starts with its own clip cache, so
		// its first clipped drawing writes a fresh clipPath with a new id.
		GraphicsState clonedState = state.copy();
		
		/*
		 * The form matrix is concatenated to the CTM, and the form's bounding box,
		 * transformed by the new CTM, is intersected with the current clip.
		 */
		clonedState.ctm.concatenate(op.getForm().getMatrix());
		// The bbox is taken to page space by the combined CTM before the intersection, because
		// clipShape is kept in page space.
		GeneralPath formClip = new GeneralPath(op.getForm().getBBox());
		formClip.transform(clonedState.ctm);
		formClip = new GeneralPath(Geometry.intersect(formClip, clonedState.clipShape));
		clonedState.clipShape = formClip;
		
		/*
		 * Draw the contents of the form with the new state.
		 */
		SvgRenderer contentContext = new SvgRenderer(clonedState, out, idCounter, pageIndex, fonts);
		contentContext.setOptions(options);
		// Outline mode is copied from this renderer.
		contentContext.outlineMode = outlineMode;
		contentContext.render(op.getForm().getOperators());
	}
	
	private void ensureClipPath() throws IOException, PDFException {
		Boolean readable = options.getExtraOption("Readable").toLowerCase().equals("true");

		// A clipPath is written only when the state clip differs, segment by segment, from the
		// cached one, and the new clip is then cached. The id is the page index plus the
		// incremented counter, so page 0 with the counter at 4 gives "0-5", written as "clip0-5".
		if (!sameShape(state.clipShape, clip.shape)) {
			/*
			 * Get a new clip id value, write the clip, and cache the clip shape and id.
			 */
			idCounter.getAndIncrement();
			
			String clipID = pageIndex + "-" + idCounter.get();
			
			if (readable) out.write("\t\t\t");
			out.write("<clipPath id=\"clip" + clipID + "\">");
			out.write("<path");
			// The clip is interpreted in the user space of the element that references it. Each
			// writer therefore places the reference outside any transform group.
			FontNames.writePathData(out, state.clipShape);
			out.write("/>");
			out.write("</clipPath>");
			if (readable) out.write("\r\n");
			
			clip = new ClipInfo(state.clipShape, clipID);
		}
	}
	
	/**
	 * Check if 2 shapes have the same path segments and coordinates.
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	private boolean sameShape(Shape a, Shape b) {
		double[] aCoords = new double[6];
		double[] bCoords = new double[6];
		
		PathIterator iPathA = a.getPathIterator(null);
		PathIterator iPathB = b.getPathIterator(null);
		
		// Exact comparison: segment types must match, coordinates must be equal with no tolerance,
		// and both paths must end together. Two empty paths compare equal.
		while (!iPathA.isDone() && !iPathB.isDone()) {
			int aSegment = iPathA.currentSegment(aCoords);
			int bSegment = iPathB.currentSegment(bCoords);
			
			if (aSegment != bSegment)
				return false;
			
			int coordinateCount = 0;
			// Only the coordinates each segment type uses are compared, so values left in the
			// arrays by earlier segments are ignored.
			switch (aSegment) {
			case PathIterator.SEG_CLOSE:
				break;
			case PathIterator.SEG_CUBICTO:
				coordinateCount = 6;
				break;
			case PathIterator.SEG_LINETO:
			case PathIterator.SEG_MOVETO:
				coordinateCount = 2;
				break;
			case PathIterator.SEG_QUADTO:
				coordinateCount = 4;
				break;
			}
			
			if (coordinateCount > 0) {
				for (int i = 0; i < coordinateCount; i++) {
					if (aCoords[i] != bCoords[i]) {
						return false;
					}
				}
			}
			
			iPathA.next();
			iPathB.next();
		}
		
		// A path that is a prefix of the other still counts as different.
		if (iPathA.isDone() != iPathB.isDone())
			return false;
		
		return true;
	}
	
	/**
	 * Writes the fill and the stroke of a solid-paint path as one element. A null clipID writes no
	 * clip attribute.
	 */
	private void writePath(Shape shape, PathOperator op, String clipID) throws PDFException, IOException {
		out.write("<path");
		
		if (clipID != null)
			out.write(" clip-path=\"url(#" + clipID + ")\"");
		
		if (!op.isFill()) {
			out.write(" fill=\"none\"");
		} else {
			writeFillAttributes(op);
		}
		if (op.isStroke()) {
			writeStrokeAttributes(op);
		} else {
			// The page group strokes black by default, so a path that is not stroked needs stroke
			// none. In outline mode this is omitted, because writeFillAttributes may already have
			// written a stroke.
			if (!outlineMode)
				out.write(" stroke=\"none\"");
		}
		FontNames.writePathData(out, shape);
		
		out.write("/>");
	}
	
	/**
	 * Splits a path into separate fill and stroke elements, so a shading on one side does not
	 * affect the other side.
	 */
	private void fillAndStroke(Shape shape, PathOperator op, String clipID) throws PDFException, IOException {
		if (op.isFill()) {
			/*
			 * A shading fill is rendered to an image over the shape's bounds.
			 */
			if (state.fillPaint instanceof ShadingPaint) {
				// These are the path's bounds, not the clip's; the image is still trimmed by the
				// clip written in writeImage. An empty box returns from the whole method, which
				// also skips the stroke part.
				Rectangle bounds = shape.getBounds();
				
				/*
				 * An empty shape leaves nothing to draw.
				 */
				if (bounds.width == 0 || bounds.height == 0)
					return;
				
				try {
					ShadingPaint gradient = (ShadingPaint) state.fillPaint;
					AffineTransform gradientTransform = gradient.getTransform();
					BufferedImage image = gradient.createImage(bounds, gradientTransform, gradientTransform.createInverse());
					
					writeImage("gradient", image, AffineTransform.getTranslateInstance(bounds.x, bounds.y));
					
				} catch (NoninvertibleTransformException e) {
					Logger.logException(e);
					throw new PDFException("Invalid gradient transform.", e);
				}
			} else {
				out.write("<path");

				if (clipID != null)
					out.write(" clip-path=\"url(#" + clipID + ")\"");
				
				writeFillAttributes(op);
				
				FontNames.writePathData(out, shape);
				
				out.write("/>");
			}
		}
		if (op.isStroke()) {
			if (state.strokePaint instanceof ShadingPaint) {
				// A shading stroke is only logged and draws nothing.
				Logger.log("Stroke shape with shading paint: Not implemented yet.");
			} else {
				out.write("<path");
				if (clipID != null)
					out.write(" clip-path=\"url(#" + clipID + ")\"");
				writeStrokeAttributes(op);
				FontNames.writePathData(out, shape);
				out.write("/>");
			}
		}
	}

	/**
	 * Winding rule 0 writes evenodd; any other value leaves SVG's default nonzero rule. In outline
	 * mode, the fill colour becomes a 1-unit stroke and the interior is left empty.
	 */
	private void writeFillAttributes(PathOperator op) throws IOException {
		/*
		 * The current fill is a solid color.
		 */
		if (op.getWindingRule() == 0) {
			out.write(" fill-rule=\"evenodd\"");
		}
		if (outlineMode) {
			out.write(" stroke=\"" + FontNames.colorValue(state.fillPaint.getColor()) + "\" stroke-width=\"1\" ");
			out.write(" fill=\"none\"");
		} else {
			out.write(" fill=\"" + FontNames.colorValue(state.fillPaint.getColor()) + "\"");	
		}
	}

	private void writeStrokeAttributes(PathOperator op) throws IOException {
		// Width is written only when a stroke is set. Values equal to the page group's defaults
		// are left out: butt caps, miter joins and a miter limit of 10. A limit of 0 is also left
		// out.
		out.write(" stroke=\"" + FontNames.colorValue(state.strokePaint.getColor()) + "\"");
		
		if (state.stroke != null) {
			String strokeWidth = FontNames.strokeWidth(state);
			out.write(" stroke-width=\"" + strokeWidth + "\"");
		}
		
		switch (state.lineCap) {
		case 1: // round
			out.write(" stroke-linecap=\"round\"");
			break;
		case 2: // square
			out.write(" stroke-linecap=\"square\"");
			break;
		case 0: // butt
			break;
		}
		
		switch (state.lineJoin) {
		case 1: // round
			out.write(" stroke-linejoin=\"round\"");
			break;
		case 2: // bevel
			out.write(" stroke-linejoin=\"bevel\"");
			break;
		case 0: // miter
			/*
			 * For miter joins write the limit value.
			 * Only write the value when not default.
			 */
			float miter = (float) state.miterLimit;
			// A miter limit of 10 or 0 is not written.
			if (miter != 10 && miter != 0)
				out.write(" stroke-miterlimit=\"" + FontNames.NUMBER_FORMAT.format(miter) + "\"");
			break;
		}

		float[] dashArray = state.dashArray;
		
		/*
		 * When there is no dash array, then the graphics state declared
		 * a solid stroke.
		 */
		if (dashArray != null && dashArray.length > 0) {
			// Dash lengths are joined with spaces, so [3, 2] gives "3 2". An offset is added only
			// for a nonzero phase.
			out.write(" stroke-dasharray=\"");

			boolean fFirst = true;
			for (float dashLength : dashArray) {
				if (fFirst) {
					fFirst = false;
				} else
					out.write(" ");

				out.write(FontNames.NUMBER_FORMAT.format(dashLength));
			}

			out.write("\"");

			if (state.dashPhase != 0)
				out.write(" stroke-dashoffset=\"" + FontNames.NUMBER_FORMAT.format(state.dashPhase) + "\"");
		}
	}
}
