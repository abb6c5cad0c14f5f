/*
 * Stand-in for the web browser and its Java plug-in: the plug-in chose among the overloads of a
 * Java method by the number of arguments the page passed. WebView's bridge reaches only one of
 * them, so the page gets such an object through a script wrapper that calls here.
 */
package pagehost;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import netscape.javascript.JSObject;

/**
 * One Java object as the page sees it: a script object that runs each overloaded method of the
 * object through {@link #call} and leaves every other member to WebView's bridge.
 */
public class Overloads {

	/** The wrapper's member that gives its Overloads back, so Java gets the object itself again. */
	static final String JAVA = "pagehost.java";

	/** Makes the wrapper: (java object, its Overloads, " name name ") to a script object. */
	private static final String WRAPPER = "(function (java, overloads, names) {"
			+ " return new Proxy({}, { get: function (target, name) {"
			+ " if (name === '" + JAVA + "') return overloads;"
			+ " if (typeof name === 'string' && names.indexOf(' ' + name + ' ') >= 0) {"
			+ " return function () { return overloads.call(name, arguments); }; }"
			+ " var value = java[name];"
			+ " return typeof value === 'function' ? function () { return Function.prototype.apply.call(value, java, arguments); } : value;"
			+ " } }); })";

	final Object target;

	/** " name name ": the overloaded names. */
	private final String names;

	/** What the page gets for the object. */
	JSObject wrapper;

	private Overloads(Object target, String names) {
		this.target = target;
		this.names = names;
	}

	/** The overloads of value, or null when none of its methods comes in several forms. */
	static Overloads of(Object value) {
		StringBuilder names = new StringBuilder(" ");
		for (String name : overloaded(value.getClass())) {
			names.append(name).append(' ');
		}
		return names.length() == 1 ? null : new Overloads(value, names.toString());
	}

	/** Makes the page's wrapper in the page of window; on the FX thread. */
	Overloads wrapFor(JSObject window) {
		wrapper = (JSObject) ((JSObject) window.eval(WRAPPER)).call("call", null, target, this, names);
		return this;
	}

	/** The names of the public methods that come in more than one form, Object's own left aside. */
	private static Set<String> overloaded(Class<?> type) {
		Set<String> seen = new LinkedHashSet<String>();
		Set<String> overloaded = new LinkedHashSet<String>();
		for (Method method : type.getMethods()) {
			if (method.getDeclaringClass() != Object.class && !seen.add(method.getName())) {
				overloaded.add(method.getName());
			}
		}
		return overloaded;
	}

	/** Called by the wrapper: runs the form of the method that takes as many arguments as the page passed. */
	public Object call(String name, JSObject arguments) throws Exception {
		Object[] values = new Object[((Number) arguments.getMember("length")).intValue()];
		for (int i = 0; i < values.length; i++) {
			values[i] = arguments.getSlot(i);
		}
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == values.length) {
				Object[] converted = convert(method.getParameterTypes(), values);
				if (converted != null) {
					return method.invoke(target, converted);
				}
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + name + " with " + values.length + " arguments");
	}

	/** The arguments as the parameter types take them, as the bridge converts them; null if they do not fit. */
	private static Object[] convert(Class<?>[] types, Object[] values) {
		Object[] converted = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			Class<?> type = types[i];
			Object value = values[i];
			if (value == null ? !type.isPrimitive() : type.isInstance(value)) {
				converted[i] = value;
			} else if (type == String.class) {
				converted[i] = value.toString();
			} else if (value instanceof Number && (type == long.class || type == Long.class)) {
				converted[i] = ((Number) value).longValue();
			} else if (value instanceof Number && (type == int.class || type == Integer.class)) {
				converted[i] = ((Number) value).intValue();
			} else if (value instanceof Number && (type == double.class || type == Double.class)) {
				converted[i] = ((Number) value).doubleValue();
			} else if (value instanceof Boolean && type == boolean.class) {
				converted[i] = value;
			} else {
				return null;
			}
		}
		return converted;
	}
}
