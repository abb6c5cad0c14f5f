package sk.zallarex.zep.dsigner.xades.sdoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.objects.PluginInfo;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.utils.Base64Formatter;
import sk.zallarex.zep.dsigner.xades.utils.DHC;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.DTBSFormatter;
import sk.zallarex.zep.dsigner.xades.utils.FileReader;
import sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo;

/**
 * Trieda pre skladanie fragmentov XML elementov pre podpisovy dokument.
 */
public class FragmentComposer implements IFragmentComposer {

    /** Cesta k sablonam fragmentov.
     * */
    public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/v10/";

    String digestAlgURI;
    String digestAlg;
    String signatureMethod;

    /**
     * Konstruktor.
     * 
     */
    public FragmentComposer() {
    }

    /**
     * Konstruktor.
     * 
     * @param digestAlgURI   algoritmus pre výpočet odtlačku
     * @param signatureMethod   podpisový algoritmus
     */
    public FragmentComposer(String digestAlgURI, String signatureMethod) {
        this.digestAlgURI = digestAlgURI;
        this.signatureMethod = signatureMethod;

        // digestAlg is looked up from the URI. An unsupported URI gives null here, and that null
        // is then passed to every hash call. With the no-argument constructor all three fields
        // stay null.
        this.digestAlg = DSignerConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
    }

