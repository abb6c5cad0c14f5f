/*
 * Holds the details of one certificate revocation list as plain getter and setter pairs, with no
 * logic or validation, so every field stays null until its setter is called. Most values are
 * preformatted strings, while the revoked entries and the extensions stay as BouncyCastle ASN.1
 * objects. Issuer, authority identifier and CRL number each have a second Text field that is
 * stored independently, and nothing here keeps each pair consistent.
 */
package sk.zallarex.zep.common.certviewer.objects;

import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.TBSCertList;

public class CRLInfo {

    private String version;
    private String issuer;
    private String issuerText;
    private String thisUpdate;
    private String nextUpdate;
    private String signAlgorithm;
    private String hashAlgorithm;
    private String authorityIdentifier;
    private String authorityIdentifierText;
    private String crlNumber;
    private String crlNumberText;
    /**
     * The setter stores and the getter returns the same array reference, so a caller that changes
     * the returned array changes this object's data.
     */
    private TBSCertList.CRLEntry[] revokedCertificates;
    /**
     * Kept undecoded; nothing in this class extracts single extensions from it.
     */
    private Extensions extensions;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getThisUpdate() {
        return thisUpdate;
    }

    public void setThisUpdate(String thisUpdate) {
        this.thisUpdate = thisUpdate;
    }

    public String getNextUpdate() {
        return nextUpdate;
    }

    public void setNextUpdate(String nextUpdate) {
        this.nextUpdate = nextUpdate;
    }

    public String getSignAlgorithm() {
        return signAlgorithm;
    }

    public void setSignAlgorithm(String signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public String getAuthorityIdentifier() {
        return authorityIdentifier;
    }

    public void setAuthorityIdentifier(String authorityIdentifier) {
        this.authorityIdentifier = authorityIdentifier;
    }

    public String getCrlNumber() {
        return crlNumber;
    }

    public void setCrlNumber(String crlNumber) {
        this.crlNumber = crlNumber;
    }

    public TBSCertList.CRLEntry[] getRevokedCertificates() {
        return revokedCertificates;
    }

    public void setRevokedCertificates(TBSCertList.CRLEntry[] revokedCertificates) {
        this.revokedCertificates = revokedCertificates;
    }

    public String getIssuerText() {
        return issuerText;
    }

    public void setIssuerText(String issuerText) {
        this.issuerText = issuerText;
    }

    public String getAuthorityIdentifierText() {
        return authorityIdentifierText;
    }

    public void setAuthorityIdentifierText(String authorityIdentifierText) {
        this.authorityIdentifierText = authorityIdentifierText;
    }

    public String getCrlNumberText() {
        return crlNumberText;
    }

    public void setCrlNumberText(String crlNumberText) {
        this.crlNumberText = crlNumberText;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }
}
