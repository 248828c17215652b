/*
 * Builds an alpha mask once per device transform and image size, then uses it to fade what is
 * painted. prepareMask draws the group into an ARGB image in device space, over the backdrop
 * colour in luminosity mode, and stores a value 0..1 per pixel in maskAlpha. paint fills the area
 * into a layer covering its device bounds and multiplies each layer pixel's alpha by the mask
 * value at that device pixel. It then draws the layer with the caller's composite.
 */
package com.solvalio.pdf.transparency;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.context.FormDefinition;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * The soft mask of an ExtGState (SMask dictionary): its group G, drawn in page space, gives
 * everything painted under the mask an extra alpha, from the group's own alpha (S Alpha) or from
 * its luminosity over the backdrop colour BC (S Luminosity). The mask is drawn once per device
 * transform and size of the image painted on.
 */
public class SoftMask {

	private FormDefinition group;
	private boolean luminosity;
	private Color backdrop = Color.black;

	private AffineTransform maskTransform;
	private float[] maskAlpha;
	private int maskWidth, maskHeight;

	public SoftMask(PdfDictionary dict, com.solvalio.render.context.RenderContext context, PageResources resources) throws PDFException {
		// A missing S entry counts as Luminosity; any other name selects the alpha mode.
		luminosity = dict.get("S") == null || dict.get("S").nameEquals("Luminosity"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PdfObject bc = dict.get("BC"); //$NON-NLS-1$
		// BC is read as grey with one component or RGB with three; other sizes keep black.
		if (bc instanceof PdfArray && ((PdfArray) bc).size() == 1) {
			float g = ColorUtil.toFloatArray(bc)[0];
			backdrop = new Color(g, g, g);
		} else if (bc instanceof PdfArray && ((PdfArray) bc).size() == 3) {
			float[] c = ColorUtil.toFloatArray(bc);
			backdrop = new Color(c[0], c[1], c[2]);
		}
		PdfObject g = dict.get("G"); //$NON-NLS-1$
		if (g instanceof PdfStream) {
			group = new FormDefinition((PdfStream) g, context, null, resources);
		} else {
			Logger.warn("Soft mask without a group"); //$NON-NLS-1$
		}
	}

	/**
	 * Paints the area, given in the space of the canvas's current transform, through the mask.
	 */
	public void paint(RenderContext canvas, Shape area, Paint paint, Composite composite) {
		BufferedImage target = canvas.getImage();
		Graphics2D g = canvas.graphics;
		// Device-pixel bounds of the area, clipped to the target image; nothing is drawn outside
		// it.
		Rectangle bounds = g.getTransform().createTransformedShape(area).getBounds()
				.intersection(new Rectangle(target.getWidth(), target.getHeight()));
		if (bounds.isEmpty()) {
			return;
		}
		// The mask is made at the target's size, so target pixel coordinates index it directly
		// below.
		prepareMask(g.getTransform(), target.getWidth(), target.getHeight());

		BufferedImage layer = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D lg = layer.createGraphics();
		lg.setRenderingHints(g.getRenderingHints());
		// Offsets the layer so that device pixel (bounds.x, bounds.y) lands at its origin.
		lg.translate(-bounds.x, -bounds.y);
		lg.transform(g.getTransform());
		lg.setPaint(paint);
		lg.fill(area);
		lg.dispose();

		for (int y = 0; y < bounds.height; y++) {
			for (int x = 0; x < bounds.width; x++) {
				int argb = layer.getRGB(x, y);
				float a = maskAlpha[(bounds.y + y) * maskWidth + bounds.x + x];
				// A layer alpha of 200 under a mask value of 0.5 becomes 100; colour channels are
				// kept.
				int alpha = Math.round((argb >>> 24) * a);
				layer.setRGB(x, y, (alpha << 24) | (argb & 0xffffff));
			}
		}

		AffineTransform saved = g.getTransform();
		// The layer is already in device pixels, so it is drawn with the identity transform, and
		// the caller's transform is restored after.
		g.setTransform(new AffineTransform());
		g.setComposite(composite);
		g.drawImage(layer, bounds.x, bounds.y, null);
		g.setTransform(saved);
	}

	private void prepareMask(AffineTransform transform, int width, int height) {
		// Reuses the mask while transform and size are unchanged; any change re-renders the group.
		if (maskAlpha != null && transform.equals(maskTransform) && width == maskWidth && height == maskHeight) {
			return;
		}
		maskTransform = new AffineTransform(transform);
		maskWidth = width;
		maskHeight = height;
		maskAlpha = new float[width * height];

		BufferedImage mask = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		RenderContext maskCanvas = new RenderContext(mask);
		maskCanvas.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (luminosity) {
			maskCanvas.graphics.setColor(backdrop);
			maskCanvas.graphics.fillRect(0, 0, width, height);
		}
		maskCanvas.graphics.setTransform(transform);
		if (group != null) {
			group.render(maskCanvas);
		}
		maskCanvas.graphics.dispose();

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = mask.getRGB(x, y);
				if (luminosity) {
					int r = (argb >> 16) & 0xff, gr = (argb >> 8) & 0xff, b = argb & 0xff;
					// Luminosity of the drawn mask: white gives 1, and a black backdrop with
					// nothing drawn over it gives 0.
					maskAlpha[y * width + x] = (0.3f * r + 0.59f * gr + 0.11f * b) / 255f;
				} else {
					maskAlpha[y * width + x] = (argb >>> 24) / 255f;
				}
			}
		}
	}
}
