package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Interface pre webove prehliadace.
 */
public interface IWebBrowser {
	/**
	 * Callbacks are called on the Swing event dispatch thread.
	 */
	public interface StateListener {
		void onSuccess();

		/**
		 * dovod may contain HTML, such as a br tag, because it is shown in an HTML label.
		 */
		void onError(String dovod);

	}

	public static final Color BORDER_COLOR = new Color(148, 148, 148);

	/**
	 * Vlozi do browsera novy obsah
	 * 
	 * @param html
	 *            Novy obsah
	 */
	void setHtml(String html);

	/**
	 * Vrati panel s browserom
	 */
	JComponent getPanel();

}
