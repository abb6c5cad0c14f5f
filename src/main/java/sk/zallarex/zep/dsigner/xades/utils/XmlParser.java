package sk.zallarex.zep.dsigner.xades.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Pomocne funkcie pre citanie XML.
 */
public class XmlParser {

	private static final String DS_NS = "http://www.w3.org/2000/09/xmldsig#";
	private static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * The last element of the given name in the document. Signed data objects come before the
	 * ds:Signature in the envelope, and only the signature's own elements follow its SignatureValue
	 * and SignedProperties, so the last match belongs to the signature.
	 */
	private static Node getLastElement(String xml, String namespace, String localName) throws Exception {
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getElementsByTagNameNS to match by namespace URI.
		dfactory.setNamespaceAware(true);
		Document doc = dfactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		NodeList nodes = doc.getElementsByTagNameNS(namespace, localName);
		// Null when the document has no such element.
		return nodes.getLength() == 0 ? null : nodes.item(nodes.getLength() - 1);
	}

	/**
	 * The signature's ds:SignatureValue element as standalone XML: canonicalized with C14N, so the
	 * namespaces it inherits from its ancestors are declared on it. The signature timestamp is
	 * computed over this element.
	 */
	public static String getSignatureValueString(String signedXml) throws Exception {
		Node signatureValue = getLastElement(signedXml, DS_NS, "SignatureValue");
		// Inclusive C14N without comments; the result is UTF-8 bytes, decoded as such.
		Canonicalizer canonicalizer = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		return new String(canonicalizer.canonicalizeSubtree(signatureValue), "UTF-8");
	}

	/**
	 * [0] is the character offset just after the xades:SignedProperties end tag, where
	 * xades:UnsignedProperties goes; -1 when there is no such element.
	 */
	public static int[] getUnsignedPropertiesFragmentInsertionIndex(String signedXml) throws Exception {
		Node signedProperties = getLastElement(signedXml, XADES_NS, "SignedProperties");
		if (signedProperties == null) {
			return new int[] { -1 };
		}
		// Searched by the prefixed node name as written in the text; the last such end tag is the
		// signature's, matching getLastElement.
		int endTag = signedXml.lastIndexOf("</" + signedProperties.getNodeName());
		// Offset one past the '>' of that end tag, e.g. an end tag whose '>' is at offset 99 gives
		// 100.
		return new int[] { signedXml.indexOf('>', endTag) + 1 };
	}

	public static NodeList getNodeList(String xpath, Document doc) throws Exception {
		// No namespace context is set, so the expression cannot use prefixes.
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
	}

	/**
	 * The text value; an empty string when the node is missing.
	 */
	public static String parseStringValue(String xpath, Node node) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(xpath, node);
	}

	/**
	 * True only for the text "true" in any case; a missing node gives false.
	 */
	public static Boolean parseBooleanValue(String xpath, Node node) throws Exception {
		return Boolean.valueOf(parseStringValue(xpath, node));
	}
}
