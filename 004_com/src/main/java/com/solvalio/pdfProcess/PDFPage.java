package com.solvalio.pdfProcess;

import com.solvalio.core.ErrorLog;
import com.solvalio.logging.Logger;
import com.solvalio.edit.operations.RemoveOperatorOperation;
import com.solvalio.edit.operations.StateWrapOperation;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Redaction;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.freetext.BaseAnnotation;
import com.solvalio.pdf.annotations.freetext.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.freetext.LinkAnnotation;
import com.solvalio.pdf.annotations.freetext.MediaAnnotation;
import com.solvalio.pdf.annotations.freetext.PopupAnnotation;
import com.solvalio.pdf.annotations.freetext.RadioButtonWidget;
import com.solvalio.pdf.annotations.freetext.RadioWidgetFactory;
import com.solvalio.pdf.annotations.freetext.RedactionAnnotation;
import com.solvalio.pdf.annotations.freetext.SignatureWidget;
import com.solvalio.pdf.annotations.freetext.TextAnnotation;
import com.solvalio.pdf.annotations.freetext.WidgetAnnotation;
import com.solvalio.pdf.common.DateFormatter;
import com.solvalio.pdf.common.Environment;
import com.solvalio.pdf.common.ImageStream;
import com.solvalio.pdf.common.Jpeg2000Writer;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.common.PageLabels;
import com.solvalio.pdf.support.PermissionChecker;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.impl.AcroFormImpl;
import com.solvalio.pdf.form.impl.CheckBoxField;
import com.solvalio.pdf.form.impl.ComboBoxField;
import com.solvalio.pdf.form.impl.FormFieldImpl;
import com.solvalio.pdf.form.impl.ListBoxField;
import com.solvalio.pdf.form.impl.PushButtonField;
import com.solvalio.pdf.form.impl.RadioButtonGroupField;
import com.solvalio.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.pdf.form.impl.TextFieldImpl;
import com.solvalio.pdf.image.ImageConverter;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfStreamReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.xref.PDFLexer;
import com.solvalio.pdf.parser.ObjectStore;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.Restrictions;
import com.solvalio.pdf.render.RenderGraphics;
import com.solvalio.pdf.render.TextRenderingHints;
import com.solvalio.pdf.render.ops.BeginMarkedContentDictOperator;
import com.solvalio.pdf.render.ops.BeginMarkedContentOperator;
import com.solvalio.pdf.render.ops.ClipOperator;
import com.solvalio.pdf.render.ops.DrawXObjectOperator;
import com.solvalio.pdf.render.ops.DrawingOperator;
import com.solvalio.pdf.render.ops.EndMarkedContentOperator;
import com.solvalio.pdf.render.ops.Operator;
import com.solvalio.pdf.render.ops.ResourceOperator;
import com.solvalio.pdf.render.ops.RestoreStateOperator;
import com.solvalio.pdf.render.ops.SaveStateOperator;
import com.solvalio.pdf.resources.impl.AnnotationResources;
import com.solvalio.pdf.resources.impl.DerivedFont;
import com.solvalio.pdf.resources.impl.PdfFontResource;
import com.solvalio.pdf.resources.impl.ResourceSet;
import com.solvalio.pdf.settings.ImageCompression;
import com.solvalio.pdfProcess.flatten.AnnotationFlattener;
import com.solvalio.pdfProcess.ocr.HocrParser;
import com.solvalio.pdfProcess.ocr.HocrTextWriter;
import com.solvalio.pdfProcess.redaction.ContentShape;
import com.solvalio.pdfProcess.redaction.ImageShape;
import com.solvalio.pdfProcess.redaction.PageChangeListener;
import com.solvalio.pdfProcess.redaction.PathShape;
import com.solvalio.pdfProcess.redaction.ShapeBuilder;
import com.solvalio.pdfProcess.redaction.ShapeContext;
import com.solvalio.pdfProcess.redaction.ShapeGroup;
import com.solvalio.pdfProcess.redaction.ShapeOperators;
import com.solvalio.pdfProcess.redaction.TextShape;
import com.solvalio.pdfProcess.support.AppearanceHelper;
import com.solvalio.eb.graphics.GifWriter;
import com.solvalio.pdfProcess.support.GradientPattern;
import com.solvalio.pdfProcess.support.ImageXObject;
import com.solvalio.pdf.jpeg.JpegWriter;
import com.solvalio.pdfProcess.support.PageContentStream;
import com.solvalio.core.imageio.PngWriter;
import com.solvalio.pdfProcess.support.ResourceSynchronizer;
import com.solvalio.pdfProcess.support.TemporaryPage;
import com.solvalio.core.imageio.TiffWriter;
import com.solvalio.pdfViewer.encoding.EncodedChunk;
import com.solvalio.pdfViewer.encoding.Encoding;
import com.solvalio.pdfViewer.encoding.StandardEncoding;
import com.solvalio.pdfViewer.encoding.SymbolEncoding;
import com.solvalio.pdfViewer.encoding.ZapfDingbatsEncoding;
import com.solvalio.pdfViewer.image.RasterUtil;
import com.solvalio.pdfViewer.model.BasePage;
import com.solvalio.pdfViewer.model.DocumentCatalog;
import com.solvalio.pdfViewer.model.FormResource;
import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdfViewer.ui.fonts.WatermarkFont;
import com.solvalio.pdfViewer.undo.CompoundOperation;
import com.solvalio.pdfViewer.undo.OperationWrapper;
import com.solvalio.pdfViewer.undo.UndoableOperation;
import com.solvalio.xfdf.XfdfElement;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.color.ColorSpace;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * <b>PDFPage</b> represents a single page of a PDF document - its geometry, content stream, annotations and graphics
 * operations.
 */
public class PDFPage extends BasePage {
	/**
	 * JPEG compression.
	 */
	public static final int COMPRESSION_JPEG = 1;

	/**
	 * JBIG2 compression.
	 */
	public static final int COMPRESSION_JBIG2 = 3;

	/**
	 * Deflate compression.
	 */
	public static final int COMPRESSION_DEFLATE = 4;

	private static final Color TRANSPARENT_WHITE = new Color(255, 255, 255, 0);
	private static final Color WHITE = java.awt.Color.white, backgroundColor;
	
	static {
		// On Java 6 and earlier, the background starts as fully transparent white. On later
		// versions it is opaque white.
		if (Environment.getJavaVersion() <= 6) {
			backgroundColor = TRANSPARENT_WHITE;
		} else {
			backgroundColor = WHITE;
		}
	}
	
	private boolean eventsEnabled = true;
	private AffineTransform deviceTransform;
	private Vector<GradientPattern> gradientPatterns;
	private AppearanceHelper appearanceHelper;
	protected PageContentStream contentStream;
	PDFDocument document;
	private EventFiringOperator operatorHook = null;

	protected PDFPage(PDFDocument document, double width, double height) throws PDFException {
		super(document);
		this.document = document;

		// Save the page dimensions.
		mediaBox = new Rectangle2D.Double(0, 0, width, height);
		cropBox = new Rectangle2D.Double(0, 0, width, height);

		// No page rotation for new pages.
		rotation = 0;

		// Create a new page dictionary.
		pageDictionary = new PdfDictionary();

		// The initial resource dictionary.
		resources = new ResourceSet(pageDictionary);
		
		// Initialize the page's mediabox. 
		// The page dictionary gets the same exact values that mediaBox and cropBox keep.
		PdfArray mBox = DateFormatter.rectangleToArray(mediaBox);
		pageDictionary.set("MediaBox", mBox);

		// Initialize the page's cropbox
		PdfArray cBox = DateFormatter.rectangleToArray(cropBox);
		pageDictionary.set("CropBox", cBox);

		// Set the page's type.
		pageDictionary.set("Type", new PdfName("Page"));
	}
	
	PDFPage(PDFDocument document, PdfDictionary pageDictionary, DocumentCatalog documentCatalog) throws PDFException {
		super(document, pageDictionary, documentCatalog);

		this.document = document;
	}

	/**
	 * Adds an annotation to the page.
	 * 
	 * @param annotation The annotation.
	 * @throws PDFException Thrown if the annotation can not be added to the page.
	 */
	public void addAnnotation(Annotation annotation) throws PDFException {
		attachAnnotation(annotation, true);
	}

	/**
	 * <p>
	 * Adds a JPEG image to the PDF. The image is created as an XObject in the resource dictionary and
	 * added to the content stream of the page.
	 * </p>
	 * 
	 * @param imageFile The JPEG image to add.
	 * @param x The X position on the page in points.
	 * @param y The Y position on the page in points.
	 * @param transform Transformation used on the target
	 * @throws PDFException Thrown if there is an exception writing to the PDF.
	 * @throws IOException Thrown if there is an exception reading from the image stream.
	 */
	public void addJPEGImage(File imageFile, int x, int y, AffineTransform transform) throws PDFException, IOException {
		PermissionChecker.checkCanModify(document);

		// Parse the JPEG image file.
		ImageStream ji = ImageStream.fromJpegFile(imageFile);

		// Add the image resource to the document.
		PdfReference iRef = document.getObjectStore().add(ji);

		// Get the image name (for the page's resources).
		String imageName = resources.addXObject(iRef);

		// Get the page content stream.
		PageContentStream cs = getContentStream();

		// Save the graphics state.
		cs.write("q\n");

		// Create the matrix for rendering the XObject...
		AffineTransform at = new AffineTransform(getDeviceTransform());
		if (transform != null) {
			at.concatenate(transform);
		}

		// Position the image.
		at.translate(x, y);

		// Flip the image in the +Y direction. This is done because JPEG images
		// have 0,0 in the upper-left and the
		// PDF coordinate system has 0,0 in the lower-left of the page.
		at.translate(0, ji.getImageHeight());

		// Scale the image so they dimensions specified represent the width
		// height of the image when rendered.
		at.scale(ji.getImageWidth(), -ji.getImageHeight());

		// Scale the PDF image.
		cs.writeMatrix(at, "cm");

		// Reference the image and restore the graphics state.
		cs.write("/" + imageName + " Do\nQ\n");

		// Invalidate the page.
		invalidatePage();
	}

	/**
	 * Adds a new {@link com.solvalio.pdf.form.SignatureField SignatureField} to the PDF.
	 * 
	 * @param name The field's name.
	 * @param size The field's size.
	 * @return a new signature field.
	 * @throws PDFException Thrown if the operation fails due to an inconsistent internal state.
	 */
	public SignatureField addSignatureField(String name, Rectangle2D size) throws PDFException {
		checkFormFieldPermission();
		AcroFormImpl acroForm = (AcroFormImpl) document.getAcroForm();
		if (acroForm == null) {
			acroForm = document.createAcroForm();
		}
		SignatureFieldImpl field = SignatureFieldImpl.create(acroForm, null, null, name, size, getPageTop(),
				getPageRotation());
		// Only the first widget of the new field is attached to this page.
		if (field.getWidgets() != null && field.getWidgets().size() > 0) {
			WidgetAnnotation widget = (WidgetAnnotation) field.getWidgets().get(0);
			widget.setPageHeight(getPageTop());
			attachAnnotation(widget, true);
		}
		return field;
	}

	// Form fields may only be added when neither document changes nor annotation changes are restricted.
	private void checkFormFieldPermission() throws PDFPermissionException {
		AllPDFPermissions pdfPermissions = document.getPDFPermissions();
		Restrictions changeDocumentRestrictions = pdfPermissions.getChangeDocumentRestrictions(true);
		Restrictions modifyAnnotsRestrictions = pdfPermissions.getModifyAnnotsRestrictions(true);
		boolean allowed = true;
		// Any restriction on document changes denies the request. Otherwise any restriction on
		// annotation changes denies it.
		if (!changeDocumentRestrictions.isRestrictedByDocMDPPermissions()
				&& !changeDocumentRestrictions.isRestrictedByPasswordPermissions()
				&& !changeDocumentRestrictions.isRestrictedByUsageRightsPermissions()) {
			if (modifyAnnotsRestrictions.isRestrictedByDocMDPPermissions()
					|| modifyAnnotsRestrictions.isRestrictedByPasswordPermissions()
					|| modifyAnnotsRestrictions.isRestrictedByUsageRightsPermissions()) {
				allowed = false;
			}
		} else {
			allowed = false;
		}
		if (!allowed) {
			throw new PDFPermissionException(Messages.bundle.getString("NoPermissionToEditFormFields"));
		}
	}

	/**
	 * Appends the contents of the specified page to the target page.
	 * 
	 * @param startFrom The page to copy content from.
	 * @param x X offset.
	 * @param y Y offset.
	 * @param scaleX X scaling factor.
	 * @param scaleY Y scaling factor.
	 * @param layer Layer that the appended content belongs to. Pass <code>null</code> for no layer.
	 * @throws PDFException Thrown if there was an error in merging the pages.
	 * @throws IllegalArgumentException Thrown if the specified layer does not belong to the target document.
	 */
	public void appendPageContent(PDFPage startFrom, double x, double y, double scaleX, double scaleY, Layer layer)
			throws PDFException {

		// Get the content stream for the page to copy.
		PdfArray sCS = startFrom.getSourceContents();

		// If no content is found then fail silently.
		if (sCS == null || sCS.size() <= 0) {
			return;
		}

		if (layer != null && !ownsLayer(layer)) {
			throw new IllegalArgumentException("Invalid layer: Layer is not from target document");
		}

		// Collect the resource dictionaries for the page to copy.
		Hashtable<String, Hashtable<String, String>> renameMaps = collectResources(startFrom.pageDictionary);

		// Get the content stream for the current page.
		PageContentStream cs = getContentStream();

		// Create a fake page.
		PDFPage fakePage = new TemporaryPage(document, this, startFrom.getMediaBox());

		// Get the page dictionary.
		PdfDictionary fakePageDict = fakePage.getPageDictionary();

		if (layer != null) {
			// Set the Optional Content group for the fake page to that of the
			// Layer.
			fakePageDict.set("OC", ((OptionalContentLayer) layer).getReference());
		}

		// Set the transform on the form.
		fakePageDict.set("Matrix", DateFormatter.matrixToArray(computeFormTransform(this, startFrom, x, y, scaleX, scaleY)));

		// Append the content streams.
		appendContentStreams(sCS, fakePage.getContentStream(), renameMaps);

		// Get the fake page's XObject resource.
		PdfReference iRef = document.getObjectStore().add(fakePageDict);
		// Get the form name.
		String iName = resources.addForm(iRef);

		// Reference the form.
		cs.write("\nq\n0 g\n");
		// The form is drawn inside q/Q with the fill colour reset to black ("0 g"). The copied
		// content then starts from a default fill rather than whatever the page left set.
		cs.write("/" + iName + " Do\n");
		cs.write("\nQ\n");
	}

	/**
	 * Copies the content streams of the source page to the fake page, renaming resources as needed.
	 */
	private void appendContentStreams(PdfArray sCS, PageContentStream fcs, Hashtable<String, Hashtable<String, String>> renameMaps)
			throws PDFException {

		// At least one char needs to separate the end of one stream and the
		// beginning of the next.
		boolean spaceNeeded = false;
		for (int s = 0; s < sCS.size(); s++) {
			// The streams are concatenated into one, so a token at the end of one stream would
			// merge with the first token of the next. For example "Q" and "q" would become "Qq".
			if (spaceNeeded) {
				fcs.write(" ");
			}

			byte streamData[] = ResourceSet.renameResources(renameMaps, (PdfStream) sCS.get(s));
			if (streamData.length > 0) {
				fcs.writeBytes(streamData);
				// A separator is needed only when the last byte written is not whitespace. Empty
				// streams change nothing.
				spaceNeeded = !PDFLexer.isWhitespaceByte(streamData[streamData.length - 1]);
			}
		}
	}

