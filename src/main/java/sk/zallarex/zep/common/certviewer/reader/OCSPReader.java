/*
 * Turns a Bouncy Castle BasicOCSPResponse into display data for the certificate viewer.
 * getOcspInfo copies the responder, production time, signature and digest algorithm names,
 * version, single responses and embedded certificates into an OCSPInfo. parseResponse expands one
 * SingleResponse into an eight-row table for the UI. Both methods take row labels and the date
 * locale from the Lang given to the constructor. A date that fails to parse is logged and left
 * unset or empty, so the caller still gets a partly filled result.
 */
package sk.zallarex.zep.common.certviewer.reader;

import java.text.ParseException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.SingleResponse;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.DefaultCMSSignatureEncryptionAlgorithmFinder;
import org.bouncycastle.jcajce.provider.util.DigestFactory;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.objects.ExtensionName;
import sk.zallarex.zep.common.certviewer.objects.OCSPInfo;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

/**
 * OCSPReader - Reads a Bouncy Castle BasicOCSPResponse.
 * Transforms info from the Bouncy Castle OCSP response to the OCSPInfo based on the language parameter.
 */
public class OCSPReader {

    // OCSP cert revocation states
    public final static String[] CERT_STATUS = {"good", "revoked", "unknown"};
    /**
     * Used here only to record date parsing failures, which are logged instead of thrown.
     */
    static final Logger LOG = LoggerFactory.getLogger(OCSPReader.class);
    // application language
    private final Lang lang;

    /**
     * OCSPReader constructor.
     */
    public OCSPReader(final Lang lang) {
        // Fixes the locale and label texts for every later call; nothing checks it for null, and
        // the catch blocks below only handle ParseException.
        this.lang = lang;
    }

    /**
     * Gets the OCSP info for BasicOCSPResponse
     * @param ocspResponse BasicOCSPResponse (Bouncy Castle)
     * @return OCSP info
     */
    public OCSPInfo getOcspInfo(final BasicOCSPResponse ocspResponse) {
        // Every field is read without null checks, so the response must carry TBS data with a
        // responder ID; a byName-less responder ID is shown by its key hash.
        OCSPInfo ocspInfo = new OCSPInfo();

        // A responder ID is either a name or a key hash, so a null name means the responder is
        // identified by key.
        if (ocspResponse.getTbsResponseData().getResponderID().getName() != null) {
            ocspInfo.setIssuer(ocspResponse.getTbsResponseData().getResponderID().getName().toString());
        } else {
            // Key hash bytes are shown as spaced hex pairs, e.g. bytes 0x0A 0xFF become "0aff" and
            // then "0a ff".
            ocspInfo.setIssuer(CertViewerUtils.formatHexString(CertViewerUtils.bytesToHex(
                    ocspResponse.getTbsResponseData().getResponderID().getKeyHash())));
        }

        try {
            // If the ASN.1 time cannot be parsed, the error is logged and producedAt stays unset
            // on the OCSPInfo.
            ocspInfo.setProducedAt(CertViewerUtils.dateToString(ocspResponse.getTbsResponseData().getProducedAt().getDate(), lang.getLocale()));
        } catch (ParseException e) {
            LOG.error("Chyba pri parsovani datumu z OCSP Response.", e);
        }
        // The encryption algorithm found for the signature algorithm identifier is combined with
        // that same identifier to produce a readable signature name.
        ocspInfo.setSignAlgorithm(new DefaultCMSSignatureAlgorithmNameGenerator().getSignatureName(ocspResponse.getSignatureAlgorithm(),
                new DefaultCMSSignatureEncryptionAlgorithmFinder().findEncryptionAlgorithm(ocspResponse.getSignatureAlgorithm())));

        // The digest is derived from the signature algorithm rather than read from its own field:
        // the finder gives the digest OID, DigestFactory builds a digest for it, and that digest's
        // name is stored.
        ocspInfo.setHashAlgorithm(DigestFactory.getDigest(
                new DefaultDigestAlgorithmIdentifierFinder().find(ocspResponse.getSignatureAlgorithm())
                .getAlgorithm().getId()).getAlgorithmName());

        // The version is shown as its integer value, so a default version 1 response shows 0.
        ocspInfo.setVersion(ocspResponse.getTbsResponseData().getVersion().toString());
        // When there is no responses sequence, responses stay unset rather than becoming an empty
        // array.
        ASN1Sequence s = ocspResponse.getTbsResponseData().getResponses();
        if (s != null) {
            SingleResponse[] sr = new SingleResponse[s.size()];

            // Each element goes through getInstance, so raw ASN.1 sequences become typed
            // SingleResponse objects in their original order.
            for (int i = 0; i != sr.length; i++) {
                sr[i] = SingleResponse.getInstance(s.getObjectAt(i));
            }
            ocspInfo.setResponses(sr);
        }

        // The certificate list is optional in a basic OCSP response; without it, certs stay unset.
        ASN1Sequence c = ocspResponse.getCerts();
        if (c != null) {
            Certificate[] cert = new Certificate[c.size()];

            for (int i = 0; i != cert.length; i++) {
                cert[i] = Certificate.getInstance(c.getObjectAt(i));
            }
            ocspInfo.setCerts(cert);
        }

        return ocspInfo;
    }

