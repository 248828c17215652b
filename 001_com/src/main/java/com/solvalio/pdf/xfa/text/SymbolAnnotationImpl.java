package com.solvalio.pdf.xfa.text;

import com.solvalio.pdf.annotations.SymbolAnnotation;

/**
 * A symbol with the size it is drawn at, in points.
 */
public interface SymbolAnnotationImpl extends SymbolAnnotation {

	double getSymbolWidth();

	double getSymbolHeight();
}
