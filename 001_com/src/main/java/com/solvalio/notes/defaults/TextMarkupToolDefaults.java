package com.solvalio.notes.defaults;

/**
 * The defaults of the TextMarkup tool: the same stored style as TextMarkupDefaults.
 */
public class TextMarkupToolDefaults extends TextMarkupDefaults {
}
