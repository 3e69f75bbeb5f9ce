/*
 * Builds CryptosystemService instances through CryptologyConfiguration, varying only which
 * settings are on, and checks that each one returns an identity intact and refuses foreign or
 * broken tokens. The service helper turns an authentication flag and optional encryption and
 * signature key stores into settings. Without authentication the identity travels as plain JSON,
 * and with authentication but no store it is Base64. A store turns on JKS encryption, JKS signing
 * or both. A Cryption passed in the Optional replaces that choice. Key stores and JWK sets are
 * generated fresh by KeyStores.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jwt.EncryptedJWT;
import com.nimbusds.jwt.JWTClaimsSet;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication.Identity;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.CryptosystemService;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.configuration.CryptologyConfiguration;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem.NimbusJwtRsaOaep256A128gcmEnc;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception.CertificateIsExpiredException;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception.IsNotSignedException;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.keys.FileKeyLoader;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.model.EncryptIdentity;

import java.io.File;
import java.nio.file.Path;
import java.util.Date;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Each Cryption that CryptologyConfiguration chooses, and the profile one, turns an identity into a
 * token and back, and refuses a token that another key made.
 */
class CryptionTest {

    /**
     * One TempDir is shared by every test in the class, so each key file is given a distinct name.
     */
    @TempDir
    static Path directory;

    /**
     * The mapper comes from the configuration itself, so identities are serialised as the program
     * serialises them; default settings suffice for it.
     */
    private static final ObjectMapper MAPPER = new CryptologyConfiguration(new GenericStandardAdapterProperties()).getObjectMapper();

    /**
     * A null store turns that kind of key off: the matching Enabled flag is derived from the file
     * argument, so no test can enable a store without a file.
     */
    static CryptosystemService service(boolean authenticationRequired, File encryptionStore, File signatureStore) throws Exception {
        GenericStandardAdapterProperties properties = new GenericStandardAdapterProperties();
        ReflectionTestUtils.setField(properties, "authenticationRequired", authenticationRequired);
        ReflectionTestUtils.setField(properties, "cryptionJksEnabled", encryptionStore != null);
        ReflectionTestUtils.setField(properties, "signatureJksEnabled", signatureStore != null);
        // JKS matches the store type that keytool is told to write in KeyStores.
        ReflectionTestUtils.setField(properties, "cryptionJksType", "JKS");
        ReflectionTestUtils.setField(properties, "signatureJksType", "JKS");
        // RSA-OAEP-256 with A256GCM for encryption and RS256 for signing are standard JOSE
        // algorithm names.
        ReflectionTestUtils.setField(properties, "cryptionAlgorithm", "RSA-OAEP-256");
        ReflectionTestUtils.setField(properties, "cryptionMethod", "A256GCM");
        ReflectionTestUtils.setField(properties, "signatureAlgorithm", "RS256");
        // Both stores use the passwords with which KeyStores writes every generated file.
        for (String prefix : new String[] {"cryption", "signature"}) {
            ReflectionTestUtils.setField(properties, prefix + "JksStorePassword", KeyStores.STORE_PASSWORD);
            ReflectionTestUtils.setField(properties, prefix + "JksKeyPassword", KeyStores.KEY_PASSWORD);
        }
        ReflectionTestUtils.setField(properties, "cryptionJksFile", encryptionStore == null ? null : encryptionStore.getPath());
        ReflectionTestUtils.setField(properties, "signatureJksFile", signatureStore == null ? null : signatureStore.getPath());
        // Optional.empty() means no profile Cryption, so the choice is left to the settings.
        return new CryptologyConfiguration(properties).createDefaultCryptoSystemService(MAPPER, Optional.empty());
    }

    /**
     * Every token carries the same identity, so the round trip can be checked against fixed
     * values.
     */
    static String token(CryptosystemService service) {
        return service.encrypt2String(EncryptIdentity.builder().identification("user-1").additionalPayload("customer-9").build());
    }

    /**
     * Encrypting and then decrypting with the same service must give back the identification and
     * the additional payload unchanged.
     */
    static void assertRoundTrip(CryptosystemService service) throws Exception {
        Identity identity = service.decrypt2Identify(token(service));

        assertThat(identity.getIdentification()).isEqualTo("user-1");
        assertThat(identity.getAdditionalPayload()).contains("customer-9");
    }

    @Test
    void ignoreCryptionPassesTheIdentityAsPlainJson() throws Exception {
        CryptosystemService service = service(false, null, null);

        assertRoundTrip(service);
        // The field name shows up literally in the token, so the JSON passes without any encoding.
        assertThat(token(service)).contains("\"identification\":\"user-1\"");
    }

