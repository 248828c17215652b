/*
 * Builds the Forms ribbon tab out of four bands (tools, fields, form data, view), each holding
 * command buttons that are created on first request and then kept in fields. It also provides a
 * static tree that lists the same commands by group. The constructor stores the two mouse
 * listeners and then calls the band getters, which in turn call the button getters; those getters
 * read the listener fields, so the listeners must be set first. Each getter returns the same
 * cached instance on every later call, so outside code can fetch a button to attach its behaviour.
 * setProEnabled shows or hides the whole tab.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.icons.SearchDocumentIcon;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.CabinetIcon;
import com.solvalio.mb.icons.CursorDocumentIcon;
import com.solvalio.mb.icons.AddIcon;
import com.solvalio.mb.icons.PagesIcon;
import com.solvalio.mb.icons.SignatureIcon;
import com.solvalio.mb.icons.SortDocumentIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.pdfStudio.dock.DockLayout;
import com.solvalio.pdfStudio.icons.CheckBoxIcon;
import com.solvalio.pdfStudio.icons.DrawerIcon2;
import com.solvalio.pdfStudio.icons.RadioButtonIcon;
import com.solvalio.pdfStudio.icons.PictureFrameIcon;
import com.solvalio.pdfStudio.icons.ToolIcon;
import com.solvalio.pdfStudio.icons.DocumentSparkIcon;
import com.solvalio.pdfStudio.icons.ListFolderIcon;
import com.solvalio.pdfStudio.icons.ImportExportIcon;
import com.solvalio.pdfStudio.icons.CalendarDateIcon;
import com.solvalio.pdfStudio.icons.SortArrowIcon;
import com.solvalio.pdfStudio.icons.TableIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Ribbon task for form editing. The main frame goes to AbstractViewerTask, and the task built here
 * is what createTask hands back.
 */
public class FormsRibbonTask extends AbstractViewerTask {
	// Forms tab
	private RibbonTask formsTask;
	
	// Tools
	private JRibbonBand toolsBand;
	/**
	 * Plain toggle with no listener attached in this class; behaviour has to be wired by whoever
	 * calls its getter.
	 */
	private JCommandToggleButton objectSelectButton;
	/**
	 * Built as a MouseAwareToggleButton that receives typewriterListener, unlike the object-select
	 * toggle beside it.
	 */
	private JCommandToggleButton typewriterButton;
	
	//Fields
	private JRibbonBand fieldsBand;
	/**
	 * The nine field toggles are plain JCommandToggleButtons with no listener passed in; their
	 * public getters are the way to reach them.
	 */
	private JCommandToggleButton textFieldButton;
	private JCommandToggleButton dateFieldButton;
	private JCommandToggleButton checkBoxButton;
	private JCommandToggleButton radioButtonButton;
	private JCommandToggleButton comboBoxButton;
	private JCommandToggleButton listBoxButton;
	private JCommandToggleButton pushButtonButton;
	private JCommandToggleButton imageButtonButton;
	
	/**
	 * Kept apart from the other field toggles. It is added at MEDIUM priority, along with the
	 * image and date buttons.
	 */
	private JCommandToggleButton signatureFieldButton;
	
	// View
	private JRibbonBand viewBand;
	/**
	 * Preview and tab-order toggles are plain toggles; highlight, rulers and grid are
	 * MouseAwareToggleButtons sharing viewListener.
	 */
	private JCommandToggleButton previewFormButton;
	private JCommandToggleButton showTabOrderButton;
	private JCommandToggleButton highlightFieldsButton;
	private JCommandToggleButton showRulersButton;
	private JCommandToggleButton showGridButton;
	
	// Form Data
	private JRibbonBand formDataBand;
	/**
	 * Non-toggle command buttons. Each of the six is a MouseAwareCommandButton given viewListener.
	 */
	private JCommandButton detectFieldsButton;
	private JCommandButton calculationOrderButton;
	private JCommandButton resetFieldsButton;
	private JCommandButton exportButton;
	private JCommandButton importButton;
	private JCommandButton flattenButton;
	
