/*
 * Builds, from the adapter properties, the Cryption that encrypts and/or signs payloads, and wraps
 * it in the default CryptosystemService bean unless a profile supplies its own Cryption. The
 * constructor copies every setting once; the Cryption is then created lazily on first request and
 * cached in a field. The authentication flag and the two JKS enable flags pick among
 * IgnoreCryption, Base64Cryption and the three Nimbus JKS variants. Key store files are resolved
 * once and cached, and every Cryption must pass an encrypt/decrypt round trip before it is
 * returned. The class also exposes beans for the key loaders, algorithms, passwords and a
 * configured ObjectMapper.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.configuration;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWSAlgorithm;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.Cryption;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.CryptosystemService;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem.Base64Cryption;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem.IgnoreCryption;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem.NimbusJksEncryption;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem.NimbusJksEncryptionSignature;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem.NimbusJksSignature;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.keys.JksKeyLoader;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.service.DefaultCryptosystemService;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities.CryptoUtils;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities.EncryptionAlgorithms;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities.EncryptionMethods;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities.JksTypeIdentifiers;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities.SignatureAlgorithms;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.profile.Cryptosystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.Scope;
import org.springframework.lang.NonNull;
import org.springframework.util.ResourceUtils;

/**
 * Singleton Spring configuration whose bean methods share the cached files and Cryption held in
 * its mutable fields.
 */
@Configuration
@ComponentScan
@Scope(value = ConfigurableBeanFactory.SCOPE_SINGLETON)
public class CryptologyConfiguration {

    private static final Logger log = LoggerFactory.getLogger(CryptologyConfiguration.class);

    /**
     * Resolved key store files, null until getCryptionJksFile or getSignatureJksFile first runs;
     * later calls return the same File.
     */
    private File cryptionFile;
    private File signatureFile;

    /**
     * Raw property values copied once at construction; names, types and passwords are only
     * validated or resolved when their getters run.
     */
    private final boolean cryptionJksEnabled;
    private final String cryptionJksType;
    private final String cryptionAlgorithm;
    private final String cryptionMethod;
    private final String cryptionJksStorePassword;
    private final String cryptionJksKeyPassword;
    private final String cryptionJksFile;

    private final boolean signatureJksEnabled;
    private final String signatureJksType;
    private final String signatureAlgorithm;
    private final String signatureJksStorePassword;
    private final String signatureJksKeyPassword;
    private final String signatureJksFile;

    /**
     * Only read by the jkt_encryption profile bean below.
     */
    private final String cryptionJwtFile;

    /**
     * When false, the JKS settings are not used by getNormJksCryptionsystem and an IgnoreCryption
     * is used instead.
     */
    private final boolean authenticationRequired;

    /**
     * Cached, verified Cryption; written by getNormJksCryptionsystem and by
     * createJksCryptionsystem through setCryption.
     */
    private Cryption cryption;

    public CryptologyConfiguration(final GenericStandardAdapterProperties properties) {
        this.cryptionJksEnabled = properties.isCryptionJksEnabled();
        this.cryptionJksType = properties.getCryptionJksType();
        this.cryptionAlgorithm = properties.getCryptionAlgorithm();
        this.cryptionMethod = properties.getCryptionMethod();
        this.cryptionJksStorePassword = properties.getCryptionJksStorePassword();
        this.cryptionJksKeyPassword = properties.getCryptionJksKeyPassword();
        this.cryptionJksFile = properties.getCryptionJksFile();

        this.signatureJksEnabled = properties.isSignatureJksEnabled();
        this.signatureJksType = properties.getSignatureJksType();
        this.signatureAlgorithm = properties.getSignatureAlgorithm();
        this.signatureJksStorePassword = properties.getSignatureJksStorePassword();
        this.signatureJksKeyPassword = properties.getSignatureJksKeyPassword();
        this.signatureJksFile = properties.getSignatureJksFile();

        this.cryptionJwtFile = properties.getCryptionJwtFile();

        this.authenticationRequired = properties.isAuthenticationRequired();
    }

