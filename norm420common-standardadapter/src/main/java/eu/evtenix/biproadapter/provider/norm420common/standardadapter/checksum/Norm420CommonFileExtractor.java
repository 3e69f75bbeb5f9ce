/*
 * Collects the CTDatei entries carried in a BiPRO process response. The response's runtime type
 * picks one of four branches. Quote, offer and order responses read the files of their business
 * process part (tarification, offer or application). File responses read their files directly. Any
 * other type, and null, falls through to an empty collection.
 */
package eu.evtenix.biproadapter.provider.norm420common.standardadapter.checksum;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.FileExtractor;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.bipro.namespace.allgemein.CTDatei;
import net.bipro.namespace.allgemein.CTFileResponse;
import net.bipro.namespace.gevo.CTGeschaeftsvorgang;
import net.bipro.namespace.nachrichten.CTProzessAntwort;
import net.bipro.namespace.versicherung.tarifierung.CTOfferResponse;
import net.bipro.namespace.versicherung.tarifierung.CTOrderResponse;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteResponse;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class Norm420CommonFileExtractor implements FileExtractor {

  @Override
  public Collection<CTDatei> extractFiles(CTProzessAntwort prozessAntwort) {

    // Each branch wraps the single response in a stream so that the null filter drops a missing
    // business process part, giving an empty list instead of a NullPointerException.
    if (prozessAntwort instanceof CTQuoteResponse) {
      CTQuoteResponse response = (CTQuoteResponse) prozessAntwort;

      return Stream.of(response)
          .map(CTQuoteResponse::getTarifierung)
          .filter(Objects::nonNull)
          .map(CTGeschaeftsvorgang::getDatei)
          .flatMap(Collection::stream)
          .collect(Collectors.toList());
    } else if (prozessAntwort instanceof CTOfferResponse) {
      CTOfferResponse response = (CTOfferResponse) prozessAntwort;

      return Stream.of(response)
          .map(CTOfferResponse::getAngebot)
          .filter(Objects::nonNull)
          .map(CTGeschaeftsvorgang::getDatei)
          .flatMap(Collection::stream)
          .collect(Collectors.toList());
    } else if (prozessAntwort instanceof CTOrderResponse) {
      CTOrderResponse response = (CTOrderResponse) prozessAntwort;

      return Stream.of(response)
          .map(CTOrderResponse::getAntrag)
          .filter(Objects::nonNull)
          .map(CTGeschaeftsvorgang::getDatei)
          .flatMap(Collection::stream)
          .collect(Collectors.toList());
    } else if (prozessAntwort instanceof CTFileResponse) {
      CTFileResponse response = (CTFileResponse) prozessAntwort;

      // The files hang directly off the file response, so there is no business process part to
      // null-check here.
      return Stream.of(response).map(CTFileResponse::getDatei).flatMap(Collection::stream).collect(Collectors.toList());
    }

    // Reached for unsupported response types and for a null argument, since instanceof is false
    // for null.
    return CollectionUtils.EMPTY_COLLECTION;
  }
}