	private boolean ownsLayer(Layer layer) {

		for (int ln = 0; ln < baseDocument.getLayerCount(); ln++) {
			// Layers are compared by identity with this document's own layer objects.
			if (layer == baseDocument.getLayer(ln)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies an annotation onto this page.
	 * 
	 * @param annotation The annotation to copy.
	 * @return the Annotation which was created.
	 * @throws PDFException Thrown if the annotation cannot be copied.
	 */
	public Annotation copyAnnotation(Annotation annotation) throws PDFException {
		BaseAnnotation an = ((BaseAnnotation) annotation).copy();

		attachAnnotation(an, true);

		return an;
	}

	/**
	 * Copies the annotations of another page onto this page.
	 * 
	 * @param sourcePage The page to copy the annotations from.
	 * @throws PDFException Thrown if there is an error copying annotations.
	 */
	public void copyAnnotations(PDFPage sourcePage) throws PDFException {
		copyAnnotations(sourcePage, null);
	}

	public void copyAnnotations(PDFPage sourcePage, Layer layer) throws PDFException {

		// Make sure the page and it's "Annots" array are inflated and parsed.
		sourcePage.addContentObject(sourcePage.pageDictionary);

		// Get the array of annotations from the source page.
		Vector annotations = sourcePage.getAnnotations();

		// Maps original annotation references to their copies.
		Hashtable updateRefs = new Hashtable<>();

		// Compute the relative rotation between the two pages.
		int rot = (getPageRotation() - sourcePage.getPageRotation()) % 360;

		// Compute the relative scale between the two pages.
		AffineTransform scale = getPageTransForm();
		try {
			scale = scale.createInverse();
		} catch (NoninvertibleTransformException nte) {
			nte.printStackTrace();
		}
		// scale = inverse(target page transform) * source page transform. It carries annotation
		// coordinates from the source page into this one.
		scale.concatenate(sourcePage.getPageTransForm());

		// Go through the list of annotations on the source page.
		for (int i = 0; i < annotations.size(); i++) {
			BaseAnnotation an = (BaseAnnotation) annotations.get(i);

			// Skip form fields.
			if (an instanceof Widget) {
				continue;
			}

			// Test if the annotation has been added already by testing
			// in the ref hashtable.
			PdfReference dictRef = (PdfReference) updateRefs.get(an.getDictionary().getReference());
			if (dictRef == null) {
				// Now create a new annotation for the current page.
				BaseAnnotation copiedAnnot = an.copyTo(updateRefs, scale, rot, getPageTop());
				if (layer != null) {
					copiedAnnot.setLayer(layer);
				}

				attachAnnotation(copiedAnnot, true);

				updateRefs.put(an.getDictionary().getReference(), copiedAnnot.getDictionary().getReference());
			} else {
				// A reference to the new annotation already exists, use that.

				// Get the dictionary.
				PdfDictionary annDict = (PdfDictionary) dictRef.resolve();

				// Clear the actions and destination since these are pointing to the
				// previous document.
				annDict.remove("A");
				annDict.remove("AA");
				annDict.remove("Dest");

				// Scale and translate the annotation if necessary.
				BaseAnnotation.transform(annDict, scale, rot);

				BaseAnnotation copiedAnnot = BaseAnnotation.create(annDict, an.getResources(), null, getPageTop());
				if (layer != null) {
					copiedAnnot.setLayer(layer);
				}

				attachAnnotation(copiedAnnot, true);
				updateRefs.put(an.getDictionary().getReference(), copiedAnnot.getDictionary().getReference());
			}
		}
	}

	/**
	 * Creates an AWT Graphics2D object, which allows PDF operators to be written, for the current page.
	 * 
	 * @return A Graphics2D object used to write PDF operators to the document.
	 * @throws PDFException Thrown if there is an exception accessing the PDF.
	 */
	public Graphics2D createGraphics() throws PDFException {
		return new PDFGraphics(this, getContentStream());
	}

	/**
	 * Creates an AWT Graphics2D object, which allows PDF operators to be written, for the given layer.
	 * 
	 * @param layer The layer to create the {@link Graphics2D} object for.
	 * @return A Graphics2D object used to write PDF operators to the document.
	 * @throws PDFException Thrown if there is an exception accessing the PDF.
	 */
	public Graphics2D createGraphics(Layer layer) throws PDFException {

		// Create a fake page. Dimensions of the new page will be the media box
		// of the current page.
		PDFPage fakePage = new TemporaryPage(document, this, mediaBox);

		// Get the page dictionary.
		PdfDictionary fakePageDict = fakePage.getPageDictionary();

		// Set the Optional Content group for the fake page to that of the
		// Layer.
		fakePageDict.set("OC", ((OptionalContentLayer) layer).getReference());

		// Get the fake page's XObject resource.
		PdfReference iRef = document.getObjectStore().add(fakePageDict);
		// Get the form name.
		String iName = resources.addForm(iRef);
		// Add the form to the current page.
		getContentStream().drawForm(iName);

		// Create a graphics context for the fake layer.
		return new PDFGraphics(fakePage, fakePage.getContentStream());
	}

	/**
	 * Deletes the annotations on the page except widgets, redactions, popups, file attachments and links.
	 * 
	 * @throws PDFException
	 */
	public void deleteAnnotations() throws PDFException {
		PermissionChecker.checkCanModifyAnnotations(document);

		// Get the existing annotations.
		getAnnotations();

		List removedAnnotations = new Vector<>();

		// Iterate through the list of annotations.
		for (int i = 0; i < annotationList.size(); i++) {
			// Get the annotation.
			BaseAnnotation an = (BaseAnnotation) annotationList.get(i);
			// Widgets, redactions, popups, file attachments and links are kept.
			if (!(an instanceof WidgetAnnotation) && !(an instanceof RedactionAnnotation) && !(an instanceof PopupAnnotation) && 
					!(an instanceof FileAttachmentAnnotation) && !(an instanceof LinkAnnotation)) {

				// Remove the annotation's dictionary from the "annots" array.
				removeAnnotationFromArray(an);

				// Remove the annotation from the annotation array.
				annotationList.remove(i);

				if (an.getPopup() != null) {
					// The popup is taken out of Annots as well, so it is not left without its
					// parent.
					removeAnnotationDictionary(an.getPopup().getDictionary());
				}

				// Steps back one because the removal shifted the next annotation into index i.
				i--;

				// Add it to the list of removed annotations.
				removedAnnotations.add(an);
			}
		}

		if (removedAnnotations.size() > 0) {
			fireEvent(new DocumentEvent(document, 9, document.indexOfPage(this), removedAnnotations));
		}
	}

	/**
	 * Draws an image onto the page.
	 * 
	 * @param image Image to add to the page.
	 * @param x X position in points.
	 * @param y Y position in points.
	 * @param transparentColor If not <code>null</code>, the image's bounding box is filled with this color first.
	 * @param transform The transform to use when rendering the image.
	 * @param compression {@link ImageCompression} object
	 * @throws PDFException Thrown if the image cannot be added to the page.
	 */
	public void drawImage(Image image, int x, int y, Color transparentColor, AffineTransform transform,
			ImageCompression compression) throws PDFException {
		drawImage(image, x, y, 0, 0, transparentColor, transform, compression);
	}

	/**
	 * Draws an image onto the page.
	 * 
	 * @param image Image to add to the page.
	 * @param x X position in points.
	 * @param y Y position in points.
	 * @param width Specifies the width of the image on the page; the image's width is used if not positive.
	 * @param height Specifies the height of the image on the page; the image's height is used if not positive.
	 * @param transparentColor If not <code>null</code>, the image's bounding box is filled with this color first.
	 * @param transform The transform to use when rendering the image.
	 * @param compression {@link ImageCompression} object
	 * @throws PDFException Thrown if the image cannot be added to the page.
	 */
	public void drawImage(Image image, int x, int y, int width, int height, Color transparentColor,
			AffineTransform transform, ImageCompression compression) throws PDFException {
		drawImage(image, x, y, width, height, transparentColor, transform, compression, null);
	}

	/**
	 * Draws an image onto the page.
	 * 
	 * @param image Image to add to the page.
	 * @param x X position in points.
	 * @param y Y position in points.
	 * @param width Specifies the width of the image on the page; the image's width is used if not positive.
	 * @param height Specifies the height of the image on the page; the image's height is used if not positive.
	 * @param transparentColor If not <code>null</code>, the image's bounding box is filled with this color first.
	 * @param transform The transform to use when rendering the image.
	 * @param compression {@link ImageCompression} object
	 * @param alpha Specifies the opacity of the image, or <code>null</code>.
	 * @throws PDFException Thrown if the image cannot be added to the page.
	 */
	public void drawImage(Image image, int x, int y, int width, int height, Color transparentColor,
			AffineTransform transform, ImageCompression compression, Float alpha) throws PDFException {

		if (isTemporaryPage(this)) {
			PermissionChecker.checkCanModify(document);
		}

		// Create the image XObject and add it to the page resources.
		ImageXObject xobj = createImageXObject(image, compression);

		// Compute the image's width and height.
		if (width <= 0) {
			width = xobj.width;
		}
		if (height <= 0) {
			height = xobj.height;
		}

		// Get the page content stream.
		PageContentStream cs = getContentStream();

		// Save the graphics state.
		cs.write("q\n");

		// Fill the image's bounding box if a background is required
		if (transparentColor != null) {
			fillShape(new Rectangle2D.Double(x, y, width, height), transparentColor, 0, 0, transform);
		}

		// Create the matrix for rendering the XObject...
		AffineTransform at = new AffineTransform(getDeviceTransform());
		if (transform != null) {
			at.concatenate(transform);
		}

		// Position the image.
		at.translate(x, y);

		// Flip the image in the +Y direction. This is done because images
		// have 0,0 in the upper-left and the
		// PDF coordinate system has 0,0 in the lower-left of the page.
		at.translate(0, height);

		// Scale the image so they dimensions specified represent the width
		// height of the image when rendered.
		at.scale(width, -height);

		// Scale the PDF image.
		cs.writeMatrix(at, "cm");

		// Use an extended graphics state if transparency is needed.
		if (alpha != null) {
			cs.write("/");
			// The same alpha is used for both stroke and fill.
			cs.write(useGState(alpha.doubleValue(), alpha.doubleValue(), null));
			cs.write(" gs\n");
		}

		// Reference the image and restore the graphics state.
		cs.write("/" + xobj.name + " Do\nQ\n");

		// Invalidate the page.
		invalidatePage();

	}

	void drawEncodedText(byte bb[], DerivedFont font, Paint p, double x, double y, AffineTransform transform)
			throws PDFException {

		PageContentStream cs = getContentStream();

		// Colour to draw with.
		cs.setTextPaint(p, this);
		
		// Compute the matrix for rendering the text.
		AffineTransform at = new AffineTransform(getDeviceTransform());
		if (transform != null) {
			at.concatenate(transform);
		}
		at.translate(x, y);

		PdfFontResource.drawEncoded(resources, cs, bb, font, cs.getTextRenderMode(), at);

		invalidatePage();
	}

	void drawFontText(String text, PdfFontResource aFont, float fs, boolean outlineOnly, Paint p, double x, double y,
			AffineTransform transform, boolean forPrinting) throws PDFException {

		if (isTemporaryPage(this)) {
			PermissionChecker.checkCanModify(document);
		}

		PageContentStream cs = getContentStream();

		int oldRenderMode = cs.getTextRenderMode();
		int renderMode = oldRenderMode;

		// If the text render mode is currently "Fill Text" then draw the
		// text as an outline.
		if (outlineOnly) {
			// In the PDF text render modes, 0 is fill and 2 is fill then stroke. Other modes are
			// kept. The line width and stroke paint set here are not restored afterwards.
			if (renderMode == 0) {
				renderMode = 2;
			}
			// Set the line width
			cs.setLineWidth(0.3f);
			// Set the stroke paint
			cs.setStrokePaint(p, this);
		}

		// Colour to draw with.
		cs.setTextPaint(p, this);

		// Compute the matrix for rendering the text.
		AffineTransform at = new AffineTransform(getDeviceTransform());
		if (transform != null) {
			at.concatenate(transform);
		}
		at.translate(x, y);
		aFont.drawText(resources, cs, text, fs, renderMode, at, forPrinting);

		// Restore the text render mode if changed
		if (outlineOnly) {
			cs.setTextRenderMode(oldRenderMode);
		}

		invalidatePage();
	}

	void drawStyledText(String text, DerivedFont textStyle, boolean outlineOnly, Paint p, double x, double y,
			AffineTransform transform, boolean forPrinting) throws PDFException {

		if (isTemporaryPage(this)) {
			PermissionChecker.checkCanModify(document);
		}

		PageContentStream cs = getContentStream();

		int oldRenderMode = cs.getTextRenderMode();
		int renderMode = oldRenderMode;

		// If the text render mode is currently "Fill Text" then draw the
		// text as an outline.
		if (outlineOnly) {
			if (renderMode == 0) {
				renderMode = 2;
			}
			// Set the line width
			cs.setLineWidth(0.3f);
			// Set the stroke paint
			cs.setStrokePaint(p, this);
		}

		// Colour to draw with.
		cs.setTextPaint(p, this);

		// Compute the matrix for rendering the text.
		AffineTransform at = new AffineTransform(getDeviceTransform());
		if (transform != null) {
			at.concatenate(transform);
		}
		at.translate(x, y);

		AffineTransform styleTx = textStyle.getTransform();
		if (styleTx != null) {
			at.concatenate(styleTx);
		}

		textStyle.getPdfFont().drawText(resources, cs, text, textStyle.getSize2D(), renderMode, at, forPrinting);

		// Restore the text render mode if changed
		if (outlineOnly) {
			cs.setTextRenderMode(oldRenderMode);
		}

		invalidatePage();
	}

	/**
	 * Prints text onto the page. This is not a PDF drawing operator, but a helper method to add text content to the
	 * page.
	 * 
	 * @param text The text to write to the page.
	 * @param font The font to use when rendering the text.
	 * @param paint The color of the text.
	 * @param x X position to position the text in the PDF points.
	 * @param y Y position to position the text in the PDF points.
	 * @param transform Transformation to apply to the text.
	 * @throws PDFException Thrown if the text cannot be printed to the page.
	 */
	public void drawText(String text, Font font, Paint paint, double x, double y, AffineTransform transform)
			throws PDFException {

		if (isTemporaryPage(this)) {
			PermissionChecker.checkCanModify(document);
		}

		PageContentStream cs = getContentStream();

		// Get the resource name of the font.
		String fName = getFontResourceName(font, true);
		// If no font was found then just create a glyph vector from the string
		// and fill it.
		if (fName == null) {

			Shape glyphOutline = font.createGlyphVector(new FontRenderContext(transform, true, true), text).getOutline(
					(float) x, (float) y);

			// Fill the glyph vector's outline.
			fillShape(glyphOutline, paint, 0, 0, transform);
			invalidatePage();
			return;
		}

		// Compute the matrix for rendering the text.
		AffineTransform at = new AffineTransform(getDeviceTransform());
		if (transform != null) {
			at.concatenate(transform);
		}
		at.translate(x, y);

		// Apply the font's transform.
		AffineTransform fTx = font.getTransform();
		if (fTx != null) {
			at.concatenate(fTx);
		}

		// Encode the text.
		if ("ZapfDingbats".equalsIgnoreCase(font.getName()) || "Symbol".equalsIgnoreCase(font.getName())) {
			// Get the encoding.
			Encoding enc;
			// If the font is "Symbol" then the symbol encoding must be used.
			if ("Symbol".equalsIgnoreCase(font.getName())) {
				enc = new SymbolEncoding();
			} else {
				enc = new ZapfDingbatsEncoding();
			}

			// Encode the text.
			byte bb[] = enc.encode(text, true);

			// If the text was encoded then apply it.
			if (bb != null) {
				// Set the fill color.
				cs.setTextPaint(paint, this);

				PdfFontResource.showText(cs, font.getSize2D(), fName, cs.getTextRenderMode(), at, bb, true);
			} else {
				// Set the fill color.
				cs.setTextPaint(paint, this);

				PdfFontResource.showText(cs, font.getSize2D(), fName, cs.getTextRenderMode(), at, PdfString.toBytes(text), true);
			}
		} else {
			// Try to encode the whole string with the standard encoding.
			byte bb[] = StandardEncoding.getInstance().encode(text, true);

			// If bb was encoded, then use that value.
			if (bb != null) {
				// Set the fill color.
				cs.setTextPaint(paint, this);

				PdfFontResource.showText(cs, font.getSize2D(), fName, cs.getTextRenderMode(), at, bb, false);
				invalidatePage();
				return;
			}

			// See if the String is RTL.
			FontRenderContext frc = new FontRenderContext(transform, true, true);
			Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
			// Right-to-left or mixed text is never written as text operators, only as filled
			// outlines.
			if (bidi.isMixed() || bidi.isRightToLeft()) {
				if (bidi.isRightToLeft()) {
					// Line is right to left. Text needs to
					// fill from that direction.
					GlyphVector gv = font.layoutGlyphVector(frc, text.toCharArray(), 0, text.length(), Font.LAYOUT_RIGHT_TO_LEFT);

					// Get the string's glyphOutline and Fill it.
					fillShape(gv.getOutline((float) x, (float) y), paint, 0, 0, transform);

					// Update the X position to the bounds of the string.
					double advance = gv.getLogicalBounds().getWidth();
					x += advance;
				} else {
					// Bidi analysis is mixed. Render each run using a glyph
					// vector.
					int runCount = bidi.getRunCount();
					for (int i = 0; i < runCount; i++) {
						int start = bidi.getRunStart(i);
						int limit = bidi.getRunLimit(i);

						int runLevel = Font.LAYOUT_LEFT_TO_RIGHT;
						// Odd run levels are laid out right to left, even levels left to right.
						if (bidi.getRunLevel(i) % 2 == 1) {
							runLevel = Font.LAYOUT_RIGHT_TO_LEFT;
						}

						GlyphVector gv = font.layoutGlyphVector(frc, text.toCharArray(), start, limit, runLevel);

						// Get the string's outline and Fill it.
						fillShape(gv.getOutline((float) x, (float) y), paint, 0, 0, transform);

						// Update the X position to the bounds of the string.
						double advance = gv.getLogicalBounds().getWidth();
						x += advance;
					}
				}
			} else {
				// Chunks that can be encoded are written as text; the others
				// are filled as glyph outlines.
				int strStart = 0;
				Vector chunks = StandardEncoding.getInstance().split(text);
				for (int i = 0; i < chunks.size(); i++) {
					EncodedChunk thisChunk = (EncodedChunk) chunks.get(i);

					// Status 0 marks a chunk the standard encoding can encode, and it is written
					// as real text. Other chunks are filled as glyph outlines.
					if (thisChunk.getStatus() == 0) {
						// Color
						cs.setTextPaint(paint, this);

						PdfFontResource.showText(cs, font.getSize2D(), fName, cs.getTextRenderMode(), at, thisChunk.getBytes(),
								false);

						// Advance past the text.
						double bW = font.getStringBounds(text.substring(strStart, strStart + thisChunk.getBytes().length),
								frc).getWidth();
						// Text chunks use the matrix while outline chunks use x, so both advance
						// after every chunk to keep them in step.
						x += bW;
						at.translate(bW, 0);
						// Advancing by the byte count assumes one byte per character in the
						// standard encoding.
						strStart += thisChunk.getBytes().length;
					} else {
						GlyphVector gv = font.createGlyphVector(frc, text.substring(strStart, strStart + thisChunk.getBytes().length));

						// Get the string's glyphOutline and Fill it.
						fillShape(gv.getOutline((float) x, (float) y), paint, 0, 0, transform);

						// Update the X position to the bounds of the string.
						double advance = gv.getLogicalBounds().getWidth();
						x += advance;
						at.translate(advance, 0);

						strStart += thisChunk.getBytes().length;
					}
				}
			}
		}

		invalidatePage();
	}

	/**
	 * Fills the specified shape onto the page.
	 * 
	 * @param shape The shape to fill.
	 * @param paint The paint to use when filling the shape.
	 * @param x The x coordinate for this shape and the paint.
	 * @param y The y coordinate for this shape and the paint.
	 * @param transform Transformation to apply to the shape and the paint.
	 */
	public void fillShape(Shape shape, Paint paint, double x, double y, AffineTransform transform) {

		try {
			PageContentStream cs = getContentStream();

			// Colour to fill shape with.
			cs.setFillPaint(paint, this);

			// Compute the matrix for rendering the shape.
			AffineTransform at = new AffineTransform(getDeviceTransform());
			if (transform != null) {
				at.concatenate(transform);
			}

			cs.writePath(shape.getPathIterator(at), x, y, "f");

			invalidatePage();
		} catch (PDFException pe) {
			// The method declares no checked exception, so a PDFException is rethrown unchecked
			// with its message only.
			throw new RuntimeException(pe.getMessage());
		}
	}

	/**
	 * Searches the page for the text.
	 * 
	 * @param text The text to search for.
	 * @param caseSensitive Indicates whether the search string has the same case as the text in the document.
	 * @param wholeWords Indicates whether the search string must occur as a whole word in the document.
	 * @return Vector of {@link TextPosition} objects representing the text on this page that matches the specified
	 *         text.
	 * @throws PDFException Thrown if there is an exception retrieving the text.
	 */
	@Override
	public Vector<TextPosition> findText(String text, boolean caseSensitive, boolean wholeWords) throws PDFException {
		return super.findText(text, caseSensitive, wholeWords);
	}

	/**
	 * Returns the text string bounded by the ending points specified.
	 * 
	 * @param startPt start of ending points as a {@link Point2D} object.
	 * @param endPt end of ending points as a {@link Point2D} object.
	 * 
	 * @return {@link TextSelection} object.
	 * 
	 * @throws PDFException Thrown if extracted text cannot be found.
	 */
	@Override
	public TextSelection getTextWithCursors(Point2D startPt, Point2D endPt) throws PDFException {
		return super.getTextWithCursors(startPt, endPt);
	}

	/**
	 * Returns the text string bounded by the rectangle area specified.
	 * 
	 * @param rect Shape of the rectangle area to be selected as a {@link Rectangle2D} object.
	 * 
	 * @return {@link TextSelection} object.
	 * 
	 * @throws PDFException Thrown if extracted text cannot be found.
	 */
	@Override
	public TextSelection getTextInArea(Rectangle2D rect) throws PDFException {
		return super.getTextInArea(rect);

	}

	/**
	 * Flattens the specified annotation into the page content.
	 * 
	 * @param annotation The annotation to flatten.
	 * @return the flattener used, or <code>null</code> if the annotation cannot be flattened.
	 * @throws PDFException Thrown if the annotation does not belong to this page.
	 */
	public Object flattenAnnotation(Annotation annotation) throws PDFException {
		PermissionChecker.checkCanModify(document);

		// Get the existing annotations.
		getAnnotations();

		// The page must own the annotation to flatten it.
		if (annotationList == null || annotationList.indexOf(annotation) < 0) {
			throw new PDFException("Invalid annotation reference");
		}

		// Annotations that cannot be flattened return null and leave the page unchanged.
		if (!((BaseAnnotation) annotation).isFlattenable()) {
			return null;
		}

		Vector annotVec = new Vector<>();
		annotVec.add(((BaseAnnotation) annotation));

		AnnotationFlattener flatten = new AnnotationFlattener(annotVec, document, resources, this);
		flatten.flatten();

		return flatten;
	}

	/**
	 * Flattens the annotations on this page that support being flattened into the page content.
	 * 
	 * @param printFlag Not used by this implementation.
	 * @return a Vector holding the flattener used, or <code>null</code> if the page has no annotations.
	 * @throws PDFException Thrown if the annotations cannot be flattened.
	 */
	public Object flattenAnnotations(boolean printFlag) throws PDFException {
		Vector list = new Vector<>();
		Vector<?> al = getAnnotations();
		// Returns null only when the page has no annotations. If none are flattenable, the
		// flattener still runs with an empty list.
		if (al.isEmpty()) {
			return null;
		}

		Vector<BaseAnnotation> annotList = new Vector<BaseAnnotation>();
		for (Object a : al) {
			if (((BaseAnnotation) a).isFlattenable()) {
				annotList.add((BaseAnnotation) a);
			}
		}

		AnnotationFlattener f = new AnnotationFlattener(annotList, document, resources, this);
		f.flatten();

		list.add(f);

		return list;
	}

	void removeAnnotations(List<BaseAnnotation> annotVector) throws PDFException {
		PermissionChecker.checkCanModifyAnnotations(document);

		// Get the existing annotations.
		getAnnotations();

		List removedAnnotations = new Vector<>();

		// Remove each annotation.
		for (int i = 0; i < annotVector.size(); i++) {
			// Get the annotation.
			BaseAnnotation an = annotVector.get(i);
			if (!(an instanceof WidgetAnnotation) && !(an instanceof RedactionAnnotation) && !(an instanceof PopupAnnotation)
					&& !(an instanceof FileAttachmentAnnotation) && !(an instanceof LinkAnnotation)) {
				// Remove the annotation's dictionary from the "annots" array.
				removeAnnotationFromArray(an);

				// Remove the annotation from the annotation array.
				annotationList.remove(an);
				if (an.getPopup() != null) {
					removeAnnotationDictionary(an.getPopup().getDictionary());
				}

				// Add it to the list of removed annotations.
				removedAnnotations.add(an);
			}
		}

		if (removedAnnotations.size() > 0) {
			fireEvent(new DocumentEvent(document, 9, document.indexOfPage(this), removedAnnotations));
		}
	}

	/**
	 * Flattens the specified {@link Widget Widget} annotation into the page content and removes the widget from
	 * the page.
	 * 
	 * @param widget The widget to flatten.
	 * @throws PDFException Thrown if the annotation cannot be removed.
	 */
	public void flattenWidget(Widget widget) throws PDFException {
		// Get the existing annotations.
		getAnnotations();

		// Events stay off while the appearance is merged and the contents committed. The widget
		// removal below then fires its own event.
		setEventsEnabled(false);
		// Flatten the specified widget.
		if (!(widget.isHidden())) {
			WidgetAnnotation wa = (WidgetAnnotation) widget;

			wrapGraphicsState();

			if (widget instanceof SignatureWidget) {
				ResourceSynchronizer.synchronize(document.getObjectStore(), wa, document);
			}

			wa.flatten(getDocument(), getPageDictionary(), resources, getPDFGraphicsOperators());
		}
		// Runs even for a hidden widget, so the contents are rewritten whether or not anything was
		// flattened.
		commitContents();

		setEventsEnabled(true);

		// Remove the widget.
		removeAnnotation(widget);
	}

	/**
	 * Gets the document the page belongs to.
	 * 
	 * @return {@link PDFDocument} object.
	 */
	public PDFDocument getDocument() {
		return document;
	}

	/**
	 * Return the page as a BufferedImage object @ 72 dpi.
	 * 
	 * @return {@link BufferedImage} object.
	 * 
	 * @throws PDFException exception.
	 */
	public BufferedImage getImage() throws PDFException {
		return getImage(72);
	}

	/**
	 * Exports the page as a {@link BufferedImage}.
	 * 
	 * @param dpi The DPI (dots per inch) in which to render the page.
	 * @param colorSpace specify an color space for image drawing
	 * @return {@link BufferedImage} object.
	 * @throws PDFException Thrown if an error occurs in generating the image.
	 */
	public BufferedImage getImageCS(int dpi, ColorSpace colorSpace) throws PDFException {
		return getImageCS(dpi, colorSpace, false);
	}

	/**
	 * Exports the page as a {@link BufferedImage} in the given color space.
	 * 
	 * @param dpi The DPI (dots per inch) in which to render the page.
	 * @param colorSpace specify an color space for image drawing
	 * @param freeTypeEnabled If true, free type is enabled.
	 * @return {@link BufferedImage} object.
	 * @throws PDFException Thrown if an error occurs in generating the image.
	 */
	public BufferedImage getImageCS(int dpi, ColorSpace colorSpace, boolean freeTypeEnabled) throws PDFException {
		RotatedBounds mat = ColorUtil.computeTransform(Math.toRadians(getPageRotation()), dpi / 72.0, getDisplayWidth(),
				getDisplayHeight());

		// The rotated size can be negative, so the absolute value is used. At 144 dpi (factor
		// 2.0), a 612 x 792 page gives 1224 x 1584 pixels.
		int iWidth = (int) Math.abs(mat.size.getX());
		if (iWidth == 0) {
			// BufferedImage rejects zero dimensions, so a page that rounds to 0 pixels gets 1.
			iWidth = 1;
		}

		int iHeight = (int) Math.abs(mat.size.getY());
		if (iHeight == 0) {
			iHeight = 1;
		}

		ColorModel model = new ComponentColorModel(colorSpace, true, false, ComponentColorModel.TRANSLUCENT,
				DataBuffer.TYPE_BYTE);
		WritableRaster raster = model.createCompatibleWritableRaster(iWidth, iHeight);
		BufferedImage img = new BufferedImage(model, raster, false, null);

		RenderGraphics g2 = new RenderGraphics(img);
		g2.graphics.setComposite(AlphaComposite.Src);
		g2.graphics.setColor(backgroundColor);
		g2.graphics.fillRect(0, 0, iWidth, iHeight);

		g2.graphics.setComposite(AlphaComposite.SrcOver);
		g2.graphics.clipRect(0, 0, iWidth, iHeight);

		g2.graphics.transform(mat.transform);
		g2.graphics.translate(-getDisplayX(), -getDisplayY());

		if (freeTypeEnabled) {
			g2.graphics.setRenderingHint(TextRenderingHints.KEY_FREETYPE, TextRenderingHints.VALUE_FREETYPE_ON);
		}

		PDFErrorHandling.clearErrors();
		renderContent(g2);
		drawAnnotations(g2, false, PDFRenderHints.isRenderComments(), true);

		if (baseDocument.getWatermark() != null) {
			Graphics2D watermarkGraph = (Graphics2D) g2.graphics.create();
			watermarkGraph.transform(AffineTransform.getTranslateInstance(getDisplayX(), getDisplayY()));

			baseDocument.getWatermark().drawWatermark(watermarkGraph, 0, getPageIndex(), (int) getDisplayWidth(), (int) getDisplayHeight());
		}

		// Revert Transform and paint a white background behind the content.
		g2.graphics.setClip(null);
		g2.graphics.setTransform(RenderGraphics.IDENTITY);
		// DstOver paints white only where the rendering left transparency, flattening the result
		// onto white.
		g2.graphics.setComposite(AlphaComposite.DstOver);
		g2.graphics.setColor(Color.white);
		g2.graphics.fillRect(0, 0, iWidth, iHeight);

		g2.graphics.dispose();

		PDFErrorHandling.checkForErrors_UsePDFException("Error getting image for page.");

		return img;
	}

	/**
	 * Exports the page as a {@link BufferedImage}.
	 * 
	 * @param dpi The DPI (Dots Per Inch) at which to export this page.
	 * @return {@link BufferedImage} object.
	 * @throws PDFException Thrown if an error occurs in generating the image.
	 */
	public BufferedImage getImage(int dpi) throws PDFException {
		RotatedBounds mat = ColorUtil.computeTransform(Math.toRadians(getPageRotation()), dpi / 72.0, getDisplayWidth(),
				getDisplayHeight());

		int iWidth = (int) Math.abs(mat.size.getX());
		if (iWidth == 0) {
			iWidth = 1;
		}

		int iHeight = (int) Math.abs(mat.size.getY());
		if (iHeight == 0) {
			iHeight = 1;
		}

		BufferedImage img = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_ARGB);

		// Unlike getImageCS, no white is painted behind the content afterwards, so transparent
		// areas stay transparent.
		renderToGraphics(new RenderGraphics(img), iWidth, iHeight, TRANSPARENT_WHITE, mat);

		return ImageConverter.convert(img);
	}

	private BufferedImage renderRgbImage(int dpi) throws PDFException {
		ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8,
				8 }, false, false, ComponentColorModel.BITMASK, DataBuffer.TYPE_BYTE);
		RotatedBounds mat = ColorUtil.computeTransform(Math.toRadians(getPageRotation()), dpi / 72.0, getDisplayWidth(),
				getDisplayHeight());

		int iWidth = (int) Math.abs(mat.size.getX());
		if (iWidth == 0) {
			iWidth = 1;
		}

		int iHeight = (int) Math.abs(mat.size.getY());
		if (iHeight == 0) {
			iHeight = 1;
		}

		// Three interleaved bytes per pixel with no alpha band. 1224 x 1584 needs 5,816,448 bytes,
		// and width * height * 3 must stay within int range.
		byte[] data = new byte[iWidth * iHeight * 3];
		WritableRaster raster = Raster.createInterleavedRaster(new DataBufferByte(data, data.length),
				iWidth, iHeight, 3 * iWidth, 3, RasterUtil.bandOffsets(3), null);

		BufferedImage img = new BufferedImage(model, raster, false, null);

		// With no alpha band, the background is opaque white.
		renderToGraphics(new RenderGraphics(img), iWidth, iHeight, WHITE, mat);

		return img;
	}