    /**
     * Stores and returns the same instance so createJksCryptionsystem can cache and return in one
     * expression.
     */
    private Cryption setCryption(final Cryption cryption) {
        this.cryption = cryption;
        return this.cryption;
    }

    /**
     * Only registered when the context holds no other CryptosystemService; profileCryption is
     * empty when no Cryption bean exists, and only then are the JKS key stores built, because the
     * ternary evaluates just one branch.
     */
    @Bean
    @ConditionalOnMissingBean
    public CryptosystemService createDefaultCryptoSystemService(@NonNull final ObjectMapper mapper, final Optional<Cryption> profileCryption) throws CertificateException, ParseException, NoSuchAlgorithmException, KeyStoreException, JOSEException, IOException {
        log.debug("Create Default cryption system service. {}", this.getClass().getName());
        // A Cryption bean of an active cryptosystem profile, such as jkt_encryption, takes precedence.
        return new DefaultCryptosystemService(profileCryption.isPresent() ? profileCryption.get() : this.getNormJksCryptionsystem(), mapper);
    }

    /**
     * The JSON web key set file of the jkt_encryption profile (cryption.jwt.file), as a path or
     * "classpath:" location.
     */
    @Bean(name = "cryptionJwtFile")
    @Profile(Cryptosystem.JKT_ENCRYPTION)
    public File getCryptionJwtFile() throws FileNotFoundException {
        // ResourceUtils resolves a "classpath:" location or a plain path; unlike the key store
        // files, no exists/isFile/canRead checks follow here.
        return ResourceUtils.getFile(this.cryptionJwtFile);
    }

    /**
     * Lazy and cached: only the first call decides which Cryption is built, and later calls return
     * the cached one even if properties would now choose differently. Even the pass-through
     * IgnoreCryption must survive the round trip in verifyCryption.
     */
    Cryption getNormJksCryptionsystem() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, ParseException, JOSEException {
        if (Objects.isNull(this.cryption)) {
            log.info("Create Java KeyStore Norm cryption system. {}", this.getClass().getName());
            if (this.authenticationRequired) {
                log.debug("Authentication is required. {}", this.getClass().getName());
                this.cryption = createJksCryptionsystem();
            } else {
                log.debug("Authentication isn't required. {}",
                    this.getClass().getName());

                this.cryption = verifyCryption(new IgnoreCryption());
            }
        }
        return this.cryption;
    }

