/*
 * Builds the Properties ribbon task from six bands: tools, font, style, align, distribute and
 * size. Each band, button and panel is created on the first call of its accessor and cached in a
 * field, so later calls return the same object. The constructor calls the band accessors in ribbon
 * order, and createTask returns the finished task. The font and style bands create no editors of
 * their own. Instead they take existing controls from the active document's wnd() and ind()
 * objects, then resize, relabel and place them. The three text alignment toggles share one
 * NotifyingButtonGroup that callers can fetch.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.icons.AlignIcon;
import com.solvalio.icons.AlignIcon2;
import com.solvalio.icons.AlignIcon3;
import com.solvalio.icons.BarsIcon;
import com.solvalio.icons.ColumnsIcon;
import com.solvalio.icons.ColumnsIcon2;
import com.solvalio.icons.ColumnsIcon3;
import com.solvalio.icons.DistributeIcon;
import com.solvalio.icons.MoveIcon;
import com.solvalio.icons.PageLinesIcon;
import com.solvalio.icons.ScaledIcon;
import com.solvalio.icons.SearchDocumentIcon;
import com.solvalio.icons.TextIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.ui.IconToggleButton;
import com.solvalio.common.widgets.LabeledButton;
import com.solvalio.gui.components.ScaledComponent;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.HandIcon;
import com.solvalio.mb.icons.TextHeightIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.ui2.NotifyingButtonGroup;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

/**
 * No actions are attached to any button in this class. The public accessors hand the buttons out.
 */
public class PropertiesTab extends AbstractViewerTask {
	private RibbonTask propertiesTask;
	
	private JRibbonBand toolsBand;
	private JCommandToggleButton handButton;
	private JCommandToggleButton selectTextButton;
	private JCommandToggleButton selectionButton;
	
	private JFlowRibbonBand fontBand;
	/**
	 * The three alignment toggles are IconToggleButtons that join toggleGroup and start disabled
	 * in fontBand.
	 */
	private IconToggleButton firstToggleButton;
	private IconToggleButton secondToggleButton;
	private IconToggleButton thirdToggleButton;
	private NotifyingButtonGroup toggleGroup;
	
	private JFlowRibbonBand styleBand;
	private JRibbonBand alignBand;
	private JCommandButton alignLeftButton;
	private JCommandButton alignCenterButton;
	private JCommandButton alignRightButton;
	private JCommandButton alignTopButton;
	private JCommandButton alignMiddleButton;
	private JCommandButton alignBottomButton;
	
	private JRibbonBand distributeBand;
	private JCommandButton distributeHorizontallyButton;
	private JCommandButton distributeVerticallyButton;
	
	private JRibbonBand sizeBand;
	private JCommandButton alignWidthButton;
	private JCommandButton alignHeightButton;
	private JCommandButton alignBothButton;
	
	/**
	 * Combines the four borrowed style buttons and the three alignment toggles for the font band.
	 */
	private JPanel fontControlsPanel;

	/**
	 * Create a Properties Tab for the Ribbon Panel
	 * @param viewer
	 */
	public PropertiesTab(MainFrame viewer) {
		// The viewer must already have an active document here, because fontBand and styleBand
		// read its controls while the task is built.
		super(viewer);
		// Bands appear in the task in argument order. This is the first call of each band
		// accessor, so each band is built here.
		propertiesTask = new RibbonTask(Messages.getString("Properties"), toolsBand(), fontBand(), styleBand(), alignBand(), distributeBand(), sizeBand()); //$NON-NLS-1$
		propertiesTask.setKeyTip("P"); //$NON-NLS-1$
	}

	/**
	 * @return The Properties ribbon task
	 */
	@Override
	public RibbonTask createTask() {
		return propertiesTask;
	}

	/**
	 * Accessor for the ToolsBand of the Properties Tab.
	 * @return the Ribbon Band that holds the hand tool and either the selection or the select text tool
	 */
	/**
	 * The first band (the selection tools); its title tells what is selected.
	 */
	public JRibbonBand getSelectionBand() {
		// Returns the same tools band that was built in the constructor, not a separate band.
		return toolsBand();
	}

