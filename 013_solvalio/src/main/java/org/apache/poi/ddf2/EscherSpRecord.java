package org.apache.poi.ddf2;

/**
 * A shape record: the shape type in the instance, the shape id and the flags.
 */
public class EscherSpRecord extends EscherRecord {

	protected EscherSpRecord(org.apache.poi.ddf.EscherSpRecord record) {
		super(record);
	}

	public int getShapeId() {
		return ((org.apache.poi.ddf.EscherSpRecord) record).getShapeId();
	}

	public int getFlags() {
		return ((org.apache.poi.ddf.EscherSpRecord) record).getFlags();
	}
}
