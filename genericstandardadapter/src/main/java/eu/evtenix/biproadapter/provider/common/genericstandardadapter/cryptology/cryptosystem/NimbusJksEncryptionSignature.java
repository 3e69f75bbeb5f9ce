/*
 * Nests a signature inside encryption. Encrypt signs a JWT holding the text, its issue time and
 * the signing key's ID, then encrypts that signed JWT as the payload of a JWE. Decrypt reverses
 * the steps: it decrypts with the encryption key material, then verifies the inner signature with
 * the signature key material before it returns the text claim. The encryption settings and the
 * signature settings come from two separate configuration objects. Both key stores' certificates
 * must be unexpired before either direction runs.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.Cryption;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.KeyLoader;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.configuration.EncryptionConfigurationData;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.configuration.SignatureConfigurationData;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception.CertificateIsExpiredException;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception.IsNotSignedException;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities.CryptoConstants;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.text.ParseException;
import java.util.Date;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class NimbusJksEncryptionSignature implements Cryption {

	private final KeyLoader<KeyStore, JWKSet> cryptionKeyLoader;
	private final File cryptionJksFile;
	private final KeyStore cryptionKeyStore;
	private final JWEAlgorithm cryptionAlgorithm;
	private final EncryptionMethod cryptionMethod;

	/**
	 * Signature key material has its own loader and key store, separate from the encryption fields
	 * above.
	 */
	private final KeyLoader<KeyStore, JWKSet> signatureKeyLoader;
	private final File signatureJksFile;
	private final KeyStore signatureKeyStore;
	private final JWSAlgorithm signatureAlgorithm;

	@Override
	public Optional<String> encrypt(@NonNull String rawText)
			throws CertificateIsExpiredException, KeyStoreException, IOException, ParseException, JOSEException {

		verifyCertificate();

		// One JWK supplies both the header's key ID and the signer, so the key ID names the key
		// that actually signs.
		JWK key = CryptoUtils.getKeyForSigner(signatureAlgorithm, signatureKeyLoader, signatureKeyStore);
		SignedJWT signedJWT = createSignedJWT(key.getKeyID(), rawText);

		// Signing happens before wrapping, so the encrypted payload carries the finished
		// signature.
		signedJWT.sign(CryptoUtils.getSigner(key));

		// The "JWT" content type marks the decrypted plaintext as itself a JWT.
		JWEObject jweObject = new JWEObject(
				new JWEHeader.Builder(cryptionAlgorithm, cryptionMethod).contentType("JWT").build(),
				new Payload(signedJWT));

		jweObject.encrypt(CryptoUtils.getEncrypter(cryptionAlgorithm, cryptionKeyLoader, cryptionKeyStore));

		return Optional.ofNullable(jweObject.serialize());
	}

	/**
	 * Lombok throws NullPointerException if either configuration is null.
	 */
	public NimbusJksEncryptionSignature(@NonNull EncryptionConfigurationData encryptionData,
			@NonNull SignatureConfigurationData signatureData) {

		this.cryptionKeyLoader = encryptionData.getCryptionKeyLoader();
		this.cryptionAlgorithm = encryptionData.getCryptionAlgorithm();
		this.cryptionMethod = encryptionData.getCryptionMethod();
		this.cryptionJksFile = encryptionData.getCryptionJksFile();
		this.cryptionKeyStore = encryptionData.getCryptionKeyStore();

		this.signatureKeyLoader = signatureData.getSignatureKeyLoader();
		this.signatureAlgorithm = signatureData.getSignatureAlgorithm();
		this.signatureJksFile = signatureData.getSignatureJksFile();
		this.signatureKeyStore = signatureData.getSignatureKeyStore();
	}

	@Override
	public Optional<String> decrypt(@NonNull String encryptedText)
			throws CertificateIsExpiredException, KeyStoreException, IOException, ParseException, JOSEException {

		// Decrypt checks the expiry of both certificates as well, even though the signature store
		// is only used for verification here.
		verifyCertificate();

		JWEObject jweObject = JWEObject.parse(encryptedText);
		// Throws JOSEException when the configured key or algorithm does not match the token.
		jweObject.decrypt(CryptoUtils.getDecrypter(cryptionAlgorithm, cryptionKeyLoader, cryptionKeyStore));

		// Gives null if the payload is not a signed JWT, which is refused as not signed below.
		SignedJWT signedJWT = jweObject.getPayload().toSignedJWT();

		// The verifier comes from the configured signature store and ignores the key ID in the
		// header, so a token signed with any other key is rejected here.
		if (signedJWT == null || !signedJWT.verify(
				CryptoUtils.getVerifier(signatureAlgorithm, signatureKeyLoader, signatureKeyStore))) {
			log.error("Encrypted text ('{}') isn't signed with the current signature file.", encryptedText);
			throw new IsNotSignedException("Encrypted text isn't signed with the current signature file");
		}

		// A missing claim gives an empty Optional, and a non-string claim makes the cast throw
		// ClassCastException.
		String rawText = (String) signedJWT.getJWTClaimsSet().getClaim(CryptoConstants.BIPRO_CLAIM_SUBJECT.name());
		return Optional.ofNullable(rawText);
	}

	/**
	 * The issue time is the moment of signing, so two tokens for the same text differ. Decrypt
	 * never checks this time.
	 */
	private SignedJWT createSignedJWT(final String keyID, String rawText) {
		return new SignedJWT(new JWSHeader.Builder(signatureAlgorithm).keyID(keyID).build(),
				new JWTClaimsSet.Builder().issueTime(new Date())
						.claim(CryptoConstants.BIPRO_CLAIM_SUBJECT.name(), rawText).build());
	}

	/**
	 * The encryption store is checked first, so when both certificates have expired, only the
	 * encryption file is logged.
	 */
	private void verifyCertificate() throws KeyStoreException {
		if (CryptoUtils.isCertificateExpired(cryptionKeyStore)) {
			log.error("Certificate in the file '{}' is already expired", cryptionJksFile);
			throw new CertificateIsExpiredException("Certificate is already expired");
		}

		if (CryptoUtils.isCertificateExpired(signatureKeyStore)) {
			log.error("Certificate in the file '{}' is already expired", signatureJksFile);
			throw new CertificateIsExpiredException("Certificate is already expired");
		}
	}
}
