package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HTMLAnalyzer {

	/**
	 * Returns false when the HTML has any applet, object, script, link or iframe element; null or
	 * empty input counts as passing.
	 */
	public boolean analyze(String sourceHtml) {

		if ((sourceHtml != null) && (! sourceHtml.equals(""))) {
			// parsovanie textu pomocou kniznice JSoup
			Document doc = Jsoup.parse(sourceHtml);

			// Any single match of a listed tag rejects the whole document, so the order of the
			// checks does not change the result.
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

		}

		return true;
	}
}
