/*
 * Finds a window that can own a dialog, on the calling thread: the first active Frame or Dialog,
 * else the first registered applet window of those kinds, else null.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Window;
import java.util.Set;

public class WindowLocationUtils6 {

	public static Window getActiveWindow() {
		for (Window window : Window.getWindows()) {
			if (window.isActive()) {
				if (WindowLocator.canBeOwner(window)) {
					return window;
				}
			}
		}
		Set<Window> appletWindows = WindowLocator.getRegisteredAppletWindows();
		for (Window window : Window.getWindows()) {
			if (appletWindows.contains(window)) {
				if (WindowLocator.canBeOwner(window)) {
					return window;
				}
			}
		}
		return null;
	}

}
