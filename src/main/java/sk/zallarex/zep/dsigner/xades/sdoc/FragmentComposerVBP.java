/*
 * Builds the XML text of a XAdES signature by reading templates under TEMPLATE_PATH and replacing
 * {name} placeholders with string substitution. The SignatureProperties, KeyInfo and XAdES
 * SignedProperties fragments must be built first, because getSignedInfoFragment takes them as
 * input, digests each one and writes the digests into SignedInfo and into the caller's map. The
 * SignatureValue, QualifyingProperties and whole Signature methods then fill further templates,
 * and retrieveSignatureFrg joins the parts. Lists that repeat, such as references,
 * DataObjectFormats, transforms and ProductInfo, grow through insert calls that keep the
 * placeholder in place, followed by a finish call that removes it. The digest and signature
 * algorithm fields set in the constructor are read by every method that hashes or names an
 * algorithm.
 */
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
 * Trieda zodpovedna za komponovanie fragmentov XAdES zoznamu   
 */
public class FragmentComposerVBP implements IFragmentComposer {
  /** Cesta k sablonam */
  public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/vBP/";

  /** Nazov pouzitej hash funkcie */  
  String     digestAlgURI;
  /** Nazov pouzitej hash funkcie */  
  String     digestAlg;
  /** Nazov pouzitej zasifrovacej funkcie */  
  String     signatureAlgorithmURI;

  /**
   * Default contructor
   */
  public FragmentComposerVBP() {
    // Leaves digestAlgURI, digestAlg and signatureAlgorithmURI null; the hashing and SignedInfo
    // methods read these fields as they are.
    super();
  }

