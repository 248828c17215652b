/*
 * Models a link annotation that paints an optional rectangular border and, when read from a PDF,
 * turns a resolvable Dest entry into a go-to action. The border width goes from setLineWidth into
 * the superclass and into the BS entry of the dictionary. updateShape then rebuilds the stroke and
 * the inset rectangle that drawAppearance paints. finishRead also ends with updateShape, so a
 * loaded link draws its border at the size it was read with.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.document.Destination;
import com.solvalio.document.Destinations;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Link;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.annotation.component.LinkComponent;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.xml.XmlElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

public class LinkAnnotation extends Annotation implements Link {
	/**
	 * Null whenever the border width is 0 or less; drawAppearance checks only this field before
	 * drawing.
	 */
	private BasicStroke stroke;
	/**
	 * Border rectangle in the annotation's own coordinates, inset by half the border width; null
	 * together with stroke.
	 */
	private Rectangle2D bounds;

	public LinkAnnotation(double pageHeight) {
		this(pageHeight, null);
	}

	public LinkAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
		setColor(Color.black);
		// Goes through setLineWidth so the stroke and rectangle are built at once, and BS is
		// written when a dictionary already exists.
		setLineWidth(1.0);
	}

	@Override
	public Annotation copy() {
		return (LinkAnnotation) super.copy();
	}

	@Override
	public java.lang.String getSubtype() {
		return "Link"; //$NON-NLS-1$
	}

	@Override
	public JComponent createEditor(Point2D inLocation, EditorContext inHost) {
		return new LinkComponent(this, inLocation, inHost);
	}

	@Override
	public void updateShape() {
		if (borderWidth > 0) {
			stroke = new BasicStroke((float) borderWidth);
			// A stroke is centred on its path, so insetting by half the width keeps it inside the
			// bounds: width 2 on a 100x20 link gives the rectangle (1, 1, 98, 18).
			bounds = new Rectangle2D.Double(borderWidth / 2, borderWidth / 2, getBounds().getWidth() - borderWidth,
					getBounds().getHeight() - borderWidth);
		} else {
			stroke = null;
			bounds = null;
		}
	}

	@Override
	public void drawAppearance(Graphics2D inG) {
		if (stroke != null) {
			Graphics2D g2d = (Graphics2D) inG;

			g2d.setColor(getColor());
			g2d.setStroke(stroke);
			g2d.draw(bounds);
		}
	}

	/**
	 * An A action (read by Annotation) takes precedence over Dest, and Dest is used only when it
	 * resolves to a destination. An unresolved Dest leaves actions as they were.
	 */
	@Override
	protected void finishRead(PdfDictionary inAnnotDic, ParseContext inParseContext,
			Destinations inNamedDestinations, double inPageHeight)
			throws PDFException {
		// get the destination and actions if any
		PdfObject aDestObj = inAnnotDic.get("Dest"); //$NON-NLS-1$
		PdfDictionary anActionDic = (PdfDictionary) inAnnotDic.get("A"); //$NON-NLS-1$

		if (anActionDic == null && aDestObj != null) {// Destination second
			// A null result means the Dest did not resolve, and any actions already set are kept.
			Destination aNamedDest = inNamedDestinations.getDestination(aDestObj);

			if (aNamedDest != null) {// Use named destination from document
				// Create internal goto action
				Vector anActionList = new Vector();
				GoToAction aGotoAction = new GoToAction(aNamedDest.getPageIndex().intValue());
				// The page index alone only picks the page; applyDestinationSpec copies the rest
				// of the destination onto the action.
				ActionUtil.applyDestinationSpec(aGotoAction, aNamedDest);
				anActionList.add(aGotoAction);

				actions = new ActionList(anActionList, false);
			}
		}
		updateShape();
	}

	@Override
	public String getDisplayName() {
		return getTypeName();
	}

	/**
	 * Links are not written to XFDF.
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		return null;
	}

	public void setLineWidth(double width) {
		super.setBorderWidth(width);
		if (dictionary != null) {
			// Negative widths are written to BS as 0, because the value is clamped with Math.max
			// before the stroke is built.
			dictionary.put("BS", BorderStyles.toDictionary(new BasicStroke((float) Math.max(0, borderWidth)))); //$NON-NLS-1$
		}
		// A width of 0 or less removes the stroke here, which turns the border off in
		// drawAppearance.
		updateShape();
	}

	@Override
	public String getTypeName() {
		return com.solvalio.pdf.util.Messages.get("Link");
	}

}