	/**
	 * Read only by getTypewriterButton. If it is null when that getter first runs, the button
	 * keeps a null listener, because the button is never rebuilt.
	 */
	private MouseAdapter typewriterListener;
	/**
	 * Shared by the three view toggles that take a listener and by all six form data buttons.
	 */
	private MouseAdapter viewListener;

	public FormsRibbonTask(MainFrame fMainFrame, MouseAdapter typewriterListener, MouseAdapter viewListener) {
		super(fMainFrame);

		// These assignments must come before the RibbonTask construction below. That construction
		// triggers every button getter, and the getters capture whatever these fields hold at that
		// moment.
		this.typewriterListener = typewriterListener;
		this.viewListener = viewListener;
		
		// The argument order fixes the band order on the tab: tools, fields, form data, view.
		// buildFormsTree lists its groups in the same order.
		formsTask = new RibbonTask(LabelBundle.lookup.getString("Forms"), getToolsBand(), getFieldsBand(), getFormDataBand(), getViewBand());
		// The key tip letter used to reach this tab from the keyboard.
		formsTask.setKeyTip("F");
	}

	@Override
	public RibbonTask createTask() {
		// Always the single task built in the constructor, so setProEnabled and callers act on the
		// tab already shown, never on a new one.
		return formsTask;
	}
	
	/**
	 * Static and independent of any instance or button state. Group nodes carry localized labels,
	 * while the leaves carry command ids or fixed key strings. The view group lists only
	 * highlight, rulers and grid, leaving out preview and tab order, which the view band does
	 * have.
	 */
	public static DefaultMutableTreeNode buildFormsTree() {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(LabelBundle.lookup.getString("Forms"));

		// Tools group
		NamedTreeNode toolsNode = new NamedTreeNode(LabelBundle.lookup.getString("Tools"), null);
		toolsNode.add(new DefaultMutableTreeNode("editobjects"));
		toolsNode.add(new DefaultMutableTreeNode("TypeWriter"));

		rootNode.add(toolsNode);

		// Fields group
		NamedTreeNode editNode = new NamedTreeNode(Messages.getString("Fields"), null);
		editNode.add(new DefaultMutableTreeNode(CommandIds.TEXT_FIELD));
		editNode.add(new DefaultMutableTreeNode(CommandIds.CHECK_BOX));
		editNode.add(new DefaultMutableTreeNode(CommandIds.RADIO_BUTTON));
		editNode.add(new DefaultMutableTreeNode(CommandIds.COMBO_BOX));
		editNode.add(new DefaultMutableTreeNode(CommandIds.LIST_BOX));
		editNode.add(new DefaultMutableTreeNode(CommandIds.PUSH_BUTTON));
		editNode.add(new DefaultMutableTreeNode(CommandIds.SIGNATURE_FIELD));
		editNode.add(new DefaultMutableTreeNode(CommandIds.IMAGE_BUTTON));
		editNode.add(new DefaultMutableTreeNode(CommandIds.DATE_FIELD));

		rootNode.add(editNode);
		
		// Data group
		NamedTreeNode dataNode = new NamedTreeNode(LabelBundle.lookup.getString("FormData"), null);
		dataNode.add(new DefaultMutableTreeNode("DetectFormFields"));
		dataNode.add(new DefaultMutableTreeNode("SetCalcOrder"));
		dataNode.add(new DefaultMutableTreeNode("ResetFields"));
		dataNode.add(new DefaultMutableTreeNode("ExportForm"));
		dataNode.add(new DefaultMutableTreeNode("ImportForm"));
		dataNode.add(new DefaultMutableTreeNode("FlattenFields"));

		rootNode.add(dataNode);
		
		// View group
		NamedTreeNode viewNode = new NamedTreeNode(Messages.getString("View"), null);
		viewNode.add(new DefaultMutableTreeNode("HighlightFields"));
		viewNode.add(new DefaultMutableTreeNode("ToggleRulers"));
		viewNode.add(new DefaultMutableTreeNode("ToggleGrid"));

		rootNode.add(viewNode);
		
		return rootNode;
	}
	
