package com.solvalio.render.destinations;

import com.solvalio.colorspace.DeviceCmykColorSpace;
import com.solvalio.colorspace.LabColorSpace;
import com.solvalio.colorspace.PatternColorSpace;
import com.solvalio.core.destinations.ObjectCache;
import com.solvalio.font.FontBase;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.color.DeviceGray;
import com.solvalio.render.color.DeviceRGB;
import com.solvalio.render.context.FormDefinition;
import com.solvalio.render.context.RenderContext;
import com.solvalio.render.font.FontLibrary;
import com.solvalio.render.image.PdfImage;
import com.solvalio.render.shading.ShadingFactory;

/**
 * The context the content of a document's pages is parsed in: images, forms and shadings are
 * made by their own classes, fonts are found by their BaseFont name, colour spaces are built
 * from their definitions, and optional content is judged by the document's layers.
 */
public class DocumentContext extends ObjectCache implements RenderContext {

	private static final FormFactory FORMS = FormDefinition::new;

	private static final PatternFactory PATTERNS = ShadingFactory::createPaint;

	private static final FontFactory FONTS = DocumentContext::createFont;

	private static final ColorSpaceFactory COLOR_SPACES = DocumentContext::createColorSpace;

	public DocumentContext(LayerManager layers) {
		super(layers);
	}

	@Override
	public ImageFactory getImageFactory() {
		return PdfImage.FACTORY;
	}

	@Override
	public FontFactory getFontFactory() {
		return FONTS;
	}

	@Override
	public FormFactory getFormFactory() {
		return FORMS;
	}

	@Override
	public PatternFactory getPatternFactory() {
		return PATTERNS;
	}

	@Override
	public ColorSpaceFactory getColorSpaceFactory() {
		return COLOR_SPACES;
	}

	@Override
	public LayerManager getRenderState() {
		return getDocument();
	}

	/**
	 * The font named by BaseFont; text in a font that is not found is drawn in the dialog font.
	 */
	private static FontBase createFont(PdfDictionary fontDict, float size, RenderContext context, PageResources resources)
			throws PDFException {
		PdfObject baseFont = fontDict.get("BaseFont"); //$NON-NLS-1$
		String name = baseFont instanceof PdfName ? ((PdfName) baseFont).getName() : "Helvetica"; //$NON-NLS-1$
		FontBase font = FontLibrary.findFont(name, size);
		return font != null ? font : FontLibrary.findFont(size, name);
	}

	/**
	 * A colour space from its name, its name in the resources, or its array. CalGray and CalRGB
	 * are drawn as their device spaces, without the calibration. Null for a space that cannot be
	 * built here (Indexed, Separation, DeviceN).
	 */
	private static PdfColorSpace createColorSpace(PdfObject definition, PageResources resources, RenderContext context)
			throws PDFException {
		if (definition instanceof PdfName) {
			String name = ((PdfName) definition).getName();
			PdfColorSpace device = deviceSpace(name);
			if (device != null) {
				return device;
			}
			if ("Pattern".equals(name)) { //$NON-NLS-1$
				return new PatternColorSpace(null);
			}
			PdfObject named = resources != null ? resources.findColorSpace(name) : null;
			return named != null && named != definition ? createColorSpace(named, resources, context) : null;
		}
		if (!(definition instanceof PdfArray) || ((PdfArray) definition).size() == 0) {
			return null;
		}
		PdfArray array = (PdfArray) definition;
		PdfObject family = array.get(0);
		String name = family instanceof PdfName ? ((PdfName) family).getName() : ""; //$NON-NLS-1$
		PdfObject param = array.size() > 1 ? array.get(1) : null;
		if (array.size() == 1) {
			return createColorSpace(family, resources, context);
		}
		if ("ICCBased".equals(name) && param instanceof PdfStream) { //$NON-NLS-1$
			PdfStream profile = (PdfStream) param;
			PdfObject alternate = profile.get("Alternate"); //$NON-NLS-1$
			if (alternate != null) {
				return createColorSpace(alternate, resources, context);
			}
			int n = ColorUtil.toInt(profile.get("N")); //$NON-NLS-1$
			return n == 1 ? DeviceGray.getInstance() : n == 4 ? DeviceCmykColorSpace.getInstance() : DeviceRGB.getInstance();
		}
		if ("CalGray".equals(name)) { //$NON-NLS-1$
			return DeviceGray.getInstance();
		}
		if ("CalRGB".equals(name)) { //$NON-NLS-1$
			return DeviceRGB.getInstance();
		}
		if ("Lab".equals(name) && param instanceof PdfDictionary) { //$NON-NLS-1$
			PdfDictionary lab = (PdfDictionary) param;
			float[] range = ColorUtil.toFloatArray(lab.get("Range"), 4, 0); //$NON-NLS-1$
			return new LabColorSpace(ColorUtil.toFloatArray(lab.get("WhitePoint")), //$NON-NLS-1$
					ColorUtil.toFloatArray(lab.get("BlackPoint")), //$NON-NLS-1$
					lab.get("Range") != null ? new float[] { range[0], range[1] } : null, //$NON-NLS-1$
					lab.get("Range") != null ? new float[] { range[2], range[3] } : null); //$NON-NLS-1$
		}
		if ("Pattern".equals(name)) { //$NON-NLS-1$
			return new PatternColorSpace(createColorSpace(param, resources, context));
		}
		return null;
	}

	private static PdfColorSpace deviceSpace(String name) {
		if ("DeviceGray".equals(name) || "G".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			return DeviceGray.getInstance();
		}
		if ("DeviceRGB".equals(name) || "RGB".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			return DeviceRGB.getInstance();
		}
		if ("DeviceCMYK".equals(name) || "CMYK".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			return DeviceCmykColorSpace.getInstance();
		}
		return null;
	}
}
