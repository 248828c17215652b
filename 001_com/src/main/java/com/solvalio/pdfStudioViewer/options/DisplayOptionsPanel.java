/*
 * Binds the display preference widgets of the options dialog to stored preferences,
 * QualitySettings and PDFRenderHints, and pushes changes to the viewer controller. loadSettings
 * fills combos, boxes and spinners from storage. It also wires the listeners that keep the font
 * sample, accent colors and resolution spinner in step. saveSettings writes the widget state back
 * and triggers repaints, resolution updates or resource release only where a value changed. The
 * quality, touch, binding and page name controls live in a ViewOptionsPanel added to the shared
 * DisplaySettingsPanel; the preview dialog is created lazily and shared by the Preview button, the
 * scale listener and the close and hide handlers.
 */
package com.solvalio.pdfStudioViewer.options;

import com.install4j.api.UiUtil;
import com.solvalio.graphics.QualitySettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.gui.LookAndFeelVariants;
import com.solvalio.pdfStudio.gui.PageNumbers;
import com.solvalio.pdfStudio.gui.conversion.DisplaySettingsPanel;
import com.solvalio.pdfStudio.gui.conversion.PreferencesPanelBase;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as listener for its own widgets: item events come only from the theme combo, and action
 * events come from the three buttons tagged with the command constants below.
 */
public class DisplayOptionsPanel extends PreferencesPanelBase implements ItemListener, ActionListener {

	public static final String LAF_NIMBUS = "Nimbus"; //$NON-NLS-1$

	public static final String LAF_METAL = "Metal"; //$NON-NLS-1$

	/**
	 * actionPerformed compares commands by reference, which matches because the constructor gives
	 * the buttons these same constant instances.
	 */
	private static final String RESTORE_RESOLUTION_CMD = "RestoreCustomResolution"; //$NON-NLS-1$
	private static final String PREVIEW_CMD = "Preview"; //$NON-NLS-1$
	private static final String RESET_CMD = "Reset"; //$NON-NLS-1$

	private DisplaySettingsPanel widgets;

	/**
	 * Null until the Preview button is first pressed; after that the same dialog is reused for the
	 * life of the panel.
	 */
	private DisplaySettingsPanel.PreviewDialog previewWindow;

	private ViewOptionsPanel viewOptions;

