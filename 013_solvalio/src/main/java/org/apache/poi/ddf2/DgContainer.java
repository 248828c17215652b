package org.apache.poi.ddf2;

/**
 * A drawing container: the shapes of the main document or of the headers and footers.
 */
public class DgContainer extends EscherContainerRecord {

	protected DgContainer(org.apache.poi.ddf.EscherRecord record) {
		super(record);
	}
}
