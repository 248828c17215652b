/*
 * Tests how FormFieldHelper adds check box, radio button and text fields to a blank Letter page,
 * and how they are saved. Shown and Actions are made by bare without running constructors, so the
 * helper reaches the document only through Actions.getDocument and Shown.getDocument, always on
 * page index 0. Each test adds its fields, saves with PdfDocumentReader.saveToFile and reloads the
 * result with PDFBox or PdfDocumentReader to check the stored dictionaries, scripts or rectangle.
 * The last test instead uses a real NotesViewer in a visible frame and needs a display.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotations.components.FieldLayer;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PageViewTool;
import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.pdfStudio.dock.formats.TextFieldFormat;
import com.solvalio.pdfStudio.forms.FormFieldHelper;

/**
 * A check box and a radio button added by the form tools get on and Off appearances; ticked in
 * their fill-in boxes, they are saved on, with the on state as value and appearance state.
 */
public class CheckRadioFieldTest {

	/**
	 * JUnit gives each test its own directory, so the blank.pdf written by every test does not
	 * collide.
	 */
	@TempDir
	Path dir;

	/** The viewer the form tools add to: the document, on its first page. */
	static class Shown extends NotesViewer {
		/**
		 * Set directly by each test after bare, since no constructor or initializer has run.
		 */
		PdfDocumentReader doc;

		@Override
		public PdfDocumentReader getDocument() {
			return doc;
		}

		@Override
		public int getCurrentPageIndex() {
			return 0;
		}

		/**
		 * Left empty, so a repaint request does nothing on a viewer whose components were never
		 * built.
		 */
		@Override
		public void repaintPage(int pageIndex) {
		}
	}

	static class Actions extends DocumentActions {
		NotesViewer viewer;

		Actions() {
			super(null);
		}

		@Override
		public NotesViewer getDocument() {
			return viewer;
		}
	}

	/** The window classes without their windows: no constructor runs. */
	private static <T> T bare(Class<T> type) throws Exception {
		// allocateInstance creates the object with every field at its default value (null, 0,
		// false) and runs neither constructors nor field initializers; theUnsafe is read by
		// reflection because the class offers no public accessor.
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return type.cast(((sun.misc.Unsafe) f.get(null)).allocateInstance(type));
	}

