/*
 * An empty class that only declares itself a CheckItem.
 */
package com.solvalio.pdfa.fonts;

import com.solvalio.validation.model.CheckItem;

public class BaseFontCheck implements CheckItem {
}
