/*
 * Read-only view of the XML, XSD and XSL sources, the XSL-transformed XML and the visual transform
 * type.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin;

public interface IXmlDataObject {
    
    public byte[] getXSLTransformedXML();
    
    public String getVisualTransformType();

    public byte[] getSourceXml();

    public byte[] getSourceXsd();

    public byte[] getSourceXsl();

}
