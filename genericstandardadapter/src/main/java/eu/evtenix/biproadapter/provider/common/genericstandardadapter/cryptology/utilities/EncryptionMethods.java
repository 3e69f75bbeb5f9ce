/*
 * Maps a JWE content-encryption method name to the matching Nimbus EncryptionMethod, limited to
 * the three AES-CBC-HMAC and three AES-GCM variants listed.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities;

import com.nimbusds.jose.EncryptionMethod;

import java.util.Optional;
import java.util.stream.Stream;

public enum EncryptionMethods {

	A128CBC_HS256(EncryptionMethod.A128CBC_HS256),
	A192CBC_HS384(EncryptionMethod.A192CBC_HS384),
	A256CBC_HS512(EncryptionMethod.A256CBC_HS512),
	A128GCM(EncryptionMethod.A128GCM),
	A192GCM(EncryptionMethod.A192GCM),
	A256GCM(EncryptionMethod.A256GCM);

	private final EncryptionMethod method;

	//--------------------------------------------------------------------------

	public static Optional<EncryptionMethod> findMethodByName(final String name) {
		// The lookup compares against the hyphenated JOSE name: "A128CBC-HS256" or "A256GCM" is
		// found, but the constant spelling "A128CBC_HS256" returns empty.
		return Stream.of(EncryptionMethods.values())
				.map(encryptionIdentifier -> encryptionIdentifier.method)
				.filter(method -> name.equals(method.getName()))
				.findFirst();
	}

	//--------------------------------------------------------------------------

	/**
	 *
	 * @param method  The encryption method
	 */
	EncryptionMethods(final EncryptionMethod method) {
		this.method = method;
	}

}
