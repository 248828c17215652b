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

	private PdfReference addStream(byte[] data) throws PDFException {
		PdfStream stream = new PdfStream();
		stream.setData(data);
		return getReference().getXRef().addObject(stream);
	}

	/**
	 * Fills in the byte range and the signature. The dictionary was written in the update that
	 * starts at offset, so its entries are searched for from there.
	 */
	@Override
	public void onCommit(long offset, ContentStream content) throws PDFException, IOException {
		long rangePos = find(content, BYTE_RANGE_KEY, offset);
		long contentsPos = find(content, CONTENTS_KEY, offset);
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
