/*
 * Builds a welcome screen with two parts. On the left is an accent-colored column holding the
 * application icon, a dashed drop area with an Open button, and help links. Beside it is a body
 * with open and create actions, a divider, a recent panel and a footer. Every child widget is
 * created lazily by its getter on first call and cached in a field, so the constructor's two calls
 * build the whole tree and later calls return the same instances for callers to attach behavior
 * to. Sizes pass through ThemeSettings.scale, and some widths and gaps grow by 1.25 when Platform
 * reports a large layout.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import com.solvalio.icons.FixableIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.ui2.ClickableLabel;
import com.solvalio.pdfStudio.ui2.HoverButton;
import com.solvalio.pdfStudio.icons.AccentIcon;
import com.solvalio.pdfStudio.icons.ComputerIcon;
import com.solvalio.pdfStudio.icons.DocumentIcon2;
import com.solvalio.pdfStudio.icons.ExportIcon2;
import com.solvalio.pdfStudio.icons.ExtractPagesIcon;
import com.solvalio.pdfStudio.icons.LogoIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.BoxIcon;
import com.solvalio.mb.icons.ToolIcon;

import net.miginfocom.swing.MigLayout;

public class StartPanel2 extends JPanel {

	/**
	 * Theme colors are read once when the class loads, so a look-and-feel change made later is not
	 * reflected in them.
	 */
	private final static Color accentColor = UIManager.getColor("accentColor");
	private final static Color accentForeground = UIManager.getColor("accentColorForeground");
	private final static Color panelBackground = UIManager.getColor("FilePanel.background"); 
	/**
	 * Base icon size before DPI scaling through CursorIcons.scaleByDpi.
	 */
	final static int iconSize = 16;

	/**
	 * Passed to each ClickableLabel, and checked for StudioApp to pick the icon artwork.
	 */
	private MainWindowApi host = null;
	private JPanel leftPanel;
	private JLabel iconLabel;
	private JPanel dropPanel;
	private HoverButton openButton;
	private JPanel bodyPanel;
	private JPanel recentPanel;
	private JPanel actionsPanel;
	private JPanel linksPanel;
	private JLabel openLabel;
	private ClickableLabel fromComputerButton;
	private ClickableLabel fromXodoDriveButton;
	private ClickableLabel fromOthersButton;
	private JLabel createPdfLabel;
	private ClickableLabel fromImageButton;
	private ClickableLabel fromOfficeButton;
	private ClickableLabel fromMergeButton;
	private ClickableLabel fromScanButton;
	private HoverButton userGuideLink;
	private HoverButton knowledgebaseLink;
	private JCheckBox showWelcomeCheckBox;
	private JPanel footerPanel;

	public StartPanel2(MainWindowApi host) {
		this.host = host;
		// Zero insets and gaps let the left column's accent background reach the panel's edge; the
		// left column only grows vertically while the body fills the rest.
		setLayout(new MigLayout("ins 0, gap 0, fill"));
		setBorder(BorderFactory.createLineBorder(UIManager.getColor("StartPanel.borderColor")));
		setBackground(panelBackground);
		add(getLeftPanel(), "growy");
		add(getBodyPanel(), "grow");

	}

	/**
	 * Built empty here, with a single column that wraps each added component onto its own row and
	 * 15 scaled units of inset on every side.
	 */
	public JPanel getRecentPanel() {
		if (recentPanel == null) {
			String insets;
			insets = "ins " + com.solvalio.pdf.ui.ThemeSettings.scale(15) + " " + com.solvalio.pdf.ui.ThemeSettings.scale(15) + " " + com.solvalio.pdf.ui.ThemeSettings.scale(15) + " " + com.solvalio.pdf.ui.ThemeSettings.scale(15);
			// On a large layout the vertical gap grows by a quarter: 7 × 1.25 = 8.75, truncated to
			// 8 before scaling, versus 7 normally.
			double sizeFactor = Platform.isLargeLayout() ? 1.25 : 1;
			recentPanel = new JPanel(new MigLayout(insets + ", fillx, gapy " + com.solvalio.pdf.ui.ThemeSettings.scale((int) (7 * sizeFactor)) + ", wrap", "[]", ""));
			recentPanel.setBackground(panelBackground);
		}

		return recentPanel;
	}


	/**
	 * Stacks the icon, the drop area and the help links top to bottom, and the drop area takes the
	 * spare height.
	 */
	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel(new MigLayout("filly"));
			leftPanel.setBackground(accentColor);
			leftPanel.setBorder(BorderFactory.createEmptyBorder(com.solvalio.pdf.ui.ThemeSettings.scale(20), com.solvalio.pdf.ui.ThemeSettings.scale(12), com.solvalio.pdf.ui.ThemeSettings.scale(20), com.solvalio.pdf.ui.ThemeSettings.scale(12)));
			leftPanel.add(getIconLabel(), "aligny top, wrap " + com.solvalio.pdf.ui.ThemeSettings.scale(20));
			leftPanel.add(getDropPanel(), "grow, wrap " + com.solvalio.pdf.ui.ThemeSettings.scale(10));
			leftPanel.add(getLinksPanel(), "growx");
		}

		return leftPanel;
	}

	public JPanel getDropPanel() {
		if (dropPanel == null) {
			dropPanel = new JPanel(new MigLayout("fill, gap 0, ins " + com.solvalio.pdf.ui.ThemeSettings.scale(50) + " 0 " + com.solvalio.pdf.ui.ThemeSettings.scale(50) + " 0"));
			dropPanel.setBackground(accentColor);
			// The dashed border marks the drop target; the 50-unit top and bottom insets give it
			// height around the centered text and button.
			dropPanel.setBorder(BorderFactory.createDashedBorder(accentForeground, 1, 5, 5, true));

			JPanel innerPanel = new JPanel(new MigLayout("fillx, gap 0, ins 0"));
			innerPanel.setBackground(accentColor);

			JLabel dragOpenLabel = new JLabel(LabelBundle.lookup.getString("DragAndDrop"));
			dragOpenLabel.setFont(dragOpenLabel.getFont().deriveFont(Font.BOLD));
			dragOpenLabel.setForeground(accentForeground);
			innerPanel.add(dragOpenLabel, "alignx center, wrap " + com.solvalio.pdf.ui.ThemeSettings.scale(3));

			JLabel orLabel = new JLabel(LabelBundle.lookup.getString("Or"));
			orLabel.setFont(orLabel.getFont().deriveFont(Font.BOLD));
			orLabel.setForeground(UIManager.getColor("accentColorForeground"));
			innerPanel.add(orLabel, "alignx center, wrap " + com.solvalio.pdf.ui.ThemeSettings.scale(3));

			innerPanel.add(getOpenButton(), "alignx center");

			dropPanel.add(innerPanel, "growx, aligny center");
		}

		return dropPanel;
	}

	public JLabel getIconLabel() {
		if (iconLabel == null) {
			BaseIcon icon;

			if (host instanceof StudioApp) {
				// The host type chooses the artwork, and both variants report a height shorter
				// than their size so the label takes less vertical space: with size 130, 130 / 2.5
				// = 52, so the reported height is 78.
				icon = new AccentIcon(com.solvalio.pdf.ui.ThemeSettings.scale(130)) {
					@Override
					public int getIconHeight() {
						// Report a shorter height than the icon size
						return size - (int) (size / 2.5f);
					}

					// Only the StudioApp variant also forces its offset to zero.
					@Override
					protected int getIconOffset() {
						return 0;
					}
				};
			} else {
				icon = new LogoIcon(com.solvalio.pdf.ui.ThemeSettings.scale(130)) {
					@Override
					public int getIconHeight() {
						// Report a shorter height than the icon size
						return size - (int) (size / 2.5f);
					}
				};
			}

			iconLabel = new JLabel(icon);
		}

		return iconLabel;
	}

	/**
	 * Lays out the actions, divider and recent panel in one row, then the footer spanning the full
	 * width below; wrap push lets the first row take all spare height so the footer sits at the
	 * bottom.
	 */
	private JPanel getBodyPanel() {
		if (bodyPanel == null) {
			String insets = "ins " + com.solvalio.pdf.ui.ThemeSettings.scale(20) + " " + com.solvalio.pdf.ui.ThemeSettings.scale(20) + " " + com.solvalio.pdf.ui.ThemeSettings.scale(20) + " " + com.solvalio.pdf.ui.ThemeSettings.scale(10);
			bodyPanel = new JPanel(new MigLayout(insets + ", fill"));
			bodyPanel.setBackground(panelBackground);
			bodyPanel.add(getActionsPanel(), "gapright " + com.solvalio.pdf.ui.ThemeSettings.scale(20));

			// Draw separator
			Color dividerColor = UIManager.getColor("StartPanel.dividerLineColor");
			JComponent dividerLine = new JComponent() {

				@Override
				public void paint(Graphics g) {
					g.setColor(dividerColor);
					// The line sits at x 0 of its one-unit-wide cell and stops 15 scaled units
					// short of each end, so it does not reach the panel's top or bottom edge.
					g.drawLine(0, com.solvalio.pdf.ui.ThemeSettings.scale(15), 0, getHeight() - com.solvalio.pdf.ui.ThemeSettings.scale(15));
				}
			};
			bodyPanel.add(dividerLine, "w " + com.solvalio.pdf.ui.ThemeSettings.scale(1) + ", grow y");

			double sizeFactor = Platform.isLargeLayout() ? 1.25 : 1;
			// The trailing ! fixes the width at 260 scaled units, or 325 on a large layout (260 ×
			// 1.25).
			bodyPanel.add(getRecentPanel(), "growy, w " + com.solvalio.pdf.ui.ThemeSettings.scale((int) (260 * sizeFactor)) + "!, wrap push");
			bodyPanel.add(getFooterPanel(), "span, growx");
		}

		return bodyPanel;
	}

	protected JLabel createLabel(String text) {
		JLabel label = new JLabel(text);
		// Scales the current font size through Platform.scaleFontSize with 15 and makes it bold;
		// used for the section headings.
		label.setFont(label.getFont().deriveFont(Platform.scaleFontSize(label.getFont().getSize(), 15)).deriveFont(Font.BOLD));
		return label;
	}

	protected HoverButton createLinkButton(String title) {
		// Text and hover colors are the same, so the link does not change color when hovered.
		return new HoverButton(title) {

			@Override
			public Color getTextColor() {
				return accentForeground;
			}

			@Override
			public Color getHoverColor() {
				return accentForeground;
			}
		};
	}

	public JPanel getActionsPanel() {
		if (actionsPanel == null) {
			String insets = "ins " + com.solvalio.pdf.ui.ThemeSettings.scale(15) + " " + com.solvalio.pdf.ui.ThemeSettings.scale(15) + " " + com.solvalio.pdf.ui.ThemeSettings.scale(15) + " " + com.solvalio.pdf.ui.ThemeSettings.scale(15);
			double sizeFactor = Platform.isLargeLayout() ? 1.25 : 1;
			// hidemode 3 removes hidden rows from the grid entirely, so hiding an action closes
			// its gap.
			actionsPanel = new JPanel(new MigLayout(insets + ", hidemode 3, fillx, gapy " + com.solvalio.pdf.ui.ThemeSettings.scale((int) (7 * sizeFactor)) + ", wrap", "[]", ""));
			actionsPanel.setBackground(panelBackground);

			actionsPanel.add(getOpenLabel());
			actionsPanel.add(getFromComputerButton(), "growx");
			// This row overrides that with hidemode 2, which keeps its grid cell but shrinks the
			// row and its surrounding gaps to zero when hidden.
			actionsPanel.add(getFromXodoDriveButton(), "growx, hidemode 2");
			actionsPanel.add(getFromOthersButton(), "growx");

			actionsPanel.add(getCreatePdfLabel(), "gaptop " + com.solvalio.pdf.ui.ThemeSettings.scale(20));
			actionsPanel.add(getFromImageButton(), "growx");
			actionsPanel.add(getFromScanButton(), "growx");
			actionsPanel.add(getFromOfficeButton(), "growx");
			actionsPanel.add(getFromMergeButton(), "growx");
		}

		return actionsPanel;
	}

	public JLabel getOpenLabel() {
		if (openLabel == null) {
			openLabel = createLabel(Localizer.AnnotationStrings.getString("Open"));
		}

		return openLabel;
	}

	public ClickableLabel getFromComputerButton() {
		if (fromComputerButton == null) {
			fromComputerButton = new ClickableLabel(host);
			fromComputerButton.setText(LabelBundle.lookup.getString("FromComputer"));
			fromComputerButton.setIcon(new ComputerIcon(CursorIcons.scaleByDpi(iconSize)));
		}

		return fromComputerButton;
	}

	public ClickableLabel getFromXodoDriveButton() {
		if (fromXodoDriveButton == null) {
			fromXodoDriveButton = new ClickableLabel(host) {
				@Override
				protected void handleClick(MouseEvent event) {
					// Replaces the default click handling: it forwards the inherited action event
					// to its own source when that source is an ActionListener, and with no action
					// or another source type a click does nothing.
					if (action != null && action.getSource() instanceof ActionListener) {
						((ActionListener) action.getSource()).actionPerformed(action);
					}
				}
			};
			fromXodoDriveButton.setText(LabelBundle.lookup.getString("FromXodoDrive"));
			fromXodoDriveButton.setIcon(new BoxIcon(CursorIcons.scaleByDpi(iconSize)));
		}

		return fromXodoDriveButton;
	}

	public ClickableLabel getFromOthersButton() {
		if (fromOthersButton == null) {
			// Uses the same forwarding click handling as the drive button.
			fromOthersButton = new ClickableLabel(host) {
				@Override
				protected void handleClick(MouseEvent event) {
					if (action != null && action.getSource() instanceof ActionListener) {
						((ActionListener) action.getSource()).actionPerformed(action);
					}
				}
			};
			fromOthersButton.setText(LabelBundle.lookup.getString("FromOthers"));
			fromOthersButton.setIcon(new ToolIcon(CursorIcons.scaleByDpi(iconSize), ToolIcon.OTHERS));
		}

		return fromOthersButton;
	}

	public JLabel getCreatePdfLabel() {
		if (createPdfLabel == null) {
			createPdfLabel = createLabel(LabelBundle.lookup.getString("CreatePDF"));
		}

		return createPdfLabel;
	}

	public ClickableLabel getFromImageButton() {
		if (fromImageButton == null) {
			fromImageButton = new ClickableLabel(host);
			fromImageButton.setText(LabelBundle.lookup.getString("FromImage"));
			fromImageButton.setIcon(new DocumentIcon2(CursorIcons.scaleByDpi(iconSize)));
		}

		return fromImageButton;
	}

	public ClickableLabel getFromMergeButton() {
		if (fromMergeButton == null) {
			fromMergeButton = new ClickableLabel(host);
			fromMergeButton.setText(LabelBundle.lookup.getString("FromMerge"));
			fromMergeButton.setIcon(new ExtractPagesIcon(CursorIcons.scaleByDpi(iconSize), ExtractPagesIcon.FROM_MULT));
		}

		return fromMergeButton;
	}

	public ClickableLabel getFromScanButton() {
		if (fromScanButton == null) {
			fromScanButton = new ClickableLabel(host);
			fromScanButton.setText(LabelBundle.lookup.getString("FromScan"));
			fromScanButton.setIcon(new FixableIcon(CursorIcons.scaleByDpi(iconSize)));
		}

		return fromScanButton;
	}

	public ClickableLabel getFromOfficeButton() {
		if (fromOfficeButton == null) {
			fromOfficeButton = new ClickableLabel(host);
			fromOfficeButton.setText(LabelBundle.lookup.getString("FromOffice"));
			fromOfficeButton.setIcon(new ExportIcon2(CursorIcons.scaleByDpi(iconSize)));
		}

		return fromOfficeButton;
	}

	protected JPanel getLinksPanel() {
		if (linksPanel == null) {
			linksPanel = new JPanel(new MigLayout("ins 0, gap 0, fillx"));
			linksPanel.setBackground(accentColor);

			// When Platform.hideHelpLinks is true the panel stays empty, though the link getters
			// can still build their buttons on demand.
			if (!Platform.hideHelpLinks()) {
				linksPanel.add(getKnowledgebaseLink(), "alignx center, wrap");
				linksPanel.add(getUserGuideLink(), "alignx center");
			}
		}

		return linksPanel;
	}

	public HoverButton getOpenButton() {
		if (openButton == null) {
			openButton = new HoverButton(Localizer.AnnotationStrings.getString("Open")) {
				@Override
				public Color getTextColor() {
					return accentForeground;
				}

				@Override
				public Color getHoverColor() {
					return accentForeground;
				}

				@Override
				public void addClickListener(ActionListener actionListener) {
					// Clearing first means each call replaces the previous listener rather than
					// adding one, so attaching a handler again does not run it twice per click.
					listeners.clear();
					super.addClickListener(actionListener);
				}

			};
			openButton.setFont(openButton.getFont().deriveFont(Font.BOLD));
			openButton.setHighlighted(true);
		}

		return openButton;
	}

	public HoverButton getUserGuideLink() {
		if (userGuideLink == null) {
			userGuideLink = createLinkButton(LabelBundle.lookup.getString("PDFStudioUserGuide"));
		}

		return userGuideLink;
	}

	public HoverButton getKnowledgebaseLink() {
		if (knowledgebaseLink == null) {
			knowledgebaseLink = createLinkButton(LabelBundle.lookup.getString("OnlineKnowledgebase"));
		}

		return knowledgebaseLink;
	}

	public JCheckBox getShowWelcomeCheckBox() {
		if (showWelcomeCheckBox == null) {
			showWelcomeCheckBox = new JCheckBox(LabelBundle.lookup.getString("ShowWelcomeScreen"));
			showWelcomeCheckBox.setForeground(UIManager.getColor("StartPanel.showWelcomeForeground"));
			// Not focusable, so clicking it does not take keyboard focus from other controls.
			showWelcomeCheckBox.setFocusable(false);
		}

		return showWelcomeCheckBox;
	}

	private JPanel getFooterPanel() {
		if (footerPanel == null) {
			footerPanel = new JPanel(new MigLayout("ins " + com.solvalio.pdf.ui.ThemeSettings.scale(10) + " 0 0 " + com.solvalio.pdf.ui.ThemeSettings.scale(15) + ", gap 0, fillx"));
			footerPanel.setBackground(panelBackground);
			JLabel copyrightLabel = new JLabel(Character.toString('\u00A9') + " 2026. Acme Labs Ltd.");
			copyrightLabel.setFont(copyrightLabel.getFont().deriveFont(Platform.scaleFontSize(copyrightLabel.getFont().getSize(), 9)));
			footerPanel.add(copyrightLabel);
			// The checkbox spans both footer rows and sits bottom right, while the two text lines
			// stack in the left column.
			footerPanel.add(getShowWelcomeCheckBox(), "spany 2, aligny bottom, alignx right, wrap");
			JLabel rightsLabel = new JLabel("All rights reserved. acme.example");
			rightsLabel.setFont(rightsLabel.getFont().deriveFont(Platform.scaleFontSize(rightsLabel.getFont().getSize(), 9)));
			footerPanel.add(rightsLabel);
		}

		return footerPanel;
	}

}