    @Test
    void base64CryptionRefusesWhatIsNoBase64() throws Exception {
        CryptosystemService service = service(true, null, null);

        assertRoundTrip(service);
        // The space and "!" lie outside the Base64 alphabet, so decoding fails with
        // IllegalArgumentException.
        assertThatThrownBy(() -> service.decrypt2Identify("not base64!")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void jksEncryptionRefusesTokensOfAnotherKey() throws Exception {
        // Two stores with separately generated keys: a token made by one service must not decrypt
        // with the other.
        CryptosystemService service = service(true, KeyStores.jks(directory, "encryption-a"), null);
        CryptosystemService foreign = service(true, KeyStores.jks(directory, "encryption-b"), null);

        assertRoundTrip(service);
        // Any Exception is accepted here, unlike the signature cases below, which require
        // IsNotSignedException.
        assertThatThrownBy(() -> service.decrypt2Identify(token(foreign))).isInstanceOf(Exception.class);
    }

    @Test
    void jksSignatureRefusesTokensSignedByAnotherKey() throws Exception {
        CryptosystemService service = service(true, null, KeyStores.jks(directory, "signature-a"));
        CryptosystemService foreign = service(true, null, KeyStores.jks(directory, "signature-b"));

        assertRoundTrip(service);
        // A signature made with another key is reported as IsNotSignedException.
        assertThatThrownBy(() -> service.decrypt2Identify(token(foreign))).isInstanceOf(IsNotSignedException.class);
    }

    @Test
    void jksEncryptionWithSignatureRefusesTokensSignedByAnotherKey() throws Exception {
        // Both services share one encryption store, so decryption succeeds and only the signature
        // check can fail.
        File encryption = KeyStores.jks(directory, "both-encryption");
        CryptosystemService service = service(true, encryption, KeyStores.jks(directory, "both-signature-a"));
        CryptosystemService foreign = service(true, encryption, KeyStores.jks(directory, "both-signature-b"));

        assertRoundTrip(service);
        assertThatThrownBy(() -> service.decrypt2Identify(token(foreign))).isInstanceOf(IsNotSignedException.class);
    }

    @Test
    void expiredCertificatesAreRefused() throws Exception {
        // The certificate starts three days ago and lasts one day, so it ran out two days ago.
        File expired = KeyStores.jks(directory, "expired", -3, 1);

        // The expiry is checked while the service is being built, before any token is handled.
        assertThatThrownBy(() -> service(true, expired, null)).isInstanceOf(CertificateIsExpiredException.class);
    }

    @Test
    void profileCryptionTakesPrecedenceAndRefusesTokensOfAnotherKey() throws Exception {
        // A JWK set file rather than a key store, read by the profile Cryption through
        // FileKeyLoader.
        File jwkFile = KeyStores.jwkSet(directory, "jwk-a");
        // Default settings are passed, so the outcome is decided by the Cryption in the Optional,
        // which takes precedence over them.
        CryptosystemService service = new CryptologyConfiguration(new GenericStandardAdapterProperties()).createDefaultCryptoSystemService(MAPPER,
            Optional.of(new NimbusJwtRsaOaep256A128gcmEnc(FileKeyLoader.builder().build(), jwkFile)));
        CryptosystemService foreign = new CryptologyConfiguration(new GenericStandardAdapterProperties()).createDefaultCryptoSystemService(MAPPER,
            Optional.of(new NimbusJwtRsaOaep256A128gcmEnc(FileKeyLoader.builder().build(), KeyStores.jwkSet(directory, "jwk-b"))));

        assertRoundTrip(service);
        // Five dot-separated parts make up the compact JWE form: header, encrypted key, IV,
        // ciphertext and tag.
        assertThat(token(service).split("\\.")).hasSize(5);
        assertThatThrownBy(() -> service.decrypt2Identify(token(foreign))).isInstanceOf(Exception.class);
        // tokens whose ten minutes are over, or that are not valid yet, are refused
        long now = System.currentTimeMillis();
        // Not-before 1,200,000 ms back and expiry 600,000 ms back, so only the expiry check can
        // fail.
        assertThatThrownBy(() -> service.decrypt2Identify(jwt(jwkFile, now - 1_200_000, now - 600_000))).hasMessageContaining("Expired");
        // Valid from 600,000 ms ahead to 1,200,000 ms ahead, so the not-before check fails.
        assertThatThrownBy(() -> service.decrypt2Identify(jwt(jwkFile, now + 600_000, now + 1_200_000))).hasMessageContaining("before use");
    }

    /**
     * Encrypts with the public part of the set's first key using RSA-OAEP-256 and A128GCM and puts
     * the identity JSON as a string in the bipro claim, so the given times are what decide whether
     * the token is refused.
     */
    private static String jwt(File jwkFile, long notBefore, long expiry) throws Exception {
        JWTClaimsSet claims = new JWTClaimsSet.Builder().notBeforeTime(new Date(notBefore)).expirationTime(new Date(expiry))
            .claim("bipro", "{\"identification\":\"user-1\"}").build();
        EncryptedJWT jwt = new EncryptedJWT(new JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A128GCM), claims);
        jwt.encrypt(new RSAEncrypter(JWKSet.load(jwkFile).getKeys().get(0).toRSAKey()));
        return jwt.serialize();
    }
}
