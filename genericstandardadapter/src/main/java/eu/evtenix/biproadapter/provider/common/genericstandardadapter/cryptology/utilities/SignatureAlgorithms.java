/*
 * Lists the JWS signature algorithms accepted by name lookup: RS256, RS384, RS512 and PS256,
 * PS384, PS512, all RSA based. Each name begins with "RS" or "PS", so every algorithm found here
 * passes the prefix test in CryptoUtils getSigner and getVerifier.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities;

import com.nimbusds.jose.JWSAlgorithm;

import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.lang.NonNull;

@SuppressWarnings({"java:S1133"})
public enum SignatureAlgorithms {

	RS256(JWSAlgorithm.RS256),
	RS384(JWSAlgorithm.RS384),
	RS512(JWSAlgorithm.RS512),

	PS256(JWSAlgorithm.PS256),
	PS384(JWSAlgorithm.PS384),
	PS512(JWSAlgorithm.PS512);

	private final JWSAlgorithm algorithm;

	//--------------------------------------------------------------------------

	public static Optional<JWSAlgorithm> findAlgorithmByName(@NonNull final String name) {
		// Matching is exact and case-sensitive: "PS384" is found, while "ES256" or "rs256" gives
		// empty.
		return Stream.of(SignatureAlgorithms.values())
				.map(signatureIdentifier -> signatureIdentifier.algorithm)
				.filter(algorithm -> name.equals(algorithm.getName()))
				.findFirst();
	}

	//--------------------------------------------------------------------------

	/**
	 *
	 * @param algorithm  The digital signature algorithm
	 */
	SignatureAlgorithms(final JWSAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

    //--------------------------------------------------------------------------

	public JWSAlgorithm getAlgorithm() {
		return algorithm;
	}

	//--------------------------------------------------------------------------

}
