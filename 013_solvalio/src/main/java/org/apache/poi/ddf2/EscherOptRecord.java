/*
 * Exposes the properties of a shape's property record as EscherProperty objects, with simple ones
 * as EscherSimpleProperty.
 */
package org.apache.poi.ddf2;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ddf.AbstractEscherOptRecord;

/**
 * A property record of a shape, primary or tertiary.
 */
public class EscherOptRecord extends EscherRecord {

	protected EscherOptRecord(AbstractEscherOptRecord record) {
		super(record);
	}

	public List<EscherProperty> getEscherProperties() {
		List<EscherProperty> properties = new ArrayList<EscherProperty>();
		// The list and its wrappers are built anew on each call.
		for (org.apache.poi.ddf.EscherProperty property : ((AbstractEscherOptRecord) record).getEscherProperties())
			properties.add(EscherProperty.wrap(property));
		return properties;
	}

	/** The property with this number, or null. */
	public EscherProperty getEscherPropertyWithID(int id) {
		// This is a linear search that returns the first property with the number, so later
		// duplicates are never reached.
		for (org.apache.poi.ddf.EscherProperty property : ((AbstractEscherOptRecord) record).getEscherProperties()) {
			if (property.getPropertyNumber() == id)
				return EscherProperty.wrap(property);
		}
		return null;
	}
}
