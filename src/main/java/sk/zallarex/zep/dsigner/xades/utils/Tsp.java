/*
 * Builds RFC 3161 time-stamp requests and checks the time-stamp tokens returned for them, using
 * Bouncy Castle. createTimeStampRequest hashes the caller's data with the chosen digest. It can
 * also add a policy, a nonce and extensions read from an XML string, and it returns the
 * DER-encoded request. validateTimeStampToken and getTimeStampTokenInfo each accept either a full
 * time-stamp response or a bare token, and parseTimeStampToken tells the two apart.
 * validateTimeStampToken checks only the signed attributes of the first signer, while
 * getTimeStampTokenInfo verifies the signature with a matching certificate, checks that
 * certificate's validity against the generation time and packs the results into a
 * TimeStampTokenInfo. Each public method rethrows failures as a plain Exception whose message
 * usually comes from Lang.
 */
package sk.zallarex.zep.dsigner.xades.utils;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.utils.Base64;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sk.zallarex.zep.dsigner.xades.DSignerConstants.DigestAlgs;
import sk.zallarex.zep.dsigner.xades.objects.Lang;

/**
 * Holds only static helpers and keeps no shared state apart from the logger, so the methods can be
 * called in any order.
 */
public class Tsp {

    /**
     * Records the underlying parser and crypto exceptions, which are otherwise reduced to a
     * localized message when rethrown.
     */
    static final Logger LOG = LoggerFactory.getLogger(Tsp.class);

    /**
     * Returns the DER encoding of a time-stamp request for the digest of data, not for data
     * itself. reqPolicy is applied only when it is not blank, and a nonce of zero or less sends no
     * nonce. When extensions is not blank it must be XML with an Extensions root whose Extension
     * children each carry ExtnID, Criticality and a Base64 ExtnValue.
     */
    public static byte[] createTimeStampRequest(
        byte[] data,
        String reqPolicy,
        DigestAlgs digestAlg,
        Long nonce,
        Boolean certReq,
        String extensions) throws Exception {
        try {
            TimeStampRequestGenerator genReq = new TimeStampRequestGenerator();
            genReq.setCertReq(certReq);
            if (!DSignerUtils.isBlank(reqPolicy)) {
                genReq.setReqPolicy(reqPolicy);
            }

            // pridanie rozsirujucich atributov
            if (!DSignerUtils.isBlank(extensions)) {
                Document doc = null;

                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                try {
                    // This feature makes the parser reject any document with a DOCTYPE, so
                    // extension XML that carries a DTD fails with a SAXException and the localized
                    // parse error.
                    domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    DocumentBuilder builder = domFactory.newDocumentBuilder();
                    doc = builder.parse(new InputSource(new StringReader(extensions)));

                    // /Extensions/Extension
                    NodeList extNodes = XmlParser.getNodeList("*[local-name()='Extensions']/" + "*[local-name()='Extension']", doc);

                    // iterovanie rozsirujucich atributov
                    for (int i = 0; i < extNodes.getLength(); i++) {
                        Node extNode = extNodes.item(i);

                        // parsovanie potrebnych parametrov rozsirujuciceho atributu
                        // /Extension[n]/ExtnID
                        String ExtnID = XmlParser.parseStringValue("*[local-name()='ExtnID']", extNode);

                        // /Extension[n]/Criticality
                        Boolean criticality = XmlParser.parseBooleanValue("*[local-name()='Criticality']", extNode);
                        // /Extension[n]/ExtnValue
                        String ExtnValueBase64 = XmlParser.parseStringValue("*[local-name()='ExtnValue']", extNode);

                        // pridanie rozsirujuceho atributu do requestu
                        genReq.addExtension(ExtnID, criticality, Base64.decode(ExtnValueBase64));
                    }
                } catch (SAXException e) {
                    LOG.error("Chyba pri parsovani Extension XML", e);
                    // Parse, I/O and configuration errors all collapse into one localized message,
                    // and the cause survives only in the log.
                    throw new Exception(Lang.getText("chybaParsovanieExtensionXml"));
                } catch (IOException e) {
                    LOG.error("Chyba pri parsovani Extension XML", e);
                    throw new Exception(Lang.getText("chybaParsovanieExtensionXml"));
                } catch (ParserConfigurationException e) {
                    LOG.error("Chyba pri parsovani Extension XML", e);
                    throw new Exception(Lang.getText("chybaParsovanieExtensionXml"));
                }
            }

            Digest digest;
            String digestAlgOid;
            // Each supported algorithm picks both a Bouncy Castle digest and the OID written into
            // the message imprint, so the two must stay paired. getTimeStampTokenInfo maps the
            // same OIDs back to DigestAlgs.
            switch (digestAlg) {
                case SHA1:
                    digest = new SHA1Digest();
                    digestAlgOid = "1.3.14.3.2.26";
                    break;
                case SHA256:
                    digest = new SHA256Digest();
                    digestAlgOid = "2.16.840.1.101.3.4.2.1";
                    break;
                case SHA384:
                    digest = new SHA384Digest();
                    digestAlgOid = "2.16.840.1.101.3.4.2.2";
                    break;
                case SHA512:
                    digest = new SHA512Digest();
                    digestAlgOid = "2.16.840.1.101.3.4.2.3";
                    break;
                // Any other DigestAlgs value is rejected before anything is hashed.
                default:
                    throw new Exception(Lang.getText("nepodporovanyAlgOdtlacku"));
            }

            // The buffer is sized to the digest output, for example 32 bytes for SHA-256 or 64 for
            // SHA-512, and doFinal fills it from offset 0.
            byte[] digestVal = new byte[digest.getDigestSize()];
            digest.update(data, 0, data.length);
            digest.doFinal(digestVal, 0);

            // Example: a nonce of 12345 becomes the request nonce, while 0 or -1 leaves the
            // request without one.
            TimeStampRequest request = genReq.generate(digestAlgOid, digestVal, nonce > 0 ? BigInteger.valueOf(nonce) : null);

            return request.getEncoded();
        } catch (Exception exc) {
            // Every failure, including the localized ones thrown above, leaves as a plain
            // Exception that carries only the message text, so callers cannot tell causes apart by
            // type.
            throw new Exception(exc.getMessage());
        }

    }

