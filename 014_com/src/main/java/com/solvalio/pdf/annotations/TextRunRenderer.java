package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.loader.GlyphMetrics;
import com.solvalio.pdf.fonts.loader.FontDescriptor;
import com.solvalio.pdf.fonts.loader.FontEncoder;
import com.solvalio.pdf.fonts.loader.TextStyle;
import com.solvalio.pdf.fonts.loader.TextSegment;
import com.solvalio.pdf.stream.ContentBuilder;
import com.solvalio.pdf.stream.HexEncoder;
import com.solvalio.pdf.support.AppearanceContent;
import com.solvalio.logging.Logger;

import java.awt.Color;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.text.Bidi;
import java.util.Iterator;

import javax.swing.text.SimpleAttributeSet;

public class TextRunRenderer  extends RichTextPainter {

	public TextRunRenderer(SimpleAttributeSet voSet) {
		super(voSet);
	}

	@Override
	void drawRun(String vsValue, Color vcColor, AppearanceContent toContentBB,
			TextStyle voTextStyle, TextRunElement voRun, float vfWordBaseLineX,
			float vfWordBaseLineY) {
		GlyphMetrics loG = voTextStyle.getMetricsFont();
		float lfCurrentSize = voTextStyle.getSize2D();
		
		// Get the Appropriate ContentBuilder stored with the Annot reference.
		ContentBuilder loCB = toContentBB.getContentBuilder();
		
		// The fill colour is written once per run, ahead of every text object in the run.
		loCB.writeOperator("rg", vcColor.getColorComponents(null));
		
		// Write Text
		@SuppressWarnings("unchecked")
		Iterator<TextSegment> loIt = voTextStyle.getSegments().iterator();
		int loSelectionStart = voRun.getStartOffset();
		int loSelectionEnd = voRun.getEndOffset();
		// The absolute start idx of the run segment in the vsValue String
		int liStartIdx = voRun.getStartOffset();
		// The absolute end idx of the run segment in the vsValue String
		int liEndIdx = liStartIdx + vsValue.length();
		// The absolute start idx of some segment in the text vsValue
		int liSegStartIdx = liStartIdx;
		
		while(loIt.hasNext() && liStartIdx < loSelectionEnd){
			TextSegment loSeg = (TextSegment) loIt.next();
			// absolute segment vsValue start idx
			int liAbsSegStartIdx = liSegStartIdx;
			// absolute segment vsValue end idx
			int liAbsSegEndIdx = liSegStartIdx + loSeg.getText().length();

			if((liStartIdx >= liAbsSegStartIdx && liStartIdx < liAbsSegEndIdx)) {
				// We have an intersection, write the text
				
				// Compute the abs write end idx for this segment
				int liWriteEndIdx = Math.min(liAbsSegEndIdx, liEndIdx);
				// Get the String that we need to write
				String lsSegStringValue = vsValue.substring(liStartIdx - loSelectionStart, liWriteEndIdx - loSelectionStart);
				boolean lbInText = false;
									
				try {
					// Do not write something that is only '\n'
					String lsNLCatcher = lsSegStringValue.replace("\n", "");
					// A piece made only of newlines writes nothing, but both indices still advance
					// past it.
					if(lsNLCatcher.isEmpty()) {
						liStartIdx = liWriteEndIdx;
						liSegStartIdx = liAbsSegEndIdx;
						continue;
					}
					
					// Write the Text Object
					FontDescriptor loFD = loSeg.getFontDescriptor();
					FontEncoder loFE = ((RichTextDocument)voRun.getDocument()).getFontEncoder(loFD, toContentBB.getResources());
					if (loFE == null)  {
						liStartIdx = liWriteEndIdx;
						liSegStartIdx = liAbsSegEndIdx;
						continue;
					}
					toContentBB.addFont(loFE);
					loCB.write("BT\n");
					lbInText = true;
					
					boolean lbUseTf = false;
					String lsMyTF = "";
					float lfMyTs = -1f;
					// Find the appropriate Tf and use it here
					if(toContentBB.getFontResourceName(loFE.getFontKey()) != null
							&& toContentBB.getFontResourceName(loFE.getFontKey()).length() > 0) {
						lsMyTF = toContentBB.getFontResourceName(loFE.getFontKey());
						// The first font resource name used is kept in fontResourceName; later
						// runs do not replace it.
						if (fontResourceName == null)
							fontResourceName = lsMyTF;
						lbUseTf = true;
					}
					if(lfCurrentSize > 0f) {
						lfMyTs = (float) lfCurrentSize;
						lbUseTf = true;
					}
					if(lbUseTf) {
						loCB.write("/" + lsMyTF + " " + lfMyTs + " " + "Tf" + "\n");
					}
					
					// Move to Cell and write text using Tf
					TextFieldWidget loAcroFld = (TextFieldWidget) ((RichTextDocument)voRun.getDocument()).getTextField();
					if(loAcroFld.isComb()) {
						char[] lcChars = lsNLCatcher.toCharArray();
						
						double ldFinalCharInset = getCombStartX(loAcroFld, loG, lcChars);
						
						for(int liChar = 0; liChar < lcChars.length; liChar++) {
							// Text positioning moves relative to the last position, so the first
							// character jumps to its inset and the baseline, and every later
							// character moves one cell right.
							double ldCharInsetX = liChar == 0 ? ldFinalCharInset : loAcroFld.getCombCellWidth();
							float lfCharInsetY = liChar == 0 ? vfWordBaseLineY : 0f;
							loCB.moveTextPosition(ldCharInsetX, lfCharInsetY);
							writeEncodedString(loCB, lcChars[liChar] + "", loFD, loFE);
						}
					} else {
						// text that needs bidirectional layout is written as outlines
						if (Bidi.requiresBidi(lsNLCatcher.toCharArray(), 0, lsNLCatcher.length())) {
							TextLayout loTextLayout = new TextLayout(lsNLCatcher, voTextStyle, new FontRenderContext(null, true, true));
							// The outline is built in AWT space, where y points down, so it is
							// flipped into PDF space. The translation is applied after the flip,
							// which is why the baseline Y is negated.
							AffineTransform loAT = AffineTransform.getScaleInstance(1, -1);
							loAT.translate(vfWordBaseLineX, -vfWordBaseLineY);
							Shape loTranslated = loTextLayout.getOutline(loAT);
							
							// A path may not be written inside a text object, so the text object is
							// closed around it.
							if (loTranslated instanceof GeneralPath) {
								loCB.write("ET\n");
								loCB.writePath((GeneralPath)loTranslated);
								loCB.write("BT\n");
							}
						} else {
							loCB.moveTextPosition(vfWordBaseLineX, vfWordBaseLineY);
							writeEncodedString(loCB, lsNLCatcher, loFD, loFE);
						}
					}
					loCB.write("ET\n");
					
					// Inc WordBaseLineX to the next cell or font end.
					vfWordBaseLineX += loG.getStringBounds(vsValue, liStartIdx - loSelectionStart, liWriteEndIdx - loSelectionStart, null).getWidth();
					
					// Inc Start Idx
					liStartIdx = liWriteEndIdx;
				} catch(PDFException loPE) {
					Logger.error(loPE);
					// The failed piece's text object is closed and the run goes on after it.
					if (lbInText) {
						loCB.write("ET\n");
					}
					liStartIdx = liWriteEndIdx;
				}
			}
			// Inc abs write start idx
			liSegStartIdx = liAbsSegEndIdx;
		}
	}

