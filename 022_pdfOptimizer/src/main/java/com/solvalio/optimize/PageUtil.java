package com.solvalio.optimize;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.model.resources.Resources;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * Changes made to one page.
 */
public class PageUtil {
	/**
	 * The resources the page's content is drawn with.
	 */
	public static Resources getResources(OptimizerPage page) throws PDFException {
		return Resources.of(page.getResourcesDictionary());
	}

	/**
	 * @return true if the page had a thumbnail.
	 */
	public static boolean removeThumbnail(OptimizerPage page) {
		if (page.getDictionary().getRaw("Thumb") == null) {
			return false;
		}
		page.getDictionary().remove("Thumb");
		return true;
	}

	/**
	 * Draws the filter form over the whole crop box of the page.
	 */
	public static void addContentFilter(OptimizerPage page, PdfReference filter) throws PDFException {
		PdfStream form = (PdfStream) filter.resolve();
		Rectangle2D bbox = PdfConverter.toRectangle((PdfArray) form.get("BBox"));
		Rectangle2D crop = page.getCropBox();
		String name = addXObject(page, "Fm", filter);
		AffineTransform at = new AffineTransform(crop.getWidth() / bbox.getWidth(), 0, 0, crop.getHeight() / bbox.getHeight(),
				crop.getX() - bbox.getX() * crop.getWidth() / bbox.getWidth(),
				crop.getY() - bbox.getY() * crop.getHeight() / bbox.getHeight());
		appendContent(page, draw(name, at));
	}

	/**
	 * Draws the normal appearance of the page's annotations, or of its form field widgets, into
	 * the page content, and removes them from the page. Hidden annotations, and with printableOnly
	 * those not flagged for printing, are removed without being drawn.
	 * 
	 * @return the number of annotations removed.
	 */
	public static int flatten(OptimizerPage page, boolean widgets, boolean printableOnly) throws PDFException {
		PdfObject annotsObj = page.getDictionary().get("Annots");
		if (!(annotsObj instanceof PdfArray)) {
			return 0;
		}
		PdfArray annots = (PdfArray) annotsObj;
		StringBuilder content = new StringBuilder();
		int count = 0;
		for (int i = 0; i < annots.size(); i++) {
			if (!(annots.get(i) instanceof PdfDictionary)) {
				continue;
			}
			PdfDictionary annot = (PdfDictionary) annots.get(i);
			boolean isWidget = annot.get("Subtype") != null && annot.get("Subtype").nameEquals("Widget");
			if (isWidget != widgets) {
				continue;
			}
			int flags = ColorUtil.toInt(annot.get("F"));
			boolean hidden = (flags & 2) != 0;
			boolean print = (flags & 4) != 0;
			PdfObject appearance = normalAppearance(annot);
			if (!hidden && (print || !printableOnly) && appearance != null && annot.get("Rect") instanceof PdfArray) {
				PdfStream form = (PdfStream) appearance.resolve();
				if (form.get("BBox") instanceof PdfArray) {
					PdfReference ref = appearance instanceof PdfReference ? (PdfReference) appearance
							: page.getDocument().getSaveContext().addObject(form);
					content.append(draw(addXObject(page, "Fa", ref), placement(form, (PdfArray) annot.get("Rect"))));
				}
			}
			annots.remove(i);
			i--;
			count++;
		}
		if (content.length() > 0) {
			appendContent(page, content.toString());
		}
		return count;
	}

	/**
	 * The normal appearance stream as stored (a reference where it is indirect), for the
	 * annotation's state where it has several.
	 */
	private static PdfObject normalAppearance(PdfDictionary annot) throws PDFException {
		PdfObject ap = annot.get("AP");
		if (!(ap instanceof PdfDictionary)) {
			return null;
		}
		PdfObject n = ((PdfDictionary) ap).get("N");
		PdfObject raw = ((PdfDictionary) ap).getRaw("N");
		if (n instanceof PdfDictionary && !(n instanceof PdfStream) && annot.get("AS") instanceof PdfName) {
			String state = ((PdfName) annot.get("AS")).getName();
			raw = ((PdfDictionary) n).getRaw(state);
			n = ((PdfDictionary) n).get(state);
		}
		return n instanceof PdfStream ? raw : null;
	}

	/**
	 * The matrix that puts the appearance's box, as its own matrix transforms it, onto the
	 * annotation's rectangle.
	 */
	private static AffineTransform placement(PdfStream form, PdfArray rectArray) throws PDFException {
		Rectangle2D bbox = PdfConverter.toRectangle((PdfArray) form.get("BBox"));
		PdfObject m = form.get("Matrix");
		if (m instanceof PdfArray && ((PdfArray) m).size() == 6) {
			PdfArray a = (PdfArray) m;
			bbox = new AffineTransform(a.get(0).doubleValue(), a.get(1).doubleValue(), a.get(2).doubleValue(),
					a.get(3).doubleValue(), a.get(4).doubleValue(), a.get(5).doubleValue()).createTransformedShape(bbox)
					.getBounds2D();
		}
		Rectangle2D rect = PdfConverter.toRectangle(rectArray);
		double sx = bbox.getWidth() == 0 ? 1 : rect.getWidth() / bbox.getWidth();
		double sy = bbox.getHeight() == 0 ? 1 : rect.getHeight() / bbox.getHeight();
		return new AffineTransform(sx, 0, 0, sy, rect.getX() - bbox.getX() * sx, rect.getY() - bbox.getY() * sy);
	}

	private static String draw(String name, AffineTransform at) {
		return "q " + num(at.getScaleX()) + " " + num(at.getShearY()) + " " + num(at.getShearX()) + " " + num(at.getScaleY()) + " "
				+ num(at.getTranslateX()) + " " + num(at.getTranslateY()) + " cm /" + name + " Do Q\n";
	}

	private static String num(double d) {
		return BigDecimal.valueOf(d).toPlainString();
	}

	/**
	 * Adds the XObject to the page's resources under a new name with the prefix.
	 */
	private static String addXObject(OptimizerPage page, String prefix, PdfReference xobject) throws PDFException {
		PdfDictionary resources = page.getResourcesDictionary();
		if (resources == null) {
			resources = new PdfDictionary();
			page.getDictionary().put("Resources", resources);
		}
		PdfDictionary xobjects = (PdfDictionary) resources.get("XObject");
		if (xobjects == null) {
			xobjects = new PdfDictionary();
			resources.put("XObject", xobjects);
		}
		int n = 0;
		while (xobjects.getRaw(prefix + n) != null) {
			n++;
		}
		xobjects.put(prefix + n, xobject);
		return prefix + n;
	}

	/**
	 * Adds content drawn after the page's own, with the page's own content kept in a saved graphics
	 * state so that it leaves nothing behind.
	 */
	private static void appendContent(OptimizerPage page, String content) throws PDFException {
		PdfArray contents = new PdfArray();
		contents.add(newStream(page, "q\n"));
		PdfObject old = page.getDictionary().getRaw("Contents");
		PdfObject resolved = old == null ? null : old.resolve();
		if (resolved instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) resolved).size(); i++) {
				contents.add(((PdfArray) resolved).getRaw(i));
			}
		} else if (old != null) {
			contents.add(old);
		}
		contents.add(newStream(page, "Q\n" + content));
		page.getDictionary().put("Contents", contents);
	}

	private static PdfReference newStream(OptimizerPage page, String content) {
		PdfStream stream = new PdfStream();
		stream.setData(content.getBytes(StandardCharsets.ISO_8859_1));
		return page.getDocument().getSaveContext().addObject(stream);
	}
}
