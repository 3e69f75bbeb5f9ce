/*
 * Checks a key store type name against the single supported value "JKS".
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities;

import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.lang.NonNull;

@SuppressWarnings({"java:S1133"})
public enum JksTypeIdentifiers {

	JKS("JKS");

	private final String type;

	//--------------------------------------------------------------------------

	public static Optional<String> findTypeByName(@NonNull final String name) {
		// Returns the stored string that matched, so on success the result equals the input: "JKS"
		// gives Optional.of("JKS"), and "jks" or "PKCS12" gives empty.
		return Stream
				.of(JksTypeIdentifiers.values())
				.map(JksTypeIdentifiers::getType)
				.filter(name::equals)
				.findFirst();
	}

	//--------------------------------------------------------------------------

	/**
	 * @param type The key store type
	 */
	JksTypeIdentifiers(final String type) {
		this.type = type;
	}

    //--------------------------------------------------------------------------

	public String getType() {
		return type;
	}

	//--------------------------------------------------------------------------

}
