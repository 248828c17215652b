package org.apache.poi;

/**
 * Raised for an OOXML document written against a schema the reader does not support.
 */
public class UnsupportedOOXMLSchemaException extends RuntimeException {
}
