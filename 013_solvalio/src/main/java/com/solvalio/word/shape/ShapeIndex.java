/*
 * Holds the document's top-level shapes and its pictures, both read once at construction, and
 * answers lookups by shape id and by picture index.
 */
package com.solvalio.word.shape;

import com.solvalio.k.lists.WordDocument;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Picture;

import java.util.List;

public class ShapeIndex {
	private List<ShapeNode> shapes;
	private List<Picture> pictures;

	public ShapeIndex(HWPFDocument doc, WordDocument context){
		shapes = ShapeReader.readShapes(doc, context);
		pictures = ShapeReader.readPictures(doc);
	}

	/**
	 * Depth-first search: each node is tested before its group's children, so the first match in
	 * document order wins; the result is null when no shape has the id.
	 */
	private ShapeNode findShape(int id, List<? extends ShapeNode> scope) {
		for (ShapeNode node : scope) {
			if (node.getShapeId() == id)
				return node;

			if (node instanceof ShapeGroup) {
				ShapeGroup group = (ShapeGroup) node;

				ShapeNode foundInChild = findShape(id, group.getChildren());
				if (foundInChild != null)
					return foundInChild;
			}
		}

		return null;
	}

	public ShapeNode getShape(int id) {
		return findShape(id, shapes);
	}

	public Picture getPicture(int id) {
		// Out-of-range indexes, negative or too large, return the last picture: with three
		// pictures, 5 returns index 2. An empty list gives null.
		if (id < 0 || id >= pictures.size()) {
			if (!pictures.isEmpty()) {
				return pictures.get(pictures.size() - 1);
			} else {
				return null;
			}
		}
		
		return pictures.get(id);
	}
}
