/*
 * Carries one text object for the BP signer as byte arrays: its type, id, optional description and
 * format identifier, and the text. The setters store the given arrays and the getters return those
 * same arrays, so the caller and the object share them.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.txtplugin;

import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.ITxtDataObject;

/**
 * TXT data object pre XAdES-BP profil. Description and identifier may be null.
 */
public class TxtBpDataObject implements ITxtDataObject, DataBpObject
{
	byte[] dataType;
	byte[] objectId;
	byte[] objectDescription;
	/**
	 * The text as raw bytes; this class fixes no character encoding for them.
	 */
	byte[] text;
	byte[] identifier;
	
	public TxtBpDataObject()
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
    
    public byte[] getText() 
    {
    	return text;
    }
    
    public void setText( byte[] text ) 
    {
    	this.text = text;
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
