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
 * Pomocná trieda, ktorá skladá fragmenty z jednotlivých šablón a dat (i. e. URTD).
 *
 */
public class FragmentComposerV20 implements IFragmentComposer {

	public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/v20/";
    String digestAlgURI;
    String digestAlg;
    String signatureAlgorithmURI;

	/**
	 * Bezparametrický konštruktor.
	 *
	 */
	public FragmentComposerV20(){
	}

	/**
	 * Inštancia FragmentComposerV20, ktorá sa nastaví na zloženie fragmentov s daným hashovacím algoritmom a algoritmom pre podpisovanie. 
	 * 
	 * @param digestAlgURI - Hashovací algoritmus, ktorý sa použije pri výpočte odtlačkov.
	 * @param signatureAlgorithmURI - Podpisový algoritmus.
	 */
	public FragmentComposerV20(String digestAlgURI, String signatureAlgorithmURI){
		this.digestAlgURI = digestAlgURI;
		this.signatureAlgorithmURI = signatureAlgorithmURI;
		// digestAlg is looked up from the URI. An unsupported URI leaves it null, and the failure
		// only shows up later when DHC hashes with it. Both fields stay null under the no-argument
		// constructor.
		this.digestAlg = DSignerConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
	}

	/**
	 * Vráti fragment SignatureValue
	 *
	 * @param signatureId Id elementu Signature
	 * @param sigVal base64 hodnota podpisu
	 * @param certAlias Alias certifikátu
	 * @return Fragment SignatureValue
	 * @throws Exception
	 */
	@Override
	public String getSignatureValueFragment(String signatureId, String sigVal, String certAlias) throws Exception {
		// certAlias is accepted to satisfy the interface and is not used.
		String sigValFrg = retrieveSignatureValueFragment(signatureId, sigVal);
		return sigValFrg;
	}

