/*
 * Extends CXF's XSLTOutInterceptor so that the transformation runs at most once per message. A
 * Boolean flag stored in the message marks the first call, and any later call on the same message
 * is skipped. handleMessage is final, so subclasses change behaviour through the inherited
 * transform hooks instead.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.xslt;

import eu.evtenix.biproadapter.provider.common.genericapi.util.StreamUtils;

import java.util.Optional;

import org.apache.cxf.feature.transform.XSLTOutInterceptor;
import org.apache.cxf.message.Message;

/**
 * Wraps {@link XSLTOutInterceptor} to implement an assurance that this interceptor is not invoked more than once.
 */
public class XSLTOutInterceptorWrapper extends XSLTOutInterceptor {

    public static final String XSLT_OUT_INTERCEPTOR_ALREADY_INVOKED_KEY = "XSLT_OUT_INTERCEPTOR_ALREADY_INVOKED_KEY";

    public XSLTOutInterceptorWrapper(String xslLocation) {
        super(xslLocation);
    }

    public XSLTOutInterceptorWrapper(final String phase,
                                     final Class<?> before,
                                     final Class<?> after,
                                     final String xslLocation){
        super(phase, before, after, xslLocation);
    }

    @Override
    public final void handleMessage(final Message message) {
        if(!alreadyInvoked(message)){
            // The flag is set before delegating, so a retry on the same message after a failed
            // transformation is skipped as well.
            message.put(XSLT_OUT_INTERCEPTOR_ALREADY_INVOKED_KEY, true);
            super.handleMessage(message);
        }
    }

    private boolean alreadyInvoked(final Message message) {
        // An absent key yields false, so a fresh message is always transformed once.
        return Optional.ofNullable(message.get(XSLT_OUT_INTERCEPTOR_ALREADY_INVOKED_KEY))
                .flatMap(StreamUtils.castSafelyOptional(Boolean.class))
                .orElse(false);
    }

}
