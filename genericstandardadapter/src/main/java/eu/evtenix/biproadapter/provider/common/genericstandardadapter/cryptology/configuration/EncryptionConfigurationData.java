/*
 * Immutable holder of JWE encryption settings, created through the Lombok builder or all-arguments
 * constructor, with getters, equals and toString generated.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.configuration;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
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
public final class EncryptionConfigurationData {

    @NonNull
    private final KeyLoader<KeyStore, JWKSet> cryptionKeyLoader;
    @NonNull
    private final File cryptionJksFile;
    @NonNull
    private final KeyStore cryptionKeyStore;
    @NonNull
    private final JWEAlgorithm cryptionAlgorithm;
    /**
     * The JOSE "enc" content-encryption method, paired with the "alg" key-management algorithm
     * above.
     */
    @NonNull
    private final EncryptionMethod cryptionMethod;

}