	/**
	 * Vráti fragment SignedInfo, ktorý obsahuje referencie na kanonikalizované fragmenty.
	 *
	 * @param signatureId Id elementu Signature
	 * @param signaturePropFrg SignatureProperties fragment
	 * @param keyInfoFrg Fragment KeyInfo
	 * @param xadesSignedPropFrg XAdES SignedProperties fragment
	 * @param objectFrgsPlugins Zoznam poľ reťazcov, ktorý obsahuje fragmenty object. Pole fragmentov je spracované jedným pluginom. Zoznam objectFrgsPlugins je výstup z ISignaturePlugin#processDocument.
	 * @param referenceFrgsPlugins Zoznam poľ reťazcov, ktorý obsahuje fragmenty reference. Pole fragmentov je spracované jedným pluginom. Zoznam referenceFrgsPlugins je výstup z ISignaturePlugin#processDocument
	 * @param manifestFrgsPlugins Zoznam poľ reťazcov, ktorý obsahuje fragmenty reference. Pole fragmentov je spracované jedným pluginom. Zoznam manifestFrgsPlugins je výstup z ISignaturePlugin#processDocument
	 * @param dataRepository Úložisko dôležitých dát. Je vhodné uložiť ako text digest hodnotu referencie podpisových vlastností.
	 * @return SignedInfo fragment
	 * @throws Exception
	 */
	@Override
	public String getSignedInfoFragment(String signatureId, String signaturePropFrg, String keyInfoFrg, String xadesSignedPropFrg, ArrayList<List> objectFrgsPlugins, ArrayList<List> referenceFrgsPlugins, ArrayList<List> manifestFrgsPlugins, HashMap dataRepository) throws Exception {
		// SignedInfo itself is declared with inclusive C14N (2001), the same algorithm the three
		// reference transforms name below.
		String signedInfoFrg = retrieveSignedInfoFragment("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", signatureAlgorithmURI);

		//insert signature properties reference
		String refSignaturePropFrg = retrieveReferenceSignaturePropFragment(signatureId);
		refSignaturePropFrg = insertTransformation(refSignaturePropFrg, "transformationSignaturePropObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"); //insert canonicalization method
		refSignaturePropFrg = finishTransformationInsert(refSignaturePropFrg, "transformationSignaturePropObjURI");
		// The digest must be computed over the C14N form of the fragment. That is the same
		// transform declared in the Reference, so a verifier that canonicalizes the referenced
		// element gets the same bytes. Hashing the raw text instead would give a digest that does
		// not verify.
		byte[] canSignaturePropFrg = DTBSFormatter.canonicalizeC14N(signaturePropFrg.getBytes("UTF-8"));

		//insert digest value for xades signature properties;
		String digestValue =  DHC.getHashInBase64AsStr(canSignaturePropFrg, digestAlg);
		// Each digest is also stored in dataRepository under its FragmentType key, so callers can
		// read the computed values afterwards. Later puts for the same key overwrite earlier ones.
		dataRepository.put(FragmentType.SIGNATURE_PROP_REFERENCE_OBJECT, digestValue);
		refSignaturePropFrg = insertDigestValue(refSignaturePropFrg, "digestAlgSignaturePropObjURI", digestAlgURI, "digestValueSignaturePropObjURI", digestValue);

		//insert key info reference
		String refKeyInfoFrg = retrieveReferenceKeyInfoFragment(signatureId);
		refKeyInfoFrg = insertTransformation(refKeyInfoFrg, "transformationKeyInfoObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"); //insert canonicalization method
		refKeyInfoFrg = finishTransformationInsert(refKeyInfoFrg, "transformationKeyInfoObjURI");
		byte[] canRefKeyInfoFrg = DTBSFormatter.canonicalizeC14N(keyInfoFrg.getBytes("UTF-8"));

		//insert digest value for key info;
		digestValue =  DHC.getHashInBase64AsStr(canRefKeyInfoFrg, digestAlg);
		dataRepository.put(FragmentType.KEY_INFO_REFERENCE_OBJECT, digestValue);
		refKeyInfoFrg = insertDigestValue(refKeyInfoFrg, "digestAlgKeyInfoObjURI", digestAlgURI, "digestValueKeyInfoObjURI", digestValue);

		//insert xades signed properties reference
		String refSignedPropFrg = retrieveReferenceSignedPropFragment(signatureId);
		refSignedPropFrg = insertTransformation(refSignedPropFrg, "transformationSignedPropObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"); //insert canonicalization method
		refSignedPropFrg = finishTransformationInsert(refSignedPropFrg, "transformationSignedPropObjURI");
		byte[] canXadesSignedPropFrg = DTBSFormatter.canonicalizeC14N(xadesSignedPropFrg.getBytes("UTF-8"));

		//insert digest value for xades signed properties;
		digestValue =  DHC.getHashInBase64AsStr(canXadesSignedPropFrg, digestAlg);
		dataRepository.put(FragmentType.SIGNED_PROP_REFERENCE_OBJECT, digestValue);
		refSignedPropFrg = insertDigestValue(refSignedPropFrg, "digestAlgSignedObjURI", digestAlgURI, "digestValueSignedPropObjURI", digestValue);

		//insert references (order is important)
		//xades signed properties
		signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", refSignedPropFrg);

		//references plugins
		for (int i=0; i<referenceFrgsPlugins.size(); i++){
			List<String> references = referenceFrgsPlugins.get(i);
			for (int j=0; j<references.size(); j++){
				String reference = references.get(j);
				signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", reference);
			}
		}

		//signature properties
		signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", refSignaturePropFrg);

		//ds:keyinfo
		signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", refKeyInfoFrg);

		//end of the reference list
		signedInfoFrg = finishObjectInsert(signedInfoFrg, "referenceFragment");

		return signedInfoFrg;
	}

