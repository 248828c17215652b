/*
 * Builds the Batch tab of the application's ribbon, plus a static tree that groups batch command
 * keys under the same categories. The constructor stores the shared mouse listener and then calls
 * the seven band getters in the order Actions, Comments, Document, Pages, Convert, Forms, Secure.
 * Each band getter lazily creates its band, adds buttons obtained from their own lazy getters, and
 * installs the band's resize policies. The finished RibbonTask is cached and returned by
 * createTask, and setProEnabled uses that same instance to show or hide the tab. Every button is a
 * MouseAwareCommandButton built with the one listener passed to the constructor.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.DocumentsIcon;
import com.solvalio.mb.icons.PrintIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.core.icons.OcrIcon;
import com.solvalio.core.icons.OptimizeIcon;
import com.solvalio.icons.RotateIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.pdfStudio.icons.ArchiveIcon;
import com.solvalio.pdfStudio.icons.CalendarGridIcon;
import com.solvalio.pdfStudio.icons.CommentsIcon;
import com.solvalio.pdfStudio.icons.CopyIcon;
import com.solvalio.pdfStudio.icons.DocumentIcon;
import com.solvalio.pdfStudio.icons.DocumentTextIcon;
import com.solvalio.pdfStudio.icons.ExportIcon;
import com.solvalio.pdfStudio.icons.ExtractPagesIcon;
import com.solvalio.pdfStudio.icons.FileGridIcon;
import com.solvalio.pdfStudio.icons.ImageImportIcon;
import com.solvalio.pdfStudio.icons.ImportExportIcon;
import com.solvalio.pdfStudio.icons.SortArrowIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Supplies the Batch ribbon task to the main frame through AbstractViewerTask. All button and band
 * fields start null and are filled on the first call to their getter, so each getter always
 * returns one shared instance afterwards.
 */
public class BatchRibbonTask extends AbstractViewerTask {

	/**
	 * Built once in the constructor and never replaced; createTask hands out this same object, so
	 * any change made through createTask() affects the tab that is actually shown.
	 */
	private RibbonTask batchTask;

	// Actions
	private JRibbonBand actionsBand;
	/**
	 * Each button field stays null until its getter runs; the null check in the getter makes sure
	 * the instance placed in the band is the same one returned to callers that wire up commands.
	 */
	private JCommandButton actionsButton;
	private JCommandButton createButton;
	private JCommandButton manageButton;
	
	// Comments
	private JRibbonBand commentsBand;
	private JCommandButton deleteCommentsButton;
	private JCommandButton flattenCommentsButton;
	private JCommandButton exportCommentsButton;

	// Convert	
	private JRibbonBand convertBand;
	private JCommandButton pdfButton;
	private JCommandButton pdfaButton;
	private JCommandButton pdfxButton;
	private JCommandButton svgButton;
	private JCommandButton htmlButton;
	private JCommandButton textButton;

	/**
	 * Also part of the Convert band, where they are added after the PDF/X button.
	 */
	private JCommandButton imagesButton;
	private JCommandButton rasterizeButton;
	
	// Document
	private JRibbonBand documentBand;
	private JCommandButton mergeButton;
	private JCommandButton ocrButton;
	private JCommandButton optimizeButton;
	private JCommandButton preflightButton;
	private JCommandButton initialViewButton;
	
	// Pages
	private JRibbonBand pagesBand;
	private JCommandButton cropButton;
	private JCommandButton deletePagesButton;
	private JCommandButton headerButton;
	private JCommandButton resizeButton;
	private JCommandButton rotateButton;
	private JCommandButton splitButton;
	private JCommandButton watermarkButton;
	private JCommandButton printButton;
	
	// Forms
	private JRibbonBand formsBand;
	private JCommandButton exportFormButton;
	private JCommandButton flattenFieldsButton;
	private JCommandButton resetFieldsButton;
	
	// Secure
	private JRibbonBand secureBand;
	private JCommandButton secureBatchButton;
	private JCommandButton signButton; 
	
	
	/**
	 * Passed to every button this class creates; it has to be set before any band or button getter
	 * runs.
	 */
	private MouseAdapter mouseListener;
	