    /**
     * Metóda zostaví fragment XML elementu "SignatureValue".
     *
     * @param signatureId   ID podpisu
     * @param sigVal   elektronický podpis dokumentu v base64
     * @param certAlias   alias certifikátu na podpísanie
     * @return fragment XML elementu "SignatureValue"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String getSignatureValueFragment(String signatureId,
            String sigVal, String certAlias) throws Exception {

        // certAlias is not used; the fragment depends only on the ID and the value.
        String sigValFrg = retrieveSignatureValueFragment(signatureId, sigVal);
        return sigValFrg;
    }

    /**
     * Metóda zostaví fragment XML elementu "SignedInfo".
     * 
     * @param signatureId   ID podpisu
     * @param signaturePropFrg   fragment XML elementu "SignatureProperties"
     * @param keyInfoFrg   fragment XML elementu "KeyInfo"
     * @param xadesSignedPropFrg   fragment XML elementu "SignedProperties"
     * @param objectFrgsPlugins   zoznam fragmentov referencií na XML elementy "Object" ...
     * @param referenceFrgsPlugins   zoznam fragmentov referencií na XML elementy "Reference"...
     * @param manifestFrgsPlugins   zoznam fragmentov referencií na XML elementy "Manifest" ...
     * @param dataRepository   repozitár pre vypočítané odtlačky pre zaradenie do XML dokumentu
     * @return fragment XML elementu "SignedInfo"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String getSignedInfoFragment(String signatureId,
            String signaturePropFrg, String keyInfoFrg,
            String xadesSignedPropFrg, ArrayList<List> objectFrgsPlugins, ArrayList<List> referenceFrgsPlugins,
            ArrayList<List> manifestFrgsPlugins, HashMap dataRepository)
            throws Exception {

        // SignedInfo always declares inclusive C14N, the same algorithm used below to canonicalize
        // each referenced fragment before hashing.
        String signedInfoFrg = retrieveSignedInfoFragment(
                "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", signatureMethod);

        //reference for SignatureProperties

        String refSignaturePropFrg = retrieveReferenceSignaturePropFragment(signatureId);

        // doplni transformacny algoritmus pre SignatureProperties
        refSignaturePropFrg = insertTransformation(refSignaturePropFrg,
                "transformationSignaturePropObjURI",
                "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

        refSignaturePropFrg = finishTransformationInsert(refSignaturePropFrg,
                "transformationSignaturePropObjURI");

        // vypocet digest values pre SignatureProperties
        byte[] canSignaturePropFrg = DTBSFormatter.canonicalizeC14N(signaturePropFrg.getBytes("UTF-8"));
        // The digest is taken over the C14N form of the UTF-8 bytes of the given fragment, so the
        // caller must later embed exactly this fragment text, or verification of this reference
        // fails.
        String digestValue = DHC.getHashInBase64AsStr(canSignaturePropFrg, digestAlg);
        // The digest is stored in dataRepository under its fragment type, overwriting any value
        // from an earlier call that used the same map.
        dataRepository.put(FragmentType.SIGNATURE_PROP_REFERENCE_OBJECT, digestValue);

        // doplni vypocet digestu pre SignatureProperties
        refSignaturePropFrg = insertDigestValue(refSignaturePropFrg,
                "digestAlgSignaturePropObjURI", digestAlgURI,
                "digestValueSignaturePropObjURI", digestValue);

        // reference for KeyInfo

        String refKeyInfoFrg = retrieveReferenceKeyInfoFragment(signatureId);

        // doplni transformacny algoritmus pre KeyInfo
        refKeyInfoFrg = insertTransformation(refKeyInfoFrg,
                "transformationKeyInfoObjURI",
                "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

        refKeyInfoFrg = finishTransformationInsert(refKeyInfoFrg,
                "transformationKeyInfoObjURI");

        // vypocet digest values pre KeyInfo
        byte[] canRefKeyInfoFrg = DTBSFormatter.canonicalizeC14N(keyInfoFrg.getBytes("UTF-8"));
        digestValue = DHC.getHashInBase64AsStr(canRefKeyInfoFrg, digestAlg);
        dataRepository.put(FragmentType.KEY_INFO_REFERENCE_OBJECT, digestValue);

        // doplni vypocet digestu pre KeyInfo
        refKeyInfoFrg = insertDigestValue(refKeyInfoFrg, "digestAlgKeyInfoObjURI",
                digestAlgURI, "digestValueKeyInfoObjURI", digestValue);

        // referencia kvalifikovanych SignedProperties

        String refSignedPropFrg = retrieveReferenceSignedPropFragment(
                signatureId);

        refSignedPropFrg = insertTransformation(refSignedPropFrg,
                "transformationSignedPropObjURI",
                "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

        refSignedPropFrg = finishTransformationInsert(refSignedPropFrg,
                "transformationSignedPropObjURI");

        // vypocet digest values pre kvalifikovane SignedProperties

        byte[] canXadesSignedPropFrg = DTBSFormatter.canonicalizeC14N(xadesSignedPropFrg
                .getBytes("UTF-8"));
        digestValue = DHC.getHashInBase64AsStr(canXadesSignedPropFrg,
                digestAlg);
        dataRepository.put(FragmentType.SIGNED_PROP_REFERENCE_OBJECT, digestValue);

        // doplni vypocet digestu pre kvalifikovane SignedProperties
        refSignedPropFrg = insertDigestValue(refSignedPropFrg,
                "digestAlgSignedObjURI", digestAlgURI,
                "digestValueSignedPropObjURI", digestValue);

        // poradie referencii ma vyznam
        signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment",
                refSignedPropFrg);

        for (int i = 0; i < referenceFrgsPlugins.size(); i++) {
            List<String> references = referenceFrgsPlugins.get(i);

            for (int j = 0; j < references.size(); j++) {
                String reference = references.get(j);
                signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", reference);
            }
        }

        signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment",
                refSignaturePropFrg);
        signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment",
                refKeyInfoFrg);
        signedInfoFrg = finishObjectInsert(signedInfoFrg, "referenceFragment");

        return signedInfoFrg;
    }

    /**
     * Metóda zostaví fragment XML elementu "SignedProperties".
     * 
     * @param signatureId   ID podpisu
     * @param certInfo   triedy reprezentuje základné atribúty certifikátu
     * @param signingTime   čas podpisu
     * @param sigPolicyId   ID politiky vzniku el. podpisu
     * @param digestAlgURIQualifProp   algoritmus pre výpočet odtlačku kvalifikovaných vlastností
     * @param digestValQualifProp   odtlačok hodnôt kvalifikovaných vlastností
     * @return fragment XML elementu "SignedProperties"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String getXadesSignedPropertiesFragment(String signatureId,
            CertificateInfo certInfo, String signingTime, String sigPolicyId,
            String digestAlgURIQualifProp, String digestValQualifProp, ArrayList<List> xadesDOFFrgsPlugins)
            throws Exception {

        byte[] certBytes = certInfo.getCertificate().getEncoded();
        String certIssuerName = certInfo.getVydavatelRFC();
        String certSerialNumber = certInfo.getSerioveCislo();

        String certDigestAlgURI = digestAlgURI;
        // The certificate digest covers its DER encoding, using the same algorithm and URI as the
        // references in SignedInfo.
        String certDigestValue = DHC.getHashInBase64AsStr(certBytes, digestAlg);

        String xadesSignedPropFrg = retrieveXadesSignedPropertiesFragment(
                signatureId, signingTime, certDigestAlgURI, certIssuerName,
                certSerialNumber, certDigestValue, sigPolicyId, digestAlgURIQualifProp,
                digestValQualifProp);


        // plugin data object format
        for (int i = 0; i < xadesDOFFrgsPlugins.size(); i++) {
            List<String> dofsPlugin = xadesDOFFrgsPlugins.get(i);

            for (int j = 0; j < dofsPlugin.size(); j++) {
                String dataObjectFormat = dofsPlugin.get(j);
                xadesSignedPropFrg = insertObject(xadesSignedPropFrg, "dataObjectFormat", dataObjectFormat);
            }
        }

        // This runs even when no plugin supplied a DataObjectFormat, so the placeholder is always
        // removed.
        xadesSignedPropFrg = finishObjectInsert(xadesSignedPropFrg, "dataObjectFormat");

        return xadesSignedPropFrg;
    }

    /**
     * Metóda zostaví fragment XML elementu "UnsignedProperties".
     *
     * @param signatureId   ID podpisu
     * @param tsToken   element žetónu časovej pečiatky v base64
     * @return fragment XML elementu "UnsignedProperties"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String getXadesUnsignedPropertiesFragment(String signatureId, String tsToken)
            throws Exception {

        String xadesUnsignedPropFrg = retrieveXadesUnsignedPropertiesFragment(signatureId, tsToken);
        return xadesUnsignedPropFrg;
    }

    /**
     * Metóda zostaví fragment XML elementu "QualifyingProperties".
     * 
     * @param signatureId   ID podpisu
     * @param xadesSignedPropFrg   fragment XML elementu "SignedProperties"
     * @return fragment XML elementu "QualifyingProperties"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String getXadesQualifyingPropertiesFragment(String signatureId,
            String xadesSignedPropFrg) throws Exception {

        String xadesQualifPropFrg = retrieveXadesQualifyingPropertiesFragment(
                signatureId, xadesSignedPropFrg);
        return xadesQualifPropFrg;
    }

    /**
     * Metóda zostaví fragment XML elementu "KeyInfo".
     * 
     * @param signatureId   ID podpisu
     * @param certInfo   triedy reprezentuje základné atribúty certifikátu
     * @return fragment XML elementu "KeyInfo"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String getKeyInfoFragment(String signatureId,
            CertificateInfo certInfo) throws Exception {

        byte[] certBytes = certInfo.getCertificate().getEncoded();
        String certificate = Base64Formatter.toBase64Enc(certBytes);
        String issuerName = certInfo.getVydavatelRFC();
        String serialNumber = certInfo.getSerioveCislo();
        String subjectName = certInfo.getVydanyPreRFC();

        String keyInfoFrg = retrieveKeyInfoFragment(signatureId, certificate,
                issuerName, serialNumber, subjectName);

        return keyInfoFrg;
    }

    /**
     * Metóda zostaví fargment XML elementu "SignatureProperties".
     * 
     * @param signatureId   ID podpisu
     * @return fragment XML elementu "SignatureProperties"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String getSignaturePropertiesFragment(String signatureId,
    		ArrayList<PluginInfo> productInfoAL, String signerName, String signerVersion) throws Exception {
    	
    	String signaturePropertiesFrg = retrieveSignaturePropertiesFragment(signatureId);
    	
    	// The signer's own product entry always comes first, followed by one entry for each plugin
    	// in list order.
    	signaturePropertiesFrg = insertProductInfo(signaturePropertiesFrg, signerName, signerVersion);

    	// plugin product info
        for (int i = 0; i < productInfoAL.size(); i++) {
            PluginInfo productInfo = productInfoAL.get(i);
            
            String productName = productInfo.getPluginName();
            String productVersion = productInfo.getPluginVersion();
            
            signaturePropertiesFrg = insertProductInfo(signaturePropertiesFrg, productName, productVersion);
        }
    	
    	// Removes the trailing placeholder; without this, "{productInfo}" would remain in the XML.
    	signaturePropertiesFrg = finishProductInfoInsert(signaturePropertiesFrg);
    	
    	return signaturePropertiesFrg;
    }

    /**
     * Metóda zostaví fargment XML elementu "DataEnvelope".
     * 
     * @param signatureFrg   fragment XML elementu "Signature"
     * @param objectFrgsPlugins   zoznam fragmentov referencií na XML elementy "Object" ...
     * @param URI   URI urči objekt na odkazovanom zdroji
     * @param id   ID obalky údajov
     * @param description   popis obalky údajov
     * @return fragment XML elementu "DataEnvelope"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveDataEnvelope(String signatureFrg,
            ArrayList<List> objectFrgsPlugins, String URI, String id, String description) throws Exception {

        String header = "<xzep:DataEnvelope xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0\">";
        String footer = "</xzep:DataEnvelope>";

        // The exact output length is summed first, so the builder never has to grow. Every plugin
        // object must be a String; any other element fails the cast with ClassCastException.
        int capacity = header.length() + footer.length();
        for (List pluginObjects : objectFrgsPlugins) {
            for (Object object: pluginObjects) {
                capacity += ((String) object).length();
            }
        }
        capacity += signatureFrg.length();
        StringBuilder sb = new StringBuilder(capacity);

        sb.append(header);
        // Plugin objects come before the Signature element, in plugin-list order, and all sit
        // inside the single DataEnvelope root.
        for (List pluginObjects : objectFrgsPlugins) {
            for (Object object: pluginObjects) {
                sb.append((String) object);
            }
        }
        sb.append(signatureFrg);
        sb.append(footer);

        return sb.toString();
    }

    /**
     * Metóda zostaví fargment XML elementu "Signature".
     * 
     * @param signatureId   ID podpisu
     * @param signedInfoFrg   fragment XML elementu "SignedInfo"
     * @param sigValFrg   fragment XML elementu "SignatureValue"
     * @param keyInfoFrg   fragment XML elementu "KeyInfo"
     * @param xadesQualifPropFrg   fragment XML elementu "QualifyingProperties"
     * @param signaturePropertiesFrg   fragment XML elementu "SignatureProperties"
     * @param manifestFrgsPlugins   zoznam fragmentov referencií na XML elementy "Manifest" ...
     * @return fargment XML elementu "Signature"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveSignatureFrg(String signatureId,
            String signedInfoFrg, String sigValFrg, String keyInfoFrg,
            String xadesQualifPropFrg, String signaturePropertiesFrg, ArrayList<List> manifestFrgsPlugins)
            throws Exception {
    
        // Every template is read from the classpath-style TEMPLATE_PATH, and each placeholder is
        // replaced wherever it occurs.
        String frg = FileReader
                .readMsg(TEMPLATE_PATH+"ds_signature.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{signedInfo}", signedInfoFrg);
        frg = replaceAll(frg, "{signatureValue}", sigValFrg);
        frg = replaceAll(frg, "{keyInfo}", keyInfoFrg);
        frg = replaceAll(frg, "{qualifyingProperties}", xadesQualifPropFrg);
        // The SignatureProperties fragment is wrapped in its own ds:Object before it is
        // substituted into the Signature template.
        final String objSignaturePropertiesFrg = new StringBuilder("<ds:Object>")
            .append(signaturePropertiesFrg)
            .append("</ds:Object>")
            .toString();
        frg = replaceAll(frg, "{signatureProperties}", objSignaturePropertiesFrg);

        // object manifests
        for (int i = 0; i < manifestFrgsPlugins.size(); i++) {
            List<String> pluginManifests = manifestFrgsPlugins.get(i);

            for (int j = 0; j < pluginManifests.size(); j++) {
                String manifest = pluginManifests.get(j);
                frg = insertObject(frg, "objectManifests", manifest);
            }
        }

        // Manifests are appended after the other substitutions. The placeholder is removed even
        // when the manifest list is empty.
        frg = finishObjectInsert(frg, "objectManifests");

        return frg;
    }

    /**
     * Metóda zostaví fargment XML elementu "SignatureValue".
     * 
     * @param signatureId   ID podpisu
     * @param signatureValue   element elektronického podpisu dokumentu v base64
     * @return fargment XML elementu "SignatureValue" 
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveSignatureValueFragment(String signatureId,
            String signatureValue) throws Exception {

        String frg = FileReader
                .readMsg(TEMPLATE_PATH+"ds_sig_value.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{signatureValue}", signatureValue);

        return frg;
    }

    @Override
    public String insertObject(String fragment, String patternId, String content) {

        if (fragment == null) {
            return null;
        }

        String fragmentPart =  new StringBuilder("{")
                .append(patternId)
                .append("}")
                .toString();

        String fragmentPartTmp =  new StringBuilder("{#")
                .append(patternId)
                .append("}")
                .toString();

        // Insertion keeps the placeholder alive for the next call: "{id}" first becomes
        // "{id}{#id}", then "{id}" is replaced by content, then "{#id}" turns back into "{id}".
        // After inserting A and then B, "{id}" reads "AB{id}", so items appear in call order.
        fragment = replaceAll(fragment, fragmentPart, new StringBuilder(fragmentPart)
            .append(fragmentPartTmp)
            .toString());

        // This replaces every "{id}" in the fragment, so if the template holds the placeholder
        // more than once, each site receives the content. Content that contains "{#id}" itself
        // would be turned into "{id}" by the next step.
        fragment = replaceAll(fragment,
                new StringBuilder("{")
                    .append(patternId)
                    .append("}")
                    .toString(),
                    content);

        fragment = replaceAll(fragment,
                new StringBuilder("{#")
                    .append(patternId)
                    .append("}")
                    .toString(),
                new StringBuilder("{")
                    .append(patternId)
                    .append("}")
                    .toString());

        return fragment;
    }

    @Override
    public String finishObjectInsert(String fragment, String patternId) {

        if (fragment == null) {
            return null;
        }

        // Drops the remaining placeholder; until this runs the fragment still holds "{id}" and is
        // not finished XML. With no prior insertObject calls the placeholder simply vanishes,
        // leaving an empty slot.
        fragment = replaceAll(fragment,
                new StringBuilder("{")
                    .append(patternId)
                    .append("}")
                    .toString(),
                "");

        return fragment;
    }

    /**
     * Metóda zostaví fragment XML elementu "QualifyingProperties" pre XAdES.
     *
     * @param signatureId   ID podpisu
     * @param signedPropertiesFrg   fragment XML elementu "SignedProperties"
     * @return fragment XML elementu "QualifyingProperties"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveXadesQualifyingPropertiesFragment(String signatureId,
            String signedPropertiesFrg) throws Exception {

        String frg = FileReader
                .readMsg(TEMPLATE_PATH+"xades_qualif_prop.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{xadesSignedProperties}", signedPropertiesFrg);

        return frg;
    }

    /**
     * Metóda zostaví fragment XML elementu "SignedProperties" pre XAdES.
     *
     * @param signatureId   ID podpisu
     * @param signingTime   čas podpisu
     * @param certDigestAlgURI   algoritmus pre výpočet odtlačku certifikátu
     * @param certIssuerName   vydavateľ certifikátu
     * @param certSerialNumber   sériové číslo certifikátu
     * @param certDigestValue   odtlačok hodnoty certifikátu
     * @param sigPolicyId   ID politiky vzniku elektronického podpisu
     * @param digestAlgURIQualifProp   algoritmus pre výpočet odtlačku kvalifikovaných vlastností
     * @param digestValQualifProp   odtlačok hodnôt kvalifikovaných vlastností
     * @return fragment XML elementu "SignedProperties"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveXadesSignedPropertiesFragment(String signatureId, String signingTime,
            String certDigestAlgURI, String certIssuerName, String certSerialNumber,
            String certDigestValue, String sigPolicyId, String digestAlgURIQualifProp,
            String digestValQualifProp) throws Exception {

        String frg = FileReader.readMsg(
                TEMPLATE_PATH+"xades_signed_prop.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{signingTime}", signingTime);
        // Values placed into attributes or text are escaped here. The digest value, serial number,
        // signing time and qualifying-property values are inserted as given.
        frg = replaceAll(frg, "{certDigestAlgURI}",
                DSignerUtils.escapeXmlAttrString(certDigestAlgURI));
        frg = replaceAll(frg, "{certDigestValue}", certDigestValue);
        frg = replaceAll(frg, "{certIssuerName}",
                DSignerUtils.escapeXmlString(certIssuerName));
        frg = replaceAll(frg, "{certSerialNumber}", certSerialNumber);
        frg = replaceAll(frg, "{sigPolicyIdentifier}",
                DSignerUtils.escapeXmlString(sigPolicyId));

        // kvalifikovane vlastnosti
        frg = replaceAll(frg, "{digestAlgQualifPropObjURI}", digestAlgURIQualifProp);
        frg = replaceAll(frg, "{digestValueQualifPropObj}", digestValQualifProp);

        return frg;
    }

    /**
     * Metóda zostaví fragment XML elementu "UnsignedProperties" pre XAdES.
     *
     * @param signatureId ID podpisu
     * @param tsToken element žetónu časovej pečiatky v base64
     * @return fragment XML elementu "UnsignedProperties"
     * @throws Exception vznikla chyba
     */
    public String retrieveXadesUnsignedPropertiesFragment(final String signatureId,
                                                          final String tsToken)
            throws Exception {

        String frg = FileReader.readMsg(
                TEMPLATE_PATH+"xades_unsigned_prop.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{tsToken}", tsToken);

        return frg;
    }

