package com.solvalio.pdfViewer.attachments;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.core.RectangleConverter;
import com.solvalio.pdf.core.ValueReader;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.render.ContentBuilder;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible for converting a PDF form object into a RenderGroup
 * 
 */
public class FormBuilder {
	
	/**
	 * Cache of built forms, checked before a form is built
	 */
	private Hashtable cache = new Hashtable();
	
	private static final String MATRIX_KEY ="Matrix";
	private static final String BBOX_KEY ="BBox";	
	
	/**
	 * Create a RenderGroup from the PDF form object
	 * 
	 * @param form
	 * 		the PDF form object that we are building from
	 * @param viewerContext
	 * 		the viewer context
	 * @param currentGraphicsState
	 * 		the graphics state from the calling renderer, used as the starting state for the form
	 * @param parentResources
	 * 		the renderer's parent resources - This will be combined with the resources of the form XObject
	 * 		
	 * @return
	 * 		a RenderGroup object representing the rendered content of this XForm
	 * @throws PDFException
	 */
	public RenderGroup createForm (PdfStream form, ViewerContext viewerContext, GraphicsState currentGraphicsState,
			ParentResources parentResources) throws PDFException {
		
		// Check cache for this form - return the existing group if one is found
		RenderGroup rg = (RenderGroup) cache.get(form);
		if (rg != null) {
			return rg;
		}
		
		// set up the transform for the appearance.  The transform is also applied
		// to the bounding box to determine the transformed bounds.
		
		AffineTransform at = new AffineTransform();
		
		if (form.get(MATRIX_KEY) != null) {
			PdfArray matrixArray = (PdfArray) form.get(MATRIX_KEY);
			// PDF matrix order [a b c d e f] matches this constructor's argument order (m00, m10,
			// m01, m11, m02, m12). Without a matrix entry, the identity transform above is used.
			at = new AffineTransform(ValueReader.toDouble(matrixArray.get(0)), ValueReader.toDouble(matrixArray.get(1)),
					ValueReader.toDouble(matrixArray.get(2)),ValueReader.toDouble(matrixArray.get(3)),ValueReader.toDouble(matrixArray.get(4)), ValueReader.toDouble(matrixArray.get(5)));
		}
		
		// Combine the parent resources with the form's own resources
		ParentResources emptyResources = new ParentResources(parentResources, (PdfDictionary) form.get("Resources"));

		Rectangle2D.Double bbox = RectangleConverter.toRectangle((PdfArray) form.get(BBOX_KEY));
		// These are the axis-aligned bounds of the mapped box. For example, box [0 0 100 50] under
		// [0 1 -1 0 0 0] becomes x -50..0, y 0..100.
		Rectangle2D transformedBBox = at.createTransformedShape(bbox).getBounds2D();
		
		// initialise with the graphics state from which we are building, then apply the form matrix.
		// If there is no current state, then back off to the default graphics state.
		GraphicsState graphicsState = null;
		if (currentGraphicsState != null) {
			// The state is cloned so that applying the form matrix does not change the caller's
			// graphics state.
			graphicsState = (GraphicsState) currentGraphicsState.clone();
		} else {
			graphicsState = new GraphicsState();
		}
		// The form matrix is applied before building, so the form content is drawn in form space
		// on top of the inherited state.
		graphicsState.applyTransform(at);
		
		Vector streamInfo = new Vector();
		streamInfo.addElement(form);
		ContentBuilder builder = new ContentBuilder(emptyResources, viewerContext);
		builder.build(streamInfo, graphicsState);
		
		OptionalContent ocs=null;
		PdfDictionary OC=(PdfDictionary)form.get("OC");
		// When the form has no "OC" entry, the optional content state stays null.
		if (OC!=null)
			ocs= new OptionalContent(OC, viewerContext.getOptionalContentProperties());
		
		boolean isTransparencyGroup = false;
		boolean isIsolated = false;
		
		PdfDictionary group = (PdfDictionary) form.get("Group");
		// Any Group dictionary marks the form as a transparency group. The group's subtype is not
		// checked.
		if (group != null) {
			isTransparencyGroup = true;
			
			// The isolated flag defaults to false when the group has no "I" entry.
			isIsolated = ValueReader.toBoolean(group.get("I"), false);
		}
		
		rg = new RenderGroup(builder.getResult(), bbox, transformedBBox, ocs, at, isTransparencyGroup, isIsolated);
		
		return rg;
	}
}
