/*
 * Unmarshals each configuration resource that ConfigReader exposes with JAXB and checks the values
 * the signer relies on: plugin classes that load and split between the two signer kinds, signature
 * policies valid now with a supported default digest, a 32-byte policy hash and a minimum key
 * length of 2048 for each supported signature method, certificate filters with rules and Slovak
 * and English names, a TSA policy named default, and a providers file that parses. read() closes
 * each stream, and now() tests the current time against a validity window.
 */
package sk.zallarex.zep.dsigner.xades.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.jupiter.api.Test;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.bp.plugin.BpPlugin;
import sk.zallarex.zep.dsigner.xades.config.certificatefilter.CertificateFilterType;
import sk.zallarex.zep.dsigner.xades.config.certificatefilter.CertificateFilters;
import sk.zallarex.zep.dsigner.xades.config.plugins.Plugins;
import sk.zallarex.zep.dsigner.xades.config.providers.Providers;
import sk.zallarex.zep.dsigner.xades.config.signaturepolicies.AlgAndLengthType;
import sk.zallarex.zep.dsigner.xades.config.signaturepolicies.DigestAlgAndValueType;
import sk.zallarex.zep.dsigner.xades.config.signaturepolicies.SignaturePoliciesInfo;
import sk.zallarex.zep.dsigner.xades.config.signaturepolicies.SignaturePolicyInfoType;
import sk.zallarex.zep.dsigner.xades.config.tsapolicies.TSAPolicies;
import sk.zallarex.zep.dsigner.xades.config.tsapolicies.TSAPolicyType;
import sk.zallarex.zep.dsigner.xades.plugin.IPlugin;
import sk.zallarex.zep.dsigner.xades.plugin.Plugin;

/**
 * The configuration files ConfigReader reads from the classpath, read the way it reads them, hold
 * what the signer then uses without null checks.
 */
class ConfigFilesTest {

	/** Only the resource getters are used, and they do not touch the signer. */
	private final ConfigReader reader = new ConfigReader(null);

	/**
	 * Fails with the root type's name when the resource is missing; try-with-resources closes the
	 * stream, and the cast is unchecked because unmarshal returns Object.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T read(Class<T> root, InputStream is) throws Exception {
		assertNotNull(is, root.getSimpleName() + " file missing");
		try (InputStream in = is) {
			return (T) JAXBContext.newInstance(root).createUnmarshaller().unmarshal(in);
		}
	}

	/**
	 * Both ends are inclusive: a time equal to notBefore or notAfter counts as valid.
	 */
	private static boolean now(XMLGregorianCalendar notBefore, XMLGregorianCalendar notAfter) {
		Calendar now = Calendar.getInstance();
		return now.compareTo(notBefore.toGregorianCalendar()) >= 0 && now.compareTo(notAfter.toGregorianCalendar()) <= 0;
	}