	/**
	 * Builds the whole tab eagerly: every band and button exists once the constructor returns, so
	 * later getter calls only return the cached instances.
	 */
	public BatchRibbonTask(MainFrame mainFrame, MouseAdapter mouseListener) {
		super(mainFrame);
		
		// Assigned before the band getters on the next line, because each button getter passes
		// this field's current value into the new button; reversing the two lines would give every
		// button a null listener.
		this.mouseListener = mouseListener;
		// The band arguments follow the same category order that buildBatchTree uses for its child
		// nodes: Actions, Comments, Document, Pages, Convert, Forms, Secure.
		batchTask = new RibbonTask(LabelBundle.lookup.getString("Batch"), getActionsBand(), getCommentsBand(), getDocumentBand(), getPagesBand(), getConvertBand(), getFormsBand(), getSecureBand());
		// Key tip "B" lets the tab be reached from the keyboard when key tips are shown.
		batchTask.setKeyTip("B");
	}	
	
	/**
	 * Returns the cached task rather than building a new one, so repeated calls do not duplicate
	 * bands or buttons.
	 */
	@Override
	public RibbonTask createTask() {
		return batchTask;
	}
	
	/**
	 * Creates a new, independent tree on each call and needs no instance. The root is labeled with
	 * the localized "Batch" string, and each category is a NamedTreeNode with a localized label
	 * and a null second argument. Leaves are plain DefaultMutableTreeNode objects holding command
	 * key strings. The leaves appear in the same order as the buttons in the matching ribbon band.
	 */
	public static DefaultMutableTreeNode buildBatchTree() {

		// Create the top of the tree
		DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(LabelBundle.lookup.getString("Batch"));
		
		// Actions
		NamedTreeNode actionsCategory = new NamedTreeNode(LabelBundle.lookup.getString("Actions"), null);
		// Leaf user objects are raw key strings, not localized text, unlike the category labels
		// built with getString.
		actionsCategory.add(new DefaultMutableTreeNode("ShowActionWizard"));
		actionsCategory.add(new DefaultMutableTreeNode("CreateNewAction"));
		actionsCategory.add(new DefaultMutableTreeNode("ManageActions"));
		categoryNode.add(actionsCategory);

		// Comments
		NamedTreeNode commentsCategory = new NamedTreeNode(Localizer.AnnotationStrings.getString("Comments"), null);
		commentsCategory.add(new DefaultMutableTreeNode("BatchDeleteComments"));
		commentsCategory.add(new DefaultMutableTreeNode("BatchExportComments"));
		commentsCategory.add(new DefaultMutableTreeNode("BatchFlattenComments"));
		categoryNode.add(commentsCategory);
		
		// Document buttons
		NamedTreeNode documentCategory = new NamedTreeNode(Localizer.AnnotationStrings.getString("Document"), null);
		documentCategory.add(new DefaultMutableTreeNode("BatchMerge"));
		documentCategory.add(new DefaultMutableTreeNode("BatchOCR"));
		documentCategory.add(new DefaultMutableTreeNode("BatchOptimize"));
		documentCategory.add(new DefaultMutableTreeNode("BatchPreflight"));
		documentCategory.add(new DefaultMutableTreeNode("BatchInitialView"));
		categoryNode.add(documentCategory);
		
		// Pages Buttons
		NamedTreeNode pagesCategory = new NamedTreeNode(Localizer.AnnotationStrings.getString("Pages"), null);
		pagesCategory.add(new DefaultMutableTreeNode("BatchCrop"));
		pagesCategory.add(new DefaultMutableTreeNode("BatchDeletePages"));
		pagesCategory.add(new DefaultMutableTreeNode("BatchHeader"));
		pagesCategory.add(new DefaultMutableTreeNode("BatchResize"));
		pagesCategory.add(new DefaultMutableTreeNode("BatchRotatePages"));
		pagesCategory.add(new DefaultMutableTreeNode("BatchWatermark"));
        // PrintBatch sits before BatchSplit, mirroring getPagesBand, where the print button is
        // added before the split button.
        pagesCategory.add(new DefaultMutableTreeNode("PrintBatch"));
		pagesCategory.add(new DefaultMutableTreeNode("BatchSplit"));		
		categoryNode.add(pagesCategory);
		
		// Convert
		NamedTreeNode convertCategory = new NamedTreeNode(LabelBundle.lookup.getString("ConvertTo"), null);
		// The leaves follow the Convert band's button order: SVG, HTML, Text, PDF, PDF/A, PDF/X,
		// Images, Rasterize. BatchConvert is the tooltip key of the PDF button, which holds the
		// matching fourth position.
		convertCategory.add(new DefaultMutableTreeNode("BatchSVG"));
		convertCategory.add(new DefaultMutableTreeNode("BatchHTML"));
		convertCategory.add(new DefaultMutableTreeNode("ExtractBatch"));
		convertCategory.add(new DefaultMutableTreeNode("BatchConvert"));
		convertCategory.add(new DefaultMutableTreeNode("BatchPDFA"));
		convertCategory.add(new DefaultMutableTreeNode("BatchPDFX"));
		convertCategory.add(new DefaultMutableTreeNode("ImageBatch"));
		convertCategory.add(new DefaultMutableTreeNode("RasterizeBatch"));
		categoryNode.add(convertCategory);
				
		// Forms
		NamedTreeNode formsCategory = new NamedTreeNode(LabelBundle.lookup.getString("Forms"), null);
		formsCategory.add(new DefaultMutableTreeNode("BatchExportForm"));
		formsCategory.add(new DefaultMutableTreeNode("BatchFlattenFields"));
		formsCategory.add(new DefaultMutableTreeNode("BatchResetFields"));		
		categoryNode.add(formsCategory);
		
		// Secure
		NamedTreeNode secureCategory = new NamedTreeNode(LabelBundle.lookup.getString("Secure"), null);
		secureCategory.add(new DefaultMutableTreeNode("SecureBatch"));
		secureCategory.add(new DefaultMutableTreeNode("BatchSign"));		
		categoryNode.add(secureCategory);
		
		// Nothing is cached, so changes a caller makes to the returned tree do not carry over to
		// the next call.
		return categoryNode;
	}
	
