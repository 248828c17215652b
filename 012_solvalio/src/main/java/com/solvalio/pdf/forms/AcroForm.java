package com.solvalio.pdf.forms;

import com.solvalio.document.BaseDocument;
import com.solvalio.support.ErrorReporter;
import com.solvalio.document.Destinations;
import com.solvalio.document.PageImpl;
import com.solvalio.core.fonts.FontRef;
import com.solvalio.render.font.FontLibrary;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.actions.HideAction;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.ResetFormAction;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.annotation.action.ActionComponent;
import com.solvalio.pdf.annotation.ActionList;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.form.Form;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.SignatureFormField;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.javascript.JavaScriptContext;
import com.solvalio.pdf.model.DocumentModel;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.signature.AppendedContentChecker;
import com.solvalio.pdf.signature.ByteRange;
import com.solvalio.pdf.security.SignatureVerifier;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.util.PathUtil;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.xref.LazyIndirectObject;
import com.solvalio.pdf.xref.ObjectResolver;
import com.solvalio.logging.Logger;
import com.solvalio.xml.XmlElement;
import com.solvalio.xml.XmlException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

public class AcroForm implements Form {

	private PdfDictionary acroFormDict;
	private Vector<FormField> fieldList;
	private Hashtable<String, FormField> fieldsByName;
	private DocumentModel document;
	private int pageIndex = 0;
	private boolean needAppearances = false;
	private boolean xfaDynamic = false;

	/**
	 * Flag for "AtLeastOneSignatureExists"
	 */
	public static final int SIGNATURE_FLAG_EXISTS = 1;

	/**
	 * Flag for "SignaturesOnlyAppended"
	 */
	public static final int SIGNATURE_FLAG_APPEND_ONLY = 2;

	public int sigFlags = 0;
	private XfaForm xfaForm;

	public static final String FIELDS_KEY = "fields"; //$NON-NLS-1$
	public static final String FIELD_KEY = "field"; //$NON-NLS-1$
	public static final String NAME_KEY = "name"; //$NON-NLS-1$
	public static final String VALUE_KEY = "value"; //$NON-NLS-1$
	public static final String VALUE_RICHTEXT_KEY = "value-richtext"; //$NON-NLS-1$

	public static final byte[] CONTENTS_BYTES = new byte[] { 0x43, 0x6F, 0x6E,
			0x74, 0x65, 0x6E, 0x74, 0x73 };
	public static final byte[] GT_BYTES = { 0x3E };
	public static final byte[] LT_BYTES = { 0x3C };
	public static final byte[] EOF_BYTES = { 0x25, 0x25, 0x45, 0x4F, 0x46 };
	public static final byte[] LF_BYTES = { 0x0A };
	public static final byte[] CR_BYTES = { 0x0D };

	private String defaultAppearance;

	final static int DEMO_FIELD_LIMIT = 5;
	private int valueCount = 0;
	private int loadDepth;
	private Vector<FormField> calculationOrder;
	private Destinations fontResources;
	private String language = null;
	private Hashtable<String, String> renamedFields = null;

