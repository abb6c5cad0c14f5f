/*
 * Checks where unsigned properties are inserted: after the SignedProperties inside the signature's
 * QualifyingProperties, not after an earlier SignedProperties outside any ds:Signature; a lone
 * empty signature gives -1.
 */
package sk.zallarex.zep.dsigner.xades.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XmlParserTest {

	@Test
	void unsignedPropertiesGoAfterTheSignaturesSignedProperties() throws Exception {
		String signed = "<e xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\">"
				// signed data placed before the signature may hold a signature of its own
				+ "<ds:Object><xades:SignedProperties>y</xades:SignedProperties></ds:Object>"
				+ "<ds:Signature><ds:Object><xades:QualifyingProperties><xades:SignedProperties>x</xades:SignedProperties >";
		String end = "</xades:QualifyingProperties></ds:Object></ds:Signature></e>";
		// The expected index is signed.length(), the offset just past the closing SignedProperties
		// tag, trailing space included.
		assertEquals(signed.length(), XmlParser.getUnsignedPropertiesFragmentInsertionIndex(signed + end)[0]);
		assertEquals(-1, XmlParser.getUnsignedPropertiesFragmentInsertionIndex("<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/>")[0]);
	}
}
