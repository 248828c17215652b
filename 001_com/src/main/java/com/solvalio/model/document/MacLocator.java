package com.solvalio.model.document;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.RegistrationResult;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.io.RandomAccessSource;
import com.solvalio.pdf.security.EncryptionKey;
import com.solvalio.pdf.security.MacVerifier;
import com.solvalio.pdf.source.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Finds the PDF MAC (ISO 32004) of an encrypted document: a standalone MAC is kept in the AuthCode
 * dictionary of the trailer, its token under MAC and the bytes of the file it covers under
 * ByteRange.
 */
public class MacLocator {

	private MacLocator() {
	}

	/**
	 * @return the verifier of the document's MAC, or null if the document has none (or its file
	 *         cannot be read)
	 */
	public static MacVerifier findMac(PdfDocument document) {
		StandardEncryption crypt = RegistrationResult.getEncryption(document);
		PdfDictionary trailer = RegistrationResult.getTrailer(document);
		if (crypt == null || trailer == null) {
			return null;
		}
		try {
			PdfObject authCode = trailer.get("AuthCode"); //$NON-NLS-1$
			if (!(authCode instanceof PdfDictionary)) {
				return null;
			}
			PdfObject mac = ((PdfDictionary) authCode).get("MAC"); //$NON-NLS-1$
			PdfObject range = ((PdfDictionary) authCode).get("ByteRange"); //$NON-NLS-1$
			DataSource source = document.getDataSource();
			if (!(mac instanceof PdfString) || !(range instanceof PdfArray) || source == null) {
				return null;
			}
			// The handler gives the file key where it is an EncryptionKey; else the verifier
			// reports that the MAC cannot be checked.
			EncryptionKey key = crypt instanceof EncryptionKey ? (EncryptionKey) crypt : null;
			return new MacVerifier(key, ((PdfString) mac).getBytes(), readRanges(source, (PdfArray) range));
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	/**
	 * The bytes of the file in the ranges, given as offset and length pairs.
	 */
	private static byte[] readRanges(DataSource source, PdfArray range) throws Exception {
		RandomAccessSource bytes = source.getByteSource();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < range.size(); i += 2) {
			long offset = ((PdfNumber) range.get(i)).longValue();
			int length = ((PdfNumber) range.get(i + 1)).intValue();
			byte[] part = new byte[length];
			int read = 0;
			while (read < length) {
				int n = bytes.read(offset + read, part, read, length - read);
				if (n <= 0) {
					throw new IOException("ByteRange past the end of the file"); //$NON-NLS-1$
				}
				read += n;
			}
			out.write(part);
		}
		return out.toByteArray();
	}
}
