/*
 * Builds annotation, form-field, attachment, sound, image and page objects for one document. The
 * constructor captures the host's document context once, and every create method passes that same
 * context into a new implementation object, so all objects from one factory belong to the same
 * document. Most methods hand their arguments straight to an implementation constructor. A few
 * also set state after construction, such as opacity converted from percent or a fixed intent.
 * Nothing is cached, so each call returns a fresh object.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.document.AcroFormHost;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Attachment;
import com.solvalio.pdf.annotations.AnnotationFactoryApi;
import com.solvalio.pdf.annotations.Bounds;
import com.solvalio.pdf.annotations.CheckBox;
import com.solvalio.pdf.annotations.Callout;
import com.solvalio.pdf.annotations.Destination;
import com.solvalio.pdf.annotations.FreeText;
import com.solvalio.pdf.annotations.FreeTextBox;
import com.solvalio.pdf.annotations.ImageStamp;
import com.solvalio.pdf.annotations.InkAnnotation;
import com.solvalio.pdf.annotations.Link;
import com.solvalio.pdf.annotations.Page;
import com.solvalio.pdf.annotations.Polyline;
import com.solvalio.pdf.annotations.RadioButton;
import com.solvalio.pdf.annotations.ShapeAnnotation;
import com.solvalio.pdf.annotations.Sound;
import com.solvalio.pdf.annotations.TextAnnotation;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.core.document.DocumentContext;
import com.solvalio.pdf.image.ImageSource;
import com.solvalio.pdf.rendering.ImageOptions;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Creates new annotation objects bound to the document of an AcroForm host.
 */
public class AnnotationFactory implements AnnotationFactoryApi {

	/**
	 * Document context shared by every object this factory creates; assigned once in the
	 * constructor and never changed afterwards.
	 */
	private DocumentContext doc;

	/**
	 * Construct a new annotation factory for the requested document.
	 * 
	 * @param ACF the host whose document the annotations are created for
	 */
	public AnnotationFactory(AcroFormHost ACF) {
		// The cast requires the host to return a DocumentContext. Any other type throws
		// ClassCastException here, so a wrong host fails at construction rather than on a later
		// create call.
		doc = (DocumentContext) ACF.getDocumentContext();
	}

	/**
	 * Create a new text annotation of the given type.
	 * @return TextAnnotation.
	 */
	@Override
	public TextAnnotation createTextAnnotation(String type)
	{
		return new TextAnnotationImpl(type, doc);
	}
	
	@Override
	public Widget createWidget(String fieldName) {
		return new WidgetImpl(fieldName, doc);
	}
	
	@Override
	public Link createLink(String linkType) {
		return new LinkImpl(linkType, doc);
	}
	
	@Override
	public Attachment createAttachmentFromBytes (byte [] fileData, String fileName, Date creationDate, Date modificationDate, String description) throws IOException, PDFException{
		// Checked IOException and PDFException thrown by the attachment constructors reach the
		// caller unchanged, as in the two attachment methods below.
		return new AttachmentImpl (fileData, fileName, creationDate, modificationDate, description, doc);
	}
	
	@Override
	public Attachment createAttachmentFromFile (File fileData, String description) throws IOException, PDFException{
		return new AttachmentImpl (fileData, description, doc);
	}
	
	@Override
	public Attachment createAttachmentFromStream(InputStream is, String description, Date creationDate, Date modificationDate, String fileSubType) throws IOException, PDFException {
		return new AttachmentImpl(is, description, creationDate, modificationDate, fileSubType, doc);
	}

	@Override
	public Attachment createEmptyAttachment() {
		// Uses the overload that takes a double before the context, which keeps this call apart
		// from the data-carrying attachment constructors above.
		return new AttachmentImpl(0.0, doc);
	}
	
	@Override
	public Polyline createPolyline(String type, List<Bounds> points) {
		return new PolylineImpl(type, points, doc);
	}
	
