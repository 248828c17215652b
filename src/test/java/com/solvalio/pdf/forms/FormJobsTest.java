/*
 * Each test builds a form file with PDFBox in the JUnit temporary folder and opens it with
 * PdfDocument or FormDocument. Where scripts must run, it turns on JavaScript, then changes fields
 * through the cast field classes. Results are checked by reopening the saved file or by loading it
 * with PDFBox to read values, appearance streams and annotations. makeForm, makeDesignedForm and
 * the radio and XFA tests share textFields for page layout and default appearance. filledIn and
 * assertFilledIn bracket the FDF and XFDF round trips.
 */
package com.solvalio.pdf.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.fdf.FDFField;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDFormFieldAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.BaseDocument;
import com.solvalio.document.PdfDocument;
import com.solvalio.fields.FormDocument;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotation.WidgetAnnotation;

/**
 * Form jobs through the classes the windows use: fill, calculate, save and reopen; XFDF out and
 * into a fresh copy; flatten. The test form (text fields Name, A, B, a Total calculated as A + B,
 * a check box Agree) is made with PDFBox.
 */
public class FormJobsTest {

	@TempDir
	Path dir;

	/**
	 * The form without the Double field.
	 */
	private File makeForm() throws Exception {
		return makeForm(false);
	}

	/**
	 * @param twice with a field Double calculated as twice the Total, after it in the calculation
	 *        order
	 */
	private File makeForm(boolean twice) throws Exception {
		File file = dir.resolve(twice ? "form2.pdf" : "form.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			PDAcroForm form = textFields(d, twice ? new String[] { "Name", "A", "B", "Total", "Double" } : new String[] { "Name", "A", "B", "Total" });
			PDPage page = d.getPage(0);
			PDTextField total = (PDTextField) form.getField("Total");
			PDFormFieldAdditionalActions aa = new PDFormFieldAdditionalActions();
			// Number() makes the script add A and B as numbers instead of joining them as text.
			aa.setC(new PDActionJavaScript("event.value = Number(this.getField(\"A\").value) + Number(this.getField(\"B\").value);"));
			total.getCOSObject().setItem(COSName.AA, aa.getCOSObject());
			// The form's CO array gives the calculation order: Total, then Double when present.
			COSArray co = new COSArray();
			co.add(total.getCOSObject());
			if (twice) {
				PDTextField doubled = (PDTextField) form.getField("Double");
				PDFormFieldAdditionalActions twiceAction = new PDFormFieldAdditionalActions();
				twiceAction.setC(new PDActionJavaScript("event.value = 2 * this.getField(\"Total\").value;"));
				doubled.getCOSObject().setItem(COSName.AA, twiceAction.getCOSObject());
				co.add(doubled.getCOSObject());
			}
			form.getCOSObject().setItem(COSName.getPDFName("CO"), co);

			// One widget with Yes and Off appearance states; AS and V both start at Off, so the
			// box begins unchecked.
			PDCheckBox box = new PDCheckBox(form);
			box.setPartialName("Agree");
			PDAnnotationWidget w = box.getWidgets().get(0);
			w.setRectangle(new PDRectangle(150, 450, 16, 16));
			w.setPage(page);
			PDAppearanceDictionary ap = new PDAppearanceDictionary();
			COSDictionary states = new COSDictionary();
			for (String state : new String[] { "Yes", "Off" }) {
				PDAppearanceStream s = new PDAppearanceStream(d);
				s.setBBox(new PDRectangle(16, 16));
				states.setItem(state, s);
			}
			ap.getCOSObject().setItem(COSName.N, states);
			w.setAppearance(ap);
			w.getCOSObject().setName(COSName.AS, "Off");
			box.getCOSObject().setName(COSName.V, "Off");
			// Added after the text widgets, so in the form without Double it is annotation 4 on
			// the page.
			page.getAnnotations().add(w);
			form.getFields().add(box);
			d.save(file);
		}
		return file;
	}

