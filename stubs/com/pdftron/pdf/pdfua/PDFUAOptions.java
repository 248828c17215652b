/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves: PDF/UA options, which the code
 * creates with their defaults.
 */
package com.pdftron.pdf.pdfua;

public class PDFUAOptions {
}
