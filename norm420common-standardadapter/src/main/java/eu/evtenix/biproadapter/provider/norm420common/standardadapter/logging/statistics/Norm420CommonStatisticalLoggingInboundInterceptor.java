/*
 * Inbound CXF interceptor that records statistics keys for incoming quote, offer, order and file
 * requests. handleMessage tries to parse the SOAP content as each of the four request types in
 * turn. For each type that matches, it registers suppliers for the operation number, agent numbers
 * and product identifiers on the statistical log entry of the current request. File requests carry
 * none of these values and get the unknown marker for all three keys. Afterwards the shared
 * logging utility processes the message with the same entry.
 */
package eu.evtenix.biproadapter.provider.norm420common.standardadapter.logging.statistics;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.util.SoapMessageUtil;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities.Constants;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.StatisticalLogEntry;
import eu.evtenix.biproadapter.provider.norm420common.standardadapter.logging.statistics.util.Norm420CommonLoggingUtil;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.bipro.namespace.allgemein.CTFileRequest;
import net.bipro.namespace.allgemein.CTVermittler;
import net.bipro.namespace.produktmodell.CTProdukt;
import net.bipro.namespace.produktmodell.CTVerkaufsprodukt;
import net.bipro.namespace.versicherung.tarifierung.CTOfferRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;

@InBiproAdapterInterceptor
public class Norm420CommonStatisticalLoggingInboundInterceptor extends AbstractSoapInterceptor {

  public Norm420CommonStatisticalLoggingInboundInterceptor() {
    // Runs in the POST_LOGICAL phase of the inbound chain, after CXF's logical processing of the
    // message.
    super(Phase.POST_LOGICAL);
  }

  @Override
  public void handleMessage(SoapMessage soapMessage) throws Fault {

    StatisticalLogEntry statisticalLogEntry = StatisticalLogEntry.getInstanceForCurrentRequest();

    // Every parse is attempted regardless of earlier matches, and the same entry object collects
    // the suppliers from whichever branches find content.
    SoapMessageUtil.parseContent(soapMessage, CTQuoteRequest.class)
        .ifPresent(request -> quoteRequestLogging(statisticalLogEntry, request));

    SoapMessageUtil.parseContent(soapMessage, CTOfferRequest.class)
        .ifPresent(request -> offerRequestLogging(statisticalLogEntry, request));

    SoapMessageUtil.parseContent(soapMessage, CTOrderRequest.class)
        .ifPresent(request -> orderRequestLogging(statisticalLogEntry, request));

    SoapMessageUtil.parseContent(soapMessage, CTFileRequest.class)
            .ifPresent(request -> fileRequestLogging(statisticalLogEntry));

    // Called last, with the entry already filled by the branches above.
    Norm420CommonLoggingUtil.handleMessageLogic(soapMessage, statisticalLogEntry);
  }

  private void quoteRequestLogging(
      StatisticalLogEntry statisticalLogEntry, CTQuoteRequest request) {

    // The operation number is resolved eagerly into a local, so the supplier captures a fixed
    // string, and null or empty becomes the unknown marker. The agent and product lambdas below
    // instead read the request only when their supplier is invoked.
    String vorgangsnummerVM =
        Optional.ofNullable(request.getTarifierung().getVorgangsnummerVM())
            .filter(Objects::nonNull)
            .filter(StringUtils::isNotEmpty)
            .orElse(Constants.UNKNOWN_VALUE);

    statisticalLogEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.OPERATION_NUMBER_VM, () -> vorgangsnummerVM);
    statisticalLogEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.AGENT_NUMBER, () -> parseVermittlernummer(request.getTarifierung().getVermittler()));
    statisticalLogEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.PRODUCT_ID, () -> parseProductIdentifiers(request.getTarifierung().getVerkaufsprodukt()));
  }

  private void offerRequestLogging(
      StatisticalLogEntry statisticalLogEntry, CTOfferRequest request) {

    String vorgangsnummerVM =
        Optional.ofNullable(request.getAngebot().getVorgangsnummerVM())
            .filter(Objects::nonNull)
            .filter(StringUtils::isNotEmpty)
            .orElse(Constants.UNKNOWN_VALUE);

    statisticalLogEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.OPERATION_NUMBER_VM, () -> vorgangsnummerVM);
    statisticalLogEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.AGENT_NUMBER, () -> parseVermittlernummer(request.getAngebot().getVermittler()));
    statisticalLogEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.PRODUCT_ID, () -> parseProductIdentifiers(request.getAngebot().getVerkaufsprodukt()));
  }

  private void orderRequestLogging(
      StatisticalLogEntry statisticalLogEntry, CTOrderRequest request) {

    String vorgangsnummerVM =
        Optional.ofNullable(request.getAntrag().getVorgangsnummerVM())
            .filter(Objects::nonNull)
            .filter(StringUtils::isNotEmpty)
            .orElse(Constants.UNKNOWN_VALUE);

    statisticalLogEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.OPERATION_NUMBER_VM, () -> vorgangsnummerVM);
    statisticalLogEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.AGENT_NUMBER, () -> parseVermittlernummer(request.getAntrag().getVermittler()));
    statisticalLogEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.PRODUCT_ID, () -> parseProductIdentifiers(request.getAntrag().getVerkaufsprodukt()));
  }

  /**
   * File requests get the unknown marker for all three keys, so the entry holds these keys for
   * each of the four request types handled here.
   */
  private void fileRequestLogging(
          StatisticalLogEntry statisticalLogEntry) {

    statisticalLogEntry.addSupplier(
            Norm420CommonStatisticalLogEntryKeys.OPERATION_NUMBER_VM, () -> Constants.UNKNOWN_VALUE);
    statisticalLogEntry.addSupplier(
            Norm420CommonStatisticalLogEntryKeys.AGENT_NUMBER, () -> Constants.UNKNOWN_VALUE);
    statisticalLogEntry.addSupplier(
            Norm420CommonStatisticalLogEntryKeys.PRODUCT_ID, () -> Constants.UNKNOWN_VALUE);
  }

  /**
   * Joins the non-null agent numbers with commas: numbers "A1", null and "B2" give "A1,B2". An
   * empty list or all-null numbers join to an empty string, which is reported as the unknown
   * marker.
   */
  private String parseVermittlernummer(List<CTVermittler> vermittlerList) {

    String vermittlerIds =
        vermittlerList.stream()
            .map(CTVermittler::getVermittlernummer)
            .filter(Objects::nonNull)
            .collect(Collectors.joining(","));

    if (StringUtils.isEmpty(vermittlerIds)) {
      return Constants.UNKNOWN_VALUE;
    }

    return vermittlerIds;
  }

  /**
   * Flattens the products of every sales product and joins their non-null identifiers with commas.
   * Two sales products holding products with identifiers "P1" and "P2" give "P1,P2". If no
   * identifier is present, the result is the unknown marker.
   */
  private String parseProductIdentifiers(List<CTVerkaufsprodukt> verkaufsproduktList) {

    String productIds =
        verkaufsproduktList.stream()
            .flatMap(verkaufsprodukt -> verkaufsprodukt.getProdukt().stream())
            .map(CTProdukt::getKennung)
            .filter(Objects::nonNull)
            .collect(Collectors.joining(","));

    if (StringUtils.isEmpty(productIds)) {
      return Constants.UNKNOWN_VALUE;
    }

    return productIds;
  }
}
