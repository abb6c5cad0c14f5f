/*
 * JAXB binding for a user notice: an optional NoticeRef followed by optional ExplicitText, in that
 * element order.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="SPUserNoticeType", namespace="http://uri.etsi.org/01903/v1.3.2#", propOrder= {"noticeRef", "explicitText"})
public class SPUserNoticeType {
	
	// Null when NoticeRef is absent. The setter stores the given reference as is, without copying
	// it.
	@XmlElement(name="NoticeRef", namespace="http://uri.etsi.org/01903/v1.3.2#")
	protected NoticeReferenceType noticeRef;
	// Null when ExplicitText is absent.
	@XmlElement(name="ExplicitText", namespace="http://uri.etsi.org/01903/v1.3.2#")
	protected String explicitText;
	
	public NoticeReferenceType getNoticeRef() {
		return noticeRef;
	}
	
	public void setNoticeRef(NoticeReferenceType value) {
		noticeRef = value;
	}
	
	public String getExplicitText() {
		return explicitText;
	}
	
	public void setExplicitText(String value) {
		this.explicitText = value;
	}
}
