/*
 * Maps X.509 extension OIDs, taken from Bouncy Castle's Extension constants, to English display
 * names, and renders an Extensions collection as text. getExtensionsString and getExtensionsText
 * both walk the OIDs in the collection's order and label each one through getExtensionString. They
 * format each parsed value the same way: a UTCTime becomes a date string for the Lang's locale, an
 * Enumerated becomes its integer, and anything else uses toString. They differ only in layout: one
 * line joined by ", ", or entries separated by a blank line. The name table is filled once, when
 * the class loads, and is only read afterwards.
 */
package sk.zallarex.zep.common.certviewer.objects;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

/**
 * Trieda pre zobrazenie rozsireni.
 *
 */
public class ExtensionName
{
    /**
     * Lookup table keyed by ASN1ObjectIdentifier, so lookups rely on that class's equals and
     * hashCode rather than on object identity; the static block below fills it before any method
     * can run.
     */
    private static final Map<ASN1ObjectIdentifier, String> extensionNames = new HashMap<ASN1ObjectIdentifier, String>();

    static final Logger LOG = LoggerFactory.getLogger(ExtensionName.class);

    static
    {
        extensionNames.put( Extension.auditIdentity, "Audit identity extension in attribute certificates" );
        extensionNames.put( Extension.authorityInfoAccess, "Authority Info Access" );
        extensionNames.put( Extension.authorityKeyIdentifier, "Authority Key Identifier" );
        extensionNames.put( Extension.basicConstraints, "Basic Constraints" );
        extensionNames.put( Extension.biometricInfo, "BiometricInfo" );
        extensionNames.put( Extension.certificateIssuer, "Certificate Issuer" );
        extensionNames.put( Extension.certificatePolicies, "Certificate Policies" );
        extensionNames.put( Extension.cRLDistributionPoints, "CRL Distribution Points" );
        extensionNames.put( Extension.cRLNumber, "CRL Number" );
        extensionNames.put( Extension.deltaCRLIndicator, "Delta CRL indicator" );
        extensionNames.put( Extension.extendedKeyUsage, "Extended Key Usage" );
        extensionNames.put( Extension.freshestCRL, "Freshest CRL" );
        extensionNames.put( Extension.inhibitAnyPolicy, "Inhibit Any Policy" );
        extensionNames.put( Extension.instructionCode, "Hold Instruction Code" );
        extensionNames.put( Extension.invalidityDate, "Invalidity Date" );
        extensionNames.put( Extension.issuerAlternativeName, "Issuer Alternative Name" );
        extensionNames.put( Extension.issuingDistributionPoint, "Issuing Distribution Point" );
        extensionNames.put( Extension.keyUsage, "Key Usage" );
        extensionNames.put( Extension.logoType, "Logo Type" );
        extensionNames.put( Extension.nameConstraints, "Name Constraints" );
        extensionNames.put( Extension.noRevAvail, "NoRevAvail extension in attribute certificates" );
        extensionNames.put( Extension.policyConstraints, "Policy Constraints" );
        extensionNames.put( Extension.policyMappings, "Policy Mappings" );
        extensionNames.put( Extension.privateKeyUsagePeriod, "Private Key Usage Period" );
        extensionNames.put( Extension.qCStatements, "QCStatements" );
        extensionNames.put( Extension.reasonCode, "Reason code" );
        extensionNames.put( Extension.subjectAlternativeName, "Subject Alternative Name" );
        extensionNames.put( Extension.subjectDirectoryAttributes, "Subject Directory Attributes" );
        extensionNames.put( Extension.subjectInfoAccess, "Subject Info Access" );
        extensionNames.put( Extension.subjectKeyIdentifier, "Subject Key Identifier" );
        extensionNames.put( Extension.targetInformation, "TargetInformation extension in attribute certificates" );
    }

    /**
     * Vracia retazec/popis k danemu atributu.
     * @param oid Identifikator atributu
     * @return Popisny retazec k danemu atributu.
     */
    public static String getExtensionString( ASN1ObjectIdentifier oid )
    {
        if ( extensionNames.containsKey( oid ) )
            return extensionNames.get( oid );

        return oid.getId();
    }

