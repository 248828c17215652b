package com.solvalio.document;

import com.solvalio.document.commands.FlattenCommand;
import com.solvalio.document.xref.ContentBuilder;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The optional content layers of a document as the layers pane edits them: the document's
 * layer list, the catalog their properties hang from, taking layers out of the document, and
 * merging a page's layers into its plain content.
 */
public final class DocumentLayers {

	private DocumentLayers() {
	}

	/**
	 * The list of the document's layers, read from its optional content properties.
	 */
	public static LayerManager getLayers(PdfDocument document) {
		return document.getStructure();
	}

	/**
	 * The document's catalog, which holds the optional content properties (OCProperties) and the
	 * pages; LayerManager.readLayers and applyLayerState take it.
	 */
	public static PdfDictionary getCatalog(PdfDocument document) throws PDFException {
		return document.getCatalog();
	}

	/**
	 * Takes the layers out of the document's optional content properties: the groups, their on,
	 * off and locked states and their place in the order. With references, what refers to them on
	 * the pages (content properties, forms, annotations) stops doing so as well, and the layer
	 * list is read again.
	 */
	public static void removeLayers(PdfDocument document, List<? extends Layer> layers, boolean references) throws PDFException {
		PdfDictionary catalog = document.getCatalog();
		PdfObject ocProperties = catalog.get("OCProperties"); //$NON-NLS-1$
		if (ocProperties instanceof PdfDictionary) {
			PdfDictionary properties = (PdfDictionary) ocProperties;
			removeFrom(properties.get("OCGs"), layers); //$NON-NLS-1$
			PdfObject config = properties.get("D"); //$NON-NLS-1$
			if (config instanceof PdfDictionary) {
				removeFrom(((PdfDictionary) config).get("ON"), layers); //$NON-NLS-1$
				removeFrom(((PdfDictionary) config).get("OFF"), layers); //$NON-NLS-1$
				removeFrom(((PdfDictionary) config).get("Locked"), layers); //$NON-NLS-1$
				removeFrom(((PdfDictionary) config).get("Order"), layers); //$NON-NLS-1$
			}
		}
		if (references) {
			document.getStructure().applyLayerState(catalog, layers, null);
		}
	}

	/**
	 * Removes the layers' references from an array, and from the arrays nested in it (as the
	 * Order array nests groups).
	 */
	private static void removeFrom(PdfObject array, List<? extends Layer> layers) throws PDFException {
		if (!(array instanceof PdfArray)) {
			return;
		}
		PdfArray a = (PdfArray) array;
		for (int i = a.size() - 1; i >= 0; i--) {
			PdfObject raw = a.getRaw(i);
			if (raw instanceof PdfReference && refersToAny((PdfReference) raw, layers)) {
				a.remove(i);
			} else if (a.get(i) instanceof PdfArray) {
				removeFrom(a.get(i), layers);
			}
		}
	}

