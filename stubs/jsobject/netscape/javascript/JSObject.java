/*
 * Stand-in for the browser's Java plug-in: its netscape.javascript.JSObject, patched into the
 * JDK module jdk.jsobject. The JDK's class lacks the plug-in's getWindow(Applet); the page host
 * in stubs/host gives the page's window through the applet's AppletContext.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.function.Supplier;

public abstract class JSObject {

	protected JSObject() {
	}

	public abstract Object call(String methodName, Object... args) throws JSException;

	public abstract Object eval(String s) throws JSException;

	public abstract Object getMember(String name) throws JSException;

	public abstract void setMember(String name, Object value) throws JSException;

	public abstract void removeMember(String name) throws JSException;

	public abstract Object getSlot(int index) throws JSException;

	public abstract void setSlot(int index, Object value) throws JSException;

	/** The window of the page that holds the applet, as the host gives it. */
	@SuppressWarnings("unchecked")
	public static JSObject getWindow(Applet applet) throws JSException {
		Object context = applet.getAppletContext();
		if (context instanceof Supplier) {
			return ((Supplier<JSObject>) context).get();
		}
		throw new JSException("No page window for this applet");
	}
}
