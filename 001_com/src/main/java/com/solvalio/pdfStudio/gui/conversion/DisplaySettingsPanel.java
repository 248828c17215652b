/*
 * A Swing settings panel that lays out controls for theme and accent colour, full-screen
 * background, page layout, colour inversion, rendering and document resolution. Every control is
 * built lazily by its getter on first call and cached in a field, so later calls return the same
 * instance. The constructor calls the panel getters, which in turn call the control getters, so
 * those controls exist once the panel is built. The public getters are how other code reads and
 * sets the values, since nothing here loads or stores settings. The scaling controls and preview
 * dialog are built only when their getters are called.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.solvalio.commons.controls.ColorPicker;
import com.solvalio.commons.controls.IntSpinnerModel;
import com.solvalio.commons.resources.CommonResources;
import com.solvalio.mb.icons.HelpIcon;
import com.solvalio.mb.icons.HandIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.gui.ColorComboRenderer;
import com.solvalio.pdfStudio.gui.LookAndFeelUtil;
import com.solvalio.pdfStudio.gui.ViewSettingsPanel;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.NumberDocumentFilter;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.border.TitledBorder;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

public class DisplaySettingsPanel extends JPanel {
	private ViewSettingsPanel layoutPanel = null;
	private JPanel invertPanel = null;
	private JCheckBox invertByDefault = null;
	private JPanel resolutionPanel = null;
	private JRadioButton systemResolutionButton;
	private JRadioButton customResolutionButton;
	private JSpinner customResolutionSpinner;
	private JButton resetResolutionButton = null;

	private JPanel lookAndFeelPanel = null;
	private JComboBox<String> themeCombo = null;
	private JLabel colorLabel = null;
	private JComboBox lafVariantCombo = null;
	private PopupLabel nimbusWarningLabel = null;
	
	private JComboBox<String> iconColorCombo = null;
	private JComboBox<Color> accentColorCombo = null;
	private JPanel fullScreenPanel = null;
	private ColorPicker backgroundChooser = null;
	private JPanel scalingPanel = null;
	private JSpinner fontScaleSpinner = null;
	private JSpinner appScaleSpinner = null;
	private JButton previewButton = null;
	private JButton resetFontButton = null;
	private JLabel updatedFontSizeLabel = null;

	private JPanel renderingPanel;
	private JCheckBox enhanceThinLinesCheck;
	private HintTextField displayScaleField = null;
	private JPanel displayScalePanel = null;

	public final static Color[] darkThemeAccents = new Color[] {
		new Color(0x002AFF),
		new Color(0x477FFF),
		new Color(0x2E69FF),
		new Color(0x0020C4),
	};

	public final static Color[] lightThemeAccents = new Color[] {
		new Color(0x00C8FD),
		new Color(0x7FE3FD),
		new Color(0x6DBFF5),
		new Color(0x00B8E9),
	};
	
	public final static String LIGHT_THEME = "Light";
	public final static String DARK_THEME = "Dark";
	public final static String AUTO_THEME = "Auto";
	
	/**
	 * Insertion order is kept, so iteration yields Light before Dark; AUTO_THEME has no entry
	 * here.
	 */
	public final static LinkedHashMap<String, LookAndFeelInfo> lookAndFeels = new LinkedHashMap<String, LookAndFeelInfo>();
	static {  
		// Each look and feel is instantiated once just to read its display name and class name for
		// the LookAndFeelInfo.
		FlatLaf light = new FlatLightLaf();
		lookAndFeels.put(LIGHT_THEME, new LookAndFeelInfo(light.getName(), light.getClass().getName()));
	
		FlatLaf dark = new FlatDarkLaf();
		lookAndFeels.put(DARK_THEME, new LookAndFeelInfo(dark.getName(), dark.getClass().getName()));
	}
	
	public DisplaySettingsPanel(){
		// Insets are 10 on top and default on the other sides, and hidemode 2 means hidden
		// children keep no size in this grid.
		setLayout(new MigLayout("ins 10 n n n, gap 0, fillx, hidemode 2"));
		// Each "split" puts the next component in the same cell, and the shared size group ("sg
		// 2", "sg 1") gives the paired panels equal width.
		add(getLookAndFeelPanel(), "sg 2, growx, split");
		add(getFullScreenPanel(), "sg 2, growx, wrap");
		add(getLayoutPanel(), "growx, wrap");
		add(getInvertPanel(), "sg 1, growx, split");
		add(getRenderingPanel(), "sg 1, growx, wrap");
		add(getResolutionPanel(), "growx, wrap");
	}

	public ViewSettingsPanel getLayoutPanel() {
		if (layoutPanel == null) {
			layoutPanel = new ViewSettingsPanel(1);
			// Two keyword strings are joined with ", " into one "Keywords" property, as this panel
			// covers both topics.
			layoutPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("LayoutandMagnificationPanelKeywords") + ", " + LabelBundle.PropertyStrings.getString("BindingPanelKeywords")); 
		}
		
		return layoutPanel;
	}

	private JPanel getInvertPanel() {
		if (invertPanel == null) {
			invertPanel = new JPanel(new MigLayout());
			invertPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("InvertColorsPanelKeywords")); 
			invertPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("InvertColors"))); 
			invertPanel.add(getInvertByDefault(), "gapleft 25");
		}

		return invertPanel;
	}

	public JCheckBox getInvertByDefault() {
		if (invertByDefault == null) {
			invertByDefault = new JCheckBox(LabelBundle.PropertyStrings.getString("DefaultToInvertColors")); 
		}
		return invertByDefault;
	}

	private JPanel getResolutionPanel() {
		if (resolutionPanel == null) {
			// Three columns: radio button, value aligned right, then the unit label and reset
			// button.
			resolutionPanel = new JPanel(new MigLayout("", "[][align right][]"));
			resolutionPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("DocumentResolutionPanelKeywords")); 
			resolutionPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("DocumentResolution"))); 

			resolutionPanel.add(getSystemResolutionButton());
			
			// 96 is kept as the fallback when the toolkit call throws, since the catch block
			// leaves res unchanged.
			int res = 96;
			try {
				res = Toolkit.getDefaultToolkit().getScreenResolution(); 
				// apply the platform scale factor to the default 96 dpi
				if (Platform.isHighDpi() && res == 96)
					res *= Platform.getScaleFactor();
			} catch (Throwable t){}
			
			// The detected value is shown as fixed text and is read once, when the panel is first
			// built.
			resolutionPanel.add(new JLabel(Integer.toString(res)));
			resolutionPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("pixelsperinch")), "wrap"); 

			resolutionPanel.add(getCustomResolutionButton());
			resolutionPanel.add(getCustomResolutionSpinner());
			resolutionPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("pixelsperinch"))); 
			resolutionPanel.add(getResetResolutionButton());
		}
		return resolutionPanel;
	}

	public JRadioButton getSystemResolutionButton() {
		if (systemResolutionButton == null) {
			systemResolutionButton = new JRadioButton(LabelBundle.PropertyStrings.getString("SystemSetting") + ":"); 
		}
		return systemResolutionButton;
	}

	public JRadioButton getCustomResolutionButton() {
		if (customResolutionButton == null) {
			customResolutionButton = new JRadioButton(LabelBundle.PropertyStrings.getString("CustomResolution") + ":"); 
		}
		return customResolutionButton;
	}

	public JSpinner getCustomResolutionSpinner() {
		if (customResolutionSpinner == null) {
			customResolutionSpinner = new JSpinner(new IntSpinnerModel(110, 1,
					1000, 1));
			// The spinner starts disabled and stays that way until other code enables it, for
			// instance when the custom radio button is chosen.
			customResolutionSpinner.setEnabled(false);
		}
		return customResolutionSpinner;
	}

	public JButton getResetResolutionButton() {
		if (resetResolutionButton == null) {
			resetResolutionButton = new JButton(CommonResources.Messages.lookup("Reset")); 
		}
		return resetResolutionButton;
	}

	/**
	 * This method initializes lookAndFeelPanel
	 *
	 * @return javax.swing.JPanel
	 */
	public JPanel getLookAndFeelPanel() {
		if (lookAndFeelPanel == null) {
			// With hidemode 3, hidden children such as the variant combo and warning label take no
			// space and leave no gaps.
			lookAndFeelPanel = new JPanel(new MigLayout("hidemode 3"));
			lookAndFeelPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("LookandfeelPanelKeywords")); 
			lookAndFeelPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("LookFeel"))); 
			lookAndFeelPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("Theme") + ":"), "alignx right");
			lookAndFeelPanel.add(getThemeCombo());
			lookAndFeelPanel.add(getColorLabel(), "gapleft unrel");
			lookAndFeelPanel.add(getLafVariantCombo());
			lookAndFeelPanel.add(getNimbusWarningLabel());
			// "newline" starts a second row, and "span" lets the note run across all columns under
			// the theme controls.
			lookAndFeelPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("SettingNextSession")), "newline, gapleft 25, span");
			
			lookAndFeelPanel.add(new JLabel(CommonResources.Messages.lookup("IconColor") + ":"), "alignx right");
			lookAndFeelPanel.add(getIconColorCombo(), "wrap");
			
			lookAndFeelPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("AppAccent") + ":"), "alignx right");
			
			// "split, span" puts the combo and its note in one cell that fills the rest of the
			// row.
			lookAndFeelPanel.add(getAccentColorCombo(), "split, span");
			lookAndFeelPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("FirstColorDefault")));
		}

		return lookAndFeelPanel;
	}

	public JPanel getFullScreenPanel(){
		if (fullScreenPanel == null){
			fullScreenPanel = new JPanel(new MigLayout());
			fullScreenPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("FullScreenAppearancePanelKeywords")); 
			fullScreenPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("FullScreenAppearance"))); 
			fullScreenPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("Background") + ":"));
			fullScreenPanel.add(getBackgroundChooser()); 
		}
		return fullScreenPanel;
	}
	
	public ColorPicker getBackgroundChooser(){
		if (backgroundChooser == null){
			backgroundChooser = new ColorPicker(false); 
		}
		
		return backgroundChooser;
	}
	
	public JComboBox<String> getIconColorCombo() {
		if (iconColorCombo == null) {
			iconColorCombo = new JComboBox<String>();
		}
		return iconColorCombo;
	}

	public JComboBox<Color> getAccentColorCombo() {
		if (accentColorCombo == null) {
			accentColorCombo = new JComboBox<Color>();
			// The colour list is fixed by the theme active at first call and is not rebuilt if the
			// theme changes later.
			accentColorCombo.setModel(new DefaultComboBoxModel<Color>(ThemeSettings.isDarkTheme() ? lightThemeAccents : darkThemeAccents));
			accentColorCombo.setRenderer(new ColorComboRenderer());
			// Calling getThemeCombo here creates that combo if it does not yet exist, and caps
			// this combo's width at its preferred size.
			accentColorCombo.setMaximumSize(getThemeCombo().getPreferredSize());
		}
		return accentColorCombo;
	}

	public JComboBox<String> getThemeCombo() {
		if (themeCombo == null) {
			themeCombo = new JComboBox<String>();
		}
		return themeCombo;
	}
	
	/**
	 * This method initializes colorLabel
	 *
	 * @return javax.swing.JLabel
	 */
	public JLabel getColorLabel() {
		if (colorLabel == null) {
			// The text comes from the annotation strings bundle rather than LabelBundle, unlike
			// most labels in this panel.
			colorLabel = new JLabel(Localizer.AnnotationStrings.getString("Color") + ":");
		}
		return colorLabel;
	}
	
	/**
	 * This method initializes nimbusWarningLabel
	 *
	 * @return PopupLabel
	 */
	public PopupLabel getNimbusWarningLabel() {
		if (nimbusWarningLabel == null) {
			nimbusWarningLabel = new PopupLabel(LabelBundle.PropertyStrings.getString("NimbusMetal4KWarning")); 
			// The icon size goes through CursorIcons.scaleByDpi so it follows the display scaling.
			nimbusWarningLabel.setIcon(new HelpIcon(CursorIcons.scaleByDpi(16), Color.red));
			// It starts hidden, and the panel's hidemode means it takes no room until made
			// visible.
			nimbusWarningLabel.setVisible(false);
		}
		return nimbusWarningLabel;
	}
	/**
	 * This method initializes lafVariantCombo
	 *
	 * @return javax.swing.JComboBox
	 */
	public JComboBox getLafVariantCombo() {
		if (lafVariantCombo == null) {
			// Built by LookAndFeelUtil and hidden at first, so only the theme combo shows by
			// default.
			lafVariantCombo = LookAndFeelUtil.createVariantCombo();
			lafVariantCombo.setVisible(false);
		}
		return lafVariantCombo;
	}

	/**
	 * Two rows, application scale and font scale, each with a spinner, a "%" label, a help popup
	 * and a button; "sg b" gives both buttons the same size.
	 */
	private JPanel getScalingPanel() {
		if (scalingPanel == null) {
			scalingPanel = new JPanel(new MigLayout());
			scalingPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("Scaling")));
			scalingPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("ScaleApp") + ":"));
			scalingPanel.add(getAppScaleSpinner());
			scalingPanel.add(new JLabel("%"));
			// The help text and the next-session note are joined with a newline into one popup.
			scalingPanel.add(new PopupLabel(LabelBundle.PropertyStrings.getString("UserScalingHelp") + "\n" + LabelBundle.PropertyStrings.getString("SettingNextSession")));
			scalingPanel.add(getPreviewButton(), "sg b, wrap");
			
			scalingPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("ScaleFont") + ":"));
			scalingPanel.add(getFontScaleSpinner());
			scalingPanel.add(new JLabel("%"));
			scalingPanel.add(new PopupLabel(LabelBundle.PropertyStrings.getString("FontScalingHelp") + "\n" + LabelBundle.PropertyStrings.getString("SettingNextSession")));
			scalingPanel.add(getResetFontButton(), "sg b, wrap");
		}
		
		return scalingPanel;
	}
	
	/**
	 * An inner, non-static dialog, so it needs an enclosing panel instance and shares that panel's
	 * updated-font-size label.
	 */
	public class PreviewDialog extends BaseDialog{
		public PreviewDialog(Window window){
			super(window);
			final JButton okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); 
			okButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e){
					// Closing goes only through dispose, so the dialog frees its resources when OK
					// is pressed.
					dispose();
				}
			});
			
			setTitle(Localizer.AnnotationStrings.getString("Preview")); 
			// As the default button, OK is triggered by Enter as well as by a click.
			getRootPane().setDefaultButton(okButton);
			JPanel contentPanel = new JPanel(new MigLayout("fill"));
			contentPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("CurrentFontSize"), new HandIcon(CursorIcons.scaleByDpi(32)), JLabel.LEADING), "wrap");
			// A Swing component has one parent, so the single cached label can be shown in only
			// one dialog at a time.
			contentPanel.add(getUpdatedFontSizeLabel(), "wrap");
			contentPanel.add(okButton, "right");
			
			setContentPane(contentPanel);
			
			// pack sizes the dialog to its content, so the label lengths set the dialog width.
			pack();
		}
	}
	
	public JSpinner getAppScaleSpinner(){
		if (appScaleSpinner == null){
			// SpinnerNumberModel values are value 100, minimum 10, maximum 1000, step 25: from 100
			// the arrows give 125 or 75, and a step outside 10..1000 is refused, so 25 cannot step
			// down to 0.
			appScaleSpinner = new JSpinner(new SpinnerNumberModel(100, 10, 1000, 25));
		}
		
		return appScaleSpinner;
	}
	
	public JSpinner getFontScaleSpinner(){
		if (fontScaleSpinner == null){
			// Same range and step as the application scale spinner: 100% default, 10 to 1000,
			// steps of 25.
			fontScaleSpinner = new JSpinner(new SpinnerNumberModel(100, 10, 1000, 25));
		}
		
		return fontScaleSpinner;
	}
	
	public JButton getPreviewButton(){
		if (previewButton == null){
			previewButton = new JButton(Localizer.AnnotationStrings.getString("Preview")); 
		}
		
		return previewButton;
	}
	
	public JButton getResetFontButton(){
		if (resetFontButton == null){
			resetFontButton = new JButton(CommonResources.Messages.lookup("Reset")); 
		}
		
		return resetFontButton;
	}
	
	public JLabel getUpdatedFontSizeLabel(){
		if (updatedFontSizeLabel == null){
			// This label is used by PreviewDialog and is created on the first dialog.
			updatedFontSizeLabel  = new JLabel(LabelBundle.PropertyStrings.getString("UpdatedFontSize"), new HandIcon(CursorIcons.scaleByDpi(32)), JLabel.LEADING);
		}
		
		return updatedFontSizeLabel;
	}
		
	private JPanel getRenderingPanel() {
		if (renderingPanel == null) {
			renderingPanel = new JPanel(new MigLayout());
			renderingPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("RenderingPanelKeywords")); 
			TitledBorder titledBorder = BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("Rendering")); 
			renderingPanel.setBorder(titledBorder);
			renderingPanel.add(getEnhanceThinLines());
			// The left gap goes through ThemeSettings.scale so the space between checkbox and
			// scale field follows the UI scale.
			renderingPanel.add(getDisplayScalePanel(), "gapleft " + ThemeSettings.scale(30));
		}

		return renderingPanel;
	}
	
	public JPanel getDisplayScalePanel() {
		if (displayScalePanel == null) {
			// "ins 0" drops inner insets so the nested row lines up with the checkbox next to it.
			displayScalePanel = new JPanel(new MigLayout("ins 0"));
			displayScalePanel.add(new JLabel(LabelBundle.PropertyStrings.getString("DisplayScale") + ":"));
			displayScalePanel.add(getDisplayScaleField());
			PopupLabel hint = new PopupLabel(LabelBundle.PropertyStrings.getString("DisplayScaleInfo"));
			displayScalePanel.add(hint);
		}
		
		return displayScalePanel;
	}
	
	public JTextField getDisplayScaleField() {
		if (displayScaleField == null) {
			displayScaleField = new HintTextField();
			
			// The hint is shown while the field is empty, which is the default scale state.
			displayScaleField.setHint(LabelBundle.PropertyStrings.getString("Default"));
			((PlainDocument)displayScaleField.getDocument()).setDocumentFilter(new NumberDocumentFilter(displayScaleField, 1, 4, 3));
		}
		
		return displayScaleField;
	}
	
	public JCheckBox getEnhanceThinLines() {
		if (enhanceThinLinesCheck == null) {
			// A single checkbox whose state callers read and set through this getter.
			enhanceThinLinesCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("EnhanceThinLines"));
		}
		return enhanceThinLinesCheck;
	}
}
