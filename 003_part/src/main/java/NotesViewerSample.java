import com.solvalio.notes.NotesViewer;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Does the part of the program the notes viewer bean is embedded in: puts the bean in a frame
 * and opens a PDF file in it. With -genkeyreq, -validatekey KEY or -serverinfo it runs the bean's
 * key request launcher instead.
 * Usage: java NotesViewerSample [FILE.pdf] | -genkeyreq | -validatekey KEY | -serverinfo
 */
public class NotesViewerSample {

	public static void main(final String[] args) throws Exception {
		if (args.length > 0 && args[0].startsWith("-")) { //$NON-NLS-1$
			NotesViewer.Launcher.launch(args);
			return;
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				NotesViewer viewer = new NotesViewer();
				JFrame frame = new JFrame(NotesViewer.getTitle());
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				frame.getContentPane().add(viewer, BorderLayout.CENTER);
				frame.setSize(1000, 800);
				frame.setVisible(true);
				if (args.length > 0) {
					try {
						viewer.loadFile(args[0]);
					} catch (Exception e) {
						System.out.println("Could not open " + args[0] + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		});
	}
}