	private static boolean refersToAny(PdfReference reference, List<? extends Layer> layers) {
		for (Layer layer : layers) {
			if (layer instanceof OptionalContentLayer && reference.equals(((OptionalContentLayer) layer).getReference())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Merges the page's layers into its plain content: the page's content, its forms and its
	 * annotations no longer belong to any optional content group, so all of them show and print.
	 */
	public static void mergeLayers(PdfPage page) throws PDFException {
		PdfDictionary pageDict = page.getPageDictionary();
		if (pageDict != null) {
			clearOptionalContent(pageDict, new HashSet<Object>());
			PdfObject annots = pageDict.get("Annots"); //$NON-NLS-1$
			if (annots instanceof PdfArray) {
				for (int i = 0; i < ((PdfArray) annots).size(); i++) {
					PdfObject annot = ((PdfArray) annots).get(i);
					if (annot instanceof PdfDictionary) {
						((PdfDictionary) annot).remove("OC"); //$NON-NLS-1$
					}
				}
			}
		}
		page.invalidateRenderCache();
	}

	/**
	 * Removes the optional content properties of a page or form's resources and the OC entries of
	 * its forms, going down into the forms' own resources.
	 */
	private static void clearOptionalContent(PdfDictionary holder, Set<Object> visited) throws PDFException {
		Object key = holder.getReference() != null ? holder.getReference() : holder;
		if (!visited.add(key)) {
			return;
		}
		PdfObject resources = holder.get("Resources"); //$NON-NLS-1$
		if (!(resources instanceof PdfDictionary)) {
			return;
		}
		PdfObject properties = ((PdfDictionary) resources).get("Properties"); //$NON-NLS-1$
		if (properties instanceof PdfDictionary) {
			Vector<String> names = new Vector<String>();
			for (Enumeration<String> e = ((PdfDictionary) properties).keys(); e.hasMoreElements();) {
				names.add(e.nextElement());
			}
			for (String name : names) {
				PdfObject property = ((PdfDictionary) properties).get(name);
				if (property instanceof PdfDictionary) {
					PdfObject type = ((PdfDictionary) property).get("Type"); //$NON-NLS-1$
					if (type != null && (type.nameEquals("OCG") || type.nameEquals("OCMD"))) { //$NON-NLS-1$ //$NON-NLS-2$
						((PdfDictionary) properties).remove(name);
					}
				}
			}
		}
		PdfObject xobjects = ((PdfDictionary) resources).get("XObject"); //$NON-NLS-1$
		if (xobjects instanceof PdfDictionary) {
			for (Enumeration<String> e = ((PdfDictionary) xobjects).keys(); e.hasMoreElements();) {
				PdfObject xobject = ((PdfDictionary) xobjects).get(e.nextElement());
				if (xobject instanceof PdfDictionary) {
					((PdfDictionary) xobject).remove("OC"); //$NON-NLS-1$
					clearOptionalContent((PdfDictionary) xobject, visited);
				}
			}
		}
	}

	/**
	 * Writes the layer's default state (on or off when the document opens) and its lock into the
	 * default configuration of the document's optional content properties.
	 */
	public static void updateLayer(PdfDocument document, OptionalContentLayer layer) throws PDFException {
		PdfObject ocProperties = document.getCatalog().get("OCProperties"); //$NON-NLS-1$
		if (!(ocProperties instanceof PdfDictionary)) {
			return;
		}
		PdfObject configObject = ((PdfDictionary) ocProperties).get("D"); //$NON-NLS-1$
		if (!(configObject instanceof PdfDictionary)) {
			return;
		}
		PdfDictionary config = (PdfDictionary) configObject;
		List<Layer> one = new Vector<Layer>();
		one.add(layer);
		removeFrom(config.get("ON"), one); //$NON-NLS-1$
		removeFrom(config.get("OFF"), one); //$NON-NLS-1$
		removeFrom(config.get("Locked"), one); //$NON-NLS-1$
		arrayOf(config, layer.getDefaultState() == 1 ? "ON" : "OFF").add(layer.getReference()); //$NON-NLS-1$ //$NON-NLS-2$
		if (layer.isLocked()) {
			arrayOf(config, "Locked").add(layer.getReference()); //$NON-NLS-1$
		}
	}

	/**
	 * The array under the key, put there empty when there is none.
	 */
	private static PdfArray arrayOf(PdfDictionary dict, String key) throws PDFException {
		PdfObject o = dict.get(key);
		if (o instanceof PdfArray) {
			return (PdfArray) o;
		}
		PdfArray array = new PdfArray();
		dict.put(key, array);
		return array;
	}

	/**
	 * Flattens one comment of the page, such as one on a layer the user flattens: what it shows is
	 * drawn into a content stream of its own, added to the page, and the comment is taken off the
	 * page. The edit returned is already made; undo puts the page's annotations and content
	 * streams back as they were (see OcrUtils.flattenAnnotations, which flattens by type).
	 */
	public static FlattenCommand flattenAnnotation(OcrDocument page, Annotation annotation) throws PDFException {
		FlattenCommand command = new FlattenCommand(page, page.saveState());
		ContentBuilder builder = new ContentBuilder();
		page.getContentsArray().addIndirect(builder);
		Graphics2D g = new PdfPageGraphics(page, builder);
		try {
			g.transform(ColorUtil.computeTransform(Math.toRadians(page.getRotation()), page.getCropWidth(), page.getCropHeight()).transform);
			g.translate(-page.getCropX(), -page.getCropY());
			Rectangle2D bounds = annotation.getBounds();
			g.translate(bounds.getX(), bounds.getY());
			annotation.paint(g);
		} finally {
			g.dispose();
		}
		page.removeAnnotation(annotation);
		page.invalidateRenderCache();
		command.setDone(page.saveState());
		return command;
	}

	/**
	 * Makes every page draw itself again from its content, after the content was changed.
	 */
	public static void refreshPages(PdfDocument document) {
		for (int i = 0; i < document.getPageCount(); i++) {
			PdfPage page = (PdfPage) document.getPage(i);
			page.invalidateRenderCache();
		}
	}
}
