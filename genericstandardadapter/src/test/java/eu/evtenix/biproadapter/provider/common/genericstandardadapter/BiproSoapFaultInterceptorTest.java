/*
 * Checks BiproSoapFaultInterceptor. It reads the Fault stored as the message's Exception content
 * and picks a BiPRO status from its cause. It then writes that status as the fault detail through
 * ExceptionMarshallerForBiproRelease2 and sets the same HTTP code on the fault and on the
 * message's RESPONSE_CODE. Causes marked Ignorable leave the fault as it was.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import static org.assertj.core.api.Assertions.assertThat;

import eu.evtenix.biproadapter.provider.common.genericapi.Ignorable;
import eu.evtenix.biproadapter.provider.common.genericapi.exception.BiproAdapterException;
import eu.evtenix.biproadapter.provider.common.genericapi.util.GenericBiproStatusMessages;
import eu.evtenix.biproadapter.provider.common.genericapi.util.XmlUtils;

import java.util.stream.Stream;

import javax.xml.bind.MarshalException;
import javax.xml.bind.UnmarshalException;
import javax.xml.namespace.QName;

import org.apache.cxf.binding.soap.SoapFault;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.common.i18n.UncheckedException;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.apache.cxf.ws.security.trust.TrustException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;

class BiproSoapFaultInterceptorTest {

    /**
     * Pairs each cause with its expected HTTP code and MeldungID. The TrustException cases differ
     * only in what lies beneath them, so the mapping depends on the nested cause and its message
     * text, not just the outer type. An UncheckedException maps like an unknown cause, to 503 and
     * 00940.
     */
    static Stream<Arguments> causes() {
        return Stream.of(
            Arguments.of(new UnmarshalException("invalid"), 400, "00007"),
            Arguments.of(new MarshalException("invalid"), 500, "00008"),
            // a SoapFault of the STS below the TrustException wins over the TrustException
            Arguments.of(new TrustException(new SoapFault("sts", new QName("urn:sts", "Client"))), 400, "00900"),
            Arguments.of(new TrustException(new IllegalStateException("No SecurityContextToken found")), 400, "00900"),
            Arguments.of(new TrustException(new IllegalStateException("VALIDATION_FAILED")), 401, "00960"),
            Arguments.of(new UncheckedException(new IllegalStateException("STS down")), 503, "00940"),
            Arguments.of(new AccessDeniedException("denied"), 401, "99999"),
            Arguments.of(new BiproAdapterException(GenericBiproStatusMessages.INVALID_CALL, HttpStatus.BAD_REQUEST), 400, "00930"),
            Arguments.of(new IllegalStateException("anything else"), 503, "00940"));
    }

    @ParameterizedTest
    @MethodSource("causes")
    void faultsAreMappedInOrderToStatusAndHttpCode(Exception cause, int httpStatus, String meldungID) throws Exception {
        // Fault wraps the cause, so the interceptor has to look beneath the Fault to choose a
        // status.
        Fault fault = new Fault(cause);
        SoapMessage message = faultMessage(fault);

        // Each case builds a new interceptor on the shared TestObjects factory, so no state
        // carries from one case to the next.
        new BiproSoapFaultInterceptor(new ExceptionMarshallerForBiproRelease2(TestObjects.FACTORY, new XmlUtils())).handleMessage(message);

        assertThat(fault.getStatusCode()).isEqualTo(httpStatus);
        assertThat(message.get(Message.RESPONSE_CODE)).isEqualTo(httpStatus);
        // The detail is searched by local name in any namespace, so the assertion does not depend
        // on the prefix the marshaller uses.
        assertThat(fault.getDetail().getElementsByTagNameNS("*", "MeldungID").item(0).getTextContent()).isEqualTo(meldungID);
        // Every mapped case reports StatusID NOK, whatever its MeldungID.
        assertThat(fault.getDetail().getElementsByTagNameNS("*", "StatusID").item(0).getTextContent()).isEqualTo("NOK");
    }

    @Test
    void ignorableCausesKeepTheDefaultFault() throws Exception {
        // A local class suffices, because the interceptor recognises the Ignorable marker
        // interface rather than a concrete exception type.
        class IgnorableException extends RuntimeException implements Ignorable {
        }
        Fault fault = new Fault(new IgnorableException());

        new BiproSoapFaultInterceptor(new ExceptionMarshallerForBiproRelease2(TestObjects.FACTORY, new XmlUtils())).handleMessage(faultMessage(fault));

        // A status of 500 with no detail is the Fault's own starting state, which shows that the
        // interceptor changed nothing.
        assertThat(fault.getStatusCode()).isEqualTo(500);
        assertThat(fault.hasDetails()).isFalse();
    }

    /**
     * The interceptor finds the fault as the message's Exception content, and that is all the
     * message needs to hold.
     */
    private static SoapMessage faultMessage(Fault fault) {
        SoapMessage message = new SoapMessage(new MessageImpl());
        message.setContent(Exception.class, fault);
        return message;
    }
}
