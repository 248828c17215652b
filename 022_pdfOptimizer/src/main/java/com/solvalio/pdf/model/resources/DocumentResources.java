/*
 * Built once in the constructor. Each page's resources dictionary is walked, and through it the
 * resources of every form XObject it names, recording the references of fonts, images and forms.
 * Linked sets keep each reference once, in the order first found. The getters return new lists
 * made from those sets, so later changes to the document are not reflected. A page that fails is
 * logged and the other pages are still collected.
 */
package com.solvalio.pdf.model.resources;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.image.ImageStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The shared resources of a document: the image and form XObjects and fonts its pages and their forms use
 * (each indirect object once), and its layers.
 */
public class DocumentResources {
	private OptimizerDocument document;

	private Set<PdfReference> images = new LinkedHashSet<PdfReference>();

	private Set<PdfReference> fonts = new LinkedHashSet<PdfReference>();

	private Set<PdfReference> forms = new LinkedHashSet<PdfReference>();

	public DocumentResources(OptimizerDocument document) {
		this.document = document;

		IdentityHashMap<PdfDictionary, Boolean> visited = new IdentityHashMap<PdfDictionary, Boolean>();
		for (int i = 0; i < document.getPageCount(); i++) {
			try {
				collect(document.getPage(i).getResourcesDictionary(), visited);
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}

	private void collect(PdfDictionary resources, IdentityHashMap<PdfDictionary, Boolean> visited) throws PDFException {
		// put returns the old value, so a dictionary shared by pages or forms, or reached again
		// through a form that names itself, is walked only once.
		if (resources == null || visited.put(resources, Boolean.TRUE) != null) {
			return;
		}
		Resources res = Resources.of(resources);

		ResourceDictionary fontDict = res.getFonts();
		Enumeration<String> names = fontDict.keys();
		while (names != null && names.hasMoreElements()) {
			PdfObject font = fontDict.get(names.nextElement());
			// Only fonts stored as references are recorded; a direct font dictionary is skipped.
			if (font instanceof PdfReference) {
				fonts.add((PdfReference) font);
			}
		}

		ResourceDictionary xobjects = res.getXObjects();
		names = xobjects.keys();
		while (names != null && names.hasMoreElements()) {
			PdfObject value = xobjects.get(names.nextElement());
			// Resolved only to read the subtype; the unresolved reference is what gets recorded.
			PdfObject xobj = value == null ? null : value.resolve();
			if (!(xobj instanceof PdfStream) || ((PdfStream) xobj).get("Subtype") == null) {
				continue;
			}
			PdfStream stream = (PdfStream) xobj;
			if (stream.get("Subtype").nameEquals("Image")) {
				if (value instanceof PdfReference) {
					images.add((PdfReference) value);
				}
			} else if (stream.get("Subtype").nameEquals("Form")) {
				if (value instanceof PdfReference) {
					forms.add((PdfReference) value);
				}
				// A form's resources are collected too, whether or not the form itself is stored
				// as a reference.
				if (stream.get("Resources") instanceof PdfDictionary) {
					collect((PdfDictionary) stream.get("Resources"), visited);
				}
			}
		}
	}

	/**
	 * Each call wraps the references in new ImageEntry objects.
	 */
	public List<ImageEntry> getImages() {
		List<ImageEntry> list = new ArrayList<ImageEntry>();
		for (PdfReference ref : images) {
			list.add(new ImageEntry(ref));
		}
		return list;
	}

	/**
	 * The references of the font dictionaries.
	 */
	public List<PdfReference> getFonts() {
		return new ArrayList<PdfReference>(fonts);
	}

	/**
	 * The references of the form XObjects.
	 */
	public List<PdfReference> getFormXObjects() throws PDFException {
		return new ArrayList<PdfReference>(forms);
	}

	/**
	 * The image XObject as an image, read through the layer state given, or the document's when
	 * none is.
	 */
	public ImageStream getImageComponent(PdfStream image, LayerManager layers) {
		return new ImageStream(image, layers != null ? layers : getLayers());
	}

	public LayerManager getLayers() {
		return document.getLayerContext();
	}
}
