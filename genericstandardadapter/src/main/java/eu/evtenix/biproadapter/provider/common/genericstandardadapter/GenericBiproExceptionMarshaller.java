/*
 * Template for turning a BiPRO status message into a SOAP fault. Both public entry points are
 * final and set, in order, the HTTP status, the fault code and the formatted message text. They
 * then pass the fault to an abstract hook that adds the protocol-specific payload. Subclasses
 * supply only the two hooks: one for the status message alone, and one that also takes an extra
 * message code, text and kind.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.data.simpletype.SimpleTypeMeldungsart;
import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproFaultLocals;
import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproStatusMessageAware;
import eu.evtenix.biproadapter.provider.common.genericapi.util.XmlNamespace;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.BiproExceptionMarshaller;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.cxf.interceptor.Fault;
import org.springframework.http.HttpStatus;

/**
 * General exception marshaller.
 */
public abstract class GenericBiproExceptionMarshaller implements BiproExceptionMarshaller {

    /**
     * The message params are used to format the status message text and are then passed unchanged
     * to the hook, so the fault text and the payload are built from the same values.
     */
    @Override
    public final void insertBiproExceptionWithMessageParameters(Fault fault, HttpStatus httpStatus,
                                                                Optional<QName> faultCode, BiproStatusMessageAware biproStatusMessage,
                                                                Object... messageParams) {

        fault.setStatusCode(httpStatus.value());
        // An empty Optional yields the BIPRO-namespace qualified name of the SERVER fault local. A
        // supplied QName is used as given, so callers can override the default server fault code.
        fault.setFaultCode(faultCode.orElse(XmlNamespace.BIPRO.qname(BiproFaultLocals.SERVER.getXmlValue())));

        fault.setMessage(biproStatusMessage.getFormattedMessage(messageParams));

        // Runs last, so the hook receives a fault whose status, code and message are already set
        // and may rely on them.
        wrapBiproStatusMessageAwareInFault(fault, biproStatusMessage, messageParams);

    }

    /**
     * Follows the same steps as the simpler overload. The additional code, text and kind reach
     * only the hook and do not change the fault's message text.
     */
    @Override
    public final void insertBiproExceptionWithMessageParameters(Fault fault, HttpStatus httpStatus,
                                                                Optional<QName> faultCode,
                                                                String additionalMessageCode,
                                                                String additionalMessageText,
                                                                SimpleTypeMeldungsart additionalMessageArtId,
                                                                BiproStatusMessageAware biproStatusMessage,
                                                                Object... messageParams) {
        fault.setStatusCode(httpStatus.value());
        fault.setFaultCode(faultCode.orElse(XmlNamespace.BIPRO.qname(BiproFaultLocals.SERVER.getXmlValue())));

        fault.setMessage(biproStatusMessage.getFormattedMessage(messageParams));

        wrapBiproStatusMessageAwareInFault(fault,
                additionalMessageCode,
                additionalMessageText,
                additionalMessageArtId,
                biproStatusMessage,
                messageParams);

    }

    /**
     * Hook for adding the payload built from the status message and its params alone.
     */
    protected abstract void wrapBiproStatusMessageAwareInFault(Fault f, BiproStatusMessageAware biproStatusMessage,
                                                               Object... messageParams);

    /**
     * Hook for adding the payload together with an extra message. The subclass decides how the
     * extra code, text and kind are encoded.
     */
    protected abstract void wrapBiproStatusMessageAwareInFault(Fault f, String additionalMessageCode,
                                                               String additionalMessageText,
                                                               SimpleTypeMeldungsart additionalMessageArtId,
                                                               BiproStatusMessageAware biproStatusMessage,
                                                               Object... messageParams);

}
