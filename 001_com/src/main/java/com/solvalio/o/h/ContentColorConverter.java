/*
 * Rewrites the ops of one content stream so that their colors are expressed in a single output
 * space, and collects the result in a new op list. vb clears that list and passes the input ops to
 * the inherited g. The callbacks e, j, i and h append each op either unchanged or as its converted
 * replacement. Components go to CIEXYZ through a space's f and then into the output space through
 * the Java ColorSpace lb. Form XObjects and patterns are converted by nested converters that share
 * the visited sets, the image map and the output space.
 */
package com.solvalio.o.h;

import com.solvalio.eb.c_2;
import com.solvalio.eb.d_2;
import com.solvalio.mb.e.m;
import com.solvalio.mb.e.q;
import com.solvalio.mb.e.v;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.l.b.ve;
import com.solvalio.pdf.l.s;
import com.solvalio.pdf.q.d.dc;
import com.solvalio.pdf.q.d.eb;
import com.solvalio.pdf.q.d.ec;
import com.solvalio.pdf.q.d.ib;
import com.solvalio.pdf.q.d.jb;
import com.solvalio.pdf.q.d.kc;
import com.solvalio.pdf.q.d.n;
import com.solvalio.pdf.q.d.ob;
import com.solvalio.pdf.q.d.qb;
import com.solvalio.pdf.q.d.r;
import com.solvalio.pdf.q.d.vb;
import com.solvalio.pdf.r.w;
import com.solvalio.pdf.standardfonts.bb;
import com.solvalio.pdf.standardfonts.nb;
import com.solvalio.pdf.objects.p;
import com.solvalio.pdf.objects.t;

import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Callback for conversion of a single content set between color spaces.
 */
public class ContentColorConverter extends com.solvalio.pdf.q.d.b.b {
	/**
	 * Output op list. vb replaces it with a fresh list on each call.
	 */
	private List<n> jb = new ArrayList<n>();

	/**
	 * Spaces found under the DefaultCMYK, DefaultRGB and DefaultGray resource names. Each can be
	 * null, and then the state's own space is used.
	 */
	private v ib, ob, pb;
	/**
	 * Reference to the output color space object. New image dictionaries use it as their
	 * ColorSpace value, and yb turns it into a resource name.
	 */
	private t nb;
	private c_2 qb;
	/**
	 * Image references already handled, shared with nested converters. An entry is added before
	 * conversion, so a second use of the same image is skipped.
	 */
	private Map<t, s> gb;

	/**
	 * Forms already visited, shared across nested converters, so a form reached from several
	 * places, or from its own content, is converted once.
	 */
	private Set<com.solvalio.mb.k.b> rb;
	private Map<t, com.solvalio.mb.j.c> kb;

	/**
	 * Space named by every rewritten color space op. lb is its Java ColorSpace, into which
	 * converted components are mapped from CIEXYZ.
	 */
	private v fb;
	private ColorSpace lb;
	/**
	 * Input ops that vb hands to g.
	 */
	private List<n> mb;
	private bb hb;
	private nb sb;

	public ContentColorConverter(v sourceColorSpace, t colorSpaceKey,
			List<n> visited, bb resources, nb objectLoader, 
			Map<t, com.solvalio.mb.j.c> visitedPatterns,
			Map<t, s> convertedImages, 
			Set<com.solvalio.mb.k.b> visitedForms,
			com.solvalio.pdf.q.d.b.d initialState, c_2 document) throws PDFException {
		super(initialState);

		this.fb = sourceColorSpace;
		this.lb = sourceColorSpace.i();
		this.kb = visitedPatterns;
		this.rb = visitedForms;
		this.gb = convertedImages;

		this.mb = visited;
		this.hb = resources;
		this.sb = objectLoader;
		this.nb = colorSpaceKey;
		this.qb = document;
		
		this.ib = this.sb.o(new com.solvalio.pdf.u.n("DefaultCMYK"), this.hb);
		this.ob = this.sb.o(new com.solvalio.pdf.u.n("DefaultRGB"), this.hb);
		this.pb = this.sb.o(new com.solvalio.pdf.u.n("DefaultGray"), this.hb);
	}

