/*
 * Collects fixed settings shared across the signer: dialog sizes and title, namespaces for
 * configuration files and signature envelopes, per-user and system paths, regex patterns, icon
 * data, and tables between algorithm URIs and Java algorithm names. Path constants are built once
 * at class load from the user.home, file.separator and line.separator system properties. Later
 * changes to those properties are not seen. The collections are filled by instance initializers of
 * anonymous HashMap and HashSet subclasses when the class loads.
 */
package sk.zallarex.zep.dsigner.xades;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Application constants.
 */
public class DSignerConstants {

    // dialog settings
    public static final int DIALOG_DEFAULT_WIDTH = 650;
    public static final int DIALOG_DEFAULT_HEIGHT = 450;
    /**
     * The minimum sizes are smaller than the defaults, leaving room to shrink the dialog below its
     * initial size.
     */
    public static final int DIALOG_MIN_WIDTH = 450;
    public static final int DIALOG_MIN_HEIGHT = 350;
    public static final String DIALOG_TITLE = "D.Signer/XAdES Java";

    // XML namespaces of configuration files
    public static final String CONFIG_NS = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0";
    public static final String PROVIDERS_NS = "http://www.zallarex.sk/ep/products/dsigner/configuration/providers/v1.0";
    /**
     * Each _OLD constant pairs with the current namespace of the same kind and differs from it
     * only in the path part.
     */
    public static final String CONFIG_NS_OLD = "http://www.zallarex.sk/dsigner_java/configuration/config/v2.0";
    public static final String PROVIDERS_NS_OLD = "http://www.zallarex.sk/dsigner_java/configuration/providers/v1.0";

    // chunk size
    public static final int CHUNK_SIZE = 100000;
    // default background color
    public static final Color DEFAULT_BG_COLOR = new Color(244, 244, 244);

    // app icon
    public static final String APP_ICON_PATH = "sk/zallarex/zep/dsigner/xades/img/app_icon_16.png";

    // system-specific settings
    public static final String USER_DIR = System.getProperty("user.home");
    /**
     * Read once at class initialization; if user.home were missing, USER_DIR would be null and the
     * paths below would start with the text "null".
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String APP_DIR_OLD = DSignerConstants.USER_DIR + FILE_SEPARATOR + ".zallarex" + FILE_SEPARATOR + "dsigner";
    /**
     * APP_DIR ends in dsigner2 and APP_DIR_OLD ends in dsigner, both in the same hidden folder
     * under the home directory.
     */
    public static final String APP_DIR = DSignerConstants.USER_DIR + FILE_SEPARATOR + ".zallarex" + FILE_SEPARATOR + "dsigner2";
    /**
     * CONFIG_FILE, PROVIDERS_DIR and USER_PROVIDERS_CONFIG_FILE all chain from APP_DIR, so
     * changing APP_DIR moves all three.
     */
    public static final String CONFIG_FILE = APP_DIR + FILE_SEPARATOR + "config2.xml";
    public static final String PROVIDERS_DIR = APP_DIR + FILE_SEPARATOR + "providers";
    public static final String USER_PROVIDERS_CONFIG_FILE = PROVIDERS_DIR + FILE_SEPARATOR + "user.xml";
    /**
     * The Windows entries hold an unexpanded %ALLUSERSPROFILE% reference and fixed backslashes,
     * unlike the paths above that are built with FILE_SEPARATOR.
     */
    public static final String SYSTEM_PROVIDERS_DIR_WINDOWS = "%ALLUSERSPROFILE%\\ditec\\dsigner\\providers";
    public static final String SYSTEM_PROVIDERS_DIR_WINDOWS_OLD = "%ALLUSERSPROFILE%\\Application Data\\ditec\\dsigner\\providers";
    public static final String SYSTEM_PROVIDERS_DIR_LINUX = "/etc/zallarex/dsigner/providers";
    public static final String SYSTEM_PROVIDERS_DIR_MAC = "/Applications/zallarex/dsigner/providers";

    // messages location
    public static final String MESSAGES_LOCATION = "sk.zallarex.zep.dsigner.xades.messages.messages";

    // signature algorithm consts
    public static final String ID_TRANSFORMATION_ALGORITHM = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
    public static final String ID_TRANSFORMATION_ALGORITHM_BP = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
    public static final String SIGNATURE_VALUE_IN_BASE64 = "signatureValueBase64";
    public static final String CERTIFICATE_ALIAS = "certificateAlias";

    // schema version of XAdES_ZEP envelope
    public static final String XADES_ZEP_ENVELOPE_NS_V_10 = "http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0";
    public static final String XADES_ZEP_ENVELOPE_NS_V_11 = "http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1";
    public static final String XADES_ZEP_ENVELOPE_NS_V_20 = "http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0";
    public static final String XADES_ZEP_BP_ENVELOPE_NS_V_10 = "http://www.zallarex.sk/ep/signature_formats/xades_zepbp/v1.0";

    // signature selection
    public static final String DEFAULT_EMPTY_FILTER_ID = "DEFAULT_EMPTY_FILTER_ID";

    // regexes
    public static final String OBJECT_ID_PATTERN = "^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$";
    /**
     * The character class matches any one of < > : " / \ | ? *, and the Java string needs four
     * backslashes for one literal backslash in the regex. For example, in "a:b?.xml" it finds ':'
     * and '?'.
     */
    public static final String FILENAME_PATTERN = "[<>:\"/\\\\|?\\*]";
    public static final Pattern filenamePattern = Pattern.compile(FILENAME_PATTERN);

    // PNG header and png icon sizes
    public static final String PNG_HEADER_HEX = "89504E470D0A1A0A";
    /**
     * Icon sizes in pixels, in ascending order.
     */
    public static final int[] SUPPORTED_APP_ICON_SIZES = new int[]{16, 24, 32, 48, 64, 128, 256};

    // XAdES_ZEP envelope versions
    public static enum Version {

        v10, v11, v20, vBP
    };

    // digest algorithms
    public static enum DigestAlgs {

        SHA1, SHA224, SHA256, SHA384, SHA512
    };

    // supported algorithms
    public static HashMap<String, String> SUPPORTED_HASH_ALGORITHMS = new HashMap<String, String>() {
        {
            // Keyed by digest method URI with the Java digest name as value; an unlisted URI gives
            // null from get.
            put("http://www.w3.org/2000/09/xmldsig#sha1", "SHA1");
            put("http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224");
            put("http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256");
            put("http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384");
            put("http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512");
        }
    };
    /**
     * Holds exactly the four envelope namespaces declared above; lookups compare whole strings.
     */
    public static HashSet<String> SUPPORTED_ENVELOPE_NS = new HashSet<String>() {
        {
            add(XADES_ZEP_ENVELOPE_NS_V_10);
            add(XADES_ZEP_ENVELOPE_NS_V_11);
            add(XADES_ZEP_ENVELOPE_NS_V_20);
            add(XADES_ZEP_BP_ENVELOPE_NS_V_10);
        }
    };
    public static HashMap<String, String> SUPPORTED_SIGNATURE_METHODS = new HashMap<String, String>() {
        {
            // This map runs in the opposite direction from the hash table: the Java signature name
            // is the key and the URI is the value, e.g. "SHA256withRSA" maps to the rsa-sha256
            // URI. Only DSA and RSA names are listed.
            put("SHA1withDSA", "http://www.w3.org/2000/09/xmldsig#dsa-sha1");
            put("SHA1withRSA", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
            put("SHA256withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
            put("SHA384withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
            put("SHA512withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
        }
    };
}
