/*
 * Adds the SOAP operation name and the consumer ID of the request to the MDC of each incoming
 * message. It runs in the POST_LOGICAL phase after SoapActionInInterceptor, when the operation is
 * known. It writes through MdcManager, so the keys are recorded and can be cleared later.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.diagnostic;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.util.SoapMessageUtil;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcKeys;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcManager;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities.Constants;

import java.util.Optional;

import net.bipro.namespace.nachrichten.CTProzessAnfrage;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.binding.soap.interceptor.SoapActionInInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * This interceptor adds additional keys to the MDC that are available after the soap-action interceptor.
 */
@InBiproAdapterInterceptor
@Component
@Order(30) // must be after SoapActionInInterceptor
public class AdditionalMdcPropertiesInterceptor extends AbstractSoapInterceptor {

    private final MdcManager mdcManager;

    public AdditionalMdcPropertiesInterceptor(final MdcManager mdcManager) {
        super(Phase.POST_LOGICAL);
        this.mdcManager = mdcManager;
        addAfter(SoapActionInInterceptor.class.getName());
    }

    @Override
    public void handleMessage(final SoapMessage message) throws Fault {
        // Relies on MdcManager.onRequestStarted having run earlier for this request, because the
        // manager adds each key to the key set that call stores. A missing operation or consumer
        // is written as Constants.EMPTY_MDC_VALUE rather than left out.
        mdcManager.setMDCProperties(MdcKeys.OPERATION_NAME, SoapMessageUtil.findOperationName(message).orElse(Constants.EMPTY_MDC_VALUE))
                .setMDCProperties(MdcKeys.CONSUMER, findConsumer(message).orElse(Constants.EMPTY_MDC_VALUE));
    }

    private Optional<String> findConsumer(final SoapMessage message) {
        // Empty when the message content does not parse as a CTProzessAnfrage.
        return SoapMessageUtil.parseContent(message, CTProzessAnfrage.class).map(CTProzessAnfrage::getConsumerID);
    }
}
