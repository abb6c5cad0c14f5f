/*
 * Holds the inputs for one PDF of a BP signature, each text as UTF-8 bytes, plus the conformance
 * level and a conversion flag. PdfBpPlugin.createObject fills it and PdfBpPluginInternal.setData
 * reads it, replacing the PDF with its PDF/A conversion when convert is set.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.pdfplugin;

import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.IPdfDataObject;

/**
 * PDF data object pre XAdES-BP profil. Description and identifier may be null.
 */
public class PdfBpDataObject implements IPdfDataObject, DataBpObject
{
	byte[] dataType;
	byte[] objectId;
	byte[] objectDescription;
	byte[] pdf;
	/**
	 * Empty rather than null when createObject got no password, so setData can always decode it as
	 * UTF-8.
	 */
	byte[] password;
	byte[] identifier;
	/**
	 * One of the three conformance levels; createObject rejects any other value.
	 */
	int reqLevel;
	/**
	 * When true, setData converts the PDF to PDF/A and stores the result back through setPdf.
	 */
	boolean convert;
	
	public PdfBpDataObject()
	{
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
    
    public byte[] getPdf() 
    {
    	return pdf;
    }
    
    /**
     * setData also calls this with the converted bytes, so getPdf after a converting setData
     * returns the PDF/A version.
     */
    public void setPdf( byte[] pdf ) 
    {
    	this.pdf = pdf;
    }
    
    public byte[] getPassword() 
    {
    	return password;
    }
    
    public void setPassword( byte[] password ) 
    {
    	this.password = password;
    }
    
    public byte[] getIdentifier() 
    {
    	return identifier;
    }
    
    public void setIdentifier( byte[] identifier ) 
    {
    	this.identifier = identifier;
    }
    
    public int getReqLevel() 
    {
    	return reqLevel;
    }
    
    public void setReqLevel( int reqLevel ) 
    {
    	this.reqLevel = reqLevel;
    }
    
    public boolean isConvert() 
    {
    	return convert;
    }
    
    public void setConvert( boolean convert ) 
    {
    	this.convert = convert;
    }
}
