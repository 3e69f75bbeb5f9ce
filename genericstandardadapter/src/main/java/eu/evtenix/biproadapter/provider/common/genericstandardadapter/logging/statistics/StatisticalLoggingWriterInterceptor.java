/*
 * Writes the statistics line for a request. It copies every key of the current
 * StatisticalLogEntry, with its evaluated value, into the MDC through MdcManager. It then logs one
 * fixed info message that carries those MDC properties, and finally removes the same keys again.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.FaultOutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.OutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.EndCleaningThreadLocalInterceptor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcManager;

import java.util.Set;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;

@OutBiproAdapterInterceptor
@FaultOutBiproAdapterInterceptor
@Order(2000)
public class StatisticalLoggingWriterInterceptor extends AbstractSoapInterceptor {

    private static final Logger log = LoggerFactory.getLogger(StatisticalLoggingWriterInterceptor.class);

    public static final String TRIGGERING_MESSAGE = "Triggering Statistical Logging";

    private final MdcManager mdcManager;

    public StatisticalLoggingWriterInterceptor(MdcManager mdcManager) {
        // Runs in the POST_STREAM phase and is placed before EndCleaningThreadLocalInterceptor
        // there, so the per-request entry is read before that interceptor runs.
        super(Phase.POST_STREAM);
        addBefore(EndCleaningThreadLocalInterceptor.class.getName());
        this.mdcManager = mdcManager;
    }

    @Override
    public void handleMessage(SoapMessage message) throws Fault {
        logStatistics();
    }

    private void logStatistics() {
        try {
            fillMDC();
            log.info(TRIGGERING_MESSAGE);
        } finally {
            // The finally block removes the keys even when a supplier throws during fillMDC, so
            // they do not stay in the thread's MDC for later log lines.
            cleanMdc();
        }
    }

    private void fillMDC() {
        StatisticalLogEntry statisticalLogEntry = StatisticalLogEntry.getInstanceForCurrentRequest();
        Set<String> supplierKeys = statisticalLogEntry.getSupplierKeys();
        // getValue runs each supplier here, so values registered by earlier interceptors are
        // computed now.
        supplierKeys.forEach(key -> mdcManager.setMDCProperties(key, statisticalLogEntry.getValue(key)));
    }

    private void cleanMdc() {
        StatisticalLogEntry statisticalLogEntry = StatisticalLogEntry.getInstanceForCurrentRequest();
        Set<String> supplierKeys = statisticalLogEntry.getSupplierKeys();
        supplierKeys.forEach(mdcManager::removeFromMDC);
    }
}
