package sk.zallarex.zep.dsigner.xades.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash utility
 */
public class DHC {

	
    /**
     * Vypocita hash SHA1
     * @param data
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static byte[] getSHA1Hash(byte[] data) throws NoSuchAlgorithmException{
        // Each call gets a new MessageDigest instance, so concurrent callers never share digest
        // state.
        MessageDigest md = MessageDigest.getInstance("SHA1");
        return md.digest(data);
    }   	

    
    /**
     * Vypocita hash SHA1
     * @param data
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String getSHA1HashInBase64AsStr(byte[] data) throws NoSuchAlgorithmException{
   		// The SHA-1 digest is always 20 bytes, so the Base64 text is always 28 characters
   		// including one '=' pad.
   		byte[] digestValue = getSHA1Hash(data);
   		return Base64Formatter.toBase64Enc(digestValue);
    }

    
    /**
     * Vypocita hash z dat
     * @param data
     * @param hashAlg
     * @return Hash z input dat
     * @throws NoSuchAlgorithmException
     */
    public static byte[] getHash(byte[] data, String hashAlg) throws NoSuchAlgorithmException{  
    	  	
        // hashAlg must be a name the installed providers know, such as "SHA-256"; otherwise
        // NoSuchAlgorithmException propagates to the caller.
        MessageDigest md = MessageDigest.getInstance(hashAlg);
        return md.digest(data);
    }   	

    
    /**
     * Vypocita hash zo vstupnych dat
     * @param data
     * @param hashAlg
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String getHashInBase64AsStr(byte[] data, String hashAlg) throws NoSuchAlgorithmException{
   		// The output length follows the algorithm: a 32-byte SHA-256 digest gives 44 Base64
   		// characters.
   		byte[] digestValue = getHash(data, hashAlg);
   		return Base64Formatter.toBase64Enc(digestValue);
    }

}