	@Test
	void pluginsLoadForBothSigners() throws Exception {
		List<String> names = read(Plugins.class, reader.getPluginsIs()).getClassName();
		List<Object> plain = new ArrayList<>(), baseline = new ArrayList<>();
		for (String name : names) {
			// Each configured name gets "Internal" appended, e.g. a.b.C becomes a.b.CInternal,
			// whose source must exist at src/main/java/a/b/CInternal.java relative to the working
			// directory.
			String internal = name + "Internal";
			assertTrue(Files.exists(Paths.get("src/main/java/" + internal.replace('.', '/') + ".java")), "no source of " + internal);
			try {
				// initialize=false loads the class without running its static initializers before
				// it is constructed.
				Object plugin = Class.forName(internal, false, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
				assertTrue(plugin instanceof IPlugin, internal);
				(plugin instanceof BpPlugin ? baseline : plain).add(plugin);
				// Every loaded plugin must be a BpPlugin or a Plugin, and it is placed in the list
				// of the signer that uses it.
				assertTrue(plugin instanceof BpPlugin || plugin instanceof Plugin, internal);
			} catch (ReflectiveOperationException | LinkageError e) {
				// ConfigReader skips a plugin that does not load (the PDF one without its PDF library)
			}
		}
		// At least one plugin must load for each signer kind.
		assertFalse(plain.isEmpty(), "no plugin for XadesSig");
		assertFalse(baseline.isEmpty(), "no plugin for XadesBpSig");
	}

	@Test
	void signaturePoliciesHoldWhatTheSignerChecks() throws Exception {
		// The digest used when no policy is chosen must also be a supported hash algorithm.
		SignaturePoliciesInfo cfg = read(SignaturePoliciesInfo.class, reader.getSignaturePoliciesIs());
		assertTrue(DSignerConstants.SUPPORTED_HASH_ALGORITHMS.containsKey(cfg.getNoSignaturePolicyInfo().getDefaultDigestAlg()));
		assertFalse(cfg.getSignaturePolicyInfo().isEmpty());
		for (SignaturePolicyInfoType policy : cfg.getSignaturePolicyInfo()) {
			String digest = policy.getDefaultDigestAlg();
			assertNotNull(policy.getIdentifier());
			assertNotNull(policy.getUrl());
			assertTrue(now(policy.getNotBefore(), policy.getNotAfter()), "policy not valid now");
			assertTrue(DSignerConstants.SUPPORTED_HASH_ALGORITHMS.containsKey(digest));
			// Picks the SigPolicyHash whose DigestMethod matches the policy's default digest; its
			// value must be 32 bytes, the SHA-256 length.
			DigestAlgAndValueType hash = policy.getSigPolicyHash().stream()
					.filter(h -> digest.equals(h.getDigestMethod().getAlgorithm())).findFirst().orElse(null);
			assertNotNull(hash, "no policy hash for " + digest);
			assertEquals(32, hash.getDigestValue().length);
			// The algorithm constraints must allow the default digest and the URI that
			// SUPPORTED_SIGNATURE_METHODS maps "SHA256withRSA" to.
			List<AlgAndLengthType> constraints = policy.getSignerAlgorithmConstraints().getAlgAndLength();
			List<String> algs = constraints.stream().map(AlgAndLengthType::getAlgorithm).collect(Collectors.toList());
			assertTrue(algs.contains(digest), "default digest not allowed");
			assertTrue(algs.contains(DSignerConstants.SUPPORTED_SIGNATURE_METHODS.get("SHA256withRSA")), "RSA not allowed");
			// Only constraints naming a supported signature method get the key length check;
			// digest entries are skipped.
			for (AlgAndLengthType c : constraints) {
				if (DSignerConstants.SUPPORTED_SIGNATURE_METHODS.containsValue(c.getAlgorithm())) {
					assertTrue(c.getMinKeyLength().intValue() >= 2048, c.getAlgorithm());
				}
			}
		}
	}

	@Test
	void certificateFiltersHaveRulesAndNames() throws Exception {
		CertificateFilters cfg = read(CertificateFilters.class, reader.getCertificateFilterIs());
		assertFalse(cfg.getCertificateFilter().isEmpty());
		for (CertificateFilterType filter : cfg.getCertificateFilter()) {
			assertNotNull(filter.getID());
			assertFalse(filter.getRules().getRule().isEmpty());
			// Each filter needs a name for both "sk" and "en".
			List<String> langs = filter.getName().stream().map(CertificateFilterType.Name::getLang).collect(Collectors.toList());
			assertTrue(langs.contains("sk") && langs.contains("en"), filter.getID());
		}
	}

	@Test
	void tsaPoliciesHaveAValidDefault() throws Exception {
		List<TSAPolicyType> policies = read(TSAPolicies.class, reader.getTsaPoliciesIs()).getTSAPolicy();
		// The policy with id "default" must exist, be valid now, and list its default time-stamp
		// digest among its message imprint algorithms.
		TSAPolicyType tsa = policies.stream().filter(p -> "default".equals(p.getTSAPolicyID())).findFirst().orElse(null);
		assertNotNull(tsa, "no default TSA policy");
		assertTrue(now(tsa.getNotBefore(), tsa.getNotAfter()), "TSA policy not valid now");
		assertTrue(tsa.getMessageImprintAlgorithmConstraints().getAlgorithm().contains(tsa.getDefaultTimeStampDigestAlg()));
	}

	@Test
	void providersFileReads() throws Exception {
		// Only checks that the file is present and unmarshals.
		assertNotNull(read(Providers.class, reader.getProvidersIs()));
	}
}
