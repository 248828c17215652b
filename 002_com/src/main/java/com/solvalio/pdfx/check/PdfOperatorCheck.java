package com.solvalio.pdfx.check;

import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.pdfx.model.PreflightReport;

import java.util.HashSet;
import java.util.Stack;

/**
 * Flags any content operator that is not in the set below. Matching is case sensitive, so "S" and
 * "s" are separate entries.
 */
public class PdfOperatorCheck implements OperatorCheck
{
	private static final String operatorMessage = "Operators not defined in PDF 1.3"; //$NON-NLS-1$
	/**
	 * Filled once by the static initializer and only read afterwards.
	 */
	private static final HashSet pdf13Operators = new HashSet();
	static
	{
		/* Color operators */
		pdf13Operators.add( "cs" ); //$NON-NLS-1$
		pdf13Operators.add( "CS" ); //$NON-NLS-1$
		pdf13Operators.add( "sc" ); //$NON-NLS-1$
		pdf13Operators.add( "scn" ); //$NON-NLS-1$
		pdf13Operators.add( "SC" ); //$NON-NLS-1$
		pdf13Operators.add( "SCN" ); //$NON-NLS-1$
		pdf13Operators.add( "g" ); //$NON-NLS-1$
		pdf13Operators.add( "G" ); //$NON-NLS-1$
		pdf13Operators.add( "rg" ); //$NON-NLS-1$
		pdf13Operators.add( "RG" ); //$NON-NLS-1$
		pdf13Operators.add( "k" ); //$NON-NLS-1$
		pdf13Operators.add( "K" ); //$NON-NLS-1$

		/* Path construction, painting and clipping */
		pdf13Operators.add( "S" ); //$NON-NLS-1$
		pdf13Operators.add( "s" ); //$NON-NLS-1$
		pdf13Operators.add( "F" ); //$NON-NLS-1$
		pdf13Operators.add( "f" ); //$NON-NLS-1$
		pdf13Operators.add( "f*" ); //$NON-NLS-1$
		pdf13Operators.add( "B*" ); //$NON-NLS-1$
		pdf13Operators.add( "b*" ); //$NON-NLS-1$
		pdf13Operators.add( "B" ); //$NON-NLS-1$
		pdf13Operators.add( "b" ); //$NON-NLS-1$
		pdf13Operators.add( "n" ); //$NON-NLS-1$
		pdf13Operators.add( "m" ); //$NON-NLS-1$
		pdf13Operators.add( "l" ); //$NON-NLS-1$
		pdf13Operators.add( "c" ); //$NON-NLS-1$
		pdf13Operators.add( "v" ); //$NON-NLS-1$
		pdf13Operators.add( "y" ); //$NON-NLS-1$
		pdf13Operators.add( "re" ); //$NON-NLS-1$
		pdf13Operators.add( "h" ); //$NON-NLS-1$
		pdf13Operators.add( "W" ); //$NON-NLS-1$
		pdf13Operators.add( "W*" ); //$NON-NLS-1$

		/* Graphics State Operators */
		pdf13Operators.add( "Q" ); //$NON-NLS-1$
		pdf13Operators.add( "q" ); //$NON-NLS-1$
		pdf13Operators.add( "cm" ); //$NON-NLS-1$
		pdf13Operators.add( "w" ); //$NON-NLS-1$
		pdf13Operators.add( "J" ); //$NON-NLS-1$
		pdf13Operators.add( "j" ); //$NON-NLS-1$
		pdf13Operators.add( "M" ); //$NON-NLS-1$
		pdf13Operators.add( "d" ); //$NON-NLS-1$
		pdf13Operators.add( "ri" ); //$NON-NLS-1$
		pdf13Operators.add( "i" ); //$NON-NLS-1$
		pdf13Operators.add( "gs" ); //$NON-NLS-1$

		/* Type 3 Font operators */
		pdf13Operators.add( "d0" ); //$NON-NLS-1$
		pdf13Operators.add( "d1" ); //$NON-NLS-1$
		
		/* Compatibility and shading operators */
		pdf13Operators.add( "BX" ); //$NON-NLS-1$
		pdf13Operators.add( "EX" ); //$NON-NLS-1$
		pdf13Operators.add( "sh" ); //$NON-NLS-1$

		/* Text Object Operators */
		pdf13Operators.add( "BT" ); //$NON-NLS-1$
		pdf13Operators.add( "ET" ); //$NON-NLS-1$

		/* Text state, positioning and showing operators, XObject operator */
		pdf13Operators.add( "Td" ); //$NON-NLS-1$
		pdf13Operators.add( "TD" ); //$NON-NLS-1$
		pdf13Operators.add( "Tm" ); //$NON-NLS-1$
		pdf13Operators.add( "T*" ); //$NON-NLS-1$
		pdf13Operators.add( "Tc" ); //$NON-NLS-1$
		pdf13Operators.add( "Tw" ); //$NON-NLS-1$
		pdf13Operators.add( "Tz" ); //$NON-NLS-1$
		pdf13Operators.add( "TL" ); //$NON-NLS-1$
		pdf13Operators.add( "Tf" ); //$NON-NLS-1$
		pdf13Operators.add( "Tr" ); //$NON-NLS-1$
		pdf13Operators.add( "Ts" ); //$NON-NLS-1$
		pdf13Operators.add( "Tj" ); //$NON-NLS-1$
		// The single and double quote text operators are stored as one-character strings.
		pdf13Operators.add( "'" ); //$NON-NLS-1$
		pdf13Operators.add( "\"" ); //$NON-NLS-1$
		pdf13Operators.add( "TJ" ); //$NON-NLS-1$
		pdf13Operators.add( "Do" ); //$NON-NLS-1$

		/* Marked Content operator */
		pdf13Operators.add( "BMC" ); //$NON-NLS-1$
		pdf13Operators.add( "BDC" ); //$NON-NLS-1$
		pdf13Operators.add( "EMC" ); //$NON-NLS-1$
		pdf13Operators.add( "DP" ); //$NON-NLS-1$
		pdf13Operators.add( "MP" ); //$NON-NLS-1$

		/* Inline image operator */
		pdf13Operators.add( "BI" ); //$NON-NLS-1$
		pdf13Operators.add( "EI" ); //$NON-NLS-1$
		pdf13Operators.add( "ID" ); //$NON-NLS-1$

		/* End of File marker */
		pdf13Operators.add( "%%EOF" ); //$NON-NLS-1$
	}

	public String getDescription()
	{
		return "PDF/X does not allow any operators that are not defined in the PDF 1.3 specification."; //$NON-NLS-1$
	}

	/**
	 * Only the operator name decides; the operands and graphics state are not used. Every unknown
	 * occurrence adds its own violation.
	 */
	public void checkOperator( String operator, Stack operands, PreflightReport report, int pageNumber,
			GraphicsState graphicsState )
	{
		if( !pdf13Operators.contains( operator ) )
			report.addViolation( operatorMessage, "Operator " + operator + " is not PDF 1.3 compliant", pageNumber ); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
