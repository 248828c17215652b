package com.solvalio.pdf.security;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.DocumentOutput;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.IOException;

/**
 * 
 * Provides a way to write a signature dictionary without any encryption.
 * 
 */
public class SignatureDictionaryWriter extends PdfDictionary {

	/**
	 * Always write the dictionary unencrypted
	 */
	@Override
	public void write(DocumentOutput fdoc, EncryptionKey encryptionKey, int parentobjNum, int parentgenNum) throws IOException, PDFException {
		// The key is replaced with null, so entries are written unencrypted whatever key the
		// caller passes.
		super.write(fdoc, null, parentobjNum, parentgenNum);
	}

}
