/*
 * Starts the diagnostic context of each incoming SOAP message in the RECEIVE phase. handleMessage
 * first has MdcManager open a new key set and put the fixed MDC values, then adds a request ID and
 * the thread name. Finally it stores a StatisticalLogEntry in RequestContext whose start time and
 * duration are computed when read. The request ID is the current Sleuth trace ID when a tracer and
 * a current span exist, and a random UUID otherwise.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.diagnostic;

import eu.evtenix.biproadapter.provider.common.genericapi.RequestContext;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcKeys;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcManager;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.GenericStatisticalLogEntryKeys;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.StatisticalLogEntry;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.utilities.ContextKeys;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.UUID;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.ext.logging.LoggingInInterceptor;
import org.apache.cxf.interceptor.AttachmentInInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.ws.policy.PolicyInInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.sleuth.Span;
import org.springframework.cloud.sleuth.TraceContext;
import org.springframework.cloud.sleuth.Tracer;
import org.springframework.core.annotation.Order;

/**
 * Used to initialize MDC properties which are later written into the logs.
 */
@InBiproAdapterInterceptor
@Order(25)
public class MdcInitializerInterceptor extends AbstractSoapInterceptor {

    private static final Logger log = LoggerFactory.getLogger(MdcInitializerInterceptor.class);

    private final MdcManager mdcManager;
    private final Optional<Tracer> tracer;


    public MdcInitializerInterceptor(final MdcManager mdcManager, final Optional<Tracer> tracer) {
        super(Phase.RECEIVE);
        // Only registers ordering constraints, so it can run before the fields are set.
        locateInInterceptorChain();
        this.tracer = tracer;
        this.mdcManager = mdcManager;
    }

    @Override
    public void handleMessage(final SoapMessage message) throws Fault {
        initializeMDCProperties();
    }

    private void initializeMDCProperties() {
        log.debug("Initializing MDC now!");
        // Technical properties come first because onRequestStarted creates the key set that every
        // later MDC write needs.
        initializeTechnicalMDCProperties();
        initializeStatisticalMDCProperties();
    }

    private void initializeStatisticalMDCProperties() {
        StatisticalLogEntry statisticalLogEntry = new StatisticalLogEntry();
        RequestContext.setValue(ContextKeys.STATISTICAL_LOG_ENTRY.getKey(), statisticalLogEntry);

        LocalDateTime processingStartTime = LocalDateTime.now();
        statisticalLogEntry.addSupplier(GenericStatisticalLogEntryKeys.REQUEST_STARTED_TIME_STAMP, processingStartTime::toString);
        // The suppliers are evaluated when the entry is read: started at 10:00:00.000 and read at
        // 10:00:00.250, the duration is "250ms".
        statisticalLogEntry.addSupplier(GenericStatisticalLogEntryKeys.REQUEST_DURATION, () -> Duration.between(processingStartTime, LocalDateTime.now()).toMillis()+"ms");

    }

    private void locateInInterceptorChain() {

        // Each addAfter asks CXF to place this interceptor after the named interceptor within the
        // phase.
        addAfter(AttachmentInInterceptor.class.getName());

        final String loggingInFaultInterceptorClassName = LoggingInInterceptor.class.getName() + "$LoggingInFaultInterceptor";
        // A missing class only causes a warning; its name is still added as a constraint.
        assertClassExists(loggingInFaultInterceptorClassName);
        addAfter(loggingInFaultInterceptorClassName);

        addAfter(PolicyInInterceptor.class.getName());
    }

    private void assertClassExists(final String className) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            log.warn("Class {} is not available. {} is maybe not the very first interceptor!", className, MdcInitializerInterceptor.class.getName());
        }
    }

    private void initializeTechnicalMDCProperties() {
        mdcManager.onRequestStarted();
        mdcManager.setMDCProperties(MdcKeys.REQUEST_ID, useTraceIdAsRequestId());
        mdcManager.setMDCProperties(MdcKeys.THREAD_NAME, findThreadName());
    }

    private String useTraceIdAsRequestId() {
        // Each map step yields an empty Optional on null, so a tracer without a current span also
        // leads to a UUID.
        return tracer
                .map(Tracer::currentSpan)
                .map(Span::context)
                .map(TraceContext::traceId)
                .orElseGet(() -> UUID.randomUUID().toString());
    }

    private String findThreadName() {
        return Thread.currentThread().getName();
    }
}
