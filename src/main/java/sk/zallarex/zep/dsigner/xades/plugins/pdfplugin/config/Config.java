/*
 * JAXB-mapped root element of the PDF plugin settings file, holding one optional flag that records
 * whether the license was accepted.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Konfiguracia PDF pluginu
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "licenseAccepted" })
@XmlRootElement(name = "Config", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/pdfpluginconfig/v1.0")
public class Config {

	// Boxed so that a file without a LicenseAccepted element leaves it null, which differs from an
	// explicit false.
	@XmlElement(name = "LicenseAccepted", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/pdfpluginconfig/v1.0")
	protected Boolean licenseAccepted;

	// May return null when the flag was never set.
	public Boolean isLicenseAccepted() {
		return licenseAccepted;
	}

	public void setLicenseAccepted(Boolean value) {
		this.licenseAccepted = value;
	}
}