    /**
     * Vráti fragment XAdES SignedProperties.
     *
     * @param signatureId Id elementu Signature
     * @param certInfo Info o certifikáte
     * @param signingTime Čas podpisania vo formáte UTC
     * @param sigPolicyId Identifikátor policy
     * @param digestAlgURIQualifProp Algoritmus pre hash
     * @param digestValQualifProp Hash pre QualifyingProperties
     * @param xadesDOFFrgsPlugins Zoznam poľ reťazcov, ktoré obsahujú fragment data object format. Pole fragmentov je spracované jedným pluginom. Zoznam referenceFrgsPlugins je výstup z ISignaturePlugin#processDocument
     * @return XAdES SignedProperties fragment
     * @throws Exception
     */
    @Override
    public String getXadesSignedPropertiesFragment(String signatureId, CertificateInfo certInfo, String signingTime, String sigPolicyId, String digestAlgURIQualifProp, String digestValQualifProp, ArrayList<List> xadesDOFFrgsPlugins) throws Exception {
        // The certificate digest in SignedProperties is computed over the DER encoding of the
        // certificate, using the same digest algorithm as the references.
        byte[] certBytes = certInfo.getCertificate().getEncoded();

        String certIssuerName = certInfo.getVydavatelRFC();
        String certSerialNumber = certInfo.getSerioveCislo();

        String certDigestAlgURI = digestAlgURI;
        String certDigestValue = DHC.getHashInBase64AsStr(certBytes, digestAlg);

        String xadesSignedPropFrg = retrieveXadesSignedPropertiesFragment(signatureId, signingTime, certDigestAlgURI, certIssuerName, certSerialNumber, certDigestValue, sigPolicyId, digestAlgURIQualifProp, digestValQualifProp);

        //insert plugins' data object formats (order is important)
        for (int i=0; i<xadesDOFFrgsPlugins.size(); i++){
            List<String> dofsPlugin = xadesDOFFrgsPlugins.get(i);
            for (int j=0; j<dofsPlugin.size(); j++){
                String dataObjectFormat = dofsPlugin.get(j);
                xadesSignedPropFrg = insertObject(xadesSignedPropFrg, "dataObjectFormat", dataObjectFormat);
            }
        }
        // With no plugin DataObjectFormat entries the placeholder is simply removed, leaving no
        // DataObjectFormat in the output.
        xadesSignedPropFrg = finishObjectInsert(xadesSignedPropFrg, "dataObjectFormat");

        return xadesSignedPropFrg;
    }

    /**
     * Vráti fragment XAdES UnsingedProperties.
     *
     * @param signatureId Id elementu Signature
     * @param tsToken Token pre UnsignedProperties
     * @return XAdES UnsignedProperties fragment
     * @throws Exception
     */
    @Override
    public String getXadesUnsignedPropertiesFragment(String signatureId, String tsToken) throws Exception {
        String xadesUnsignedPropFrg = retrieveXadesUnsignedPropertiesFragment(signatureId, tsToken);
        return xadesUnsignedPropFrg;
    }

    /**
     * Vráti fragment XAdES QualifyingProperties.
     *
     * @param signatureId Id elementu Signature
     * @param xadesSignedPropFrg XAdES SignedProperties fragment
     * @return XAdES QualifyingProperties fragment
     * @throws Exception
     */
    @Override
    public String getXadesQualifyingPropertiesFragment(String signatureId, String xadesSignedPropFrg) throws Exception {
        String xadesQualifPropFrg = retrieveXadesQualifyingPropertiesFragment(signatureId, xadesSignedPropFrg);
        return xadesQualifPropFrg;
    }

    /**
     * Vráti fragment KeyInfo obsahujúci certifikát podpisovateľa.
     *
     * @param signatureId Id elementu Signature
     * @param certInfo Info o certifikáte podpisujúceho.
     * @return KeyInfo fragment
     * @throws Exception
     */
    @Override
    public String getKeyInfoFragment(String signatureId, CertificateInfo certInfo) throws Exception {
        byte[] certBytes = certInfo.getCertificate().getEncoded();
        // KeyInfo carries the full certificate as base64 of its DER encoding, together with the
        // issuer, serial and subject.
        String certificate = Base64Formatter.toBase64Enc(certBytes);
        String issuerName = certInfo.getVydavatelRFC();
        String serialNumber = certInfo.getSerioveCislo();
        String subjectName = certInfo.getVydanyPreRFC();

        String keyInfoFrg = retrieveKeyInfoFragment(signatureId, certificate, issuerName, serialNumber, subjectName);

        return keyInfoFrg;
    }

