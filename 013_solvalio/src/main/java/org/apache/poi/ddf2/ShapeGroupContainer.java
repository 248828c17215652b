package org.apache.poi.ddf2;

/**
 * A group of shapes; its first child is the shape container of the group itself.
 */
public class ShapeGroupContainer extends EscherContainerRecord {

	protected ShapeGroupContainer(org.apache.poi.ddf.EscherRecord record) {
		super(record);
	}
}