	/**
	 * Puts a letter page into d with a form of text fields of these names, one below the other.
	 */
	private static PDAcroForm textFields(PDDocument d, String... names) throws java.io.IOException {
		// Widgets sit 50 points apart from y 650 down: Name at 650, A at 600, B at 550, Total at
		// 500.
		PDPage page = new PDPage(PDRectangle.LETTER);
		d.addPage(page);
		PDAcroForm form = new PDAcroForm(d);
		d.getDocumentCatalog().setAcroForm(form);
		// The default resources and appearance are set before the loop, since PDFBox draws each
		// field's appearance from them when setValue runs.
		PDResources dr = new PDResources();
		dr.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
		form.setDefaultResources(dr);
		form.setDefaultAppearance("/Helv 12 Tf 0 g");
		for (int i = 0; i < names.length; i++) {
			PDTextField t = new PDTextField(form);
			t.setPartialName(names[i]);
			PDAnnotationWidget w = t.getWidgets().get(0);
			w.setRectangle(new PDRectangle(150, 650 - 50 * i, 150, 20));
			w.setPage(page);
			page.getAnnotations().add(w);
			form.getFields().add(t);
			t.setValue("");
		}
		return form;
	}

	/**
	 * Casts to TextFieldWidget, so it works only for text fields.
	 */
	private static String text(PdfDocument doc, String name) {
		return ((TextFieldWidget) ((AcroForm) doc.getForm()).getFieldByName(name)).getValue();
	}

	/**
	 * The form opened with Name set to the name given and Agree checked.
	 */
	private static PdfDocument filledIn(File form, String name) throws Exception {
		// The changes stay in memory; callers save or export the document themselves.
		PdfDocument doc = new PdfDocument(form.getPath(), null);
		((TextFieldWidget) ((AcroForm) doc.getForm()).getFieldByName("Name")).setValue(name);
		((CheckBoxField) ((AcroForm) doc.getForm()).getFieldByName("Agree")).setValue("Yes");
		return doc;
	}

	/**
	 * The saved copy, reopened, has the name given in Name and Agree checked.
	 */
	private static void assertFilledIn(File saved, String name) throws Exception {
		PdfDocument copy = new PdfDocument(saved.getPath(), null);
		assertEquals(name, text(copy, "Name"));
		assertEquals("Yes", ((CheckBoxField) ((AcroForm) copy.getForm()).getFieldByName("Agree")).getValue());
	}

	@Test
	public void filledFieldsAndTheCalculatedTotalAreSavedAndDrawn() throws Exception {
		// JavaScript is turned on before any value is set, so each change below runs the
		// calculation.
		PdfDocument doc = new PdfDocument(makeForm().getPath(), null);
		AcroForm form = (AcroForm) doc.getForm();
		((BaseDocument) form.getDocument()).setJavaScriptEnabled(true);
		((TextFieldWidget) form.getFieldByName("Name")).setValue("Alice");
		((TextFieldWidget) form.getFieldByName("A")).setValue("2");
		((TextFieldWidget) form.getFieldByName("B")).setValue("3.5");
		((CheckBoxField) form.getFieldByName("Agree")).setValue("Yes");
		// the total follows each change of its inputs
		assertEquals("5.5", text(doc, "Total"));
		((TextFieldWidget) form.getFieldByName("B")).setValue("3");
		assertEquals("5", text(doc, "Total"), "a whole number is shown without a fraction");
		File saved = dir.resolve("filled.pdf").toFile();
		doc.saveToFile(saved.getPath());

		PdfDocument reopened = new PdfDocument(saved.getPath(), null);
		assertEquals("Alice", text(reopened, "Name"));
		assertEquals("5", text(reopened, "Total"));
		assertEquals("Yes", ((CheckBoxField) ((AcroForm) reopened.getForm()).getFieldByName("Agree")).getValue());
		// PDFBox reads the saved file separately to check the stored widgets.
		try (PDDocument check = PDDocument.load(saved)) {
			PDAnnotationWidget name = (PDAnnotationWidget) check.getPage(0).getAnnotations().get(0);
			// Annotation 0 is Name, with its lower edge still at the y of 650 that textFields gave
			// it.
			assertEquals(650f, name.getRectangle().getLowerLeftY(), "the widget stays where it was");
			// Annotation 4 is the Agree widget, whose appearance state must now be Yes.
			assertEquals("Yes", check.getPage(0).getAnnotations().get(4).getCOSObject().getNameAsString(COSName.AS));
			assertTrue(drawn(name).contains("(Alice) Tj"), "the appearance shows the value");
		}
	}