	// X inset of the first character in a comb field; alignment 1 centres the text, 2 aligns it right
	private double getCombStartX(TextFieldWidget voField, GlyphMetrics voG, char[] vcChars) {
		double ldCharLeftChunkX = 0.0;
		if (voField.getAlignment() == 1) {
			// This is integer division, so an odd number of free cells rounds down. With a max
			// length of 10 and 3 characters, the offset is 3 cells.
			ldCharLeftChunkX = voField.getCombCellWidth() * ((voField.getMaxLength() - vcChars.length) / 2);
		} else if (voField.getAlignment() == 2) {
			ldCharLeftChunkX = voField.getCombCellWidth() * (voField.getMaxLength() - vcChars.length);
		}
		// The first character is centred in its cell. With a cell of 12 and a glyph of 6, that
		// adds 3.
		return (voField.getCombCellWidth() - voG.getStringBounds(vcChars[0] + "", null).getWidth()) / 2.0 + ldCharLeftChunkX;
	}

	private void writeEncodedString(ContentBuilder voCB, String vsStringValue, FontDescriptor voFD, FontEncoder voFE) throws PDFException {
		byte[] loEncBytes;
		if(voFD.isBlank()) {
			loEncBytes = new byte[vsStringValue.length() * 2];
			for(int i = 0; i < vsStringValue.length() * 2; i++) {
				loEncBytes[i] = 0x00;
			}
		} else {
			loEncBytes = voFE.encode(vsStringValue, false);
		}
		// An empty encoding still emits an empty string show; otherwise the bytes are written as a
		// hex string.
		if(loEncBytes == null || loEncBytes.length == 0) {
			voCB.write("() Tj\n");
		} else {
			voCB.append(HexEncoder.encode(loEncBytes, true, false));
			voCB.write(" Tj\n");
		}
	}
}
