/*
 * Holds the parts of an XML data object as byte arrays and exposes them through setters, getters
 * and the methods of IXmlDataObject and DataBpObject. The long constructor fills the fields from
 * values that are already separated. The shorter one keeps only the descriptive fields, the Base64
 * container and the embedded schemas, leaving the rest null until setters fill them. The interface
 * methods map onto fields: the source XML is the XMLData content, and the source XSD and XSL are
 * the embedded schemas. Arrays are stored as given, not copied, so later changes by the caller
 * show through.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin;

import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.IXmlDataObject;

/**
 * XML data object pre XAdES-BP profil 
 */

public class XmlBpDataObject implements IXmlDataObject, DataBpObject
{
	/**
	 * Descriptive fields, set by both constructors.
	 */
	byte[] dataType;
	byte[] objectId;
	byte[] objectDescription;
	byte[] objectFormatIdentifier;
	
	byte[] xdcXMLData;
	/**
	 * The whole container in Base64; set only by the shorter constructor or by setXdcXDCB64.
	 */
	byte[] xdcXDCB64;
	byte[] xdcIdentifier;
	byte[] xdcVersion;
	byte[] xdcUsedXSD;
	byte[] xsdReferenceURI;
	byte[] xdcUsedXSLT;
	byte[] xslReferenceURI;
	byte[] xslMediaDestinationTypeDescription;
	byte[] xslXSLTLanguage;
	byte[] xslTargetEnvironment;
	/**
	 * Stays false under the shorter constructor until setXdcIncludeRefs is called.
	 */
	boolean xdcIncludeRefs;
	byte[] xdcNamespaceURI;
	/**
	 * Transformation output; filled only through setXSLTransformedXML, so getXSLTransformedXML
	 * returns null until then.
	 */
	byte[] xslTransformedXML;
	
	/**
	 * Leaves every array null and xdcIncludeRefs false, for filling through the setters.
	 */
	public XmlBpDataObject()
	{		
	}
	
	/**
	 * Stores each argument directly; the xslMediaDestinationDescription parameter goes into
	 * xslMediaDestinationTypeDescription. xdcXDCB64 and xslTransformedXML stay null.
	 */
	public XmlBpDataObject( byte[] dataType, byte[] objectId, byte[] objectDescription, byte[] objectFormatIdentifier, byte[] xdcXMLData, byte[] xdcIdentifier, byte[] xdcVersion, byte[] xdcUsedXSD, byte[] xsdReferenceURI,  byte[] xdcUsedXSLT, byte[] xslReferenceURI, byte[] xslMediaDestinationDescription, byte[] xslXSLTLanguage, byte[] xslTargetEnvironment, boolean xdcIncludeRefs, byte[] xdcNamespaceURI )
	{
		this.dataType = dataType;
		this.objectId = objectId;
		this.objectDescription = objectDescription;
		this.objectFormatIdentifier = objectFormatIdentifier;
		
		this.xdcXMLData = xdcXMLData;
		this.xdcIdentifier = xdcIdentifier;
		this.xdcVersion = xdcVersion;
		this.xdcUsedXSD = xdcUsedXSD;
		this.xsdReferenceURI = xsdReferenceURI;
		
		this.xdcUsedXSLT = xdcUsedXSLT;
		this.xslReferenceURI = xslReferenceURI;
		this.xslMediaDestinationTypeDescription = xslMediaDestinationDescription;
		this.xslXSLTLanguage = xslXSLTLanguage;
		this.xslTargetEnvironment = xslTargetEnvironment;
		
		this.xdcIncludeRefs = xdcIncludeRefs;
		this.xdcNamespaceURI = xdcNamespaceURI;
	}
	
	/**
	 * Sets only the four descriptive fields, the Base64 container and the two embedded schemas.
	 * The XMLData content, identifier, version, references, presentation attributes and namespace
	 * stay null, and xdcIncludeRefs stays false.
	 */
	public XmlBpDataObject( byte[] dataType, byte[] objectId, byte[] objectDescription, byte[] objectFormatIdentifier, byte[] xdcXDCB64, XMLDataContainer xdcXDCObject, byte[] xdcUsedXSD, byte[] xdcUsedXSLT )
	{
		this.dataType = dataType;
		this.objectId = objectId;
		this.objectDescription = objectDescription;
		this.objectFormatIdentifier = objectFormatIdentifier;
		
		this.xdcXDCB64 = xdcXDCB64;
		
		this.xdcUsedXSD = xdcUsedXSD;
		
		this.xdcUsedXSLT = xdcUsedXSLT;
	}	
	
    public byte[] getDataType() 
    {
    	return dataType;
    }
    
    public void setDataType( byte[] dataType ) 
    {
    	this.dataType = dataType;
    }
    
    public byte[] getObjectId() 
    {
    	return objectId;
    }
    
    public void setObjectId( byte[] objectId ) 
    {
    	this.objectId = objectId;
    }
    
