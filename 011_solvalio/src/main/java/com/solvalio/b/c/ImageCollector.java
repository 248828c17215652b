package com.solvalio.b.c;

import com.solvalio.b.v;
import com.solvalio.document.structure.yb;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.l.dd;
import com.solvalio.pdf.q.d.b.e;
import com.solvalio.pdf.q.d.pd;
import com.solvalio.pdf.q.d.uc;
import com.solvalio.pdf.q.d.ve;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * Collects images from the current state of the document
 *
 */
public class ImageCollector extends e {
	/**
	 * List of he objects found on the document
	 */
	private List<he> images;

	/**
	 * List of yb objects found on the document
	 */
	private List<yb> imageObjects;

	/**
	 * Constructor
	 *
	 * @param dimensions
	 */
	private ImageCollector(Rectangle2D dimensions) {
		super(dimensions);

		images = new Vector<he>();
		imageObjects = new Vector<yb>();
	}

	/**
	 * Collect images from the content stream state
	 *
	 * @param contentStream
	 * @return list of he objects on the page
	 * @throws PDFException
	 */
	public static List<he> collectImages(v contentStream) throws PDFException {
		// Each call walks the content separately. One call returns he entries and the other
		// returns yb entries.
		ImageCollector imageCollector = new ImageCollector(contentStream.g());
		imageCollector.b(contentStream.c(true));

		return imageCollector.images;
	}

	/**
	 * Collect image objects from the content stream state
	 *
	 * @param contentStream
	 * @return list of yb objects on the page
	 * @throws PDFException
	 */
	public static List<yb> collectImageObjects(v contentStream) throws PDFException {
		ImageCollector imageCollector = new ImageCollector(contentStream.g());
		imageCollector.b(contentStream.c(true));

		return imageCollector.imageObjects;
	}

	/**
	 * @see com.solvalio.pdf.q.d.b.e#b(uc)
	 */
	@Override
	protected void b(uc imgRef) throws PDFException {
		yb image = imgRef.mc();
		imageObjects.add(image);
		b(image.q());
	}

	/**
	 * @see com.solvalio.pdf.q.d.b.e#b(pd)
	 */
	@Override
	protected void b(pd imageData) {
		// Only ve data is recorded. Other image data adds no entry.
		if (imageData instanceof ve) {
			dd size = ((ve) imageData).ac();
			int wp = size.q();
			int hp = size.r();
			AffineTransform at = new AffineTransform(b.d);
			// Scaling by the pixel size cancels it out, and deltaTransform ignores the
			// translation, so wf and hf depend only on b.d. If b.d scales x by 300 and y by 150, a
			// 1200x600 image gives wf 300 and hf 150. A zero width or height gives NaN.
			at.scale(1 / (double) size.q(), -1 / (double) size.r());
			at.translate(0, -size.r());

			// lengths of the transformed width and height vectors
			float wf = (float) at.deltaTransform(new Point2D.Float(wp, 0), null)
					.distance(0, 0);
			float hf = (float) at.deltaTransform(new Point2D.Float(0, hp), null)
					.distance(0, 0);

			images.add(new he(size, wf, hf));
		}
	}
}
