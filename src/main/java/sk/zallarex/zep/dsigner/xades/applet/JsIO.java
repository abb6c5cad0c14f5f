/*
 * Bridges the applet and page JavaScript: the constructor gets the browser window and evaluates
 * the bundled JsIO.js script. Strings cross the bridge through a script-side WrappedString, moved
 * in chunks of chunkSize characters. Values of at least one chunk run under a JsIOWorker that
 * shows progress. runAync and runAync2 queue privileged actions on the Swing event thread and
 * report back through fireComplete or fireException. Those two clear the static callbackBusy
 * guard, which allows one queued action at a time across all instances.
 */
package sk.zallarex.zep.dsigner.xades.applet;

import java.applet.Applet;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import sk.zallarex.zep.dsigner.xades.utils.FileReader;

/**
 * Pomocna trieda pre realizaciu komunikacie s javascriptom. 
 * 
 *
 */
public class JsIO {
	
	/**
	 * 2 * 1024 * 1024 = 2,097,152 characters. A string of that length or more goes through the
	 * worker; anything shorter moves in one call.
	 */
	private int chunkSize = 2 * 1024 * 1024;
	
	private JSObject window = null;

	/**
	 * Static, so the guard is shared by every JsIO. It is set by runAync and runAync2 and cleared
	 * only in fireComplete and fireException.
	 */
	private static Boolean callbackBusy = false;
	
	public JsIO(Applet applet) {
		super();
		window = JSObject.getWindow(applet);
		String s = FileReader.readInputStream(JsIO.class.getResourceAsStream("JsIO.js"));
		// Line breaks are stripped so the script is passed to eval as a single line.
		s = s.replace("\r", "").replace("\n", "");
		window.eval(s);
	}
	
	/**
	 * Pozor!! Odporucane je volat z CallBacku
	 * 
	 * Deserializuje WrappedString z Javascriptu
	 */
	public String unmarshalString(Object object) {
		if (object == null) return null;
		
		if (object instanceof String) {
			return (String)object;
		}
		
		// Any non-null value other than a String or a JSObject is rejected.
		if (object instanceof JSObject == false)  
		{
			throw new IllegalArgumentException("Parameter musi byt typu String alebo WrappedString");
		}
		final JSObject jsObject = (JSObject) object;
		Number lengthNumber = (Number) (jsObject.call("length"));
		if (lengthNumber == null) return null;
		int length = lengthNumber.intValue();
		// A short value needs a single substring call, and the result must match the reported
		// length.
		if (length < chunkSize) {
			String chunk = (String) (jsObject.call("substring", 0, chunkSize));
			if (chunk == null) throw new RuntimeException("Chyba pri ziskavani dat z prehliadaca. Chunk je null");
			if (!(chunk.length() == length)) throw new RuntimeException("Chyba pri ziskavani dat z prehliadaca. Nesedi dlzka vstupu");
			return chunk;
		} 

		final int finalLength = length;
		JsIOWorker<String> worker = new JsIOWorker<String>(finalLength, "Unmarshal") {
			@Override
			protected String doInBackground() {
				String chunk;
				StringBuilder sb = new StringBuilder(finalLength + 10);
				int i = 0;
				do { 
					setProgress(i);
					chunk = (String) (jsObject.call("substring", i, i + chunkSize));
					if (chunk == null) throw new RuntimeException("Chyba pri ziskavani dat z prehliadaca. Chunk je null");
					sb.append(chunk);
					i += chunkSize;
				} while (chunk.length() >= chunkSize);
				String s = sb.toString();
				if (!(s.length() == finalLength)) throw new RuntimeException("Chyba pri ziskavani dat z prehliadaca. Nesedi dlzka vstupu");
				return s;
			}
		};
		return worker.execute();
	}
	
	/**
	 * Formatuje string do objektu WrappedString
	 */
	public Object marshalString(final String str) {
		// Null becomes a WrappedString built from null, not an empty one.
		if (str == null) return window.eval("new zallarex.WrappedString(null)");
		final JSObject jsObject = (JSObject) (window.eval("new zallarex.WrappedString('')"));
		
		if (str.length() < chunkSize)  {
			jsObject.call("append", str);
			return jsObject; 
		}
		
		JsIOWorker<JSObject> worker = new JsIOWorker<JSObject>(str.length(), "marshal") {
			@Override
			protected JSObject doInBackground() {
				int i = 0;
				while (true) {
					// Progress is set before the exit test, so the last call reports i equal to
					// the length, which maps to 100%.
					setProgress(i);
					if (i >= str.length()) break;
					int end = Math.min(i + chunkSize, str.length());
					String chunk = str.substring(i, end);
					i = end;
					jsObject.call("append", chunk);
				}
				return jsObject;
			}
		};
		return worker.execute();
	}
	

