package com.solvalio.pdf.annotations.widgets;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.WidgetSignature;
import com.solvalio.pdf.annotations.components.ComponentView;
import com.solvalio.pdf.annotations.components.SignatureComponent;
import com.solvalio.pdf.content.operators.DashOperator;
import com.solvalio.pdf.content.operators.FillColorOperator;
import com.solvalio.pdf.content.operators.LineWidthOperator;
import com.solvalio.pdf.content.operators.PDFOperator;
import com.solvalio.pdf.content.operators.PathPaintOperator;
import com.solvalio.pdf.document.annotations.AnnotationDictionary;
import com.solvalio.pdf.form.fields.FormField;
import com.solvalio.pdf.form.fields.SignatureField;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.FormXObject;
import com.solvalio.pdf.objects.KerningOperator;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.ShapeUtils;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.data.ViewerData;
import com.solvalio.properties.PropertyMap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Signature annotation widget.
 */
public class SignatureWidget extends WidgetAnnotation implements WidgetSignature {
	public static final String SIGNATURE_TYPE = "Sig";

	/**
	 * Constructor
	 * 
	 * @param zoom
	 * @param wfSig
	 * @param dAnnotParent
	 */
	public SignatureWidget(double zoom, FormField wfSig, AnnotationDictionary dAnnotParent) {
		super(zoom, wfSig, dAnnotParent);
		// The field's own dictionary becomes the annotation dictionary, so appearance entries are
		// written into it.
		annotationDictionary = wfSig.getDictionary();
	}

	/**
	 * Creates the component that displays this signature widget.
	 */
	@Override
	public JComponent createComponent(Point2D objPoint, IPDFActionHandler objEditable) {
		return new SignatureComponent(this, objPoint, objEditable);
	}
	
	/** 
	 * @see com.solvalio.pdf.annotations.WidgetSignature#fieldValueChanged()
	 */
	@Override
	public void fieldValueChanged() {
		// The cached appearance is dropped so that revalidate builds a new one.
		appearance = null;
		
		revalidate();
	}

