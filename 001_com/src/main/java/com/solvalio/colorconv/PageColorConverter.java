/*
 * Drives the conversion of every page's content to one ICC-based target color space. convertPages
 * first writes the target profile as an indirect ICCBased array. It then configures a ScanBuilder
 * with handlers chosen by the requested types; the form and resource handlers are always added.
 * These handlers share the ICC reference and one images map. Each page's content is parsed,
 * scanned through the handlers, written back into the page's own content list, then saved and
 * refreshed. Reported progress runs from 0 to below 50.
 */
package com.solvalio.colorconv;

import com.solvalio.core.DocumentHelper;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.core.content.RegistrationResult;
import com.solvalio.core.content.ScanResult;
import com.solvalio.core.content.builder.ScanBuilder;
import com.solvalio.core.content.ops.ContentWriter;
import com.solvalio.core.content.ops.OperationParser;
import com.solvalio.graphics.colorspace.ICCBasedColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.mb.document.FormXObject;
import com.solvalio.graphics.paint.TilingPattern;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.document.Document2;
import com.solvalio.pdf.image.PdfPageSource;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.model.resources.ResourceResolver;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.graphics.content.GraphicsState;

import java.awt.color.ICC_Profile;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageColorConverter {
	private PdfColorSpace colorSpace;
	private ProgressDialog options;
	/**
	 * Kinds of content to convert; an empty set makes convertPages return without touching the
	 * document.
	 */
	private Set<RegistrationResult> types;
	/**
	 * Set by convertPages before any handler is built; null until then.
	 */
	private PdfContentStream iccColorSpace;

	public PageColorConverter(PdfColorSpace colorSpace, ProgressDialog options, Set<RegistrationResult> types) throws PDFException {
		this.colorSpace = colorSpace;
		this.options = options;
		this.types = types;
	}

	public void convertPages(PdfDocumentReader reader) throws PDFException {
		if (types.isEmpty()) {
			return;
		}

		// Throws for any target that is not ICC-based, before any page is touched.
		iccColorSpace = createIccColorSpace(reader, colorSpace);
		ScanBuilder builder = new ScanBuilder();
		// The forms map and pattern set are created here and handed only to the resource handler.
		Map<PdfContentStream, FormXObject> converted = new HashMap<PdfContentStream, FormXObject>();
		Map<PdfContentStream, PdfPageSource> images = new HashMap<PdfContentStream, PdfPageSource>();
		Set<TilingPattern> patterns = new HashSet<TilingPattern>();
		ResourceResolver xobjects = (ResourceResolver) reader.getResolver();
		
		// Forms are always visited, whatever types were requested.
		builder.addFormHandler(new FormColorVisitor(colorSpace, xobjects, iccColorSpace, images, reader));
		if(types.contains(RegistrationResult.Images)){
			builder.addImageHandler(new ImageColorSpaceRewriter(colorSpace, iccColorSpace, images));
		}
		
		if (types.contains(RegistrationResult.VectorGraphics)) {
			builder.addShapeHandler(new ShapeColorVisitor(colorSpace, xobjects, iccColorSpace, images, reader));
			builder.addShadingHandler(new JpxImageConverter(colorSpace, xobjects, iccColorSpace, reader));
		}
		
		if (types.contains(RegistrationResult.Text)) {
			builder.addTextHandler(new ColorOperatorRewriter(colorSpace, xobjects, iccColorSpace, images, reader));
		}
		
		// rewrite the color spaces defined in page, form and pattern resources
		builder.addResourceHandler(new ResourceColorSpaceRewriter(colorSpace, iccColorSpace, reader, converted, patterns));

		for (int i = 0; i < reader.getPageCount(); i++) {
			// Progress is the page index over the page count times 50, e.g. index 3 of 10 gives 15
			// and the last index 9 gives 45.
			int prog = (int) ((i / (float) reader.getPageCount()) * 50f);
			options.setProgress(prog, Localizer.AnnotationStrings.getString("ConvertingPagePGOs") + ": " + (i + 1) + " / " + reader.getPageCount());
			OcrDocument page = reader.getPage(i);

			PageResources pgRsrc = OcrUtils.getResources(page);
			
			// This list is both the parse input and the write-back target.
			List contents = page.getContents(true);

			// visit content stream
			ScanResult scanned = builder.scan(new OperationParser(page.getCropBox(), pgRsrc, xobjects).parse(contents), pgRsrc);

			// rewrite the content stream
			GraphicsState ctxt = new GraphicsState();
			ctxt.cropBox = page.getCropBox();
			ContentWriter writer = new ContentWriter(scanned.getOperations(), ctxt);
			List rewritten = writer.write();

			// write back
			contents.clear();
			// Refilling the same list keeps the page holding the rewritten operations before they
			// are written out.
			contents.addAll(rewritten);

			OcrUtils.writeContents(page);
			OcrUtils.refresh(page);
		}
	}

	private PdfContentStream createIccColorSpace(PdfDocumentReader reader, PdfColorSpace colorSpace2) throws PDFException {
		if (colorSpace2 instanceof ICCBasedColorSpace) {
			Document2 doc = DocumentHelper.getDocument(reader);
			PdfArray arr = new PdfArray();
			// The array is registered as an object before it is filled, and the returned reference
			// points to the array.
			PdfContentStream stream = doc.addObject(arr);

			arr.add(new PdfName("ICCBased"));

			ICC_Profile profile = ((ICCBasedColorSpace) colorSpace2).getICCColorSpace().getProfile();
			PdfStream str = new PdfStream();
			str.setData(profile.getData());
			// N is the target's component count, written into the profile stream's dictionary.
			str.put("N", new PdfNumber(colorSpace2.getNumComponents()));

			arr.addIndirect(str);

			return stream;
		}
		throw new PDFException("Only ICCBased color spaces currenlty supported");
	}

}