	@Test
	public void newCheckBoxAndRadioAreSavedOnWithTheirOnState() throws Exception {
		File blank = dir.resolve("blank.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage(PDRectangle.LETTER));
			d.save(blank);
		}
		PdfDocumentReader doc = new PdfDocumentReader(blank.getPath(), null);
		Shown viewer = bare(Shown.class);
		viewer.doc = doc;
		Actions actions = bare(Actions.class);
		actions.viewer = viewer;
		FormFieldHelper helper = new FormFieldHelper(actions);
		JCommandToggleButton radioTool = new JCommandToggleButton("Radio Button"); //$NON-NLS-1$
		helper.registerRadioButton(radioTool);
		// The check box is added first and the radio second, 40 points lower, so they are
		// annotations 0 and 1, matching the order of the names in on.
		helper.addField(CommandIds.CHECK_BOX, 0, new Rectangle2D.Double(100, 600, 14, 14));
		helper.addField(CommandIds.RADIO_BUTTON, 0, new Rectangle2D.Double(100, 560, 14, 14));

		PageView view = new PageView(doc.getPage(0));
		FieldLayer.attach(view);
		// FieldLayer gives one fill-in editor per widget on the page, so 2 shows that both new
		// fields were recognised.
		assertEquals(2, FieldLayer.of(view).getEditors().size(), "both new fields get a fill-in box");
		// Each page annotation is cast to WidgetAnnotation and its editor to JCheckBox; one click
		// ticks each box once.
		for (Object annotation : doc.getPage(0).getAnnotations()) {
			((JCheckBox) FieldLayer.of(view).getEditor((WidgetAnnotation) annotation)).doClick();
		}
		File saved = dir.resolve("filled.pdf").toFile();
		doc.saveToFile(saved.getPath());
		try (PDDocument check = PDDocument.load(saved)) {
			// The expected on-state name for each annotation index: Yes for the check box and
			// Choice1 for the radio button.
			String[] on = { "Yes", "Choice1" }; //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < 2; i++) {
				PDAnnotationWidget w = (PDAnnotationWidget) check.getPage(0).getAnnotations().get(i);
				COSDictionary d = w.getCOSObject();
				// V and AS must both hold the on name, and the normal appearance must offer both
				// the on and Off states.
				assertEquals(on[i], d.getNameAsString(COSName.V), "the value is the on state");
				assertEquals(on[i], d.getNameAsString(COSName.AS), "the box shows its on state");
				assertTrue(w.getAppearance().getNormalAppearance().getSubDictionary().containsKey(COSName.getPDFName(on[i])), "an on appearance");
				assertTrue(w.getAppearance().getNormalAppearance().getSubDictionary().containsKey(COSName.Off), "an Off appearance");
				assertTrue(w.getAppearance().getDownAppearance().getSubDictionary().containsKey(COSName.getPDFName(on[i])), "a down appearance");
			}
		}
	}
	/** The check box's appearance names its ZapfDingbats font, not the form holding it. */
	@Test
	public void newCheckBoxAppearanceUsesZapfDingbats() throws Exception {
		File blank = dir.resolve("blank.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage(PDRectangle.LETTER));
			d.save(blank);
		}
		Shown viewer = bare(Shown.class);
		viewer.doc = new PdfDocumentReader(blank.getPath(), null);
		Actions actions = bare(Actions.class);
		actions.viewer = viewer;
		// Only a check box is added, with no radio tool registered and no click, so it is
		// annotation 0 and stays Off.
		new FormFieldHelper(actions).addField(CommandIds.CHECK_BOX, 0, new Rectangle2D.Double(100, 600, 14, 14));
		File saved = dir.resolve("check.pdf").toFile();
		viewer.doc.saveToFile(saved.getPath());
		try (PDDocument check = PDDocument.load(saved)) {
			PDAnnotationWidget w = (PDAnnotationWidget) check.getPage(0).getAnnotations().get(0);
			// The Off normal-appearance stream is checked for its own resources, which must map
			// the name ZaDb to the ZapfDingbats font.
			PDResources resources = w.getAppearance().getNormalAppearance().getSubDictionary().get(COSName.Off).getResources();
			assertEquals("ZapfDingbats", resources.getFont(COSName.getPDFName("ZaDb")).getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	/** A text field drawn after a custom format is chosen is saved with that format's scripts. */
	@Test
	public void newTextFieldTakesTheChosenFormat() throws Exception {
		File blank = dir.resolve("blank.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage(PDRectangle.LETTER));
			d.save(blank);
		}
		Shown viewer = bare(Shown.class);
		viewer.doc = new PdfDocumentReader(blank.getPath(), null);
		Actions actions = bare(Actions.class);
		actions.viewer = viewer;
		FormFieldHelper helper = new FormFieldHelper(actions);
		TextFieldFormat number = new TextFieldFormat("Number", true); //$NON-NLS-1$
		number.setFormatScript("AFNumber_Format(2, 0, 0, 0, \"\", true);"); //$NON-NLS-1$
		number.setKeystrokeScript("AFNumber_Keystroke(2, 0, 0, 0, \"\", true);"); //$NON-NLS-1$
		JButton formats = new JButton();
		// The format reaches the helper as the FormatJS client property of the event's source
		// under the see_also command, before the text field is drawn.
		formats.putClientProperty("FormatJS", number); //$NON-NLS-1$
		helper.actionPerformed(new ActionEvent(formats, 0, CommandIds.see_also));
		helper.addField(CommandIds.TEXT_FIELD, 0, new Rectangle2D.Double(100, 600, 144, 22));
		File saved = dir.resolve("number.pdf").toFile();
		viewer.doc.saveToFile(saved.getPath());
		// The saved file is reopened with PdfDocumentReader, and the new field is looked up under
		// the name Text1.
		FormField2 field = (FormField2) ((AcroForm) new PdfDocumentReader(saved.getPath(), null).getForm()).getFieldByName("Text1"); //$NON-NLS-1$
		assertEquals(number.getFormatScript(), field.getFormatAction().getScript());
		assertEquals(number.getKeystrokeScript(), field.getKeystrokeAction().getScript());
	}
	/** A check box clicked on a zoomed and scrolled page has its corner where the mouse was. */
	@Test
	public void newFieldIsPlacedWhereItIsClicked() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		File blank = dir.resolve("blank.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage(PDRectangle.LETTER));
			d.save(blank);
		}
		PdfDocumentReader doc = new PdfDocumentReader(blank.getPath(), null);
		JFrame frame = new JFrame();
		Actions actions = bare(Actions.class);
		Point[] at = new Point[1];
		SwingUtilities.invokeAndWait(() -> {
			NotesViewer viewer = new NotesViewer();
			actions.viewer = viewer;
			viewer.setDocument(doc);
			frame.add(viewer);
			frame.setSize(600, 500);
			frame.setVisible(true);
			viewer.setZoom(150);
			frame.validate();
			// Zoom 150 and a vertical scroll of 300 make component pixels differ from page points,
			// so the click position has to go through the page transform.
			viewer.getScrollPane().getVerticalScrollBar().setValue(300);
			// Choosing the check box command makes the glass pane's active tool the one that
			// places a field on click.
			new FormFieldHelper(actions).actionPerformed(new ActionEvent(new JButton(), ActionEvent.ACTION_PERFORMED, CommandIds.CHECK_BOX));
			PageView page = (PageView) viewer.getPagePanel(1);
			// Page point (200, 500) is mapped to pixels in the page panel, then converted to
			// glass-pane coordinates, where the tool receives its mouse events.
			Point2D p = page.getPageTransform().transform(new Point2D.Double(200, 500), null);
			PageView glass = (PageView) viewer.getRootPane().getGlassPane();
			at[0] = SwingUtilities.convertPoint(page, (int) Math.round(p.getX()), (int) Math.round(p.getY()), glass);
			PageViewTool tool = (PageViewTool) glass.getActiveTool();
			// Press and release fall on the same point with no drag, so the field keeps its
			// default size with one corner at the click.
			tool.mousePressed(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, 0, 0, at[0].x, at[0].y, 1, false));
			tool.mouseReleased(new MouseEvent(glass, MouseEvent.MOUSE_RELEASED, 0, 0, at[0].x, at[0].y, 1, false));
		});
		// The frame is disposed before the assertions, so a failing check does not leave a window
		// open.
		frame.dispose();
		Rectangle2D rect = ((WidgetAnnotation) doc.getPage(0).getAnnotations().get(0)).getRect();
		// With a 1-point tolerance for rounding, the left edge must be at x 200 and the top edge,
		// the larger y in PDF space, at y 500, where the mouse was.
		assertEquals(200, rect.getMinX(), 1);
		assertEquals(500, rect.getMaxY(), 1);
	}
}
