package com.solvalio.pdf.fields.widgets;

import com.solvalio.pdf.fields.Selectable;

/**
 * The component that shows a widget annotation on its page.
 */
public interface WidgetComponent extends Selectable {
}
