package org.apache.poi.ddf2;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.HWPFProperties;
import org.apache.poi.hwpf.usermodel.Picture;

/**
 * The OfficeArt records of a Word document (the drawing group and the drawings of the main
 * document and of the headers and footers), with lookups of shapes by shape id.
 */
public class DrawingGroup {
	private final HWPFDocument document;

	public DrawingGroup(HWPFDocument document) {
		this.document = document;
	}

	public List<EscherRecord> getEscherRecords() {
		return EscherRecord.wrap(document.getEscherRecordHolder().getEscherRecords());
	}

	/** The group whose own shape, its first child, has this id. */
	public ShapeGroupContainer findShapeGroupForSpId(short spid, List<EscherRecord> records) {
		for (EscherRecord record : records) {
			if (record instanceof ShapeGroupContainer) {
				EscherRecord first = ((ShapeGroupContainer) record).getChild(0);
				if (first instanceof ShapeContainer && hasShapeId((ShapeContainer) first, spid))
					return (ShapeGroupContainer) record;
			}
			ShapeGroupContainer found = findShapeGroupForSpId(spid, record.getChildRecords());
			if (found != null)
				return found;
		}
		return null;
	}

	public ShapeContainer findShapeContainerForSpId(short spid, List<EscherRecord> records) {
		for (EscherRecord record : records) {
			if (record instanceof ShapeContainer && hasShapeId((ShapeContainer) record, spid))
				return (ShapeContainer) record;
			ShapeContainer found = findShapeContainerForSpId(spid, record.getChildRecords());
			if (found != null)
				return found;
		}
		return null;
	}

	/** The property records of the shape with this id; empty when there is no such shape. */
	public List<EscherOptRecord> findPropertiesForRecordWithSpId(short spid, List<EscherRecord> records) {
		ShapeContainer shape = findShapeContainerForSpId(spid, records);
		return shape == null ? new ArrayList<EscherOptRecord>() : shape.getOpts();
	}

	public EscherSpRecord getShapeRecord(short spid, List<EscherRecord> records) {
		ShapeContainer shape = findShapeContainerForSpId(spid, records);
		return shape == null ? null : shape.getSpRecord();
	}

	/** The pictures of the blip store entries among the records, in record order. */
	public void searchForPictures(List<EscherRecord> records, List<Picture> pictures) {
		List<org.apache.poi.ddf.EscherRecord> read = new ArrayList<org.apache.poi.ddf.EscherRecord>();
		for (EscherRecord record : records)
			read.add(record.getRecord());
		HWPFProperties.searchForPictures(document, read, pictures);
	}

	private static boolean hasShapeId(ShapeContainer shape, short spid) {
		EscherSpRecord sp = shape.getSpRecord();
		return sp != null && sp.getShapeId() == spid;
	}
}
