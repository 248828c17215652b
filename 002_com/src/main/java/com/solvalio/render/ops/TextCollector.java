package com.solvalio.render.ops;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.font.FontBase;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.text.PageText;
import com.solvalio.pdf.text.TextRun;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Reads the text the operations of a page show. Each text showing is replayed as it is drawn,
 * so that it starts and moves where it would on the page, with a font that draws nothing and
 * notes the text of the codes shown and where they stand.
 */
public class TextCollector {

	/**
	 * @param operations the operations of a page, in drawing order
	 * @return the runs of text they show
	 */
	public static PageText collect(Vector operations) {
		PageText text = new PageText();
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		RenderContext canvas = new RenderContext(scratch);
		try {
			for (int i = 0; i < operations.size(); i++) {
				Object op = operations.get(i);
				if (op instanceof TextShowing) {
					TextShowing showing = (TextShowing) op;
					if (showing.font == null) {
						continue;
					}
					synchronized (showing) {
						FontBase font = showing.font;
						showing.font = new Recorder(font, showing, text);
						try {
							showing.render(canvas);
						} finally {
							showing.font = font;
						}
					}
				} else if (op instanceof EndTextOperation || op instanceof EndTextClipOperation) {
					canvas.endText();
				}
			}
		} finally {
			canvas.graphics.dispose();
		}
		return text;
	}

	/**
	 * The font of a text showing, measuring as it does, drawing nothing.
	 */
	private static class Recorder extends FontBase {
		private FontBase font;
		private TextShowing showing;
		private PageText text;

		Recorder(FontBase font, TextShowing showing, PageText text) {
			super(font.getFontName(), font.getGlyphMap());
			this.font = font;
			this.showing = showing;
			this.text = text;
		}

		/**
		 * Notes the codes at the current point of the text state, in a space of size 1.
		 */
		private void record(char[] codes, GraphicsState state) {
			TextRun run = font.getTextRun(codes, state);
			AffineTransform at = new AffineTransform(showing.transform);
			at.concatenate(state.getTransform());
			at.translate(state.currentX, state.currentY + state.getRise());
			at.scale(state.getHorizontalScaling(), 1);
			at.scale(font.getSize(), font.getSize());
			text.add(run, at);
		}

		@Override
		public double drawText(char[] codes, RenderContext canvas, GraphicsState gState, Stroke stroke, AffineTransform ctm) {
			return getTextWidth(codes, gState);
		}

		@Override
		public double getTextWidth(char[] codes, GraphicsState state) {
			record(codes, state);
			return font.getTextWidth(codes, state);
		}

		@Override
		public TextRun getTextRun(char[] codes, GraphicsState state) {
			return font.getTextRun(codes, state);
		}

		@Override
		public FontBase deriveFont(float size) {
			return font.deriveFont(size);
		}

		@Override
		public float getSize() {
			return font.getSize();
		}

		@Override
		public double getCharWidth(char cid) {
			return font.getCharWidth(cid);
		}

		@Override
		public double getLineHeight() {
			return font.getLineHeight();
		}

		@Override
		public double getAscent() {
			return font.getAscent();
		}

		@Override
		public double getDescent() {
			return font.getDescent();
		}
	}
}
