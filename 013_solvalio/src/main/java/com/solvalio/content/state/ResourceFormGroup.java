/*
 * Package-private page element for a resource content operation, updating its bounds during
 * construction.
 */
package com.solvalio.content.state;

import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.ops.ResourceContentOp;
import com.solvalio.pdf.render.ops.graphics.GraphicsContext;

import java.util.Vector;

class ResourceFormGroup extends PageElement {

	public ResourceFormGroup(ResourceContentOp op, GraphicsContext gc, FormHost parent, Vector<PaintOp> content, Vector<ContentObject> objects, ElementList list) {
		super(gc, parent, content, objects, op, list);
		updateBounds(true);
	}
}