    /**
     * Unlike getNormJksCryptionsystem, each call reloads the key stores and replaces the cached
     * Cryption. The two flags choose the variant: both true gives encryption plus signature, only
     * cryption gives NimbusJksEncryption, only signature gives NimbusJksSignature, neither gives
     * Base64Cryption. For example, cryption enabled and signature disabled never touches the
     * signature passwords, type or file.
     */
    public Cryption createJksCryptionsystem() throws
                                              KeyStoreException,
                                              CertificateException,
                                              NoSuchAlgorithmException,
                                              IOException,
                                              ParseException,
                                              JOSEException {

        final Cryption cryption;

        if (this.cryptionJksEnabled && this.signatureJksEnabled) {
            log.info("Encryption and signature is enabled");
            // Each argument is validated as it is evaluated: an empty store password throws
            // IllegalArgumentException, an unknown type throws IllegalStateException, and an
            // unusable file throws IllegalArgumentException before CryptoUtils sees it.
            final KeyStore cryptionKeyStore = CryptoUtils.create(getCryptionJksStorePassword(), getCryptionJksType(), getCryptionJksFile());
            final KeyStore signatureKeyStore = CryptoUtils.create(getSignatureJksStorePassword(), getSignatureJksType(), getSignatureJksFile());

            // The same cached File and a loader built from the key password go into the
            // configuration data alongside the loaded KeyStore.
            cryption = new NimbusJksEncryptionSignature(
                EncryptionConfigurationData.builder()
                    .cryptionKeyLoader(getCryptionKeyLoader())
                    .cryptionAlgorithm(getCryptionAlgorithm())
                    .cryptionMethod(getCryptionMethod())
                    .cryptionJksFile(getCryptionJksFile())
                    .cryptionKeyStore(cryptionKeyStore)
                    .build(),
                SignatureConfigurationData.builder()
                    .signatureKeyLoader(getSignatureKeyLoader())
                    .signatureAlgorithm(getSignatureAlgorithm())
                    .signatureJksFile(getSignatureJksFile())
                    .signatureKeyStore(signatureKeyStore)
                    .build());
        } else if (this.cryptionJksEnabled) {
            log.info("Encryption is enabled");
            final KeyStore cryptionKeyStore = CryptoUtils.create(getCryptionJksStorePassword(), getCryptionJksType(), getCryptionJksFile());

            cryption = new NimbusJksEncryption(
                EncryptionConfigurationData.builder()
                    .cryptionKeyLoader(getCryptionKeyLoader())
                    .cryptionAlgorithm(getCryptionAlgorithm())
                    .cryptionMethod(getCryptionMethod())
                    .cryptionJksFile(getCryptionJksFile())
                    .cryptionKeyStore(cryptionKeyStore)
                    .build());
        } else if (this.signatureJksEnabled) {
            log.info("Signature is enabled");
            final KeyStore signatureKeyStore = CryptoUtils.create(getSignatureJksStorePassword(), getSignatureJksType(), getSignatureJksFile());

            cryption = new NimbusJksSignature(
                SignatureConfigurationData.builder()
                    .signatureKeyLoader(getSignatureKeyLoader())
                    .signatureAlgorithm(getSignatureAlgorithm())
                    .signatureJksFile(getSignatureJksFile())
                    .signatureKeyStore(signatureKeyStore)
                    .build());
        } else {
            log.info("Encryption and signature isn't enabled");
            // Reached when authentication is required but both JKS flags are off, so no key store
            // or password is read.
            cryption = new Base64Cryption();
        }

        // Verification runs before caching, so a Cryption that fails the round trip throws and is
        // never stored.
        return setCryption(verifyCryption(cryption));
    }

    @Bean(name = "cryptionKeyLoader")
    public JksKeyLoader getCryptionKeyLoader() {
        // An empty or null cryption key password makes this bean method throw
        // IllegalArgumentException, whatever the enable flags say.
        return new JksKeyLoader(this.getCryptionJksKeyPassword());
    }

    private String getCryptionJksType() {
        log.info("Encryption Java KeyStore type => {}", this.cryptionJksType);
        // An unknown or null type name throws IllegalStateException quoting the configured value
        // instead of reaching KeyStore creation.
        final Optional<String> type = JksTypeIdentifiers.findTypeByName(this.cryptionJksType);
        return type.orElseThrow(() -> new IllegalStateException("Java Store Type '" + this.cryptionJksType + "' isn't supported for encryption"));
    }

    @Bean(name = "cryptionAlgorithm")
    public JWEAlgorithm getCryptionAlgorithm() {
        log.info("Encryption Algorithm => {}", this.cryptionAlgorithm);
        // Maps the configured name onto a Nimbus JWEAlgorithm; unsupported names fail with
        // IllegalStateException quoting the value.
        final Optional<JWEAlgorithm> algorithm = EncryptionAlgorithms.findAlgorithmByName(this.cryptionAlgorithm);
        return algorithm.orElseThrow(() -> new IllegalStateException("Encryption algorithm '" + this.cryptionAlgorithm + "' isn't supported"));
    }

    @Bean(name = "cryptionMethod")
    public EncryptionMethod getCryptionMethod() {
        log.info("Encryption Method => {}", this.cryptionMethod);
        // Same lookup pattern for the content encryption method, giving a Nimbus EncryptionMethod.
        final Optional<EncryptionMethod> algorithm = EncryptionMethods.findMethodByName(this.cryptionMethod);
        return algorithm.orElseThrow(() -> new IllegalStateException("Encryption method '" + this.cryptionMethod + "' isn't supported"));
    }

