package sk.zallarex.zep.dsigner.xades;

import javax.swing.UIManager;

/**
 * Runnable for registering the resource bundle for Swing messages.
 */
class DSignerResourceBundleRunnable implements Runnable {
	/**
	 * The action reference is only held; run does not use it.
	 */
	final DSignerResourceBundleAction action;

	DSignerResourceBundleRunnable(DSignerResourceBundleAction action) {
		this.action = action;
	}

	@Override
	public void run() {
		// Adds the bundle to the shared UI defaults, so Swing component texts can be looked up
		// from it.
		UIManager.getDefaults().addResourceBundle("sk.zallarex.zep.dsigner.xades.messages.messagesSwing");
	}
}
