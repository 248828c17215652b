package com.solvalio.embedded;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.font.ColorResolver;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.resources.PageResources;

import java.awt.Shape;

/**
 * The attributes a node of the page tree passes down to its pages: resources, MediaBox, CropBox
 * and Rotate. A value set on a node wins; otherwise the parent's value is kept.
 */
public class PageInfo {

	private static final String[] INHERITABLE = { "Resources", "MediaBox", "CropBox", "Rotate" };

	private PageResources fonts;
	private Shape mediaShape;
	private Shape cropShape;
	private int rotation;

	/**
	 * The root of the chain: no resources, no boxes, no rotation.
	 */
	public PageInfo() {
	}

	/**
	 * @param pagesDict The page tree node.
	 * @param parent The information of the node's parent.
	 * @param renderer The document's renderer.
	 * @throws PDFException If an entry cannot be read.
	 */
	public PageInfo(PdfDictionary pagesDict, PageInfo parent, ColorResolver renderer) throws PDFException {
		fonts = new PageResources(pagesDict, parent.getFonts());

		PdfArray mediaBoxArray = (PdfArray) pagesDict.get("MediaBox");
		mediaShape = mediaBoxArray != null ? PdfConverter.toRectangle(mediaBoxArray) : parent.getMediaShape();

		PdfArray cropBoxArray = (PdfArray) pagesDict.get("CropBox");
		cropShape = cropBoxArray != null ? PdfConverter.toRectangle(cropBoxArray) : parent.getCropShape();

		PdfObject rotate = pagesDict.get("Rotate");
		rotation = rotate != null ? ColorUtil.toInt(rotate) : parent.getRotation();
	}

	/**
	 * Builds a dictionary with the inheritable entries that hold for a page: each one is taken from
	 * the page itself or, where the page has none, from the nearest node up its Parent chain.
	 * 
	 * @param pageDict The page dictionary.
	 * @return The page's effective Resources, MediaBox, CropBox and Rotate.
	 * @throws PDFException If an entry cannot be read.
	 */
	public static PdfDictionary create(PdfDictionary pageDict) throws PDFException {
		PdfDictionary info = new PdfDictionary();
		for (String key : INHERITABLE) {
			PdfDictionary node = pageDict;
			PdfObject value = null;
			while (node != null && (value = node.get(key)) == null) {
				PdfObject parent = node.get("Parent");
				node = parent instanceof PdfDictionary ? (PdfDictionary) parent : null;
			}
			if (value != null)
				info.put(key, value);
		}
		return info;
	}

	public PageResources getFonts() {
		return fonts;
	}

	public Shape getMediaShape() {
		return mediaShape;
	}

	public Shape getCropShape() {
		return cropShape;
	}

	public int getRotation() {
		return rotation;
	}
}
