/*
 * Converts plain strings and Identity objects into encrypted strings and back by delegating to an
 * injected Cryption. A Jackson ObjectMapper moves identities to and from JSON. Encrypting an
 * Identity maps it to an EncryptIdentity, serializes that to JSON and encrypts the JSON.
 * Decrypting a token yields text that is parsed back into an EncryptIdentity, which carries the
 * prefixed text as its BiPRO token. The only state is the two collaborators set in the
 * constructor.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JOSEException;

import eu.evtenix.biproadapter.provider.common.genericapi.norm410.api.BiProTokenAware;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication.Identity;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.Cryption;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.CryptosystemService;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception.CannotEncryptException;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.model.EncryptIdentity;

import java.io.IOException;
import java.security.KeyStoreException;
import java.text.ParseException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;

@SuppressWarnings({"java:S1133", "deprecation"})
public class DefaultCryptosystemService implements CryptosystemService {

	private static final Logger log = LoggerFactory.getLogger(DefaultCryptosystemService.class);

	private final Cryption cryption;

	private ObjectMapper mapper;

	public DefaultCryptosystemService(@NonNull final Cryption cryption, @NonNull final ObjectMapper mapper) {
		log.debug("Create default cryption system service. {}", this.getClass().getName());
		this.cryption = cryption;
		this.mapper = mapper;
	}

	//--------------------------------------------------------------------------

	@Override
	public String encrypt2String(final String rawText)
			throws KeyStoreException, JOSEException, IOException, ParseException {
		log.info("Encrypt following String '{}'", rawText);

		// Cryption reports failure as an empty Optional, and orElseThrow turns that into
		// CannotEncryptException, so a caller gets either a value or an exception.
		final Optional<String> encrypted = cryption.encrypt(rawText);
		return encrypted.orElseThrow(CannotEncryptException::new);
	}

	@Override
	public String encrypt2String(final Identity identity) {
		log.info("Encrypt Identity to string with following identification: '{}'", identity.getIdentification());

		// Every failure in this block, including JSON errors and CannotEncryptException, is
		// rethrown as IllegalStateException, because this overload declares no checked exceptions.
		try {
			final var rawText = mapper.writeValueAsString(EncryptIdentity.from(identity));
			log.info("jwt created");
			final Optional<String> encrypted = cryption.encrypt(rawText);
			return encrypted.orElseThrow(CannotEncryptException::new);
		} catch (Exception e) {
			log.error("Error occured during encription of BiPRO token", e);
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String decrypt2String(final String encrypted)
			throws KeyStoreException, JOSEException, IOException, ParseException {
		log.info("Decrypt encrypted String");

		final Optional<String> decrypt = cryption.decrypt(encrypted);
		// An empty decryption result also raises CannotEncryptException.
		return decrypt.orElseThrow(CannotEncryptException::new);
	}

	@Override
	public Identity decrypt2Identify(@NonNull final String token)
			throws KeyStoreException, JOSEException, IOException, ParseException {
		log.info("Decrypt encrypted BiProToken to Identity.");

		String decrypted = decrypt2String(token);

		return parseToIdentity(decrypted);
	}

	private Identity parseToIdentity(String token) {
		EncryptIdentity identity;
		try {
			identity = mapper.readValue(token, EncryptIdentity.class);
		} catch (IOException e) {
			log.warn("The token cannot be parsed to Identity.");
			// Unparseable JSON falls back to an empty EncryptIdentity instead of failing, so
			// decrypt2Identify still returns an object.
			identity = EncryptIdentity.builder().build();
		}
		// The stored token is the prefix followed by the decrypted text passed in, not the
		// encrypted input.
		identity.setBiProToken(BiProTokenAware.BIPRO_TOKEN_PREFIX + token);
		return identity;
	}
}
