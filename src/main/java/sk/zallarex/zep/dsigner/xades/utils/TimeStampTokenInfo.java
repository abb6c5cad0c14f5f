/*
 * Immutable holder with every field final and set once by the constructor. The arrays and the Date
 * are stored and returned as given, without copying, so changing them after construction changes
 * what the getters return.
 */
package sk.zallarex.zep.dsigner.xades.utils;

import java.util.Date;

import sk.zallarex.zep.dsigner.xades.DSignerConstants.DigestAlgs;

/**
 * Data read from a verified timestamp token.
 */
public class TimeStampTokenInfo {

	/**
	 * These are the complete encoded token bytes, as opposed to the parts read from them below.
	 */
	private final byte[] tsToken;
	private final byte[] tsCertificate;
	private final Date tsTime;
	/**
	 * This is the digest algorithm used to compute messageImprint. The two fields belong together.
	 */
	private final DigestAlgs messageImprintDigestAlg;
	private final byte[] messageImprint;
	private final String tsaIdentification;
	private final String tsaPolicy;
	// -1 when the token carries no nonce
	private final long nonce;

	/**
	 * The arguments map to the fields in the same order, with no checks. tsaIdentification and
	 * tsaPolicy are adjacent Strings, so they are easy to swap.
	 */
	public TimeStampTokenInfo(byte[] tsToken, byte[] tsCertificate, Date tsTime, DigestAlgs messageImprintDigestAlg,
			byte[] messageImprint, String tsaIdentification, String tsaPolicy, long nonce) {
		this.tsToken = tsToken;
		this.tsCertificate = tsCertificate;
		this.tsTime = tsTime;
		this.messageImprintDigestAlg = messageImprintDigestAlg;
		this.messageImprint = messageImprint;
		this.tsaIdentification = tsaIdentification;
		this.tsaPolicy = tsaPolicy;
		this.nonce = nonce;
	}

	public byte[] getTsToken() {
		return tsToken;
	}

	public byte[] getTsCertificate() {
		return tsCertificate;
	}

	public Date getTsTime() {
		return tsTime;
	}

	public DigestAlgs getMessageImprintDigestAlg() {
		return messageImprintDigestAlg;
	}

	public byte[] getMessageImprint() {
		return messageImprint;
	}

	public String getTsaIdentification() {
		return tsaIdentification;
	}

	public String getTsaPolicy() {
		return tsaPolicy;
	}

	public long getNonce() {
		return nonce;
	}
}
