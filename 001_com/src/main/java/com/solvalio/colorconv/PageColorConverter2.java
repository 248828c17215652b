package com.solvalio.colorconv;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.content.ContentType;
import com.solvalio.graphics.icc.ColorProfile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Converts the colours of the chosen pages into one ICC profile. Text (colours set inside BT/ET),
 * vector graphics (colours set outside) and images are converted as the content types ask; forms
 * the pages draw are converted with them. With a source colour only the colours within the
 * tolerance of it (in each RGB component, as a fraction) are converted, and images are left as
 * they are; with a destination colour every converted colour becomes that colour.
 * <p>
 * Colours in gray, RGB, CMYK and the ICC and calibrated spaces of those kinds are converted;
 * pattern, separation, DeviceN, indexed and Lab colours are left as they are. Images converted are
 * 8 bit images in those spaces, stored without a filter, Flate or (gray and RGB) DCT compressed.
 */
public class PageColorConverter2 {
	private static final String SPACE_NAME = "ConvCS"; //$NON-NLS-1$

	private final ColorProfile profile;
	private final ProgressDialog progress;
	private final Set<ContentType> types;
	private final Color destColor;
	private final Color sourceColor;
	private final float tolerance;
	private final Set<Integer> pages;

	// the ICCBased colour space array every converted colour refers to, made once
	private PdfArray iccColorSpace;
	// streams already converted (forms and images shared between pages are converted once)
	private final Map<PdfObject, Boolean> done = new IdentityHashMap<PdfObject, Boolean>();

	/**
	 * @param pages the 1-based numbers of the pages to convert
	 */
	public PageColorConverter2(ColorProfile profile, ProgressDialog progress, Set<ContentType> types, Color destColor,
			Color sourceColor, float tolerance, Set<Integer> pages) {
		this.profile = profile;
		this.progress = progress;
		this.types = types;
		this.destColor = destColor;
		this.sourceColor = sourceColor;
		this.tolerance = tolerance;
		this.pages = pages;
	}