	@Override
	public ShapeAnnotation createShapeAnnotation (String type, double x, double y,
			double w, double h) 
	{
		// Passes null as the text; this is the only difference from createShapeAnnotationWithText
		// below.
		return new ShapeAnnotationImpl (type, x, y, w, h, null, doc);
	}
	
	@Override
	public ShapeAnnotation createShapeAnnotationWithText (String type, double x, double y,
			double w, double h, String text) 
	{
		return new ShapeAnnotationImpl (type, x, y, w, h, text, doc);
	}

	@Override
	public Page createBlankPage() {
		// Like createEmptyAttachment, picks the page constructor overload that takes a double and
		// the context.
		return new PageImpl(0.0, doc);
	}

	@Override
	public InkAnnotation createInkAnnotation(String tooltip,
			Vector<Point2D[]> points, String contents) {
		return new InkAnnotationImpl(tooltip, points, contents, "", doc);
	}

	@Override
	public FreeTextBox createFreeTextBox(String tooltip, Bounds bbox,
			String contents) {
		return new FreeTextBoxImpl(tooltip, bbox, contents, doc);
	}
	
	@Override
	public Callout createCallout(String tooltip, Bounds bbox,
			String contents) {
		return new CalloutImpl(tooltip, bbox, contents, doc);
	}

	@Override
	public CheckBox createCheckBox (boolean isChecked) {
		return new CheckBoxImpl (isChecked, doc);
	}

	@Override
	public ImageStamp createImageStamp (Image img, ImageOptions createHeavyImage) {
		return new ImageStampImpl (img, doc, createHeavyImage);
	}
	
	@Override
	public ImageStamp createColorFill(String name, Color fillColor) {
		// Delegates with 100 percent, so a plain colour fill ends up fully opaque: 100 / 100 gives
		// 1.0.
		return createColorFillWithOpacity (name, fillColor, 100);
	}
	
	@Override
	public ImageStamp createColorFillWithOpacity(String name, Color fillColor, double opacity) {
		// Opacity is applied after construction on the concrete type. For example, 50 becomes 0.5.
		// Values are not clamped here, so 150 would pass 1.5 to setOpacity.
		ImageStampImpl colorFill = new ImageStampImpl(name, fillColor, doc);
		
		// opacity is given in percent
		colorFill.setOpacity(opacity / 100);
		return colorFill;
	}

	@Override
	public ImageStamp createImageFromSource (ImageSource imageSource) throws PDFException {
		// Any PDFException from building the stamp out of the image source propagates to the
		// caller.
		return new ImageStampImpl (imageSource, doc);
	}
	
	@Override
	public Sound createSoundFromBytes(AudioFormat audioFormatSpecs, byte[] sampleData) {
		return new SoundImpl (audioFormatSpecs, sampleData, doc);
	}
	
	@Override
	public Sound createSoundFromStream(AudioInputStream audioInputStream) throws IOException {
		// IOException raised while the constructor reads the audio stream propagates to the
		// caller.
		return new SoundImpl (audioInputStream, doc);
	}
	
	@Override
	public Destination createDestination(String name)
	{
		return new DestinationImpl(name, doc);
	}
	
	@Override
	public RadioButton createRadioButton (String name, boolean defaultIsSelected,
			String onState) {
		return new RadioButtonImpl (name, defaultIsSelected, onState, doc);
	}

	@Override
	public FreeText createFreeText(String type) {
		// Both free-text methods return a RedactAnnotation. The points variant differs only by
		// also passing the point arrays.
		return new RedactAnnotation(type, doc);
	}

	@Override
	public FreeText createFreeTextWithPoints(String type,
			Vector<Point2D[]> points) {
		return new RedactAnnotation(type, doc, points);
	}
	
	@Override
	public TextAnnotation createFreeTextTypewriter(String text) {
		// Uses the same two-argument constructor as createTextAnnotation, here fed the given text.
		TextAnnotation textAnnotation = new TextAnnotationImpl(text, doc);
		// The intent is set through the interface after construction, so it is already in place on
		// the object the caller receives.
		textAnnotation.setIntent("FreeTextTypewriter");
		return textAnnotation;
	}
}
