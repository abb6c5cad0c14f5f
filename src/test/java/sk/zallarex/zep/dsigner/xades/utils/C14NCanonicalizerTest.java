/*
 * Canonicalizes a small document after Init.init() sets up Santuario, expecting the XML
 * declaration and comment dropped, namespace declarations before sorted attributes, double quotes,
 * and the empty element written as a start and end tag.
 */
package sk.zallarex.zep.dsigner.xades.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.xml.security.Init;
import org.junit.jupiter.api.Test;

class C14NCanonicalizerTest {

	@Test
	void sortsAttributesAndKeepsNamespacesInclusively() throws Exception {
		Init.init();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<a xmlns:y=\"urn:y\" b='2' xmlns=\"urn:x\" a=\"1\"><!-- c --><y:c/></a>";
		assertEquals("<a xmlns=\"urn:x\" xmlns:y=\"urn:y\" a=\"1\" b=\"2\"><y:c></y:c></a>",
				C14NCanonicalizer.canonicalize(xml));
	}
}
