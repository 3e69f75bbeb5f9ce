/*
 * Holds an identity and its token data as a Lombok data class, and converts any Identity into one.
 * from returns an EncryptIdentity unchanged and copies any other Identity through builderFrom.
 * JSON handling ignores the token fields.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication.Identity;

import java.time.Instant;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Getter
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(value = { "biproPrefix", "biProTokenCreated", "biProTokenExpires", "biProToken" })
@Data
public class EncryptIdentity implements Identity {

	// Builder default used when no id is given.
	@Builder.Default
	private Long id = Long.MIN_VALUE;
	
	private String identification;

	private String biProToken;

	@Builder.Default
	private Instant biProTokenCreated = Instant.now();

	@Builder.Default
	private Instant biProTokenExpires = Instant.MIN;

	@JsonProperty(value = "additionalPayload")
	private String additionalPayload;

	public static EncryptIdentity from(Identity identity){
		// Returns the same object, not a copy, when it already is an EncryptIdentity.
		return EncryptIdentity.class.isAssignableFrom(identity.getClass()) ? (EncryptIdentity) identity : builderFrom(identity).build();
	}

	// Copies id, identification, both token times and the payload, with an empty payload becoming
	// null; the token string itself is not copied.
	public static EncryptIdentityBuilder builderFrom(Identity identity){
		return EncryptIdentity.builder()
				.id(identity.getId())
				.identification(identity.getIdentification())
				.biProTokenCreated(identity.getBiProTokenCreated())
				.biProTokenExpires(identity.getBiProTokenExpires())
				.additionalPayload(identity.getAdditionalPayload().orElse(null));

	}

	@Override
	@JsonIgnore
	public Optional<String> getAdditionalPayload() {
		return Optional.ofNullable(additionalPayload);
	}

	

	
}
