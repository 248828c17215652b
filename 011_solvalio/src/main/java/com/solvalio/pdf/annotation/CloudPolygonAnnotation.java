package com.solvalio.pdf.annotation;

import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.support.PdfMessages;

/**
 * A polygon with a cloudy border (intent PolygonCloud). The clouds come from its appearance
 * stream; without one it is drawn as its polygon.
 */
public class CloudPolygonAnnotation extends PolygonAnnotation {

	public CloudPolygonAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, "PolygonCloud", resourceContext);
	}

	/**
	 * A cloud with the given intent; null gives the plain cloud.
	 */
	public CloudPolygonAnnotation(double pageHeight, String intent, ResourceContext resourceContext) {
		super(pageHeight, intent != null ? intent : "PolygonCloud", resourceContext);
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("Cloud");
	}
}