  public FragmentComposerVBP(String digestAlgURI,
      String signatureAlgorithmURI) {
    super();
    this.digestAlgURI = digestAlgURI;
    this.signatureAlgorithmURI = signatureAlgorithmURI;
		// The hash name passed to DHC is looked up by URI in SUPPORTED_HASH_ALGORITHMS; a URI that
		// is not a key leaves digestAlg null, while digestAlgURI is still written into the
		// fragments.
		this.digestAlg = DSignerConstants.SUPPORTED_HASH_ALGORITHMS
				.get(digestAlgURI);
  }

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#getSignatureValueFragment(java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  public String getSignatureValueFragment(String signatureId,
      String sigVal, String certAlias) throws Exception {
    // signatureId and sigVal go into the template unchanged, so sigVal must already be the text
    // meant for the SignatureValue element.
    String sigValFrg = retrieveSignatureValueFragment(signatureId, sigVal);
    return sigValFrg;
  }

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#getSignedInfoFragment(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.ArrayList, java.util.ArrayList, java.util.ArrayList, java.util.HashMap)
   */
  @SuppressWarnings("rawtypes")
  @Override
  public String getSignedInfoFragment(String signatureId,
      String signaturePropFrg, String keyInfoFrg,
      String xadesSignedPropFrg, ArrayList<List> objectFrgsPlugins,
      ArrayList<List> referenceFrgsPlugins, ArrayList<List> manifestFrgsPlugins,
      HashMap dataRepository) throws Exception {
    // SignedInfo states the same C14N URI that the reference transforms name and that the
    // canonicalizeC14N calls below apply, so a verifier's canonical form matches the bytes hashed
    // here.
    String signedInfoFrg = retrieveSignedInfoFragment("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", signatureAlgorithmURI);

    // PROPERTIES
    // vypocita digest z SigPropertiesFrg
    String refSignaturePropFrg = retrieveReferenceSignaturePropFragment(signatureId);

    // Each of the three references gets exactly one transform: the insert keeps the placeholder
    // and the finish call removes it, so no literal {transformation...} text is left in the
    // reference.
    refSignaturePropFrg = insertTransformation(refSignaturePropFrg, "transformationSignaturePropObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
    refSignaturePropFrg = finishTransformationInsert(refSignaturePropFrg, "transformationSignaturePropObjURI");

    // The digest covers the canonical UTF-8 bytes of signaturePropFrg as passed in, so the
    // fragment later placed in the signature must be this same string, or the digest will not
    // match.
    byte[] canSignaturePropFrg = DTBSFormatter.canonicalizeC14N(signaturePropFrg.getBytes("UTF-8"));

    // Hashes with the algorithm name from the constructor and returns Base64 text; the same steps
    // are repeated for KeyInfo and SignedProperties below.
    String digestValue = DHC.getHashInBase64AsStr(canSignaturePropFrg, digestAlg);
    // The caller's map keeps each digest under its FragmentType key; calling this method again
    // overwrites the three earlier entries.
    dataRepository.put(FragmentType.SIGNATURE_PROP_REFERENCE_OBJECT, digestValue);
    refSignaturePropFrg = insertDigestValue(refSignaturePropFrg, "digestAlgSignaturePropObjURI", digestAlgURI, 
        "digestValueSignaturePropObjURI", digestValue);

    // KEY INFO
    // vypocita digest z KeyInfoFrg
    String refKeyInfoFrg = retrieveReferenceKeyInfoFragment(signatureId);
    
    refKeyInfoFrg = insertTransformation(refKeyInfoFrg, "transformationKeyInfoObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
    refKeyInfoFrg = finishTransformationInsert(refKeyInfoFrg, "transformationKeyInfoObjURI");

    byte[] canRefKeyInfoFrg = DTBSFormatter.canonicalizeC14N(keyInfoFrg.getBytes("UTF-8"));
        
    digestValue = DHC.getHashInBase64AsStr(canRefKeyInfoFrg, digestAlg);
    dataRepository.put(FragmentType.KEY_INFO_REFERENCE_OBJECT, digestValue);
    refKeyInfoFrg = insertDigestValue(refKeyInfoFrg, "digestAlgKeyInfoObjURI", digestAlgURI, 
        "digestValueKeyInfoObjURI", digestValue);

    // XADES SIGNED PROPERTIES
    // vypocita digest z SignedPropertiesFrg
    String refSignedPropFrg = retrieveReferenceSignedPropFragment(signatureId);
    
    refSignedPropFrg = insertTransformation(refSignedPropFrg, "transformationSignedPropObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
    refSignedPropFrg = finishTransformationInsert(refSignedPropFrg, "transformationSignedPropObjURI");

    byte[] canXadesSignedPropFrg = DTBSFormatter.canonicalizeC14N(xadesSignedPropFrg.getBytes("UTF-8"));
        
    digestValue = DHC.getHashInBase64AsStr(canXadesSignedPropFrg, digestAlg);
    dataRepository.put(FragmentType.SIGNED_PROP_REFERENCE_OBJECT, digestValue);
    refSignedPropFrg = insertDigestValue(refSignedPropFrg, "digestAlgSignedPropObjURI", digestAlgURI, 
        "digestValueSignedPropObjURI", digestValue);
        

    // logika komponovania referenciu
    // prechadza vsetky elementy Reference
    
    signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", refSignedPropFrg);

    // referencie z pluginov
    for (int i = 0; i < referenceFrgsPlugins.size(); i++) {
      // Each inner list holds complete Reference strings from one plugin; they are inserted as
      // given, with no digest computed here, and an element that is not a String fails with
      // ClassCastException at this assignment.
      List<String> references = referenceFrgsPlugins.get(i);
      for (int j = 0; j < references.size(); j++) {
        String reference = references.get(j);
        signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", reference);
      }
    }

    // insertObject appends after what was inserted before, so the final order is SignedProperties,
    // the plugin references in list order, then SignatureProperties, then KeyInfo.
    signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", refSignaturePropFrg);
    signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", refKeyInfoFrg);
    // After this call the referenceFragment placeholder is gone, so no more references can be
    // added to the returned SignedInfo.
    signedInfoFrg = finishObjectInsert(signedInfoFrg, "referenceFragment");

    return signedInfoFrg;
  }

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#getXadesSignedPropertiesFragment(java.lang.String, sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.ArrayList)
   */
  @SuppressWarnings("rawtypes")
  @Override
  public String getXadesSignedPropertiesFragment(String signatureId, 
      CertificateInfo certInfo, String signingTime,
      String sigPolicyId, String digestAlgURIQualifProp,
      String digestValQualifProp, ArrayList<List> xadesDOFFrgsPlugins)
      throws Exception {
    // The certificate digest is computed over the encoded bytes of the certificate with the same
    // hash as the references, and its URI is the constructor's digestAlgURI.
    byte[] certBytes = certInfo.getCertificate().getEncoded();
      
    String certIssuerName = certInfo.getVydavatelRFC();
    String certSerialNumber = certInfo.getSerioveCislo();
    String certDigestAlgURI = digestAlgURI;        
    String certDigestValue = DHC.getHashInBase64AsStr(certBytes, digestAlg);

		// A blank sigPolicyId selects the template without a policy; see
		// retrieveXadesSignedPropertiesFragment.
		String xadesSignedPropFrg = retrieveXadesSignedPropertiesFragment(
				signatureId, signingTime, certDigestAlgURI, certIssuerName,
				certSerialNumber, certDigestValue, sigPolicyId,
				digestAlgURIQualifProp, digestValQualifProp);
    
    // zaregistruje SignatureProperties ako DataObjectFormat
    xadesSignedPropFrg = insertObject(xadesSignedPropFrg, "dataObjectFormat", 
        retrieveDOFObjRefFragment(signatureId + "SignatureProperties"));
    // zaregistruje KeyInfo ako DataObjectFormat
    xadesSignedPropFrg = insertObject(xadesSignedPropFrg, "dataObjectFormat", retrieveDOFObjRefFragment(signatureId + "KeyInfo"));
    
    // DataObjectFormat entries come in a fixed order: SignatureProperties and KeyInfo, each named
    // signatureId plus a suffix, then each plugin's entries in list order, inserted as given.
    for (int i = 0; i < xadesDOFFrgsPlugins.size(); i++) {
      List<String> dofsPlugin = xadesDOFFrgsPlugins.get(i);
      for (int j = 0; j < dofsPlugin.size(); j++) {
        String dataObjectFormat = dofsPlugin.get(j);
        xadesSignedPropFrg = insertObject(xadesSignedPropFrg, "dataObjectFormat", dataObjectFormat);
      }
    }
    // Removes the dataObjectFormat placeholder; with no plugin entries the fragment still holds
    // the two entries added above.
    xadesSignedPropFrg = finishObjectInsert(xadesSignedPropFrg, "dataObjectFormat");
    
    return xadesSignedPropFrg;
  }

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#getXadesUnsignedPropertiesFragment
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public String getXadesUnsignedPropertiesFragment(String signatureId,
			String tsToken) throws Exception {
		String xadesUnsignedPropFrg = retrieveXadesUnsignedPropertiesFragment(
				signatureId, tsToken);
		return xadesUnsignedPropFrg;
	}

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#getXadesQualifyingPropertiesFragment(java.lang.String, java.lang.String)
   */
  @Override
  public String getXadesQualifyingPropertiesFragment(String signatureId,
      String xadesSignedPropFrg) throws Exception {
    String xadesQualifPropFrg = retrieveXadesQualifyingPropertiesFragment(signatureId, xadesSignedPropFrg);
    return xadesQualifPropFrg;
  }

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#getKeyInfoFragment(java.lang.String, sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo)
   */
  @Override
  public String getKeyInfoFragment(String signatureId,
      CertificateInfo certInfo) throws Exception {
    // The certificate is embedded as Base64 of its encoded bytes, and the issuer, serial number
    // and subject come from CertificateInfo as given.
    byte[] certBytes = certInfo.getCertificate().getEncoded();
    String certificate = Base64Formatter.toBase64Enc(certBytes);
    String issuerName = certInfo.getVydavatelRFC();
    String serialNumber = certInfo.getSerioveCislo();
    String subjectName = certInfo.getVydanyPreRFC();

		// Issuer and subject are XML-escaped inside retrieveKeyInfoFragment, while the Base64
		// certificate and the serial number are inserted unchanged.
		String keyInfoFrg = retrieveKeyInfoFragment(signatureId, certificate,
				issuerName, serialNumber, subjectName);

    return keyInfoFrg;
  }

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#getSignaturePropertiesFragment(java.lang.String, java.util.ArrayList, java.lang.String, java.lang.String)
   */
  @Override
  public String getSignaturePropertiesFragment(String signatureId,
      ArrayList<PluginInfo> productInfoAL, String signerName,
      String signerVersion) throws Exception {
    String signaturePropertiesFrg = retrieveSignaturePropertiesFragment(signatureId);

    // Zaregistruje vsetky pritomne produktove info
    signaturePropertiesFrg = insertProductInfo(signaturePropertiesFrg, signerName, signerVersion);
    
    // The signer's own ProductInfo comes first and each plugin follows in list order; with two
    // plugins the fragment ends up holding three ProductInfo elements.
    for (int i = 0; i < productInfoAL.size(); i++) {
      PluginInfo productInfo = productInfoAL.get(i);
      String productName = productInfo.getPluginName();
      String productVersion = productInfo.getPluginVersion();
      signaturePropertiesFrg = insertProductInfo(signaturePropertiesFrg, productName, productVersion);
    }
    // Removes the productInfo placeholder; with an empty plugin list only the signer's entry
    // remains.
    signaturePropertiesFrg = finishProductInfoInsert(signaturePropertiesFrg);

    return signaturePropertiesFrg;
  }

  /* sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#retrieveSignatureFrg(java.lang.String, 
   * java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, 
   * java.util.ArrayList)
   */
  @Override
  public String retrieveSignatureFrg(String signatureId,
      String signedInfoFrg, String sigValFrg, String keyInfoFrg,
      String xadesQualifPropFrg, String signaturePropertiesFrg, ArrayList<List> manifestFrgsPlugins)
      throws Exception {
    String frg;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_signature.xml");
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{signedInfo}", signedInfoFrg);
    frg = replaceAll(frg, "{signatureValue}", sigValFrg);
    frg = replaceAll(frg, "{keyInfo}", keyInfoFrg);
    frg = replaceAll(frg, "{qualifyingProperties}", xadesQualifPropFrg);
    // Only here is the SignatureProperties fragment wrapped in ds:Object, so the digest from
    // getSignedInfoFragment covers the inner fragment without this wrapper.
    String objSignaturePropertiesFrg = "<ds:Object>"
        + signaturePropertiesFrg + "</ds:Object>"; 
    frg = replaceAll(frg, "{signatureProperties}", objSignaturePropertiesFrg);
        
    return frg;
  }

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#retrieveSignatureValueFragment(java.lang.String, java.lang.String)
   */
  @Override
  public String retrieveSignatureValueFragment(String signatureId, 
      String signatureValue) throws Exception {
    String frg;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_sig_value.xml");
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{signatureValue}", signatureValue);
    
    return frg;
  }

  /**
   * @param objectId
   * @return
   * @throws Exception
   */
  public String retrieveDOFObjRefFragment(String objectId) throws Exception {
    String frg;
    frg = FileReader.readMsg(TEMPLATE_PATH + "dof_ref.xml");
    frg = replaceAll(frg, "{objectId}", objectId);
    
    return frg;
  }

  @Override
  public String insertObject(String fragment, String patternId,
      String content) {
    // A null fragment gives null back; a null content throws NullPointerException once the
    // placeholder is found in replaceAll.
    if (fragment == null) return null;
    // za zastupny symbol prida docasny, aby sa dalo vkladat opakovane
    String fragmentPart = "{" + patternId + "}";
    String fragmentPartTmp = "{#" + patternId + "}";
    // The marker {#id} is parked right after the placeholder, content then replaces the
    // placeholder, and the marker is turned back into the placeholder. For "<A>{r}</A>" and
    // content X the steps give "<A>{r}{#r}</A>", "<A>X{#r}</A>", then "<A>X{r}</A>"; a second call
    // with Y gives "<A>XY{r}</A>", which keeps insertion order.
    fragment = replaceAll(fragment, fragmentPart, fragmentPart + fragmentPartTmp);
    fragment = replaceAll(fragment, "{" + patternId + "}", content);
    fragment = replaceAll(fragment, "{#" + patternId + "}", "{" + patternId + "}");
    
    return fragment;
  }

  @Override
  public String finishObjectInsert(String fragment, String patternId) {
    if (fragment == null) return null;
    // Content inserted after this call is dropped without error, because the placeholder no longer
    // exists for replaceAll to find.
    fragment = replaceAll(fragment, "{" + patternId + "}", "");
    
    return fragment;
  }
    
  @Override
  public String retrieveXadesQualifyingPropertiesFragment(String signatureId,
      String signedPropertiesFrg) throws Exception {
    String frg;
    frg = FileReader.readMsg(TEMPLATE_PATH + "xades_qualif_prop.xml");
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{xadesSignedProperties}", signedPropertiesFrg);
    
    return frg;
  }

  @Override
  public String retrieveXadesSignedPropertiesFragment(
		String signatureId, String signingTime, String certDigestAlgURI,
		String certIssuerName, String certSerialNumber, String certDigestValue,
		String sigPolicyId, String digestAlgURIQualifProp,
		String digestValQualifProp) throws Exception {
    String frg;
    String templateName = "xades_signed_prop.xml";
    // DSignerUtils.isBlank decides the template here and again below, so the policy placeholders
    // are filled only when the policy template was chosen.
    if (DSignerUtils.isBlank(sigPolicyId)) {
      templateName = "xades_signed_prop_nopolicy.xml";
    }
    frg = FileReader.readMsg(TEMPLATE_PATH + templateName);
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{signingTime}", signingTime);
    // Algorithm URIs are escaped for attributes and the issuer name for text, while signatureId,
    // signingTime, the Base64 digest and the serial number are inserted unchanged.
    frg = replaceAll(frg, "{certDigestAlgURI}", DSignerUtils.escapeXmlAttrString(certDigestAlgURI));
    frg = replaceAll(frg, "{certDigestValue}", certDigestValue);
    frg = replaceAll(frg, "{certIssuerName}", DSignerUtils.escapeXmlString(certIssuerName));
    frg = replaceAll(frg, "{certSerialNumber}", certSerialNumber);
    frg = replaceAll(frg, "{digestAlgQualifPropObjURI}", DSignerUtils.escapeXmlAttrString(digestAlgURIQualifProp));
    // The qualifying-property digest value is written only together with the policy identifier; in
    // the no-policy template only the algorithm URI placeholder above is filled.
    if (!DSignerUtils.isBlank(sigPolicyId)) {
      frg = replaceAll(frg, "{sigPolicyIdentifier}", DSignerUtils.escapeXmlString(sigPolicyId));
      frg = replaceAll(frg, "{digestValueQualifPropObj}", digestValQualifProp);
    }

    return frg;
  }

	/**
	 * 
	 * @param signatureId
	 * @param tsToken
	 * @return
	 * @throws Exception
	 */
	public String retrieveXadesUnsignedPropertiesFragment(String signatureId,
			String tsToken) throws Exception {
		String frg;
		frg = FileReader.readMsg(TEMPLATE_PATH + "xades_unsigned_prop.xml");
		frg = replaceAll(frg, "{signatureId}", signatureId);
		frg = replaceAll(frg, "{tsToken}", tsToken);

		return frg;
	}
  
  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#retrieveKeyInfoFragment(
   * java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  public String retrieveKeyInfoFragment(String signatureId,
      String certificate, String issuerName, String serialNumber,
      String subjectName) throws Exception {
    String frg;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_keyinfo.xml");
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{certificate}", certificate);
    frg = replaceAll(frg, "{issuerName}", DSignerUtils.escapeXmlString(issuerName));
    frg = replaceAll(frg, "{serialNumber}", serialNumber);
    frg = replaceAll(frg, "{subjectName}", DSignerUtils.escapeXmlString(subjectName));
    
    return frg;
  }

  @Override
  public String insertProductInfo(String fragment, String productName, String productVersion) {
    if (fragment == null) return null;
    String fragmentPart = "{productInfo}";
    String fragmentPartTmp = "{#productInfo}";
    // This follows the same marker steps as insertObject, but the ProductInfo element is built
    // here from the escaped name and version instead of being passed in.
    fragment = replaceAll(fragment, fragmentPart, fragmentPart + fragmentPartTmp);
    String content = "<xzep:ProductInfo><xzep:ProductName>" + DSignerUtils.escapeXmlString(productName) + "</xzep:ProductName>"
        + "<xzep:ProductVersion>" + DSignerUtils.escapeXmlString(productVersion) + "</xzep:ProductVersion>"
        + "</xzep:ProductInfo>";
    fragment = replaceAll(fragment, "{productInfo}", content);
    fragment = replaceAll(fragment, "{#productInfo}", "{productInfo}");
    
    return fragment;
  }

  @Override
  public String finishProductInfoInsert(String fragment) {
    if (fragment == null) return null;
    fragment = replaceAll(fragment, "{productInfo}", "");
    
    return fragment;
  }

  @Override
  public String insertTransformation(String fragment,
      String transformationId, String value) {
    if (fragment == null) return null;
    // value is put into the Algorithm attribute without escaping, and the placeholder stays after
    // the new Transform, so several calls add transforms in call order.
    String tranAlgStr = "<ds:Transform Algorithm=\"" + value + "\" />";
    String tranAlgStrTmp = "{" + transformationId + "}";
    fragment = replaceAll(fragment, tranAlgStrTmp, tranAlgStr + tranAlgStrTmp);
    
    return fragment;
  }

  @Override
  public String finishTransformationInsert(String fragment, String transformationId) {
    if (fragment == null) return null;
    fragment = replaceAll(fragment, "{" + transformationId + "}", "");
    
    return fragment;
  }

  @Override
  public String insertDigestValue(String fragment, String digestAlgId,
      String digestAlgValue, String digestValueId, String digestValue) {
    if (fragment == null) return null;
    // The algorithm URI and the digest are inserted unchanged; an id that does not occur in the
    // fragment leaves it as it was.
    fragment = replaceAll(fragment, "{" + digestAlgId + "}", digestAlgValue);
    fragment = replaceAll(fragment, "{" + digestValueId + "}", digestValue);
    
    return fragment;
  }
  
  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#retrieveReferenceKeyInfoFragment(java.lang.String)
   */
  @Override
  public String retrieveReferenceKeyInfoFragment(String objectId)
      throws Exception {
    String frg;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_ref_key_info.xml");
    frg = replaceAll(frg, "{objectId}", objectId);
    
    return frg;
  }

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#retrieveReferenceSignedPropFragment(java.lang.String)
   */
  @Override
  public String retrieveReferenceSignedPropFragment(String signatureId)
      throws Exception {
    String frg;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_ref_signed_prop.xml");
    frg = replaceAll(frg, "{signatureId}", signatureId);
    
    return frg;
  }

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#retrieveReferenceSignaturePropFragment(java.lang.String)
   */
  @Override
  public String retrieveReferenceSignaturePropFragment(String objectId)
      throws Exception {
    String frg;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_ref_signature_prop.xml");
    frg = replaceAll(frg, "{objectId}", objectId);
    
    return frg;
  }

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#retrieveSignedInfoFragment(java.lang.String, java.lang.String)
   */
  @Override
  public String retrieveSignedInfoFragment(String canMethodAlg,
      String sigMethAlgURI) throws Exception {
    String frg;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_signedinfo.xml");
    // Both algorithm URIs are escaped for attributes; the references are added later through the
    // referenceFragment placeholder.
    frg = replaceAll(frg, "{canonicalizationAlgorithm}", DSignerUtils.escapeXmlAttrString(canMethodAlg));
    frg = replaceAll(frg, "{signatureAlgorithm}", DSignerUtils.escapeXmlAttrString(sigMethAlgURI));
    
    return frg;
  }

  /* (non-Javadoc)
   * @see sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer#retrieveSignaturePropertiesFragment(java.lang.String)
   */
  @Override
  public String retrieveSignaturePropertiesFragment(String signatureId)
      throws Exception {
    String frg;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_sigprop.xml");
    frg = replaceAll(frg, "{signatureId}", signatureId);
    
    return frg;
  }

  /**
   * 
   * @param string
   * @param pattern
   * @param value
   * @return
   */
  protected String replaceAll(String string, String pattern, String value) {
    // Replaces every occurrence scanning left to right, so a pattern with no match returns the
    // string unchanged, and the string must not be null.
    int start = 0;
    while (true) {
      start = string.indexOf(pattern, start);
      if (start < 0) break;
      // Resuming the search just past the inserted value means a value that contains the pattern
      // is not replaced again; replacing "{x}" with "{x}{#x}" in "a{x}b" gives "a{x}{#x}b" and the
      // loop then stops.
      string = string.substring(0, start) + value + string.substring(start + pattern.length(), string.length());
      // posun za vlozenu hodnotu, aby sa neopakovalo nahradzovanie v nej
      start += value.length();
    }
    
    return string;
  }

	@Override
	public String retrieveDataEnvelope(String signatureFrg,
			ArrayList<List> objectFrgsPlugins, String URI, String id, String description) throws Exception {
		return null;
	}

}
