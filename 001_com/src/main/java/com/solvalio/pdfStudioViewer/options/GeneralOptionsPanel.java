/*
 * Binds the general preference widgets of the options dialog to AppPreferences, PDFRenderHints and
 * Platform flags. The constructor rearranges the shared GeneralPreferencesPanel, hiding the
 * default page and paste images sections and rebuilding the other section. loadSettings fills and
 * selects each control and wires item listeners; saveSettings writes the values back and passes
 * several flags to the controller. itemStateChanged keeps the unit description and the tab tips
 * box in step with their controls, and Mac and Linux checks hide some controls.
 */
package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.StringTables;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.gui.conversion.GeneralPreferencesPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class GeneralOptionsPanel extends PreferencesPanelBase implements ItemListener {

	protected GeneralPreferencesPanel widgets;

	public GeneralOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);

		widgets = (GeneralPreferencesPanel) dlg.getGeneralPanel();

		// The controller's title is substituted into the lock open files help message pattern.
		widgets.getEmptyHelp().setHelpText(MessageFormat.format(LabelBundle.PropertyStrings.getString("HelpLockOpenFiles"), //$NON-NLS-1$
				controller.getTitle()));

		layoutComponents();
	}

	protected void layoutComponents() {
		widgets.getDefaultPagePanel().setVisible(false);
		widgets.getPasteImagesPanel().setVisible(false);

		// The other section is emptied and rebuilt: four checkboxes on one row, their help texts
		// in the same order on the next row, then the title bar box indented by 20.
		widgets.getOtherPanel().removeAll();
		widgets.getOtherPanel().add(widgets.getUseSystemDialogBox());
		widgets.getOtherPanel().add(widgets.getUseTempOnSaveBox());
		widgets.getOtherPanel().add(widgets.getLockOpenFilesBox());
		widgets.getOtherPanel().add(widgets.getAllowExesBox(), "wrap"); //$NON-NLS-1$

		widgets.getOtherPanel().add(widgets.getSystemDialogHelp());
		widgets.getOtherPanel().add(widgets.getTempOnSaveHelp());
		widgets.getOtherPanel().add(widgets.getEmptyHelp());
		widgets.getOtherPanel().add(widgets.getAllowExesHelp(), "wrap"); //$NON-NLS-1$
		
		widgets.getOtherPanel().add(widgets.getTitleBarBox(), "gapleft 20"); //$NON-NLS-1$
	}

	@Override
	public void loadSettings() {
		// The combo holds Locale objects; the renderer shows each by its display name, and the
		// current default locale is preselected.
		widgets.getLanguageCombo().setModel(
				new DefaultComboBoxModel<>(AppPreferences.getAvailableLocales().toArray()));

		widgets.getLanguageCombo().setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof Locale) {
					((DefaultListCellRenderer) c).setText(((Locale) value).getDisplayName());
				}
				return c;
			}
		});

		widgets.getLanguageCombo().setSelectedItem(Locale.getDefault());

		widgets.getUnitsCombo().setModel(new DefaultComboBoxModel<String>(StringTables.unitCodes));
		widgets.getUnitsCombo().setRenderer(new ListLabelRenderer(StringTables.unitCodes, StringTables.unitLabels));
		// The selection is cleared before the listener is added, and the stored unit is selected
		// after. The selection therefore changes, and itemStateChanged fills the unit description
		// once.
		widgets.getUnitsCombo().setSelectedItem(null);
		widgets.getUnitsCombo().addItemListener(this);
		widgets.getUnitsCombo().setSelectedItem(getPreferences().getUnitName());

		widgets.getTabTipsBox().setSelected(getPreferences().isTabTips());

		// The listener follows later changes; the explicit setEnabled below covers the case where
		// setSelected keeps the same value and fires no event.
		widgets.getEnableTabsBox().addItemListener(this);
		widgets.getEnableTabsBox().setSelected(getPreferences().isTabs());
		widgets.getTabTipsBox().setEnabled(widgets.getEnableTabsBox().isSelected());

		widgets.getDocumentLinksBox().setSelected(getPreferences().isSameWindow());
		widgets.getRestoreSessionBox().setSelected(getPreferences().isRestoreSession());

		widgets.getXodoDriveBox().setSelected(getPreferences().isXodoDriveEnabled());
		widgets.getGoogleDriveBox().setSelected(getPreferences().isGoogleDriveEnabled());
		widgets.getDropboxBox().setSelected(getPreferences().isDropboxEnabled());
		widgets.getOneDriveBox().setSelected(getPreferences().isOneDriveEnabled());
		
		widgets.getUseTempOnSaveBox().setSelected(getPreferences().isCreateTempOnSave());
		widgets.getLockOpenFilesBox().setSelected(getPreferences().isLockOpenFiles());
		// On Mac the temp-on-save box and the cloud section are hidden, while their stored values
		// are still loaded and saved.
		if (Platform.isMac()) {
			widgets.getUseTempOnSaveBox().setVisible(false);
			widgets.getCloudPanel().setVisible(false);
		}
		// On Linux the native dialog box and its help are hidden, and saveSettings skips that
		// preference.
		if (!Platform.isLinux()) {
			widgets.getUseSystemDialogBox().setSelected(getPreferences().isUseNativeDialogs());
		} else {
			widgets.getUseSystemDialogBox().setVisible(false);
			widgets.getSystemDialogHelp().setVisible(false);
		}

		widgets.getWelcomeScreenBox().setSelected(getPreferences().isAutoScroll());
		widgets.getSecurityWarningBox().setSelected(getPreferences().isShowSecuritySaveWarning());
		
		widgets.getTitleBarBox().setSelected(getPreferences().isModOnTitlebar());
		
		widgets.getLinksFromUrlsBox().setSelected(getPreferences().isCreateLinksFromUrls());
		
		widgets.getSignatureValidityBox().setSelected(PDFRenderHints.renderSignatureVerify());
		
		widgets.getAllowExesBox().setSelected(Platform.isExecutablesAllowed());
	}

	@Override
	public void saveSettings() {
		if (!loaded)
			return;

		// A null selection leaves the stored language and country as they were.
		Locale newLocale = (Locale) widgets.getLanguageCombo().getSelectedItem();
		if (newLocale != null) {
			getPreferences().setLanguage(newLocale.getLanguage());
			getPreferences().setCountry(newLocale.getCountry());
		}

		// The unit code is stored and also handed to the controller for open documents.
		String newUnit = ColorUtil.asString(widgets.getUnitsCombo().getSelectedItem());
		getPreferences().setUnitName(newUnit);
		getController().applyDocumentOption(newUnit);
		getPreferences().setTabTips(widgets.getTabTipsBox().isSelected());
		getPreferences().setTabs(widgets.getEnableTabsBox().isSelected());

		getPreferences().setSameWindow(widgets.getDocumentLinksBox().isSelected());
		getPreferences().setRestoreSession(widgets.getRestoreSessionBox().isSelected());
		getPreferences().setAutoScroll(widgets.getWelcomeScreenBox().isSelected());
		getPreferences().setShowSecuritySaveWarning(widgets.getSecurityWarningBox().isSelected());

		getPreferences().setXodoDriveEnabled(widgets.getXodoDriveBox().isSelected());
		getPreferences().setGoogleDriveEnabled(widgets.getGoogleDriveBox().isSelected());
		getPreferences().setDropboxEnabled(widgets.getDropboxBox().isSelected());
		getPreferences().setOneDriveEnabled(widgets.getOneDriveBox().isSelected());

		// The start view's cloud tiles are refreshed and the mini toolbar closed only for
		// non-portable runs and only when the shared widgets report a change.
		if (!Platform.isPortable() && widgets.isChanged()) {
			DocumentTabController s = controller.findSessionForWindow(dialog.getOwner());
			if (s != null) {
				s.refreshStartView();
				s.getSettingsStore().closeMiniToolbar();
			}
		}
		if (!Platform.isLinux()) {
			getPreferences().setUseNativeDialogs(widgets.getUseSystemDialogBox().isSelected());
		}

		// These flags go through the controller rather than straight into preferences.
		getController().applyFlagToAll(widgets.getUseTempOnSaveBox().isSelected());
		getPreferences().setLockOpenFiles(widgets.getLockOpenFilesBox().isSelected());
		getController().setDockingEnabled(widgets.getTitleBarBox().isSelected());
		getController().setFlagForAll(widgets.getLinksFromUrlsBox().isSelected());
		
		PDFRenderHints.setRenderSignatureVerification(widgets.getSignatureValidityBox().isSelected());
		Platform.setExecutablesAllowed(widgets.getAllowExesBox().isSelected());
	}

	/**
	 * Dispatches by event source, since the unit combo and the tabs box share this listener.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == widgets.getUnitsCombo()) {
			widgets.getUnitLabel().setText(
					StringTables.describeUnit(ColorUtil.asString(widgets.getUnitsCombo().getSelectedItem())));
		} else if (e.getSource() == widgets.getEnableTabsBox()) {
			widgets.getTabTipsBox().setEnabled(widgets.getEnableTabsBox().isSelected());
		}
	}

}
