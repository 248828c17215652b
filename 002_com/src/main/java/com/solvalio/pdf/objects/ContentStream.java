package com.solvalio.pdf.objects;

import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.ByteBuilder;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * A content stream being written: operators are appended as text, and the stream's data is
 * always what has been appended so far. Its dictionary entries (a form XObject's Type, BBox,
 * Resources, ...) are set as on any stream.
 */
public class ContentStream extends PdfStream {
	/**
	 * Operands have up to four fraction digits and never an exponent: 1/3 writes 0.3333.
	 */
	private static final DecimalFormat FORMATTER = new DecimalFormat("0.####", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$

	private final ByteBuilder content = new ByteBuilder();

	/**
	 * One run of text drawn at its own matrix with a font of this stream's resources.
	 */
	public class TextBlock {
		/** Name of the font in the resources. */
		public String fontResource;
		public double fontSize;
		/** The text encoded for the font. */
		public byte[] text;
		/** Text matrix: where and how the run is drawn. */
		public AffineTransform transform;
	}

	public ContentStream() {
		source = new StreamSource() {
			@Override
			public byte[] readBytes(int length) {
				return content.toByteArray();
			}

			@Override
			public InputStream getStream(int length) {
				return new ByteArrayInputStream(content.toByteArray());
			}

			@Override
			public void setDecryptor(StreamCipher decryptor, int objNum, int genNum) {
				// The appended content is plain: there is nothing to decrypt.
			}
		};
	}

	/**
	 * Appends the text as it is, one byte per character.
	 */
	public void append(String s) {
		for (int i = 0; i < s.length(); i++) {
			content.append((byte) s.charAt(i));
		}
	}

	private void appendOperand(double d) {
		append(FORMATTER.format(d));
		append(" "); //$NON-NLS-1$
	}

	public void appendOperator(String operator) {
		append(operator);
		append("\n"); //$NON-NLS-1$
	}

	/**
	 * Appends the operands and then the operator: "10 20 100 50 re".
	 */
	public void appendCommand(String operator, double[] operands) {
		for (int i = 0; i < operands.length; i++) {
			appendOperand(operands[i]);
		}
		appendOperator(operator);
	}

	/**
	 * Appends a colour operator with its components: "1 0.5 0 rg".
	 */
	public void writeColor(String operator, float[] components) {
		for (int i = 0; i < components.length; i++) {
			appendOperand(components[i]);
		}
		appendOperator(operator);
	}

	/**
	 * Appends the six numbers of the matrix and the operator, for example "cm" or "Tm".
	 */
	public void appendTransform(AffineTransform at, String operator) {
		appendCommand(operator, new double[] { at.getScaleX(), at.getShearY(), at.getShearX(), at.getScaleY(),
				at.getTranslateX(), at.getTranslateY() });
	}

	public void setLineWidth(float lineWidth) {
		appendCommand("w", new double[] { lineWidth }); //$NON-NLS-1$
	}

	/**
	 * Appends the segments of the path; quadratic segments are written as cubic ones.
	 */
	private void writePath(PathIterator path) {
		double[] c = new double[6];
		double x = 0, y = 0;
		for (; !path.isDone(); path.next()) {
			switch (path.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				appendCommand("m", new double[] { c[0], c[1] }); //$NON-NLS-1$
				x = c[0];
				y = c[1];
				break;
			case PathIterator.SEG_LINETO:
				appendCommand("l", new double[] { c[0], c[1] }); //$NON-NLS-1$
				x = c[0];
				y = c[1];
				break;
			case PathIterator.SEG_QUADTO:
				appendCommand("c", new double[] { x + 2 * (c[0] - x) / 3, y + 2 * (c[1] - y) / 3, //$NON-NLS-1$
						c[2] + 2 * (c[0] - c[2]) / 3, c[3] + 2 * (c[1] - c[3]) / 3, c[2], c[3] });
				x = c[2];
				y = c[3];
				break;
			case PathIterator.SEG_CUBICTO:
				appendCommand("c", new double[] { c[0], c[1], c[2], c[3], c[4], c[5] }); //$NON-NLS-1$
				x = c[4];
				y = c[5];
				break;
			case PathIterator.SEG_CLOSE:
				appendOperator("h"); //$NON-NLS-1$
				break;
			}
		}
	}

	/**
	 * Appends the path and fills it, with the even-odd rule where the path has it.
	 */
	public void fillPath(GeneralPath path) {
		writePath(path.getPathIterator(null));
		appendOperator(path.getWindingRule() == PathIterator.WIND_EVEN_ODD ? "f*" : "f"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Appends the path and strokes it.
	 */
	public void appendPath(PathIterator path) {
		writePath(path);
		appendOperator("S"); //$NON-NLS-1$
	}

	/**
	 * Appends the path, fills it by the winding rule (PathIterator.WIND_NON_ZERO or WIND_EVEN_ODD)
	 * and strokes it.
	 */
	public void appendPath(PathIterator path, int windingRule) {
		writePath(path);
		appendOperator(windingRule == PathIterator.WIND_EVEN_ODD ? "B*" : "B"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Intersects the clip with the shape; the path is not painted.
	 */
	public void clip(Shape shape) {
		PathIterator path = shape.getPathIterator(null);
		boolean evenOdd = path.getWindingRule() == PathIterator.WIND_EVEN_ODD;
		writePath(path);
		appendOperator(evenOdd ? "W* n" : "W n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Draws the XObject of that resource name.
	 */
	public void appendXObject(String name) {
		append("/"); //$NON-NLS-1$
		append(name);
		appendOperator(" Do"); //$NON-NLS-1$
	}

	/**
	 * Writes the blocks, each {@link TextBlock}, in one text object.
	 */
	public void writeTextBlocks(List<?> blocks) {
		if (blocks == null || blocks.isEmpty()) {
			return;
		}
		appendOperator("BT"); //$NON-NLS-1$
		for (Object o : blocks) {
			TextBlock block = (TextBlock) o;
			append("/"); //$NON-NLS-1$
			append(block.fontResource);
			append(" "); //$NON-NLS-1$
			appendCommand("Tf", new double[] { block.fontSize }); //$NON-NLS-1$
			appendTransform(block.transform, "Tm"); //$NON-NLS-1$
			append(PdfString.encodeString(PdfString.toChars(block.text), true, false));
			appendOperator(" Tj"); //$NON-NLS-1$
		}
		appendOperator("ET"); //$NON-NLS-1$
	}

	/**
	 * The content appended so far.
	 */
	public byte[] getBytes() {
		return content.toByteArray();
	}
}
