package org.apache.poi.ddf2;

/**
 * A property whose value is held in the property itself.
 */
public class EscherSimpleProperty extends EscherProperty {

	protected EscherSimpleProperty(org.apache.poi.ddf.EscherSimpleProperty property) {
		super(property);
	}

	public int getPropertyValue() {
		return ((org.apache.poi.ddf.EscherSimpleProperty) property).getPropertyValue();
	}
}
