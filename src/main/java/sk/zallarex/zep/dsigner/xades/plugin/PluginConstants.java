package sk.zallarex.zep.dsigner.xades.plugin;

import java.util.HashMap;
import java.util.Map;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;

/**
 * Digest maps for plugins, all keyed by XML digest-method URI.
 */
public class PluginConstants {

	/** Digest algorithm URI to digest name; the signer's own map. */
	public static final Map<String, String> SUPPORTED_HASH_ALGORITHMS = DSignerConstants.SUPPORTED_HASH_ALGORITHMS;

	/**
	 * Digest algorithm URI to the digest's OID as a URN, the form the XML data container's
	 * xsdDigestMethod and xsltDigestMethod take.
	 */
	public static final Map<String, String> SUPPORTED_HASH_ALGORITHMS_OID = new HashMap<String, String>();
	static {
		// The map covers SHA-1 and SHA-2 from 224 to 512 bits, and any other URI gets null from
		// get. The SHA-224 OID ends in .4, after SHA-512's .3.
		SUPPORTED_HASH_ALGORITHMS_OID.put("http://www.w3.org/2000/09/xmldsig#sha1", "urn:oid:1.3.14.3.2.26");
		SUPPORTED_HASH_ALGORITHMS_OID.put("http://www.w3.org/2001/04/xmldsig-more#sha224", "urn:oid:2.16.840.1.101.3.4.2.4");
		SUPPORTED_HASH_ALGORITHMS_OID.put("http://www.w3.org/2001/04/xmlenc#sha256", "urn:oid:2.16.840.1.101.3.4.2.1");
		SUPPORTED_HASH_ALGORITHMS_OID.put("http://www.w3.org/2001/04/xmldsig-more#sha384", "urn:oid:2.16.840.1.101.3.4.2.2");
		SUPPORTED_HASH_ALGORITHMS_OID.put("http://www.w3.org/2001/04/xmlenc#sha512", "urn:oid:2.16.840.1.101.3.4.2.3");
	}
}