    /**
     * Metóda zostaví fragment XML elementu "KeyInfo".
     * 
     * @param signatureId   ID podpisu
     * @param certificate   certifikát ako kód v base64
     * @param issuerName   vydavateľ certifikátu
     * @param serialNumber   sériové číslo certifikátu
     * @param subjectName   vydaný pre daný certifikát
     * @return fragment XML elementu "KeyInfo"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveKeyInfoFragment(String signatureId,
            String certificate, String issuerName, String serialNumber,
            String subjectName) throws Exception {

        String frg = FileReader
                .readMsg(TEMPLATE_PATH+"ds_keyinfo.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        // The certificate is the Base64 of its DER encoding; the issuer and subject names are
        // escaped as text.
        frg = replaceAll(frg, "{certificate}", certificate);
        frg = replaceAll(frg, "{issuerName}",
                DSignerUtils.escapeXmlString(issuerName));
        frg = replaceAll(frg, "{serialNumber}", serialNumber);
        frg = replaceAll(frg, "{subjectName}",
                DSignerUtils.escapeXmlString(subjectName));

        return frg;
    }

    @Override
    public String insertProductInfo(String fragment, String productName,
            String productVersion) {
        
        if (fragment == null) {
            return null;
        }

        String fragmentPart = "{productInfo}";
        String fragmentPartTmp = "{#productInfo}";

        // na kraj doplni template pre dalsie
        fragment = replaceAll(fragment, fragmentPart, new StringBuilder(
                fragmentPart).append(fragmentPartTmp).toString());

        String content = new StringBuilder(
            "<xzep:ProductInfo><xzep:ProductName>")
            .append(DSignerUtils.escapeXmlString(productName))
            .append("</xzep:ProductName>")
            .append("<xzep:ProductVersion>")
            .append(DSignerUtils.escapeXmlString(productVersion))
            .append("</xzep:ProductVersion>")
            .append("</xzep:ProductInfo>")
            .toString();

        fragment = replaceAll(fragment,
                new StringBuilder("{productInfo}").toString(), content);

        fragment = replaceAll(fragment,
                new StringBuilder("{#productInfo}").toString(),
                new StringBuilder("{productInfo}").toString());

        return fragment;
    }

    @Override
    public String finishProductInfoInsert(String fragment) {
        
        if (fragment == null) {
            return null;
        }
        
        fragment = replaceAll(fragment, "{productInfo}", "");
        
        return fragment;
    }

    @Override
    public String insertTransformation(String fragment, String transformationId,
            String value) {
        
        if (fragment == null) {
            return null;
        }
        
        String tranAlgStr = new StringBuilder("<ds:Transform Algorithm=\"")
            .append(DSignerUtils.escapeXmlAttrString(value))
            .append("\" />")
            .toString();
      
        String tranAlgStrTmp = new StringBuilder("{")
            .append(transformationId)
            .append("}")
            .toString();
        
        // The transform element is written before the placeholder, which stays at the end, so
        // several calls list transforms in call order. finishTransformationInsert must run before
        // the reference is digested or embedded.
        fragment = replaceAll(fragment, tranAlgStrTmp, new StringBuilder(tranAlgStr)
            .append(tranAlgStrTmp)
            .toString()); // na kraj doplni pre dalsie
      
        return fragment;
    }

    @Override
    public String finishTransformationInsert(String fragment,
            String transformationId) {
        
        if (fragment == null) {
            return null;
        }
        
        fragment = replaceAll(fragment, new StringBuilder("{")
            .append(transformationId)
            .append("}")
            .toString(), "");
      
        return fragment;
    }

    @Override
    public String insertDigestValue(String fragment, String digestAlgId,
            String digestAlgValue, String digestValueId, String digestValue) {
        
        if (fragment == null) {
            return null;
        }
        
        // Fills both placeholders directly without keeping them, so a second call on the same
        // fragment finds nothing to replace. The algorithm URI is not escaped here, unlike the
        // values in insertTransformation.
        fragment = replaceAll(fragment, new StringBuilder("{")
            .append(digestAlgId)
            .append("}")
            .toString(), digestAlgValue);
      
        fragment = replaceAll(fragment, new StringBuilder("{")
            .append(digestValueId)
            .append("}")
            .toString(), digestValue);
      
        return fragment;
    }

    /**
     * Metóda zostaví fragment XML elementu "Referemce" pre XML element "KeyInfo".
     * 
     * @param objectId   ID objektu
     * @return fragment XML elementu "Referemce"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveReferenceKeyInfoFragment(String objectId)
            throws Exception {

        String frg = FileReader.readMsg(
                TEMPLATE_PATH+"ds_ref_key_info.xml");

        frg = replaceAll(frg, "{objectId}", objectId);

        return frg;
    }

    /**
     * Metóda zostaví fragment XML elementu "Referemce" pre XML element "SignedProperties".
     * 
     * @param signatureId   ID podpisu
     * @return fragment XML elementu "Reference"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveReferenceSignedPropFragment(String signatureId)
            throws Exception {

        String frg = FileReader.readMsg(
                TEMPLATE_PATH+"ds_ref_signed_prop.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);

        return frg;
    }

    /**
     * Metóda zostaví fragment XML elementu "Referemce" pre XML element "SignatureProperties".
     * 
     * @param objectId   ID objektu
     * @return fragment XML elementu "Referemce"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveReferenceSignaturePropFragment(String objectId)
            throws Exception {

        String frg = FileReader.readMsg(
                TEMPLATE_PATH+"ds_ref_signature_prop.xml");

        frg = replaceAll(frg, "{objectId}", objectId);

        return frg;
    }

    /**
     * Metóda zostaví fragment XML elementu "SignedInfo".
     * 
     * @param canMethodAlg   algoritmus pre kanonizáciu
     * @param sigMethAlg   podpisový algoritmus
     * @return fragment XML elementu "SignedInfo"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveSignedInfoFragment(String canMethodAlg,
            String sigMethAlg) throws Exception {

        String frg = FileReader.readMsg(
                TEMPLATE_PATH+"ds_signedinfo.xml");

        frg = replaceAll(frg, "{canonicalizationAlgorithm}",
                DSignerUtils.escapeXmlAttrString(canMethodAlg));

        frg = replaceAll(frg, "{signatureAlgorithm}",
                DSignerUtils.escapeXmlAttrString(sigMethAlg));

        return frg;
    }

    /**
     * Metóda zostaví fargment XML elementu "SignatureProperties".
     * 
     * @param signatureId   ID podpisu
     * @return fargment XML elementu "SignatureProperties"
     * @throws Exception   vznikla chyba
     */
    @Override
    public String retrieveSignaturePropertiesFragment(String signatureId)
            throws Exception {

        String frg = FileReader.readMsg(
                TEMPLATE_PATH+"ds_sigprop.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);

        return frg;
    }

    /**
     * Metóda všetky výskyty podreťazca v reťazci nahradí inou hodnotou.
     * 
     * @param string   hľadaný reťazec
     * @param pattern   reťazec, ktorý sa má nahradiť
     * @param value   nahradzujújci reťazec
     * @return nová podoba reťazca
     */
    protected String replaceAll(String string, String pattern,
            String value) {

        int start = 0;

        // Each pass resumes searching just past the inserted value, so a value that itself
        // contains the pattern is not rescanned; this keeps the loop finite even when value equals
        // pattern or contains it. An empty pattern would match at every index and, with an empty
        // value, never advance, so callers must pass a non-empty pattern.
        while ((start = string.indexOf(pattern, start)) >= 0) {

            string = new StringBuilder(string.substring(0, start)).append(
                    value).append(
                    string.substring(start + pattern.length(), string.length()))
                    .toString();

            // preskoci prave vlozenu hodnotu, pretoze moze obsahovat
            // nahradzovany pattern, ktory nechceme znova nahradzovat,
            // inak by sa algoritmus mohol zacyklit
            start = start + value.length();
        }

        return string;
    }
}
