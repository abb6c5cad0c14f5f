/*
 * Carries one PNG object for the BP signer as byte arrays: its type, id, optional description and
 * format identifier, and the image. The setters store the given arrays and the getters return
 * those same arrays, so changing an array afterwards changes the object.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.pngplugin;

import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.plugins.pngplugin.IPngDataObject;

/**
 * PNG data object pre XAdES-BP profil. Description and identifier may be null.
 */
public class PngBpDataObject implements IPngDataObject, DataBpObject
{
	byte[] dataType;
	byte[] objectId;
	byte[] objectDescription;
	/**
	 * The image exactly as given; nothing in this class checks that it is a PNG.
	 */
	byte[] image;
	byte[] identifier;
	
	public PngBpDataObject()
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
    
    public byte[] getImage() 
    {
    	return image;
    }
    
    public void setImage( byte[] image ) 
    {
    	this.image = image;
    }
    
    public byte[] getIdentifier() 
    {
    	return identifier;
    }
    
    public void setIdentifier( byte[] identifier ) 
    {
    	this.identifier = identifier;
    }
}
