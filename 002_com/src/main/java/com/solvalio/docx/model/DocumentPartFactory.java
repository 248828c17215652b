/*
 * Creates package parts while POI loads a document. The relationship type picks a part class
 * through RelationType, and that class is built by reflection. One shared instance is used, which
 * WordDocument passes to load.
 */
package com.solvalio.docx.model;

import java.lang.reflect.Constructor;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.POIXMLException;
import org.apache.poi.POIXMLFactory;
import org.apache.poi.POIXMLRelation;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;

public class DocumentPartFactory extends POIXMLFactory {
	private static final DocumentPartFactory INSTANCE = new DocumentPartFactory();
	
	public static DocumentPartFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public POIXMLDocumentPart createDocumentPart(POIXMLDocumentPart parent, PackageRelationship rel,
			PackagePart part) {
		// Relationship types that are unknown, or that have no class, fall through to a plain
		// POIXMLDocumentPart.
		POIXMLRelation r = RelationType.getInstance(rel.getRelationshipType());
		if (r != null && r.getRelationClass() != null) {
            Constructor<? extends POIXMLDocumentPart> constructor;
			try {
				// The class must declare a (PackagePart, PackageRelationship) constructor. Any
				// failure in the reflection or in the constructor is rethrown wrapped in a
				// POIXMLException.
				constructor = r.getRelationClass().getDeclaredConstructor(PackagePart.class, PackageRelationship.class);
				POIXMLDocumentPart created = constructor.newInstance(part, rel);
				// Header and footer parts get their parent only when that parent is a
				// WordDocument; under any other parent it stays unset.
				if (created instanceof HeaderFooterPart && parent instanceof WordDocument) {
					((HeaderFooterPart) created).setParent(parent);
				}
				return created;
			} catch (Exception e) {
				throw new POIXMLException(e);
			}
        } else {
        	return new POIXMLDocumentPart(part, rel);
        }
	}

	@Override
	public POIXMLDocumentPart newDocumentPart(POIXMLRelation descriptor) {
        Constructor<? extends POIXMLDocumentPart> constructor;
		try {
			// New parts need a no-argument constructor in the relation class.
			constructor = descriptor.getRelationClass().getDeclaredConstructor();
			return constructor.newInstance();
		} catch (Exception e) {
			throw new POIXMLException(e);
		}
	}
	
}