	/**
	 * The group of the text alignment toggles.
	 */
	public NotifyingButtonGroup getAlignmentGroup() {
		return toggleGroup();
	}

	/**
	 * Only one selection tool goes in. Viewers that are StudioMenuBar get the selection button,
	 * and all others get the select text button. The other accessor still creates its button if
	 * called, but that button is not placed here.
	 */
	private JRibbonBand toolsBand() {
		if (toolsBand == null) {
			toolsBand = new JRibbonBand(LabelBundle.lookup.getString("Tools"), new HandIcon(24)); //$NON-NLS-1$
			toolsBand.addCommandButton(handButton(), RibbonElementPriority.MEDIUM);

			if (viewer instanceof StudioMenuBar) {
				toolsBand.addCommandButton(selectionButton(), RibbonElementPriority.MEDIUM);
			} else {
				toolsBand.addCommandButton(selectTextButton(), RibbonElementPriority.MEDIUM);
			}

			// setResizePolicies replaces the band's policies with this list. It runs from the
			// mirrored full layout to the band collapsed to its icon.
			List<RibbonBandResizePolicy> additionalPolicies = new ArrayList<RibbonBandResizePolicy>();
			additionalPolicies.add(new CoreRibbonResizePolicies.Mirror(toolsBand.getControlPanel()));
			additionalPolicies.add(new IconRibbonBandResizePolicy(toolsBand.getControlPanel()));
			toolsBand.setResizePolicies(additionalPolicies);
		}
		return toolsBand;
	}

	/**
	 * Accessor for the Hand button on the Properties Tab
	 * @return The hand button
	 */
	public JCommandToggleButton handButton() {
		if (handButton == null) {
			handButton = new JCommandToggleButton(LabelBundle.lookup.getString("Hand"), new HandIcon(24)); //$NON-NLS-1$
			handButton.setToolTipText(Localizer.AnnotationStrings.getString("DragScrollPage")); //$NON-NLS-1$
		}

		return handButton;
	}
	
	/**
	 * @return The select text button
	 */
	public JCommandToggleButton selectTextButton() {
		if (selectTextButton == null) {
			selectTextButton = new JCommandToggleButton(Localizer.AnnotationStrings.getString("SelectText"), new TextHeightIcon(24)); //$NON-NLS-1$
			selectTextButton.setToolTipText(Localizer.AnnotationStrings.getString("SelectText")); //$NON-NLS-1$
		}
		return selectTextButton;
	}

	public JCommandToggleButton selectionButton() {
		if (selectionButton == null) {
			selectionButton = new JCommandToggleButton(LabelBundle.lookup.getString("Selection"), new SearchDocumentIcon(24)); //$NON-NLS-1$
			selectionButton.setToolTipText(LabelBundle.lookup.getString("Selection"), false); //$NON-NLS-1$
			// The selection button is given the action-and-popup kind with the main action as the
			// primary click. No popup content is set here.
			selectionButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		}

		return selectionButton;
	}

