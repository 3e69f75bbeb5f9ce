/*
 * Outbound CXF interceptor that records the product sector (Sparte) of outgoing tarification
 * responses. handleMessage tries each known response wrapper type in turn. The injected extractor
 * unwraps a match to its process response and routes it to the quote, offer or order handler. That
 * handler casts the response to the concrete type and registers a supplier for the sector key.
 * File responses get the unknown marker directly, and sectors are computed lazily, when the
 * supplier is invoked.
 */
package eu.evtenix.biproadapter.provider.norm420common.standardadapter.logging.statistics;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.OutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.util.SoapMessageUtil;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.ProzessAntwortExtractor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities.Constants;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.StatisticalLogEntry;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.bipro.namespace.allgemein.GetFileResponse;
import net.bipro.namespace.datentypen.STSparte;
import net.bipro.namespace.nachrichten.CTProzessAntwort;
import net.bipro.namespace.produktmodell.CTProdukt;
import net.bipro.namespace.produktmodell.CTVerkaufsprodukt;
import net.bipro.namespace.versicherung.tarifierung.CTOfferResponse;
import net.bipro.namespace.versicherung.tarifierung.CTOrderResponse;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteResponse;
import net.bipro.namespace.versicherung.tarifierung.GetOfferQuestionsResponse;
import net.bipro.namespace.versicherung.tarifierung.GetOfferResponse;
import net.bipro.namespace.versicherung.tarifierung.GetOrderQualifiedResponse;
import net.bipro.namespace.versicherung.tarifierung.GetOrderQuestionsResponse;
import net.bipro.namespace.versicherung.tarifierung.GetOrderResponse;
import net.bipro.namespace.versicherung.tarifierung.GetQuoteQuestionsResponse;
import net.bipro.namespace.versicherung.tarifierung.GetQuoteResponse;
import net.bipro.namespace.versicherung.tarifierung.SetOrderQualifiedResponse;
import net.bipro.namespace.versicherung.tarifierung.SetOrderResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;

@OutBiproAdapterInterceptor
public class Norm420CommonStatisticalLoggingOutboundInterceptor extends AbstractSoapInterceptor {

  /**
   * Unwraps a parsed response message into its CTProzessAntwort, and an empty result skips the
   * handler.
   */
  private final ProzessAntwortExtractor prozessAntwortExtractor;

  public Norm420CommonStatisticalLoggingOutboundInterceptor(
      ProzessAntwortExtractor prozessAntwortExtractor) {
    // Registered for the POST_LOGICAL phase of the outbound chain.
    super(Phase.POST_LOGICAL);
    this.prozessAntwortExtractor = prozessAntwortExtractor;
  }

  @Override
  public void handleMessage(SoapMessage soapMessage) throws Fault {

    StatisticalLogEntry statisticalLogEntry = StatisticalLogEntry.getInstanceForCurrentRequest();

    // The question variants share a handler with their main operation. Both quote messages go to
    // the quote handler, both offer messages to the offer handler, and all five order messages to
    // the order handler. Each handler's cast requires the extractor to return the matching
    // concrete response type.
    SoapMessageUtil.parseContent(soapMessage, GetQuoteResponse.class)
        .flatMap(prozessAntwortExtractor::extractProzessAntwort)
        .ifPresent(response -> handleQuoteResponse(response, statisticalLogEntry));

    SoapMessageUtil.parseContent(soapMessage, GetQuoteQuestionsResponse.class)
        .flatMap(prozessAntwortExtractor::extractProzessAntwort)
        .ifPresent(response -> handleQuoteResponse(response, statisticalLogEntry));

    SoapMessageUtil.parseContent(soapMessage, GetOfferResponse.class)
        .flatMap(prozessAntwortExtractor::extractProzessAntwort)
        .ifPresent(response -> handleOfferResponse(response, statisticalLogEntry));

    SoapMessageUtil.parseContent(soapMessage, GetOfferQuestionsResponse.class)
        .flatMap(prozessAntwortExtractor::extractProzessAntwort)
        .ifPresent(response -> handleOfferResponse(response, statisticalLogEntry));

    SoapMessageUtil.parseContent(soapMessage, GetOrderResponse.class)
        .flatMap(prozessAntwortExtractor::extractProzessAntwort)
        .ifPresent(response -> handleOrderResponse(response, statisticalLogEntry));

    SoapMessageUtil.parseContent(soapMessage, GetOrderQualifiedResponse.class)
        .flatMap(prozessAntwortExtractor::extractProzessAntwort)
        .ifPresent(response -> handleOrderResponse(response, statisticalLogEntry));

    SoapMessageUtil.parseContent(soapMessage, GetOrderQuestionsResponse.class)
        .flatMap(prozessAntwortExtractor::extractProzessAntwort)
        .ifPresent(response -> handleOrderResponse(response, statisticalLogEntry));

    SoapMessageUtil.parseContent(soapMessage, SetOrderResponse.class)
        .flatMap(prozessAntwortExtractor::extractProzessAntwort)
        .ifPresent(response -> handleOrderResponse(response, statisticalLogEntry));

    SoapMessageUtil.parseContent(soapMessage, SetOrderQualifiedResponse.class)
        .flatMap(prozessAntwortExtractor::extractProzessAntwort)
        .ifPresent(response -> handleOrderResponse(response, statisticalLogEntry));

    // File responses have no sales products, so the sector is set to the unknown marker without
    // unwrapping.
    SoapMessageUtil.parseContent(soapMessage, GetFileResponse.class)
            .ifPresent(response -> statisticalLogEntry.addSupplier(
                    Norm420CommonStatisticalLogEntryKeys.PRODUCT_SPARTE, () -> Constants.UNKNOWN_VALUE));
  }

