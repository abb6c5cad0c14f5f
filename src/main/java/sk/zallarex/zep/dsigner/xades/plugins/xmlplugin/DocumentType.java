package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin;

/**
 * Definuje typy dokumentov, s ktorymi pracuje XML plugin.
 *
 */
public enum DocumentType {
    /** XML dokument */
    OBJECT_XML,
    /** XSD schema */
    OBJECT_XSD_SCHEMA,
    /** XSL transformacia */
    OBJECT_XSL_TRANSFORMATION;
}
