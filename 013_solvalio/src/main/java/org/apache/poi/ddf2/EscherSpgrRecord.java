/*
 * Passes the four bounds of a group's coordinate rectangle through from the wrapped record
 * unchanged; the casts rely on wrap building this class only around an EscherSpgrRecord.
 */
package org.apache.poi.ddf2;

/**
 * The coordinate rectangle of a shape group.
 */
public class EscherSpgrRecord extends EscherRecord {

	protected EscherSpgrRecord(org.apache.poi.ddf.EscherSpgrRecord record) {
		super(record);
	}

	public int getRectX1() {
		return ((org.apache.poi.ddf.EscherSpgrRecord) record).getRectX1();
	}

	public int getRectY1() {
		return ((org.apache.poi.ddf.EscherSpgrRecord) record).getRectY1();
	}

	public int getRectX2() {
		return ((org.apache.poi.ddf.EscherSpgrRecord) record).getRectX2();
	}

	public int getRectY2() {
		return ((org.apache.poi.ddf.EscherSpgrRecord) record).getRectY2();
	}
}