    public byte[] getObjectDescription() 
    {
    	return objectDescription;
    }
    
    public void setObjectDescription( byte[] objectDescription ) 
    {
    	this.objectDescription = objectDescription;
    }
    
    public byte[] getObjectFormatIdentifier() 
    {
    	return objectFormatIdentifier;
    }
    
    public void setObjectFormatIdentifier( byte[] objectFormatIdentifier ) 
    {
    	this.objectFormatIdentifier = objectFormatIdentifier;
    }
    
    public byte[] getXdcXMLData() 
    {
    	return xdcXMLData;
    }
    
    public void setXdcXMLData( byte[] xdcXMLData ) 
    {
    	this.xdcXMLData = xdcXMLData;
    }
    
    public byte[] getXdcXDCB64() 
    {
    	return xdcXDCB64;
    }
    
    public void setXdcXDCB64( byte[] xdcXDCB64 ) 
    {
    	this.xdcXDCB64 = xdcXDCB64;
    }
    
    public byte[] getXdcIdentifier() 
    {
    	return xdcIdentifier;
    }
    
    public void setXdcIdentifier( byte[] xdcIdentifier ) 
    {
    	this.xdcIdentifier = xdcIdentifier;
    }
    
    public byte[] getXdcVersion() 
    {
    	return xdcVersion;
    }
    
    public void setXdcVersion( byte[] xdcVersion ) 
    {
    	this.xdcVersion = xdcVersion;
    }
    
    public byte[] getXdcUsedXSD() 
    {
    	return xdcUsedXSD;
    }
    
    public void setXdcUsedXSD( byte[] xdcUsedXSD ) 
    {
    	this.xdcUsedXSD = xdcUsedXSD;
    }
    
    public byte[] getXsdReferenceURI() 
    {
    	return xsdReferenceURI;
    }
    
    public void setXsdReferenceURI( byte[] xsdReferenceURI ) 
    {
    	this.xsdReferenceURI = xsdReferenceURI;
    }
    
    public byte[] getXdcUsedXSLT() 
    {
    	return xdcUsedXSLT;
    }
    
    public void setXdcUsedXSLT( byte[] xdcUsedXSLT ) 
    {
    	this.xdcUsedXSLT = xdcUsedXSLT;
    }
    
    public byte[] getXslReferenceURI() 
    {
    	return xslReferenceURI;
    }
    
    public void setXslReferenceURI( byte[] xslReferenceURI ) 
    {
    	this.xslReferenceURI = xslReferenceURI;
    }
    
    public byte[] getXslMediaDestinationTypeDescription() 
    {
    	return xslMediaDestinationTypeDescription;
    }
    
    public void setXslMediaDestinationTypeDescription( byte[] xslMediaDestinationTypeDescription ) 
    {
    	this.xslMediaDestinationTypeDescription = xslMediaDestinationTypeDescription;
    }
    
    public byte[] getXslTargetEnvironment() 
    {
    	return xslTargetEnvironment;
    }
    
    public void setXslTargetEnvironment( byte[] xslTargetEnvironment ) 
    {
    	this.xslTargetEnvironment = xslTargetEnvironment;
    }
    
    public byte[] getXslXSLTLanguage() 
    {
    	return xslXSLTLanguage;
    }
    
    public void setXslXSLTLanguage( byte[] xslXSLTLanguage ) 
    {
    	this.xslXSLTLanguage = xslXSLTLanguage;
    }
    
    public boolean isXdcIncludeRefs() 
    {
    	return xdcIncludeRefs;
    }
    
    public void setXdcIncludeRefs( boolean xdcIncludeRefs ) 
    {
    	this.xdcIncludeRefs = xdcIncludeRefs;
    }
    
    public byte[] getXdcNamespaceURI() 
    {
    	return xdcNamespaceURI;
    }
    
    public void setXdcNamespaceURI( byte[] xdcNamespaceURI ) 
    {
    	this.xdcNamespaceURI = xdcNamespaceURI;
    }
    
    public void setXSLTransformedXML( byte[] xslTransformedXML )
    {
    	this.xslTransformedXML = xslTransformedXML;
    }

	@Override
	public byte[] getXSLTransformedXML()
    {
		return xslTransformedXML;
	}

	@Override
	public String getVisualTransformType()
	{
		// Decodes the stored bytes with the platform default charset. The field must be set first,
		// because a null array makes the String constructor throw NullPointerException.
		return new String( xslMediaDestinationTypeDescription );
	}

	@Override
	public byte[] getSourceXml()
	{
		// Under the shorter constructor this is null until setXdcXMLData is called.
		return xdcXMLData;
	}

	@Override
	public byte[] getSourceXsd()
	{
		// The embedded XSD as set by either constructor or by setXdcUsedXSD; getSourceXsl does the
		// same for the embedded presentation schema.
		return xdcUsedXSD;
	}

	@Override
	public byte[] getSourceXsl()
	{
		return xdcUsedXSLT;
	}
}
