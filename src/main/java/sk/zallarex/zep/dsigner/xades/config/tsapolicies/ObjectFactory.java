package sk.zallarex.zep.dsigner.xades.config.tsapolicies;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB uses to build instances of this package's bound classes when unmarshalling TSA
 * policy configuration.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: sk.zallarex.zep.dsigner.xades.config.tsapolicies
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link TSAPolicies }
     * 
     */
    public TSAPolicies createTSAPolicies() {
        // Returns a fresh root object whose policy list is still null until first accessed through
        // its getter.
        return new TSAPolicies();
    }

    /**
     * Create an instance of {@link TSAPolicyType }
     * 
     */
    public TSAPolicyType createTSAPolicyType() {
        return new TSAPolicyType();
    }

    /**
     * Create an instance of {@link MessageImprintAlgorithmConstraintsType }
     * 
     */
    public MessageImprintAlgorithmConstraintsType createMessageImprintAlgorithmConstraintsType() {
        return new MessageImprintAlgorithmConstraintsType();
    }

}
