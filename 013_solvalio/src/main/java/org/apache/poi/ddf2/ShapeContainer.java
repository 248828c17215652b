package org.apache.poi.ddf2;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ddf.AbstractEscherOptRecord;
import org.apache.poi.ddf.EscherChildAnchorRecord;

/**
 * The records of one shape: its shape record, its property records and its anchor.
 */
public class ShapeContainer extends EscherContainerRecord {

	protected ShapeContainer(org.apache.poi.ddf.EscherRecord record) {
		super(record);
	}

	public EscherSpRecord getSpRecord() {
		for (org.apache.poi.ddf.EscherRecord child : record.getChildRecords()) {
			if (child instanceof org.apache.poi.ddf.EscherSpRecord)
				return new EscherSpRecord((org.apache.poi.ddf.EscherSpRecord) child);
		}
		return null;
	}

	/** The property records, primary and tertiary, in record order. */
	public List<EscherOptRecord> getOpts() {
		List<EscherOptRecord> opts = new ArrayList<EscherOptRecord>();
		for (org.apache.poi.ddf.EscherRecord child : record.getChildRecords()) {
			if (child instanceof AbstractEscherOptRecord)
				opts.add(new EscherOptRecord((AbstractEscherOptRecord) child));
		}
		return opts;
	}

	/**
	 * The child anchor in the coordinates of the enclosing group, divided by 20 as the group
	 * rectangle is; null for a shape without one.
	 */
	public Rectangle2D getAnchorFrame() {
		for (org.apache.poi.ddf.EscherRecord child : record.getChildRecords()) {
			if (child instanceof EscherChildAnchorRecord) {
				EscherChildAnchorRecord anchor = (EscherChildAnchorRecord) child;
				return new Rectangle2D.Float(anchor.getDx1() / 20f, anchor.getDy1() / 20f,
						(anchor.getDx2() - anchor.getDx1()) / 20f, (anchor.getDy2() - anchor.getDy1()) / 20f);
			}
		}
		return null;
	}
}
