package com.solvalio.pdfStudio.ui2;

import com.formdev.flatlaf.jideoss.ui.FlatJideSplitButtonUI;

/**
 * The look of {@link SplitButton}: the flat theme's split button, which paints the button and its
 * arrow part with the theme's colours whatever split-button UI the look and feel installs.
 */
public class SplitButtonUI extends FlatJideSplitButtonUI {
}