	/**
	 * Accessor for the FontBand on the Properties Tab
	 * @return The Font Band
	 */
	public JFlowRibbonBand fontBand() {
		if (fontBand == null) {
			fontBand = new JFlowRibbonBand(Messages.getString("Font"), new TextIcon(24)); //$NON-NLS-1$
			
			// Both combos get the family combo's preferred width times 1.4, cut to int, and its
			// height. For example, 150 by 24 becomes 210 by 24. Setting minimum, maximum and
			// preferred sizes alike pins that size, so the flow band can neither shrink nor
			// stretch them.
			JComboBox fontFamilyCombo = viewer.getActiveDocument().wnd().fontFamilyCombo();
			Dimension combo = fontFamilyCombo.getPreferredSize();
			Dimension biggerCombo = new Dimension((int)(combo.width * 1.4), combo.height);
			fontFamilyCombo.setMinimumSize(biggerCombo);
			fontFamilyCombo.setMaximumSize(biggerCombo);
			fontFamilyCombo.setPreferredSize(biggerCombo);
			fontFamilyCombo.setSize(biggerCombo);
			
			// The size combo reuses the family combo's enlarged dimension instead of its own, so
			// both combos have the same width.
			JComboBox fontSizeCombo = viewer.getActiveDocument().wnd().fontSizeCombo();
			fontSizeCombo.setMinimumSize(biggerCombo);
			fontSizeCombo.setMaximumSize(biggerCombo);
			fontSizeCombo.setPreferredSize(biggerCombo);
			fontSizeCombo.setSize(biggerCombo);
			
			int size = CursorIcons.scaleByDpi(16);
			
			// A Swing component has only one parent, so adding these borrowed controls removes
			// them from any container that held them before.
			fontBand.addFlowComponent(viewer.getActiveDocument().wnd().fontFamilyCombo());
			fontBand.addFlowComponent(viewer.getActiveDocument().wnd().fontSizeCombo());
			fontBand.addFlowComponent(viewer.getActiveDocument().wnd().fontControl());
			fontBand.addFlowComponent(viewer.getActiveDocument().wnd().fontButton());
			
			// size is scaleByDpi(16). The font button, the four style buttons and the three
			// alignment toggles all share it.
			CursorIcons.resizeButton(viewer.getActiveDocument().wnd().fontButton(), size);
			
			// The borrowed controls are made visible whatever visibility their owner left them
			// with.
			viewer.getActiveDocument().wnd().fontFamilyCombo().setVisible(true);
			viewer.getActiveDocument().wnd().fontSizeCombo().setVisible(true);
			viewer.getActiveDocument().wnd().fontControl().setVisible(true);
			viewer.getActiveDocument().wnd().fontButton().setVisible(true);
			
			viewer.getActiveDocument().wnd().firstStyleButton().setVisible(true);
			viewer.getActiveDocument().wnd().secondStyleButton().setVisible(true);
			viewer.getActiveDocument().wnd().thirdStyleButton().setVisible(true);
			viewer.getActiveDocument().wnd().fourthStyleButton().setVisible(true);
			
			// The four style buttons are sized, and their icons are set to the same scaled 16
			// pixels, before fontControlsPanel puts them in its grid. The casts require each icon
			// to be a BaseIcon.
			CursorIcons.applyButtonSize(viewer.getActiveDocument().wnd().firstStyleButton(), size, true);
			CursorIcons.applyButtonSize(viewer.getActiveDocument().wnd().secondStyleButton(), size, true);
			CursorIcons.applyButtonSize(viewer.getActiveDocument().wnd().thirdStyleButton(), size, true);
			CursorIcons.applyButtonSize(viewer.getActiveDocument().wnd().fourthStyleButton(), size, true);
			
			((BaseIcon) viewer.getActiveDocument().wnd().firstStyleButton().getIcon()).withSize(CursorIcons.scaleByDpi(16));
			((BaseIcon) viewer.getActiveDocument().wnd().secondStyleButton().getIcon()).withSize(CursorIcons.scaleByDpi(16));
			((BaseIcon) viewer.getActiveDocument().wnd().thirdStyleButton().getIcon()).withSize(CursorIcons.scaleByDpi(16));
			((BaseIcon) viewer.getActiveDocument().wnd().fourthStyleButton().getIcon()).withSize(CursorIcons.scaleByDpi(16));
			
			// The toggle accessors return cached instances, so the toggles sized here are the same
			// ones that fontControlsPanel and toggleGroup use.
			CursorIcons.applyButtonSize(firstToggle(), size, true);
			CursorIcons.applyButtonSize(secondToggle(), size, true);
			CursorIcons.applyButtonSize(thirdToggle(), size, true);
			// The first call of fontControlsPanel builds the panel and moves the style buttons and
			// alignment toggles into it.
			fontBand.addFlowComponent(fontControlsPanel());
			
			// The alignment toggles start disabled, and nothing in this class enables them again.
			firstToggle().setEnabled(false);
			secondToggle().setEnabled(false);
			thirdToggle().setEnabled(false);
			
			// Called only for its side effect: it builds the group around the three toggles if no
			// caller has done so yet.
			toggleGroup();
		}
		return fontBand;
	}
	
