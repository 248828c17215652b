package com.solvalio.pdf.fields.widgets;

/**
 * The component that shows the widget of a form field on its page; with restricted field
 * selection only these are selected.
 */
public interface FormWidgetComponent extends WidgetComponent {
}
