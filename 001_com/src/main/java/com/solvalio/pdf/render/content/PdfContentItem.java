package com.solvalio.pdf.render.content;

import com.solvalio.pdf.objects.ContentWriter;
import com.solvalio.pdf.render.PdfGraphics;
import com.solvalio.render.ops.Operation;

import java.nio.charset.StandardCharsets;

/**
 * One operator of a form's content, with its operands as they were written: it draws what the
 * page renderer draws for it and writes itself back unchanged.
 */
public class PdfContentItem {

	private final String operator;
	private final byte[] source;
	private final Operation operation;

	/**
	 * @param operator the operator, such as re or Tj; BI for an inline image
	 * @param source the operands and the operator as they stand in the content
	 * @param operation what the renderer draws for it, or null when it draws nothing itself (a
	 *            path segment, a state change kept by the next drawing operator)
	 */
	public PdfContentItem(String operator, byte[] source, Operation operation) {
		this.operator = operator;
		this.source = source;
		this.operation = operation;
	}

	public String getOperator() {
		return operator;
	}

	public void draw(PdfGraphics graphics) {
		if (operation != null) {
			operation.render(graphics.getRenderContext());
		}
	}

	public void write(ContentWriter out) {
		out.append(new String(source, StandardCharsets.ISO_8859_1));
		out.append("\n"); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return new String(source, StandardCharsets.ISO_8859_1).trim();
	}
}
