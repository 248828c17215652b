/*
 * Holds the datasets and template XML of a PDF form's XFA entry and writes edited datasets back
 * into that entry. load reads either form of the entry: an array of name and stream pairs, or one
 * stream holding the whole package. It then binds the first data record to the template through a
 * FieldResolver. resolveNode and resolveField look fields up through that resolver and return null
 * until binding has succeeded. setDatasets rebinds, and updateXfa serializes the current datasets
 * into the PDF object they were loaded from.
 */
package com.solvalio.pdf.forms;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.xml.XmlElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * XFA form data. This class parses and allows to modify datasets part of the XFA.
 */
public class XfaForm {
	/**
	 * The XFA entry as loaded, kept so that updateXfa can rewrite it in place.
	 */
	private PdfObject			xfaObject;
	private XmlElement			datasets;
	private XmlElement			template;
	private FieldResolver processor;

	/**
	 * Loads the XFA form of an AcroForm dictionary, or returns null if it has none.
	 */
	public static XfaForm load(PdfDictionary acroformDict) throws PDFException {
		PdfObject xfaObj = acroformDict.get("XFA");
		if (xfaObj != null) {
			XfaForm xfaForm = new XfaForm();
			xfaForm.xfaObject = xfaObj;
			if (xfaObj instanceof PdfArray)  {
				PdfStream datasetsStream = findEntry((PdfArray) xfaObj, "datasets");
				PdfStream template = findEntry((PdfArray) xfaObj, "template");
				// Both elements are created even when a stream is missing, so for the array form
				// datasets and template are never null.
				xfaForm.datasets = new XmlElement("datasets");
				xfaForm.template = new XmlElement("template");
				try {
					if (datasetsStream != null) {
						xfaForm.datasets.parse(datasetsStream.getDecodedStream());
					}
					if (template != null) {
						xfaForm.template.parse(template.getDecodedStream());
					}
				} catch (IOException e) {
					throw new PDFException("Error reading XFA form.");
				}
				xfaForm.bindData();
			} else {
				try {
					XmlElement root = new XmlElement();
					// For a single stream, datasets may sit under "datasets" or "xfa:datasets",
					// and template may be null if the package has none.
					root.parse(((PdfStream)xfaObj).getDecodedStream());
					xfaForm.datasets = root.getChild("datasets");
					if (xfaForm.datasets == null) {
						xfaForm.datasets = root.getChild("xfa:datasets");
					}
					xfaForm.template = root.getChild("template");
					xfaForm.bindData();
				} catch (IOException e) {
					throw new PDFException("Error reading XFA form.");
				}			}
			
			return xfaForm;
		}
		return null;
	}

	private void bindData() {
		//nothing to bind without a template
		if (template == null) {
			return;
		}
		if (datasets != null){
			XmlElement root = datasets.getChild("xfa:data");
			// Only the first child of xfa:data is bound. When datasets or data is absent, binding
			// is skipped and processor keeps its current value.
			if (root != null && root.getChildren().size() != 0) {
				//assume there is only one form data
				XmlElement formData = (XmlElement)root.getChildren().get(0);
				processor = new FieldResolver(template, new RecordNode(formData, null));
				processor.bindRecord();
			}
		}
	}
	
	/**
	 * Resolves a field into its xfa node
	 */
	public FieldNode resolveNode(FormField2 field) {
		return processor != null? processor.findField(field): null;
	}
	
	public FieldNode resolveField(String name) {
		return processor != null ? processor.findFieldByPath(name): null;
	}

	private static PdfStream findEntry(PdfArray xdpArray, String name) throws PDFException {
		// Entries alternate name and stream, so only even positions are compared. The first
		// matching name ends the search. It returns null if the name has no partner or the partner
		// is not a stream; the second case is also logged.
		for(int i = 0; i < xdpArray.size(); i += 2) {
			if (ColorUtil.isEqual(((PdfString)xdpArray.get(i)).getText(), name)) {
				if (i + 1 < xdpArray.size()) {
					if (xdpArray.get(i + 1) instanceof PdfStream) {
						return (PdfStream)xdpArray.get(i + 1);
					} else {
						Logger.log("com.solvalio.pdf.form.priv.XFAForm.getArrayEntry() - Invalid XFA array entry for \"" + name + "\"");
					}
				}
				return null;
			}
		}
		return null;
	}

	public XmlElement getDatasets() {
		return datasets;
	}
	
	public void setDatasets(XmlElement datasets) {
		this.datasets = datasets;
		// Changing the datasets rebinds them against the template.
		bindData();
	}
	
	public XmlElement getTemplate() {
		return template;
	}
	
	public void updateXfa() throws PDFException {
		// Nothing is written when there is no XFA entry or no datasets.
		if (xfaObject == null || datasets == null) {
			return;
		}
		if (xfaObject instanceof PdfArray) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				datasets.write(baos, false);
				PdfArray xfaArray = (PdfArray)xfaObject;
				PdfStream datasetsStream = findEntry(xfaArray, "datasets");
				if (datasetsStream == null) {
					// a new datasets entry goes before the postamble, or at the end
					int index = xfaArray.size();
					for(int i = 0; i < xfaArray.size(); i += 2) {
						if (ColorUtil.isEqual(((PdfString)xfaArray.get(i)).getText(), "postamble")) {
							index = i;
							break;
						}
					}
					datasetsStream = new PdfStream();
					// Inserting the reference and then the name at the same index leaves the name
					// first. With "postamble" at index 6, the array becomes ..., "datasets", ref,
					// "postamble", ... from index 6 on.
					PdfReference ref = xfaObject.getXRef().addObject(datasetsStream);
					((PdfArray)xfaObject).insert(ref, index);
					((PdfArray)xfaObject).insert(new PdfString("datasets"), index);
				}
				// The serialized datasets replace the stream's data and are stored deflated.
				datasetsStream.setDeflatedData(baos.toByteArray());
			} catch (IOException e) {
				throw new PDFException("Error reading XFA form.");
			}
		} else if (xfaObject instanceof PdfStream) {
			try {
				XmlElement root = new XmlElement();
				root.parse(((PdfStream)xfaObject).getDecodedStream());
				// Only one old datasets element is removed, the plain name being checked before
				// "xfa:datasets". The current datasets are then appended at the end of the root.
				XmlElement oldDatasets = root.getChild("datasets");
				if (oldDatasets != null) {
					root.removeChild(oldDatasets);
				} else {
					XmlElement oldXfaDatasets = root.getChild("xfa:datasets");
					if (oldXfaDatasets != null) {
						root.removeChild(oldXfaDatasets);
					}
				}
				root.addChild(datasets);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				root.write(baos, false);
				((PdfStream)xfaObject).setDeflatedData(baos.toByteArray());
			} catch (IOException e) {
				throw new PDFException("Error reading XFA form.");
			}
		}
		
	}

	public void saveTo(File path) throws IOException {
		// path is a directory; the two parts are written to dataset.xml and template.xml inside
		// it.
		datasets.write(new File(path, "dataset.xml"));
		template.write(new File(path, "template.xml"));
	}
	

}
