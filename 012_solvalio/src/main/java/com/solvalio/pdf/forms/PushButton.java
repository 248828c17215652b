/*
 * Represents a push-button form field whose value, XML, XFDF and writing hooks are empty, so its
 * work is showing images bound through XFA data. attachHandler must run first: it fetches the
 * template node, bound data node and binding reference through the XFA form and reads the image
 * aspect, and isImageField depends on those nodes. Images arrive as Base64 text, either from a
 * bound node's text or from an attribute, and are decoded with ImageIO and handed to every
 * PushButtonWidget. setImage goes the other way, storing JPEG Base64 in the bound node before
 * updating the widgets. create builds a field dictionary when none is given.
 */
package com.solvalio.pdf.forms;

import com.solvalio.logging.Logger;
import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.PushButtonField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Base64Encoder;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.xml.XmlElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Vector;

import javax.imageio.ImageIO;

public class PushButton extends FormField2 implements PushButtonField {
	/**
	 * Type name of push button fields.
	 */
	public static final String PUSH_BUTTON_TYPE = "PushButton"; //$NON-NLS-1$

	/**
	 * Image aspect used when no other aspect is given.
	 */
	public static final int ASPECT_FIT = 0;
	
	/**
	 * Image aspect "actual".
	 */
	public static final int ASPECT_ACTUAL = 1;
	
	/**
	 * Image aspect "none".
	 */
	public static final int ASPECT_NONE = 2;
	
	
	/**
	 * One of the ASPECT constants, reset to ASPECT_FIT on each attachHandler call; before any call
	 * it holds the int default 0, which equals ASPECT_FIT.
	 */
	private int imageAspect;
	

	protected PushButton(AcroForm form, FormField2 pt, PdfDictionary dict, ParseContext defaultRes, int pageIndex,
			int loadDepth, Destinations namedDestinations) throws PDFException {
		super(form, pt, dict, defaultRes, pageIndex, loadDepth, namedDestinations);
	}
	
	
	/**
	 * Push buttons carry no value, so reading state, XML export and import, PDF writing, XFDF and
	 * kid binding all add nothing here.
	 */
	@Override
	protected void readXmlState(XmlElement exportData, boolean bSADocument) {
	}

	@Override
	protected void appendXml(XmlElement exportData) {
	}

	@Override
	protected void readXml(XmlElement exportData) {
	}

	@Override
	protected void writeObject(PdfWriter pdfFile) {
	}

	@Override
	protected void appendXfdf(StringBuffer data, boolean bAllFields) throws UnsupportedEncodingException {
	}

	@Override
	protected boolean isInteractive() {
		return true;
	}
	
	@Override
	protected String getValueText() {
		return null;
	}
	
	@Override
	protected boolean canReset(boolean bReset) {
		return false;
	}

	@Override
	protected void bindKid(FormField2 pt, PdfDictionary fieldDict) {
	}
	
	
	@Override
	protected void applyBindingNodes(XmlElement bind, XmlElement bindRef) throws PDFException {
		// Only a field whose ui element holds imageEdit takes image data; others ignore the bound
		// text.
		XmlElement uiElem = bindRef.getChild("ui");
		if (uiElem != null) {
			if (uiElem.getChild("imageEdit") != null) {
				String imgData = bind.getText();
				// decodeImage returns null for blank or undecodable text, and that null is still
				// passed on to the widgets.
				BufferedImage image = decodeImage(imgData);
				pushImageToWidgets(image);
			}
		}
	}
	

	@Override
	protected void applyBindingRef(XmlElement bind, XmlElement bindRef, String key) throws PDFException {
		XmlElement uiElem = bindRef.getChild("ui");
		if (uiElem != null) {
			if (uiElem.getChild("imageEdit") != null) {
				// Here the image text is read from the attribute named by key rather than from the
				// element text.
				String imgData = bind.getAttribute(key).toString();
				BufferedImage buf = decodeImage(imgData);
				pushImageToWidgets(buf);
			}
		}
	}
	
