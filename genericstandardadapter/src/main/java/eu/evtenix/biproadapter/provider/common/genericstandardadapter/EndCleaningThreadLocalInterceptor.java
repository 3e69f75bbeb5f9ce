package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.FaultOutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.OutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcManager;

import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;

/**
 * Interceptor whose purpose is to clean such ThreadLocal resources as the MDC context.
 * <p>
 * It is attached to the {@link Phase#SEND} phase, so other interceptors operating on the earlier
 * sending phases will stay in the correct context.
 */
@OutBiproAdapterInterceptor
@FaultOutBiproAdapterInterceptor
@Order(3000)
public class EndCleaningThreadLocalInterceptor extends CleaningThreadLocalInterceptor {

    private static final Logger log = LoggerFactory.getLogger(EndCleaningThreadLocalInterceptor.class);

    public EndCleaningThreadLocalInterceptor(MdcManager mdcManager) {
        // SEND comes after all earlier outgoing phases, so logging and context stay available
        // until the response is sent. The class is registered for both the normal and the fault
        // out chains.
        super(mdcManager, Phase.SEND);
    }

}