    /**
     * Parse the list of OCSP responses and return the string array for the
     * parameter table in OCSP UI.
     * @param response - SingleResponse
     * @return string array containing the table row parameter name, parameter value and parameter detail text
     */
    public String[][] parseResponse(final SingleResponse response) {
        // Eight rows of label, value and detail text; every row except the extensions row repeats
        // its value as the detail.
        String[][] tableData = new String[8][3];

        tableData[0][0] = lang.getText("certviewer.hashovaciAlgoritmus");
        // Uses the same DigestFactory name lookup as getOcspInfo, here with the hash algorithm of
        // the certificate ID.
        tableData[0][1] = DigestFactory.getDigest(response.getCertID().getHashAlgorithm().getAlgorithm().getId()).getAlgorithmName();
        tableData[0][2] = tableData[0][1];
        tableData[1][0] = lang.getText("certviewer.klucVydavatelaHash");
        tableData[1][1] = CertViewerUtils.formatHexString(CertViewerUtils.bytesToHex(response.getCertID().getIssuerKeyHash().getOctets()));
        tableData[1][2] = tableData[1][1];
        tableData[2][0] = lang.getText("certviewer.menoVydavatelaHash");
        tableData[2][1] = CertViewerUtils.formatHexString(CertViewerUtils.bytesToHex(response.getCertID().getIssuerNameHash().getOctets()));
        tableData[2][2] = tableData[2][1];
        tableData[3][0] = lang.getText("certviewer.serioveCislo");
        // The serial number is shown in decimal.
        tableData[3][1] = response.getCertID().getSerialNumber().getValue().toString();
        tableData[3][2] = tableData[3][1];
        String certStatus = "";
        // The status is a tagged choice whose tag 0, 1 or 2 indexes CERT_STATUS, e.g. tag 1 gives
        // "revoked"; any other tag leaves the status empty. The status words are not localized.
        int tagNo = response.getCertStatus().getTagNo();
        if ((tagNo >= 0) && (tagNo < CERT_STATUS.length)) {
            certStatus = CERT_STATUS[tagNo];
        }
        tableData[4][0] = lang.getText("certviewer.status");
        tableData[4][1] = certStatus;
        tableData[4][2] = tableData[4][1];
        String thisUpdateString = "";
        try {
            // A parse failure is logged and the creation date row stays empty.
            thisUpdateString = CertViewerUtils.dateToString(response.getThisUpdate().getDate(), lang.getLocale());
        } catch (ParseException e) {
            LOG.error("Chyba pri parsovani datumu this update z Response.", e);
        }
        tableData[5][0] = lang.getText("certviewer.datumACasVytvorenia");
        tableData[5][1] = thisUpdateString;
        tableData[5][2] = tableData[5][1];

        String nextUpdateString = "";
        // nextUpdate is optional; without it the row shows an empty string.
        if (response.getNextUpdate() != null) {
            try {
                nextUpdateString = CertViewerUtils.dateToString(response.getNextUpdate().getDate(), lang.getLocale());
            } catch (ParseException e) {
                LOG.error("Chyba pri parsovani datumu next update z Response.", e);
            }
        }
        tableData[6][0] = lang.getText("certviewer.nasledujucaAktualizacia");
        tableData[6][1] = nextUpdateString;
        tableData[6][2] = tableData[6][1];

        String singleExtensions = "";
        String singleExtensionsText = "";
        // Without extensions both columns are empty; otherwise the value column gets the short
        // list and the detail column the full text.
        if (response.getSingleExtensions() != null) {
            singleExtensions = ExtensionName.getExtensionsString(response.getSingleExtensions(), lang);
            singleExtensionsText = ExtensionName.getExtensionsText(response.getSingleExtensions(), lang);
        }
        tableData[7][0] = lang.getText("certviewer.rozsirenia");
        tableData[7][1] = singleExtensions;
        tableData[7][2] = singleExtensionsText;
        return tableData;
    }
}
