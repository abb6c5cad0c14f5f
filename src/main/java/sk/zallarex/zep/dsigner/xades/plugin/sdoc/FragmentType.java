package sk.zallarex.zep.dsigner.xades.plugin.sdoc;

/**
 * Keys of the digest maps the composers fill: the plugins' objects and manifests, and the
 * references the core's getSignedInfoFragment stores.
 */
public enum FragmentType {
	OBJECT, VERIFICATION_OBJECT, MANIFEST_OBJECT, MANIFEST_VERIFICATION_OBJECT,
	SIGNATURE_PROP_REFERENCE_OBJECT, KEY_INFO_REFERENCE_OBJECT, SIGNED_PROP_REFERENCE_OBJECT;
}
