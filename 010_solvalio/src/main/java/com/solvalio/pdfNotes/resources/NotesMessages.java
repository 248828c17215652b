package com.solvalio.pdfNotes.resources;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;

/**
 * The editing tools' strings of {@link Messages}.
 */
public class NotesMessages {

	public static final Localizer bundle = Messages.bundle;

	public static String getString(String key) {
		return Messages.bundle.getString(key);
	}
}
