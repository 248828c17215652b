package com.solvalio.pdf.xfa.text;

import com.solvalio.pdf.annotations.AreaMarkAnnotation;

/**
 * An area mark that tells whether it is filled.
 */
public interface AreaMarkAnnotationImpl extends AreaMarkAnnotation {

	boolean isFilledMark();
}
