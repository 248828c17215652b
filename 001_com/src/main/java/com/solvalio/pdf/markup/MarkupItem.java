package com.solvalio.pdf.markup;

import com.solvalio.pdf.fields.Selectable;

/**
 * A markup of a page (a highlight or another comment) as the viewer's selection holds it.
 */
public interface MarkupItem extends Selectable {
}
