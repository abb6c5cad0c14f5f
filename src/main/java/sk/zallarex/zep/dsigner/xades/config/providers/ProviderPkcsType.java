/*
 * Maps the two string values PKCS11 and PKCS12 of the Type element to enum constants, in both
 * directions.
 */
package sk.zallarex.zep.dsigner.xades.config.providers;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name="ProviderPkcsType", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/providers/v1.0")
@XmlEnum
public enum ProviderPkcsType {

	@XmlEnumValue("PKCS11")
	PKCS_11("PKCS11"),
	@XmlEnumValue("PKCS12")
	PKCS_12("PKCS12");
	
	private final String value;
	
	ProviderPkcsType(String v) {
		value = v;
	}
	
	public String value() {
		return value;
	}
	
	/**
	 * Scans the constants linearly with a case-sensitive match on the stored string, so "PKCS12"
	 * returns PKCS_12. Any other input, null included, falls through the loop and throws
	 * IllegalArgumentException carrying that input.
	 */
	public static ProviderPkcsType fromValue(String v) {
		for (ProviderPkcsType c: ProviderPkcsType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