	/**
	 * Rebuilds the appearance of the widget while the field has not been signed.
	 */
	@Override
	public void revalidate() {
		// A signed field keeps its existing appearance. Only an unsigned field has its appearance
		// rebuilt here, and any exception below is passed on to the caller.
		boolean bSigned = ((SignatureField) getField()).hasBeenSigned();
		if (!bSigned) {
			try {
				RotatedBounds bounds = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getRectangle());
				// The x and y of the rotated bounds are used as the form's width and height.
				// writeAppearance builds its BBox from the same two values, so the drawing and the
				// box always agree.
				Vector<PDFOperator> ops = createAppearanceOps(Math.abs(bounds.size.getX()), Math.abs(bounds.size.getY()));
				if (annotationDictionary != null) {
					writeAppearance(annotationDictionary, PDFSettings.getInstance().getResources(), ops);
				}
				applyAppearance(ops);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * @param width
	 * @param height
	 * @return
	 * @throws PDFException
	 */
	private Vector<PDFOperator> createAppearanceOps(double width, double height) throws PDFException {
		Vector<PDFOperator> ops = new Vector<PDFOperator>();

		// Draw background
		if (getBackground() != null) {
			// AWT color components 0..255 are scaled to the PDF range 0..1. For example, 128
			// becomes about 0.502.
			float[] fBackColor = { getBackground().getRed() / 255f, getBackground().getGreen() / 255f, getBackground().getBlue() / 255f };
			ops.add(new FillColorOperator(fBackColor, null, false));
			GeneralPath gp = new GeneralPath(new Rectangle2D.Double(0, 0, width, height));
			ops.add(new PathPaintOperator(gp, "f", null));
		}

		// Draw border
		if (getBorderWidth() > 0) {
			// Draw 3D border if using beveled/inset style
			if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {
				boolean bBeveled = (getBorderStyle() == 'B');
				// Set colors for 3D border
				Color bTopLeftColor = bBeveled ? Color.white : Color.gray;
				float[] bTopLeftColorVector = { bTopLeftColor.getRed() / 255f, bTopLeftColor.getGreen() / 255f, bTopLeftColor.getBlue() / 255f };

				// A beveled border with no background color falls back to the same light gray as
				// the inset style.
				Color bBottomRightColor = bBeveled && getBackground() != null ? getBackground().darker() : Color.gray.brighter();
				float[] bBottomRightColorVector = { bBottomRightColor.getRed() / 255f, bBottomRightColor.getGreen() / 255f, bBottomRightColor.getBlue() / 255f };

				// Create path for top and left sides
				GeneralPath gpBottomRight = new GeneralPath();
				// PDF space has y growing upward, so this band runs along the left edge (x = bw)
				// and the top edge (y = height - bw) and is filled with the top-left color. Its
				// outer edge is inset by one border width and its inner edge by two. For example,
				// 100x50 with bw 1 gives outer corners (1,1), (1,49), (99,49) and inner corners
				// (98,48), (2,48), (2,2).
				gpBottomRight.moveTo((float) getBorderWidth(), (float) getBorderWidth());
				gpBottomRight.lineTo((float) getBorderWidth(), (float) (height - getBorderWidth()));
				gpBottomRight.lineTo((float) (width - getBorderWidth()), (float) (height - getBorderWidth()));
				gpBottomRight.lineTo((float) (width - (getBorderWidth() * 2)), (float) (height - (getBorderWidth() * 2)));
				gpBottomRight.lineTo((float) getBorderWidth() * 2, (float) (height - (getBorderWidth() * 2)));
				gpBottomRight.lineTo((float) getBorderWidth() * 2, (float) getBorderWidth() * 2);
				gpBottomRight.closePath();

				// Create path for bottom and right sides
				GeneralPath gpTopLeft = new GeneralPath();
				// This is the opposite band, along the right edge (x = width - bw) and the bottom
				// edge (y = bw), filled with the bottom-right color.
				gpTopLeft.moveTo((float) (width - getBorderWidth()), (float) (height - getBorderWidth()));
				gpTopLeft.lineTo((float) (width - getBorderWidth()), (float) getBorderWidth());
				gpTopLeft.lineTo((float) getBorderWidth(), (float) getBorderWidth());
				gpTopLeft.lineTo((float) getBorderWidth() * 2, (float) getBorderWidth() * 2);
				gpTopLeft.lineTo((float) (width - (getBorderWidth() * 2)), (float) getBorderWidth() * 2);
				gpTopLeft.lineTo((float) (width - (getBorderWidth() * 2)), (float) (height - (getBorderWidth() * 2)));
				gpTopLeft.closePath();

				// Draw the top left side
				ops.add(new FillColorOperator(bTopLeftColorVector, null, false));
				ops.add(new PathPaintOperator(gpBottomRight, "f", null));

				// Draw the bottom right side
				ops.add(new FillColorOperator(bBottomRightColorVector, null, false));
				ops.add(new PathPaintOperator(gpTopLeft, "f", null));
			}

			// if we have a border color, paint it now
			if (getBorderColor() != null) {
				// Set color for border
				float[] bBorderColor = { getBorderColor().getRed() / 255f, getBorderColor().getGreen() / 255f, getBorderColor().getBlue() / 255f };
				ops.add(new FillColorOperator(bBorderColor, null, true));

				// set border width
				if (getBorderWidth() != 1) {
					ops.add(new LineWidthOperator((float) getBorderWidth()));
				}

				// if dashed, set
				if (getBorderStyle() == 'D') {
					// use a default dash pattern if none is set
					if (getDashPattern() == null) {
						// A single dash value means equal on and off lengths, here 3 on and 3 off.
						// The default is stored with setDashPattern, so later rebuilds reuse it.
						float[] fDash = new float[1];
						fDash[0] = 3;
						setDashPattern(fDash);
					}
					ops.add(new DashOperator(getDashPattern(), 0));
				}

				// draw the border outline, or only a bottom line for underline style
				GeneralPath gp = null;
				if (getBorderStyle() == 'U') {
					// For the underline style the line sits half a border width above the bottom,
					// so with bw 2 the line at y = 1 covers 0 to 2.
					gp = new GeneralPath(new Line2D.Double(0, getBorderWidth() / 2, width, getBorderWidth() / 2));
				} else {
					// The outline is inset by half the border width so the stroke stays inside the
					// box. With width 100 and bw 2, the rectangle runs from x = 1 to x = 99 and
					// the stroke covers 0 to 100.
					gp = new GeneralPath(new Rectangle2D.Double(getBorderWidth() / 2, getBorderWidth() / 2, width - getBorderWidth(), height - getBorderWidth()));
				}

				ops.add(new PathPaintOperator(gp, "s", null));
				
			}
		}
		
		return ops;
	}


	/**
	 * Renders the annotation using the passed graphics context
	 * 
	 * @param g2D
	 *            Graphics context
	 */
	@Override
	public void paint(Graphics2D g2D) {
		Shape sClip = g2D.getClip();
		
		// The width and height are rounded up so a fractional size is not cut off, for example
		// 20.3 becomes 21. The previous clip is restored afterwards so later painting is not
		// confined to this widget.
		g2D.clipRect(0, 0, (int) Math.ceil((double) bounds.width), (int) Math.ceil((double) bounds.height));

		if (getComponentView() != null) {
			super.paint(g2D);
		}

		g2D.setClip(sClip);
	}

	/**
	 * Set the zoom
	 * 
	 * @param zoom
	 *            Zoom factor
	 */
	@Override
	public void setZoom(double zoom) {
		super.setZoom(zoom);

		if (bounds != null && bounds.getX() == 0 && bounds.getY() == 0 && bounds.getWidth() == 0 && bounds.getHeight() == 0) {
			annotationDictionary.put("Rect", ShapeUtils.toPDFArray(bounds));
		}
	}

	/**
	 * @param ops
	 */
	private void applyAppearance(Vector<PDFOperator> ops) {
		ComponentView compView = getComponentView();

		if (compView != null) {
			ViewerData data = (ViewerData) compView.getData();
			Vector<PDFOperator> vImageOps = data.getAppearanceOps();
			if (vImageOps == null) {
				vImageOps = new Vector<PDFOperator>();
				data.setAppearanceOps(vImageOps);
			}
			// The viewer's op list is cleared and refilled in place, so anything holding that list
			// sees the new ops.
			vImageOps.clear();
			ColorUtil.insertAll(vImageOps, ops, 0);
		} else {
			WidgetAppearance appear = null;
			try {
				// The redraw flag is cleared only when the appearance was created. If an exception
				// is thrown, the flag keeps its previous value.
				appear = WidgetAppearance.create(getStreamDict(), getResourcesDict(), null);
				setAppearanceStream(appear);
				setNeedsRedraw(false);
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * @param dAnnot
	 * @throws PDFException
	 */
	private void writeAppearance(PdfDictionary dAnnot, PdfDictionary dResources, Vector<PDFOperator> ops) throws PDFException {
		if (dAnnot == null) {
			return; // nothing to do
		}

		clearAppearance();

		// If annotation dictionary has no AP property, create it now
		PdfDictionary dAP = (PdfDictionary) dAnnot.get("AP");
		// An existing AP dictionary is reused so its other entries stay. Only N is replaced at the
		// end.
		if (dAP == null) {
			dAP = new PdfDictionary();
			dAnnot.put("AP", dAP);
		}

		// Create the new appearance form dictionary. Begin by building the
		// PDF content stream that draws the appearance, from the content stream
		// operators.
		ContentStream cs = new ContentStream();
		for (int i = 0; i < ops.size(); i++) {
			ops.get(i).write(cs);
		}

		RotatedBounds bounds = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getRectangle());

		// Create the form XObject and call it N. Store stream as N property
		// of AP
		FormXObject form = new FormXObject();

		// Bounding box of the form
		PdfArray bbox = new PdfArray();
		bbox.add(new KerningOperator(0.0));
		bbox.add(new KerningOperator(0.0));
		bbox.add(new KerningOperator(Math.abs(bounds.size.getX())));
		bbox.add(new KerningOperator(Math.abs(bounds.size.getY())));
		form.put("BBox", bbox);

		// Add a matrix if there is rotation
		if (getRotation() != 0) {
			PdfArray array = new PdfArray();
			array.add(new KerningOperator(bounds.transform.getScaleX()));
			array.add(new KerningOperator(bounds.transform.getShearY()));
			array.add(new KerningOperator(bounds.transform.getShearX()));
			array.add(new KerningOperator(bounds.transform.getScaleY()));
			array.add(new KerningOperator(bounds.transform.getTranslateX()));
			array.add(new KerningOperator(bounds.transform.getTranslateY()));
			form.put("Matrix", array);
		}

		// Resources for XObject.
		if (dResources != null) {
			form.put("Resources", dResources.getResources());
		} else {
			// With no shared resources, a minimal Type1 font resource with WinAnsiEncoding is
			// built. It is keyed by the same name that its Name entry holds.
			PdfDictionary fontDict = new PdfDictionary();
			fontDict.put("Type", new PdfName("Font"));
			fontDict.put("Subtype", new PdfName("Type1"));
			fontDict.put("Name", new PdfName(getFontResource().getName()));
			fontDict.put("BaseFont", new PdfName(getFontInfo().getFontName()));
			fontDict.put("Encoding", new PdfName("WinAnsiEncoding"));

			PdfDictionary fontsDict = new PdfDictionary();
			fontsDict.set(getFontResource().getName(), fontDict);

			PdfDictionary resourcesDict = new PdfDictionary();
			resourcesDict.put("Font", fontsDict);

			form.put("Resources", resourcesDict);
		}

		// Now set the content stream
		form.setContent(cs.getContent());

		// Write N as appearance stream normal dictionary property
		dAP.set("N", form);
	}

	/**
	 * Returns the localized display name of this widget.
	 */
	@Override
	public String getDisplayName() {
		return Messages.bundle.getString("Signature");
	}

	/**
	 * Returns the annotation properties, marked with the signature type.
	 */
	@Override
	public PropertyMap getAnnotationProperties() throws PDFException {
		PropertyMap properties = super.getAnnotationProperties();
		properties.put("type", "signature");
		return properties;
	}

}
