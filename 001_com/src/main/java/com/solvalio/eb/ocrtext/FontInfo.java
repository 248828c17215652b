package com.solvalio.eb.ocrtext;

import com.solvalio.text.fonts.encoding.FontMatcher;
import com.solvalio.pdf.objects.PdfContentStream;

import java.awt.Font;

/**
 * Public fields with no checks; each stays null until set.
 */
public class FontInfo {
    public String name;
    public PdfContentStream descriptor;
    public FontMatcher matcher;
    public Font awtFont;
}
