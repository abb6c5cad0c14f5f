/*
 * Stand-in for the web browser and its Java plug-in: a window showing a web page in a JavaFX
 * WebView, with the page's applets (its <applet> tags) beside it. The applets get their
 * parameters, the page's window (JSObject.getWindow) and init()/start() as the plug-in gave them.
 */
package pagehost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import netscape.javascript.JSObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Start: {@code pagehost.PageHost <page file or URL>}. Each time a page has loaded, its applets are
 * created, shown beside the page, exposed to the page's script under their name and started; the
 * applets of the previous page are stopped and destroyed.
 */
@SuppressWarnings({ "deprecation", "removal" })
public class PageHost implements AppletContext, Supplier<JSObject> {

	static {
		// WebView objects may be used only on the FX thread and the applets work on the Swing
		// event thread: with this setting the two are one thread.
		if (System.getProperty("javafx.embed.singleThread") == null) {
			System.setProperty("javafx.embed.singleThread", "true");
		}
	}

	private final JFrame frame = new JFrame("Page host");

	private final JPanel appletPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

	private final JLabel status = new JLabel(" ");

	private final Map<String, Applet> applets = new LinkedHashMap<String, Applet>();

	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();

	private WebEngine engine;

	private PageWindow window;

	public static void main(String[] args) throws Exception {
		open(toUrl(args.length > 0 ? args[0] : "stubs/page/sign.html"));
	}

	/** Opens the window and starts loading the page; callable from any thread. */
	public static PageHost open(final URL page) throws Exception {
		final PageHost[] host = new PageHost[1];
		Runnable show = () -> {
			host[0] = new PageHost();
			host[0].show(page);
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			SwingUtilities.invokeAndWait(show);
		}
		return host[0];
	}

	static URL toUrl(String page) throws MalformedURLException {
		return page.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(page) : new File(page).getAbsoluteFile().toURI().toURL();
	}

	private void show(URL page) {
		JFXPanel fxPanel = new JFXPanel();
		frame.add(fxPanel, BorderLayout.CENTER);
		frame.add(appletPanel, BorderLayout.EAST);
		frame.add(status, BorderLayout.SOUTH);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1280, 860);
		frame.setVisible(true);
		// The FX thread takes over the event thread once JavaFX has started: the page is made there.
		Platform.runLater(() -> {
			WebView view = new WebView();
			engine = view.getEngine();
			engine.getLoadWorker().stateProperty().addListener((observable, oldState, state) -> {
				if (state == Worker.State.SCHEDULED) {
					stopApplets();
				} else if (state == Worker.State.SUCCEEDED) {
					startApplets();
				}
			});
			fxPanel.setScene(new Scene(view));
			engine.load(page.toString());
		});
	}

	private void startApplets() {
		frame.setTitle("Page host - " + engine.getLocation());
		window = new PageWindow((JSObject) engine.executeScript("window"));
		NodeList tags = engine.getDocument().getElementsByTagName("applet");
		for (int i = 0; i < tags.getLength(); i++) {
			Element tag = (Element) tags.item(i);
			try {
				URL documentBase = new URL(engine.getLocation());
				URL codeBase = new URL(documentBase, tag.hasAttribute("codebase") ? tag.getAttribute("codebase") : ".");
				Map<String, String> parameters = new HashMap<String, String>();
				NodeList params = tag.getElementsByTagName("param");
				for (int j = 0; j < params.getLength(); j++) {
					Element param = (Element) params.item(j);
					parameters.put(param.getAttribute("name").toLowerCase(Locale.ROOT), param.getAttribute("value"));
				}
				Applet applet = (Applet) Class.forName(tag.getAttribute("code").replaceFirst("\\.class$", ""))
						.getConstructor().newInstance();
				applet.setStub(new Stub(applet, documentBase, codeBase, parameters));
				applet.setPreferredSize(new Dimension(Integer.parseInt(tag.getAttribute("width")),
						Integer.parseInt(tag.getAttribute("height"))));
				appletPanel.add(applet);
				frame.validate();
				applets.put(tag.getAttribute("name"), applet);
				window.setMember(tag.getAttribute("name"), applet);
				applet.init();
				applet.start();
			} catch (Exception | LinkageError e) {
				e.printStackTrace();
				showStatus("Applet " + tag.getAttribute("code") + " failed: " + e);
			}
		}
	}

	private void stopApplets() {
		for (Iterator<Applet> it = applets.values().iterator(); it.hasNext();) {
			Applet applet = it.next();
			applet.stop();
			applet.destroy();
			appletPanel.remove(applet);
			it.remove();
		}
		window = null;
		frame.validate();
	}

	/** The page's window, as JSObject.getWindow(applet) gives it. */
	@Override
	public JSObject get() {
		return window;
	}

	@Override
	public Applet getApplet(String name) {
		return applets.get(name);
	}

	@Override
	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(applets.values());
	}

	@Override
	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	@Override
	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	@Override
	public void showDocument(URL url) {
		engine.load(url.toString());
	}

	@Override
	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	@Override
	public void showStatus(String text) {
		status.setText(text);
	}

	@Override
	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	@Override
	public InputStream getStream(String key) {
		return streams.get(key);
	}

	@Override
	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}

	/** What the plug-in gave each applet: its parameters, bases and the page's context. */
	private class Stub implements AppletStub {

		private final Applet applet;

		private final URL documentBase;

		private final URL codeBase;

		private final Map<String, String> parameters;

		Stub(Applet applet, URL documentBase, URL codeBase, Map<String, String> parameters) {
			this.applet = applet;
			this.documentBase = documentBase;
			this.codeBase = codeBase;
			this.parameters = parameters;
		}

		@Override
		public boolean isActive() {
			// Applet documents an applet as active from just before start until just before stop;
			// here it counts as active from before init until after destroy, for as long as it is
			// in applets.
			return applets.containsValue(applet);
		}

		@Override
		public URL getDocumentBase() {
			return documentBase;
		}

		@Override
		public URL getCodeBase() {
			return codeBase;
		}

		@Override
		public String getParameter(String name) {
			return parameters.get(name.toLowerCase(Locale.ROOT));
		}

		@Override
		public AppletContext getAppletContext() {
			return PageHost.this;
		}

		@Override
		public void appletResize(int width, int height) {
			applet.setPreferredSize(new Dimension(width, height));
			frame.validate();
		}
	}
}
