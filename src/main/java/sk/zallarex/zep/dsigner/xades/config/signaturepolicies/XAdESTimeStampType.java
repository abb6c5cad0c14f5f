/*
 * Maps the XAdES XAdESTimeStampType schema type to a JAXB class that adds nothing to
 * GenericTimeStampType.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the inherited fields directly, not their getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XAdESTimeStampType", namespace = "http://uri.etsi.org/01903/v1.3.2#")
public class XAdESTimeStampType
    extends GenericTimeStampType
{


}