    /**
     * Validacia time stamp tokenu.
     * 
     * @return true
     */
    public static boolean validateTimeStampToken(byte[] tsToken) throws Exception {
        // Checks structure only, without verifying the signature, and either returns true or
        // throws, never returning false.
        try {
            TimeStampToken token = parseTimeStampToken(tsToken);

            CMSSignedData signedData = token.toCMSSignedData();

            @SuppressWarnings("unchecked")
            Iterator<SignerInformation> signers = signedData.getSignerInfos().getSigners().iterator();

            // Only the first signer is examined, and any further signers are ignored.
            SignerInformation currentSignerInfo = signers.next();
            // The content-type signed attribute must exist with exactly one value, and that value
            // must equal the signer's content type. That content type must also be TSTInfo.
            if (currentSignerInfo.getSignedAttributes().get(PKCSObjectIdentifiers.pkcs_9_at_contentType) == null
                || currentSignerInfo.getSignedAttributes().get(PKCSObjectIdentifiers.pkcs_9_at_contentType).getAttrValues().size() != 1
                || !currentSignerInfo.getSignedAttributes().get(PKCSObjectIdentifiers.pkcs_9_at_contentType).getAttrValues().getObjectAt(0)
                    .equals(currentSignerInfo.getContentType())
                || PKCSObjectIdentifiers.id_ct_TSTInfo != null
                && !currentSignerInfo.getContentType().equals(PKCSObjectIdentifiers.id_ct_TSTInfo)) {
                throw new Exception(Lang.getText("tstChybaContentType"));
            }

            // Only the presence of the attribute and its single value are checked, and the digest
            // value itself is not compared with anything here.
            if (currentSignerInfo.getSignedAttributes().get(PKCSObjectIdentifiers.pkcs_9_at_messageDigest) == null
                || currentSignerInfo.getSignedAttributes().get(PKCSObjectIdentifiers.pkcs_9_at_messageDigest).getAttrValues().size() != 1) {
                throw new Exception(Lang.getText("tstChybaMessageDigest"));
            }

            // Holds either a SigningCertificate or a SigningCertificateV2, which is why the later
            // checks test its type with instanceof.
            Object signingCert = null;
            if (currentSignerInfo.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificate) != null
                && currentSignerInfo.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificate).getAttrValues().size() == 1) {
                signingCert = SigningCertificate.getInstance(currentSignerInfo.getSignedAttributes()
                    .get(PKCSObjectIdentifiers.id_aa_signingCertificate).getAttrValues().getObjectAt(0).toASN1Primitive());
            }

