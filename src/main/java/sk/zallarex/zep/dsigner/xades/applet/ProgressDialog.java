package sk.zallarex.zep.dsigner.xades.applet;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * Modal dialog with a progress bar. Modal, so setVisible(true) blocks until the caller closes it;
 * the user cannot close it.
 */
public class ProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Range 0 to 100, so setProgress takes a percentage.
	 */
	private final JProgressBar progressBar = new JProgressBar(0, 100);

	/**
	 * @param owner may be null
	 */
	public ProgressDialog(Window owner) {
		super(owner, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
		progressBar.setStringPainted(true);
		progressBar.setPreferredSize(new Dimension(300, 30));
		add(progressBar);
		// Sizes the dialog to the 300x30 bar; it is not resizable afterwards.
		pack();
	}

	/**
	 * @param progress 0 to 100
	 */
	public void setProgress(int progress) {
		progressBar.setValue(progress);
	}
}
