package sk.zallarex.zep.dsigner.xades.plugin;

import javax.swing.JPanel;

/**
 * Base of a plugin's visualizer. Signing is off until the visualizer allows it; each change
 * fires the property "SigningAllowed", which the signing window listens to.
 */
public abstract class AbstractVisualizer extends JPanel {

	private static final long serialVersionUID = 1L;

	private boolean signingAllowed;

	public boolean isSigningAllowed() {
		return signingAllowed;
	}

	public void setSigningAllowed(boolean signingAllowed) {
		boolean old = this.signingAllowed;
		this.signingAllowed = signingAllowed;
		// Component.firePropertyChange skips equal old and new values, so listeners hear only real
		// changes.
		firePropertyChange("SigningAllowed", old, signingAllowed);
	}
}
