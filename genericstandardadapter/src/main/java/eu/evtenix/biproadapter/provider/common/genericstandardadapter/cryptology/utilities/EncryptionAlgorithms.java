/*
 * Lists the JWE key-management algorithms offered by name lookup. Only RSA-OAEP-256 is present.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities;

import com.nimbusds.jose.JWEAlgorithm;

import java.util.Optional;
import java.util.stream.Stream;

public enum EncryptionAlgorithms {

	RSA_OAEP_256(JWEAlgorithm.RSA_OAEP_256);

	private final JWEAlgorithm algorithm;

	//--------------------------------------------------------------------------

	public static Optional<JWEAlgorithm> findAlgorithmByName(final String name) {
		// Matching is exact and case-sensitive: "RSA-OAEP-256" returns the algorithm, while
		// "RSA-OAEP" or "rsa-oaep-256" returns empty. That name starts with "RSA", so
		// CryptoUtils.getEncrypter takes its RSA branch.
		return Stream.of(EncryptionAlgorithms.values())
				.map(algorithmIdentifier -> algorithmIdentifier.algorithm)
				.filter(algorithm -> name.equals(algorithm.getName()))
				.findFirst();
	}

	//--------------------------------------------------------------------------

	/**
	 *
	 * @param algorithm  The algorithm
	 */
	EncryptionAlgorithms(final JWEAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

    //--------------------------------------------------------------------------

}
