package com.solvalio.k.lists;

import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;

import java.util.List;

/**
 * An interface used to access the DOC content stream.
 */
public interface DocumentContent {
	/**
	 * Returns the paragraphs selected by the int range argument.
	 */
	public List<Paragraph> getParagraphs(int range);

	/**
	 * Gets the content range.
	 * 
	 * @return the content range
	 */
	public Range getRange();

	/**
	 * Looks up a picture by an offset into the stream.
	 */
	public Picture getPicture(int offset);
}
