package sk.zallarex.zep.common.certviewer.utils;

import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class used in the entire package.
 */
public class CertViewerUtils {

    /**
     * Filter all chars except alphanumeric.
     * @param input input string
     * @return String with alphanumeric chars only.
     */
    public static String filterWhiteSpace(String input) {
        // Null is turned into an empty string so callers need no check.
        if (input == null) {
            return "";
        }
        // Removes every non-ASCII-alphanumeric char, not only whitespace, e.g. "ab 1-2" becomes
        // "ab12".
        String pattern = "[^a-zA-Z0-9]";
        return input.replaceAll(pattern, "");
    }
    //alphabet to map the bytes to
    protected final static char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Converts bytes to hex (two chars).
     * @param bytes bytes
     * @return String
     */
    public static String bytesToHex(final byte[] bytes) {
        // Two output chars per byte; masking with 0xFF keeps negative bytes from indexing below
        // zero, e.g. -1 gives "ff".
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Formats hex string into groups of two chars separated by a space.
     * @param hexString hex string
     * @return String
     */
    public static String formatHexString(String hexString) {

        // An odd length gets a leading zero so pairs stay aligned, e.g. "abc" becomes "0a bc".
        if (hexString.length() % 2 > 0) {
            hexString = "0" + hexString;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hexString.length(); i++) {
            sb.append(hexString.charAt(i));
            // A space follows each odd index except the last, so there is no trailing space.
            if (i % 2 > 0 && i != hexString.length() - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Converts string parameter to the string with new chars converted to
     * ASCII HTML Entities. Includes opening tags for html creation.
     * @param str - input string
     * @return string in HTML format
     */
    public static String strToHtml(final String str) {
        if (str == null) {
            return null;
        }
        // Text already marked as HTML passes through unchanged, avoiding a second wrap.
        if (str.toLowerCase().startsWith("<html>")) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        for (int i = 0; i < str.length(); i++) {
            final char c = str.charAt(i);
            switch (c) {
                case '\t':
                    // A tab becomes five non-breaking spaces; carriage returns are dropped so CRLF
                    // yields a single break.
                    sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    break;
                case '\n':
                    sb.append("<br>");
                    break;
                case '\r':
                    break;
                default:
                    // Every other char becomes a numeric entity, so markup in the input is
                    // displayed literally.
                    sb.append("&#" + (int) c + ";");
                    break;
            }
        }
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Returns String representing selected item in an ItemSelectable (Choice or JComboBox for example)
     */
    public static String selectedString(final ItemSelectable is) {
        Object[] selected = is.getSelectedObjects();
        // An empty selection returns the literal text "null"; the selected item must be a String
        // or the cast fails.
        return ((selected.length == 0) ? "null" : (String) selected[0]);
    }

    /**
     * Creates and returns an image based on the path of a file.
     *
     * @param path The path of an image
     * @return an image
     */
    public static Image createImage(String path) {

        // A leading slash makes the resource path absolute from the classpath root rather than
        // relative to this package.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        URL url = CertViewerUtils.class.getResource(path);
        Toolkit kit = Toolkit.getDefaultToolkit();
        return kit.getImage(url);
    }

    /**
     * Returns textual description of the date
     * @param d - Date
     * @param locale - Locale
     * @return date in string format
     */
    public static String dateToString(Date d, final Locale locale) {
        if (d == null) {
            return "";
        } else {
            // A new formatter per call avoids sharing a non-thread-safe SimpleDateFormat.
            return (new SimpleDateFormat("dd. MM. yyyy HH:mm:ss z", locale)).format(d);
        }
    }
}
