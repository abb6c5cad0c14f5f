/*
 * Lists the allowed ProviderType values. The XML text of each value is the constant's own name.
 */
package sk.zallarex.zep.dsigner.xades.config.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ProviderType", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0")
@XmlEnum
public enum ProviderType {

    MSCAPI,
    PKCS;

    public String value() {
        return name();
    }

    /**
     * valueOf throws IllegalArgumentException for text matching no constant and
     * NullPointerException for null.
     */
    public static ProviderType fromValue(String v) {
        return valueOf(v);
    }
}
