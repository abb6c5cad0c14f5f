/*
 * Collects a certificate's displayed properties, a validity status and its encoded bytes.
 * Properties are added through addCertProperty or replaced as a whole list, and getCertProperty
 * searches them by value to return the matching label.
 */
package sk.zallarex.zep.common.certviewer.objects;

import java.util.ArrayList;

public class CertificateInfo {

    public static enum CertStatus {
        CERT_STATUS_OK,
        CERT_STATUS_WARN,
        CERT_STATUS_INVALID
    }

    CertStatus certStatus;

    byte[] certBytes;

    ArrayList<CertProperty> certProperties = new ArrayList<CertProperty>();

    /**
     * Stores the given list itself and leaves certStatus null, unlike the no-argument constructor,
     * which marks the certificate invalid until setCertStatus is called.
     */
    public CertificateInfo(final ArrayList<CertProperty> certProperties) {
        this.certProperties = certProperties;
    }

    public CertificateInfo() {
        this.certStatus = CertStatus.CERT_STATUS_INVALID;
    }

    public void addCertProperty(final CertProperty certProperty) {
        certProperties.add(certProperty);
    }

    public ArrayList<CertProperty> getCertProperties() {
        return certProperties;
    }

    public void setCertProperties(ArrayList<CertProperty> certProperties) {
        this.certProperties = certProperties;
    }

    /**
     * Scans the whole list without stopping at the first hit, so the last match wins: properties
     * with value "X" and labels "A" then "B" return "B". Returns null for a null argument or when
     * nothing matches.
     */
    public String getCertProperty(final String value) {
        if (value == null) {
            return null;
        }
        String result = null;
        for (int i = 0; i < certProperties.size(); i++) {
            final CertProperty certProperty = certProperties.get(i);
            if (value.equals(certProperty.getValue())) {
                result = certProperty.getLabel();
            }
        }
        return result;
    }

    public CertStatus getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(CertStatus certStatus) {
        this.certStatus = certStatus;
    }

    public byte[] getCertBytes() {
        return certBytes;
    }

    public void setCertBytes(byte[] certBytes) {
        this.certBytes = certBytes;
    }
}
