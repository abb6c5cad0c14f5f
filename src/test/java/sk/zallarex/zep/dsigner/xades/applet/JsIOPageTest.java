/*
 * Loads a temporary HTML page holding the DtcApplet into PageHost, waits for the applet and its
 * onLoad callback, and then drives JsIO on the Swing event thread against a callback object built
 * in the page. Marshalling is checked as a round trip, including null, and fireComplete and
 * fireException are checked to reach the page's functions later rather than inside the call. The
 * last part checks that runAync accepts one action, refuses a second while the first is pending,
 * and accepts again afterwards.
 */
package sk.zallarex.zep.dsigner.xades.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.junit.jupiter.api.Test;

import pagehost.PageHost;

/**
 * JsIO and JsIO.js in a real page (the page host's WebView; needs a display, e.g. xvfb-run):
 * strings both ways, the onLoad callback, onComplete and onException, one action at a time.
 */
class JsIOPageTest {

	/**
	 * Holds Czech, Slovak, euro and CJK characters, so marshalling must keep characters beyond
	 * Latin-1.
	 */
	private static final String TEXT = "Žluťoučký kůň úpěl ďábelské ódy, ľščťžýáíé € 日本";

	@Test
	void callsReachThePageAndComeBack() throws Exception {
		Path page = Files.createTempFile("jsio", ".html");
		// The page's onLoad stores its argument in window.loadedWith, and the applet parameter
		// onLoadCallbackName names that function.
		Files.write(page, ("<html><body><script>function onLoad(applet) { window.loadedWith = applet; }</script>"
				+ "<applet code=\"sk.zallarex.zep.dsigner.xades.applet.DtcApplet\" name=\"dtc\" width=\"50\" height=\"50\">"
				+ "<param name=\"onLoadCallbackName\" value=\"onLoad\"></applet></body></html>").getBytes(StandardCharsets.UTF_8));
		PageHost host = PageHost.open(page.toUri().toURL());

		// A one-element array lets the lambda hand the applet out; the lookup runs on the event
		// thread and is retried every 100 ms up to 300 times, about 30 seconds.
		DtcApplet[] found = new DtcApplet[1];
		for (int i = 0; i < 300 && found[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> found[0] = (DtcApplet) host.getApplet("dtc"));
		}
		DtcApplet applet = found[0];
		if (applet == null) fail("the page's applet was not started");
		JSObject window = JSObject.getWindow(applet);
		assertSame(applet, awaitMember(window, "loadedWith"), "onLoad callback gets the applet");

		JsIO io = applet.getJsIO();
		// onComplete stores [String(value), instance] and onException stores [message, trace,
		// instance] on window, where awaitMember finds them.
		JSObject callback = (JSObject) window.eval("({ onComplete: function (value, instance) { window.completed = [String(value), instance]; },"
				+ " onException: function (message, trace, instance) { window.failed = [message, trace, instance]; } });");
		Object[] back = new Object[3];
		// All calls share one event-thread task, so back[2] is read before any deferred callback
		// can run.
		SwingUtilities.invokeAndWait(() -> {
			back[0] = io.unmarshalString(io.marshalString(TEXT));
			// null must round-trip to null.
			back[1] = io.unmarshalString(io.marshalString(null));
			io.fireComplete(callback, io.marshalString(TEXT), applet);
			back[2] = window.getMember("completed");
			io.fireException(callback, new IllegalStateException("zlý stav"), applet);
		});
		assertEquals(TEXT, back[0]);
		assertNull(back[1]);
		// The page reports an unset member as the string "undefined".
		assertEquals("undefined", back[2], "onComplete runs later, not inside fireComplete");

		JSObject completed = (JSObject) awaitMember(window, "completed");
		// The page receives the original text and the applet itself as the instance.
		assertEquals(TEXT, completed.getSlot(0));
		assertSame(applet, completed.getSlot(1));

		JSObject failed = (JSObject) awaitMember(window, "failed");
		assertEquals("zlý stav", failed.getSlot(0));
		// The trace holds the exception's class and message as its toString gives them.
		assertTrue(((String) failed.getSlot(1)).contains("java.lang.IllegalStateException: zlý stav"));
		assertSame(applet, failed.getSlot(2));

		// one action at a time: a second one before the first has completed is not queued
		boolean[] queued = new boolean[3];
		// Both calls run in one task, so the first action is still pending when the second arrives
		// and the second returns false.
		SwingUtilities.invokeAndWait(() -> {
			queued[0] = io.runAync(applet, null, () -> "prvá");
			queued[1] = io.runAync(applet, null, () -> "druhá");
		});
		// A later, separate task finds the first action completed, so the third is accepted.
		SwingUtilities.invokeAndWait(() -> queued[2] = io.runAync(applet, null, () -> "tretia"));
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(queued[0] && !queued[1] && queued[2]);
	}

	/**
	 * Polls the member every 100 ms up to 300 times; both null and the string "undefined" count as
	 * unset, and fail's generic return lets it stand as the result.
	 */
	private static Object awaitMember(JSObject window, String name) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Object value = window.getMember(name);
			if (value != null && !"undefined".equals(value)) return value;
			Thread.sleep(100);
		}
		return fail("the page never set " + name);
	}
}
