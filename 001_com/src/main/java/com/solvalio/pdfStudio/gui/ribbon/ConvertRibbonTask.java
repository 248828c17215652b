/*
 * Builds the Convert ribbon tab from four bands of command buttons: navigation tools, PDF
 * creation, a standard conversion band and a pro conversion band. The constructor puts them
 * together once into a single RibbonTask, and createTask hands back that task on every call. Each
 * band and button is created lazily by its getter and cached in a field, so the band builders and
 * any outside caller share the same instances. Buttons in the creation band and the pro band are
 * MouseAwareCommandButtons wired to the mouse handler passed in, which is why the constructor
 * stores it before building anything. A separate static method describes the same commands as a
 * tree of command names without creating any buttons.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.HandIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.icons.SearchDocumentIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.QProRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.QStdRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.NamedTreeNode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.icons.ArchiveIcon;
import com.solvalio.pdfStudio.icons.DocumentIcon2;
import com.solvalio.pdfStudio.icons.DocumentTextIcon;
import com.solvalio.pdfStudio.icons.ExportIcon2;
import com.solvalio.pdfStudio.icons.ExtractPagesIcon;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ConvertRibbonTask extends AbstractViewerTask {
	/**
	 * Built once by the constructor; createTask returns this same instance every time, so the tab
	 * keeps the same buttons for its whole life.
	 */
	private RibbonTask convertTask;
	private JRibbonBand toolsBand;
	private JCommandToggleButton handButton;
	private JCommandToggleButton selectionButton;
	private JRibbonBand createPdfBand;
	private JCommandButton fromOfficeButton;
	private JCommandButton fromImageButton;
	private JCommandButton fromMergeButton;
	private JCommandButton fromDwgButton;
	private JRibbonBand convertToBand;
	private JCommandButton textButton;
	private JCommandButton richTextButton;
	private JCommandButton imagesButton;
	private JRibbonBand convertToProBand;
	private JCommandButton textProButton;
	private JCommandButton richTextProButton;
	private JCommandButton imagesProButton;
	private JCommandButton fastWebViewButton;
	private JCommandButton svgButton;
	private JCommandButton htmlButton;
	private JCommandButton wordButton;
	private JCommandButton excelButton;
	private JCommandButton powerPointButton;
	private JCommandButton pdfAButton;
	private JCommandButton pdfXButton;
	/**
	 * Shared by every MouseAwareCommandButton built here; the tools band toggles and the plain
	 * buttons of the standard Convert To band never receive it.
	 */
	private MouseAdapter mouseHandler;

	public ConvertRibbonTask(MainFrame frame, MouseAdapter mouseHandler) {
		super(frame);
		this.mouseHandler = mouseHandler;
		// The handler must be assigned first because the band builders call the button getters,
		// which pass this field into each MouseAwareCommandButton; assigned later, those buttons
		// would all get null. Bands appear in argument order: tools, create PDF, then the standard
		// and pro Convert To bands, which share the ConvertTo title.
		convertTask = new RibbonTask(LabelBundle.lookup.getString("Convert"), createToolsBand(), createPdfBand(),
				createConvertBand(), createConvertProBand());
		// Letter shown for this tab when the ribbon displays its keyboard key tips.
		convertTask.setKeyTip("N");
	}

	@Override
	public RibbonTask createTask() {
		return convertTask;
	}

	/**
	 * Builds a tree with a localized root, three localized group nodes and leaves holding raw
	 * command strings rather than display labels. The leaves do not map one to one onto buttons:
	 * the Tools group lists three commands while the tools band holds two toggles. It reads no
	 * instance state, so it can run before any ConvertRibbonTask exists. The third group title
	 * comes from Localizer's bundle, the others from LabelBundle.
	 */
	public static DefaultMutableTreeNode buildCommandTree() {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(LabelBundle.lookup.getString("Convert"));
		NamedTreeNode n1 = new NamedTreeNode(LabelBundle.lookup.getString("Tools"), null);
		n1.add(new DefaultMutableTreeNode("StopSelect"));
		n1.add(new DefaultMutableTreeNode("StartSelect"));
		n1.add(new DefaultMutableTreeNode("editobjects"));
		node.add(n1);

		NamedTreeNode n2 = new NamedTreeNode(LabelBundle.lookup.getString("CreatePDF"), null);
		n2.add(new DefaultMutableTreeNode("cmdOpenImage"));
		n2.add(new DefaultMutableTreeNode("cmdOpenOffice"));
		n2.add(new DefaultMutableTreeNode("BatchMergeOpen"));
		// FromDWG is dropped only when the platform is both Mac and ARM; on a Mac with isArm
		// false, for example, the first test fails, the second passes and the command stays.
		// createPdfBand applies the same test, so tree and band agree.
		if (!Platform.isMac() || !Platform.isArm())
			n2.add(new DefaultMutableTreeNode("FromDWG"));
		node.add(n2);

		NamedTreeNode n3 = new NamedTreeNode(Localizer.bundle.getString("Pages"), null);
		n3.add(new DefaultMutableTreeNode("ExtractText"));
		n3.add(new DefaultMutableTreeNode("ExtractRichText"));
		n3.add(new DefaultMutableTreeNode("ExportImages"));
		n3.add(new DefaultMutableTreeNode("SaveAsLinearized"));
		n3.add(new DefaultMutableTreeNode("SaveAsSVG"));
		n3.add(new DefaultMutableTreeNode("SaveAsHTML"));
		n3.add(new DefaultMutableTreeNode("SaveAsWord"));
		n3.add(new DefaultMutableTreeNode("ConvertToExcel"));
		n3.add(new DefaultMutableTreeNode("ConvertToPPT"));
		n3.add(new DefaultMutableTreeNode("SaveAsPDFA"));
		n3.add(new DefaultMutableTreeNode("SaveAsPDFX"));
		node.add(n3);

		return node;
	}

	/**
	 * Lazily built on first call and cached; within this class only the constructor calls it. The
	 * resize policies run from the widest layout to the narrowest, as Flamingo expects, and end
	 * with the icon policy that collapses the band to its single icon when the ribbon runs out of
	 * room.
	 */
	private JRibbonBand createToolsBand() {
		if (toolsBand == null) {
			toolsBand = new JRibbonBand(LabelBundle.lookup.getString("Tools"), new HandIcon(24));

			toolsBand.addCommandButton(getHandButton(), RibbonElementPriority.MEDIUM);
			toolsBand.addCommandButton(getSelectionButton(), RibbonElementPriority.MEDIUM);

			List list = new ArrayList<>();
			list.add(new CoreRibbonResizePolicies.None(toolsBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			list.add(new IconRibbonBandResizePolicy(toolsBand.getControlPanel()));
			toolsBand.setResizePolicies(list);
		}
		return toolsBand;
	}

	/**
	 * Public so other code can attach listeners to the same cached toggle. The first call creates
	 * it and later calls return that instance. Its label comes from LabelBundle but its tooltip
	 * from Localizer's bundle.
	 */
	public JCommandToggleButton getHandButton() {
		if (handButton == null) {
			handButton = new JCommandToggleButton(LabelBundle.lookup.getString("Hand"), new HandIcon(24));
			handButton.setToolTipText(Localizer.bundle.getString("DragScrollPage"));
		}
		return handButton;
	}

	public JCommandToggleButton getSelectionButton() {
		if (selectionButton == null) {
			selectionButton = new JCommandToggleButton(LabelBundle.lookup.getString("Selection"),
					new SearchDocumentIcon(24));
			selectionButton.setToolTipText(LabelBundle.lookup.getString("Selection"), false);
			// With this kind, clicking the main area fires the button's action and the arrow part
			// opens its popup, so one toggle carries both a direct action and a menu.
			selectionButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}
		return selectionButton;
	}

	private JRibbonBand createPdfBand() {
		if (createPdfBand == null) {
			createPdfBand = new JRibbonBand(LabelBundle.lookup.getString("CreatePDF"), new ToolbarIcon(24, ToolbarIcon.pdfIcon));

			// Image conversion is the only TOP entry, so it keeps the largest presentation while
			// the others are MEDIUM and shrink first.
			createPdfBand.addCommandButton(getFromImageButton(), RibbonElementPriority.TOP);
			createPdfBand.addCommandButton(getFromOfficeButton(), RibbonElementPriority.MEDIUM);
			createPdfBand.addCommandButton(getFromMergeButton(), RibbonElementPriority.MEDIUM);
			// Only placement depends on the platform here: getFromDwgButton still builds the
			// button if some caller asks for it directly.
			if (!Platform.isMac() || !Platform.isArm())
				createPdfBand.addCommandButton(getFromDwgButton(), RibbonElementPriority.MEDIUM);

			// Seven steps, widest first: two None entries, then the CoreRibbonResizePolicies
			// mappings that move low, medium and high priority buttons to medium size, and finally
			// the icon collapse. The pro band uses the same sequence.
			List list = new ArrayList<>();
			list.add(new CoreRibbonResizePolicies.None(createPdfBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.None(createPdfBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.Low2Mid(createPdfBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.Mid2Mid(createPdfBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.Mirror(createPdfBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.High2Mid(createPdfBand.getControlPanel()));
			list.add(new IconRibbonBandResizePolicy(createPdfBand.getControlPanel()));
			createPdfBand.setResizePolicies(list);
		}
		return createPdfBand;
	}

	public JCommandButton getFromOfficeButton() {
		if (fromOfficeButton == null) {
			// Unlike the plain buttons of the standard band, this button receives the shared mouse
			// handler.
			fromOfficeButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("FromOffice"),
					new ExportIcon2(24), mouseHandler);
			fromOfficeButton.setToolTipText(LabelBundle.lookup.getString("FromOffice"), false);
		}
		return fromOfficeButton;
	}

	public JCommandButton getFromImageButton() {
		if (fromImageButton == null) {
			fromImageButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("FromImage"),
					new DocumentIcon2(24), mouseHandler);
			fromImageButton.setToolTipText(LabelBundle.lookup.getString("FromImage"), false);
			// A POPUP_ONLY button opens its popup on any click and fires no action, so what it
			// offers depends on a popup callback set on it elsewhere; none is set in this class.
			fromImageButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return fromImageButton;
	}

	public JCommandButton getFromMergeButton() {
		if (fromMergeButton == null) {
			fromMergeButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("FromMerge"),
					new ExtractPagesIcon(24, ExtractPagesIcon.FROM_MULT), mouseHandler);
			fromMergeButton.setToolTipText(LabelBundle.lookup.getString("FromMerge"), false);
			// named by its command, as the menu builder names its buttons; the merge dialog reads the name
			fromMergeButton.setName("BatchMergeOpen"); //$NON-NLS-1$
		}
		return fromMergeButton;
	}

	public JCommandButton getFromDwgButton() {
		if (fromDwgButton == null) {
			fromDwgButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("FromDWG"),
					new AnnotationIcon(24, AnnotationIcon.DWG), mouseHandler);
			fromDwgButton.setToolTipText(LabelBundle.lookup.getString("FromDWG"), false);
		}
		return fromDwgButton;
	}

	/**
	 * Follows the same lazy pattern, but as a QStdRibbonBand holding plain JCommandButtons without
	 * the mouse handler. createConvertProBand builds a QProRibbonBand with the same title and icon
	 * whose first three buttons carry the same labels, and both bands go into the task. Only three
	 * resize steps are listed because all three buttons here are TOP.
	 */
	private JRibbonBand createConvertBand() {
		if (convertToBand == null) {
			convertToBand = new QStdRibbonBand(LabelBundle.lookup.getString("ConvertTo"),
					new AnnotationIcon(24, AnnotationIcon.TEXT));
			convertToBand.addCommandButton(getTextButton(), RibbonElementPriority.TOP);
			convertToBand.addCommandButton(getRichTextButton(), RibbonElementPriority.TOP);
			convertToBand.addCommandButton(getImagesButton(), RibbonElementPriority.TOP);

			List list = new ArrayList<>();
			list.add(new CoreRibbonResizePolicies.Mirror(convertToBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.High2Mid(convertToBand.getControlPanel()));
			list.add(new IconRibbonBandResizePolicy(convertToBand.getControlPanel()));
			convertToBand.setResizePolicies(list);
		}
		return convertToBand;
	}

	public JCommandButton getTextButton() {
		if (textButton == null) {
			// Its label comes from Localizer's bundle, but its tooltip from LabelBundle's
			// ExtractText entry, the first command in the Pages group of buildCommandTree.
			textButton = new JCommandButton(Localizer.bundle.getString("Text"), new AnnotationIcon(24, AnnotationIcon.TEXT));
			textButton.setToolTipText(LabelBundle.lookup.getString("ExtractText"), true);
		}
		return textButton;
	}

	public JCommandButton getRichTextButton() {
		if (richTextButton == null) {
			richTextButton = new JCommandButton(LabelBundle.lookup.getString("RichText"),
					new AnnotationIcon(24, AnnotationIcon.RICH_TEXT));
			richTextButton.setToolTipText(LabelBundle.lookup.getString("ExtractRichText"), true);
		}
		return richTextButton;
	}

	public JCommandButton getImagesButton() {
		if (imagesButton == null) {
			imagesButton = new JCommandButton(Localizer.bundle.getString("Images"), new ArchiveIcon(24));
			imagesButton.setToolTipText(Localizer.bundle.getString("Images"), false);
			imagesButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return imagesButton;
	}

	/**
	 * Holds eleven buttons at three priorities: four TOP, four MEDIUM and three LOW, added in the
	 * same order as the Pages group leaves of buildCommandTree. Because the resize policies act on
	 * those priorities, PowerPoint, PDF/A and PDF/X are the entries declared least prominent.
	 */
	private JRibbonBand createConvertProBand() {
		if (convertToProBand == null) {
			convertToProBand = new QProRibbonBand(LabelBundle.lookup.getString("ConvertTo"),
					new AnnotationIcon(24, AnnotationIcon.TEXT));
			convertToProBand.addCommandButton(getTextProButton(), RibbonElementPriority.TOP);
			convertToProBand.addCommandButton(getRichTextProButton(), RibbonElementPriority.TOP);
			convertToProBand.addCommandButton(getImagesProButton(), RibbonElementPriority.TOP);
			convertToProBand.addCommandButton(getFastWebViewButton(), RibbonElementPriority.TOP);
			convertToProBand.addCommandButton(getSvgButton(), RibbonElementPriority.MEDIUM);
			convertToProBand.addCommandButton(getHtmlButton(), RibbonElementPriority.MEDIUM);
			convertToProBand.addCommandButton(getWordButton(), RibbonElementPriority.MEDIUM);
			convertToProBand.addCommandButton(getExcelButton(), RibbonElementPriority.MEDIUM);
			convertToProBand.addCommandButton(getPowerPointButton(), RibbonElementPriority.LOW);
			convertToProBand.addCommandButton(getPdfAButton(), RibbonElementPriority.LOW);
			convertToProBand.addCommandButton(getPdfXButton(), RibbonElementPriority.LOW);

			List list = new ArrayList<>();
			list.add(new CoreRibbonResizePolicies.None(convertToProBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.None(convertToProBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.Low2Mid(convertToProBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.Mid2Mid(convertToProBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.Mirror(convertToProBand.getControlPanel()));
			list.add(new CoreRibbonResizePolicies.High2Mid(convertToProBand.getControlPanel()));
			list.add(new IconRibbonBandResizePolicy(convertToProBand.getControlPanel()));
			convertToProBand.setResizePolicies(list);
		}
		return convertToProBand;
	}

	public JCommandButton getTextProButton() {
		if (textProButton == null) {
			// Same label, icon and tooltip as getTextButton, but a separate instance, because a
			// Swing component can have only one parent and each band needs its own button.
			textProButton = new MouseAwareCommandButton(Localizer.bundle.getString("Text"),
					new AnnotationIcon(24, AnnotationIcon.TEXT), mouseHandler);
			textProButton.setToolTipText(LabelBundle.lookup.getString("ExtractText"), true);
		}
		return textProButton;
	}

	public JCommandButton getRichTextProButton() {
		if (richTextProButton == null) {
			richTextProButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("RichText"),
					new AnnotationIcon(24, AnnotationIcon.RICH_TEXT), mouseHandler);
			richTextProButton.setToolTipText(LabelBundle.lookup.getString("ExtractRichText"), true);
		}
		return richTextProButton;
	}

	public JCommandButton getImagesProButton() {
		if (imagesProButton == null) {
			imagesProButton = new MouseAwareCommandButton(Localizer.bundle.getString("Images"),
					new ArchiveIcon(24), mouseHandler);
			imagesProButton.setToolTipText(Localizer.bundle.getString("Images"), false);
			imagesProButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return imagesProButton;
	}

	public JCommandButton getFastWebViewButton() {
		if (fastWebViewButton == null) {
			fastWebViewButton = new MouseAwareCommandButton(LabelBundle.lookup.getString("FastWebView"),
					new ToolbarIcon(24, ToolbarIcon.fastWebIcon), mouseHandler);

			fastWebViewButton.setToolTipText(LabelBundle.lookup.getString("FastWebView"), false);

		}
		return fastWebViewButton;
	}

	public JCommandButton getSvgButton() {
		if (svgButton == null) {
			// The SVG, HTML, Word, Excel, PowerPoint, PDF/A and PDF/X buttons use fixed strings
			// for label and tooltip instead of bundle lookups, so they read the same in every
			// locale.
			svgButton = new MouseAwareCommandButton("SVG", new DocumentTextIcon(24), mouseHandler);

			svgButton.setToolTipText("SVG", false);
		}
		return svgButton;
	}

	public JCommandButton getHtmlButton() {
		if (htmlButton == null) {
			htmlButton = new MouseAwareCommandButton("HTML", new ToolbarIcon(24, ToolbarIcon.html5Icon), mouseHandler);
			htmlButton.setToolTipText("HTML", false);
		}
		return htmlButton;
	}

	public JCommandButton getWordButton() {
		if (wordButton == null) {
			wordButton = new MouseAwareCommandButton("Word", new ToolbarIcon(16, ToolbarIcon.wordIcon), mouseHandler);
			wordButton.setToolTipText("Word", false);
		}
		return wordButton;
	}

	public JCommandButton getExcelButton() {
		if (excelButton == null) {
			excelButton = new MouseAwareCommandButton("Excel", new ToolbarIcon(16, ToolbarIcon.excelIcon), mouseHandler);
			excelButton.setToolTipText("Excel", false);
		}
		return excelButton;
	}

	public JCommandButton getPowerPointButton() {
		if (powerPointButton == null) {
			powerPointButton = new MouseAwareCommandButton("PowerPoint", new ToolbarIcon(24, ToolbarIcon.pptIcon), mouseHandler);
			powerPointButton.setToolTipText("PowerPoint", false);
		}
		return powerPointButton;
	}

	public JCommandButton getPdfAButton() {
		if (pdfAButton == null) {
			pdfAButton = new MouseAwareCommandButton("PDF/A", new ToolbarIcon(16, ToolbarIcon.pdfaIcon), mouseHandler);
			pdfAButton.setToolTipText("PDF/A", false);
			// PDF/A and PDF/X are popup-only like the image buttons, so a click opens a menu
			// instead of running a command; the other format buttons keep the default kind.
			pdfAButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return pdfAButton;
	}

	public JCommandButton getPdfXButton() {
		if (pdfXButton == null) {
			pdfXButton = new MouseAwareCommandButton("PDF/X", new ToolbarIcon(16, ToolbarIcon.pdfxIcon), mouseHandler);
			pdfXButton.setToolTipText("PDF/X", false);
			pdfXButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return pdfXButton;
	}
}
