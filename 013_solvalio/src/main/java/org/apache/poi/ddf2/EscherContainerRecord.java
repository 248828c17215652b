/*
 * Gives container records access to their children, each wrapped again by EscherRecord.wrap so
 * containers come back as their own classes.
 */
package org.apache.poi.ddf2;

import java.util.Iterator;

/**
 * A record that holds other records.
 */
public class EscherContainerRecord extends EscherRecord {

	protected EscherContainerRecord(org.apache.poi.ddf.EscherRecord record) {
		super(record);
	}

	public EscherRecord getChild(int index) {
		return wrap(record.getChildRecords().get(index));
	}

	public Iterator<EscherRecord> getChildIterator() {
		return getChildRecords().iterator();
	}
}
