/*
 * Page side of JsIO. JsIO removes all line breaks and evaluates this script in the page once for
 * every applet, so: block comments only, every statement ends with a semicolon, and an existing
 * zallarex object is left as it is.
 *
 * zallarex.WrappedString carries a string between the page and the applet in pieces:
 * new zallarex.WrappedString(null | str), append(str), length() (null when it wraps null),
 * substring(start, end); the page reads the value with toString() (null when it wraps null).
 *
 * zallarex.invokeLater(target, methodName, args...) calls target[methodName](args...) after the
 * current call has returned. A single Java array as the only argument (the applet's onLoad
 * callback) is passed on as its items.
 */
if (!window.zallarex) {
	window.zallarex = (function () {

		function WrappedString(value) {
			this.value = (value === null || value === undefined) ? null : String(value);
		}

		WrappedString.prototype.append = function (str) {
			this.value = (this.value === null ? '' : this.value) + str;
		};

		WrappedString.prototype.length = function () {
			return this.value === null ? null : this.value.length;
		};

		WrappedString.prototype.substring = function (start, end) {
			return this.value === null ? null : this.value.substring(start, end);
		};

		WrappedString.prototype.toString = function () {
			return this.value;
		};

		function invokeLater(target, methodName) {
			var args = Array.prototype.slice.call(arguments, 2);
			if (args.length === 1 && args[0] !== null && typeof args[0] === 'object'
					&& typeof args[0].length === 'number' && !(args[0] instanceof WrappedString)) {
				args = Array.prototype.slice.call(args[0]);
			}
			setTimeout(function () {
				target[methodName].apply(target, args);
			}, 0);
		}

		return {
			WrappedString: WrappedString,
			invokeLater: invokeLater
		};
	})();
}
