/*
 * Picks, once when the class loads, which provider opens the Windows-MY certificate store, then
 * opens it on request. On Java minor version 6 without sun.security.util.Length it uses SunMSCAPI;
 * otherwise it registers a provider created by reflection and falls back to SunMSCAPI if that
 * throws. Only for SunMSCAPI, loadMyKeyStore then rewrites entry aliases through reflection.
 */
package sk.zallarex.zep.dsigner.xades.utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.config.ConfigReader;

/** Helper trieda pre otvaranie uloziska certifikatov Windows-MY */
public class SunMSCAPIHelper {
    /**
     * Messages are logged under the ConfigReader logger name, not this class.
     */
    static final Logger LOG = LoggerFactory.getLogger(ConfigReader.class);

    static final String providerVendor;

    static {
        String vendor = null;
        // getJavaVersionMinor gives 6 for "1.6.0_45" but 0 for "9.0.4", so newer runtimes skip
        // this check.
        if (OSUtils.getJavaVersionMinor() == 6) {
            try {
                Class.forName("sun.security.util.Length");
            } catch (Throwable t) {
                LOG.warn("Bola detegovana prilis stara verzia Javy, pouzivam SunMSCAPI", t);
                vendor = "SunMSCAPI";
            }
        }

        if (vendor == null) {
            try {
                // providera instancujeme cez reflexiu
                Class<?> clazz = Class.forName("sk.zallarex.zep.mscapi.ZallarexMSCAPI");
                // The provider is later looked up by name, so its position in the provider list
                // does not matter.
                Security.addProvider((Provider)clazz.newInstance());
                vendor = "ZallarexMSCAPI";
            } catch (Throwable t) {
                // nepodarilo sa instancovat providera, pouzijeme povodny SunMSCAPI
                LOG.warn("Nepodarilo sa instancovat ZallarexMSCAPI, pouzivam SunMSCAPI", t);
                vendor = "SunMSCAPI";
            }
        }

        providerVendor = vendor;
    }

    /** Metoda otvara KeyStore typu Windows-MY a to podla zvoleneho providera */
    public static KeyStore loadMyKeyStore() throws
            KeyStoreException,
            NoSuchProviderException,
            NoSuchAlgorithmException,
            CertificateException,
            IOException {
        KeyStore ks = KeyStore.getInstance("Windows-MY", providerVendor);
        // Windows-MY takes no stream or password; its entries come from the operating system
        // store.
        ks.load(null);
        if ("SunMSCAPI".equals(providerVendor)) {
        	// SunMSCAPI pouziva nie vzdy jednoznacne aliasy, ktore musime opravit
            fixMsCapiAliases(ks);
        }
        return ks;
    }
    
	/** Keystore zo SunMSCAPI vracia nejednoznacne aliasy, preto sa k nim doplni hash certifikatu */
    @SuppressWarnings("unchecked")
	private static void fixMsCapiAliases(KeyStore keyStore) {
    	try {
    		// Any failure in this reflection is caught below and only logged, so the store stays
    		// usable with its original aliases.
    		Field field = keyStore.getClass().getDeclaredField("keyStoreSpi");
    		field.setAccessible(true);
    		KeyStoreSpi keyStoreVeritable = (KeyStoreSpi)field.get(keyStore);
    		
    		if(!"sun.security.mscapi.KeyStore$MY".equals(keyStoreVeritable.getClass().getName())) {
    			return;
    		}
    		
    		// The entries field is declared on the enclosing class of the MY subclass.
    		field = keyStoreVeritable.getClass().getEnclosingClass().getDeclaredField("entries");
    		field.setAccessible(true);
    		
    		Object entries = field.get(keyStoreVeritable);
    		
    		// Entries are rewritten only when stored as a collection; a map is left untouched.
    		if(!(entries instanceof Map<?, ?>)) {
        		for(Object entry:(Collection<Object>)entries) {
        			field = entry.getClass().getDeclaredField("certChain");
        			field.setAccessible(true);
        			X509Certificate certificates[] = (X509Certificate[])field.get(entry);
        			String hashCode = Integer.toString(certificates[0].hashCode());
        			
        			field = entry.getClass().getDeclaredField("alias");
        			field.setAccessible(true);
        			String alias = (String)field.get(entry);
        			
        			// Example: alias "Cert" with certificate hash 12345 becomes "Cert - 12345"; an
        			// alias already equal to the hash stays as it is.
        			if(!alias.equals(hashCode)) {
        				field.set(entry, alias.concat(" - ").concat(hashCode));
        			}
        		}
    		}
    	}
    	catch(Throwable t) {
    		LOG.warn("Nepodarilo sa patchnut SunMSCAPI providera.", t);
    	}
    }              
}
