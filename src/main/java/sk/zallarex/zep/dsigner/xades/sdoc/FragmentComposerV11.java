/*
 * Builds the XML pieces of an XAdES signature as strings by reading templates from the v11
 * classpath directory and filling their brace-delimited placeholders. To assemble SignedInfo, the
 * SignatureProperties, KeyInfo and SignedProperties fragments are canonicalized and hashed with
 * the configured digest algorithm. Each digest is stored in the caller's map and written into its
 * matching Reference. Repeatable slots such as references, DataObjectFormat entries, manifests,
 * product infos and transforms use an insert-then-finish pattern: every insert leaves the
 * placeholder after the new content, and only the finish call removes it, so the finish call must
 * come last or the literal placeholder stays in the output. All substitution goes through
 * replaceAll, a literal replace that does not use regular expressions.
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

public class FragmentComposerV11 implements IFragmentComposer {

  /**
   * Classpath prefix that every FileReader.readMsg call in this class puts before a template file
   * name.
   */
  public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/v11/";

  /**
   * URI written into each DigestMethod slot and into the certificate digest; it stays null when
   * the no-arg constructor is used.
   */
  String digestAlgURI;

  /**
   * Algorithm name handed to DHC for every hash computed here; it is derived from digestAlgURI in
   * the two-argument constructor.
   */
  String digestAlg;

  /**
   * URI filled into the SignatureMethod slot of SignedInfo.
   */
  String signatureAlgorithmURI;

  /**
   * Leaves all three algorithm fields null, so hashing and SignedInfo methods then receive null
   * algorithm values.
   */
  public FragmentComposerV11() {
    super();
  }

  public FragmentComposerV11(String digestAlgURI, String signatureAlgorithmURI) {
    this.digestAlgURI = digestAlgURI;
    this.signatureAlgorithmURI = signatureAlgorithmURI;
    // digestAlg is derived once from the URI, so the name used for hashing and the URI written
    // into the XML stay paired for the life of this composer.
    this.digestAlg = DSignerConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
  }

  @Override
  public String getSignatureValueFragment(String signatureId, String sigVal, String certAlias)
      throws Exception {
    String sigValFrg = retrieveSignatureValueFragment(signatureId, sigVal);
    return sigValFrg;
  }

  /**
   * Each digest is taken over the C14N form of the UTF-8 bytes of the fragment passed in, so the
   * caller must embed exactly these signaturePropFrg, keyInfoFrg and xadesSignedPropFrg strings in
   * the final signature. References come out in this order: SignedProperties, then every plugin
   * reference in list order, then SignatureProperties, then KeyInfo.
   */
  @Override
  public String getSignedInfoFragment(String signatureId, String signaturePropFrg,
      String keyInfoFrg, String xadesSignedPropFrg, ArrayList<List> objectFrgsPlugins,
      ArrayList<List> referenceFrgsPlugins, ArrayList<List> manifestFrgsPlugins,
      HashMap dataRepository) throws Exception {
    // Create empty signedInfo with all replacements
    String signedInfoFrg =
        retrieveSignedInfoFragment("http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
            signatureAlgorithmURI);

    // signaturePropertiesReferenceObject
    // reference odkaz na SignatureProperties
    String refSignaturePropFrg = retrieveReferenceSignaturePropFragment(signatureId);

    // One C14N Transform is placed before the transform placeholder, and the next step removes the
    // placeholder, leaving exactly one Transform.
    refSignaturePropFrg =
        insertTransformation(refSignaturePropFrg, "transformationSignaturePropObjURI",
            "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
    refSignaturePropFrg =
        finishTransformationInsert(refSignaturePropFrg, "transformationSignaturePropObjURI");

    // Digest hodnota pre znooru SIGNATURE_PROP_REFERENCE_OBJECT
    byte[] canSignaturePropFrg = DTBSFormatter.canonicalizeC14N(signaturePropFrg.getBytes("UTF-8"));
    // The hash is returned Base64-encoded, the form that goes straight into the DigestValue text.
    String digestValue = DHC.getHashInBase64AsStr(canSignaturePropFrg, digestAlg);
    // Each of the three digests goes under its own FragmentType key, and a value already stored
    // under that key is overwritten.
    dataRepository.put(FragmentType.SIGNATURE_PROP_REFERENCE_OBJECT, digestValue);

    // Fills both the DigestMethod URI and the DigestValue slots of this Reference; these
    // placeholders are consumed, so no finish call is needed.
    refSignaturePropFrg =
        insertDigestValue(refSignaturePropFrg, "digestAlgSignaturePropObjURI", digestAlgURI,
            "digestValueSignaturePropObjURI", digestValue);

    // keyInfoReferenceObject
    // Reference odkaz na KeyInfoReferenceObject
    String refKeyInfoFrg = retrieveReferenceKeyInfoFragment(signatureId);

    // The KeyInfo reference gets the same single C14N transform as the SignatureProperties
    // reference.
    refKeyInfoFrg =
        insertTransformation(refKeyInfoFrg, "transformationKeyInfoObjURI",
            "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
    refKeyInfoFrg = finishTransformationInsert(refKeyInfoFrg, "transformationKeyInfoObjURI");

    // Digest hodnota pre znooru KEY_INFO_REFERENCE_OBJECT
    byte[] canRefKeyInfoFrg = DTBSFormatter.canonicalizeC14N(keyInfoFrg.getBytes("UTF-8"));
    // ulozi si to do digestValue
    digestValue = DHC.getHashInBase64AsStr(canRefKeyInfoFrg, digestAlg);
    // The variable digestValue is reused, so each put must happen before the next hash replaces
    // it.
    dataRepository.put(FragmentType.KEY_INFO_REFERENCE_OBJECT, digestValue);

    refKeyInfoFrg =
        insertDigestValue(refKeyInfoFrg, "digestAlgKeyInfoObjURI", digestAlgURI,
            "digestValueKeyInfoObjURI", digestValue);

    // signedPropertiesReference
    // referenca odkaz na SignedProperties
    String refSignedPropFrg = retrieveReferenceSignedPropFragment(signatureId);

    // The SignedProperties reference is built the same way; its placeholder names are
    // template-specific and must match the template text exactly.
    refSignedPropFrg =
        insertTransformation(refSignedPropFrg, "transformationSignedPropObjURI",
            "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
    refSignedPropFrg =
        finishTransformationInsert(refSignedPropFrg, "transformationSignedPropObjURI");

    // Digest hodnota pre SIGNED_PROP_REFERENCE_OBJECT
    byte[] canXadesSignedPropFrg =
        DTBSFormatter.canonicalizeC14N(xadesSignedPropFrg.getBytes("UTF-8"));
    digestValue = DHC.getHashInBase64AsStr(canXadesSignedPropFrg, digestAlg);
    dataRepository.put(FragmentType.SIGNED_PROP_REFERENCE_OBJECT, digestValue);

    refSignedPropFrg =
        insertDigestValue(refSignedPropFrg, "digestAlgSignedObjURI", digestAlgURI,
            "digestValueSignedPropObjURI", digestValue);

    // Vytvorenie signedInfo body
    // Vloz XAdES reference do oblasti reference
    signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", refSignedPropFrg);

    // Because insertObject keeps the placeholder after the inserted text, "{referenceFragment}"
    // becomes "SP{referenceFragment}", then "SP A{referenceFragment}" after plugin reference A,
    // preserving call order.
    for (int i = 0; i < referenceFrgsPlugins.size(); i++) {
      List<String> references = referenceFrgsPlugins.get(i);
      for (int j = 0; j < references.size(); j++) {
        String reference = references.get(j);
        signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", reference);
      }
    }
    // signaturePropertiesReferenceObject
    signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", refSignaturePropFrg);

    // keyInfoReferenceObject
    signedInfoFrg = insertObject(signedInfoFrg, "referenceFragment", refKeyInfoFrg);

    // Placed after all inserts; any insertObject call on this slot after this point finds no
    // placeholder and changes nothing.
    signedInfoFrg = finishObjectInsert(signedInfoFrg, "referenceFragment");

    return signedInfoFrg;
  }

  /**
   * The certificate digest is computed over the certificate's encoded bytes with the same
   * digestAlg used for the References, and its URI is the composer's digestAlgURI.
   */
  @Override
  public String getXadesSignedPropertiesFragment(String signatureId, CertificateInfo certInfo,
      String signingTime, String sigPolicyId, String digestAlgURIQualifProp,
      String digestValQualifProp, ArrayList<List> xadesDOFFrgsPlugins) throws Exception {
    // Vytvorenie xadesSignedProp s parametromi
    byte[] certBytes = certInfo.getCertificate().getEncoded();
    String certIssuerName = certInfo.getVydavatelRFC();
    String certSerialNumber = certInfo.getSerioveCislo();
    String certDigestAlgURI = digestAlgURI;
    String certDigestValue = DHC.getHashInBase64AsStr(certBytes, digestAlg);

    String xadesSignedPropFrg =
        retrieveXadesSignedPropertiesFragment(signatureId, signingTime, certDigestAlgURI,
            certIssuerName, certSerialNumber, certDigestValue, sigPolicyId, digestAlgURIQualifProp,
            digestValQualifProp);

    // DataObjectFormat fragments from every plugin are appended in plugin order, then item order;
    // an empty list leaves only the removed placeholder.
    for (int i = 0; i < xadesDOFFrgsPlugins.size(); i++) {
      List<String> dofsPlugin = xadesDOFFrgsPlugins.get(i);
      for (int j = 0; j < dofsPlugin.size(); j++) {
        String dataObjectFormat = dofsPlugin.get(j);
        xadesSignedPropFrg = insertObject(xadesSignedPropFrg, "dataObjectFormat", dataObjectFormat);
      }
    }

    xadesSignedPropFrg = finishObjectInsert(xadesSignedPropFrg, "dataObjectFormat");

    return xadesSignedPropFrg;
  }

  /**
   * Thin wrapper that loads and fills the unsigned-properties template with the timestamp token.
   */
  @Override
  public String getXadesUnsignedPropertiesFragment(String signatureId, String tsToken)
      throws Exception {
    // Vytvorenie xadesUnsignedPropFrg s parametromi
    String xadesUnsignedPropFrg = retrieveXadesUnsignedPropertiesFragment(signatureId, tsToken);
    return xadesUnsignedPropFrg;
  }

  /**
   * Wraps the signed-properties fragment in the qualifying-properties template, unchanged.
   */
  @Override
  public String getXadesQualifyingPropertiesFragment(String signatureId, String xadesSignedPropFrg)
      throws Exception {

    // Vytvorenie xadesQualifPropFrg s parametromi
    String xadesQualifPropFrg =
        retrieveXadesQualifyingPropertiesFragment(signatureId, xadesSignedPropFrg);
    return xadesQualifPropFrg;
  }

  /**
   * The certificate goes in as Base64 of its encoded bytes. The issuer and subject names are
   * escaped later in retrieveKeyInfoFragment, and the serial number is inserted as is.
   */
  @Override
  public String getKeyInfoFragment(String signatureId, CertificateInfo certInfo) throws Exception {
    String certificate = null;
    String issuerName = null;
    String serialNumber = null;
    String subjectName = null;

    // Encode bytes into base 64
    byte[] certBytes = certInfo.getCertificate().getEncoded();
    certificate = Base64Formatter.toBase64Enc(certBytes);

    // Get X509IssuerName from Issuer's Principal Name
    issuerName = certInfo.getVydavatelRFC();
    serialNumber = certInfo.getSerioveCislo();
    // Get X509SubjectName from Subject's Principal Name
    subjectName = certInfo.getVydanyPreRFC();

    String keyInfoFrg =
        retrieveKeyInfoFragment(signatureId, certificate, issuerName, serialNumber, subjectName);
    return keyInfoFrg;
  }

  /**
   * The signer's own ProductInfo is always inserted first, then one entry per plugin in list
   * order; with an empty list only the signer's entry appears.
   */
  @Override
  public String getSignaturePropertiesFragment(String signatureId,
      ArrayList<PluginInfo> productInfoAL, String signerName, String signerVersion)
      throws Exception {
    String signaturePropertiesFrg;
    // Create empty signPropFrg with correct id (and later insert prodInfos into)
    signaturePropertiesFrg = retrieveSignaturePropertiesFragment(signatureId);

    // Insert my own product info
    signaturePropertiesFrg = insertProductInfo(signaturePropertiesFrg, signerName, signerVersion);

    for (int i = 0; i < productInfoAL.size(); i++) {
      PluginInfo productInfo = productInfoAL.get(i);
      String productName = productInfo.getPluginName();
      String productVersion = productInfo.getPluginVersion();
      signaturePropertiesFrg =
          insertProductInfo(signaturePropertiesFrg, productName, productVersion);
    }
    signaturePropertiesFrg = finishProductInfoInsert(signaturePropertiesFrg);

    return signaturePropertiesFrg;
  }

  /**
   * Each optional attribute becomes either an escaped name="value" pair or nothing. For example,
   * URI null, id "X" and description null turn the header tail into "  Id=\"X\" >", keeping the
   * surrounding spaces.
   */
  @Override
  public String retrieveDataEnvelope(String signatureFrg, ArrayList<List> objectFrgsPlugins,
      String URI, String id, String description) throws Exception {

    String header =
        "<xzep:DataEnvelope xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1\" {URI} {Id} {Description}>";
    String footer = "</xzep:DataEnvelope>";

    header =
        replaceAll(header, "{URI}", (URI == null ? "" : "URI=\""
            + DSignerUtils.escapeXmlAttrString(URI) + "\""));

    header =
        replaceAll(header, "{Id}",
            (id == null ? "" : "Id=\"" + DSignerUtils.escapeXmlAttrString(id) + "\""));

    header =
        replaceAll(header, "{Description}",
            (description == null ? "" : "Description=\""
                + DSignerUtils.escapeXmlAttrString(description) + "\""));

    // The exact final length is summed first so the StringBuilder never has to grow. Each plugin
    // object is cast to String, so a non-String element throws ClassCastException.
    int capacity = header.length() + footer.length();
    for (List pluginObjects : objectFrgsPlugins) {
      for (Object object : pluginObjects) {
        capacity += ((String) object).length();
      }
    }
    capacity += signatureFrg.length();

    StringBuilder sb = new StringBuilder(capacity);

    // Inside the envelope, plugin objects come before the signature element, and the footer closes
    // it.
    sb.append(header);
    for (List pluginObjects : objectFrgsPlugins) {
      for (Object object : pluginObjects) {
        sb.append((String) object);
      }
    }
    sb.append(signatureFrg);

    sb.append(footer);
    return sb.toString();
  }

  /**
   * The fragments are placed into the template raw, without XML escaping, so each must already be
   * well-formed XML.
   */
  @Override
  public String retrieveSignatureFrg(String signatureId, String signedInfoFrg, String sigValFrg,
      String keyInfoFrg, String xadesQualifPropFrg, String signaturePropertiesFrg,
      ArrayList<List> manifestFrgsPlugins) throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_signature.xml");

    // Parameters replacement
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{signedInfo}", signedInfoFrg);
    frg = replaceAll(frg, "{signatureValue}", sigValFrg);
    frg = replaceAll(frg, "{keyInfo}", keyInfoFrg);
    frg = replaceAll(frg, "{qualifyingProperties}", xadesQualifPropFrg);

    // SignatureProperties is wrapped in its ds:Object element here rather than in the template.
    String objSignaturePropertiesFrg = "<ds:Object>" + signaturePropertiesFrg + "</ds:Object>"; // SignatureProperties


    frg = replaceAll(frg, "{signatureProperties}", objSignaturePropertiesFrg);

    // Vloz manifesty zo vssetkych pluginov
    for (int i = 0; i < manifestFrgsPlugins.size(); i++) {
      List<String> pluginManifests = manifestFrgsPlugins.get(i);
      for (int j = 0; j < pluginManifests.size(); j++) {
        String manifest = pluginManifests.get(j);
        frg = insertObject(frg, "objectManifests", manifest);
      }
    }
    frg = finishObjectInsert(frg, "objectManifests");

    return frg;
  }

  @Override
  public String retrieveSignatureValueFragment(String signatureId, String signatureValue)
      throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_sig_value.xml");

    // Parameters replacement
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{signatureValue}", signatureValue);
    return frg;
  }

  /**
   * The temporary marker lets the slot stay usable for later inserts. With content C, "{x}"
   * becomes "{x}{#x}", then "C{#x}", then "C{x}". Every occurrence of the placeholder is handled
   * this way. A null content throws NullPointerException from replaceAll when the placeholder is
   * present.
   */
  @Override
  public String insertObject(String fragment, String patternId, String content) {
    if (fragment == null) {
      return null;
    }

    // fragment - ma tagy v tvare: "{partName}" kam vkladam
    String fragmentPart = "{" + patternId + "}";
    String fragmentPartTmp = "{#" + patternId + "}";

    // Append a temporary marker after the placeholder so it survives the insertion
    fragment =
        replaceAll(fragment, fragmentPart, fragmentPart + fragmentPartTmp);

    // Replace the placeholder with the content
    fragment = replaceAll(fragment, "{" + patternId + "}", content);

    // Restore the placeholder from the temporary marker for further inserts
    fragment = replaceAll(fragment, "{#" + patternId + "}", "{" + patternId + "}");

    return fragment;
  }

  /**
   * Removes every occurrence of the placeholder; after this, no more content can be inserted into
   * that slot.
   */
  @Override
  public String finishObjectInsert(String fragment, String patternId) {
    if (fragment == null) {
      return null;
    }

    // Remove the remaining placeholder
    fragment = replaceAll(fragment, "{" + patternId + "}", "");

    return fragment;
  }

  @Override
  public String retrieveXadesQualifyingPropertiesFragment(String signatureId,
      String signedPropertiesFrg) throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "xades_qualif_prop.xml");

    // Parameters replacement
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{xadesSignedProperties}", signedPropertiesFrg);
    return frg;
  }

  /**
   * The algorithm URIs are escaped for attribute use, and the issuer name and policy id are
   * escaped as element text. The signing time, digest values and serial number are substituted
   * unescaped.
   */
  @Override
  public String retrieveXadesSignedPropertiesFragment(String signatureId, String signingTime,
      String certDigestAlgURI, String certIssuerName, String certSerialNumber,
      String certDigestValue, String sigPolicyId, String digestAlgURIQualifProp,
      String digestValQualifProp) throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "xades_signed_prop.xml");

    // Parameters replacement
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{signingTime}", signingTime);
    frg =
        replaceAll(frg, "{certDigestAlgURI}",
            DSignerUtils.escapeXmlAttrString(certDigestAlgURI));
    frg = replaceAll(frg, "{certDigestValue}", certDigestValue);
    frg = replaceAll(frg, "{certIssuerName}", DSignerUtils.escapeXmlString(certIssuerName));
    frg = replaceAll(frg, "{certSerialNumber}", certSerialNumber);
    frg = replaceAll(frg, "{sigPolicyIdentifier}", DSignerUtils.escapeXmlString(sigPolicyId));
    frg =
        replaceAll(frg, "{digestAlgQualifPropObjURI}",
            DSignerUtils.escapeXmlAttrString(digestAlgURIQualifProp));
    frg = replaceAll(frg, "{digestValueQualifPropObj}", digestValQualifProp);
    return frg;
  }

  /**
   * Fills the signature id and the timestamp token into the unsigned-properties template.
   */
  public String retrieveXadesUnsignedPropertiesFragment(String signatureId, String tsToken)
      throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "xades_unsigned_prop.xml");
    // Parameters replacement
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{tsToken}", tsToken);
    return frg;
  }

  /**
   * Only the two names are escaped, while the Base64 certificate and the serial number are
   * inserted verbatim.
   */
  @Override
  public String retrieveKeyInfoFragment(String signatureId, String certificate, String issuerName,
      String serialNumber, String subjectName) throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_keyinfo.xml");

    // Parameters replacement
    frg = replaceAll(frg, "{signatureId}", signatureId);
    frg = replaceAll(frg, "{certificate}", certificate);
    frg = replaceAll(frg, "{issuerName}", DSignerUtils.escapeXmlString(issuerName));
    frg = replaceAll(frg, "{serialNumber}", serialNumber);
    frg = replaceAll(frg, "{subjectName}", DSignerUtils.escapeXmlString(subjectName));
    return frg;
  }

  /**
   * Uses the same marker technique as insertObject. The product name and version are escaped as
   * element text before being wrapped in ProductInfo markup.
   */
  @Override
  public String insertProductInfo(String fragment, String productName, String productVersion) {
    if (fragment == null) {
      return null;
    }

    String fragmentPart = "{productInfo}";
    String fragmentPartTmp = "{#productInfo}";
    // Append a temporary marker after the placeholder so it survives the insertion
    fragment =
        replaceAll(fragment, fragmentPart, fragmentPart + fragmentPartTmp);

    String content =
        "<xzep:ProductInfo>" + "<xzep:ProductName>"
            + DSignerUtils.escapeXmlString(productName)
            + "</xzep:ProductName>" + "<xzep:ProductVersion>"
            + DSignerUtils.escapeXmlString(productVersion)
            + "</xzep:ProductVersion>"
            + "</xzep:ProductInfo>";
    // Replace the placeholder with the content
    fragment = replaceAll(fragment, "{productInfo}", content);
    // Restore the placeholder from the temporary marker for further inserts
    fragment =
        replaceAll(fragment, "{#productInfo}",
            "{productInfo}");

    return fragment;
  }

  @Override
  public String finishProductInfoInsert(String fragment) {

    if (fragment == null) {
      return null;
    }
    // Remove the remaining placeholder
    fragment = replaceAll(fragment, "{productInfo}", "");
    return fragment;
  }

  /**
   * No temporary marker is needed because the placeholder is re-emitted right after the new
   * Transform, so repeated calls list transforms in call order. The value is placed into the
   * Algorithm attribute unescaped.
   */
  @Override
  public String insertTransformation(String fragment, String transformationId, String value) {
    if (fragment == null) {
      return null;
    }

    String tranAlgStr = "<ds:Transform Algorithm=\"" + value + "\" />";
    String tranAlgStrTmp = "{" + transformationId + "}";
    // Insert the transform before the placeholder, keeping the placeholder for further inserts
    fragment =
        replaceAll(fragment, tranAlgStrTmp, tranAlgStr + tranAlgStrTmp);
    return fragment;
  }

  @Override
  public String finishTransformationInsert(String fragment, String transformationId) {

    if (fragment == null) {
      return null;
    }
    // Remove the remaining placeholder
    fragment = replaceAll(fragment, "{" + transformationId + "}", "");
    return fragment;
  }

  /**
   * Both placeholders are replaced in full and not kept, so a second call on the same fragment has
   * no slots left to fill.
   */
  @Override
  public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue,
      String digestValueId, String digestValue) {
    if (fragment == null) {
      return null;
    }

    fragment = replaceAll(fragment, "{" + digestAlgId + "}", digestAlgValue);
    fragment = replaceAll(fragment, "{" + digestValueId + "}", digestValue);
    return fragment;
  }

  /**
   * The caller passes the signature id as objectId, which fills the "{objectId}" slot of the
   * KeyInfo reference template.
   */
  @Override
  public String retrieveReferenceKeyInfoFragment(String objectId) throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_ref_key_info.xml");

    // Parameters replacement
    frg = replaceAll(frg, "{objectId}", objectId);
    return frg;
  }

  /**
   * Only "{signatureId}" is filled here; the transform and digest slots are left for
   * insertTransformation and insertDigestValue.
   */
  @Override
  public String retrieveReferenceSignedPropFragment(String signatureId) throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_ref_signed_prop.xml");

    // Parameters replacement
    frg = replaceAll(frg, "{signatureId}", signatureId);
    return frg;
  }

  /**
   * Like the KeyInfo reference, this template is keyed by "{objectId}", which the caller fills
   * with the signature id.
   */
  @Override
  public String retrieveReferenceSignaturePropFragment(String objectId) throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_ref_signature_prop.xml");

    // Parameters replacement
    frg = replaceAll(frg, "{objectId}", objectId);
    return frg;
  }

  /**
   * Both algorithm URIs are escaped for attribute use; the reference slot is left open for
   * insertObject.
   */
  @Override
  public String retrieveSignedInfoFragment(String canMethodAlg, String sigMethAlgURI)
      throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_signedinfo.xml");

    // Parameters replacement
    frg =
        replaceAll(frg, "{canonicalizationAlgorithm}",
            DSignerUtils.escapeXmlAttrString(canMethodAlg));
    frg = replaceAll(frg, "{signatureAlgorithm}", DSignerUtils.escapeXmlAttrString(sigMethAlgURI));
    return frg;
  }

  /**
   * Returns the template with its "{productInfo}" slot still open for insertProductInfo.
   */
  @Override
  public String retrieveSignaturePropertiesFragment(String signatureId) throws Exception {
    String frg = null;
    frg = FileReader.readMsg(TEMPLATE_PATH + "ds_sigprop.xml");

    // Parameters replacement
    frg = replaceAll(frg, "{signatureId}", signatureId);
    return frg;
  }

  /**
   * Literal replacement found by indexOf, so braces in the pattern need no escaping, unlike the
   * regex-based String.replaceAll.
   */
  protected String replaceAll(String string, String pattern, String value) {
    int start = 0;
    while (true) {
      start = string.indexOf(pattern, start);
      if (start < 0) {
        // no more occurrences
        return string;
      }
      // Each match rebuilds the string from the text before it, the value, and the text after it.
      string =
          string.substring(0, start) + value
              + string.substring(start + pattern.length(), string.length());
      // continue right after the inserted value
      start += value.length();
    }
  }

}