	private void renderToGraphics(RenderGraphics g2, int iWidth, int iHeight, Color backColor, RotatedBounds mat)
			throws PDFException {
		g2.graphics.setComposite(AlphaComposite.Src);
		g2.graphics.setColor(backColor);
		g2.graphics.fillRect(0, 0, iWidth, iHeight);

		g2.graphics.setComposite(AlphaComposite.SrcOver);
		g2.graphics.clipRect(0, 0, iWidth, iHeight);

		g2.graphics.transform(mat.transform);
		g2.graphics.translate(-getDisplayX(), -getDisplayY());

		PDFErrorHandling.clearErrors();
		renderContent(g2);
		drawAnnotations(g2, false, PDFRenderHints.isRenderComments(), true);

		if (baseDocument.getWatermark() != null) {
			Graphics2D watermarkGraph = (Graphics2D) g2.graphics.create();
			watermarkGraph.transform(AffineTransform.getTranslateInstance(getDisplayX(), getDisplayY()));

			baseDocument.getWatermark().drawWatermark(watermarkGraph, 0, getPageIndex(), (int) getDisplayWidth(), (int) getDisplayHeight());
		}

		g2.graphics.dispose();

		PDFErrorHandling.checkForErrors_UsePDFException("Error getting image for page.");
	}

