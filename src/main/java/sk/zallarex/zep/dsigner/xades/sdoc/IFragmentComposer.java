package sk.zallarex.zep.dsigner.xades.sdoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sk.zallarex.zep.dsigner.xades.objects.PluginInfo;
import sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo;

/**
 * Rozhranie obsahujuce potrebne metody pre komponovanie XADES podpisu.
 */
public interface IFragmentComposer {
  
  /**
   * Metoda, ktora aby vratila fragment SignatureValue.
   * 
   * @param signatureId
   * @param sigVal
   * @param certAlias
   * @return
   * @throws Exception
   */
  public abstract String getSignatureValueFragment(String signatureId,
      String sigVal, String certAlias) throws Exception;

  /**
   * Metoda, ktora aby vratila fragment SignedInfo
   * 
   * @param signatureId
   * @param signaturePropFrg
   * @param keyInfoFrg
   * @param xadesSignedPropFrg
   * @param objectFrgsPlugins
   * @param referenceFrgsPlugins
   * @param manifestFrgsPlugins
   * @param dataRepository
   * @return
   * @throws Exception
   */
  public abstract String getSignedInfoFragment(
      String signatureId, String signaturePropFrg, String keyInfoFrg,
      String xadesSignedPropFrg, ArrayList<List> objectFrgsPlugins, ArrayList<List> referenceFrgsPlugins, 
      ArrayList<List> manifestFrgsPlugins, HashMap dataRepository) throws Exception;

  /**
   * Metoda, ktora aby vratila fragment ds:Object/xades:QualifyingProperties ... 
   * SignedProperties 
   * 
   * @param signatureId
   * @param certInfo
   * @param signingTime
   * @param sigPolicyId
   * @param digestAlgURIQualifProp
   * @param digestValQualifProp
   * @param xadesDOFFrgsPlugins
   * @return
   * @throws Exception
   */
  public abstract String getXadesSignedPropertiesFragment(String signatureId, CertificateInfo certInfo, 
      String signingTime, String sigPolicyId, String digestAlgURIQualifProp, 
      String digestValQualifProp, ArrayList<List> xadesDOFFrgsPlugins) throws Exception;

  /**
   * Metoda, ktora aby vratila fragment ds:Object/xades:QualifyingProperties ... 
   * 
   * @param signatureId
   * @param tsToken
   * @return
   * @throws Exception
   */
  public abstract String getXadesUnsignedPropertiesFragment(String signatureId,
      String tsToken) throws Exception;

  /**
   * Metoda, ktora aby vratila fragment ds:Object/xades:QualifyingProperties
   * 
   * @param signatureId
   * @param xadesSignedPropFrg
   * @return
   * @throws Exception
   */
  public abstract String getXadesQualifyingPropertiesFragment(String signatureId,
      String xadesSignedPropFrg) throws Exception;

  /**
   * Metoda, ktora aby vratila fragment KeyInfo
   * 
   * @param signatureId
   * @param certInfo
   * @return
   * @throws Exception
   */
  public abstract String getKeyInfoFragment(String signatureId,
      CertificateInfo certInfo) throws Exception;

  /**
   * Metoda, ktora aby vratila fragment ds:Object/SignatureProperties
   * SignatureProperties
   * 
   * @param signatureId
   * @param productInfoAL
   * @param signerName
   * @param signerVersion
   * @return
   * @throws Exception
   */
  public abstract String getSignaturePropertiesFragment(String signatureId,
      ArrayList<PluginInfo> productInfoAL, String signerName, String signerVersion) throws Exception;

  /**
   * Metoda, ktora aby vytvorila fragment /ds:Signature.
   * 
   * @param signatureId - povinny argument. pouzite na vytvorenie id Signature
   * @param SignedInfoFrg
   * @param sigValFrg
   * @param keyInfoFrg
   * @param xadesQualifPropFrg
   * @param xadesSignedPropFrg
   * @param manifestFrgsPlugins
   * @return
   * @throws Exception
   */
  public abstract String retrieveSignatureFrg(String signatureId, String SignedInfoFrg,
      String sigValFrg, String keyInfoFrg, String xadesQualifPropFrg,
      String xadesSignedPropFrg, ArrayList<List> manifestFrgsPlugins) throws Exception;

  /**
   * Metoda, ktora aby vytvorila fragment /ds:Signature/ds:SignatureValue
   * 
   * @param signatureId
   * @param signatureValue
   * @return
   * @throws Exception
   */
  public abstract String retrieveSignatureValueFragment(String signatureId,
      String signatureValue) throws Exception;

  /**
   * Metoda, ktora aby do fragmentu vloyila zadany objekt
   * 
   * @param fragment
   * @param patternId
   * @param content
   * @return
   */
  public abstract String insertObject(String fragment, String patternId,
      String content);

