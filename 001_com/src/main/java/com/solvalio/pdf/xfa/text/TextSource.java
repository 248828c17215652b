package com.solvalio.pdf.xfa.text;

/**
 * Where the text whose format is shown comes from: page content, an annotation or a field.
 */
public interface TextSource {
}
