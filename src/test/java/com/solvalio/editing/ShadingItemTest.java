package com.solvalio.editing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PageItems;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.ocr.layout.items.PageItem;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * A shading painted by sh is a page item: its bounds are its BBox inside the clip, or the page
 * without either; the content editor moves it (in its own space) and removes it.
 */
public class ShadingItemTest {

	@Test
	public void shadingIsMovedAndRemovedInTheSavedContent() throws Exception {
		String content = "q 100 100 200 200 re W n q 2 0 0 2 0 0 cm /Sh1 sh Q Q q /Sh0 sh Q\n";
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(pdf(content)), null);
		PdfPage page = doc.getPage(0);
		List<PageItems.Shading> shadings = shadings(PageItems.collect(page));
		assertEquals(2, shadings.size(), shadings.toString());
		assertEquals(new Rectangle2D.Double(120, 120, 80, 80), shadings.get(0).getBounds());
		assertEquals(new Rectangle2D.Double(0, 0, 612, 792), shadings.get(1).getBounds());

		ContentEditor.forDocument(() -> doc).move(page, shadings.get(0), 10, 20);
		ContentEditor.forDocument(() -> doc).remove(page, shadings(PageItems.collect(page)).get(1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);

		List<PageItems.Shading> saved = shadings(PageItems.collect(new PdfDocumentReader(new ByteArrayInputStream(out.toByteArray()), null).getPage(0)));
		assertEquals(1, saved.size(), saved.toString());
		Rectangle2D moved = saved.get(0).getBounds();
		assertEquals(130, moved.getX(), 0.01);
		assertEquals(140, moved.getY(), 0.01);
		assertEquals(80, moved.getWidth(), 0.01);
	}

	private static List<PageItems.Shading> shadings(List<PageItem> items) {
		return items.stream().filter(i -> i instanceof PageItems.Shading).map(i -> (PageItems.Shading) i).collect(Collectors.toList());
	}

	/**
	 * A one page file of the content with an axial shading Sh0, and Sh1 the same with a BBox.
	 */
	private static byte[] pdf(String content) {
		String axial = "/ShadingType 2 /ColorSpace /DeviceRGB /Coords [0 0 100 0] /Extend [true true] "
				+ "/Function << /FunctionType 2 /Domain [0 1] /C0 [1 0 0] /C1 [0 0 1] /N 1 >>";
		return TextEditJobTest.pdf(content, "/Shading << /Sh0 << " + axial + " >> /Sh1 << " + axial + " /BBox [60 60 100 100] >> >>");
	}
}
