/*
 * Collects a PIN for every PasswordCallback passed to handle by showing a modal OK/Cancel dialog
 * that contains a password field. The dialog is parented on the component the WindowLocator
 * returns for the component given to the constructor. Any other callback type is rejected with
 * UnsupportedCallbackException.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Component;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import sk.zallarex.zep.dsigner.xades.objects.Lang;

/**
 * Callbackhandler, ktory si vyziada PIN v dialogu
 */
public class DtcCallbackHandler implements CallbackHandler {
	private WindowLocator locator;

	/**
	 * konstruktor
	 * @param component
	 */
	public DtcCallbackHandler(Component component) {
		locator = new WindowLocator(component);
	}

	@Override
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {

		// Callbacks are processed in order. The first one that is not a PasswordCallback throws,
		// so the callbacks before it have already been answered and the ones after it are never
		// reached.
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof PasswordCallback) {
				final PasswordCallback pc = (PasswordCallback) callbacks[i];

				AccessController.doPrivileged(new PrivilegedAction<Integer>() {
					@Override
					public Integer run() {

						JPasswordField pf = new JPasswordField();

						// Requesting focus once the field has an ancestor lets the user type the
						// PIN as soon as the dialog appears, without clicking into the field
						// first.
						pf.addAncestorListener(new AncestorListener() {
							@Override
							public void ancestorRemoved(AncestorEvent event) {
							}

							@Override
							public void ancestorMoved(AncestorEvent event) {
							}

							@Override
							public void ancestorAdded(AncestorEvent event) {
								JComponent component = event.getComponent();

								component.requestFocusInWindow();

							}
						});

						int okCxl = JOptionPane.showConfirmDialog(locator.getComponent(), pf, Lang.getText("zadajtePin"),
								JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

						// OK stores the typed characters in the callback. Cancel or closing the
						// dialog clears the callback's password instead.
						if (okCxl == JOptionPane.OK_OPTION) {
							pc.setPassword(pf.getPassword());
						} else {
							pc.clearPassword();
						}

						// The array returned by the field is overwritten with spaces before
						// returning. The Integer result of the privileged action is not used.
						char[] p = pf.getPassword();

						for (int ii = 0; ii < p.length; ii++) {
							p[ii] = ' ';
						}
						return 0;
					}
				});

			} else {
				throw new UnsupportedCallbackException(callbacks[i], Lang.getText("nepodporovanyCallback"));
			}

		}

	}

}
