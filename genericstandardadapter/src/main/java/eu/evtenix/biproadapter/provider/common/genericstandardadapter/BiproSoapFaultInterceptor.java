/*
 * A fault-out interceptor in the PRE_STREAM phase that turns a CXF Fault into a BiPRO-compliant
 * error response. It reads the Fault from the message content, skips causes marked Ignorable, and
 * classifies the cause through a chain of predicates. Each predicate maps to one status message
 * and HTTP status, which the BiproExceptionMarshaller writes into the fault. BiproAdapterException
 * causes are handed to the marshaller whole, and anything unmatched becomes a temporary technical
 * outage. Afterwards the fault's status code is copied to the response code.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import com.ctc.wstx.exc.WstxParsingException;

import eu.evtenix.biproadapter.provider.common.genericapi.Ignorable;
import eu.evtenix.biproadapter.provider.common.genericapi.exception.BiproAdapterException;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.FaultOutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.util.GenericBiproStatusMessages;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.BiproExceptionMarshaller;

import feign.FeignException;

import javax.xml.bind.MarshalException;
import javax.xml.bind.UnmarshalException;

import org.apache.cxf.binding.soap.SoapFault;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.common.i18n.UncheckedException;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.ws.security.trust.TrustException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;

@FaultOutBiproAdapterInterceptor
public class BiproSoapFaultInterceptor extends AbstractSoapInterceptor {

    private static final Logger log = LoggerFactory.getLogger(BiproSoapFaultInterceptor.class);

    private final BiproExceptionMarshaller biproExceptionMarshaller;

    @Autowired
    public BiproSoapFaultInterceptor(BiproExceptionMarshaller biproExceptionMarshaller) {
        super(Phase.PRE_STREAM);
        this.biproExceptionMarshaller = biproExceptionMarshaller;
    }

    @Override
    public void handleMessage(SoapMessage message) throws Fault {

        createValidBiproExceptionResponse(message);
    }

    @Override
    public void handleFault(SoapMessage message) {
        log.error(
            "A fault out interceptor threw an exception. The response will not be a valid bipro response!");
    }

    private void createValidBiproExceptionResponse(SoapMessage message) {
        // Only Fault contents are handled; a missing exception or any other exception type leaves
        // the message unchanged.
        if (!(message.getContent(Exception.class) instanceof Fault)) {
            return;
        }

        Fault fault = (Fault) message.getContent(Exception.class);

        Throwable cause = fault.getCause();
        if (cause != null) {
            log.info("Exception occured: {}", cause.getClass().getName());
        }
        // Returning here skips both marshalling and the response code update, so Ignorable causes
        // keep the fault and status exactly as CXF produced them.
        if (cause instanceof Ignorable) {
            return;
        }

        // The first matching predicate wins. Request XSD errors map to 400, response XSD errors to
        // 500, STS faults to 400, TrustException to 401, UncheckedException and FeignException to
        // 503, and AccessDeniedException to 401. Because isStsSoapFault inspects the nested cause,
        // a TrustException that wraps a SoapFault is reported as incorrect authentication data,
        // not as a failed authentication.
        if (isRequestXsdValidationException(fault)) {
            biproExceptionMarshaller.insertBiproExceptionWithoutMessageParameters(
                GenericBiproStatusMessages.REQUEST_XSD_VALIDATION_ERROR, HttpStatus.BAD_REQUEST,
                GenericBiproStatusMessages.REQUEST_XSD_VALIDATION_ERROR.getQName(), fault);
        } else if (isResponseXsdValidationException(fault)) {
            biproExceptionMarshaller.insertBiproExceptionWithoutMessageParameters(
                GenericBiproStatusMessages.RESPONSE_XSD_VALIDATION_ERROR, HttpStatus.INTERNAL_SERVER_ERROR,
                GenericBiproStatusMessages.RESPONSE_XSD_VALIDATION_ERROR.getQName(), fault);
        } else if (isStsSoapFault(fault)) {
            biproExceptionMarshaller.insertBiproExceptionWithoutMessageParameters(
                GenericBiproStatusMessages.AUTHENTICATION_DATA_INCORRECT, HttpStatus.BAD_REQUEST,
                GenericBiproStatusMessages.AUTHENTICATION_DATA_INCORRECT.getQName(), fault);
        } else if (isSecurityTokenException(fault)) {
            biproExceptionMarshaller.insertBiproExceptionWithoutMessageParameters(
                GenericBiproStatusMessages.FAILED_AUTHENTICATION, HttpStatus.UNAUTHORIZED,
                GenericBiproStatusMessages.FAILED_AUTHENTICATION.getQName(), fault);
        } else if (isStsNotAvailable(fault)) {
            biproExceptionMarshaller.insertBiproExceptionWithoutMessageParameters(
                GenericBiproStatusMessages.TEMPORARY_TECHNICAL_OUTAGE, HttpStatus.SERVICE_UNAVAILABLE,
                GenericBiproStatusMessages.TEMPORARY_TECHNICAL_OUTAGE.getQName(), fault);
        } else if (isNotAuthorised(fault)) {
            biproExceptionMarshaller.insertBiproExceptionWithoutMessageParameters(
                GenericBiproStatusMessages.FAILED_AUTHORISATION, HttpStatus.UNAUTHORIZED,
                GenericBiproStatusMessages.FAILED_AUTHORISATION.getQName(), fault);
        } else if (isAuthorisationNotAvailable(fault)) {
            biproExceptionMarshaller.insertBiproExceptionWithoutMessageParameters(
                GenericBiproStatusMessages.TEMPORARY_TECHNICAL_OUTAGE, HttpStatus.SERVICE_UNAVAILABLE,
                GenericBiproStatusMessages.TEMPORARY_TECHNICAL_OUTAGE.getQName(), fault);
        } else if (isGenericBiproAdapterException(fault)) {
            // The cast is guarded by the preceding instanceof check. Here the marshaller builds
            // the response from the exception itself rather than from a fixed status message.
            biproExceptionMarshaller.insertGenericBiproAdapterException(fault, (BiproAdapterException) fault.getCause());
        } else {
            biproExceptionMarshaller.insertBiproExceptionWithoutMessageParameters(
                GenericBiproStatusMessages.TEMPORARY_TECHNICAL_OUTAGE, HttpStatus.SERVICE_UNAVAILABLE,
                GenericBiproStatusMessages.TEMPORARY_TECHNICAL_OUTAGE.getQName(), fault);
        }
        // The SOAP fault out interceptor has already copied the old status code in PREPARE_SEND.
        message.put(Message.RESPONSE_CODE, fault.getStatusCode());
    }

    private boolean isGenericBiproAdapterException(Fault fault) {
        Throwable cause = fault.getCause();
        return cause instanceof BiproAdapterException;
    }

    /**
     * Looks one level deeper than the other predicates: if the cause has its own cause, only that
     * nested cause is tested. A SoapFault counts as an STS fault, and so does an
     * IllegalStateException whose message contains "No SecurityContextToken". The null check on
     * the message keeps contains from being called on null.
     */
    private boolean isStsSoapFault(final Fault fault) {

        Throwable cause = fault.getCause();
        if (cause != null && fault.getCause().getCause() != null) {
            cause = fault.getCause().getCause();
        }

        // With no cause at all, cause stays null and both instanceof tests return false.
        boolean isStsSoapFault = cause instanceof SoapFault
            || (cause instanceof IllegalStateException && cause.getMessage() != null
                && cause.getMessage().contains("No SecurityContextToken"));

        log.debug("isStsSoapFault: {}", isStsSoapFault);

        return isStsSoapFault;
    }

    private boolean isSecurityTokenException(final Fault fault) {
        Throwable cause = fault.getCause();
        boolean isSecurityTokenException = cause instanceof TrustException;
        log.debug("isSecurityTokenException: {}", isSecurityTokenException);
        return isSecurityTokenException;
    }

    /**
     * Any CXF UncheckedException cause is read as the STS being unreachable, which the caller maps
     * to 503.
     */
    private boolean isStsNotAvailable(final Fault fault) {
        Throwable cause = fault.getCause();
        boolean isStsNotAvailable = cause instanceof UncheckedException;
        log.debug("isStsNotAvailable: {}", isStsNotAvailable);
        return isStsNotAvailable;
    }

    private boolean isNotAuthorised(final Fault fault) {
        Throwable cause = fault.getCause();
        boolean isNotAuthorised = cause instanceof AccessDeniedException;
        log.debug("isNotAuthorised: {}", isNotAuthorised);
        return isNotAuthorised;
    }

    /**
     * FeignException causes come from Feign HTTP clients and are read as the authorisation service
     * being unavailable, rather than as a denial.
     */
    private boolean isAuthorisationNotAvailable(final Fault fault) {
        Throwable cause = fault.getCause();
        boolean isAuthorisationNotAvailable = cause instanceof FeignException;
        log.debug("isAuthorisationNotAvailable: {}", isAuthorisationNotAvailable);
        return isAuthorisationNotAvailable;
    }

    /**
     * JAXB marshalling errors arise while writing the response, hence the 500 status in the
     * caller.
     */
    private boolean isResponseXsdValidationException(final Fault fault) {

        Throwable cause = fault.getCause();

        return cause instanceof MarshalException;
    }

    /**
     * Woodstox parsing errors count alongside JAXB unmarshalling errors, so malformed request XML
     * also yields a request validation error with 400.
     */
    private boolean isRequestXsdValidationException(final Fault fault) {

        Throwable cause = fault.getCause();

        return cause instanceof UnmarshalException || cause instanceof WstxParsingException;
    }

}
