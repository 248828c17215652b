package com.solvalio.eb.ocrtext;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.eb.graphics.GraphicsStream;
import com.solvalio.text.fonts.encoding.FontMatcher;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.pdf.standardfonts.FontFactory;

import java.awt.geom.AffineTransform;

/**
 * Per-render state: cached fonts, the OCR-to-document transform, debug flags and per-angle vote
 * counts.
 */
public class RenderState {
	// document we're rendering into
	OcrDocument document;
    FontFactory fontFactory;

	AffineTransform baseTransform; // transforms OCR coordinates into document
												// coordinates
	int[] baselineVotes = new int[4]; // how many chars for each angle (0, 90,
										// 180, 270)?

	
	public RenderState(OcrDocument document, FontFactory fontFactory, AffineTransform baseTransform) {
		this.document = document;
		this.fontFactory = fontFactory;
		this.baseTransform = baseTransform;
		// Direction stays left-to-right until an ocr_par node sets it.
		flags = flagNone;
		textDirection = dirLtr;
	}
	/*
	 * Returns a WinAnsi-encoded font when the characters can be encoded that way,
	 * otherwise the font factory's default font. Both fonts are created once and cached.
	 */
	public PdfFont loadFont(String fontCharacters, String postscriptName) throws PDFException
	{
		// A non-null result means the text encodes as WinAnsi, so the WinAnsi font is used.
		boolean needsWinAnsi = FontMatcher.forEncoding("WinAnsiEncoding").encode(fontCharacters, true) != null;
		
		PdfFont font = null;
		if (needsWinAnsi)
		{
			if (winAnsiFont == null)
			{
				// Each font is added as a resource only once; its key is stored so fontKeyOf can
				// find it later.
				winAnsiFont = this.fontFactory.createFont(4, "WinAnsiEncoding");
				winAnsiFontKey = PdfFont.addFontResource(OcrUtils.getResources(document), winAnsiFont);
			}
			font = winAnsiFont;
		}
		else
		{
			if (defaultFont == null)
			{
				defaultFont = this.fontFactory.getDefaultFont();
				defaultFontKey = PdfFont.addFontResource(OcrUtils.getResources(document), defaultFont);				
			}
			font = defaultFont;
		}
		
		return font;
	}

	/**
	 * Matches by identity, so only fonts returned by loadFont give a key; any other font gives "".
	 */
	public String fontKeyOf(PdfFont font) {
		if (font == winAnsiFont)
			return winAnsiFontKey;
		if (font == defaultFont)
			return defaultFontKey;
		return "";
	}

	/**
	 * Angle must be 0, 90, 180 or 270. Integer division counts 45 toward 0, and 360 or a negative
	 * angle indexes outside the array.
	 */
	public void addBaselineVote(int siteCharacters, int votes)
	{
		baselineVotes[siteCharacters / 90 + 0] += votes;
	}

	/**
	 * Strict comparison keeps the lower angle on ties, so {3,5,5,0} gives 90 and no votes gives 0.
	 */
	public int dominantAngle()
	{
		int angle = 0;
		int count = 0;
		for (int ix = 0; ix < baselineVotes.length; ++ix)
		{
			if (baselineVotes[ix] > count)
			{
				count = baselineVotes[ix];
				angle = ix;
			}
		}
		return angle * 90;
	}

	public GraphicsStream getPageDictionary() throws PDFException
	{
		return OcrUtils.getGraphicsStream(document);
	}

	// cached fonts and their resource keys
	PdfFont winAnsiFont;
	String winAnsiFontKey;
	PdfFont defaultFont;
	String defaultFontKey;

	public int defaultFontSize = 25;
	public int flags;
	public int textDirection;

	/**
	 * Bit values combined with OR; render() also ORs in a hex mask from settings.
	 */
	public static final int flagNone = 0;
	public static final int flagDebugVisible = 1;
	public static final int flagDrawWords = 4;		// draw bounding boxes over each word
	public static final int flagDrawUnmatched = 8;	// draw bounding boxes over each word without text
	public static final int flagDrawLines = 16;		// draw bounding boxes over each line of text
	public static final int flagDrawBaselines = 32;	// draw each line's baseline
	public static final int flagLog = 4096;			// print the OCR data
	public static final int flagDrawBlocks = 8192;	// draw OCR blocks & lines

	public static final int dirUnknown = 0;
	public static final int dirLtr = 1;
	public static final int dirRtl = 2;
}