	@Test
	public void calculationsRunInTheFormsCalculationOrder() throws Exception {
		PdfDocument doc = new PdfDocument(makeForm(true).getPath(), null);
		AcroForm form = (AcroForm) doc.getForm();
		((BaseDocument) form.getDocument()).setJavaScriptEnabled(true);
		((TextFieldWidget) form.getFieldByName("A")).setValue("2");
		((TextFieldWidget) form.getFieldByName("B")).setValue("3");
		// Double reads the Total that was calculated before it in the same run
		assertEquals("5", text(doc, "Total"));
		assertEquals("10", text(doc, "Double"));
	}

	@Test
	public void aScriptHidesAFieldWithTheNumberForHidden() throws Exception {
		PdfDocument doc = new PdfDocument(makeForm().getPath(), null);
		AcroForm form = (AcroForm) doc.getForm();
		((BaseDocument) form.getDocument()).setJavaScriptEnabled(true);
		((BaseDocument) form.getDocument()).getJavaScriptContext().addScript(new JavaScriptAction("this.getField(\"Name\").display = 1;"));
		WidgetAnnotation name = (WidgetAnnotation) form.getFieldByName("Name").getWidgets().get(0);
		assertTrue(name.isHidden());
		assertFalse(name.isPrintable());
	}

	@Test
	public void xfdfDataGoesIntoAFreshCopyAndFlattenKeepsTheValuesDrawn() throws Exception {
		// The round trip: fill and save, export XFDF from the saved copy, import it into an
		// unfilled copy of the same form, then save and reopen.
		File form = makeForm();
		PdfDocument doc = filledIn(form, "Bob");
		File filled = dir.resolve("filled.pdf").toFile();
		doc.saveToFile(filled.getPath());

		String xfdf = dir.resolve("data.xfdf").toString();
		new FormDocument(filled.getPath(), null).exportXFDF(xfdf, true);
		FormDocument fresh = new FormDocument(form.getPath(), null);
		fresh.importXFDF2(xfdf);
		File imported = dir.resolve("imported.pdf").toFile();
		fresh.saveToFile(imported.getPath());
		assertFilledIn(imported, "Bob");

		// Flattening the imported copy must drop the AcroForm and every annotation, while text
		// extraction still finds the value on the page.
		FormDocument flat = new FormDocument(imported.getPath(), null);
		flat.flattenFields(true, true);
		File flattened = dir.resolve("flat.pdf").toFile();
		flat.saveToFile(flattened.getPath());
		try (PDDocument check = PDDocument.load(flattened)) {
			assertNull(check.getDocumentCatalog().getAcroForm());
			assertEquals(0, check.getPage(0).getAnnotations().size());
			assertTrue(new PDFTextStripper().getText(check).contains("Bob"));
		}
	}