	/**
	 * @return the viewer's Font Style Button Panel
	 */
	public JPanel fontControlsPanel() {
		if (fontControlsPanel == null) {
			// The zero-inset fill panel holds two grids. The first is one row of four gapless
			// cells for the borrowed style buttons, with a scale(5) left gap. The second is one
			// row of three cells for the alignment toggles, with a scale(40) left gap that sets
			// them apart.
			fontControlsPanel = new JPanel(new MigLayout("ins 0 0 0 0, fill")); //$NON-NLS-1$
			
			// Create a panel for the style toggles
			JPanel togglePanel = new JPanel(new GridLayout(1, 4, 0, 0));
			
			// Add the style buttons to the toggle panel
			togglePanel.add(viewer.getActiveDocument().wnd().firstStyleButton());
			togglePanel.add(viewer.getActiveDocument().wnd().secondStyleButton());
			togglePanel.add(viewer.getActiveDocument().wnd().thirdStyleButton());
			togglePanel.add(viewer.getActiveDocument().wnd().fourthStyleButton());

			// Remove them from the tab order
			viewer.getActiveDocument().wnd().firstStyleButton().setFocusable(false);
			// The style buttons are taken out of keyboard focus traversal. The alignment toggles
			// do the same in their own accessors.
			viewer.getActiveDocument().wnd().secondStyleButton().setFocusable(false);
			viewer.getActiveDocument().wnd().thirdStyleButton().setFocusable(false);
			viewer.getActiveDocument().wnd().fourthStyleButton().setFocusable(false);
			
			// Add them to the panel
			fontControlsPanel.add(togglePanel, "gap left " + ThemeSettings.scale(5)); 
			
			// Create a panel for the align toggles
			JPanel alignPanel = new JPanel(new GridLayout(1, 3, 0, 0));
			
			// These are the cached toggles, so the same instances sit in this grid and in
			// toggleGroup.
			alignPanel.add(firstToggle());
			alignPanel.add(secondToggle());
			alignPanel.add(thirdToggle());
			
			// Add them to the panel
			fontControlsPanel.add(alignPanel, "gap left " + ThemeSettings.scale(40));
		}
		
		return fontControlsPanel;
	}
	
	/**
	 * Accessor for the toggleGroup of the alignment toggle buttons
	 * @return the toggleGroup of the alignment toggle buttons
	 */
	public NotifyingButtonGroup toggleGroup() {
		// Built once with the toggles in first, second, third order. Calling it from fontBand and
		// from getAlignmentGroup returns this same group.
		if (toggleGroup == null) {
			toggleGroup = new NotifyingButtonGroup();
			toggleGroup.setClearEnabled(false);
			toggleGroup.add(firstToggle());
			toggleGroup.add(secondToggle());
			toggleGroup.add(thirdToggle());
		}
		return toggleGroup;
	}

	/**
	 * Accessor for the first alignment toggle button
	 */
	public JToggleButton firstToggle() {
		if (firstToggleButton == null) {
			// The three toggles differ only in the second AlignIcon argument (0, 1, 2). That value
			// tells their icons apart.
			firstToggleButton = new IconToggleButton(new AlignIcon(CursorIcons.scaleByDpi(16), 0));
			firstToggleButton.setFocusable(false);
		}

		return firstToggleButton;
	}
	
	/**
	 * Accessor for the second alignment toggle button
	 */
	public JToggleButton secondToggle() {
		if (secondToggleButton == null) {
			secondToggleButton = new IconToggleButton(new AlignIcon(CursorIcons.scaleByDpi(16), 1));
			secondToggleButton.setFocusable(false);
		}

		return secondToggleButton;
	}
	
	/**
	 * Accessor for the third alignment toggle button
	 */
	public JToggleButton thirdToggle() {
		if (thirdToggleButton == null) {
			thirdToggleButton = new IconToggleButton(new AlignIcon(CursorIcons.scaleByDpi(16), 2));
			thirdToggleButton.setFocusable(false);
		}

		return thirdToggleButton;
	}
	
