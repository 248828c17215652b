/*
 * Builds a fixed MessageDialog panel with a themed hint line that ends in an arrow and a
 * star-style icon, plus a single dismiss button. The constructor builds all content at once, and
 * createDismissPanel fills the button fields that getDefaultButton and getButtons return. Colors
 * come from UIManager theme keys, so the panel follows the active theme. The dialog wires no
 * action to the dismiss button itself.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.formdev.flatlaf.FlatClientProperties;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.mb.icons.FavoriteIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

public class StaticFeedbackDialog extends JPanel implements MessageDialog.DialogButtonPanel
{
	/**
	 * The bundle prompt is followed by non-breaking spaces around an arrow entity; the icon is
	 * inserted after this text in buildContent.
	 */
	private String hintHtml = "<html><div style='text-align: left;'>" + LabelBundle.lookup.getString("FeedbackButtonHintPrompt")
			+ "&nbsp;&#8594;&nbsp;</div></html>";

	JButton dismissButton;
	/**
	 * Starts empty and is replaced by a one-element array when createDismissPanel runs, so
	 * getButtons does not return null.
	 */
	JButton[] dismissButtons = new JButton[0];

	private static LayoutManager createLayout(int margin)
	{
		return new MigLayout("fill, ins " + margin + ", hidemode 3");
	}

	public StaticFeedbackDialog()
	{
		// Insets are 12 pixels and are not passed through ThemeSettings.scale; true selects double
		// buffering.
		super(createLayout(12), true);

		buildContent();
	}

	@Override
	public JButton getDefaultButton()
	{
		return dismissButton;
	}

	@Override
	public JButton[] getButtons()
	{
		return dismissButtons;
	}

	protected void buildContent()
	{
		Color dialogBackground = UIManager.getColor("StaticFeedbackButtonInfoDialog.background");
		setBackground(dialogBackground);

		// A fixed preferred width lets the HTML wrap, and the UI delegate then reports the height
		// for that width.
		JTextPane bodyLabel = new JTextPane()
		{
			@Override
			public Dimension getPreferredSize()
			{
				// Fixed width; height follows the wrapped text.
				return new Dimension(300, getUI().getPreferredSize(this).height);
			}
		};
		bodyLabel.setContentType("text/html");
		bodyLabel.setEditable(false);
		bodyLabel.setOpaque(false);
		bodyLabel.setText(hintHtml);
		// Moving the caret to the end makes insertComponent place the icon after the text rather
		// than at the start.
		bodyLabel.setCaretPosition(bodyLabel.getDocument().getLength());
		JLabel ic = new JLabel(new FavoriteIcon(24));
		// An alignment of 0.8 places most of the icon above the text baseline so it sits on the
		// text line.
		ic.setAlignmentY(0.8f);
		bodyLabel.insertComponent(ic);
		bodyLabel.putClientProperty(FlatClientProperties.STYLE_CLASS, "dialogLargerText");

		Color textColor = UIManager.getColor("StaticFeedbackButtonInfoDialog.text.foreground");
		SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setForeground(set, textColor);
		// The color is applied after the icon is inserted and spans the whole document; false
		// merges it with the existing HTML attributes instead of replacing them.
		bodyLabel.getStyledDocument().setCharacterAttributes(0, bodyLabel.getDocument().getLength(), set, false);

		bodyLabel.setFocusable(false);
		bodyLabel.setBorder(BorderFactory.createEmptyBorder());

		// The inner panel repeats the dialog background so no default panel color shows through
		// around the text.
		JPanel inner = new JPanel(new MigLayout("fill"));
		inner.setBackground(dialogBackground);
		inner.add(bodyLabel, "center x");
		add(inner, "center x, growy, wrap");

		add(createDismissPanel(dialogBackground), "center x, grow, wrap");
	}

	protected JPanel createDismissPanel(Color dialogBackground)
	{
		JPanel dismissPanel = new JPanel(new MigLayout("fillx"));

		dismissPanel.setBackground(dialogBackground);

		// Also becomes the default button through dismissButton.
		dismissButton = new JButton(LabelBundle.lookup.getString("Dismiss"));
		dismissButton.putClientProperty(FlatClientProperties.STYLE_CLASS, "dialogCancelButton");
		// wmin button enforces the platform's minimum button width; sgx btns puts the button in a
		// size group named btns.
		dismissPanel.add(dismissButton, "center x, pushx, wmin button, sgx btns, wrap");

		dismissButtons = new JButton[]{dismissButton};

		// Override the style class look: plain text button
		dismissButton.setFocusable(false);
		// With the filled area, border and focus turned off, the button draws as plain colored
		// text.
		dismissButton.setContentAreaFilled(false);
		dismissButton.setBorderPainted(false);
		dismissButton.setOpaque(false);
		dismissButton.setForeground(
				UIManager.getColor("StaticFeedbackButtonInfoDialog.dismissButton.foreground"));

		return dismissPanel;
	}
}
