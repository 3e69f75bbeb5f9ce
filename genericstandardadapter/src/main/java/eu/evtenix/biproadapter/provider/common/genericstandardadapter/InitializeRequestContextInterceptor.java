/*
 * Copies per-request data into RequestContext while the incoming SOAP message is unmarshalled: the
 * HTTP and SOAP headers, the current trace and span ids, and the request id from the process id
 * provider. If the SOAP headers carry a security context token, the raw token is stored. Its
 * remainder after the prefix is then decrypted into an Identity, whose identification and optional
 * extra payload are stored as well. A failed decryption is only logged, so the message goes on
 * with the token set but no user id.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.DefaultRequestContextKeys;
import eu.evtenix.biproadapter.provider.common.genericapi.RequestContext;
import eu.evtenix.biproadapter.provider.common.genericapi.norm410.api.BiProTokenAware;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.util.ProcessIdProvider;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication.Identity;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication.SecurityContextHelper;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.Decryption;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.headers.Header;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.sleuth.Span;
import org.springframework.cloud.sleuth.TraceContext;
import org.springframework.cloud.sleuth.Tracer;
import org.springframework.core.annotation.Order;
import org.springframework.lang.NonNull;

@InBiproAdapterInterceptor
@Order(20)
public class InitializeRequestContextInterceptor extends AbstractSoapInterceptor {

    private static final Logger log = LoggerFactory.getLogger(InitializeRequestContextInterceptor.class);
    /**
     * Static, yet set again by every constructor call, so the last instance built decides the
     * provider that all instances use.
     */
    private static ProcessIdProvider PROCESS_ID_PROVIDER;

    private final Decryption decryptionSystem;
    private final Tracer tracer;

    public InitializeRequestContextInterceptor(@NonNull final Decryption decryptionSystem, ProcessIdProvider processIdProvider, Tracer tracer) {
        super(Phase.UNMARSHAL);
        this.decryptionSystem = decryptionSystem;
        log.debug("Decryption system '{}'", this.decryptionSystem.getClass().getName());
        PROCESS_ID_PROVIDER = processIdProvider;
        this.tracer = tracer;
    }

    @Override
    public void handleMessage(SoapMessage message) throws Fault {
        Map<String, List<String>> httpHeaders = (Map<String, List<String>>) message.get(Message.PROTOCOL_HEADERS);
        List<Header> soapHeaders = message.getHeaders();
        RequestContext.setValue(DefaultRequestContextKeys.HTTP_HEADERS, httpHeaders);
        // Each id falls back to null when there is no tracer or no current span; the context is
        // looked up separately for each of the two ids.
        RequestContext.setValue(DefaultRequestContextKeys.TRACE_ID, getContext().map(TraceContext::traceId).orElse(null));
        RequestContext.setValue(DefaultRequestContextKeys.SPAN_ID, getContext().map(TraceContext::spanId).orElse(null));

        RequestContext.setValue(DefaultRequestContextKeys.SOAP_HEADERS, soapHeaders);
        RequestContext.setValue(DefaultRequestContextKeys.REQUEST_ID, PROCESS_ID_PROVIDER.getProcessIdFromMDC());
        Optional<String> biproToken = SecurityContextHelper.findSecurityContextTokenIdentifierFromHeaders(soapHeaders);
        if (biproToken.isPresent()) {
            // The full token, prefix included, is stored before decryption, so it stays in the
            // context even if decryption fails below.
            RequestContext.setValue(DefaultRequestContextKeys.SECURITY_CONTEXT_TOKEN, biproToken.get());

            try {
                // Strip the "bipro:" prefix before decrypting the token
                String token = StringUtils.substring(biproToken.get(), BiProTokenAware.BIPRO_TOKEN_PREFIX.length());
                // StringUtils.substring above returns an empty string rather than throwing when
                // the token is shorter than the prefix, so any failure here comes from decryption.
                Identity identity = this.decryptionSystem.decrypt2Identify(token);
                RequestContext.setValue(DefaultRequestContextKeys.USER_ID, identity.getIdentification());
                // An identity without extra payload stores null under ADDITIONAL_PAYLOAD.
                RequestContext.setValue(DefaultRequestContextKeys.ADDITIONAL_PAYLOAD, identity.getAdditionalPayload().orElse(null));
            } catch (Exception ex) {
                // Any exception, including one from a null identity, ends here: USER_ID and
                // ADDITIONAL_PAYLOAD stay unset and no Fault is raised.
                log.warn("Error during the parse of BiPRO token", ex);
            }
        }
    }

    /**
     * Yields empty when no Tracer was injected or no span is current.
     */
    private Optional<TraceContext> getContext() {
        return Optional.ofNullable(tracer).map(Tracer::currentSpan).map(Span::context);
    }
}
