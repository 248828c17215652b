/*
 * Shows a TJ array: the constructor turns each string into one-byte codes and every other element
 * into a number. render shows each string with the inherited show and moves x back by each number.
 * It restores x afterwards.
 */
package com.solvalio.render.ops;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.context.GraphicsState;

import java.util.ArrayList;
import java.util.List;

/**
 * TJ: shows strings, each number moving the point back by thousandths of the font size.
 */
public class ShowTextArrayOperation extends TextShowing {

	/** char[] for strings, Double for adjustments */
	private List<Object> items = new ArrayList<Object>();

	public ShowTextArrayOperation(PdfArray array, GraphicsState state, OptionalContent optionalContent) throws PDFException {
		super(state, optionalContent);
		for (int i = 0; i < array.size(); i++) {
			PdfObject item = array.get(i);
			if (item instanceof PdfString) {
				items.add(toCodes(((PdfString) item).getBytes()));
			} else {
				items.add(Double.valueOf(ColorUtil.toDouble(item)));
			}
		}
	}

	@Override
	public void render(RenderContext canvas) {
		if (font == null || isHidden(optionalContent)) {
			return;
		}
		double startX = textState.currentX;
		textState.currentX = canvas.textStart(textState.getTransform(), startX, textState.currentY);
		for (Object item : items) {
			if (item instanceof char[]) {
				show(canvas, (char[]) item);
			} else {
				// Positive numbers move the point left: 250 at font size 12 and horizontal scaling
				// 1 moves x back by 250 / 1000 × 12 = 3 units.
				textState.currentX -= ((Double) item).doubleValue() / 1000 * font.getSize() * textState.getHorizontalScaling();
			}
		}
		canvas.textEnded(textState.currentX);
		// The text state is this operation's own copy, so restoring x lets every replay start at
		// the same point.
		textState.currentX = startX;
	}
}
