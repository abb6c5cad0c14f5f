package sk.zallarex.zep.dsigner.xades.utils;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Document;

/**
 * Same as C14N11Canonicalizer except for the algorithm URI. A change to the parser settings must
 * be made in both classes, or the two outputs drift apart.
 */
public class C14NCanonicalizer {
	/**
	 * Parses with DTD validation on, but the handler ignores validation errors, so invalid
	 * documents still canonicalize. The DTD is used only for attribute defaults and ID types. The
	 * whole document is canonicalized with C14N 1.0, without comments.
	 */
	public static byte[] canonicalize(ByteArrayInputStream input) throws Exception {
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		dfactory.setNamespaceAware(true);
		dfactory.setValidating(true);
		// no external entities
		dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder documentBuilder = dfactory.newDocumentBuilder();
		documentBuilder.setErrorHandler(new org.apache.xml.security.utils.IgnoreAllErrorHandler());
		// Shares the empty resolver, so an external DTD is never loaded here either.
		documentBuilder.setEntityResolver(C14N11Canonicalizer.EMPTY_EXTERNAL_DTD);
		Document doc = documentBuilder.parse(input);

		// C14N 1.0 and 1.1 treat inherited xml: attributes in document subsets differently. That
		// is why the two classes are kept apart.
		Canonicalizer canonicalizer = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		return canonicalizer.canonicalizeSubtree(doc);
	}

	/**
	 * Null input gives an empty string. Input is encoded as UTF-8 and the result decoded as UTF-8,
	 * so any encoding declared inside the XML must agree with UTF-8.
	 */
	public static String canonicalize(String input) throws Exception {
		if (input == null) {
			return "";
		}
		ByteArrayInputStream inputStr = new ByteArrayInputStream(input.getBytes("UTF-8"));
		byte[] output = canonicalize(inputStr);

		if(output != null) {
			return new String(output, "UTF-8");
		}

		return "";
	}
}
