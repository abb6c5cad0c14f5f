/*
 * Builds the XML fragments of an SDOC signed document by reading template files from the classpath
 * and filling their {name} placeholders through literal string replacement. createRefFragment
 * reads the ds:Reference template and adds a C14N transform. It then canonicalizes and digests the
 * object data, stores the digest in the caller's map and writes it into the template.
 * createXmlDataContainer picks one of two templates. One embeds the XSD and XSLT as text; the
 * other carries digests of their canonical forms plus reference URIs. Digesting relies on the
 * three public digest fields, which the no-argument constructor leaves null and the one-argument
 * constructor fills from a digest algorithm URI.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin.sdoc;

import java.io.InputStream;
import java.util.HashMap;

import sk.zallarex.zep.dsigner.xades.plugin.PluginConstants;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.utils.DTBSFormatter;
import sk.zallarex.zep.dsigner.xades.utils.DHC;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Composing need fragments for SDOC creation.
 * <p/>
 * Fragment templates are read from TEMPLATE_PATH; the template file names are
 * "ds_ref_obj.xml", "dof_obj.xml", "xml_data_container.xml" and "xml_data_container_ref.xml".
 */
public class FragmentComposer implements IFragmentComposer {

    /**
     * Classpath folder without a leading slash; readMsg adds the slash so the lookup is absolute
     * rather than relative to this class's package.
     */
    public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/vBP";
    /**
     * Written into the ds:DigestMethod placeholder of the reference fragment.
     */
    public String digestAlgURI = null;
    /**
     * Algorithm name handed to DHC when hashing; a null value here reaches every digest
     * computation in this class.
     */
    public String digestAlg = null;
    /**
     * Written as the digest method of both the XSD and XSLT entries in the reference container
     * template.
     */
    public String digestAlgUrnOid = null;


    public FragmentComposer() {
    }

    /**
     * Both lookups use the URI as the key into the PluginConstants maps. A URI absent from them
     * leaves digestAlg and digestAlgUrnOid null while digestAlgURI still keeps the given value.
     */
    public FragmentComposer(String digestAlgURI) {
        this.digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
        this.digestAlgURI = digestAlgURI;
        this.digestAlgUrnOid = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS_OID.get(digestAlgURI);
    }

