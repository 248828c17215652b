/*
 * Builds the "Document" ribbon task, made of seven bands of command and toggle buttons, plus a
 * static tree of string keys grouped like those bands. Each band carries an ordered list of resize
 * layouts. The constructor first stores the two mouse listeners and then creates every band. Each
 * band builder calls the lazy button getters, and each getter builds its button on the first call
 * and returns the same instance after that. Buttons in the content, process, print, form and
 * properties bands are built with one of the two listeners, while the tools and advanced buttons
 * get none here; createTask hands back the task built in the constructor.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.AnnotGroupIcon;
import com.solvalio.mb.icons.CabinetIcon;
import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.mb.icons.HandIcon;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.mb.icons.PrintIcon;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.AddIcon;
import com.solvalio.icons.EditIcon;
import com.solvalio.icons.FixableIcon;
import com.solvalio.icons.PanelsIcon;
import com.solvalio.icons.SearchDocumentIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonKind;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.QProRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.QStdRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.icons.FileIcon2;
import com.solvalio.pdfStudio.icons.FilmIcon;
import com.solvalio.pdfStudio.icons.ImportExportIcon;
import com.solvalio.pdfStudio.icons.PagesIcon;
import com.solvalio.pdfStudio.icons.RefreshIcon;
import com.solvalio.pdfStudio.icons.CrosshairIcon;
import com.solvalio.pdfStudio.icons.SortArrowIcon;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.event.MouseAdapter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Each band and button sits in a field that starts null and is filled the first time its builder
 * or getter runs; in practice that first run happens inside the constructor.
 */
public class DocumentRibbon extends AbstractViewerTask {
	/**
	 * Built once in the constructor and returned unchanged by every createTask call.
	 */
	private RibbonTask documentTask;

	/* Tools Band */
	private JRibbonBand toolsBand;
	/**
	 * Toggle buttons keep a selected state between clicks, unlike the plain JCommandButton fields.
	 */
	private JCommandToggleButton handButton;
	private JCommandToggleButton selectionButton;
	
	/* Advanced Band */
	private JRibbonBand advancedBand;
	/**
	 * The OCR and fix-scan buttons here are separate instances from processOcrButton and
	 * processFixScanButton. A Swing component can have only one parent, so a single button added
	 * to two bands would be removed from the first one; each band therefore gets its own copy with
	 * the same label and icon.
	 */
	private JCommandButton ocrButton;
	private JCommandButton fixScanButton;
	private JCommandToggleButton sideBySideButton;
	
	/* Content Band */
	private JRibbonBand contentBand;
	private JCommandToggleButton editContentButton;
	private JCommandToggleButton redactButton;
	private JCommandToggleButton addTextButton;
	private JCommandToggleButton addImageButton;
	private JCommandToggleButton addShapesButton;
	
	/* Process Band */
	private JRibbonBand processBand;
	private JCommandButton processOcrButton;
	private JCommandButton optimizeButton;
	private JCommandButton processFixScanButton;
	private JCommandButton compareButton;
	
	/* Print Band */
	private JRibbonBand printBand;
	private JCommandButton preflightButton;
	private JCommandButton impositionButton;
	private JCommandButton outputPreviewButton;
	private JCommandButton convertColorsButton;
	
	/* Form Band */
	private JRibbonBand formBand;
	private JCommandButton resetFieldsButton;
	private JCommandButton exportButton;
	private JCommandButton importButton;
	private JCommandButton flattenButton;
	private JCommandToggleButton highlightFieldsButton;

	/* Properties Band */
	private JRibbonBand propertiesBand;
	private JCommandButton autoTagButton;
	private JCommandButton propertiesButton;
	
	/**
	 * Given only to the redact, add-text and add-image buttons.
	 */
	private MouseAdapter annotationListener;
	/**
	 * Given to every other MouseAware button in the content, process, print, form and properties
	 * bands.
	 */
	private MouseAdapter commandListener;
	
