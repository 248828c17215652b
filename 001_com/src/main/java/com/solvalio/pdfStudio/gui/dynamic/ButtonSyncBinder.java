/*
 * Keeps two NotifyingButtonGroup instances in step, so that choosing a button in one group selects
 * its linked partner in the other. Each group has its own listener. When a change event arrives,
 * its new value is looked up in forwardMap or reverseMap, which link fills, and the partner model
 * is selected. While one side is being updated, the other side's listener is switched off through
 * its active flag, so any event that this selection raises is not mirrored back.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdfStudio.ui2.NotifyingButtonGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.ButtonModel;

public class ButtonSyncBinder {
    private final HashMap<ButtonModel, ButtonModel> forwardMap = new HashMap<>();
    private final HashMap<ButtonModel, ButtonModel> reverseMap = new HashMap<>();
    private final NotifyingButtonGroup firstGroup;
    private final SyncListener firstListener = new SyncListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (active) {
                onFirstChange(evt);
            }
        }
    };
    private final SyncListener secondListener = new SyncListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (active) {
                onSecondChange(evt);
            }
        }
    };

    public ButtonSyncBinder(NotifyingButtonGroup group1, NotifyingButtonGroup group2) {
        firstGroup = group1;
        firstGroup.addPropertyChangeListener(firstListener);
        group2.addPropertyChangeListener(secondListener);
    }

    private void onFirstChange(PropertyChangeEvent evt) {
        secondListener.active = false;
        // A new value that was never linked, or null, finds nothing, and the second group is left
        // as it is.
        ButtonModel toButton = forwardMap.get(evt.getNewValue());
        if (toButton != null) {
            toButton.setSelected(true);
        }
        secondListener.active = true;
    }

    private void onSecondChange(PropertyChangeEvent evt) {
        firstListener.active = false;
        ButtonModel fromButton = reverseMap.get(evt.getNewValue());
        if (fromButton != null) {
            fromButton.setSelected(true);
        }
        firstListener.active = true;
    }

    public void link(ButtonModel button1, ButtonModel button2) {
        forwardMap.put(button1, button2);
        reverseMap.put(button2, button1);
    }

    private abstract class SyncListener implements PropertyChangeListener {
        boolean active = true;
    }
}
