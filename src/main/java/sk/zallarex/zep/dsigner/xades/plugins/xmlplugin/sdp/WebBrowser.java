/*
 * Swing HTML view that hosts the JavaFX implementation when JavaFX is present and otherwise shows
 * an error text. The browser panel fills a layered pane with a loading panel centered above it.
 * setHtml shows the loading panel and a wait cursor; the implementation's callbacks hide them and
 * pass success or error on to the caller's listener. Errors replace the whole content with a
 * message via showError.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;

/**
 * HTML prehliadac. Pouziva JavaFX WebKit.
 */
public class WebBrowser extends JLayeredPane {
	private static final long serialVersionUID = 1688424409469730940L;

	private IWebBrowser impl;

	private String html = "";

	/**
	 * Panel zobrazujuci loading ikonu so spravou.
	 */
	private JPanel pnlLoading;

	private final IWebBrowser.StateListener stateListener;

	final Logger LOG = LoggerFactory.getLogger(WebBrowser.class);

	@SuppressWarnings("unchecked")
	public WebBrowser(IWebBrowser.StateListener listener) {
		stateListener = listener;
		setLayout(new SpringLayout());
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Without the WebView class the error is shown and construction stops, leaving impl and
		// pnlLoading null, which setHtml checks for; the listener gets onError while this
		// constructor is still running.
		if (!isJavaFx()) {
			showError(Lang.getText("xml.html.initError"));
			return;
		}

		try {
			// Loaded by name, so this class refers to the implementation only through IWebBrowser
			// and the isJavaFx check runs before its JavaFX types are needed.
			Class<IWebBrowser> clazz = (Class<IWebBrowser>) Class
					.forName("sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp.FxWebBrowserImpl");
			// Both outcomes reset the cursor and hide the loading panel; an error goes through
			// showError, which forwards it to the caller's listener once.
			impl = clazz.getConstructor(IWebBrowser.StateListener.class).newInstance(new IWebBrowser.StateListener() {
				@Override
				public void onSuccess() {
					WebBrowser.this.setCursor(null);
					WebBrowser.this.pnlLoading.setVisible(false);
					WebBrowser.this.stateListener.onSuccess();
				}

				@Override
				public void onError(String dovod) {
					WebBrowser.this.setCursor(null);
					WebBrowser.this.pnlLoading.setVisible(false);
					WebBrowser.this.showError(dovod);
				}

			});

			// Loads the initial empty string.
			impl.setHtml(html);
			JComponent c = impl.getPanel();
			// The four SpringLayout constraints below pin each edge of the panel to the matching
			// edge of this pane, so it fills it.
			this.add(c, JLayeredPane.DEFAULT_LAYER);
			((SpringLayout) this.getLayout()).putConstraint(SpringLayout.WEST, c, 0, SpringLayout.WEST, this);
			((SpringLayout) this.getLayout()).putConstraint(SpringLayout.NORTH, c, 0, SpringLayout.NORTH, this);
			((SpringLayout) this.getLayout()).putConstraint(SpringLayout.EAST, c, 0, SpringLayout.EAST, this);
			((SpringLayout) this.getLayout()).putConstraint(SpringLayout.SOUTH, c, 0, SpringLayout.SOUTH, this);

			pnlLoading = new JPanel();
			pnlLoading.setVisible(false);
			ImageIcon icon;
			icon = new ImageIcon(WebBrowser.class.getResource("loader.gif"));
			pnlLoading.add(new JLabel(icon));
			JLabel lbl = new JLabel(Lang.getText("xml.html.loading"));
			// One and a half times the default font size, e.g. 12 becomes 18.
			lbl.setFont(lbl.getFont().deriveFont((float) (lbl.getFont().getSize() * 1.5)));
			pnlLoading.add(lbl);
			Border ob = BorderFactory.createLineBorder(lbl.getForeground());
			Border ib = BorderFactory.createEmptyBorder(10, 10, 10, 10);
			pnlLoading.setBorder(BorderFactory.createCompoundBorder(ob, ib));
			// MODAL_LAYER lies above DEFAULT_LAYER, so the loading panel covers the browser; it is
			// centered both ways.
			this.add(pnlLoading, JLayeredPane.MODAL_LAYER);
			((SpringLayout) this.getLayout()).putConstraint(SpringLayout.HORIZONTAL_CENTER, pnlLoading, 0,
					SpringLayout.HORIZONTAL_CENTER, this);
			((SpringLayout) this.getLayout()).putConstraint(SpringLayout.VERTICAL_CENTER, pnlLoading, 0,
					SpringLayout.VERTICAL_CENTER, this);

		} catch (Throwable t) {
			LOG.error("Chyba pri vytvarani instancie JavaFX browser-a", t);
			throw new RuntimeException(t);
		}

	}

	/**
	 * Nastavi HTML komponentu
	 * 
	 * @param html
	 *            Obsah noveho HTML
	 */
	public void setHtml(String html) {
		// The wait cursor stays until an implementation callback resets it.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// bez JavaFX sa panel s loading ikonou nevytvara
		if (pnlLoading != null)
			pnlLoading.setVisible(true);
		// Null is treated as an empty page.
		if (html == null)
			html = "";
		this.html = html;
		if (impl != null)
			impl.setHtml(html);
	}

	/**
	 * Zobrazi chybu
	 * 
	 * @param dovod
	 *            Text chyby.
	 */
	private void showError(String dovod) {
		// Drops the browser and loading panels; switching to BorderLayout lets the message fill
		// the pane without SpringLayout constraints.
		this.removeAll();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
		// The reason is inserted as HTML, so it may carry markup such as the <br> added by
		// FxWebBrowserImpl.
		JLabel label = new JLabel("<html>" + dovod + "<br><br>" + Lang.getText("xml.html.signingDisabled") + "</html>");
		label.setVerticalAlignment(JLabel.TOP);
		panel.add(label, BorderLayout.CENTER);
		revalidate();
		stateListener.onError(dovod);
	}

	/**
	 * Vrati, ci JavaFX trieda pre Webview existuje
	 */
	private static boolean isJavaFx() {
		// Only checks that the WebView class can be loaded by name.
		try {
			Class.forName("javafx.scene.web.WebView");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
}
