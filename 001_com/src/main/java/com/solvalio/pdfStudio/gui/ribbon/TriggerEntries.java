package com.solvalio.pdfStudio.gui.ribbon;

/**
 * Keys and values of the client properties that tie a ribbon button to the other commands that
 * trigger it (see AbstractTriggerBand.OTHER_TRIGGERS).
 */
public enum TriggerEntries {
	OtherTriggers,
	FromSVG
}
