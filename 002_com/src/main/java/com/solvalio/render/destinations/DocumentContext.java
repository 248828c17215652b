package com.solvalio.render.destinations;

import com.solvalio.colorspace.DeviceCmykColorSpace;
import com.solvalio.colorspace.LabColorSpace;
import com.solvalio.colorspace.PatternColorSpace;
import com.solvalio.core.destinations.ObjectCache;
import com.solvalio.graphics.colorspace.IndexedColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.color.DeviceGray;
import com.solvalio.render.color.DeviceRGB;
import com.solvalio.render.context.FormDefinition;
import com.solvalio.render.context.RenderContext;
import com.solvalio.render.font.FontLibrary;
import com.solvalio.render.image.PdfImage;
import com.solvalio.render.shading.ShadingFactory;

import java.awt.image.IndexColorModel;

/**
 * The context the content of a document's pages is parsed in: images, forms and shadings are
 * made by their own classes, fonts are read from their dictionaries, colour spaces are built
 * from their definitions, and optional content is judged by the document's layers.
 */
public class DocumentContext extends ObjectCache implements RenderContext {

	private static final FormFactory FORMS = FormDefinition::new;

	private static final PatternFactory PATTERNS = ShadingFactory::createPaint;

	private static final FontFactory FONTS = FontLibrary::createFont;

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
		return getLayers();
	}

	/**
	 * A colour space from its name, its name in the resources, or its array. CalGray and CalRGB
	 * are drawn as their device spaces, without the calibration. Null for a space that cannot be
	 * built here (Separation, DeviceN).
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
		if (("Indexed".equals(name) || "I".equals(name)) && array.size() > 3) { //$NON-NLS-1$ //$NON-NLS-2$
			PdfColorSpace base = createColorSpace(param, resources, context);
			PdfObject table = array.get(3);
			byte[] lookup = table instanceof PdfStream ? ((PdfStream) table).getDecodedBytes()
					: table instanceof PdfString ? ((PdfString) table).getBytes() : null;
			if (base == null || lookup == null) {
				return null;
			}
			// indices are 8 bits, so hival is kept to 0..255
			int hival = Math.max(0, Math.min(ColorUtil.toInt(array.get(2)), 255));
			return indexed(base, hival, lookup, base instanceof LabColorSpace ? labRange(param, resources) : null);
		}
		return null;
	}

	/**
	 * Each entry of the lookup table turned into RGB through the base space; the bytes of a Lab
	 * base are stretched over L 0..100 and its a and b ranges. Entries a short table lacks stay
	 * black.
	 */
	private static IndexedColorSpace indexed(PdfColorSpace base, int hival, byte[] lookup, float[] labRange)
			throws PDFException {
		int n = base.getNumComponents();
		int entries = Math.min(hival + 1, lookup.length / n);
		byte[] rgbs = new byte[3 * (hival + 1)];
		float[] comps = new float[n];
		for (int i = 0; i < entries; i++) {
			for (int c = 0; c < n; c++) {
				float v = (lookup[i * n + c] & 0xff) / 255f;
				comps[c] = labRange != null ? labRange[2 * c] + v * (labRange[2 * c + 1] - labRange[2 * c]) : v;
			}
			int rgb = base.toRgb(comps);
			rgbs[3 * i] = (byte) (rgb >> 16);
			rgbs[3 * i + 1] = (byte) (rgb >> 8);
			rgbs[3 * i + 2] = (byte) rgb;
		}
		return new IndexedColorSpace(new IndexColorModel(8, hival + 1, rgbs, 0, false), base, lookup);
	}

	/**
	 * L, a and b ranges of a Lab definition, given or named in the resources; a and b default to
	 * -100..100.
	 */
	private static float[] labRange(PdfObject definition, PageResources resources) throws PDFException {
		if (definition instanceof PdfName && resources != null) {
			definition = resources.findColorSpace(((PdfName) definition).getName());
		}
		PdfObject lab = definition instanceof PdfArray && ((PdfArray) definition).size() > 1 ? ((PdfArray) definition).get(1) : null;
		PdfObject range = lab instanceof PdfDictionary ? ((PdfDictionary) lab).get("Range") : null; //$NON-NLS-1$
		float[] ab = range != null ? ColorUtil.toFloatArray(range, 4, 0) : new float[] { -100, 100, -100, 100 };
		return new float[] { 0, 100, ab[0], ab[1], ab[2], ab[3] };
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
