package com.solvalio.pdf.annotations.markup;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.WidgetPushButton;
import com.solvalio.pdf.annotations.support.PushButtonComponent;
import com.solvalio.pdf.document.page.PageContext;
import com.solvalio.pdf.form.fields.BaseField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.render.DeviceRGBColor;
import com.solvalio.pdf.render.PDFGraphics;
import com.solvalio.pdf.render.TextState;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.fonts.PDFFont;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Push button widget. Draws its appearance stream if present, otherwise the appearance image or a
 * generated background, border and caption. Style setters mirror values into the MK and BS
 * dictionaries.
 */
public class PushButtonWidget extends WidgetAnnotation implements WidgetPushButton {

	/**
	 * Used only when no appearance stream exists.
	 */
	private BufferedImage image;

	public PushButtonWidget(double pageRotation, BaseField field, PageContext pageInfo) {
		super(pageRotation, field, pageInfo);
	}

	@Override
	public JComponent createComponent(Point2D desiredLocation, IPDFActionHandler actionHandler) {
		return new PushButtonComponent(this, desiredLocation, actionHandler);
	}

	@Override
	public void fieldValueChanged() {
		// Nothing to do
	}

	public void setAppearanceImage(BufferedImage image) {
		this.image = image;
		// Clears the appearance stream so draw() falls through to the new image.
		invalidateAppearance();
		repaintComponent();
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		invalidateAppearance();
		setMkEntry("BG", AnnotationUtil.colorToArray(color)); //$NON-NLS-1$
		repaintComponent();
	}

	@Override
	public void setCaption(String caption) {
		super.setCaption(caption);
		invalidateAppearance();
		setMkEntry("CA", new PdfString(caption)); //$NON-NLS-1$
		repaintComponent();
	}

	@Override
	public void setBorderStyle(char bs) {
		super.setBorderStyle(bs);
		// The border style char becomes a one-letter name, so 'D' is stored as /D.
		setBsEntry("S", new PdfName(String.valueOf(bs))); //$NON-NLS-1$
		repaintComponent();

	}

	@Override
	public void setBorderWidth(double borderWidth) {
		super.setBorderWidth(borderWidth);
		setBsEntry("W", new PdfNumber(borderWidth)); //$NON-NLS-1$
		repaintComponent();
	}

	@Override
	public void setBorderColor(Color color) {
		super.setBorderColor(color);
		invalidateAppearance();
		setMkEntry("BC", AnnotationUtil.colorToArray(color)); //$NON-NLS-1$
		repaintComponent();
	}
	
