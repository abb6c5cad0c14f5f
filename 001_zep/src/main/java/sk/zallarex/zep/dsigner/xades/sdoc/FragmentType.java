package sk.zallarex.zep.dsigner.xades.sdoc;

/**
 * Typovy enum. Typovane konstanty
 */
public enum FragmentType {
  /**
   * Keys under which getSignedInfoFragment stores reference digests.
   */
  SIGNATURE_PROP_REFERENCE_OBJECT,
  KEY_INFO_REFERENCE_OBJECT,
  SIGNED_PROP_REFERENCE_OBJECT;
}