    /**
     * Arguments must not be null.
     *
     * @param objFrg
     * @param objData raw data of current object
     * @param objectId
     * @param dataRepository
     * @param guid
     * @return
     * @throws Exception
     */
    @Override
    public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository, String guid) throws Exception {
        // The steps run in a fixed order: template, transform, then digest. The digest is taken
        // from the raw object data, not from the fragment being built, so the order only matters
        // for the placeholders.
        String dsRefFrg = null;

        // retrieve ds:Reference fragment template
        dsRefFrg = retrieveRefObjFragment(objectId, guid);

        // adds transformation to the ds:Reference
        dsRefFrg = insertTransformation(dsRefFrg, "transformationManObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        // Drops the {transformationManObjURI} placeholder that insertTransformation keeps after
        // each inserted transform; without this call the literal token stays in the output XML.
        dsRefFrg = finishTransformationInsert(dsRefFrg, "transformationManObjURI");

        // canonicalize data
        byte[] canManObjFrg = DTBSFormatter.canonicalizeC14N(objData);
        // compute digest
        String digestValue = DHC.getHashInBase64AsStr(canManObjFrg, digestAlg);

        // Raw HashMap put, so a second call with the same repository overwrites the digest stored
        // under FragmentType.OBJECT by the first.
        dataRepository.put(FragmentType.OBJECT, digestValue);

        // inserts digest alg and digest value
        dsRefFrg = insertDigestValue(dsRefFrg, "digestAlgManObjURI", digestAlgURI, "digestValueObjURI", digestValue);

        return dsRefFrg;
    }

     /**
      * Converts every byte array argument with UTF-8 in the helpers below. The flag chooses
      * whether schemas are embedded or only referenced by digest and URI.
      */
     @Override
     public byte[] createXmlDataContainer(
            byte[] xdcXMLData,
            byte[] xdcIdentifier,
            byte[] xdcVersion,
            byte[] xdcUsedXSD,
            byte[] xsdReferenceURI,
            byte[] xdcUsedXSLT,
            byte[] xslReferenceURI,
            byte[] xslMediaDestinationTypeDescription,
            byte[] xslXSLTLanguage,
            byte[] xslTargetEnvironment,
            boolean xdcIncludeRefs,
            byte[] xdcNamespaceURI) throws Exception {

        String xmlDataContainerString = "";
        // With references on, the XSD and XSLT bytes are canonicalized with C14N and hashed with
        // digestAlg. Only the Base64 digests and the reference URIs reach the template, never the
        // schema text itself.
        if (xdcIncludeRefs) {
            // canonicalize
            byte[] canXsdSchema = DTBSFormatter.canonicalizeC14N(xdcUsedXSD);
            // compute digest
            String xsdDigestValue = DHC.getHashInBase64AsStr(canXsdSchema, digestAlg);

            // canonicalize
            byte[] canXsltSchema = DTBSFormatter.canonicalizeC14N(xdcUsedXSLT);
            // compute digest
            String xsltDigestValue = DHC.getHashInBase64AsStr(canXsltSchema, digestAlg);

            // The XSD and XSLT reference URIs, not the schema bytes, go to the reference template
            // here.
            xmlDataContainerString = retrieveXmlDataContainerRefFragment(
                    xdcIdentifier, xdcVersion,
                    xdcXMLData,
                    xsdDigestValue, xsdReferenceURI,
                    xsltDigestValue,
                    xslMediaDestinationTypeDescription, xslXSLTLanguage, xslTargetEnvironment,
                    xslReferenceURI,
                    xdcNamespaceURI
                    );

        } else {
            // Here the XSD and XSLT bytes are passed through whole and end up embedded in the
            // container, and the reference URIs are not used.
            xmlDataContainerString = retrieveXmlDataContainerFragment(
                    xdcIdentifier, xdcVersion,
                    xdcXMLData,
                    xdcUsedXSD,
                    xslMediaDestinationTypeDescription, xslXSLTLanguage, xslTargetEnvironment,
                    xdcUsedXSLT,
                    xdcNamespaceURI
                    );
        }

        // A null string would give an empty array; otherwise the fragment is encoded as UTF-8,
        // matching the decoding used when the templates were read.
        return ((xmlDataContainerString == null) ? "".getBytes() : xmlDataContainerString.getBytes("UTF-8"));
    }




    /**
     * Replaces the digest algorithm and digest value placeholders in the fragment.
     *
     * @param fragment
     * @param digestAlgId
     * @param digestAlgValue
     * @param digestValueId
     * @param digestValue
     * @return
     */
    public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue) {
        // Passes null through, so a chain of fragment calls that starts with null keeps returning
        // null instead of throwing.
        if (fragment == null)
            return null;

        // Ids are wrapped in braces to form the placeholder, e.g. "digestAlgManObjURI" becomes
        // "{digestAlgManObjURI}". The algorithm and digest values are inserted without XML
        // escaping.
        fragment = replaceAll(fragment, "{" + digestAlgId + "}", digestAlgValue);
        fragment = replaceAll(fragment, "{" + digestValueId + "}", digestValue);

        return fragment;
    }

    /**
     * @param objectId
     * @param description
     * @param identifier
     * @param mimeType
     * @param guid
     * @return
     * @throws Exception
     */
    @Override
    public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType, String guid) throws Exception {
        // Fills the dof_obj.xml template, which carries object properties keyed by the same
        // objectId and guid as the ds:Reference fragment.
        String frg = readMsg("dof_obj.xml");
        // The id is URI-encoded first and then XML-escaped, the same as in retrieveRefObjFragment,
        // so both fragments carry identical id text. The guid is inserted unescaped.
        frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(DSignerUtils.encodeURI(objectId)));
        frg = replaceAll(frg, "{guid}", guid);

        String descString = "";
        // A null or empty description removes the whole xades:Description element, since its
        // placeholder is then replaced with an empty string.
        if (description != null && !description.isEmpty()) {
            descString = "<xades:Description>" + DSignerUtils.escapeXmlString(description) + "</xades:Description>";
        }
        frg = replaceAll(frg, "{description}", descString);

        String identifierString = "";
        // The identifier follows the same rule: when it is null or empty, no ObjectIdentifier
        // element is written at all.
        if (identifier != null && !identifier.isEmpty()) {
            identifierString = "<xades:ObjectIdentifier><xades:Identifier>" + DSignerUtils.escapeXmlString(identifier) + "</xades:Identifier></xades:ObjectIdentifier>";
        }
        frg = replaceAll(frg, "{identifier}", identifierString);

        frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlString(mimeType));

        return frg;
    }

    /**
     * All arguments must not be null.
     *
     * @param identifier
     * @param version
     * @param xmlData
     * @param usedXSDEmbedded
     * @param mediaDestinationTypeDescription
     * @return
     * @throws Exception
     */
    public String retrieveXmlDataContainerFragment(
            byte[] identifier,
            byte[] version,
            byte[] xmlData,
            byte[] usedXSDEmbedded,
            byte[] mediaDestinationTypeDescription,
            byte[] language,
            byte[] targetEnvironment,
            byte[] usedPresentationSchemaEmbedded,
            byte[] xdcNamespaceURI
            ) throws Exception {

        // Template for the variant that embeds the XSD and XSLT directly inside the container.
        String frg = readMsg("xml_data_container.xml");

        // new String throws NullPointerException on a null array, so the namespace must be
        // supplied even though identifier and version may be null.
        frg = replaceAll(frg, "{xdcNamespaceURI}", DSignerUtils.escapeXmlAttrString(new String(xdcNamespaceURI, "UTF-8")));

        {
            // Each attribute begins with a space so an empty builder leaves the tag untouched. For
            // identifier "abc" and version "1.0" the result is ` Identifier="abc" Version="1.0"`.
            // Blank or whitespace-only values are skipped, but kept values are not trimmed.
            StringBuilder xmlDataOptionalAttrs = new StringBuilder();
            String sIdentifier = (identifier != null) ? new String(identifier, "UTF-8") : "";
            String sVersion = (version != null) ? new String(version, "UTF-8") : "";
            if (!sIdentifier.trim().isEmpty()) {
                xmlDataOptionalAttrs.append(" Identifier=\"");
                xmlDataOptionalAttrs.append(DSignerUtils.escapeXmlAttrString(sIdentifier));
                xmlDataOptionalAttrs.append("\"");
            }
            if (!sVersion.trim().isEmpty()) {
                xmlDataOptionalAttrs.append(" Version=\"");
                xmlDataOptionalAttrs.append(DSignerUtils.escapeXmlAttrString(sVersion));
                xmlDataOptionalAttrs.append("\"");
            }
            frg = replaceAll(frg, "{xmlDataOptionalAttrs}", xmlDataOptionalAttrs.toString());
        }

        // XML data and the XSD are inserted raw, not escaped, so they become markup inside the
        // container rather than text.
        frg = replaceAll(frg, "{xmlData}", new String(xmlData, "UTF-8"));
        frg = replaceAll(frg, "{usedXSDEmbedded}", new String(usedXSDEmbedded, "UTF-8"));
        frg = replaceAll(frg, "{mediaDestinationTypeDescription}", DSignerUtils.escapeXmlAttrString(new String(mediaDestinationTypeDescription, "UTF-8")));

        {
            // Same optional attribute rule for the XSLT language and target environment: null or
            // blank values produce no attribute.
            StringBuilder xlstOptionalAttrs = new StringBuilder();
            String sLanguage = (language != null) ? new String(language, "UTF-8") : "";
            String sTargetEnvironment = (targetEnvironment != null) ? new String(targetEnvironment, "UTF-8") : "";
            if (!sLanguage.trim().isEmpty()) {
                xlstOptionalAttrs.append(" Language=\"");
                xlstOptionalAttrs.append(DSignerUtils.escapeXmlAttrString(sLanguage));
                xlstOptionalAttrs.append("\"");
            }
            if (!sTargetEnvironment.trim().isEmpty()) {
                xlstOptionalAttrs.append(" TargetEnvironment=\"");
                xlstOptionalAttrs.append(DSignerUtils.escapeXmlAttrString(sTargetEnvironment));
                xlstOptionalAttrs.append("\"");
            }
            frg = replaceAll(frg, "{xlstOptionalAttrs}", xlstOptionalAttrs.toString());
        }

        // The XSLT text is embedded unescaped, like the XSD above.
        frg = replaceAll(frg, "{usedPresentationSchemaEmbedded}", new String(usedPresentationSchemaEmbedded, "UTF-8"));
        return frg;
    }

    /**
     * All arguments must not be null.
     *
     * @param identifier
     * @param version
     * @param xmlData
     * @param xsdDigestValue
     * @param usedXSDReference
     * @param xsltDigestValue
     * @param mediaDestinationTypeDescription
     * @param language
     * @param targetEnvironment
     * @param usedPresentationSchemaReference
     * @return
     * @throws Exception
     */
    public String retrieveXmlDataContainerRefFragment(
            byte[] identifier,
            byte[] version,
            byte[] xmlData,
            String xsdDigestValue,
            byte[] usedXSDReference,
            String xsltDigestValue,
            byte[] mediaDestinationTypeDescription,
            byte[] language,
            byte[] targetEnvironment,
            byte[] usedPresentationSchemaReference,
            byte[] xdcNamespaceURI
            ) throws Exception {

        // Template for the variant that references the schemas by digest and URI instead of
        // embedding them.
        String frg = readMsg("xml_data_container_ref.xml");

        frg = replaceAll(frg, "{xdcNamespaceURI}", DSignerUtils.escapeXmlAttrString(new String(xdcNamespaceURI, "UTF-8")));

        {
            String encoding = "UTF-8";
            StringBuilder xmlDataOptionalAttrs = new StringBuilder();
            String sIdentifier = (identifier != null) ? new String(identifier, encoding) : "";
            String sVersion = (version != null) ? new String(version, encoding) : "";
            if (!sIdentifier.trim().isEmpty()) {
                xmlDataOptionalAttrs.append(" Identifier=\"");
                xmlDataOptionalAttrs.append(DSignerUtils.escapeXmlAttrString(sIdentifier));
                xmlDataOptionalAttrs.append("\"");
            }
            if (!sVersion.trim().isEmpty()) {
                xmlDataOptionalAttrs.append(" Version=\"");
                xmlDataOptionalAttrs.append(DSignerUtils.escapeXmlAttrString(sVersion));
                xmlDataOptionalAttrs.append("\"");
            }
            frg = replaceAll(frg, "{xmlDataOptionalAttrs}", xmlDataOptionalAttrs.toString());
        }

        frg = replaceAll(frg, "{xmlData}", new String(xmlData, "UTF-8"));
        // Both digest method attributes use the same OID, because the XSD and XSLT digests are
        // computed with the one digestAlg.
        frg = replaceAll(frg, "{xsdDigestMethod}", DSignerUtils.escapeXmlAttrString(digestAlgUrnOid));
        frg = replaceAll(frg, "{xsdDigestValue}", DSignerUtils.escapeXmlAttrString(xsdDigestValue));
        // The reference URI bytes are inserted unescaped, unlike the digest values and digest
        // methods around them.
        frg = replaceAll(frg, "{usedXSDReference}", new String(usedXSDReference, "UTF-8"));
        frg = replaceAll(frg, "{xsltDigestMethod}", DSignerUtils.escapeXmlAttrString(digestAlgUrnOid));
        frg = replaceAll(frg, "{xsltDigestValue}", DSignerUtils.escapeXmlAttrString(xsltDigestValue));
        frg = replaceAll(frg, "{mediaDestinationTypeDescription}", DSignerUtils.escapeXmlAttrString(new String(mediaDestinationTypeDescription, "UTF-8")));

        {
            String encoding = "UTF-8";
            StringBuilder xlstOptionalAttrs = new StringBuilder();
            String sLanguage = (language != null) ? new String(language, encoding) : "";
            String sTargetEnvironment = (targetEnvironment != null) ? new String(targetEnvironment, encoding) : "";
            if (!sLanguage.trim().isEmpty()) {
                xlstOptionalAttrs.append(" Language=\"");
                xlstOptionalAttrs.append(DSignerUtils.escapeXmlAttrString(sLanguage));
                xlstOptionalAttrs.append("\"");
            }
            if (!sTargetEnvironment.trim().isEmpty()) {
                xlstOptionalAttrs.append(" TargetEnvironment=\"");
                xlstOptionalAttrs.append(DSignerUtils.escapeXmlAttrString(sTargetEnvironment));
                xlstOptionalAttrs.append("\"");
            }
            frg = replaceAll(frg, "{xlstOptionalAttrs}", xlstOptionalAttrs.toString());
        }

        frg = replaceAll(frg, "{usedPresentationSchemaReference}", new String(usedPresentationSchemaReference, "UTF-8"));

        return frg;
    }

    /**
     * Read exact fragment.
     *
     * @param objectId
     * @param guid
     * @return
     * @throws Exception
     */
    public String retrieveRefObjFragment(String objectId, String guid) throws Exception {
        // Fills ds_ref_obj.xml; the digest placeholders are left in place for insertDigestValue to
        // fill later.
        String frg = readMsg("ds_ref_obj.xml");
        frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(DSignerUtils.encodeURI(objectId)));
        frg = replaceAll(frg, "{guid}", guid);
        return frg;
    }

    /**
     * Real replace all.
     *
     * @param string
     * @param pattern
     * @param value
     * @return
     */
    protected String replaceAll(String string, String pattern, String value) {
        // Literal replacement, unlike String.replaceAll, which would read the pattern as a regex
        // where braces are special characters.
        int i = 0;
        while (true) {
            // The search resumes from i, which after each splice points just past the inserted
            // value.
            i = string.indexOf(pattern, i);
            if (i < 0)
                break;

            // Splices value in place of the match; the scan then resumes past the value, so a
            // value that itself contains the pattern is not rescanned.
            // Example: pattern "{a}" (3 chars), value "x{a}" (4 chars) at index 0 gives "x{a}" and
            // resumes at 4, so the loop ends instead of growing forever.
            string = string.substring(0, i) + value + string.substring(i + pattern.length(), string.length());

            // shift iterator
            i += value.length();
        }
        return string;
    }

    /**
     * Inserts transformation into ds:Reference element. Fragment should match block
     * { ... } ex. {transformation}. Place holder then will be replaced by ds:Transform.
     *
     * @param fragment
     * @param transformationId
     * @param value
     */
    public String insertTransformation(String fragment, String transformationId, String value) {
        if (fragment != null) {
            String tranAlgStr = new StringBuilder().append("<ds:Transform Algorithm=\"").append(value).append("\" />").toString();
            String tranAlgStrTmp = new StringBuilder().append("{").append(transformationId).append("}").toString();

            // The placeholder is kept after the new element, e.g. "{t}" becomes "<ds:Transform
            // .../>{t}", so further calls append more transforms in order. Because replaceAll
            // resumes past the inserted value, the re-added token is not matched again in the same
            // call.
            fragment = replaceAll(fragment, tranAlgStrTmp, tranAlgStr + tranAlgStrTmp);
        }
        return fragment;
    }

    /**
     * Removes transformation token from fragment {transformationId}. It
     * finalizes transformation insert.
     *
     * @param fragment
     * @param transformationId
     */
    public String finishTransformationInsert(String fragment, String transformationId) {
        if (fragment != null) {
            // Every remaining occurrence of the token is replaced with an empty string; nothing is
            // inserted in its place.
            fragment = replaceAll(fragment, new StringBuilder().append("{").append(transformationId).append("}").toString(), "");
        }
        return fragment;
    }

    /**
     * Read message from file.
     *
     * @param patternFileS
     * @return
     * @throws Exception
     */
    protected String readMsg(String patternFileS) throws Exception {
        // Absolute classpath path, e.g. "/sk/zallarex/zep/dsigner/xades/templates/vBP/dof_obj.xml".
        InputStream is = FragmentComposer.class.getResourceAsStream(new StringBuilder().append("/").append(TEMPLATE_PATH).append("/").append(patternFileS).toString());
        // The whole resource is read to its end. A missing resource makes is null and the call
        // throws NullPointerException.
        byte[] data = is.readAllBytes();
        is.close();
        // Templates are decoded as UTF-8, the same charset createXmlDataContainer uses to encode
        // its result.
        String msg = new String(data, "UTF-8");

        return msg;
    }

}
