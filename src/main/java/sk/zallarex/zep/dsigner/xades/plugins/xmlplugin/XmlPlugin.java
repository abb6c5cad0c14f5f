package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Vstupna implementacia pluginu pre XML
 *
 *
 */
public class XmlPlugin {

    /**
     * Reset at the start of each createObject call and shared across calls, so it describes only
     * the most recent attempt; this makes one instance unsuitable for concurrent callers.
     */
    private String errorMessage = "";
    private static final String MESSAGES_LOCATION = "sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.messages.messages";
    /** konstanta (parameter metody), ktora urcuje sposob transformacie vizualizacie na plain text */
    public static final String VISUAL_TRANSFORM_TXT = "TXT";
    /** konstanta (parameter metody), ktora urcuje sposob transformacie vizualizacie na html */
    public static final String VISUAL_TRANSFORM_HTML = "HTML";

    final Logger LOG = LoggerFactory.getLogger(XmlPlugin.class);

    public XmlPlugin() {
        // Registers this plugin's message bundle so the Lang.getText keys used below can be
        // resolved.
        Lang.addResourceBundle(MESSAGES_LOCATION);
    }

    /**
     * Metoda zabaluje solicitovane parametre a vysledkom je plugin DataObject ktory sa transferuje do DSignera.
     *
     * Metoda pouzije default spos. tranformacie do vizualizacie - TXT
     *
     * @param objectId id objektu, ktore je jedinecne v ramci balika dokumentov zbaleneho pluginom. Povolene su anglicke alfanumericke znaky, podcierkovnik, bodka a pomlcka; zacinat musi pismenom alebo podcierkovnikom.
     * @param objectDescription popis objektu
     * @param sourceXml vstupny objekt - t.j. XML subor (vratane tagu deklaracie <?xml ...?>). Pouzije sa UTF-8, t.j. sadzba UNICODE (ISO/IEC 10646).
     * @param sourceXsd vstupny objekt - t.j. XSD subor. Pouzije sa UTF-8, t.j. sadzba UNICODE (ISO/IEC 10646).
     * @param namespaceUri znakovy retazec definujuci URI menneho priestoru podpisovaneho XML dokumentu. Moze byt prazdny, inak musi ist o platne URI.
     * @param xsdReference referencia (URI) na XSD subor.
     * @param sourceXsl vstupny objekt - t.j. XSL (transformacia) subor.  Pouzije sa UTF-8, t.j. sadzba UNICODE (ISO/IEC 10646).
     * @param xslReference referencia (URI) na XSL (transformacia) subor.
     * @return DataObject
     */
    public DataObject createObject(String objectId, String objectDescription, String sourceXml, String sourceXsd, String namespaceUri, String xsdReference, String sourceXsl, String xslReference) {
        // Legacy entry point: it always uses TXT visualization and VERSION10, which later selects
        // the v1.0 XML signature format URI.
        return createObject(objectId, objectDescription, sourceXml, sourceXsd, namespaceUri, xsdReference, sourceXsl, xslReference, VISUAL_TRANSFORM_TXT, XmlPluginInternal.XmlVersion.VERSION10);
    }

    /**
     * Metoda zabaluje solicitovane parametre a vysledkom je plugin DataObject ktory sa transferuje do DSignera.
     *
     * Metoda pouzije zvoleny spos. tranformacie do vizualizacie
     *
     * @param objectId id objektu, ktore je jedinecne v ramci balika dokumentov zbaleneho pluginom. Povolene su anglicke alfanumericke znaky, podcierkovnik, bodka a pomlcka; zacinat musi pismenom alebo podcierkovnikom.
     * @param objectDescription popis objektu
     * @param sourceXml vstupny objekt - t.j. XML subor (vratane tagu deklaracie <?xml ...?>). Pouzije sa UTF-8, t.j. sadzba UNICODE (ISO/IEC 10646).
     * @param sourceXsd vstupny objekt - t.j. XSD subor. Pouzije sa UTF-8, t.j. sadzba UNICODE (ISO/IEC 10646).
     * @param namespaceUri znakovy retazec definujuci URI menneho priestoru podpisovaneho XML dokumentu. Moze byt prazdny, inak musi ist o platne URI.
     * @param xsdReference referencia (URI) na XSD subor.
     * @param sourceXsl vstupny objekt - t.j. XSL (transformacia) subor.  Pouzije sa UTF-8, t.j. sadzba UNICODE (ISO/IEC 10646).
     * @param xslReference referencia (URI) na XSL (transformacia) subor.
     * @param visualTransformType TXT alebo HTML, sposob transformacie vizualizacie dokumentu.
     * @return DataObject
     */
    public DataObject createObject2(String objectId, String objectDescription, String sourceXml, String sourceXsd, String namespaceUri, String xsdReference, String sourceXsl, String xslReference, String visualTransformType) {
        // Unlike createObject, this path tags the object as VERSION20, so the same inputs yield
        // the v2.0 XML signature format URI in setData.
        return createObject(objectId, objectDescription, sourceXml, sourceXsd, namespaceUri, xsdReference, sourceXsl, xslReference, visualTransformType, XmlPluginInternal.XmlVersion.VERSION20);
    }

