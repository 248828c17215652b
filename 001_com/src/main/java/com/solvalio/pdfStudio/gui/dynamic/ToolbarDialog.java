/*
 * Provides an abstract base for MessageDialog button panels: a centered title and subtitle block,
 * a subclass-built button panel, an optional extra panel and a default size. The constructor is
 * private, so only the nested prompts can extend it. Each prompt constructor stores its own fields
 * before calling buildLayout, because createButtonPanel and createExtraPanel read those fields.
 * createButtonPanel also fills defaultButton and buttons, which the MessageDialog getters return.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.formdev.flatlaf.FlatClientProperties;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public abstract class ToolbarDialog extends JPanel implements MessageDialog.DialogButtonPanel
{
	private String title;
	private String subtitle;
	/**
	 * Stored already scaled; it serves both as the outer insets and as the strut between title and
	 * subtitle, so a gap of 24 gives 24-pixel margins and spacing at unit scale.
	 */
	private int gap;

	JButton defaultButton;
	/**
	 * Starts empty; each subclass replaces it inside createButtonPanel.
	 */
	JButton[] buttons = new JButton[0];

	private static LayoutManager createLayout(int margin)
	{
		return new MigLayout("fill, ins " + margin + ", hidemode 3");
	}

	static Color dialogBackground()
	{
		return UIManager.getColor("NewToolbarDialog.background");
	}
	
	/**
	 * Does not build the layout, because subclass fields are still unset at this point; subclasses
	 * call buildLayout themselves.
	 */
	private ToolbarDialog(String title, String subtitle, int gap)
	{
		super(createLayout(ThemeSettings.scale(gap)), true);
		
		this.title = title;
		this.subtitle = subtitle;
		this.gap = ThemeSettings.scale(gap);
	}

	@Override
	public JButton getDefaultButton()
	{
		return defaultButton;
	}

	@Override
	public JButton[] getButtons()
	{
		return buttons;
	}

	/**
	 * Unscaled width in pixels; buildLayout scales it for the default size.
	 */
	abstract int getDialogWidth();

	// UIManager key for the subtitle foreground color; null leaves the theme default (dialogSubtitle).
	protected String getSubtitleStyleKey()
	{
		return null;
	}

	protected void buildLayout()
	{
		setBackground(dialogBackground());

		JLabel titleLabel = new JLabel(title);
		titleLabel.putClientProperty(FlatClientProperties.STYLE_CLASS, "dialogTitle");
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		JLabel subtitleLabel = new JLabel(subtitle);
		subtitleLabel.putClientProperty(FlatClientProperties.STYLE_CLASS, "dialogSubtitle");
		subtitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		subtitleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		// The subtitle color changes only when a subclass names a key and the theme defines a
		// color for it.
		String subtitleKey = getSubtitleStyleKey();
		if (subtitleKey != null)
		{
			Color subtitleColor = UIManager.getColor(subtitleKey);
			if (subtitleColor != null)
			{
				subtitleLabel.setForeground(subtitleColor);
			}
		}

		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(dialogBackground());
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.Y_AXIS));
		titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		titlePanel.add(titleLabel);
		titlePanel.add(Box.createVerticalStrut(gap));
		titlePanel.add(subtitleLabel);
		add(titlePanel, "growx, wrap");

		// The subclass button panel fills the row below the title block.
		add(createButtonPanel(), "center x, growx, wrap");

		// A null result leaves out the extra row.
		if (createExtraPanel() != null)
		{
			add(createExtraPanel());
		}
		
		// Set default size.
		setSize(new Dimension(ThemeSettings.scale(getDialogWidth()), ThemeSettings.scale(291)));
	}

	protected JPanel createButtonPanel()
	{
		// Zero insets, so the outer panel's scaled margins provide all spacing.
		JPanel buttonPanel = new JPanel(new MigLayout("fillx, ins 0"));
		buttonPanel.setBackground(dialogBackground());
		return buttonPanel;
	}

	// Optional panel added below the button panel; none by default.
	protected JPanel createExtraPanel()
	{
		return null;
	}

	/**
	 * key is a FlatLaf style class; text is placed left of the icon, and the listener is attached
	 * only if one is given.
	 */
	protected JButton createButton(ButtonSpec info, String key)
	{
		JButton button = new JButton(info.label, info.icon);
		button.putClientProperty(FlatClientProperties.STYLE_CLASS, key);
		button.setHorizontalTextPosition(SwingConstants.LEFT);
		button.setActionCommand(info.actionCommand);
		if (info.listener != null)
		{
			button.addActionListener(info.listener);
		}

		return button;
	}

	/**
	 * Describes a button for createButton; the three-argument form leaves the icon null.
	 */
	public static class ButtonSpec
	{
		String label;
		Icon icon;
		String actionCommand;
		ActionListener listener;

		public ButtonSpec(String label, String actionCommand, ActionListener al)
		{
			this.label = label;
			this.actionCommand = actionCommand;
			this.listener = al;
		}

		public ButtonSpec(String label, Icon icon, String actionCommand, ActionListener al)
		{
			this(label, actionCommand, al);
			this.icon = icon;
		}
	}

	/**
	 * Stacks the default button above the cancel button and adds a permanent-dismiss checkbox
	 * below them.
	 */
	public static class DismissablePrompt extends ToolbarDialog
	{
		private ButtonSpec defaultButtonInfo;
		private ButtonSpec cancelButtonInfo;
		private ItemListener dismissListener;

		public DismissablePrompt(String title, String message, ButtonSpec defaultButtonInfo,
				ButtonSpec cancelButtonInfo, ItemListener dismissListener)
		{
			super(title, message, 24);

			this.defaultButtonInfo = defaultButtonInfo;
			this.cancelButtonInfo = cancelButtonInfo;
			this.dismissListener = dismissListener;

			// Called last so createButtonPanel and createExtraPanel see the button specs and the
			// listener.
			buildLayout();
		}

		@Override
		protected String getSubtitleStyleKey()
		{
			return "DismissableActionPromptView.subtitle.foreground";
		}

		@Override
		protected JPanel createButtonPanel()
		{
			JPanel buttonPanel = super.createButtonPanel();
			
			JButton defaultButton = createButton(defaultButtonInfo, "dialogDefaultButton");
			// Assigns the inherited field that getDefaultButton returns.
			this.defaultButton = defaultButton;
			JButton cancelButton = createButton(cancelButtonInfo, "dialogCancelButton");
			
			// The spacer above the buttons is scaled, while the 6-pixel spacer between them is
			// not.
			buttonPanel.add(Box.createVerticalStrut(ThemeSettings.scale(24)), "wrap");
			buttonPanel.add(defaultButton, "growx, pushx, wmin button, sgx btns, wrap");
			buttonPanel.add(Box.createVerticalStrut(6), "wrap");
			buttonPanel.add(cancelButton, "growx, pushx, wmin button, sgx btns, wrap");
			
			buttons = new JButton[] { defaultButton, cancelButton };
			return buttonPanel;
		}

		@Override
		protected JPanel createExtraPanel()
		{
			int pad = ThemeSettings.scale(24);
			// MigLayout insets run top, left, bottom, right, so only the left side is padded: 24
			// pixels at unit scale.
			JPanel extra = new JPanel(new MigLayout("fillx, ins 0 " + pad + " 0 0"));
			extra.setBackground(dialogBackground());

			JCheckBox permanentDismiss = new JCheckBox(LabelBundle.lookup.getString("PermanentDismiss"));
			// Without a listener the checkbox still toggles, but nothing observes it.
			if (dismissListener != null)
			{
				permanentDismiss.addItemListener(dismissListener);
			}
			extra.add(permanentDismiss);
			return extra;
		}

		@Override
		int getDialogWidth()
		{
			// 400 before scaling.
			return 400;
		}
	}

	/**
	 * Question dialog with two buttons side by side and an optional extra row
	 * (text and/or button) below a separator.
	 */
	public static class QuestionPrompt extends ToolbarDialog
	{
		private ButtonSpec defaultButtonInfo;
		private ButtonSpec cancelButtonInfo;
		private String extraText;
		private ButtonSpec extraButtonInfo;

		public QuestionPrompt(String title, String message, ButtonSpec defaultButtonInfo, ButtonSpec cancelButtonInfo)
		{
			super(title, message, 32);

			this.defaultButtonInfo = defaultButtonInfo;
			this.cancelButtonInfo = cancelButtonInfo;

			buildLayout();
		}

		public QuestionPrompt(String title, String message, ButtonSpec defaultButtonInfo, ButtonSpec cancelButtonInfo,
				String extraText, ButtonSpec extraButtonInfo)
		{
			super(title, message, 32);

			this.defaultButtonInfo = defaultButtonInfo;
			this.cancelButtonInfo = cancelButtonInfo;
			this.extraText = extraText;
			this.extraButtonInfo = extraButtonInfo;

			buildLayout();
		}

		@Override
		protected String getSubtitleStyleKey()
		{
			return "QuestionActionPromptView.subtitle.foreground";
		}

		@Override
		protected JPanel createButtonPanel()
		{
			JPanel buttonPanel = super.createButtonPanel();

			JButton defaultButton = createButton(defaultButtonInfo, "dialogDefaultButton");
			this.defaultButton = defaultButton;
			JButton cancelButton = createButton(cancelButtonInfo, "dialogButton");

			// The spacer takes its own row; the two buttons then share the next row with an
			// unscaled 6-pixel strut between them and equal widths from the btns group.
			buttonPanel.add(Box.createVerticalStrut(ThemeSettings.scale(32)), "wrap");
			buttonPanel.add(defaultButton, "growx, pushx, wmin button, sgx btns");
			buttonPanel.add(Box.createHorizontalStrut(6));
			buttonPanel.add(cancelButton, "growx, pushx, wmin button, sgx btns");

			buttons = new JButton[] { defaultButton, cancelButton };
			return buttonPanel;
		}

		@Override
		protected JPanel createExtraPanel()
		{
			// With neither extra text nor an extra button, no separator or row is added.
			if (extraText == null && extraButtonInfo == null)
			{
				return null;
			}

			JPanel extra = new JPanel(new MigLayout("fillx, ins 0"));
			extra.setBackground(dialogBackground());

			// Spacers above and below the separator.
			extra.add(Box.createVerticalStrut(ThemeSettings.scale(20)), "wrap");
			extra.add(new JSeparator(), "center x, span, growx, wrap");
			extra.add(Box.createVerticalStrut(ThemeSettings.scale(20)), "wrap");

			// The 8-pixel strut is added only when both a label and a button follow.
			if (extraText != null)
			{
				JLabel extraLabel = new JLabel(extraText);
				extraLabel.putClientProperty(FlatClientProperties.STYLE_CLASS, "dialogText");
				extra.add(extraLabel);
				if (extraButtonInfo != null)
				{
					extra.add(Box.createHorizontalStrut(8));
				}
			}

			if (extraButtonInfo != null)
			{
				// The extra button is not put into buttons, so getButtons reports only the default
				// and cancel buttons.
				extra.add(createButton(extraButtonInfo, "outlineButton"));
			}
			return extra;
		}

		@Override
		int getDialogWidth()
		{
			// 600 before scaling, wider than the stacked prompt so the buttons fit side by side.
			return 600;
		}
	}
}
