package com.solvalio.pdf.xfa.text;

import com.solvalio.document.ImageOptions;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Dimension2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * The rubber stamp a stamp definition renders to: a stamp annotation drawn from an image, a JPEG
 * kept as read, or the first page of a stamp PDF. Its size starts at the image's pixel size (or
 * the page's size in points) and setScale multiplies it.
 */
public class AppearanceStream extends StampAnnotation {

	/**
	 * Width of the border line of a text stamp, as drawStamp strokes it.
	 */
	public static final double DEFAULT_BORDER_WIDTH = 4;

	/**
	 * Resolution the page of a PDF stamp is drawn at.
	 */
	private static final int PAGE_DPI = 144;

	private ImageOptions imageOptions;
	private byte[] jpegData;
	private PdfDocument targetDocument;
	private boolean signatureOrInitials;

	public AppearanceStream(Image image, ResourceContext resources, ImageOptions options) {
		super(0, resources);
		imageOptions = options;
		setImage(image);
		setSize(getImageSize());
	}

	/**
	 * A text stamp: the label in a rounded box of the color, sized to the label.
	 */
	public AppearanceStream(String label, Color color) {
		super(label, color);
	}

	/**
	 * The stamp shows the page as it is drawn; targetDocument is the document the stamp is made in.
	 */
	public AppearanceStream(OcrDocument page, PdfDocument targetDocument) throws PDFException {
		super(0, null);
		this.targetDocument = targetDocument;
		setImage(page.renderImage(PAGE_DPI));
		setBounds(0, 0, page.getDisplayWidth(), page.getDisplayHeight());
	}

	/**
	 * A stamp from JPEG data, which is kept as read so it can be written without recompressing.
	 */
	public static AppearanceStream fromJpeg(InputStream in, ResourceContext resources) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		byte[] data = out.toByteArray();
		Image image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null) {
			throw new IOException("Not a JPEG image"); //$NON-NLS-1$
		}
		AppearanceStream stamp = new AppearanceStream(image, resources, new ImageOptions(1, 1));
		stamp.jpegData = data;
		return stamp;
	}

	public byte[] getJpegData() {
		return jpegData;
	}

	public ImageOptions getImageOptions() {
		return imageOptions;
	}

	public PdfDocument getTargetDocument() {
		return targetDocument;
	}

	/**
	 * True for a stamp made from one of the user's signatures or initials.
	 */
	public boolean isSignatureOrInitials() {
		return signatureOrInitials;
	}

	public void setSignatureOrInitials(boolean signatureOrInitials) {
		this.signatureOrInitials = signatureOrInitials;
	}

	/**
	 * The pixel size of the image; an image that does not know its size yet gives 0 by 0.
	 */
	public Dimension getImageSize() {
		Image image = getImage();
		if (image == null) {
			return new Dimension(0, 0);
		}
		return new Dimension(Math.max(0, image.getWidth(null)), Math.max(0, image.getHeight(null)));
	}

	public void setSize(Dimension2D size) {
		setBounds(bounds.getX(), bounds.getY(), size.getWidth(), size.getHeight());
	}

	/**
	 * Multiplies the current size by the factor; 1.5 makes a 100 by 40 stamp 150 by 60.
	 */
	public void setScale(double scale) {
		setBounds(bounds.getX(), bounds.getY(), bounds.getWidth() * scale, bounds.getHeight() * scale);
	}

	/**
	 * Values for the stamp's text fields (date, user name ...).
	 */
	public void setFieldValues(Hashtable fieldValues) {
		setSubstitutions(fieldValues);
	}

	/**
	 * Puts the stamp on a layer (null: on none) and shows or hides its component.
	 */
	public void setVisible(boolean visible, Layer layer) {
		if (layer != null) {
			setLayer(layer);
		}
		updateVisibility(visible);
	}
}
