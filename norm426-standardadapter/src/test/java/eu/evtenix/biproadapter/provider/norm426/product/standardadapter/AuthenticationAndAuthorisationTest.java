/*
 * Runs the program with authentication and authorisation switched on. It checks the HTTP status
 * and first MeldungID for a granted token, an unknown token, a missing token, an operation without
 * permission, and unreachable services. Two local HTTP servers answer as the STS and as Venta. The
 * STS knows only TOKEN and expects Basic credentials sts-user/sts-password. Venta grants only
 * "user-1 Gewerbe GetQuote". @DynamicPropertySource gives their ports to the program as the STS
 * location and the Venta URL.
 */
package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Norm426OperationsTest.lastLine;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.PRODUCTS;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.envelope;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.offer;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.quote;
import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import eu.evtenix.biproadapter.standins.StsStandIn;
import eu.evtenix.biproadapter.standins.VentaStandIn;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Authentication against the STS stand-in (with Basic credentials) and authorisation against the
 * Venta stand-in; tokens are Base64 as no key store is set.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
    "biproadapter.provider.common.genericstandardadapter.authentication.required=true",
    "biproadapter.provider.common.genericstandardadapter.authentication.sts.authorization.type=Basic",
    "biproadapter.provider.common.genericstandardadapter.authentication.sts.authorization.user=sts-user",
    "biproadapter.provider.common.genericstandardadapter.authentication.sts.authorization.password=sts-password",
    "biproadapter.provider.common.genericstandardadapter.authorisation.enabled=true",
    "biproadapter.provider.common.genericstandardadapter.authorisation.domain=Gewerbe"})
class AuthenticationAndAuthorisationTest {

    // TOKEN is "bipro:" followed by Base64 of a JSON whose identification user-1 shows up as the
    // logged user id. It is also the only token the STS server accepts.
    private static final String TOKEN = "bipro:" + Base64.getEncoder().encodeToString(
        "{\"identification\":\"user-1\",\"additionalPayload\":\"customer-9\"}".getBytes(StandardCharsets.UTF_8));

    // The servers are static because the static @BeforeAll, @AfterAll and property methods use
    // them; stoppedServicesAreATemporaryOutage also replaces them.
    private static HttpServer sts;
    private static HttpServer venta;

    @LocalServerPort
    private int port;

    @BeforeAll
    static void startStandIns() throws Exception {
        // Port 0 lets the operating system pick a free port for each server.
        sts = startSts(0);
        venta = startVenta(0);
    }

    @AfterAll
    static void stopStandIns() {
        sts.stop(0);
        venta.stop(0);
    }

    @DynamicPropertySource
    static void standInLocations(DynamicPropertyRegistry registry) {
        // The locations are suppliers, so each port is read when the property is resolved rather
        // than when it is registered.
        registry.add("biproadapter.provider.common.genericstandardadapter.authentication.sts.location",
            () -> "http://127.0.0.1:" + sts.getAddress().getPort() + "/SecurityTokenService");
        registry.add("biproadapter.provider.common.genericstandardadapter.authorisation.url",
            () -> "http://127.0.0.1:" + venta.getAddress().getPort());
    }

    @Test
    void aValidTokenOfAGrantedUserPasses(CapturedOutput output) throws Exception {
        // This request is granted because Venta allows user-1 to call GetQuote in the domain
        // Gewerbe set in the properties.
        Soap.Answer answer = Soap.post(port, envelope(Soap.token(TOKEN), quote("getQuote", PRODUCTS)));

        assertThat(answer.status()).isEqualTo(200);
        assertThat(answer.meldungID()).isEqualTo("01005");
        // The statistics line carries the identification taken from the token.
        assertThat(lastLine(output, "Triggering Statistical Logging")).contains("fcba.userid=user-1");
        // the start-up log shows the password setting without its value
        assertThat(lastLine(output, "sts.authorization.password")).contains("-->").doesNotContain("sts-password");
    }

    @Test
    void anInvalidTokenFailsAuthentication() throws Exception {
        // The STS does not know this identifier, so authentication fails with 401.
        Soap.Answer answer = Soap.post(port, envelope(Soap.token("bipro:unknown"), quote("getQuote", PRODUCTS)));

        assertThat(answer.status()).isEqualTo(401);
        assertThat(answer.meldungID()).isEqualTo("00960");
    }

    @Test
    void aMissingTokenIsIncorrectAuthenticationData() throws Exception {
        // The envelope has no security header at all, which is answered with 400 rather than 401.
        Soap.Answer answer = Soap.post(port, envelope(quote("getQuote", PRODUCTS)));

        assertThat(answer.status()).isEqualTo(400);
        assertThat(answer.meldungID()).isEqualTo("00900");
    }

    @Test
    void anOperationWithoutPermissionFailsAuthorisation() throws Exception {
        // Authentication passes, but Venta grants user-1 only GetQuote, so getOffer is refused.
        Soap.Answer answer = Soap.post(port, envelope(Soap.token(TOKEN), offer("getOffer", PRODUCTS)));

        assertThat(answer.status()).isEqualTo(401);
        assertThat(answer.meldungID()).isEqualTo("99999");
    }

    @Test
    void stoppedServicesAreATemporaryOutage() throws Exception {
        // Each server is stopped for exactly one request and then restarted on its former port, so
        // later tests find it at the URL the program was given. Venta is down first while the STS
        // runs; then the STS is down while Venta is back.
        int ventaPort = venta.getAddress().getPort();
        venta.stop(0);
        Soap.Answer withoutVenta = Soap.post(port, envelope(Soap.token(TOKEN), quote("getQuote", PRODUCTS)));
        venta = startVenta(ventaPort);
        int stsPort = sts.getAddress().getPort();
        sts.stop(0);
        Soap.Answer withoutSts = Soap.post(port, envelope(Soap.token(TOKEN), quote("getQuote", PRODUCTS)));
        sts = startSts(stsPort);

        // Both outages must give the same HTTP status and MeldungID.
        for (Soap.Answer answer : new Soap.Answer[] {withoutVenta, withoutSts}) {
            assertThat(answer.status()).isEqualTo(503);
            assertThat(answer.meldungID()).isEqualTo("00940");
        }
    }

    private static HttpServer startSts(int port) throws Exception {
        // The STS server accepts only TOKEN and checks the Basic user and password set in the
        // properties above.
        return StsStandIn.start(port, Set.of(TOKEN), "sts-user", "sts-password");
    }

    private static HttpServer startVenta(int port) throws Exception {
        // The single grant string names the user, the domain and the one allowed operation.
        return VentaStandIn.start(port, Set.of("user-1 Gewerbe GetQuote"));
    }
}
