/*
 * Screens an HTML string with Jsoup and reports whether it is free of active content. analyze
 * parses the text once, then runs several element selections in turn and returns false on the
 * first one that matches. After that it walks every attribute of every element. Input that passes
 * all checks yields true.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HTMLAnalyzer {

	/**
	 * Returns false when the HTML has any applet, object, script, link, iframe, embed, frame or
	 * frameset element, any event-handler attribute or any script URL; null or empty input counts
	 * as passing.
	 */
	public boolean analyze(String sourceHtml) {

		if ((sourceHtml != null) && (! sourceHtml.equals(""))) {
			// parsovanie textu pomocou kniznice JSoup
			Document doc = Jsoup.parse(sourceHtml);

			Elements appletElements = doc.select("applet");
			if (appletElements != null) {
				if (appletElements.size() > 0) {
					return false;
				}
			}

			Elements objectElements = doc.select("object");
			if (objectElements != null) {
				if (objectElements.size() > 0) {
					return false;
				}
			}

			Elements scriptElements = doc.select("script");
			if (scriptElements != null) {
				if (scriptElements.size() > 0) {
					return false;
				}
			}
			
			Elements linkElements = doc.select("link");
			if (linkElements != null) {
				if (linkElements.size() > 0) {
					return false;
				}
			}	
			
			Elements iframeElements = doc.select("iframe");
			if (iframeElements != null) {
				if (iframeElements.size() > 0) {
					return false;
				}
			}			

			Elements frameElements = doc.select("embed, frame, frameset");
			if (frameElements != null) {
				if (frameElements.size() > 0) {
					return false;
				}
			}

			for (Element element : doc.getAllElements()) {
				for (Attribute attribute : element.attributes()) {
					// Lowercasing with Locale.ROOT keeps "ONLOAD" matching "on" whatever the
					// default locale is.
					String key = attribute.getKey().toLowerCase(Locale.ROOT);
					// Removing whitespace and control characters first means a value such as "
					// Java\tScript:x" becomes "javascript:x" and is still caught.
					String value = attribute.getValue().replaceAll("[\\s\\x00-\\x1f]", "").toLowerCase(Locale.ROOT);
					// The key test rejects any attribute whose name begins with "on", such as
					// onclick or onerror.
					if (key.startsWith("on") || value.startsWith("javascript:") || value.startsWith("vbscript:")) {
						return false;
					}
				}
			}

		}

		return true;
	}
}
