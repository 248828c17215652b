package com.solvalio.render.ops;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.font.FontBase;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.text.PageText;
import com.solvalio.render.context.FormDefinition;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Reads the text the operations of a page show. The text showings and the ends of text objects
 * are replayed, those of form XObjects included, on a context that notes the text of the codes
 * shown and where they stand; the operations themselves are left as they are.
 */
public class TextCollector extends RenderContext {

	private PageText text = new PageText();

	private TextCollector() {
		super(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
	}

	/**
	 * @param operations the operations of a page, in drawing order
	 * @return the runs of text they show
	 */
	public static PageText collect(Vector operations) {
		TextCollector collector = new TextCollector();
		try {
			collector.replay(operations);
		} finally {
			collector.graphics.dispose();
		}
		return collector.text;
	}

	private void replay(Vector operations) {
		for (int i = 0; i < operations.size(); i++) {
			Object op = operations.get(i);
			if (op instanceof TextShowing || op instanceof EndTextOperation || op instanceof EndTextClipOperation) {
				((Operation) op).render(this);
			} else if (op instanceof FormOperation) {
				FormDefinition form = ((FormOperation) op).getForm();
				if (form != null && form.isVisible()) {
					replay(form.getOperations());
				}
			}
		}
	}

	/**
	 * Notes the codes in a space of size 1.
	 */
	@Override
	public void shownText(FontBase font, char[] codes, GraphicsState state, AffineTransform textToPage) {
		AffineTransform at = new AffineTransform(textToPage);
		at.scale(font.getSize(), font.getSize());
		text.add(font.getTextRun(codes, state), at);
	}
}
