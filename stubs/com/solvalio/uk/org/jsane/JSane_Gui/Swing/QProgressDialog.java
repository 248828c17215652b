/*
 * Stand-in for the JSane SANE scanner client, which no registry serves: a small non-modal window
 * with a busy bar, shown while devices are looked up.
 */
package com.solvalio.uk.org.jsane.JSane_Gui.Swing;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class QProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private QProgressDialog(Window owner, String message) {
		super(owner, message);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(new JLabel(message), BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		panel.add(bar, BorderLayout.CENTER);
		setContentPane(panel);
		pack();
		setLocationRelativeTo(owner);
	}

	public static QProgressDialog getInstance(Window owner, String message) {
		return new QProgressDialog(owner, message);
	}
}