    @Bean(name = "cryptionJksStorePassword")
    public String getCryptionJksStorePassword() {
        // StringUtils.isEmpty rejects only null and "", so a password of spaces passes this check.
        if (StringUtils.isEmpty(this.cryptionJksStorePassword)) {
            log.error("The Cryption Store Password is empty oder null.");
            throw new IllegalArgumentException("The Cryption Store Password is empty oder null.");
        }
        return this.cryptionJksStorePassword;
    }

    private String getCryptionJksKeyPassword() {
        // Checked on each call rather than at construction, so the error only appears when a key
        // loader is built.
        if (StringUtils.isEmpty(this.cryptionJksKeyPassword)) {
            log.error("The Cryption Key Password is empty oder null.");
            throw new IllegalArgumentException("The Cryption Key Password is empty oder null.");
        }
        return this.cryptionJksKeyPassword;
    }

    private File getCryptionJksFile() throws IOException {
        log.info("Cryption Key Store => '{}'", this.cryptionJksFile);
        // After the first successful resolution the cached File is returned at once and the checks
        // below are not repeated.
        if (Objects.nonNull(this.cryptionFile)) {
            return this.cryptionFile;
        }

        // ResourceUtils throws FileNotFoundException for a "classpath:" location it cannot find; a
        // plain path becomes a File without any existence check.
        cryptionFile = ResourceUtils.getFile(this.cryptionJksFile);

        // The checks run only for enabled encryption and in this order, so a directory passes
        // exists() and is rejected by isFile() before readability is tested.
        if (this.cryptionJksEnabled) {
            if (!this.cryptionFile.exists()) {
                log.error("The Cryption Key Store file don't exist - {}", this.cryptionFile.getAbsolutePath());
                throw new IllegalArgumentException("The 'key store' file don't exist");
            }

            if (!this.cryptionFile.isFile()) {
                log.error("The Cryption Key Store file isn't a file - {}", this.cryptionFile.getAbsolutePath());
                throw new IllegalArgumentException("The 'key store' file isn't a file");
            }

            if (!this.cryptionFile.canRead()) {
                log.error("The Cryption Key Store file can't be read - {}", this.cryptionFile.getAbsolutePath());
                throw new IllegalArgumentException("The 'key store' file can't be read");
            }
        }

        return this.cryptionFile;
    }

    @Bean(name = "signatureKeyLoader")
    public JksKeyLoader getSignatureKeyLoader() {
        // As with the cryption loader, an empty signature key password makes this bean method
        // throw IllegalArgumentException.
        return new JksKeyLoader(this.getSignatureJksKeyPassword());
    }

    private String getSignatureJksType() {
        log.info("Signature Java KeyStore type => {}", this.signatureJksType);
        // Same type lookup as for encryption, with the error naming signature.
        final Optional<String> type = JksTypeIdentifiers.findTypeByName(this.signatureJksType);
        return type.orElseThrow(() -> new IllegalStateException("Java Store Type '" + this.signatureJksType + "' isn't supported for signature"));
    }

    @Bean(name = "signatureAlgorithm")
    public JWSAlgorithm getSignatureAlgorithm() {
        log.info("Signature Algorithms => {}", this.signatureAlgorithm);
        // Maps the configured name onto a Nimbus JWSAlgorithm or throws IllegalStateException
        // quoting it.
        final Optional<JWSAlgorithm> algorithm = SignatureAlgorithms.findAlgorithmByName(this.signatureAlgorithm);
        return algorithm.orElseThrow(() -> new IllegalStateException("Signature algorithm '" + this.signatureAlgorithm + "' isn't supported"));
    }

