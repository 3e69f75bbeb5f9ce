/*
 * Encrypts text into a compact JWE whose claims set holds the text under one claim, and decrypts
 * such tokens back to the text. The algorithm, content encryption method, key store and key loader
 * are copied from an EncryptionConfigurationData at construction and never change. Both directions
 * first check the key store's certificate and refuse to run once it has expired. Key material is
 * obtained through CryptoUtils on each call.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jwt.EncryptedJWT;
import com.nimbusds.jwt.JWTClaimsSet;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.Cryption;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.KeyLoader;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.configuration.EncryptionConfigurationData;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception.CertificateIsExpiredException;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities.CryptoConstants;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.text.ParseException;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class NimbusJksEncryption implements Cryption {

	private final KeyLoader<KeyStore, JWKSet> cryptionKeyLoader;
	/**
	 * Read only for the expiry log message.
	 */
	private final File cryptionJksFile;
	private final KeyStore cryptionKeyStore;
	private final JWEAlgorithm cryptionAlgorithm;
	private final EncryptionMethod cryptionMethod;

	public NimbusJksEncryption(@NonNull EncryptionConfigurationData encryptionData) {
		this.cryptionKeyLoader = encryptionData.getCryptionKeyLoader();
		this.cryptionAlgorithm = encryptionData.getCryptionAlgorithm();
		this.cryptionMethod = encryptionData.getCryptionMethod();
		this.cryptionJksFile = encryptionData.getCryptionJksFile();
		this.cryptionKeyStore = encryptionData.getCryptionKeyStore();
	}

	@Override
	public Optional<String> encrypt(@NonNull String rawText)
			throws CertificateIsExpiredException, JOSEException, KeyStoreException, IOException, ParseException {

		log.info("Encrypt raw text");

		// The expiry check comes before any key access or parsing, so an expired certificate
		// rejects even valid input.
		verifyCertificate();

		JWTClaimsSet jwtClaims = new JWTClaimsSet.Builder()
				.claim(CryptoConstants.BIPRO_CLAIM_SUBJECT.name(), rawText).build();
		log.info("Claim is created");

		// The header records the key management algorithm and the content encryption method, and
		// the decrypter built in decrypt must use the same pair.
		EncryptedJWT jwt = new EncryptedJWT(new JWEHeader(cryptionAlgorithm, cryptionMethod), jwtClaims);
		jwt.encrypt(CryptoUtils.getEncrypter(cryptionAlgorithm, cryptionKeyLoader, cryptionKeyStore));

		// jwt.encrypt either succeeds or throws JOSEException, so serialize always sees an
		// encrypted token here.
		return Optional.ofNullable(jwt.serialize());
	}

	@Override
	public Optional<String> decrypt(@NonNull String encryptedText)
			throws CertificateIsExpiredException, KeyStoreException, ParseException, JOSEException, IOException {

		log.info("Decrypt encrypted text: '{}'", encryptedText);

		verifyCertificate();

		// Throws ParseException unless the text is a five-part compact JWE.
		EncryptedJWT jwt = EncryptedJWT.parse(encryptedText);
		jwt.decrypt(CryptoUtils.getDecrypter(cryptionAlgorithm, cryptionKeyLoader, cryptionKeyStore));

		// getStringClaim returns null when the claim is missing, which gives an empty Optional,
		// and throws ParseException when the claim is not a string.
		return Optional.ofNullable(jwt.getJWTClaimsSet().getStringClaim(CryptoConstants.BIPRO_CLAIM_SUBJECT.name()));
	}

	/**
	 * CertificateIsExpiredException is thrown without being declared, so it must be unchecked.
	 */
	private void verifyCertificate() throws KeyStoreException {
		if (CryptoUtils.isCertificateExpired(cryptionKeyStore)) {
			log.error("Certificate in the file '{}' is already expired", cryptionJksFile);
			throw new CertificateIsExpiredException("Certificate is already expired");
		}
	}
}
