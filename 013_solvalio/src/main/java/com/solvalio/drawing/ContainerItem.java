package com.solvalio.drawing;

import com.solvalio.word.WordException;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the items of a container, mapping the container's inner bounds onto its outer bounds
 *
 */
public class ContainerItem implements LayoutItem {
	private List<LayoutItem> items = new ArrayList<>();

	private ContainerSource container;

	public ContainerItem(ContainerSource container) {
		this.container = container;
		// The items are copied once, so later changes to the source's list are not seen.
		List<? extends LayoutItem> containerItems = container.getItems();
		items.addAll(containerItems);
	}

	@Override
	public Element2 buildElement(RenderContext context) throws WordException {

		Rectangle2D outerBounds = getBounds();
		if (outerBounds == null) {
			// The null check on outerBounds below always passes, because outerBounds is set here.
			outerBounds =  context.getClipBounds();
		}

		Point2D outerPoint = new Point2D.Double(outerBounds.getX(), outerBounds.getY());
		float newOuterWidth = (float) outerBounds.getWidth();
		float newOuterHeight  = (float) outerBounds.getHeight();

		AffineTransform at2 = context.getTransform();
		// outerPoint becomes the container's top-left in the current transform's space. Child
		// offsets are measured from it.
		at2.transform(outerPoint, outerPoint);

		// world size is the drawing size times the current scaling factor
		newOuterWidth = (float) (newOuterWidth * at2.getScaleX());
		newOuterHeight = (float) (newOuterHeight * at2.getScaleY());
			
		Rectangle2D innerBounds = getInnerBounds(); 
		// Example: outer 200 by 100 over inner 1000 by 500 gives a scale of 0.2 each way. An inner
		// point (500, 250) lands 100 right and 50 down from the outer origin.
		float scalingWidth = (float) (outerBounds.getWidth() / innerBounds.getWidth());
		float scalingHeight= (float) (outerBounds.getHeight() / innerBounds.getHeight());

		// maps the inner coordinate space onto the outer bounds
		AffineTransform afin = new AffineTransform();
		afin.translate(outerBounds.getX(), outerBounds.getY());
		afin.scale(scalingWidth, scalingHeight);
		afin.translate(-innerBounds.getX(), -innerBounds.getY());
		// Paired with restoreState below, so items are built under the container's mapping.
		context.setTransform(afin);

		ElementGroup el = new ElementGroup(newOuterWidth, newOuterHeight);

		// Read after setTransform, so child origins use the transform the context reports once the
		// container mapping is set.
		AffineTransform at = context.getTransform(); 

		for (LayoutItem item : items) {
			// An item whose getBounds is null keeps its default offset, because there is no x
			// and y to read.
			Element2 child = item.buildElement(context);

			
			el.addElement(child);
	
			// position the child relative to the container's origin
			Rectangle2D dawBounds = item.getBounds();
			if (dawBounds == null) {
				continue;
			}
			
			Point2D chPt = new Point2D.Double(dawBounds.getX(), dawBounds.getY());
			at.transform(chPt, chPt);
			
			child.setOffsetX((float) (chPt.getX() - outerPoint.getX()));
			child.setOffsetY((float) (chPt.getY() - outerPoint.getY()));

		}

		if (null != outerBounds) {
			context.restoreState();
		}

		Element2 result = el;

		// The flips wrap the whole group, mirroring it across the scaled outer width and height.
		if (isMirrorX()) {
			result = new HorizontalFlip(result);
		}

		if (isMirrorY()) {
			result = new VerticalFlip(result);
		}

		return result;
	}

	private boolean isMirrorY() {
		return container.isMirrorY();
	}

	private boolean isMirrorX() {
		return container.isMirrorX();
	}

	@Override
	public Rectangle2D getBounds() {
		return container.getBounds();
	}

	private Rectangle2D getInnerBounds() {
		return container.getInnerBounds();
	}
}
