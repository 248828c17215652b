/*
 * Builds a tree of shapes from a group container. The group's own first record supplies its shape
 * options through the superclass and, through GroupBounds, the inner coordinate rectangle. Each
 * later record becomes a nested GroupShape or a DrawableShape. getItems and toElement hand the
 * tree to layout as a container with one item per child, and setContext pushes a new picture
 * source down to every descendant.
 */
package com.solvalio.word.shape;

import com.solvalio.k.lists.DocumentContent;
import com.solvalio.k.lists.WordDocument;
import com.solvalio.drawing.ContainerItem;
import com.solvalio.drawing.ContainerSource;
import com.solvalio.drawing.LayoutItem;
import org.apache.poi.ddf2.EscherRecord;
import org.apache.poi.ddf2.EscherSpRecord;
import org.apache.poi.ddf2.EscherSpgrRecord;
import org.apache.poi.ddf2.ShapeContainer;
import org.apache.poi.ddf2.ShapeGroupContainer;
import com.solvalio.word.WordException;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupShape extends DrawableShape implements ShapeGroup, ContainerSource {

	/**
	 * Direct children in record order; nested groups hold their own children.
	 */
	protected List<DrawableShape> children = new ArrayList<DrawableShape>();
	protected Rectangle2D.Float groupBounds;

	public GroupShape(ShapeGroupContainer shapeGroupContainer, WordDocument context) throws WordException {
		// The first child is taken as this group's own shape container; the loop below reads it
		// again to check its type and take the group rectangle.
		super((ShapeContainer)shapeGroupContainer.getChild(0), context);

		Iterator<EscherRecord> iter = shapeGroupContainer.getChildIterator();
		EscherRecord rec;

		/*
		 * First is always the ShapeContainer for the group as a whole, which holds the group rectangle
		 */
		if (!iter.hasNext())
			throw new WordException();
		rec = iter.next();
		if (!(rec instanceof ShapeContainer))
			throw new WordException();
		// GroupBounds throws WordException unless the container starts with a group record
		// followed by an sp record, so the whole group fails to build.
		groupBounds = new GroupBounds((ShapeContainer) rec).getBounds();

		/*
		 * Get subsequent records, which are groups or shapes
		 */
		while (iter.hasNext()){
			rec = iter.next();
			// Nested groups are built recursively and may throw; records of any other type are
			// skipped.
			if (rec instanceof ShapeGroupContainer)
				children.add(new GroupShape((ShapeGroupContainer) rec, context));
			else if (rec instanceof ShapeContainer)
				children.add(new DrawableShape((ShapeContainer) rec, context));
		}

	}

	@Override
	public List<? extends ShapeNode> getChildren() {
		return children;
	}

	@Override
	public boolean isMirrorY() {
		return flipV;
	}

	@Override
	public boolean isMirrorX() {
		return flipH;
	}

	@Override
	public Rectangle2D getInnerBounds() {
		return groupBounds;
	}

	/**
	 * Checks the layout of the group's shape container and keeps its group record for the
	 * rectangle.
	 */
	private static class GroupBounds {
		private EscherSpgrRecord spgrRecord;

		public GroupBounds(ShapeContainer shapeContainer) throws WordException {
			Iterator<EscherRecord> iter = shapeContainer.getChildIterator();
			EscherRecord rec;

			if (!iter.hasNext())
				throw new WordException();
			rec = iter.next();
			if (!(rec instanceof EscherSpgrRecord))
				throw new WordException();
			spgrRecord = (EscherSpgrRecord) rec;

			if (!iter.hasNext())
				throw new WordException();
			rec = iter.next();
			if (!(rec instanceof EscherSpRecord))
				throw new WordException();
		}

		public Rectangle2D.Float getBounds() {
			float x, y, w, h;

			/*
			 * Scale the group rectangle down by 20 (twips to points)
			 */
			x = spgrRecord.getRectX1()/20f;
			// Width and height come from the corner differences: X1 1440 and X2 2880 give x 72 and
			// width 72 points.
			w = spgrRecord.getRectX2()/20f - x;
			y = spgrRecord.getRectY1()/20f;
			h = spgrRecord.getRectY2()/20f - y;

			return new Rectangle2D.Float(x, y, w, h);
		}

	}

	@Override
	public List<? extends LayoutItem> getItems() {
		List<LayoutItem> elements = new ArrayList<LayoutItem>();
		for (DrawableShape item : children){
			elements.add(item.toElement());
		}

		return elements;
	}

	@Override
	public LayoutItem toElement() {
		// Groups are laid out as containers whose items come from getItems.
		return new ContainerItem(this);
	}

	@Override
	public void setContext(DocumentContent context) {
		// Children receive the new source first, then this group itself.
		for (DrawableShape child : children)
			child.setContext(context);
		
		super.setContext(context);
	}
}
