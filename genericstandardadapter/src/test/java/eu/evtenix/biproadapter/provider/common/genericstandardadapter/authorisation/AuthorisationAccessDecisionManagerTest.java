/*
 * Checks AuthorisationAccessDecisionManager. When authorisation is on, it asks the service at the
 * configured URL whether the user held in RequestContext may use the requested operation in the
 * configured service domain, and throws AccessDeniedException when not. When it is off, every
 * request passes. A local HTTP server plays the service, its permissions given as lines of user,
 * domain and operation.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.authorisation;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.sun.net.httpserver.HttpServer;

import eu.evtenix.biproadapter.provider.common.genericapi.DefaultRequestContextKeys;
import eu.evtenix.biproadapter.provider.common.genericapi.RequestContext;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;
import eu.evtenix.biproadapter.standins.VentaStandIn;

import feign.FeignException;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.SecurityConfig;
import org.springframework.test.util.ReflectionTestUtils;

class AuthorisationAccessDecisionManagerTest {

    @AfterEach
    void clear() {
        // RequestContext holds the user ID as shared state, so it is cleared after each test to
        // keep it out of the next one.
        RequestContext.clear();
    }

    @Test
    void theUsersPermissionForTheDomainDecides() throws Exception {
        // Port 0 lets the system choose a free port, and the URL is built from the port actually
        // bound.
        HttpServer venta = VentaStandIn.start(0, Set.of("user-1 Gewerbe GetQuote"));
        AuthorisationAccessDecisionManager manager = manager(true, "http://127.0.0.1:" + venta.getAddress().getPort());
        RequestContext.setValue(DefaultRequestContextKeys.USER_ID, "user-1");
        try {
            assertThatCode(() -> manager.decide(null, null, List.of(new SecurityConfig("GetQuote")))).doesNotThrowAnyException();
            // The same user lacks GetOffer, so the operation named in the SecurityConfig decides
            // the outcome.
            assertThatThrownBy(() -> manager.decide(null, null, List.of(new SecurityConfig("GetOffer")))).isInstanceOf(AccessDeniedException.class);
            RequestContext.clear();
            // With the context cleared there is no user ID, and access is denied.
            assertThatThrownBy(() -> manager.decide(null, null, List.of(new SecurityConfig("GetQuote")))).isInstanceOf(AccessDeniedException.class);
        } finally {
            venta.stop(0);
        }
        // Once the server has stopped, the call to it fails, and the FeignException reaches the
        // caller instead of a denial.
        assertThatThrownBy(() -> manager.decide(null, null, List.of(new SecurityConfig("GetQuote")))).isInstanceOf(FeignException.class);
    }

    @Test
    void everythingIsAllowedWhenAuthorisationIsOff() {
        // The empty URL does no harm, since no check is made while authorisation is disabled.
        assertThatCode(() -> manager(false, "").decide(null, null, List.of(new SecurityConfig("GetQuote")))).doesNotThrowAnyException();
    }

    private static AuthorisationAccessDecisionManager manager(boolean enabled, String url) {
        GenericStandardAdapterProperties properties = new GenericStandardAdapterProperties();
        // Fields are set by reflection on a settings object built directly, so no Spring context
        // is needed.
        ReflectionTestUtils.setField(properties, "authorisationEnabled", enabled);
        ReflectionTestUtils.setField(properties, "authorisationUrl", url);
        ReflectionTestUtils.setField(properties, "serviceDomain", "Gewerbe");
        return new AuthorisationAccessDecisionManager(properties);
    }
}
