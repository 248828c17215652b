/*
 * Groups drawn characters by font, keyed on the font's dictionary reference, so font objects
 * returning the same reference share one FontUsage that is created on first use.
 */
package com.solvalio.pdf.render;

import com.solvalio.font.PdfFont;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.render.ops.TextRunner;

import java.util.HashMap;
import java.util.Map;

public class FontUsageMap {
	
	private Map<PdfReference, FontUsage> fontUsages;
	
	public FontUsageMap(){
		fontUsages = new HashMap<PdfReference, FontUsage>();
	}

	public void addUsage(TextRunner run, GraphicsState state) {
		PdfFont font = state.font;
		PdfReference ref = font.getDictionary();
		FontUsage usage = null;
		if(fontUsages.containsKey(ref))
			usage = fontUsages.get(ref);
		else {
			usage = new FontUsage(font);
			fontUsages.put(ref, usage);
		}
		// The run is resolved against the current state to get its text, and each character goes
		// into the usage's set, which drops duplicates.
		String text = run.resolve(state).text();
		for(int i = 0; i < text.length(); i++)
			usage.addChar(text.charAt(i));
	}

	/**
	 * Returns null when no text was ever added under this font's reference.
	 */
	public FontUsage find(PdfFont font) {
		PdfReference ref = font.getDictionary();
		if(!fontUsages.containsKey(ref))
			return null;
		else
			return fontUsages.get(ref);
	}
	
}
