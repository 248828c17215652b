/*
 * Flags embedded files under rule PDFA_6_1_11. It checks for an EmbeddedFiles entry in the
 * catalog's Names dictionary once per document, and for an EF entry in any Filespec dictionary per
 * element. Each finding adds a record. When fixing is on and the conversion options' embedded
 * files setting is 0, the offending key is also removed.
 */
package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdfPreflight.profiles.PDFAConversionOptions;
import com.solvalio.pdfPreflight.results.ResultRecord;
import com.solvalio.pdfPreflight.results.impl.ResultRecordImpl;
import com.solvalio.validation.model.DocumentContext;
import com.solvalio.validation.model.elements.ElementContext;
import com.solvalio.validation.rules.BaseRule;
import com.solvalio.validation.visitor.VisitorRegistry;
import com.solvalio.validation.visitor.handlers.DocumentHandler;
import com.solvalio.validation.visitor.handlers.ElementHandler;

public class PdfaEmbeddedFilesRule extends BaseRule implements ElementHandler, DocumentHandler  {

	/**
	 * Shared instance; the class declares no fields of its own.
	 */
	public static final PdfaEmbeddedFilesRule INSTANCE = new PdfaEmbeddedFilesRule();
	
	@Override
	public String getCategory() {
		return "Embedded Files";
	}
	
	@Override
	public String getName() {
		return "PDFA_6_1_11";
	}
	
	private ResultRecord buildNameRecord(PdfDictionary namesDict, DocumentContext document) {
		PDFAConversionOptions opt = (PDFAConversionOptions)document.getProfile().getConversionOptions();
		// 0 means embedded files are to be removed
		boolean bNotAllowed = opt.getEmbeddedFiles() == 0;
		
		if (document.isFixing() && bNotAllowed) {
			namesDict.remove("EmbeddedFiles");
		}
		
		// The record is added whether or not the key was removed, and bNotAllowed is passed as its
		// last argument.
		return new ResultRecordImpl(getCategory(), "EmbeddedFiles key not allowed in Name dictionary", -1, true, bNotAllowed);
	}
	
	private ResultRecord buildFilespecRecord(PdfDictionary namesDict, ElementContext fSpecElement) {
		PDFAConversionOptions opt = (PDFAConversionOptions)fSpecElement.getProfile().getConversionOptions();
		// 0 means embedded files are to be removed
		boolean bNotAllowed = opt.getEmbeddedFiles() == 0;
		
		if (fSpecElement.isFixing() && bNotAllowed) {
			// namesDict here is the file spec passed in from visitElement, so this removes that
			// spec's EF entry.
			namesDict.remove("EF");
		}
		
		return new ResultRecordImpl(getCategory(), "EF key not allowed in Filespec dictionary", -1, true, bNotAllowed);
	}
	
	@Override
	public void visitElement(ElementContext element) throws PDFException {
		final PdfDictionary fileSpec = element.getDictionary();

		PdfName type = (PdfName)fileSpec.get("Type");
		// Only Filespec dictionaries that have EF produce a record; all other dictionaries are
		// ignored.
		if (type != null && type.nameEquals("Filespec")) {
			if (fileSpec.get("EF") != null) {
				element.getResults().addResult(buildFilespecRecord(fileSpec, element));
			}
		}
	}

	@Override
	public void visitDocument(DocumentContext document) throws PDFException {
		// EmbeddedFiles not allowed in Names dictionary.
		PdfDictionary catalog = document.getDocument().catalog;
		// A missing Names entry, or a Names dictionary without EmbeddedFiles, adds nothing.
		PdfDictionary namesDict = (PdfDictionary)catalog.get("Names");
		if (namesDict != null && namesDict.get("EmbeddedFiles") != null) {
			document.getResults().addResult(buildNameRecord(namesDict, document));
		}
	}

	@Override
	public void registerWith(VisitorRegistry visitor) {
		// Both registrations are needed: the document handler checks the Names dictionary, and the
		// element handler checks each Filespec.
		visitor.addDocumentHandler((DocumentHandler)this);
		visitor.addElementHandler((ElementHandler)this);
	}	
	
};