	/**
	 * A null or empty widget list does nothing, and widgets that are not PushButtonWidget are
	 * skipped.
	 */
	private void pushImageToWidgets(BufferedImage image) {
		Vector wdgts = getWidgets();
		if (wdgts != null && wdgts.size() > 0) {
			for (int iCtr = 0; iCtr < wdgts.size(); iCtr++) {
				WidgetAnnotation widget = (WidgetAnnotation) wdgts.get(iCtr);
				if (widget instanceof PushButtonWidget) {
					((PushButtonWidget) widget).setImage(image);
				}
			}
		}
	}

	
	/**
	 * Sets the colour of the caption text; the widgets are drawn again with it.
	 */
	public void setTextColor(Color color) {
		// Without an appearance nothing changes and no widget is marked for redrawing.
		if (getAppearance() == null) {
			return;
		}
		getAppearance().setFillColor(color);
		Vector wdgts = getWidgets();
		for (int iCtr = 0; iCtr < wdgts.size(); iCtr++) {
			((WidgetAnnotation) wdgts.get(iCtr)).setAppearanceStale(true);
		}
	}

	public void setCaptionOnWidgets(String caption) {
		// Image buttons keep their picture, so captions go only to text buttons.
		if (isImageField())
			return;
		
		Vector wdgts = getWidgets();
		if (wdgts != null && wdgts.size() > 0) {
			for (int iCtr = 0; iCtr < wdgts.size(); iCtr++) {
				WidgetAnnotation widget = (WidgetAnnotation) wdgts.get(iCtr);
				if (widget instanceof PushButtonWidget) {
					((PushButtonWidget) widget).setCaption(caption);
				}
			}
		}
	}
	
	
	@Override
	protected void attachHandler(XfaForm form) {
		// Resetting first makes a missing or unknown aspect mean fit.
		imageAspect = ASPECT_FIT;

		// With no XFA form or no matching node, xmlNode, boundNode and boundRef keep the values
		// they already had.
		if (form != null) {
			FieldNode fldNode = resolveTarget(this, form);
			if (fldNode != null) {
				xmlNode = fldNode.getTemplateNode();
				boundNode = fldNode.getBoundNode();
				boundRef = fldNode.getBindingRefNode();
			}
		}
		
		if (xmlNode != null) {
			XmlElement valueElem = xmlNode.getChild("value");
			if (valueElem != null) {
				XmlElement imgElem = valueElem.getChild("image");
				if (imgElem != null) {
					Object aspVal = imgElem.getAttribute("aspect");
					if (aspVal != null) {
						// Only "actual" and "none" change the aspect; any other value leaves fit
						// in place and is printed only in debug mode.
						if (ColorUtil.isEqual(aspVal, "actual")) {
							imageAspect = ASPECT_ACTUAL;
						} else if (ColorUtil.isEqual(aspVal, "none")) {
							imageAspect = ASPECT_NONE;
						} else {
							if (Logger.isDebug())
								System.out.println("New Image Aspect: " + aspVal);
						}
					}
				}
			}
		}
	}
	
	
	public int getImageAspect() {
		return imageAspect;
	}
	
	
	@Override
	public boolean isImageField() {
		// Both the template and a bound data node are needed, since the bound node is where
		// setImage stores the picture.
		if (xmlNode == null || boundNode == null)
			return false;
		
		XmlElement uiElem = xmlNode.getChild("ui");
		if (uiElem != null) {
			return uiElem.getChild("imageEdit") != null; 
		} else {
			return false;
		}
	}
	
	
	@Override
	public void setImage(BufferedImage imageData) throws PDFException {
		// Precondition: this call only works for an image field, so a plain button throws before
		// anything is encoded.
		if (!isImageField()) {
			throw new PDFException("Button field is not an image field.");
		}
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The image is always re-encoded as JPEG, and the content type below matches that.
			// JPEG holds no alpha, so an image with alpha is first drawn over white.
			BufferedImage jpegImage = imageData;
			if (imageData.getColorModel().hasAlpha()) {
				jpegImage = new BufferedImage(imageData.getWidth(), imageData.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = jpegImage.createGraphics();
				g.drawImage(imageData, 0, 0, Color.WHITE, null);
				g.dispose();
			}
			if (!ImageIO.write(jpegImage, "JPEG", baos)) { //$NON-NLS-1$
				throw new PDFException("Image could not be encoded as JPEG.");
			}
			String encData = Base64Encoder.encode(baos.toByteArray(), true);

			// Storing the text in the bound node puts it where applyBindingNodes reads image data
			// back from.
			boundNode.setText(encData);
			
			// Need the content type too
			boundNode.setAttribute("xfa:contentType", "image/jpg"); //$NON-NLS-1$
			
			// Widgets receive the original image, with any alpha intact, not the flattened JPEG
			// copy.
			pushImageToWidgets(imageData);
		} catch (Exception e) {
			// Any failure, including the JPEG encoding error thrown above, is logged and rethrown
			// as a new PDFException carrying the original message.
			Logger.logException(e);
			throw new PDFException("Error setting image: " + e.getMessage());
		}
		
	}
	
	
	private BufferedImage decodeImage(String strImageData) {
		if (strImageData == null || strImageData.trim().length() == 0)
			return null;
		
		try {
			// The MIME decoder skips characters outside the Base64 alphabet, so line-wrapped text
			// decodes.
			byte[] imgData = Base64.getMimeDecoder().decode(strImageData.getBytes());
			
			ByteArrayInputStream bais = new ByteArrayInputStream(imgData);
			
			// ImageIO.read returns null when no reader recognises the bytes; decoding errors are
			// logged and also give null.
			return ImageIO.read(bais);
		} catch (Exception e) {
			Logger.logException(e);
		}
		
		return null;
	}
	
	
	@Override
	protected void applyBinding(XmlElement bind, String format) {
	}
	

