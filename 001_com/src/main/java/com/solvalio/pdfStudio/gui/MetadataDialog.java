package com.solvalio.pdfStudio.gui;

import com.jidesoft.swing.DefaultOverlayable;
import com.solvalio.mb.icons.UserIcon2;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.PopupTextField;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.notes.resources.Messages;
import com.solvalio.icons.ArrowIcon;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rtextarea.RTextScrollPane;

public class MetadataDialog extends BaseDialog {
	private JPanel rootPanel = null;
	private JTabbedPane tabs = null;
	private JPanel descriptionTab = null;
	private JPanel descriptionPanel = null;
	private HintTextField titleField = null;
	private HintTextField authorField = null;
	private PopupTextField descriptionArea = null;
	private HintTextField authorTitleField = null;
	private HintTextField descWriterField = null;
	private PopupTextField keywordsArea = null;
	private JScrollPane keywordsScroll = null;
	private JPanel copyrightsPanel = null;
	private JComboBox copyrightStatusBox = null;
	private PopupTextField copyrightNoticeArea = null;
	private JScrollPane copyrightNoticeScroll = null;
	private HintTextField copyrightUrlField = null;
	private JPanel metadataPanel = null;
	private JLabel createdLabel = null;
	private JLabel modifiedLabel = null;
	private JLabel applicationLabel = null;
	private JLabel formatLabel = null;
	private JPanel advancedPanel = null;
	private JTree metadataTree = null;
	private RSyntaxTextArea xmlSourceArea = null; 
	private JButton cancelButton = null;
	private JButton okButton = null;

	/**
	 * init runs at once, so all getters return fully built, laid-out components as soon as
	 * construction completes.
	 */
	public MetadataDialog(Dialog parent) {
		super(parent);
		init();
	}


	private void init() {
		// Modal, so showing the dialog blocks the caller until it is closed; not resizable, so the
		// packed size is final.
		setModal(true);
		setResizable(false);
		setTitle(LabelBundle.lookup.getString("DocumentMetadata")); //$NON-NLS-1$
		setContentPane(createContentPane());
		// Making OK the default button lets Enter in a single-line field trigger it.
		getRootPane().setDefaultButton(getOkButton());
	}


	/**
	 * Tab order is fixed as Description, Advanced, then XMP; the XMP view asks for 400 by 400
	 * scaled by ThemeSettings.scale and grows to fill its cell. Because of the null check a second
	 * call returns the same panel rather than building another.
	 */
	private JPanel createContentPane() {
		if (rootPanel == null) {
			rootPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			JPanel xmpPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			RTextScrollPane xmpSourceScroll = new RTextScrollPane(getXmlSourceArea());
			xmpPanel.add(xmpSourceScroll, "w " + ThemeSettings.scale(400) + ", h " + ThemeSettings.scale(400) + ", grow");	 //$NON-NLS-1$ //$NON-NLS-2$

			tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

			tabs.addTab(Localizer.AnnotationStrings.getString("Description"), createDescriptionTab()); //$NON-NLS-1$
			tabs.addTab(Localizer.AnnotationStrings.getString("Advanced"), createAdvancedPanel()); //$NON-NLS-1$
			tabs.addTab("XMP " + Localizer.AnnotationStrings.getString("Metadata"), xmpPanel); //$NON-NLS-1$ //$NON-NLS-2$
			rootPanel.add(tabs, "grow, wrap"); //$NON-NLS-1$

			rootPanel.add(createButtonBar(), "span, align right, growx"); //$NON-NLS-1$
		}
		return rootPanel;
	}

