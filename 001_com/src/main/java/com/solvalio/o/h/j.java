/*
 * Visitor for e_2 ops that converts two color states of each op into the target space r. A state
 * is processed only when its flag on op.e() is set. A pattern of type com.solvalio.mb.k.b has its
 * content parsed, its image colors converted by a com.solvalio.eb.g.b.d visitor, and the result
 * written back into the form. Otherwise the components are converted through CIEXYZ and set again
 * with r under its resource name. The op is returned as the only result.
 */
package com.solvalio.o.h;

import com.solvalio.eb.c_2;
import com.solvalio.eb.g.b_2;
import com.solvalio.eb.g.e_2;
import com.solvalio.eb.g.l;
import com.solvalio.mb.e.n;
import com.solvalio.mb.e.v;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.l.s;
import com.solvalio.pdf.q.d.m;
import com.solvalio.pdf.standardfonts.bb;
import com.solvalio.pdf.standardfonts.nb;
import com.solvalio.pdf.objects.t;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class j implements com.solvalio.eb.g.g.c<e_2> {
	private v r;
	private nb q;
	private t t;
	private Map<t, s> p;
	private c_2 s;

	public j(v colorSpace, nb context, t profileRef, 
			Map<t, s> images, c_2 document) {
		this.r = colorSpace;
		this.q = context;
		this.t = profileRef;
		this.p = images;
		this.s = document;
	}
	
	@Override
	public List<l> b (e_2 op) throws PDFException {
		bb resources = op.b();
		m optionalContent = op.e();

		if (optionalContent.de()) {
			com.solvalio.pdf.q.d.b.c state = op.m();

			// The pattern path runs only for an n space that is not also an l. An l space, or any
			// space outside n, takes the component conversion in the else branch.
			if (!(state.c instanceof com.solvalio.mb.e.l) && state.c instanceof n) {
				com.solvalio.pdf.q.c_2 pattern = op.r();
			
				if (pattern instanceof com.solvalio.mb.k.n) {
					com.solvalio.mb.k.n fop = (com.solvalio.mb.k.n) pattern;
					
					if (fop instanceof com.solvalio.mb.k.b) { // pattern with its own content
						com.solvalio.mb.k.b form = (com.solvalio.mb.k.b) fop;
						
						List ops = form.l();
						
						// The form's ops are parsed with the form's p() box and its own resources,
						// so image lookups use the form's resources rather than those of op.b().
						List opList = new com.solvalio.eb.g.d.e(form.p(), form.o(), q).mc(ops);
						
						com.solvalio.eb.g.b.d imageColorVisitor = new com.solvalio.eb.g.b.d(r, t, form.o(), p, q, this.s);

						for (b_2 opx : (List<b_2>) opList) {
							if (opx instanceof l) {
								((l) opx).d(imageColorVisitor);
							}
						}
						
						// convert the model back to content ops
						
						com.solvalio.pdf.q.d.b.d tempState = new com.solvalio.pdf.q.d.b.d ();
						tempState.e = form.p();
						
						// The model is serialized under a state whose e is the form box and
						// replaces the form's op list in place. form.i() follows that update.
						List formOps = new com.solvalio.eb.g.d.c(opList, tempState).b();
						
						List thisOps = form.l();
						thisOps.clear();
						thisOps.addAll(formOps);
						
						form.i();
					} 
				} else if (state.c instanceof com.solvalio.mb.e.t && pattern instanceof com.solvalio.mb.k.m) { 
					com.solvalio.mb.k.m shading = (com.solvalio.mb.k.m) pattern;
				}
			} else {
				float [] tempComps = op.p();

				// The state space's f gives CIEXYZ, and r's Java ColorSpace maps it back, so the
				// new component count follows r. The state then names r through the resource name
				// that resources.x(t) gives for the profile reference.
				float[] xyz = state.c.f(tempComps);
				float[] colorComponents = r.i().fromCIEXYZ(xyz);

				String resourceName = resources.x(t);
				op.k(new com.solvalio.pdf.q.d.b.c(r, new com.solvalio.pdf.u.n(resourceName)), colorComponents);
			}
		}

		// The second state, read by q() and set by i(), goes through the same steps with its own
		// pattern h() and components f().
		if (optionalContent.zd()) {
			com.solvalio.pdf.q.d.b.c state = op.q();

			if (!(state.c instanceof com.solvalio.mb.e.l) && state.c instanceof n) {
				com.solvalio.pdf.q.c_2 pattern = op.h();

				if (pattern instanceof com.solvalio.mb.k.n) {
					com.solvalio.mb.k.n fop = (com.solvalio.mb.k.n) pattern;

					if (fop instanceof com.solvalio.mb.k.b) { // pattern with its own content
						com.solvalio.mb.k.b form = (com.solvalio.mb.k.b) fop;

						List ops = form.l();
						
						List opList = new com.solvalio.eb.g.d.e(form.p(), form.o(), q).mc(ops);
						
						com.solvalio.eb.g.b.d imageColorVisitor = new com.solvalio.eb.g.b.d(r, t, form.o(), p, q, this.s);
						
						for (b_2 opx : (List<b_2>) opList) {
							if (opx instanceof l) {
								((l) opx).d(imageColorVisitor);
							}
						}
						
						// convert the model back to content ops
						
						com.solvalio.pdf.q.d.b.d tempState = new com.solvalio.pdf.q.d.b.d ();
						tempState.e = form.p();
						
						List formOps = new com.solvalio.eb.g.d.c(opList, tempState).b();
						
						List thisOps = form.l();
						thisOps.clear();
						thisOps.addAll(formOps);
						
						form.i();
					} 
				} else if (state.c instanceof com.solvalio.mb.e.t && pattern instanceof com.solvalio.mb.k.m) { 
					com.solvalio.mb.k.m shading = (com.solvalio.mb.k.m) pattern;
				}
			} else {
				float [] tempComps = op.f();

				float[] xyz = state.c.f(tempComps);
				float[] colorComponents = r.i().fromCIEXYZ(xyz);

				String resourceName = resources.x(t);
				op.i(new com.solvalio.pdf.q.d.b.c(r, new com.solvalio.pdf.u.n(resourceName)), colorComponents);
			}
		}
		
		return Collections.singletonList(op);
	}
}
