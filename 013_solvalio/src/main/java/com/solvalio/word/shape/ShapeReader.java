/*
 * Turns a Word document's OfficeArt records into shape nodes and collects its pictures. Each of
 * the two reads builds its own DrawingGroup and takes the Escher records from it again. Shapes are
 * gathered by walking the records recursively, and pictures keep the order in which the search
 * finds them.
 */
package com.solvalio.word.shape;

import com.solvalio.k.lists.WordDocument;
import org.apache.poi.ddf2.DgContainer;
import org.apache.poi.ddf2.DggContainer;
import org.apache.poi.ddf2.DrawingGroup;
import org.apache.poi.ddf2.EscherContainerRecord;
import org.apache.poi.ddf2.EscherRecord;
import org.apache.poi.ddf2.ShapeContainer;
import org.apache.poi.ddf2.ShapeGroupContainer;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.PicturesTable;
import org.apache.poi.hwpf.usermodel.Picture;
import com.solvalio.logging.Logger;
import com.solvalio.word.WordException;

import java.util.ArrayList;
import java.util.List;

public class ShapeReader {

	public static List<ShapeNode> readShapes(HWPFDocument doc, WordDocument context) {
		List<EscherRecord> shapeRecords;
		List<ShapeNode> shapes;

		/*
		 * Group shapes are across multiple top-level escher records. The following
		 * pulls in all EscherContainers from the Escher stream. Then we do a recursive
		 * descent of that structure, pulling out the shapes we can draw.
		 */
		shapeRecords = new DrawingGroup(doc).getEscherRecords();

		/*
		 * Construct shapes for the records we found.
		 */
		shapes = new ArrayList<ShapeNode>();
		collectShapes(shapeRecords, shapes, context);

		return shapes;
	}
	
	public static List<Picture> readPictures(HWPFDocument doc) {
		List<Picture> pictures = new ArrayList<Picture>();
		PicturesTable pTable = doc.getPicturesTable();
		
		// Pictures are appended in the order searchForPictures finds them, and
		// ShapeIndex.getPicture indexes into that order.
		new DrawingGroup(doc).searchForPictures(new DrawingGroup(doc).getEscherRecords(), pictures);
		
		return pictures;
	}

	/**
	 * Walks records in order: groups and single shapes are wrapped, drawing and drawing-group
	 * containers are searched recursively, and every other record is ignored.
	 */
	private static void collectShapes(List<EscherRecord> escherRecords, List<ShapeNode> shapes, WordDocument context) {
		for (int i = 0, len = escherRecords.size(); i < len; i++) {
			EscherRecord rec = escherRecords.get(i);
			if (rec instanceof EscherContainerRecord) {
				if (rec instanceof ShapeGroupContainer) {
					try {
						shapes.add(createGroup((ShapeGroupContainer) rec, context));
					} catch (WordException e) {
						// A group that fails to parse is logged and left out, while the remaining
						// shapes still load.
						Logger.log("Could not parse OfficeArt Shape: " + rec); //$NON-NLS-1$
					}
				} else if (rec instanceof ShapeContainer) {
					shapes.add(createShape((ShapeContainer) rec, context));
				} else if (rec instanceof DgContainer || rec instanceof DggContainer) {
					collectShapes(rec.getChildRecords(), shapes, context);
				}
			}
		}
	}
	
	/**
	 * Throws when the group's records do not have the expected layout.
	 */
	public static ShapeGroup createGroup(ShapeGroupContainer grp, WordDocument context) throws WordException {
		return new GroupShape(grp, context);
	}
	
	public static ShapeNode createShape(ShapeContainer shapeContainer, WordDocument context){
		return new DrawableShape(shapeContainer, context);
	}
}