	/**
	 * Accessor for the StyleBand on the Properties Tab
	 * @return The Style Band
	 */
	private JFlowRibbonBand styleBand() {
		if (styleBand == null) {
			// The control panel is set right to left. Together with the order the controls are
			// added below, this decides where fill, border, width and transparency sit in the
			// band.
			styleBand = new JFlowRibbonBand(Messages.getString("Style"), new ScaledIcon(24)); //$NON-NLS-1$
			styleBand.getControlPanel().setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			
			// The style controls use scaleByDpi(32), twice the font band's size.
			int size = CursorIcons.scaleByDpi(32);
			
			// A throwaway JCommandButton supplies the ribbon's command-button font, so the
			// borrowed controls match the other ribbon buttons. The casts that follow require fill
			// and border to be LabeledButton and width and transparency to be ScaledComponent. Any
			// other type throws ClassCastException while the task is built.
			Font buttonFont = new JCommandButton("bob").getFont(); //$NON-NLS-1$
			
			((LabeledButton)viewer.getActiveDocument().ind().fillControl()).setLabel(LabelBundle.lookup.getString("Fill"));  //$NON-NLS-1$
			
			viewer.getActiveDocument().ind().fillControl().setFont(buttonFont);
			CursorIcons.resizeButton(viewer.getActiveDocument().ind().fillControl(), size);

			((LabeledButton)viewer.getActiveDocument().ind().borderControl()).setLabel(LabelBundle.lookup.getString("Border"));  //$NON-NLS-1$

			viewer.getActiveDocument().ind().borderControl().setFont(buttonFont);
			CursorIcons.resizeButton(viewer.getActiveDocument().ind().borderControl(), size);
			
			((ScaledComponent)viewer.getActiveDocument().ind().widthControl()).setLabel(LabelBundle.lookup.getString("Width"));  //$NON-NLS-1$

			viewer.getActiveDocument().ind().widthControl().setFont(buttonFont);
			CursorIcons.resizeButton(viewer.getActiveDocument().ind().widthControl(), size);
			
			((ScaledComponent)viewer.getActiveDocument().ind().transparencyControl()).setLabel(Messages.getString("Transparency")); //$NON-NLS-1$
			
			viewer.getActiveDocument().ind().transparencyControl().setFont(buttonFont);
			CursorIcons.resizeButton(viewer.getActiveDocument().ind().transparencyControl(), size);
			
			// Controls are added in the reverse of the order they were configured.
			styleBand.addFlowComponent(viewer.getActiveDocument().ind().transparencyControl());
			styleBand.addFlowComponent(viewer.getActiveDocument().ind().widthControl());
			styleBand.addFlowComponent(viewer.getActiveDocument().ind().borderControl());
			styleBand.addFlowComponent(viewer.getActiveDocument().ind().fillControl());
			
			// FlowOneRow is the only policy, so, unlike the command-button bands, this band has no
			// step that collapses it to its icon.
			List<RibbonBandResizePolicy> additionalPolicies = new ArrayList<RibbonBandResizePolicy>();
			additionalPolicies.add(new CoreRibbonResizePolicies.FlowOneRow(styleBand.getControlPanel()));

			styleBand.setResizePolicies(additionalPolicies);
		}
		return styleBand;
	}
	
	/**
	 * Accessor for the AlignBand on the Properties Tab
	 * @return The Align Band
	 */
	private JRibbonBand alignBand() {
		if (alignBand == null) {
			// The band icon is a 24 pixel PageLinesIcon, the same icon the align-left button uses
			// at 16.
			alignBand = new JRibbonBand(LabelBundle.lookup.getString("Align"), new PageLinesIcon(24)); //$NON-NLS-1$
			
			// All six buttons are MEDIUM priority, horizontal alignments first and then vertical
			// ones.
			alignBand.addCommandButton(alignLeftButton(), RibbonElementPriority.MEDIUM);
			alignBand.addCommandButton(alignCenterButton(), RibbonElementPriority.MEDIUM);
			alignBand.addCommandButton(alignRightButton(), RibbonElementPriority.MEDIUM);
			alignBand.addCommandButton(alignTopButton(), RibbonElementPriority.MEDIUM);
			alignBand.addCommandButton(alignMiddleButton(), RibbonElementPriority.MEDIUM);
			alignBand.addCommandButton(alignBottomButton(), RibbonElementPriority.MEDIUM);
			
			// After the mirrored full layout, Mid2Low moves the MEDIUM buttons to the LOW display
			// state when space runs short. The distribute and size bands use the same pair.
			List<RibbonBandResizePolicy> additionalPolicies = new ArrayList<RibbonBandResizePolicy>();
			additionalPolicies.add(new CoreRibbonResizePolicies.Mirror(alignBand.getControlPanel()));
			additionalPolicies.add(new CoreRibbonResizePolicies.Mid2Low(alignBand.getControlPanel()));
			alignBand.setResizePolicies(additionalPolicies);
		}

		return alignBand;
	}
	