	/**
	 * Exports the page as a grayscale {@link BufferedImage}.
	 * 
	 * @param dpi The DPI (Dots Per Inch) at which to export this page.
	 * @return {@link BufferedImage} object.
	 * @throws PDFException Thrown if an error occurs in generating the image.
	 */
	public BufferedImage getImageGray(int dpi) throws PDFException {
		return getImageCS(dpi, ColorSpace.getInstance(ColorSpace.CS_GRAY), false);
	}

	/**
	 * Returns the zero-based page index.
	 * 
	 * @return Zero-based page index.
	 */
	@Override
	public int getPageIndex() {
		return document.indexOfPage(this);
	}

	/**
	 * Returns the page label defined for this page in the document's page labels. If no label is defined, the page
	 * index plus one is returned.
	 * 
	 * @return The page's label if one is defined; or if no page label is found, returns the page number + 1.
	 * @throws PDFException is thrown if an error occurs accessing the document catalog
	 */
	public String getPageLabel() throws PDFException {
		int index = getPageIndex();
		PdfObject pageLabels = document.getCatalog().get("PageLabels");
		if (pageLabels != null && pageLabels instanceof PdfDictionary) {
			// Falls back to index + 1, so the first page is labelled "1".
			String pageLabel = PageLabels.getLabel((PdfDictionary) pageLabels, index);
			if (pageLabel != null) {
				return pageLabel;
			}
		}

		return Integer.toString(index + 1);
	}

	/**
	 * Returns the height of the page's mediabox.
	 * 
	 * @return The height of the page's mediabox.
	 */
	public double getPaperHeight() {
		// Cast through float, so precision is limited to float.
		return (float) mediaBox.getHeight();
	}

	/**
	 * Returns the width of the page's mediabox.
	 * 
	 * @return The width of the page's mediabox.
	 */
	public double getPaperWidth() {
		return (float) mediaBox.getWidth();
	}

	/**
	 * Returns an image of a subsection of the page at the specified resolution.
	 * 
	 * @param portion Rectangle containing bounds (in page coordinates) to render to image.
	 * @param dpi The DPI (Dots Per Inch) at which to export this page.
	 * @return {@link BufferedImage} object.
	 * @throws PDFException Thrown if an error occurs in generating the image.
	 */
	public BufferedImage getSubImage(Rectangle2D portion, int dpi) throws PDFException {
		double factor = dpi / 72.0;

		// Rounded up so a fractional edge still gets a pixel. 100.2 pt at 150 dpi (factor 2.0833)
		// is 208.75, giving 209.
		int iWidth = (int) Math.ceil(portion.getWidth() * factor);
		if (iWidth == 0) {
			iWidth = 1;
		}

		int iHeight = (int) Math.ceil(portion.getHeight() * factor);
		if (iHeight == 0) {
			iHeight = 1;
		}

		BufferedImage img = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_ARGB);

		RenderGraphics g2 = new RenderGraphics(img);

		// For the transparent background.
		g2.graphics.setColor(new Color(255, 255, 255, 0));
		g2.graphics.fillRect(0, 0, iWidth, iHeight);

		g2.graphics.clipRect(0, 0, iWidth, iHeight);

		// Scale to dpi.
		g2.graphics.scale(factor, factor);
		// Translate to form offset.
		g2.graphics.translate(-portion.getX(), -portion.getY());

		// Rotate the page at 0,0.
		RotatedBounds mat = ColorUtil.computeTransform(Math.toRadians(getPageRotation()), getDisplayWidth(),
				getDisplayHeight());
		g2.graphics.transform(mat.transform);

		// Translate the page to 0,0.
		g2.graphics.translate(-getDisplayX(), -getDisplayY());

		PDFErrorHandling.clearErrors();
		renderContent(g2);
		drawAnnotations(g2, false, PDFRenderHints.isRenderComments(), true);

		if (baseDocument.getWatermark() != null) {
			Graphics2D watermarkGraph = (Graphics2D) g2.graphics.create();
			watermarkGraph.transform(AffineTransform.getTranslateInstance(getDisplayX(), getDisplayY()));

			baseDocument.getWatermark().drawWatermark(watermarkGraph, 0, getPageIndex(), (int) getDisplayWidth(), (int) getDisplayHeight());
		}

		g2.graphics.dispose();

		PDFErrorHandling.checkForErrors_UsePDFException("Error getting image for page.");

