/*
 * Page element for a page content operation; bounds are updated as soon as the base is built.
 */
package com.solvalio.content.state;

import com.solvalio.pdf.render.ops.PageContentOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.ops.graphics.GraphicsContext;

import java.util.Vector;

public class PageFormGroup extends PageElement {

	public PageFormGroup(PageContentOp g, GraphicsContext gc, FormHost parent, Vector<PaintOp> content, Vector<ContentObject> objects, ElementList list) {
		super(gc, parent, content, objects, g, list);
		updateBounds(true);
	}
}