	/**
	 * Private, unlike the other band getters, and only reached through the constructor. The
	 * actions button is added with TOP priority and the other two with MEDIUM, so the first button
	 * gets the large presentation while the others take the smaller slots.
	 */
	private JRibbonBand getActionsBand() {
		if (actionsBand == null) {
			actionsBand = new JRibbonBand(LabelBundle.lookup.getString("Actions"), new ToolbarIcon(24, ToolbarIcon.actionIcon));
			actionsBand.addCommandButton(getActionsButton(), RibbonElementPriority.TOP);
			actionsBand.addCommandButton(getCreateButton(), RibbonElementPriority.MEDIUM);
			actionsBand.addCommandButton(getManageButton(), RibbonElementPriority.MEDIUM);

			// Flamingo applies resize policies in list order as the ribbon narrows. Mirror keeps
			// the declared priorities, Mid2Low demotes MEDIUM buttons to LOW, and the icon policy
			// finally collapses the band into a single icon. The list therefore has to go from
			// widest to narrowest.
			List<RibbonBandResizePolicy> policyList = new ArrayList<RibbonBandResizePolicy>();
			policyList.add(new CoreRibbonResizePolicies.Mirror(actionsBand.getControlPanel()));
			policyList.add(new CoreRibbonResizePolicies.Mid2Low(actionsBand.getControlPanel()));
			policyList.add(new IconRibbonBandResizePolicy(actionsBand.getControlPanel()));
			actionsBand.setResizePolicies(policyList);
		}

		return actionsBand;
	}
	
