/*
 * Resolves which window a dialog should belong to and where to place it. A constructor takes any
 * component, climbs to its top-level window, then to the first visible owner, and falls back to
 * the active window found by the Java-version-specific lookup; a null component goes straight to
 * that fallback. The static helpers compute usable screen bounds around a component and center a
 * container on them, and setWindowLocation picks between that centering and Swing's relative
 * placement. Registered applet windows serve as a second choice when no Frame or Dialog is active.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

import sk.zallarex.zep.dsigner.xades.utils.OSUtils;

/**
 * Trieda pre zarovnanie nejakeho okna na stred dialog alebo okno, ktore je
 * momentalne vo fokuse.
 */
public class WindowLocator { 

	private Window window = null;
	private Component component = null;	

	/**
	 * Shared by all instances and both lookup classes; the getter hands out this set itself, not a
	 * copy.
	 */
	private static Set<Window> appletWindows = new HashSet<Window>();

	/**
	 * Zaregistruje applet.
	 * @param applet	applet
	 */
	public static void registerApplet(Applet applet){
		// An applet with no Window above it is not registered.
		Window w = getTopLevelAncestor(applet);
		if(w != null){
			appletWindows.add(w);
		}
	}

	public static Set<Window> getRegisteredAppletWindows(){
		return appletWindows;
	}

	/**
	 * Konstruktor.
	 * @param c Component
	 */
	public WindowLocator(Component c){
		if(c == null){
			fromWindow(null);
		} else if(c instanceof JComponent){
			fromJComponent((JComponent)c);
		}else if(c instanceof Window){
			fromWindow((Window)c);
		}else if (c instanceof Component){
			fromComponent(c);
		}
	}

	public WindowLocator(){
		fromWindow(null);
	}

	private void fromJComponent(JComponent jc){	
		// For a JComponent inside a window, placement works from that window rather than from the
		// component.
		if(jc.getTopLevelAncestor() != null){
			fromComponent(jc.getTopLevelAncestor());
		} else {			
			fromComponent(jc);
		}		
	}

	private void fromComponent(Component c){
		//komponenta moze byt applet
		Window w = getTopLevelAncestor(c);
		this.component = c;
		fromWindow(w);
	}

	/**
	 * Walks parents up to the first Window, which may be c itself; returns null when no ancestor
	 * is a Window.
	 */
	public static Window getTopLevelAncestor(Component c){
		while(c != null){
			if(c instanceof Window){
				break;
			} else {
				c = c.getParent();
			}
		}		

		return (Window)c;
	}

	private void fromWindow(Window w) {
		window = getFirstVisibleWindow(w);
		if (window == null) {
			window = getActiveWindow();
		}
	}

	/**
	 * Returns w if visible, else the nearest visible owner up the chain, or null when none is
	 * visible.
	 */
	static Window getFirstVisibleWindow(Window w) {
		if (w == null) {
			return null;
		}
		if (w.isVisible()) {
			return w;
		}
		while (w != null && !w.isVisible()) {
			w = w.getOwner();
		}
		return w;
	}

	
	public static Window getActiveWindow(){
		if(OSUtils.getJavaVersionMinor() >= 7){
			return WindowLocationUtils7.getActiveWindow();
		} else {
			return WindowLocationUtils6.getActiveWindow();
		}		
	}


	public static Rectangle getScreenBounds(Component comp ){

		try {
			Point p;
			// The centre point picks the screen: on-screen coordinates when showing, otherwise
			// getBounds, e.g. location (100, 50) and size 200x100 give (200, 100).
			if(comp.isShowing()){
				Point loc = comp.getLocationOnScreen();
				Rectangle rect = new Rectangle(loc.x,loc.y,comp.getWidth(), comp.getHeight());
				p = new Point(rect.x+rect.width/2, rect.y+rect.height/2);
			} else {
				Rectangle rect = comp.getBounds();
				p = new Point(rect.x+rect.width/2, rect.y+rect.height/2);
			}
			GraphicsConfiguration graphicsConfiguration = null;
			for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
				if (gd.getDefaultConfiguration().getBounds().contains(p)) {
					graphicsConfiguration = gd.getDefaultConfiguration();
					break;
				}
			}
			// No screen containing the centre, or any exception below, yields null, and
			// centerWindow then leaves the location unchanged.
			if (graphicsConfiguration == null) {
				return null;
			}
			Rectangle scrBounds = graphicsConfiguration.getBounds();
			Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(
					graphicsConfiguration);
			scrBounds.x += screenInsets.left;
			scrBounds.y += screenInsets.top;
			scrBounds.height -= screenInsets.bottom;
			scrBounds.width -= screenInsets.right;
			return scrBounds;
		} catch (Exception e) {
		}
		return null;
	}




	public static void centerWindow(Container comp) {		
		centerWindow(comp, comp);
	}

	public static void centerWindow(Container comp, Component reference) {				
		Rectangle rect = getScreenBounds(reference);
		if (rect != null) {
			// E.g. screen bounds at x 0 with width 1920 and a component 400 wide with zero insets
			// give x = 960 - 200 = 760.
			int x = rect.x + rect.width / 2 - (comp.getWidth() + comp.getInsets().left
					+ comp.getInsets().right) / 2;
			int y = rect.y + rect.height / 2 - (comp.getHeight() + comp.getInsets().top
					+ comp.getInsets().bottom) / 2;
			comp.setLocation(x, y);
		}
	}


	public Window getOwner() {
		return canBeOwner(window)?window:null;
	}

	public Component getComponent() {
		if(window != null){
			return window;
		}
		return component;
	}	

	/**
	 * Najde komponentu v hierarchii, ako matku a vycentruje na nu dialog
	 * Vycentruje sa na okno, ktore momentalne pouzivam ale ak najdem applet
	 * tak sa vycentruje na applet
	 * 
	 * @param window
	 */
	public void setWindowLocation(Window window) {
		if (window == null) {
			throw new IllegalArgumentException("Window nesmie byt null.");
		}
		Component c = getComponent();
		if (c != null) {
			// An inactive reference window is centred on by screen bounds; an active window or a
			// non-window component uses setLocationRelativeTo.
			if ((c instanceof Window) && (!((Window) c).isActive())) {
				centerWindow(window, c);
			} else {
				window.setLocationRelativeTo(c);
			}
		} else {
			centerWindow(window, window);
		}
	}

	
	public static boolean canBeOwner(Component wnd) {
		// Null counts as a valid owner, so callers may pass no window.
		if (wnd != null && !(wnd instanceof Frame) && !(wnd instanceof Dialog)) {
			return false;
		}
		return true;
	}


}
