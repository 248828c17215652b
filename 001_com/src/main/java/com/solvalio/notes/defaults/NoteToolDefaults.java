package com.solvalio.notes.defaults;

/**
 * The defaults of the Note tool: the same stored style as NoteDefaults.
 */
public class NoteToolDefaults extends NoteDefaults {
}
