/*
 * Converts the fill and stroke colors of paint operations into the target color space. Plain
 * colors go through CIE XYZ, and colored tiling pattern fills have their own content rewritten.
 * For a tiling pattern, the pattern's operations are parsed, each parsed operation is visited by a
 * ColorRemapVisitor that shares the images map, and the result is written back into the pattern.
 * Each converted color is renamed to the resource name returned when the target reference is
 * registered in the request's resources. The request is changed in place and returned as a
 * one-element list.
 */
package com.solvalio.colorconv;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.core.content.ContentItem;
import com.solvalio.core.content.ContentOperation;
import com.solvalio.core.content.PaintOperation;
import com.solvalio.core.content.handler.OperationHandler;
import com.solvalio.core.content.ops.ContentWriter;
import com.solvalio.core.content.ops.OperationParser;
import com.solvalio.core.content.remap.ColorRemapVisitor;
import com.solvalio.colorspace.PatternColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.graphics.colorspace.ShadingPatternColorSpace;
import com.solvalio.graphics.colorspace.UncoloredPatternColorSpace;
import com.solvalio.graphics.paint.Pattern;
import com.solvalio.graphics.paint.ShadingPattern;
import com.solvalio.graphics.paint.TilingPattern;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.PdfPageSource;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.model.resources.ResourceResolver;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.rendering.PdfPaint;
import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.pdf.rendering.ops.state.PdfColor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ColorOperatorRewriter implements OperationHandler<PaintOperation> {
	
	private PdfColorSpace colorSpace;
	private ResourceResolver objects;
	/**
	 * Indirect reference to the target color space object; it is registered into the request's
	 * resources at each color replacement.
	 */
	private PdfContentStream colorSpaceRef;
	/**
	 * Map keyed by image stream, shared with the other handlers and handed to ColorRemapVisitor
	 * for pattern content.
	 */
	private Map<PdfContentStream, PdfPageSource> images;
	private PdfDocumentReader document;

	public ColorOperatorRewriter(PdfColorSpace colorSpace, ResourceResolver objects, PdfContentStream iccColorSpace,
			Map<PdfContentStream, PdfPageSource> images, PdfDocumentReader document) {
		this.colorSpace = colorSpace;
		this.objects = objects;
		this.colorSpaceRef = iccColorSpace;
		this.images = images;
		this.document = document;
	}

	@Override
	public List<ContentOperation> handle(PaintOperation request) throws PDFException {
		PageResources res = request.getResources();

		if (request.hasFillColor()) {
			PdfColor nex = request.getFillColor();
			// Only colored patterns take this branch; an uncolored pattern color, like any
			// non-pattern color, falls to the else branch and has its components converted
			// directly.
			if(!(nex.colorSpace instanceof UncoloredPatternColorSpace) && nex.colorSpace instanceof PatternColorSpace){
				PdfPaint fillStyle = request.getFillPaint();
				if (fillStyle instanceof Pattern) {
					Pattern aFill = (Pattern) fillStyle;
					if(aFill instanceof TilingPattern){
						TilingPattern aPat = (TilingPattern) aFill;

						List operations = aPat.getOperations();

						// Pattern content is parsed against the pattern's own BBox and resources,
						// not the page's.
						List opRewriters = new OperationParser(aPat.getBBox(), aPat.getResources(), objects).parse(operations);

						ColorRemapVisitor remap = new ColorRemapVisitor(colorSpace, colorSpaceRef, aPat.getResources(), images, objects, document);
						// Only ContentOperation entries are remapped; other parsed items are
						// written back unchanged.
						for (ContentItem rw : (List<ContentItem>) opRewriters) {
							if (rw instanceof ContentOperation) {
								ContentOperation r = (ContentOperation) rw;
								r.accept(remap);
							}
						}
						
						// write the remapped operations back into the pattern
						GraphicsState ctxt = new GraphicsState();
						// The writer gets a fresh state bounded by the pattern BBox, the same
						// bounds used for parsing.
						ctxt.cropBox = aPat.getBBox();
						
						ContentWriter writer = new ContentWriter(opRewriters, ctxt);
						List rewritten = writer.write();
						
						// The pattern's operation list is cleared and refilled rather than
						// replaced, so holders of that list see the rewritten content; update()
						// follows the change.
						List ops = aPat.getOperations();
						ops.clear();
						ops.addAll(rewritten);
						aPat.update();
					}else if(nex.colorSpace instanceof ShadingPatternColorSpace && fillStyle instanceof ShadingPattern){
						ShadingPattern shade = (ShadingPattern) fillStyle;
						
					}
				}
			}else{
				float[] src = request.getFillComponents();
				// Source space to CIE XYZ to target space, so the array length changes from the
				// source's component count to the target's, e.g. one gray value in and four values
				// out for a four-component target.
				float[] d = nex.colorSpace.toCIEXYZ(src);
				float[] md = colorSpace.getColorSpace().fromCIEXYZ(d);

				// The returned name is the key under which the target reference sits in these
				// resources, and it becomes the color's name.
				String name = res.registerColorSpace(colorSpaceRef);
				request.setFillColor(new PdfColor(colorSpace, new PdfName(name)), md);
			}
		}

		if (request.hasStrokeColor()) {
			PdfColor nex = request.getStrokeColor();
			// Stroke colors in any pattern space, colored or uncolored, are left unchanged.
			if (!(nex.colorSpace instanceof PatternColorSpace)) {
				float[] src = request.getStrokeComponents();
				float[] d = nex.colorSpace.toCIEXYZ(src);
				float[] md = colorSpace.getColorSpace().fromCIEXYZ(d);

				String name = res.registerColorSpace(colorSpaceRef);
				request.setStrokeColor(new PdfColor(colorSpace, new PdfName(name)), md);
			}

		}

		return Collections.<ContentOperation>singletonList(request);
	}
}
