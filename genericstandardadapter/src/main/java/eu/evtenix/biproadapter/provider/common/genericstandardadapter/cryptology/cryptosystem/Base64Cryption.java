/*
 * Turns text into Base64 of its UTF-8 bytes and back, so the output hides nothing and anyone can
 * reverse it. Two private helpers instead wrap the text in an unsigned JWT with a fixed issuer and
 * read it back. The fixed issuer lets the reading helper recognise its own tokens.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem;

import com.nimbusds.jose.PlainHeader;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.Cryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class Base64Cryption implements Cryption {

	private final static String ISSUER = "https://www.issuer.example";

	@Override
	public Optional<String> encrypt(@NonNull String rawText) {
		log.warn("Base64 - Encrypt raw text");
		// Uses the standard padded alphabet, for example "hi" has the bytes 0x68 0x69 and encodes
		// to "aGk=".
		String encodedText = Base64.getEncoder().encodeToString(rawText.getBytes(StandardCharsets.UTF_8));
		return Optional.ofNullable(encodedText);
	}

	@Override
	public Optional<String> decrypt(@NonNull String encryptedText) {
		log.info("Base64 - Decrypt encrypted text");
		// The basic decoder throws IllegalArgumentException on any character outside the alphabet,
		// line breaks included, and that exception reaches the caller.
		byte[] decodedTextAsByte = Base64.getDecoder().decode(encryptedText);
		return Optional.ofNullable(new String(decodedTextAsByte, StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unused")
	private String encryptAsPlainJWT(String rawText) {
		PlainHeader plainHeader = new PlainHeader();
		// The text goes under the claim key "bipro:", and the issuer is what decryptAsPlainJWT
		// checks later.
		JWTClaimsSet jwtClaims = new JWTClaimsSet.Builder()
				.issuer(ISSUER)
				.claim("bipro:", rawText)
				.build();

		PlainJWT plainJWT = new PlainJWT(plainHeader, jwtClaims);
		return plainJWT.serialize();
	}

	@SuppressWarnings("unused")
	private String decryptAsPlainJWT(String encryptedText) {
		try {
			PlainJWT plainJWT = PlainJWT.parse(encryptedText);
			// Tokens from another issuer are returned unchanged
			if (!StringUtils.equalsAny(ISSUER, plainJWT.getJWTClaimsSet().getIssuer()))
				return encryptedText;
			return (String) plainJWT.getJWTClaimsSet().getClaim("bipro:");
		} catch (Exception e) {
			log.warn("Encrypted Text isn't JSON Web Token => '{}'", encryptedText, e);
		}
		return encryptedText;
	}

}
