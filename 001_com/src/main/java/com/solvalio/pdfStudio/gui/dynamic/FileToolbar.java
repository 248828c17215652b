/*
 * Builds a one-row toolbar panel with an Open split-menu button at the left edge and a new-toolbar
 * toggle inside a right-aligned panel at the right edge. The viewer is registered as the action
 * listener of the Open button's main part, so clicks reach it as action command "Open".
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.mb.icons.FolderIcon;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.NewToolbarToggle;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FileToolbar extends JPanel {

    protected final DocumentTabController viewer;

    /**
     * Theme colours are read once, when the class loads, with a fallback for a missing key; later
     * theme changes do not reach these fields.
     */
    static final Color primaryBackground = ThemeSettings.getColor("Apryse.primaryBackground", Color.white);
    static final Color secondaryBackground = ThemeSettings.getColor("Apryse.secondaryBackground", Color.gray);
    static final Color primaryFont = ThemeSettings.getColor("Apryse.primaryFont", Color.gray);
    static final Color accentColor = ThemeSettings.getColor("accentColor", Color.gray);

    private final IndexListener actions;

    private DynamicMenu openButton;

    public FileToolbar(DocumentTabController viewer, IndexListener actions) {
        this.viewer = viewer;
        this.actions = actions;

        buildLayout();
    }

    private void buildLayout() {
        // Zero insets and two columns separated by push, so the parts docked west and east stay at
        // opposite ends as the panel widens.
        setLayout(new MigLayout("insets 0 0 0 0, fillx", "[left]push[right]"));
        setBackground(primaryBackground);

        this.add(getOpenButton(), "gap left 17, dock west");

        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        rightPanel.setOpaque(false);

        NewToolbarToggle toolbarToggle = new NewToolbarToggle();
        // The toggle starts selected without reading the stored new-toolbar option.
        toolbarToggle.setSelected(true);
        // Every click registers another selection listener with the settings store. onSelected
        // flips the new-toolbar setting and refreshes all views. onDeselected calls
        // toggleSilently on the toggle.
        toolbarToggle.addActionListener(e -> {
            viewer.getSettingsStore().registerSelectionListener(viewer, new NewToolbarToggle.SelectionListener() {
                @Override
                public void onSelected() {
                    viewer.getDocumentOptions().setNewToolbar(!viewer.getDocumentOptions().isNewToolbar());
                    viewer.getSettingsStore().refreshViews(null);
                }

                @Override
                public void onDeselected() {
                    toolbarToggle.toggleSilently();
                }
            });
        });

        rightPanel.add(toolbarToggle);
        add(rightPanel, "dock east");
    }

    public DynamicMenu getOpenButton() {
        // Created on the first call and reused afterwards, so buildLayout and any later caller get
        // the same instance. Its localized "Open" text serves as both component name and tooltip.
        if (this.openButton == null) {
            openButton = new DynamicMenu("", new FolderIcon(18));
            openButton.setBackground(primaryBackground);
            openButton.setName(Localizer.bundle.getString("Open"));
            openButton.setToolTipText(Localizer.bundle.getString("Open"));
            openButton.getMainButton().setActionCommand("Open");
            openButton.getMainButton().addActionListener(viewer);
        }
        return openButton;
    }
}
