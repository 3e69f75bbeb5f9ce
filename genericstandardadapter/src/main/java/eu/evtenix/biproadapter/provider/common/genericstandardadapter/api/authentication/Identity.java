/*
 * Contract combining BiProTokenAware with a Long id, an identification string and an optional
 * additional payload string.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication;

import eu.evtenix.biproadapter.provider.common.genericapi.norm410.api.BiProTokenAware;

import java.util.Optional;

public interface Identity extends BiProTokenAware {

	Long getId();

	String getIdentification();

	Optional<String> getAdditionalPayload();
}