	/**
	 * @return The Align Left Button
	 */
	public JCommandButton alignLeftButton() {
		if (alignLeftButton == null) {
			// Label texts come from different bundles: Left and Right from
			// Localizer.AnnotationStrings, the other alignments from Messages.
			alignLeftButton = new JCommandButton(Localizer.AnnotationStrings.getString("Left"), new PageLinesIcon(16)); //$NON-NLS-1$
		}
		
		return alignLeftButton;
	}

	/**
	 * @return The Align Center Button
	 */
	public JCommandButton alignCenterButton() {
		if (alignCenterButton == null) {
			alignCenterButton = new JCommandButton(Messages.getString("Center"), new AlignIcon2(16)); //$NON-NLS-1$
		}
		
		return alignCenterButton;
	}

	/**
	 * @return The Align Right Button
	 */
	public JCommandButton alignRightButton() {
		if (alignRightButton == null) {
			alignRightButton = new JCommandButton(Localizer.AnnotationStrings.getString("Right"), new ColumnsIcon3(16)); //$NON-NLS-1$
		}
		
		return alignRightButton;
	}

	/**
	 * @return The Align Top Button
	 */
	public JCommandButton alignTopButton() {
		if (alignTopButton == null) {
			alignTopButton = new JCommandButton(Messages.getString("Top"), new ColumnsIcon2(16)); //$NON-NLS-1$
		}
		
		return alignTopButton;
	}

	/**
	 * @return The Align Middle Button
	 */
	public JCommandButton alignMiddleButton() {
		if (alignMiddleButton == null) {
			alignMiddleButton = new JCommandButton(Messages.getString("Middle"), new DistributeIcon(16)); //$NON-NLS-1$
		}
		
		return alignMiddleButton;
	}

	/**
	 * @return The Align Bottom Button
	 */
	public JCommandButton alignBottomButton() {
		if (alignBottomButton == null) {
			alignBottomButton = new JCommandButton(Messages.getString("Bottom"), new BarsIcon(16)); //$NON-NLS-1$
		}
		
		return alignBottomButton;
	}
	
	/**
	 * @return The Distribute band
	 */
	public JRibbonBand distributeBand() {
		if (distributeBand == null) {
			// The band icon and the horizontal button use ColumnsIcon with false, and the vertical
			// button uses it with true.
			distributeBand = new JRibbonBand(Messages.getString("Distribute"), new ColumnsIcon(16, false)); //$NON-NLS-1$
			
			distributeBand.addCommandButton(distributeHorizontallyButton(), RibbonElementPriority.MEDIUM);
			distributeBand.addCommandButton(distributeVerticallyButton(), RibbonElementPriority.MEDIUM);
			
			List<RibbonBandResizePolicy> additionalPolicies = new ArrayList<RibbonBandResizePolicy>();
			additionalPolicies.add(new CoreRibbonResizePolicies.Mirror(distributeBand.getControlPanel()));
			additionalPolicies.add(new CoreRibbonResizePolicies.Mid2Low(distributeBand.getControlPanel()));
			distributeBand.setResizePolicies(additionalPolicies);
		}

		return distributeBand;
	}
	
