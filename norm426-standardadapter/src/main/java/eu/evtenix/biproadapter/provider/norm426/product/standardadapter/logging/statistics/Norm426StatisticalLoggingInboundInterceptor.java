/*
 * Adds the Norm426 operating mode to the statistical log entry. During the inbound POST_LOGICAL
 * phase, handleMessage tries to read the SOAP content as each of the four request types. For each
 * type that is present, it registers a supplier under OPERATING_MODE. Quote, offer and order
 * requests take the value from the Betriebswagnis activities of their Tarifierung, Angebot or
 * Antrag; file requests get UNKNOWN_VALUE.
 */
package eu.evtenix.biproadapter.provider.norm426.product.standardadapter.logging.statistics;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.util.SoapMessageUtil;
import eu.evtenix.biproadapter.provider.common.genericapi.util.StreamUtils;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities.Constants;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.StatisticalLogEntry;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.bipro.namespace.allgemein.CTAktivitaet;
import net.bipro.namespace.allgemein.CTFileRequest;
import net.bipro.namespace.versicherung.haftpflicht.CTBetriebswagnis;
import net.bipro.namespace.versicherung.tarifierung.CTOfferRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;

@InBiproAdapterInterceptor
public class Norm426StatisticalLoggingInboundInterceptor extends AbstractSoapInterceptor {

    public Norm426StatisticalLoggingInboundInterceptor() {
        super(Phase.POST_LOGICAL);
    }

    @Override
    public void handleMessage(SoapMessage soapMessage) throws Fault {
        StatisticalLogEntry statisticalLogEntry = StatisticalLogEntry.getInstanceForCurrentRequest();
        SoapMessageUtil.parseContent(soapMessage, CTQuoteRequest.class)
                .ifPresent(request -> quoteRequestLogging(statisticalLogEntry, request));
        SoapMessageUtil.parseContent(soapMessage, CTOfferRequest.class)
                .ifPresent(request -> offerRequestLogging(statisticalLogEntry, request));
        SoapMessageUtil.parseContent(soapMessage, CTOrderRequest.class)
                .ifPresent(request -> orderRequestLogging(statisticalLogEntry, request));
        SoapMessageUtil.parseContent(soapMessage, CTFileRequest.class)
                .ifPresent(request -> fileRequestLogging(statisticalLogEntry));
    }

    private void quoteRequestLogging(StatisticalLogEntry statisticalLogEntry, CTQuoteRequest request) {
        // The value is wrapped in a supplier, so the activity list is read and joined only when
        // the entry invokes it, not while the message is being intercepted.
        statisticalLogEntry.addSupplier(Norm426StatisticalLogEntryKeys.OPERATING_MODE, () -> parseBetriebsart(request.getTarifierung().getAktivitaet()));
    }

    private void offerRequestLogging(StatisticalLogEntry statisticalLogEntry, CTOfferRequest request) {
        statisticalLogEntry.addSupplier(Norm426StatisticalLogEntryKeys.OPERATING_MODE, () -> parseBetriebsart(request.getAngebot().getAktivitaet()));
    }

    private void orderRequestLogging(StatisticalLogEntry statisticalLogEntry, CTOrderRequest request) {
        statisticalLogEntry.addSupplier(Norm426StatisticalLogEntryKeys.OPERATING_MODE, () -> parseBetriebsart(request.getAntrag().getAktivitaet()));
    }

    private void fileRequestLogging(StatisticalLogEntry statisticalLogEntry) {
        // No operating mode is read from a file request; the key is set to UNKNOWN_VALUE so it is
        // still present.
        statisticalLogEntry.addSupplier(Norm426StatisticalLogEntryKeys.OPERATING_MODE, () -> Constants.UNKNOWN_VALUE);
    }

    /**
     * Example: activities [Betriebswagnis with Betriebsart ["A","B"], some other activity,
     * Betriebswagnis with [null,"C"]] give "A,B,C". The other activity is dropped by castSafely
     * and the null by the filter.
     */
    private String parseBetriebsart(List<CTAktivitaet> aktivitaetList) {
        String betriebsarten = aktivitaetList.stream()
                .flatMap(StreamUtils.castSafely(CTBetriebswagnis.class))
                .flatMap(wagnis -> wagnis.getBetriebsart().stream())
                .filter(Objects::nonNull)
                .collect(Collectors.joining(","));
        // An empty list, no Betriebswagnis activities, or only null Betriebsart values all yield
        // the empty string, which is reported as UNKNOWN_VALUE instead.
        if (StringUtils.isEmpty(betriebsarten)) {
            return Constants.UNKNOWN_VALUE;
        } else {
            return betriebsarten;
        }
    }
}