	public DisplayOptionsPanel(PreferencesDialog2 dlg, ViewerController controller) {
		super(dlg, controller);

		// The dialog owns the widget panel; this class only fills and reads it, and adds the extra
		// view options row below its existing content.
		widgets = (DisplaySettingsPanel) dlg.getDisplayPanel();
		viewOptions = new ViewOptionsPanel(widgets.getLayoutPanel());
		widgets.add(viewOptions, "growx, wrap"); //$NON-NLS-1$

		// Each button gets a distinct command so that the single actionPerformed can tell them
		// apart.
		widgets.getResetResolutionButton().setActionCommand(
				DisplayOptionsPanel.RESTORE_RESOLUTION_CMD);
		widgets.getResetResolutionButton().addActionListener(this);
		widgets.getPreviewButton().setActionCommand(PREVIEW_CMD);
		widgets.getPreviewButton().addActionListener(this);
		widgets.getResetFontButton().setActionCommand(RESET_CMD);
		widgets.getResetFontButton().addActionListener(this);
		// Closing the options dialog disposes the preview window; hiding the panel in panelHidden only
		// makes it invisible.
		dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				if (previewWindow != null) {
					previewWindow.dispose();
				}
			}

		});
	}

	@Override
	public void loadSettings() {
		loadGraphicsSettings();
		loadHighQualityFlag();
		loadThemeSettings();
		loadRenderingOptions();
		loadReadingDirection();
		loadPageNameSettings();
		loadResolutionMode();

		// Resizes the sample label so it previews the combined app and font scale: the color
		// label's size is divided by the two platform values, then multiplied by both spinner
		// percentages. With app scale 150 and font scale 120 that factor is 1.5 × 1.2 = 1.8. The
		// icon scales with the font percentage only: 32 × 120 / 100 = 38.4, truncated to 38.
		ChangeListener cl = new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				widgets.getUpdatedFontSizeLabel()
						.setFont(
								widgets.getUpdatedFontSizeLabel()
										.getFont()
										.deriveFont(
												(float) ((widgets.getColorLabel()
														.getFont().getSize2D()
														/ Platform
																.getJavaVersion()
														/ Platform
																.getScaleFactor()
														* ((Integer) widgets
																.getAppScaleSpinner().getValue())
														/ 100.0 * ((Integer) widgets
														.getFontScaleSpinner().getValue()) / 100.0))));

				((BaseIcon) widgets.getUpdatedFontSizeLabel()
						.getIcon())
						.withSize(((int) (32 * ((Integer) widgets.getFontScaleSpinner()
								.getValue()) / 100.0)));

				// Repacks an open preview so that it fits the resized sample.
				if (previewWindow != null)
					previewWindow.pack();
			}
		};

		// The listener is attached before the stored values are set. Setting them then runs it
		// once and sizes the sample, provided they differ from the spinners' current values.
		widgets.getAppScaleSpinner().addChangeListener(cl);
		widgets.getFontScaleSpinner().addChangeListener(cl);

		// Multipliers are stored as fractions and shown as whole percentages, so 1.25 becomes 125.
		widgets.getAppScaleSpinner().setValue(
				(int) (100.0 * getPreferences().getScalingMultiplier()));
		widgets.getFontScaleSpinner().setValue(
				(int) (100.0 * getPreferences().getFontMultiplier()));

		// The model holds the untranslated keys, which are what getColorScheme and setColorScheme
		// use; the renderer maps them by position to localized text.
		Vector<String> choices = new Vector<String>(Arrays.asList(new String[] { "Monochrome", "Color" })); //$NON-NLS-1$ //$NON-NLS-2$
		widgets.getIconColorCombo().setModel(new DefaultComboBoxModel<String>(
				choices));
		widgets.getIconColorCombo().setRenderer(
				new ListLabelRenderer(choices, new Vector<String>(
						Arrays.asList(new String[] {
								Localizer.AnnotationStrings.getString("Monochrome"), Localizer.AnnotationStrings.getString("Color") })))); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

		widgets.getIconColorCombo().setSelectedItem(getPreferences().getColorScheme());

		widgets.getEnhanceThinLines().setSelected(PDFRenderHints.isEnhanceThinLines());

		// A "solvalio.display.scale" system property, when not blank, takes precedence over the
		// field's current text.
		if (!ColorUtil.isBlank(System.getProperty("solvalio.display.scale"))){ //$NON-NLS-1$
			widgets.getDisplayScaleField().setText(System.getProperty("solvalio.display.scale")); //$NON-NLS-1$
		}
		
		// Display scale entry is offered only on platforms other than Windows and Linux.
		if (Platform.isWindows() || Platform.isLinux())
			widgets.getDisplayScalePanel().setVisible(false);
	}

	@Override
	public void saveSettings() {
		// Nothing is written unless the inherited loaded flag is set, so widgets that were never
		// filled cannot overwrite stored values.
		if (!loaded)
			return;

		QualitySettings.setTextQuality(PageNumbers.toTextQuality(getViewOptionsPanel()
				.getTextQualityCombo().getSelectedItem()));
		QualitySettings.setImageQuality(PageNumbers.toImageQuality(getViewOptionsPanel()
				.getImageQualityCombo()
				.getSelectedItem()));
		QualitySettings.setLineQuality(PageNumbers.toLineQuality(getViewOptionsPanel()
				.getLineQualityCombo()
				.getSelectedItem()));
		QualitySettings.setTextQualityEnabled(getViewOptionsPanel()
				.getTextQualityBox().isSelected());
		QualitySettings.setImageQualityEnabled(getViewOptionsPanel()
				.getImageQualityBox().isSelected());
		QualitySettings.setLineQualityEnabled(getViewOptionsPanel()
				.getLineQualityBox().isSelected());
		getPreferences().setFingerMode(
				getViewOptionsPanel()
						.getFingerModeBox().isSelected());

		// Stored colors and the controller's selection are touched only when the checkbox differs
		// from the stored value.
		if (getPreferences().isInvertColors() != widgets.getInvertByDefault().isSelected()) {
			getPreferences().setInvertColors(
					widgets.getInvertByDefault()
							.isSelected());

			getController().setAllSelected(
					widgets.getInvertByDefault()
							.isSelected());
		}

		getPreferences().setLookFeel(ColorUtil.asString(widgets.getThemeCombo()
				.getSelectedItem()));
		// The first accent entry stands for no custom accent and is stored as null; any other
		// entry is stored as its hex string.
		getPreferences().setAppHighlight(widgets.getAccentColorCombo().getSelectedIndex() == 0 ? null
				: ColorUtil.toHex((Color) widgets.getAccentColorCombo().getSelectedItem()));
		getPreferences().setStampName(ColorUtil.asString(widgets.getLafVariantCombo().getSelectedItem()));
		getPreferences().setBackgroundColor(widgets.getBackgroundChooser().getColor());
		// changed records whether the resolution option or the custom value moved, so
		// applyScreenResolution runs at most once. Example: stored option system, custom selected,
		// spinner 120 and stored resolution 96 make the option custom and the resolution 120, and
		// the controller applies this once. Selecting system when it is already system changes
		// nothing, and the custom spinner value is then ignored.
		boolean changed = false;
		if (widgets.getSystemResolutionButton().isSelected()
				&& !ColorUtil.isEqual("system", //$NON-NLS-1$
						getPreferences().getScreenResolutionOption())) {
			changed = true;
			getPreferences().setScreenResolutionOption("system"); //$NON-NLS-1$
		} else if (widgets.getCustomResolutionButton().isSelected()) {
			if (!ColorUtil.isEqual("custom", getPreferences().getScreenResolutionOption())) { //$NON-NLS-1$
				changed = true;
				getPreferences().setScreenResolutionOption("custom"); //$NON-NLS-1$
			}
			if (getPreferences().getScreenResolution2() != ColorUtil.toInt(widgets.getCustomResolutionSpinner().getValue()) ) {
				changed = true;
				getPreferences().setScreenResolution(ColorUtil.toInt(widgets.getCustomResolutionSpinner().getValue()));
			}
		}
		if (changed) {
			getController().applyScreenResolution();
		}		
		getPreferences().setBinding(
				getViewOptionsPanel()
						.getBindingCombo().getSelectedItem().toString());
		getPreferences().setBindingOverride(
				getViewOptionsPanel()
						.getBindingOverrideBox().isSelected());
		// The page name combo holds fixed untranslated keys; only "Document Title" turns the title
		// override on.
		getPreferences()
				.setOverrideTitle(
						"Document Title".equals(getViewOptionsPanel().getPageNameCombo().getSelectedItem())); //$NON-NLS-1$

		getPreferences()
				.setTitleBar(
						getViewOptionsPanel().getTitleBarBox().isSelected());

		getController().refreshSettings();
		getController().applyStoredDocSettings();

		getPreferences().setScalingMultiplier(
				((Integer) widgets.getAppScaleSpinner().getValue())
						/ 100.0);
		getPreferences().setFontMultiplier(
				((Integer) widgets.getFontScaleSpinner().getValue())
						/ 100.0);

		// The scheme is compared before it is overwritten below, so icons are recolored only on an
		// actual change.
		if (!ColorUtil.isEqual(getPreferences().getColorScheme(), widgets.getIconColorCombo()
				.getSelectedItem().toString())) {
			BaseIcon.applyColorScheme(BaseIcon.iconColor, widgets.getIconColorCombo()
					.getSelectedItem().toString());
		}

		getPreferences().setColorScheme(widgets.getIconColorCombo().getSelectedItem().toString());
		
		// Turning the thin-line hint on or off bumps the shared render revision, then repaints and
		// invalidates every page, so pages rendered under the old hint are not reused.
		if (PDFRenderHints.isEnhanceThinLines() != widgets.getEnhanceThinLines().isSelected()){
			PDFRenderHints.setEnhanceThinLines(widgets.getEnhanceThinLines().isSelected());
			
			UsageStats.renderRevision ++;
			
			controller.repaintAllPages();
			controller.invalidateRendering();
		}
		
		// The field text is stored in preferences and mirrored into the system property that
		// loadSettings reads. A blank value clears the property, and any change releases
		// controller resources.
		String displayScale = widgets.getDisplayScaleField().getText();
		if (!ColorUtil.isEqual(displayScale, getPreferences().getDisplayScale())) {
			getPreferences().setDisplayScale(displayScale);
			
			if (ColorUtil.isBlank(displayScale)) {
				System.clearProperty("solvalio.display.scale"); //$NON-NLS-1$
			} else {
				System.setProperty("solvalio.display.scale", displayScale); //$NON-NLS-1$
			}
			
			getController().releaseResources();
		}
	}

	/**
	 * Each quality row gets its label model first and then the label for the current
	 * QualitySettings value, so the selection refers to an item already in the model.
	 */
	private void loadGraphicsSettings() {
		getViewOptionsPanel()
				.getTextQualityCombo().setModel(
						new DefaultComboBoxModel<String>(PageNumbers
								.textQualityLabels()));
		getViewOptionsPanel()
				.getTextQualityCombo().setSelectedItem(
						PageNumbers.textQualityLabel(QualitySettings
								.getTextQuality()));
		getViewOptionsPanel().getTextQualityBox()
				.setSelected(QualitySettings.isTextQualityEnabled());

		getViewOptionsPanel()
				.getImageQualityCombo().setModel(
						new DefaultComboBoxModel<String>(PageNumbers
								.imageQualityLabels()));
		getViewOptionsPanel()
				.getImageQualityCombo().setSelectedItem(
						PageNumbers.imageQualityLabel(QualitySettings
								.getImageQuality()));
		getViewOptionsPanel().getImageQualityBox()
				.setSelected(QualitySettings.isImageQualityEnabled());

		getViewOptionsPanel()
				.getLineQualityCombo().setModel(
						new DefaultComboBoxModel<String>(PageNumbers
								.lineQualityLabels()));
		getViewOptionsPanel()
				.getLineQualityCombo().setSelectedItem(
						PageNumbers.lineQualityLabel(QualitySettings
								.getLineQuality()));
		getViewOptionsPanel().getLineQualityBox()
				.setSelected(QualitySettings.isLineQualityEnabled());

		getViewOptionsPanel()
				.getFingerModeBox().setSelected(getPreferences().isFingerMode());
	}

	/**
	 * Loads the invert-by-default checkbox from the stored invert colors flag.
	 */
	private void loadHighQualityFlag() {
		widgets.getInvertByDefault().setSelected(getPreferences().isInvertColors());
	}

	/**
	 * Binding combo items are the codes stored in preferences; the renderer shows the left and
	 * right edge labels for them by position.
	 */
	private void loadReadingDirection() {
		Vector<String> altBindings = new Vector<String>(2);
		altBindings.add("L2R"); //$NON-NLS-1$
		altBindings.add("R2L"); //$NON-NLS-1$

		Vector<String> bindingDescs = new Vector<String>(2);
		bindingDescs.add(LabelBundle.PropertyStrings.getString("LeftEdge")); //$NON-NLS-1$
		bindingDescs.add(LabelBundle.PropertyStrings.getString("RightEdge")); //$NON-NLS-1$

		getViewOptionsPanel()
				.getBindingCombo().setModel(
						new DefaultComboBoxModel<String>(altBindings));
		getViewOptionsPanel()
				.getBindingCombo().setRenderer(
						new ListLabelRenderer(altBindings, bindingDescs));
		getViewOptionsPanel()
				.getBindingCombo().setSelectedItem(getPreferences().getBinding());
		getViewOptionsPanel()
				.getBindingOverrideBox().setSelected(getPreferences().isBindingOverride());
	}

	private void loadPageNameSettings() {

		String[] options = new String[] { "File Name", "Document Title" }; //$NON-NLS-1$ //$NON-NLS-2$

		getViewOptionsPanel()
				.getPageNameCombo().setModel(new DefaultComboBoxModel<String>(options));

		getViewOptionsPanel()
				.getPageNameCombo().setSelectedItem(
						getPreferences().isOverrideTitle() ? "Document Title" : "File Name"); //$NON-NLS-1$ //$NON-NLS-2$

		getViewOptionsPanel()
				.getTitleBarBox().setSelected(getPreferences().isTitleBar());
	}

	/**
	 * Initializes theme combo box with locale-specific item values and settings
	 */
	private void loadThemeSettings() {
		// The theme item listener is added only after the stored look and feel, accent and variant
		// are selected, so those initial selections do not run itemStateChanged.
		Vector<String> themes = new Vector<String>(3);
		addThemeItems(themes);

		widgets.getThemeCombo()
				.setModel(new DefaultComboBoxModel<String>(themes));

		widgets.getThemeCombo()
				.setSelectedItem(getPreferences().getLookFeel());
		// A stored highlight that cannot be parsed falls back to the combo's first entry, the
		// no-custom-accent choice.
		widgets.getAccentColorCombo().setSelectedItem(ColorUtil.parseColor(getPreferences().getAppHighlight(), (Color)widgets.getAccentColorCombo().getItemAt(0)));
		widgets.getLafVariantCombo().setSelectedItem(LookAndFeelVariants.labelFor(getPreferences().getStampName()));
		widgets.getThemeCombo().addItemListener(this);

		updateLookAndFeelVisibility();
	}

	/**
	 * Auto is offered only on Windows and Linux; Light and Dark always follow it.
	 */
	private void addThemeItems(Vector<String> themes) {
		if (Platform.isWindows() || Platform.isLinux())
			themes.add("Auto"); //$NON-NLS-1$

		themes.add("Light"); //$NON-NLS-1$
		themes.add("Dark"); //$NON-NLS-1$
	}

	private void loadRenderingOptions() {
		widgets.getBackgroundChooser().setColor(getPreferences().getBackgroundColor());
	}

	private void loadResolutionMode() {
		// Grouping the two buttons makes system and custom resolution exclusive.
		ButtonGroup bg = new ButtonGroup();

		bg.add(widgets.getSystemResolutionButton());
		bg.add(widgets.getCustomResolutionButton());

		widgets.getCustomResolutionSpinner()
				.setValue(getPreferences().getScreenResolution2());

		// The spinner is editable only while custom is selected. The listener is added before the
		// stored option is selected, so selecting custom enables the spinner. An option other than
		// system or custom leaves neither button selected.
		widgets.getCustomResolutionButton().addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				widgets.getCustomResolutionSpinner()
						.setEnabled(
								widgets.getCustomResolutionButton()
										.isSelected());
			}
		});

		if (ColorUtil.isEqual(getPreferences().getScreenResolutionOption(), "system")) { //$NON-NLS-1$
			widgets.getSystemResolutionButton().setSelected(true);
		} else if (ColorUtil.isEqual(getPreferences().getScreenResolutionOption(), "custom")) { //$NON-NLS-1$
			widgets.getCustomResolutionButton().setSelected(true);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Deselection events are ignored, so each theme switch is handled once, for the newly
		// selected item.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			updateLookAndFeelVisibility();
			// The reference comparison matches because the combo items are the literals added in
			// addThemeItems; Auto counts as dark when the desktop is dark.
			boolean darkIconSet = widgets.getThemeCombo().getSelectedItem() == "Dark" ||  //$NON-NLS-1$
					(widgets.getThemeCombo().getSelectedItem() == "Auto" && UiUtil.isDarkDesktop()); //$NON-NLS-1$
			// The accent list is swapped for the dark or light set. If that set differs from the
			// stored icon colorset, the first accent is chosen, because the stored highlight
			// belongs to the other set; otherwise the stored highlight is restored. Example: with
			// stored colorset Dark and a user choice of Light, false XOR true is true, so the
			// first light accent is selected.
			widgets.getAccentColorCombo().setModel(new DefaultComboBoxModel<Color>(darkIconSet?DisplaySettingsPanel.darkThemeAccents:DisplaySettingsPanel.lightThemeAccents));
			widgets.getAccentColorCombo().setSelectedItem(darkIconSet ^ "Dark".equals(getPreferences().getIconColorset())? //$NON-NLS-1$
					widgets.getAccentColorCombo().getItemAt(0):ColorUtil.parseColor(getPreferences().getAppHighlight(), (Color)widgets.getAccentColorCombo().getItemAt(0)));
		}
	}

	/**
	 * Everything is hidden first and then shown per theme, so switching away from a theme leaves
	 * none of its controls visible.
	 */
	private void updateLookAndFeelVisibility() {
		widgets.getColorLabel().setVisible(false);
		widgets.getLafVariantCombo().setVisible(false);
		widgets.getNimbusWarningLabel().setVisible(false);
		if (ColorUtil.isEqual(widgets.getThemeCombo().getSelectedItem(), LAF_NIMBUS)) {
			widgets.getColorLabel().setVisible(true);
			widgets.getLafVariantCombo().setVisible(true);
			widgets.getNimbusWarningLabel().setVisible(Platform.getJavaVersion() >= 1.5);
		} else if (ColorUtil.isEqual(widgets.getThemeCombo().getSelectedItem(), LAF_METAL)) {
			widgets.getNimbusWarningLabel().setVisible(Platform.getJavaVersion() >= 1.5);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand() == RESTORE_RESOLUTION_CMD) {

			widgets.getCustomResolutionSpinner().setValue(
					getPreferences().getDefaultScreenResolution());

		} else if (ae.getActionCommand() == PREVIEW_CMD) {
			// The preview is built on first use. It is placed with its left edge at the dialog's
			// right edge, keeping the vertical position it got from centering on the dialog.
			if (previewWindow == null) {
				previewWindow = widgets.new PreviewDialog(dialog);
				previewWindow.setLocationRelativeTo(dialog);
				previewWindow.setLocation(dialog.getLocation().x+dialog.getWidth(), previewWindow.getLocation().y);
			}
			if (!previewWindow.isVisible()) {
				previewWindow.setVisible(true);
			}

		} else if (ae.getActionCommand() == RESET_CMD) {
			// Reset puts app scale at 100 percent and font scale at the stored default; the
			// spinner listener then updates the sample.
			widgets.getAppScaleSpinner()
					.setValue(100);
			widgets.getFontScaleSpinner().setValue(
					(int) (100.0 * getPreferences().getDefaultScale()));
		}
	}
	
	/**
	 * The quality and touch mode controls, with the binding and title bar controls of the page's
	 * document form.
	 */
	private ViewOptionsPanel getViewOptionsPanel() {
		return viewOptions;
	}

	/**
	 * Hiding the panel only hides the preview so it can be shown again; disposal happens when the
	 * dialog closes.
	 */
	@Override
	public void panelHidden() {
		if (previewWindow != null)
			previewWindow.setVisible(false);
	}


}
