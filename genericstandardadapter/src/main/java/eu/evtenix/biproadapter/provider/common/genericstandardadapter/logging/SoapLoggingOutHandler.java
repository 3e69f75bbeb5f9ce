/*
 * Does the same for outgoing SOAP messages and outgoing faults: each payload is logged through
 * "responseLogger" after LogStringReplacer has replaced base64 and MTOM attachment data.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.FaultOutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.OutBiproAdapterInterceptor;

import org.apache.cxf.ext.logging.LoggingOutInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@FaultOutBiproAdapterInterceptor
@OutBiproAdapterInterceptor
public class SoapLoggingOutHandler extends LoggingOutInterceptor {

    public static final Logger LOG = LoggerFactory.getLogger("responseLogger"); //NOSONAR

    @Autowired
    public SoapLoggingOutHandler(LogStringReplacer logStringReplacer) {
        // The costly replacement only runs when info logging is on; otherwise an empty string is
        // passed and discarded.
        super((e) -> LOG.info(LOG.isInfoEnabled() ? logStringReplacer.replaceVerboseData(e.getPayload()) : ""));
        // The size is unlimited, so no payload is cut before the replacement.
        setLimit(Integer.MAX_VALUE);
        // Attachment data reaches the replacer, which puts its own marker in its place.
        setLogBinary(true);
    }

}
