/*
 * A mutable bean that TxtPlugin fills and TxtPluginInternal reads. Every field stays null until
 * its setter runs. Getters return the stored arrays themselves, so a change made through one
 * reference shows through every other.
 */
package sk.zallarex.zep.dsigner.xades.plugins.txtplugin;

import sk.zallarex.zep.dsigner.xades.plugin.DataObject;

/**
 * Carrier built by TxtPlugin and cast back in TxtPluginInternal.setData. Text fields are held as
 * UTF-8 bytes.
 */
public class TxtDataObject implements ITxtDataObject, DataObject {

    /**
     * These fields are package-private, so classes in the txtplugin package can use them directly.
     */
    byte[] dataType, objectId, objectDescription, text, identifier;

    public TxtDataObject() {
    }

    public byte[] getDataType() {
        return dataType;
    }

    public void setDataType(byte[] dataType) {
        this.dataType = dataType;
    }

    public byte[] getObjectId() {
        return objectId;
    }

    public void setObjectId(byte[] objectId) {
        this.objectId = objectId;
    }

    public byte[] getObjectDescription() {
        return objectDescription;
    }

    public void setObjectDescription(byte[] objectDescription) {
        this.objectDescription = objectDescription;
    }

    @Override
    public byte[] getText() {
        // This is null until setText is called. The array is returned without copying.
        return text;
    }

    public void setText(byte[] text) {
        this.text = text;
    }

    public byte[] getIdentifier() {
        return identifier;
    }

    public void setIdentifier(byte[] identifier) {
        this.identifier = identifier;
    }

}
