package com.solvalio.v.h.c.c.content;

import com.solvalio.preflight.engine.PreflightEngine;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentLexer;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdfPreflight.results.records.BasicResultRecord;
import com.solvalio.preflight.context.DocumentContext;
import com.solvalio.preflight.core.PreflightException;
import com.solvalio.preflight.engine.PageEntry;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.preflight.visitor.RuleVisitor;
import com.solvalio.preflight.visitor.checks.DocumentCheck;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * A device dependent colour space (DeviceGray, DeviceRGB or DeviceCMYK) may only be used when the
 * catalog has a PDF/A output intent (subtype GTS_PDFA1 with a DestOutputProfile), or when the page
 * resources set the matching Default colour space. Each device space used without either is
 * reported once, on the first page that uses it. Text and paths painted before any colour is set
 * use the initial DeviceGray. A conversion gives the document an sRGB PDF/A output intent instead.
 */
public class OutputIntentPresenceRule extends AbstractRule implements DocumentCheck {
	public static final OutputIntentPresenceRule INSTANCE = new OutputIntentPresenceRule();

	private static final String[] DEVICE_SPACES = { "DeviceGray", "DeviceRGB", "DeviceCMYK" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] DEFAULT_SPACES = { "DefaultGray", "DefaultRGB", "DefaultCMYK" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Private so that INSTANCE stays the only instance.
	 */
	private OutputIntentPresenceRule() {
	}

	@Override
	public String getName() {
		return "Output intent missing";
	}

	@Override
	public String getRuleId() {
		return "PDFA-1 6.2.3.3";
	}

	@Override
	public void check(DocumentContext context) throws PDFException, PreflightException {
		if (hasPdfaOutputIntent(context.getDocument().catalog))
			return;
		if (context.isFixing()) {
			addRgbOutputIntent(context.getDocument().catalog);
			return;
		}

		boolean[] reported = new boolean[DEVICE_SPACES.length];
		Vector pages = context.getDocument().pages;
		for (int i = 0; i < pages.size(); i++) {
			PdfDictionary page = ((PageEntry) pages.get(i)).getPageDictionary();
			PdfDictionary resources = PreflightEngine.getResources(page);
			boolean[] used = new boolean[DEVICE_SPACES.length];
			scanContent(contentBytes(page.get("Contents")), used); //$NON-NLS-1$
			scanImages(resources, used);

			PdfObject colorSpaces = resources != null ? resources.get("ColorSpace") : null; //$NON-NLS-1$
			for (int k = 0; k < DEVICE_SPACES.length; k++) {
				boolean hasDefault = colorSpaces instanceof PdfDictionary && ((PdfDictionary) colorSpaces).get(DEFAULT_SPACES[k]) != null;
				if (used[k] && !hasDefault && !reported[k]) {
					reported[k] = true;
					context.getResults().add(new BasicResultRecord(getName(), DEVICE_SPACES[k] + " used without a PDF/A output intent", i + 1, true)); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Replaces the catalog's output intents with one PDF/A intent whose profile is sRGB.
	 */
	private static void addRgbOutputIntent(PdfDictionary catalog) throws PDFException {
		PdfStream profile = new PdfStream();
		profile.put("N", new PdfInteger(3)); //$NON-NLS-1$
		profile.setDeflatedData(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData());
		PdfDictionary intent = new PdfDictionary();
		intent.put("Type", new PdfName("OutputIntent")); //$NON-NLS-1$ //$NON-NLS-2$
		intent.put("S", new PdfName("GTS_PDFA1")); //$NON-NLS-1$ //$NON-NLS-2$
		intent.put("OutputConditionIdentifier", new PdfString("sRGB")); //$NON-NLS-1$ //$NON-NLS-2$
		intent.put("Info", new PdfString("sRGB")); //$NON-NLS-1$ //$NON-NLS-2$
		intent.put("DestOutputProfile", catalog.getXRef().addObject(profile)); //$NON-NLS-1$
		PdfArray intents = new PdfArray();
		intents.add(intent);
		catalog.put("OutputIntents", intents); //$NON-NLS-1$
	}

	/**
	 * @return true when OutputIntents holds a GTS_PDFA1 intent with a DestOutputProfile.
	 */
	private static boolean hasPdfaOutputIntent(PdfDictionary catalog) throws PDFException {
		PdfObject intents = catalog.get("OutputIntents"); //$NON-NLS-1$
		if (!(intents instanceof PdfArray))
			return false;
		for (int i = 0; i < ((PdfArray) intents).size(); i++) {
			PdfObject intent = ((PdfArray) intents).get(i);
			if (intent instanceof PdfDictionary) {
				PdfObject subtype = ((PdfDictionary) intent).get("S"); //$NON-NLS-1$
				if (subtype instanceof PdfName && ((PdfName) subtype).getName().equalsIgnoreCase("GTS_PDFA1") //$NON-NLS-1$
						&& ((PdfDictionary) intent).get("DestOutputProfile") != null) //$NON-NLS-1$
					return true;
			}
		}
		return false;
	}

	/**
	 * The decoded bytes of a content stream, or of an array of them joined by a space.
	 */
	private static byte[] contentBytes(PdfObject contents) throws PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (contents instanceof PdfStream) {
			out.writeBytes(((PdfStream) contents).getDecodedBytes());
		} else if (contents instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) contents).size(); i++) {
				PdfObject part = ((PdfArray) contents).get(i);
				if (part instanceof PdfStream) {
					out.writeBytes(((PdfStream) part).getDecodedBytes());
					out.write(' ');
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * Marks the device spaces the content's colour operators set, and DeviceGray where text or a
	 * path is painted before its colour is set. Graphics state saves and restores keep whether the
	 * fill and stroke colours have been set.
	 */
	private static void scanContent(byte[] d, boolean[] used) {
		boolean fillSet = false;
		boolean strokeSet = false;
		Stack<boolean[]> saved = new Stack<boolean[]>();
		String lastName = null;
		boolean inlineImage = false;
		int i = 0;
		while (i < d.length) {
			int c = d[i] & 0xFF;
			if (ContentLexer.isWhite(c)) {
				i++;
			} else if (c == '%') {
				while (i < d.length && d[i] != '\n' && d[i] != '\r')
					i++;
			} else if (c == '(') {
				i = ContentLexer.skipString(d, i);
			} else if (c == '<' && i + 1 < d.length && d[i + 1] == '<') {
				i = ContentLexer.skipDictionary(d, i);
			} else if (c == '<') {
				while (i < d.length && d[i] != '>')
					i++;
				i++;
			} else if (c == '/') {
				int start = ++i;
				while (i < d.length && !ContentLexer.isWhite(d[i] & 0xFF) && !ContentLexer.isDelimiter(d[i] & 0xFF))
					i++;
				lastName = new String(d, start, i - start, StandardCharsets.ISO_8859_1);
				// an inline image names its colour space in short or full form
				if (inlineImage)
					markSpace(lastName.equals("G") ? "DeviceGray" : lastName.equals("RGB") ? "DeviceRGB" : lastName.equals("CMYK") ? "DeviceCMYK" : lastName, used); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			} else if (ContentLexer.isDelimiter(c)) {
				i++;
			} else {
				int start = i;
				while (i < d.length && !ContentLexer.isWhite(d[i] & 0xFF) && !ContentLexer.isDelimiter(d[i] & 0xFF))
					i++;
				String op = new String(d, start, i - start, StandardCharsets.ISO_8859_1);
				if (op.equals("q")) { //$NON-NLS-1$
					saved.push(new boolean[] { fillSet, strokeSet });
				} else if (op.equals("Q")) { //$NON-NLS-1$
					if (!saved.isEmpty()) {
						boolean[] s = saved.pop();
						fillSet = s[0];
						strokeSet = s[1];
					}
				} else if (op.equals("g") || op.equals("G")) { //$NON-NLS-1$ //$NON-NLS-2$
					used[0] = true;
				} else if (op.equals("rg") || op.equals("RG")) { //$NON-NLS-1$ //$NON-NLS-2$
					used[1] = true;
				} else if (op.equals("k") || op.equals("K")) { //$NON-NLS-1$ //$NON-NLS-2$
					used[2] = true;
				} else if (op.equals("cs") || op.equals("CS")) { //$NON-NLS-1$ //$NON-NLS-2$
					markSpace(lastName, used);
				} else if (op.equals("ID")) { //$NON-NLS-1$
					// inline image data runs to an EI between white space
					i++;
					while (i + 1 < d.length && !(d[i] == 'E' && d[i + 1] == 'I' && ContentLexer.isWhite(d[i - 1] & 0xFF)
							&& (i + 2 >= d.length || ContentLexer.isWhite(d[i + 2] & 0xFF))))
						i++;
					i += 2;
				}
				if (op.equals("g") || op.equals("rg") || op.equals("k") || op.equals("cs")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					fillSet = true;
				else if (op.equals("G") || op.equals("RG") || op.equals("K") || op.equals("CS")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					strokeSet = true;
				else if (isFill(op) && !fillSet || isStroke(op) && !strokeSet)
					used[0] = true;
				if (op.equals("BI")) //$NON-NLS-1$
					inlineImage = true;
				else if (op.equals("ID")) //$NON-NLS-1$
					inlineImage = false;
			}
		}
	}

	private static boolean isFill(String op) {
		return op.equals("f") || op.equals("F") || op.equals("f*") || op.equals("B") || op.equals("B*") || op.equals("b") || op.equals("b*") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				|| op.equals("Tj") || op.equals("TJ") || op.equals("'") || op.equals("\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static boolean isStroke(String op) {
		return op.equals("S") || op.equals("s") || op.equals("B") || op.equals("B*") || op.equals("b") || op.equals("b*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	private static void markSpace(String name, boolean[] used) {
		for (int k = 0; k < DEVICE_SPACES.length; k++) {
			if (DEVICE_SPACES[k].equals(name))
				used[k] = true;
		}
	}

	/**
	 * Marks the device spaces of the image XObjects in the resources, directly or as the base of
	 * an Indexed space.
	 */
	private static void scanImages(PdfDictionary resources, boolean[] used) throws PDFException {
		PdfObject xObjects = resources != null ? resources.get("XObject") : null; //$NON-NLS-1$
		if (!(xObjects instanceof PdfDictionary))
			return;
		for (Enumeration<String> keys = ((PdfDictionary) xObjects).keys(); keys.hasMoreElements();) {
			PdfObject xObject = ((PdfDictionary) xObjects).get(keys.nextElement());
			if (!(xObject instanceof PdfStream) || !(((PdfStream) xObject).get("Subtype") instanceof PdfName) //$NON-NLS-1$
					|| !((PdfStream) xObject).get("Subtype").nameEquals("Image")) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			PdfObject cs = ((PdfStream) xObject).get("ColorSpace"); //$NON-NLS-1$
			if (cs instanceof PdfArray && ((PdfArray) cs).size() > 1 && ((PdfArray) cs).get(0).nameEquals("Indexed")) //$NON-NLS-1$
				cs = ((PdfArray) cs).get(1);
			if (cs instanceof PdfName)
				markSpace(((PdfName) cs).getName(), used);
		}
	}

	@Override
	public void accept(RuleVisitor visitor) {
		visitor.visit(this);
	}
}
