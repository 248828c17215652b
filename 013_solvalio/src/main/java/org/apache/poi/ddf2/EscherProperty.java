package org.apache.poi.ddf2;

/**
 * A shape property: its number and, for a simple property, its value.
 */
public class EscherProperty {
	protected final org.apache.poi.ddf.EscherProperty property;

	protected EscherProperty(org.apache.poi.ddf.EscherProperty property) {
		this.property = property;
	}

	static EscherProperty wrap(org.apache.poi.ddf.EscherProperty property) {
		if (property instanceof org.apache.poi.ddf.EscherSimpleProperty)
			return new EscherSimpleProperty((org.apache.poi.ddf.EscherSimpleProperty) property);
		return new EscherProperty(property);
	}

	public short getPropertyNumber() {
		return property.getPropertyNumber();
	}
}