	@Override
	protected void e(n op) {
		// The six op types skipped here are exactly those that j and i append in converted form,
		// so they are not emitted twice. Every other op is copied through unchanged.
		if (op instanceof com.solvalio.pdf.q.d.s || op instanceof jb || op instanceof r ||
				op instanceof vb || op instanceof ib ||	op instanceof com.solvalio.pdf.q.d.nb) {
			return;
		}
		jb.add(op);
	}

	@Override
	protected void j(n op) throws PDFException {
		if (op instanceof jb) {
			jb gop = (jb) op;

			// A color space op that does not name a com.solvalio.mb.e.b space is rewritten to name
			// the output space resource; com.solvalio.mb.e.b spaces are kept because their components
			// stay unconverted below.
			if (!(gop.ib() instanceof com.solvalio.mb.e.b)) {
				gop = new jb(fb, new com.solvalio.pdf.u.n(yb()), gop.hb());
			}
			jb.add(gop);
		} else if (op instanceof vb) {
			// A vb op becomes two ops: a color space op naming the output space resource, followed
			// by a color op whose components are converted from the current space.
			vb sop = (vb) op;

			sop.ib();

			jb.add(new jb(fb, new com.solvalio.pdf.u.n(yb()), sop.hb()));

			float[] icc = sop.pb();

			// The op's hb() flag picks which of the two color states of b_3 supplies the current
			// space. The same flag goes to both new ops, so they affect that same state.
			com.solvalio.pdf.q.d.b.c stateProvider = sop.hb() ?
					b_3.db : b_3.y;

			v inputSpace = stateProvider.c;

			// When the current space is one of the three singletons and the resources define the
			// matching Default space (s.v() with DefaultCMYK, m.r() with DefaultGray, q.s() with
			// DefaultRGB), that Default space interprets the components instead.
			if (stateProvider.c == com.solvalio.mb.e.s.v() && ib != null) {
				inputSpace = ib;
			} else if (stateProvider.c == m.r() && pb != null) {
				inputSpace = pb;
			} else if (stateProvider.c == q.s() && ob != null) {
				inputSpace = ob;
			}


			// f yields CIEXYZ, which lb.fromCIEXYZ maps to components of the output space. The new
			// component count therefore follows lb, not the source space.
			float[] colorComponents = inputSpace.f(icc);

			r cop = new r(lb.fromCIEXYZ(colorComponents), sop.hb(), false);
			
			jb.add(cop);
		} else if (op instanceof r) {
			r cop = (r) op;

			com.solvalio.pdf.q.d.b.c stateProvider = cop.hb() ?  
					b_3.db : b_3.y;

			v inputSpace = stateProvider.c;

			if (stateProvider.c == com.solvalio.mb.e.s.v() && ib != null) {
				inputSpace = ib;
			} else if (stateProvider.c == m.r() && pb != null) {
				inputSpace = pb;
			} else if (stateProvider.c == q.s() && ob != null) {
				inputSpace = ob;
			} else if (stateProvider.c instanceof com.solvalio.mb.e.b) {
				inputSpace = null;
			}

			// indexed spaces have no input space here, so their components are kept
			if (inputSpace != null) {
				cop = new r(lb.fromCIEXYZ(inputSpace.f(cop.nb())), cop.hb(), false);
			}
			
			jb.add(cop);
		} else if (op instanceof com.solvalio.pdf.q.d.nb) {
			com.solvalio.pdf.q.d.nb setOp = (com.solvalio.pdf.q.d.nb) op;

			com.solvalio.pdf.q.d.b.c stateProvider = setOp.ic() ? 
					b_3.db : b_3.y;

			v inputSpace = stateProvider.c;

			// Unlike the branches above, this one makes no Default space substitution. The state's
			// own space converts the components, and gc() and c() are copied to the new op
			// unchanged.
			float[] xyz = inputSpace.f(setOp.hc());
			float[] rgb = lb.fromCIEXYZ(xyz);

			com.solvalio.pdf.q.d.nb cop2 = new com.solvalio.pdf.q.d.nb(setOp.gc(), rgb, setOp.ic(), setOp.c());

			jb.add(cop2);
		} else if (op instanceof ib) {
			ib xop = (ib) op;

			com.solvalio.pdf.q.c_2 form = xop.ec();

			// Only forms of type com.solvalio.mb.k.b are converted, recursively and in place. The
			// xobject op is kept either way, since it still names the same form.
			if (form instanceof com.solvalio.mb.k.b) {
				xb ((com.solvalio.mb.k.b) form);
			}

			jb.add(op);
		}
	}

