/*
 * Supplies the options section of the batch HTML export dialog through the createOptionsPanel hook
 * it inherits. The options are built lazily: an anonymous PageRangePanel subclass overrides
 * getPanel to lay out the conversion mode choice, image and border checkboxes, JPG quality slider
 * with a help popup, and the page subset controls. Its panel is created on the first call and
 * reused afterwards. Public getters let callers read the chosen mode, checkboxes and quality after
 * the dialog closes.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.QualitySlider;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class HtmlBatchPanel extends ExportDialog {
	private JPanel optionsPanel;
	private JRadioButton fixedLayoutButton;
	private JRadioButton reflowButton;
	private JRadioButton htmlWithFixedSvgButton;
	private PageRangePanel htmlOptionsPanel;
	private JCheckBox compressImagesBox;
	private JCheckBox pageBorderBox;
	private QualitySlider jpgQuality;
	private PopupLabel jpgQualityHelp;
	
	public HtmlBatchPanel(StudioApp studioApp, StudioMenuBar studioMenuBar) {
		super(studioApp, studioMenuBar);
	}

	@Override
	public String getTitleText() {
		return LabelBundle.lookup.getString("HTMLBatch");
	}

	@Override
	protected JPanel createOptionsPanel() {
		if (optionsPanel == null) {
			optionsPanel = new JPanel(new MigLayout("fillx"));
			// The whole options area is the page-range panel built by getHtmlOptionsPanel.
			optionsPanel.add(getHtmlOptionsPanel(), "wrap");
		}
		
		return optionsPanel;
	}

	public QualitySlider getJpgQuality() {
		if (jpgQuality == null) {
			jpgQuality = new QualitySlider();
		}
		return jpgQuality;
	}

	public JRadioButton getHtmlWithFixedSvgButton() {
		if (htmlWithFixedSvgButton == null) {
			htmlWithFixedSvgButton = new JRadioButton(LabelBundle.lookup.getString("HTMLWithFixedSVG")); //$NON-NLS-1$
		}
		return htmlWithFixedSvgButton;
	}

	public JRadioButton getFixedLayoutButton() {
		if (fixedLayoutButton == null) {
			fixedLayoutButton = new JRadioButton(LabelBundle.lookup.getString("FixedLayoutHTML")); //$NON-NLS-1$
		}
		return fixedLayoutButton;
	}

	public JRadioButton getReflowButton() {
		if (reflowButton == null) {
			reflowButton = new JRadioButton(LabelBundle.lookup.getString("FullReflowHTML")); //$NON-NLS-1$
		}
		return reflowButton;
	}

	public PageRangePanel getHtmlOptionsPanel() {
		if (htmlOptionsPanel == null) {
			htmlOptionsPanel = new PageRangePanel(null) {
				
				@Override
				public JPanel getPanel(String title) {
					// Built only on the first call; later calls return the same panel whatever
					// title is passed.
					if (panel == null) {
						// Three columns with a 120-pixel gap before the third, so the checkboxes
						// line up to the right of the radio buttons; hidemode 3 lets hidden
						// components take no space.
						panel = new JPanel(new MigLayout("hidemode 3, fillx", "[][]120[]")); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
						panel.add(new JLabel(LabelBundle.lookup.getString("ConvertTo") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
						panel.add(getHtmlWithFixedSvgButton());						
						panel.add(getPageBorderBox(), "wrap"); //$NON-NLS-1$
						// skip 1 leaves the label column empty, so this button stacks under the
						// SVG button in the second column.
						panel.add(getFixedLayoutButton(), "skip 1"); //$NON-NLS-1$
						panel.add(getCompressImagesBox(), "wrap"); //$NON-NLS-1$
						panel.add(getReflowButton(), "skip 1, wrap"); //$NON-NLS-1$
						
						// Grouping makes the three conversion modes mutually exclusive; no button
						// is selected by this code.
						ButtonGroup group = new ButtonGroup();
						group.add(getHtmlWithFixedSvgButton());
						group.add(getFixedLayoutButton());
						group.add(getReflowButton());
						
												
						panel.add(new JLabel(AnnotationStrings.bundle.getString("Subset") + ":")); //$NON-NLS-1$//$NON-NLS-2$
						panel.add(getRangeCombo(), "growx"); //$NON-NLS-1$						
						
						// split puts the slider and help popup in the same cell as this label, and
						// aligny top keeps the label level with the top of the slider.
						panel.add(new JLabel(Messages.bundle.getString("JPGQuality") + ":"), "gaptop rel, aligny top, split"); //$NON-NLS-1$ //$NON-NLS-2$
						// Qualified with HtmlBatchPanel.this so the call reaches the enclosing
						// panel's getter from inside the anonymous class, and every caller gets
						// the same slider.
						panel.add(HtmlBatchPanel.this.getJpgQuality(), "growx"); //$NON-NLS-1$
						
						panel.add(HtmlBatchPanel.this.getJpgQualityHelp(), "aligny top, wrap 0"); //$NON-NLS-1$
						
						panel.add(getPagesLabel(), "gaptop 0"); //$NON-NLS-1$
						panel.add(getRangeField(), "gaptop 0, growx, split"); //$NON-NLS-1$
						panel.add(getHelpText(), "gaptop 0"); //$NON-NLS-1$
					}
					
					return panel;
				}
			};
			
		}
		return htmlOptionsPanel;
	}

	public JCheckBox getCompressImagesBox() {
		if (compressImagesBox == null) {
			compressImagesBox = new JCheckBox(LabelBundle.lookup.getString("CompressImages")); //$NON-NLS-1$
		}
		return compressImagesBox;
	}

	public JCheckBox getPageBorderBox() {
		if (pageBorderBox == null) {
			pageBorderBox = new JCheckBox(LabelBundle.lookup.getString("PageBorder")); //$NON-NLS-1$
		}
		return pageBorderBox;
	}
	
	private PopupLabel getJpgQualityHelp() {
		if (jpgQualityHelp == null) {
			jpgQualityHelp = new PopupLabel(Messages.bundle.getString("JPGQualityHelp")); //$NON-NLS-1$
		}
		return jpgQualityHelp;
	}	

	
}
