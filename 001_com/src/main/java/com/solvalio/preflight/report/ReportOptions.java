package com.solvalio.preflight.report;

/**
 * How a preflight report is written. The report has one form, so there is nothing to choose yet.
 */
public class ReportOptions {
}
