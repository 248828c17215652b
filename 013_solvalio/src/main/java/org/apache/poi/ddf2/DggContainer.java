package org.apache.poi.ddf2;

/**
 * The drawing group container: shared drawing data and the blip store.
 */
public class DggContainer extends EscherContainerRecord {

	protected DggContainer(org.apache.poi.ddf.EscherRecord record) {
		super(record);
	}
}
