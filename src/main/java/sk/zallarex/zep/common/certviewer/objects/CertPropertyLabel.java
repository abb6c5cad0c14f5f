/*
 * Supplies the strings used to identify and label certificate properties. The static constants are
 * fixed codes that do not depend on language: type codes for version 1 fields, extensions,
 * critical extensions, properties and others, plus subject and issuer name keys whose value equals
 * their own name. The instance fields are display labels read from Lang once in the constructor,
 * so each instance keeps the text returned when it was built.
 */
package sk.zallarex.zep.common.certviewer.objects;

import sk.zallarex.zep.common.certviewer.Lang;

public class CertPropertyLabel {

    final public static String PROP_TYPE_VERSION_1_FIELD = "V1F";
    final public static String PROP_TYPE_EXTENSION = "EXT";
    final public static String PROP_TYPE_CRITICAL_EXTENSION = "CREXT";
    final public static String PROP_TYPE_PROPERTY = "PROP";
    final public static String PROP_SUBJECT_CN = "PROP_SUBJECT_CN";
    final public static String PROP_ISSUER_O = "PROP_ISSUER_O";
    final public static String PROP_ISSUER_CN = "PROP_ISSUER_CN";
    final public static String PROP_TYPE_OTHER = "OTH";

    /**
     * Final and assigned only in the constructor, so they need a Lang and cannot change
     * afterwards.
     */
    public final String PROP_VALID_FROM;
    public final String PROP_VALID_TO;
    public final String PROP_VERSION;
    public final String PROP_ISSUER;
    public final String PROP_SUBJECT;
    public final String PROP_SERIAL_NUMBER;
    public final String PROP_SIG_ALGORITHM;
    public final String PROP_PUBLIC_KEY;
    public final String PROP_AUTHORITY_KEY_IDENTIFIER;
    public final String PROP_SUBJECT_KEY_IDENTIFIER;
    public final String PROP_KEY_USAGE;
    public final String PROP_CRL_DISTR_POINTS;
    public final String PROP_CERT_POLICIES;
    public final String PROP_THUMBPRINT_ALGORITHM;
    public final String PROP_THUMBPRINT;
    public final String PROP_ISSUER_STATEMENT;
    public final String PROP_QC_STATEMENTS;

    /**
     * Each label takes whatever getText returns for its key. The key certviewer.serioveCislo also
     * heads the serial number column of the OCSP responses table.
     */
    public CertPropertyLabel(final Lang lang) {
        PROP_VALID_FROM         = lang.getText("certviewer.platnyOd");
        PROP_VALID_TO           = lang.getText("certviewer.platnyDo");
        PROP_VERSION            = lang.getText("certviewer.verzia");
        PROP_ISSUER             = lang.getText("certviewer.vydavatel");
        PROP_SUBJECT            = lang.getText("certviewer.drzitel");
        PROP_SERIAL_NUMBER      = lang.getText("certviewer.serioveCislo");
        PROP_SIG_ALGORITHM      = lang.getText("certviewer.podpisovyAlgoritmus");
        PROP_PUBLIC_KEY         = lang.getText("certviewer.verejnyKluc");
        PROP_AUTHORITY_KEY_IDENTIFIER   = lang.getText("certviewer.identifikatorKlucaCertAutority");
        PROP_SUBJECT_KEY_IDENTIFIER     = lang.getText("certviewer.identifikatorKlucaDrzitela");
        PROP_KEY_USAGE          = lang.getText("certviewer.pouzitieKluca");
        PROP_CRL_DISTR_POINTS   = lang.getText("certviewer.lokalityDistrCRL");
        PROP_CERT_POLICIES      = lang.getText("certviewer.certifikacnePolitiky");
        PROP_THUMBPRINT_ALGORITHM   = lang.getText("certviewer.algOdtlackuVerejnehoKluca");
        PROP_THUMBPRINT         = lang.getText("certviewer.odtlacokVerejnehoKluca");
        PROP_ISSUER_STATEMENT   = lang.getText("certviewer.vyhlasenieVydavatela");
        PROP_QC_STATEMENTS      = lang.getText("certviewer.vypisyPlatnychCertifikatov");
    }


}
