/*
 * Embeds a WordSample panel as the applet's content, setting the shared look and feel first and
 * hiding its getjpAPI component.
 */
package melveTo;

import javax.swing.JApplet;

@SuppressWarnings("serial")
public class WordApplet extends JApplet {
	/*
	 * (non-Javadoc)
	 * @see java.applet.Applet#init()
	 */
	@Override
	public void init() {
		WordSample.setLookAndFeel();
		setSize(650, 500);
		
		WordSample contentPanel = new WordSample();
		contentPanel.getjpAPI().setVisible(false);
		
		setContentPane(contentPanel);
	}

}
