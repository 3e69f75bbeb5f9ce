package eu.evtenix.biproadapter.provider.common.genericapi.norm410.api;

import java.time.Instant;

/**
 * Access to the BiPRO token of the request together with its creation and expiry times.
 */
public interface BiProTokenAware {

    /**
     * Token prefix.
     */
    String BIPRO_TOKEN_PREFIX = "bipro:";

    /**
     * Returns the BiPROToken that was delivered with the request.
     *
     * @return the BiPROToken
     */
    String getBiProToken();

    /**
     * Returns the token creation time.
     *
     * @return the biProTokenCreated.
     */
    Instant getBiProTokenCreated();

    /**
     * Returns the token expire time.
     *
     * @return the biProTokenExpires.
     */
    Instant getBiProTokenExpires();
}