	public DocumentRibbon(MainFrame mainFrame, MouseAdapter annotationListener, MouseAdapter commandListener){
		super(mainFrame);
		// The listener fields must be assigned before the bands are built, because the getters
		// read them while creating the MouseAware buttons. If they were assigned after the
		// RibbonTask line, those buttons would be built with null listeners.
		this.annotationListener = annotationListener;
		this.commandListener = commandListener;
		// Bands appear in the task in argument order, from tools through properties. Each create
		// call here is its first run, so it builds its band and that band's buttons.
		documentTask = new RibbonTask(Localizer.AnnotationStrings.getString("Document"), createToolsBand(), createAdvancedBand(), createContentBand(), createProcessBand(), createPrintBand(), createFormBand(), createPropertiesBand());
		// Pressing D while key tips are shown selects this task from the keyboard.
		documentTask.setKeyTip("D"); //$NON-NLS-1$
	}
	
	/**
	 * Static and independent of any instance or listener: each call returns a fresh tree whose
	 * root is the localized "Document" string, with six named groups under it. Groups follow the
	 * band order, and there is no group for the Advanced band.
	 */
	public static DefaultMutableTreeNode buildToolTree() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(Localizer.AnnotationStrings.getString("Document")); //$NON-NLS-1$
		
		//Tools
		NamedTreeNode tools = new NamedTreeNode(LabelBundle.lookup.getString("Tools"), null); //$NON-NLS-1$
		// Leaf user objects are raw string keys that are not passed through any bundle, so they
		// stay the same in every locale; only the group names are localized.
		tools.add(new DefaultMutableTreeNode("StopSelect"));
		tools.add(new DefaultMutableTreeNode("StartSelect"));
		tools.add(new DefaultMutableTreeNode("editobjects"));
		root.add(tools);
		
		//Content
		NamedTreeNode content = new NamedTreeNode(Localizer.AnnotationStrings.getString("Content"), null); //$NON-NLS-1$
		// Same order as the Content band's buttons: redact, edit, add text, add image, add shapes.
		content.add(new DefaultMutableTreeNode("Redaction"));
		content.add(new DefaultMutableTreeNode("ContentEdit"));
		content.add(new DefaultMutableTreeNode("ContentAddFreeText"));
		content.add(new DefaultMutableTreeNode("ContentAddImage"));
		content.add(new DefaultMutableTreeNode("ContentAdd"));
		root.add(content);
		
		//Process Pdf
		NamedTreeNode process = new NamedTreeNode(LabelBundle.lookup.getString("ProcessPDF"), null); //$NON-NLS-1$
		// Process and Print leaves follow their bands' button order too: OCR, optimize, fix scan,
		// compare; then preflight, imposition, output preview, convert colors.
		process.add(new DefaultMutableTreeNode("PerformOCR"));//$NON-NLS-1$
		process.add(new DefaultMutableTreeNode("OptimizeCreate"));
		process.add(new DefaultMutableTreeNode("FixScan"));
		process.add(new DefaultMutableTreeNode("Compare"));
		root.add(process);
		
		//Print
		NamedTreeNode print = new NamedTreeNode(LabelBundle.lookup.getString("PrintProduction"), null); //$NON-NLS-1$
		print.add(new DefaultMutableTreeNode("Preflight"));//$NON-NLS-1$
		print.add(new DefaultMutableTreeNode("Imposition"));
		print.add(new DefaultMutableTreeNode("OutputPreview"));
		print.add(new DefaultMutableTreeNode("ConvertColors"));
		root.add(print);
		
		//Form Data 
		NamedTreeNode formData = new NamedTreeNode(LabelBundle.lookup.getString("FormData"), null);//$NON-NLS-1$
		// Same order as the Form band's buttons: reset, flatten, export, import, highlight.
		formData.add(new DefaultMutableTreeNode("ResetFields"));//$NON-NLS-1$
		formData.add(new DefaultMutableTreeNode("FlattenFields"));//$NON-NLS-1$
		formData.add(new DefaultMutableTreeNode("ExportForm"));//$NON-NLS-1$
		formData.add(new DefaultMutableTreeNode("ImportForm"));//$NON-NLS-1$
		formData.add(new DefaultMutableTreeNode("HighlightFields"));//$NON-NLS-1$
		root.add(formData);
		
		// Properties
		NamedTreeNode properties = new NamedTreeNode(Messages.bundle.getString("Properties"), null);//$NON-NLS-1$
		properties.add(new DefaultMutableTreeNode("AutoTag"));
		properties.add(new DefaultMutableTreeNode("Properties"));
		root.add(properties);
		
