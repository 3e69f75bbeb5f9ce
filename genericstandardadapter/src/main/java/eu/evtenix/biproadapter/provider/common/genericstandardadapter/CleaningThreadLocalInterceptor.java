/*
 * Base class for SOAP interceptors that clear per-request state. Whenever a message passes its
 * phase, it empties the MDC properties via MdcManager and clears RequestContext. Subclasses only
 * choose the phase, as EndCleaningThreadLocalInterceptor does with SEND so that earlier
 * interceptors still see the context.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.RequestContext;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcManager;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CleaningThreadLocalInterceptor extends AbstractSoapInterceptor {

    private static final Logger log = LoggerFactory.getLogger(CleaningThreadLocalInterceptor.class);

    private MdcManager mdcManager;

    /**
     *
     * @param phase the phase to which the interceptor shall be attached to
     */
    public CleaningThreadLocalInterceptor(MdcManager mdcManager, String phase) {
        super(phase);
        this.mdcManager = mdcManager;
    }

    @Override
    public void handleMessage(SoapMessage message) throws Fault {
        doCleanup();
    }

    /**
     * The cleanup runs on the thread handling the message, which is the thread whose MDC and
     * request context must be emptied.
     */
    private void doCleanup() {
        log.debug("Cleaning ThreadLocals now!");
        mdcManager.clearMDCProperties();
        RequestContext.clear();
    }

}
