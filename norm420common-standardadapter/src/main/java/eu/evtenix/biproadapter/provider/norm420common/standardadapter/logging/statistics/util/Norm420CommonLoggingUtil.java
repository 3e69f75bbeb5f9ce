/*
 * Fills a statistical log entry with tariff identifiers and job keys taken from an incoming SOAP
 * request. handleMessageLogic tries to read the message as each of four request types. A quote,
 * offer or order request passes its contained CTTAA to doRequestLogging, while a file request gets
 * the unknown marker for both keys. The values are registered as suppliers, so parseTarif and
 * parseJobKey run only when the log entry invokes them, not during handleMessageLogic. Both
 * parsers join what they find with commas and fall back to Constants.UNKNOWN_VALUE when nothing is
 * left.
 */
package eu.evtenix.biproadapter.provider.norm420common.standardadapter.logging.statistics.util;

import eu.evtenix.biproadapter.provider.common.genericapi.util.SoapMessageUtil;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities.Constants;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.StatisticalLogEntry;
import eu.evtenix.biproadapter.provider.norm420common.standardadapter.logging.statistics.Norm420CommonStatisticalLogEntryKeys;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.bipro.namespace.allgemein.CTFileRequest;
import net.bipro.namespace.partner.CTBerufstaetigkeit;
import net.bipro.namespace.partner.CTPartner;
import net.bipro.namespace.partner.CTPerson;
import net.bipro.namespace.produktmodell.CTElementarprodukt;
import net.bipro.namespace.produktmodell.CTVerkaufsprodukt;
import net.bipro.namespace.versicherung.tarifierung.CTOfferRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteRequest;
import net.bipro.namespace.versicherung.tarifierung.CTTAA;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.binding.soap.SoapMessage;

public class Norm420CommonLoggingUtil {

  /**
   * All four parse attempts run in sequence and do not exclude one another; each one that yields
   * content registers its own suppliers on the same entry.
   */
  public static void handleMessageLogic(SoapMessage message, StatisticalLogEntry logEntry) {

    SoapMessageUtil.parseContent(message, CTQuoteRequest.class)
        .ifPresent(ctQuoteRequest -> doRequestLogging(logEntry, ctQuoteRequest.getTarifierung()));

    SoapMessageUtil.parseContent(message, CTOfferRequest.class)
        .ifPresent(ctOfferRequest -> doRequestLogging(logEntry, ctOfferRequest.getAngebot()));

    SoapMessageUtil.parseContent(message, CTOrderRequest.class)
        .ifPresent(orderRequest -> doRequestLogging(logEntry, orderRequest.getAntrag()));

    SoapMessageUtil.parseContent(message, CTFileRequest.class)
        .ifPresent(fileRequest -> fileRequestLogging(logEntry));
  }

  /**
   * The lambdas capture the request object, so the parsing reads it at the moment the log entry
   * calls them.
   */
  private static void doRequestLogging(StatisticalLogEntry logEntry, CTTAA request) {
    logEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.TARIF, () -> parseTarif(request.getVerkaufsprodukt()));
    logEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.JOB_KEY, () -> parseJobKey(request.getPartner()));
  }

  private static void fileRequestLogging(StatisticalLogEntry logEntry) {
    logEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.TARIF, () -> Constants.UNKNOWN_VALUE);
    logEntry.addSupplier(Norm420CommonStatisticalLogEntryKeys.JOB_KEY, () -> Constants.UNKNOWN_VALUE);
  }

  /**
   * Only the first CTPerson in the list counts, and other partners and later persons are ignored.
   * With no person at all, a newly created CTPerson is used, so its Berufstaetigkeit list decides
   * the outcome. Null Berufsschluessel values are dropped: keys A, null, B give "A,B", while no
   * keys or only null keys give an empty string and thus the unknown marker.
   */
  private static String parseJobKey(List<CTPartner> partnerList) {
    String jobKeys = partnerList.stream().filter(partner -> partner instanceof CTPerson)
        .map(partner -> (CTPerson) partner).findFirst().orElse(new CTPerson())
        .getBerufstaetigkeit().stream().map(CTBerufstaetigkeit::getBerufsschluessel)
        .filter(Objects::nonNull).collect(Collectors.joining(","));
    if (StringUtils.isEmpty(jobKeys)) {
      return Constants.UNKNOWN_VALUE;
    }
    return jobKeys;
  }

  /**
   * Walks Verkaufsprodukt to Produkt to Elementarprodukt, dropping null Elementarprodukt entries
   * and null Kennung values. For example, two products whose Elementarprodukte carry X1 and X2
   * yield "X1,X2". Duplicate identifiers are kept.
   */
  private static String parseTarif(List<CTVerkaufsprodukt> verkaufsproduktList) {
    String tarifIds = verkaufsproduktList.stream()
        .flatMap(verkaufsprodukt -> verkaufsprodukt.getProdukt().stream())
        .flatMap(produkt -> produkt.getElementarprodukt().stream()).filter(Objects::nonNull)
        .map(CTElementarprodukt::getKennung).filter(Objects::nonNull)
        .collect(Collectors.joining(","));
    if (StringUtils.isEmpty(tarifIds)) {
      return Constants.UNKNOWN_VALUE;
    }
    return tarifIds;
  }
}
