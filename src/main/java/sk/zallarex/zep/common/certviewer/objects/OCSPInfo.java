package sk.zallarex.zep.common.certviewer.objects;

import org.bouncycastle.asn1.ocsp.SingleResponse;
import org.bouncycastle.asn1.x509.Certificate;

/**
 * Trieda reprezentujuca data OCSPResp.
 */
public class OCSPInfo
{
    /**
     * Fields hold values already formatted for display. Each one stays null until its setter is
     * called.
     */
    private String issuer;
    private String producedAt;
    private String signAlgorithm;
    private String hashAlgorithm;
    private String version;

    /**
     * The arrays are stored and returned by reference, not copied. Changes a caller makes to an
     * array are visible through this object.
     */
    private Certificate[] certs;
    /**
     * Holds one entry per status in the response, in the order they are set.
     */
    private SingleResponse[] responses;

    /**
     * Vrati atribut producedAt.
     * Datum vytvorenia.
     * @return atribut producedAt
     */
    public String getProducedAt()
    {
        return producedAt;
    }

    /**
     * Nastavi atribut producedAt.
     * Datum vytvorenia.
     * @param producedAt atribut producedAt
     */
    public void setProducedAt( String producedAt )
    {
        this.producedAt = producedAt;
    }

    /**
     * Vrati atribut issuer.
     * Subjekt/vydavatel.
     * @return atribut issuer
     */
    public String getIssuer()
    {
        return issuer;
    }

    /**
     * Nastavi atribut issuer.
     * Subjekt/vydavatel.
     * @param issuer atribut issuer
     */
    public void setIssuer( String issuer )
    {
        this.issuer = issuer;
    }

    /**
     * Vrati atribut signAlgorithm.
     * Algoritmus podpisu.
     * @return atribut signAlgorithm
     */
    public String getSignAlgorithm()
    {
        return signAlgorithm;
    }

    /**
     * Nastavi atribut signAlgorithm.
     * Algoritmus podpisu.
     * @param signAlgorithm atribut signAlgorithm
     */
    public void setSignAlgorithm( String signAlgorithm )
    {
        this.signAlgorithm = signAlgorithm;
    }

    /**
     * Vrati atribut hashAlgorithm.
     * Hashovaci algoritmus.
     * @return atribut hashAlgorithm
     */
    public String getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    /**
     * Nastavi atribut hashAlgorithm.
     * Hashovaci algoritmus.
     * @param hashAlgorithm atribut hashAlgorithm
     */
    public void setHashAlgorithm( String hashAlgorithm )
    {
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Vrati atribut version.
     * Verzia.
     * @return atribut version
     */
    public String getVersion()
    {
        return version;
    }
  
    /**
     * Nastavi atribut version.
     * Verzia.
     * @param version atribut version
     */
    public void setVersion( String version )
    {
        this.version = version;
    }

    /**
     * Vrati atribut certs.
     * Zoznam certifikatov.
     * @return atribut certs
     */
    public Certificate[] getCerts()
    {
        return certs;
    }
  
    /**
     * Nastavi atribut certs.
     * Zoznam certifikatov.
     * @param certs atribut certs
     */
    public void setCerts( Certificate[] certs )
    {
        this.certs = certs;
    }

    /**
     * Vrati atribut responses.
     * Zoznam odpovedi zo serveru.
     * @return atribut responses
     */
    public SingleResponse[] getResponses()
    {
        return responses;
    }
  
    /**
     * Nastavi atribut responses.
     * Zoznam odpovedi zo serveru.
     * @param responses  atribut responses
     */
    public void setResponses( SingleResponse[] responses )
    {
        this.responses = responses;
    }
}