    /**
     * Vráti fragment verzii zásuvného modulu a verzii cryptolibu.
     *
     * @param signatureId Id elementu Signature
     * @param productInfoAL Informácia o produkte - zásuvnom module
     * @param signerName Meno podpisovateľa
     * @param signerVersion Verzia podpisovateľa
     * @return SignatureProperties fragment
     * @throws Exception
     */
    @Override
    public String getSignaturePropertiesFragment(String signatureId, ArrayList<PluginInfo> productInfoAL, String signerName, String signerVersion) throws Exception {
        String signaturePropertiesFrg = retrieveSignaturePropertiesFragment(signatureId);

        //product info cryptolib
        signaturePropertiesFrg = insertProductInfo(signaturePropertiesFrg, signerName, signerVersion);

        //product info plugin
        for (int i=0; i<productInfoAL.size(); i++){
            PluginInfo productInfo = productInfoAL.get(i);
            String productName = productInfo.getPluginName();
            String productVersion = productInfo.getPluginVersion();
            signaturePropertiesFrg = insertProductInfo(signaturePropertiesFrg, productName, productVersion);
        }
        signaturePropertiesFrg = finishProductInfoInsert(signaturePropertiesFrg);
        return signaturePropertiesFrg;
    }

    /**
     * Vrati fragment DataEnvelope
     *
     * @param signatureFrg ds:Signature fragment
     * @param objectFrgsPlugins zoznam zložený z polí obsahujúcich fragmenty ds:Object získané z plugin entít (zoznam je výsledkom volania ISignaturePlugin.processDocument)
     * @param URI atribút dataEnvelope
     * @param id atribút dataEnvelope
     * @param description atribút dataEnvelope
     * @return DataEnvelope fragment
     * @throws Exception
     */
    @Override
    public String retrieveDataEnvelope(String signatureFrg, ArrayList<List> objectFrgsPlugins, String URI, String id, String description) throws Exception{
        String header = "<xzep:DataEnvelope xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0\" {URI} {Id} {Description}>";
        String footer = "</xzep:DataEnvelope>";

        // An absent (null) attribute is replaced by an empty string, which leaves extra spaces in
        // the start tag. That is harmless in XML. A present value is escaped as an attribute
        // value.
        header = replaceAll(header, "{URI}", URI==null ? "" : ("URI=\""+DSignerUtils.escapeXmlAttrString(URI)+"\""));
        header = replaceAll(header, "{Id}", id==null ? "" : ("Id=\""+DSignerUtils.escapeXmlAttrString(id)+"\""));
        header = replaceAll(header, "{Description}", description==null ? "" : ("Description=\""+DSignerUtils.escapeXmlAttrString(description)+"\""));

        // Presizes the builder to the exact total length. For example, a 120-character header, a
        // 20-character footer, two objects of 500 characters each and a 3000-character signature
        // give 4140, so appending never reallocates. Elements are cast to String, so a non-String
        // element throws here before any output is built.
        int capacity = header.length()+footer.length();

        //capacity for plugin objects
        for(List pluginObjects: objectFrgsPlugins) {
            for(Object object: pluginObjects) {
                capacity += ((String)object).length();
            }
        }

        //capacity for signature
        capacity += signatureFrg.length();

        StringBuilder sb = new StringBuilder(capacity);

        sb.append(header);

        //append plugin objects
        for(List pluginObjects: objectFrgsPlugins) {
            for(Object object: pluginObjects) {
                sb.append((String)object);
            }
        }

        //append signature
        sb.append(signatureFrg);

        sb.append(footer);

        return sb.toString();
    }

