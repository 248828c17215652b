/*
 * A checked exception with no message or cause, carrying only its type.
 */
package com.solvalio.pdfStudio.util;

public class UtilityException extends Exception {
    public UtilityException() {
    }
}
