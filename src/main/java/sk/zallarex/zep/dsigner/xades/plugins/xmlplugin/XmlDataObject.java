/*
 * Holds one XML document prepared for signing: the XML, its XSD and XSL sources, their reference
 * URIs, the namespace URI and the description, each as UTF-8 bytes, plus the visual transform type
 * and the format version. XmlPlugin builds it with the no-argument constructor and setters after
 * checking the inputs. XmlPluginInternal.setData then reads it, validates the XML and stores the
 * XSL result through setXSLTransformedXML.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin;

import sk.zallarex.zep.dsigner.xades.plugin.DataObject;

public class XmlDataObject implements IXmlDataObject, DataObject {

    /**
     * Package-private and never copied: setters keep the caller's arrays and getters return them,
     * so changing an array afterwards changes this object.
     */
    byte[] dataType, objectId, objectDescription, sourceXml, sourceXsd, namespaceUri, xsdReference, sourceXsl, xslReference, xslTransformedXML;
    String visualTransformType;
    /**
     * Read directly by setData: VERSION10, which createObject passes, selects the v1.0 signature
     * format URI, and any other value selects the v2.0 one.
     */
    sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlPluginInternal.XmlVersion xmlVersion;

    public XmlDataObject() {
    }

    /**
     * Sets every field except xslTransformedXML, which stays null until setData stores the
     * transform result.
     */
    public XmlDataObject(
            byte[] dataType,
            byte[] objectId,
            byte[] objectDescription,
            byte[] sourceXml,
            byte[] sourceXsd,
            byte[] namespaceUri,
            byte[] xsdReference,
            byte[] sourceXsl,
            byte[] xslReference,
            String visualTransformType,
            sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlPluginInternal.XmlVersion xmlVersion) {
        this.dataType = dataType;
        this.objectId = objectId;
        this.objectDescription = objectDescription;
        this.sourceXml = sourceXml;
        this.sourceXsd = sourceXsd;
        this.namespaceUri = namespaceUri;
        this.xsdReference = xsdReference;
        this.sourceXsl = sourceXsl;
        this.xslReference = xslReference;
        this.visualTransformType = visualTransformType;
        this.xmlVersion = xmlVersion;
    }

    public byte[] getDataType() {
        return dataType;
    }

    public void setDataType(byte[] dataType) {
        this.dataType = dataType;
    }

    /**
     * setData decodes this as UTF-8 and uses it as the id in every fragment it builds.
     */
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
    public byte[] getSourceXml() {
        return sourceXml;
    }

    public void setSourceXml(byte[] sourceXml) {
        this.sourceXml = sourceXml;
    }

    @Override
    public byte[] getSourceXsd() {
        return sourceXsd;
    }

    public void setSourceXsd(byte[] sourceXsd) {
        this.sourceXsd = sourceXsd;
    }

    /**
     * setData requires the decoded value to equal the XSD root's targetNamespace exactly, so an
     * empty value matches a schema without that attribute.
     */
    public byte[] getNamespaceUri() {
        return namespaceUri;
    }

    public void setNamespaceUri(byte[] namespaceUri) {
        this.namespaceUri = namespaceUri;
    }

    public byte[] getXsdReference() {
        return xsdReference;
    }

    public void setXsdReference(byte[] xsdReference) {
        this.xsdReference = xsdReference;
    }

    @Override
    public byte[] getSourceXsl() {
        return sourceXsl;
    }

    public void setSourceXsl(byte[] sourceXsl) {
        this.sourceXsl = sourceXsl;
    }

    public byte[] getXslReference() {
        return xslReference;
    }

    public void setXslReference(byte[] xslReference) {
        this.xslReference = xslReference;
    }

    /**
     * Called by setData only after schema validation and the namespace check pass.
     */
    public void setXSLTransformedXML(byte[] xslTransformedXML) {
        this.xslTransformedXML = xslTransformedXML;
    }

    
    @Override
    public byte[] getXSLTransformedXML() {
        return xslTransformedXML;
    }

    @Override
    public String getVisualTransformType() {
        return visualTransformType;
    }

    public void setVisualTransformType(String visualTransformType) {
        this.visualTransformType = visualTransformType;
    }

    public sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlPluginInternal.XmlVersion getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlPluginInternal.XmlVersion xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

}