    /**
     * Vráti fragment ds:Signature.
     *
     * @param signatureId Id elementu Signature
     * @param signedInfoFrg SignedInfo fragment
     * @param sigValFrg SignatureValue fragment
     * @param keyInfoFrg KeyInfo fragment
     * @param xadesQualifPropFrg XAdES QualifyingProperties fragment
     * @param signaturePropertiesFrg Informácie o podpisovateľovi - cryptolib, zásuvný modul
     * @param manifestFrgsPlugins Zoznam poľ reťazcov, ktorý obsahuje fragmenty manifestu. Pole fragmentov je spracované jedným pluginom. Zoznam manifestFrgsPlugins je výstup z ISignaturePlugin#processDocument
     * @return ds:Signature fragment
     * @throws Exception
     */
    @Override
    public String retrieveSignatureFrg(String signatureId, String signedInfoFrg, String sigValFrg, String keyInfoFrg, String xadesQualifPropFrg, String signaturePropertiesFrg, ArrayList<List> manifestFrgsPlugins) throws Exception {
        // objectFrgsPlugins-style manifestFrgsPlugins is not placed into the template here. Only
        // the listed placeholders are filled.
        String frg = FileReader.readMsg(TEMPLATE_PATH + "ds_signature.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{signedInfo}", signedInfoFrg);
        frg = replaceAll(frg, "{signatureValue}", sigValFrg);
        frg = replaceAll(frg, "{keyInfo}", keyInfoFrg);

        frg = replaceAll(frg, "{qualifyingProperties}", xadesQualifPropFrg);

        // SignatureProperties is wrapped in its own ds:Object here rather than in the template.
        String objSignaturePropertiesFrg = "<ds:Object>" + signaturePropertiesFrg + "</ds:Object>";
        frg = replaceAll(frg, "{signatureProperties}", objSignaturePropertiesFrg);

        return frg;
    }

    /**
     * Vráti fragment ds:SignatureValue.
     *
     * @param signatureId Id elementu Signature
     * @param signatureValue Base64 hodnota podpisu.
     *
     * @return ds:SignatureValue
     * @throws Exception
     */
    @Override
    public String retrieveSignatureValueFragment(String signatureId, String signatureValue) throws Exception {
        String frg = FileReader.readMsg(TEMPLATE_PATH + "ds_sig_value.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{signatureValue}", signatureValue);

        return frg;
    }

    /**
     * Vloží novú položku do zoznamu.
     *
     * @param fragment Zložený fragment. Ak je fragment null, vráti null.
     * @param patternId Identifikátor patternu (napr. referenceFragment).
     * @param content Hodnota vkladanej položky
     * @return Fragment s vloženou položkou
     */
    @Override
    public String insertObject(String fragment, String patternId, String content) {
        // A null fragment passes straight through, so a chain of insert calls yields null rather
        // than throwing.
        if (fragment == null) return null;
        String fragmentPart = "{" + patternId + "}";
        String fragmentPartTmp = "{#" + patternId + "}";
        // Three-step append trick. {id} becomes {id}{#id}, then the original {id} takes the
        // content, then {#id} is turned back into {id}. The placeholder always ends up after the
        // newest item, so repeated calls keep insertion order. Because replaceAll skips past each
        // inserted value, the doubled marker is not expanded again in the same pass. Content that
        // itself contains "{#patternId}" would be turned into a live placeholder by the third
        // step.
        fragment = replaceAll(fragment, fragmentPart, fragmentPart+fragmentPartTmp);
        fragment = replaceAll(fragment, "{" + patternId + "}", content);
        fragment = replaceAll(fragment, "{#" + patternId + "}", "{" + patternId + "}");

        return fragment;
    }

    /**
     * Ukončí sklladanie zoznamu.
     *
     * @param fragment Zložený fragment. Ak je fragment null, vráti null.
     * @param patternId Identifikátor patternu (napr. referenceFragment).
     * @return Fragment bez ukončovacích značiek zoznamu
     */
    @Override
    public String finishObjectInsert(String fragment, String patternId) {
        if (fragment == null) return null;
        // Removes the list placeholder once no more items will be added. Items inserted after this
        // point are silently dropped, because no marker remains to match.
        fragment = replaceAll(fragment, "{" + patternId + "}", "");
        return fragment;
    }

