/*
 * Modal, resizable dialog that shows a page's size, its rotation with rotate-left and rotate-right
 * buttons, its actions, and OK and Cancel buttons. create chooses a constructor from the owner's
 * type, and both constructors call initialize, which installs the content panel. The content
 * panel's lazy getters build each control once. The getters are public, and this class attaches no
 * listeners and sets no page data apart from the number in the title, so callers fill in the
 * labels and wire up the buttons.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import com.solvalio.icons.RotateIcon;
import com.solvalio.notes.panels.ActionsPanel;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.viewer.toolbar.controls.ButtonStrip;

/**
 * Dialog showing the properties of a page: its size, rotation and actions.
 */

public class PagePropertiesDialog2 extends BaseDialog {

	private JPanel contentPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel appearancePanel = null;
	private JLabel pageSizeLabel = null;
	private ActionsPanel actionsPanel = null;
	private JLabel rotationLabel = null;
	private JButton rotateLeftButton = null;
	private JButton rotateRightButton = null;
	/**
	 * Looked up once when the class loads; callers that rebuild the rotation text should start
	 * from this prefix.
	 */
	public static final String ROTATION_PREFIX = Messages.getString("Rotation") + ": "; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * A Frame owner or a Dialog owner goes to the matching constructor; any other Window, or null,
	 * gives a dialog with no owner.
	 */
	public static PagePropertiesDialog2 create(Window owner, int pageNumber) {
		PagePropertiesDialog2 ppd;
		if (owner instanceof Frame) {
			ppd = new PagePropertiesDialog2((Frame) owner, pageNumber);
		} else if (owner instanceof Dialog) {
			ppd = new PagePropertiesDialog2((Dialog) owner, pageNumber);
		} else {
			// The cast selects the Frame constructor, since a bare null would match both
			// constructors and fail to compile.
			ppd = new PagePropertiesDialog2((Frame) null, pageNumber);
		}

		return ppd;
	}

	/**
	 * Private constructor, use {@link #create(Window, int)}.
	 */
	private PagePropertiesDialog2(Frame owner, int pageNumber) {
		super(owner);
		initialize(pageNumber);
	}

	/**
	 * Private constructor, use {@link #create(Window, int)}.
	 */
	private PagePropertiesDialog2(Dialog owner, int pageNumber) {
		super(owner);
		initialize(pageNumber);
	}

	/*
	 * This method initializes this.
	 */
	private void initialize(int pageNumber) {
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog closes.
		setModal(true);
		setResizable(true);

		setContentPane(getContentPanel());
		setTitle(Messages.getString("PageProperties") + " (" + Localizer.AnnotationStrings.getString("Page") + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ pageNumber + ")"); //$NON-NLS-1$

		// Pressing Enter triggers OK, but only once a caller has attached a listener to it.
		getRootPane().setDefaultButton(getOkButton());

	}

	/**
	 * Rows from top to bottom: the appearance panel, the "Actions" heading, the actions panel (the
	 * only row that grows both ways), a separator and the button bar.
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill"));

			contentPanel.add(getAppearancePanel(), "growx, wrap"); //$NON-NLS-1$
			
			contentPanel.add(new JLabel(LabelBundle.lookup.getString("Actions")), "wrap"); //$NON-NLS-1$
			contentPanel.add(getActionsPanel(), "grow, wrap"); //$NON-NLS-1$
			contentPanel.add(new JSeparator(), "gapleft 10, growx, gapright 10, wrap"); //$NON-NLS-1$
			
			contentPanel.add(getButtonPanel(), "growx"); //$NON-NLS-1$
		}

		return contentPanel;
	}

	/**
	 * This method initializes appearancePanel
	 */
	public JPanel getAppearancePanel() {
		if (appearancePanel == null) {
			appearancePanel = new JPanel(new MigLayout("wrap, insets 0 0 0 0", "para[][][]")); //$NON-NLS-1$
			appearancePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("Appearance"))); //$NON-NLS-1$

			appearancePanel.add(getPageSizeLabel(), "wrap"); //$NON-NLS-1$
			ButtonStrip rotationButtons = new ButtonStrip();
			rotationButtons.setBorder(null);
			// The strip's built-in control is removed so that only the two rotate buttons remain
			// in its button pane.
			rotationButtons.getButtonPane().remove(rotationButtons.getDefaultControl());
			rotationButtons.getLabelPane().add(getRotationLabel());
			rotationButtons.getButtonPane().add(getRotateLeftButton());
			rotationButtons.getButtonPane().add(getRotateRightButton());
			appearancePanel.add(rotationButtons, "grow, span"); //$NON-NLS-1$
		}

		return appearancePanel;
	}

	/**
	 * This method initializes pageSizeLabel
	 */
	public JLabel getPageSizeLabel() {
		if (pageSizeLabel == null) {
			pageSizeLabel = new JLabel(LabelBundle.lookup.getString("PageSize") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return pageSizeLabel;
	}

	/**
	 * This method initializes rotationLabel
	 */
	public JLabel getRotationLabel() {
		if (rotationLabel == null) {
			// The initial text is the prefix followed by 270 and a symbol character; callers
			// replace the whole text when they show the real rotation.
			rotationLabel = new JLabel(ROTATION_PREFIX + "270" + (char) 0x00B0); //$NON-NLS-1$
		}

		return rotationLabel;
	}

	/**
	 * This method initializes rotateLeftButton
	 */
	public JButton getRotateLeftButton() {
		if (rotateLeftButton == null) {
			rotateLeftButton = new ToolbarButton(ButtonStrip.BUTTON_STYLE);
			rotateLeftButton.setToolTipText(Messages.getString("RotatePage")); //$NON-NLS-1$
			// The false flag and the true flag given to RotateIcon are the only difference between
			// the two buttons, which share a tooltip and a 16-pixel size scaled by DPI.
			rotateLeftButton.setIcon(new RotateIcon(CursorIcons.scaleByDpi(16), false));
		}

		return rotateLeftButton;
	}

	/**
	 * This method initializes rotateRightButton
	 */
	public JButton getRotateRightButton() {
		if (rotateRightButton == null) {
			rotateRightButton = new ToolbarButton(ButtonStrip.BUTTON_STYLE);
			rotateRightButton.setToolTipText(Messages.getString("RotatePage")); //$NON-NLS-1$
			rotateRightButton.setIcon(new RotateIcon(CursorIcons.scaleByDpi(16), true));
		}

		return rotateRightButton;
	}

	/**
	 * A new bar is created on each call, so it must be called only once; getContentPanel does so,
	 * and the tags let MigLayout order OK and Cancel by platform.
	 */
	private ButtonBar getButtonPanel() {
		ButtonBar buttonPanel = ButtonBar.create();

		buttonPanel.addButton(getOkButton(), "tag ok");
		buttonPanel.addButton(getCancelButton(), "tag cancel");

		return buttonPanel;
	}

	/**
	 * This method initializes okButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}

		return okButton;
	}

	/**
	 * This method initializes cancelButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}

		return cancelButton;
	}

	/**
	 * This method initializes actionsPanel
	 */
	public ActionsPanel getActionsPanel() {
		if (actionsPanel == null) {
			// Starts empty; callers fill it with the page's actions.
			actionsPanel = new ActionsPanel();
		}

		return actionsPanel;
	}

}