	/**
	 * Converts a form XObject's content once and writes it back to the form's stream.
	 */
	protected void xb(com.solvalio.mb.k.b form) throws PDFException {
		// The form is marked before it is converted. A form that draws itself, directly or through
		// other forms, therefore stops here instead of recursing without end.
		if (rb.contains (form)) {
			return;
		}

		rb.add(form);

		// Forms for which h() is true are recorded as visited, but their content is left as it is.
		if (form.h()) {
			return;
		}

		List data = form.l();

		// The nested converter shares the output space, the loader and all three visited
		// collections. It reads the form's own resources and starts from the fresh state b_3.c().
		ContentColorConverter ccp = new ContentColorConverter(fb, 
				nb,
				data,
				form.o(),
				sb,
				kb,
				gb,
				rb,
				b_3.c(),
				qb);
		List<n> newData = ccp.vb();

		// write the converted ops back to the form's stream
		com.solvalio.pdf.u.v contentWriter = new com.solvalio.pdf.u.v();
		// Each converted op serializes itself into the writer, and the collected bytes then
		// replace the form's stream data.
		for (n newOp : newData) {
			newOp.d(contentWriter);
		}

		form.m().pf(contentWriter.if__2());
	}

	/**
	 * Converts the color space of image XObjects and replaces the painting op
	 * handled in the second branch by a converted image.
	 * 
	 * @throws PDFException
	 */
	@Override
	protected void i(eb o)
			throws PDFException {
		
		if (o instanceof kc) {
			kc xoperator = (kc) o;
			s ps = xoperator.td();
			
			// Images are tracked by object reference. An image whose m() is null is left
			// unconverted.
			t m = ps.m();
			if (m != null) {
				s converted = gb.get(m);
				
				if (converted == null) { // not yet processed.
					// The image is registered before conversion, so later uses of the same
					// reference skip it, even if the conversion below throws.
					gb.put(m, ps);
					
					v space = ps.o();
					
					if (space instanceof com.solvalio.mb.e.b) { // indexed
						
						if (!zb(((com.solvalio.mb.e.b) space).bc (), lb)) { // base space differs from the output space
							com.solvalio.mb.e.b indexed = (com.solvalio.mb.e.b) space;

							// rebuild the lookup table in the output space
							p colorSpaceDef = new p();
							colorSpaceDef.sc(new com.solvalio.pdf.u.n("Indexed"));
							colorSpaceDef.sc(wb());
							
							v baseSpace = indexed.bc();
							
							int baseSpaceComponents = baseSpace.g();
							
							byte[] lookup = indexed.zb ();
							// The entry count is the table length divided by the base component
							// count. For example, a 768-byte table over a 3-component base gives
							// 256 entries, written as the highest index 255. A partial trailing
							// entry is dropped by the integer division.
							int hiVal = lookup.length / baseSpaceComponents;

							colorSpaceDef.sc(new com.solvalio.pdf.u.s (hiVal - 1));
							
							int targetComponents = lb.getNumComponents();
							
							// With a 4-component output space, those 256 entries become a
							// 1024-byte table, one byte per component.
							byte[] newLookup = new byte [hiVal * targetComponents];
							
							float [] tempInput = new float[baseSpaceComponents];
							
							for (int i = 0; i < hiVal; i++) {
								for (int j = 0; j < baseSpaceComponents; j++) {
									// Bytes are read unsigned and scaled to 0..1, so a byte of 255
									// becomes 1.0. Converted components are scaled back by 255 and
									// rounded, so 0.5 becomes 128.
									tempInput[j] = (lookup[i * baseSpaceComponents + j] & 0xFF) / 255f;
								}
								
								float[] xyz = baseSpace.f(tempInput);
								float[] newComps = lb.fromCIEXYZ(xyz);
								
								for (int j = 0; j < targetComponents; j++) {
									newLookup[i * targetComponents + j] = (byte) Math.round(newComps[j] * 255);
								}
							}
							
							com.solvalio.pdf.u.g dict = new com.solvalio.pdf.u.g();
							dict.hf(newLookup);
							
							colorSpaceDef.uc(dict);
							
							// Only the image's ColorSpace entry changes. The sample bytes are
							// still indices into the rebuilt table.
							xoperator.td().cb().yd("ColorSpace", colorSpaceDef);
						}
					} else { 
						try {
							// build a new image dictionary in the output space for the same reference
							if (ps.o() == q.s()) {
								ec icc = b_3.x;
								
								if (icc != null && icc.pc()) {
									// apply the state's ICC profile to the image data first
									com.solvalio.pdf.u.g sourceDict = com.solvalio.eb.h.d.b(ps, new w(icc.qc()));
									
									m.rb(sourceDict);
									sourceDict.ec(m);
									
									sb.p(m);
									
									ps = sb.k(sourceDict, hb);
								}
							}
							
							// The replacement dictionary always declares 8 bits per component and
							// uses the output space reference nb, whatever the source image used.
							com.solvalio.pdf.u.g d = new com.solvalio.pdf.u.g ();
							
							d.sd("Type", new com.solvalio.pdf.u.n("XObject"));
							d.sd("Subtype", new com.solvalio.pdf.u.n("Image"));

							d.sd("ColorSpace", nb);
							d.sd("Width", new com.solvalio.pdf.u.s(ps.i()));
							d.sd("Height", new com.solvalio.pdf.u.s(ps.l()));
							d.sd("BitsPerComponent", new com.solvalio.pdf.u.s(8));
							
							com.solvalio.pdf.u.g origData = ps.cb();
							
							// Only one of Mask and SMask is carried over. Mask wins when both are
							// present.
							if (origData.md("Mask") != null) {
								d.sd("Mask", origData.rd("Mask"));
							} else if (origData.md("SMask") != null) {
								d.sd("SMask", origData.rd("SMask"));
							}
							
							// Samples are re-encoded against lb and stored with the DCTDecode
							// filter. m.rb then puts this dictionary in place of the old object,
							// so every op naming the reference gets the converted image.
							d.ef(com.solvalio.eb.h.d.t(ps, lb), "DCTDecode");
							
							m.rb(d);						
						} catch (IOException | ve e) {
							// IO and ve failures surface as one PDFException. The reference is
							// already in gb, so the image is not tried again.
							throw new PDFException ("Failed to convert image's color space", e);
						}
					}
				}
			}
		} else if (o instanceof com.solvalio.pdf.q.d.s) {
			/*
			 * Renders the op's content inside the clip bounds to an image,
			 * encodes it as JPX and inserts the resulting image XObject.
			 */
			com.solvalio.pdf.q.d.s sop = (com.solvalio.pdf.q.d.s) o;

			// The device bounds start as the bounds of the clip b_3.e. When s.y() gives a box,
			// that box, mapped by the CTM, narrows them.
			AffineTransform ctm = b_3.d;
			
			Rectangle b = b_3.e.getBounds();
			
			com.solvalio.mb.k.m s = sop.i();

			Rectangle2D r = s.y();
			if (r != null) {
				Area area = new Area(ctm.createTransformedShape(r));
				
				area.intersect(new Area(b));
				
				b = area.getBounds();
			}
			
			// Empty bounds mean nothing would show. Because e does not copy this op type,
			// returning here drops the op from the output.
			if (b.width == 0 || b.height == 0)
				return;
			
			try {
				BufferedImage img = s.q(b, ctm, ctm.createInverse());
				// The rendered image is converted from its own Java color space to lb, so its
				// samples match the ColorSpace entry nb.
				BufferedImage temp = new ColorConvertOp(img.getColorModel().getColorSpace(), lb, null).filter(img, null);

				byte [] data = com.solvalio.eb.h.d.m(temp);

				com.solvalio.pdf.u.g d = new com.solvalio.pdf.u.g ();
				
				d.sd("Type", new com.solvalio.pdf.u.n("XObject"));
				d.sd("Subtype", new com.solvalio.pdf.u.n("Image"));

				d.sd("ColorSpace", nb);
				d.sd("Width", new com.solvalio.pdf.u.s(temp.getWidth()));
				d.sd("Height", new com.solvalio.pdf.u.s(temp.getHeight()));
				d.sd("BitsPerComponent", new com.solvalio.pdf.u.s(8));

				d.ef(data, "JPXDecode");
				
				// The dictionary is added as a document object and is also loaded through sb.k.
				// The resource name comes from the added reference.
				t changedData = d_2.ab(qb).cb(d);
				
				s key = sb.k(d, hb);
				String name = hb.eb(changedData);

				kc cop = new kc(key, null, name, null);

				// The image op is placed between a dc op and an ob op, preceded by a qb op that
				// carries imageXForm.
				jb.add(new dc());
				
				// maps the unit square onto the device bounds of the image
				AffineTransform imageXForm = ctm.createInverse();
				
				// Composed onto the inverse CTM, these steps send the unit square onto the bounds
				// with y flipped. For bounds x 10, y 20, width 100 and height 50, corner (0,0)
				// goes to device (10,70) and corner (1,1) goes to (110,20).
				imageXForm.translate(b.x, b.y);
				imageXForm.translate(0, b.getHeight());
				imageXForm.scale(b.getWidth(), -b.getHeight());
				
				jb.add(new qb(imageXForm));
				jb.add (cop);

				jb.add(new ob());
			} catch (NoninvertibleTransformException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private com.solvalio.pdf.u.w wb() {
		return nb;
	}

	/**
	 * @return - TRUE if the Java color space of the input equals the output space.
	 * 
	 * @throws PDFException
	 */
	private boolean zb(v inputSpace, ColorSpace output) throws PDFException {
		// When this returns true, an indexed image keeps its original ColorSpace entry.
		return inputSpace.i().equals(output);
	}

	/**
	 * Resource name of the output color space in the current resources.
	 */
	private String yb() throws PDFException {
		return hb.x(nb);
	}

	/**
	 * Converts a pattern's content once per pattern stream.
	 * 
	 * @param cop
	 * @throws PDFException 
	 */
	@Override
	protected void h(com.solvalio.pdf.q.d.j cop) throws PDFException {
		com.solvalio.mb.j.c xform = cop.pe ();

		// Patterns are keyed by the reference of their stream, so pattern objects sharing one
		// stream are converted once.
		t data = xform.bb ().ob(); 
		
		if (kb.containsKey(data)) {
			return; 
		}
		
		// The pattern is stored before recursion, which stops a pattern that is reached again from
		// its own content.
		kb.put(data, xform);
		
		List ops = xform.cb();

		ContentColorConverter ccp = new ContentColorConverter(fb, 
				nb,
				ops,
				xform.u(),
				sb,
				kb,
				gb,
				rb,
				b_3.c(),
				qb);
		
		List<n> newData = ccp.vb();
		
		// The pattern's op list is refilled in place rather than replaced, and xform.f() runs once
		// it holds the new ops.
		ops.clear();;
		ops.addAll(newData);
		
		xform.f();
	}

	public List<n> vb() throws PDFException {
		// A fresh list on each call keeps ops from an earlier run out of this result.
		jb = new ArrayList<n> ();

		g ( mb );

		return jb;
	}
}