	/**
	 * Same lazy pattern as every getter here: build once when the field is null, then keep
	 * returning that instance. The constructor is the only caller, so it runs a single time.
	 */
	private JRibbonBand getToolsBand() {
		if (toolsBand == null) {
			toolsBand = new JRibbonBand(LabelBundle.lookup.getString("Tools"), new SearchDocumentIcon(24));
			
			toolsBand.addCommandButton(getObjectSelectButton(), RibbonElementPriority.MEDIUM);
			toolsBand.addCommandButton(getTypewriterButton(), RibbonElementPriority.MEDIUM);
			
			// As the band gets narrower, the ribbon applies these policies in list order, so each
			// entry must be narrower than the one before. The last entry,
			// IconRibbonBandResizePolicy, collapses the band to its single icon.
			List<RibbonBandResizePolicy> paintControlResize = new ArrayList<RibbonBandResizePolicy>();
			paintControlResize.add(new CoreRibbonResizePolicies.Low2Mid(toolsBand.getControlPanel()));
			paintControlResize.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			paintControlResize.add(new IconRibbonBandResizePolicy(toolsBand.getControlPanel()));
			toolsBand.setResizePolicies(paintControlResize);
		}

		return toolsBand;
	}
	
	public JCommandToggleButton getObjectSelectButton() {
		if (objectSelectButton == null) {
			objectSelectButton = new JCommandToggleButton(LabelBundle.lookup.getString("ObjectSelect"), new SearchDocumentIcon(24));
			objectSelectButton.setToolTipText(LabelBundle.lookup.getString("ObjectSelect"), false);
		}
		
		return objectSelectButton;
	}
	
	public JCommandToggleButton getTypewriterButton() {
		if (typewriterButton == null) {
			// The label and tooltip come from Localizer.AnnotationStrings rather than LabelBundle,
			// and the button is a MouseAwareToggleButton carrying typewriterListener.
			typewriterButton = new MouseAwareToggleButton(Localizer.AnnotationStrings.getString("Typewriter"), new AddIcon(24), typewriterListener);
			typewriterButton.setToolTipText(Localizer.AnnotationStrings.getString("Typewriter"), false);
		}
		
		return typewriterButton;
	}