	/**
	 * Converts the pages of the document in place.
	 */
	public void convert(PdfDocumentReader doc) throws PDFException {
		if (types == null || types.isEmpty() || pages == null) {
			return;
		}
		int count = 0;
		for (Integer pageNumber : pages) {
			count++;
			int index = pageNumber.intValue() - 1;
			if (index < 0 || index >= doc.getPageCount()) {
				continue;
			}
			if (progress != null) {
				progress.setProgress((int) (count * 100f / pages.size()),
						Localizer.AnnotationStrings.getString("ConvertingPagePGOs") + ": " + pageNumber + " / " + doc.getPageCount()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			OcrDocument page = doc.getPage(index);
			PdfDictionary pageDict = OcrUtils.getPageDictionary(page);
			PdfDictionary resources = resourcesOf(pageDict);
			PdfObject contents = pageDict.get("Contents"); //$NON-NLS-1$
			List<PdfStream> streams = new ArrayList<PdfStream>();
			if (contents instanceof PdfStream) {
				streams.add((PdfStream) contents);
			} else if (contents instanceof PdfArray) {
				for (int i = 0; i < ((PdfArray) contents).size(); i++) {
					PdfObject o = ((PdfArray) contents).get(i);
					if (o instanceof PdfStream) {
						streams.add((PdfStream) o);
					}
				}
			}
			// the streams of a page are one content: the state carries over from one to the next
			ContentRewriter rewriter = new ContentRewriter(resources);
			boolean changed = false;
			for (PdfStream stream : streams) {
				byte[] data = stream.getDecodedBytes();
				byte[] out = rewriter.rewrite(data);
				if (out != null) {
					stream.setDeflatedData(out);
					changed = true;
				}
			}
			if (rewriter.usedSpace) {
				putColorSpace(resources, pageDict);
			}
			changed |= convertXObjects(resources, pageDict);
			if (changed) {
				OcrUtils.refreshResources(page, resources);
			}
		}
	}

	/**
	 * The page's resources, inherited from the page tree when the page has none of its own.
	 */
	private static PdfDictionary resourcesOf(PdfDictionary pageDict) throws PDFException {
		PdfDictionary node = pageDict;
		Set<PdfDictionary> seen = new HashSet<PdfDictionary>();
		while (node != null && seen.add(node)) {
			PdfObject res = node.get("Resources"); //$NON-NLS-1$
			if (res instanceof PdfDictionary) {
				return (PdfDictionary) res;
			}
			PdfObject parent = node.get("Parent"); //$NON-NLS-1$
			node = parent instanceof PdfDictionary ? (PdfDictionary) parent : null;
		}
		PdfDictionary res = new PdfDictionary();
		pageDict.put("Resources", res); //$NON-NLS-1$
		return res;
	}

	/**
	 * Converts the forms and images of the resources.
	 */
	private boolean convertXObjects(PdfDictionary resources, PdfDictionary owner) throws PDFException {
		PdfObject xobjects = resources.get("XObject"); //$NON-NLS-1$
		if (!(xobjects instanceof PdfDictionary)) {
			return false;
		}
		boolean changed = false;
		PdfDictionary dict = (PdfDictionary) xobjects;
		List<String> keys = new ArrayList<String>();
		for (java.util.Enumeration<String> e = dict.keys(); e.hasMoreElements();) {
			keys.add(e.nextElement());
		}
		for (String key : keys) {
			PdfObject o = dict.get(key);
			if (!(o instanceof PdfStream) || done.containsKey(o)) {
				continue;
			}
			done.put(o, Boolean.TRUE);
			PdfStream xobj = (PdfStream) o;
			PdfObject subtype = xobj.get("Subtype"); //$NON-NLS-1$
			if (subtype != null && subtype.nameEquals("Form")) { //$NON-NLS-1$
				PdfObject formRes = xobj.get("Resources"); //$NON-NLS-1$
				PdfDictionary res = formRes instanceof PdfDictionary ? (PdfDictionary) formRes : resources;
				ContentRewriter rewriter = new ContentRewriter(res);
				byte[] out = rewriter.rewrite(xobj.getDecodedBytes());
				if (out != null) {
					xobj.setDeflatedData(out);
					changed = true;
				}
				if (rewriter.usedSpace) {
					if (res == resources && !(formRes instanceof PdfDictionary)) {
						// the form used the page's resources: it gets resources of its own
						res = new PdfDictionary();
						xobj.put("Resources", res); //$NON-NLS-1$
						for (java.util.Enumeration<String> e = resources.keys(); e.hasMoreElements();) {
							String k = e.nextElement();
							res.put(k, resources.get(k));
						}
					}
					putColorSpace(res, owner);
				}
				if (res != resources) {
					changed |= convertXObjects(res, owner);
				}
			} else if (subtype != null && subtype.nameEquals("Image") && types.contains(ContentType.Images) //$NON-NLS-1$
					&& sourceColor == null) {
				changed |= convertImage(xobj, owner);
			}
		}
		return changed;
	}

	/**
	 * Converts an 8 bit image to the profile; returns false for an image it leaves as it is.
	 */
	private boolean convertImage(PdfStream image, PdfDictionary owner) throws PDFException {
		if (image.get("ImageMask") != null && image.get("ImageMask").nameEquals("true")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
		PdfObject bpc = image.get("BitsPerComponent"); //$NON-NLS-1$
		if (bpc == null || bpc.intValue() != 8 || image.get("Decode") != null) { //$NON-NLS-1$
			return false;
		}
		int components = componentsOf(image.get("ColorSpace")); //$NON-NLS-1$
		if (components == 0) {
			return false;
		}
		int width = image.get("Width").intValue(); //$NON-NLS-1$
		int height = image.get("Height").intValue(); //$NON-NLS-1$
		byte[] samples;
		if (image.hasFilter("DCTDecode")) { //$NON-NLS-1$
			samples = decodeJpeg(image, components, width, height);
		} else if (image.hasFilter("JPXDecode") || image.hasFilter("JBIG2Decode") || image.hasFilter("CCITTFaxDecode")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		} else {
			samples = image.getDecodedBytes();
		}
		if (samples == null || samples.length < width * height * components) {
			return false;
		}
		int outComponents = profile.getNumComponents();
		byte[] out = new byte[width * height * outComponents];
		float[] in = new float[components];
		Map<Integer, float[]> cache = new java.util.HashMap<Integer, float[]>();
		for (int p = 0; p < width * height; p++) {
			int key = 0;
			for (int c = 0; c < components; c++) {
				int v = samples[p * components + c] & 0xff;
				in[c] = v / 255f;
				key = key * 31 + v;
			}
			float[] conv;
			if (components <= 3) {
				// gray and RGB colours repeat a lot in images; the key is exact for them
				int exact = components == 1 ? (samples[p] & 0xff)
						: ((samples[p * 3] & 0xff) << 16) | ((samples[p * 3 + 1] & 0xff) << 8) | (samples[p * 3 + 2] & 0xff);
				conv = cache.get(exact);
				if (conv == null) {
					conv = toProfile(toRgb(in, components));
					cache.put(exact, conv);
				}
			} else {
				conv = toProfile(toRgb(in, components));
			}
			for (int c = 0; c < outComponents; c++) {
				out[p * outComponents + c] = (byte) Math.round(Math.max(0, Math.min(1, conv[c])) * 255);
			}
		}
		image.remove("DecodeParms"); //$NON-NLS-1$
		image.setDeflatedData(out);
		image.put("ColorSpace", getIccColorSpace(owner)); //$NON-NLS-1$
		return true;
	}

	private static byte[] decodeJpeg(PdfStream image, int components, int width, int height) throws PDFException {
		if (components == 4) {
			return null;
		}
		try {
			java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image.decodeBytesUntil("DCTDecode"))); //$NON-NLS-1$
			if (img == null || img.getWidth() != width || img.getHeight() != height) {
				return null;
			}
			byte[] samples = new byte[width * height * components];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int rgb = img.getRGB(x, y);
					int p = (y * width + x) * components;
					if (components == 1) {
						samples[p] = (byte) (img.getRaster().getNumBands() == 1 ? img.getRaster().getSample(x, y, 0) : rgb & 0xff);
					} else {
						samples[p] = (byte) (rgb >> 16);
						samples[p + 1] = (byte) (rgb >> 8);
						samples[p + 2] = (byte) rgb;
					}
				}
			}
			return samples;
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * The number of components of a gray, RGB or CMYK colour space (device, ICC based or
	 * calibrated); 0 for any other space.
	 */
	private static int componentsOf(PdfObject space) throws PDFException {
		if (space == null) {
			return 0;
		}
		if (space instanceof PdfName) {
			if (space.nameEquals("DeviceGray") || space.nameEquals("G")) { //$NON-NLS-1$ //$NON-NLS-2$
				return 1;
			} else if (space.nameEquals("DeviceRGB") || space.nameEquals("RGB")) { //$NON-NLS-1$ //$NON-NLS-2$
				return 3;
			} else if (space.nameEquals("DeviceCMYK") || space.nameEquals("CMYK")) { //$NON-NLS-1$ //$NON-NLS-2$
				return 4;
			}
			return 0;
		}
		if (space instanceof PdfArray && ((PdfArray) space).size() > 0) {
			PdfArray arr = (PdfArray) space;
			PdfObject family = arr.get(0);
			if (family.nameEquals("CalGray")) { //$NON-NLS-1$
				return 1;
			} else if (family.nameEquals("CalRGB")) { //$NON-NLS-1$
				return 3;
			} else if (family.nameEquals("ICCBased") && arr.size() > 1) { //$NON-NLS-1$
				PdfObject stream = arr.get(1);
				if (stream instanceof PdfDictionary) {
					PdfObject n = ((PdfDictionary) stream).get("N"); //$NON-NLS-1$
					int num = n == null ? 0 : n.intValue();
					return num == 1 || num == 3 || num == 4 ? num : 0;
				}
			}
		}
		return 0;
	}

	/**
	 * The [/ICCBased stream] array of the profile, made on first use.
	 */
	private PdfArray getIccColorSpace(PdfDictionary owner) throws PDFException {
		if (iccColorSpace == null) {
			PdfStream stream = new PdfStream();
			stream.put("N", new PdfNumber(profile.getNumComponents())); //$NON-NLS-1$
			stream.setDeflatedData(profile.getData());
			iccColorSpace = new PdfArray();
			iccColorSpace.add(new PdfName("ICCBased")); //$NON-NLS-1$
			// the stream becomes an object of the document that holds the owner
			iccColorSpace.add(com.solvalio.pdf.objects.PdfReference.createReference(owner, stream));
		}
		return iccColorSpace;
	}

	private void putColorSpace(PdfDictionary resources, PdfDictionary owner) throws PDFException {
		PdfObject spaces = resources.get("ColorSpace"); //$NON-NLS-1$
		if (!(spaces instanceof PdfDictionary)) {
			spaces = new PdfDictionary();
			resources.put("ColorSpace", spaces); //$NON-NLS-1$
		}
		((PdfDictionary) spaces).put(SPACE_NAME, getIccColorSpace(owner));
	}

	/**
	 * sRGB components of a gray, RGB or CMYK colour.
	 */
	private static float[] toRgb(float[] c, int n) {
		if (n == 1) {
			return new float[] { c[0], c[0], c[0] };
		} else if (n == 3) {
			return new float[] { c[0], c[1], c[2] };
		}
		return new float[] { (1 - c[0]) * (1 - c[3]), (1 - c[1]) * (1 - c[3]), (1 - c[2]) * (1 - c[3]) };
	}

	/**
	 * The components in the profile of an sRGB colour.
	 */
	private float[] toProfile(float[] rgb) {
		ICC_ColorSpace space = profile.getColorSpace();
		if (space.getType() == ColorSpace.TYPE_RGB && space.isCS_sRGB()) {
			return rgb.clone();
		}
		return space.fromRGB(rgb);
	}

	/**
	 * True when the colour is to be converted: always without a source colour, else when it is
	 * within the tolerance of that colour.
	 */
	private boolean matches(float[] rgb) {
		if (sourceColor == null) {
			return true;
		}
		float[] target = sourceColor.getRGBColorComponents(null);
		for (int i = 0; i < 3; i++) {
			if (Math.abs(rgb[i] - target[i]) > tolerance + 0.0001f) {
				return false;
			}
		}
		return true;
	}

	private static String num(float f) {
		if (Math.abs(f) < 0.00001f) {
			return "0"; //$NON-NLS-1$
		}
		String s = String.format(Locale.US, "%.5f", f); //$NON-NLS-1$
		s = s.replaceAll("0+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s; //$NON-NLS-1$
	}

	/**
	 * Reads a content stream operator by operator and writes it again with its colour operators
	 * converted.
	 */
	private class ContentRewriter {
		private final PdfDictionary resources;
		boolean usedSpace;
		private boolean inText;
		// the colour space operands of the last cs and CS, and whether a converted colour replaced them
		private String fillSpace = "/DeviceGray"; //$NON-NLS-1$
		private String strokeSpace = "/DeviceGray"; //$NON-NLS-1$
		private boolean fillReplaced;
		private boolean strokeReplaced;
		private final List<Object[]> saved = new ArrayList<Object[]>();

		ContentRewriter(PdfDictionary resources) {
			this.resources = resources;
		}

		/**
		 * @return the converted stream, or null when nothing in it changed
		 */
		byte[] rewrite(byte[] d) throws PDFException {
			return ContentLexer.rewriteOperators(d, this::replace);
		}

		/**
		 * Notes what an operator sets; the text that replaces a colour operator, else null.
		 */
		private String replace(String token, List<String> operands) throws PDFException {
			if ("BT".equals(token)) { //$NON-NLS-1$
				inText = true;
			} else if ("ET".equals(token)) { //$NON-NLS-1$
				inText = false;
			} else if ("q".equals(token)) { //$NON-NLS-1$
				saved.add(new Object[] { fillSpace, strokeSpace, fillReplaced, strokeReplaced });
			} else if ("Q".equals(token)) { //$NON-NLS-1$
				if (saved.size() > 0) {
					Object[] s = saved.remove(saved.size() - 1);
					fillSpace = (String) s[0];
					strokeSpace = (String) s[1];
					fillReplaced = (Boolean) s[2];
					strokeReplaced = (Boolean) s[3];
				}
			} else if ("cs".equals(token) || "CS".equals(token)) { //$NON-NLS-1$ //$NON-NLS-2$
				boolean fill = "cs".equals(token); //$NON-NLS-1$
				String space = operands.isEmpty() ? "/DeviceGray" : operands.get(operands.size() - 1); //$NON-NLS-1$
				if (fill) {
					fillSpace = space;
					fillReplaced = false;
				} else {
					strokeSpace = space;
					strokeReplaced = false;
				}
			} else {
				return colorOperator(token, operands);
			}
			return null;
		}

		/**
		 * The operator and operands that replace a colour operator, or null to keep it.
		 */
		private String colorOperator(String op, List<String> operands) throws PDFException {
			boolean fill;
			int n;
			String space = null;
			if ("g".equals(op) || "G".equals(op)) { //$NON-NLS-1$ //$NON-NLS-2$
				n = 1;
				fill = "g".equals(op); //$NON-NLS-1$
			} else if ("rg".equals(op) || "RG".equals(op)) { //$NON-NLS-1$ //$NON-NLS-2$
				n = 3;
				fill = "rg".equals(op); //$NON-NLS-1$
			} else if ("k".equals(op) || "K".equals(op)) { //$NON-NLS-1$ //$NON-NLS-2$
				n = 4;
				fill = "k".equals(op); //$NON-NLS-1$
			} else if ("sc".equals(op) || "scn".equals(op) || "SC".equals(op) || "SCN".equals(op)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				fill = op.startsWith("s"); //$NON-NLS-1$
				space = fill ? fillSpace : strokeSpace;
				n = componentsOf(resolveSpace(space));
				if (n == 0 || operands.size() != n) {
					// a colour left as it is, in the space the stream set, which a converted
					// colour before it may have replaced
					return restoreSpace(fill, op, operands);
				}
			} else {
				return null;
			}
			if (space == null) {
				// a device colour operator sets its space: gray, RGB or CMYK
				String device = n == 1 ? "/DeviceGray" : n == 3 ? "/DeviceRGB" : "/DeviceCMYK"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (fill) {
					fillSpace = device;
					fillReplaced = false;
				} else {
					strokeSpace = device;
					strokeReplaced = false;
				}
			}
			if (operands.size() != n || !types.contains(inText ? ContentType.Text : ContentType.VectorGraphics)) {
				return space != null ? restoreSpace(fill, op, operands) : null;
			}
			float[] comps = new float[n];
			try {
				for (int k = 0; k < n; k++) {
					comps[k] = Float.parseFloat(operands.get(k));
				}
			} catch (NumberFormatException e) {
				return null;
			}
			float[] rgb = toRgb(comps, n);
			if (!matches(rgb)) {
				return space != null ? restoreSpace(fill, op, operands) : null;
			}
			float[] conv = destColor != null ? toProfile(destColor.getRGBColorComponents(null)) : toProfile(rgb);
			StringBuilder sb = new StringBuilder();
			sb.append('/').append(SPACE_NAME).append(fill ? " cs" : " CS"); //$NON-NLS-1$ //$NON-NLS-2$
			for (float f : conv) {
				sb.append(' ').append(num(Math.max(0, Math.min(1, f))));
			}
			sb.append(fill ? " sc" : " SC"); //$NON-NLS-1$ //$NON-NLS-2$
			usedSpace = true;
			if (fill) {
				fillReplaced = true;
			} else {
				strokeReplaced = true;
			}
			return sb.toString();
		}

		/**
		 * Writes an unconverted sc/SC again after its own colour space when a converted colour had
		 * replaced that space; null when nothing needs to change.
		 */
		private String restoreSpace(boolean fill, String op, List<String> operands) {
			if (fill ? !fillReplaced : !strokeReplaced) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(fill ? fillSpace : strokeSpace).append(fill ? " cs" : " CS"); //$NON-NLS-1$ //$NON-NLS-2$
			for (String operand : operands) {
				sb.append(' ').append(operand);
			}
			sb.append(' ').append(op);
			if (fill) {
				fillReplaced = false;
			} else {
				strokeReplaced = false;
			}
			return sb.toString();
		}

		private PdfObject resolveSpace(String operand) throws PDFException {
			String name = operand.startsWith("/") ? operand.substring(1) : operand; //$NON-NLS-1$
			if (name.startsWith("Device")) { //$NON-NLS-1$
				return new PdfName(name);
			}
			PdfObject spaces = resources.get("ColorSpace"); //$NON-NLS-1$
			return spaces instanceof PdfDictionary ? ((PdfDictionary) spaces).get(name) : null;
		}
	}
}
