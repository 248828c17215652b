import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Does the applet host's part for the sample applets: puts the applet in a frame, hands it the
 * parameters given as name=value pairs, calls init and start.
 * Usage: java AppletHost APPLET_CLASS [name=value ...], e.g. AppletHost Printer item=1 nameFile=...
 */
public class AppletHost implements AppletStub, AppletContext {
	private final Map<String, String> params = new HashMap<String, String>();
	private final URL base;
	private Applet applet;

	public AppletHost(String[] nameValues) throws MalformedURLException {
		for (String nv : nameValues) {
			int eq = nv.indexOf('=');
			if (eq > 0)
				params.put(nv.substring(0, eq), nv.substring(eq + 1));
		}
		base = new File(System.getProperty("user.dir")).toURI().toURL();
	}

	/**
	 * Sets the stub on the applet, calls init and start, and shows it in a frame.
	 */
	public Frame show(Applet applet) {
		this.applet = applet;
		applet.setStub(this);
		applet.init();
		applet.start();
		Frame frame = new Frame(applet.getClass().getSimpleName());
		frame.add(applet);
		frame.setSize(Math.max(applet.getWidth(), 480), Math.max(applet.getHeight(), 420));
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				e.getWindow().dispose();
			}
		});
		frame.setVisible(true);
		return frame;
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: java AppletHost APPLET_CLASS [name=value ...]");
			return;
		}
		String[] nameValues = new String[args.length - 1];
		System.arraycopy(args, 1, nameValues, 0, nameValues.length);
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		new AppletHost(nameValues).show(applet);
	}

	// AppletStub
	public boolean isActive() { return applet != null; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { applet.setSize(width, height); }

	// AppletContext: images load through the toolkit; there is no browser page to show documents in
	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	public void showDocument(URL url) { System.out.println("showDocument " + url); }
	public void showDocument(URL url, String target) { showDocument(url); }
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
