/*
 * Converts the colors on a document's pages into one ICC-based target space. The constructor
 * prepares the target space along with optional color and tolerance values. c creates one ICCBased
 * color space object in the document, and b then walks the chosen pages. For each page, b parses
 * the ops into a model, gives remappable ops to a com.solvalio.eb.g.b.b remapper, and serializes
 * the result back into the page's op list. The converted image map is created once per call to c
 * and shared by all pages.
 */
package com.solvalio.o.h;

import com.solvalio.eb.c_2;
import com.solvalio.eb.f_2;
import com.solvalio.eb.g.b_2;
import com.solvalio.eb.g.d_2;
import com.solvalio.eb.g.l;
import com.solvalio.eb.i_2;
import com.solvalio.mb.e.v;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.fb;
import com.solvalio.pdf.dialogs.tc;
import com.solvalio.pdf.g.s;
import com.solvalio.pdf.standardfonts.bb;
import com.solvalio.pdf.standardfonts.nb;
import com.solvalio.pdf.objects.n;
import com.solvalio.pdf.objects.p;
import com.solvalio.pdf.objects.t;

import java.awt.Color;
import java.awt.color.ICC_Profile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts the colors of a document's pages into an ICC based color space.
 */
public class IccPageColorConverter {
	private tc e;
	private v g;
	private t h;

	/**
	 * i holds convertedColor mapped into the target space, and b holds the raw components of
	 * colorComponents. Each stays null when its argument is null, and both go to the remapper as
	 * they are.
	 */
	private float[] i = null, b = null;
	private float c;
	/**
	 * When this set is empty, c returns without touching the document.
	 */
	private Set<d_2> f;
	private Set<Integer> d;

	/**
	 * An ICC based target space is rebuilt from its profile data.
	 * 
	 * @param pageFilter one based page numbers to convert, or null for all pages
	 * @throws PDFException 
	 */
	public IccPageColorConverter(v colorSpace, tc progress, Set<d_2> targetObjects, Color convertedColor, Color colorComponents, float tolerance, Set<Integer> pageFilter) 
			throws PDFException {
		this.g = colorSpace;
		this.e = progress;
		this.f = targetObjects;
		this.d = pageFilter;

		// An ICC-based space is replaced by a new one built from its profile bytes. Other spaces
		// are kept as they are, but d later rejects them with a PDFException.
		if (this.g instanceof com.solvalio.mb.e.g) {
			ICC_Profile tempProfile = ICC_Profile.getInstance(((com.solvalio.mb.e.g) colorSpace).bb().getProfile().getData());
			this.g = new com.solvalio.mb.e.g(tempProfile);
		}
		
		if (convertedColor != null) {
			// converted through CIEXYZ into the target space
			float[] ciexyz = convertedColor.getColorSpace().toCIEXYZ (convertedColor.getColorComponents(null));
			this.i = colorSpace.i().fromCIEXYZ(ciexyz);
		}

		if (colorComponents != null) {
			this.b = colorComponents.getComponents (null);
		}
		this.c = tolerance;

	}

	public void c(c_2 document) throws PDFException {
		if (f.isEmpty()) {
			return;
		}

		// The ICCBased object is created once, before any page, and its reference goes to every
		// page's remapper.
		h = d(document, g);

		HashMap<t, com.solvalio.mb.j.c> visitedPatterns = new HashMap<t, com.solvalio.mb.j.c> ();

		HashMap<t, com.solvalio.pdf.l.s> convertedImages = new HashMap<t, com.solvalio.pdf.l.s>();

		Set<com.solvalio.mb.k.b> visitedForms = new HashSet<com.solvalio.mb.k.b> ();

		b(document, visitedPatterns, convertedImages, visitedForms);
	}

	private t d(c_2 document, v input)
			throws PDFException {

		if (input instanceof com.solvalio.mb.e.g) {
			s privateDocument = com.solvalio.eb.d_2.ab(document);   
			
			p colorSpaceDict = new p();
			// The array is registered with the document first and filled afterwards, and the
			// returned reference is what callers use.
			t colorSpaceRef  = privateDocument.cb(colorSpaceDict);

			colorSpaceDict.sc(new n("ICCBased"));

			ICC_Profile profile =  ((com.solvalio.mb.e.g) input).bb().getProfile();

			com.solvalio.pdf.u.g profileData = new com.solvalio.pdf.u.g();
			profileData.pf(profile.getData());
			// N is set to the component count given by g(), which the ICCBased stream records.
			profileData.sd("N", new com.solvalio.pdf.u.s ((input).g()));
			colorSpaceDict.uc(profileData);

			return colorSpaceRef;
		}

		throw new PDFException ("Only ICCBased color spaces currenlty supported");
	}

	private void b(c_2 document, 
								Map<t, com.solvalio.mb.j.c> visitedPatterns, 
								Map<t, com.solvalio.pdf.l.s> convertedImages, 
								Set<com.solvalio.mb.k.b> visitedForms) 
										throws PDFException {
		// Progress runs from 0 toward 50 over the selected pages. With the filter {2, 5}, the
		// total is 2, so page 2 reports 0 and page 5 reports 25. An empty filter skips every page,
		// so the zero total is never divided by.
		int totalPages = d == null ? document.getPageCount() : d.size();
		int processedPages = 0;
		for (int i = 0; i < document.getPageCount(); i++) {
			// The loop index is zero-based, while the filter holds one-based page numbers.
			if (d != null && !d.contains(i + 1))
				continue;

			e.eth((int) ((float) processedPages / totalPages * 50), fb.b.c("ConvertingPagePGOs") + ": " + (i + 1) + " / " + document.getPageCount());
			processedPages++;
			
			i_2 page = document.ud(i);
			bb resources = f_2.y(page);

			nb docContext = (nb) document.nb();

			List originalOps = page.tb (true);

			com.solvalio.pdf.q.d.b.d psState = new com.solvalio.pdf.q.d.b.d ();
			psState.e = page.getCropBox ();

			// Page ops are parsed into a model using the crop box, the page resources and the
			// document context.
			List opList = new com.solvalio.eb.g.d.e(page.getCropBox(), resources, docContext).mc(originalOps);

			List translatedOps = new ArrayList<>();

			// The remapper is given translatedOps, the same list to which the loop below appends
			// unchanged ops.
			com.solvalio.eb.g.b.b csRemapper = new com.solvalio.eb.g.b.b(g,
					this.i,
					h, 
					resources,
					convertedImages,
					docContext,
					document,
					f,
					translatedOps,
					b,
					c);

			// remappable ops go to the remapper, all others are kept unchanged
			for (b_2 operator : (List<b_2>) opList) {
				if (operator instanceof l) {
					((l) operator).d(csRemapper);
				} else {
					translatedOps.add(operator);
				}
			}

			com.solvalio.pdf.q.d.b.d converterState = new  com.solvalio.pdf.q.d.b.d ();
			converterState.e = page.getCropBox ();

			// The model is turned back into content ops under a fresh state whose e is the crop
			// box. originalOps is then refilled in place, so the page keeps the same list object.
			List targetOps = new com.solvalio.eb.g.d.c(translatedOps, converterState).b();
			
			originalOps.clear();
			originalOps.addAll(targetOps);

			f_2.fb(page);
			f_2.j(page);
		}
	}
}
