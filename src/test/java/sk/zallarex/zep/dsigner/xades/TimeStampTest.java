/*
 * Covers adding an RFC 3161 timestamp to a finished signature. @BeforeAll saves a PKCS#12
 * identity, builds a self-signed TSA certificate, and sets up a BouncyCastle token and response
 * generator. It also signs a text in v1.1 once through the window. All three tests share that
 * signer, and each getSignatureTimeStampRequest call changes which request the signer will match a
 * reply against. So every test asks for its own request right before using it. The reply helper
 * turns request bytes into a granted DER response, standing in for the portal that sends the
 * request to a TSA.
 */
package sk.zallarex.zep.dsigner.xades;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.apache.xml.security.c14n.Canonicalizer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.TxtPlugin;

/**
 * Timestamps a v1.1 signature made through the real window with tokens from an RFC 3161 TSA made
 * here, as a portal does with the signer's request. Needs a display.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TimeStampTest {

	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";
	private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";

	@TempDir
	static Path tmp;

	/**
	 * The signer's certificate, used to check the signature after the timestamp is added.
	 */
	private static X509Certificate cert;
	/**
	 * Checks the token's signature and is compared with the TSA identification the signer reports.
	 */
	private static X509Certificate tsaCert;
	private static TimeStampResponseGenerator tsa;
	/**
	 * Signed once and shared, so every test stamps or asks about the same signature.
	 */
	private static XadesSig signer;

	@BeforeAll
	static void signAndMakeTheTsa() throws Exception {
		cert = SigningWindowDriver.identity(tmp);
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(2048);
		KeyPair kp = keys.generateKeyPair();
		X500Name name = new X500Name("CN=TSA,O=Test,C=SK");
		// Valid from a day before to a day after now, so the token's time lies inside the
		// validity.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.TEN, new Date(System.currentTimeMillis() - 86400000L),
				new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic());
		// BouncyCastle's token generator accepts only a TSA certificate whose extended key usage
		// is timeStamping and marked critical.
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		tsaCert = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		// The token is signed with the TSA key; the SHA-256 calculator hashes the certificate
		// reference in the signed attributes, and the last argument is the TSA policy.
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), tsaCert),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), new ASN1ObjectIdentifier("1.2.3.4.5"));
		// Certificates are put in a token only when the request sets certReq, as both requests
		// here do.
		tokens.addCertificates(new JcaCertStore(Collections.singletonList(tsaCert)));
		// Millisecond genTime keeps a stamp made moments after signing from rounding down to a
		// whole second.
		tokens.setResolution(TimeStampTokenGenerator.R_MILLISECONDS);
		// Responses are granted only for requests whose digest algorithm is in this set.
		tsa = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);

		signer = new XadesSig();
		assertEquals(0, signer.addObject(new TxtPlugin().createObject("dokument", "Text na podpis", "Príliš žltý kôň", "http://example.sk/format/txt")));
		// Signed through the window, with the User pressing through; sign11 also takes the
		// envelope's id, URI and name.
		assertEquals(0, SigningWindowDriver.signed(() -> signer.sign11("podpis1", SHA256, "urn:oid:2.25.76314051761606671165376955865982985629", "obalka",
				"http://example.sk/obalka", "Obálka")), signer.getErrorMessage());
	}

	private static byte[] reply(byte[] request) throws Exception {
		// Every response uses serial 1 and the current time.
		return tsa.generate(new TimeStampRequest(request), BigInteger.ONE, new Date()).getEncoded();
	}

	@Test
	void timestampsTheSignatureWithTheTokenForItsRequest() throws Exception {
		// Nonce 42 with certReq true; the signer checks the reply against this, its most recent
		// request.
		assertEquals(0, signer.createXAdESZepT(reply(signer.getSignatureTimeStampRequest(null, SHA256, 42L, true, "")), null), signer.getErrorMessage());

		// The stamped XML must still verify, so adding the timestamp left the signed parts
		// unchanged.
		Document doc = SigningWindowDriver.verified(signer.getSignedXmlWithEnvelopeAndTimeStamp(), cert);
		Element stamp = (Element) doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp").item(0);
		TimeStampToken token = new TimeStampToken(new CMSSignedData(Base64.getMimeDecoder().decode(stamp.getTextContent())));
		token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
		// The imprint must be SHA-256 over the inclusive canonical form of the SignatureValue
		// element, which is what a signature timestamp covers.
		byte[] signatureValue = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS)
				.canonicalizeSubtree(doc.getElementsByTagNameNS(DS, "SignatureValue").item(0));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signatureValue), token.getTimeStampInfo().getMessageImprintDigest());
		// The nonce comes back in the token, which is how the signer ties a reply to its request.
		assertEquals(BigInteger.valueOf(42), token.getTimeStampInfo().getNonce());
		assertTrue(signer.getSignatureTimeStampTime().after(signer.getSigningTime()));
		// The reported TSA identification is the subject DN of the certificate in the token.
		assertEquals(tsaCert.getSubjectDN().toString(), signer.getTSAIdentification());
	}

	@Test
	void refusesAnotherRequestsTokenAnEmptyReplyAndACallBeforeSigning() throws Exception {
		// The reply is made for the nonce 7 request, then a nonce 8 request replaces it in the
		// signer.
		byte[] forNonce7 = reply(signer.getSignatureTimeStampRequest(null, SHA256, 7L, true, ""));
		signer.getSignatureTimeStampRequest(null, SHA256, 8L, true, "");
		// A nonce mismatch gives -3.
		assertEquals(-3, signer.createXAdESZepT(forNonce7, null));
		assertEquals(Lang.getText("chybaNonce"), signer.getErrorMessage());
		// After the refusal there is no stamped output and no token, even if the other test
		// stamped this signer earlier.
		assertEquals("", signer.getSignedXmlWithEnvelopeAndTimeStamp());
		assertNull(signer.getSignatureTimeStampToken());

		// without a nonce: a token over other data, refused with the check's own text only
		signer.getSignatureTimeStampRequest(null, SHA256);
		TimeStampRequestGenerator otherData = new TimeStampRequestGenerator();
		otherData.setCertReq(true);
		// The token hashes 32 zero bytes, not this signature, so it is refused with -10.
		assertEquals(-10, signer.createXAdESZepT(reply(otherData.generate(TSPAlgorithms.SHA256, new byte[32]).getEncoded()), null));
		// The expected text contains a % placeholder, so only the part before it is compared.
		assertTrue(signer.getErrorMessage().startsWith(Lang.getText("odlisneHodnotyHash").split("%")[0]), signer.getErrorMessage());

		// An empty reply gives -1; a signer that has not signed gives -2, even with a well-formed
		// reply.
		assertEquals(-1, signer.createXAdESZepT(new byte[0], null));
		assertEquals(Lang.getText("prazdnaTsOdpoved"), signer.getErrorMessage());
		assertEquals(-2, new XadesSig().createXAdESZepT(forNonce7, null));
	}

	@Test
	void aCriticalExtensionReachesTheRequestCritical() throws Exception {
		ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("1.2.3.4.6");
		// Nonce -1 and the Extension[] overload; the request must keep the extension's critical
		// flag.
		byte[] request = signer.getSignatureTimeStampRequest(null, SHA256, -1L, true, new Extension[] { new Extension(oid, true, new DEROctetString(new byte[] { 1 })) });
		assertTrue(new TimeStampRequest(request).getExtension(oid).isCritical());
	}
}