    /**
     * Vráti fragment xades:QualifyingProperties.
     *
     * @param signatureId Id elementu Signature
     * @param signedPropertiesFrg XAdES SignedProperties fragment
     * @return xades:QualifyingProperties fragment
     * @throws Exception
     */
    @Override
    public String retrieveXadesQualifyingPropertiesFragment(String signatureId, String signedPropertiesFrg) throws Exception {
        String frg = FileReader.readMsg(TEMPLATE_PATH + "xades_qualif_prop.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{xadesSignedProperties}", signedPropertiesFrg);

        return frg;
    }


    /**
     * Vráti fragment xades:SignedProperties.
     *
     * @param signatureId Id elementu Signature
     * @param signingTime Čas podpisu
     * @param certDigestAlgURI Hashovací algoritmus použitý pre výpočet hashu certifikátu
     * @param certIssuerName Meno vydavateľa podľa RFC2253
     * @param certSerialNumber Sériové číslo certifikátu
     * @param certDigestValue Hashovacia hodnota certifikátu base64 kódovaná (Base64)
     * @param sigPolicyId ObjectIdentifier podpisovej politiky
     * @param digestAlgURIQualifProp Hashovací algoritmus použitý pre výpočet hashu objektu QualifyingProperties
     * @param digestValQualifProp Hash vypočítaný nad objektom QualifyingProperties base64 kódovaný (Base64)
     * @return xades:SignedProperties fragment
     *
     * @throws Exception
     */
    @Override
    public String retrieveXadesSignedPropertiesFragment(String signatureId, String signingTime, String certDigestAlgURI, String certIssuerName, String certSerialNumber, String certDigestValue, String sigPolicyId, String digestAlgURIQualifProp, String digestValQualifProp) throws Exception {
        String frg = FileReader.readMsg(TEMPLATE_PATH + "xades_signed_prop.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{signingTime}", signingTime);
        // URIs are escaped as attribute values, and names and the policy id as text. Digest values
        // and the serial number go in unescaped; base64 output and numbers need no escaping.
        frg = replaceAll(frg, "{certDigestAlgURI}", DSignerUtils.escapeXmlAttrString(certDigestAlgURI));
        frg = replaceAll(frg, "{certDigestValue}", certDigestValue);
        frg = replaceAll(frg, "{certIssuerName}", DSignerUtils.escapeXmlString(certIssuerName));
        frg = replaceAll(frg, "{certSerialNumber}", certSerialNumber);
        frg = replaceAll(frg, "{sigPolicyIdentifier}", DSignerUtils.escapeXmlString(sigPolicyId));
        frg = replaceAll(frg, "{digestAlgQualifPropObjURI}", DSignerUtils.escapeXmlAttrString(digestAlgURIQualifProp));
        frg = replaceAll(frg, "{digestValueQualifPropObj}", digestValQualifProp);

        return frg;
    }

    /**
     * Vráti fragment xades:UnsignedProperties.
     *
     * @param signatureId Id elementu Signature
     * @param tsToken Tsa Token base64 kódovaný (Base64)
     * @return xades:UnsignedProperties fragment
     *
     * @throws Exception
     */
    public String retrieveXadesUnsignedPropertiesFragment(String signatureId, String tsToken) throws Exception {
        String frg = FileReader.readMsg(TEMPLATE_PATH + "xades_unsigned_prop.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{tsToken}", tsToken);

        return frg;
    }

