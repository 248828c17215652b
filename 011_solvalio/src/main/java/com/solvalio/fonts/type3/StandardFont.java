/*
 * Wraps a font program as a plain font with a vertical-writing flag fixed at construction, and
 * forwards cap height, x-height, stem width and fixed-pitch queries to its program. deriveFont
 * builds a sibling with a new FontState carrying the same first char, widths and missing width, a
 * clone of the font resources and the same vertical flag. It then gives the sibling a program
 * derived at the new size and reuses this font's codec.
 */
package com.solvalio.fonts.type3;

import com.solvalio.fonts.type3.program.FontResources;
import com.solvalio.pdf.objects.PdfReference;

public class StandardFont extends AbstractFont{
	/*
	 * Member Variables
	 */
	private boolean verticalFlag;
	
	
	public StandardFont(String name, FontResources fp, PdfReference reference, FontState fontState, boolean vertical){
		super(name, fp, reference, fontState);
		verticalFlag = vertical;
	}
	
	/**
	 * allow the font program to produce a new font program with the new fontSize property
	 */
	@Override
	public Font2 deriveFont(float fontSize){		
		
		FontState newFontState = new FontState(this.firstChar, this.widths, this.missingWidth);

		FontResources fpClone = fontResources.clone();
		
		StandardFont sf = new StandardFont(getName(), fpClone, getReference(), newFontState, verticalFlag);
		
		// The sibling has to exist before its program is derived, because derive takes it as the
		// owner, so the program is set after construction.
		sf.setProgram(program.derive(sf, fpClone, fontSize));
		sf.setCodec(getCodec());
		
		return sf;
	}
	
	/********************************************************************************************************************************************
	 * composed methods
	 ********************************************************************************************************************************************/
	
	/**
	 * @return whether the font is written vertically
	 */
	@Override
	public boolean isVertical(){
		// Fixed at construction and carried over by deriveFont.
		return verticalFlag;
	}
	
	/********************************************************************************************************************************************
	 * delegate methods
	 ********************************************************************************************************************************************/
	public int getCapHeight(){
		return program.getCapHeight();
	}
	
	public int getXHeight(){
		return program.getXHeight();
	}
	
	public int getStemV(){
		return program.getStemV();
	}
	
	public boolean isFixedPitch(){
		return program.isFixedPitch();
	}
	
}
