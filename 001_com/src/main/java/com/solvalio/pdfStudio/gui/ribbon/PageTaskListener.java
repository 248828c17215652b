/*
 * Contract for a page task that can be switched on or off and bound to a toggle group.
 */
package com.solvalio.pdfStudio.gui.ribbon;

public interface PageTaskListener {
    void setActive(boolean active);
    boolean isActive();
    void setTaskModel(ToggleGroup toggleGroup);
}
