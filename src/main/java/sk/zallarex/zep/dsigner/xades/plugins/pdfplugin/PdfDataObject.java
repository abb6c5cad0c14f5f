/*
 * A mutable bean that PdfPlugin fills and PdfPluginInternal reads. Every field defaults to null, 0
 * or false until its setter runs. Each getter returns the stored array itself rather than a copy,
 * so a caller that changes the array also changes this object.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin;

import sk.zallarex.zep.dsigner.xades.plugin.DataObject;

/**
 * Carrier built by PdfPlugin and cast back in PdfPluginInternal.setData. Text fields are held as
 * UTF-8 bytes; setData may replace the PDF with its PDF/A conversion.
 */
public class PdfDataObject implements IPdfDataObject, DataObject {

    /**
     * These fields are package-private, so classes in the pdfplugin package can read and write
     * them without going through the setters.
     */
    byte[] dataType, objectId, objectDescription, pdf, password, identifier;

    /**
     * The value is stored exactly as given; nothing here checks its range.
     */
    int reqLevel;

    /**
     * This is false unless setConvert(true) is called.
     */
    boolean convert;

    public PdfDataObject() {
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
    public byte[] getPdf() {
        // This is null before setPdf runs. After setData has stored a converted PDF, it returns
        // that new array.
        return pdf;
    }

    public void setPdf(byte[] pdf) {
        this.pdf = pdf;
    }

    @Override
    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public byte[] getIdentifier() {
        return identifier;
    }

    public void setIdentifier(byte[] identifier) {
        this.identifier = identifier;
    }

    @Override
    public int getReqLevel() {
        return reqLevel;
    }

    public void setReqLevel(int reqLevel) {
        this.reqLevel = reqLevel;
    }

    public boolean isConvert() {
        return convert;
    }

    public void setConvert(boolean convert) {
        this.convert = convert;
    }

}
