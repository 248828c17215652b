package com.solvalio.pdf.document;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The viewer's strings of {@link Localizer}, as used by the permission and preflight checks.
 */
public class MessageBundle {

	public static final Localizer messages = Localizer.bundle;
}
