/*
 * Wraps a text in an encrypted JWT and unwraps it again, as a Cryption bean that exists only under
 * the jkt_encryption Spring profile. encrypt puts the text into the claim named by BIPRO of a
 * claims set valid for ten minutes and encrypts it with the public RSA key. decrypt parses the
 * token, decrypts it with the private RSA key, checks its time claims and returns that claim. Both
 * key lookups go through findRSAKey, which reloads the JWK file through the key loader on every
 * call.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyType;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jwt.EncryptedJWT;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.BadJWTException;
import com.nimbusds.jwt.proc.DefaultJWTClaimsVerifier;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.Cryption;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.KeyLoader;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.keys.FileKeyLoader;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

@Component
@Profile("jkt_encryption")
public class NimbusJwtRsaOaep256A128gcmEnc implements Cryption {

    private static final Logger log = LoggerFactory.getLogger(NimbusJwtRsaOaep256A128gcmEnc.class);

	/**
	 * Used both as the subject of every token and as the name of the claim that carries the text.
	 */
	private static final String BIPRO="bipro";
    private final File jwkFile;
    private final KeyLoader<File, JWKSet> keyLoader;

    /**
     * One header serves every token: RSA-OAEP-256 wraps the content key and A128GCM encrypts the
     * claims.
     */
    private static final JWEHeader JWE_HEADER = new JWEHeader(JWEAlgorithm.RSA_OAEP_256,
			EncryptionMethod.A128GCM);	

	/**
	 * The file comes from the bean qualified as cryptionJwtFile; the loader is typed as
	 * FileKeyLoader but kept as the KeyLoader interface.
	 */
	public NimbusJwtRsaOaep256A128gcmEnc(@NonNull final FileKeyLoader keyLoader,
			@Qualifier("cryptionJwtFile") @NonNull final File jwkFile) {
    	log.info("Algorithm={}, Encryption={}",JWE_HEADER.getAlgorithm().getName(),JWE_HEADER.getEncryptionMethod().getName());
		this.keyLoader = keyLoader;
      this.jwkFile = jwkFile;
	}
    
	@Override
	public Optional<String> encrypt(String rawText) throws KeyStoreException, ParseException, IOException, JOSEException {
		
    	log.info("Encrypt raw text");
		Date now = new Date();
		// Not-before and issue time are now, and expiry is 1000 * 60 * 10 = 600000 ms, which is
		// ten minutes later; a random UUID serves as the token id.
		JWTClaimsSet jwtClaims = new JWTClaimsSet.Builder()
				.issuer("https://jwt-issuer.example")
				.subject(BIPRO)
				.expirationTime(new Date(now.getTime() + 1000 * 60 * 10))
				.notBeforeTime(now)
				.issueTime(now)
				.jwtID(UUID.randomUUID()
						.toString())
				.claim(BIPRO, rawText)
				.build();
    	
		log.info("Claim id is :'{}'",jwtClaims.getJWTID());
		
		// The public key is read afresh from the JWK file for this call.
		RSAEncrypter encrypter = new RSAEncrypter(getRSAPublicKey().orElse(null));
		EncryptedJWT jwt = new EncryptedJWT(JWE_HEADER, jwtClaims);
		// Encryption must happen before serialize, which then yields the compact five-part form.
		jwt.encrypt(encrypter);
		return Optional.ofNullable(jwt.serialize());

	}

	@Override
	public Optional<String> decrypt(String encryptedText) throws KeyStoreException, ParseException, IOException, JOSEException {
    	log.info("Decrypt encrypted text: '{}'",encryptedText);
		// Fails with ParseException when the text is not a compact JWE.
		EncryptedJWT jwt = EncryptedJWT.parse(encryptedText);
		// A file without a private RSA key fails here with a JOSEException, before any decryption
		// is tried.
		RSADecrypter decrypter = new RSADecrypter((PrivateKey) getRSAPrivateKey()
				.orElseThrow(() -> new JOSEException("The key file holds no private RSA key")));
		jwt.decrypt(decrypter);
		// An expired or not yet valid token is refused (expiry and not-before, with the verifier's
		// default clock skew).
		try {
			new DefaultJWTClaimsVerifier<>(null, null).verify(jwt.getJWTClaimsSet(), null);
		} catch (BadJWTException e) {
			// Rewrapped so callers see only the exceptions declared on decrypt; the message and
			// cause are kept.
			throw new JOSEException(e.getMessage(), e);
		}
    	// Empty when the decrypted claims lack the claim named by BIPRO.
    	return Optional.ofNullable(jwt.getJWTClaimsSet().getStringClaim(BIPRO));
    	
	}

	/**
	 * Empty when there is no RSA key or when the first one holds no private part.
	 */
	private Optional<RSAPrivateKey> getRSAPrivateKey() throws KeyStoreException, ParseException, IOException, JOSEException {
		Optional<RSAKey> key = findRSAKey();
		if (key.isPresent()) {
			RSAKey rsaKey = key.get();
			// isPrivate is tested first, so by short-circuit the conversion runs only for keys
			// with private parameters.
			if (rsaKey.isPrivate() && RSAPrivateKey.class.isAssignableFrom(rsaKey
					.toRSAPrivateKey()
					.getClass()))
				return Optional.ofNullable(rsaKey.toRSAPrivateKey());

		}
		return Optional.empty();
	}
	
	/**
	 * Same lookup for the public half, empty when findRSAKey finds nothing.
	 */
	private Optional<RSAPublicKey> getRSAPublicKey() throws KeyStoreException, ParseException, IOException, JOSEException {
		Optional<RSAKey> key = findRSAKey();
		if (key.isPresent()) {
			RSAKey rsaKey = key.get();
			if (RSAPublicKey.class.isAssignableFrom(rsaKey
					.toRSAPublicKey()
						.getClass()))
				return Optional.ofNullable(rsaKey.toRSAPublicKey());
		}
		return Optional.empty();
	}

	/**
	 * TODO check expiration of the key
	 * 
	 * @return the RSAKey if exists
	 */
	private Optional<RSAKey> findRSAKey() throws KeyStoreException, ParseException, IOException {
		// The set is read on each call, so a changed key file takes effect at the next encrypt or
		// decrypt.
		JWKSet jsonWebKeySet = keyLoader.load(jwkFile);
		// A null set or one without keys yields empty.
		if (Objects.nonNull(jsonWebKeySet) && !jsonWebKeySet
				.getKeys()
				.isEmpty()) {
			// Keeps the first key, in set order, whose type is RSA and whose object is an RSAKey,
			// so the cast cannot fail.
			return jsonWebKeySet.getKeys()
					.stream()
					.filter(key -> KeyType.RSA.equals(key.getKeyType()))
					.filter(key -> RSAKey.class.isAssignableFrom(key.getClass()))
					.map(key -> (RSAKey) key)
					.findFirst();
		}
		return Optional.empty();
	}
    
}
