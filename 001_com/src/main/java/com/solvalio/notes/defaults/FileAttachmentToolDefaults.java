package com.solvalio.notes.defaults;

/**
 * The defaults of the FileAttachment tool: the same stored style as FileAttachmentDefaults.
 */
public class FileAttachmentToolDefaults extends FileAttachmentDefaults {
}
