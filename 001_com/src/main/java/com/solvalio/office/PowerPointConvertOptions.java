package com.solvalio.office;

/**
 * Options of the PowerPoint converter: the shared Office options.
 */
public class PowerPointConvertOptions extends OfficeConvertOptions {
}