    /**
     * Returns null on any failure and puts the reason in errorMessage; callers must check for null
     * rather than expect an exception.
     */
    private DataObject createObject(String objectId, String objectDescription, String sourceXml, String sourceXsd, String namespaceUri, String xsdReference, String sourceXsl, String xslReference, String visualTransformType, XmlPluginInternal.XmlVersion xmlVersion) {
        // Clears the result of any earlier call, so a successful call leaves an empty message.
        errorMessage = "";
        try {

            final String objectIdString = DSignerUtils.removeBOM(objectId);
            final String objectDescriptionString = DSignerUtils.removeBOM(objectDescription);
            // The BOM must be removed first, because a leading BOM would keep the declaration from
            // being found at the start of the text. The stored XML therefore never carries its
            // declaration.
            final String sourceXmlString = DSignerUtils.removeXmlDeclaration(DSignerUtils.removeBOM(sourceXml));
            final String sourceXsdString = DSignerUtils.removeBOM(sourceXsd);
            final String namespaceUriString = DSignerUtils.removeBOM(namespaceUri);
            final String xsdReferenceString = DSignerUtils.removeBOM(xsdReference);
            final String sourceXslString = DSignerUtils.removeBOM(sourceXsl);
            final String xslReferenceString = DSignerUtils.removeBOM(xslReference);
            final String visualTransformTypeString = DSignerUtils.removeBOM(visualTransformType);

            // Validation and encoding run with this class's own privileges, so a less-privileged
            // caller on the stack does not block them. Any exception from this block, or from the
            // BOM stripping above, is caught by the outer Throwable handler.
            return AccessController.doPrivileged((PrivilegedAction<DataObject>) () -> {

                // Checks run in a fixed order and stop at the first failure, so errorMessage names
                // exactly one problem, and only the earliest one.
                if (objectIdString == null) {
                    errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectId");
                } else if (!objectIdString.matches("^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$")) {
                    errorMessage = Lang.getText("chybaIdPattern").replace("%OBJECT_ID", "objectId=" + objectIdString);
                } else if (objectDescriptionString == null) {
                    errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectDescription");
                } else if (sourceXmlString == null){
                    errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "sourceXml");
                } else if (sourceXsdString == null){
                    errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "sourceXsd");
                } else if (namespaceUriString == null) {
                    errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "namespaceUri");
                } else if (!namespaceUriString.matches("\\s*") && !DSignerUtils.isValidUri(namespaceUriString)) {
                    // prazdny namespaceUri je povoleny, inak musi ist o platne URI
                    errorMessage = Lang.getText("chybaUri").replace("%URI", "namespaceUri=" + namespaceUriString);
                } else if (xsdReferenceString == null) {
                    errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xsdReference");
                } else if (!DSignerUtils.isValidUri(xsdReferenceString)) {
                    errorMessage = Lang.getText("chybaUri").replace("%URI", "xsdReference=" + xsdReferenceString);
                } else if (sourceXslString == null) {
                    errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "sourceXsl");
                } else if (xslReferenceString == null) {
                    errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xslReference");
                } else if (!DSignerUtils.isValidUri(xslReferenceString)) {
                    errorMessage = Lang.getText("chybaUri").replace("%URI", "xslReference=" + xslReferenceString);
                } else if (visualTransformTypeString == null || (!VISUAL_TRANSFORM_HTML.equals(visualTransformTypeString) && !VISUAL_TRANSFORM_TXT.equals(visualTransformTypeString))) {
                    errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "visualTransformType");
                } else {
                    XmlDataObject xmlDataObject = new XmlDataObject();
                    try {
                        // Naming the charset as a String can throw a checked
                        // UnsupportedEncodingException, which is why this try block exists even
                        // though UTF-8 is always supported.
                        xmlDataObject.setDataType("xml".getBytes("UTF-8"));
                        xmlDataObject.setObjectId(objectIdString.getBytes("UTF-8"));
                        xmlDataObject.setSourceXml(sourceXmlString.getBytes("UTF-8"));
                        xmlDataObject.setSourceXsd(sourceXsdString.getBytes("UTF-8"));
                        xmlDataObject.setSourceXsl(sourceXslString.getBytes("UTF-8"));
                        xmlDataObject.setNamespaceUri(namespaceUriString.getBytes("UTF-8"));
                        xmlDataObject.setObjectDescription(objectDescriptionString.getBytes("UTF-8"));
                        xmlDataObject.setXsdReference(xsdReferenceString.getBytes("UTF-8"));
                        xmlDataObject.setXslReference(xslReferenceString.getBytes("UTF-8"));
                        xmlDataObject.setVisualTransformType(visualTransformTypeString);
                        xmlDataObject.setXmlVersion(xmlVersion);
                        return xmlDataObject;
                    } catch (Exception e) {
                        errorMessage = Lang.getText("xml.chybaKonverzieUTF8");
                        LOG.error("Chyba pri konverzii dat do UTF-8", e);
                    }
                }
                // Reached only when validation or encoding fails; errorMessage has already been
                // set.
                return null;
            });
		} catch (Throwable t) {
			LOG.error("Neocakavana chyba aplikacie", t);
            // The full stack trace is appended to the user-visible message, not just logged.
            errorMessage = Lang.getText("xml.neznamaChyba")+": "+ DSignerUtils.getStackTrace(t);
        }
        return null;
    }

    /**
     * Metoda vracia popis chyby.
     *
     * @return popis chyby
     */
    public String getErrorMessage() {
        return errorMessage;
    }

}