	/**
	 * A form of text fields A, B and Total, with the scripts the field properties dialog writes:
	 * A shown as a number with 2 decimals and thousands separators, Total the SUM of A and B.
	 */
	private File makeDesignedForm() throws Exception {
		File file = dir.resolve("designed.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			PDAcroForm form = textFields(d, "A", "B", "Total");
			// A gets format and keystroke actions for 2 decimals with separators. Total gets a SUM
			// over A and B and is the only entry in CO.
			PDFormFieldAdditionalActions a = new PDFormFieldAdditionalActions();
			a.setF(new PDActionJavaScript("AFNumber_Format(2, 0, 0, 0, \"\", true);"));
			a.setK(new PDActionJavaScript("AFNumber_Keystroke(2, 0, 0, 0, \"\", true);"));
			form.getField("A").getCOSObject().setItem(COSName.AA, a.getCOSObject());
			PDFormFieldAdditionalActions c = new PDFormFieldAdditionalActions();
			c.setC(new PDActionJavaScript("AFSimple_Calculate(\"SUM\", new Array (\"A\", \"B\"));"));
			form.getField("Total").getCOSObject().setItem(COSName.AA, c.getCOSObject());
			COSArray co = new COSArray();
			co.add(form.getField("Total").getCOSObject());
			form.getCOSObject().setItem(COSName.CO, co);
			d.save(file);
		}
		return file;
	}

