package com.solvalio.document.xref;

import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.StreamSource;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.ByteBuilder;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The content stream a page draws into: operators are appended as text, and the stream's data
 * is always what has been appended so far. The builder keeps one graphics state of its own open
 * after the first reset, so a clip can be dropped again; that state is closed at the end of the
 * data.
 */
public class ContentBuilder extends PdfStream {
	/**
	 * Operands have up to four fraction digits and never an exponent: 1/3 writes 0.3333.
	 */
	private static final DecimalFormat FORMATTER = new DecimalFormat("0.####", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$

	private ByteBuilder content = new ByteBuilder();
	private boolean stateOpen;
	/**
	 * The clip set by the page in the open state, null when none.
	 */
	public Area clipArea;

	public ContentBuilder() {
		source = new StreamSource() {
			@Override
			public byte[] readBytes(int length) {
				return getBytes();
			}

			@Override
			public InputStream getStream(int length) {
				return new ByteArrayInputStream(getBytes());
			}

			@Override
			public void setDecryptor(StreamCipher decryptor, int objNum, int genNum) {
				// The appended content is plain: there is nothing to decrypt.
			}
		};
	}

	private byte[] getBytes() {
		if (!stateOpen) {
			return content.toByteArray();
		}
		ByteBuilder closed = new ByteBuilder(content.length() + 3);
		closed.append(content.toByteArray());
		closed.append("\nQ\n".getBytes()); //$NON-NLS-1$
		return closed.toByteArray();
	}

	/**
	 * Appends the text as it is, one byte per character.
	 */
	public void append(String s) {
		for (int i = 0; i < s.length(); i++) {
			content.append((byte) s.charAt(i));
		}
	}

	public void append(byte[] bytes) {
		content.append(bytes);
	}

	/**
	 * Appends the number as an operand, without spaces around it.
	 */
	public void append(float f) {
		append(FORMATTER.format(f));
	}

	/**
	 * Appends the six numbers of the matrix, then the operator text (" cm", " Tm") and a line
	 * end.
	 */
	public void append(AffineTransform at, String operator) {
		append(FORMATTER.format(at.getScaleX()) + " " + FORMATTER.format(at.getShearY()) + " " //$NON-NLS-1$ //$NON-NLS-2$
				+ FORMATTER.format(at.getShearX()) + " " + FORMATTER.format(at.getScaleY()) + " " //$NON-NLS-1$ //$NON-NLS-2$
				+ FORMATTER.format(at.getTranslateX()) + " " + FORMATTER.format(at.getTranslateY())); //$NON-NLS-1$
		append(operator);
		append("\n"); //$NON-NLS-1$
	}

	/**
	 * Appends the segments of the path moved by (dx, dy), then the painting or clipping operator
	 * ("f", "S", "W n") on a line of its own. Quadratic segments are written as cubic ones.
	 */
	public void append(PathIterator path, double dx, double dy, String operator) {
		double[] c = new double[6];
		double x = 0, y = 0;
		for (; !path.isDone(); path.next()) {
			switch (path.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				appendPoints(c, 1, dx, dy, "m"); //$NON-NLS-1$
				x = c[0];
				y = c[1];
				break;
			case PathIterator.SEG_LINETO:
				appendPoints(c, 1, dx, dy, "l"); //$NON-NLS-1$
				x = c[0];
				y = c[1];
				break;
			case PathIterator.SEG_QUADTO:
				double[] cubic = { x + 2 * (c[0] - x) / 3, y + 2 * (c[1] - y) / 3, c[2] + 2 * (c[0] - c[2]) / 3,
						c[3] + 2 * (c[1] - c[3]) / 3, c[2], c[3] };
				appendPoints(cubic, 3, dx, dy, "c"); //$NON-NLS-1$
				x = c[2];
				y = c[3];
				break;
			case PathIterator.SEG_CUBICTO:
				appendPoints(c, 3, dx, dy, "c"); //$NON-NLS-1$
				x = c[4];
				y = c[5];
				break;
			case PathIterator.SEG_CLOSE:
				append("h\n"); //$NON-NLS-1$
				break;
			}
		}
		append(operator);
		append("\n"); //$NON-NLS-1$
	}

	private void appendPoints(double[] c, int points, double dx, double dy, String operator) {
		for (int i = 0; i < points; i++) {
			append(FORMATTER.format(c[2 * i] + dx) + " " + FORMATTER.format(c[2 * i + 1] + dy) + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		append(operator + "\n"); //$NON-NLS-1$
	}

	/**
	 * Sets the fill paint: a colour as "r g b rg", a gradient as the page's shading pattern.
	 * Other paints fill black.
	 */
	public void appendPaint(Paint paint, PdfPage page) throws PDFException {
		appendPaint(paint, page, false);
	}

	/**
	 * Sets the stroke paint, as appendPaint does for the fill ("RG", "SCN").
	 */
	public void appendStrokePaint(Paint paint, PdfPage page) throws PDFException {
		appendPaint(paint, page, true);
	}

	/**
	 * Sets the fill paint of text. Text is filled with solid colour: a gradient gives its first
	 * colour.
	 */
	public void appendTextPaint(Paint paint, PdfPage page) throws PDFException {
		if (paint instanceof GradientPaint) {
			paint = ((GradientPaint) paint).getColor1();
		}
		appendPaint(paint, page, false);
	}

	private void appendPaint(Paint paint, PdfPage page, boolean stroke) throws PDFException {
		if (paint instanceof GradientPaint) {
			String name = page.registerGradient((GradientPaint) paint);
			append(stroke ? "/Pattern CS /" + name + " SCN\n" : "/Pattern cs /" + name + " scn\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return;
		}
		Color c = paint instanceof Color ? (Color) paint : Color.black;
		append(FORMATTER.format(c.getRed() / 255.0) + " " + FORMATTER.format(c.getGreen() / 255.0) + " " //$NON-NLS-1$ //$NON-NLS-2$
				+ FORMATTER.format(c.getBlue() / 255.0) + (stroke ? " RG\n" : " rg\n")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns to the graphics state the builder started in, dropping any clip set since, and
	 * saves it again: "Q q" (just "q" the first time).
	 */
	public void reset() {
		if (stateOpen) {
			append("Q\n"); //$NON-NLS-1$
		}
		append("q\n"); //$NON-NLS-1$
		stateOpen = true;
	}

	/**
	 * Draws the optional content group of that resource name, which the page has registered.
	 */
	public void applyOptionalContent(String name) {
		append("/" + name + " Do\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Puts a q before all content appended so far.
	 */
	@Override
	public void prependSaveState() {
		ByteBuilder saved = new ByteBuilder(content.length() + 2);
		saved.append("q\n".getBytes()); //$NON-NLS-1$
		saved.append(content.toByteArray());
		content = saved;
	}

	/**
	 * Appends a Q, closing the state opened by prependSaveState.
	 */
	@Override
	public void appendRestoreState() {
		append("\nQ\n"); //$NON-NLS-1$
	}
}