    /**
     * Vráti fragment KeyInfo.
     *
     * @param signatureId Id elementu KeyInfo
     * @param certificate Certifikát base64 kódovaný (Base64)
     * @param issuerName Meno vydavateľa podľa RFC2253
     * @param serialNumber Sériové číslo certifikátu
     * @param subjectName Subjekt meno podľa RFC2253
     * @return ds:KeyInfo fragment
     * @throws Exception
     */
    @Override
    public String retrieveKeyInfoFragment(String signatureId, String certificate, String issuerName, String serialNumber, String subjectName) throws Exception {
        String frg = FileReader.readMsg(TEMPLATE_PATH + "ds_keyinfo.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);
        frg = replaceAll(frg, "{certificate}", certificate);
        // Issuer and subject names are RFC 2253 strings and may contain characters such as '&' or
        // '<', hence the escaping. The base64 certificate and the serial are inserted as they are.
        frg = replaceAll(frg, "{issuerName}", DSignerUtils.escapeXmlString(issuerName));
        frg = replaceAll(frg, "{serialNumber}", serialNumber);
        frg = replaceAll(frg, "{subjectName}", DSignerUtils.escapeXmlString(subjectName));

        return frg;
    }

    /**
     * Vloží novú položku productInfo.
     *
     * @param fragment Zložený fragment. Ak je fragment null, vráti null.
     * @param productName Názov produktu
     * @param productVersion Verzia produktu
     * @return Fragment s pridaným produktom
     */
    @Override
    public String insertProductInfo(String fragment, String productName, String productVersion) {
        if (fragment == null) return null;

        String fragmentPart = "{productInfo}";
        String fragmentPartTmp = "{#productInfo}";
        // Same append-and-restore scheme as insertObject. Each ProductInfo lands before the
        // {productInfo} marker, so entries appear in call order.
        fragment = replaceAll(fragment, fragmentPart, fragmentPart+fragmentPartTmp);

        // Name and version are escaped as XML text. The fragment placeholders themselves are not.
        String content = "<xzep:ProductInfo><xzep:ProductName>" + DSignerUtils.escapeXmlString(productName) + "</xzep:ProductName><xzep:ProductVersion>"+DSignerUtils.escapeXmlString(productVersion)+"</xzep:ProductVersion></xzep:ProductInfo>";

        fragment = replaceAll(fragment, "{productInfo}", content);
        fragment = replaceAll(fragment, "{#productInfo}", "{productInfo}");

        return fragment;
    }

    /**
     * Ukončí sklladanie zoznamu productInfo.
     *
     * @param fragment Zložený fragment. Ak je fragment null, vráti null.
     * @return Fragment s bez ukončovacích značiek zoznamu
     */
    @Override
    public String finishProductInfoInsert(String fragment) {
        if (fragment == null) return null;
        fragment = replaceAll(fragment, "{productInfo}", "");
        return fragment;
    }

    /**
     * Vloží novú položku transformácie do reference.
     *
     * @param fragment Zložený fragment. Ak je fragment null, vráti null.
     * @param transformationId Identifikátor transformácie
     * @param value URI algoritmu
     * @return fragment transformácie s vloženou
     */
    @Override
    public String insertTransformation(String fragment, String transformationId, String value) {
        if (fragment == null) return null;

        String tranAlgStr = "<ds:Transform Algorithm=\"" + value + "\" />";
        String tranAlgStrTmp = "{" + transformationId + "}";
        // The placeholder is kept after each inserted Transform, so further transforms append in
        // order. finishTransformationInsert must then strip the placeholder. The algorithm URI is
        // not escaped here.
        fragment = replaceAll(fragment, tranAlgStrTmp, tranAlgStr+tranAlgStrTmp);

        return fragment;
    }

    /**
     * Ukončí sklladanie zoznamu transformácií.
     *
     * @param fragment Zložený fragment. Ak je fragment null, vráti null.
     * @param transformationId Identifikátor transformácie
     * @return Fragment s bez ukončovacích značiek zoznamu
     */
    @Override
    public String finishTransformationInsert(String fragment, String transformationId) {
        if (fragment == null) return null;
        fragment = replaceAll(fragment, "{" + transformationId + "}", "");
        return fragment;
    }

    /**
     * Vloží nastaví hodnoty pre digest metódu a hodnotu hash.
     *
     * @param fragment Zložený fragment. Ak je fragment null, vráti null.
     * @param digestAlgId Identifikátor digest aplgoritmu.
     * @param digestAlgValue Hodnota digest algoritmu
     * @param digestValueId Identifikátor digest hodnoty
     * @param digestValue Base64 hodnota žource digestu.
     * @return fragment digest hodnôt s vloženými hodnotami
     */
    @Override
    public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue) {
        if (fragment == null) return null;
        // Every occurrence of both placeholders is replaced. A template holding none of them is
        // returned unchanged, with no error.
        fragment = replaceAll(fragment, "{" + digestAlgId+"}", digestAlgValue);
        fragment = replaceAll(fragment, "{" + digestValueId+"}", digestValue);
        return fragment;
    }

