package com.solvalio.pdf.annotation;

import com.solvalio.document.Destination;
import com.solvalio.core.document.FieldFactory;
import com.solvalio.core.document.IndirectRefTracker;
import com.solvalio.destinations.NamedDestinations;
import com.solvalio.core.viewer.ComponentHost;
import com.solvalio.core.viewer.GotoAction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Link;
import com.solvalio.pdf.annotation.component.ActionParser;
import com.solvalio.pdf.annotation.component.LinkComponent;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Link annotation with an optional border and the actions or destination it leads to.
 */
public class LinkAnnotation extends Annotation implements Link {
	private BasicStroke stroke;
	private Rectangle2D bounds;

	public LinkAnnotation(double DPI) {
		super(DPI);
		setColor(Color.black);
		setLineWidth(1.0);
	}

	@Override
	public Annotation copy() {
		LinkAnnotation aLinkAnnot = (LinkAnnotation) super.copy();
		return aLinkAnnot;
	}

	@Override
	public java.lang.String getSubtype() {
		return "Link"; //$NON-NLS-1$
	}

	@Override
	public JComponent createComponent(Point2D inLocation, ComponentHost inHost) {
		return new LinkComponent(this, inLocation, inHost);
	}

	/**
	 * A border width of zero or below means no border. Otherwise the drawn rectangle starts half a
	 * stroke in, so a centred stroke stays inside. Width 2 starts it at 1,1.
	 */
	@Override
	public void update() {
		if (borderWidth > 0) {
			stroke = new BasicStroke((float) borderWidth);
			bounds = new Rectangle2D.Double(borderWidth / 2, borderWidth / 2, rectangle.getWidth() - borderWidth / 2,
					rectangle.getHeight() - borderWidth / 2);
		} else {
			stroke = null;
			bounds = null;
		}
	}

	@Override
	public void draw(Graphics inG) {
		if (stroke != null) {
			Graphics2D g2d = (Graphics2D) inG;

			g2d.setColor(getColor());
			g2d.setStroke(stroke);
			g2d.draw(bounds);
		}
	}

	/**
	 * An A action takes precedence over Dest, and Dest is used only when it resolves to a named
	 * destination. An empty action list or unresolved Dest leaves actions as they were.
	 */
	@Override
	protected void parseFields(PdfDictionary inAnnotDic, IndirectRefTracker inPIndRefTracker,
			FieldFactory inFieldFactory, NamedDestinations inNamedDestinations, double inBaseDPI)
			throws PDFException {
		// get the destination and actions if any
		PdfObject aDestObj = inAnnotDic.get("Dest"); //$NON-NLS-1$
		PdfDictionary anActionDic = (PdfDictionary) inAnnotDic.get("A"); //$NON-NLS-1$

		if (anActionDic != null) {// Handle action first
			Vector anActionList = new Vector();

			ActionParser.parseActions(anActionDic, anActionList, inNamedDestinations,
					inPIndRefTracker.getDocument());

			if (anActionList.size() > 0) {
				actions = new ActionList(anActionList, false);
			}
		} else if (aDestObj != null) {// Destination second
			Destination aNamedDest = inNamedDestinations.resolveDest(aDestObj);

			if (aNamedDest != null) {// Use named destination from document
				// Create internal goto action
				Vector anActionList = new Vector();
				GotoAction aGotoAction = new GotoAction(aNamedDest.getPageIndex().intValue());
				ActionParser.setDestination(aGotoAction, aNamedDest.getViewParams());
				anActionList.add(aGotoAction);

				actions = new ActionList(anActionList, false);
			}
		}
	}

	@Override
	public void setThickness(double width) {
		super.setThickness(width);
	}

	@Override
	protected AnnotationDefaults.Entry getTypeKey() throws PDFException {
		return new AnnotationDefaults.Entry("link");
	}

	/**
	 * BS gets the width clamped at 0, and update rebuilds the stroke so drawing matches the new
	 * width.
	 */
	@Override
	public void setLineWidth(double width) {
		super.setLineWidth(width);
		if (annotDictionary != null) {
			annotDictionary.put("BS", BorderStyles.toDictionary(new BasicStroke((float) Math.max(0, borderWidth)))); //$NON-NLS-1$
		}
		update();
	}

	@Override
	public String getTypeName() {
		return com.solvalio.pdf.util.Messages.get("Link");
	}

}
