/*
 * Plain holder pairing a font name and descriptor reference with its encoding matcher and AWT
 * font.
 */
package com.solvalio.eb.ocrtext;

import com.solvalio.text.fonts.encoding.FontMatcher;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.Font;

public class FontInfo {
    public String name;
    public PdfReference descriptor;
    public FontMatcher matcher;
    public Font awtFont;
}
