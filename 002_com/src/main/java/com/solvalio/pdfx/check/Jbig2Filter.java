/*
 * Specializes StreamFilter with the filter name JBIG2Decode.
 */
package com.solvalio.pdfx.check;

public class Jbig2Filter extends StreamFilter
{
	public Jbig2Filter()
	{
		super( "JBIG2Decode" ); //$NON-NLS-1$
	}
}
