/*
 * A mutable bean that PngPlugin fills and PngPluginInternal reads. Every field stays null until
 * its setter runs. Getters return the stored arrays themselves, so a change made through one
 * reference shows through every other.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pngplugin;

import sk.zallarex.zep.dsigner.xades.plugin.DataObject;

/**
 * Carrier built by PngPlugin and cast back in PngPluginInternal.setData. Text fields are held as
 * UTF-8 bytes.
 */
public class PngDataObject implements IPngDataObject, DataObject {

    /**
     * These fields are package-private, so classes in the pngplugin package can use them directly.
     */
    byte[] dataType, objectId, objectDescription, image, identifier;

    public PngDataObject() {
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
    public byte[] getImage() {
        // This is null until setImage is called. The array is returned without copying.
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public byte[] getIdentifier() {
        return identifier;
    }

    public void setIdentifier(byte[] identifier) {
        this.identifier = identifier;
    }

}
