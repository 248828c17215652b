package com.solvalio.pdfx.check;

/**
 * A stream filter known to the PDF/X checks by its name in a stream's Filter entry.
 */
public class StreamFilter
{
	private String filterName;

	public StreamFilter( String filterName )
	{
		this.filterName = filterName;
	}

	/**
	 * @return the filter name, as written in a stream's Filter entry.
	 */
	public String getFilterName()
	{
		return filterName;
	}
}