	// Creating a new AcroForm.
	public AcroForm(DocumentModel document, Destinations fontResources) {
		acroFormDict = new PdfDictionary();
		acroFormDict.put("Fields", new PdfArray()); //$NON-NLS-1$
		
		try {
			PdfDictionary dr;
			PdfDictionary fonts;

			dr = new PdfDictionary();
			fonts = new PdfDictionary();
			dr.put("Font", fonts); //$NON-NLS-1$
			fonts.put("ZapfDingbats", FontLibrary.fontDictionary("ZapfDingbats")); //$NON-NLS-1$ //$NON-NLS-2$
			fonts.put("Helvetica", FontLibrary.fontDictionary("Helvetica")); //$NON-NLS-1$ //$NON-NLS-2$
			acroFormDict.put("DR", dr); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		fieldList = new Vector<>();
		fieldsByName = new Hashtable<>();
		this.document = document;
		this.fontResources = fontResources;
	}

	// Wrap the AcroForm dictionary.
	public AcroForm(DocumentModel document, CrossRefTable crossRef, PdfDictionary acroDict,
			Destinations fontResources, boolean dynamic) throws PDFException {

		xfaForm = XfaForm.load(acroDict);
		xfaDynamic = dynamic;

		// Save the dict
		acroFormDict = acroDict;
		fieldList = new Vector<>();
		fieldsByName = new Hashtable<>();
		this.document = document;
		this.fontResources = fontResources;

		// Get DA if present
		PdfObject daObj = acroDict.get("DA"); //$NON-NLS-1$
		if (daObj != null) {
			defaultAppearance = daObj.asString();
		}

		// Get Q if present.
		if (acroDict.get("Q") != null) { //$NON-NLS-1$
			setPageIndex(ColorUtil.toInt(acroDict.get("Q"))); //$NON-NLS-1$
		}

		// Get the signature flags if present.
		sigFlags = ColorUtil.toInt(acroDict.get("SigFlags"), 0); //$NON-NLS-1$
		needAppearances = ColorUtil.toBoolean(acroDict.get("NeedAppearances"), false); //$NON-NLS-1$

		PdfArray fields = (PdfArray) acroDict.get("Fields"); //$NON-NLS-1$

		try {
			PdfObject drObj = acroDict.get("DR"); //$NON-NLS-1$

			PdfDictionary dr;
			if (drObj != null && drObj instanceof PdfDictionary) {
				dr = (PdfDictionary) drObj;
			} else {
				dr = new PdfDictionary();
				acroFormDict.put("DR", dr); //$NON-NLS-1$
			}

			if (dr.get("Font") == null) { //$NON-NLS-1$
				PdfDictionary fonts = new PdfDictionary();
				dr.put("Font", fonts); //$NON-NLS-1$
				fonts.put("ZapfDingbats", FontLibrary.fontDictionary("ZapfDingbats")); //$NON-NLS-1$ //$NON-NLS-2$
				fonts.put("Helvetica", FontLibrary.fontDictionary("Helvetica")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			Logger.log(e);
		}

		loadDepth = 0;
		ParseContext resources = resourcesOf(acroDict);
		// A field may be listed more than once, so each one is only added once.
		if (fields != null && fields.size() > 0) {
			Set set = new HashSet();
			for (int i=0;i<fields.size();i++) {
				PdfObject pdfObject = fields.getRaw(i);
				if (pdfObject instanceof PdfReference && !set.contains(pdfObject)) {
					set.add(pdfObject);
					FormField2 addedField = addFieldFrom(resources, (PdfReference) pdfObject, fontResources);
					if (addedField == null) {
						if (Logger.isDebug()) {
							System.out.println("Couldn't Add AcroForm Field " + (i + 1)); //$NON-NLS-1$
						}
					}
				}
			}
		}
		
		// Check to see if we have a calculation order
		PdfArray calcOrder = (PdfArray)acroFormDict.get("CO"); //$NON-NLS-1$
		if (calcOrder != null && calcOrder.size() > 0) {
			calculationOrder = new Vector<>();
			for (int i=0;i<calcOrder.size();i++) {
				PdfObject obj = calcOrder.get(i);
				if (obj instanceof PdfDictionary) {
					String name = FormField2.getFullNameOf((PdfDictionary) obj);
					if (fieldsByName.get(name) != null) {
						calculationOrder.add(fieldsByName.get(name));
					}
				}
			}
		}
	}

	public ParseContext getDefaultResources() throws PDFException {
		return resourcesOf(acroFormDict);
	}

	private ParseContext resourcesOf(PdfDictionary dict) throws PDFException {
		if (dict == null) {
			return null;
		}

		PdfObject drObj = dict.get("DR"); //$NON-NLS-1$

		if (drObj != null && drObj instanceof PdfDictionary) {
			return new ParseContext(dict, "DR", null); //$NON-NLS-1$
		} else {
			return null;
		}
	}

	public ResourceContext getXfaDocument() {
		if (document instanceof BaseDocument) {
			return (ResourceContext) ((BaseDocument) document).getContentSource();
		} else {
			return null;
		}
	}

	public FormField2 addField(PdfReference fieldRef, Destinations fontResources) throws PDFException {
		FormField2 field = addFieldFrom(resourcesOf(acroFormDict), fieldRef, fontResources);
		if (field == null) {
			if (Logger.isDebug()) {
				System.out.println("Couldn't Add AcroForm Field."); //$NON-NLS-1$
			}
		}
		return field;
	}

	public FormField2 addFieldFrom(ParseContext resources, PdfReference fieldRef, Destinations fontResources)
			throws PDFException {
		PdfObject pdfObject = fieldRef.resolve();
		if (pdfObject != null && pdfObject instanceof PdfDictionary) {
			FormField2 field = FormField2.createField(this, null, (PdfDictionary) pdfObject, resources,
					fieldRef.getObjectNumber(), fieldRef.getGeneration(), fontResources);
			if (field != null) {
				fieldList.add(field);
				fieldsByName.putAll(field.getAllFields()); // put this field and
															// all of its kids
			}
			return field;
		} else {
			return null;
		}
	}

	@Override
	public void saveXfdf(String path, boolean includeHidden) throws PDFException
	{
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			String relDocPath = PathUtil.relativePath(new File(path).getCanonicalFile(), document.getDataSource());
			writeXfdf(fos, relDocPath, includeHidden);
		} catch (IOException e) {
			throw new PDFException("Error writing to file " + path + " (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Throwable t) {
					// ignore
				}
			}
		}
	}

	@Override
	public void saveFdf(String path, boolean includeHidden) throws PDFException, IOException {
		FileOutputStream fos = new FileOutputStream(path);
		try {
			String relDocPath = PathUtil.relativePath(new File(path).getCanonicalFile(), document.getDataSource());
			writeFdf(fos, relDocPath, includeHidden);
		} finally {
			fos.close();
		}
	}

	@Override
	public void saveXdp(String path, boolean includeHidden) throws PDFException, IOException {
		FileOutputStream fos = new FileOutputStream(path);
		try {
			String relDocPath = PathUtil.relativePath(new File(path).getCanonicalFile(), document.getDataSource());
			writeXdp(fos, relDocPath, includeHidden);
		} finally {
			fos.close();
		}
	}

	/**
	 * Writes the XFA form datasets and relative PDF path to the specified
	 * output stream.
	 */
	@Override
	public void writeXdp(OutputStream out, String relDocPath, boolean includeHidden) throws PDFException, IOException {

		if (xfaForm != null) {
			setLoadDepth(0);
			applyDemoLimits(fieldList);

			XmlElement xdp = new XmlElement("xdp:xdp"); //$NON-NLS-1$
			xdp.setAttribute("xmlns:xdp", "http://ns.adobe.com/xdp/"); //$NON-NLS-1$ //$NON-NLS-2$
			xdp.addChild(xfaForm.getDatasets());

			if (relDocPath != null) { // is referenced PDF present?
				XmlElement pdf = new XmlElement("pdf"); //$NON-NLS-1$
				pdf.setAttribute("href", relDocPath); //$NON-NLS-1$
				pdf.setAttribute("xmlns", "http://ns.adobe.com/xdp/pdf/");  //$NON-NLS-1$//$NON-NLS-2$

				xdp.addChild(pdf);
			}

			xdp.write(out);
		} else {
			throw new PDFException("No XFA form present."); //$NON-NLS-1$
		}
	}

	private void applyDemoLimits(Vector<FormField> fields) {

		for (FormField formField : fields) {
			if (formField instanceof TextFieldWidget) {
				((TextFieldWidget) formField).applyDemoLimit();
			} else if (formField instanceof ContainerField) {
				applyDemoLimits(((ContainerField) formField).getChildren());
			}
		}
	}

	@Override
	public void writeTabDelimited(OutputStream out, boolean includeExport) throws IOException {
		writeDelimited(out, includeExport, "\t", true, null); //$NON-NLS-1$
	}

	@Override
	public void saveTabDelimited(String path, boolean includeExport) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			writeTabDelimited(out, includeExport);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public void writeCsv(OutputStream out, boolean includeExport) throws IOException {
		writeDelimited(out, includeExport, ",", true, null); //$NON-NLS-1$
	}

	@Override
	public void saveCsv(String path, boolean includeExport) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			writeCsv(out, includeExport);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	public void writeDelimited(OutputStream out, boolean includeHidden, String delimiter, boolean emitUnicodeBOM,
			String forcedHeader) throws IOException {

		OutputStreamWriter writer = new OutputStreamWriter(out, "UTF8"); //$NON-NLS-1$

		if (emitUnicodeBOM) {
			writer.write('\uFEFF');
		}

		if (forcedHeader != null) {
			writer.write(forcedHeader + "\n"); //$NON-NLS-1$
		}

		// write the header
		boolean first = true;

		List fieldLst = new ArrayList();
		fieldLst.addAll(fieldList);
		for (int i = 0; i < fieldLst.size(); i++) {
			FormField formField = (FormField) fieldLst.get(i);
			if (formField instanceof ContainerField) {
				fieldLst.addAll(formField.getChildren());
			} else {
				FormField2 field = (FormField2) formField;
				if (field.isExported(includeHidden)) {
					writer.write((first ? "" : delimiter) + field.getFullName()); //$NON-NLS-1$
					first = false;
				}
			}
		}

		writer.write("\n"); //$NON-NLS-1$

		first = true;

		for (FormField formField : (List<FormField>) fieldLst) {
			if (!(formField instanceof ContainerField)) {
				FormField2 field = (FormField2) formField;
				if (field.isExported(includeHidden)) {
					String s = field.getValueText();

					if (s != null && (s.contains(",") || s.contains("\t") || s.contains("\n") || s.contains("\r"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						//enclose in quotes
						String quoted = s.replace("\"", "\"\""); //$NON-NLS-1$ //$NON-NLS-2$
						s = "\"" + quoted + "\""; //$NON-NLS-1$ //$NON-NLS-2$
					}

					writer.write((first ? "" : delimiter) + (s == null ? "" : s)); //$NON-NLS-1$ //$NON-NLS-2$
					first = false;
				}
			}
		}

		writer.write("\n"); //$NON-NLS-1$

		writer.flush();
		writer.close();
	}

	@Override
	public void saveXml(String path, boolean includeHidden, boolean standAlone) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			writeXml(out, includeHidden, standAlone);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public void writeXml(OutputStream out, boolean includeExport, boolean standAlone) throws IOException {
		writeXmlList(out, includeExport, standAlone, fieldList);
	}

	public void writeXmlList(OutputStream out, boolean includeExport, boolean standAlone, List<FormField> fields) throws IOException {
		XmlElement xml = buildXmlDocument(includeExport, standAlone, fields, null);

		if (xml.getChildren().size() == 1) {
			// if only one child, assume it is the root element
			xml = (XmlElement) xml.getChildren().get(0);
			xml.write(out);
		} else {
			// if multiple root elements, add a root element
			xml.write(out);
		}
	}

	public XmlElement buildXmlDocument(boolean includeExport, boolean standAlone, List<FormField> fields,
			String documentName) {

		XmlElement xml = new XmlElement("Root"); //$NON-NLS-1$

		if (!ColorUtil.isEmpty((Object) documentName)) {
			xml.setAttribute("documentName", documentName); //$NON-NLS-1$
		}

		setLoadDepth(0);

		if (fields != null && fields.size() > 0) {
			for (int i = 0; i < fields.size(); i++) {
				FormField2 field = (FormField2) fields.get(i);
				if (field.isExported(includeExport)) {
					field.readXmlState(xml, includeExport);
				}
			}
		} else if (xfaForm != null) {
			XmlElement data = xfaForm.getDatasets().findElement("xfa:data"); //$NON-NLS-1$
			if (data != null) {
				xml = (XmlElement) data.getChildren().get(0);
			}
		}
		return xml;
	}

	@Override
	public void writeXfdf(OutputStream out, String relativeDocPath, boolean includeHidden) throws PDFException {
		writeXfdfXml(out, relativeDocPath, includeHidden, fieldList);
	}

	public void writeXfdfXml(OutputStream out, String relativeDocPath, boolean includeHidden, List<FormField> fields) throws PDFException {

		try {
			XmlElement xfdf = new XmlElement("xfdf"); //$NON-NLS-1$
			xfdf.setAttribute("xmlns", "http://ns.adobe.com/xfdf/"); //$NON-NLS-1$ //$NON-NLS-2$
			xfdf.setAttribute("xml:space", "preserve"); //$NON-NLS-1$ //$NON-NLS-2$

			if (!ColorUtil.isEmpty((Object) relativeDocPath)) {
				XmlElement f = new XmlElement("f"); //$NON-NLS-1$
				f.setAttribute("href", relativeDocPath); //$NON-NLS-1$
				xfdf.addChild(f);
			}

			if (document != null) {
				XmlElement ids = new XmlElement("ids"); //$NON-NLS-1$
				String original = document.getFirstDocumentIDText();

				if (original != null) {
					ids.setAttribute("original", original); //$NON-NLS-1$
				}

				String modified = document.getSecondDocumentIDText();

				if (modified != null) {
					ids.setAttribute("modified", modified); //$NON-NLS-1$
				}

				if (original != null || modified != null) {
					xfdf.addChild(ids);
				}
			}

			XmlElement fieldsElement = new XmlElement(FIELDS_KEY);
			xfdf.addChild(fieldsElement);

			setLoadDepth(0);
			for (int i = 0; i < fields.size(); i++) {
				FormField2 field = (FormField2) fields.get(i);
				if (field.isExported(includeHidden)) {
					field.writeXml(fieldsElement);
				}
			}

			xfdf.write(out);
		} catch (IOException e) {
			throw new PDFException("Error writing to outputstream (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void writeFdf(OutputStream out, String relDocPath, boolean includeHidden)
			throws PDFException, IOException {
		writeFdfObjects(out, relDocPath, includeHidden, fieldList);
	}

	public void writeFdfObjects(OutputStream out, String relDocPath, boolean includeHidden, List<FormField> fields)
			throws PDFException, IOException {

		PdfWriter writer = new PdfWriter(out);
		writer.writeString("%FDF-1.2\n"); //$NON-NLS-1$
		writer.writeString("1 0 obj\n"); //$NON-NLS-1$
		writer.writeString("<</FDF 2 0 R>>\n"); //$NON-NLS-1$
		writer.writeString("endobj\n"); //$NON-NLS-1$
		writer.writeString("2 0 obj\n"); //$NON-NLS-1$
		writer.writeString("<</Fields["); //$NON-NLS-1$

		setLoadDepth(0);

		int fieldCount = 3;

		for (int i = 0; i < fields.size(); i++) {
			if (((FormField2) fields.get(i)).isExported(includeHidden)) {
				writer.writeString(fieldCount + " 0 R "); //$NON-NLS-1$
				fieldCount++;
			}
		}

		writer.writeString("]"); //$NON-NLS-1$

		if (!ColorUtil.isEmpty((Object) relDocPath)) {
			writer.writeString("/F(" + relDocPath + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (document != null) {

			String original = document.getFirstDocumentIDText();
			String modified = document.getSecondDocumentIDText();

			if (original != null && modified != null) {
				writer.writeString("/ID[<"); //$NON-NLS-1$
				writer.writeString(original);
				writer.writeString("><"); //$NON-NLS-1$
				writer.writeString(modified);
				writer.writeString(">]"); //$NON-NLS-1$
			}
		}

		writer.writeString(">>\n"); //$NON-NLS-1$
		writer.writeString("endobj\n"); //$NON-NLS-1$

		fieldCount = 3;
		for (int i = 0; i < fields.size(); i++) {
			FormField2 field = (FormField2) fields.get(i);
			if (field.isExported(includeHidden)) {
				writer.writeString(fieldCount + " 0 obj\n"); //$NON-NLS-1$
				writer.writeString("<<\n"); //$NON-NLS-1$

				field.writeFieldObject(writer);

				writer.writeString(">>\n"); //$NON-NLS-1$
				writer.writeString("endobj\n"); //$NON-NLS-1$
				fieldCount++;
			}
		}
		writer.writeString("trailer\n"); //$NON-NLS-1$
		writer.writeString("<</Root 1 0 R>>\n"); //$NON-NLS-1$
		writer.writeString("%%EOF\n"); //$NON-NLS-1$

		writer.flush();
	}

	// Returns the top-level fields of this form.
	public Vector<FormField> getFieldList() {
		return fieldList;
	}
	
	/**
	 * @return	A Vector containing all of the fields in this AcroForm.  This is a flat list.  Containers are not part of this list.
	 */
	@Override
	public Vector<FormField> getFields() {
		return flattenFields(false);
	}

	/**
	 * 
	 * @param includeContainers	Should the container fields be added to this vector also?
	 * @return the flattened fields, or null when there is no field list
	 */
	public Vector<FormField> flattenFields(boolean includeContainers) {
		if (fieldList == null) {
			return null;
		}

		Vector<FormField> fieldVector = new Vector<>();
		for (int i = 0; i < fieldList.size(); i++) {
			FormField2 field = (FormField2) fieldList.get(i);
			if (field instanceof ContainerField) {
				collectFields((ContainerField) field, fieldVector, includeContainers);
			} else {
				fieldVector.add(field);
			}
		}
		return fieldVector;
	}

	private void collectFields(ContainerField container, Vector<FormField> fields, boolean includeContainers) {
		Vector kids = container.getChildren();

		if (includeContainers) {
			fields.add(container);
		}

		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				FormField2 kid = (FormField2) kids.get(i);
				if (kid instanceof ContainerField) {
					// If the kid is a container, 'collectFields()' it too.
					collectFields((ContainerField) kid, fields, includeContainers);
				} else {
					// Otherwise the kid is an atomic field -- add it.
					fields.add(kid);
				}
			}
		}
	}

	// Finds a field by its full name. If no field is found with the given name, null is returned.
	@Override
	public FormField getFieldByName(String fieldName) {
		if (fieldName == null || fieldsByName == null) {
			return null;
		}
		return fieldsByName.get(fieldName);
	}

	// Imports field values from an FDF file.
	@Override
	public void loadFdf(String fileName) throws PDFException {
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileName));
			try {
				loadFdfStream(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException fnf) {
			throw new PDFException("File not found: " + fileName); //$NON-NLS-1$
		} catch (IOException ioe) {
			throw new PDFException("Error reading FDF file: " + fileName); //$NON-NLS-1$
		}
	}

	@Override
	public void loadFdfStream(InputStream fdfStream) throws PDFException {
		boolean dirtiness = ((BaseDocument) getDocument()).isModified();
		((BaseDocument) getDocument()).setModified(false);
    	try {
    		int demoCount = 0;
    	    CrossRefTable parser = new CrossRefTable(new StreamSource(fdfStream), null);
    	    PdfDictionary fhDict = parser.getTrailer();
    	    if (fhDict == null)
    	    	throw new PDFException("Unable to parse document"); //$NON-NLS-1$

    	    PdfDictionary rootDict = (PdfDictionary) fhDict.get("Root"); //$NON-NLS-1$
    	    PdfDictionary fdfDict = (PdfDictionary) rootDict.get("FDF"); //$NON-NLS-1$
    	    if (fdfDict == null) {
    	    	throw new PDFException("Invalid FDF File"); //$NON-NLS-1$
    	    }
    	    
    	    PdfDictionary jsDict = (PdfDictionary) fdfDict.get("JavaScript"); //$NON-NLS-1$
    	    if (jsDict != null) {
    	    	if (jsDict.get("Before") != null) { //$NON-NLS-1$
    	    		PdfObject o = jsDict.get("Before"); //$NON-NLS-1$
   	    			
    	    		if (!(o instanceof PdfStream) ) {
	   	    			if (o instanceof PdfString ) {
	   	    				JavaScriptContext javascriptHandler = ((BaseDocument) getDocument()).getJavaScriptContext();
	   	    				if (javascriptHandler != null) {
	       	    				JavaScriptAction action = new JavaScriptAction(o.asString());
	               				javascriptHandler.addScript(action);
	   	    				}
               				System.out.println("jsPDFString " + o.asString()); //$NON-NLS-1$
	               		}
    	    		}
               	}
    	    }

    	    PdfArray formFields = (PdfArray) fdfDict.get("Fields"); //$NON-NLS-1$
    	    if (formFields != null && formFields.size() > 0) {
    	    	for (int i=0;i<formFields.size();i++) {
    	    		PdfDictionary fddXDict = (PdfDictionary) formFields.get(i);
    	    		PdfString nameStr = (PdfString)fddXDict.get("T"); //$NON-NLS-1$
    	    		if (nameStr != null && nameStr.getText() != null) {
    	    			FormField2 currField = (FormField2) getFieldByName(nameStr.getText());
    	    			if (currField != null) {
    	    				currField.loadDictionary(fddXDict);
    	    				if (ErrorReporter.isDemo() && currField instanceof TextFieldWidget) {
    	        	    		demoCount = countDemoField(demoCount, (TextFieldWidget) currField);
    	        	    	}
    	    			} else {
    	    				Logger.warn("Field not found: " + nameStr.getText()); //$NON-NLS-1$
    	    			}
    	    				
    	    		} else {
    	    			Logger.warn("Empty Name for Field " + (i+1)); //$NON-NLS-1$
    	    		}
    	    	}
    	    }
    	} catch (IOException ioe) {
    	    if (Logger.isDebug()) {
    	    	ioe.printStackTrace();
    	    }
    	    throw new PDFException("Error reading FDF document."); //$NON-NLS-1$
    	} finally {
    		((BaseDocument) getDocument()).setModified(dirtiness);
    		if (dirtiness) {
    			((BaseDocument) getDocument()).fieldsChanged((FormField)null);
    		}
    	}    	
	}

	private int countDemoField(int demoCount, TextFieldWidget tf) throws PDFException {
		if (demoCount >= DEMO_FIELD_LIMIT && tf.getFormatAction() == null) {
    		String v = tf.getValue();
    		if (v != null) {
        		if (v.length() >= 12) {
        			tf.setValue("Demo Version"); //$NON-NLS-1$
        			demoCount = 0;
        		} else if (v.length() >= 4) {
        			tf.setValue("Demo"); //$NON-NLS-1$
        			demoCount = 0;
        		}
    		}
    	} else {
    		demoCount++;
    	}
		return demoCount;
	}

	@Override
	public void loadXdpFile(String fileName) throws PDFException, IOException {
		FileInputStream in = new FileInputStream(fileName);
		try {
			loadXdp(in);
		} finally {
			in.close();
		}
	}

	@Override
	public void loadXdp(InputStream in) throws PDFException, IOException {

		if (xfaForm != null) {

			XmlElement docElement = new XmlElement();
			docElement.read(in);

			XmlElement data = docElement.findElement("xfa:datasets"); //$NON-NLS-1$
			if (data == null) {
				throw new PDFException("Invalid XDP data."); //$NON-NLS-1$
			}

			xfaForm.setDatasets(data);

			for (Enumeration enumeration = fieldsByName.elements(); enumeration.hasMoreElements();) {
				FormField2 field = (FormField2) enumeration.nextElement();
				field.bindHandler(xfaForm);
			}
		} else {
			throw new PDFException("No XFA Form Present."); //$NON-NLS-1$
		}
	}

	@Override
	public void loadXmlFile(String fileName) throws PDFException {

		try {
			XmlElement docElement = new XmlElement();
			docElement.read(new File(fileName));
			applyXmlFields(docElement);
		} catch (IOException e) {
			throw new PDFException("Error reading " + fileName + "(" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (XmlException e) {
			throw new PDFException(e.getMessage());
		}
	}

	@Override
	public void loadXmlStream(InputStream in) throws PDFException {

		try {
			XmlElement docElement = new XmlElement();
			docElement.read(in);
			applyXmlFields(docElement);
		} catch (XmlException e) {
			throw new PDFException(e.getMessage());
		} catch (IOException e) {
			throw new PDFException("Error reading from InputStream (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void applyXmlFields(XmlElement docElement) throws PDFException {
		boolean dirtiness = ((BaseDocument) getDocument()).isModified();
		((BaseDocument) getDocument()).setModified(false);
		int demoCount = 0;
		try {

		if (docElement != null) {
			XmlElement fieldsElement = docElement.findElement(FIELDS_KEY);
			if (fieldsElement != null) {
				Vector fieldVector = fieldsElement.getChildren(FIELD_KEY);

				if (fieldVector != null) {
					for (int i = 0; i < fieldVector.size(); i++) {
						FormField2 field = null;
						XmlElement fieldElement = (XmlElement) fieldVector.get(i);
						String name = ColorUtil.decode(fieldElement.getAttribute(NAME_KEY));

						if (name != null) {
							field = (FormField2) getFieldByName(name);
							if (field != null) {
								field.readFromXml(fieldElement);
				    	    	if (ErrorReporter.isDemo() && field instanceof TextFieldWidget) {
				    	    		demoCount = countDemoField(demoCount, (TextFieldWidget) field);
				    	    	}
							}
						}
					}
				}
			}
		}
		} finally {
			((BaseDocument) getDocument()).setModified(dirtiness);
			if (dirtiness) {
				((BaseDocument) getDocument()).fieldsChanged((FormField)null);
			}
		}
	}

	public DocumentModel getDocument() {
		return document;
	}

	public PdfDictionary getAcroFormDict() {
		return acroFormDict;
	}

	public String getDefaultAppearance() {
		return defaultAppearance;
	}

	public void setDefaultAppearance(String da) {
		defaultAppearance = da;
		if (acroFormDict != null) {
			if (da != null) {
				acroFormDict.put("DA", new PdfString(da)); //$NON-NLS-1$
			} else {
				acroFormDict.remove("DA"); //$NON-NLS-1$
			}
		}
	}

	public PdfDictionary getDefaultFontResources() throws PDFException {
		if (acroFormDict != null) {
			PdfObject drObj = acroFormDict.get("DR"); //$NON-NLS-1$
			if (drObj != null && drObj instanceof PdfDictionary) {
				return (PdfDictionary) drObj;
			}
		}
		return null;
	}

	public void setDefaultResources(PdfObject resources) throws PDFException {
		if (acroFormDict != null) {
			if (resources != null) {
				acroFormDict.put("DR", resources); //$NON-NLS-1$
			} else {
				acroFormDict.remove("DR"); //$NON-NLS-1$
			}
		}
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public void refreshAll() throws PDFException {
		for (int i = 0; i < fieldList.size(); i++) {
			((FormField2) fieldList.get(i)).refreshChildren();
		}
		((BaseDocument) document).fieldsChanged((FormField)null);
	}

	/**
	 * Refreshes the fields selected by the given field array.
	 * 
	 * @param fields
	 *            The field names used for the selection
	 * @param include
	 *            Whether the named fields are included or excluded
	 * @throws PDFException 
	 */
	public void refreshFieldsOf(PdfArray fields, boolean include) throws PDFException {

		List refreshFields = ActionUtil.filterFieldsByNames(include, fields, fieldList);

		for (int i = 0; i < refreshFields.size(); i++) {
			FormField2 field = (FormField2) refreshFields.get(i);
			field.refreshChildren();
		}
		((BaseDocument) document).fieldsChanged((FormField)null);
	}

	public void removeField(FormField2 field) throws PDFException {

		// When the field is not top level, let the top-level fields remove it from their kids.
		if (!fieldList.remove(field)) {
			boolean deleted = false;
			for (int i = 0; i < fieldList.size() && !deleted; i++) {
				deleted = ((FormField2) fieldList.get(i)).removeChild((FormField)field);
			}
		}

		// removing Signature Fields should update SigFlags
		if (field instanceof SignatureField) {
			updateSigFlags();
		}

		removeFieldKey(field.getFullName());
		if (acroFormDict != null) {
			// Remove the field from AcroForm.Fields
			PdfArray fields = (PdfArray) acroFormDict.get("Fields"); //$NON-NLS-1$
			if (fields != null) {
				FormField2.removeKid(fields, field.getDictionary());
			}
		}
	}

	/**
	 * Removes the field with the given key and all of its kids from the name map.
	 * 
	 * @param fieldKey
	 */
	private void removeFieldKey(Object fieldKey) {
		if (fieldsByName.containsKey(fieldKey)) {
			FormField2 fieldRef = (FormField2) fieldsByName.remove(fieldKey);
			if (fieldRef.getAllFields() != null) {
				for (Enumeration keys = fieldRef.getAllFields().keys(); keys.hasMoreElements();) {
					removeFieldKey(keys.nextElement());
				}
			}
		}
	}

	public void removeWidget(WidgetAnnotation widget) throws PDFException {

		if (widget.getDictionary() == ((FormField2) widget.getField()).getDictionary()) {
			removeField((FormField2) widget.getField());
		} else {
			PdfArray kids = (PdfArray) ((FormField2) widget.getField()).getDictionary().get("Kids"); //$NON-NLS-1$
			if (kids != null) {
				if (kids.size() > 1) {
					for (int i = 0; i < kids.size(); i++) {
						if (kids.get(i) == widget.getDictionary()) {
							kids.remove(i);
							break;
						}
					}
				} else {
					removeField((FormField2) widget.getField());
				}
			}
		}
	}

	public void setPageIndex(int index) {
		this.pageIndex = index;
	}

	public int getSigFlags() {
		return sigFlags;
	}

	public void setSigFlags(int flags) {
		sigFlags = flags;
		if (acroFormDict != null) {
			if (flags > 0) {
				acroFormDict.put("SigFlags", new PdfInteger(flags)); //$NON-NLS-1$
			} else {
				acroFormDict.remove("SigFlags"); //$NON-NLS-1$
			}
		}
	}

	public void applyReadOnlyFilter(SignatureField field, boolean lock) {

		if (field.getLockAction() != null) {
			Vector formFields = flattenFields(false);
			boolean includeMode = ColorUtil.isEqual((Object) field.getLockAction(), (Object) "Include"); //$NON-NLS-1$

			Vector fieldNames = field.getLockFields();

			for (int fieldIndex = 0; fieldIndex < formFields.size(); fieldIndex++) {
				if (fieldNames.contains(((FormField2) formFields.get(fieldIndex)).getFullName()) == includeMode) {
					FormField2 currField = (FormField2) formFields.get(fieldIndex);
					currField.setWidgetsLocked(lock);
					for (int kidIndex = 0; kidIndex < currField.getWidgets().size(); kidIndex++) {
						WidgetAnnotation widget = (WidgetAnnotation) currField.getWidgets().get(
								kidIndex);
						JComponent component = widget.getComponent();
						if (component instanceof ActionComponent) {
							component.repaint();
						}
					}
				}
			}
		}
	}

	public XfaForm getXfaForm() {
		return xfaForm;
	}

	/**
	 * Number of field values written since the last demo substitution.
	 */
	public int getValueCount() {
		return valueCount;
	}

	public void setValueCount(int valueCount) {
		this.valueCount = valueCount;
	}

	public void refreshXfa() throws PDFException {

		if (xfaForm != null) {
			xfaForm.updateXfa();
		}
	}

	public void reapplyAllActions() {

		Vector fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			FormField2 field = (FormField2) fields.get(i);

			if (field.boundNode != null && field.xmlNode != null && field.hasBinding()) {
				try {
					if (field.boundRef != null) {
						field.applyBindingRef(field.boundNode, field.xmlNode, field.boundRef);
					} else {
						field.applyBindingNodes(field.boundNode, field.xmlNode);
					}
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean containsField(FormField2 field) throws PDFException {
		if (acroFormDict == null) {
			return false;
		} else {
			PdfArray fields = (PdfArray) acroFormDict.get("Fields"); //$NON-NLS-1$
			if (fields != null && fields.size() > 0) {
				boolean found = false;
				for (int i = 0; i < fields.size() && !found; i++) {
					PdfDictionary fieldDict = (PdfDictionary) fields.get(i);
					found = fieldDict == field.getDictionary();
				}
				return found;
			} else {
				return false;
			}
		}
	}

	public void registerField(CrossRefTable xref, PdfReference fieldRef, FormField2 field) throws PDFException {

		int renameCount = 1;

		String name = field.getName();
		while (fieldsByName.containsKey(field.getFullName())) {
			field
					.setName(name + "_" + renameCount); //$NON-NLS-1$
			renameCount++;
		}

		// Add field to list and name map
		if (fieldRef == null) fieldList.add(field);
		if (field.getParent() != null && !field.getParent().getChildren().contains(field)) {
			field.getParent().addChild(field);
		}
		fieldsByName.putAll(field.getAllFields());
		field.acroForm = this;

		if (acroFormDict == null) {
			return;
		}

		PdfArray fields = (PdfArray) acroFormDict.get("Fields"); //$NON-NLS-1$
		if (fields == null) {
			fields = new PdfArray();
			acroFormDict.put("Fields", fields); //$NON-NLS-1$
		}

		linkParent(fieldRef, fields, field.getDictionary());
		// the form's dictionary, with the new field in Fields, goes into the next update of the file
		if (xref != null && acroFormDict.getReference() != null) {
			xref.putObject(acroFormDict.getReference(), acroFormDict);
		}

		// adding new Signature Fields should update SigFlags
		if (field instanceof SignatureField) {
			setSigFlags(getSigFlags() | SIGNATURE_FLAG_EXISTS);
		}
	}

	private void linkParent(PdfReference fieldRef, PdfArray fields, PdfDictionary fieldDict) throws PDFException {
		if (fieldRef != null && fieldDict.getRaw("Parent") == null) { //$NON-NLS-1$
			fieldDict.put("Parent", fieldRef); //$NON-NLS-1$
		}
		if (fieldRef == null) fields.addIndirect(fieldDict);
	}

	public boolean hasSignatureField() {

		Vector fields = getFields();
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i) instanceof SignatureField && ((SignatureField) fields.get(i)).isSigned()) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Whether a signature locks the whole form: a signed field whose /Lock action is "All".
	 */
	public boolean isLocked() {
		Vector fields = getFields();
		for (int i = 0; fields != null && i < fields.size(); i++) {
			if (fields.get(i) instanceof SignatureField && ((SignatureField) fields.get(i)).isSigned()
					&& ColorUtil.isEqual((Object) ((SignatureField) fields.get(i)).getLockAction(), (Object) "All")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a signed field certifies the document: a /Reference of its signature dictionary
	 * uses the DocMDP transform method.
	 */
	public boolean isCertified() {
		Vector fields = getFields();
		for (int i = 0; fields != null && i < fields.size(); i++) {
			if (fields.get(i) instanceof SignatureField && ((SignatureField) fields.get(i)).isSigned()) {
				try {
					PdfDictionary sig = (PdfDictionary) ((SignatureField) fields.get(i)).getDictionary().get("V"); //$NON-NLS-1$
					PdfObject refs = sig.get("Reference"); //$NON-NLS-1$
					for (int j = 0; refs instanceof PdfArray && j < ((PdfArray) refs).size(); j++) {
						PdfObject ref = ((PdfArray) refs).get(j);
						if (ref instanceof PdfDictionary && ((PdfDictionary) ref).get("TransformMethod") != null //$NON-NLS-1$
								&& ((PdfDictionary) ref).get("TransformMethod").nameEquals("DocMDP")) { //$NON-NLS-1$ //$NON-NLS-2$
							return true;
						}
					}
				} catch (PDFException e) {
					Logger.log(e);
				}
			}
		}
		return false;
	}

	@Override
	public Vector<SignatureFormField> getSignatureFields() {
		return getFieldsOfType(SignatureField.class);
	}

	@SuppressWarnings("unchecked")
	public <T> Vector<T> getFieldsOfType(Class<? extends T> clazz) {
		Vector fields = getFields();
		Vector<T> typedFields = new Vector<>();

		for (int i = 0; i < fields.size(); i++) {
			if (clazz.isAssignableFrom(((FormField) fields.get(i)).getClass())) {
				typedFields.add((T)fields.get(i));
			}
		}

		if (typedFields.size() > 0) {
			return typedFields;
		}

		return null;
	}


	public void verifySignatures(InputStream reader) throws IOException, PDFException {

		Vector formFields = getFields();
		Vector signatureFields = new Vector();

		// Inform All signatures verifications objects about new data before verifying.
		for (int i = 0; i < formFields.size(); i++) {
			if (formFields.get(i) instanceof SignatureField) {
				SignatureField signField = (SignatureField) formFields.get(i);
				if (signField.isSigned()) {

					SignatureVerifier ver = signField.getVerifier();
					ver.verify();

					if (ver.getResult().getError() == null) {
						signatureFields.add(signField);
					}
				}
			}
		}

		if (signatureFields.size() == 0)
			return;

		int bufferRead = 0;
		int totalRead = 0;
		byte data[] = new byte[1024];
		bufferRead = reader.read(data);
		while (bufferRead >= 0) {
			for (int i = 0; i < signatureFields.size(); i++) {
				SignatureField signField = (SignatureField) signatureFields.get(i);
				signField.getVerifier().update(data, totalRead, bufferRead);
			}

			totalRead = totalRead + bufferRead;
			bufferRead = reader.read(data);
		}

		AppendedContentChecker atc = new AppendedContentChecker(getDocument().getDataSource());
		for (int i = 0; i < signatureFields.size(); i++) {
			SignatureField signField = (SignatureField) signatureFields.get(i);
			CrossRefTable xref = (CrossRefTable) signField.getDictionary().getXRef();

			// The contents appended flag is kept only when the appended content is confirmed.
			// Reconstructed documents are not checked.
			if (signField.getSignatureDetails().isContentAppended()) {
				if (!xref.isIndexedManually()) {
					if (!atc.hasAppendedContent(signField)) {
						signField.getSignatureDetails().setContentAppended(false);
					}
				}
			}

			// Set our reconstructed document flag if needed.
			if (xref.isIndexedManually()) {
				signField.getSignatureDetails().setDocReconstructed(true);
			}

			// Update the valid ByteRange property of the signature
			if (signField.getByteRanges().size() > 0) {
				if (((ByteRange) signField.getByteRanges().get(0)).getOffset() != 0) {
					signField.getSignatureDetails().setValidByteRange(false);
				}

				if (signField.getByteRanges().size() == 2) {
					// Length of the gap between the two ranges
					long realLength = ((ByteRange) signField.getByteRanges().get(1)).getOffset() - 
									 ((ByteRange) signField.getByteRanges().get(0)).getLength();
					long fileLength = ((ByteRange) signField.getByteRanges().get(1)).getEnd();

					PdfObject objV = signField.getDictionary().getRaw("V"); //$NON-NLS-1$
	    			ObjectResolver objheader = (ObjectResolver) xref.getObjectTable().get(objV);
	    			
	    			if ( objheader instanceof LazyIndirectObject ) {
	    				long objValueIndex = ((LazyIndirectObject) objheader).offset;
	    				long objValueLen = ((LazyIndirectObject) objheader).getObjectLength(xref);
	    				
	    				// Find the contents value FIRST starting from the signature object. This forces us to keep it inside the signature object.
	    				long contentsIndex, ltIndex, gtIndex, eofIndex;
	    				contentsIndex = findBytes(CONTENTS_BYTES, xref.getReader(), objValueIndex, objValueLen);
	    			
	    				// Find the '<' immediately following it.
	    				ltIndex = findBytes(LT_BYTES, xref.getReader(), contentsIndex, 10L);
	    				
	    				// Find the '>' from the here.
	    				gtIndex = findBytes(GT_BYTES, xref.getReader(), ltIndex, realLength);

	    				// Need to make sure we find the file length including %%EOF.
	    				eofIndex = findBytes(EOF_BYTES, xref.getReader(), gtIndex, xref.getReader().length() - gtIndex);

	    				// Ignore any whitespaces or newlines immediately after the EOF marker.
	    				long newIndex = findBytes(LF_BYTES, xref.getReader(), eofIndex, 7L) + 1L;
	    				if (newIndex == 0L) {
	    					newIndex = findBytes(CR_BYTES, xref.getReader(), eofIndex, 7L) + 1L;
	    				}
	    				
	    				if (    (((ByteRange) signField.getByteRanges().get(0)).getOffset() + ((ByteRange) signField.getByteRanges().get(0)).getLength() != ltIndex) ||
	    						(((ByteRange) signField.getByteRanges().get(1)).getOffset() != gtIndex + 1L)) {
	    					signField.getSignatureDetails().setValidByteRange(false);
	    				}
	    				
	    				// The signed ranges must end where the file ends.
	    				if ( Math.abs(newIndex - fileLength) > 0L) {
	    					signField.getSignatureDetails().setValidByteRange(false);
	    				}
	    				
	    			}
					
				} else {
					signField.getSignatureDetails().setValidByteRange(false);
				}
			}
		}

		for (int i = 0; i < signatureFields.size(); i++) {
			SignatureField signField = (SignatureField) signatureFields.get(i);
			SignatureVerifier ver = signField.getVerifier();
			ver.finish();
		}
	}
	
	// Returns the file offset of the first match of toseek, or -1 when there is none.
	private long findBytes(byte[] toseek, RandomAccessSource bytesFunction, long startIndex, long entryLength) throws IOException, PDFException {

		int seekIndex = 0;

		if (startIndex < 0L) {
			startIndex = 0L;
			entryLength = (int) bytesFunction.length();
		}

		// Only the bytes that exist in the source can be searched.
		long available = bytesFunction.length() - startIndex;
		if (entryLength > available) {
			entryLength = available;
		}
		if (entryLength > Integer.MAX_VALUE) {
			entryLength = Integer.MAX_VALUE;
		}
		if (entryLength <= 0L) {
			return -1L;
		}

		byte[] bytes = new byte[(int)entryLength];
		bytesFunction.read(startIndex, bytes, 0, bytes.length);

		for (int bytesIndex = 0; bytesIndex < bytes.length; bytesIndex++) {

			if (bytes[bytesIndex] == toseek[seekIndex]) {
				seekIndex++;
				if (seekIndex == toseek.length) {
					return startIndex + bytesIndex - toseek.length + 1L;
				}
			} else {
				seekIndex = 0;
			}
		}

		return -1L;
	}

	public void feedSignatureData(SignatureField signField, InputStream reader) throws IOException,
			PDFException {

		// Inform signature verifications objects about new data before verifying.
		if (signField.isSigned()) {

			SignatureVerifier ver = signField.getVerifier();
			ver.verify();

			if (ver.getResult().getError() != null) {
				return;
			}
		}

		int bufferRead = 0;
		int totalRead = 0;
		byte data[] = new byte[1024];
		bufferRead = reader.read(data);
		while (bufferRead >= 0) {
			signField.getVerifier().update(data, totalRead, bufferRead);
			totalRead = totalRead + bufferRead;
			bufferRead = reader.read(data);
		}
		
		AppendedContentChecker atc = new AppendedContentChecker(getDocument().getDataSource());
		if (signField.getSignatureDetails().isContentAppended()) {
			if (!atc.hasAppendedContent(signField)) {
				signField.getSignatureDetails().setContentAppended(false);
			}
		}

		signField.getVerifier().finish();

	}

	/**
	 * Orders the widgets by field order for XFA forms; otherwise returns a copy
	 * that is sorted when the sort key is supported.
	 * @param annots
	 * @param key
	 * @param direction
	 * @return the ordered widgets
	 */
	@SuppressWarnings("unchecked")
	public Vector<Annotation> sortWidgets(Vector<Annotation> annots, String key, int direction) {

		if (xfaForm != null) {
			
			Vector wfields = new Vector();
			for (int i = 0; i < fieldList.size(); i++) {
				FormField2 field = (FormField2) fieldList.get(i);
				wfields.add(field);
				field.collectTraversal(wfields);
			}

			// store the sort order
			Vector sorted = new Vector();
			
			Set itemSet = new HashSet(annots);

			for (int i = 0; i < wfields.size(); i++) {
				FormField2 field = (FormField2) wfields.get(i);
				if (field.shouldDisplay(true)) {
					for (int j = 0; j < field.getWidgets().size(); j++) {
						WidgetAnnotation widget = (WidgetAnnotation) field.getWidgets().get(j);
						if (itemSet.contains(widget)) {
							sorted.add(widget);
						}
					}	
				}
			}
			return sorted;
		} else {
			Vector sorted = new Vector();
			sorted.addAll(annots);
			
			if (WidgetComparator.isSortKey(key)) {
				Collections.sort(sorted, new WidgetComparator(key, direction));
			}
			
			return sorted;
		}
	}

	public boolean isNeedAppearances() {
		return needAppearances;
	}

	public void setNeedAppearances(boolean b) {
		if (needAppearances != b) {
			needAppearances = b;
			
			if (b) {
				getAcroFormDict().put("NeedAppearances", new PdfBoolean(true)); //$NON-NLS-1$
			} else {
				getAcroFormDict().remove("NeedAppearances"); //$NON-NLS-1$
			}
		}
	}

	public void refreshFieldAppearances() {
		for (int i=0;i<fieldList.size();i++) {
			FormField2 ee = (FormField2)fieldList.get(i);
			dumpField(ee);
		}
	}

	public void dumpField(FormField ff) {
		System.out.println(ff.getFullName());
		for (int i=0;i<ff.getChildren().size();i++) {
			FormField2 kid = (FormField2)ff.getChildren().get(i);
			dumpField(kid);
		}
	}

	/*
	 * All references that have already been copied into the this AcroForm will be mapped against this list of refs to 
	 * get new objects for any subsequent fields that may refer to them.
	 * 
	 * It is possible that the parent will be included directly with subsequent fields showing up as children, so merging
	 * must be able to handle the case of merging fields with objects that are specified as children.
	 */
	public void mergeFrom(AcroForm acroForm, CrossRefTable disposableArchive, Destinations disposableResources, Hashtable<PdfObject, PdfReference> map, boolean unique) throws PDFException {
		fontResources = disposableResources;

		PdfArray newFields = (PdfArray)acroForm.acroFormDict.get("Fields"); //$NON-NLS-1$
		if (newFields == null || newFields.size() == 0) return;
		PdfArray fields = (PdfArray)acroFormDict.get("Fields"); //$NON-NLS-1$
		if (fields == null) {
			fields = new PdfArray();
			acroFormDict.put("Fields", fields); //$NON-NLS-1$
		}

		// If we are forcing this to be unique, and we already have fields and if we are adding fields to this form,
		// then we can add everything from the existing document in a container
		if (unique && fieldList.size() > 0) {
			
			String containerName = uniqueName("form", null);						//$NON-NLS-1$
			PdfDictionary containerDict = new PdfDictionary();
			fields.addIndirect(containerDict);
			containerDict.put("T", new PdfString(containerName)); //$NON-NLS-1$
			PdfArray kids = new PdfArray();
			containerDict.put("Kids", kids); //$NON-NLS-1$
			for (int i=0;i<newFields.size();i++) {
				PdfReference mappedRef = map.get(newFields.getRaw(i));
				
				// A field that was not mapped yet is copied through its own reference.
				if (mappedRef == null) {
					PdfObject obj = newFields.get(i);
					if (obj instanceof PdfDictionary) {
						PdfReference fieldRef = ((PdfDictionary)obj).getReference();
						if (fieldRef != null) {
							mappedRef = disposableArchive.copyObject(fieldRef, obj, map);
						}
					}
				}

				if (mappedRef != null) {
					PdfDictionary dict = (PdfDictionary) mappedRef.resolve();
					kids.add(mappedRef);
					dict.put("Parent", containerDict.getReference()); //$NON-NLS-1$
				}
			}
			FormField2 twidget = addField(containerDict.getReference(), disposableResources);
			remapFieldRefs(twidget, containerName+".", null); //$NON-NLS-1$
			addCalculationOrderFrom(acroForm, containerName+"."); //$NON-NLS-1$

		} else {
			
			if (!unique && getFieldList() != null && getFieldList().size() > 0 && acroForm.getRenamedFields() == null) {
				// Set the renamed fields of the new form based on this form
				acroForm.copyRenames(this);
			}
			
			// doing regular merge of the source form with self
			for (int i=0;i<newFields.size();i++) {
				PdfReference mappedRef = map.get(newFields.getRaw(i));

				// It is possible that the parent will be included directly with subsequent fields showing up as children, so merging
				// must be able to handle the case of merging fields with objects that are specified as children.
				if (mappedRef == null) {
					PdfObject obj = newFields.get(i);
					if (obj instanceof PdfDictionary) {
						PdfReference fieldRef = ((PdfDictionary)obj).getReference();
						if (fieldRef != null) {
							mappedRef = disposableArchive.copyObject(fieldRef, obj, map);
						}
					}
				}
				
				if (mappedRef != null) {
					PdfDictionary dict = (PdfDictionary) mappedRef.resolve();
					PdfObject po = dict.get("T"); //$NON-NLS-1$
					String name = po.asString();
					// Fields are matched by name; a field with a new name is added, otherwise it is merged.
					if (getFieldByName(name) == null) {
						// add the original reference
						fields.add(mappedRef);
						FormField2 twidget = addField(mappedRef, disposableResources);
						if ( acroForm.getRenamedFields() != null ) {
							remapFieldRefs(twidget, "", acroForm.getRenamedFields()); //$NON-NLS-1$
						}
					} else {
						// do the merge of the multiple field nodes to the existing
						mergeField(name, dict, fields, disposableResources, mappedRef, acroForm);
					}
				}
			}
			
			addCalculationOrderFrom(acroForm, ""); //$NON-NLS-1$
		}
		
		PdfDictionary dr = getDefaultFontResources();
		PdfDictionary ndr = acroForm.getDefaultFontResources();
		if (ndr != null) {
			// add the default resources to this form so that any fields that include the e reference can find it
			if (dr == null) {
				acroFormDict.put("DR", ndr); //$NON-NLS-1$
			} else {
				dr.mergeFrom(ndr, map);
			}
		}
		
		// if we don't have a default appearance and the other doc has one
		// then set ours from the original
		if (getDefaultAppearance() == null && acroForm.getDefaultAppearance() != null) {
			acroFormDict.put("DA", new PdfString(acroForm.getDefaultAppearance())); //$NON-NLS-1$
		}
	}


	/**
	 * This method is going to be recursively called until the last node of it's subtree is reached
	 * i.e. field dictionary contains no kids but only monolithic widget
	 * 
	 * @param newFieldName
	 * @param newFieldDict
	 * @param fields
	 * @param disposableResources
	 * @param mappedRef
	 * @param acroForm
	 * @throws PDFException
	 */
	private void mergeField(
			String newFieldName,
			PdfDictionary newFieldDict, 
			PdfArray fields, 
			Destinations disposableResources, 
			PdfReference mappedRef,
			AcroForm acroForm) throws PDFException {
		FormField2 currField = (FormField2) getFieldByName(newFieldName);

		if(acroForm.getRenamedFields() != null && acroForm.getRenamedFields().containsKey(newFieldName)){
			String newNameQualfd = acroForm.getRenamedFields().get(newFieldName).toString();
			newFieldDict.put("T", new PdfString(newNameQualfd.substring(newNameQualfd.lastIndexOf(".") + 1))); //$NON-NLS-1$ //$NON-NLS-2$
		
			if(fields != null){
				fields.add(mappedRef);
				FormField2 newField = addField(mappedRef, disposableResources);
				remapFieldRefs(newField, "", acroForm.getRenamedFields()); //$NON-NLS-1$
			} else {
				FormField2 newField = FormField2.createField(this, currField.getParent(), newFieldDict, getDefaultResources(),
						newFieldDict.getReference().getObjectNumber(), newFieldDict.getReference().getGeneration(), disposableResources);
				if (newField != null) {
					currField.getParent().addChild(newField);
					newFieldDict.put("Parent", currField.getParent().getDictionary().getReference()); //$NON-NLS-1$
					remapFieldRefs(newField, "", acroForm.getRenamedFields()); //$NON-NLS-1$
				}
			}
		} else {
			if (currField instanceof ContainerField && newFieldDict.get("FT") == null && newFieldDict.get("Kids") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				PdfArray kidsArray = (PdfArray) newFieldDict.get("Kids"); //$NON-NLS-1$
				for (int kidIndex = 0; kidIndex < kidsArray.size(); kidIndex++) {
					PdfDictionary kidDict = (PdfDictionary) kidsArray.get(kidIndex);
					
					String qualifiedName = newFieldName + "." + kidDict.get("T").asString();//$NON-NLS-1$ //$NON-NLS-2$
					if (getFieldByName(qualifiedName) == null) {
						FormField2 newField = FormField2.createField(this, currField, kidDict, getDefaultResources(),
								kidDict.getReference().getObjectNumber(), kidDict.getReference().getGeneration(), disposableResources);
						if (newField != null) {
							currField.addChild(newField);
							if ( acroForm.getRenamedFields() != null ) {
								remapFieldRefs(newField, "", acroForm.getRenamedFields()); //$NON-NLS-1$
							}
							kidDict.put("Parent", currField.getDictionary().getReference()); //$NON-NLS-1$
						}
					} else {
						// Recursive 
						mergeField(
								qualifiedName, 
								kidDict, 
								null, 
								disposableResources, 
								kidDict.getReference(), 
								acroForm);
					}
				}
			} else if (!ColorUtil.nameEquals(newFieldDict.get("Subtype"), "Widget")) { //$NON-NLS-1$ //$NON-NLS-2$
				// This is the hidden case i.e. a container field that doesn't have an FT or V but contains widgets as kids
				PdfArray kids = (PdfArray) newFieldDict.get("Kids"); //$NON-NLS-1$
				for (int x = 0; x < kids.size(); x++) {
					PdfDictionary widgetDict = (PdfDictionary) kids.get(x);

					// First copy the widget to make sure it contains the qualified name.
					WidgetAnnotation widget = WidgetAnnotation.create(currField, widgetDict, 
								getXfaDocument(),
								fontResources,
								getDefaultResources(),
								widgetDict.getReference().getObjectNumber(), widgetDict.getReference().getGeneration());
	
					if (widget != null) {
						// Now add the pre-copied widget to the field
						currField.addWidget(widget);
						if ( acroForm.getRenamedFields() != null ) {
							remapWidgetRefs(widget, "", acroForm.getRenamedFields()); //$NON-NLS-1$
						}

						// Now remove any /Parent reference to the hidden container field from this widget
						widget.getDictionary().remove("Parent"); //$NON-NLS-1$
					}
				}
			} else {
				// now copy the widget from the source doc
				WidgetAnnotation widget = WidgetAnnotation.create(currField, newFieldDict, 
							getXfaDocument(),
							fontResources,
							getDefaultResources(),
							newFieldDict.getReference().getObjectNumber(), newFieldDict.getReference().getGeneration());

				if (widget != null) {
					widget.getDictionary().remove("Parent"); //$NON-NLS-1$
					currField.addWidget(widget);
					if ( acroForm.getRenamedFields() != null ) {
						remapWidgetRefs(widget, "", acroForm.getRenamedFields()); //$NON-NLS-1$
					}
					widget.getDictionary().remove("Parent"); //$NON-NLS-1$
				}
			}
		}
	}

	public String uniqueName(String qualifier, String type) {
		int count = 1;

		while (true) {
			String fullName = qualifier + count + "[0]"; //$NON-NLS-1$
			FormField field = getFieldByName(fullName);
			if (field == null) {
				return fullName;
			} else {
				if (type == null || !(field instanceof ContainerField)) {
					count++;
					continue;
				}
				if (ColorUtil.isEqual((Object) ((ContainerField)field).getTypeName(), (Object) type)) {
					return fullName;
				} else {
					count++;
					continue;
				}
			}
		}
	}

	@Override
	public Vector<FormField> getCalculationOrder() {
		return calculationOrder;
	}
	
	/**
	 * Find a font in the AcroForm/DR/Font dictionary by base font; when it is not
	 * found, the font's dictionary is returned and, if requested, added.
	 * @param fontInfo
	 * @return the matching or new font dictionary
	 * @throws PDFException
	 */
	public PdfDictionary getFontDictionary(FontRef fontInfo, boolean addUnlessFound) throws PDFException {
		
		PdfDictionary fontsDict = getDefaultFontResources();
		if (fontsDict == null) {
			fontsDict = new PdfDictionary();
			setDefaultResources(fontsDict);
		}
		PdfDictionary fontsDictObject = (PdfDictionary) fontsDict.get("Font"); //$NON-NLS-1$
		if (fontsDictObject == null) {
			fontsDictObject = new PdfDictionary();
			fontsDict.put("Font", fontsDictObject); //$NON-NLS-1$
		}
		
		for (Enumeration enumeration = fontsDictObject.elements(); enumeration.hasMoreElements(); ) {
            PdfObject fontR = (PdfObject) enumeration.nextElement();
			if (fontR != null && fontR instanceof PdfReference) {
				PdfObject font = fontR.resolve();
				if (font instanceof PdfDictionary
						&& ColorUtil.isEqual((Object) fontInfo.getName(), (Object) ((PdfDictionary) font).get("BaseFont").asString())) { //$NON-NLS-1$
					// matching base font, so this is the one we want
					return (PdfDictionary) font;
				}
			} else if (fontR != null && fontR instanceof PdfDictionary) {
				// Direct font dictionaries are checked too.
				if (ColorUtil.isEqual((Object) fontInfo.getName(), (Object) ((PdfDictionary) fontR).get("BaseFont").asString())) { //$NON-NLS-1$
					// matching base font, so this is the one we want
					return (PdfDictionary) fontR;
				}
			}
		}
		
		PdfDictionary fontDict = FontLibrary.fontDictionary(fontInfo.getName());

		if (addUnlessFound) {
			// we didn't find a existing matching font so we create the /DR/Font dict
			// entries in the AcroForm dict from our found font
			fontsDictObject.put(FontLibrary.fullNameToAbbrev.get(fontInfo.getName()), fontDict);
		}
		
		return fontDict;
	}

	public void addFontResource(PdfDictionary fontDict, String fontName) throws PDFException {
		
		PdfDictionary fontsDict = getDefaultFontResources();
		if (fontsDict == null) {
			fontsDict = new PdfDictionary();
			setDefaultResources(fontsDict);
		}
		PdfDictionary fontsDictObject = (PdfDictionary) fontsDict.get("Font"); //$NON-NLS-1$
		if (fontsDictObject == null) {
			fontsDictObject = new PdfDictionary();
			fontsDict.put("Font", fontsDictObject); //$NON-NLS-1$
		}
		
		for (Enumeration enumeration = fontsDictObject.elements(); enumeration.hasMoreElements(); ) {
            PdfObject fontR = (PdfObject) enumeration.nextElement();
			if (fontR != null && fontR instanceof PdfReference) {
				PdfObject font = fontR.resolve();
				if (fontDict instanceof PdfDictionary && ColorUtil.isEqual(font, fontDict)) {
					// already got this font dict
					return;
				}
			} else if (fontR != null && fontR instanceof PdfDictionary) {
				// Direct font dictionaries are checked too.
				if (ColorUtil.isEqual(fontR, fontDict)) {
					// already got this font dict
					return;
				}
			}
		}

		// we didn't find a existing matching font so we create the /DR/Font dict
		// entries in the AcroForm dict from original font
		fontsDictObject.put(fontName, fontDict);
		
	}

	/**
	 * Generate a unique field name based on the passed in baseName given the
	 * current fields in the field list
	 * @param baseName
	 * @return unique field name based on baseName
	 */
	public String uniqueFieldName(String baseName) {
		String generatedName = baseName + "1";//$NON-NLS-1$
		
		int i = 1;
		
		Vector formFields = getFieldList();
		if (formFields != null) {
			while (hasFieldNamed(generatedName, formFields)) {
				i++;
				generatedName = baseName + i;
			}
			return generatedName;
		}
		
		return generatedName;
	}
	
	/**
	 * Generate a unique signature field name based on the passed in name given 
	 * the current signature fields in the field list
	 * @param baseName
	 * @return unique signature field name based on baseName
	 */
	public String uniqueSignatureName(String baseName) {
		String generatedName = baseName;
		
		int i = 1;

		Vector formFields = getSignatureFields();
		if (formFields != null) {
			while (hasFieldNamed(generatedName, formFields)) {
				i++;
				generatedName = baseName + i;
			}
			return generatedName;
		}
		
		return generatedName;
	}
	
	/**
	 * Checks to see if we have a field with the given name
	 * @param name to check for
	 * @param formFields collection of form fields in Acroform dict
	 * @return true when a field has the name, ignoring case
	 */
	private boolean hasFieldNamed(String name, Vector<? extends FormField> formFields) {
		for (int i = 0; i < formFields.size(); i++) {
			if (name.equalsIgnoreCase(formFields.get(i).getName())) {
				return true;
			}
		}
		return false;
	}

	public void renameField(String fieldInitialName) {
		if (fieldsByName != null) {
			if (fieldsByName.containsKey(fieldInitialName)) {
				 FormField fieldName = getFieldByName(fieldInitialName);
				 fieldsByName.put(fieldName.getFullName(), fieldName);
				 fieldsByName.remove(fieldInitialName);
			}
		}
	}

	/**
	 * Add or move a hidden field in calculation order
	 * @param field
	 * @param hidden
	 * @param loc
	 * @return the previous position of the field, or -1
	 */
	public int moveInCalculationOrder(FormField2 field, boolean hidden,
			int loc) {
		if ( calculationOrder == null ) {
			calculationOrder = new Vector<FormField>();
		}
		
		// get the field's location
		int fieldPosition = calculationOrder.indexOf(field);
		
		try {
			PdfArray dict = (PdfArray) acroFormDict.get("CO"); //$NON-NLS-1$
			if (dict == null) {
				// create it
				dict = new PdfArray();
				acroFormDict.put("CO", dict); //$NON-NLS-1$
			}

			if (fieldPosition != -1) {
				// remove the field from the list
				calculationOrder.remove(fieldPosition);
				// and from the dict
				dict.remove(fieldPosition);
			}
			
			if (!hidden) {
				// now add it back in if the position is not hidden
				if (loc == -1) {
					// add to end
					calculationOrder.add(field);
					dict.addIndirect(field.getDictionary());
				} else {
					// insert
					loc = Math.min(loc, calculationOrder.size());
					calculationOrder.insertElementAt(field, loc);
					dict.insertIndirect(field.getDictionary(), loc);
				}
			} else {
				// make sure the dict is cleaned up
				if (dict.size() == 0) {
					acroFormDict.remove("CO"); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			// ignore
		}
		
		return fieldPosition;
	}

	/**
	 * Set the complete set of calculation order fields and their order
	 * @param fields
	 * @throws PDFException
	 */
	public void setCalculationOrder(Vector<FormField> fields) throws PDFException {
		calculationOrder = fields;
		PdfArray dict = new PdfArray();
		acroFormDict.put("CO", dict); //$NON-NLS-1$
		
		for (int i = 0; i < calculationOrder.size(); i++) {
			dict.addIndirect(((FormField2) calculationOrder.get(i)).getDictionary());
		}
	}

	/**
	 * Find or create a container or field by name.
	 * @param targetFieldName
	 * @return the existing or new field
	 */
	public FormField2 getOrCreateField(String targetFieldName) throws PDFException {
		
		if (getFieldByName(targetFieldName) != null) {
			return (FormField2) getFieldByName(targetFieldName);
		}
		
		if (targetFieldName.indexOf(".") != -1) { //$NON-NLS-1$
			// if we have a parent then get or create the parent, then create the field under it.
			FormField2 parent = getOrCreateField(targetFieldName.substring(0, targetFieldName.lastIndexOf("."))); //$NON-NLS-1$
			FormField2 field = ContainerField.createContainer(
					this,
					parent,
					targetFieldName.substring(targetFieldName.lastIndexOf(".") + 1)); //$NON-NLS-1$
			parent.addChild(field);
			field.getDictionary().put("Parent", parent.getDictionary().getReference()); //$NON-NLS-1$
			return field;
		} else {
			// top level container with no widgets
			ContainerField field = ContainerField.createContainer(
					this,
					null,
					targetFieldName);
			registerField(
					null,
					null,
					field);
			return field;
		}
	}

	/**
	 * Helper function to add field mappings to the existing fieldsByName data structure
	 * @param ff
	 */
	public void addFieldMappings(FormField2 ff) {
		fieldsByName.putAll(ff.getAllFields());
	}

	public Destinations getFontResources() {
		return fontResources;
	}

	public void setFontResources(Destinations fontResources) {
		this.fontResources = fontResources;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public Hashtable<String, String> getRenamedFields() {
		return renamedFields;
	}

	public void copyRenames(AcroForm acroForm) {
		copyRenames(getFieldList(), acroForm);
	}

	private void copyRenames(Vector<FormField> sourceFields, AcroForm acroForm) {
		for (int i=0;i<sourceFields.size();i++) {
			FormField2 field = (FormField2) sourceFields.get(i);

			boolean rename = false;
			if (acroForm.getFieldByName(field.getFullName()) == null) {
				// no conflict here
			} else if (field instanceof SignatureField || field.getClass() != acroForm.getFieldByName(field.getFullName()).getClass()) {
				// conflict on name and types do not match
				rename = true;
			} else if (field instanceof ContainerField) {
				copyRenames(field.getChildren(), acroForm);
			}
			
			if (rename) {
				if (renamedFields == null) {
					renamedFields = new Hashtable<String, String>();
				}
				renamedFields.put(field.getFullName(), field.getFullName() + renameSuffix(acroForm, field.getFullName(), field.getFieldType()));
			}
		}
	}
	
	public String renameSuffix(AcroForm acroForm, String base, String type) {
		// Suffix made of the field type
		String suffix = "_"+(type == null ? "" : type); //$NON-NLS-1$//$NON-NLS-2$
		// Find the first number that gives a name not used in the given form
		int i = 0;
		while (true) {
			if (acroForm.getFieldByName(base + suffix + i) != null) {
				i++;
			} else {
				break;
			}
		}
		return suffix + i;
	}

	public void addCalculationOrderFrom(AcroForm acroForm, String prefix) throws PDFException {
		// add the fields from the calculation order to this form as long as they do not exist already
		if (acroForm.getCalculationOrder() != null && acroForm.getCalculationOrder().size() != 0) {
			PdfArray ca = (PdfArray) acroFormDict.get("CO"); //$NON-NLS-1$
			if (ca == null) {
				ca = new PdfArray();
				acroFormDict.put("CO", ca); //$NON-NLS-1$
			}
			if (calculationOrder == null) {
				calculationOrder = new Vector();
			}
			for (int i=0;i<acroForm.getCalculationOrder().size();i++) {
				String name = ((FormField2)acroForm.getCalculationOrder().get(i)).getFullName();
				if (acroForm.getRenamedFields() != null && acroForm.getRenamedFields().containsKey(name)) {
					name = acroForm.getRenamedFields().get(name).toString();
				}
				FormField2 ff = (FormField2) getFieldByName(prefix + name);
				if (ff != null) {
					// just one entry for each field in calculation order array
					if (!calculationOrder.contains(ff)) {
						// just one entry for each field in the order calculation fields vector
						calculationOrder.add(ff);
						ca.addIndirect(ff.getDictionary());
					}
					ff.setCalculationField((FormField)null);
				}
			}
		}
	}
	
	/**
	 * Renames the field references in the actions of a field, its kids and its widgets.
	 * 
	 * @param field
	 * @param prefix
	 * @param nullAcroForm renamed field names, or null
	 * @throws PDFException
	 */
	public void remapFieldRefs(FormField2 field, String prefix, Hashtable<String, String> nullAcroForm) throws PDFException {
		for (int kidIndex = 0; kidIndex < field.getChildren().size(); kidIndex++) {
			FormField2 kid = (FormField2) field.getChildren().get(kidIndex);
			remapFieldRefs(kid, prefix, nullAcroForm); // renumber references of each child and its children
		}
		
		for (int widgetIndex = 0; widgetIndex < field.getWidgets().size(); widgetIndex++) {
			WidgetAnnotation widget = (WidgetAnnotation) field.getWidgets().get(widgetIndex);
			remapWidgetRefs(widget, prefix, nullAcroForm);
		}
		
		// remap field level actions
		remapActionList(null, field.getActions(), prefix, field, nullAcroForm);
	}

	/**
	 * Renames the field references in the actions of a widget and updates its page.
	 * 
	 * @param widget
	 * @param prefix
	 * @param nullAcroForm renamed field names, or null
	 * @throws PDFException
	 */
	public void remapWidgetRefs(WidgetAnnotation widget, String prefix, Hashtable<String, String> nullAcroForm)
			throws PDFException {

		remapActionList((ActionList) widget.getActions(), widget.getAdditionalActions(), prefix, null,
				nullAcroForm);

		// Update the page to the current page
		try {
			// find the destination page for the annotation
			PageImpl page = null;
			PdfDictionary pRef = (PdfDictionary) widget.getDictionary().get("P"); //$NON-NLS-1$
			try {
				if (pRef != null) {
					page = ((BaseDocument) document).findPageByRef(pRef.getReference());
				}
			} catch (Exception e) {
				if (Logger.isTraceEnabled()) {
					e.printStackTrace();
				}
			}

			widget.setPageRef(page);
		} catch (Exception e) {
			if (Logger.isTraceEnabled()) {
				e.printStackTrace();
			}
		}
	}

	private void remapActionList(ActionList thisArray, AdditionalActions thisList, String prefix, FormField2 owner,
			Hashtable<String, String> renamedFields) throws PDFException {
		if (thisArray != null) {
			for (int i = 0; i < thisArray.size(); i++) {
				remapAction(thisArray.get(i), prefix, renamedFields);
			}
			thisArray.setModified(true);
		}
		if (thisList != null) {
			Enumeration keys = thisList.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				if (thisList.get(key) != null && thisList.get(key) instanceof Vector) {
					for (int i=0;i<thisList.get(key).size();i++) {
						remapAction(thisList.get(key).get(i), prefix, renamedFields);
					}
					if (owner != null) {
						owner.updateActions(key.toString());						
					}
				}
			}
		}
	}

	private void remapAction(Action testAction, String prefix, Hashtable<String, String> renamedFields) throws PDFException {
		if (testAction instanceof JavaScriptAction) {
			JavaScriptAction afa = (JavaScriptAction) testAction;
			String srcText = afa.getScript();
			if (ColorUtil.isEmpty((Object) srcText)) return;
			if (srcText.startsWith("AFSimple_Calculate(")) { //$NON-NLS-1$
				String remapListText = srcText.substring(srcText.indexOf("Array (")+7); //$NON-NLS-1$
				srcText = srcText.substring(0, srcText.indexOf("Array (")+7); //$NON-NLS-1$
				StringTokenizer st = new StringTokenizer(remapListText, "\""); //$NON-NLS-1$
				while (st.hasMoreElements()) {
					String searchName = st.nextToken();
					if (ColorUtil.isEqual((Object) searchName, (Object) ", ") || ColorUtil.isEqual((Object) searchName, (Object) "));")) { //$NON-NLS-1$ //$NON-NLS-2$
						srcText = srcText + "\"" + searchName; //$NON-NLS-1$
					} else {
						if (renamedFields != null && renamedFields.containsKey(searchName)) {
							srcText = srcText + "\"" + prefix + renamedFields.get(searchName); //$NON-NLS-1$
						} else {
							srcText = srcText + "\"" + prefix + searchName; //$NON-NLS-1$
						}
					}
				}
			} else if (srcText.indexOf("/** BVCALC") > -1){ //$NON-NLS-1$
				// get the text of the calculation
				String calcString = srcText.substring(srcText.indexOf("/** BVCALC ")+11, srcText.indexOf(" EVCALC **/")); //$NON-NLS-1$ //$NON-NLS-2$
				// get post calculation logic
				String postCalcLogic = srcText.substring(srcText.indexOf(" EVCALC **/")); //$NON-NLS-1$
				// tokenize the source
				StringTokenizer st = new StringTokenizer(calcString, " "); //$NON-NLS-1$
				srcText = "/** BVCALC "; //$NON-NLS-1$
				while (st.hasMoreElements()) {
					String searchName = st.nextToken();
					if ("%^*+-/!==()[]':0<>?,.".contains(searchName) || ColorUtil.toDouble(searchName) != 0.0) { //$NON-NLS-1$
						srcText = srcText + searchName + " "; //$NON-NLS-1$
						continue;
					} else {
						if (renamedFields != null && renamedFields.containsKey(searchName)) {
							srcText = srcText + prefix + renamedFields.get(searchName)+" "; //$NON-NLS-1$
						} else {
							srcText = srcText + prefix + searchName+" "; //$NON-NLS-1$
						}
					}
				}
				srcText = srcText + postCalcLogic;
			}

			// allow for replace of native field items
			if ( renamedFields != null ) {			
				int start = 0;
				while (srcText.indexOf("getField(\"", start) != -1) { //$NON-NLS-1$
					// get the location
					int startIndex = srcText.indexOf("getField(\"", start) + 10; //$NON-NLS-1$
					int endIndex = srcText.indexOf("\")", startIndex); //$NON-NLS-1$
					// now get the field name and replace
					String name = srcText.substring(startIndex, endIndex);
					if ( renamedFields.containsKey(name)) {
						name = renamedFields.get(name).toString();
					}
					String newName = prefix + name;
					srcText = srcText.substring(0, startIndex) + newName + srcText.substring(srcText.indexOf("\")", startIndex)); //$NON-NLS-1$
					// continue after the replaced name
					start = srcText.indexOf("\")", startIndex); //$NON-NLS-1$
				}
			} else {
				// no changes to the field names so just add the new prefix
				srcText = srcText.replaceAll("getField\\(\"", "getField(\""+prefix); //$NON-NLS-1$ //$NON-NLS-2$
			}

			afa.setScript(srcText);
		} else if (testAction instanceof ResetFormAction) {
			ResetFormAction fa = (ResetFormAction) testAction;
			List names = fa.getFields();
			if (names == null) {
				return;
			}

			List remapped = new Vector();
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				if (renamedFields != null && renamedFields.containsKey(name)) {
					name = renamedFields.get(name);
				}
				remapped.add(prefix + name);
			}
			fa.setFields(remapped);
		} else if (testAction instanceof HideAction) {
			HideAction rea = (HideAction) testAction;
			List names = rea.getFieldNames();
			if (names == null) {
				return;
			}

			List remapped = new Vector();
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				if (renamedFields != null &&  renamedFields.containsKey(name)) {
					name = renamedFields.get(name);
				}
				remapped.add(prefix + name);
			}
			rea.setFieldNames(remapped);
		} else if (testAction instanceof SubmitFormAction) {
			SubmitFormAction ssa = (SubmitFormAction) testAction;
			Vector fieldId = ssa.getFields();
			if (fieldId == null) {
				return;
			}

			for (int i = 0; i < fieldId.size(); i++) {
				if (renamedFields != null && renamedFields.containsKey(fieldId.get(i))) {
					fieldId.set(i, prefix + renamedFields.get(fieldId.get(i)));
				} else {
					fieldId.set(i, prefix + (String) fieldId.get(i));
				}
			}
		}
	}

	/**
	 * Returns the font dictionary stored under the given resource name in the
	 * AcroForm/DR/Font dictionary, e.g. /F1
	 * @param testFont
	 * @return null or the dictionary
	 * @throws PDFException 
	 */
	public PdfDictionary findFontDict(String testFont) throws PDFException {
		PdfDictionary isnFormRes = getDefaultFontResources();
		if (isnFormRes != null) {
			PdfDictionary isnFormFonts = (PdfDictionary) isnFormRes.get("Font"); //$NON-NLS-1$
			if (isnFormFonts != null) {
				for (Enumeration keys = isnFormFonts.keys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					if (ColorUtil.isEqual((Object) key, (Object) testFont)) {
						PdfObject e = isnFormFonts.get(key).resolve();
						if (e instanceof PdfDictionary) {
							return (PdfDictionary) e;
						}
					}
				}
				return null;
			}
		}
		return null;
	}
	
	int getLoadDepth() {
		return loadDepth;
	}

	void setLoadDepth(int loadDepth) {
		this.loadDepth = loadDepth;
	}

	public XmlElement toFieldsElement() throws PDFException 
	{
		XmlElement fields = new XmlElement(FIELDS_KEY);
		for (int fieldIndex = 0; fieldIndex < fieldList.size(); fieldIndex++) {
			fields.addChild(((FormField2) fieldList.get(fieldIndex)).toXml());
		}
		return fields;
	}
	
	public void applyFieldsXml(XmlElement element) throws PDFException {
        Vector fieldVector = element.getChildren(FIELD_KEY);
        if (fieldVector != null) {
            for (int i = 0; i < fieldVector.size(); i++) {
                FormField2 field = null;
                XmlElement fieldElement = (XmlElement) fieldVector.get(i);
                String name = ColorUtil.decode(fieldElement.getAttribute(NAME_KEY));
                if (name != null) {
                    field = (FormField2) getFieldByName(name);
                    if (field != null) {
                        field.readFromXml(fieldElement);
                    }
                }
            }
        }
    }
	
	/**
	 * Updates the SigFlags entry from the signature fields. The flags are left
	 * unchanged as soon as a signed field is found.
	 */
	public void updateSigFlags() {
		
		boolean foundSignature = false;
		boolean foundSigned = false;

		Vector fields = getFields();
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i) instanceof SignatureField) {
					foundSignature = true;
					if (((SignatureField) fields.get(i)).isSigned()) {
						foundSigned = true;
						break;
					}
				}
			}
		}
		
		if (foundSigned) {
			return;
		}

		if (foundSignature == false) {
			setSigFlags(0);
		} else {
			setSigFlags(SIGNATURE_FLAG_EXISTS);
		}
	}

	@Override
	public boolean isXfaPresent() {
		return (xfaForm != null);
	}

	@Override
	public boolean isXfaStatic() {
		// Assuming it is static until proven otherwise.
		if (isXfaPresent()) {
			return !isXfaDynamic();
		} else {
			return false;
		}
	}

	@Override
	public boolean isXfaDynamic() {
		if (isXfaPresent()) {
			return xfaDynamic;
		} else {
			return false;
		}
	}

	@Override
	public void removeXfa() {
		if (isXfaPresent()) {
			if (acroFormDict != null) {
				acroFormDict.remove("XFA"); //$NON-NLS-1$
			}
		}
	}

}
