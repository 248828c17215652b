/*
 * Shows a WordSample panel in a centered, exit-on-close window titled with the WordDocument
 * version; a first argument of -hideapi, in any case, hides its getjpAPI component.
 */
package melveTo;

import com.solvalio.word.WordDocument;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class WordFrame extends JFrame{

	private static boolean m_ShowAPI = true;

	public static void main(String[] args) {
		WordSample.setLookAndFeel();

		// The constructor reads this static flag, so it must be set before the frame is built.
		if (args != null && args.length > 0 && "-hideapi".equalsIgnoreCase(args[0]))
			m_ShowAPI = false;

		WordFrame sample = new WordFrame();
		sample.setVisible(true);
	}
	
	public WordFrame(){
		super();
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setTitle("WordToPDF Sample - " + WordDocument.getVersion()); //$NON-NLS-1$
		setSize(650, 600);
		setLocationRelativeTo(null);
		
		WordSample contentPane = new WordSample();
		contentPane.getjpAPI().setVisible(m_ShowAPI);
		setContentPane(contentPane);
		
		try { setIconImage(ImageIO.read(this.getClass().getResource("solvalio16.png"))); } catch (Throwable t){}
	}
}