  private void handleQuoteResponse(
      CTProzessAntwort response, StatisticalLogEntry statisticalLogEntry) {
    // Throws ClassCastException if the extracted response is not a quote response.
    CTQuoteResponse quoteResponse = (CTQuoteResponse) response;

    // Without a tarification part there is nothing to read, so the unknown marker is stored.
    // Otherwise the part is read when the supplier runs, not now.
    if (quoteResponse.getTarifierung() != null) {
      statisticalLogEntry.addSupplier(
          Norm420CommonStatisticalLogEntryKeys.PRODUCT_SPARTE,
          () -> parseProductSparte(quoteResponse.getTarifierung().getVerkaufsprodukt()));
    } else {
      statisticalLogEntry.addSupplier(
          Norm420CommonStatisticalLogEntryKeys.PRODUCT_SPARTE, () -> Constants.UNKNOWN_VALUE);
    }
  }

  private void handleOfferResponse(
      CTProzessAntwort response, StatisticalLogEntry statisticalLogEntry) {
    // Same pattern as the quote handler, keyed on the offer part, and the cast requires an offer
    // response.
    CTOfferResponse offerResponse = (CTOfferResponse) response;

    if (offerResponse.getAngebot() != null) {
      statisticalLogEntry.addSupplier(
          Norm420CommonStatisticalLogEntryKeys.PRODUCT_SPARTE,
          () -> parseProductSparte(offerResponse.getAngebot().getVerkaufsprodukt()));
    } else {
      statisticalLogEntry.addSupplier(
          Norm420CommonStatisticalLogEntryKeys.PRODUCT_SPARTE, () -> Constants.UNKNOWN_VALUE);
    }
  }

  private void handleOrderResponse(
      CTProzessAntwort response, StatisticalLogEntry statisticalLogEntry) {
    // Same pattern again, keyed on the application part, and the cast requires an order response.
    CTOrderResponse orderResponse = (CTOrderResponse) response;

    if (orderResponse.getAntrag() != null) {
      statisticalLogEntry.addSupplier(
          Norm420CommonStatisticalLogEntryKeys.PRODUCT_SPARTE,
          () -> parseProductSparte(orderResponse.getAntrag().getVerkaufsprodukt()));
    } else {
      statisticalLogEntry.addSupplier(
          Norm420CommonStatisticalLogEntryKeys.PRODUCT_SPARTE, () -> Constants.UNKNOWN_VALUE);
    }
  }

  /**
   * Flattens the products of all sales products, skips products without a sector, and joins each
   * sector's schema value with commas. Products whose sectors have values X and Y give "X,Y".
   * Duplicates are kept, so two products with the same sector give "X,X". If no product has a
   * sector, the result is the unknown marker.
   */
  private String parseProductSparte(List<CTVerkaufsprodukt> verkaufsproduktList) {

    String productSparte =
        verkaufsproduktList.stream()
            .flatMap(verkaufsprodukt -> verkaufsprodukt.getProdukt().stream())
            .map(CTProdukt::getSparte)
            .filter(Objects::nonNull)
            .map(STSparte::value)
            .collect(Collectors.joining(","));

    if (StringUtils.isEmpty(productSparte)) {
      return Constants.UNKNOWN_VALUE;
    }

    return productSparte;
  }
}
