package com.solvalio.fonts.type3;

import com.solvalio.fonts.type3.program.FontProgram;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.logging.Logger;

import java.util.Collections;
import java.util.Set;

/**
 * Base class for embedded fonts whose glyphs are provided by a Type 3 font program.
 */
public abstract class Type3FontBase extends AbstractEmbeddedFont{

	public Type3FontBase(String name, ProgramFactory pf, FontProgram fp, PdfReference reference, FontOptions options) {
		super(name, pf, fp, reference, options);
	}

	/**
	 * this will return a list of char codes that this font declares
	 * @return the declared char codes, or an empty set if the font program is not a Type 3 program
	 */
	public Set<Integer> getCharCodes(){
		// Only a Type3Program has a char map. For any other program an error is logged and an
		// empty immutable set is returned rather than throwing.
		if (program instanceof Type3Program) {
			Type3Program t3p = (Type3Program) program;
			return t3p.getCharMap().getCodes();
		}
		
		Logger.error(new RuntimeException("error, fontProgram is not the correct type"));
		return Collections.<Integer>emptySet();
		
	}
}
