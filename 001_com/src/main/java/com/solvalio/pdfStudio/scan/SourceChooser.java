package com.solvalio.pdfStudio.scan;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Lets the user pick the scanner to scan with from the ones found, and whether to remember it.
 */
public class SourceChooser<T> extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private final JList<Object> sourceList;
	private final JCheckBox rememberCheckBox = new JCheckBox("Remember this scanner"); //$NON-NLS-1$
	private T selected;
	private boolean shown;

	/**
	 * @param sources the scanners found, of the chooser's type
	 */
	public SourceChooser(Window owner, List<?> sources) {
		super(owner);
		setModal(true);
		setTitle(LabelBundle.lookup.getString("Scan")); //$NON-NLS-1$

		sourceList = new JList<Object>(new Vector<Object>(sources));
		sourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (!sources.isEmpty()) {
			sourceList.setSelectedIndex(0);
		}
		sourceList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					choose();
				}
			}
		});

		JButton okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});
		JButton cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selected = null;
				dispose();
			}
		});

		JPanel panel = new JPanel(new MigLayout("ins 10, fill", "[grow]", "[grow][][]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		panel.add(new JScrollPane(sourceList), "grow, wrap"); //$NON-NLS-1$
		panel.add(rememberCheckBox, "wrap"); //$NON-NLS-1$
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(okButton, "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(cancelButton, "tag cancel"); //$NON-NLS-1$
		panel.add(buttonBar, "growx"); //$NON-NLS-1$
		setContentPane(panel);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(owner);
	}

	@SuppressWarnings("unchecked")
	private void choose() {
		selected = (T) sourceList.getSelectedValue();
		dispose();
	}

	/**
	 * Shows the chooser and waits for the user.
	 *
	 * @return the scanner picked, or null when the chooser was cancelled.
	 */
	public T showDialog() {
		shown = true;
		setVisible(true);
		return selected;
	}

	/**
	 * The chooser's window.
	 */
	public BaseDialog getDialog() {
		return this;
	}

	/**
	 * @return the scanner picked; the chooser is shown first when it has not been.
	 */
	public T getSelection() {
		if (!shown) {
			showDialog();
		}
		return selected;
	}

	public JCheckBox getRememberCheckBox() {
		return rememberCheckBox;
	}
}
