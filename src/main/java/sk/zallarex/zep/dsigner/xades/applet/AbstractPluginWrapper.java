/*
 * Base for plugin wrappers that reach the applet's JavaScript bridge on demand through getJsIO.
 */
package sk.zallarex.zep.dsigner.xades.applet;

public class AbstractPluginWrapper {
	
	private final DtcApplet applet;

	public AbstractPluginWrapper(DtcApplet applet) {
		this.applet = applet;
	}
	
	protected JsIO getJsIO() {
		return applet.getJsIO();
	}

}
