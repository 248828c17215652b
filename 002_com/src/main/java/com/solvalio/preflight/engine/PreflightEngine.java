package com.solvalio.preflight.engine;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.preflight.context.DocumentContext;
import com.solvalio.preflight.context.graphics.ExtGStateContext;
import com.solvalio.preflight.context.xobject.ImageContext;
import com.solvalio.preflight.context.xobject.XObject;
import com.solvalio.preflight.context.xobject.XObjectContext;
import com.solvalio.preflight.core.PreflightException;
import com.solvalio.preflight.profile.PreflightCallback;
import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.preflight.visitor.RuleVisitor;
import com.solvalio.preflight.visitor.checks.DocumentCheck;
import com.solvalio.preflight.visitor.checks.ExtGStateCheck;
import com.solvalio.preflight.visitor.checks.ImageCheck;
import com.solvalio.preflight.visitor.checks.XObjectCheck;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Runs the rules of a preflight profile over a document: the document checks once, then the
 * checks of each page's resources, page by page.
 */
public class PreflightEngine {

	/**
	 * @param callback told about the run; may be null.
	 */
	public PreflightReport run(PreflightProfile profile, DocumentContext context, PreflightCallback callback) throws PDFException {
		context.setProfile(profile);
		RuleSorter sorter = new RuleSorter();
		List<AbstractRule> rules = profile.getRules();
		for (int i = 0; i < rules.size(); i++) {
			rules.get(i).accept(sorter);
		}

		PreflightReport report = new PreflightReport(profile, context.getResults(), context.getDocument().source);
		try {
			// Cancellation is checked before each step, and the report of the steps done so far
			// is returned.
			if (callback != null) {
				if (callback.shouldCancel())
					return report;
				callback.progress(0, 0, "Analyzing document structure"); //$NON-NLS-1$
			}
			for (int i = 0; i < sorter.documentChecks.size(); i++) {
				sorter.documentChecks.get(i).check(context);
			}

			Vector pages = context.getDocument().pages;
			for (int i = 0; i < pages.size(); i++) {
				// Percent reached after this page. With 4 pages it reports 25, 50, 75 and 100.
				if (callback != null) {
					if (callback.shouldCancel())
						return report;
					callback.progress(i + 1, (i + 1) * 100 / pages.size(), "Analyzing page " + (i + 1)); //$NON-NLS-1$
				}
				checkPage((PageEntry) pages.get(i), sorter, context, i + 1);
				checkXObjects((PageEntry) pages.get(i), sorter, context, i + 1);
			}
		} catch (PreflightException e) {
			throw new PDFException(e.getMessage(), e);
		}

		return report;
	}

	/**
	 * Runs the graphics state checks on the ExtGState entries of the page's resources.
	 */
	private void checkPage(PageEntry page, RuleSorter sorter, DocumentContext context, int pageNumber) throws PDFException {
		if (sorter.extGStateChecks.isEmpty())
			return;

		PdfDictionary resources = getResources(page.getPageDictionary());
		if (resources == null)
			return;

		PdfObject extGStates = resources.get("ExtGState"); //$NON-NLS-1$
		if (!(extGStates instanceof PdfDictionary))
			return;

		for (Enumeration<String> keys = ((PdfDictionary) extGStates).keys(); keys.hasMoreElements();) {
			PdfObject extGState = ((PdfDictionary) extGStates).get(keys.nextElement());
			if (extGState instanceof PdfDictionary) {
				for (int i = 0; i < sorter.extGStateChecks.size(); i++) {
					sorter.extGStateChecks.get(i).check(new ExtGStateContext((PdfDictionary) extGState, context.getResults(), context.isFixing(), pageNumber));
				}
			}
		}
	}

	/**
	 * Runs the image checks on the image XObjects of the page's resources, and the XObject checks
	 * on the others.
	 */
	private void checkXObjects(PageEntry page, RuleSorter sorter, DocumentContext context, int pageNumber) throws PDFException, PreflightException {
		if (sorter.xObjectChecks.isEmpty() && sorter.imageChecks.isEmpty())
			return;

		PdfDictionary resources = getResources(page.getPageDictionary());
		if (resources == null)
			return;

		PdfObject xObjects = resources.get("XObject"); //$NON-NLS-1$
		if (!(xObjects instanceof PdfDictionary))
			return;

		for (Enumeration<String> keys = ((PdfDictionary) xObjects).keys(); keys.hasMoreElements();) {
			PdfObject xObject = ((PdfDictionary) xObjects).get(keys.nextElement());
			if (!(xObject instanceof PdfStream))
				continue;
			PdfObject subtype = ((PdfStream) xObject).get("Subtype"); //$NON-NLS-1$
			if (subtype instanceof PdfName && ((PdfName) subtype).nameEquals("Image")) { //$NON-NLS-1$
				for (int i = 0; i < sorter.imageChecks.size(); i++) {
					sorter.imageChecks.get(i).check(new ImageContext((PdfStream) xObject, context.getResults(), context.isFixing(), pageNumber));
				}
			} else {
				for (int i = 0; i < sorter.xObjectChecks.size(); i++) {
					sorter.xObjectChecks.get(i).check(new XObjectContext(new XObject((PdfStream) xObject), context.getResults(), context.isFixing(), pageNumber));
				}
			}
		}
	}

	/**
	 * The page's Resources, or those of the nearest page tree node above it that has them.
	 */
	public static PdfDictionary getResources(PdfDictionary node) throws PDFException {
		// The depth bound stops a Parent chain that loops back on itself.
		for (int depth = 0; node != null && depth < 64; depth++) {
			PdfObject resources = node.get("Resources"); //$NON-NLS-1$
			if (resources instanceof PdfDictionary)
				return (PdfDictionary) resources;
			PdfObject parent = node.get("Parent"); //$NON-NLS-1$
			node = parent instanceof PdfDictionary ? (PdfDictionary) parent : null;
		}
		return null;
	}

	/**
	 * Sorts the rules of a profile by the kind of check they implement.
	 */
	private static class RuleSorter implements RuleVisitor {
		List<DocumentCheck> documentChecks = new Vector<DocumentCheck>();
		List<ExtGStateCheck> extGStateChecks = new Vector<ExtGStateCheck>();

		public void visit(DocumentCheck check) {
			documentChecks.add(check);
		}

		public void visit(ExtGStateCheck check) {
			extGStateChecks.add(check);
		}

		List<XObjectCheck> xObjectChecks = new Vector<XObjectCheck>();
		List<ImageCheck> imageChecks = new Vector<ImageCheck>();

		public void visit(XObjectCheck check) {
			xObjectChecks.add(check);
		}

		public void visit(ImageCheck check) {
			imageChecks.add(check);
		}
	}
}
