/*
 * Builds a Swing panel for a Word-to-PDF library with four stacked parts: a read-only RTF
 * description, labels showing where the library jar and sample code are, a button that opens the
 * API docs in a browser, and a form that converts or prints Word files. Each widget is created
 * lazily by a getter that caches it in a field, so every getter returns the same instance and
 * initialize wires them together once. A radio pair picks single-file or directory mode; the
 * browse, print and convert handlers read that choice, and switching modes clears both path
 * fields. The print and convert handlers check the text fields and then pass each file path to
 * WordDocument, which loads it and either prints it or saves it as PDF. The folder of the last
 * chooser selection is kept so the next chooser opens there.
 */
package melveTo;

import com.solvalio.pdf.PDFException;
import com.solvalio.word.WordDocument;
import com.solvalio.word.WordException;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class WordSample extends JPanel {

	private JScrollPane jspRTFDocument = null;
	private JEditorPane jepRTFPane = null;

	private JPanel jpAPI = null;
	private JLabel jlJARLocation = null;
	private JButton jbViewAPI = null;
	private JLabel jlSampleLocation = null;
	private JPanel jpConvertPanel = null;
	private JLabel jlDocFile = null;
	private JLabel jlPDFFile = null;
	private JButton jbConvertSave = null;
	private JTextField jtfDocFile = null;
	private JTextField jtfPDFFile = null;
	private JButton jbBrowseDocFile = null;
	private JButton jbBrowsePDFFile = null;
	private JButton jbPrint = null;

	// static variables
	private static final String OS_WINDOWS_START = "windows";
	private static final String OS_MAC = "mac";
	private static final String JAR_FILE_NAME = "jwordconvert.jar";
	private static final String SAMPLE_DIR_NAME = "melveTo";

	private static final String API_INDEX_FILENAME = "javadoc/index.html";

	/**
	 * Parent folder of the most recent file chooser selection; null until the first selection,
	 * after which every chooser starts in it.
	 */
	private File m_LastFileDir;
	private JPanel jpTitle = null;
	private JLabel jlTitle = null;
	/**
	 * Both radio buttons join one ButtonGroup in getJpConvertPanel, so exactly one mode is active
	 * at a time.
	 */
	private JRadioButton jrbSingleFile;
	private JRadioButton jrbDirectory;

	
	/**
	 * This is the default constructor
	 */
	public WordSample() {
		// All building and wiring happens in initialize, so the panel is complete once the
		// constructor returns.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// The Y-axis BoxLayout stacks the sections in the order they are added, and the rigid
		// areas put 5-pixel gaps between them.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Create the demo content
		this.add(getjpTitle(), null);
		this.add(Box.createRigidArea(new Dimension(5, 5)));
		this.add(getjspRTFDocument(), null);
		this.add(Box.createRigidArea(new Dimension(5, 5)));
		this.add(getjpAPI(), null);
		this.add(Box.createRigidArea(new Dimension(5, 5)));
		this.add(getJpConvertPanel(), null);

		// Relative paths resolve against the process working directory, so the jar and sample
		// folder are only found when the program is launched from the folder that holds them.
		File jarFile = new File(JAR_FILE_NAME);
		if (jarFile.exists()) {
			getjlJARLocation().setText(JAR_FILE_NAME + " is located at "
					+ getFullPath(jarFile) + ".");
			getjlJARLocation().setToolTipText(getFullPath(jarFile));
		} else
			getjlJARLocation().setText("Missing jar file.");

		// If the sample folder is missing, this label keeps the placeholder text set in its
		// getter.
		File sampleDir = new File(SAMPLE_DIR_NAME);
		if (sampleDir.exists()) {
			getjlSampleLocation().setText(
					"Sample code is located at " + getFullPath(sampleDir)
							+ ".");
			getjlSampleLocation().setToolTipText(getFullPath(sampleDir));
		}

		// Load the RTF description into the editor pane.
		try {
			// The content type is set before read so the pane parses the stream as RTF; any
			// Throwable is only printed, so the panel still builds with an empty description.
			getJepRTFPane().setContentType("text/rtf");
			getJepRTFPane().read(
					getClass().getResourceAsStream("/jWordConvert.rtf"), null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public JPanel getjpTitle() {
		if (jpTitle == null) {
			jpTitle = new JPanel();
			jpTitle.add(getjlTitle());
			jpTitle.setPreferredSize(new Dimension(700, 30));
			jpTitle.setBorder(new EtchedBorder());
		}
		return jpTitle;
	}

	public JLabel getjlTitle() {
		if (jlTitle == null) {
			jlTitle = new JLabel();
			// The title text comes from the library's own version string, not from a constant in
			// this class.
			jlTitle.setText(WordDocument.getVersion());
			jlTitle.setFont(new Font("dialog", Font.BOLD, 14));
		}
		return jlTitle;
	}

	private JScrollPane getjspRTFDocument() {
		if (jspRTFDocument == null) {

			jspRTFDocument = new JScrollPane();
			jspRTFDocument.setViewportView(getJepRTFPane());
			jspRTFDocument.setLocation(20, 20);
			jspRTFDocument.setPreferredSize(new Dimension(700, 220));
		}
		return jspRTFDocument;
	}

	private JEditorPane getJepRTFPane() {
		if (jepRTFPane == null) {
			jepRTFPane = new JEditorPane();
			jepRTFPane.setEditable(false);
		}
		return jepRTFPane;
	}

	public JPanel getjpAPI() {
		if (jpAPI == null) {
			JLabel apiHintLabel = new JLabel();

			jpAPI = new JPanel();
			// With a null layout, children are placed only by their setBounds coordinates, so the
			// panel needs an explicit preferred size for the outer BoxLayout.
			jpAPI.setLayout(null);
			jpAPI.setPreferredSize(new Dimension(700, 90));
			jpAPI.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.LOWERED));
			// Sits just right of the button (x 10 to 95) on the same row, so together they read
			// "Click Here to view the API."
			apiHintLabel.setBounds(100, 57, 126, 16);
			apiHintLabel.setText("to view the API.");
			apiHintLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jpAPI.add(getjlJARLocation(), null);
			jpAPI.add(apiHintLabel, null);
			jpAPI.add(getJbViewAPI(), null);
			jpAPI.add(getjlSampleLocation(), null);
		}
		return jpAPI;
	}

	private JPanel getJpConvertPanel() {
		if (jpConvertPanel == null) {
			jpConvertPanel = new JPanel();
			// Absolute layout again, in rows: mode radios at y=20, source at 60, output at 100,
			// convert button at 140.
			jpConvertPanel.setLayout(null);
			jpConvertPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
		            EtchedBorder.LOWERED), 
		            "Sample Processing",
		            TitledBorder.DEFAULT_JUSTIFICATION,
		            TitledBorder.DEFAULT_POSITION,
		            new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12),
		            java.awt.Color.black));

			jpConvertPanel.setPreferredSize(new Dimension(700, 200));

			jlDocFile = new javax.swing.JLabel();
			jlDocFile.setBounds(new java.awt.Rectangle(20,60,75,21));
			jlDocFile.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jlDocFile.setText("Source File:");
			jlPDFFile = new javax.swing.JLabel();
			jlPDFFile.setBounds(new java.awt.Rectangle(20,100,75,21));
			jlPDFFile.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jlPDFFile.setText("Output File:");

			jpConvertPanel.add(getJrbSingleFile(), null);
			jpConvertPanel.add(getJrbDirectory(), null);
			jpConvertPanel.add(jlDocFile, null);
			jpConvertPanel.add(getJtfDocFile(), null);
			jpConvertPanel.add(getJbBrowseDocFile(), null);
			jpConvertPanel.add(getjbPrint());
			jpConvertPanel.add(jlPDFFile, null);
			jpConvertPanel.add(getJtfPDFFile(), null);
			jpConvertPanel.add(getJbBrowsePDFFile(), null);
			jpConvertPanel.add(getJbConvertSave(), null);

			// setSelected is called after grouping and fires no ActionEvent, so the default
			// single-file mode does not clear the fields at startup.
			ButtonGroup radioGroup = new ButtonGroup();
			radioGroup.add(getJrbSingleFile());
			radioGroup.add(getJrbDirectory());
			getJrbSingleFile().setSelected(true);
		}
		return jpConvertPanel;
	}

	private JLabel getjlJARLocation() {
		if (jlJARLocation == null) {
			jlJARLocation = new JLabel();
			// Placeholder text; initialize replaces it when the jar is found.
			jlJARLocation.setText("JLabel");
			jlJARLocation.setBounds(15, 9, 650, 16);
			jlJARLocation.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		return jlJARLocation;
	}

	private JButton getJbViewAPI() {
		if (jbViewAPI == null) {
			jbViewAPI = new JButton();
			jbViewAPI.setBounds(10, 55, 85, 20);
			jbViewAPI.setFont(new Font("Dialog", Font.PLAIN, 12));
			jbViewAPI.setText("Click Here");
			jbViewAPI.setMargin(new Insets(2, 2, 2, 2));
			jbViewAPI.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					viewAPI();
				}
			});
		}
		return jbViewAPI;
	}

	private JLabel getjlSampleLocation() {
		if (jlSampleLocation == null) {
			jlSampleLocation = new JLabel();
			jlSampleLocation.setBounds(15, 30, 650, 16);
			jlSampleLocation.setText("JLabel");
			jlSampleLocation.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		return jlSampleLocation;
	}

	private JRadioButton getJrbSingleFile() {
		if (jrbSingleFile == null) {
			jrbSingleFile = new JRadioButton("Single File");
			jrbSingleFile.setBounds(new java.awt.Rectangle(100,20,100,25));
			jrbSingleFile.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			// Clearing on each mode click keeps a path typed in one mode from being carried into
			// the other.
			jrbSingleFile.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					clearFields();
				}				
			});
		}

		
		return jrbSingleFile;
	}

	private JRadioButton getJrbDirectory() {
		
		if (jrbDirectory == null) {
			jrbDirectory = new JRadioButton("Directory");
			jrbDirectory.setBounds(new java.awt.Rectangle(200,20,100,25));
			jrbDirectory.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jrbDirectory.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					clearFields();
				}				
			});
		}


		return jrbDirectory;
		
	}
	
		
	private JTextField getJtfDocFile() {
		if (jtfDocFile == null) {
			jtfDocFile = new JTextField("");
			jtfDocFile.setBounds(new java.awt.Rectangle(100,60,180,20));
		}		
		
		return jtfDocFile;
	}

	private JTextField getJtfPDFFile() {
		if (jtfPDFFile == null) {
			jtfPDFFile = new JTextField("");
			jtfPDFFile.setBounds(new java.awt.Rectangle(100,100,180,20));
		}		
		
		return jtfPDFFile;
	}

	private JButton getJbBrowseDocFile() {
		if (jbBrowseDocFile == null) {
			jbBrowseDocFile = new JButton();
			jbBrowseDocFile.setBounds(new java.awt.Rectangle(290,60,25,20));
			jbBrowseDocFile.setText("...");
			jbBrowseDocFile.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jbBrowseDocFile.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The ".doc" tag makes getFile fill the source field, offer a .docx filter as
					// well and suggest an output name.
					getFile(".doc");
				}				
			});
		}		

		
		return jbBrowseDocFile;
	}

	private JButton getjbPrint() {
		if (jbPrint == null) {
			jbPrint = new JButton();
			jbPrint.setBounds(new java.awt.Rectangle(325,60,70,20));
			jbPrint.setText("Print");
			jbPrint.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jbPrint.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					printSample();
				}
			});
		}
		
		return jbPrint;
	}
	
	
	
	private JButton getJbBrowsePDFFile() {
		if (jbBrowsePDFFile == null) {
			jbBrowsePDFFile = new JButton();
			jbBrowsePDFFile.setBounds(new java.awt.Rectangle(290,100,25,20));
			jbBrowsePDFFile.setText("...");
			jbBrowsePDFFile.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jbBrowsePDFFile.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The ".pdf" tag makes getFile fill the output field instead.
					getFile(".pdf");
				}				
			});
		}
		return jbBrowsePDFFile;
	}

	public JButton getJbConvertSave() {
		if (jbConvertSave == null) {
			jbConvertSave = new JButton();
			jbConvertSave.setBounds(new java.awt.Rectangle(100,140,130,25));
			jbConvertSave.setText("Convert to PDF");
			jbConvertSave.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jbConvertSave.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					prepConvertAndSave();					
				}
			});
		}
		return jbConvertSave;
	}	
	
	/*
	 *  Method to clear the fields
	 */
	private void clearFields() {
		getJtfDocFile().setText("");
		getJtfPDFFile().setText("");
	}
	
	
	/*
	 * Method to display a file chooser dialog box
	 */
	private void getFile(String ext) {			
		JFileChooser fileChooser = new JFileChooser();

		if (getJrbDirectory().isSelected()) {
			// In directory mode the chooser returns folders, which the directory branches of print
			// and convert expect.
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
			
		if (m_LastFileDir != null)
			fileChooser.setCurrentDirectory(m_LastFileDir);

		// Preselects a file from the source field: the path as is for the source, or for the
		// output in single-file mode the getFileNameWithoutExt result with ".pdf" appended.
		String textName = getJtfDocFile().getText();
		 if (!isStringEmpty(textName)) {
			 if (ext.equals(".doc")) {				 
				 fileChooser.setSelectedFile(new File(textName));
			 } else {
				 if (getJrbSingleFile().isSelected()) {
					 textName = ExtFileFilter.getFileNameWithoutExt(textName);
					 textName = textName + ".pdf";
				 }						 
				 fileChooser.setSelectedFile(new File(textName));
			 }
		 }			 			

		// For the source, both a .docx and a .doc filter are added to the chooser.
		if (ext.equals(".doc"))
			fileChooser.addChoosableFileFilter(new ExtFileFilter(".docx"));
		
		fileChooser.addChoosableFileFilter(new ExtFileFilter(ext));
		
		
		// Only an explicit cancel returns early; any other result goes on to read the selection,
		// guarded by the null check below.
		if (fileChooser.showOpenDialog(this) == JFileChooser.CANCEL_OPTION)
			return;

		File selectedFile = fileChooser.getSelectedFile();
		if (selectedFile != null) {
			m_LastFileDir = selectedFile.getParentFile();

			String textPath = getFullPath(selectedFile);

			if (ext.equals(".doc") || ext.equals(".docx")) {
				getJtfDocFile().setText(textPath);
				
				// Convenience: suggest an output file name
				if (isStringEmpty(getJtfPDFFile().getText()) && getJrbSingleFile().isSelected()) {
					// The name is suggested only when the output field is empty and in single-file
					// mode, so an output path the user already typed is never replaced.
					textPath = ExtFileFilter.getFileNameWithoutExt(textPath);
					textPath = textPath + ".pdf";	
					getJtfPDFFile().setText(textPath);
				}
				
				
				
			} else{
				// When getFileNameWithoutExt returns null for the chosen path, ".pdf" is appended
				// in single-file mode, so "C:\out\report" becomes "C:\out\report.pdf".
				if ((ExtFileFilter.getFileNameWithoutExt(textPath) == null) && getJrbSingleFile().isSelected())							
					textPath = textPath + ".pdf";	

				getJtfPDFFile().setText(textPath);
			}
		}
	}
	
	private void printSample() {
		// A blank or whitespace-only source path stops printing with a message that matches the
		// current mode.
		if (getJtfDocFile().getText().trim().length() == 0) {
			if (getJrbSingleFile().isSelected())
				JOptionPane.showMessageDialog(this, "You must enter a file name for the source document");
			else
				JOptionPane.showMessageDialog(this, "You must enter a directory for the source");
			return;			
		}

		File docFile = new File(getJtfDocFile().getText());

		if (getJrbSingleFile().isSelected()) {
			// The extension test is case-insensitive, so "REPORT.DOCX" passes; a missing file
			// fails with the same message as a wrong extension.
			if (!docFile.exists() || (!docFile.getName().toLowerCase().endsWith(".doc") && !docFile.getName().toLowerCase().endsWith(".docx"))) {
				JOptionPane.showMessageDialog(this, docFile.getName() + " is not a valid Word file.");
				return;
			}
			// No PrinterJob is passed, so the single document goes through WordDocument's own
			// print call.
			printDocument(docFile, null);
		} else
		if (docFile.exists() && docFile.isDirectory()) {

			// Only direct entries ending in .doc or .docx are collected; subfolders are not
			// searched.
			Vector<File> docList = new Vector<File>();
			File[] dirFiles = docFile.listFiles();
			int count; 

			for (count = 0; count < dirFiles.length; ++count) {
				if (dirFiles[count].getName().toLowerCase().endsWith(".doc") || dirFiles[count].getName().toLowerCase().endsWith(".docx"))
					docList.add(dirFiles[count]);
			}
			
			if (docList.size() == 0) {
				JOptionPane.showMessageDialog(this, "No .doc or .docx files found in " + docFile.getName());
				return;
			}

			// One print dialog covers the whole batch; if it is cancelled nothing prints,
			// otherwise every document is printed with the same job and settings.
			PrinterJob pJob = PrinterJob.getPrinterJob();
			
			if (pJob.printDialog()) {
				for (count = 0; count < docList.size(); ++count) {
					// A failing document shows its own error dialog inside printDocument, and the
					// loop goes on to the next one.
					printDocument(docList.get(count), pJob);
				}
			}
		
		} else
			JOptionPane.showMessageDialog(this, docFile.getName() + " is not a valid folder.");				
		
	}
	
	/*
	 * Method to execute the document conversion
	 */
	private void prepConvertAndSave() {
		
		// Both fields are checked before any dialog; if both are blank the destination message is
		// shown, because it is assigned last.
		String errorMessage = null;
		if (getJtfDocFile().getText().trim().length() == 0) {
			if (getJrbSingleFile().isSelected())
				errorMessage = "You must enter a file name for the source document";				
			else
				errorMessage = "You must enter a directory for the source";				
		}
		if (getJtfPDFFile().getText().trim().length() == 0) {
			if           (getJrbSingleFile().isSelected())
			errorMessage = "You must enter a file name for the destination document";
			else
			errorMessage = "You must enter a directory for the destination";
		}
			
		if (errorMessage != null) {
			JOptionPane.showMessageDialog(this, errorMessage);			
			return;			
		}

		File docFile = new File(getJtfDocFile().getText());			
		File pdfFile = null; 
		
		// In single-file mode ".pdf" is appended unless the text already ends with it in any case:
		// "out" becomes "out.pdf", while "OUT.PDF" is kept. In directory mode the text is taken as
		// a folder.
		if (getJtfPDFFile().getText().toLowerCase().endsWith(".pdf") || getJrbDirectory().isSelected())
			pdfFile = new File(getJtfPDFFile().getText());
		else
			pdfFile = new File(getJtfPDFFile().getText() + ".pdf");		

		if (!getJrbSingleFile().isSelected()) {

			int succeeded = 0; 
			int failed = 0;
			
			// Directory mode needs both paths to be existing directories before any conversion
			// starts.
			if (!docFile.isDirectory() || !pdfFile.isDirectory())
			{
				JOptionPane.showMessageDialog(this, "Choose valid directories");
				return;
			}

			// files in doc directory
			String name;			
			File[] fileList = docFile.listFiles();
			
			// Convert all the docs found and save the output to the pdf directory.
			// Each output file will have the same name as the input file but the ".doc" extension
			// will be replaced by ".pdf"
			
			for (int i=0; i<fileList.length; ++i) {
				name = fileList[i].getName();

				if (name.toLowerCase().endsWith(".doc") || name.toLowerCase().endsWith(".docx")) {
					try {
						name = fileList[i].getName();
						name = ExtFileFilter.getFileNameWithoutExt(name);
						name = name + ".pdf";
						// Each output goes into the destination folder under the source name with
						// its extension replaced, built from the canonical folder path plus the
						// platform separator.
						File saveFile = new File(getFullPath(pdfFile) + File.separator + name);
						
						if (saveFile.exists()) {
							int rc = JOptionPane.showConfirmDialog(this, "Overwrite " + saveFile.getName() + "?", "Overwrite?", JOptionPane.YES_NO_OPTION);
							
							// Declining the overwrite skips the file without counting it as
							// succeeded or failed.
							if (rc != JOptionPane.YES_OPTION)
								continue;
								
						}
						
						convertAndSave(getFullPath(fileList[i]), getFullPath(saveFile));
						++succeeded;
					} catch (Exception e) {
						// Any exception from the conversion only raises the failure count; its
						// message is not shown.
						++failed;
					}				
				
				}
			}
			String message = "";
			
			if (succeeded > 0) {
				// For example, 3 successes and 1 failure give "There were 3 file(s) converted
				// Successfully.  1 file(s) failed to convert".
				message += "There were " + succeeded + " file(s) converted Successfully.  ";							
			}
			if (failed > 0)
				message += "" + failed + " file(s) failed to convert";
			
			// If no Word files were found or every one was skipped, no summary dialog appears.
			if ((succeeded + failed) > 0)
				JOptionPane.showMessageDialog(this, message);	
			return;			
		}
		
		
		// Have a single source file.
		
		if (!docFile.exists() || (!docFile.getName().toLowerCase().endsWith(".doc") && !docFile.getName().toLowerCase().endsWith(".docx"))) {
			// In single-file mode the source is checked only after the output path has been
			// resolved.
			JOptionPane.showMessageDialog(this, docFile.getName() + " is not a valid Word file.");
			return;
		}

		// An existing output file is replaced only after an explicit Yes.
		if (pdfFile.exists()) {
			int rc = JOptionPane.showConfirmDialog(this, "Overwrite " + pdfFile.getName() + "?", "Overwrite?", JOptionPane.YES_NO_OPTION);
			
			if (rc != JOptionPane.YES_OPTION)
				return;
		}
		
		
		
		// Convert and save document.  If there are any errors
		// display an error message.
        try {
        	// "Conversion Succeeded" is shown only when convertAndSave returns without throwing.
        	convertAndSave(getFullPath(docFile), getFullPath(pdfFile));
            JOptionPane.showMessageDialog(this, "Conversion Succeeded");	
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Conversion Failed");	        	
        }					

	}

	/*
	 * Convert the input document into a PDF document and then
	 * save it to the desired location.  Errors are passed on
	 * to the caller.
	 */
	private void convertAndSave(String docFileName, String pdfFileName) throws IOException, PDFException, WordException {
		// The library's exceptions are not caught here; each caller turns them into a count or a
		// dialog.
		WordDocument converter = new WordDocument(docFileName);
		converter.saveAsPDF(pdfFileName);
	}
	

	/*
	 * This method uses the system settings to initialize the demo to look as
	 * native as possible for the specific platform.
	 */
	public static void setLookAndFeel() {
		try {
			// Any failure is ignored and the default look stays; only components created after
			// this call pick up the system look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
		}
	}

	/*
	 * Open the javaDoc API in the system's web browser
	 */
	private void viewAPI() {
		try {
			// Relative to the working directory, like the jar and sample paths.
			File apiIndex = new File(API_INDEX_FILENAME);
			if (isSystemWindows())
			{
				// On Windows the canonical path is passed to the url.dll file protocol handler,
				// which opens it in the associated program.
				Runtime.getRuntime().exec(
					"rundll32 url.dll,FileProtocolHandler "
						+ getFullPath(apiIndex));

			}
			else if (isSystemMac())
			{
				// For Mac OS:
				 String[] cmdArray = new String[2];
				 // On macOS the "open" command opens the file with its default application.
				 cmdArray[0] = "open"; 
				 cmdArray[1] = getFullPath(apiIndex);
				 Runtime.getRuntime().exec(cmdArray);
			}
			else {
				// Other systems probe each browser name with "which" in order and keep the first
				// that exits with 0; for example, if firefox is absent but opera is present, opera
				// is used.
				String[] browsers = {"firefox","opera","konqueror", "epiphany", "mozilla", "netscape" };
				
				String browser = null;
				for (int count = 0; count < browsers.length && browser == null; ++count)
					if (Runtime.getRuntime().exec( new String [] {"which", browsers[count]} ).waitFor() == 0)
						browser = browsers[count];
				
				// The exception thrown when no browser is found reaches the catch below, so its
				// message appears in a dialog.
				if (browser == null)
					throw new Exception("Could not find web browser");
				else
					Runtime.getRuntime().exec(new String [] {browser, getFullPath(apiIndex)});

			}

		} catch (Throwable t) {
			// Every failure, including a failed exec, ends in a dialog showing the Throwable's
			// message.
			JOptionPane.showMessageDialog(this, t.getMessage()); 
		}
	}	
	
	
	/* 
	 * check to see if the OS is mac
	 */
	private boolean isSystemMac() {
		// Matches "mac" anywhere in the lower-cased OS name, while the Windows check needs the
		// name to start with "windows"; viewAPI tests Windows first.
		String osName = System.getProperty("os.name");
		osName = osName.toLowerCase();

		int firstIndexOfMac = osName.indexOf(OS_MAC);
		if (firstIndexOfMac == -1) {
			return false;
		} else {

			return true;
		}
	}
	private boolean isStringEmpty(String s) {
		// Null and whitespace-only strings both count as empty.
		if (s == null || s.trim().length() == 0)
			return true;
		return false;
	}
	
	

	/* 
	 * check to see if the OS is windows
	 */
	private boolean isSystemWindows() {
		String osName = System.getProperty("os.name");
		osName = osName.toLowerCase();
		return osName.startsWith(OS_WINDOWS_START);
	}

	/*
	 * Get the full path name for the File
	 */
	private String getFullPath(File f) {
		try {
			// The canonical form resolves "." and ".." segments; if it throws an IOException, the
			// absolute path is used instead.
			return f.getCanonicalPath();
		} catch (IOException ioe) {
			return f.getAbsolutePath();
		}
	}
	
	
	/* Method to print the Word document, with the given printer job
	 * or through the document's own print call when none is given
	 */
	
	private boolean printDocument(File docFile, PrinterJob pJob) {

		try {
			// Returns true once the print call returns and false after showing an error dialog for
			// a load or print failure.
			WordDocument doc = new WordDocument(docFile.getAbsolutePath());
			if (pJob == null) {
				doc.print(null);
				return true;
			} else {
				// The WordDocument itself serves as the job's Printable, so it prints with the
				// settings chosen in the batch print dialog.
				pJob.setPrintable(doc);
				pJob.print();
				return true;
			}
		} catch (WordException we) {
			JOptionPane.showMessageDialog(this, "Error loading Word file: " + we.getMessage());
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(this, "Error loading Word file: " + ioe.getMessage());
		} catch (PrinterException pe) {
			JOptionPane.showMessageDialog(this, "Error printing Word file: " + pe.getMessage());
		}

		return false;
	}

	
	
}