	@Override
	public void draw(Graphics g) {
		if (getAppearanceStream() != null) {
			super.draw(g);
		} else {
			if (image != null) {
				/**
				 * Determine the scaling mode: 
				 *    0 = scaling of any kind not allowed (always clip), 
				 *    1 = non-proportional scaling (match width and height), or 
				 *    2 = proportional scaling (prioritizes largest fit).
				 */
				int scaleMode = getScaleMode();
				if (scaleMode == 0) {
					/** scaling not allowed */
					g.drawImage(image, 0, 0, null);
				} else if (scaleMode == 1) {
					/** non-proportional scaling */
					double sx = bounds.getWidth() / image.getWidth();
					double sy = bounds.getHeight() / image.getHeight();
					Graphics2D g2d = (Graphics2D)g;
					AffineTransform tsf = g2d.getTransform();
					g2d.scale(sx, sy);
					g.drawImage(image, 0, 0, null);
					g2d.setTransform(tsf);
				} else {
					/** proportional scaling */
					double s = Math.min(bounds.getWidth() / image.getWidth(), bounds.getHeight() / image.getHeight());
					Graphics2D g2d = (Graphics2D)g;
					AffineTransform tsf = g2d.getTransform();
					g2d.scale(s, s);
					g.drawImage(image, 0, 0, null);
					g2d.setTransform(tsf);
				}
			} else {
				Graphics2D g2d = (Graphics2D) g;
				AffineTransform tsf = g2d.getTransform();
				double w = bounds.width;
				double h = bounds.height;

				// The composite is not restored afterwards, only the transform.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));

				if (getBackground() != null) {
					g2d.setColor(getBackground());
					g2d.fillRect(0, 0, (int) w, (int) h);
				}

				// draw a beveled border
				if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
					// 'B' draws a raised bevel and 'I' an inset one.
					boolean bRaised = (getBorderStyle() == 'B');
					drawBeveledBorder(g2d, w, h, borderWidth, getBackground(), bRaised);
				}

				// draw a regular border
				if (borderWidth > 0 && getBorderColor() != null) {
					BasicStroke stroke = null;
					Shape shape = null;

					// 'D' dashes using the BS D array with a miter limit of 10.
					if (getBorderStyle() == 'D')
						stroke = new BasicStroke((float) borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, getDashArray(), 0);
					else
						stroke = new BasicStroke((float) borderWidth);

					// Lines are inset by half the stroke width so the stroke stays inside the
					// bounds: width 2 puts the underline at height - 1.
					if (getBorderStyle() == 'U')
						shape = new Line2D.Double(new Point2D.Double(borderWidth / 2, bounds.height - borderWidth / 2), new Point2D.Double(bounds.width - borderWidth / 2, bounds.height - borderWidth / 2));
					else
						shape = new Rectangle2D.Double(borderWidth / 2, borderWidth / 2, bounds.width - borderWidth, bounds.height - borderWidth);

					g2d.setColor(getBorderColor());
					g2d.setStroke(stroke);
					g2d.draw(shape);
				}

				drawCaption(g2d);
				// Undoes the rotation drawCaption() may have applied.
				g2d.setTransform(tsf);
			}
		}
	}

	/**
	 * Fills two 6-point L-shaped bands between insets of borderWidth and twice borderWidth. Raised
	 * uses white top-left and the darker background, or lighter gray without one, bottom-right;
	 * inset uses gray and lighter gray. With w=100, h=40 and width 2, the upper band is
	 * (2,38),(2,2),(98,2),(96,4),(4,4),(4,36). "(int) borderWidth * 2" truncates before doubling,
	 * so 1.5 gives 2.
	 */
	private void drawBeveledBorder(Graphics2D g2d, double w, double h, double borderWidth, Color bgColor, boolean bRaised) {
		// Polygon points of the upper-left and lower-right bevel halves
		int[] xpoints = { (int) borderWidth, (int) borderWidth, (int) (w - borderWidth), (int) (w - 2 * borderWidth), (int) borderWidth * 2,
				(int) borderWidth * 2 };
		int[] ypoints = { (int) (h - borderWidth), (int) borderWidth, (int) borderWidth, (int) borderWidth * 2, (int) borderWidth * 2,
				(int) (h - 2 * borderWidth) };
		int[] xpointsLower = { (int) borderWidth, (int) (w - borderWidth), (int) (w - borderWidth), (int) (w - 2 * borderWidth), (int) (w - 2 * borderWidth),
				(int) borderWidth * 2 };
		int[] ypointsLower = { (int) (h - borderWidth), (int) (h - borderWidth), (int) borderWidth, (int) borderWidth * 2, (int) (h - 2 * borderWidth),
				(int) (h - 2 * borderWidth) };

		Color clr1 = bRaised ? Color.white : Color.gray;
		Color clr2 = bRaised && bgColor != null ? bgColor.darker() : Color.gray.brighter();

		g2d.setColor(clr1);
		g2d.fillPolygon(xpoints, ypoints, 6);

		g2d.setColor(clr2);
		g2d.fillPolygon(xpointsLower, ypointsLower, 6);
	}

	/**
	 * Reads the dash pattern from BS D. If the array is absent, empty or unreadable it uses a
	 * 3-unit dash.
	 */
	private float[] getDashArray() {
		if (annotDict != null) {
			try {
				PdfDictionary bs = (PdfDictionary) annotDict.get("BS"); //$NON-NLS-1$

				if (bs != null) {
					PdfArray dArray = (PdfArray) bs.get("D"); //$NON-NLS-1$
					if (dArray != null && dArray.size() > 0) {
						// Convert PDFArray to float[]
						float[] dashArray = new float[dArray.size()];
						for (int i = 0; i < dArray.size(); i++)
							dashArray[i] = (float) ((PdfNumber) dArray.get(i)).doubleValue();
						return dashArray;
					}
				}

			} catch (PDFException e) {
				e.printStackTrace();
			}
		}

		float[] dashArray = { 3.0f };
		return dashArray;
	}

	/**
	 * Skips null or empty captions. A rotation that is not a multiple of 360 swaps in the rotated
	 * box's extents and rotates the graphics first.
	 */
	private void drawCaption(Graphics2D g2d) {
		if (getCaption() == null || getCaption().length() == 0)
			return;

		double origX = 0, origY = 0;
		double w = getRectangle().getWidth();
		double h = getRectangle().getHeight();

		PDFFont baseFont = getCaptionFont();
		if (getWidgetRotation() % 360 != 0) {
			// Get the rotation adjusted rectangle. Adjust the graphics
			// transform to rotate the text.
			RotatedBounds resultBox = ColorUtil.getRotatedBounds(Math.toRadians(-getWidgetRotation()),getRectangle());

			// Use the rotated box's width and height to draw the rotated caption.
			w = Math.abs(resultBox.size.getX());
			h = Math.abs(resultBox.size.getY());

			// set text rotation
			g2d.transform(resultBox.transform);
		}

		//store the original graphics tranform
		AffineTransform graphicsTransform = g2d.getTransform();

		// Calculate the caption position.
		origX = getCaptionX(getCaption(), baseFont, w, getHorzTextAlign());
		// Vertically centers the baseline from the font ascent and descent.
		origY = (h + baseFont.getAscent() - baseFont.getDescent()) / 2;

		g2d.translate(origX, origY);

		//flip vertically since text is in upside-down PDF coordinates at this point
		g2d.scale(1, -1);

		byte[] bstring = baseFont.encode(getCaption(), false);

		PDFGraphics hg2 = new PDFGraphics(g2d);

		applyTextColor(hg2);

		//draw the text using the graphics renderer
		baseFont.drawText(PdfString.toRawString(bstring), hg2, new BasicStroke(1), AffineTransform.getScaleInstance(1, 1));

		// restore the original graphics transform
		g2d.setTransform(graphicsTransform);
	}


	/**
	 * Sets the fill color only when the text appearance has a color space, and expects its value
	 * to be a java.awt.Color.
	 */
	private void applyTextColor (PDFGraphics hg2) {
		if (getField().getTextAppearance().getColorSpace() != null) {
			hg2.getState().setFillColor(new DeviceRGBColor(((Color)getField().getTextAppearance().getColorValue()).getRGB()));
		}
	}

	private double getCaptionX(String caption, PDFFont font, double w, int captionAlign) {
		// Always centers horizontally: w 100 with text width 40 gives x 30.
		double captionX = (w - font.getWidth(ColorUtil.nonNull(caption).toCharArray(), new TextState())) / 2;
		return captionX;
	}

	public boolean hasImage() {
		if (image != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Determine the scaling mode: 
	 *    0 = scaling of any kind not allowed (always clip), 
	 *    1 = non-proportional scaling (match width and height), or 
	 *    2 = proportional scaling (prioritizes largest fit).
	 * 
	 * @return int
	 */
	private int getScaleMode() {
		// Defaults to proportional (2). SW /N forces 0, otherwise S /A selects 1. A PDFException
		// falls back to 2.
		int nScalingMode = 2;
		try {
			PdfDictionary mkDict = (PdfDictionary) getAnnotDict().get("MK"); //$NON-NLS-1$
			if (mkDict != null) {
				PdfDictionary ifDict = (PdfDictionary) mkDict.get("IF"); //$NON-NLS-1$
				if (ifDict != null) {
					/** let's read "SW" value to determine if rescaling of any kind is allowed */
					PdfName swValue = ((PdfName) ifDict.get("SW")); //$NON-NLS-1$
					if (swValue != null && swValue.getName().equals("N")) { //$NON-NLS-1$
						/** no scaling of any kind is applied, so let's let the clipping magic take over */
						nScalingMode = 0;
					}

					if (nScalingMode != 0) {
						/** 
						 * rescaling is allowed, so let's read the "S" value to determine if we should apply
						 * proportional scaling or drop that part to allow matching the full width and height
						 * of the annotation 
						 */
						PdfName scaleValue = ((PdfName) ifDict.get("S")); //$NON-NLS-1$
						if (scaleValue != null && scaleValue.getName().equals("A")) {
							nScalingMode = 1;
						}
					}
				}
			}
		} catch (PDFException se) {
			/** no big deal, we'll assume default scaling */
			nScalingMode = 2;
		}
		return nScalingMode;
	}


	/**
	 * Creates MK when missing; a null value removes the key. Does nothing without a dictionary.
	 */
	private void setMkEntry(String key, PdfObject value) {
		if (annotDict != null) {
			try {
				PdfDictionary mkDict = (PdfDictionary) annotDict.get("MK"); //$NON-NLS-1$
				if (mkDict == null) {
					mkDict = new PdfDictionary();
					annotDict.set("MK", mkDict); //$NON-NLS-1$
				}
				if (value != null) {
					mkDict.put(key, value);
				} else {
					mkDict.remove(key);
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates BS when missing or unreadable and always sets the value; a null value is not treated
	 * as removal.
	 */
	private void setBsEntry(String key, PdfObject value) {
		if (annotDict != null) {
			PdfDictionary bsDict = null;
			try {
				bsDict = (PdfDictionary) annotDict.get("BS"); //$NON-NLS-1$
			} catch (PDFException e) {
				e.printStackTrace();
			}

			if (bsDict == null) {
				bsDict = new PdfDictionary();
				annotDict.set("BS", bsDict); //$NON-NLS-1$
			}
			bsDict.put(key, value);
		}
	}

	/**
	 * Repaints only when a component has been created.
	 */
	public void repaintComponent() {
		if (getComponent() != null)
			getComponent().repaint();
	}
}
