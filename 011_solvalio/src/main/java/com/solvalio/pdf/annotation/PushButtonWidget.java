package com.solvalio.pdf.annotation;

import com.solvalio.document.xref.PdfImage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.support.PdfMessages;

import java.awt.image.BufferedImage;

/**
 * The widget of a push button field.
 */
public class PushButtonWidget extends WidgetAnnotation {

	public PushButtonWidget(double pageHeight, FormField2 field, ResourceContext docContext) {
		super(pageHeight, field, docContext);
	}

	@Override
	public String getDisplayName() {
		return PdfMessages.bundle.getString("PushButton");
	}

	/**
	 * The image becomes the button's icon (MK I): a form XObject that draws it over its pixel
	 * size, shown without the caption (TP 1). A null image removes the icon. The appearance is
	 * then rebuilt.
	 */
	public void setImage(BufferedImage image) {
		try {
			if (image == null) {
				setMkEntry("I", null); //$NON-NLS-1$
			} else {
				int w = image.getWidth();
				int h = image.getHeight();
				PdfStream icon = new PdfStream();
				icon.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
				icon.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
				PdfArray bbox = new PdfArray();
				bbox.add(new PdfInteger(0));
				bbox.add(new PdfInteger(0));
				bbox.add(new PdfInteger(w));
				bbox.add(new PdfInteger(h));
				icon.put("BBox", bbox); //$NON-NLS-1$
				PdfReference iconRef = PdfReference.createReference(getDictionary(), icon);

				PdfDictionary xobjects = new PdfDictionary();
				xobjects.put("Im0", PdfReference.createReference(getDictionary(), new PdfImage(image, 72, 72, 0, 0))); //$NON-NLS-1$
				PdfDictionary resources = new PdfDictionary();
				resources.put("XObject", xobjects); //$NON-NLS-1$
				icon.put("Resources", resources); //$NON-NLS-1$
				icon.setData(("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes("ISO-8859-1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

				setMkEntry("I", iconRef); //$NON-NLS-1$
				setMkEntry("TP", new PdfInteger(1)); //$NON-NLS-1$
			}
			invalidate();
			updateAppearance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The appearance streams come from the file; the DA font is written to the normal
	 * appearance's resources.
	 */
	@Override
	public void updateAppearance() throws PDFException {
		updateNormalAppearance();
	}
}
