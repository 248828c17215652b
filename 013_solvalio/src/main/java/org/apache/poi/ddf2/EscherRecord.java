package org.apache.poi.ddf2;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ddf.AbstractEscherOptRecord;

/**
 * An OfficeArt record of a Word drawing, over the record read by org.apache.poi.ddf. Containers
 * of shapes, shape groups and drawings have classes of their own, so they can be told apart by
 * type.
 */
public class EscherRecord {
	protected final org.apache.poi.ddf.EscherRecord record;

	protected EscherRecord(org.apache.poi.ddf.EscherRecord record) {
		this.record = record;
	}

	public static EscherRecord wrap(org.apache.poi.ddf.EscherRecord record) {
		switch (record.getRecordId() & 0xFFFF) {
		case 0xF000:
			return new DggContainer(record);
		case 0xF002:
			return new DgContainer(record);
		case 0xF003:
			return new ShapeGroupContainer(record);
		case 0xF004:
			return new ShapeContainer(record);
		}
		if (record.isContainerRecord())
			return new EscherContainerRecord(record);
		if (record instanceof org.apache.poi.ddf.EscherSpRecord)
			return new EscherSpRecord((org.apache.poi.ddf.EscherSpRecord) record);
		if (record instanceof org.apache.poi.ddf.EscherSpgrRecord)
			return new EscherSpgrRecord((org.apache.poi.ddf.EscherSpgrRecord) record);
		if (record instanceof AbstractEscherOptRecord)
			return new EscherOptRecord((AbstractEscherOptRecord) record);
		return new EscherRecord(record);
	}

	static List<EscherRecord> wrap(List<org.apache.poi.ddf.EscherRecord> records) {
		List<EscherRecord> wrapped = new ArrayList<EscherRecord>(records.size());
		for (org.apache.poi.ddf.EscherRecord record : records)
			wrapped.add(wrap(record));
		return wrapped;
	}

	public short getRecordId() {
		return record.getRecordId();
	}

	/** Version in the low four bits, instance above them. */
	public short getOptions() {
		return record.getOptions();
	}

	public List<EscherRecord> getChildRecords() {
		return wrap(record.getChildRecords());
	}

	/** The record as read by org.apache.poi.ddf. */
	public org.apache.poi.ddf.EscherRecord getRecord() {
		return record;
	}

	@Override
	public String toString() {
		return record.toString();
	}
}
