/*
 * Runs a loop on a SwingWorker thread while a ProgressDialog, placed by WindowLocator, shows its
 * percentage. execute must be called on the event thread and blocks until the result is ready.
 */
package sk.zallarex.zep.dsigner.xades.applet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import sk.zallarex.zep.dsigner.xades.sic.WindowLocator;

/**
 * Progress bar pre loop
 */
public abstract class JsIOWorker<T> {
	private final int max;

	private final String msg;

	private final Worker worker = new Worker();

	public JsIOWorker(int max, String msg) {
		// Kept at least 1, so setProgress never divides by zero.
		this.max = Math.max(1, max);
		this.msg = msg;
	}

	public T execute() {
		assert SwingUtilities.isEventDispatchThread();
		final WindowLocator locator = new WindowLocator();
		final ProgressDialog dialog = new ProgressDialog(locator.getOwner());
		locator.setWindowLocation(dialog);
		worker.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if ("state".equals(event.getPropertyName())
						&& SwingWorker.StateValue.DONE == event.getNewValue()) {
					// The dialog is closed once the worker reaches DONE, whether it succeeded or
					// failed.
					dialog.setVisible(false);
					dialog.dispose();
				}
				if ("progress".equals(event.getPropertyName())) {
					Integer i = (Integer) event.getNewValue();
					if (i != null) {
						dialog.setProgress(i);
					}
				}
			}
		});
		worker.execute();
		dialog.setVisible(true);
		try {
			// Failures in doInBackground come out of get wrapped in ExecutionException and are
			// rethrown unchecked.
			return worker.get();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	protected abstract T doInBackground();

	protected void setProgress(int i) {
		// Maps i onto 0..100 and clamps it, since SwingWorker.setProgress rejects values outside
		// that range. With max 5,000,000 and i 2,097,152 this gives 41.
		int p = (int) ((100.d / max) * i);
		if (p < 0) {
			p = 0;
		} else if (p > 100) {
			p = 100;
		}
		worker.setProgressPubl(p);
	}

	private class Worker extends SwingWorker<T, Object> {
		@Override
		protected T doInBackground() throws Exception {
			return JsIOWorker.this.doInBackground();
		}
		/**
		 * Exposes SwingWorker's protected setProgress to the outer class.
		 */
		public void setProgressPubl(int progress) {
			setProgress(progress);
		}
	}
}
