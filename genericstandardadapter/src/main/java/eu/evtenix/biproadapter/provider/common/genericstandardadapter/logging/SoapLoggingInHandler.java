/*
 * Logs each incoming SOAP message and incoming fault through the "requestLogger" logger, after
 * LogStringReplacer has cut base64 and MTOM attachment data from the payload.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.FaultInBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;

import org.apache.cxf.ext.logging.LoggingInInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@FaultInBiproAdapterInterceptor
@InBiproAdapterInterceptor
public class SoapLoggingInHandler extends LoggingInInterceptor {

    public static final Logger LOG = LoggerFactory.getLogger("requestLogger"); //NOSONAR

    @Autowired
    public SoapLoggingInHandler(LogStringReplacer logStringReplacer) {
        // When info is off, the replacer is skipped and the logger drops the empty string.
        super((e) -> LOG.info(LOG.isInfoEnabled() ? logStringReplacer.replaceVerboseData(e.getPayload()) : ""));
        // Nothing is truncated, so the replacer sees the whole payload.
        setLimit(Integer.MAX_VALUE);
        // Attachment data reaches the replacer, which puts its own marker in its place.
        setLogBinary(true);
    }

}
