/*
 * Edits table-of-contents profiles through the controls of a CreateDocumentDialog. saveSettings
 * copies the control values into a TableOfContents, converting lengths from the chosen units by a
 * unit factor and collecting the level fonts from the bookmark tree. loadSettings does the
 * reverse, dividing by the same factor and rebuilding the tree. createProfile makes new profiles
 * as TableOfContents, which is what both methods cast their argument to.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.util.UnitConverter;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class PageSetupEditor extends ProfileEditor {

	/**
	 * The dialog whose controls both settings methods read and write.
	 */
	private CreateDocumentDialog controls;

	public PageSetupEditor(BannerPanel bannerPanel, Vector<ProfileItem> profiles, CreateDocumentDialog controls) {
		super(bannerPanel, profiles);
		// Set before buildProfileList and loadSelectedProfile, which may lead to loadSettings
		// reading it.
		this.controls = controls;
		buildProfileList();
		loadSelectedProfile();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void saveSettings(Object properties) {

		// The profile must be a TableOfContents, or this cast fails.
		TableOfContents toc = (TableOfContents) properties;
		toc.setBannerEnabled(controls.getBannerPanel().getCheckBox().isSelected());
		toc.setHeadingText(controls.getTitleField().getText());
		toc.setInsertAt((String) controls.getInsertAtCombo().getSelectedItem());
		toc.setPageNumber(((Number) controls.getPageNumberField().getValue()).intValue());

		// Copy the bookmark levels from the bookmark tree
		List<FontSettings2> settings = new Vector<FontSettings2>();

		// The whole tree model is walked, so levels under a collapsed node are collected too.
		// The levels keep their top-to-bottom order.
		Enumeration<?> nodes = ((DefaultMutableTreeNode) controls.getBookmarkTree().getModel().getRoot())
				.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			Object des = node.getUserObject();
			if (des instanceof FontSettings2) {
				settings.add((FontSettings2) des);
			}
		}

		// Nodes without a FontSettings2 user object are skipped, so the list can be shorter than
		// the tree.
		toc.setLevelFonts(settings);
		toc.setTitleFont((FontSettings2) controls.getTitleField().getClientProperty("TitleProps"));
		toc.setUnits((String) controls.getUnitsCombo().getSelectedItem());

		// Convert from the selected units
		double fac = UnitConverter.getUnitFactor(toc.getUnits());
		// Lengths are stored as ints: each spinner value times the unit factor, truncated rather
		// than rounded. With a factor of 10, 8.57 is stored as 85, and loadSettings shows it back
		// as 8.5.
		double width = ((Number) controls.getWidthSpinner().getValue()).doubleValue();
		double height = ((Number) controls.getHeightSpinner().getValue()).doubleValue();
		toc.setPageWidth((int) (width * fac));
		toc.setPageHeight((int) (height * fac));
		double marginLeft = ((Number) controls.getMarginLeftSpinner().getValue()).doubleValue();
		double marginRight = ((Number) controls.getMarginRightSpinner().getValue()).doubleValue();
		double marginBottom = ((Number) controls.getMarginBottomSpinner().getValue()).doubleValue();
		double marginTop = ((Number) controls.getMarginTopSpinner().getValue()).doubleValue();
		toc.setMarginLeft((int) (marginLeft * fac));
		toc.setMarginRight((int) (marginRight * fac));
		toc.setMarginBottom((int) (marginBottom * fac));
		toc.setMarginTop((int) (marginTop * fac));
		double indent = ((Number) controls.getIndentSpinner().getValue()).doubleValue();
		double spacing = ((Number) controls.getLineSpacingSpinner().getValue()).doubleValue();
		toc.setIndent((int) (indent * fac));
		toc.setLineSpacing((int) (spacing * fac));

		// Any choice other than the same-as-page radio is saved as "NewPageSize"; likewise
		// anything but landscape is saved as "Portrait".
		if (controls.getSameAsPageRadio().isSelected()) {
			toc.setPageSizeMode("SameAsPage");
		} else {
			toc.setPageSizeMode("NewPageSize");
		}
		toc.setCustomPageSize(((Number) controls.getCustomPageSizeField().getValue()).intValue());

		if (controls.getLandscapeRadio().isSelected()) {
			toc.setOrientation("Landscape");
		} else {
			toc.setOrientation("Portrait");
		}

		toc.setNewPageSize((String) controls.getNewPageSizeCombo().getSelectedItem());
		toc.setStyle((String) controls.getStyleCombo().getSelectedItem());
		toc.setUsePageLabels(controls.getUsePageLabelsCheckBox().isSelected());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadSettings(Object properties) {

		TableOfContents toc = (TableOfContents) properties;
		controls.getBannerPanel().getCheckBox().setSelected(toc.isBannerEnabled());
		controls.getTitleField().setText(toc.getHeadingText());
		controls.getPageNumberField().setValue(toc.getPageNumber());
		controls.getInsertAtCombo().setSelectedItem(toc.getInsertAt());

		// Copy bookmark levels to the tree
		List<FontSettings2> levels = toc.getLevelFonts();
		// With an empty list the tree model is left as it was, keeping whatever levels it showed
		// before.
		if (levels.size() > 0) {
			// The levels become a single chain, each node the only child of the one before: [L0,
			// L1, L2] gives L0 > L1 > L2. The preorder walk in saveSettings yields the same order
			// back.
			DefaultMutableTreeNode current = new DefaultMutableTreeNode(levels.get(0));

			DefaultMutableTreeNode root = current;
			for (int i = 1; i < levels.size(); i++) {
				DefaultMutableTreeNode level = new DefaultMutableTreeNode(levels.get(i));
				current.add(level);
				current = level;
			}

			((DefaultTreeModel) controls.getBookmarkTree().getModel()).setRoot(root);
		}

		controls.getTitleField().putClientProperty("TitleProps", toc.getTitleFont());
		controls.getUnitsCombo().setSelectedItem(toc.getUnits());

		// Convert to the selected units
		double fac = UnitConverter.getUnitFactor(toc.getUnits());
		// Dividing by the factor undoes saveSettings' multiplication, except for the fraction it
		// truncated.
		double width = toc.getPageWidth() / fac;
		double height = toc.getPageHeight() / fac;
		controls.getWidthSpinner().setValue(width);
		controls.getHeightSpinner().setValue(height);

		double marginLeft = toc.getMarginLeft() / fac;
		double marginRight = toc.getMarginRight() / fac;
		double marginTop = toc.getMarginTop() / fac;
		double marginBottom = toc.getMarginBottom() / fac;
		controls.getMarginLeftSpinner().setValue(marginLeft);
		controls.getMarginRightSpinner().setValue(marginRight);
		controls.getMarginTopSpinner().setValue(marginTop);
		controls.getMarginBottomSpinner().setValue(marginBottom);
		double indent = toc.getIndent() / fac;
		double spacing = toc.getLineSpacing() / fac;
		controls.getIndentSpinner().setValue(indent);
		controls.getLineSpacingSpinner().setValue(spacing);

		// Only "NewPageSize" selects the new-size radio; any other value, or null, selects
		// same-as-page.
		if ("NewPageSize".equals(toc.getPageSizeMode())) {
			controls.getNewPageSizeRadio().setSelected(true);
		} else {
			controls.getSameAsPageRadio().setSelected(true);
		}

		controls.getCustomPageSizeField().setValue(toc.getCustomPageSize());

		// Only "Landscape" selects the landscape radio; any other value shows portrait.
		if ("Landscape".equals(toc.getOrientation())) {
			controls.getLandscapeRadio().setSelected(true);
		} else {
			controls.getPortraitRadio().setSelected(true);
		}

		controls.getNewPageSizeCombo().setSelectedItem(toc.getNewPageSize());
		controls.getStyleCombo().setSelectedItem(toc.getStyle());
		controls.getUsePageLabelsCheckBox().setSelected(toc.isUsePageLabels());
	}

	@Override
	protected void updateForProfile(boolean spfn) {
	}

	@Override
	public ProfileItem createProfile(String name, boolean builtin) {
		return new TableOfContents(name, builtin);
	}
}