	/**
	 * The ACTION_AND_POPUP_MAIN_ACTION kind splits the button into a main action area and a popup
	 * area. Only the kind is set here; no popup content is attached in this class.
	 */
	public JCommandButton getActionsButton() {
		if (actionsButton == null) {
			actionsButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Actions"), new ToolbarIcon(24, ToolbarIcon.actionRunIcon), mouseListener);
			actionsButton.setToolTipText(LabelBundle.lookup.getString("CreateNewAction"), true);
			// The kind is set after construction, so the button is created as a plain command
			// button first and then switched to the split form.
			actionsButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return actionsButton;
	}
	
	public JCommandButton getCreateButton() {
		if (createButton == null) {
			createButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Create"), new ToolbarIcon(24, ToolbarIcon.actionNewIcon), mouseListener);
			createButton.setToolTipText(LabelBundle.lookup.getString("CreateNewAction"), true);
		}

		return createButton;
	}
	
	public JCommandButton getManageButton() {
		if (manageButton == null) {
			manageButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Manage"), new ToolbarIcon(24, ToolbarIcon.actionManageIcon), mouseListener);
			manageButton.setToolTipText(LabelBundle.lookup.getString("ManageActions"), true);
		}

		return manageButton;
	}

	/**
	 * Uses only two policies, Mirror then the icon policy, with no Mid2Low step. All three buttons
	 * are already MEDIUM, so the band goes straight from its full layout to a single icon.
	 */
	public JRibbonBand getCommentsBand() {
		if (commentsBand == null) {
			commentsBand = new JRibbonBand(Localizer.AnnotationStrings.getString("Comments"), new CommentsIcon(24));
			// Buttons are added as Delete, Export, Flatten, while the getters below are declared
			// in a different order; the order of these calls is what sets the layout.
			commentsBand.addCommandButton(getDeleteCommentsButton(), RibbonElementPriority.MEDIUM);
			commentsBand.addCommandButton(getExportCommentsButton(), RibbonElementPriority.MEDIUM);
			commentsBand.addCommandButton(getFlattenCommentsButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> policyList = new ArrayList<RibbonBandResizePolicy>();
			policyList.add(new CoreRibbonResizePolicies.Mirror(commentsBand.getControlPanel()));
			policyList.add(new IconRibbonBandResizePolicy(commentsBand.getControlPanel()));
			commentsBand.setResizePolicies(policyList);
		}

		return commentsBand;
	}

	public JCommandButton getDeleteCommentsButton() {
		if (deleteCommentsButton == null) {
			// Labels and tooltips come from three different bundles (Messages, LabelBundle.lookup
			// and Localizer.AnnotationStrings), so each key has to exist in the particular bundle
			// its call uses.
			deleteCommentsButton = new MouseAwareCommandButton(Messages.getString("Delete"), new TrashIcon(16), mouseListener);
			deleteCommentsButton.setToolTipText(Messages.getString("DeleteAnnotations"), true);
		}
		return deleteCommentsButton;
	}

	public JCommandButton getFlattenCommentsButton() {
		if (flattenCommentsButton == null) {
			// This button shares its "Flatten" label and SortArrowIcon with flattenFieldsButton in
			// the Forms band; only the band and the tooltip key tell the two apart.
			flattenCommentsButton = new MouseAwareCommandButton(Messages.getString("Flatten"), new SortArrowIcon(16), mouseListener);
			flattenCommentsButton.setToolTipText(LabelBundle.lookup.getString("FlattenComments"), true);
		}
		return flattenCommentsButton;
	}

	public JCommandButton getExportCommentsButton() {
		if (exportCommentsButton == null) {
			// Shares the "Export" label with exportFormButton; the AnnotationIcon2 EXPORT icon and
			// the ExportComments tooltip set it apart.
			exportCommentsButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Export"), new AnnotationIcon2(16, AnnotationIcon2.EXPORT), mouseListener);
			exportCommentsButton.setToolTipText(Localizer.AnnotationStrings.getString("ExportComments"), true);
		}
		return exportCommentsButton;
	}
	
	/**
	 * All eight buttons are MEDIUM, so the layout depends only on the order of these calls, which
	 * matches the Convert leaves in buildBatchTree.
	 */
	public JRibbonBand getConvertBand() {
		if (convertBand == null) {
			convertBand = new JRibbonBand(LabelBundle.lookup.getString("ConvertTo"), new ImageImportIcon(24));
			convertBand.addCommandButton(getSvgButton(), RibbonElementPriority.MEDIUM);
			convertBand.addCommandButton(getHtmlButton(), RibbonElementPriority.MEDIUM);
			convertBand.addCommandButton(getTextButton(), RibbonElementPriority.MEDIUM);
			convertBand.addCommandButton(getPdfButton(), RibbonElementPriority.MEDIUM);
			convertBand.addCommandButton(getPdfaButton(), RibbonElementPriority.MEDIUM);

			convertBand.addCommandButton(getPdfxButton(),  RibbonElementPriority.MEDIUM);
			convertBand.addCommandButton(getImagesButton(), RibbonElementPriority.MEDIUM);
			convertBand.addCommandButton(getRasterizeButton(), RibbonElementPriority.MEDIUM);
			
			// Same widest-to-narrowest policy chain as the Actions band: Mirror, then Mid2Low,
			// then a single icon.
			List<RibbonBandResizePolicy> policyList = new ArrayList<RibbonBandResizePolicy>();
			policyList.add(new CoreRibbonResizePolicies.Mirror(convertBand.getControlPanel()));
			policyList.add(new CoreRibbonResizePolicies.Mid2Low(convertBand.getControlPanel()));
			policyList.add(new IconRibbonBandResizePolicy(convertBand.getControlPanel()));
			convertBand.setResizePolicies(policyList);
		}

		return convertBand;
	}

	public JCommandButton getPdfButton() {
		if (pdfButton == null) {
			// Format names such as PDF, PDF/A, PDF/X, SVG, HTML and OCR are passed as literal
			// strings, not bundle keys, so they look the same in every locale.
			pdfButton = new MouseAwareCommandButton("PDF", new ToolbarIcon(16, ToolbarIcon.pdfIcon), mouseListener);
			// The tooltip key BatchConvert is the same string as the Convert leaf in
			// buildBatchTree that sits in this button's position.
			pdfButton.setToolTipText(LabelBundle.lookup.getString("BatchConvert"), true);
		}

		return pdfButton;
	}

	public JCommandButton getPdfaButton() {
		if (pdfaButton == null) {
			pdfaButton = new MouseAwareCommandButton("PDF/A", new ToolbarIcon(16, ToolbarIcon.pdfaIcon), mouseListener);
			pdfaButton.setToolTipText("PDF/A", false);
		}

		return pdfaButton;
	}

	public JCommandButton getPdfxButton() {
		if (pdfxButton == null) {
			pdfxButton = new MouseAwareCommandButton("PDF/X", new ToolbarIcon(16, ToolbarIcon.pdfxIcon), mouseListener);
			pdfxButton.setToolTipText("PDF/X", false);
		}

		return pdfxButton;
	}

	public JCommandButton getSvgButton() {
		if (svgButton == null) {
			svgButton = new MouseAwareCommandButton("SVG", new DocumentTextIcon(16), mouseListener);
			svgButton.setToolTipText("SVG", false);
		}
		return svgButton;
	}

	public JCommandButton getHtmlButton() {
		if (htmlButton == null) {
			htmlButton = new MouseAwareCommandButton("HTML", new ToolbarIcon(16, ToolbarIcon.html5Icon), mouseListener);
			htmlButton.setToolTipText("HTML", false);
		}
		return htmlButton;
	}

	public JCommandButton getTextButton() {
		if (textButton == null) {
			// Labeled "Text", but its tooltip uses the ExtractText key, and the matching tree leaf
			// in that position is ExtractBatch.
			textButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Text"), new AnnotationIcon(16, AnnotationIcon.TEXT), mouseListener);
			textButton.setToolTipText(LabelBundle.lookup.getString("ExtractText"), true);
		}
		return textButton;
	}

	/**
	 * The five buttons are added in the same order as the Document leaves in buildBatchTree:
	 * Merge, OCR, Optimize, Preflight, InitialView.
	 */
	public JRibbonBand getDocumentBand() {
		if (documentBand == null) {
			documentBand = new JRibbonBand(Localizer.AnnotationStrings.getString("Document"), new DocumentsIcon(24));
			documentBand.addCommandButton(getMergeButton(), RibbonElementPriority.MEDIUM);
			documentBand.addCommandButton(getOcrButton(), RibbonElementPriority.MEDIUM);
			documentBand.addCommandButton(getOptimizeButton(), RibbonElementPriority.MEDIUM);
			documentBand.addCommandButton(getPreflightButton(), RibbonElementPriority.MEDIUM);
			documentBand.addCommandButton(getInitialViewButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> policyList = new ArrayList<RibbonBandResizePolicy>();
			policyList.add(new CoreRibbonResizePolicies.Mirror(documentBand.getControlPanel()));
			policyList.add(new CoreRibbonResizePolicies.Mid2Low(documentBand.getControlPanel()));
			policyList.add(new IconRibbonBandResizePolicy(documentBand.getControlPanel()));
			documentBand.setResizePolicies(policyList);
		}

		return documentBand;
	}

	/**
	 * Eight MEDIUM buttons in the order of the Pages leaves: Crop, DeletePages, Header, Resize,
	 * Rotate, Watermark, Print, Split.
	 */
	public JRibbonBand getPagesBand() {
		if (pagesBand == null) {
			pagesBand = new JRibbonBand(Localizer.AnnotationStrings.getString("Pages"), new DocumentIcon(24));
			pagesBand.addCommandButton(getCropButton(), RibbonElementPriority.MEDIUM);
			pagesBand.addCommandButton(getDeletePagesButton(), RibbonElementPriority.MEDIUM);
			pagesBand.addCommandButton(getHeaderButton(), RibbonElementPriority.MEDIUM);
			pagesBand.addCommandButton(getResizeButton(), RibbonElementPriority.MEDIUM);
			pagesBand.addCommandButton(getRotateButton(), RibbonElementPriority.MEDIUM);
			pagesBand.addCommandButton(getWatermarkButton(), RibbonElementPriority.MEDIUM);
			pagesBand.addCommandButton(getPrintButton(), RibbonElementPriority.MEDIUM);
			pagesBand.addCommandButton(getSplitButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> policyList = new ArrayList<RibbonBandResizePolicy>();
			policyList.add(new CoreRibbonResizePolicies.Mirror(pagesBand.getControlPanel()));
			policyList.add(new CoreRibbonResizePolicies.Mid2Low(pagesBand.getControlPanel()));
			policyList.add(new IconRibbonBandResizePolicy(pagesBand.getControlPanel()));
			pagesBand.setResizePolicies(policyList);
		}

		return pagesBand;
	}

	public JCommandButton getCropButton() {
		if (cropButton == null) {
			cropButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("CropPages"), new FileGridIcon(16), mouseListener);
			// Label and tooltip use the same key, so both always show the same localized text.
			cropButton.setToolTipText(LabelBundle.lookup.getString("CropPages"), false);
		}

		return cropButton;
	}

	public JCommandButton getDeletePagesButton() {
		if (deletePagesButton == null) {
			// Reuses TrashIcon at 16 px, the same icon as the delete-comments button in the
			// Comments band.
			deletePagesButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("DeletePages"), new TrashIcon(16), mouseListener);
			deletePagesButton.setToolTipText(LabelBundle.lookup.getString("DeletePages"), false);
		}

		return deletePagesButton;
	}
	
	public JCommandButton getHeaderButton() {
		if (headerButton == null) {
			headerButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("HeaderFooter"), new ToolbarIcon(16, ToolbarIcon.headFootIcon), mouseListener);
			headerButton.setToolTipText(LabelBundle.lookup.getString("HeaderFooter"), false);
		}

		return headerButton;
	}

	public JCommandButton getMergeButton() {
		if (mergeButton == null) {
			// Label key Merge with tooltip key BatchMerge; the tooltip key is the same string as
			// the Document leaf in buildBatchTree.
			mergeButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Merge"), new ExtractPagesIcon(16, ExtractPagesIcon.FROM_MULT), mouseListener);
			mergeButton.setToolTipText(LabelBundle.lookup.getString("BatchMerge"), true);
			// named by its command, as the menu builder names its buttons; the merge dialog reads the name
			mergeButton.setName("BatchMerge"); //$NON-NLS-1$
		}

		return mergeButton;
	}
	
	public JCommandButton getOcrButton() {
		if (ocrButton == null) {
			// Constructed directly with the literal "OCR" for both label and tooltip, so no bundle
			// lookup is involved.
			ocrButton = new MouseAwareCommandButton("OCR", new OcrIcon(16), mouseListener);
			ocrButton.setToolTipText("OCR", false);
		}

		return ocrButton;
	}
	
	public JCommandButton getOptimizeButton() {
		if (optimizeButton == null) {
			optimizeButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Optimize"), new OptimizeIcon(16), mouseListener);
			optimizeButton.setToolTipText(Localizer.AnnotationStrings.getString("Optimize"), false);
		}

		return optimizeButton;
	}

	/**
	 * Declared among the Document and Pages getters, but the button is placed only in the Secure
	 * band, after the secure-batch button.
	 */
	public JCommandButton getSignButton() {
		if (signButton == null) {
			signButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Sign"), new ToolbarIcon(16, ToolbarIcon.signIcon), mouseListener);
			signButton.setToolTipText(LabelBundle.lookup.getString("Sign"), false);
		}

		return signButton;
	}

	public JCommandButton getPreflightButton() {
		if (preflightButton == null) {
			preflightButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Preflight"), new PrintIcon(16, true), mouseListener);
			preflightButton.setToolTipText(LabelBundle.lookup.getString("Preflight"), false);
		}

		return preflightButton;
	}
	
	public JCommandButton getResizeButton() {
		if (resizeButton == null) {
			resizeButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("ResizePages"), new ToolbarIcon(16, ToolbarIcon.resizeIcon), mouseListener);
			resizeButton.setToolTipText(LabelBundle.lookup.getString("ResizePages"), false);
		}

		return resizeButton;
	}