    /**
     * Vrati vsetky extensions ako retazec v jednom riadku.
     * 
     * @param extensions zoznam extensions daneho certifikatu
     * @param lang jazyk
     * @return retazec s vypisanymi vsetkymi extensions
     */
    public static String getExtensionsString( Extensions extensions, Lang lang )
    {
        // A null extensions argument yields an empty string rather than an exception.
        String ret = "";
        
        if ( extensions != null )
        {
            // Each branch of the loop reassigns value, so nothing from one entry leaks into the
            // next.
            String value = "";
            
            for ( int i = 0; i < extensions.getExtensionOIDs().length; i++ )
            {
                ASN1ObjectIdentifier oid = extensions.getExtensionOIDs()[i];
                ASN1Encodable extension = extensions.getExtensionParsedValue( oid );

                // Time values are formatted with lang's locale, so lang must not be null whenever
                // such an extension is present.
                if ( extension instanceof ASN1UTCTime )
                {
                    try
                    {
                        value = CertViewerUtils.dateToString(
                                ((ASN1UTCTime) extension).getDate(), 
                                lang.getLocale() );
                    }
                    catch ( ParseException e )
                    {
                        // On a parse failure the entry is still printed, with an empty value such
                        // as "Invalidity Date: ", and the error is only logged.
                        value = "";
                        LOG.error( "Chyba pri parsovani datumu z extensions.", e );
                    }
                }
                else if ( extension instanceof ASN1Enumerated )
                {
                    // Enumerated values print as raw numbers, so a Reason code shows as, for
                    // example, "1" and not as a reason name.
                    value = ((ASN1Enumerated) extension).getValue().toString();
                }
                else
                {
                    value = extension.toString();
                }

                // The ", " separator is dropped after the last OID. For example, with two entries
                // the result is "Key Usage: v1, CRL Number: v2", with no trailing comma.
                ret += getExtensionString( oid ) 
                        + ": " + value 
                        + (i == (extensions.getExtensionOIDs().length) - 1 ? "" : ", " );
            }    
        }

        return ret;
    }
    
    
    /**
     * Vrati vsetky extensions ako viacriadkovy text.
     * 
     * @param extensions zoznam extensions daneho certifikatu
     * @param lang jazyk
     * @return retazec s vypisanymi vsetkymi extensions
     */
    public static String getExtensionsText( Extensions extensions, Lang lang )
    {
        // Same value formatting as getExtensionsString, but written as multi-line text into a
        // buffer.
        if ( extensions != null )
        {
            StringBuffer sb = new StringBuffer();
            
            String value = "";
            for ( int i = 0; i < extensions.getExtensionOIDs().length; i++ )
            {
                ASN1ObjectIdentifier oid = extensions.getExtensionOIDs()[i];
                // The label is trimmed and written before the value is parsed, so a failed date
                // parse still leaves the label followed by ": ".
                sb.append( getExtensionString( oid ).trim() + ": " );
                
                ASN1Encodable extension = extensions.getExtensionParsedValue( oid );

                if ( extension instanceof ASN1UTCTime )
                {
                    try
                    {
                        value = CertViewerUtils.dateToString(
                                ((ASN1UTCTime) extension).getDate(), 
                                lang.getLocale() );
                    }
                    catch ( ParseException e )
                    {
                        value = "";
                        LOG.error( "Chyba pri parsovani datumu z extensions.", e );
                    }
                }
                else if ( extension instanceof ASN1Enumerated )
                {
                    value = ((ASN1Enumerated) extension).getValue().toString();
                }
                else
                {
                    value = extension.toString();
                }

                sb.append( value  );
                // Entries are separated by a blank line ("\n\n") and none follows the last one.
                // For example, with three extensions the output contains two separators.
                if ( i < extensions.getExtensionOIDs().length - 1 )
                    sb.append( "\n\n" );
            }    

            return sb.toString();
        }
        
        // A null extensions argument yields an empty string, matching getExtensionsString.
        return "";
    }

}