	/**
	 * Returns the main tabbed pane
	 */
	public JTabbedPane getTabs() {
		// Null until createContentPane has run; since the constructor runs it, callers always see
		// the pane after construction.
		return tabs;
	}
	
	
	/**
	 * The tree sits in a scroll pane that shows either scroll bar only when needed.
	 */
	private JPanel createAdvancedPanel() {
		if (advancedPanel == null) {
			advancedPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			advancedPanel.add(new JScrollPane(getMetadataTree(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), "grow"); //$NON-NLS-1$
		}
		return advancedPanel;
	}


	/**
	 * Returns the JTree for displaying the metadata
	 */
	public JTree getMetadataTree() {
		if (metadataTree == null) {
			metadataTree = new JTree();
			metadataTree.setRootVisible(false);
			metadataTree.setShowsRootHandles(true);
			
			// render document entries without icon
			metadataTree.setCellRenderer(new DefaultTreeCellRenderer() {
	            @Override
	            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                        boolean expanded, boolean leaf, int row, boolean hasFocus) {
					super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
					setIcon(null);
					return this;
				}
	        });
			
			// we will not be making adjustments for high DPI, allow Java to determine row size based on font size
			if (Platform.getScaleFactor() != 1.0) {
				metadataTree.setRowHeight(0);
			}
		}
		return metadataTree;
	}


	/**
	 * Stacks the three panels vertically, each growing to fill the tab.
	 */
	private JPanel createDescriptionTab() {
		if (descriptionTab == null) {
			descriptionTab = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			descriptionTab.add(createDescriptionPanel(), "grow, wrap"); //$NON-NLS-1$
			descriptionTab.add(createCopyrightsPanel(), "grow, wrap"); //$NON-NLS-1$
			descriptionTab.add(createMetadataPanel(), "grow, wrap"); //$NON-NLS-1$
		}
		return descriptionTab;
	}


