/*
 * Declares an empty public class with no fields or methods.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp;

public class WebBrowserFactory {

}