            // The v2 attribute is read only when no usable v1 attribute was found, so a token
            // carrying both is judged by its v1 attribute.
            if (currentSignerInfo.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2) != null
                && currentSignerInfo.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2).getAttrValues().size() == 1
                && signingCert == null) {
                signingCert = SigningCertificateV2.getInstance(currentSignerInfo.getSignedAttributes()
                    .get(PKCSObjectIdentifiers.id_aa_signingCertificateV2).getAttrValues().getObjectAt(0).toASN1Primitive());
            }

            if (signingCert == null) {
                throw new Exception(Lang.getText("tstChybaSigCert"));
            }

            // Because && binds tighter than ||, each side checks the certificate ID list of
            // whichever attribute type was found. An empty list fails the same way as a missing
            // attribute.
            if (signingCert instanceof SigningCertificate && ((SigningCertificate) signingCert).getCerts().length < 1
                || signingCert instanceof SigningCertificateV2 && ((SigningCertificateV2) signingCert).getCerts().length < 1) {
                throw new Exception(Lang.getText("tstChybaSigCert"));
            }

            return true;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Ziska informacie z time stamp tokenu.
     */
    public static TimeStampTokenInfo getTimeStampTokenInfo(byte[] ts, byte[] tsCert) throws Exception {
        // Accepts a time-stamp response or a bare token in ts. When tsCert is not null, it is an
        // encoded certificate offered as an extra signer candidate beside those embedded in the
        // token.
        try {
            TimeStampToken token = parseTimeStampToken(ts);

            // Bouncy Castle returns no token for a response that parses but holds none, such as a
            // rejected request, which ends up here.
            if (token == null) {
                throw new Exception(Lang.getText("peciatkaNeobsahujeToken"));
            }

            X509Certificate tsaCert = null;

            Store x509Certs = token.getCertificates();
            // getMatches(null) returns every certificate in the token's store, and copying them
            // into a list lets the extra certificate be appended.
            ArrayList<X509CertificateHolder> certs = new ArrayList<X509CertificateHolder>(x509Certs.getMatches(null));

            if (tsCert != null) {
                // This certificate is added last, so an embedded certificate with the same issuer
                // and serial number is tried first.
                certs.add(new X509CertificateHolder(tsCert));
            }

            if (certs.size() > 0) {
                try {
                    for (X509CertificateHolder cert : certs) {
                        X500Name cerIssuerName = cert.getIssuer();
                        X500Name signerIssuerName = token.getSID().getIssuer();
                        // The signer is matched by issuer name and serial number from the token's
                        // signer ID, and the first match wins and ends the loop.
                        if (cerIssuerName.equals(signerIssuerName) && cert.getSerialNumber().equals(token.getSID().getSerialNumber())) {
                            X509Certificate x509Cert = DSignerUtils.createX509Certificate(cert.getEncoded());
                            SignerInformationVerifier siv = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(x509Cert);

                            // validate throws when the token does not verify with this
                            // certificate, and that exception is wrapped with the localized
                            // bad-signature text. tsaCert is set only after validation succeeds.
                            token.validate(siv);
                            tsaCert = x509Cert;

                            break;
                        }
                    }
                } catch (Exception ex) {
                    LOG.error("Chyba pri hladani podpisoveho certifikatu tokenu v kolekcii", ex);
                    throw new Exception(Lang.getText("zlyPodpisCasovejPeciatky") + " - " + ex.getMessage());
                }
            }

            // tsaCert is still null when no candidate matched the signer ID, which includes a
            // token with no certificates and a null tsCert.
            if (tsaCert == null) {
                throw new Exception(Lang.getText("nenajdenyCertTSValidacia"));
            }

            // The generation time must lie within the certificate's validity period, with both
            // ends allowed. Example: a certificate valid from day 10 to day 20 accepts a token
            // generated on day 20 and rejects one generated on day 21.
            if (tsaCert.getNotBefore().after(token.getTimeStampInfo().getGenTime())
                || tsaCert.getNotAfter().before(token.getTimeStampInfo().getGenTime())) {
                // The message lists all three times, so the mismatch can be read from the error
                // alone.
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                throw new Exception(Lang.getText("chybaDatumCasovejPeciatky") + " - "
                    + "\n tsaCert.NotBefore = " + df.format(tsaCert.getNotBefore())
                    + "\n tsaCert.NotAfter = " + df.format(tsaCert.getNotAfter())
                    + "\n token.TimeStampInfo.GenTime = " + df.format(token.getTimeStampInfo().getGenTime())
                );
            }

            // This reverses the OID mapping in createTimeStampRequest, and any other OID is
            // reported as unknown.
            String MessageImprintAlgOID = token.getTimeStampInfo().getMessageImprintAlgOID().getId();

            DigestAlgs messageImprintDigestAlg;
            if (MessageImprintAlgOID.equals("1.3.14.3.2.26")) {
                messageImprintDigestAlg = DigestAlgs.SHA1;
            } else if (MessageImprintAlgOID.equals("2.16.840.1.101.3.4.2.1")) {
                messageImprintDigestAlg = DigestAlgs.SHA256;
            } else if (MessageImprintAlgOID.equals("2.16.840.1.101.3.4.2.2")) {
                messageImprintDigestAlg = DigestAlgs.SHA384;
            } else if (MessageImprintAlgOID.equals("2.16.840.1.101.3.4.2.3")) {
                messageImprintDigestAlg = DigestAlgs.SHA512;
            } else {
                throw new Exception(Lang.getText("neznamy") + " MessageImprintAlgOid: " + token.getTimeStampInfo().getMessageImprintAlgOID());
            }

            // The nonce is stored as -1 when the token has none, and the TSA name is the subject
            // DN string of the certificate that verified the token.
            return new TimeStampTokenInfo(
                token.getEncoded(),
                tsaCert.getEncoded(),
                token.getTimeStampInfo().getGenTime(),
                messageImprintDigestAlg,
                token.getTimeStampInfo().getMessageImprintDigest(),
                tsaCert.getSubjectDN().toString(),
                token.getTimeStampInfo().getPolicy().getId(),
                token.getTimeStampInfo().getNonce() == null ? -1L : token.getTimeStampInfo().getNonce().longValue());

        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Z vystupu z casovej peciatky vytvori TimeStampToken
     */
    private static TimeStampToken parseTimeStampToken(byte[] ts) throws Exception {
        // Stays null when a response parses but holds no token, and that null is returned to the
        // caller.
        TimeStampToken token = null;
        try {
            // A full response from the authority is tried first. A TSPException from it means the
            // bytes may instead be a bare token.
            TimeStampResponse response = new TimeStampResponse(ts);
            token = response.getTimeStampToken();
        } catch (TSPException e) {
            try {
                // As a fallback, the bytes are read directly as the CMS SignedData that forms a
                // token. If this also fails, the input is neither form and the localized format
                // error is thrown.
                token = new TimeStampToken(new CMSSignedData(ts));
            } catch (TSPException e1) {
                LOG.error("Chyba pri vytvarani time stamp tokenu.", e);
                throw new Exception(Lang.getText("chybaFormatCasovejPeciatky"));
            } catch (IOException e1) {
                LOG.error("Chyba pri vytvarani time stamp tokenu.", e);
                throw new Exception(Lang.getText("chybaFormatCasovejPeciatky"));
            } catch (CMSException e1) {
                LOG.error("Chyba pri vytvarani time stamp tokenu.", e);
                throw new Exception(Lang.getText("chybaFormatCasovejPeciatky"));
            }
        }

        return token;
    }
}
