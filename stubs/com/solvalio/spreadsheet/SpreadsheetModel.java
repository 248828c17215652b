/*
 * Stand-in for the spreadsheet reader and layout of the Excel converter, which the tree does not
 * hold and no registry serves. No workbook can be read: parsing fails with the reader's own
 * DocumentParseException, which the converter reports as a failed conversion.
 */
package com.solvalio.spreadsheet;

public class SpreadsheetModel {
}