	private JRibbonBand getFieldsBand() {
		if (fieldsBand == null) {
			fieldsBand = new JRibbonBand(Messages.getString("Fields"), new PagesIcon(24));
			
			// The first six buttons get TOP priority and the last three get MEDIUM, so the resize
			// policies below shrink signature, image and date first.
			fieldsBand.addCommandButton(getTextFieldButton(), RibbonElementPriority.TOP);
			fieldsBand.addCommandButton(getCheckBoxButton(), RibbonElementPriority.TOP);
			fieldsBand.addCommandButton(getRadioButtonButton(), RibbonElementPriority.TOP);
			fieldsBand.addCommandButton(getComboBoxButton(), RibbonElementPriority.TOP);
			fieldsBand.addCommandButton(getListBoxButton(), RibbonElementPriority.TOP);
			fieldsBand.addCommandButton(getPushButtonButton(), RibbonElementPriority.TOP);
			fieldsBand.addCommandButton(getSignatureFieldButton(), RibbonElementPriority.MEDIUM);
			fieldsBand.addCommandButton(getImageButtonButton(), RibbonElementPriority.MEDIUM);
			fieldsBand.addCommandButton(getDateFieldButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> stampControlResize = new ArrayList<RibbonBandResizePolicy>();
			stampControlResize.add(new CoreRibbonResizePolicies.Low2Mid(fieldsBand.getControlPanel()));
			stampControlResize.add(new CoreRibbonResizePolicies.Mirror(fieldsBand.getControlPanel()));
			// Five steps for this band, two more than the view and form data bands, each one
			// narrower than the last before the icon step.
			stampControlResize.add(new CoreRibbonResizePolicies.High2MidSkipMid(fieldsBand.getControlPanel()));
			stampControlResize.add(new CoreRibbonResizePolicies.High2Low(fieldsBand.getControlPanel()));
			stampControlResize.add(new IconRibbonBandResizePolicy(fieldsBand.getControlPanel()));
			fieldsBand.setResizePolicies(stampControlResize);
		}
		
		return fieldsBand;
	}
	
	public JCommandToggleButton getTextFieldButton() {
		if (textFieldButton == null) {
			textFieldButton = new JCommandToggleButton(Localizer.AnnotationStrings.getString("TextField"), new PagesIcon(16));
			textFieldButton.setToolTipText(Localizer.AnnotationStrings.getString("TextField"), false);
			// Splits the button into a main action area and a popup area, with clicks on the main
			// area acting as the action. No popup content is set in this class.
			textFieldButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}
		
		return textFieldButton;
	}
	
	public JCommandToggleButton getDateFieldButton() {
		if (dateFieldButton == null) {
			// Its label and tooltip come from LabelBundle, although most of the field toggles use
			// Localizer.AnnotationStrings.
			dateFieldButton =new JCommandToggleButton(LabelBundle.lookup.getString("DateField"), new CalendarDateIcon(16));
			dateFieldButton.setToolTipText(LabelBundle.lookup.getString("DateField"), false);
		}
		
		return dateFieldButton;
	}
	
	public JCommandToggleButton getCheckBoxButton() {
		if (checkBoxButton == null) {
			checkBoxButton = new JCommandToggleButton(Localizer.AnnotationStrings.getString("CheckBox"), new CheckBoxIcon(16));
			checkBoxButton.setToolTipText(Localizer.AnnotationStrings.getString("CheckBox"), false);
		}
		
		return checkBoxButton;
	}
	
	public JCommandToggleButton getRadioButtonButton() {
		if (radioButtonButton == null) {
			radioButtonButton = new JCommandToggleButton(Localizer.AnnotationStrings.getString("RadioButton"), new RadioButtonIcon(16));
			// Tooltip comes from a DockLayout constant through the single-argument overload,
			// unlike every other button here. Like the text field, it uses the split
			// action-and-popup kind.
			radioButtonButton.setToolTipText(DockLayout.RADIO_BUTTON_TOOLTIP);
			radioButtonButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}
		
		return radioButtonButton;
	}
	
	public JCommandToggleButton getComboBoxButton() {
		if (comboBoxButton == null) {
			comboBoxButton = new JCommandToggleButton(Localizer.AnnotationStrings.getString("ComboBox"), new CabinetIcon(16));
			comboBoxButton.setToolTipText(Localizer.AnnotationStrings.getString("ComboBox"), false);
		}
		
		return comboBoxButton;
	}
	
	public JCommandToggleButton getListBoxButton() {
		if (listBoxButton == null) {
			listBoxButton = new JCommandToggleButton(Localizer.AnnotationStrings.getString("ListBox"), new SortDocumentIcon(16));
			listBoxButton.setToolTipText(Localizer.AnnotationStrings.getString("ListBox"), false);
		}
		
		return listBoxButton;
	}
	
	public JCommandToggleButton getPushButtonButton() {
		if (pushButtonButton == null) {
			pushButtonButton = new JCommandToggleButton(Localizer.AnnotationStrings.getString("PushButton"), new CursorDocumentIcon(16));
			pushButtonButton.setToolTipText(Localizer.AnnotationStrings.getString("PushButton"), false);
		}
		
		return pushButtonButton;
	}
	
	public JCommandToggleButton getImageButtonButton() {
		if (imageButtonButton == null) {
			imageButtonButton = new JCommandToggleButton(LabelBundle.lookup.getString("ImageButton"), new PictureFrameIcon(16));
			imageButtonButton.setToolTipText(LabelBundle.lookup.getString("ImageButton"), false);
		}
		
		return imageButtonButton;
	}
	
	public JCommandToggleButton getSignatureFieldButton() {
		if (signatureFieldButton == null) {
			signatureFieldButton = new JCommandToggleButton(LabelBundle.lookup.getString("SignatureField"), new SignatureIcon(16));
			signatureFieldButton.setToolTipText(LabelBundle.lookup.getString("SignatureField"), false);
		}
		
		return signatureFieldButton;
	}

	private JRibbonBand getViewBand() {
		if (viewBand == null) {
			// The band icon is the same preview-form AnnotationIcon that the preview button uses,
			// at 24 pixels.
			viewBand = new JRibbonBand(Messages.getString("View"), new AnnotationIcon(24, AnnotationIcon.PREVIEW_FORM));
			
			// Preview and tab order are TOP priority; the three listener-carrying toggles below
			// are MEDIUM and shrink first.
			viewBand.addCommandButton(getPreviewFormButton(), RibbonElementPriority.TOP);
			viewBand.addCommandButton(getShowTabOrderButton(), RibbonElementPriority.TOP);

			viewBand.addCommandButton(getHighlightFieldsButton(), RibbonElementPriority.MEDIUM);
			viewBand.addCommandButton(getShowRulersButton(), RibbonElementPriority.MEDIUM);
			viewBand.addCommandButton(getShowGridButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> highlightControlResize = new ArrayList<RibbonBandResizePolicy>();
			highlightControlResize.add(new CoreRibbonResizePolicies.Low2Mid(viewBand.getControlPanel()));
			highlightControlResize.add(new CoreRibbonResizePolicies.Mirror(viewBand.getControlPanel()));
			highlightControlResize.add(new CoreRibbonResizePolicies.Mid2Low(viewBand.getControlPanel()));
			highlightControlResize.add(new IconRibbonBandResizePolicy(viewBand.getControlPanel()));
			viewBand.setResizePolicies(highlightControlResize);
		}
		
		return viewBand;
	}
	
	public JCommandToggleButton getPreviewFormButton() {
		if (previewFormButton == null) {
			// This is the only view button with a 24-pixel icon; the others use 16.
			previewFormButton = new JCommandToggleButton(LabelBundle.lookup.getString("PreviewForm"), new AnnotationIcon(24, AnnotationIcon.PREVIEW_FORM));
			previewFormButton.setToolTipText(LabelBundle.lookup.getString("PreviewForm"), false);
		}
		
		return previewFormButton;
	}

	public JCommandToggleButton getShowTabOrderButton() {
		if (showTabOrderButton == null) {
			showTabOrderButton = new JCommandToggleButton(LabelBundle.lookup.getString("ShowTabOrder"), new DrawerIcon2(16));
			showTabOrderButton.setToolTipText(LabelBundle.lookup.getString("ShowTabOrder"), false);
		}
		
		return showTabOrderButton;
	}
	
	public JCommandToggleButton getHighlightFieldsButton() {
		if (highlightFieldsButton == null) {
			highlightFieldsButton = new MouseAwareToggleButton(LabelBundle.lookup.getString("HighlightFields"), new ToolbarIcon(16, ToolbarIcon.highlightFieldsIcon), viewListener);
			highlightFieldsButton.setToolTipText(LabelBundle.lookup.getString("HighlightFields"), false);
		}

		return highlightFieldsButton;
	}
	
	public JCommandToggleButton getShowRulersButton() {
		if (showRulersButton == null) {
			showRulersButton = new MouseAwareToggleButton(LabelBundle.lookup.getString("ShowRulers"), new ListFolderIcon(16), viewListener);
			showRulersButton.setToolTipText(LabelBundle.lookup.getString("ShowRulers"), false);
		}

		return showRulersButton;
	}
	
	public JCommandToggleButton getShowGridButton() {
		if (showGridButton == null) {
			showGridButton = new MouseAwareToggleButton(LabelBundle.lookup.getString("ShowGrid"), new TableIcon(16), viewListener);
			showGridButton.setToolTipText(LabelBundle.lookup.getString("ShowGrid"), false);
		}

		return showGridButton;
	}

	private JRibbonBand getFormDataBand() {
		if (formDataBand == null) {
			formDataBand = new JRibbonBand(LabelBundle.lookup.getString("FormData"), new CabinetIcon(24));
			
			// Detect, calculation order and reset are TOP; export, import and flatten are MEDIUM
			// and are shrunk first by the Mid2Low step.
			formDataBand.addCommandButton(getDetectFieldsButton(), RibbonElementPriority.TOP);
			formDataBand.addCommandButton(getCalculationOrderButton(), RibbonElementPriority.TOP);
			formDataBand.addCommandButton(getResetFieldsButton(), RibbonElementPriority.TOP);
			formDataBand.addCommandButton(getExportButton(), RibbonElementPriority.MEDIUM);
			formDataBand.addCommandButton(getImportButton(), RibbonElementPriority.MEDIUM);
			formDataBand.addCommandButton(getFlattenButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> formDataControlResize = new ArrayList<RibbonBandResizePolicy>();
			formDataControlResize.add(new CoreRibbonResizePolicies.Low2Mid(formDataBand.getControlPanel()));
			formDataControlResize.add(new CoreRibbonResizePolicies.Mirror(formDataBand.getControlPanel()));
			formDataControlResize.add(new CoreRibbonResizePolicies.Mid2Low(formDataBand.getControlPanel()));
			formDataControlResize.add(new IconRibbonBandResizePolicy(formDataBand.getControlPanel()));
			formDataBand.setResizePolicies(formDataControlResize);
		}
		
		return formDataBand;
	}
	
	public JCommandButton getDetectFieldsButton() {
		if (detectFieldsButton == null) {
			// A command button rather than a toggle, so it does not stay pressed. It receives the
			// same viewListener as the view band toggles.
			detectFieldsButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("DetectFields"), new DocumentSparkIcon(16), viewListener);
			detectFieldsButton.setToolTipText(LabelBundle.lookup.getString("DetectFields"), false);
		}
		
		return detectFieldsButton;
	}
	
	public JCommandButton getCalculationOrderButton() {
		if (calculationOrderButton == null) {
			calculationOrderButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("CalculationOrder"), new ToolIcon(16), viewListener);
			calculationOrderButton.setToolTipText(LabelBundle.lookup.getString("CalculationOrder"), false);
		}
		
		return calculationOrderButton;
	}
	
	public JCommandButton getResetFieldsButton() {
		if (resetFieldsButton == null) {
			// AnnotationIcon is built with its RESET_FORM constant here, where the view band uses
			// PREVIEW_FORM.
			resetFieldsButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("ResetFields"), new AnnotationIcon(16, AnnotationIcon.RESET_FORM), viewListener);
			resetFieldsButton.setToolTipText(LabelBundle.lookup.getString("ResetFields"), false);
			// Reset is the only button in this class that sets requestFocusEnabled.
			resetFieldsButton.setRequestFocusEnabled(true);
		}
		
		return resetFieldsButton;
	}

