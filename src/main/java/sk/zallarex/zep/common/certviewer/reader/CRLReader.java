package sk.zallarex.zep.common.certviewer.reader;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.DefaultCMSSignatureEncryptionAlgorithmFinder;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.jcajce.provider.util.DigestFactory;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.objects.CRLInfo;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

/**
 * Trieda, ktora zabezpecuje naparsovanie udajov z CertificateList.
 * 
 * @see X509CRLHolder
 */
public class CRLReader
{
    /**
     * Locale and label texts used for dates and captions in the parsed output.
     */
    private final Lang lang;

    /**
     * Konstruktor.
     * @param lang jazyk
     */
    public CRLReader( Lang lang )
    {
        this.lang = lang;
    }

    /**
     * Vracia informacne data o zozname certifikatov.
     * Vrati objekt typu CRLInfo
     * @param certList zoznam certifikatov
     * @return informacne data o zozname certifikatov
     */
    public CRLInfo getCertificateListInfo( CertificateList certList )
    {
        X509CRLHolder crlHolder = new X509CRLHolder( certList );

        // Null when the CRL has no extensions or no Authority Key Identifier. Both parse methods
        // below dereference akid, so they are only called when it is present.
        AuthorityKeyIdentifier akid = crlHolder.getExtensions() == null ? null
                : AuthorityKeyIdentifier.fromExtensions( crlHolder.getExtensions() );

        CRLInfo crl = new CRLInfo();

        // getVersionNumber() counts from 1, so a v2 CRL yields "V2".
        crl.setVersion( "V" + certList.getVersionNumber() );
        crl.setIssuer( parseIssuerString( certList.getIssuer() ) );
        crl.setIssuerText( parseIssuerTextString( 
                certList.getIssuer(), "\n" ) );

        crl.setThisUpdate( CertViewerUtils.dateToString(
                certList.getThisUpdate().getDate(), lang.getLocale() ) );
        
        // Requires the CRL to carry nextUpdate, because getDate() is called on it directly.
        crl.setNextUpdate( CertViewerUtils.dateToString( 
                certList.getNextUpdate().getDate(), lang.getLocale() ) );

        crl.setSignAlgorithm( getSignatureName( certList ) );
        crl.setHashAlgorithm( getHashAlgorithmName( certList ) );

        if ( akid != null )
        {
            crl.setAuthorityIdentifier( parseAuthorityIdentifier( akid ) );
            crl.setAuthorityIdentifierText( parseAuthorityIdentifierText( akid ) );
        }
        
        // Only set when the CRL Number extension is present. The number is converted to hex
        // before formatting, e.g. 255 becomes "ff".
        if ( crlHolder.getExtension( X509Extension.cRLNumber ) != null )
        {
            crl.setCrlNumber( CertViewerUtils.formatHexString( DERInteger.getInstance(
                    certList.getTBSCertList().getExtensions().getExtension(
                        X509Extension.cRLNumber )
                    .getParsedValue().toASN1Primitive() )
                .getValue().toString( 16 ) ) );
            // Label, "=", and the number formatted above, so it must be set after setCrlNumber.
            crl.setCrlNumberText( lang.getText( "certviewer.cisloCRL" ) + "=" + crl.getCrlNumber() );
        }
        crl.setRevokedCertificates( certList.getRevokedCertificates() );
        crl.setExtensions( certList.getTBSCertList().getExtensions() );

        return crl;
    }
    
    //--------------------------------------------------------------------------
    // pomocne metody
    //--------------------------------------------------------------------------

    /**
     * Naparsuje meno poskytovatela sluzieb. Poradie RDN je otocene.
     * @param issuer meno poskytovatela sluzieb
     * @return naparsovane meno poskytovatela sluzieb
     */
    public String parseIssuerString( X500Name issuer )
    {
        StringBuilder sb = new StringBuilder(); 

        // RDNs are read from last to first, so "C=SK, O=X, CN=Y" yields "Y, X, SK". Only the first
        // value of a multi-valued RDN is used, and type names are omitted.
        for ( int i = issuer.getRDNs().length - 1; i >= 0; i-- )
        {
            sb.append( issuer.getRDNs()[i].getFirst().getValue().toString() 
                    + ( i == 0 ? "" : ", " ) );
        }

        return sb.toString();
    }

    /**
     * Naparsuje meno poskytovatela sluzieb. Poradie RDN je otocene.
     * @param issuer meno poskytovatela sluzieb
     * @param separator oddelovac
     * @return naparsovane meno poskytovatela sluzieb
     */
    public String parseIssuerTextString( X500Name issuer, String separator )
    {
        StringBuilder sb = new StringBuilder(); 

        for ( int j = issuer.getRDNs().length - 1; j >= 0; j-- )
        {
            // Each value is prefixed with its type from getObjectIdentifierString. Types that
            // method does not recognize get only the bare value.
            sb.append( getObjectIdentifierString( issuer.getRDNs()[j].getFirst().getType() ) 
                    + issuer.getRDNs()[j].getFirst().getValue().toString() 
                    + ( j == 0 ? "" : separator ) );
        }

        return sb.toString();
    }

