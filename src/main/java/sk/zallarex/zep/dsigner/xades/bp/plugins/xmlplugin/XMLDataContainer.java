/*
 * Parses an XML data container, given as text or as Base64, and keeps its parts as strings that
 * the getters return. Both initialize methods strip a byte order mark and pass the text to
 * parseXmlDataContainer. That method builds a namespace-aware DOM and uses XPath to pull out the
 * XMLData content and the embedded schemas. It then checks that the schemas are either all
 * referenced or all embedded, and reads the reference and presentation attributes from whichever
 * form is present. Callers must run an initialize method and check for 0 before using the getters;
 * on -1, getErrorMessage holds a localized message.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.utils.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class XMLDataContainer 
{
	/**
	 * Created once in the static block and shared by every instance through the two static XPath
	 * helpers, which compile each expression against it on every call.
	 */
	private static XPath xpath = null;
	
	/**
	 * Inner markup of the XMLData element as text, without the XMLData start and end tags.
	 */
	private String xdcXMLData = null;
	private String xdcIdentifier = null;
	private String xdcVersion = null;
	/**
	 * Inner content of UsedXSDEmbedded, or an empty string when the container has no such element.
	 */
	private String xdcUsedXSD = null;
	
	/**
	 * Text of UsedXSDReference; empty when the element is absent, because a string evaluation of
	 * no node is empty.
	 */
	private String xsdReferenceURI = null;
	private String xsdReferenceTransformAlg = null;
	private String xsdReferenceDigestMethod = null;
	private String xsdReferenceDigestValue = null;
	
	/**
	 * Inner content of UsedPresentationSchemaEmbedded, or an empty string when that element is
	 * missing.
	 */
	private String xdcUsedXSLT = null;
	
	private String xslReferenceURI = null;
	private String xslReferenceTransformAlg = null;
	private String xslReferenceDigestMethod = null;
	private String xslReferenceDigestValue = null;
	private String xslMediaDestinationTypeDescription = null;
	private String xslXSLTLanguage = null;
	private String xslTargetEnvironment = null;
	
	/**
	 * True only when both the XSD reference and the presentation schema reference are non-blank;
	 * it decides which element the reference and presentation attributes are read from.
	 */
	private boolean xdcIncludeRefs = false;
	/**
	 * Namespace of the XMLData element, or null when the element has none.
	 */
	private String xdcNamespaceURI = null;
	
	/**
	 * Set to a localized message whenever a method returns -1, and cleared at the start of each
	 * initialize call.
	 */
	private String errorMessage = null;
	
	
	final Logger LOG = LoggerFactory.getLogger( XMLDataContainer.class );
	
	/**
	 * Runs once at class load: it initializes the Apache XML Security library, whose Base64 class
	 * initialize2 uses, and registers the message bundle with Lang before any Lang.getText call
	 * here.
	 */
	static 
	{
		Init.init();
		xpath = XPathFactory.newInstance().newXPath();
		Lang.addResourceBundle( "sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.messages.messages" );
	}
	
	/**
	 * Takes the container as text, removes a leading byte order mark and parses it, returning 0 on
	 * success and -1 on failure. Only errorMessage is cleared first, so the other fields keep the
	 * values from an earlier call until the parse overwrites them.
	 */
	public int initialize( String xdcDoc )
	{
		errorMessage = null;
		
		String sourceXDC = DSignerUtils.removeBOM( xdcDoc );
		
		return parseXmlDataContainer( sourceXDC );
	}
	
	/**
	 * Same as initialize, but the container arrives Base64-encoded; the bytes are read as UTF-8
	 * after a leading UTF-8 byte order mark (EF BB BF) is dropped. A decoding failure returns -1
	 * with its own message before any parsing takes place.
	 */
	public int initialize2( String xdcDocB64 )
	{
		errorMessage = null;
		
		String xdcDoc = null;
		
		try
		{
			byte[] ba = Base64.decode( xdcDocB64 );
					
			// skip UTF-8 BOM
			if( ba.length > 2 && ba[ 0 ] == (byte)0xef && ba[ 1 ] == (byte)0xbb && ba[ 2 ] == (byte)0xbf )
				xdcDoc = new String( ba, 3, ba.length - 3, "UTF-8" );
			else
				xdcDoc = new String( ba, "UTF-8" );
		}
		catch( UnsupportedEncodingException e )
		{
			LOG.error( "Nepodporovane kodovanie.", e );
			errorMessage = Lang.getText( "xml.chybaNepodporovaneKodovanieXDC" );
			return -1;
		}
		catch( Base64DecodingException e2 )
		{
			LOG.error( "Chyba pri dekodovani z Base64.", e2 );
			errorMessage = Lang.getText( "xml.chybaDekodovanieB64XDC" );
			return -1;
		}
		
		return parseXmlDataContainer( xdcDoc );
	}
	
	/**
	 * Returns 0 after filling the fields. It returns -1 with errorMessage set when the text does
	 * not parse, when the root XMLDataContainer element has no XMLData child, or when the
	 * container mixes referenced and embedded schemas. Fields assigned before a failing check keep
	 * their new values.
	 */
	private int parseXmlDataContainer( String container )
	{
		Document doc = null;
		
		// Namespace awareness lets getNamespaceURI report the namespace of the XMLData node; the
		// XPath steps match by local-name(), so they work with or without a namespace.
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware( true );
		
		try
		{
			// Turns off external entities and external DTD loading. All three calls share one try,
			// so the first feature the parser rejects skips the ones after it, and parsing goes on
			// with the parser's defaults.
			domFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			domFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			domFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		}
		catch( ParserConfigurationException e )
		{
			// parser does not support these features, continue with defaults
		}
		domFactory.setXIncludeAware( false );
		
		try 
		{
			DocumentBuilder builder = domFactory.newDocumentBuilder();
	        doc = builder.parse( new InputSource( new StringReader( container ) ) );
	    } 
		catch( Exception e ) 
		{
	    	LOG.error( "Chyba pri parsovani XDC.", e );
	    	errorMessage = Lang.getText( "xml.chybaParsovanieXDC" );
	    	return -1;
	    }
		
		if( doc != null )
		{
			try
			{
				// Expressions are evaluated from the document node, so the first step matches the
				// root element whenever its local name is XMLDataContainer, in any namespace.
				Node xdcXmlDataNode = getNode( "*[local-name()='XMLDataContainer']/*[local-name()='XMLData']", doc );
				
				if( xdcXmlDataNode == null )
				{
					errorMessage = Lang.getText( "xml.chybaNevalidnyXDC" );
					return -1;
				}
				
				xdcXMLData = nodeValueToString( xdcXmlDataNode );
				// A missing XMLData element is reported above as an invalid container.
				xdcNamespaceURI = xdcXmlDataNode.getNamespaceURI();
				
				Node xdcUsedXSDNode = getNode( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasEmbedded']/*[local-name()='UsedXSDEmbedded']", doc );
				// A missing embedded schema becomes an empty string, which the consistency check
				// below treats as blank.
				xdcUsedXSD = xdcUsedXSDNode == null? "": nodeValueToString( xdcUsedXSDNode );
				
				Node xdcUsedXSLTNode = getNode( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasEmbedded']/*[local-name()='UsedPresentationSchemaEmbedded']", doc );
				xdcUsedXSLT = xdcUsedXSLTNode == null? "": nodeValueToString( xdcUsedXSLTNode );
			}
			catch( TransformerException e )
			{
				LOG.error( "Chyba pri parsovani XDC.", e );
				errorMessage = Lang.getText( "xml.chybaParsovanieXDC" );
		    	return -1;
			}
			
			// An absent attribute gives an empty string, since a string evaluation of an empty
			// node-set is empty.
			xdcIdentifier = parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='XMLData']/@Identifier", doc );
			xdcVersion = parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='XMLData']/@Version", doc );
			
			// The check below passes only when both references are non-blank and both embedded
			// schemas are blank, or the other way round. For example, an XSD reference with no
			// presentation reference and both schemas embedded makes both halves of the condition
			// true, so the method returns -1.
			xsdReferenceURI = parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedXSDReference']", doc );
			xslReferenceURI = parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedPresentationSchemaReference']", doc );
			
			// schemas must be either all referenced or all embedded
			if( ( DSignerUtils.isBlank( xsdReferenceURI ) || DSignerUtils.isBlank( xslReferenceURI ) || !DSignerUtils.isBlank( xdcUsedXSD ) || !DSignerUtils.isBlank( xdcUsedXSLT ) )
			&& ( !DSignerUtils.isBlank( xsdReferenceURI ) || !DSignerUtils.isBlank( xslReferenceURI ) || DSignerUtils.isBlank( xdcUsedXSD ) || DSignerUtils.isBlank( xdcUsedXSLT ) ) )
			{
				errorMessage = Lang.getText( "xml.chybaNevalidnyXDC" );
		    	return -1;
			}
			
			xdcIncludeRefs = ( !DSignerUtils.isBlank( xsdReferenceURI ) && !DSignerUtils.isBlank( xslReferenceURI ) );
			
			// In the embedded case the six reference attributes are set to empty strings instead
			// of being read.
			xsdReferenceTransformAlg = xdcIncludeRefs? parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedXSDReference']/@TransformAlgorithm", doc ): "";
			xsdReferenceDigestMethod = xdcIncludeRefs? parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedXSDReference']/@DigestMethod", doc ): "";
			xsdReferenceDigestValue = xdcIncludeRefs? parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedXSDReference']/@DigestValue", doc ): "";
			
			xslReferenceTransformAlg = xdcIncludeRefs? parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedPresentationSchemaReference']/@TransformAlgorithm", doc ): "";
			xslReferenceDigestMethod = xdcIncludeRefs? parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedPresentationSchemaReference']/@DigestMethod", doc ): "";
			xslReferenceDigestValue = xdcIncludeRefs? parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedPresentationSchemaReference']/@DigestValue", doc ): "";
			
			// Unlike the reference attributes, the three presentation attributes are always read,
			// from the referenced element or from the embedded one.
			xslMediaDestinationTypeDescription = xdcIncludeRefs? parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedPresentationSchemaReference']/@MediaDestinationTypeDescription", doc ): parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasEmbedded']/*[local-name()='UsedPresentationSchemaEmbedded']/@MediaDestinationTypeDescription", doc );
			xslXSLTLanguage = xdcIncludeRefs? parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedPresentationSchemaReference']/@Language", doc ): parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasEmbedded']/*[local-name()='UsedPresentationSchemaEmbedded']/@Language", doc );
			xslTargetEnvironment = xdcIncludeRefs? parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasReferenced']/*[local-name()='UsedPresentationSchemaReference']/@TargetEnvironment", doc ): parseStringValue( "*[local-name()='XMLDataContainer']/*[local-name()='UsedSchemasEmbedded']/*[local-name()='UsedPresentationSchemaEmbedded']/@TargetEnvironment", doc );
		}
		
		return 0;
	}
	
	/**
	 * Evaluates the expression as an XPath string against rootNode. If compiling or evaluating
	 * fails, the exception is swallowed and null is returned instead of a string.
	 */
	private static String parseStringValue( final String expressionString, Object rootNode )
	{
		Object result = null;
		
		try
		{
			XPathExpression expression = xpath.compile( expressionString );
			
			result = expression.evaluate( rootNode, XPathConstants.STRING );
		}
		catch( XPathExpressionException e2 )
		{
		}
		
		return (String)result;		
	}
	
	/**
	 * Returns the first node the expression selects, or null when nothing matches or the
	 * expression fails; a failure also prints its stack trace.
	 */
	private static Node getNode( final String expressionString, Object rootNode )
	{
		Object result = null;
		
		try
		{
			XPathExpression expression = xpath.compile( expressionString );
			
			result = expression.evaluate( rootNode, XPathConstants.NODE );
		}
		catch( XPathExpressionException e1 )
		{
			e1.printStackTrace();
		}
		
		return (Node)result;		
	}
	
	// serializes the node and returns its content without the enclosing element tags
	private static String nodeValueToString( Node node ) throws TransformerException
	{	
	    try 
	    {
	        // The whole element, tags included, is serialized with no XML declaration, so the
	        // first '>' in the output ends the element's own start tag.
	        DOMSource domSource = new DOMSource( node );
	        
	        StringWriter writer = new StringWriter();	        
	        StreamResult result = new StreamResult( writer );
	        
	        TransformerFactory tf = TransformerFactory.newInstance();
	        Transformer transformer = tf.newTransformer();
	        
	        transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
	        transformer.transform( domSource, result );
	        
	        writer.flush();
	        
	        String wholeNode = writer.toString();
	        
	        // Takes the text between the end of the first tag and the last closing tag. For
	        // example, "<a x='1'>text</a>" gives "text". A self-closing element has no "</" and
	        // gives an empty string.
	        int closingTag = wholeNode.lastIndexOf( "</" );
	        String nodeValue = closingTag < 0? "": wholeNode.substring( wholeNode.indexOf( ">" ) + 1, closingTag );
	        
	        return nodeValue;
	        
	    } 
	    catch( TransformerException ex ) 
		{
	        ex.printStackTrace();
	    }
	    
	    // Reached only after a caught TransformerException, so the caller gets null instead of
	    // content.
	    return null;
	}
	
	public String getXdcXMLData()
	{
		return xdcXMLData;
	}

	public String getXdcIdentifier()
	{
		return xdcIdentifier;
	}

	public String getXdcVersion()
	{
		return xdcVersion;
	}

	public String getXdcUsedXSD()
	{
		return xdcUsedXSD;
	}

	public String getXsdReferenceURI()
	{
		return xsdReferenceURI;
	}

	public String getXsdReferenceTransformAlg()
	{
		return xsdReferenceTransformAlg;
	}

	public String getXsdReferenceDigestMethod()
	{
		return xsdReferenceDigestMethod;
	}

	public String getXsdReferenceDigestValue()
	{
		return xsdReferenceDigestValue;
	}

	public String getXdcUsedXSLT()
	{
		return xdcUsedXSLT;
	}

	public String getXslReferenceURI()
	{
		return xslReferenceURI;
	}

	public String getXslReferenceTransformAlg()
	{
		return xslReferenceTransformAlg;
	}

	public String getXslReferenceDigestMethod()
	{
		return xslReferenceDigestMethod;
	}

	public String getXslReferenceDigestValue()
	{
		return xslReferenceDigestValue;
	}

	public String getXslMediaDestinationTypeDescription()
	{
		return xslMediaDestinationTypeDescription;
	}

	public String getXslXSLTLanguage()
	{
		return xslXSLTLanguage;
	}

	public String getXslTargetEnvironment()
	{
		return xslTargetEnvironment;
	}

	public boolean getXdcIncludeRefs()
	{
		return xdcIncludeRefs;
	}

	public String getXdcNamespaceURI()
	{
		return xdcNamespaceURI;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
