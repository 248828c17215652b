package com.solvalio.signatures.objects;

import com.solvalio.pdf.objects.PdfDictionary;

/**
 * A signature dictionary (/Type /Sig). The object store wraps each one it holds; the signing
 * code's dictionary, which fills in /Contents and /ByteRange, extends it.
 */
public class PdfSignatureDictionary extends PdfDictionary {
}
