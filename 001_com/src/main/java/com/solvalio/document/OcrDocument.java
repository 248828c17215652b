package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfEvent;
import com.solvalio.pdf.ResizePageOptions;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A page of the document the program opens, edits and saves.
 */
public class OcrDocument extends PdfPage implements com.solvalio.viewer.document.ViewerPage {

	// false once the page is only read, as the page of a stamp's source document is
	private boolean editable = true;

	/**
	 * Begins (a subtype: "Header", "Footer", "Watermark") or ends (null) a pagination artifact,
	 * /Artifact &lt;&lt;/Type /Pagination /Subtype /...&gt;&gt; BDC ... EMC, in the content drawn
	 * on the page, so that what is drawn between can be found and taken out again (PageArtifacts).
	 */
	public void markArtifact(String subtype) throws PDFException {
		getContentStream().append(subtype != null ? "/Artifact <</Type /Pagination /Subtype /" + subtype + ">> BDC\n" : "\nEMC\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	// while a stamp is drawn (createStampGraphics), the content stream of its own it goes to
	private com.solvalio.document.xref.ContentBuilder stampStream;

	@Override
	protected com.solvalio.document.xref.ContentBuilder getContentStream() throws PDFException {
		return stampStream != null ? stampStream : super.getContentStream();
	}

	/**
	 * A graphics that draws a stamp into a content stream of its own, added after the page's
	 * content as a pagination artifact of the subtype ("Header", "Footer", "Watermark"), ended
	 * when the graphics is disposed. Putting back the page's earlier Contents takes the stamp out
	 * again, as undo does.
	 */
	public java.awt.Graphics2D createStampGraphics(String subtype) throws PDFException {
		// the page's own content is closed in a saved graphics state first
		super.getContentStream();
		final com.solvalio.document.xref.ContentBuilder stamp = new com.solvalio.document.xref.ContentBuilder();
		stamp.append("/Artifact <</Type /Pagination /Subtype /" + subtype + ">> BDC\nq\n"); //$NON-NLS-1$ //$NON-NLS-2$
		PdfObject contents = pageDict.get("Contents"); //$NON-NLS-1$
		PdfArray array;
		if (contents instanceof PdfArray) {
			array = (PdfArray) contents;
		} else {
			array = new PdfArray();
			if (contents != null) {
				array.add(pageDict.getRaw("Contents")); //$NON-NLS-1$
			}
			pageDict.put("Contents", array); //$NON-NLS-1$
		}
		array.addIndirect(stamp);
		stampStream = stamp;
		return new PdfPageGraphics(this, stamp) {
			@Override
			public void dispose() {
				if (stampStream == stamp) {
					stamp.append("\nQ\nEMC\n"); //$NON-NLS-1$
					stampStream = null;
				}
			}
		};
	}

	@Override
	public void drawAnnotations(com.solvalio.pdf.render.GraphicsAdapter g, boolean print, boolean markup, boolean form) {
		Vector annots;
		try {
			annots = getAnnotations();
		} catch (PDFException e) {
			com.solvalio.license.Logger.log(e);
			return;
		}
		if (annots == null) {
			return;
		}
		for (Object a : annots) {
			if (!(a instanceof com.solvalio.pdf.annotation.Annotation)) {
				continue;
			}
			com.solvalio.pdf.annotation.Annotation annotation = (com.solvalio.pdf.annotation.Annotation) a;
			boolean widget = annotation instanceof com.solvalio.pdf.annotation.WidgetAnnotation;
			if (widget ? !form : !markup) {
				continue;
			}
			Rectangle2D bounds = annotation.getBounds();
			java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.graphics.create();
			try {
				g2.translate(bounds.getX(), bounds.getY());
				if (print) {
					annotation.paintForPrint(g2);
				} else {
					annotation.paint(g2);
				}
			} finally {
				g2.dispose();
			}
		}
	}

	/**
	 * Applies an annotation of this page: it is drawn into the page content and taken off the
	 * page, so what it shows can no longer be edited as an annotation.
	 */
	public void applyAnnotation(com.solvalio.pdf.annotation.Annotation annotation) throws PDFException {
		drawAnnotation(annotation);
	}

	/**
	 * The field of the given name that has a widget on this page touching the location (page
	 * space, as the widget bounds are); null when there is none.
	 */
	public com.solvalio.pdf.form.FormField findField(String fieldName, Rectangle2D loc) throws PDFException {
		Vector annots = getAnnotations();
		if (annots == null) {
			return null;
		}
		for (Object annot : annots) {
			if (annot instanceof com.solvalio.pdf.annotation.WidgetAnnotation) {
				com.solvalio.pdf.form.FormField field = ((com.solvalio.pdf.annotation.WidgetAnnotation) annot).getField();
				if (field != null && fieldName != null && (fieldName.equals(field.getFullName()) || fieldName.equals(field.getName()))
						&& (loc == null || ((com.solvalio.pdf.annotation.WidgetAnnotation) annot).getBounds().intersects(loc))) {
					return field;
				}
			}
		}
		return null;
	}

	protected OcrDocument(PdfDocument document, double width, double height) throws PDFException {
		super(document, width, height);
		com.solvalio.viewer.document.PageLookup.register(this.pageDict, this);
	}

	OcrDocument(PdfDocument document, PdfDictionary pageDict) throws PDFException {
		super(document, pageDict);
		com.solvalio.viewer.document.PageLookup.register(this.pageDict, this);
	}

	OcrDocument(PdfDocument document, PdfDictionary page, PageTree pageSource) throws PDFException {
		super(document, page, pageSource);
		com.solvalio.viewer.document.PageLookup.register(this.pageDict, this);
	}

	/**
	 * Draws the source page's content over this page's, moved by x, y and scaled, in the layer
	 * (none when null).
	 */
	public void overlayPage(OcrDocument source, double x, double y, double scaleX, double scaleY, com.solvalio.pdf.Layer layer) throws PDFException {
		String tag = layerTag(layer);
		if (tag != null) {
			getContentStream().append("\n/OC /" + tag + " BDC\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		drawPageContents(source, x, y, scaleX, scaleY);
		if (tag != null) {
			getContentStream().append("\nEMC\n"); //$NON-NLS-1$
			putLayerTag(tag, layer);
		}
		invalidateRenderCache();
	}

	/**
	 * Draws the source page's content under this page's, moved by x, y and scaled, in the layer
	 * (none when null).
	 */
	public void underlayPage(OcrDocument source, double x, double y, double scaleX, double scaleY, com.solvalio.pdf.Layer layer) throws PDFException {
		PdfObject before = pageDict.get("Contents"); //$NON-NLS-1$
		int count = before instanceof PdfArray ? ((PdfArray) before).size() : (before != null ? 1 : 0);
		appendPageContents(source, x, y, scaleX, scaleY);
		PdfObject after = pageDict.get("Contents"); //$NON-NLS-1$
		String tag = layerTag(layer);
		// the source's content went in as the first stream: the layer's marks go around it
		if (tag != null && after instanceof PdfArray && ((PdfArray) after).size() > count) {
			com.solvalio.document.xref.ContentBuilder begin = new com.solvalio.document.xref.ContentBuilder();
			begin.append("/OC /" + tag + " BDC\n"); //$NON-NLS-1$ //$NON-NLS-2$
			com.solvalio.document.xref.ContentBuilder end = new com.solvalio.document.xref.ContentBuilder();
			end.append("\nEMC\n"); //$NON-NLS-1$
			((PdfArray) after).insertIndirect(begin, 0);
			((PdfArray) after).insertIndirect(end, 2);
			putLayerTag(tag, layer);
		}
		invalidateRenderCache();
	}

	/**
	 * The name the layer has, or will have, among the page's marked content properties; null for
	 * no layer.
	 */
	private String layerTag(com.solvalio.pdf.Layer layer) throws PDFException {
		if (!(layer instanceof com.solvalio.pdf.dialogs.OptionalContentLayer)) {
			return null;
		}
		PdfObject resources = pageDict.get("Resources"); //$NON-NLS-1$
		PdfObject properties = resources instanceof PdfDictionary ? ((PdfDictionary) resources).get("Properties") : null; //$NON-NLS-1$
		Object ocg = ((com.solvalio.pdf.dialogs.OptionalContentLayer) layer).getReference();
		for (int n = 0;; n++) {
			String name = "OC" + n; //$NON-NLS-1$
			PdfObject existing = properties instanceof PdfDictionary ? ((PdfDictionary) properties).getRaw(name) : null;
			if (existing == null || existing.equals(ocg)) {
				return name;
			}
		}
	}

	/**
	 * Lists the layer's group among the page's marked content properties under the name.
	 */
	private void putLayerTag(String tag, com.solvalio.pdf.Layer layer) throws PDFException {
		PdfObject resources = pageDict.get("Resources"); //$NON-NLS-1$
		if (!(resources instanceof PdfDictionary)) {
			resources = new PdfDictionary();
			pageDict.put("Resources", resources); //$NON-NLS-1$
		}
		PdfObject properties = ((PdfDictionary) resources).get("Properties"); //$NON-NLS-1$
		if (!(properties instanceof PdfDictionary)) {
			properties = new PdfDictionary();
			((PdfDictionary) resources).put("Properties", properties); //$NON-NLS-1$
		}
		((PdfDictionary) properties).put(tag, ((com.solvalio.pdf.dialogs.OptionalContentLayer) layer).getReference());
	}

	/**
	 * Copies the comments of the source page onto this page, in the layer (none when null). Form
	 * fields, links and pop-ups are left out.
	 */
	public void copyAnnotations(OcrDocument source, com.solvalio.pdf.Layer layer) throws PDFException {
		Vector annots = source.getAnnotations();
		if (annots == null) {
			return;
		}
		for (Object item : new Vector(annots)) {
			com.solvalio.pdf.annotation.Annotation annot = (com.solvalio.pdf.annotation.Annotation) item;
			if (annot instanceof com.solvalio.pdf.annotation.WidgetAnnotation || annot instanceof com.solvalio.pdf.annotation.LinkAnnotation
					|| annot instanceof com.solvalio.pdf.annotation.PopupAnnotation) {
				continue;
			}
			com.solvalio.pdf.annotation.Annotation copy = annot.duplicate();
			if (copy != null) {
				copy.setLayer(layer);
				addAnnotation(copy);
			}
		}
	}

	/**
	 * The page's text as a layout of lines, top to bottom, each the words of one baseline left to
	 * right. Boxes are in points from the crop box's lower left corner.
	 */
	public com.solvalio.pdf.layout.PageContent getPageContent() throws PDFException {
		List<com.solvalio.pdf.TextPosition> words = new ArrayList<com.solvalio.pdf.TextPosition>();
		List<Rectangle2D> boxes = new ArrayList<Rectangle2D>();
		for (com.solvalio.pdf.TextPosition word : getPageTextPositions()) {
			if (word.getPDFSelectionShape() != null && word.getText() != null && word.getText().trim().length() > 0) {
				Rectangle2D box = word.getPDFSelectionShape().getBounds2D();
				words.add(word);
				boxes.add(new Rectangle2D.Double(box.getX() - getCropX(), box.getY() - getCropY(), box.getWidth(), box.getHeight()));
			}
		}
		// top to bottom, then left to right
		Integer[] order = new Integer[words.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		java.util.Arrays.sort(order, (a, b) -> {
			int byY = Double.compare(boxes.get(b).getMaxY(), boxes.get(a).getMaxY());
			return byY != 0 ? byY : Double.compare(boxes.get(a).getMinX(), boxes.get(b).getMinX());
		});

		com.solvalio.pdf.layout.SimplePageContent content = new com.solvalio.pdf.layout.SimplePageContent();
		List<Integer> line = new ArrayList<Integer>();
		Rectangle2D lineBox = null;
		for (Integer index : order) {
			Rectangle2D box = boxes.get(index);
			// a word whose middle lies within the line's height belongs to the line
			if (lineBox != null && (box.getCenterY() < lineBox.getMinY() || box.getCenterY() > lineBox.getMaxY())) {
				content.addElement(toLine(line, words, boxes, lineBox));
				line.clear();
				lineBox = null;
			}
			line.add(index);
			if (lineBox == null) {
				lineBox = (Rectangle2D) box.clone();
			} else {
				lineBox.add(box);
			}
		}
		if (lineBox != null) {
			content.addElement(toLine(line, words, boxes, lineBox));
		}
		return content;
	}

	/**
	 * The words of a line, left to right; a space goes between words that do not touch.
	 */
	private static com.solvalio.pdf.layout.TextLine toLine(List<Integer> line, List<com.solvalio.pdf.TextPosition> words, List<Rectangle2D> boxes, Rectangle2D lineBox) {
		List<Integer> sorted = new ArrayList<Integer>(line);
		sorted.sort((a, b) -> Double.compare(boxes.get(a).getMinX(), boxes.get(b).getMinX()));
		StringBuilder text = new StringBuilder();
		Rectangle2D previous = null;
		for (Integer index : sorted) {
			Rectangle2D box = boxes.get(index);
			if (previous != null && box.getMinX() - previous.getMaxX() > box.getHeight() * 0.15) {
				text.append(' ');
			}
			text.append(words.get(index).getText());
			previous = box;
		}
		return new com.solvalio.pdf.layout.TextLine(text.toString(), lineBox);
	}

	/**
	 * @return true if the page holds any text.
	 */
	public boolean hasText() throws PDFException {
		return getText().trim().length() > 0;
	}

	/**
	 * @return the document of the page
	 */
	public IPDFDocument getIDocument() {
		return getDocument();
	}

	/**
	 * @return the drawing operators of the page's content, in drawing order
	 */
	public java.util.List<com.solvalio.pdf.content.operators.GraphicsOperator> getPDFGraphicsOperators() throws PDFException {
		return com.solvalio.pdf.content.operators.GraphicsOperator.collect(this);
	}

	/**
	 * @return the page's text, in regions of lines
	 */
	public com.solvalio.pdf.content.text.TextRegion.Model getTextModel() {
		return new com.solvalio.pdf.content.text.TextRegion.Model(this);
	}

	/**
	 * @return the document that holds the page's content
	 */
	public PdfDocument getContent() {
		return getDocument();
	}

	/**
	 * A page that is not editable refuses the edits made through this class (resizePage,
	 * removing its invisible text, drawing its fields in).
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	private void checkEditable() throws PDFException {
		if (!editable) {
			throw new PDFException("The page is read-only."); //$NON-NLS-1$
		}
	}

	/**
	 * Draws the page's form fields into its content and removes them, as flattening the form
	 * does; fields that are not displayed are dropped unless drawNonDisplayed is set.
	 */
	public void paintFields(boolean drawFields, boolean drawNonDisplayed) throws PDFException {
		checkEditable();
		drawAllAnnotations(drawFields, drawNonDisplayed);
	}

	/**
	 * @return true if the page shows text in render mode 3 (neither filled nor stroked), the
	 *         searchable text an OCR run leaves on a scanned page.
	 */
	public boolean hasInvisibleText() throws PDFException {
		return new InvisibleText().run(getContentStreams(), false);
	}

	/**
	 * Takes the text drawn in render mode 3 out of the page's content; the text that shows is
	 * kept.
	 * 
	 * @return true if any was removed
	 */
	public boolean removeInvisibleText() throws PDFException {
		checkEditable();
		boolean removed = new InvisibleText().run(getContentStreams(), true);
		if (removed) {
			invalidateRenderCache();
		}
		return removed;
	}

	/**
	 * Turns the page's content by the options' angle, counterclockwise around the centre of the
	 * page, as deskewing a scan needs; the page keeps its size.
	 */
	public void resizePage(ResizePageOptions options) throws PDFException {
		checkEditable();
		double angle = Math.toRadians(options.getRotation());
		if (angle == 0) {
			return;
		}
		Rectangle2D box = getMediaBox();
		double cx = box.getCenterX();
		double cy = box.getCenterY();
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		String cm = "q " + num(cos) + " " + num(sin) + " " + num(-sin) + " " + num(cos) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ num(cx - cos * cx + sin * cy) + " " + num(cy - sin * cx - cos * cy) + " cm\n"; //$NON-NLS-1$ //$NON-NLS-2$
		PdfArray contents = getContentsArray();
		contents.insertIndirect(newStream(cm), 0);
		contents.addIndirect(newStream("Q\n")); //$NON-NLS-1$
		invalidateRenderCache();
		fireChanged();
	}

	/**
	 * The page's Annots and Contents entries as they are now, to be put back by restoreState: an
	 * edit that adds or takes out whole content streams and annotations is undone that way.
	 */
	public PageState saveState() throws PDFException {
		return new PageState(entries(getPageDictionary().get("Annots")), entries(getContentsArray())); //$NON-NLS-1$
	}

	/**
	 * Puts back the Annots and Contents entries saveState took; the annotations are read again.
	 */
	public void restoreState(PageState state) throws PDFException {
		refill(getAnnotsArray(), state.annots);
		refill(getContentsArray(), state.contents);
		resetAnnotations();
		invalidateRenderCache();
		fireChanged();
	}

	/**
	 * The Annots and Contents entries of a page, as saveState takes them.
	 */
	public static class PageState {
		private final List<PdfObject> annots;
		private final List<PdfObject> contents;

		PageState(List<PdfObject> annots, List<PdfObject> contents) {
			this.annots = annots;
			this.contents = contents;
		}
	}

	/**
	 * Tells the document's listeners that the page's content and annotations changed (type 6, as
	 * drawing the fields into the page does; type 9 carries the list of annotations removed).
	 */
	void fireChanged() {
		getDocument().fireEvent(new PdfEvent(getDocument(), 6, getPageIndex()));
	}

	/**
	 * @return the Contents of the page as an array stored on the page; a single stream becomes
	 *         the first entry of it.
	 */
	PdfArray getContentsArray() throws PDFException {
		PdfDictionary pageDict = getPageDictionary();
		PdfObject contents = pageDict.get("Contents"); //$NON-NLS-1$
		if (contents instanceof PdfArray) {
			return (PdfArray) contents;
		}
		PdfArray array = new PdfArray();
		if (contents instanceof PdfStream) {
			array.add(pageDict.getRaw("Contents")); //$NON-NLS-1$
		}
		pageDict.put("Contents", array); //$NON-NLS-1$
		return array;
	}

	/**
	 * @return the Annots array of the page, made if the page has none
	 */
	PdfArray getAnnotsArray() throws PDFException {
		PdfObject annots = getPageDictionary().get("Annots"); //$NON-NLS-1$
		if (annots instanceof PdfArray) {
			return (PdfArray) annots;
		}
		PdfArray array = new PdfArray();
		getPageDictionary().put("Annots", array); //$NON-NLS-1$
		return array;
	}

	/**
	 * @return the content streams of the page in the order they are drawn
	 */
	List<PdfStream> getContentStreams() throws PDFException {
		List<PdfStream> streams = new ArrayList<PdfStream>();
		PdfObject contents = getPageDictionary().get("Contents"); //$NON-NLS-1$
		if (contents instanceof PdfStream) {
			streams.add((PdfStream) contents);
		} else if (contents instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) contents).size(); i++) {
				PdfObject o = ((PdfArray) contents).get(i);
				if (o instanceof PdfStream) {
					streams.add((PdfStream) o);
				}
			}
		}
		return streams;
	}

	/** The comment a content stream of a sensitivity label marking starts with. */
	static final String LABEL_MARKING = "%LabelMarking "; //$NON-NLS-1$

	/**
	 * Graphics that draw into a form of their own over the page's content, which a content stream
	 * of its own draws, marked as a sensitivity label marking of the type (Header, Footer,
	 * Watermark), so that removeLabelMarkings takes it out again.
	 */
	public java.awt.Graphics2D createLabelMarkingGraphics(String type) throws PDFException {
		checkEditable();
		// the page's own content is closed (q ... Q) first, and Contents is an array after it
		getContentStream();
		PdfPage markingPage = new com.solvalio.document.xref.ContentGroupPage(getContent(), this, mediaBox);
		com.solvalio.pdf.objects.PdfReference formRef = com.solvalio.pdf.objects.PdfReference.createReference(pageDict,
				markingPage.getPageDictionary());
		String name = resources.addOcg(pageDict, formRef);
		com.solvalio.document.xref.ContentBuilder marking = new com.solvalio.document.xref.ContentBuilder();
		marking.append(LABEL_MARKING + type + "\nq /" + name + " Do Q\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		((PdfArray) getPageDictionary().get("Contents")).addIndirect(marking); //$NON-NLS-1$
		invalidateRenderCache();
		return new PdfPageGraphics(markingPage, markingPage.getContentStream());
	}

	/**
	 * Takes the content streams of sensitivity label markings out of the page.
	 * 
	 * @return true if any was taken out
	 */
	public boolean removeLabelMarkings() throws PDFException {
		PdfObject contents = getPageDictionary().get("Contents"); //$NON-NLS-1$
		if (!(contents instanceof PdfArray)) {
			return false;
		}
		PdfArray array = (PdfArray) contents;
		boolean removed = false;
		byte[] marker = LABEL_MARKING.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = array.size() - 1; i >= 0; i--) {
			PdfObject o = array.get(i);
			if (o instanceof PdfStream) {
				byte[] data = ((PdfStream) o).getDecodedBytes();
				if (data != null && data.length >= marker.length
						&& new String(data, 0, marker.length, StandardCharsets.ISO_8859_1).equals(LABEL_MARKING)) {
					array.remove(i);
					removed = true;
				}
			}
		}
		if (removed) {
			invalidateRenderCache();
		}
		return removed;
	}

	/**
	 * @return a content stream of the page for the text, written when the document is saved
	 */
	static PdfStream newStream(String content) {
		PdfStream stream = new PdfStream();
		stream.setData(content.getBytes(StandardCharsets.ISO_8859_1));
		return stream;
	}

	private static List<PdfObject> entries(PdfObject array) {
		List<PdfObject> list = new ArrayList<PdfObject>();
		if (array instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) array).size(); i++) {
				list.add(((PdfArray) array).getRaw(i));
			}
		}
		return list;
	}

	private static void refill(PdfArray array, List<PdfObject> entries) {
		while (array.size() > 0) {
			array.remove(array.size() - 1);
		}
		for (PdfObject o : entries) {
			array.add(o);
		}
	}

	static String num(double d) {
		if (Math.abs(d) < 0.00001) {
			return "0"; //$NON-NLS-1$
		}
		String s = String.format(java.util.Locale.US, "%.5f", d); //$NON-NLS-1$
		s = s.replaceAll("0+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s; //$NON-NLS-1$
	}

	/**
	 * Reads content streams operator by operator, keeping the text render mode (Tr, saved by q
	 * and restored by Q) across the streams of the page, to find or take out the text shown in
	 * mode 3.
	 */
	private static class InvisibleText {
		private int mode = 0;
		private final Vector<Integer> saved = new Vector<Integer>();

		/**
		 * @return true if invisible text was found (remove false) or taken out (remove true)
		 */
		boolean run(List<PdfStream> streams, boolean remove) throws PDFException {
			boolean found = false;
			for (PdfStream stream : streams) {
				byte[] data = ContentLexer.rewriteOperators(stream.getDecodedBytes(), this::replace);
				if (data != null) {
					found = true;
					if (!remove) {
						return true;
					}
					stream.setDeflatedData(data);
				}
			}
			return found;
		}

		/**
		 * Notes the mode an operator sets; a text operator of mode 3 is taken out (null for the others).
		 */
		private String replace(String token, List<String> operands) {
			if ("q".equals(token)) { //$NON-NLS-1$
				saved.add(Integer.valueOf(mode));
			} else if ("Q".equals(token)) { //$NON-NLS-1$
				if (saved.size() > 0) {
					mode = saved.remove(saved.size() - 1).intValue();
				}
			} else if ("Tr".equals(token) && operands.size() > 0) { //$NON-NLS-1$
				try {
					mode = (int) Double.parseDouble(operands.get(operands.size() - 1));
				} catch (NumberFormatException nfe) {
					// a malformed operand leaves the mode as it was
				}
			} else if (mode == 3 && ("Tj".equals(token) || "TJ".equals(token) || "'".equals(token) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					|| "\"".equals(token))) { //$NON-NLS-1$
				// ' and " also move to the next line, which the text after them needs
				if ("'".equals(token)) { //$NON-NLS-1$
					return "T*"; //$NON-NLS-1$
				} else if ("\"".equals(token) && operands.size() >= 3) { //$NON-NLS-1$
					return operands.get(0) + " Tw " + operands.get(1) + " Tc T*"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				return ""; //$NON-NLS-1$
			}
			return null;
		}
	}
}
