package com.solvalio.render.destinations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.PageResources;

import java.util.Hashtable;

/**
 * The resources of a page being written: each font, image, shading, group or optional content
 * form added gets a name in the page's Resources, which is made on the page when it has none.
 */
public class ResourceNameMap extends PageResources {

	/**
	 * @param parent the resources the page inherits from the page tree, or null.
	 * @param resources the page's own Resources dictionary, or null.
	 */
	public ResourceNameMap(PageResources parent, PdfDictionary resources) throws PDFException {
		super(null, "Resources", parent); //$NON-NLS-1$
		if (resources != null) {
			setResources(resources);
		}
	}

	/**
	 * A page without Resources first takes the categories it inherits from the page tree, so the
	 * names its content already uses keep resolving.
	 */
	private void attachTo(PdfDictionary pageDict) throws PDFException {
		if (getResources() != null) {
			return;
		}
		PageResources.inheritResources(pageDict);
		PdfDictionary res = (PdfDictionary) pageDict.get("Resources"); //$NON-NLS-1$
		if (res == null) {
			res = new PdfDictionary();
			pageDict.put("Resources", res); //$NON-NLS-1$
		}
		setResources(res);
	}

	public String addFont(PdfDictionary pageDict, PdfReference font) throws PDFException {
		attachTo(pageDict);
		return registerFont(font, null);
	}

	public String addImage(PdfDictionary pageDict, PdfReference image) throws PDFException {
		attachTo(pageDict);
		return registerImage(image);
	}

	public String addShading(PdfDictionary pageDict, PdfReference shading) throws PDFException {
		attachTo(pageDict);
		return getShadings().nameFor(shading, getResources());
	}

	public String addGroup(PdfDictionary pageDict, PdfReference group) throws PDFException {
		attachTo(pageDict);
		return registerForm(group);
	}

	/**
	 * The optional content is a form carrying the OC entry, drawn with Do under the name given.
	 */
	public String addOcg(PdfDictionary pageDict, PdfReference form) throws PDFException {
		attachTo(pageDict);
		return registerForm(form);
	}

	/**
	 * Entries were written into the Resources dictionary directly: the names are read from it
	 * again.
	 */
	public void releaseResources(PdfDictionary resources) throws PDFException {
		setResources(resources);
	}

	/**
	 * Merges the source resources into the target.
	 * 
	 * @return the names that had to change, by category, for rewriteStream.
	 */
	public static Hashtable buildMap(PdfDictionary target, PdfDictionary source) throws PDFException {
		return PageResources.mergeResources(target, source, null);
	}

	/**
	 * @return the decoded content with the renamed resources put in; as it is when map is null.
	 */
	public static byte[] rewriteStream(Hashtable map, PdfStream content) throws PDFException {
		return PageResources.rewriteContentStream(map, content);
	}
}