	public JCommandButton getRotateButton() {
		if (rotateButton == null) {
			// Label and tooltip both come from the Messages bundle's RotatePage key, unlike most
			// page buttons, which use LabelBundle.
			rotateButton = new MouseAwareCommandButton(Messages.getString("RotatePage"), new RotateIcon(16, false), mouseListener);
			rotateButton.setToolTipText(Messages.getString("RotatePage"), false);
		}

		return rotateButton;
	}
	
	public JCommandButton getInitialViewButton() {
		if (initialViewButton == null) {
			// Uses InitialViewBatch for both label and tooltip; the tree leaf for this position is
			// the different key BatchInitialView.
			initialViewButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("InitialViewBatch"), new ToolbarIcon(16, ToolbarIcon.initViewIcon), mouseListener);
			initialViewButton.setToolTipText(LabelBundle.lookup.getString("InitialViewBatch"), false);
		}

		return initialViewButton;
	}

	public JCommandButton getSplitButton() {
		if (splitButton == null) {
			// Label key Split, tooltip key BatchSplit; the tooltip key is the same string as the
			// last Pages leaf in buildBatchTree.
			splitButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Split"), new ExportIcon(16), mouseListener);
			splitButton.setToolTipText(LabelBundle.lookup.getString("BatchSplit"), true);
		}

		return splitButton;
	}
	
	public JCommandButton getWatermarkButton() {
		if (watermarkButton == null) {
			watermarkButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("Watermark"), new ToolbarIcon(16, ToolbarIcon.watermarkIcon), mouseListener);
			watermarkButton.setToolTipText(LabelBundle.lookup.getString("Watermark"), false);
		}

		return watermarkButton;
	}

	/**
	 * Its band icon is a 16 px CopyIcon, whereas the Actions, Comments, Convert, Document and
	 * Pages bands use 24 px icons.
	 */
	public JRibbonBand getFormsBand() {
		if (formsBand == null) {
			formsBand = new JRibbonBand(LabelBundle.lookup.getString("Forms"), new CopyIcon(16));
			formsBand.addCommandButton(getExportFormButton(), RibbonElementPriority.MEDIUM);
			formsBand.addCommandButton(getFlattenFieldsButton(), RibbonElementPriority.MEDIUM);
			formsBand.addCommandButton(getResetFieldsButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> policyList = new ArrayList<RibbonBandResizePolicy>();
			policyList.add(new CoreRibbonResizePolicies.Mirror(formsBand.getControlPanel()));
			policyList.add(new CoreRibbonResizePolicies.Mirror(formsBand.getControlPanel()));
			policyList.add(new IconRibbonBandResizePolicy(formsBand.getControlPanel()));
			formsBand.setResizePolicies(policyList);
		}

		return formsBand;
	}

	public JCommandButton getExportFormButton() {
		if (exportFormButton == null) {
			exportFormButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Export"), new ImportExportIcon(16, true), mouseListener);
			// Tooltip key BatchExportForm is the same string as the first Forms leaf in
			// buildBatchTree.
			exportFormButton.setToolTipText(LabelBundle.lookup.getString("BatchExportForm"), true);
		}
		return exportFormButton;
	}

	public JCommandButton getFlattenFieldsButton() {
		if (flattenFieldsButton == null) {
			flattenFieldsButton = new MouseAwareCommandButton(Messages.getString("Flatten"), new SortArrowIcon(16), mouseListener);
			// The tooltip key FlattenAllFields is what separates this button from the identically
			// labeled and iconed flatten-comments button.
			flattenFieldsButton.setToolTipText(LabelBundle.lookup.getString("FlattenAllFields"), true);
		}
		return flattenFieldsButton;
	}

	public JCommandButton getResetFieldsButton() {
		if (resetFieldsButton == null) {
			resetFieldsButton = new MouseAwareCommandButton(Messages.getString("Reset"), new AnnotationIcon(16, AnnotationIcon.RESET_FORM), mouseListener);
			resetFieldsButton.setToolTipText(LabelBundle.lookup.getString("ResetFields"), true);
		}
		return resetFieldsButton;
	}

	public JCommandButton getImagesButton() {
		if (imagesButton == null) {
			// Uses a 24 px ArchiveIcon, unlike the 16 px icons of the other Convert buttons.
			imagesButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Images"), new ArchiveIcon(24), mouseListener);
			imagesButton.setToolTipText(LabelBundle.lookup.getString("ExtractImagesBatch"), true);
		}

		return imagesButton;
	}
	
	public JCommandButton getRasterizeButton() {
		if (rasterizeButton == null) {
			// Same RasterizePDF key for label and tooltip, while the tree leaf for this position
			// is RasterizeBatch.
			rasterizeButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("RasterizePDF"), new CalendarGridIcon(16), mouseListener);
			rasterizeButton.setToolTipText(LabelBundle.lookup.getString("RasterizePDF"), false);
		}
		
		return rasterizeButton;
	}
	
	public JCommandButton getPrintButton() {
		if (printButton == null) {
			// The label comes from Localizer.AnnotationStrings, and this button is added to the
			// Pages band, not a separate print band.
			printButton = new MouseAwareCommandButton(Localizer.AnnotationStrings.getString("Print"), new PrintIcon(16), mouseListener);
		}

		return printButton;
	}

	public JCommandButton getSecureBatchButton() {
		if (secureBatchButton == null) {
			// The LOCK icon built here is a separate AnnotationIcon instance from the one used as
			// the Secure band's icon.
			secureBatchButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("SetSecurityBatch"), new AnnotationIcon(16, AnnotationIcon.LOCK), mouseListener);
		}

		return secureBatchButton;
	}

	/**
	 * Holds two MEDIUM buttons in the same order as the Secure leaves: SecureBatch, then
	 * BatchSign.
	 */
	public JRibbonBand getSecureBand() {
		if (secureBand == null) {
			secureBand = new JRibbonBand(LabelBundle.lookup.getString("Secure"), new AnnotationIcon(16, AnnotationIcon.LOCK));
			secureBand.addCommandButton(getSecureBatchButton(), RibbonElementPriority.MEDIUM);
			secureBand.addCommandButton(getSignButton(), RibbonElementPriority.MEDIUM);

			List<RibbonBandResizePolicy> policyList = new ArrayList<RibbonBandResizePolicy>();
			policyList.add(new CoreRibbonResizePolicies.Mirror(secureBand.getControlPanel()));
			policyList.add(new CoreRibbonResizePolicies.Mirror(secureBand.getControlPanel()));
			policyList.add(new IconRibbonBandResizePolicy(secureBand.getControlPanel()));
			secureBand.setResizePolicies(policyList);
		}

		return secureBand;
	}
	
	@Override
	public void setProEnabled(boolean proEnabled) {
		super.setProEnabled(proEnabled);
		// Goes through createTask(), which returns the cached task, so the tab the user sees is
		// the one hidden or shown. The bands and buttons stay built either way; only the task
		// button's visibility changes.
		createTask().getTaskButton().setVisible(proEnabled);
	}
}
