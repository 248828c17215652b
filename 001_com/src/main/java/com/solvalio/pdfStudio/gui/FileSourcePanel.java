package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Lets the user pick a source file either by browsing for a path or from the documents already
 * open, and reports each choice as a FILE_NAME_PROPERTY change. The value is a path String or the
 * selected combo item, and may be null.
 */
public class FileSourcePanel extends JPanel {
	public static final String FILE_NAME_PROPERTY = "FileName";

	private Dialog owner;
	private JRadioButton browseRadio, openDocRadio;
	private HintTextField pathField;
	private JButton browseButton;
	private JComboBox openDocCombo;

	/**
	 * The browse button uses the first entry as its default filter, so this array must never be
	 * empty.
	 */
	private FileFilter[] fileFilters = DocumentImporter.getAllFilters();

	/**
	 * Create a new FileSourcePanel owned by the given dialog.
	 * 
	 * @param owner
	 *            the dialog that contains this panel
	 */
	public FileSourcePanel(Dialog owner) {
		super(new MigLayout("fillx, ins 0 0 0 0"));

		this.owner = owner;

		ButtonGroup group = new ButtonGroup();
		group.add(getBrowseRadio());
		group.add(getOpenDocRadio());

		add(getBrowseRadio(), "split, span");
		add(getPathField(), "growx");
		add(getBrowseButton(), "wrap");

		add(getOpenDocRadio(), "split, span");
		add(getOpenDocCombo(), "growx");

		ActionListener l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				getBrowseButton().setEnabled(getBrowseRadio().isSelected());
				getOpenDocCombo().setEnabled(getOpenDocRadio().isSelected());

				// The old value is a fixed dummy string, so the event fires even when the same
				// name is chosen again. It is dropped only if the new value equals that string.
				firePropertyChange(FILE_NAME_PROPERTY, "need a filler",
						getBrowseRadio().isSelected() ? getPathField().getText() : getOpenDocCombo().getSelectedItem());
			}
		};
		getBrowseRadio().addActionListener(l);
		getOpenDocRadio().addActionListener(l);
		// a path typed in the field is the choice as it is edited and when Enter is pressed in it
		getPathField().addActionListener(l);
		getPathField().getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				if (getBrowseRadio().isSelected()) {
					firePropertyChange(FILE_NAME_PROPERTY, "need a filler", getPathField().getText());
				}
			}
		});

		// Runs the shared listener once at startup: browse is selected, its button enabled, the
		// combo disabled, and an initial FILE_NAME_PROPERTY event is sent.
		getBrowseRadio().doClick();
	}

	/**
	 * Set the file filters to use for the "browse" dialog.
	 * 
	 * @param fileFilters
	 */
	public void setFileFilters(FileFilter[] fileFilters) {
		this.fileFilters = fileFilters;
	}

	/**
	 * Makes the browse dialog start in the folder, or else in the folder of the current document.
	 * 
	 * @param folder
	 *            the folder last browsed, or null
	 * @param current
	 *            the file of the document the source is for, or null
	 */
	public void setDefaults(String folder, File current) {
		String start = folder != null ? folder : current != null ? current.getParent() : null;
		if (start != null) {
			FileDialogUtils.setLastDirectory(new File(start));
		}
	}

	public JRadioButton getBrowseRadio() {
		if (browseRadio == null) {
			browseRadio = new JRadioButton(

					new StringBuilder(String.valueOf(LabelBundle.PropertyStrings.getString("Browse"))).append(":").toString());
		}
		return browseRadio;
	}

	public HintTextField getPathField() {
		if (pathField == null) {
			pathField = new HintTextField();
			pathField.setColumns(24);
		}
		return pathField;
	}

	public JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton("...");
			browseButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					getPathField().setText(
							FileDialogUtils.chooseFilePath(owner, null, true, FileDialogUtils.OPEN, fileFilters,
									fileFilters[0],
									"pdf")); //$NON-NLS-1$

					firePropertyChange(FILE_NAME_PROPERTY, "need a filler", getPathField().getText());

				}
			});
		}
		return browseButton;
	}

	public JRadioButton getOpenDocRadio() {
		if (openDocRadio == null) {
			openDocRadio = new JRadioButton(
					new StringBuilder(String.valueOf(LabelBundle.PropertyStrings.getString("FromOpenDoc"))).append(":").toString());
		}
		return openDocRadio;
	}

	public JComboBox getOpenDocCombo() {
		if (openDocCombo == null) {
			openDocCombo = new JComboBox<String>() {
				// isolate size reported during layout
				private boolean inLayout = false;

				@Override
				public void doLayout() {
					try {
						inLayout = true;
						super.doLayout();
					} finally {
						inLayout = false;
					}
				}

				@Override
				public Dimension getSize() {
					Dimension dim = super.getSize();
					if (!inLayout) {
						dim.width = Math.max(dim.width, getPreferredSize().width);
					}
					return dim;
				}
			};

			openDocCombo.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					firePropertyChange(FILE_NAME_PROPERTY, "need a filler", getOpenDocCombo().getSelectedItem());
				}
			});
		}
		return openDocCombo;
	}

	/**
	 * Set the documents to display in the "Open Doc" combo box.
	 * 
	 * @param docs
	 *            list of current documents
	 * @param doc
	 *            document to exclude
	 */
	public void setDocuments(List<IPDFDocument> docs, IPDFDocument doc) {
		// Excludes doc itself and opens the file chooser if no other document has a name.
		fillDocuments(docs, doc, false, true);
	}

	/**
	 * Set the documents to display in the "Open Doc" combo box.
	 * 
	 * @param docs
	 *            list of current documents
	 * @param doc
	 *            document to exclude
	 * @param bAllowSelf
	 *            exclude "doc" from the list if false
	 * @param bTriggerBrowse
	 *            click "Browse..." button when the owner opens if no open
	 *            documents are listed
	 */
	public void fillDocuments(List<IPDFDocument> docs, IPDFDocument doc, boolean bAllowSelf, boolean bTriggerBrowse) {
		// names and tooltips are filled in step, so each tooltip path stays at the same index as
		// its name for the renderer.
		Vector<String> names = new Vector<String>();
		Vector<String> tooltips = new Vector<String>();
		for (IPDFDocument d : docs) {
			if (bAllowSelf || d != doc) {
				// Documents with a null or empty name are left out entirely.
				if (!ColorUtil.isEmpty(d.getPDFSource().getName())) {
					// the item chosen is handed on as the file to open: its whole path
					names.add(d.getPDFSource().getPath());
					tooltips.add(d.getPDFSource().getPath());
				}
			}
		}

		if (names.size() > 0) {
			getOpenDocCombo().setModel(new DefaultComboBoxModel<String>(names));
			getOpenDocCombo().setRenderer(new ListLabelRenderer(names, tooltips));
		} else {
			// With nothing to list, only the browse choice stays usable. The browse radio is
			// already selected by the constructor.
			getOpenDocRadio().setEnabled(false);
			getOpenDocCombo().setEnabled(false);

			if (bTriggerBrowse) {
				// Trigger the file chooser
				owner.addWindowListener(new WindowAdapter() {

					@Override
					public void windowOpened(WindowEvent e) {
						getBrowseButton().doClick();
					}

				});
			}
		}
	}

}
