package com.solvalio.pdf.text;

import com.solvalio.pdf.layout.GlyphLayout;

/**
 * The layout a text font measures for a run of character codes.
 */
public interface MeasuredText extends GlyphLayout {
}
