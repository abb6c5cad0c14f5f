/*
 * Swing-embeddable HTML viewer built on a JavaFX WebView inside a JFXPanel. The constructor starts
 * the FX runtime, builds the scene on the FX thread and installs a load-state listener; setHtml
 * queues its content on the same thread, so it runs after the WebView exists. The maskChanges
 * flag, shared by setHtml and the listener, lets only loads started by setHtml proceed and cancels
 * the rest. Results reach the StateListener on the Swing event thread: an error if loading fails
 * or the page is too large, success otherwise.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebView;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;

/**
 * Implementacia FX webkit prehliadaca.
 */
public class FxWebBrowserImpl implements IWebBrowser {

	private JFXPanel fxPanel;

	private WebView browser;

	/**
	 * False only while a load started by setHtml is running; starting true means nothing loads
	 * before setHtml is called.
	 */
	private boolean maskChanges = true;

	private final StateListener stateListener;

	final Logger LOG = LoggerFactory.getLogger(FxWebBrowserImpl.class);

	/**
	 * Vlakno, ktore ukonci JavaFX po skonceni AWT event dispatch vlakna.
	 */
	private static Thread shutdownThread = null;

	/**
	 * Enumerates the current thread group, subgroups included, into an array a little larger than
	 * activeCount. If enumerate fills the array, threads may have been cut off, so the size
	 * doubles and it retries; e.g. 20 active threads give an array of 30, and a result of 30
	 * retries with 60. Returns the single non-daemon thread of class java.awt.EventDispatchThread,
	 * or null when there is none or more than one.
	 */
	private static Thread findEventDispatchThread() {
		int size = Thread.currentThread().getThreadGroup().activeCount() + 10;
		while (true) {
			Thread[] list = new Thread[size];
			size = Thread.currentThread().getThreadGroup().enumerate(list, true);
			if (size < list.length) {
				Thread ret = null;
				for (int i = 0; i < size; i++) {
					Thread t = list[i];
					if (!t.isDaemon() && "java.awt.EventDispatchThread".equals(t.getClass().getName())) {
						if (ret != null) {
							return null;
						}
						ret = t;
					}
				}
				return ret;
			}
			size *= 2;
		}

	}

	/**
	 * Konstruktor
	 * 
	 * @param listener
	 *            stateListener
	 */
	public FxWebBrowserImpl(StateListener listener) {
		stateListener = listener;

		try {
			// Only the first instance starts the watcher, which waits for the event thread to end
			// and then calls Platform.exit; if no single event thread is found, or the wait is
			// interrupted, it ends without exiting FX.
			if (shutdownThread == null) {
				Thread t = new Thread() {
					public void run() {
						Thread evt = findEventDispatchThread();
						if (evt != null) {
							try {
								evt.join();
								Platform.exit();
							} catch (InterruptedException ignore) {
							}
						}
					}
				};
				t.setName("WebBrowser-FXAutoShutdown");
				t.start();
				shutdownThread = t;
			}

			// Without this the FX runtime would exit by itself once the last FX window or panel
			// closed, and later panels could not start it again; shutdown is left to the watcher
			// thread instead.
			Platform.setImplicitExit(false);
			// Creating a JFXPanel starts the FX toolkit, which Platform.runLater below needs.
			fxPanel = new JFXPanel();
			fxPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					BorderPane pane = new BorderPane();
					Scene scene = new Scene(pane);
					fxPanel.setScene(scene);

					browser = new WebView();
					pane.setCenter(browser);
					browser.getEngine().setJavaScriptEnabled(false);
					browser.setContextMenuEnabled(false);
					browser.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
						@Override
						public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
							// Any state change outside a setHtml load is cancelled on a later FX
							// turn rather than inside this callback.
							if (maskChanges) {
								Platform.runLater(new Runnable() {
									@Override
									public void run() {
										browser.getEngine().getLoadWorker().cancel();
									}
								});
							} else {
								if (newState == Worker.State.SUCCEEDED || newState == Worker.State.FAILED) {
									// Re-arms the mask once the requested load ends either way, so
									// later loads are cancelled until the next setHtml.
									maskChanges = true;
								}
								if (newState == Worker.State.FAILED) {
									// Swing components and the listener are touched only on the
									// Swing event thread; the panel is hidden so the caller can
									// show the error in its place.
									SwingUtilities.invokeLater(new Runnable() {
										@Override
										public void run() {
											fxPanel.setVisible(false);
											stateListener.onError(Lang.getText("xml.html.displayError"));
										}
									});
								} else if (newState == Worker.State.SUCCEEDED) {
									// A successfully loaded page still counts as an error when
									// checkDocumentSize rejects its dimensions.
									if (!checkDocumentSize()) {
										SwingUtilities.invokeLater(new Runnable() {
											@Override
											public void run() {
												fxPanel.setVisible(false);
												String dovod = Lang.getText("xml.html.displayError") + "<br>"
														+ Lang.getText("xml.html.tooLarge");
												stateListener.onError(dovod);
											}
										});
									} else {
										browser.setScaleX(1);
										SwingUtilities.invokeLater(new Runnable() {
											@Override
											public void run() {
												stateListener.onSuccess();
											}
										});
									}
								}
							}
						}
					});
				}

			});
		} catch (Throwable t) {
			// Any failure, including JavaFX classes that cannot load, is logged and rethrown
			// unchecked.
			LOG.error("Neocakavana chyba aplikacie", t);
			throw new RuntimeException(t);
		}
	}

	/**
	 * skontroluj, ci zobrazovany dokument nevysiel za limity pre rendrovanie
	 * vo webkite.
	 *
	 * @return false ak je problem, true ak je vsetko v norme.
	 */
	private boolean checkDocumentSize() {
		// Height and width are each the largest of the scroll, offset and client values of body
		// and root element. Above 16770000 pixels in either direction the check fails; e.g. a
		// height of 17,000,000 with a width of 800 returns false.
		Integer h = (Integer) browser.getEngine().executeScript(
				"Math.max(document.body.scrollHeight, document.documentElement.scrollHeight,"
						+ " document.body.offsetHeight, document.documentElement.offsetHeight,"
						+ " document.body.clientHeight, document.documentElement.clientHeight)");
		Integer w = (Integer) browser
				.getEngine().executeScript("Math.max(document.body.scrollWidth, document.documentElement.scrollWidth,"
						+ " document.body.offsetWidth, document.documentElement.offsetWidth,"
						+ " document.body.clientWidth, document.documentElement.clientWidth)");
		if (w > 16770000 || h > 16770000) {
			return false;
		}
		return true;
	}

	/**
	 * Vrati JFX panel
	 */
	@Override
	public JComponent getPanel() {
		return fxPanel;
	}

	@Override
	public void setHtml(final String html) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Cleared on the FX thread right before loadContent, so state changes from this
				// load pass through the listener instead of being cancelled.
				maskChanges = false;
				browser.getEngine().loadContent(html);
			}
		});
	}
}
