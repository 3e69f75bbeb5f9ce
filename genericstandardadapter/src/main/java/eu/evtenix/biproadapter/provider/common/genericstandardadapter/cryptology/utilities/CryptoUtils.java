/*
 * Static helpers that load a key store from a file, pick JWKs out of it through a KeyLoader, and
 * wrap those keys in Nimbus JOSE encrypters, decrypters, signers and verifiers. The prefix of the
 * algorithm's name chooses the key type. For encryption the prefix is "RSA" or "EC", and for
 * signatures it is "RS" or "PS", which use RSA keys only. Each find method calls keyLoader.load
 * again and returns the first key of its type. An unknown prefix or a missing key ends in
 * IllegalStateException, and create also rejects a store whose first certificate has expired.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEDecrypter;
import com.nimbusds.jose.JWEEncrypter;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.ECDHDecrypter;
import com.nimbusds.jose.crypto.ECDHEncrypter;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyType;
import com.nimbusds.jose.jwk.OctetKeyPair;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.RSAKey;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.KeyLoader;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception.CertificateIsExpiredException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"ConstantConditions", "squid:S135"})
public final class CryptoUtils {

	private static final Logger log = LoggerFactory.getLogger(CryptoUtils.class);

	// error messages
	private static final String ENCRYPTION_ALGORITHM_X_NOT_SUPPORTED = "Encryption Algorithm '{}' isn't supported";
	// The variant with '{}' is the SLF4J log pattern, and this one, without a placeholder, is the
	// exception message.
	private static final String ENCRYPTION_ALGORITHM_NOT_SUPPORTED = "Encryption Algorithm isn't supported";


	//--------------------------------------------------------------------------

	public static KeyStore create(
			@NonNull final String password,
			@NonNull final String keyStoreType,
			@NonNull final File jksFile
	) throws
			IOException,
			CertificateException,
			NoSuchAlgorithmException,
			KeyStoreException {

		// keyStoreType goes straight to KeyStore.getInstance, so it must be a type the installed
		// providers know, such as "JKS"; otherwise a KeyStoreException is thrown.
		final KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		// try-with-resources closes the file even when load fails, for example on a wrong
		// password, which surfaces as IOException.
		try (FileInputStream inputStream = new FileInputStream(jksFile)) {
			keyStore.load(inputStream, password.toCharArray());
		}

		// An empty store also fails here, because isCertificateExpired returns true when the store
		// has no alias.
		if (isCertificateExpired(keyStore)) {
			log.error("Certificate in the file '{}' is already expired", jksFile);
			throw new CertificateIsExpiredException("Certificate is already expired");
		}

		return keyStore;
	}

	//--------------------------------------------------------------------------

	@SuppressWarnings({"java:S1192", "java:S1133"})
	public static <A extends JWEAlgorithm, S extends KeyStore, L extends KeyLoader<S, JWKSet>>
	JWEEncrypter getEncrypter(
			final A algorithm,
			final L keyLoader,
			final S keyStore
	) throws
			JOSEException,
			IOException,
			KeyStoreException,
			ParseException {
		log.debug("Get encrypter");

		// Prefix match on the JWE name: "RSA-OAEP-256" takes this branch and "ECDH-ES" takes the
		// next. If no RSA key is present, the else-if is skipped and control falls through to the
		// throw below.
		if (StringUtils.startsWith(algorithm.getName(), "RSA")) {
			final Optional<RSAKey> key = findRSAKeyByKeyStore(keyLoader, keyStore);
			if (key.isPresent()) {
				return new RSAEncrypter(key.get());
			}
		}
		else if (StringUtils.startsWith(algorithm.getName(),  "EC")) {
			// Builds an ECDH encrypter from the first EC key. A name such as "A128KW" matches
			// neither prefix.
			final Optional<ECKey> key = findECKeyByKeyStore(keyLoader, keyStore);
			if (key.isPresent()) {
				return new ECDHEncrypter(key.get());
			}
		}
		// Reached both for an unknown prefix and for a matching prefix whose key type is absent
		// from the set, and both cases end in the same IllegalStateException.
		log.error(ENCRYPTION_ALGORITHM_X_NOT_SUPPORTED, algorithm.getName());
		throw new IllegalStateException(ENCRYPTION_ALGORITHM_NOT_SUPPORTED);
	}

	//--------------------------------------------------------------------------

	@SuppressWarnings({"java:S1192", "java:S1133"})
	public static <A extends JWEAlgorithm, S extends KeyStore, L extends KeyLoader<S, JWKSet>>
	JWEDecrypter getDecrypter(
			final A algorithm,
			final L keyLoader,
			final S keyStore
	) throws
			JOSEException,
			IOException,
			KeyStoreException,
			ParseException {
		log.debug("Get decrypter");

		// Uses the same prefixes and key lookup as getEncrypter but builds the decrypting
		// counterpart, so the RSA or EC key found must carry its private part.
		if (StringUtils.startsWith(algorithm.getName(), "RSA")) {
			final Optional<RSAKey> key = findRSAKeyByKeyStore(keyLoader, keyStore);
			if (key.isPresent()) {
				return new RSADecrypter(key.get());
			}
		}
		else if (StringUtils.startsWith(algorithm.getName(),  "EC")) {
			final Optional<ECKey> key = findECKeyByKeyStore(keyLoader, keyStore);
			if (key.isPresent()) {
				return new ECDHDecrypter(key.get());
			}
		}
		log.error(ENCRYPTION_ALGORITHM_X_NOT_SUPPORTED, algorithm.getName());
		throw new IllegalStateException(ENCRYPTION_ALGORITHM_NOT_SUPPORTED);
	}

	//--------------------------------------------------------------------------

	@SuppressWarnings({"java:S1192", "java:S1133"})
	public static <A extends JWSAlgorithm, S extends KeyStore, L extends KeyLoader<S, JWKSet>>
	JWSVerifier getVerifier(
			final A algorithm,
			final L keyLoader,
			final S keyStore
	) throws
			JOSEException,
			IOException,
			KeyStoreException,
			ParseException {
		log.debug("Get Verifier");

		// Two prefixes cover the RSA signature families: "RS256" (PKCS#1 v1.5) and "PS256" (PSS).
		// An "ES256" name falls through to the throw.
		if (StringUtils.startsWith(algorithm.getName(), "RS")
				|| StringUtils.startsWith(algorithm.getName(),  "PS")) {
			final Optional<RSAKey> key = findRSAKeyByKeyStore(keyLoader, keyStore);
			if (key.isPresent()) {
				return new RSASSAVerifier(key.get());
			}
		}
		log.error(ENCRYPTION_ALGORITHM_X_NOT_SUPPORTED, algorithm.getName());
		throw new IllegalStateException(ENCRYPTION_ALGORITHM_NOT_SUPPORTED);
	}

	//--------------------------------------------------------------------------

	@SuppressWarnings({"java:S1192", "java:S1133"})
	public static <A extends JWSAlgorithm, S extends KeyStore, L extends KeyLoader<S, JWKSet>>
	JWSSigner getSigner(
			final A algorithm,
			final L keyLoader,
			final S keyStore
	) throws
			JOSEException,
			IOException,
			KeyStoreException,
			ParseException {
		log.debug("Get Signer");

		// Same prefix test as getVerifier, but signing needs the private part of the RSA key
		// found.
		if (StringUtils.startsWith(algorithm.getName(), "RS")
				|| StringUtils.startsWith(algorithm.getName(),  "PS")) {
			final Optional<RSAKey> key = findRSAKeyByKeyStore(keyLoader, keyStore);
			if (key.isPresent()) {
				return new RSASSASigner(key.get());
			}
		}
		log.error(ENCRYPTION_ALGORITHM_X_NOT_SUPPORTED, algorithm.getName());
		throw new IllegalStateException(ENCRYPTION_ALGORITHM_NOT_SUPPORTED);
	}

	//--------------------------------------------------------------------------

	@SuppressWarnings({"java:S1192", "java:S1133"})
	public static <K extends JWK>
	JWSSigner getSigner(final K key) throws JOSEException {
		log.debug("Get Signer");
		// isAssignableFrom accepts RSAKey and any subclass, so the cast cannot fail. Every other
		// JWK type is rejected below.
		if (RSAKey.class.isAssignableFrom(key.getClass())) {
			return new RSASSASigner((RSAKey) key);
		}
		log.error("Key '{}' isn't supported", key.getKeyType().getValue());
		throw new IllegalStateException("Key isn't supported");
	}

	//--------------------------------------------------------------------------

	@SuppressWarnings({"java:S1192", "java:S1133"})
	public static <A extends JWSAlgorithm, S extends KeyStore, L extends KeyLoader<S, JWKSet>>
	JWK getKeyForSigner(
			final A algorithm,
			final L keyLoader,
			final S keyStore
	) throws
			IOException,
			KeyStoreException,
			ParseException {
		log.debug("Get key for signer");

		// Same prefix test and lookup as getSigner, but it returns the RSA JWK itself. Passing
		// that key to getSigner(JWK) yields an RSASSASigner.
		if (StringUtils.startsWith(algorithm.getName(), "RS")
				|| StringUtils.startsWith(algorithm.getName(),  "PS")) {
			final Optional<RSAKey> key = findRSAKeyByKeyStore(keyLoader, keyStore);
			if (key.isPresent()) {
				return key.get();
			}
		}
		log.error(ENCRYPTION_ALGORITHM_X_NOT_SUPPORTED, algorithm.getName());
		throw new IllegalStateException(ENCRYPTION_ALGORITHM_NOT_SUPPORTED);
	}

	//--------------------------------------------------------------------------

	@SuppressWarnings({"java:S1192", "java:S1133"})
	public static <T extends KeyStore>
	Optional<RSAKey> findRSAKeyByKeyStore(
			final KeyLoader<T, JWKSet> keyLoader,
			final T keyStore
	) throws
			IOException,
			KeyStoreException,
			ParseException {
		log.debug("find 'RSA' key By KeyStore");

		// load runs on every call, and a null or empty set yields an empty Optional.
		final JWKSet javaKeyStoreSet = keyLoader.load(keyStore);
		if (Objects.nonNull(javaKeyStoreSet) && !javaKeyStoreSet.getKeys().isEmpty()) {

			// The key-type filter selects RSA entries, and the class filter keeps the cast from
			// throwing if a JWK reports RSA without being an RSAKey. findFirst then takes the
			// first match in the set's order.
			return javaKeyStoreSet.getKeys().stream()
					.filter(key -> KeyType.RSA.equals(key.getKeyType()))
					.filter(key -> RSAKey.class.isAssignableFrom(key.getClass()))
					.map(key -> (RSAKey)key)
					.findFirst();
		}
		return Optional.empty();
	}

	//--------------------------------------------------------------------------

	@SuppressWarnings({"java:S1192", "java:S1133"})
	public static <T extends KeyStore>
	Optional<ECKey> findECKeyByKeyStore(
			final KeyLoader<T, JWKSet> keyLoader,
			final T keyStore
	) throws
			IOException,
			KeyStoreException,
			ParseException {
		log.debug("find 'EC' key By KeyStore");

		// Same pattern as findRSAKeyByKeyStore, but it selects EC entries typed as ECKey.
		final JWKSet javaKeyStoreSet = keyLoader.load(keyStore);
		if (Objects.nonNull(javaKeyStoreSet) && !javaKeyStoreSet.getKeys().isEmpty()) {

			return javaKeyStoreSet.getKeys().stream()
					.filter(key -> KeyType.EC.equals(key.getKeyType()))
					.filter(key -> ECKey.class.isAssignableFrom(key.getClass()))
					.map(key -> (ECKey)key)
					.findFirst();
		}
		return Optional.empty();
	}

	//--------------------------------------------------------------------------

	@SuppressWarnings({"java:S1192", "java:S1133"})
	public static <T extends KeyStore>
	Optional<OctetSequenceKey> findOctetSequenceKeyByKeyStore(
			final KeyLoader<T, JWKSet> keyLoader,
			final T keyStore
	) throws
			IOException,
			KeyStoreException,
			ParseException {
		log.debug("find 'Octet Sequence' key By KeyStore");

		// Same pattern, for symmetric octet-sequence keys (KeyType.OCT).
		final JWKSet javaKeyStoreSet = keyLoader.load(keyStore);
		if (Objects.nonNull(javaKeyStoreSet) && !javaKeyStoreSet.getKeys().isEmpty()) {

			return javaKeyStoreSet.getKeys().stream()
					.filter(key -> KeyType.OCT.equals(key.getKeyType()))
					.filter(key -> OctetSequenceKey.class.isAssignableFrom(key.getClass()))
					.map(key -> (OctetSequenceKey)key)
					.findFirst();
		}
		return Optional.empty();
	}

	//--------------------------------------------------------------------------

	@SuppressWarnings({"java:S1192", "java:S1133"})
	public static <T extends KeyStore>
	Optional<OctetKeyPair> findOctetKeyPairByKeyStore(
			final KeyLoader<T, JWKSet> keyLoader,
			final T keyStore
	) throws
			IOException,
			KeyStoreException,
			ParseException {
		log.debug("find 'Octet Key Pair' By KeyStore");

		// Same pattern, for octet key pairs (KeyType.OKP).
		final JWKSet javaKeyStoreSet = keyLoader.load(keyStore);
		if (Objects.nonNull(javaKeyStoreSet) && !javaKeyStoreSet.getKeys().isEmpty()) {

			return javaKeyStoreSet.getKeys().stream()
					.filter(key -> KeyType.OKP.equals(key.getKeyType()))
					.filter(key -> OctetKeyPair.class.isAssignableFrom(key.getClass()))
					.map(key -> (OctetKeyPair)key)
					.findFirst();
		}
		return Optional.empty();
	}

	//--------------------------------------------------------------------------

	public static <T extends KeyStore>
	boolean isCertificateExpired(final T keyStore) throws KeyStoreException {

		final Enumeration<String> aliases = keyStore.aliases();
		// Only the first alias is inspected, so the certificates of later entries play no part in
		// the result.
		if (aliases.hasMoreElements()) {

			final String alias = aliases.nextElement();
			final X509Certificate x509Certificate = (X509Certificate) keyStore.getCertificate(alias);
			// notAfter is converted to local time in the system zone and compared with the current
			// time in that same zone.
			final LocalDateTime certificateExpiry = LocalDateTime.ofInstant(x509Certificate.getNotAfter().toInstant(),
					ZoneId.systemDefault());
			// isAfter is strict, so a certificate whose notAfter equals the current moment counts
			// as expired.
			if (certificateExpiry.isAfter(LocalDateTime.now())) {
				log.debug("Key store isn't expired ({}).", certificateExpiry.toString());
				return false;
			}
			log.debug("Key store is already expired ({}).", certificateExpiry.toString());
		}
		else {
			log.debug("Alias cannot be found in key store.");
		}
		// Reached for an expired certificate and for a store with no aliases, so an empty store is
		// reported as expired.
		return true;
	}

	//--------------------------------------------------------------------------

	private CryptoUtils() {
		// Throwing here also blocks instantiation through reflection, not only through ordinary
		// calls.
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

}
