package com.solvalio.optimize;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.logging.Logger;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;
import com.solvalio.render.destinations.DocumentContext;
import com.solvalio.render.destinations.PageBase;
import com.solvalio.render.destinations.ResourceNameMap;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A page of the document being optimized. It reads everything from its page dictionary, so the
 * optimizer's changes to that dictionary are what gets written.
 */
public class OptimizerPage extends PageBase {
	private OptimizerDocument document;

	private PageTree pageSource;

	public OptimizerPage(OptimizerDocument document, PageTree pageSource, PdfDictionary page) {
		super();
		this.document = document;
		this.pageSource = pageSource;
		pageDictionary = page;
	}

	public OptimizerDocument getDocument() {
		return document;
	}

	public PdfDictionary getDictionary() {
		return pageDictionary;
	}

	/**
	 * An entry of the page, or the one it inherits from its page tree nodes.
	 */
	public PdfObject getInherited(String key) throws PDFException {
		PdfDictionary node = pageDictionary;
		// A parent chain that loops back is cut after a fixed depth.
		for (int depth = 0; node != null && depth < 64; depth++) {
			PdfObject value = node.get(key);
			if (value != null) {
				return value;
			}
			PdfObject parent = node.get("Parent");
			node = parent instanceof PdfDictionary ? (PdfDictionary) parent : null;
		}
		return null;
	}

	/**
	 * The page's resources, its own or those it inherits; null when it has none.
	 */
	public PdfDictionary getResourcesDictionary() throws PDFException {
		PdfObject res = getInherited("Resources");
		return res instanceof PdfDictionary ? (PdfDictionary) res : null;
	}

	/**
	 * The page's resources, its own or those it inherits from the page tree node that holds them;
	 * null when they cannot be read.
	 */
	public PageResources getPageResources() {
		try {
			PdfDictionary node = pageDictionary;
			for (int depth = 0; node != null && node.get("Resources") == null && depth < 64; depth++) {
				PdfObject parent = node.get("Parent");
				node = parent instanceof PdfDictionary ? (PdfDictionary) parent : null;
			}
			return new PageResources(node != null ? node : pageDictionary);
		} catch (PDFException e) {
			Logger.log(e);
			return null;
		}
	}

	/**
	 * The content streams of the page, in order.
	 */
	public Vector<PdfStream> getContentStreams() throws PDFException {
		Vector<PdfStream> streams = new Vector<PdfStream>();
		PdfObject contents = pageDictionary.get("Contents");
		if (contents instanceof PdfArray) {
			PdfArray arr = (PdfArray) contents;
			for (int i = 0; i < arr.size(); i++) {
				if (arr.get(i) instanceof PdfStream) {
					streams.add((PdfStream) arr.get(i));
				}
			}
		} else if (contents instanceof PdfStream) {
			streams.add((PdfStream) contents);
		}
		return streams;
	}

	@Override
	public int getPageIndex() {
		for (int i = 0; i < document.getPageCount(); i++) {
			if (document.getPageAt(i) == this) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected Vector renderObjects() throws PDFException {
		ResourceNameMap resources = new ResourceNameMap(pageSource.getResources(), getResourcesDictionary());
		ContentStreamParser csp = new ContentStreamParser(resources, new DocumentContext(document.getLayerContext()));
		csp.parse(new Vector(getContentStreams()), null);
		return csp.getOperations();
	}

	@Override
	public Rectangle2D getMediaBox() {
		try {
			PdfObject box = getInherited("MediaBox");
			if (box instanceof PdfArray) {
				return PdfConverter.toRectangle((PdfArray) box);
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		// Letter, as for a page without a media box anywhere
		return new Rectangle2D.Double(0, 0, 612, 792);
	}

	@Override
	public Rectangle2D getCropBox() {
		Rectangle2D media = getMediaBox();
		try {
			PdfObject box = getInherited("CropBox");
			if (box instanceof PdfArray) {
				return PdfConverter.toRectangle((PdfArray) box).createIntersection(media);
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		return media;
	}

	@Override
	public double getCropX() {
		return getCropBox().getX();
	}

	@Override
	public double getCropY() {
		return getCropBox().getY();
	}

	@Override
	public double getCropWidth() {
		return getCropBox().getWidth();
	}

	@Override
	public double getCropHeight() {
		return getCropBox().getHeight();
	}

	@Override
	public int getRotation() {
		try {
			return ColorUtil.toInt(getInherited("Rotate"));
		} catch (PDFException e) {
			Logger.log(e);
			return 0;
		}
	}

	@Override
	public Vector<Annotation> getAnnotations() throws PDFException {
		return (Vector<Annotation>) getAnnotationList();
	}

	/**
	 * The annotations of the page, form field widgets included, in the order of its Annots array.
	 * An entry that cannot be read is left out.
	 */
	public Vector getAnnotationList() throws PDFException {
		Vector list = new Vector();
		PdfObject annots = pageDictionary.get("Annots");
		if (!(annots instanceof PdfArray)) {
			return list;
		}

		PdfArray arr = (PdfArray) annots;
		double pageHeight = getMediaBox().getHeight();
		for (int i = 0; i < arr.size(); i++) {
			PdfObject entry = arr.get(i);
			if (!(entry instanceof PdfDictionary)) {
				continue;
			}
			PdfDictionary dict = (PdfDictionary) entry;
			try {
				Annotation annot;
				if (dict.get("Subtype") != null && dict.get("Subtype").nameEquals("Widget")) {
					annot = findWidget(dict);
				} else {
					annot = Annotation.create(dict, (ResourceContext) document.getContentSource(), document.getDestinations(),
							pageHeight);
				}
				if (annot != null) {
					list.add(annot);
				}
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
		return list;
	}

	private WidgetAnnotation findWidget(PdfDictionary dict) {
		if (document.getAcroForm() == null) {
			return null;
		}
		Vector<FormField> fields = document.getAcroForm().flattenFields(false);
		for (FormField field : fields) {
			if (!(field instanceof FormField2)) {
				continue;
			}
			for (AnnotationWidget widget : ((FormField2) field).getWidgets()) {
				if (widget instanceof WidgetAnnotation && ((WidgetAnnotation) widget).getDictionary() == dict) {
					return (WidgetAnnotation) widget;
				}
			}
		}
		return null;
	}

	/**
	 * Takes the annotation's dictionary out of the page's Annots array.
	 */
	public void removeAnnotation(Annotation annotation) throws PDFException {
		PdfObject annots = pageDictionary.get("Annots");
		if (!(annots instanceof PdfArray)) {
			return;
		}
		PdfArray arr = (PdfArray) annots;
		for (int i = arr.size() - 1; i >= 0; i--) {
			if (arr.get(i) == annotation.getDictionary()) {
				arr.remove(i);
			}
		}
	}
}
