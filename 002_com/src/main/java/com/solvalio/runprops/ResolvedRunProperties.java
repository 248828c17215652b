/*
 * One type that is both a NamedStyle and a set of run properties.
 */
package com.solvalio.runprops;

import com.solvalio.h.style.NamedStyle;

public interface ResolvedRunProperties extends NamedStyle, RunProperties {

}