	public JCommandButton getExportButton() {
		if (exportButton == null) {
			// The label uses Localizer.AnnotationStrings while the tooltip uses LabelBundle's
			// ExportForm key, so label and tooltip can differ in text.
			exportButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Export"), new ImportExportIcon(16, true), viewListener);
			// Passes true as the second tooltip argument, as import and flatten do, whereas every
			// other button passes false.
			exportButton.setToolTipText(LabelBundle.lookup.getString("ExportForm"), true);
			// POPUP_ONLY means a click opens the popup and there is no separate action area.
			// Nothing in this class supplies the popup content.
			exportButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		
		return exportButton;
	}
	
	public JCommandButton getImportButton() {
		if (importButton == null) {
			// The ImportExportIcon flag is false here and true for export; otherwise the two
			// buttons are built the same way.
			importButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Import"), new ImportExportIcon(16, false), viewListener);
			importButton.setToolTipText(LabelBundle.lookup.getString("ImportForm"), true);
			importButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		
		return importButton;
	}
	
	public JCommandButton getFlattenButton() {
		if (flattenButton == null) {
			// The label comes from Messages while the tooltip comes from LabelBundle's
			// FlattenAllFields key.
			flattenButton = new MouseAwareCommandButton(Messages.getString("Flatten"), new SortArrowIcon(16), viewListener);
			// The kind is not changed here, unlike export and import, so this stays an ordinary
			// action button.
			flattenButton.setToolTipText(LabelBundle.lookup.getString("FlattenAllFields"), true);
		}
		
		return flattenButton;
	}
	
	@Override
	public void setProEnabled(boolean bEnabled) {
		// The parent runs its own handling first, then the tab itself is shown or hidden to match
		// the flag.
		super.setProEnabled(bEnabled);

		// Goes through createTask, which returns the cached task, so the visibility change lands
		// on the tab the ribbon already holds.
		createTask().getTaskButton().setVisible(bEnabled);
	}
}
