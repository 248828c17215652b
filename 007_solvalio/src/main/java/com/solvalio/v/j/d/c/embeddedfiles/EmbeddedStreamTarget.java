package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.validation.model.ValidationContext;
import com.solvalio.validation.targets.Target;

/**
 * The target is an embedded file specification's stream object.
 */
public interface EmbeddedStreamTarget extends Target {

	/**
	 * Same accessors as EmbeddedFileTarget, so a stream target can forward each one to the file
	 * target it came from.
	 */
	public IEmbeddedFile getEmbeddedFile();

	public ValidationContext getContext();

	public PdfDictionary getFileSpec();

}
