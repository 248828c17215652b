package com.solvalio.document;

import com.solvalio.document.commands.FlattenCommand;
import com.solvalio.document.xref.ContentGroupPage;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.dialogs.ObjectException;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.ImageEncoder;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Page-level helpers the windows, the OCR and the read-aloud panels use on the program's pages:
 * the page dictionary, re-reading a page after its content changed, and rendering a page for
 * the scan and OCR operations.
 */
public class OcrUtils {

	private OcrUtils() {
	}

	/**
	 * @return the page's dictionary in the document
	 * @throws ObjectException when the page has no dictionary
	 */
	public static PdfDictionary getPageDictionary(PdfPage page) {
		PdfDictionary dict = page.getPageDictionary();
		if (dict == null) {
			throw new ObjectException("Page " + page.getPageIndex() + " has no dictionary"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return dict;
	}

	/**
	 * @return the page's resources, read once per page dictionary until Resources.clearCache
	 * @throws ObjectException when they cannot be read
	 */
	public static com.solvalio.pdf.page.resources.Resources getResources(PdfPage page) {
		try {
			return com.solvalio.pdf.page.resources.Resources.forPage(getPageDictionary(page));
		} catch (PDFException e) {
			ObjectException x = new ObjectException("Page " + page.getPageIndex() + " resources cannot be read"); //$NON-NLS-1$ //$NON-NLS-2$
			x.initCause(e);
			throw x;
		}
	}

	/**
	 * Drops what was read of the page, so its content is read again on the next paint, and tells
	 * the document's listeners that the page changed.
	 */
	public static void refresh(PdfPage page) {
		page.invalidateRenderCache();
	}

	public static void refreshPage(PdfPage page) {
		refresh(page);
	}

	/**
	 * Reads the page's text again from its changed content.
	 */
	public static void refreshText(PdfPage page) throws PDFException {
		refresh(page);
		page.getText();
	}

	/**
	 * The page's content was rewritten against these resources, whose entries were written
	 * directly: the page reads their names again, then is refreshed.
	 */
	public static void refreshResources(PdfPage page, PdfDictionary resources) throws PDFException {
		page.getResources().releaseResources(resources);
		refresh(page);
	}

	public static void updatePage(PdfPage page) {
		refresh(page);
	}

	/**
	 * @return the page drawn at the given resolution
	 */
	public static BufferedImage render(PdfPage page, int dpi) throws PDFException {
		return page.renderImage(dpi);
	}

	/**
	 * Readies the pages of a document to be drawn as images: their form fields and comments are
	 * drawn into the page content, as they show, so an image of the page holds them whatever the
	 * comments are drawn with; hidden ones are left out.
	 */
	public static void prepare(PdfDocumentReader document) throws PDFException {
		for (int i = 0; i < document.getPageCount(); i++) {
			OcrDocument page = document.getPage(i);
			page.paintFields(true, false);
			page.drawAnnotations(false);
		}
	}

	/**
	 * Takes the invisible text (render mode 3) an earlier OCR run left out of the page.
	 */
	public static void removeInvisibleText(OcrDocument page) throws PDFException {
		page.removeInvisibleText();
	}

	/**
	 * As applyOcr, the text shown unless the text mode is OcrSettings.TEXT_INVISIBLE.
	 */
	public static void addOcrText(OcrDocument page, String hocr, boolean rotate, int textMode) throws PDFException {
		applyOcr(page, hocr, textMode != com.solvalio.ocr.OcrSettings.TEXT_INVISIBLE, rotate);
	}

	/**
	 * Draws the image on the page, filling it; the encoder says how the image is stored.
	 */
	public static void insertImage(PdfPage page, ImageEncoder encoder) throws PDFException {
		page.drawImage(encoder.getImage(), 0, 0, (int) Math.round(encoder.getWidthInches() * 72.0),
				(int) Math.round(encoder.getHeightInches() * 72.0), null, null,
				new ImageOptions(encoder.getCompression(), encoder.getQuality()));
	}

	private static final Pattern OCR_ELEMENT = Pattern.compile(
			"<span[^>]*class=['\"](ocr_line|ocrx_word|ocr_caption|ocr_header|ocr_footer|ocr_textfloat)['\"][^>]*>|<div[^>]*class=['\"]ocr_page['\"][^>]*>", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE);
	private static final Pattern TITLE = Pattern.compile("title=['\"]([^'\"]*)['\"]", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	private static final Pattern BBOX = Pattern.compile("bbox\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)"); //$NON-NLS-1$
	private static final Pattern TEXTANGLE = Pattern.compile("textangle\\s+(\\d+)"); //$NON-NLS-1$

	/**
	 * Puts the text an OCR engine recognised on the page (hOCR: the words with their boxes in
	 * the pixels of the page image) into the page as text in render mode 3, found by search and
	 * selection but not shown, or shown if visible is set. With rotate, a page whose lines mostly
	 * run at an angle is turned so they read upright.
	 */
	public static void applyOcr(OcrDocument page, String hocr, boolean visible, boolean rotate) throws PDFException {
		if (hocr == null || hocr.trim().length() == 0) {
			return;
		}
		int rotation = ((page.getRotation() % 360) + 360) % 360;
		Rectangle2D crop = page.getCropBox();
		double w = crop.getWidth();
		double h = crop.getHeight();
		// the image of the page is as the page shows: width and height swap on a turned page
		double shownW = rotation % 180 == 0 ? w : h;
		double shownH = rotation % 180 == 0 ? h : w;
		double scaleX = 1;
		double scaleY = 1;
		int lineAngle = 0;
		Map<Integer, Integer> lineAngles = new HashMap<Integer, Integer>();

		PdfReference fontRef = page.getDocument().getFontReference(new Font("Helvetica", Font.PLAIN, 1), false); //$NON-NLS-1$
		String fontName = page.getResources().addFont(page.getPageDictionary(), fontRef);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		Font metrics = new Font("SansSerif", Font.PLAIN, 1000); //$NON-NLS-1$

		StringBuilder content = new StringBuilder("/SolvalioOCR BMC\nq\n"); //$NON-NLS-1$
		content.append(visible ? "0 Tr\n" : "3 Tr\n"); //$NON-NLS-1$ //$NON-NLS-2$
		int words = 0;
		Matcher m = OCR_ELEMENT.matcher(hocr);
		while (m.find()) {
			Matcher t = TITLE.matcher(m.group());
			String title = t.find() ? t.group(1) : ""; //$NON-NLS-1$
			Matcher b = BBOX.matcher(title);
			if (!b.find()) {
				continue;
			}
			double x0 = Double.parseDouble(b.group(1));
			double y0 = Double.parseDouble(b.group(2));
			double x1 = Double.parseDouble(b.group(3));
			double y1 = Double.parseDouble(b.group(4));
			String kind = m.group(1);
			if (kind == null) {
				// the page: its box gives the pixels per point
				if (x1 - x0 > 0 && y1 - y0 > 0) {
					scaleX = (x1 - x0) / shownW;
					scaleY = (y1 - y0) / shownH;
				}
				continue;
			}
			if (!"ocrx_word".equalsIgnoreCase(kind)) { //$NON-NLS-1$
				Matcher a = TEXTANGLE.matcher(title);
				lineAngle = a.find() ? Integer.parseInt(a.group(1)) % 360 : 0;
				Integer n = lineAngles.get(Integer.valueOf(lineAngle));
				lineAngles.put(Integer.valueOf(lineAngle), Integer.valueOf(n == null ? 1 : n.intValue() + 1));
				continue;
			}
			int end = hocr.indexOf("</span>", m.end()); //$NON-NLS-1$
			if (end < 0) {
				continue;
			}
			String word = unescape(hocr.substring(m.end(), end).replaceAll("<[^>]*>", "")).trim(); //$NON-NLS-1$ //$NON-NLS-2$
			if (word.length() == 0) {
				continue;
			}
			// where the word's baseline starts, in points of the page as shown, and its height
			double sx;
			double sy;
			double size;
			double length;
			switch (lineAngle) {
			case 90:
				sx = x1;
				sy = y1;
				size = (x1 - x0) / scaleX;
				length = (y1 - y0) / scaleY;
				break;
			case 180:
				sx = x1;
				sy = y0;
				size = (y1 - y0) / scaleY;
				length = (x1 - x0) / scaleX;
				break;
			case 270:
				sx = x0;
				sy = y0;
				size = (x1 - x0) / scaleX;
				length = (y1 - y0) / scaleY;
				break;
			default:
				sx = x0;
				sy = y1;
				size = (y1 - y0) / scaleY;
				length = (x1 - x0) / scaleX;
			}
			sx /= scaleX;
			sy /= scaleY;
			if (size <= 0) {
				continue;
			}
			// the shown point in the page's own coordinates
			double ux;
			double uy;
			switch (rotation) {
			case 90:
				ux = sy;
				uy = sx;
				break;
			case 180:
				ux = w - sx;
				uy = sy;
				break;
			case 270:
				ux = w - sy;
				uy = h - sx;
				break;
			default:
				ux = sx;
				uy = h - sy;
			}
			double angle = Math.toRadians(rotation + lineAngle);
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			// stretches the word to the width of its box
			double natural = metrics.getStringBounds(word, frc).getWidth() * size / 1000.0;
			double stretch = natural > 0 ? 100.0 * length / natural : 100;
			content.append("BT\n/").append(fontName).append(' ').append(OcrDocument.num(size)).append(" Tf\n"); //$NON-NLS-1$ //$NON-NLS-2$
			content.append(OcrDocument.num(stretch)).append(" Tz\n"); //$NON-NLS-1$
			content.append(OcrDocument.num(cos)).append(' ').append(OcrDocument.num(sin)).append(' ')
					.append(OcrDocument.num(-sin)).append(' ').append(OcrDocument.num(cos)).append(' ')
					.append(OcrDocument.num(crop.getX() + ux)).append(' ').append(OcrDocument.num(crop.getY() + uy))
					.append(" Tm\n"); //$NON-NLS-1$
			content.append(toPdfString(word)).append(" Tj\nET\n"); //$NON-NLS-1$
			words++;
		}
		content.append("Q\nEMC\n"); //$NON-NLS-1$
		if (words > 0) {
			page.getContentsArray().addIndirect(OcrDocument.newStream(content.toString()));
			page.invalidateRenderCache();
		}

		if (rotate) {
			// the angle most of the lines run at, if most of them do
			int total = 0;
			int best = 0;
			int bestCount = 0;
			for (Map.Entry<Integer, Integer> e : lineAngles.entrySet()) {
				total += e.getValue().intValue();
				if (e.getValue().intValue() > bestCount) {
					best = e.getKey().intValue();
					bestCount = e.getValue().intValue();
				}
			}
			if (best != 0 && bestCount * 2 > total) {
				page.setRotation((rotation + best) % 360);
			}
		}
		if (words > 0 || rotate) {
			page.fireChanged();
		}
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				.replace("&apos;", "'").replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * @return the text as a PDF string in WinAnsi: characters beyond it become ?
	 */
	private static String toPdfString(String text) {
		StringBuilder sb = new StringBuilder("("); //$NON-NLS-1$
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(' || c == ')' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c >= 32 && c < 127) {
				sb.append(c);
			} else if (c >= 160 && c <= 255) {
				sb.append('\\').append(Integer.toOctalString(c));
			} else {
				sb.append('?');
			}
		}
		return sb.append(')').toString();
	}

	/**
	 * Flattens the page's comments: each one's appearance is drawn into the page content, in a
	 * content stream of its own, and the comment is taken off the page. Form fields, popups and
	 * replies are not flattened (replies go with the comment they answer); links only when types
	 * names them.
	 * 
	 * @param allowUnflatten
	 *            keep the comments in the stream they are drawn in, so they can be put back
	 *            (UnflattenCommand)
	 * @param types
	 *            the types to flatten (the subtype, or the subtype's intent as LineArrow or
	 *            FreeTextCallout), or null for every comment
	 * @param layer
	 *            the layer the drawn comments are put on, or null
	 * @return the flattening of each comment as an edit, already made
	 */
	public static Vector<FlattenCommand> flattenAnnotations(OcrDocument page, boolean allowUnflatten, List types,
			Layer layer) throws PDFException {
		Vector<FlattenCommand> commands = new Vector<FlattenCommand>();
		Vector annots = page.getAnnotations();
		for (int i = 0; i < annots.size(); i++) {
			Annotation annot = (Annotation) annots.get(i);
			if (annot instanceof WidgetAnnotation || annot instanceof PopupAnnotation || annot.isReplyTo()
					|| !page.getAnnotations().contains(annot)) {
				continue;
			}
			String type = typeOf(annot);
			if (types == null ? annot instanceof LinkAnnotation : !containsIgnoreCase(types, type)) {
				continue;
			}
			FlattenCommand command = new FlattenCommand(page, page.saveState());
			flattenAnnotation(page, annot, allowUnflatten, layer);
			command.setDone(page.saveState());
			commands.add(command);
		}
		return commands;
	}

	private static boolean containsIgnoreCase(List types, String type) {
		for (Object o : types) {
			if (o != null && o.toString().equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the type the flatten dialog lists the annotation under
	 */
	private static String typeOf(Annotation annot) throws PDFException {
		PdfObject intent = annot.getDictionary().get("IT"); //$NON-NLS-1$
		if (intent instanceof PdfName) {
			String name = ((PdfName) intent).getName();
			if (name.startsWith(annot.getSubtype())) {
				return name;
			}
		}
		return annot.getSubtype();
	}

	/**
	 * Draws the annotation's normal appearance (or, without one, what it paints) into a new
	 * content stream of the page, then removes the annotation with its popup and replies.
	 */
	private static void flattenAnnotation(OcrDocument page, Annotation annot, boolean allowUnflatten, Layer layer)
			throws PDFException {
		PdfDictionary dict = annot.getDictionary();
		int flags = dict.get("F") instanceof PdfNumber ? ((PdfNumber) dict.get("F")).intValue() : 0; //$NON-NLS-1$ //$NON-NLS-2$
		// a hidden comment is taken off without being drawn
		boolean draw = (flags & 2) == 0;
		PdfArray contents = page.getContentsArray();
		PdfStream ap = annot.getNormalAppearance();
		Rectangle2D rect = rectOf(dict.get("Rect")); //$NON-NLS-1$
		PdfStream stream = null;
		if (draw && ap != null && rect != null) {
			// the appearance goes into a form of its own, placed on the annotation's rectangle and
			// marked with the layer
			PdfReference apRef = referenceOf(page, annot, ap);
			Rectangle2D box = appearanceBox(ap);
			double sx = box.getWidth() == 0 ? 1 : rect.getWidth() / box.getWidth();
			double sy = box.getHeight() == 0 ? 1 : rect.getHeight() / box.getHeight();
			PdfStream form = OcrDocument.newStream("q " + OcrDocument.num(sx) + " 0 0 " + OcrDocument.num(sy) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ OcrDocument.num(rect.getX() - box.getX() * sx) + " " + OcrDocument.num(rect.getY() - box.getY() * sy) //$NON-NLS-1$
					+ " cm /Ap Do Q\n"); //$NON-NLS-1$
			form.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
			form.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
			form.put("BBox", dict.get("Rect")); //$NON-NLS-1$ //$NON-NLS-2$
			PdfDictionary xobjects = new PdfDictionary();
			xobjects.put("Ap", apRef); //$NON-NLS-1$
			PdfDictionary resources = new PdfDictionary();
			resources.put("XObject", xobjects); //$NON-NLS-1$
			form.put("Resources", resources); //$NON-NLS-1$
			if (layer instanceof OptionalContentLayer) {
				form.put("OC", ((OptionalContentLayer) layer).getReference()); //$NON-NLS-1$
			}
			PdfReference formRef = page.getDocument().getWriter().addObject(form);
			String name = page.getResources().addGroup(page.getPageDictionary(), formRef);
			stream = OcrDocument.newStream("q /" + name + " Do Q\n"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (draw) {
			// what it paints goes into a form of its own, placed as the appearances are
			PdfPage formPage = new ContentGroupPage(page.getDocument(), page, page.getMediaBox());
			java.awt.Graphics2D g = new PdfPageGraphics(formPage, formPage.getContentStream());
			g.transform(com.solvalio.pdf.dialogs.ColorUtil.computeTransform(Math.toRadians(page.getRotation()),
					page.getCropWidth(), page.getCropHeight()).transform);
			g.translate(-page.getCropX(), -page.getCropY());
			Rectangle2D r = annot.getBounds();
			g.translate(r.getX(), r.getY());
			annot.paint(g);
			g.dispose();
			PdfReference formRef = page.getDocument().getWriter().addObject(formPage.getPageDictionary());
			stream = OcrDocument.newStream("q /" + page.getResources().addGroup(page.getPageDictionary(), formRef) + " Do Q\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		List<PdfObject> before = entries(page.getAnnotsArray());
		page.removeAnnotation(annot);
		if (stream != null) {
			if (allowUnflatten) {
				// the entries the removal took out of Annots: the annotation, its popup, replies
				List<PdfObject> after = entries(page.getAnnotsArray());
				PdfArray removed = new PdfArray();
				for (PdfObject o : before) {
					if (!after.contains(o)) {
						removed.add(o);
					}
				}
				stream.put(FLATTENED_KEY, removed);
			}
			contents.addIndirect(stream);
		}
		page.invalidateRenderCache();
	}

	/**
	 * The key of a content stream that holds flattened comments: the comments' dictionaries.
	 */
	public static final String FLATTENED_KEY = "Annots"; //$NON-NLS-1$

	/**
	 * Puts back the comments flattened with allowUnflatten: their content streams are taken out
	 * of the page and the comments added to it again.
	 * 
	 * @return true if the page had any
	 */
	public static boolean unflattenAnnotations(OcrDocument page) throws PDFException {
		PdfArray contents = page.getContentsArray();
		PdfArray annots = page.getAnnotsArray();
		boolean found = false;
		for (int i = contents.size() - 1; i >= 0; i--) {
			PdfObject o = contents.get(i);
			if (o instanceof PdfStream && ((PdfStream) o).get(FLATTENED_KEY) instanceof PdfArray) {
				PdfArray kept = (PdfArray) ((PdfStream) o).get(FLATTENED_KEY);
				for (int j = 0; j < kept.size(); j++) {
					annots.add(kept.getRaw(j));
				}
				contents.remove(i);
				String states = unmatchedStates(((PdfStream) o).getDecodedBytes());
				if (!states.isEmpty()) {
					// a save or restore the page added to the stream stays, so the content keeps
					// its balance
					contents.insertIndirect(OcrDocument.newStream(states), i);
				}
				found = true;
			}
		}
		if (found) {
			page.resetAnnotations();
			page.invalidateRenderCache();
			page.fireChanged();
		}
		return found;
	}

	/**
	 * @return the restores (Q) and saves (q) of the content that it does not pair itself
	 */
	private static String unmatchedStates(byte[] data) throws PDFException {
		int[] states = { 0, 0 }; // saves open, restores without a save
		ContentLexer.forEachOperator(data, "An inline image of the page content cannot be read.", false, (cmd, operands, start, end) -> { //$NON-NLS-1$
			if ("q".equals(cmd)) { //$NON-NLS-1$
				states[0]++;
			} else if ("Q".equals(cmd) && states[0] > 0) { //$NON-NLS-1$
				states[0]--;
			} else if ("Q".equals(cmd)) { //$NON-NLS-1$
				states[1]++;
			}
			return true;
		});
		return "Q\n".repeat(states[1]) + "q\n".repeat(states[0]); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static List<PdfObject> entries(PdfArray array) {
		List<PdfObject> list = new java.util.ArrayList<PdfObject>();
		for (int i = 0; i < array.size(); i++) {
			list.add(array.getRaw(i));
		}
		return list;
	}

	private static Rectangle2D rectOf(PdfObject o) throws PDFException {
		if (!(o instanceof PdfArray) || ((PdfArray) o).size() < 4) {
			return null;
		}
		PdfArray a = (PdfArray) o;
		double x0 = ((PdfNumber) a.get(0)).doubleValue();
		double y0 = ((PdfNumber) a.get(1)).doubleValue();
		double x1 = ((PdfNumber) a.get(2)).doubleValue();
		double y1 = ((PdfNumber) a.get(3)).doubleValue();
		return new Rectangle2D.Double(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
	}

	/**
	 * @return the appearance's bounding box as its matrix turns it
	 */
	private static Rectangle2D appearanceBox(PdfStream ap) throws PDFException {
		Rectangle2D box = rectOf(ap.get("BBox")); //$NON-NLS-1$
		if (box == null) {
			box = new Rectangle2D.Double(0, 0, 1, 1);
		}
		PdfObject matrix = ap.get("Matrix"); //$NON-NLS-1$
		if (matrix instanceof PdfArray && ((PdfArray) matrix).size() >= 6) {
			double[] m = new double[6];
			for (int i = 0; i < 6; i++) {
				m[i] = ((PdfNumber) ((PdfArray) matrix).get(i)).doubleValue();
			}
			box = new AffineTransform(m).createTransformedShape(box).getBounds2D();
		}
		return box;
	}

	/**
	 * @return the reference of the appearance stream, as the annotation's AP holds it
	 */
	private static PdfReference referenceOf(PdfPage page, Annotation annot, PdfStream ap) throws PDFException {
		if (ap.getReference() != null) {
			return ap.getReference();
		}
		PdfDictionary apDict = annot.getAppearanceDict();
		PdfObject n = apDict.getRaw("N"); //$NON-NLS-1$
		if (n instanceof PdfReference && ((PdfReference) n).resolve() == ap) {
			return (PdfReference) n;
		}
		if (apDict.get("N") instanceof PdfDictionary) { //$NON-NLS-1$
			PdfDictionary states = (PdfDictionary) apDict.get("N"); //$NON-NLS-1$
			for (Enumeration<String> e = states.keys(); e.hasMoreElements();) {
				String key = e.nextElement();
				if (states.get(key) == ap && states.getRaw(key) instanceof PdfReference) {
					return (PdfReference) states.getRaw(key);
				}
			}
		}
		return page.getDocument().getWriter().addObject(ap);
	}
}