		return ImageConverter.convert(img);
	}

	protected void invalidatePage() {
		// Destroy the current cached copy of this page.
		pageCache = new SoftReference<>(null);

		// Drops the cached rendering so the next paint re-renders, then notifies listeners.
		fireEvent(new DocumentEvent(document, 1, document.indexOfPage(this)));
	}

	/**
	 * Returns whether this page contains any drawing operators.
	 * 
	 * @return true if the page contains no drawing operators
	 * @throws PDFException Thrown if an error occurs
	 */
	public boolean isEmpty() throws PDFException {
		// Only DrawingOperator instances count. A page with only state or clip operators is
		// reported empty.
		Vector operators = getPDFGraphicsOperators();
		if (operators == null) {
			return true;
		}

		for (int i = 0; i < operators.size(); i++) {
			if (operators.get(i) instanceof DrawingOperator) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Prepends the contents of the specified page to the target page.
	 * 
	 * @param startFrom The page to copy content from.
	 * @param x X offset.
	 * @param y Y offset.
	 * @param scaleX X scaling factor.
	 * @param scaleY Y scaling factor.
	 * @param layer Layer that the prepended content belongs to. Pass <code>null</code> for no layer.
	 * @throws PDFException Thrown if there was an error in merging the pages.
	 * @throws IllegalArgumentException Thrown if the specified layer does not belong to the target document.
	 */
	public void prependPageContent(PDFPage startFrom, double x, double y, double scaleX, double scaleY, Layer layer)
			throws PDFException {

		// Get the content stream for the page to copy.
		PdfArray sCS = startFrom.getSourceContents();

		// If no content is found then fail silently.
		if (sCS == null || sCS.size() <= 0) {
			return;
		}

		if (layer != null && !ownsLayer(layer)) {
			throw new IllegalArgumentException("Invalid layer: Layer is not from target document");
		}

		// Collect the resource dictionaries for the page to copy.
		Hashtable<String, Hashtable<String, String>> renameMaps = collectResources(startFrom.pageDictionary);

		// A new content stream placed before the existing content.
		PageContentStream cs = new PageContentStream();

		// Create a fake page.
		PDFPage fakePage = new TemporaryPage(document, this, startFrom.getMediaBox());

		// Get the page dictionary.
		PdfDictionary fakePageDict = fakePage.getPageDictionary();

		if (layer != null) {
			// Set the Optional Content group for the fake page to that of the
			// Layer.
			fakePageDict.set("OC", ((OptionalContentLayer) layer).getReference());
		}

		// Get the fake page's XObject resource.
		PdfReference iRef = document.getObjectStore().add(fakePageDict);
		// Get the form name.
		String iName = resources.addForm(iRef);

		// Reference the form.
		cs.write("/" + iName + " Do\n");

		// Set the transform on the form.
		fakePageDict.set("Matrix", DateFormatter.matrixToArray(computeFormTransform(this, startFrom, x, y, scaleX, scaleY)));

		// Append the content streams.
		appendContentStreams(sCS, fakePage.getContentStream(), renameMaps);

		PdfReference csRef = document.getObjectStore().add(cs);

		// Inserting at index 0 makes the copied content draw before, and so underneath, everything
		// already on the page.
		getContentsArray().insert(csRef, 0);
	}

	/**
	 * Removes an annotation from the page.
	 * 
	 * @param annotation The annotation to remove.
	 * @throws PDFException Thrown if the annotation cannot be removed from the page.
	 */
	public void removeAnnotation(Annotation annotation) throws PDFException {
		PermissionChecker.checkCanModifyAnnotations(document);

		// Get the dictionary for the annotation.
		BaseAnnotation an = (BaseAnnotation) annotation;

		// Get the existing annotations.
		getAnnotations();

		// The page must own the annotation to remove it.
		if (annotationList.indexOf(annotation) >= 0) {
			// Remove the dictionary from the annots array.
			removeAnnotationFromArray(an);

			// Remove the annotation from the annotation list.
			annotationList.remove(annotation);
			if (an.getPopup() != null) {
				removeAnnotationDictionary(an.getPopup().getDictionary());
			}

			// Remove replies that have a popup as well.
			if (an.getReplyMap() != null) {
				// Replies are removed only when they are TextAnnotations with their own popup.
				// Other replies stay on the page.
				for (String key : an.getReplyMap().keySet()) {
					Vector replies = an.getReplies(key);
					for (int i = 0; i < replies.size(); i++) {
						BaseAnnotation replyAn = (BaseAnnotation) replies.get(i);

						if (replyAn instanceof TextAnnotation
								&& ((TextAnnotation) replyAn).getPopupAnnotation() != null) {
							removeAnnotation(replyAn);
						}
					}
				}
			}

			// A widget is also detached from its form field, so the field does not keep a widget
			// that is no longer on the page.
			if (annotation instanceof WidgetAnnotation && getDocument().getAcroForm() != null) {
				((FormFieldImpl) ((WidgetAnnotation) annotation).getField()).removeWidget((WidgetAnnotation) annotation);
			}
			
			// Media and file attachment annotations make the document refresh.
			if (an instanceof MediaAnnotation || an instanceof FileAttachmentAnnotation) {
				getDocument().refresh();
			}

			fireEvent(new DocumentEvent(document, 10, getPageIndex(), annotation));

		} else {
			// Throw an exception.
			throw new PDFException("Invalid annotation reference");
		}
	}

	/**
	 * Saves the page as a GIF.
	 * 
	 * @param out The output stream to save the GIF to.
	 * @param dpi The DPI (Dots Per Inch) at which to export this page.
	 * @throws PDFException Thrown if the page cannot be rendered.
	 * @throws IOException Thrown if an error occurs in writing to the stream.
	 */
	public void savePageAsGIF(OutputStream out, int dpi) throws PDFException, IOException {
		PermissionChecker.checkCanExtract(document);

		BufferedImage image;

		boolean antiAlias = PDFRenderHints.getImageSmoothReduction();
		// Smooth reduction is forced on for the render and the previous setting put back
		// afterwards.
		PDFRenderHints.setImageSmoothReduction(true);

		image = getImage(dpi);

		PDFRenderHints.setImageSmoothReduction(antiAlias);
		GifWriter.writeGif(out, image, dpi, dpi);
	}

	/**
	 * Save the page as a JPEG.
	 * 
	 * @param out The output stream to save the JPEG to.
	 * @param dpi The page's dpi.
	 * @param quality The JPEG quality (0 = lowest quality, 1 = highest quality).
	 * @throws PDFException Thrown if the page cannot be rendered.
	 * @throws IOException Thrown if an error occurs in writing to the stream.
	 */
	public void savePageAsJPEG(OutputStream out, int dpi, float quality) throws IOException, PDFException {
		PermissionChecker.checkCanExtract(document);

		BufferedImage image;

		boolean antiAlias = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);

		image = getImage(dpi);

		PDFRenderHints.setImageSmoothReduction(antiAlias);
		JpegWriter.writeJpegWithDensity(out, image, dpi, dpi, quality);

		out.flush();
	}

	/**
	 * Saves the page as a JPEG 2000.
	 * 
	 * @param os The output stream to save the JPEG 2000 to.
	 * @param dpi The page's dpi.
	 * @param quality The JPEG 2000 quality (0 = lowest quality, 1 = highest quality).
	 * @throws PDFException Thrown if the page cannot be rendered.
	 * @throws IOException Thrown if an error occurs in writing to the stream.
	 */
	public void savePageAsJPEG2000(OutputStream os, int dpi, float quality) throws IOException, PDFException {
		PermissionChecker.checkCanExtract(document);

		BufferedImage image;

		boolean antiAlias = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);

		image = renderRgbImage(dpi);

		PDFRenderHints.setImageSmoothReduction(antiAlias);
		Jpeg2000Writer.write(os, image, dpi, dpi, quality);

		os.flush();
	}

	/**
	 * Saves the page as a PNG.
	 * 
	 * @param out The output stream to save the PNG to.
	 * @param dpi The page's dpi.
	 * @throws PDFException Thrown if the page cannot be rendered.
	 * @throws IOException Thrown if an error occurs in writing to the stream.
	 */
	public void savePageAsPNG(OutputStream out, int dpi) throws PDFException, IOException {
		PermissionChecker.checkCanExtract(document);

		BufferedImage image;

		boolean antiAlias = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);

		image = getImage(dpi);

		PDFRenderHints.setImageSmoothReduction(antiAlias);
		PngWriter.write(out, image, dpi, dpi);
		out.flush();
	}

	/**
	 * Saves the page as a TIFF.
	 * 
	 * @param out The output stream to save the TIFF to.
	 * @param dpi The page's dpi.
	 * @param compression The TIFF compression.
	 * @throws PDFException Thrown if the page cannot be rendered.
	 * @throws IOException Thrown if an error occurs in writing to the stream.
	 */
	public void savePageAsTIFF(OutputStream out, double dpi, String compression) throws IOException, PDFException {
		savePageAsTIFF(out, new TIFFOptions((int) dpi, compression));
	}

	/**
	 * Saves the page as a TIFF.
	 * 
	 * @param out The output stream to save the TIFF to.
	 * @param tiffOptions TIFF options including dpi and compression.
	 * @throws PDFException Thrown if the page cannot be rendered.
	 * @throws IOException Thrown if an error occurs in writing to the stream.
	 */
	public void savePageAsTIFF(OutputStream out, TIFFOptions tiffOptions) throws IOException, PDFException {
		PermissionChecker.checkCanExtract(document);

		boolean antiAlias = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);

		TiffWriter.write(out, getImage(tiffOptions.getDPI()), tiffOptions);

		// Here the setting is restored only after the TIFF has been written.
		PDFRenderHints.setImageSmoothReduction(antiAlias);
	}

	/**
	 * Set the page's ArtBox.
	 * 
	 * @param artBox The rectangle to specify the ArtBox.
	 */
	public void setArtBox(Rectangle2D artBox) {
		PdfArray artArray = DateFormatter.rectangleToArray(artBox);
		pageDictionary.set("ArtBox", artArray);

		fireEvent(new DocumentEvent(document, 7, document.indexOfPage(this)));
	}

	/**
	 * Set the page's BleedBox.
	 * 
	 * @param bleedBox The rectangle to specify the BleedBox.
	 */
	public void setBleedBox(Rectangle2D bleedBox) {
		PdfArray bleedArray = DateFormatter.rectangleToArray(bleedBox);
		pageDictionary.set("BleedBox", bleedArray);

		fireEvent(new DocumentEvent(document, 7, document.indexOfPage(this)));
	}

	/**
	 * Sets the page's clipping area.
	 * 
	 * @param clip The new clipping area or <code>null</code> to delete exisiting clipping area.
	 * @throws PDFException Thrown if there is an error setting the clipping area.
	 */
	public void setClip(Area clip) throws PDFException {
		PageContentStream cs = getContentStream();

		if (clip == null) {
			// The last clip written is kept in cs.clip, so repeating the same clip writes nothing.
			cs.resetClip();
			cs.clip = null;
		} else if (!clip.equals(cs.clip)) {
			cs.resetClip();
			if (clip.isEmpty()) {
				// An empty area becomes a zero-size clip rectangle, so nothing drawn afterwards is
				// visible.
				cs.write("0 0 0 0 re\nW n\n");
			} else {
				cs.writePath(clip.getPathIterator(getDeviceTransform()), 0, 0, "W n");
			}

			cs.clip = clip;
		}
	}

	/**
	 * Set the page's CropBox.
	 * 
	 * @param cropBox The rectangle to specify the page's CropBox.
	 * @throws PDFException Thrown if the annotations on the page cannot be updated.
	 */
	public void setCropBox(Rectangle2D cropBox) throws PDFException {
		PdfArray cBox = DateFormatter.rectangleToArray(cropBox);
		pageDictionary.set("CropBox", cBox);
		// Stores a copy so later changes to the caller's rectangle do not move the crop box.
		this.cropBox = (Rectangle2D) cropBox.clone();
		deviceTransform = null;

		// Parse the page's annotations if that has not been done yet.
		if (annotationList == null) {
			annotationList = parseAnnotations();
		}

		// Each annotation's page top is refreshed, but from getPageTop, which reads the mediabox.
		if (annotationList != null) {
			double top = getPageTop();
			for (int i = 0; i < annotationList.size(); i++) {
				((BaseAnnotation) annotationList.get(i)).setPageTop(top);
			}
		}

		fireEvent(new DocumentEvent(document, 13, document.indexOfPage(this)));
	}

	/**
	 * Set the page's rotation in degrees.
	 * 
	 * @param rot The new rotation in degrees of the page.
	 * @throws PDFException Thrown if the rotation cannot be set.
	 */
	public void setPageRotation(int rot) throws PDFException {
		document.checkModifyPermission(document);

		rotation = rot;
		deviceTransform = null;
		pageDictionary.set("Rotate", new PdfNumber(rot));

		// Text positions depend on rotation, so the cached text model is dropped.
		invalidateTextModel();

		fireEvent(new DocumentEvent(document, 13, document.indexOfPage(this)));
	}

	/**
	 * Set the page's TrimBox.
	 * 
	 * @param trimBox The rectangle to specify the TrimBox.
	 */
	public void setTrimBox(Rectangle2D trimBox) {
		PdfArray trimArray = DateFormatter.rectangleToArray(trimBox);
		pageDictionary.set("TrimBox", trimArray);

		fireEvent(new DocumentEvent(document, 7, document.indexOfPage(this)));
	}

	/**
	 * Strokes the specified shape onto the page.
	 * 
	 * @param shape The shape to stroke.
	 * @param paint The paint to use when stroking the shape.
	 * @param x The x coordinate for this shape and the paint.
	 * @param y The y coordinate for this shape and the paint.
	 * @param transform Transformation to apply to the shape and the paint.
	 */
	public void strokeShape(Shape shape, Paint paint, double x, double y, AffineTransform transform) {

		try {
			PageContentStream cs = getContentStream();

			// Colour to stroke shape with.
			cs.setStrokePaint(paint, this);

			// Compute the matrix for rendering the line.
			AffineTransform at = new AffineTransform(getDeviceTransform());
			if (transform != null) {
				at.concatenate(transform);
			}

			cs.writePath(shape.getPathIterator(at), x, y, "S");
			invalidatePage();
		} catch (PDFException pe) {
			throw new RuntimeException(pe.getMessage());
		}

	}

	/**
	 * Adds a gradient paint to the document's resources and returns the name of color pattern to be used by the
	 * contents streams.
	 * 
	 * @param paint Gradient paint to add.
	 * @return resource name for the color pattern to be used by the content streams
	 * @throws PDFException
	 */
	public String useGradientPaint(GradientPaint paint) throws PDFException {
		GradientPattern cp = null;

		if (gradientPatterns != null) {
			for (int i = 0; i < gradientPatterns.size(); i++) {
				GradientPattern p = gradientPatterns.get(i);

				// An existing pattern for an equal gradient is reused rather than adding a new
				// object.
				if (GradientPattern.matches(paint, p.getPaint())) {
					cp = p;
					break;
				}
			}

		} else {
			gradientPatterns = new Vector<GradientPattern>();
		}

		if (cp == null) {
			cp = new GradientPattern("GP", paint, getPageTop());

			gradientPatterns.add(cp);

			// Create the color pattern as a stream in the PDF.
			PdfReference iRef = document.getObjectStore().add(cp);
			// The placeholder name "GP" is replaced by the name the resources assign.
			cp.setName(resources.addPattern(pageDictionary, iRef));
		}

		return cp.getName();
	}

	/**
	 * Adds an extended graphics state with the given alpha values and blend mode to the page resources and marks
	 * the page as a transparency group.
	 * 
	 * @param strokeFactor The stroke factor
	 * @param fillFactor The fill factor
	 * @param blendMode The blend mode
	 * @return resource name of the graphics state
	 * @throws PDFException
	 */
	public String useGState(double strokeFactor, double fillFactor, String blendMode) throws PDFException {
		PdfReference tempGState = document.getGState(strokeFactor, fillFactor, blendMode);
		String tempgsName = resources.addGState(tempGState);
		
		// The page becomes a transparency group in DeviceRGB. An existing Group keeps its other
		// entries but has S and CS overwritten.
		PdfDictionary group = (PdfDictionary) pageDictionary.get("Group");
		if (group != null) {
			group.put("S", new PdfName("Transparency"));
			group.put("CS", new PdfName("DeviceRGB"));
		} else {
			PdfDictionary newGroup = new PdfDictionary();
			newGroup.put("Type", new PdfName("Group"));
			newGroup.put("S", new PdfName("Transparency"));
			newGroup.put("CS", new PdfName("DeviceRGB"));
			pageDictionary.set("Group", newGroup);
		}
		
		return tempgsName;
	}

	void writeAnnotationsTo(XfdfElement xfdfParent, Integer pageNum, Set<Annotation> selectedAnnots) throws PDFException {
				
		// Nothing is written when the annotations were never parsed.
		if (annotationList == null) return;

		Vector annotNames = new Vector<>(annotationList.size());

		for (int i = 0; i < annotationList.size(); i++) {
			BaseAnnotation an = (BaseAnnotation) annotationList.get(i);
			
			// Only annotations in selectedAnnots are written when a selection is given. Null
			// entries are skipped.
			if (an == null || (selectedAnnots != null && !selectedAnnots.contains(an))) {
				continue;
			}

			// if any 2 annotations have the same name, copies, or annotations without
			// a name, set a new unique name.
			if (annotNames.contains(an.getName()) || an.getName() == null) {
				an.setName(new String(ColorUtil.generateUniqueId()));
			}

			annotNames.add(an.getName());

			// Popups and widgets are not written here.
			if (an instanceof PopupAnnotation || an instanceof WidgetAnnotation) {
				continue;
			}

			an.writeXfdf(xfdfParent, pageNum);
		}		
	}

	private Hashtable<String, Hashtable<String, String>> collectResources(PdfDictionary src) throws PDFException {

		if (src == null) {
			return null;
		}

		Hashtable<String, Hashtable<String, String>> renameMaps = new Hashtable<String, Hashtable<String, String>>();

		// Collect resources in the hierarchy. Maintain the existing resources
		// in the target page.
		PdfDictionary targetResources = (PdfDictionary) pageDictionary.get("Resources");
		
		// Record if at least one resource was copied
		boolean resourcesUpdated = false;
		// Work on source dictionary in place to preserve parent.
		PdfDictionary thisSrc = src;
		// Walks the Parent chain because resources can be inherited from page tree nodes. Each
		// level found is merged into the target.
		while (true) {
			// See if the source dictionary has a resource hierarchy.
			PdfObject pResources = thisSrc.get("Resources");
			if (pResources != null && pResources instanceof PdfDictionary) {
				// This dictionary has resources. Merge with the target.
				if (targetResources == null) {
					// Initialize the target resources.
					targetResources = (PdfDictionary) pageDictionary.setReference("Resources", pResources).resolve();
					resourcesUpdated = true;
				} else {
					// Merge the resources and all of the rename maps.
					renameMaps.putAll(ResourceSet.merge(targetResources, (PdfDictionary) pResources));
					resourcesUpdated = true;
				}
			}

			// See if the source dictionary has a parent.
			PdfObject parent = thisSrc.get("Parent");
			if (parent == null || !(parent instanceof PdfDictionary)) {
				break;
			}
			thisSrc = (PdfDictionary) parent;
		}
		
		// Copy the target resources to the page's resources.
		if (resourcesUpdated) {
			resources.mergeResources(targetResources);
		} else {
			// Returns null when no level of the hierarchy had resources.
			return null;
		}

		return renameMaps;
	}

	private void removeAnnotationDictionary(PdfDictionary inAn) throws PDFException {
		PdfArray ja = (PdfArray) pageDictionary.get("Annots");
		if (ja == null) {
			throw new PDFException("Inconsistent annotation state.");
		}
		for (int i = 0; i < ja.size(); i++) {
			// Entries are matched by identity. A missing Annots array or entry means Annots and
			// annotationList are out of sync, so it throws.
			if (ja.get(i) == inAn) {
				ja.remove(i);
				return;
			}
		}

		throw new PDFException("Inconsistent annotation state.");
	}

	private void removeAnnotationFromArray(BaseAnnotation inAn) throws PDFException {
		PdfArray ja = (PdfArray) pageDictionary.get("Annots");
		if (ja == null) {
			throw new PDFException("Inconsistent annotation state.");
		}
		for (int i = 0; i < ja.size(); i++) {
			if ((PdfDictionary) ja.get(i) == inAn.getDictionary()) {
				ja.remove(i);
				return;
			}
		}

		throw new PDFException("Inconsistent annotation state.");
	}
	

	private void setEventsEnabled(boolean eventsEnabled) {
		this.eventsEnabled = eventsEnabled;
	}
	
	private void fireEvent(DocumentEvent event) {
		if (eventsEnabled) {
			document.fireDocumentEvent(event);
		}
	}

	protected PdfArray getContentsArray() throws PDFException {
		// Get the page's content stream.
		PdfObject contents = pageDictionary.get("Contents");
		// A single stream is turned into a one-element array that keeps its indirect reference.
		if (contents instanceof PdfArray) {
			return (PdfArray) contents;
		}

		if (contents instanceof PdfStream) {
			// Wrap the single content stream in an array.
			PdfReference csRef = (PdfReference) pageDictionary.getUnresolved("Contents");
			PdfArray cse = new PdfArray();
			cse.add(csRef);
			pageDictionary.set("Contents", cse);
			return cse;
		}

		if (contents == null) {
			// Since no existing contents exist, set the page's content array.
			PdfArray thisObj = new PdfArray();
			pageDictionary.set("Contents", thisObj);
			return (PdfArray) thisObj;
		}

		// Any other Contents value is replaced by an empty array, and that old content is dropped.
		PdfArray thisObj = new PdfArray();
		pageDictionary.set("Contents", thisObj);
		return (PdfArray) thisObj;
	}

	/**
	 * Unlike getContentsArray, the source dictionary is left unchanged. Returns null when the page
	 * has no content.
	 */
	private PdfArray getSourceContents() throws PDFException {
		// Get the page's content stream.
		PdfObject contents = pageDictionary.get("Contents");
		if (contents instanceof PdfArray) {
			return (PdfArray) contents;
		}

		if (contents instanceof PdfStream) {
			PdfArray cse = new PdfArray();
			cse.add(((PdfStream) contents).getReference());
			return cse;
		}

		return null;
	}

	AffineTransform getDeviceTransform() {		
		if (deviceTransform == null) {
			// Cached on first use. It maps the top-down, y-down coordinates used by the drawing
			// methods onto PDF user space: y' = cropY + cropHeight - y. With cropBox
			// (0,0,612,792), the point (0,0) lands at (0,792).
			deviceTransform = new AffineTransform(1, 0, 0, -1, cropBox.getX(), cropBox.getY() + cropBox.getHeight());

			if (rotation != 0) {
				// Rotating by -rotation turns the content against the page's Rotate value. The
				// upper-right corner is then checked to pull any negative extent back onto the
				// page. For 90 degrees, (612,792) rotates to (-792,612), which gives a translate
				// of -792 in x.
				deviceTransform.rotate(Math.toRadians(-rotation));

				Point2D upperRight = new Point2D.Double(cropBox.getWidth(), cropBox.getHeight());
				AffineTransform.getRotateInstance(Math.toRadians(rotation)).transform(upperRight, upperRight);

				// correct for negative coordinate because of rotation
				if (upperRight.getX() < 0) {
					deviceTransform.translate(upperRight.getX(), 0);
				}

				if (upperRight.getY() < 0) {
					deviceTransform.translate(0, upperRight.getY());
				}
			}
		}

		return deviceTransform;
	}

	private AffineTransform computeFormTransform(PDFPage startPage, PDFPage targetPage, double x, double y, double scaleX, double scaleY) {
		AffineTransform scale = getPageTransForm();
		try {
			scale = scale.createInverse();
		} catch (NoninvertibleTransformException nte) {
			nte.printStackTrace();
		}

		scale.translate(x, y);
		scale.scale(scaleX, scaleY);

		// Scale by the appended content's page dimensions.
		scale.concatenate(targetPage.getPageTransForm());

		return scale;
	}

	private AppearanceHelper getAppearanceHelper() {
		if (appearanceHelper == null) {
			appearanceHelper = new AppearanceHelper(this);
		}		
		return appearanceHelper;
	}

	String getFontResourceName(Font font, boolean optional) throws PDFException {
		PdfReference fontRef = ((AnnotationResources) document.getResourceManager()).getFontManager().getFontReference(font,
				optional, document.getFontEmbedding());
		if (fontRef != null) {
			return resources.addFont(fontRef, null);
		}

		return null;
	}

	private ImageXObject createImageXObject(Image image, ImageCompression compression) throws PDFException {
		PdfReference imageRef = document.addImage(image, compression);

		String imageName = resources.addXObject(imageRef);
		ImageStream imageStream = (ImageStream) imageRef.resolve();
		ImageXObject xobject = new ImageXObject();
		xobject.name = imageName;
		xobject.width = ColorUtil.toInt(imageStream.get("Width"));
		xobject.height = ColorUtil.toInt(imageStream.get("Height"));
		xobject.reference = imageRef;
		return xobject;
	}
	
	@Override
	protected void addWidget(Vector<Annotation> annotations, WidgetAnnotation field) {
		// Every widget on this page shares one lazily created appearance helper.
		field.setAppearanceHelper(getAppearanceHelper());
		annotations.add(field);
	}
	
	@Override
	protected AcroFormImpl createAcroForm() throws PDFException {
		return document.createAcroForm();
	}


	protected PageContentStream getContentStream() throws PDFException {
		// On first use, the existing streams are bracketed by a q stream at the front and a Q
		// stream at the end. New operators then start from the default graphics state whatever the
		// old content leaves behind. Later calls reuse the same stream until commitContents or
		// loadOperators clears it.
		if (contentStream == null) {
			// Page content stream.
			PdfArray cse = getContentsArray();

			// Wrap the existing content in a saved graphics state.
			if (cse.size() > 0) {
				ContentStream glStart = new ContentStream();
				glStart.saveState();
				cse.insertIndirect(glStart, 0);

				ContentStream glEnd = new ContentStream();
				glEnd.restoreState();
				cse.addIndirect(glEnd);
			}

			// Add a new page content object.
			contentStream = new PageContentStream();
			cse.addIndirect(contentStream);
		}

		return contentStream;
	}

	final void attachAnnotation(Annotation annot, boolean dispatchEvent) throws PDFException {
		BaseAnnotation an = (BaseAnnotation) annot;

		PdfDictionary lDict = an.getDictionary();
		if (lDict == null) {
			throw new PDFException("Error adding annotations - null dictionary");
		}

		// Make sure that the P (page) object is NOT set in the annotations
		// dictionary.
		if (lDict.getRaw("P") != null) {
			throw new PDFException("Annotation already belongs to a page.");
		}

		if (an.getResources() == null) {
			an.setResources((AnnotationResources) baseDocument.getResourceManager());
		}

		PermissionChecker.checkCanModifyAnnotations(document);

		// Parse the page.
		getAnnotations();
		PdfArray ja;

		PdfObject annots = pageDictionary.get("Annots");
		if (annots != null && annots instanceof PdfArray) {
			ja = (PdfArray) annots;
		} else {
			ja = new PdfArray();
			pageDictionary.set("Annots", ja);
		}

		// The popup's Parent is removed before the popup is added as its own indirect object. It
		// is set again only once the annotation itself has a reference, so the two objects are not
		// written while linked to each other.
		PdfDictionary popup = (PdfDictionary) lDict.get("Popup");
		if (popup != null) {
			popup.remove("Parent");
			lDict.put("Popup", ja.addIndirect(popup));
		}

		// Get the reference to the new annotation.
		PdfReference newAnnotRef = ja.addIndirect(lDict);

		// Set the annotations page reference now.
		lDict.setReference("P", pageDictionary);

		if (popup != null) {
			popup.put("Parent", newAnnotRef);
		}

		// Register widgets with their form field.
		if (annot instanceof WidgetAnnotation) {
			if (document.getAcroForm() == null) {
				document.createAcroForm();
			}

			((FormFieldImpl) ((WidgetAnnotation) annot).getField()).setAcroForm((AcroFormImpl) document.getAcroForm());
			((FormFieldImpl) ((WidgetAnnotation) annot).getField()).addWidget((WidgetAnnotation) annot);
		}

		annotationList.add(annot);

		an.setPageTop(getPageTop());

		if (dispatchEvent) {
			fireEvent(new DocumentEvent(document, 8, getPageIndex(), annot));
		}
	}

	/**
	 * Resets the annotations for this page. Annotations will be rebuilt the next time they are requested.
	 */
	void resetAnnotations() {
		annotationList = null;
	}

	void removeWatermarkAnnotations(boolean removeToolbar, boolean removeByDef) throws PDFException {
		flattenPrintedAnnotations(removeToolbar, false, removeByDef);
	}

	/**
	 * Flattens the printable, visible widget annotations on this page into the page content and removes all widget
	 * annotations that qualify.
	 * 
	 * @param removeToolBar Set to true to include signature widgets.
	 * @param setDirty If true, only signature widgets that report being signed are flattened.
	 * @param removeAll If true, widgets are flattened whether or not they are printable.
	 * @return int number of flattened annotations.
	 * @throws PDFException Exception is thrown if annotations can not be removed.
	 */
	int flattenPrintedAnnotations(boolean removeToolBar, boolean setDirty, boolean removeAll) throws PDFException {

		// Parse the page.
		getAnnotations();
		int numRemoved = 0;

		if (annotationList != null) {
			// Turn off document events while working with the
			// annotations.
			setEventsEnabled(false);

			boolean removedAny = false;

			// Runs backwards because removeAnnotation shrinks annotationList during the loop.
			for (int i = annotationList.size() - 1; i >= 0; i--) {
				// Get the annotation.
				BaseAnnotation an = (BaseAnnotation) annotationList.get(i);

				if (an instanceof WidgetAnnotation) {
					// Non-signature widgets always qualify. Signature widgets qualify only when
					// removeToolBar is set and, if setDirty is set, only when signed. Each must
					// also be printable (or removeAll) and not hidden.
					if ((!(an instanceof SignatureWidget) || removeToolBar && (!setDirty || ((SignatureWidget) an).isSigned()))
							&& (an.isPrintable() || removeAll) && !an.isHidden()) {
						// The page is wrapped at most once, before the first appearance is
						// appended.
						if (!removedAny) {
							wrapGraphicsState();
						}

						if (an instanceof SignatureWidget) {
							ResourceSynchronizer.synchronize(document.getObjectStore(), an, document);
						}

						an.flatten(getDocument(), getPageDictionary(), resources, getPDFGraphicsOperators());
						numRemoved++;
					}

					// Remove the widget.
					removeAnnotation(an);
					removedAny = true;
				}
			}

			setEventsEnabled(true);

			// Content is committed and the event fired after events are re-enabled, so only this
			// one event is fired rather than one per removed widget.
			if (removedAny) {
				commitContents();

				fireEvent(new DocumentEvent(document, 6, document.indexOfPage(this)));
			}

			return numRemoved;
		}

		return numRemoved;
	}

	double getPageTop() {
		// Top of the mediabox in PDF space. (0,0,612,792) gives 792, and (0,20,612,792) gives 812.
		return mediaBox.getHeight() + mediaBox.getY();
	}

	PdfDictionary getPageDictionary() {
		return pageDictionary;
	}

	ResourceSet getResourceRegistry() {
		return resources;
	}

	void addContentObject(PdfDictionary annot) throws PDFException {
		// Points every parsed annotation at the given dictionary without adding P to widgets.
		setAnnotationsPage(annot, false);
	}

	void setAnnotationsPage(PdfDictionary newDict, boolean includeWidgets) throws PDFException {

		if (annotationList == null) {
			annotationList = parseAnnotations();
		}

		if (annotationList != null) {
			for (int i = 0; i < annotationList.size(); i++) {
				BaseAnnotation an = (BaseAnnotation) annotationList.get(i);
				
				an.setPage(newDict);

				if (!(an instanceof WidgetAnnotation)) {
					ResourceSynchronizer.synchronize(document.getObjectStore(), an, document);
				}

				// Widgets receive a P entry only when includeWidgets is set and they have none
				// yet. Non-widgets only have their resources synchronized.
				if (includeWidgets && an instanceof WidgetAnnotation && an.getDictionary().get("P") == null) {
					an.getDictionary().setReference("P", pageDictionary);
				}
			}
		}
	}

	/**
	 * Copies this page's annotations into the target object store and adds their references to the given array.
	 * 
	 * @param store the target object store
	 * @param annotClones the Pdf Array which holds all of the annotations
	 * @param pageNumber the current page number starting at 0
	 * @param selectedAnnots selects annotations for export
	 * @throws PDFException
	 */
	void exportAnnotations(ObjectStore store, PdfArray annotClones, int pageNumber, Set<Annotation> selectedAnnots) throws PDFException {
		// Nothing is exported when the annotations were never parsed.
		if (annotationList == null) {
			return;
		}

		Vector annotNames = new Vector<>(annotationList.size());

		for (int i = 0; i < annotationList.size(); i++) {
			BaseAnnotation an = (BaseAnnotation) annotationList.get(i);

			if (selectedAnnots != null && !selectedAnnots.contains(an)) {
				continue;
			}

			if (an instanceof PopupAnnotation || an instanceof WidgetAnnotation) {
				continue;
			}

			// A deep copy leaves the page's own annotation untouched. Only an NM that is absent is
			// written back to the source annotation.
			PdfDictionary pOut = (PdfDictionary) an.getDictionary().deepCopy();

			pOut.setCopyMap(new Hashtable<PdfObject, PdfReference>());

			pOut.remove("P");
			// In the exported copy, the page reference is replaced by the zero-based page number.
			pOut.put("Page", new PdfNumber(pageNumber));

			// Ensure that the annotation has a name object.
			if (pOut.get("NM") == null) {
				String an1 = new String(ColorUtil.generateUniqueId());
				pOut.put("NM", new PdfString(an1));
				an.setName(an1);
			}

			// if any 2 annotations have the same name, set a new unique name.
			if (annotNames.contains(((PdfString) pOut.get("NM")).getText())) {
				pOut.put("NM", new PdfString(ColorUtil.generateUniqueId()));
			}

			annotNames.add(((PdfString) pOut.get("NM")).getText());

			// See if this annotation references a popup annotation.
			PdfDictionary popUp = (PdfDictionary) pOut.get("Popup");
			if (popUp != null) {
				// Clone the dictionary.
				popUp = (PdfDictionary) popUp.deepCopy();

				popUp.remove("P");
				popUp.remove("Parent");

				pOut.setReference("Popup", popUp);
			}

			// Replace an in-reply-to dictionary with the name of that annotation.
			if (pOut.get("IRT") instanceof PdfDictionary) {
				PdfDictionary popIRT = (PdfDictionary) pOut.get("IRT");
				if (popIRT.get("NM") instanceof PdfString) {
					pOut.put("IRT", popIRT.get("NM"));
				}
			}

			// Add the new annotation to the stream and get its reference.
			PdfReference oRef = store.add(pOut);

			if (popUp != null) {
				// The copied popup's Parent can only be set once the annotation copy has a
				// reference in the target store.
				popUp.put("Parent", oRef);
			}

			// Add the new reference to the annotations array.
			annotClones.add(oRef);
		}
	}

	/**
	 * Writes a watermark into the content stream.
	 * 
	 * @param watermarkRef Reference of the font used for the watermark text.
	 * @throws PDFException Thrown if the watermark content cannot be added to the page.
	 */
	final void addWatermark(PdfReference watermarkRef) throws PDFException {

		// Rotate the watermark's bounds according to the page's rotation.
		Rectangle2D bounds = new Rectangle2D.Double(cropBox.getX(), cropBox.getY(), cropBox.getWidth(), cropBox.getHeight());

		AffineTransform at = null;

		if (getPageRotation() % 360 != 0) {
			// Get a transform for rotating the watermark.
			at = ColorUtil.computeTransform(Math.toRadians(getPageRotation()), getDisplayWidth(),
					getDisplayHeight()).transform;

			// The 270 test must come before the 90 test, because 270 % 90 == 0 as well. Any
			// multiple of 270 (for example 540) takes this branch.
			if (getPageRotation() % 270 == 0) {
				double rotX = bounds.getCenterX() / 4;
				double rotY = bounds.getCenterY() / 4;

				double multY = -1;
				if (rotX > rotY) {
					multY = 1;
				}
				at.translate(multY * rotX, multY * rotY);
			} else if (getPageRotation() % 180 == 0) {
				at.translate(bounds.getCenterX() / 4, bounds.getCenterY() / 4);
			} else if (getPageRotation() % 90 == 0) {
				double rotX = bounds.getCenterX() / 4;
				double rotY = bounds.getCenterY() / 4;

				double multY = 1;
				if (rotX > rotY) {
					multY = -1;
				}
				at.translate(multY * rotX, multY * rotY);
			}

			bounds = at.createTransformedShape(bounds).getBounds2D();
		}

		// Get the name of the watermark's font resource.
		String wName = resources.addFont(watermarkRef, null);

		// Scale the font size relative to a 612 x 792 page.
		double scaleFactorW = bounds.getWidth() / 612.0;
		// The scale is relative to a 612 x 792 page, and the larger factor is used. A 595 x 842
		// page gives 0.972 and 1.063, so the text is 72 * 1.063 = 76.6 pt.
		double scaleFactorH = bounds.getHeight() / 792.0;
		double maxScaleFactor = Math.max(scaleFactorW, scaleFactorH);

		// Use 72pt scaled by the above factor.
		double fontSize = 72 * maxScaleFactor;

		Font msgFont = WatermarkFont.create((float) fontSize);
		Rectangle2D stringBounds = msgFont.getStringBounds("Acme Labs", null);

		// Extent of the string along each axis after the 45-degree rotation: w/sqrt(2) +
		// h/sqrt(2). It is used to centre the diagonal text inside the bounds.
		double stringAngle = Math.sqrt(((stringBounds.getWidth() * stringBounds.getWidth()) / 2))
				+ Math.sqrt(((stringBounds.getHeight() * stringBounds.getHeight()) / 2));

		double textX = ((bounds.getWidth() - stringAngle) / 2) + Math.sqrt((stringBounds.getHeight() * stringBounds.getHeight()) / 2) - (10 * scaleFactorW) + bounds.getX();
		double textY = ((bounds.getHeight() - stringAngle) / 2) + (10 * scaleFactorH) + bounds.getY();

		// Now construct the content of the watermark.
		StringBuffer sb = new StringBuffer();

		if (Environment.useMarkedContent()) {
			// This marker tag is what removeWatermark searches for to strip the watermark. Both
			// places must use the same string.
			sb.append("/WI5dtTmiNf BMC\n");
		}

		// Setup the user space so that watermarking is not affected by the
		// pages rotation setting.
		if (at != null) {
			sb.append(at.getScaleX());
			sb.append(" ");
			sb.append(at.getShearY());
			sb.append(" ");
			sb.append(at.getShearX());
			sb.append(" ");
			sb.append(at.getScaleY());
			sb.append(" ");
			sb.append(at.getTranslateX());
			sb.append(" ");
			sb.append(at.getTranslateY());
			sb.append(" cm\n");
		}

		// Begin the watermark text, rotated by 45 degrees.
		sb.append("BT\n0.707 0.707 -0.707 0.707 " + textX + " " + textY + " Tm\n");

		sb.append("0 0 Td\n");

		// Color for the watermark text of 85% gray.
		sb.append("0.85 0.85 0.85 rg\n");

		// Set the font.
		sb.append("/" + wName + " " + fontSize + " Tf\n");

		// Draw the text and end the text object.
		sb.append("(Acme Labs) Tj\n");
		sb.append("ET\n");

		// Now add the URL text with a smaller font.
		double curFontSize = 12 * maxScaleFactor;

		msgFont = WatermarkFont.create((float) curFontSize);
		stringBounds = msgFont.getStringBounds(watermarkUrl, null);

		// Compute the X position for centered text.
		textX = ((bounds.getWidth() - stringBounds.getWidth()) / 2) + bounds.getX();
		textY = bounds.getHeight() - 20 * scaleFactorH + bounds.getY();

		// Set the text matrix.
		sb.append("BT\n1 0 0 1 " + textX + " " + textY + " Tm\n");

		sb.append("0 0 Td\n");

		// Set the color of the URL string to blue.
		sb.append("0 0.17 0.65 rg\n");

		// Set the font.
		sb.append("/" + wName + " " + curFontSize + " Tf\n");

		// Draw the text.
		sb.append("(" + watermarkUrl + ") Tj\n");

		// End the text object.
		sb.append("ET\n");
		if (Environment.useMarkedContent()) {
			sb.append("EMC\n");
		}

		// Get the content stream of the page.
		PageContentStream cs = getContentStream();

		// Write out the watermark inside its own graphics state.
		cs.saveState();
		cs.writeBytes(sb.toString().getBytes());
		cs.restoreState();
	}

	void commitContents() throws PDFException {
		Vector operators = getPDFGraphicsOperators();

		if (contentStream != null) {
			// The pending stream must be parsed into the operator list before it is dropped.
			// Otherwise its content would be lost from the rewritten Contents.
			operators.addAll(parseOperators(contentStream));
			// Clearing it makes the next getContentStream call open a new stream and wrap the
			// committed content again.
			contentStream = null;
		}
		
		ContentStream pageContents = new ContentStream();

		for (int i = 0; i < operators.size(); i++) {
			((Operator) operators.get(i)).writeTo(pageContents);
		}

		// Every operator is serialized into one new stream. That stream replaces the whole
		// Contents entry, whether it held an array or a single stream.
		pageDictionary.setReference("Contents", pageContents);
		invalidateTextModel();

		getDocument().refresh();
		getDocument().fireDocumentEvent(new DocumentEvent(getDocument(), 18, getPageIndex()));
	}

	void wrapGraphicsState() throws PDFException {
		Vector operators = getPDFGraphicsOperators();

		if (needsGraphicsStateWrap(operators)) {
			operators.insertElementAt(new SaveStateOperator(), 0);
			operators.add(new RestoreStateOperator());
		}
	}

	private boolean needsGraphicsStateWrap(Vector<Operator> operators) throws PDFException {
		int graphicsState = 0;
		boolean needsWrap = false;
		// Counts q/Q depth across the operator list. A clip at depth 0 stays active for everything
		// appended later, so it forces a wrap. Stops at the first such clip.
		for (int i = 0; i < operators.size(); i++) {
			if (operators.get(i) instanceof SaveStateOperator) {
				graphicsState++;
			} else if (operators.get(i) instanceof RestoreStateOperator) {
				graphicsState--;
			} else if (operators.get(i) instanceof ClipOperator && graphicsState == 0) {
				// A clipping path outside of any saved state requires a wrap.
				needsWrap = true;
				break;
			}
		}

		// An unbalanced stack also forces a wrap, whether depth ends positive or negative. "re W
		// n" at top level wraps, as does "q q Q". "q re W n Q" does not.
		if (!needsWrap && graphicsState == 0) {
			return false;
		}

		return true;
	}
	
	final void drawImageXObject(ImageStream imageFile) throws PDFException {
		// Get the image name (for the page's resources).
		String imageName = resources.addXObject(new PdfStreamReference(imageFile));

		// Get the page content stream.
		PageContentStream cs = getContentStream();

		// Save the graphics state.
		cs.write("q\n");

		// Converts pixels to points. A 2550-pixel-wide image at 300 dpi becomes 612 pt.
		double widthScale = 72.0 / imageFile.getDpiX();
		double heightScale = 72.0 / imageFile.getDpiY();

		// flip coordinate system
		AffineTransform at = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, getMediaBox().getHeight());
		// scale
		at.scale(widthScale, heightScale);
		// invert the image
		at.concatenate(new AffineTransform(imageFile.getImageWidth(), 0.0F, 0.0F, -imageFile.getImageHeight(), 0.0F, imageFile.getImageHeight()));
		cs.writeMatrix(at, "cm");

		// Reference the image and restore the graphics state.
		cs.write("/" + imageName + " Do\nQ\n");
	}
	
	/**
	 * Inserts raw data parsed from an hOCR file into the page. 
	 * 
	 * @param hOCRResult raw data result from hOCR conversion
	 * @param clearAreas Is set to true, removes original content within each area.
	 * @throws PDFException thrown if an error occurs inserting the hOCR text.
	 */
	public void insert_hOCR(String hOCRResult, boolean clearAreas) throws PDFException {
		// Unless ErrorLog reports activation or bit value 8 is set in its feature flags, a
		// watermark is written before the text.
		if (!ErrorLog.isActivated() && (ErrorLog.getFeatureFlags() & 8) == 0) {
			addWatermark(((AnnotationResources) baseDocument.getResourceManager()).getFontManager()
					.getDefaultFontReference(document.getObjectStore()));
		}
		
		HocrTextWriter writer = new HocrTextWriter(this, ((AnnotationResources) document.getResourceManager()).getFontManager(),
				getContentStream(), getDeviceTransform());
		// The writer takes 1 or 0 for clearAreas.
		writer.clearAreas = clearAreas ? 1 : 0;

		new HocrParser().parse(hOCRResult, writer);
		invalidatePage();
	}

	void removeThumbnail() {
		pageDictionary.delete("Thumb");
	}

	@Override
	protected WidgetAnnotation addFieldWidget(FormFieldImpl field) throws PDFException {
		WidgetAnnotation widget = super.addFieldWidget(field);
		fireEvent(new DocumentEvent(document, 12, document.indexOfPage(this), widget));
		return widget;
	}

	private AffineTransform getFlipTransform() {
		double y = getMediaBox().getHeight() + getMediaBox().getY();
		
		AffineTransform viewerTransform = new AffineTransform();
		viewerTransform.translate(0, y);
		viewerTransform.scale(1, -1);
		
		return viewerTransform;
	}

	private Vector<ContentShape> collectOperatorShapes() throws PDFException {
		return new ShapeBuilder(this, getOperatorHook(), null).build(getPDFGraphicsOperators());
	}
	
	private void fillMatchingShapes(List<ContentShape> shapes, Shape toFill, Color fillColor, AffineTransform viewerTransform) throws PDFException {
		
		Shape usePath = viewerTransform.createTransformedShape(toFill);
		
		Rectangle2D bounds = usePath.getBounds2D();
		
		for (int i = 0; i < shapes.size(); i++) {
			PathShape path = (PathShape) shapes.get(i);
			if (path.getBounds().intersects(bounds)) {
				path.fill(usePath, fillColor);
			} 
		}	
	}
	
	private void collectShapes(List<ContentShape> drawShapes, List<ContentShape> rawShapes) {
		for (int i = 0; i < rawShapes.size(); i++) {
			if (rawShapes.get(i) instanceof PathShape) {
				drawShapes.add(rawShapes.get(i));
			} else if (rawShapes.get(i) instanceof ShapeGroup) {
				collectShapes(drawShapes, ((ShapeGroup) rawShapes.get(i)).getChildren());
			} 
		}
	}
	
	void fillOperatorShape(Shape toFill, Color fillColor) throws PDFException {
		AffineTransform viewerTransform = getFlipTransform();
		
		Vector shapes = collectOperatorShapes();
		
		ArrayList drawShapes = new ArrayList<>();
		
		collectShapes(drawShapes, shapes);
		
		fillMatchingShapes(drawShapes, toFill, fillColor, viewerTransform);
		
		commitContents();
	}

	ShapeContext getOperatorHook() {
		if (operatorHook == null) {
			operatorHook = new EventFiringOperator();
		}
		return operatorHook;
	}

	private static boolean isTemporaryPage(PDFPage page) {
		// Ordinary pages return true, so the permission check runs for them. Temporary pages take
		// part only when they say they require it.
		if (page instanceof TemporaryPage) {
			return ((TemporaryPage) page).requiresPermissionCheck();
		}
		return true;
	}

	/**
	 * Removes the watermark content from the page.
	 *  
	 * @param watermarkExists flag for if watermarking annotations are present 
	 * @return true if the watermark was removed.
	 * @throws PDFException Can be thrown if operators cannot be retrieved. 
	 */
	boolean removeWatermark(boolean watermarkExists) throws PDFException {
		if (watermarkExists && hasWatermark()) {
			commitContents();
			getDocument().fireDocumentEvent(new DocumentEvent(getDocument(), 1, getPageIndex()));
			return true;
		}

		boolean removed = false, inWatermark = false;
		
		Vector operators = getPDFGraphicsOperators();

		for (int i = 0; i < operators.size(); i++) {
			Object operator = operators.get(i);
			// Removes everything from the tagged BMC to the next EMC, both markers included. i--
			// revisits the index that the removal shifted into. The tag must stay identical to the
			// one written by addWatermark.
			if (operator instanceof BeginMarkedContentOperator && "WI5dtTmiNf".equals(((BeginMarkedContentOperator) operator).getTag())) {
				operators.remove(i--);
				inWatermark = true;
				removed = true;
			} else if (operator instanceof EndMarkedContentOperator && inWatermark) {
				operators.remove(i--);
				inWatermark = false;
			} else if (inWatermark) {
				operators.remove(i--);
			}
		}

		if (removed) {
			commitContents();
			getDocument().fireDocumentEvent(new DocumentEvent(getDocument(), 1, getPageIndex()));
		}
		
		return removed;
	}

	private void applyRedaction(RedactionAnnotation redact) throws PDFException {
		// Get the existing annotations.
		getAnnotations();

		if (annotationList != null) {
			// The page must own the annotation to apply it.
			if (annotationList.indexOf(redact) >= 0) {
				ResourceSynchronizer.synchronize(document.getObjectStore(), redact, document);
				redact.applyRedaction(getDocument(), getPageDictionary(), resources, getPDFGraphicsOperators());
			}
			return;
		}

		throw new PDFException("Invalid annotation reference");
	}
	
	/**
	 * Apply any redact annotations on the page.
	 * @return true if annotations were applied to the page.
	 * @throws PDFException Thrown if given redaction annotations cannot be applied. 
	 */
	public boolean applyRedactionAnnotations() throws PDFException {
		PermissionChecker.checkCanModifyAnnotations(document);
		PermissionChecker.checkCanModify(document);
		
		try { 
			// Annotation rectangles are in PDF space (y up), while content shapes are top-down.
			// This flips y' = mediaTop - y, so with a mediabox height of 792, y = 100 becomes 692.
			AffineTransform viewerTransform = getFlipTransform();
			
			List<Annotation> redactions = getRedactionAnnotations(); 
			
			// Returns false and changes nothing when the page has no redaction annotations.
			if (redactions.size() == 0) {
				return false;
			}
			
			List<ContentShape> paths = new ArrayList<ContentShape>();
			List<ContentShape> textOperators = new ArrayList<ContentShape>();
			List<ContentShape> imageOperators = new ArrayList<ContentShape>();
			
			collectPageRedactionTargets(paths, textOperators, imageOperators);
			
			redactTextOperators(textOperators, redactions, viewerTransform);
			
			redactPaths(paths, redactions, viewerTransform);
			
			redactImageObjects(imageOperators, redactions, viewerTransform);
			
			applyRedactions(redactions);	
			return true;
		} catch (PDFException pdfe) {
			throw pdfe;
		} catch (Throwable t) {
			throw new PDFException("Internal Error: " + t.getMessage(), t);
		} 
	}


	private void applyRedactions(List<Annotation> redactions) throws PDFException {
		if (redactions.isEmpty()) {
			return;
		}
		
		// Wrap the current content.
		wrapGraphicsState();
			
		for (int i = 0; i < redactions.size(); i++) {
			applyRedaction((RedactionAnnotation) redactions.get(i));
			// Each redaction annotation is removed after its overlay is applied. That shrinks
			// annotationList, but the loop walks the separate redactions list.
			removeAnnotation(redactions.get(i));
		}
		
		commitContents();		
	}
	
	private void redactTextOperators(List<ContentShape> textOperators, List<Annotation> redactions, AffineTransform viewerTransform) throws PDFException {			
		final Set<Integer> pages = new HashSet<Integer>();
		
		PageChangeListener listener = new PageChangeListener() {
			@Override
			public void pageChanged(int pageIndex) {
				pages.add(new Integer(pageIndex));
			}
		};
		
		for (int i = 0; i < textOperators.size(); i++) {
			TextShape ops = (TextShape) textOperators.get(i);
			
			List<Annotation> matches = new ArrayList<Annotation>(); 
			
			for (int k = 0; k < redactions.size(); k++) {
				RedactionAnnotation redaction = (RedactionAnnotation) redactions.get(k);

				Rectangle2D bounds = viewerTransform.createTransformedShape(redaction.getRectangle()).getBounds2D();
				
				// A text shape is redacted only by redactions whose flipped bounding box
				// intersects its text bounds. An empty match list is still passed on.
				if (ops.getTextBounds().intersects(bounds)) {
					matches.add(redaction);
				}
			}
			
			ops.redact(matches, listener);
		}
		
		// The Set collapses repeated notifications, so each changed page gets one event after all
		// text is processed.
		for (Integer pageIndex : pages) {
			fireEvent(new DocumentEvent(document, 1, pageIndex));
		}		
		
	}
	
	private void redactPaths(List<ContentShape> paths, List<Annotation> redactions, AffineTransform viewerTransform) throws PDFException {
		for (int i = 0; i < paths.size(); i++) {
			PathShape path = (PathShape) paths.get(i);
 
			for (int k = 0; k < redactions.size(); k++) {
				for (Shape shape : ((RedactionAnnotation) redactions.get(k)).getPathShapes()) {
					Shape transformed = viewerTransform.createTransformedShape(shape);
					Rectangle2D shapeBounds = transformed.getBounds2D();

					if (path.getBounds().intersects(shapeBounds)) {
						path.redact(transformed);
					}
				}
			}
		}

	}

	private void redactImageObjects(List<ContentShape> images, List<Annotation> redactions, AffineTransform viewerTransform)
			throws PDFException {
		for (int i = 0; i < images.size(); i++) {

			ImageShape image = (ImageShape) images.get(i);

			for (int k = 0; k < redactions.size(); k++) {
				for (Shape shape : ((RedactionAnnotation) redactions.get(k)).getImageShapes()) {
					Rectangle2D rect = viewerTransform.createTransformedShape(shape).getBounds2D();

					if (image.getBounds().intersects(rect)) {
						image.redact(rect);
					}
				}
			}
		}

	}
	
	private void collectRedactionTargets(List<ContentShape> paths, List<ContentShape> textOperators, List<ContentShape> images, Vector<ContentShape> shapes) {
		for (int i = 0; i < shapes.size(); i++) {
			if (shapes.get(i) instanceof PathShape) {
				paths.add(shapes.get(i));
			} else if (shapes.get(i) instanceof TextShape) {
				textOperators.add(shapes.get(i));
			} else if (shapes.get(i) instanceof ImageShape) {
				images.add(shapes.get(i));
			} else if (shapes.get(i) instanceof ShapeGroup) {
				collectRedactionTargets(paths, textOperators, images, ((ShapeGroup) shapes.get(i)).getChildren());
			}
		}
	}
	
	private void collectPageRedactionTargets(List<ContentShape> paths, List<ContentShape> textOperators, List<ContentShape> images) throws PDFException {
		collectRedactionTargets(paths, textOperators, images, collectOperatorShapes());
	}
	
	private List<Annotation> getRedactionAnnotations() throws PDFException {
		Vector<?> annots = getAnnotations();
		
		List<Annotation> redactions = new ArrayList<Annotation>();
		for (int i = 0; i < annots.size(); i++) {
			if (annots.get(i) instanceof RedactionAnnotation) {
				redactions.add((Annotation) annots.get(i));
			}
		}
		return redactions;
	}
	
	public boolean applyRedactionAnnotation(Redaction redaction) throws PDFException {

		PermissionChecker.checkCanModifyAnnotations(document);
		PermissionChecker.checkCanModify(document);
		
		try { 

			AffineTransform viewerTransform = getFlipTransform();
			
			List<Annotation> redactions = new ArrayList<Annotation>(1);
			redactions.add((Annotation) redaction); 
			
			List<ContentShape> paths = new ArrayList<ContentShape>();
			List<ContentShape> textOperators = new ArrayList<ContentShape>();
			List<ContentShape> imageOperators = new ArrayList<ContentShape>();
			
			collectPageRedactionTargets(paths, textOperators, imageOperators);
			
			redactTextOperators(textOperators, redactions, viewerTransform);
			
			redactPaths(paths, redactions, viewerTransform);
			
			redactImageObjects(imageOperators, redactions, viewerTransform);
			
			applyRedactions(redactions);	
			return true;
		} catch (PDFException pdfe) {
			throw pdfe;
		} catch (Throwable t) {
			throw new PDFException("Internal Error: " + t.getMessage(), t);
		} 
	} 
	
	Graphics2D createScratchGraphics() throws PDFException {
		// The scratch page has no parent page but copies this page's rotation and crop box, so
		// drawing on it uses the same geometry.
		PDFPage fakePage = new TemporaryPage(getDocument(), null, getMediaBox());

		fakePage.setPageRotation(getPageRotation());

		fakePage.setCropBox(getCropBox());

		return new PDFGraphics(fakePage, fakePage.getContentStream());
	}

	void applyLayerMarkers(Layer layer, PDFGraphics graphics, Vector<UndoableOperation> excludedOperators) throws PDFException {
		PDFPage fakePage = graphics.getPage();

		// Get the page dictionary.
		PdfDictionary fakePageDict = fakePage.getPageDictionary();

		// Set the Optional Content group for the fake page to that of the
		// Layer.
		fakePageDict.set("OC", ((OptionalContentLayer) layer).getReference());
		
		PdfDictionary privateDict = new PdfDictionary();
		privateDict.put("Private", new PdfName(layer.getName()));
		
		PdfDictionary artDict = new PdfDictionary();
		artDict.put("ADBE_CompoundType", privateDict);
		
		fakePageDict.put("PieceInfo", artDict);

		// Get the fake page's XObject resource.
		PdfReference iRef = getDocument().getObjectStore().add(fakePageDict);
		// Get the form name.
		String iName = resources.addForm(iRef);

		PdfDictionary artifactDct = new PdfDictionary();
		artifactDct.put("Subtype", new PdfName(layer.getName()));
		artifactDct.put("Type", new PdfName("Pagination"));

		Calendar cal = Calendar.getInstance();
		// The marker holds the current time and the layer name. removeLayerContent matches this
		// value to remove exactly this insertion.
		artifactDct.put("QInternal", new PdfName(cal.getTime().toString() + " " + layer.getName()));

		Vector operators = getPDFGraphicsOperators();
		// The state wrap is recorded in excludedOperators so the caller can tell it apart from the
		// layer's own operators.
		if (StateWrapOperation.isNeeded(operators)) {
			StateWrapOperation trackingObject = new StateWrapOperation(operators);
			trackingObject.execute();
			excludedOperators.add(trackingObject);
		}
				
		// Artifact marked content brackets the form so removeLayerContent and
		// findOperatorsBySubtype can find it by its properties.
		operators.add(new BeginMarkedContentDictOperator("Artifact", artifactDct));
		
		// Wrap the fake page into a form XObject.
		FormResource resRef = ((AnnotationResources) getDocument().getResourceManager()).createFormResource(fakePage.getContentStream(), resources);				
		OptionalContent lnt = new OptionalContent((PdfDictionary) ((OptionalContentLayer) layer).getReference().resolve(),
				((AnnotationResources) getDocument().getResourceManager()).getLayerContext());
		List operands = new Vector<>();
		operands.add(lnt);

		operators.add(new DrawXObjectOperator(resRef, iName, operands));
		operators.add(new EndMarkedContentOperator());
		commitContents();

		// The repaint event is posted to the Swing event thread rather than fired inline.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				PDFPage.this.getDocument().fireDocumentEvent(
						new DocumentEvent(PDFPage.this.getDocument(), 1, PDFPage.this.getPageIndex()));
			}
		});
	}
	
	boolean removeLayerContent(Object marker) throws PDFException {
		boolean removed = false, inLayer = false;
		
		Vector operators = getPDFGraphicsOperators();
		
		for (int i = 0; i < operators.size(); i++) {
			Object operator = operators.get(i);
			if (operator instanceof BeginMarkedContentDictOperator) {
				PdfObject obj = ((BeginMarkedContentDictOperator) operator).getProperties();

				if (obj instanceof PdfDictionary) {
					// Only marked content whose QInternal matches the marker is removed. XObjects
					// drawn inside it are also dropped from the page resources.
					PdfName theInternal = (PdfName) ((PdfDictionary) obj).get("QInternal");
					if (theInternal != null && theInternal.matches(marker.toString())) {
						operators.remove(i--);
						inLayer = true;
						removed = true;
					}	
				}
			} else if (operator instanceof EndMarkedContentOperator && inLayer) {
				operators.remove(i--);
				inLayer = false;
			} else if (inLayer) {
				// XObjects drawn inside the removed layer content are also taken out of the
				// resources.
				if (operator instanceof DrawXObjectOperator) {
					resources.removeXObject(((DrawXObjectOperator) operator).getName());
				}
				operators.remove(i--);
			}
		}
		
		if (removed) {
			commitContents();
			getDocument().fireDocumentEvent(new DocumentEvent(getDocument(), 1, getPageIndex()));
		}
		
		return removed;
	}

	UndoableOperation findOperatorsBySubtype(String subtype) throws PDFException {
		Vector operatorsToHide = new Vector<>();
		CompoundOperation operatorHandle = new CompoundOperation(operatorsToHide);
		boolean subtypeFound = false;
		
		Vector operators = getPDFGraphicsOperators();

		boolean inLayer = false;
		int delta = 0;
		for (int i = 0; i < operators.size(); i++) {
			Operator operator = (Operator) operators.get(i);
			if (operator instanceof BeginMarkedContentDictOperator) {
				PdfObject obj = ((BeginMarkedContentDictOperator) operator).getProperties();

				if (obj instanceof PdfDictionary) {
					PdfName theSubType = (PdfName) ((PdfDictionary) obj).get("Subtype");
					if (theSubType != null && theSubType.matches(subtype)) {
						// i - delta++ is the index each operator will hold once the earlier
						// matches have been removed in order. Matches at 5, 6 and 7 are all
						// recorded as 5.
						operatorsToHide.add(new RemoveOperatorOperation(operator, operators, i - delta++));
						inLayer = true;
						subtypeFound = true;
					}	
				}
			} else if (operator instanceof EndMarkedContentOperator && inLayer) {
				operatorsToHide.add(new RemoveOperatorOperation(operator, operators, i - delta++));
				inLayer = false;
			} else if (inLayer) {
				operatorsToHide.add(new RemoveOperatorOperation(operator, operators, i - delta++));
				if (operator instanceof DrawXObjectOperator) {
					operatorsToHide.add(new XObjectOperatorHandle((DrawXObjectOperator) operator));
				}
			}
		}
		
		if (subtypeFound) {
			return new EventFiringOperatorSubtypeHandle(operatorHandle);
		}
		return null;
	}
	
	String getResourceNameFor(PdfDictionary dict) throws PDFException {
		PdfReference cRef = dict.getReference();
		
		// Make sure the resource is in the current document.
		if (cRef.getXRef() != getDocument().getObjectStore()) {
			cRef = getDocument().getObjectStore().add(dict);
		}

		return resources.addFont(cRef, null);
	}
	
	void refreshResourceName(ResourceOperator op) throws PDFException {
		PdfDictionary validateDict = resources.getXObject(op.getResourceName());
		// The XObject is re-registered when its name is missing or now resolves to a different
		// dictionary.
		if (validateDict == null || validateDict != op.getResource().getDictionary()) {
			op.setResourceName(resources.addXObject(op.getResource().getDictionary().getReference()));
		}
	}

	String getResourceNameForDict(PdfDictionary form) throws PDFException {
		PdfReference cRef = getDocument().getObjectStore().add(form);
		return resources.addXObject(cRef);
	}
	
	FormFieldImpl createFormFieldOfType(String name, String type, Rectangle2D bounds, int rotation) throws PDFException {
		// The widget rotation is the given rotation plus the page rotation.
		int formRotation = rotation + getPageRotation();
		
		AcroFormImpl acForm = (AcroFormImpl) document.getAcroForm();
		if (acForm == null) {
			acForm = document.createAcroForm();
		}

		FormFieldImpl newField = null;

		// Each type accepts two spellings, compared case-insensitively. An unknown type returns
		// null.
		if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("TextField")) {
			newField = TextFieldImpl.create(acForm, null, null, name, bounds, getPageTop(), formRotation);
		} else if (type.equalsIgnoreCase("checkbox") || type.equalsIgnoreCase("CheckBox")) {
			newField = CheckBoxField.create(acForm, null, null, name, bounds, getPageTop(), formRotation);
		} else if (type.equalsIgnoreCase("radiobutton") || type.equalsIgnoreCase("RadioButtonGroup")) {
			// A radio button with an existing field name becomes another widget in that group
			// rather than a new group.
			newField = (FormFieldImpl) acForm.getField(name);
			if (newField == null) {
				newField = RadioButtonGroupField.create(acForm, null, null, name, bounds, getPageTop(), formRotation);
			} else {
				newField.addWidget(RadioWidgetFactory.createWidget(acForm, newField, bounds, getPageTop(), formRotation));
			}
		} else if (type.equalsIgnoreCase("listbox") || type.equalsIgnoreCase("List")) {
			newField = ListBoxField.create(acForm, null, null, name, bounds,
					getPageTop(), formRotation);
		} else if (type.equalsIgnoreCase("combobox") || type.equalsIgnoreCase("ComboBox")) {
			newField = ComboBoxField.create(acForm, null, null, name, bounds,
					getPageTop(), formRotation);
		} else if (type.equalsIgnoreCase("button") || type.equalsIgnoreCase("PushButton")) {
			newField = PushButtonField.create(acForm, null, null, name, bounds, getPageTop(), formRotation);
		} else if (type.equalsIgnoreCase("signature") || type.equalsIgnoreCase("Signature")) {
			checkFormFieldPermission();
			newField = SignatureFieldImpl.create(acForm, null, null, name, bounds, getPageTop(), formRotation);
		}
		
		if (newField == null) {
			return null;
		}
		
		return newField;
	}
	
	FormField addFormField(String name, String type, Rectangle2D bounds, int rotation) throws PDFException {
		
		FormField newField = createFormFieldOfType(name, type, bounds, rotation);
		
		if (newField != null && newField.getWidgets() != null && newField.getWidgets().size() > 0) {
			// Only the most recently added widget is attached. For a radio group, that is the one
			// just created.
			WidgetAnnotation newWidget = (WidgetAnnotation) newField.getWidgets()
					.get(newField.getWidgets().size() - 1);
			newWidget.setPageHeight(getPageTop());
			attachAnnotation(newWidget, true);
			
			if (newWidget instanceof RadioButtonWidget) {
				newWidget.revalidate();
			}
		}

		return newField;	
	}
	
	void reorderAnnotations(Vector<Annotation> annots, int insertAt) throws PDFException {
		PdfObject obj = pageDictionary.get("Annots");
		if (obj != null && obj instanceof PdfArray) {
			PdfArray ja = (PdfArray) obj;
			
			for (int i = 0; i < annots.size(); i++) {
				int curIndex = annotationList.indexOf(annots.get(i));
				// Removing an element before insertAt shifts the target down by one. Moving A in
				// [A,B,C,D] to insertAt 3 gives insertAt 2 and [B,C,A,D], so A lands before the
				// element that was at index 3.
				if (curIndex < insertAt) {
					insertAt--;
				}
				
				// Move the annotation in the list.
				annotationList.remove(curIndex);
				annotationList.add(insertAt, annots.get(i));
				
				// Keep the "Annots" array in the same order.
				ja.insert(ja.remove(curIndex), insertAt);
				// Each further annotation is placed right after the previous one, so the moved
				// group keeps its given order.
				insertAt++;
			}
		}
	}

	@Override
	protected Vector<Operator> loadOperators() throws PDFException {
		// A pending content stream would be out of date once operators are reloaded, so it is
		// dropped.
		contentStream = null;
		return super.loadOperators();
	}

	/**
	 * Returns the media box of the page.
	 * 
	 * @return a {@link Rectangle2D} representing the page's mediabox.
	 */
	@Override
	public Rectangle2D getMediaBox() {
		return super.getMediaBox();
	}

	/**
	 * Returns the crop box of the page.
	 * 
	 * @return Rectangle2D
	 */
	@Override
	public Rectangle2D getCropBox() {
		return super.getCropBox();
	}

	/**
	 * Returns the bleed box of the page.
	 * 
	 * @return Rectangle2D.
	 */
	@Override
	public Rectangle2D getBleedBox() {
		return super.getBleedBox();
	}

	/**
	 * Returns the trim box of the page.
	 * 
	 * @return Rectangle2D.
	 */
	@Override
	public Rectangle2D getTrimBox() {
		return super.getTrimBox();
	}

	/**
	 * Returns the art box of the page.
	 * 
	 * @return Rectangle2D.
	 */
	@Override
	public Rectangle2D getArtBox() {
		return super.getArtBox();
	}

	/**
	 * Renders the page into the specified Graphics object.
	 * 
	 * @param g Graphics object to render the page to.
	 */
	@Override
	public void paintPage(Graphics2D g) {
		super.paintPage(g);
	}

	/**
	 * Renders the page to the specified graphics surface.
	 * 
	 * @param g the surface to render the page to
	 * @param mediaBoxOnly if true, then render in the mediabox rather than the cropbox
	 */
	@Override
	public void paintPage(Graphics2D g, boolean mediaBoxOnly) {
		super.paintPage(g, mediaBoxOnly);
	}

	/**
	 * Prints the page into the specified Graphics object.
	 * 
	 * @param g The graphics on which to render the page.
	 * @param pageFormat the paper format to print this page in.
	 * @param ps the settings to use when printing this page
	 */
	@Override
	public void printPage(Graphics2D g, PageFormat pageFormat, PrintSettings ps) {
		super.printPage(g, pageFormat, ps);
	}

	/**
	 * Returns the height of the displayed page.
	 * 
	 * @return Height of the displayed page.
	 */
	@Override
	public double getDisplayHeight() {
		return super.getDisplayHeight();
	}

	/**
	 * Returns the width of the displayed page.
	 * 
	 * @return Width of the displayed page.
	 */
	@Override
	public double getDisplayWidth() {
		return super.getDisplayWidth();
	}

	/**
	 * Returns the page's left edge (cropbox) coordinate.
	 * 
	 * @return left edge of cropbox.
	 */
	@Override
	public double getDisplayX() {
		return super.getDisplayX();
	}

	/**
	 * Returns the page's top edge (cropbox) coordinate.
	 * 
	 * @return top edge of cropbox.
	 */
	@Override
	public double getDisplayY() {
		return super.getDisplayY();
	}

	/**
	 * Get the page rotation in degrees.
	 * 
	 * @return The rotation in degrees.
	 */
	@Override
	public int getPageRotation() {
		return super.getPageRotation();
	}

	/**
	 * Retrieves the annotations on the page.
	 * 
	 * @return Vector containing objects of Annotation type.
	 * @throws PDFException Exception is thrown if annotations can not be returned.
	 */
	@Override
	public Vector<Annotation> getAnnotations() throws PDFException {
		return super.getAnnotations();
	}

	/**
	 * Returns an image of the page.
	 * 
	 * @param width The width of the image.
	 * @param height The height of the image.
	 * @param scaleToFit Set this to true to scale the page image to fit the specified size.
	 * @return the image of the page.
	 */
	@Override
	public BufferedImage getImage(int width, int height, boolean scaleToFit) {
		return super.getImage(width, height, scaleToFit);
	}

	/**
	 * Searches the page for the text, including the context of the found text (surrounding text).
	 * 
	 * @param text The text to search for.
	 * @param caseSensitive Indicates whether the search string has the same case as the text in the document.
	 * @param wholeWords Indicates whether the search string must occur as a whole word in the document.
	 * @return Vector of {@link TextPositionWithContext} objects representing the text on this page that matches the specified
	 *         text.
	 * @throws PDFException Thrown if there is an exception retrieving the text.
	 */
	@Override
	public Vector<TextPositionWithContext> findTextWithContext(String text, boolean caseSensitive, boolean wholeWords)
			throws PDFException {
		return super.findTextWithContext(text, caseSensitive, wholeWords);
	}

	/**
	 * Returns the page's tabbing order.
	 * 
	 * @return tabbing order
	 */
	@Override
	public String getTabbingOrder() {
		return super.getTabbingOrder();
	}

	/**
	 * Returns a {@link String} representation of the textual content of this page.
	 * 
	 * @return The textual content of this page.
	 * @throws PDFException Thrown if there is an error retrieving the text from the page.
	 */
	@Override
	public String getText() throws PDFException {
		return super.getText();
	}

	private class EventFiringOperator implements ShapeContext {
		private boolean triggered = false;

		@Override
		public void applyShapes(Vector<ContentShape> shapes, Vector<UndoableOperation> operatorRefsToRemove) {
			// Shapes are applied at most once until reset() is called. A PDFException is logged
			// and leaves triggered false, so a later call can retry.
			if (!triggered) {
				try {
					ShapeOperators.apply(PDFPage.this.getPDFGraphicsOperators(), shapes, operatorRefsToRemove);
					triggered = true;
				} catch (PDFException pdfe) {
					Logger.log(pdfe);
				}
			}
		}

		@Override
		public Shape getCropShape() {
			return new Rectangle2D.Double(PDFPage.this.cropBox.getX(), PDFPage.this.cropBox.getY(),
					PDFPage.this.cropBox.getWidth(), PDFPage.this.cropBox.getHeight());
		}

		@Override
		public PdfDictionary getPageDictionary() {
			return PDFPage.this.getPageDictionary();
		}

		@Override
		public String addXObject(PdfReference resRef) throws PDFException {
			return PDFPage.this.resources.addXObject(resRef);
		}

		@Override
		public PDFDocument getDocument() {
			return PDFPage.this.getDocument();
		}

		@Override
		public void commit() throws PDFException {
			PDFPage.this.commitContents();
		}

		@Override
		public void reserveName(String resName) throws PDFException {
			PDFPage.this.resources.reserveName(resName);
		}

		@Override
		public String addStream(PdfStream stream) throws PDFException {
			// Make sure the resource is in the current document.
			PdfReference cRef = PDFPage.this.document.getObjectStore().add(stream);

			return PDFPage.this.resources.addXObject(cRef);
		}

		@Override
		public void reset() {
			triggered = false;
		}

	}

	private class XObjectOperatorHandle implements UndoableOperation {
		private DrawXObjectOperator drawOperator;

		public XObjectOperatorHandle(DrawXObjectOperator drawOperator) {
			this.drawOperator = drawOperator;
		}

		@Override
		public void execute() throws PDFException {
			PDFPage.this.resources.removeXObject(drawOperator.getName());
		}

		@Override
		public void revert() throws PDFException {
			// Make sure the resource is in the current document.
			PdfDictionary form = drawOperator.getFormResource().getDictionary();
			PdfReference cRef = PDFPage.this.getDocument().getObjectStore().add(form);

			// The old resource name was removed by execute, so revert re-registers the form and
			// renames the operator to match.
			String newId = PDFPage.this.resources.addForm(cRef);

			drawOperator.setName(newId);
		}

		@Override
		public void setLabel(String lastId) {
		}

		@Override
		public String getLabel() {
			return null;
		}

	}

	private class EventFiringOperatorSubtypeHandle extends OperationWrapper {

		public EventFiringOperatorSubtypeHandle(UndoableOperation handle) {
			super(handle);
		}

		@Override
		public void execute() throws PDFException {
			// Both execute and revert rewrite the page contents and fire a repaint. Otherwise the
			// shown and saved content would lag behind the undo state.
			super.execute();
			PDFPage.this.commitContents();
			PDFPage.this.getDocument().fireDocumentEvent(
					new DocumentEvent(PDFPage.this.getDocument(), 1, PDFPage.this.getPageIndex()));
		}

		@Override
		public void revert() throws PDFException {
			super.revert();
			PDFPage.this.commitContents();
			PDFPage.this.getDocument().fireDocumentEvent(
					new DocumentEvent(PDFPage.this.getDocument(), 1, PDFPage.this.getPageIndex()));
		}
	}
}
