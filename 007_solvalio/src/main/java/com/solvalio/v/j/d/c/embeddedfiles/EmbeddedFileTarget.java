/*
 * Target for one file spec carrying an EF entry, giving its dictionary, its embedded file and the
 * element context it came from.
 */
package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.validation.model.ValidationContext;
import com.solvalio.validation.targets.Target;

public interface EmbeddedFileTarget extends Target {

	public IEmbeddedFile getEmbeddedFile();

	public ValidationContext getContext();

	public PdfDictionary getFileSpec();

}