    @Bean(name = "signatureJksStorePassword")
    public String getSignatureJksStorePassword() {
        // Same null-or-empty rule as the cryption passwords; blank strings pass.
        if (StringUtils.isEmpty(this.signatureJksStorePassword)) {
            log.error("The Signature Store Password is empty oder null.");
            throw new IllegalArgumentException("The Signature Store Password is empty oder null.");
        }
        return this.signatureJksStorePassword;
    }

    @Bean(name = "signatureJksKeyPassword")
    public String getSignatureJksKeyPassword() {
        // The same value feeds getSignatureKeyLoader, so an empty key password fails both beans.
        if (StringUtils.isEmpty(this.signatureJksKeyPassword)) {
            log.error("The Signature Key Password is empty oder null.");
            throw new IllegalArgumentException("The Signature Key Password is empty oder null.");
        }
        return this.signatureJksKeyPassword;
    }

    private File getSignatureJksFile() throws IOException {
        log.info("Signature Key Store => '{}'", this.signatureJksFile);
        // Same caching rule as getCryptionJksFile: a resolved file skips the checks on later
        // calls.
        if (Objects.nonNull(this.signatureFile)) {
            return this.signatureFile;
        }

        this.signatureFile = ResourceUtils.getFile(this.signatureJksFile);

        // Checks apply only when signatures are enabled, in the order exists, isFile, canRead.
        if (this.signatureJksEnabled) {
            if (!this.signatureFile.exists()) {
                log.error("The Signature Key Store file don't exist - {}", this.signatureFile.getAbsolutePath());
                throw new IllegalArgumentException("The 'key store' file don't exist");
            }

            if (!this.signatureFile.isFile()) {
                log.error("The Signature Key Store file isn't a file - {}", this.signatureFile.getAbsolutePath());
                throw new IllegalArgumentException("The 'key store' file isn't a file");
            }

            if (!this.signatureFile.canRead()) {
                log.error("The Signature Key Store file can't be read - {}", this.signatureFile.getAbsolutePath());
                throw new IllegalArgumentException("The 'key store' file can't be read");
            }
        }

        return this.signatureFile;
    }

    @Bean
    public ObjectMapper getObjectMapper() {
        // Sorting map keys gives equal maps identical serialized text, and NON_EMPTY drops null
        // values, empty strings and empty collections from the output.
        final ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new JavaTimeModule());
        mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
        mapper.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
        // With the JavaTimeModule registered, java.time values are written as ISO-8601 strings
        // rather than numeric timestamps.
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        return mapper;
    }

    /**
     * Round-trip self-test: the fixed text is encrypted, the result must be present and not blank,
     * then decrypted, and the output must equal the original exactly. Any other outcome throws
     * IllegalStateException, so a wrong key, password or algorithm surfaces when the Cryption is
     * created rather than on the first real message. Checked exceptions from encrypt or decrypt
     * propagate unchanged.
     */
    private Cryption verifyCryption(final Cryption cryption) throws KeyStoreException, ParseException, IOException, JOSEException {
        final String rawText = "Iacta alea est";
        final Optional<String> encryptedText = cryption.encrypt(rawText);
        if (encryptedText.isPresent() && StringUtils.isNotBlank(encryptedText.get())) {
            final Optional<String> decryptedText = cryption.decrypt(encryptedText.get());
            // Logged once encryption has produced output, before the decrypted text is compared.
            log.info("Verifycation of Cryption and/or Signature encryption is healthy");
            // Presence and non-blank checks come first so an empty Optional or blank output falls
            // through to the failure below instead of being compared.
            if (decryptedText.isPresent() && StringUtils.isNotBlank(decryptedText.get()) && rawText.equals(decryptedText.get())) {
                log.info("Verifycation of Cryption and/or Signature decryption is healthy");
                return cryption;
            }
        }

        log.error("Verifycation of Cryption and/or Signature failed. Verify the Cryption and/or Signature file and their configuration!");
        throw new IllegalStateException("Verifycation of Cryption and/or Signature failed. Verify the Cryption and/or Signature file and their configuration!");
    }
}
