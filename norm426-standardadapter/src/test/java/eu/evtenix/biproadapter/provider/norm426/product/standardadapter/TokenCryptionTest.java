package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Norm426OperationsTest.lastLine;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.PRODUCTS;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.envelope;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.quote;
import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.KeyStores;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.CryptosystemService;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.model.EncryptIdentity;
import eu.evtenix.biproadapter.standins.StsStandIn;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The user id of the running program comes from tokens of the key-based cryptions.
 */
class TokenCryptionTest {

    @TempDir
    static Path directory;

    private static final Set<String> VALID_IDENTIFIERS = ConcurrentHashMap.newKeySet();

    private static HttpServer sts;

    @BeforeAll
    static void startSts() throws Exception {
        sts = StsStandIn.start(0, VALID_IDENTIFIERS, null, null);
    }

    @AfterAll
    static void stopSts() {
        sts.stop(0);
    }

    static String token(CryptosystemService service) {
        return "bipro:" + service.encrypt2String(EncryptIdentity.builder().identification("user-3").build());
    }

    @Nested
    @ExtendWith(OutputCaptureExtension.class)
    @SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "biproadapter.provider.common.genericstandardadapter.authentication.required=true",
        "biproadapter.provider.common.genericstandardadapter.cryption.jks.enabled=yes",
        "biproadapter.provider.common.genericstandardadapter.signature.jks.enabled=yes"})
    class JksEncryptionWithSignature {

        @LocalServerPort
        private int port;

        @Autowired
        private CryptosystemService cryptosystemService;

        @DynamicPropertySource
        static void keyStores(DynamicPropertyRegistry registry) throws Exception {
            File encryption = KeyStores.jks(directory, "encryption");
            File signature = KeyStores.jks(directory, "signature");
            registry.add("biproadapter.provider.common.genericstandardadapter.cryption.jks.file", encryption::getPath);
            registry.add("biproadapter.provider.common.genericstandardadapter.signature.jks.file", signature::getPath);
            registry.add("biproadapter.provider.common.genericstandardadapter.authentication.sts.location",
                () -> "http://127.0.0.1:" + sts.getAddress().getPort() + "/SecurityTokenService");
        }

        @Test
        void theUserIdComesFromTheDecryptedTokenAndAnUndecryptableOneLeavesNone(CapturedOutput output) throws Exception {
            String token = token(cryptosystemService);
            VALID_IDENTIFIERS.addAll(Set.of(token, "bipro:undecryptable"));

            assertThat(Soap.post(port, envelope(Soap.token(token), quote("getQuote", PRODUCTS))).meldungID()).isEqualTo("01005");
            assertThat(lastLine(output, "Triggering Statistical Logging")).contains("fcba.userid=user-3");
            assertThat(Soap.post(port, envelope(Soap.token("bipro:undecryptable"), quote("getQuote", PRODUCTS))).meldungID()).isEqualTo("01005");
            assertThat(lastLine(output, "Triggering Statistical Logging")).contains("fcba.userid=n.a.");
        }
    }

    @Nested
    @ExtendWith(OutputCaptureExtension.class)
    @ActiveProfiles("jkt_encryption")
    @SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
    class JwtProfile {

        @LocalServerPort
        private int port;

        @Autowired
        private CryptosystemService cryptosystemService;

        @DynamicPropertySource
        static void jwkSet(DynamicPropertyRegistry registry) throws Exception {
            File jwkSet = KeyStores.jwkSet(directory, "jwt");
            registry.add("biproadapter.provider.common.genericstandardadapter.cryption.jwt.file", jwkSet::getPath);
        }

        @Test
        void theUserIdComesFromTheDecryptedJwt(CapturedOutput output) throws Exception {
            String token = token(cryptosystemService);

            assertThat(token.split("\\.")).hasSize(5);
            assertThat(Soap.post(port, envelope(Soap.token(token), quote("getQuote", PRODUCTS))).meldungID()).isEqualTo("01005");
            assertThat(lastLine(output, "Triggering Statistical Logging")).contains("fcba.userid=user-3");
        }
    }
}
