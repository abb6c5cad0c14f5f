/*
 * Finds the same owner window as the direct lookup, but runs the search as a task on the event
 * dispatch thread while the caller waits inside a SecondaryLoop, which keeps events flowing even
 * when the caller is that thread. A helper thread posts the task, the task stores its answer in a
 * shared reference and creates a LoopStopper, and the stopper ends the loop. A shared flag, set
 * once enter returns, tells the stopper when to stop retrying.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

//JDK 1.7
public class WindowLocationUtils7 {

	public static Window getActiveWindow() {
		final AtomicBoolean finished = new AtomicBoolean(false);		
		final AtomicReference<Window> result = new AtomicReference<Window>(null);

		Toolkit tk = Toolkit.getDefaultToolkit();
		EventQueue eq = tk.getSystemEventQueue();
		final SecondaryLoop loop = eq.createSecondaryLoop();
		
		Thread t = new Thread(){
			@Override
			public void run() {				
				SwingUtilities.invokeLater(new Runnable() {					
					@Override
					public void run() {
						for (Window window : Window.getWindows()) {
							if (window.isActive()) {
								if (WindowLocator.canBeOwner(window)) {
									result.set(window);
									break;
								}
							}
						}
						if (result.get() == null) {
							Set<Window> appletWindows = WindowLocator.getRegisteredAppletWindows();
							for (Window window : Window.getWindows()) {
								if (appletWindows.contains(window)) {
									if (WindowLocator.canBeOwner(window)) {
										result.set(window);
										break;
									}
								}
							}
						}

						new LoopStopper(finished, loop);
					}
				});	
			}
		};

		t.start();
		// Blocks here until a call to exit from a LoopStopper takes effect; only then is the
		// stored result read.
		loop.enter();
		finished.set(true);

		return result.get();
	}

	static class LoopStopper implements ActionListener {

		private final AtomicBoolean finished;
		private final SecondaryLoop loop;
		private final Timer timer;

		LoopStopper(AtomicBoolean finished, SecondaryLoop loop) {
			this.finished = finished;
			this.loop = loop;
			// The first exit may run before the loop has been entered, so it is repeated every 20
			// ms by a one-shot timer until finished is set.
			loop.exit();
			if (finished.get()) {
				timer = null;
			} else {
				timer = new Timer(20, this);
				timer.setRepeats(false);
				timer.start();
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			loop.exit();
			if (!finished.get()) {
				timer.start();
			}
		}
	}
}
