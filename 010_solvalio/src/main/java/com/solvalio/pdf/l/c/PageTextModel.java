package com.solvalio.pdf.l.c;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.ui.PageView;

import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * The words of the page a page view shows, as the document finds them, for selecting text by
 * points of the page's space as its annotations have it: measured down from the top of the media
 * box. The quadrilaterals of a selection are in that space too.
 */
public class PageTextModel {

	private final PageView view;
	private final Vector<TextPosition> words;
	/** From PDF user space to the annotations' space and back. */
	private final AffineTransform flip;

	public PageTextModel(PageView paView) throws PDFException {
		view = paView;
		Vector<TextPosition> found = paView.getPage().getDocument().getWordPositions(paView.getPageIndex());
		words = found != null ? found : new Vector<TextPosition>();
		Rectangle2D media = paView.getPage().getMediaBox();
		flip = new AffineTransform(1, 0, 0, -1, 0, media.getHeight() + media.getY());
	}

	/**
	 * The index of the page.
	 */
	public int getPageIndex() {
		return view.getPageIndex();
	}

	/**
	 * True when a word lies within the distance of the point.
	 */
	public boolean isNearWord(Point2D paPoint, double paDistance) {
		int i = nearest(paPoint);
		return i != -1 && distance(i, paPoint) <= paDistance;
	}

	/**
	 * The words from the one nearest the first point to the one nearest the second, in the view's
	 * points as the page view shows them.
	 */
	public TextSelection selectWords(Point2D paStart, Point2D paEnd) {
		int from = nearest(paStart);
		int to = nearest(paEnd);
		StringBuilder text = new StringBuilder();
		Path2D.Double shape = new Path2D.Double();
		List<Point2D[]> quads = new Vector<Point2D[]>();
		if (from != -1) {
			for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
				TextPosition word = words.get(i);
				text.append(text.length() > 0 ? " " : "").append(word.getText());
				shape.append(flip.createTransformedShape(word.getPDFSelectionShape()), false);
				quads.addAll(flip(word));
			}
		}
		AffineTransform toView = view.getPageTransform();
		toView.concatenate(flip);
		return new TextSelection(text.toString(), shape, toView, quads);
	}

	/**
	 * The word nearest the point.
	 */
	public TextSelection selectWord(Point2D paPoint) {
		int i = nearest(paPoint);
		if (i == -1) {
			return null;
		}
		TextPosition word = words.get(i);
		return new TextSelection(word.getText(), flip.createTransformedShape(word.getPDFSelectionShape()), null, flip(word));
	}

	/**
	 * The rectangle, in PDF user space, of the word under a point of the page view's parent; null
	 * when no word is there.
	 */
	public Rectangle2D getWordBounds(MouseEvent paEvent, PageView paView) {
		Point2D pt;
		try {
			pt = flip.transform(paView.getPageTransform().inverseTransform(new Point2D.Double(paEvent.getX() - paView.getX(), paEvent.getY() - paView.getY()), null), null);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
		int i = nearest(pt);
		if (i == -1 || distance(i, pt) > 0) {
			return null;
		}
		return words.get(i).getPDFSelectionShape().getBounds2D();
	}

	private List<Point2D[]> flip(TextPosition paWord) {
		List<Point2D[]> quads = new Vector<Point2D[]>();
		for (Point2D[] quad : paWord.getPDFQuadrilaterals()) {
			Point2D[] flipped = new Point2D[quad.length];
			flip.transform(quad, 0, flipped, 0, quad.length);
			quads.add(flipped);
		}
		return quads;
	}

	private int nearest(Point2D paPoint) {
		int best = -1;
		for (int i = 0; i < words.size(); i++) {
			if (best == -1 || distance(i, paPoint) < distance(best, paPoint)) {
				best = i;
			}
		}
		return best;
	}

	private double distance(int i, Point2D paPoint) {
		Rectangle2D r = flip.createTransformedShape(words.get(i).getPDFSelectionShape()).getBounds2D();
		double dx = Math.max(0, Math.max(r.getMinX() - paPoint.getX(), paPoint.getX() - r.getMaxX()));
		double dy = Math.max(0, Math.max(r.getMinY() - paPoint.getY(), paPoint.getY() - r.getMaxY()));
		return Math.hypot(dx, dy);
	}
}
