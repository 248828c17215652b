/*
 * Shows one action of a sequence as a focusable card: a title with the action's icon, a small
 * window icon while the action prompts the user, and a settings area that is hidden at first. When
 * the card gains focus, the settings area appears for actions that have a dialog, and it is hidden
 * again when focus is lost. The "Specify Settings" button opens the action's dialog, and the
 * "Prompt User" checkbox toggles the window icon; each of these fires the "actionModified"
 * property change. When the sequence context is recursive, no listeners are installed, so the card
 * never reacts.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.mb.icons.SwitchIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.UiUtils;
import com.solvalio.pdfStudio.actions.Action2;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.actions.AddStampAction;
import com.solvalio.pdfStudio.icons.WindowIcon;
import com.solvalio.pdfStudio.ui2.HoverButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ActionOptionsPanel extends JPanel implements ActionListener, FocusListener {

	/*
	 * Colors
	 */
	private static Color BACKGROUND = UiUtils.getColor("FilePanel.background", Color.white); //$NON-NLS-1$

	private ActionSequence context;

	private Action2 action;

	private JLabel titleLabel;
	private JLabel iconLabel;

	private JPanel settingsPanel;
	private HoverButton specifyButton;
	private JCheckBox promptCheckBox;
	private boolean focusEnabled = true;

	public ActionOptionsPanel(Action2 action, ActionSequence context) {
		this.action = action;
		this.context = context;

		// The column spec "[]push[]" keeps the title at the left and pushes the window icon to the
		// right edge. With "hidemode 2", hidden parts such as the settings area take no size and
		// no gaps.
		setLayout(new MigLayout("fillx, hidemode 2, wrap", "[]push[]")); //$NON-NLS-1$ //$NON-NLS-2$
		setFocusable(true);
		setBackground(BACKGROUND);

		add(getTitleLabel());
		add(getIconLabel());
		add(getSettingsPanel(), "gapleft " + UiUtils.scaleToString(25) + ", span"); //$NON-NLS-1$ //$NON-NLS-2$

		// Reuses the border that the look and feel gives a scroll pane.
		setBorder(new JScrollPane().getBorder());
		
		if (!this.context.isRecursive())
			installListeners();

		// For stamp actions the checkbox is hidden and never selected, so getAction always clears
		// their prompt flag.
		if (action instanceof AddStampAction) {
			getPromptCheckBox().setVisible(false);
			getIconLabel().setVisible(false);
		} else {
			getPromptCheckBox().setSelected(this.action.isPromptUser());
			getIconLabel().setVisible(this.action.isPromptUser());
		}
	}

	/**
	 * Copies the checkbox state into the action on every call, so callers get the flag as the user
	 * last left it.
	 */
	public Action2 getAction() {
		action.setPromptUser(getPromptCheckBox().isSelected());

		return action;
	}

	private void installListeners() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Asks for focus only when the card does not already hold it, which avoids
				// redundant focus events.
				if (FocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != ActionOptionsPanel.this)
					requestFocusInWindow();
			}
		});

		addFocusListener(this);

		getSpecifyButton().addClickListener(this);
		// The button fires only when a command is set, so without this line clicks would be
		// ignored.
		getSpecifyButton().setClickCommand("showProps"); //$NON-NLS-1$
		getPromptCheckBox().addActionListener(this);
	}

	private JLabel getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = new JLabel(action.getTitle());
			titleLabel.setFont(titleLabel.getFont().deriveFont((float) UiUtils.scale(14)));
			titleLabel.setIcon(action.getIcon().copyWithSize(CursorIcons.scaleByDpi(24)));
		}

		return titleLabel;
	}

	public JLabel getIconLabel() {
		if (iconLabel == null) {
			iconLabel = new JLabel(new WindowIcon(CursorIcons.scaleByDpi(16)));
		}

		return iconLabel;
	}

	private JPanel getSettingsPanel() {
		if (settingsPanel == null) {
			settingsPanel = new JPanel(new MigLayout("gap 0, hidemode 2")); //$NON-NLS-1$
			settingsPanel.setBackground(BACKGROUND);
			settingsPanel.add(getSpecifyButton(), "wrap"); //$NON-NLS-1$
			settingsPanel.add(getPromptCheckBox(), "gaptop " + UiUtils.scaleToString(5)); //$NON-NLS-1$
			settingsPanel.setVisible(false);
		}

		return settingsPanel;
	}

	public HoverButton getSpecifyButton() {
		if (specifyButton == null) {
			// Fires on the first press rather than on click. The hover state is cleared before
			// listeners run, so the button does not stay highlighted while the dialog is open.
			specifyButton = new HoverButton("Specify Settings") { //$NON-NLS-1$
				@Override
				public void mousePressed(MouseEvent e) {
					if (e.getClickCount() == 1 && command != null) {
						hovered = false;
						repaint();
						ActionEvent ae = new ActionEvent(this, 0, command);

						for (int index = 0; index < listeners.size(); index++) {
							listeners.get(index).actionPerformed(ae);
						}
					}
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					hovered = true;
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent e) {
					hovered = false;
					repaint();
				}

				// Does nothing, because listeners are already notified from mousePressed.
				@Override
				public void mouseClicked(MouseEvent e) {
				}
			};

			specifyButton.setIcon(new SwitchIcon(CursorIcons.scaleByDpi(16)));
		}
		return specifyButton;
	}

	private JCheckBox getPromptCheckBox() {
		if (promptCheckBox == null) {
			promptCheckBox = new JCheckBox("Prompt User"); //$NON-NLS-1$
			// Unfocusable so that clicking it does not take focus from the card, which would fire
			// focusLost and hide the panel the checkbox sits in.
			promptCheckBox.setFocusable(false);
		}

		return promptCheckBox;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getSpecifyButton()) {
			// Pauses the focus handling while the dialog runs, so focus moving to the dialog and
			// back does not hide and reshow the settings area.
			focusEnabled = false;
			if (action.showDialog(SwingUtilities.windowForComponent(this), context) == BaseDialog.RESULT_OK) {
				fireModified();
			}
			focusEnabled = true;
		} else if (e.getSource() == getPromptCheckBox()) {
			getIconLabel().setVisible(getPromptCheckBox().isSelected());
			fireModified();
		}
	}

	private void fireModified() {
		firePropertyChange("actionModified", false, true); //$NON-NLS-1$
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (focusEnabled) {
			// Actions without a dialog have no settings to show, so they only repaint.
			if (action.hasDialog()) {
				getSettingsPanel().setVisible(true);
			} else {
				repaint();
			}
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (focusEnabled) {
			if (action.hasDialog()) {
				getSettingsPanel().setVisible(false);
			} else {
				repaint();
			}
		}
	}

	public boolean isFocusEnabled() {
		return focusEnabled;
	}

	public void refreshIcon() {
		// Uses the field directly, which relies on the constructor having already created the
		// label. Builds a fresh icon at the current DPI scale.
		iconLabel.setIcon(new WindowIcon(CursorIcons.scaleByDpi(16)));
		getIconLabel().setVisible(getPromptCheckBox().isSelected());
	}

}
