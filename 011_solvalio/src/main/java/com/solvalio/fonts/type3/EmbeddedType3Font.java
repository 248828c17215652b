/*
 * Builds a Type 3 font from a font definition: the FontProgram made from the definition becomes
 * the font resources, and a Type3Program draws from the font source at the given size. deriveFont
 * copies the current style options, clones the resources and has the existing program derive a
 * sized copy.
 */
package com.solvalio.fonts.type3;

import com.solvalio.fonts.type3.program.FontProgram;
import com.solvalio.fonts.type3.source.FontSource;
import com.solvalio.pdf.objects.PdfReference;

/**
 * A Type 3 font built from a font definition and its font source.
 */
public class EmbeddedType3Font extends Type3FontBase {

	public EmbeddedType3Font(FontSource fontSource, FontDefinition fd, float fontSize) {
		super(fd.name, null, null, fd.reference, fd.options);
		
		FontProgram fp = null;
		fp = new FontProgram(fd, null, false, fd.encoding);
		assert fp != null;
		Type3Program orig = new Type3Program(fontSource, this, fp, fontSize, fd.encoding);
		fontResources = fp;
		program = orig;
		
		setInitialized(true);
	}

	private EmbeddedType3Font(String name, FontProgram clone, ProgramFactory pf, PdfReference reference, FontOptions options, float fontSize) {
		super(name, null, clone, reference, options);
		// derive is given the new font and the cloned resources, not the source font's own.
		program = pf.derive(this, clone, fontSize);
		setInitialized(true);
	}
	
	@Override
	public Font2 deriveFont(float fontSize) {
		FontOptions options = new FontOptions();
		options.fontFlags = fontFlags;
		options.fontWeight = fontWeight;
		options.forceBold = forceBold;
		options.missingWidth = missingWidth;
		options.italicAngle = italicAngle;
		return new EmbeddedType3Font(getName(),  (FontProgram) fontResources.clone(), program, getReference(), options, fontSize);
	}
}
