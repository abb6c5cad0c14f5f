/*
 * Registers the config types with JAXB. Each factory method returns a new, unfilled instance from
 * a no-argument constructor.
 */
package sk.zallarex.zep.dsigner.xades.config.config;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Config createConfig() {
        return new Config();
    }

    public PkcsProviders createPkcsProviders() {
        return new PkcsProviders();
    }

    public AcceptedLicenseAgreementsType createAcceptedLicenseAgreementsType() {
        return new AcceptedLicenseAgreementsType();
    }

    public TokenKeyType createTokenKeyType() {
        return new TokenKeyType();
    }

    public EnabledProvider createEnabledProvider() {
        return new EnabledProvider();
    }

}
