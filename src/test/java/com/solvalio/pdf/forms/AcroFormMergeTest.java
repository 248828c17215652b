/*
 * Builds two one-page documents, each with one signature field, and merges the source form into
 * the target as unique. It then inspects the target's /Fields array and the new container field.
 * The field helper reads PdfDocument's private writer and refHelper by reflection, because
 * mergeFrom takes them as arguments.
 */
package com.solvalio.pdf.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.solvalio.document.Destinations;
import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.xref.CrossRefTable;

/**
 * Merging a form as unique puts the merged fields under a new container field, which is listed in
 * /Fields by reference and is the Parent of its kids.
 */
public class AcroFormMergeTest {

	/**
	 * Reads a PdfDocument field by name; if that field is renamed, getDeclaredField throws
	 * NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = PdfDocument.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void uniqueMergeListsTheContainerByReference() throws Exception {
		PdfDocument target = new PdfDocument();
		target.addBlankPage(612, 792);
		target.addSignatureField(0, "Sig1", new Rectangle2D.Double(50, 50, 200, 50));
		PdfDocument source = new PdfDocument();
		source.addBlankPage(612, 792);
		source.addSignatureField(0, "Sig2", new Rectangle2D.Double(50, 150, 200, 50));

		AcroForm form = (AcroForm) target.getForm();
		AcroForm other = (AcroForm) source.getForm();
		// A fresh empty Hashtable is passed, and true asks for the unique merge.
		form.mergeFrom(other, (CrossRefTable) field(target, "writer"), (Destinations) field(target, "refHelper"),
				new Hashtable<PdfObject, PdfReference>(), true);

		PdfArray fields = (PdfArray) form.getAcroFormDict().get("Fields");
		// Entry 0 is the target's own Sig1. Entry 1 must be the container stored as a reference,
		// which getRaw shows as stored.
		assertEquals(2, fields.size());
		assertTrue(fields.getRaw(1) instanceof PdfReference);
		PdfReference containerRef = (PdfReference) fields.getRaw(1);
		PdfDictionary container = (PdfDictionary) containerRef.resolve();
		PdfArray kids = (PdfArray) container.get("Kids");
		assertEquals(1, kids.size());
		PdfDictionary kid = (PdfDictionary) kids.get(0);
		// The kid's Parent must be the very reference listed in /Fields.
		assertEquals(containerRef, kid.getRaw("Parent"));
		assertEquals(2, form.getFields().size());
	}
}
