/*
 * Contract for checks that receive one operator name with its operand stack, page number and
 * graphics state, and report findings to the report.
 */
package com.solvalio.pdfx.check;

import com.solvalio.graphics.content.GraphicsState;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfx.model.PreflightReport;

import java.util.Stack;

public interface OperatorCheck extends PdfxCheck
{
	public abstract void checkOperator( String operator, Stack operands, PreflightReport report, int pageNumber,
			GraphicsState graphicsState ) throws PDFException;
}
