/*
 * Keeps a capped list of annotations for reuse, with no two entries that match. addToList skips an
 * annotation when findMatchingIndex finds a match, otherwise it defers to the superclass and then
 * trims from the end. updateList rebuilds a rotation-adjusted copy of a changed annotation and
 * moves its entry, or a new one, to index 0. A match means equal normal appearance bytes for p
 * instances, or equal dictionaries of the tt() objects once volatile keys are ignored.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.cb.c_2;
import com.solvalio.cb.h_2;
import com.solvalio.cb.c.fb;
import com.solvalio.k.b_2;
import com.solvalio.k.f.n;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.b.bb;
import com.solvalio.pdf.c.kb;
import com.solvalio.pdf.c.b.ad;
import com.solvalio.pdf.c.b.mb;
import com.solvalio.pdf.c.b.ob;
import com.solvalio.pdf.c.b.p;
import com.solvalio.pdf.t.g;
import com.solvalio.pdf.t.m;
import com.solvalio.pdf.t.v;
import com.solvalio.r.d;

import java.util.Arrays;
import java.util.Enumeration;

public class AnnotationReuseList extends AnnotationList {
	/**
	 * trimToLimit removes entries while the size is 30 or more, so after a trim the list holds at
	 * most 29.
	 */
	private static final int MAX_ENTRIES = 30;
	
	public AnnotationReuseList(int iAnnotSize) {
		super(iAnnotSize);
	}
	
	@Override
	public void addToList(b_2 dvUI, DocumentEvent de) {
		// Skip adding the annotation if it already exists in the list
		try {
			mb a = (mb)de.getObject();
			// Duplicates are checked only when both n.k(a) and a.ou() are true. In any other case,
			// or when the check throws, the annotation is still added.
			if (n.k(a) && a.ou()) {
				if (findMatchingIndex(a) != -1) {
					return;
				}
			}
		} catch (PDFException e) {
			d.o(e);
		}
		
		super.addToList(dvUI, de);
		
		trimToLimit();
	}

	/**
	 * Returns the first matching index, or -1. Two p instances match on equal non-null appearance
	 * bytes. Failing that, entries match when both tt() results are non-null, have the same
	 * runtime class and pass hasSameProperties.
	 */
	private int findMatchingIndex(mb a) throws PDFException {
		mb par = a.tt();
		for (int i = 0; i < listModel.getSize(); i++) {
			mb la = ((n)listModel.get(i)).c();
			
			if (a instanceof p && la instanceof p) {
				byte[] excBB1 = getAppearanceBytes(a);
				byte[] excBB2 = getAppearanceBytes(la);
				if (excBB1 != null && excBB2 != null && Arrays.equals(excBB1, excBB2)) {
					return i;
				}
			}
			
			mb lapar = la.tt();
			if (par != null && lapar != null) {
				if (par.getClass() == lapar.getClass() && hasSameProperties(par.cx(), lapar.cx())) {
					return i;
				}
			}
		}
		
		return -1;
	}

	/**
	 * Only keys of parDict are visited, and a key missing from either dictionary is no mismatch.
	 * So a dictionary with extra keys still matches, and the check is one-way. The skipped keys
	 * are the PDF dates, name, rectangle, appearance, default appearance, quadding and rich text.
	 */
	private boolean hasSameProperties(m parDict, m lapDict) throws PDFException {
		Enumeration<?> parKeys = parDict.qd();
		while (parKeys.hasMoreElements()) {
			String key = (String)parKeys.nextElement();
			if (bb.cc(key, "M") || bb.cc(key, "CreationDate") || bb.cc(key, "NM") || 
					bb.cc(key, "Rect") || bb.cc(key, "AP") || bb.cc(key, "DA") || bb.cc(key, "Q") ||
					bb.cc(key, "RC")) {
				continue;
			}
			
			v parVal = parDict.jd(key);
			v lapVal = lapDict.jd(key);
			
			if (parVal != null && lapVal != null && !parVal.n().h(lapVal.n())) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Reads the N entry of the AP dictionary, which is the PDF normal appearance. A missing entry
	 * or a caught exception gives null, which findMatchingIndex treats as no match.
	 */
	private byte[] getAppearanceBytes(mb a) {
		try {
			m ap = (m)a.cx().ed("AP", m.class);
			if (ap == null) {
				return null;
			}
			
			g apN = (g)ap.ed("N", g.class);
			if (apN == null) {
				return null;
			}
			
			return apN.ye();
		} catch (PDFException | com.solvalio.pdf.b.n e) {
			d.o(e);
			return null;
		}
	}

	public void updateList(b_2 dvUI, DocumentEvent de) {
		// Get annotation object
		mb a = (mb)de.getObject();
		if (!n.k(a)) {
			return;
		}

		int iPageRotation = dvUI.czc().getIPage(de.getPageIndex()).getPageRotation();

		// Is there an actual list entry for this annotation?
		int iListIndx = -1;
		n annotListEntry = null;
		for (int i = 0; i < listModel.size(); i++) {
			if (a == ((n)listModel.get(i)).d()) {
				annotListEntry = (n)listModel.get(i);
				iListIndx = i;
				break;
			}
		}
		
		if (a instanceof kb) {
			kb mpa = (kb)a;
			if (mpa.fdb() && bb.tb(a.mv())) {
				// Remove the annotation's entry from the list
				if (iListIndx != -1) {
					listModel.remove(iListIndx);
				}
				return;
			}
		}

		try {
			if (a instanceof ad && findMatchingIndex(a) != -1) {
				return;
			}
		} catch (PDFException e) {
			d.o(e);
		}
		try {
			// Rebuild the annotation object from a copy of its dictionary
			a.lw(null);
			fb.b(a.cx().i(), a, (c_2)dvUI.czc());
			m dCopy = a.ex();
			
			h_2 pDest = (h_2)dvUI.czc().getIPage(de.getPageIndex());
			int destRot = getRotationOffset(pDest, dvUI.dyc());
			
			// mb.uw applies the page offset and rotation only to copies that are not p, not simple
			// and not ar(). p and simple copies instead get destRot added to their own rotation
			// after dw.
			if (!(a instanceof p) && !isSimpleAnnotation(a) && !a.ar()) {
				mb.uw(dCopy, getPageOffset(pDest, dvUI.dyc()), destRot);
			}
			
			mb aCopy = mb.dw(dCopy, a.tv(), null, a.xw());
			if (aCopy instanceof p) {
				((p)aCopy).mw(((p)aCopy).rp() + destRot);
			} else if (isSimpleAnnotation(aCopy)) {
				aCopy.mw(aCopy.rp() + destRot);
			}
			aCopy.gv(false);

			// Move the existing entry, or add a new one, to the top of the list
			if (annotListEntry != null) {
				annotListEntry.e(aCopy);
				listModel.remove(iListIndx);
				listModel.add(0, annotListEntry);
			} else if (a.ou()) {
				listModel.add(0, new n(aCopy, a, iPageRotation, entryContext));
				trimToLimit();
			}
		} catch (PDFException e) {
			d.o(e);
		}
	}

	private void trimToLimit() {
		while (listModel.getSize() >= MAX_ENTRIES) {
			listModel.remove(listModel.getSize() - 1);
		}
	}

	private boolean isSimpleAnnotation(mb a) {
		return a instanceof ad && !(a instanceof ob) && !(a instanceof ad && ((ad) a).fdb());
	}
}