	/**
	 * Invoke Javascript phase
	 * 
	 * Vola javascript na konci event fronty
	 */
	public void invokeLater(JSObject object, String methodName, Object... args) {
		// Defers through the page's zallarex.invokeLater, passing the target object, method name
		// and arguments.
		final JSObject dosjsObj = (JSObject) (getWindow().getMember("zallarex"));
		dosjsObj.call("invokeLater", object, methodName, args);
	}

	/**
	 * Dokoncovanie javascriptovskej vratky
	 */
	public <V, I> void fireComplete(final JSObject callback, final V value, final I instance) {
		// The completion call goes through zallarex.invokeLater; the guard is released first, even
		// when no callback is given, so that the callback can start the next action.
		callbackBusy = false;
		if (callback != null) {
			final JSObject dosjsObj = (JSObject) (getWindow().getMember("zallarex"));
			dosjsObj.call("invokeLater", callback, "onComplete", value, instance);
		}
	}
	
	/**
	 * Dokoncovanie javascriptovskej vratky
	 */
	public <I> void fireException(final JSObject callback, final Throwable t, final I instance) {
		// Unlike fireComplete, onException is called directly on the callback, not through
		// zallarex.invokeLater. Both the message and the full stack trace text are passed.
		callbackBusy = false;
		if (callback != null) {
			String msg = t.getMessage();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			pw.flush();
			sw.flush();
			callback.call("onException", msg, sw.toString(), instance);
		}
	}

	public JSObject getWindow() {
		return window;
	}
	
	/**
	 * Spusti privilegovanu akciu neskor v event fronte a jej vysledok alebo vynimku
	 * odovzda javascriptovemu callbacku.
	 */
	public <T> boolean runAync(final Object instance, final JSObject callback, final PrivilegedAction<T> privilegedAction) {
		// Returns false and queues nothing while an earlier action is still pending.
		if (callbackBusy) return false;
		callbackBusy = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// Any Throwable from the action, or from fireComplete itself, is reported
					// through fireException.
					T result = AccessController.doPrivileged(privilegedAction); 
					fireComplete(callback, result, instance);
				} catch(Throwable t) {
					fireException(callback, t, instance);
				}
			}
		});
		return true;
	}
	
	/**
	 * Privilegovana akcia, ktora svoj vysledok odovzda sama cez fireComplete
	 */
	public abstract static class PrivilegedActionAsync<T> implements PrivilegedAction<Object> {
		
		private JsIO jsIO = null;
		
		private Object instance = null; 
		
		private JSObject jsCallback = null; 
		
		/**
		 * Private, yet reachable from runAync2 because the class is nested in JsIO.
		 */
		private void setContext(JsIO jsIO, Object instance, JSObject jsCallback) {
			this.jsIO = jsIO;
			this.instance = instance;
			this.jsCallback = jsCallback;
		}
		
		/**
		 * The action must call this itself. Until it or an exception runs, callbackBusy stays true
		 * and later runAync calls return false.
		 */
		protected void fireComplete(T result) {
			jsIO.fireComplete(jsCallback, result, instance);
		}
		
	}
	
	/**
	 * Nastavi akcii kontext a spusti ju neskor v event fronte. Vysledok odovzda akcia sama,
	 * vynimka sa odovzda javascriptovemu callbacku.
	 */
	public <T> boolean runAync2(final Object instance, final JSObject callback, final PrivilegedActionAsync<T> privilegedAction) {
		if (callbackBusy) return false;
		callbackBusy = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					privilegedAction.setContext(JsIO.this, instance, callback);
					// The value returned by doPrivileged is discarded; completion depends on the
					// action calling fireComplete.
					AccessController.doPrivileged(privilegedAction);
				} catch(Throwable t) {
					fireException(callback, t, instance);
				}
			}
		});
		return true;
	}
}
