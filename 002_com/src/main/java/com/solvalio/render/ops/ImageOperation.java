package com.solvalio.render.ops;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.context.GraphicsState;
import com.solvalio.render.image.PdfImage;

import java.awt.geom.AffineTransform;

/**
 * Do on an image XObject, or an inline image: the image fills the unit square of user space under
 * the transform current when it was read.
 */
public class ImageOperation extends Operation {

	private PdfImage image;
	private AffineTransform transform;
	private OptionalContent optionalContent;

	public ImageOperation(PdfImage image, GraphicsState state, OptionalContent optionalContent) {
		this.image = image;
		this.transform = new AffineTransform(state.getTransform());
		this.optionalContent = optionalContent;
	}

	@Override
	public void render(RenderContext canvas) {
		if (image == null || isHidden(optionalContent)) {
			return;
		}
		image.draw(canvas, transform);
	}
}
