package sk.zallarex.zep.dsigner.xades.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils.XSLTransformer;
import sk.zallarex.zep.dsigner.xades.utils.C14N11Canonicalizer;
import sk.zallarex.zep.dsigner.xades.utils.C14NCanonicalizer;

/**
 * Static helpers that turn data to be signed into displayable or canonical form.
 */
public class DTBSFormatter {
	// metody pre transformovanie DTBS dat
	
	/**
	 * Transformuje DTBS data podla XSL stylu
	 * @param xml
	 * @param xsl
	 * @return
	 * @throws Exception
	 */
    public static byte[] xslTransform(InputStream xml, InputStream xsl) throws Exception {
        // Any error from the transformation, including parser and stylesheet errors, reaches the
        // caller as an exception.
        return XSLTransformer.transformXML(xml, xsl);

    }
    
    /**
     * Canonikalizuje XML podla specifikacie C14N http://www.w3.org/TR/2001/REC-xml-c14n-20010315
     * @param input
     * @return
     * @throws Exception
     */
    public static byte[] canonicalizeC14N(byte[] input) throws Exception{
        // A null input throws before canonicalization starts, because the stream constructor needs
        // an array.
        return C14NCanonicalizer.canonicalize(new ByteArrayInputStream(input));
    }
    
    /**
     * Canonikalizuje XML podla specifikacie C14N11 http://www.w3.org/2006/12/xml-c14n11
     * @param input
     * @return
     * @throws Exception
     */
    public static byte[] canonicalizeC14N11(byte[] input) throws Exception{        
        // Same contract as canonicalizeC14N, but uses C14N 1.1.
        return C14N11Canonicalizer.canonicalize(new ByteArrayInputStream(input));
    }
}
