package com.solvalio.pdf.text;

import com.solvalio.pdf.TextPosition;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The text shown on a page, one run per text showing, in content order. Runs that neighbour
 * each other on a line are merged into the chunks the page's text and positions are made of.
 */
public class PageText {

	/** the characters of each run, their offsets, width and metrics, all for a font of size 1 */
	private Vector<String> texts = new Vector<String>();
	private Vector<Vector<Double>> offsets = new Vector<Vector<Double>>();
	private Vector<double[]> metrics = new Vector<double[]>();
	/** from the run's space onto PDF user space */
	private Vector<AffineTransform> transforms = new Vector<AffineTransform>();

	/**
	 * Adds a run shown with the transform from its space, a font of size 1 with y up, onto PDF
	 * user space.
	 */
	public void add(TextRun run, AffineTransform transform) {
		StringBuilder text = new StringBuilder();
		Vector<Double> positions = new Vector<Double>();
		double x = 0;
		for (int gi = 0; gi < run.getGlyphCount(); gi++) {
			Glyph g = run.getGlyph(gi);
			double left = x + run.getOffset(gi);
			char[] chars = g.getCharCodes();
			for (int ci = 0; ci < chars.length; ci++) {
				text.append(chars[ci]);
				positions.add(Double.valueOf(left + g.getOffsetOf(ci, 1, 0)));
			}
			x = left + g.getAdvance(1, 0);
		}
		if (text.length() == 0) {
			return;
		}
		texts.add(text.toString());
		offsets.add(positions);
		metrics.add(new double[] { x, run.getAscent(), run.getHeight() - run.getAscent() });
		transforms.add(new AffineTransform(transform));
	}

	private TextChunk chunk(int i, int start, int end) {
		Vector<Double> positions = offsets.get(i);
		double[] m = metrics.get(i);
		double x0 = positions.get(start).doubleValue();
		double x1 = end < positions.size() ? positions.get(end).doubleValue() : m[0];
		Vector<Double> shifted = new Vector<Double>();
		for (int k = start; k < end; k++) {
			shifted.add(Double.valueOf(positions.get(k).doubleValue() - x0));
		}
		TextChunk chunk = new TextChunk(texts.get(i).substring(start, end), x1 - x0, shifted, m[1], m[2], 1);
		AffineTransform at = new AffineTransform(transforms.get(i));
		at.translate(x0, 0);
		chunk.setTransform(at);
		return chunk;
	}

	/**
	 * The runs merged into chunks, each a line or a part of a line.
	 */
	private Vector<TextChunk> merged() {
		Vector<TextChunk> chunks = new Vector<TextChunk>();
		for (int i = 0; i < texts.size(); i++) {
			chunks.add(chunk(i, 0, texts.get(i).length()));
		}
		return TextChunk.mergeChunks(chunks, true);
	}

	/**
	 * @return the text of the page, a line per chunk.
	 */
	public String getText() {
		StringBuilder text = new StringBuilder();
		Vector<TextChunk> chunks = merged();
		for (int i = 0; i < chunks.size(); i++) {
			if (i > 0) {
				text.append('\n');
			}
			text.append(chunks.get(i).getText());
		}
		return text.toString();
	}

	/**
	 * @param pageTransform the transform from PDF user space to the page as displayed
	 * @param pageNumber the 1-based number of the page
	 * @return a position per chunk
	 */
	public Vector<TextPosition> getPositions(AffineTransform pageTransform, int pageNumber) {
		Vector<TextPosition> positions = new Vector<TextPosition>();
		for (TextChunk chunk : merged()) {
			positions.add(position(chunk, chunk.getText(), pageTransform, pageNumber));
		}
		return positions;
	}

	/**
	 * @return a position per token of each run, the text split at the delimiters
	 */
	public Vector<TextPosition> findPositions(String delims, AffineTransform pageTransform, int pageNumber) {
		Vector<TextPosition> positions = new Vector<TextPosition>();
		for (int i = 0; i < texts.size(); i++) {
			StringTokenizer st = new StringTokenizer(texts.get(i), delims, true);
			int start = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				int end = start + token.length();
				if (delims.indexOf(token) == -1) {
					TextChunk chunk = chunk(i, start, end);
					positions.add(position(chunk, token, pageTransform, pageNumber));
				}
				start = end;
			}
		}
		return positions;
	}

	/**
	 * @return a position per match of the text within each run; a whole-word match has no letter
	 *         or digit just before or after it
	 */
	public Vector<TextPosition> search(String text, boolean caseSensitive, boolean wholeWords, AffineTransform pageTransform, int pageNumber) {
		Vector<TextPosition> positions = new Vector<TextPosition>();
		if (text == null || text.length() == 0) {
			return positions;
		}
		String needle = caseSensitive ? text : text.toLowerCase(Locale.ROOT);
		for (int i = 0; i < texts.size(); i++) {
			String run = texts.get(i);
			String hay = caseSensitive ? run : run.toLowerCase(Locale.ROOT);
			for (int start = hay.indexOf(needle); start >= 0 && hay.length() == run.length(); start = hay.indexOf(needle, start + 1)) {
				int end = start + needle.length();
				if (wholeWords && (start > 0 && Character.isLetterOrDigit(run.charAt(start - 1))
						|| end < run.length() && Character.isLetterOrDigit(run.charAt(end)))) {
					continue;
				}
				positions.add(position(chunk(i, start, end), run.substring(start, end), pageTransform, pageNumber));
			}
		}
		return positions;
	}

	private static TextPosition position(TextChunk chunk, String text, AffineTransform pageTransform, int pageNumber) {
		Point2D[] corners = chunk.getCorners();
		double angle = Math.atan2(corners[1].getY() - corners[0].getY(), corners[1].getX() - corners[0].getX());
		List<Point2D[]> quads = new Vector<Point2D[]>();
		quads.add(corners);
		return new TextPosition(text, chunk.getOutline(), angle, pageTransform, pageNumber, quads);
	}
}