	/**
	 * @return the distribute horizontally button
	 */
	public JCommandButton distributeHorizontallyButton() {
		if (distributeHorizontallyButton == null) {
			distributeHorizontallyButton = new JCommandButton(Messages.getString("Horizontally"), new ColumnsIcon(16, false)); //$NON-NLS-1$
			// The name and tooltip join the localized "Distribute" and "Horizontally" with " - ".
			// This gives the button a fuller description than its short label.
			distributeHorizontallyButton.setName(Messages.getString("Distribute") + " - " + Messages.getString("Horizontally")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			distributeHorizontallyButton.setToolTipText(Messages.getString("Distribute") + " - " + Messages.getString("Horizontally"), false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		return distributeHorizontallyButton;
	}
	
	/**
	 * @return the distribute vertically button
	 */
	public JCommandButton distributeVerticallyButton() {
		if (distributeVerticallyButton == null) {
			distributeVerticallyButton = new JCommandButton(Messages.getString("Vertically"), new ColumnsIcon(16, true)); //$NON-NLS-1$
			distributeVerticallyButton.setName(Messages.getString("Distribute") + " - " + Messages.getString("Vertically")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			distributeVerticallyButton.setToolTipText(Messages.getString("Distribute") + " - " + Messages.getString("Vertically"), false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		return distributeVerticallyButton;
	}
	
	/**
	 * Built like the align band: three MEDIUM buttons, and a mirrored layout followed by Mid2Low.
	 */
	public JRibbonBand sizeBand() {
		if (sizeBand == null) {
			sizeBand = new JRibbonBand(Localizer.AnnotationStrings.getString("Size"), new MoveIcon(24)); //$NON-NLS-1$
			
			sizeBand.addCommandButton(alignWidthButton(), RibbonElementPriority.MEDIUM);
			sizeBand.addCommandButton(alignHeightButton(), RibbonElementPriority.MEDIUM);
			sizeBand.addCommandButton(alignBothButton(), RibbonElementPriority.MEDIUM);
			
			List<RibbonBandResizePolicy> additionalPolicies = new ArrayList<RibbonBandResizePolicy>();
			additionalPolicies.add(new CoreRibbonResizePolicies.Mirror(sizeBand.getControlPanel()));
			additionalPolicies.add(new CoreRibbonResizePolicies.Mid2Low(sizeBand.getControlPanel()));
			sizeBand.setResizePolicies(additionalPolicies);
		}

		return sizeBand;
	}

	/**
	 * @return Align width button
	 */
	public JCommandButton alignWidthButton() {
		if (alignWidthButton == null) {
			// The short label comes from LabelBundle, while the name and tooltip use the fuller
			// AlignWidth text from Messages. AlignIcon3's boolean is true here and false for the
			// height button.
			alignWidthButton = new JCommandButton(LabelBundle.lookup.getString("Width"), new AlignIcon3(16, true)); //$NON-NLS-1$
			alignWidthButton.setName(Messages.getString("AlignWidth")); //$NON-NLS-1$
			alignWidthButton.setToolTipText(Messages.getString("AlignWidth"), false); //$NON-NLS-1$
		}

		return alignWidthButton;
	}
	
	/**
	 * @return Align height button
	 */
	public JCommandButton alignHeightButton() {
		if (alignHeightButton == null) {
			alignHeightButton = new JCommandButton(LabelBundle.lookup.getString("Height"), new AlignIcon3(16, false)); //$NON-NLS-1$
			alignHeightButton.setName(Messages.getString("AlignHeight")); //$NON-NLS-1$
			alignHeightButton.setToolTipText(Messages.getString("AlignHeight"), false); //$NON-NLS-1$
		}

		return alignHeightButton;
	}
	
	/**
	 * @return Align both button
	 */
	public JCommandButton alignBothButton() {
		if (alignBothButton == null) {
			// Both reuses MoveIcon, the size band's own icon, at 16 pixels.
			alignBothButton = new JCommandButton(LabelBundle.lookup.getString("Both"), new MoveIcon(16)); //$NON-NLS-1$
			alignBothButton.setName(Messages.getString("AlignBoth")); //$NON-NLS-1$
			alignBothButton.setToolTipText(Messages.getString("AlignBoth"), false); //$NON-NLS-1$
		}

		return alignBothButton;
	}
}