	@Override
	protected void refreshAppearance() throws PDFException {
	}

	@Override
	public String getFieldType() {
		return "Btn"; //$NON-NLS-1$
	}

	/**
	 * Get the widget type name
	 */
	@Override
	public String getTypeName() {
		return PUSH_BUTTON_TYPE;
	}
	
	
	/**
	 * Whether the field has no value.
	 */
	@Override
	public boolean isValueEmpty() {
		return false;
	}
	
	
	@Override
	protected void setValue(Object value) throws PDFException {
	}
	
	
	public int getButtonMode() {
		return 0;
	}


	/**
	 * Create a push button with a single widget.
	 */
	public static PushButton create(AcroForm form, FormField2 pt, PdfDictionary theDict, String name, Rectangle2D r,
			double initialRotation, int pageIndex) throws PDFException {

		// A dictionary that is passed in is used unchanged. A new one gets a one-component gray
		// background of 0.75923, the field name as caption and a 12-point HeBo appearance. Its Ff
		// value 1 << 16 is 65536.
		if (theDict == null) {
			theDict = new PdfDictionary();
			PdfDictionary widgetDict = new PdfDictionary();
			
			PdfArray bg = new PdfArray();
			bg.add(new PdfNumber(0.75923));
			widgetDict.put("BG", bg);
			
			widgetDict.put("CA", new PdfString(name));

			FormField2.fillWidgetDict(theDict, name, "Btn", r, initialRotation, widgetDict, pageIndex,
					"/HeBo 12 Tf 0 g"); //$NON-NLS-1$

			// Specify that this field is a push button.
			theDict.put("Ff", new PdfInteger(1 << 16));
		}

		// The constructor gets 0 for page index and load depth, and pageIndex reaches only the
		// widget dictionary built above.
		return new PushButton(form, pt, theDict, form.getDefaultResources(), 0, 0, form.getFontResources());
	}
}
