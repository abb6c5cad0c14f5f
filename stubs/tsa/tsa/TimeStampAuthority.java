/*
 * Stand-in for a time-stamp authority (TSA) that a portal would use: a small RFC 3161 server over
 * HTTP on this machine (127.0.0.1). It answers a DER time-stamp query with a time-stamp reply made
 * by Bouncy Castle, signed with a key and certificate it makes at start. The page calls it from
 * the browser, so it sends a CORS header.
 */
package tsa;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Start: {@code tsa.TimeStampAuthority <port>}, or the port in the property {@code tsa.port}. The
 * TSA answers POSTs to any path; its policy is the one the request asks for, else its own.
 */
public class TimeStampAuthority {

	/** The stand-in's own policy: an OID made from a UUID (arc 2.25). */
	private static final String POLICY = "2.25.181736452190917366312845012417622463519";

	private final TimeStampResponseGenerator generator;

	private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("tsa.port"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new TimeStampAuthority()::handle);
		server.start();
		System.out.println("TSA stand-in: http://127.0.0.1:" + port + "/");
	}

	/** Makes the TSA key and its certificate: extended key usage timeStamping, critical. */
	TimeStampAuthority() throws Exception {
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(2048);
		KeyPair kp = keys.generateKeyPair();
		X500Name name = new X500Name("CN=TSA stand-in,O=Test,C=SK");
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
				new Date(now + 365 * 86400000L), name, kp.getPublic());
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), cert),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), new ASN1ObjectIdentifier(POLICY));
		// the certificate goes into a token only when the request asks for it (certReq)
		tokens.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		tokens.setResolution(TimeStampTokenGenerator.R_MILLISECONDS);
		generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
			exchange.getResponseHeaders().add("Access-Control-Allow-Methods", "POST, OPTIONS");
			exchange.getResponseHeaders().add("Access-Control-Allow-Headers", "Content-Type");
			if ("OPTIONS".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(204, -1);
				return;
			}
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			byte[] reply = reply(exchange.getRequestBody().readAllBytes());
			exchange.getResponseHeaders().add("Content-Type", "application/timestamp-reply");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		} finally {
			exchange.close();
		}
	}

	/** The time-stamp reply to a DER query: granted with a token, or rejected with the reason. */
	byte[] reply(byte[] query) throws IOException {
		TimeStampRequest request;
		try {
			request = new TimeStampRequest(query);
		} catch (IOException | RuntimeException e) {
			return failure(PKIFailureInfo.badDataFormat, "not a time-stamp query");
		}
		try {
			// a query that asks for what this TSA does not do is answered with a rejection
			return generator.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
		} catch (TSPException e) {
			throw new IOException(e);
		}
	}

	private byte[] failure(int reason, String text) throws IOException {
		try {
			return generator.generateFailResponse(PKIStatus.REJECTION, reason, text).getEncoded();
		} catch (TSPException e) {
			throw new IOException(e);
		}
	}
}
