package com.solvalio.render.destinations;

import com.solvalio.document.PageImpl;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationWidget;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.ops.Operation;
import com.solvalio.render.ops.TextCollector;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A page drawn by replaying the operations parsed from its content, with its annotations and
 * form fields painted over them. The canvas comes in the page's top-down space: x from the media
 * box left, y down from the media box top.
 */
public abstract class PageBase extends PageImpl {

	protected static final Font errorFont = new Font("SansSerif", Font.BOLD, 24); //$NON-NLS-1$
	protected static final Font messageFont = new Font("SansSerif", Font.PLAIN, 12); //$NON-NLS-1$

	/**
	 * @return the operations parsed from the page's content, in drawing order.
	 */
	protected abstract Vector renderObjects() throws PDFException;

	public abstract Rectangle2D getMediaBox();

	public abstract Rectangle2D getCropBox();

	public abstract double getCropX();

	public abstract double getCropY();

	public abstract double getCropWidth();

	public abstract double getCropHeight();

	public abstract int getRotation();

	/**
	 * Draws the page content only.
	 */
	public void paintPage(RenderContext canvas) throws PDFException {
		paintPage(canvas, true, false, false);
	}

	/**
	 * Draws the chosen layers of the page, with the hints of PDFRenderHints: the content, the
	 * annotations other than form fields, and the form field widgets.
	 */
	public void paintPage(RenderContext canvas, boolean paintContent, boolean paintAnnotations, boolean paintFields)
			throws PDFException {
		canvas.graphics.addRenderingHints(PDFRenderHints.getRenderingHints());
		if (paintContent) {
			Vector objects = renderObjects();
			canvas.save();
			try {
				// the operations draw in PDF space, y up from the media box bottom
				Rectangle2D media = getMediaBox();
				canvas.graphics.translate(0, media.getY() + media.getHeight());
				canvas.graphics.scale(1, -1);
				for (int i = 0; i < objects.size(); i++) {
					((Operation) objects.get(i)).render(canvas);
				}
			} finally {
				canvas.restore();
			}
		}
		if (paintAnnotations || paintFields) {
			paintAnnotations(canvas.graphics, paintAnnotations, paintFields, false);
		}
	}

	private void paintAnnotations(Graphics2D g, boolean annotations, boolean fields, boolean forPrint) throws PDFException {
		Vector annots = getAnnotations();
		for (int i = 0; i < annots.size(); i++) {
			Annotation annot = (Annotation) annots.get(i);
			if (annot instanceof AnnotationWidget ? !fields : !annotations) {
				continue;
			}
			Rectangle2D r = annot.getBounds();
			AffineTransform saved = g.getTransform();
			g.translate(r.getX(), r.getY());
			if (forPrint) {
				annot.paintForPrint(g);
			} else {
				annot.paint(g);
			}
			g.setTransform(saved);
		}
	}

	/**
	 * Finds the content operations whose kind, the simple name of their class, matches the
	 * expression. With removeAllTheSame every match is taken out of the operations drawn, with
	 * removeFirstOnly the first one only.
	 */
	public Vector getMatchingObjects(String regEx, boolean removeAllTheSame, boolean removeFirstOnly) throws PDFException {
		Pattern pattern = Pattern.compile(regEx);
		Vector objects = renderObjects();
		Vector matches = new Vector();
		for (int i = 0; i < objects.size(); i++) {
			Object o = objects.get(i);
			if (pattern.matcher(o.getClass().getSimpleName()).matches()) {
				matches.add(o);
			}
		}
		if (removeAllTheSame) {
			objects.removeAll(matches);
		} else if (removeFirstOnly && matches.size() > 0) {
			objects.remove(matches.get(0));
		}
		return matches;
	}

	@Override
	public Rectangle2D getBounds() {
		return getCropBox();
	}

	/**
	 * The crop box turned by the page rotation is fitted into the imageable area as the settings
	 * ask: shrunk when larger, expanded when smaller, and centred.
	 */
	@Override
	public void print(Graphics2D g2, PageFormat pageFormat, PrintSettings settings) throws PrinterException {
		boolean quarter = getRotation() % 180 != 0;
		double w = quarter ? getCropHeight() : getCropWidth();
		double h = quarter ? getCropWidth() : getCropHeight();
		double areaW = pageFormat.getImageableWidth();
		double areaH = pageFormat.getImageableHeight();
		double scale = Math.min(areaW / w, areaH / h);
		if ((scale < 1 && !settings.m_ShrinkToMargins) || (scale > 1 && !settings.m_ExpandToMargins)) {
			scale = 1;
		}
		double x = pageFormat.getImageableX();
		double y = pageFormat.getImageableY();
		if (settings.m_CenterInPage) {
			x += (areaW - w * scale) / 2;
			y += (areaH - h * scale) / 2;
		}
		AffineTransform saved = g2.getTransform();
		try {
			g2.translate(x, y);
			g2.scale(scale, scale);
			if (getRotation() != 0) {
				g2.translate(w / 2, h / 2);
				g2.rotate(Math.toRadians(getRotation()));
				g2.translate(-getCropWidth() / 2, -getCropHeight() / 2);
			}
			g2.translate(-getCropX(), -getCropY());
			RenderContext canvas = new RenderContext(g2);
			paintPage(canvas, settings.m_PrintPageContents, false, false);
			paintAnnotations(g2, settings.m_PrintAnnotations, settings.m_PrintFormFields, true);
		} catch (PDFException e) {
			throw new PrinterException(e.getMessage());
		} finally {
			g2.setTransform(saved);
		}
	}

	/**
	 * Maps PDF user space, y up from the crop box bottom, onto the page as displayed, y down from
	 * its top.
	 */
	@Override
	public AffineTransform getTextTransform() {
		Rectangle2D crop = getCropBox();
		return new AffineTransform(1, 0, 0, -1, -crop.getX(), crop.getY() + crop.getHeight());
	}

	@Override
	public String getText() throws PDFException {
		return TextCollector.collect(renderObjects()).getText();
	}

	@Override
	public Vector<TextPosition> getPageTextPositions() throws PDFException {
		return TextCollector.collect(renderObjects()).getPositions(getTextTransform(), getPageIndex() + 1);
	}

	@Override
	public Vector<TextPosition> findTextPositions(String delims) throws PDFException {
		return TextCollector.collect(renderObjects()).findPositions(delims, getTextTransform(), getPageIndex() + 1);
	}

	/**
	 * @return the positions of the text on this page
	 */
	public Vector<TextPosition> findText(String text, boolean caseSensitive, boolean wholeWords) throws PDFException {
		return TextCollector.collect(renderObjects()).search(text, caseSensitive, wholeWords, getTextTransform(), getPageIndex() + 1);
	}
}
