package com.solvalio.document.signature;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureCredentials;
import com.solvalio.pdf.content.ContentStream;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.signing.CmsSigner;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.cms.CMSProcessableByteArray;

/**
 * The signature dictionary of a document being signed. It is written with room for the signature
 * and for its byte range; once the document writer has committed the update that holds it, the
 * byte range is filled in and the signature over those bytes written into the room left for it.
 */
public class SignatureWriter extends PdfDictionary implements SignatureCallback {
	private static final byte[] BYTE_RANGE_KEY = "/ByteRange".getBytes();
	private static final byte[] CONTENTS_KEY = "/Contents".getBytes();

	private SignatureCredentials credentials;

	/**
	 * Bytes reserved for the encoded signature.
	 */
	private int signatureLength;

	public SignatureWriter(SignatureCredentials credentials) throws PDFException {
		this.credentials = credentials;
		// credentials with a time stamp server and no key stand for a document time stamp
		boolean docTimeStamp = credentials.getPrivateKey() == null;

		put("Type", new PdfName(docTimeStamp ? "DocTimeStamp" : "Sig"));
		put("Filter", new PdfName("Adobe.PPKLite"));
		put("SubFilter", new PdfName(docTimeStamp ? "ETSI.RFC3161" : "adbe.pkcs7.detached"));

		SimpleDateFormat format = new SimpleDateFormat("'D:'yyyyMMddHHmmss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		put("M", new PdfString(format.format(new Date())));

		if (credentials.getReason() != null)
			put("Reason", new PdfString(credentials.getReason()));
		if (credentials.getLocation() != null)
			put("Location", new PdfString(credentials.getLocation()));
		if (credentials.getContactInfo() != null)
			put("ContactInfo", new PdfString(credentials.getContactInfo()));

		// The estimate signs empty content; signing the real ranges may give a few bytes more.
		signatureLength = (docTimeStamp ? credentials.getTimestampServer().getLengthEstimate() : CmsSigner.computeSignatureLength(credentials)) + 64;
		put("Contents", new Placeholder(new byte[signatureLength]));

		// Widest values an offset can take, so the real byte range fits in the same space.
		PdfArray byteRange = new PdfArray();
		byteRange.add(new PdfInteger(0));
		byteRange.add(new PdfInteger(Integer.MAX_VALUE));
		byteRange.add(new PdfInteger(Integer.MAX_VALUE));
		byteRange.add(new PdfInteger(Integer.MAX_VALUE));
		put("ByteRange", byteRange);

		// a certifying signature states the changes it allows (DocMDP)
		if (credentials instanceof com.solvalio.pdf.SigningInformation && ((com.solvalio.pdf.SigningInformation) credentials).isCertifyingSignature()) {
			PdfDictionary params = new PdfDictionary();
			params.put("Type", new PdfName("TransformParams"));
			params.put("P", new PdfInteger(((com.solvalio.pdf.SigningInformation) credentials).getPermissions()));
			params.put("V", new PdfName("1.2"));
			PdfDictionary sigRef = new PdfDictionary();
			sigRef.put("Type", new PdfName("SigRef"));
			sigRef.put("TransformMethod", new PdfName("DocMDP"));
			sigRef.put("TransformParams", params);
			PdfArray reference = new PdfArray();
			reference.add(sigRef);
			put("Reference", reference);
		}
	}

	/**
	 * The document security store for the signature: the certificates of the chain, and the
	 * given certificate revocation lists, each as a stream of its DER encoding. This signature
	 * must already be an object of the document, the streams are added beside it.
	 */
	public PdfDictionary createDss(PdfDocument document, FormField field, Certificate[] chain, Collection<byte[]> crls) throws PDFException {
		if (chain == null || chain.length == 0)
			return null;

		PdfDictionary dss = new PdfDictionary();
		dss.put("Type", new PdfName("DSS"));

		PdfArray certs = new PdfArray();
		try {
			for (int i = 0; i < chain.length; i++)
				certs.add(addStream(chain[i].getEncoded()));
		} catch (CertificateEncodingException e) {
			throw new PDFException("Error encoding certificate: " + e.getMessage(), e);
		}
		dss.put("Certs", certs);

		if (crls != null && !crls.isEmpty()) {
			PdfArray crlArray = new PdfArray();
			for (byte[] crl : crls)
				crlArray.add(addStream(crl));
			dss.put("CRLs", crlArray);
		}

		return dss;
	}

	/**
	 * The normal appearance of the signature's widget when it has a size on its page: a band with
	 * the signer's name on the left and, on the right, who signed and when, with the reason and
	 * location given. An invisible (zero-size) widget gets none. This signature must already be
	 * an object of the document.
	 */
	public void createAppearance(FormField field) throws PDFException {
		if (field.getWidgets() == null || field.getWidgets().isEmpty())
			return;
		PdfDictionary widget = ((com.solvalio.pdf.annotation.WidgetAnnotation) field.getWidgets().get(0)).getDictionary();
		java.awt.geom.Rectangle2D r = com.solvalio.pdf.misc.PdfConverter.toRectangle((PdfArray) widget.get("Rect"));
		if (r == null || r.getWidth() <= 0 || r.getHeight() <= 0)
			return;

		String name = signerName(credentials.getCertificate());
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z");
		java.util.List<String> lines = new java.util.ArrayList<String>();
		lines.add("Digitally signed by " + name);
		lines.add("Date: " + format.format(new Date()));
		if (credentials.getReason() != null)
			lines.add("Reason: " + credentials.getReason());
		if (credentials.getLocation() != null)
			lines.add("Location: " + credentials.getLocation());

		double w = r.getWidth(), h = r.getHeight(), half = w / 2, pad = Math.min(w, h) * 0.06;
		int longest = 1;
		for (String line : lines)
			longest = Math.max(longest, line.length());
		// Helvetica runs about half an em a character
		double size = Math.min((h - 2 * pad) / (lines.size() * 1.2), (half - 2 * pad) / (longest * 0.5));
		double nameSize = Math.min((h - 2 * pad) * 0.5, (half - 2 * pad) / (Math.max(1, name.length()) * 0.55));

		StringBuffer c = new StringBuffer();
		c.append("q 0.93 0.95 0.99 rg 0 0 ").append(num(w)).append(' ').append(num(h)).append(" re f\n");
		c.append("0.25 0.4 0.7 RG 1 w ").append(num(half)).append(' ').append(num(pad)).append(" m ").append(num(half)).append(' ')
				.append(num(h - pad)).append(" l S Q\n");
		c.append("BT 0 g /Helv ").append(num(nameSize)).append(" Tf ").append(num(pad)).append(' ').append(num((h - nameSize * 0.7) / 2))
				.append(" Td ").append(text(name)).append(" Tj ET\n");
		double y = h - (h - lines.size() * size * 1.2) / 2 - size;
		c.append("BT 0 g /Helv ").append(num(size)).append(" Tf ").append(num(size * 1.2)).append(" TL ").append(num(half + pad)).append(' ')
				.append(num(y)).append(" Td");
		for (int i = 0; i < lines.size(); i++)
			c.append(i == 0 ? " " : " T* ").append(text(lines.get(i))).append(" Tj");
		c.append(" ET\n");

		PdfStream stream = new PdfStream();
		stream.put("Type", new PdfName("XObject"));
		stream.put("Subtype", new PdfName("Form"));
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfInteger(0));
		bbox.add(new PdfInteger(0));
		bbox.add(new com.solvalio.pdf.objects.PdfNumber(w));
		bbox.add(new com.solvalio.pdf.objects.PdfNumber(h));
		stream.put("BBox", bbox);
		PdfDictionary helv = new PdfDictionary();
		helv.put("Type", new PdfName("Font"));
		helv.put("Subtype", new PdfName("Type1"));
		helv.put("BaseFont", new PdfName("Helvetica"));
		helv.put("Encoding", new PdfName("WinAnsiEncoding"));
		PdfDictionary fonts = new PdfDictionary();
		fonts.put("Helv", helv);
		PdfDictionary resources = new PdfDictionary();
		resources.put("Font", fonts);
		stream.put("Resources", resources);
		try {
			stream.setData(c.toString().getBytes("Cp1252"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new PDFException(e.getMessage(), e);
		}
		PdfDictionary ap = new PdfDictionary();
		ap.put("N", getReference().getXRef().addObject(stream));
		widget.put("AP", ap);
	}

	/**
	 * The common name of the certificate's subject, else the whole subject.
	 */
	private static String signerName(Certificate certificate) {
		if (!(certificate instanceof java.security.cert.X509Certificate))
			return "";
		String subject = ((java.security.cert.X509Certificate) certificate).getSubjectX500Principal().getName();
		try {
			for (javax.naming.ldap.Rdn rdn : new javax.naming.ldap.LdapName(subject).getRdns())
				if ("CN".equalsIgnoreCase(rdn.getType()))
					return rdn.getValue().toString();
		} catch (javax.naming.InvalidNameException e) {
		}
		return subject;
	}

	private static String num(double d) {
		return String.valueOf(Math.round(d * 100) / 100.0);
	}

	private static String text(String s) {
		return "(" + s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ")";
	}

	private PdfReference addStream(byte[] data) throws PDFException {
		PdfStream stream = new PdfStream();
		stream.setData(data);
		return getReference().getXRef().addObject(stream);
	}

	/**
	 * Fills in the byte range and the signature. The dictionary was written in the update that
	 * starts at offset, so its object and then its entries are searched for from there.
	 */
	@Override
	public void onCommit(long offset, ContentStream content) throws PDFException, IOException {
		// from this dictionary's own object on: another object of the update (a page) has /Contents too
		long objectPos = Math.max(offset, find(content, ("\n" + getReference().getObjectNumber() + " " + getReference().getGeneration() + " obj").getBytes(), offset));
		long rangePos = find(content, BYTE_RANGE_KEY, objectPos);
		long contentsPos = find(content, CONTENTS_KEY, objectPos);
		if (rangePos < 0 || contentsPos < 0)
			throw new PDFException("Signature dictionary not found in the document.");

		long rangeStart = find(content, new byte[] { '[' }, rangePos);
		long rangeEnd = find(content, new byte[] { ']' }, rangeStart);
		long gapStart = find(content, new byte[] { '<' }, contentsPos);
		long gapEnd = find(content, new byte[] { '>' }, gapStart) + 1;

		// The new values are padded with spaces to the width of the placeholder.
		StringBuffer range = new StringBuffer("[0 " + gapStart + " " + gapEnd + " " + (content.length() - gapEnd));
		while (range.length() < rangeEnd - rangeStart)
			range.append(' ');
		content.write(rangeStart, range.toString().getBytes());

		// Signed are the bytes before and after the signature's hex string.
		byte[] signed = new byte[(int) (gapStart + content.length() - gapEnd)];
		content.read(0, signed, 0, (int) gapStart);
		content.read(gapEnd, signed, (int) gapStart, (int) (content.length() - gapEnd));

		byte[] signature = credentials.getPrivateKey() == null ? CmsSigner.timestamp(credentials.getTimestampServer(), signed)
				: CmsSigner.sign(credentials, new CMSProcessableByteArray(signed));
		if (signature.length > signatureLength)
			throw new PDFException("Signature is larger than the space reserved for it.");

		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < signature.length; i++) {
			int b = signature[i] & 0xFF;
			if (b < 0x10)
				hex.append('0');
			hex.append(Integer.toHexString(b));
		}
		content.write(gapStart + 1, hex.toString().getBytes());

		// The dictionary in memory gets what was written, so the signature can be checked
		// before the file is read again.
		PdfArray byteRange = new PdfArray();
		byteRange.add(new PdfInteger(0));
		byteRange.add(new PdfInteger((int) gapStart));
		byteRange.add(new PdfInteger((int) gapEnd));
		byteRange.add(new PdfInteger((int) (content.length() - gapEnd)));
		put("ByteRange", byteRange);
		put("Contents", new PdfString(java.util.Arrays.copyOf(signature, signatureLength), PdfString.HEX_STRING));
	}

	private static long find(ContentStream content, byte[] marker, long from) {
		return content.findFirst((int) from, new byte[][] { marker });
	}

	/**
	 * The room for the signature, written as a hex string of zeros and never encrypted: the
	 * signature is written into the committed bytes as they are.
	 */
	private static class Placeholder extends PdfString {
		Placeholder(byte[] bytes) {
			super(bytes, HEX_STRING);
		}

		@Override
		public void writeTo(PdfWriter writer, StreamCipher cipher, int objectNumber, int generation) throws IOException, PDFException {
			super.writeTo(writer, null, objectNumber, generation);
		}
	}
}
