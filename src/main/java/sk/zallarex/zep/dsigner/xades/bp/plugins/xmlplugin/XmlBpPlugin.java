package sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class XmlBpPlugin {

    /**
     * This holds the result of the last createObject or createObject2 call. It is reset to empty
     * at the start of each call, so the message must be read before the next call, and one
     * instance shared between threads can report another call's error.
     */
    private String errorMessage = "";
    /*** Base name for resourcebundle */
    protected static final String MESSAGES_LOCATION = "sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.messages.messages";
    /*** Spôsob interpretácie výsledných údajov - text */
    public static final String MEDIA_DESTINATION_TYPE_DESC_TXT = "TXT";
    /*** Spôsob interpretácie výsledných údajov - HTML */
    public static final String MEDIA_DESTINATION_TYPE_DESC_HTML = "HTML";
    /*** Namespace URI pre XDC v1.0 */
    public static final String XDC_NAMESPACE_URI_V1_0 = "http://data.gov.sk/def/container/xmldatacontainer+xml/1.0";
    /*** Namespace URI pre XDC v1.1 */
    public static final String XDC_NAMESPACE_URI_V1_1 = "http://data.gov.sk/def/container/xmldatacontainer+xml/1.1";
    final Logger LOG = LoggerFactory.getLogger(XmlBpPlugin.class);

    /**
     * Registers this plugin's message bundle so the Lang.getText keys used below can be resolved.
     * Every new instance registers it again.
     */
    public XmlBpPlugin() {
        // nastav URL, na ktorej sa nachadzaju lokalizacne subory
        Lang.addResourceBundle(MESSAGES_LOCATION);
    }

    /**
     * Vytvori instanciu objektu pre ukladanie dat
     *
     * @param objectId String identifikator (parameter je povinny)
     * @param objectDescription String popis (parameter je volitelny a moze byt null)
     * @param objectFormatIdentifier String adresa UKI (parameter je volitelny a
     * moze byt null)
     * @param xdcXMLData String XML datovy obsah (parameter je povinny)
     * @param xdcIdentifier String identifikator XML datoveho obsahu (parameter
     * je povinny)
     * @param xdcVersion String verzia XML datoveho obsahu (parameter je
     * povinny)
     * @param xdcUsedXSD String referencia na XSD (parameter je povinny)
     * @param xsdReferenceURI String hodnota pre atribut URI elementu XSD
     * schemaReference (paramete je povinny)
     * @param xdcUsedXSLT String referencia na prezentacny XSLT (parameter je
     * povinny)
     * @param xslReferenceURI String hodnota pre atribut URI elementu XSLT
     * presentation (parameter je povinny)
     * @param xslMediaDestinationTypeDescription String prezentacia, moze obsahovat
     * nasledujuce hodnoty: "TXT", "HTML" (parameter je povinny)
     * @param xslXSLTLanguage String referencia na pouzivany XSLT jazyk
     * (parameter je povinny)
     * @param xslTargetEnvironment String referencia na pouzivane prostredie
     * (parameter je povinny)
     * @param xdcIncludeRefs boolean priznak, ci sa vkladaju odkazy na
     * schema/stylesheet (parameter je povinny)
     * @param xdcNamespaceURI String namespace uri verzie XDC komponentu (1.0 -
     * 1.1) (parameter je povinny)
     * @return instancia objektu DataBpObject alebo v pripade chyby NULL
     */
    public DataBpObject createObject(
            final String objectId,
            final String objectDescription,
            final String objectFormatIdentifier,
            final String xdcXMLData,
            final String xdcIdentifier,
            final String xdcVersion,
            final String xdcUsedXSD,
            final String xsdReferenceURI,
            final String xdcUsedXSLT,
            final String xslReferenceURI,
            final String xslMediaDestinationTypeDescription,
            final String xslXSLTLanguage,
            final String xslTargetEnvironment,
            final boolean xdcIncludeRefs,
            final String xdcNamespaceURI) {
        // inicializuj potrebne premenne
        errorMessage = "";

        // Unlike createObject2, every container field here comes directly from the parameters.
        // Non-null values are not checked for emptiness, so empty strings pass validation.
        try {
            // odstran BOM z parametrov metody
            final String objectIdString = DSignerUtils.removeBOM(objectId);
            final String objectDescriptionString = DSignerUtils.removeBOM(objectDescription);
            final String objectFormatIdentifierString = DSignerUtils.removeBOM(objectFormatIdentifier);
            // The XML declaration is removed after the BOM so that a leading BOM does not hide the
            // declaration. The same order is used for the XSD and XSLT content.
            final String xdcXMLDataString = DSignerUtils.removeXmlDeclaration(DSignerUtils.removeBOM(xdcXMLData));
            final String xdcIdentifierString = DSignerUtils.removeBOM(xdcIdentifier);
            final String xdcVersionString = DSignerUtils.removeBOM(xdcVersion);
            final String xdcUsedXSDString = DSignerUtils.removeXmlDeclaration(DSignerUtils.removeBOM(xdcUsedXSD));
            final String xsdReferenceURIString = DSignerUtils.removeBOM(xsdReferenceURI);
            final String xdcUsedXSLTString = DSignerUtils.removeXmlDeclaration(DSignerUtils.removeBOM(xdcUsedXSLT));
            final String xslReferenceURIString = DSignerUtils.removeBOM(xslReferenceURI);
            final String xslMediaDestinationTypeDescriptionString = DSignerUtils.removeBOM(xslMediaDestinationTypeDescription);
            final String xslXSLTLanguageString = DSignerUtils.removeBOM(xslXSLTLanguage);
            final String xslTargetEnvironmentString = DSignerUtils.removeBOM(xslTargetEnvironment);
            final String xdcNamespaceURIString = DSignerUtils.removeBOM(xdcNamespaceURI);

            // Preved spracovanie zadanych parametrov ako privilegovana operacia
            return AccessController.doPrivileged(new PrivilegedAction<DataBpObject>() {
                // Returns null on the first failing check and leaves its localized text in
                // errorMessage; the checks run in a fixed order, so only the first problem is
                // reported.
                public DataBpObject run() {
                    DataBpObject retval = null;

                    // objectId nesmie byt null
                    if (objectIdString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectId");
                        return retval;
                    }
                    // An objectId that matches the filename pattern anywhere is rejected, since
                    // find() looks for a match inside the string, not for a whole-string match.
                    if (DSignerConstants.filenamePattern.matcher(objectIdString).find()) {
                        errorMessage = Lang.getText("chybaIdFilename").replace("%OBJECT_ID", "objectId=" + objectIdString);
                        return retval;
                    }

                    // objectFormatIdentifier je ak je not null musi byt spravneho formatuj, inak je null
                    if (objectFormatIdentifierString != null && !objectFormatIdentifierString.isEmpty()
                            && !DSignerUtils.isValidUri(objectFormatIdentifierString)) {
                        errorMessage = Lang.getText("chybaUri").replace("%URI", "objectFormatIdentifier=" + objectFormatIdentifierString);
                        return retval;
                    }
                    if (xdcXMLDataString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xdcXMLData");
                        return retval;
                    }
                    if (xdcIdentifierString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xdcIdentifier");
                        return retval;
                    }
                    if (xdcVersionString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xdcVersion");
                        return retval;
                    }
                    if (xdcUsedXSDString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xdcUsedXSD");
                        return retval;
                    }
                    // Null is reported as a missing parameter only when references are to be
                    // included; otherwise a null value falls through to the URI check below.
                    if (xdcIncludeRefs && xsdReferenceURIString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xsdReferenceURI");
                        return retval;
                    }
                    // This check runs even when xdcIncludeRefs is false, so a null or invalid
                    // xsdReferenceURI is still rejected whenever the earlier null check was
                    // skipped; the flag only decides which message the caller sees.
                    if (!DSignerUtils.isValidUri(xsdReferenceURIString)) {
                        errorMessage = Lang.getText("chybaUri").replace("%URI", "xsdReferenceURI=" + xsdReferenceURIString);
                        return retval;
                    }
                    if (xdcUsedXSLTString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xdcUsedXSLT");
                        return retval;
                    }
                    if (xdcIncludeRefs && xslReferenceURIString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xslReferenceURI");
                        return retval;
                    }
                    // Like the XSD reference, the XSLT reference URI is validated regardless of
                    // xdcIncludeRefs, so the flag only relaxes the null check above, not the URI
                    // format rule.
                    if (!DSignerUtils.isValidUri(xslReferenceURIString)) {
                        errorMessage = Lang.getText("chybaUri").replace("%URI", "xslReferenceURI=" + xslReferenceURIString);
                        return retval;
                    }
                    if (xslXSLTLanguageString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xslXSLTLanguage");
                        return retval;
                    }
                    // Only the exact, case-sensitive values "TXT" and "HTML" are accepted; "html"
                    // or a value with surrounding spaces fails.
                    if (xslMediaDestinationTypeDescriptionString == null ||
                            !(MEDIA_DESTINATION_TYPE_DESC_HTML.equals(xslMediaDestinationTypeDescriptionString) ||
                            MEDIA_DESTINATION_TYPE_DESC_TXT.equals(xslMediaDestinationTypeDescriptionString)
                            )) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xslMediaDestinationTypeDescription");
                        return retval;
                    }
                    if (xslTargetEnvironmentString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xslTargetEnvironment");
                        return retval;
                    }

                    // Only the two known XDC namespace URIs are accepted, compared exactly, so a
                    // trailing slash or other variant is rejected.
                    if (xdcNamespaceURIString == null ||
                            !(xdcNamespaceURIString.equals(XDC_NAMESPACE_URI_V1_0) ||
                            xdcNamespaceURIString.equals(XDC_NAMESPACE_URI_V1_1))
                            ) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xdcNamespaceURI");
                        return retval;
                    }

                    // ak sme sa dostali az sem, tak vytvor objekt
                    // konvertuj vsetko do UTF-8
                    final XmlBpDataObject xmlDataObject = new XmlBpDataObject();
                    try {
                        // The data type tag is fixed as "xmlbp" for every object built by this
                        // plugin.
                        xmlDataObject.setDataType("xmlbp".getBytes("UTF-8"));
                        xmlDataObject.setObjectId(objectIdString.getBytes("UTF-8"));
                        // An empty description is stored as null, the same as a missing one.
                        xmlDataObject.setObjectDescription((objectDescriptionString == null || objectDescriptionString.isEmpty()) ? null : objectDescriptionString.getBytes("UTF-8"));
                        xmlDataObject.setObjectFormatIdentifier((objectFormatIdentifierString == null || objectFormatIdentifierString.isEmpty()) ? null : objectFormatIdentifierString.getBytes("UTF-8"));
                        xmlDataObject.setXdcUsedXSD(xdcUsedXSDString.getBytes("UTF-8"));
                        xmlDataObject.setXdcUsedXSLT(xdcUsedXSLTString.getBytes("UTF-8"));
                        xmlDataObject.setXdcXMLData(xdcXMLDataString.getBytes("UTF-8"));
                        xmlDataObject.setXdcIdentifier(xdcIdentifierString.getBytes("UTF-8"));
                        xmlDataObject.setXdcVersion(xdcVersionString.getBytes("UTF-8"));
                        xmlDataObject.setXsdReferenceURI(xsdReferenceURIString.getBytes("UTF-8"));
                        xmlDataObject.setXslReferenceURI(xslReferenceURIString.getBytes("UTF-8"));
                        xmlDataObject.setXslMediaDestinationTypeDescription(xslMediaDestinationTypeDescriptionString.getBytes("UTF-8"));
                        xmlDataObject.setXslXSLTLanguage(xslXSLTLanguageString.getBytes("UTF-8"));
                        xmlDataObject.setXslTargetEnvironment(xslTargetEnvironmentString.getBytes("UTF-8"));
                        xmlDataObject.setXdcIncludeRefs(xdcIncludeRefs);
                        xmlDataObject.setXdcNamespaceURI(xdcNamespaceURIString.getBytes("UTF-8"));
                    } catch (Exception ex) {
                        LOG.error("Chyba pri konverzii dat do UTF-8", ex);
                        errorMessage = Lang.getText("xml.chybaKonverzieUTF8");
                        return null;
                    }

                    retval = xmlDataObject;

                    return retval;
                }
            });
        } catch (Throwable t) {
            LOG.error("Neocakavana chyba aplikacie", t);
            errorMessage = Lang.getText("xml.neznamaChyba") + ": " + DSignerUtils.getStackTrace(t);
            return null;
        }
    }

    /**
     * Vytvori instanciu objektu pre ukladanie dat
     *
     * @param objectId String identifikator (parameter je povinny)
     * @param objectDescription String popis (parameter je volitelny a moze byt null)
     * @param objectFormatIdentifier String adresa UKI (parameter je volitelny a
     * moze byt null)
     * @param xdcXDCB64 String XML datovy obsah vo formate XDC zalozenom na
     * komponente XDC 1.0+ (parameter je povinny)
     * @param xdcUsedXSD String referencia na XSD (ak nie je specifikovana v XDCB64) (parameter je povinny)
     * @param xdcUsedXSLT String referencia na prezentacny XSLT (ak nie je specifikovana v XDCB64) (parameter je povinny)
     * @return instancia objektu DataBpObject alebo v pripade chyby NULL
     */
    public DataBpObject createObject2(
            final String objectId,
            final String objectDescription,
            final String objectFormatIdentifier,
            final String xdcXDCB64,
            final String xdcUsedXSD,
            final String xdcUsedXSLT) {
        // inicializuj potrebne premenne
        errorMessage = "";

        // Only objectId, the optional fields, the fallback XSD/XSLT and the Base64 container are
        // validated here; every other field comes from the decoded container.
        try {
            // odstran BOM z parametrov metody
            final String objectIdString = DSignerUtils.removeBOM(objectId);
            final String objectDescriptionString = DSignerUtils.removeBOM(objectDescription);
            final String objectFormatIdentifierString = DSignerUtils.removeBOM(objectFormatIdentifier);
            final String xdcUsedXSDString = DSignerUtils.removeXmlDeclaration(DSignerUtils.removeBOM(xdcUsedXSD));
            final String xdcUsedXSLTString = DSignerUtils.removeXmlDeclaration(DSignerUtils.removeBOM(xdcUsedXSLT));
            final String xdcXDCB64String = DSignerUtils.removeBOM(xdcXDCB64);

            // Preved spracovanie zadanych parametrov ako privilegovana operacia
            return AccessController.doPrivileged(new PrivilegedAction<DataBpObject>() {
                public DataBpObject run() {
                    DataBpObject retval = null;

                    // objectId nesmie byt null
                    if (objectIdString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectId");
                        return retval;
                    }
                    if (DSignerConstants.filenamePattern.matcher(objectIdString).find()) {
                        errorMessage = Lang.getText("chybaIdFilename").replace("%OBJECT_ID", "objectId=" + objectIdString);
                        return retval;
                    }

                    // objectFormatIdentifier je ak je not null musi byt spravneho formatuj, inak je null
                    if (objectFormatIdentifierString != null && !objectFormatIdentifierString.isEmpty()
                            && !DSignerUtils.isValidUri(objectFormatIdentifierString)) {
                        errorMessage = Lang.getText("chybaUri").replace("%URI", "objectFormatIdentifier=" + objectFormatIdentifierString);
                        return retval;
                    }
                    // The fallback XSD and XSLT must be non-null even if the container will supply
                    // its own values, though an empty string is enough to pass.
                    if (xdcUsedXSDString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xdcUsedXSD");
                        return retval;
                    }
                    if (xdcUsedXSLTString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xdcUsedXSLT");
                        return retval;
                    }
                    if (xdcXDCB64String == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xdcXDCB64");
                        return retval;
                    }
                    // pokus sa inicializovat XDC objekt
                    XMLDataContainer xdcXDCObject = new XMLDataContainer();
                    // Any non-zero return code is treated as an invalid xdcXDCB64 parameter; the
                    // specific code is not passed on in the message.
                    int retCode = xdcXDCObject.initialize2(xdcXDCB64String);
                    if (retCode != 0) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "xdcXDCB64");
                        return retval;
                    }

                    // ak sme sa dostali az sem, tak vytvor objekt
                    // konvertuj vsetko do UTF-8
                    final XmlBpDataObject xmlDataObject = new XmlBpDataObject();
                    try {
                        xmlDataObject.setDataType("xmlbp".getBytes("UTF-8"));
                        xmlDataObject.setObjectId(objectIdString.getBytes("UTF-8"));
                        xmlDataObject.setObjectDescription((objectDescriptionString == null || objectDescriptionString.isEmpty()) ? null : objectDescriptionString.getBytes("UTF-8"));
                        xmlDataObject.setObjectFormatIdentifier((objectFormatIdentifierString == null || objectFormatIdentifierString.isEmpty()) ? null : objectFormatIdentifierString.getBytes("UTF-8"));
                        xmlDataObject.setXdcXDCB64(xdcXDCB64String.getBytes("UTF-8"));

                        // 1. Zobrate sa obsah elementu xdcUsedXSD z XDC. Ak je neprazdny, tak ako XSD pouzit toto.
                        //    V pripade, ze je prazdny, zoberie sa obsah parametra xdcUsedXSD.
                        // 2. Zobrate sa obsah elementu xdcUsedXSLT z XDC. Ak je neprazdny, tak ako XSLT pouzit toto.
                        //    V pripade, ze je prazdny, zoberie sa obsah parametra xdcUsedXSLT.

                        xmlDataObject.setXdcUsedXSD((xdcXDCObject.getXdcUsedXSD() != null && !xdcXDCObject.getXdcUsedXSD().isEmpty()) ?
                            xdcXDCObject.getXdcUsedXSD().getBytes("UTF-8") : xdcUsedXSDString.getBytes("UTF-8"));
                        // Same precedence as the XSD: the container's XSLT is preferred and the
                        // xdcUsedXSLT parameter is only a fallback for a null or empty container
                        // value.
                        xmlDataObject.setXdcUsedXSLT((xdcXDCObject.getXdcUsedXSLT() != null && !xdcXDCObject.getXdcUsedXSLT().isEmpty()) ?
                            xdcXDCObject.getXdcUsedXSLT().getBytes("UTF-8") : xdcUsedXSLTString.getBytes("UTF-8"));
                        // These container values are dereferenced without a null check, so a
                        // container that initialized with code 0 but lacks one of them throws
                        // here; the exception is caught below and reported as a UTF-8 conversion
                        // error rather than as a bad parameter.
                        xmlDataObject.setXdcXMLData(xdcXDCObject.getXdcXMLData().getBytes("UTF-8"));
                        xmlDataObject.setXdcIdentifier(xdcXDCObject.getXdcIdentifier().getBytes("UTF-8"));
                        xmlDataObject.setXdcVersion(xdcXDCObject.getXdcVersion().getBytes("UTF-8"));
                        xmlDataObject.setXsdReferenceURI(xdcXDCObject.getXsdReferenceURI().getBytes("UTF-8"));
                        xmlDataObject.setXslReferenceURI(xdcXDCObject.getXslReferenceURI().getBytes("UTF-8"));
                        xmlDataObject.setXslMediaDestinationTypeDescription(xdcXDCObject.getXslMediaDestinationTypeDescription().getBytes("UTF-8"));
                        xmlDataObject.setXslXSLTLanguage(xdcXDCObject.getXslXSLTLanguage().getBytes("UTF-8"));
                        xmlDataObject.setXslTargetEnvironment(xdcXDCObject.getXslTargetEnvironment().getBytes("UTF-8"));
                        xmlDataObject.setXdcIncludeRefs(xdcXDCObject.getXdcIncludeRefs());
                        xmlDataObject.setXdcNamespaceURI(xdcXDCObject.getXdcNamespaceURI().getBytes("UTF-8"));
                    } catch (Exception ex) {
                        LOG.error("Chyba pri konverzii dat do UTF-8", ex);
                        errorMessage = Lang.getText("xml.chybaKonverzieUTF8");
                        return null;
                    }

                    retval = xmlDataObject;

                    return retval;
                }
            });
        } catch (Throwable t) {
            LOG.error("Neocakavana chyba aplikacie", t);
            errorMessage = Lang.getText("xml.neznamaChyba") + ": " + DSignerUtils.getStackTrace(t);
            return null;
        }
    }

    /**
     * Metoda vrati chybovu spravu alebo prazdny retazec, ak je vsetko
     * v poriadku.
     *
     * @return String chybova sprava
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Metoda vytvori novu instanciu XMLDataContainer.
     *
     * @return XMLDataContainer nova instancia
     */
    public XMLDataContainer getXMLDataContainer() {
        // Always returns a new, uninitialized container; nothing is cached or shared between
        // calls.
        XMLDataContainer xdcObject = new XMLDataContainer();
        return xdcObject;
    }
}
