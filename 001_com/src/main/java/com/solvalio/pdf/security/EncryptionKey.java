package com.solvalio.pdf.security;

import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * The standard security handler of a document as the PDF MAC token sees it: its Encrypt
 * dictionary (where KDFSalt stands) and the file key the document is encrypted with, from which
 * the key that wraps the MAC key is derived.
 */
public interface EncryptionKey {

	PdfDictionary getEncryptDictionary();

	byte[] getKeyBytes();

	/**
	 * Whether this Java runtime can use 256 bit AES keys.
	 */
	static boolean isAes256Supported() {
		return StandardEncryption.isAes256Supported();
	}
}
