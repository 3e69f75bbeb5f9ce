/*
 * Runs the behaviour inherited from CleaningThreadLocalInterceptor, built with the MdcManager, at
 * the start of both the normal and the fault inbound chains, in the RECEIVE phase.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.FaultInBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcManager;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.diagnostic.MdcInitializerInterceptor;

import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;

@InBiproAdapterInterceptor
@FaultInBiproAdapterInterceptor
@Order(0)
public class StartCleaningThreadLocalInterceptor extends CleaningThreadLocalInterceptor {
    private static final Logger log = LoggerFactory.getLogger(StartCleaningThreadLocalInterceptor.class);

    public StartCleaningThreadLocalInterceptor(MdcManager mdcManager) {
        super(mdcManager, Phase.RECEIVE);
        // Within RECEIVE this forces it ahead of MdcInitializerInterceptor, so the inherited step
        // runs before that interceptor handles the incoming message.
        addBefore(MdcInitializerInterceptor.class.getName());
    }
}
