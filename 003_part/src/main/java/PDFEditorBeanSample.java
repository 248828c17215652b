import com.solvalio.document.PdfDocumentReader;
import com.solvalio.editor.color.profiles.ColorProfiles;
import com.solvalio.pdfEditor.PDFEditorBean;
import com.solvalio.pdfEditor.outputpreview.NamedColorSpace;
import com.solvalio.pdfEditor.outputpreview.OutputPreviewOptions;
import com.solvalio.viewer.color.VisualColorSpace;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Does the part of the program the editor bean is embedded in: puts the bean in a frame, opens a
 * PDF file in it and offers the bean's calls that have no button of their own (compare overlay with
 * another PDF, output preview, apply redactions, save as). With -genkeyreq, -validatekey KEY or
 * -serverinfo it runs the bean's key request launcher instead.
 * Usage: java PDFEditorBeanSample [FILE.pdf] | -genkeyreq | -validatekey KEY | -serverinfo
 */
public class PDFEditorBeanSample {

	public static void main(final String[] args) throws Exception {
		if (args.length > 0 && args[0].startsWith("-")) { //$NON-NLS-1$
			PDFEditorBean.KeyInfoEditor.main(args);
			return;
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				final PDFEditorBean editor = new PDFEditorBean();
				JFrame frame = new JFrame(PDFEditorBean.getVersion());
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				frame.getContentPane().add(editor, BorderLayout.CENTER);
				frame.setJMenuBar(createMenu(editor));
				frame.setSize(1000, 800);
				frame.setVisible(true);
				if (args.length > 0) {
					try {
						editor.loadFile(args[0]);
					} catch (Exception e) {
						System.out.println("Could not open " + args[0] + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		});
	}

	static JMenuBar createMenu(final PDFEditorBean editor) {
		JMenu menu = new JMenu("Document"); //$NON-NLS-1$
		JMenuItem compare = menu.add("Compare Overlay..."); //$NON-NLS-1$
		compare.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(editor) == JFileChooser.APPROVE_OPTION) {
				try {
					editor.startCompare(new PdfDocumentReader(chooser.getSelectedFile().getPath(), null), PDFEditorBean.MODE_COMPARE_OVERLAY, null);
				} catch (Exception x) {
					editor.showError("Compare", x); //$NON-NLS-1$
				}
			}
		});
		JMenuItem stopCompare = menu.add("Stop Compare"); //$NON-NLS-1$
		stopCompare.addActionListener(e -> editor.stopCompareOverlay());
		JMenuItem preview = menu.add("Output Preview"); //$NON-NLS-1$
		preview.addActionListener(e -> {
			List<NamedColorSpace> spaces = new ArrayList<NamedColorSpace>();
			for (VisualColorSpace space : ColorProfiles.defaultProfile()) {
				spaces.add(new NamedColorSpace(space.getName(), space.getColorSpace()));
			}
			editor.startOutputPreview(spaces, new OutputPreviewOptions());
		});
		JMenuItem redact = menu.add("Apply Redactions"); //$NON-NLS-1$
		redact.addActionListener(e -> {
			try {
				editor.applyRedactionAnnotations();
			} catch (Exception x) {
				editor.showError("Apply Redactions", x); //$NON-NLS-1$
			}
		});
		JMenuItem saveAs = menu.add("Save As..."); //$NON-NLS-1$
		saveAs.addActionListener(e -> editor.saveAs());
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		return bar;
	}
}
