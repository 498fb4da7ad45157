/*
 * A stand-in for the web browser that hosted the applet. It is not part of the game.
 *
 * It reads the first <applet> tag of an HTML page and the <param> tags inside it, loads the
 * class from the page's folder, hands the applet this stub and context, sizes it, calls init(),
 * shows it in a Frame and calls start(). Closing the window calls stop() and destroy().
 * The browser's status bar and the pages it would open are printed to standard output; nothing
 * is fetched from the network.
 *
 * Usage: java stubs/AppletViewer.java target/classes/hangman.html
 */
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
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {
	URL		documentBase, codeBase;
	Hashtable<String,String> params = new Hashtable<>();	// keys in lower case
	Applet	applet;
	Frame	frame;

	public static void main(String[] args) throws Exception {
		new AppletViewer(new File(args[0]).toURI().toURL());
	}

	public AppletViewer(URL page) throws Exception {
		documentBase = page;
		codeBase = new URL(page, ".");
		String html;
		try (InputStream in = page.openStream()) {
			html = new String(in.readAllBytes(), "UTF-8");
		}
		Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(html);
		if (!tag.find())
			throw new IOException("no <applet> tag in "+page);
		Hashtable<String,String> attrs = attributes(tag.group(1));
		Matcher param = Pattern.compile("(?i)<param\\b([^>]*)>").matcher(tag.group(2));
		while (param.find()) {
			Hashtable<String,String> p = attributes(param.group(1));
			params.put(p.get("name").toLowerCase(), p.getOrDefault("value", ""));
		}

		String code = attrs.get("code").replaceAll("\\.class$", "");
		ClassLoader loader = new URLClassLoader(new URL[] { codeBase }, AppletViewer.class.getClassLoader());
		applet = (Applet) loader.loadClass(code).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		applet.setSize(Integer.parseInt(attrs.get("width")), Integer.parseInt(attrs.get("height")));
		applet.init();

		frame = new Frame(code);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		frame.pack();
		frame.setVisible(true);
		applet.start();
	}

	// name="value", name='value' or name=value; names in lower case
	static Hashtable<String,String> attributes(String tag) {
		Hashtable<String,String> map = new Hashtable<>();
		Matcher m = Pattern.compile("([\\w-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)").matcher(tag);
		while (m.find())
			map.put(m.group(1).toLowerCase(), m.group(2).replaceAll("^[\"']|[\"']$", ""));
		return map;
	}

	// AppletStub
	public boolean isActive()					{ return true; }
	public URL getDocumentBase()				{ return documentBase; }
	public URL getCodeBase()					{ return codeBase; }
	public String getParameter(String name)		{ return params.get(name.toLowerCase()); }
	public AppletContext getAppletContext()		{ return this; }
	public void appletResize(int width, int height)	{ applet.setSize(width, height); }

	// AppletContext
	public Image getImage(URL url)				{ return Toolkit.getDefaultToolkit().getImage(url); }
	public void showStatus(String status)		{ System.out.println("status: "+status); }
	public void showDocument(URL url)			{ showDocument(url, "_self"); }
	/**
	 * Only prints the address and target, where a browser would open the page. The tests look for
	 * this line.
	 */
	public void showDocument(URL url, String target) {
		System.out.println("showDocument: "+url+" "+target);
	}
	/**
	 * Gives null where a browser returns a clip. The same is true of the applet lookups and
	 * streams below.
	 */
	public AudioClip getAudioClip(URL url)		{ return null; }
	public Applet getApplet(String name)		{ return null; }
	public Enumeration<Applet> getApplets()		{ return null; }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key)	{ return null; }
	public Iterator<String> getStreamKeys()		{ return null; }
}
