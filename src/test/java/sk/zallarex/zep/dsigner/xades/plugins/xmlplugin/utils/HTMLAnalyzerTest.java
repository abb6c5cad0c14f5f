package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class HTMLAnalyzerTest {

    /** The view of a document is shown in a browser, so script in any form is refused. */
    @Test
    void refusesScriptInEventHandlersAndUrls() {
        HTMLAnalyzer analyzer = new HTMLAnalyzer();
        assertFalse(analyzer.analyze("<html><body onload=\"alert(1)\"><p>Suma</p></body></html>"));
        // A leading space and mixed case in the scheme do not get past the check.
        assertFalse(analyzer.analyze("<html><body><a href=\" JavaScript:alert(1)\">Suma</a></body></html>"));
        // An embedded object is refused even with no script in the markup.
        assertFalse(analyzer.analyze("<html><body><embed src=\"suma.swf\"></body></html>"));
    }
}