	/**
	 * Reads the decoded normal appearance stream as Latin-1 text, so content operators such as Tj
	 * can be searched.
	 */
	private static String drawn(PDAnnotationWidget widget) throws java.io.IOException {
		try (java.io.InputStream in = widget.getNormalAppearanceStream().getCOSObject().createInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	public void aNumberFormatShowsTwoDecimalsAndTheSumIsCalculated() throws Exception {
		PdfDocument doc = new PdfDocument(makeDesignedForm().getPath(), null);
		AcroForm form = (AcroForm) doc.getForm();
		((BaseDocument) form.getDocument()).setJavaScriptEnabled(true);
		((TextFieldWidget) form.getFieldByName("A")).setValue("1234.5");
		((TextFieldWidget) form.getFieldByName("B")).setValue("0.25");
		// The format changes only the drawn text: the value stays 1234.5, and the sum is 1234.5 +
		// 0.25 = 1234.75.
		assertEquals("1234.5", text(doc, "A"), "the value is kept as typed");
		assertEquals("1234.75", text(doc, "Total"));
		File saved = dir.resolve("designed-filled.pdf").toFile();
		doc.saveToFile(saved.getPath());
		try (PDDocument check = PDDocument.load(saved)) {
			String a = drawn((PDAnnotationWidget) check.getPage(0).getAnnotations().get(0));
			// Annotation 0 is A; its appearance must show 1234.5 with two decimals and a thousands
			// comma, 1,234.50.
			assertTrue(a.contains("(1,234.50) Tj"), "the field shows its value formatted: " + a);
		}
	}

	@Test
	public void fdfDataGoesIntoAFreshCopy() throws Exception {
		File form = makeForm();
		// The FDF is written from the filled document without saving it first.
		PdfDocument doc = filledIn(form, "Carol");
		String fdf = dir.resolve("data.fdf").toString();
		((AcroForm) doc.getForm()).saveFdf(fdf, true);

		PdfDocument fresh = new PdfDocument(form.getPath(), null);
		((AcroForm) fresh.getForm()).loadFdf(fdf);
		File imported = dir.resolve("imported-fdf.pdf").toFile();
		fresh.saveToFile(imported.getPath());
		assertFilledIn(imported, "Carol");
	}

	@Test
	public void aRadioChoiceImportedFromFdfByItsStateNameStaysSelected() throws Exception {
		// Radio group Color has export values Red and Blue and widgets at x 150 and 180. Their on
		// states are named 0 and 1, and all start Off.
		File file = dir.resolve("radio.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			PDAcroForm form = textFields(d, "Name");
			PDPage page = d.getPage(0);
			PDRadioButton color = new PDRadioButton(form);
			color.setPartialName("Color");
			color.setExportValues(Arrays.asList("Red", "Blue"));
			List<PDAnnotationWidget> widgets = new ArrayList<>();
			for (String state : new String[] { "0", "1" }) {
				PDAnnotationWidget w = new PDAnnotationWidget();
				w.setRectangle(new PDRectangle(150 + 30 * widgets.size(), 450, 16, 16));
				w.setPage(page);
				PDAppearanceDictionary ap = new PDAppearanceDictionary();
				COSDictionary states = new COSDictionary();
				for (String name : new String[] { state, "Off" }) {
					PDAppearanceStream s = new PDAppearanceStream(d);
					s.setBBox(new PDRectangle(16, 16));
					states.setItem(name, s);
				}
				ap.getCOSObject().setItem(COSName.N, states);
				w.setAppearance(ap);
				w.getCOSObject().setName(COSName.AS, "Off");
				page.getAnnotations().add(w);
				widgets.add(w);
			}
			color.setWidgets(widgets);
			color.getCOSObject().setName(COSName.V, "Off");
			form.getFields().add(color);
			d.save(file);
		}
		File fdf = dir.resolve("radio.fdf").toFile();
		try (FDFDocument data = new FDFDocument()) {
			FDFField field = new FDFField();
			field.setPartialFieldName("Color");
			// The FDF value is the state name 1, not the export value.
			field.setValue(COSName.getPDFName("1"));
			data.getCatalog().getFDF().setFields(Collections.singletonList(field));
			data.save(fdf);
		}

		PdfDocument doc = new PdfDocument(file.getPath(), null);
		((AcroForm) doc.getForm()).loadFdf(fdf.getPath());
		// State 1 belongs to the second widget, whose export value is Blue.
		assertEquals("Blue", ((RadioButtonGroup) ((AcroForm) doc.getForm()).getFieldByName("Color")).getExportValue());
	}

	@Test
	public void xfaDataFillsTheBoundFieldOnOpenAndFromAnXdp() throws Exception {
		File file = dir.resolve("xfa.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			// name[0] moves from the top of the form under the non-terminal form1[0], with its
			// Parent set, so its full name becomes form1[0].name[0].
			PDAcroForm form = textFields(d, "name[0]");
			PDTextField name = (PDTextField) form.getFields().remove(0);
			org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField form1 = new org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField(form);
			form1.setPartialName("form1[0]");
			form1.setChildren(java.util.List.of(name));
			name.getCOSObject().setItem(COSName.PARENT, form1.getCOSObject());
			form.getFields().add(form1);
			// The XFA stream holds a template with subform form1 and field name, followed by a
			// datasets packet carrying the value.
			form.getCOSObject().setItem(COSName.XFA, new org.apache.pdfbox.pdmodel.common.PDStream(d, new java.io.ByteArrayInputStream(("<xdp:xdp xmlns:xdp=\"http://ns.adobe.com/xdp/\"><template xmlns=\"http://www.xfa.org/schema/xfa-template/2.8/\"><subform name=\"form1\"><field name=\"name\"/></subform></template>"
					+ xfaData("Ann Lee") + "</xdp:xdp>").getBytes("UTF-8"))).getCOSObject());
			d.save(file);
		}
		FormDocument doc = new FormDocument(file.getPath(), null);
		// Opening the file must fill the bound field from the XFA data.
		assertEquals("Ann Lee", ((TextFieldWidget) doc.getField2("form1[0].name[0]")).getValue());
		// An XDP holding only a datasets packet replaces the value.
		doc.importXDP3(new java.io.ByteArrayInputStream(("<xdp:xdp xmlns:xdp=\"http://ns.adobe.com/xdp/\">" + xfaData("Bo Ray") + "</xdp:xdp>").getBytes("UTF-8")));
		assertEquals("Bo Ray", ((TextFieldWidget) doc.getField2("form1[0].name[0]")).getValue());
	}

	/**
	 * A datasets packet whose form1 and name elements match the template's subform and field
	 * names.
	 */
	private static String xfaData(String name) {
		return "<xfa:datasets xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\"><xfa:data><form1><name>" + name + "</name></form1></xfa:data></xfa:datasets>";
	}
}
