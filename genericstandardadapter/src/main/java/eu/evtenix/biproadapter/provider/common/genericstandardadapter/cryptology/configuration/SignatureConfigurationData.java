/*
 * Immutable holder of JWS signing settings, shaped like the encryption configuration but with one
 * JWS algorithm instead of an algorithm and method pair.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.configuration;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.jwk.JWKSet;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.KeyLoader;

import java.io.File;
import java.security.KeyStore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder
@AllArgsConstructor
public final class SignatureConfigurationData {

    @NonNull
    private final KeyLoader<KeyStore, JWKSet> signatureKeyLoader;
    @NonNull
    private final File signatureJksFile;
    @NonNull
    private final KeyStore signatureKeyStore;
    @NonNull
    private final JWSAlgorithm signatureAlgorithm;

}