  /**
   * Metoda, ktora aby dokoncila vkladanie objektu
   * 
   * @param fragment
   * @param patternId
   * @return
   */
  public abstract String finishObjectInsert(String fragment, String patternId);

  /**
   * Metoda, ktora aby vytvorila fragment ds:Object/xades:QualifyingProperties
   * 
   * @param signatureId
   * @param signedPropertiesFrg
   * @return
   * @throws Exception
   */
  public abstract String retrieveXadesQualifyingPropertiesFragment(String signatureId,
      String signedPropertiesFrg) throws Exception;

  /**
   * Metoda, ktora aby vratila fragment ds:Object/xades:QualifyingProperties ... 
   * SignedProperties
   * 
   * @param signatureId
   * @param signingTime
   * @param certDigestAlgURI
   * @param certIssuerName
   * @param certSerialNumber
   * @param certDigestValue
   * @param sigPolicyId
   * @param digestAlgURIQualifProp
   * @param digestValQualifProp
   * @return
   * @throws Exception
   */
  public abstract String retrieveXadesSignedPropertiesFragment(String signatureId,
      String signingTime, String certDigestAlgURI, String certIssuerName,
      String certSerialNumber, String certDigestValue, String sigPolicyId,
      String digestAlgURIQualifProp, String digestValQualifProp) throws Exception;
  
  /**
   * Metoda, ktora aby vratila fragment ds:KeyInfo
   * 
   * @param signatureId
   * @param certificate
   * @param issuerName
   * @param serialNumber
   * @param subjectName
   * @return
   * @throws Exception
   */
  public abstract String retrieveKeyInfoFragment(String signatureId,
      String certificate, String issuerName, String serialNumber,
      String subjectName) throws Exception;

  /**
   * Metoda, ktora aby vlozila produktovu informaciu do fragmentu
   * 
   * @param fragment
   * @param productName
   * @param productVersion
   * @return
   */
  public abstract String insertProductInfo(String fragment, String productName,
      String productVersion);

  /**
   * Metoda, ktora aby dokoncila vkladanie produktivnych informacii
   * 
   * @param fragment
   * @return
   */
  public abstract String finishProductInfoInsert(String fragment);

  /**
   * Metoda, ktora aby vlozila transformaciu do fragmentu
   * 
   * @param fragment
   * @param transformationId
   * @param value
   * @return
   */
  public abstract String insertTransformation(String fragment,
      String transformationId, String value);

  /**
   * Metoda, ktora aby dokoncila vkladanie transformacie
   * 
   * @param fragment
   * @param transformationId
   * @return
   */
  public abstract String finishTransformationInsert(String fragment,
      String transformationId);

  /**
   * Metoda, ktora aby vlozila hodnotu hashu
   * 
   * @param fragment
   * @param digestAlgId
   * @param digestAlgValue
   * @param digestValueId
   * @param digestValue
   * @return
   */
  public abstract String insertDigestValue(String fragment, String digestAlgId,
      String digestAlgValue, String digestValueId, String digestValue);

  /**
   * Metoda, ktora aby poskladala hlavicku fragmentu referencie ds:KeyInfo
   * 
   * @param objectId
   * @return
   * @throws Exception
   */
  public abstract String retrieveReferenceKeyInfoFragment(String objectId)
      throws Exception;

  /**
   * Metoda, ktora aby poskladala hlavicku fragmentu referencie ds:Object/...
   * SignedProperties
   * 
   * @param signatureId
   * @return
   * @throws Exception
   */
  public abstract String retrieveReferenceSignedPropFragment(String signatureId)
      throws Exception;

  /**
   * Metoda, ktora aby poskladala hlavicku fragmentu referencie ds:Object/...
   * SignatureProperties
   * 
   * @param objectId
   * @return
   * @throws Exception
   */
  public abstract String retrieveReferenceSignaturePropFragment(String objectId)
      throws Exception;

  /**
   * Metoda, ktora aby poskladala hlavicku fragmentu ds:SignedInfo
   * 
   * @param canMethodAlg
   * @param sigMethAlgURI
   * @return
   * @throws Exception
   */
  public abstract String retrieveSignedInfoFragment(String canMethodAlg,
      String sigMethAlgURI) throws Exception;

  /**
   * Metoda, ktora aby poskladala hlavicku fragmentu ds:Object/SignatureProperties
   * 
   * @param signatureId
   * @return
   * @throws Exception
   */
  public abstract String retrieveSignaturePropertiesFragment(String signatureId)
      throws Exception;

  /**
   * @param signatureFrg
   * @param objectFrgsPlugins
   * @param URI
   * @param id
   * @param description
   * @return
   */
  public String retrieveDataEnvelope(String signatureFrg,
      ArrayList<List> objectFrgsPlugins, String URI, String id, String description) throws Exception;
  
}