    /**
     * Vráti fragment reference na KeyInfo.
     *
     * @param objectId Id objektu KeyInfo
     * @return ds:Reference fragment KeyInfo objektu
     * @throws Exception
     */
    @Override
    public String retrieveReferenceKeyInfoFragment(String objectId) throws Exception {
        String frg = FileReader.readMsg(TEMPLATE_PATH + "ds_ref_key_info.xml");

        frg = replaceAll(frg, "{objectId}", objectId);

        return frg;
    }

    /**
     * Vráti fragment reference na SignedProperties.
     *
     * @param signatureId Id elementu Signature
     * @return ds:Reference fragment SignedProperties
     * @throws Exception
     */
    @Override
    public String retrieveReferenceSignedPropFragment(String signatureId) throws Exception {
        String frg = FileReader.readMsg(TEMPLATE_PATH + "ds_ref_signed_prop.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);

        return frg;
    }

    /**
     * Vráti fragment reference na SignatureProperties.
     *
     * @param objectId Id elementu Object
     * @return ds:Reference fragment SignatureProperties
     * @throws Exception
     */
    @Override
    public String retrieveReferenceSignaturePropFragment(String objectId) throws Exception {
        String frg = FileReader.readMsg(TEMPLATE_PATH + "ds_ref_signature_prop.xml");

        frg = replaceAll(frg, "{objectId}", objectId);

        return frg;
    }

    /**
     * Vráti svorku SignedInfo.
     *
     * @param canMethodAlg Kanonikalizácia SignedInfo
     * @param sigMethAlgURI URI podpisového algoritmu
     * @return ds:SignedInfo fragment
     * @throws Exception
     */
    @Override
    public String retrieveSignedInfoFragment(String canMethodAlg, String sigMethAlgURI) throws Exception {
        String frg = FileReader.readMsg(TEMPLATE_PATH + "ds_signedinfo.xml");

        frg = replaceAll(frg, "{canonicalizationAlgorithm}", DSignerUtils.escapeXmlAttrString(canMethodAlg));
        frg = replaceAll(frg, "{signatureAlgorithm}", DSignerUtils.escapeXmlAttrString(sigMethAlgURI));

        return frg;
    }

    /**
     * Vráti fragment SignaturePropertiesFrg.
     *
     * @param signatureId Id elementu Signature
     * @return SignaturePropertiesFrg fragment
     * @throws Exception
     */
    @Override
    public String retrieveSignaturePropertiesFragment(String signatureId) throws Exception {
        String frg = FileReader.readMsg(TEMPLATE_PATH + "ds_sigprop.xml");

        frg = replaceAll(frg, "{signatureId}", signatureId);

        return frg;
    }

    /**
     * Replaces every occurrence of pattern with value, scanning left to right. The search resumes
     * past the inserted value, so text inside the value is not searched again in the same call.
     * An empty pattern with an empty value never advances and loops forever. A null value throws
     * a NullPointerException because of value.length().
     */
    protected String replaceAll(String string, String pattern, String value){
        int index = 0;
        while( (index = string.indexOf(pattern, index)) >= 0){
            string = string.substring(0,index)+value+string.substring(index+pattern.length(), string.length());
            index += value.length();
        }
        return string;
    }

}
