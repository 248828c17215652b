/*
 * Builds a tree of layout items from a drawing group. The constructor copies the group's outer
 * rectangle and its child coordinate rectangle from the layout. It then converts each child:
 * pictures become PictureShape leaves, nested groups become ShapeGroup containers, and other
 * shapes become ShapeDrawable leaves. Children of any other type are dropped. The group reports no
 * mirroring on either axis.
 */
package com.solvalio.docx.runs;

import com.solvalio.docx.parts.Background;
import com.solvalio.drawing.ContainerItem;
import com.solvalio.drawing.ContainerSource;
import com.solvalio.drawing.LayoutItem;
import com.solvalio.drawing.PlaceableItem;
import com.solvalio.graphics.shapes.ChildBounds;
import com.solvalio.graphics.shapes.DrawingElement;
import com.solvalio.graphics.shapes.GroupElement;
import com.solvalio.graphics.shapes.GroupLayout;
import com.solvalio.graphics.shapes.PictureElement;
import com.solvalio.graphics.shapes.ShapeBounds;
import com.solvalio.graphics.shapes.ShapeElement;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ShapeGroup implements ContainerSource {
	/**
	 * Comes from the layout's child bounds and is returned as the inner bounds. It is null when
	 * the layout or its child bounds are absent.
	 */
	private Rectangle2D clipRect;
	private List<LayoutItem> children;
	/**
	 * Comes from the layout's own bounds and is null under the same conditions.
	 */
	private Rectangle2D boundsRect;

	public ShapeGroup(GroupElement iGroup, Background background) {
		children = new ArrayList<LayoutItem>();

		GroupLayout iLayout = iGroup.getLayout();
		if (iLayout != null) {
			ShapeBounds iOut = iLayout.getBounds();
			if (iOut != null)
				boundsRect = new Rectangle2D.Double(iOut.getX(), iOut.getY(), iOut.getWidth(), iOut.getHeight());
			ChildBounds iClipping = iLayout.getChildBounds();
			if (iClipping != null)
				clipRect = new Rectangle2D.Double(iClipping.getX(), iClipping.getY(), iClipping.getWidth(), iClipping.getHeight());
		}

		for (DrawingElement iShape : iGroup.getChildren()) {
			// The order of the type checks decides what an element matching several types becomes:
			// picture comes before group, and group before shape.
			if (iShape instanceof PictureElement) {
				PictureShape pSource = new PictureShape((PictureElement) iShape, background);
				PlaceableItem pItem = new PlaceableItem(pSource);
				children.add(pItem);
				continue;
			}

			if (iShape instanceof GroupElement) {
				// Nested groups are converted recursively, so the depth of the tree follows the
				// group nesting in the document.
				ShapeGroup gSource = new ShapeGroup((GroupElement) iShape, background);
				ContainerItem container = new ContainerItem(gSource);
				children.add(container);
				continue;
			}

			if (iShape instanceof ShapeElement) {
				ShapeDrawable sSource = new ShapeDrawable((ShapeElement) iShape, background);
				PlaceableItem pItem = new PlaceableItem(sSource);
				children.add(pItem);
			}
		}
	}

	@Override
	public List<? extends LayoutItem> getItems() {
		return children;
	}

	@Override
	public boolean isMirrorY() {
		return false;
	}

	@Override
	public boolean isMirrorX() {
		return false;
	}

	@Override
	public Rectangle2D getBounds() {
		return boundsRect;
	}
	
	@Override
	public Rectangle2D getInnerBounds() {
		return clipRect;
	}
}
