/*
 * Empty JAXB binding of the XAdES GenericTimeStampType; it maps no content.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="GenericTimeStampType", namespace="http://uri.etsi.org/01903/v1.3.2#")
public class GenericTimeStampType {
}
