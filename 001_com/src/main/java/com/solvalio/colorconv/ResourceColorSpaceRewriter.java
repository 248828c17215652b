/*
 * Rewrites color space resource dictionaries so that Indexed color spaces look up colors in the
 * target space. Each call converts the given page resources, then the resources of each form in
 * the shared converted map, then those of each pattern in the shared patterns set. A visited set
 * seeded with the target reference keeps each indirect color space from being handled twice in one
 * call. Indirect Indexed spaces are replaced at their reference. Direct Indexed arrays have their
 * base, hival and lookup entries overwritten in place.
 */
package com.solvalio.colorconv;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.core.content.handler.ResourceHandler;
import com.solvalio.graphics.colorspace.IndexedColorSpace;
import com.solvalio.colorspace.PatternColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.mb.document.FormXObject;
import com.solvalio.graphics.paint.TilingPattern;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.model.resources.ResourceDictionary;
import com.solvalio.pdf.model.resources.ResourceResolver;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.logging.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceColorSpaceRewriter implements ResourceHandler {
	private PdfDocumentReader document;
	private PdfColorSpace colorSpace;
	private PdfContentStream colorSpaceRef;
	/**
	 * Shared map of forms whose resources are converted after the page's own; the constructor's
	 * argument replaces this initial map.
	 */
	private Map<PdfContentStream, FormXObject> converted = new HashMap<PdfContentStream, FormXObject>();
	private Set<TilingPattern> patterns = new HashSet<TilingPattern>();
	
	public ResourceColorSpaceRewriter(PdfColorSpace colorSpace, PdfContentStream colorSpaceRef, PdfDocumentReader reader, Map<PdfContentStream, FormXObject> converted, Set<TilingPattern> patterns) {
		this.colorSpace = colorSpace;
		this.colorSpaceRef = colorSpaceRef;
		this.document = reader;

		this.converted = converted;
		this.patterns = patterns;
	}
	
	@Override
	public PageResources handle(PageResources resources) throws PDFException {
		Set<PdfContentStream> replaced = new HashSet<PdfContentStream>();
		// xref refering to ICC color space
		Set<PdfContentStream> visited = new HashSet<PdfContentStream>();
		// Seeding with the target reference keeps the target ICC object from being resolved or
		// rewritten.
		visited.add(colorSpaceRef);

		ResourceResolver xobjects = (ResourceResolver) document.getResolver();

		convertResources(resources, replaced, visited, xobjects);

		for (PdfContentStream stream : converted.keySet()) {
			FormXObject form = converted.get(stream);
			convertResources(form.getResources(), replaced, visited, xobjects);
			// Each form is updated after its resources change.
			form.update();
		}

		for (TilingPattern pattern : patterns) {
			convertResources(pattern.getResources(), replaced, visited, xobjects);

		}

		return resources;
	}

	private void convertResources(PageResources resources, Set<PdfContentStream> replaced, Set<PdfContentStream> visited, ResourceResolver xobjects) throws PDFException {
		List<String> remove = new ArrayList<String>();
		ResourceDictionary res = resources.getColorSpaces();
		Enumeration<String> names = res.keys();

		// A dictionary without keys leaves nothing to convert.
		if(names == null)
			return;
		
		while (names.hasMoreElements()) {
			String name = names.nextElement();

			PdfObject xobj = res.get(name);
			if (xobj instanceof PdfContentStream) {
				// indirect color space: the referenced object is replaced in place
				if (replaced.contains(xobj)) {
					remove.add(name);
				} else if (!visited.contains(xobj)) {
					PdfColorSpace orgCS = xobjects.resolveColorSpace(xobj.resolve(), resources);
					if (orgCS instanceof IndexedColorSpace) {
						IndexedColorSpace pdfIdx = (IndexedColorSpace) orgCS;
						visited.add((PdfContentStream) xobj);

						PdfArray arr = buildIndexedColorSpace(pdfIdx);
						((PdfContentStream) xobj).replaceValue(arr);

					} else if (orgCS instanceof PatternColorSpace) {
						// Pattern and other indirect spaces are only marked visited, so later
						// resources in the same call skip them.
						visited.add((PdfContentStream) xobj);
					} else {
						visited.add((PdfContentStream) xobj);
					}
				}
			} else {
				PdfColorSpace orgCS = xobjects.resolveColorSpace(xobj, resources);
				// direct color space: an indexed array gets its entries patched

				if (orgCS instanceof IndexedColorSpace) {
					IndexedColorSpace pdfIdx = (IndexedColorSpace) orgCS;
					if (xobj instanceof PdfArray) {
						PdfArray gsc = (PdfArray) xobj;
						PdfArray ar = buildIndexedColorSpace(pdfIdx);
						// Slots 1 to 3 are the base, hival and lookup; slot 0 keeps the Indexed
						// name.
						gsc.set(1, ar.get(1));
						gsc.set(2, ar.get(2));
						gsc.set(3, ar.get(3));
					} else {
						// Only the error is logged, and the remaining entries are still processed.
						Logger.logError(new RuntimeException("Unexpected pdfobject type in indexed color space conversion"));
					}
				} else if (orgCS instanceof PatternColorSpace) {

				} else {

				}
			}
		}

		// Removal waits until enumeration ends, so the dictionary is not changed while its keys
		// are being enumerated.
		for (String elem : remove) {
			res.remove(elem);
		}
	}
	private PdfArray buildIndexedColorSpace(IndexedColorSpace pdfIdx) throws PDFException {
		PdfArray arr = new PdfArray();

		arr.add(new PdfName("Indexed"));
		arr.add(colorSpaceRef);
		PdfColorSpace baseCs = pdfIdx.getBase();


		// Entry count is lookup length over base components, e.g. 48 bytes with a three-component
		// base gives 16 entries and a hival of 15.
		int ptCnt = pdfIdx.getLookup().length / baseCs.getNumComponents();

		// number of point -1
		arr.add(new PdfNumber(ptCnt - 1));

		int targetSize = colorSpace.getNumComponents();
		byte[] pdata = new byte[ptCnt * targetSize];

		for (int i = 0; i < ptCnt; i++) {
			// Each index is passed as a one-component color to the indexed space itself, so
			// toCIEXYZ goes through the lookup table; e.g. i = 2 reads the third entry.
			float[] values = new float[] { i };
			float[] pclr;

			pclr = pdfIdx.toCIEXYZ(values);
			pclr = colorSpace.getColorSpace().fromCIEXYZ(pclr);

			for (int j = 0; j < targetSize; j++) {
				// Scaled by 255 and rounded, e.g. 1.0 becomes 255 and 0.5 becomes 128.
				pdata[(i * targetSize) + j] = (byte) Math.round(pclr[j] * 255.0f);
			}

		}

		PdfStream ps = new PdfStream();
		ps.setData(pdata);

		// The converted lookup is stored as an indirect stream in the last slot, which slot 3 of a
		// direct array also receives.
		arr.addIndirect(ps);

		return arr;
	}

}
