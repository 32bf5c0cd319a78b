// Stand-in for the browser with a Java plug-in that runs the applet's page. It reads the page,
// takes its first <applet code= width= height=> tag and the <param name= value=> inside it,
// loads that class from its own class path and shows it in a Frame, with the page's folder as
// code base. Its AppletContext prints what showDocument and showStatus get; javascript: URLs are
// the applet's calls into the page's script. Each line on standard input stands in for the
// page's script: "<Method> [argument]" calls the applet's public method of that name and prints
// what it returns.
// Usage: AppletHost <page URL>
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost extends Frame implements AppletStub, AppletContext
{
	static
	{
		// As browsers' Java runtimes did, javascript: URLs are accepted; they are run by the page.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("javascript") ? null : new URLStreamHandler()
		{
			protected URLConnection openConnection(URL url) throws IOException
			{
				throw new IOException("javascript: URLs run in the page");
			}
		});
	}

	private final URL page;
	private final Map<String, String> params = new HashMap<>();
	final Applet applet;

	public static void main(String[] args) throws Exception
	{
		AppletHost host = new AppletHost(new URL(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; )
		{
			Object result = host.script(line);
			if (result != null)
				System.out.println(result);
		}
	}

	AppletHost(URL page) throws Exception
	{
		super(page.toString());
		this.page = page;
		String html;
		try (InputStream in = page.openStream())
		{
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher tag = Pattern.compile("(?is)<applet\\b(.*?)>(.*?)</applet>").matcher(html);
		if (!tag.find())
			throw new IOException("no <applet> tag in " + page);
		Matcher param = Pattern.compile("(?is)<param\\b(.*?)>").matcher(tag.group(2));
		while (param.find())
			params.put(attribute(param.group(1), "name").toLowerCase(), attribute(param.group(1), "value"));

		applet = (Applet) Class.forName(attribute(tag.group(1), "code").replaceAll("\\.class$", ""))
			.getDeclaredConstructor().newInstance();
		applet.setStub(this);
		add("Center", applet);
		// Sized before it is shown (addNotify gives the insets), so that no resize of AWT's lays
		// the applet out while init runs. The applet is displayable before init, as in a browser.
		addNotify();
		Insets insets = getInsets();
		setSize(insets.left + insets.right + Integer.parseInt(attribute(tag.group(1), "width")),
			insets.top + insets.bottom + Integer.parseInt(attribute(tag.group(1), "height")));
		show();
		// On AWT's event thread, so that no layout of AWT's runs beside them.
		EventQueue.invokeAndWait(() -> {
			applet.init();
			applet.validate();
			applet.start();
		});
	}

	// The value of name="..." (or name='...', or name=word) among a tag's attributes; "" if absent.
	private static String attribute(String attributes, String name)
	{
		Matcher m = Pattern.compile("(?is)\\b" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(attributes);
		if (!m.find())
			return "";
		return m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
	}

	// One line of the page's script: "<Method> [argument]".
	Object script(String line) throws Exception
	{
		int space = line.indexOf(' ');
		String name = space < 0 ? line.trim() : line.substring(0, space);
		for (Method method : applet.getClass().getMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == (space < 0 ? 0 : 1)
				&& (space < 0 || method.getParameterTypes()[0] == String.class))
				return space < 0 ? method.invoke(applet) : method.invoke(applet, line.substring(space + 1));
		}
		return "no method " + line;
	}

	public boolean handleEvent(Event evt)
	{
		if (evt.id == Event.WINDOW_DESTROY)
		{
			applet.stop();
			applet.destroy();
			System.exit(0);
		}
		return super.handleEvent(evt);
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return page; }
	public URL getCodeBase()
	{
		try { return new URL(page, "."); }
		catch (IOException e) { return page; }
	}
	public String getParameter(String name) { return params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	// AppletContext
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	/**
	 * Null for every name here, where AppletContext returns the page's applet of that name.
	 */
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	/**
	 * Prints the URL instead of loading it into the browser window.
	 */
	public void showDocument(URL url) { System.out.println("showDocument " + url); }
	public void showDocument(URL url, String target) { showDocument(url); }
	public void showStatus(String status) { System.out.println("showStatus " + status); }
	/**
	 * Streams are dropped here, so getStream gives null even after setStream, unlike
	 * AppletContext, which keeps each stream under its key.
	 */
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