		// The root is returned unattached to any tree model; the caller decides where it goes.
		return root;
	}
	
	/**
	 * Returns the task made in the constructor rather than building a new one, so every caller
	 * gets the same RibbonTask and the same button instances.
	 */
	@Override
	public RibbonTask createTask() {
		return documentTask;
	}
	
	/*
	 * Tools Band
	 */
	private JRibbonBand createToolsBand(){
		// Thanks to the null guard, a later call returns the existing band instead of adding the
		// buttons to a second one.
		if (toolsBand == null){
			toolsBand = new JRibbonBand(LabelBundle.lookup.getString("Tools"), new HandIcon(24)); //$NON-NLS-1$
			
			// Both buttons use MEDIUM priority, which lays them out as smaller icon-and-text
			// entries instead of TOP's large icon buttons.
			toolsBand.addCommandButton(getHandButton(), RibbonElementPriority.MEDIUM);
			toolsBand.addCommandButton(getSelectionButton(), RibbonElementPriority.MEDIUM);
			
			// The policies run from the widest layout to the narrowest. As the ribbon loses width,
			// Flamingo moves down the list to the first layout that fits. The final
			// IconRibbonBandResizePolicy collapses the band into one button that opens its
			// contents in a popup. Here Mid2Low turns the two MEDIUM buttons into LOW, icon-only
			// entries before that collapse.
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.None(toolsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(toolsBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(toolsBand.getControlPanel()));

			toolsBand.setResizePolicies(policies);
		}
		
		return toolsBand;
	}
	
	public JCommandToggleButton getHandButton(){
		if (handButton == null){
			// The label comes from LabelBundle and the tooltip from Localizer.AnnotationStrings.
			// No listener is attached here, so clicks reach only listeners added to the returned
			// button elsewhere.
			handButton = new JCommandToggleButton(LabelBundle.lookup.getString("Hand"), new HandIcon(24)); //$NON-NLS-1$
			handButton.setToolTipText(Localizer.AnnotationStrings.getString("DragScrollPage")); //$NON-NLS-1$
		}
		
		return handButton;
	}
	
	public JCommandToggleButton getSelectionButton(){
		if (selectionButton == null){
			selectionButton = new JCommandToggleButton(LabelBundle.lookup.getString("Selection"), new SearchDocumentIcon(24)); //$NON-NLS-1$
			selectionButton.setToolTipText(LabelBundle.lookup.getString("Selection"), false); //$NON-NLS-1$
			// ACTION_AND_POPUP_MAIN_ACTION splits the button into an action area and a popup area,
			// and a click on the main part counts as the action.
			selectionButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}
		
		return selectionButton;
	}
	
	/*
	 * Advanced Band
	 */
	private JRibbonBand createAdvancedBand(){
		if (advancedBand == null){
			// All three buttons are TOP. As width shrinks, Mirror shows them large, High2Mid shows
			// them at MEDIUM, and High2Low shows them at LOW, before the band collapses to an
			// icon.
			advancedBand = new QStdRibbonBand(Localizer.AnnotationStrings.getString("Advanced"), new FixableIcon(24, true)); //$NON-NLS-1$
			
			advancedBand.addCommandButton(getOcrButton(), RibbonElementPriority.TOP);
			advancedBand.addCommandButton(getFixScanButton(), RibbonElementPriority.TOP);
			advancedBand.addCommandButton(getSideBySideButton(), RibbonElementPriority.TOP);
			
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Mirror(advancedBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.High2Mid(advancedBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.High2Low(advancedBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(advancedBand.getControlPanel()));
			advancedBand.setResizePolicies(policies);
		}
		

		return advancedBand;
	}
	
	public JCommandButton getOcrButton(){
		if (ocrButton == null){
			// "OCR" is a literal rather than a bundle lookup, so both label and tooltip read the
			// same in every locale.
			ocrButton = new JCommandButton("OCR", new PanelsIcon(24)); //$NON-NLS-1$
			ocrButton.setToolTipText("OCR", false); //$NON-NLS-1$
		}

		return ocrButton;
	}
	
	public JCommandButton getFixScanButton(){
		if (fixScanButton == null){
			fixScanButton = new JCommandButton(LabelBundle.lookup.getString("FixScan"), new FixableIcon(24, true)); //$NON-NLS-1$
			fixScanButton.setToolTipText(LabelBundle.lookup.getString("FixScan"), false); ////$NON-NLS-1$
			fixScanButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}
		
		return fixScanButton;
	}
	
	public JCommandToggleButton getSideBySideButton(){
		if (sideBySideButton == null){
			// A toggle, so the side-by-side state stays selected until it is clicked again; the
			// label and tooltip share one Messages key.
			sideBySideButton = new JCommandToggleButton(Messages.bundle.getString("SideBySide"), new PagesIcon(16)); //$NON-NLS-1$
			sideBySideButton.setToolTipText(Messages.bundle.getString("SideBySide"), false); //$NON-NLS-1$
		}
		
		return sideBySideButton;
	}
	
	/*
	 * Content Band
	 */
	private JRibbonBand createContentBand(){
		if (contentBand == null){
			// The two TOP buttons come first, then the three MEDIUM add buttons.
			contentBand = new QProRibbonBand(Localizer.AnnotationStrings.getString("Content"), new ItemTypeIcon(24, ItemTypeIcon.ALL)); //$NON-NLS-1$
		
			contentBand.addCommandButton(getRedactButton(), RibbonElementPriority.TOP);
			contentBand.addCommandButton(getEditContentButton(), RibbonElementPriority.TOP);
			contentBand.addCommandButton(getAddTextButton(), RibbonElementPriority.MEDIUM);
			contentBand.addCommandButton(getAddImageButton(), RibbonElementPriority.MEDIUM);
			contentBand.addCommandButton(getAddShapesButton(), RibbonElementPriority.MEDIUM);
			
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			// Low2Mid is listed ahead of Mirror as the widest layout. High2Mid comes near the end,
			// so the two TOP buttons shrink only after the MEDIUM ones have already dropped to
			// LOW.
			policies.add(new CoreRibbonResizePolicies.Low2Mid(contentBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Low2Mid(contentBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(contentBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(contentBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.High2Mid(contentBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(contentBand.getControlPanel()));
			
			contentBand.setResizePolicies(policies);
		}
		
		return contentBand;
	}
	
	public JCommandToggleButton getEditContentButton() {
		if (editContentButton == null){
			// Editing content goes to commandListener, whereas redact, add text and add image go
			// to annotationListener.
			editContentButton = new MouseAwareToggleButton(Messages.bundle.getString("EditContent"), new ItemTypeIcon(16, ItemTypeIcon.ALL), commandListener); //$NON-NLS-1$
			editContentButton.setToolTipText(Messages.bundle.getString("EditContent"), false);
			editContentButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}
		
		return editContentButton;
	}
	
	public JCommandToggleButton getAddTextButton() {
		if (addTextButton == null){
			// MessageFormat fills the {0} slot of the "AddAnnotation" pattern with the localized
			// noun. For a pattern "Add {0}" and noun "Text", the label is "Add Text". A single
			// apostrophe in the pattern has to be doubled, or MessageFormat treats it as a quote.
			// The same string is built again for the tooltip.
			addTextButton = new MouseAwareToggleButton(MessageFormat.format(Messages.bundle.getString("AddAnnotation"), Localizer.AnnotationStrings.getString("Text")), new AddIcon(16, true), annotationListener); //$NON-NLS-1$ //$NON-NLS-2$
			addTextButton.setToolTipText(MessageFormat.format(Messages.bundle.getString("AddAnnotation"), Localizer.AnnotationStrings.getString("Text")), false); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return addTextButton;
	}
	
	public JCommandToggleButton getAddImageButton() {
		if (addImageButton == null){
			// Same pattern as add text, with the "Image" noun and a stamp icon.
			addImageButton = new MouseAwareToggleButton(MessageFormat.format(Messages.bundle.getString("AddAnnotation"), Localizer.AnnotationStrings.getString("Image")), new StampIcon(16, true), annotationListener); //$NON-NLS-1$ //$NON-NLS-2$
			addImageButton.setToolTipText(MessageFormat.format(Messages.bundle.getString("AddAnnotation"), Localizer.AnnotationStrings.getString("Image")), false); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return addImageButton;
	}
	
	public JCommandToggleButton getAddShapesButton() {
		if (addShapesButton == null){
			// Unlike text and image, the "Shapes" noun comes from LabelBundle, and the button
			// reports to commandListener.
			addShapesButton = new MouseAwareToggleButton(MessageFormat.format(Messages.bundle.getString("AddAnnotation"), LabelBundle.lookup.getString("Shapes")), new AnnotGroupIcon(16, Boolean.FALSE), commandListener); //$NON-NLS-1$ //$NON-NLS-2$
			addShapesButton.setToolTipText(MessageFormat.format(Messages.bundle.getString("AddAnnotation"), LabelBundle.lookup.getString("Shapes")), false); //$NON-NLS-1$ //$NON-NLS-2$
			// With POPUP_ONLY, a click anywhere on the button opens its popup; there is no
			// separate action area.
			addShapesButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
		}
		
		return addShapesButton;
	}
	
	public JCommandToggleButton getRedactButton(){
		if (redactButton == null){
			// The label uses the "Redact" key, but the tooltip uses the "MarkForRedaction" key
			// from another bundle.
			redactButton = new MouseAwareToggleButton(Localizer.AnnotationStrings.getString("Redact"), new ChecklistIcon(16), annotationListener); //$NON-NLS-1$
			redactButton.setToolTipText(Messages.bundle.getString("MarkForRedaction"), true); //$NON-NLS-1$
			redactButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}
		
		return redactButton;
	}
	
	/*
	 * Process band
	 */
	private JRibbonBand createProcessBand(){
		if (processBand == null){
			// OCR is the only TOP button; optimize, fix scan and compare are MEDIUM, so they are
			// the first to shrink to LOW.
			processBand = new QProRibbonBand(LabelBundle.lookup.getString("ProcessPDF"), new EditIcon(24)); //$NON-NLS-1$
			
			processBand.addCommandButton(getProcessOcrButton(), RibbonElementPriority.TOP);
			processBand.addCommandButton(getOptimizeButton(), RibbonElementPriority.MEDIUM);
			processBand.addCommandButton(getProcessFixScanButton(), RibbonElementPriority.MEDIUM);
			processBand.addCommandButton(getCompareButton(), RibbonElementPriority.MEDIUM);
			
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Low2Mid(processBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Low2Mid(processBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(processBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(processBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(processBand.getControlPanel()));
			
			processBand.setResizePolicies(policies);
		}
		
		return processBand;
	}
	
	public JCommandButton getProcessOcrButton() {
		if (processOcrButton == null){
			// Its own instance, apart from the Advanced band's ocrButton, with the same literal
			// label and icon.
			processOcrButton = new MouseAwareCommandButton("OCR", new PanelsIcon(24), commandListener); //$NON-NLS-1$
			processOcrButton.setToolTipText("OCR", false); //$NON-NLS-1$
		}

		return processOcrButton;
	}
	
	public JCommandButton getOptimizeButton(){
		if (optimizeButton == null){
			optimizeButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Optimize"), new EditIcon(24), commandListener); //$NON-NLS-1$
			optimizeButton.setToolTipText(Localizer.AnnotationStrings.getString("Optimize"), false); //$NON-NLS-1$
			optimizeButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return optimizeButton;
	}
	
	public JCommandButton getProcessFixScanButton(){
		if (processFixScanButton == null){
			// Its own instance, apart from the Advanced band's fixScanButton, so each band keeps
			// its own button.
			processFixScanButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("FixScan"), new FixableIcon(24, true), commandListener); //$NON-NLS-1$
			processFixScanButton.setToolTipText(LabelBundle.lookup.getString("FixScan"), false); ////$NON-NLS-1$
			processFixScanButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return processFixScanButton;
	}

	public JCommandButton getCompareButton(){
		if (compareButton == null){
			compareButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Compare"), new PagesIcon(24), commandListener); //$NON-NLS-1$
			compareButton.setToolTipText(LabelBundle.lookup.getString("Compare"), false); ////$NON-NLS-1$
			// POPUP_ONLY: compare opens only its popup when clicked.
			compareButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
		}

		return compareButton;
	}

	/*
	 * Print band
	 */
	private JRibbonBand createPrintBand(){
		if (printBand == null){
			// Preflight at TOP uses the same PrintIcon as the band itself; the other three buttons
			// are MEDIUM.
			printBand = new QProRibbonBand(LabelBundle.lookup.getString("PrintProduction"), new PrintIcon(24, true)); //$NON-NLS-1$

			printBand.addCommandButton(getPreflightButton(), RibbonElementPriority.TOP);
			printBand.addCommandButton(getImpositionButton(), RibbonElementPriority.MEDIUM);
			printBand.addCommandButton(getOutputPreviewButton(), RibbonElementPriority.MEDIUM);
			printBand.addCommandButton(getConvertColorsButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.Low2Mid(printBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Low2Mid(printBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(printBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(printBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(printBand.getControlPanel()));
			
			printBand.setResizePolicies(policies);
		}
		
		return printBand;
	}
	
	public JCommandButton getPreflightButton() {
		if (preflightButton == null){
			preflightButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Preflight"), new PrintIcon(24, true), commandListener); //$NON-NLS-1$
			preflightButton.setToolTipText(LabelBundle.lookup.getString("Preflight"), false); //$NON-NLS-1$
			preflightButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return preflightButton;
	}
	
	public JCommandButton getImpositionButton() {
		if (impositionButton == null){
			impositionButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Imposition"), new CrosshairIcon(16), commandListener); //$NON-NLS-1$
			impositionButton.setToolTipText(LabelBundle.lookup.getString("Imposition"), false); //$NON-NLS-1$
			impositionButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return impositionButton;
	}
	
	public JCommandButton getConvertColorsButton(){
		if (convertColorsButton == null){
			// Convert colors and output preview are plain action buttons with no button kind set;
			// they keep their default kind.
			convertColorsButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("ConvertColors"), new RefreshIcon(16), commandListener); //$NON-NLS-1$
			convertColorsButton.setToolTipText(LabelBundle.lookup.getString("ConvertColors"), false); //$NON-NLS-1$
		}

		return convertColorsButton;
	}
	
	public JCommandButton getOutputPreviewButton(){
		if (outputPreviewButton == null){
			outputPreviewButton = new MouseAwareCommandButton(Messages.bundle.getString("OutputPreview"), new FilmIcon(16), commandListener); //$NON-NLS-1$
			outputPreviewButton.setToolTipText(Messages.bundle.getString("OutputPreview"), false); //$NON-NLS-1$
		}

		return outputPreviewButton;
	}
	
	/*
	 * Form band
	 */
	private JRibbonBand createFormBand(){
		if (formBand == null){
			// Reset and flatten are TOP, and export, import and highlight are MEDIUM. The policy
			// list is the same sequence as the Tools band's.
			formBand = new JRibbonBand(LabelBundle.lookup.getString("FormData"), new CabinetIcon(24)); //$NON-NLS-1$
			
			formBand.addCommandButton(getResetFieldsButton(), RibbonElementPriority.TOP);
			formBand.addCommandButton(getFlattenButton(), RibbonElementPriority.TOP);
			formBand.addCommandButton(getExportButton(), RibbonElementPriority.MEDIUM);
			formBand.addCommandButton(getImportButton(), RibbonElementPriority.MEDIUM);
			formBand.addCommandButton(getHighlightFieldsButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.None(formBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(formBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mirror(formBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.Mid2Low(formBand.getControlPanel()));
			policies.add(new IconRibbonBandResizePolicy(formBand.getControlPanel()));
			formBand.setResizePolicies(policies);
		}
		
		return formBand;
	}
	
	public JCommandButton getResetFieldsButton() {
		if (resetFieldsButton == null){
			resetFieldsButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("ResetFields"), new AnnotationIcon(16, AnnotationIcon.RESET_FORM), commandListener); //$NON-NLS-1$
			resetFieldsButton.setToolTipText(LabelBundle.lookup.getString("ResetFields"), false); //$NON-NLS-1$
			// setRequestFocusEnabled(true) is the Swing hint that a mouse click may move keyboard
			// focus to this button; no other button here sets it.
			resetFieldsButton.setRequestFocusEnabled(true);
		}
		
		return resetFieldsButton;
	}
	
	public JCommandButton getExportButton() {
		if (exportButton == null){
			// The label comes from the "Export" key, while the tooltip uses the separate
			// "ExportForm" key.
			exportButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Export"), new ImportExportIcon(16, true), commandListener); //$NON-NLS-1$
			exportButton.setToolTipText(LabelBundle.lookup.getString("ExportForm"), true); //$NON-NLS-1$
			// Export and import are both POPUP_ONLY, so a click on either opens its popup.
			exportButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
		}
		
		return exportButton;
	}
	
	public JCommandButton getImportButton() {
		if (importButton == null){
			// Built like export, except that the second ImportExportIcon argument is false instead
			// of true.
			importButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Import"), new ImportExportIcon(16, false), commandListener); //$NON-NLS-1$
			importButton.setToolTipText(LabelBundle.lookup.getString("ImportForm"), true); //$NON-NLS-1$
			importButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
		}
		
		return importButton;
	}
	
	public JCommandButton getFlattenButton() {
		if (flattenButton == null){
			flattenButton = new MouseAwareCommandButton(Messages.bundle.getString("Flatten"), new SortArrowIcon(16), commandListener); //$NON-NLS-1$
			// The tooltip key "FlattenAllFields" differs from the label key "Flatten", which comes
			// from Messages.
			flattenButton.setToolTipText(LabelBundle.lookup.getString("FlattenAllFields"), true); //$NON-NLS-1$
		}
		
		return flattenButton;
	}
	
	public JCommandToggleButton getHighlightFieldsButton() {
		if (highlightFieldsButton == null) {
			// A toggle, so the field highlighting it controls stays on or off between clicks.
			highlightFieldsButton = new MouseAwareToggleButton(LabelBundle.lookup.getString("HighlightFields"), new ToolbarIcon(16, ToolbarIcon.highlightFieldsIcon), commandListener); //$NON-NLS-1$
			highlightFieldsButton.setToolTipText(LabelBundle.lookup.getString("HighlightFields"), false); //$NON-NLS-1$
		}
		
		return highlightFieldsButton;
	}
	

	/*
	 * Properties band
	 */
	private JRibbonBand createPropertiesBand() {
		if (propertiesBand == null) {
			// Both buttons are TOP. The list has no IconRibbonBandResizePolicy, so this band never
			// collapses to an icon; its narrowest layout is High2Mid, which shows both buttons at
			// MEDIUM.
			propertiesBand = new JRibbonBand(Messages.bundle.getString("Properties"), new ToolbarIcon(24, ToolbarIcon.docPropsIcon));//$NON-NLS-1$
			// AutoTag is added first, so it appears to the left of Properties.
			propertiesBand.addCommandButton(getAutoTagButton(), RibbonElementPriority.TOP);
			propertiesBand.addCommandButton(getPropertiesButton(), RibbonElementPriority.TOP);
			
			List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
			policies.add(new CoreRibbonResizePolicies.None(propertiesBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.None(propertiesBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.None(propertiesBand.getControlPanel()));
			policies.add(new CoreRibbonResizePolicies.High2Mid(propertiesBand.getControlPanel()));
			propertiesBand.setResizePolicies(policies);
		}
		
		return propertiesBand;
	}

	public JCommandButton getPropertiesButton() {
		if (propertiesButton == null){
			propertiesButton = new MouseAwareCommandButton(Messages.bundle.getString("Properties"), new ToolbarIcon(16, ToolbarIcon.docPropsIcon), commandListener);//$NON-NLS-1$
			// The tooltip uses the "DocumentMetadata" key rather than the label's "Properties"
			// key.
			propertiesButton.setToolTipText(LabelBundle.lookup.getString("DocumentMetadata"), false);//$NON-NLS-1$
			propertiesButton.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return propertiesButton;
	}

	
	public JCommandButton getAutoTagButton() {
		if (autoTagButton == null){
			// A plain action button that reports to commandListener, with the same key for label
			// and tooltip.
			autoTagButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("AutoTag"), new FileIcon2(16), commandListener);//$NON-NLS-1$
			autoTagButton.setToolTipText(LabelBundle.lookup.getString("AutoTag"), false);//$NON-NLS-1$
		}

		return autoTagButton;
	}
}
