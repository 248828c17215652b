/*
 * Mutable holder for a name, object number, generation and stream reference.
 */
package com.solvalio.eb.graphics;

import com.solvalio.pdf.objects.PdfReference;

public class ObjectRef {
	public String name;
	public int generation;
	public int number;
	public PdfReference stream;
}
