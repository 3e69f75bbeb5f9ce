/*
 * Inbound CXF interceptor that does nothing on the normal path and acts only when a fault unwinds
 * the chain. If the fault's cause is a BiproAdapterException carrying the NOT_SUPPORTED status, it
 * relabels the fault mode as a checked application fault.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.exception.BiproAdapterException;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.util.GenericBiproStatusMessages;

import org.apache.cxf.message.FaultMode;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@InBiproAdapterInterceptor
public class FaultHandlerInterceptor extends AbstractPhaseInterceptor<Message> {

    private static final Logger log = LoggerFactory.getLogger(FaultHandlerInterceptor.class);

    public FaultHandlerInterceptor() {
        // CXF calls handleFault, in reverse order, on interceptors that have already run when a
        // later step fails, so faults raised from PRE_INVOKE onward can reach this one.
        super(Phase.PRE_INVOKE);
    }

    @Override
    public void handleMessage(Message message) {

    }

    @Override
    public void handleFault(Message message) {
        FaultMode faultMode = message.get(FaultMode.class);
        Exception exception = message.getContent(Exception.class);

        // Only the direct cause is examined. A missing exception or cause, or a fault already
        // marked as a checked application fault, leaves the mode unchanged.
        if (exception != null && exception.getCause() != null && faultMode != FaultMode.CHECKED_APPLICATION_FAULT) {
            Throwable throwable = exception.getCause();
            if (throwable instanceof BiproAdapterException &&
                    ((BiproAdapterException) throwable).getBiproStatusMessageAware().equals(GenericBiproStatusMessages.NOT_SUPPORTED)) {
                //NOT_SUPPORTED is reported as a checked application fault
                log.info("BiproAdapterException of type NOT_SUPPORTED has been masked");
                message.put(FaultMode.class, FaultMode.CHECKED_APPLICATION_FAULT);
            }
        }

    }
}
