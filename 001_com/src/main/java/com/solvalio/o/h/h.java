/*
 * Visitor for com.solvalio.eb.g.j ops. It runs a com.solvalio.eb.g.b.d image color visitor, built
 * with the target space, the profile reference and the resources of op.u(), over the op's nested
 * items. The op itself is returned unchanged as the only result.
 */
package com.solvalio.o.h;

import com.solvalio.eb.c_2;
import com.solvalio.eb.g.b_2;
import com.solvalio.eb.g.l;
import com.solvalio.mb.e.v;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.l.s;
import com.solvalio.pdf.standardfonts.bb;
import com.solvalio.pdf.standardfonts.nb;
import com.solvalio.pdf.objects.t;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class h implements com.solvalio.eb.g.g.c<com.solvalio.eb.g.j> {
	private v m;
	private nb l;
	private t o;
	private Map<t, s> k;
	private c_2 n;

	public h(v colorSpace, nb docContext, t profileRef, Map<t, s> imageMap, c_2 document) {
		this.m = colorSpace;
		this.l = docContext;
		this.o = profileRef;
		this.k = imageMap;
		this.n = document;
	}

	@Override
	public List<l> b(com.solvalio.eb.g.j op) throws PDFException {
		List items = op.w();

		bb resources = op.u().u();

		com.solvalio.eb.g.b.d imageColorVisitor = new com.solvalio.eb.g.b.d(m, o, resources, k, l, n);

		for (b_2 opx : (List<b_2>) items) {
			// Only items of type l accept the visitor; other items are skipped.
			if (opx instanceof l) {
				((l) opx).d(imageColorVisitor);
			}
		}

		return Collections.singletonList(op);
	}
}
