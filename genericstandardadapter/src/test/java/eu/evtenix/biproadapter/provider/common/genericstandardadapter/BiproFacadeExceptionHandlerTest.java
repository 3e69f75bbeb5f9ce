/*
 * Checks that BiproFacadeExceptionHandler runs a facade call and turns any exception it throws
 * into a response made by the given constructor. That response carries the configured BiPRO
 * version, the request's consumer ID and a status message whose ID depends on the exception type.
 * A RequestValidationException instead yields the response it carries.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import static org.assertj.core.api.Assertions.assertThat;

import eu.evtenix.biproadapter.provider.common.genericapi.exception.BiproAdapterException;
import eu.evtenix.biproadapter.provider.common.genericapi.exception.RequestValidationException;
import eu.evtenix.biproadapter.provider.common.genericapi.util.GenericBiproStatusMessages;

import java.util.stream.Stream;

import net.bipro.namespace.versicherung.tarifierung.CTQuoteRequest;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteResponse;

import org.apache.commons.lang3.NotImplementedException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;

class BiproFacadeExceptionHandlerTest {

    /**
     * TestObjects.VERSION is 2.7.0.1.0, the value the error responses must echo.
     */
    private final BiproFacadeExceptionHandler handler = new BiproFacadeExceptionHandler(TestObjects.FACTORY, TestObjects.VERSION);

    /**
     * Pairs each exception type with the MeldungID that the handler must put into the first status
     * message of the response.
     */
    static Stream<Arguments> exceptions() {
        return Stream.of(
            Arguments.of(new NotImplementedException("later"), "00009"),
            Arguments.of(new BiproAdapterException(GenericBiproStatusMessages.INCORRECT_DATA, HttpStatus.BAD_REQUEST), "00001"),
            Arguments.of(new AccessDeniedException("denied"), "99999"),
            Arguments.of(new IllegalStateException("broken"), "00932"));
    }

    @ParameterizedTest
    @MethodSource("exceptions")
    void exceptionsBecomeResponsesWithTheirStatus(RuntimeException exception, String meldungID) {
        // The lambda acts as the facade call and always throws, so every response checked here
        // comes from the handler's error path.
        CTQuoteResponse response = handler.handleExceptions(request -> {
            throw exception;
        }, request("consumer-1"), CTQuoteResponse::new);

        assertThat(response.getBiPROVersion()).isEqualTo("2.7.0.1.0");
        assertThat(response.getConsumerID()).isEqualTo("consumer-1");
        // Only the first Meldung is checked, and get(0) fails the test if the status holds none.
        assertThat(response.getStatus().getMeldung().get(0).getMeldungID()).isEqualTo(meldungID);
    }

    @Test
    void validationExceptionsAnswerWithTheirPreparedResponse() {
        CTQuoteResponse prepared = new CTQuoteResponse();

        CTQuoteResponse response = handler.handleExceptions(request -> {
            throw new RequestValidationException(prepared);
        }, request("consumer-1"), CTQuoteResponse::new);

        // isSameAs shows that the prepared object is returned as it is, not copied into a new
        // response.
        assertThat(response).isSameAs(prepared);
    }

    /**
     * Only the consumer ID is set, the one request value the assertions expect in the error
     * response.
     */
    private static CTQuoteRequest request(String consumerID) {
        CTQuoteRequest request = new CTQuoteRequest();
        request.setConsumerID(consumerID);
        return request;
    }
}
