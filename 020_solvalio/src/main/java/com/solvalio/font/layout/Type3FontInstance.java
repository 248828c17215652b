package com.solvalio.font.layout;

import com.solvalio.font.layout.encoding.GraphicsState;
import com.solvalio.pdf.objects.PdfReference;

/**
 * A Type 3 font whose glyph drawing is delegated to a font program. It records whether it came
 * from the font cache.
 */
public class Type3FontInstance extends AbstractFont {
	
	/**
	 * True if this font was gotten from the font cache
	 */
	private boolean cached;

	/**
	 * Constructor
	 * @param cached True if this font was gotten from the font cache
	 */
	public Type3FontInstance(String fontName, GraphicsState graphicsState, PdfReference ref, FontLoadState fontLoadState, boolean cached) {
		super(fontName, graphicsState, ref, fontLoadState);
		
		this.cached = cached;
	}

	@Override
	public AppearanceResult derive(float size){
		FontLoadState fontLoadState = new FontLoadState();
		fontLoadState.firstChar = firstChar;
		fontLoadState.defaultWidth = defaultWidth;
		fontLoadState.widths = widths;
		
		GraphicsState cloneGS = graphicsState.clone();
		
		Type3FontInstance fp = new Type3FontInstance(getFontName(), cloneGS, getRef(), fontLoadState, cached);
		// The copy shares the widths array and the char mapping with this font; it gets a cloned
		// graphics state and a font program derived for the new size.
		fp.setFontProgram(fontProgram.deriveFor (fp, cloneGS, size));
		fp.setCharMapping(getCharMapping());
		
		return fp;
		
	}

	@Override
	public boolean isCached() {
		return cached;
	}

	public int getGlyphCount() {
		return fontProgram.getGlyphCount();
	}
}