	/**
	 * Creates the panel containing the title, author and other description entries 
	 */
	private JPanel createDescriptionPanel() {
		if (descriptionPanel == null) {
			// The column constraints give a 20-pixel left gap, a right-aligned label column, a
			// 10-pixel gap and a field column; wrap ends each row after those two columns.
			descriptionPanel = new JPanel(new MigLayout("fill, wrap", "20[right]10[]")); //$NON-NLS-1$ //$NON-NLS-2$
			descriptionPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Description"))); //$NON-NLS-1$
			
			descriptionPanel.add(new JLabel(LabelBundle.lookup.getString("Title") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			descriptionPanel.add(getTitleField(), "growx, span, w 250, wrap"); //$NON-NLS-1$
			
			descriptionPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Author") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			descriptionPanel.add(getAuthorField(), "growx, span, w 250, wrap"); //$NON-NLS-1$
			
			descriptionPanel.add(new JLabel(LabelBundle.lookup.getString("AuthorTitle") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			descriptionPanel.add(getAuthorTitleField(), "growx, span, w 250, wrap"); //$NON-NLS-1$
			
			descriptionPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Description") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// The description area never scrolls sideways, only vertically when its text outgrows
			// the three rows.
			descriptionPanel.add(new JScrollPane(getDescriptionArea(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "growx, span, w 250, wrap"); //$NON-NLS-1$
			
			descriptionPanel.add(new JLabel(LabelBundle.lookup.getString("DescWriter") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			descriptionPanel.add(getDescWriterField(), "growx, span, w 250, wrap"); //$NON-NLS-1$
			
			// "top" keeps the label level with the first line of the multi-row keywords area
			// instead of its vertical middle.
			descriptionPanel.add(new JLabel(LabelBundle.lookup.getString("Keywords") + ":"), "top"); //$NON-NLS-1$ //$NON-NLS-2$
			descriptionPanel.add(createKeywordsScroll(), "grow, push, w 250, span, wrap"); //$NON-NLS-1$
			// "skip" leaves the label column empty, so this hint label and its icon sit under the
			// keywords area in the field column.
			descriptionPanel.add(new JLabel(LabelBundle.lookup.getString("KeywordCommas"), //$NON-NLS-1$
					new UserIcon2(CursorIcons.scaleByDpi(16)), JLabel.LEADING), "skip"); //$NON-NLS-1$
		}
		return descriptionPanel;
	}


	/**
	 * Each text-field getter creates its field once and returns that same instance afterwards.
	 */
	public HintTextField getTitleField() {
		if (titleField == null) {
			titleField = new HintTextField();
		}
		return titleField;
	}


	public HintTextField getAuthorField() {
		if (authorField == null) {
			authorField = new HintTextField();
		}
		return authorField;
	}


	public HintTextField getAuthorTitleField() {
		if (authorTitleField == null) {
			authorTitleField = new HintTextField();
		}
		return authorTitleField;
	}


	public HintTextField getDescWriterField() {
		if (descWriterField == null) {
			descWriterField = new HintTextField();
		}
		return descWriterField;
	}


	/**
	 * Declared as JTextArea, so callers use plain text-area methods; three rows set the initial
	 * preferred height.
	 */
	public JTextArea getDescriptionArea() {
		if (descriptionArea == null) {
			descriptionArea = new PopupTextField();
			descriptionArea.setRows(3);
		}
		return descriptionArea;
	}


	public JTextArea getKeywordsArea() {
		if (keywordsArea == null) {
			keywordsArea = new PopupTextField();
			keywordsArea.setRows(3);
		}
		return keywordsArea;
	}
	
	
	/**
	 * Wraps the keywords area in a scroll pane with horizontal scrolling turned off.
	 */
	private JScrollPane createKeywordsScroll(){
		if(keywordsScroll == null){
			keywordsScroll = new JScrollPane();
			keywordsScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			keywordsScroll.setViewportView(getKeywordsArea());
			
		}
		return keywordsScroll;
	}

	
	private JPanel createCopyrightsPanel() {
		if (copyrightsPanel == null) {
			copyrightsPanel = new JPanel(new MigLayout("fill, wrap", "20[right]10[]")); //$NON-NLS-1$ //$NON-NLS-2$
			copyrightsPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Copyrights"))); //$NON-NLS-1$
			copyrightsPanel.add(new JLabel(LabelBundle.lookup.getString("CopyrightStatus") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			copyrightsPanel.add(getCopyrightStatusBox(), "growx, wrap"); //$NON-NLS-1$
			copyrightsPanel.add(new JLabel(LabelBundle.lookup.getString("CopyrightNotice") + ":"), "top"); //$NON-NLS-1$ //$NON-NLS-2$
			copyrightsPanel.add(createCopyrightNoticeScroll(), "grow, push, wrap"); //$NON-NLS-1$
			copyrightsPanel.add(new JLabel(LabelBundle.lookup.getString("CopyrightInfoURL") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// The arrow icon is laid over the east edge of the URL field by the DefaultOverlayable
			// added below.
			JLabel openLink = new JLabel(new ArrowIcon(CursorIcons.scaleByDpi(16), true));
			openLink.setToolTipText(Localizer.AnnotationStrings.getString("OpenLink")); //$NON-NLS-1$
			openLink.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					// Nothing happens when ColorUtil.isEmpty reports the URL empty; otherwise the
					// text goes to Platform.openBrowser, and any exception is shown with the URL
					// as title and the message passed through ColorUtil.nonNull.
					if (!ColorUtil.isEmpty(getCopyrightUrlField().getText())) {
						try {
							Platform.openBrowser(getCopyrightUrlField().getText());
						} catch (Exception ex) {
							MessageDialog.showErrorWithException(MetadataDialog.this, getCopyrightUrlField().getText(), ColorUtil.nonNull(ex.getMessage()), ex);
						}
					}
				}
			});
			copyrightsPanel.add(new DefaultOverlayable(getCopyrightUrlField(), openLink, SwingConstants.EAST), "growx, wrap"); //$NON-NLS-1$
		}
		return copyrightsPanel;
	}


	public JComboBox getCopyrightStatusBox() {
		if (copyrightStatusBox == null) {
			copyrightStatusBox = new JComboBox();
		}
		return copyrightStatusBox;
	}


	public HintTextField getCopyrightUrlField() {
		if (copyrightUrlField == null) {
			copyrightUrlField = new HintTextField(25);
			// The right margin, the scaled icon width minus 2, keeps typed text from running under
			// the overlaid arrow; if scaleByDpi returns 16 the margin is 14.
			copyrightUrlField.setMargin(new Insets(0, 0, 0, CursorIcons.scaleByDpi(16) - 2));
		}
		return copyrightUrlField;
	}


	public JTextArea getCopyrightNoticeArea() {
		if (copyrightNoticeArea == null) {
			copyrightNoticeArea = new PopupTextField();
			copyrightNoticeArea.setRows(3);
		}
		return copyrightNoticeArea;
	}
	
	private JScrollPane createCopyrightNoticeScroll(){
		if(copyrightNoticeScroll == null){
			copyrightNoticeScroll = new JScrollPane();
			copyrightNoticeScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			copyrightNoticeScroll.setViewportView(getCopyrightNoticeArea());
			
		}
		return copyrightNoticeScroll;
	}
	
	

	/**
	 * Created on first use and shared by the default-button setting and the button bar.
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}


	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}
	
	
	/**
	 * Each label and value pair fills one row of the two columns, and the application value spans
	 * and grows to take the width; the Modified caption comes from Messages.bundle rather than
	 * LabelBundle.
	 */
	private JPanel createMetadataPanel(){
		if(metadataPanel == null){
			metadataPanel = new JPanel(new MigLayout("fill, wrap", "20[right]10[]")); //$NON-NLS-1$ //$NON-NLS-2$
			metadataPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Metadata"))); //$NON-NLS-1$
			metadataPanel.add(new JLabel(LabelBundle.lookup.getString("Created") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			metadataPanel.add(getCreatedLabel());
			metadataPanel.add(new JLabel(Messages.bundle.getString("Modified") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			metadataPanel.add(getModifiedLabel());
			metadataPanel.add(new JLabel(LabelBundle.lookup.getString("Application") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			metadataPanel.add(getApplicationLabel(), "growx, span, wrap"); //$NON-NLS-1$
			metadataPanel.add(new JLabel(LabelBundle.lookup.getString("Format") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			metadataPanel.add(getFormatLabel());
		}
		return metadataPanel;
	}
	
	/**
	 * The value labels start empty; outside code sets their text.
	 */
	public JLabel getCreatedLabel(){
		if(createdLabel == null){
			createdLabel = new JLabel();
		}
		return createdLabel;
	}
	
	
	public JLabel getModifiedLabel(){
		if(modifiedLabel == null){
			modifiedLabel = new JLabel();
		}
		return modifiedLabel;
	}
	
	
	public JLabel getApplicationLabel(){
		if(applicationLabel == null){
			applicationLabel = new JLabel();
		}
		return applicationLabel;
	}
	
	
	public JLabel getFormatLabel(){
		if(formatLabel == null){
			formatLabel = new JLabel();
		}
		return formatLabel;
	}
	
	
	/**
	 * Builds a new bar on every call, so it relies on createContentPane's null guard to be added
	 * only once.
	 */
	private ButtonBar createButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		return buttonBar;
	}


	/**
	 * Returns the XMP source area
	 */
	public RSyntaxTextArea getXmlSourceArea() {
		if (xmlSourceArea == null) {
			xmlSourceArea = new RSyntaxTextArea();
			// Under a dark theme a dark colour scheme is loaded from a resource found relative to
			// RSyntaxTextArea's class; an IOException leaves the default colours in place.
			if (ThemeSettings.isDarkTheme()) {
				try {
					Theme theme = Theme.load(xmlSourceArea.getClass().getResourceAsStream("themes/dark.xml")); //$NON-NLS-1$
					theme.apply(xmlSourceArea);
				} catch (IOException e) {}
			}
			xmlSourceArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_XML);
			// Folding is off and editing is disabled, so the XMP is shown for reading only.
			xmlSourceArea.setCodeFoldingEnabled(false);
			xmlSourceArea.setEditable(false);
			// Multiplying by 1f makes the argument a float, so deriveFont changes the size;
			// deriveFont with an int would change the style instead. The new size is the current
			// size scaled by ThemeSettings.scale.
			xmlSourceArea.setFont(xmlSourceArea.getFont().deriveFont(1f * ThemeSettings.scale(xmlSourceArea.getFont().getSize())));
		}
		return xmlSourceArea;
	}
	
	
}
