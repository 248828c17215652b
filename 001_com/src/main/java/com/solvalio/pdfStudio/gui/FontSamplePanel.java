/*
 * Shows two sample labels side by side, one bold and one bold italic, in Lucida Bright at each
 * label's default size. The "sg 1" constraint puts both in one size group so they get equal cells,
 * and the first also gets a minimum of 35 by 24.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Font;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.widgets.StyledLabel;

public class FontSamplePanel extends JPanel {

	private StyledLabel boldLabel = null;
	private StyledLabel italicLabel = null;

	public FontSamplePanel() {
		super(new MigLayout());
		add(getBoldLabel(), "sg 1, wmin 35, hmin 24");
		add(getItalicLabel(), "sg 1");
	}

	public StyledLabel getBoldLabel() {
		if (boldLabel == null) {
			boldLabel = new StyledLabel(Messages.getString("BoldB"));
			boldLabel.setFont(new Font("Lucida Bright", Font.BOLD, boldLabel.getFont().getSize()));
		}
		return boldLabel;
	}

	public StyledLabel getItalicLabel() {
		if (italicLabel == null) {
			italicLabel = new StyledLabel(Messages.getString("ItalicI"));
			// The style combines the bold and italic flags, so this sample is bold italic, not
			// plain italic.
			italicLabel.setFont(new Font("Lucida Bright", Font.BOLD | Font.ITALIC, italicLabel.getFont().getSize()));
		}
		return italicLabel;
	}

}
