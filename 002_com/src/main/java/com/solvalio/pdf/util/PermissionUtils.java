package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.render.RenderContext;

/**
 * Permission checks made before content is drawn.
 */
public class PermissionUtils {

	/**
	 * Drawing for display needs no permission once the document is open. The render context
	 * carries no document permissions, so nothing is refused here.
	 */
	public static void checkRender(RenderContext g) throws PDFPermissionException {
	}
}
