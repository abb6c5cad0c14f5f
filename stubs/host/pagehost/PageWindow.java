/*
 * Stand-in for the web browser and its Java plug-in: the page window that JSObject.getWindow(applet)
 * hands to an applet. It wraps a WebView JSObject (the window, or an object reached through it).
 */
package pagehost;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import netscape.javascript.JSObject;

/**
 * WebView allows JSObject calls only on the FX thread and holds the Java objects given to the page
 * only weakly. A call from another thread (JsIOWorker's SwingWorker) is therefore run on the FX
 * thread and waited for, every JSObject returned is wrapped the same way, and every Java object
 * handed to the page is kept here for the life of the page, with what the page got for it: the
 * object itself, or its {@link Overloads} when its methods come in several forms.
 */
class PageWindow extends JSObject {

	private final JSObject js;

	private final Map<Object, Object> handedToPage;

	PageWindow(JSObject js) {
		this(js, new IdentityHashMap<Object, Object>());
	}

	private PageWindow(JSObject js, Map<Object, Object> handedToPage) {
		this.js = js;
		this.handedToPage = handedToPage;
	}

	@Override
	public Object call(String methodName, Object... args) {
		Object[] pageArgs = args == null ? null : new Object[args.length];
		for (int i = 0; pageArgs != null && i < args.length; i++) {
			pageArgs[i] = toPage(args[i]);
		}
		return onFxThread(() -> fromPage(js.call(methodName, pageArgs)));
	}

	@Override
	public Object eval(String s) {
		return onFxThread(() -> fromPage(js.eval(s)));
	}

	@Override
	public Object getMember(String name) {
		return onFxThread(() -> fromPage(js.getMember(name)));
	}

	@Override
	public void setMember(String name, Object value) {
		Object pageValue = toPage(value);
		onFxThread(() -> {
			js.setMember(name, pageValue);
			return null;
		});
	}

	@Override
	public void removeMember(String name) {
		onFxThread(() -> {
			js.removeMember(name);
			return null;
		});
	}

	@Override
	public Object getSlot(int index) {
		return onFxThread(() -> fromPage(js.getSlot(index)));
	}

	@Override
	public void setSlot(int index, Object value) {
		Object pageValue = toPage(value);
		onFxThread(() -> {
			js.setSlot(index, pageValue);
			return null;
		});
	}

	/** Unwraps a PageWindow; keeps any other Java object (and the items of an array) alive, overloads wrapped. */
	private Object toPage(Object value) {
		if (value instanceof PageWindow) {
			return ((PageWindow) value).js;
		}
		if (value instanceof Object[]) {
			Object[] items = ((Object[]) value).clone();
			boolean pageObjects = false;
			for (int i = 0; i < items.length; i++) {
				items[i] = toPage(items[i]);
				pageObjects |= items[i] instanceof JSObject;
			}
			if (pageObjects) {
				// the bridge leaves a script object inside a Java array a Java object: a script array then
				return onFxThread(() -> {
					JSObject array = (JSObject) js.eval("[]");
					for (int i = 0; i < items.length; i++) {
						array.setSlot(i, items[i]);
					}
					return array;
				});
			}
			value = items;
		}
		if (value != null && !(value instanceof JSObject || value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof Character)) {
			Object known;
			synchronized (handedToPage) {
				known = handedToPage.get(value);
			}
			if (known == null) {
				Object javaValue = value;
				Overloads overloads = Overloads.of(javaValue);
				known = overloads == null ? javaValue : onFxThread(() -> overloads.wrapFor(js));
				synchronized (handedToPage) {
					handedToPage.putIfAbsent(javaValue, known);
					known = handedToPage.get(javaValue);
				}
			}
			return known instanceof Overloads ? ((Overloads) known).wrapper : known;
		}
		return value;
	}

	/** Wraps a JSObject; an overloads wrapper comes back as its Java object. On the FX thread. */
	private Object fromPage(Object value) {
		if (!(value instanceof JSObject)) {
			return value;
		}
		Object java = ((JSObject) value).getMember(Overloads.JAVA);
		return java instanceof Overloads ? ((Overloads) java).target : new PageWindow((JSObject) value, handedToPage);
	}

	private interface FxCall {
		Object run();
	}

	private static Object onFxThread(FxCall call) {
		if (Platform.isFxApplicationThread()) {
			return call.run();
		}
		FutureTask<Object> task = new FutureTask<>(call::run);
		Platform.runLater(task);
		try {
			return task.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		}
	}
}