    /**
     * Naparsuje identifikaciu autorizacie.
     * @param akid identifikacia autorizacie
     * @return naparsovana identifikacia autorizacie.
     */
    public String parseAuthorityIdentifier( AuthorityKeyIdentifier akid )
    {
        StringBuffer sb = new StringBuffer();
        
        // identifikacia kluca
        sb.append( lang.getText( "certviewer.identifikaciaKluca" ) + "=" );
        sb.append( CertViewerUtils.formatHexString( 
                CertViewerUtils.bytesToHex( akid.getKeyIdentifier() ) ) );

        // vydavatel certifikatu
        if ( akid.getAuthorityCertIssuer() != null )
        {
            sb.append( ", " + lang.getText( "certviewer.vydavatelCertifikatu" ) + ":" );
            sb.append( lang.getText( "certviewer.adresaAdresara" ) + ":" );
            String s = parseIssuerTextString( (X500Name) 
                    akid.getAuthorityCertIssuer().getNames()[0].getName(), ", " );
            sb.append( s + ", " );

            // seriove cislo certifikatu
            sb.append( lang.getText( "certviewer.serioveCisloCertifikatu" ) + "=" );
            sb.append( CertViewerUtils.formatHexString( 
                    akid.getAuthorityCertSerialNumber().toString( 16 ) ) );
        }

        return sb.toString();
    }

    /**
     * Vracia text, popis a vydavatelovi certifikatu pre text.
     * @param akid identifikacia autorizacie
     * @return text, popis a vydavatelovi certifikatu pre text
     * @see X500Name
     */
    public String parseAuthorityIdentifierText( AuthorityKeyIdentifier akid )
    {
        StringBuffer sb = new StringBuffer();

        // identifikacia kluca
        sb.append( lang.getText( "certviewer.identifikaciaKluca" ) + "=" );
        sb.append( CertViewerUtils.formatHexString( 
                CertViewerUtils.bytesToHex( akid.getKeyIdentifier() ) ) );

        // vydavatel certifikatu
        if ( akid.getAuthorityCertIssuer() != null )
        {
            // Same content as parseAuthorityIdentifier, laid out on several lines, with issuer
            // name parts indented by eight spaces.
            sb.append( "\n" + lang.getText( "certviewer.vydavatelCertifikatu" ) + ":\n" );
            sb.append( "    " + lang.getText( "certviewer.adresaAdresara" ) + ":\n" );
            String s = "        " + parseIssuerTextString( (X500Name) 
                    akid.getAuthorityCertIssuer().getNames()[0].getName(), "\n        " );
            sb.append( s + "\n" );
            
            // seriove cislo certifikatu
            sb.append( lang.getText( "certviewer.serioveCisloCertifikatu" ) + "=" );
            sb.append( CertViewerUtils.formatHexString( 
                    akid.getAuthorityCertSerialNumber().toString( 16 ) ) );
        }
        
        return sb.toString();
    }
    
    /**
     * Vrati popis objektu podla jeho identifikatora.
     * @param oid identifikator
     * @return popis objektu
     * @see ASN1ObjectIdentifier
     */
    public String getObjectIdentifierString( ASN1ObjectIdentifier oid )
    {
        // The returned prefix already ends in " = " so it can be placed directly before the value.
        // An unrecognized type gives "".
        if ( BCStyle.CN.equals( oid ) )
            return "CN = ";
        else if ( BCStyle.OU.equals( oid ) )
            return "OU = ";
        else if ( BCStyle.O.equals( oid ) )
            return "O = ";
        else if ( BCStyle.OU.equals( oid ) )
            return "OU = ";
        else if ( BCStyle.L.equals( oid ) )
            return "L = ";
        else if ( BCStyle.C.equals( oid ) )
            return "C = ";
        else if ( BCStyle.ST.equals( oid ) )
            return "ST = ";
        else
            return "";
    }

    /**
     * Vracia nazov podpisoveho algoritmu.
     * @param certList zoznam certifikatov
     * @return Nazov podpisoveho algoritmu
     */
    private String getSignatureName( CertificateList certList )
    {
        // Signature algoritm
        DefaultCMSSignatureAlgorithmNameGenerator sigGen = 
                new DefaultCMSSignatureAlgorithmNameGenerator();

        // The encryption algorithm is derived from the same signature algorithm identifier, and
        // the two are combined into one name.
        return sigGen.getSignatureName( 
                certList.getSignatureAlgorithm(), 
                new DefaultCMSSignatureEncryptionAlgorithmFinder()
                    .findEncryptionAlgorithm( certList.getSignatureAlgorithm() ) );
    }

    /**
     * Vracia nazov hasovacieho algoritmu.
     * @param certList zoznam certifikatov
     * @return Nazov hasovacieho algoritmu
     */
    private String getHashAlgorithmName( CertificateList certList )
    {
        // Hashovacie funkcie
        AlgorithmIdentifier digestAlgorithm = 
                new DefaultDigestAlgorithmIdentifierFinder().find( 
                        certList.getSignatureAlgorithm() );
        
        Digest digest = DigestFactory.getDigest( 
                digestAlgorithm.getAlgorithm().getId() );

        // The returned name is the one reported by the digest implementation.
        return digest.getAlgorithmName();
    }
}
