/*
 * Applies default business rules to quote, offer and order requests. A request is rejected by
 * handing a fresh response object and a status message to
 * validationUtilities.buildResponseAndThrowException. Every public check first returns at once
 * when business validation is switched off in GenericStandardAdapterProperties. Quote, offer and
 * order checks share checkZahlungsweiseNotSupported, which gathers the requested payment methods
 * from both the Verkaufsprodukt and the Produkt level via collectAllZahlungsweisen. The qualified
 * and set-order variants delegate down to validateGetOrder, while the questions and file checks
 * enforce nothing beyond the flag. @Order(Ordered.HIGHEST_PRECEDENCE) places this bean ahead of
 * lower-ordered beans when Spring injects an ordered list of validators.
 */
package eu.evtenix.biproadapter.provider.norm420common.standardadapter.validation;

import eu.evtenix.biproadapter.provider.common.genericapi.exception.RequestValidationException;
import eu.evtenix.biproadapter.provider.common.genericapi.util.ValidationUtilities;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;
import eu.evtenix.biproadapter.provider.norm420common.api.enumerations.Norm420CommonBiproStatusMessages;
import eu.evtenix.biproadapter.provider.norm420common.api.validation.AbstractRequestValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.bipro.namespace.allgemein.CTFileRequest;
import net.bipro.namespace.datentypen.STDokumentartID;
import net.bipro.namespace.datentypen.STUnterschriftsverfahren;
import net.bipro.namespace.datentypen.STZahlungsweise;
import net.bipro.namespace.nachrichten.CTProzessAntwort;
import net.bipro.namespace.produktmodell.CTVerkaufsprodukt;
import net.bipro.namespace.versicherung.tarifierung.CTOfferRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOfferResponse;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOrderResponse;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteRequest;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class DefaultValidationBean extends AbstractRequestValidator {

  /**
   * Every rejection in this class passes through buildResponseAndThrowException on this object.
   */
  private final ValidationUtilities validationUtilities;
  /**
   * Read on every call, so the businessValidationEnabled flag is evaluated per request rather than
   * once at construction.
   */
  private final GenericStandardAdapterProperties properties;

  public DefaultValidationBean(ValidationUtilities validationUtilities,
      GenericStandardAdapterProperties properties) {
    this.validationUtilities = validationUtilities;
    this.properties = properties;
  }

  /**
   * Validate payment method (1:1 mapping to xml tags: "Verkaufsprodukt.GewuenschteZahlungsweise" or "Verkaufsprodukt.Produkt.GewuenschteZahlungsweise")
   *
   * @throws RequestValidationException RequestValidationException
   */
  @Override
  public void validateGetQuote(CTQuoteRequest request) throws RequestValidationException {
    if (!properties.isBusinessValidationEnabled()) {
      return;
    }

    checkZahlungsweiseNotSupported(request.getTarifierung().getVerkaufsprodukt(), new CTQuoteResponse());

    // Anfordern von Dokumenten nicht zugelassen
    if (!request.getTarifierung().getDokumentanforderung().isEmpty()) {
      validationUtilities.buildResponseAndThrowException(
          new CTQuoteResponse(),
          Norm420CommonBiproStatusMessages.DOCUMENT_REQUEST_IS_NOT_ALLOWED);
    }
  }

  /**
   * We throw following Bipro Status Message:
   * DOCUMENT_REQUEST_FAILED: Validate document access
   */
  @Override
  public void validateGetOffer(CTOfferRequest request) throws RequestValidationException {
    if (!properties.isBusinessValidationEnabled()) {
      return;
    }

    checkZahlungsweiseNotSupported(request.getAngebot().getVerkaufsprodukt(), new CTOfferResponse());

    // Flattens the art IDs of every Dokumentanforderung. Any other art ID passes, and an offer
    // with no document requests is accepted by this rule.
    request.getAngebot().getDokumentanforderung().stream().flatMap(dokumentanforderung ->
        dokumentanforderung.getArtID().stream())
        // ANTRAG: no access to documents
        // ANGEBOTSANFORDERUNG: no access to documents
        .filter(documentArtId -> documentArtId.equals(STDokumentartID.ANTRAG)
        || documentArtId.equals(STDokumentartID.ANGEBOTSANFORDERUNG))
        .forEach(documentArtId -> validationUtilities.buildResponseAndThrowException(
            new CTOfferResponse(),
            Norm420CommonBiproStatusMessages.DOCUMENT_REQUEST_FAILED));
  }

  @Override
  public void validateGetOrder(CTOrderRequest request) throws RequestValidationException {
    if (!properties.isBusinessValidationEnabled()) {
      return;
    }

    checkZahlungsweiseNotSupported(request.getAntrag().getVerkaufsprodukt(), new CTOrderResponse());

    // isBlank also rejects a Vorgangsnummer made only of whitespace, not just a null or empty one.
    if (StringUtils.isBlank(request.getAntrag().getVorgangsnummerVM())) {
      validationUtilities.buildResponseAndThrowException(new CTOrderResponse(),
          Norm420CommonBiproStatusMessages.NO_VORGANGSNUMMER_VM);
    }

    // The union of both levels is counted. One method named on the Verkaufsprodukt and repeated on
    // a Produkt is still a single method, while two different methods give size 2 and are
    // rejected.
    if (isMoreThanOneZahlungsweise(request.getAntrag().getVerkaufsprodukt())) {
      validationUtilities.buildResponseAndThrowException(new CTOrderResponse(),
          Norm420CommonBiproStatusMessages.MULTIPLE_PAYMENT_METHODS_IS_NOT_ALLOWED);
    }

    validateSignatureProcedure(request);
  }

  @Override
  public void validateGetOrderQualified(CTOrderRequest request) throws RequestValidationException {
    if (!properties.isBusinessValidationEnabled()) {
      return;
    }

    // The flag is checked again inside validateGetOrder; the qualified variant adds no rules of
    // its own.
    validateGetOrder(request);
  }

  @Override
  public void validateSetOrder(CTOrderRequest request) throws RequestValidationException {
    if (!properties.isBusinessValidationEnabled()) {
      return;
    }

    validateGetOrder(request);
  }

  @Override
  public void validateSetOrderQualified(CTOrderRequest request) throws RequestValidationException {
    if (!properties.isBusinessValidationEnabled()) {
      return;
    }

    // Goes through validateSetOrder and then validateGetOrder, so all four order variants enforce
    // the same rules.
    validateSetOrder(request);
  }

  /**
   * The questions and file checks below only test the flag and accept every request either way.
   */
  @Override
  public void validateGetQuoteQuestions(CTQuoteRequest request) throws RequestValidationException {
    if (!properties.isBusinessValidationEnabled()) {
      return;
    }
  }

  @Override
  public void validateGetOfferQuestions(CTOfferRequest request) throws RequestValidationException {
    if (!properties.isBusinessValidationEnabled()) {
      return;
    }
  }

  @Override
  public void validateGetOrderQuestions(CTOrderRequest request) throws RequestValidationException {
    if (!properties.isBusinessValidationEnabled()) {
      return;
    }
  }

  @Override
  public void validateGetFile(CTFileRequest request) throws RequestValidationException {
    if (!properties.isBusinessValidationEnabled()) {
      return;
    }
  }

  private void validateSignatureProcedure(CTOrderRequest request) {
    // The enum's value() is turned back into an STUnterschriftsverfahren with fromValue before the
    // inherited support check. Unterschriftsverfahren must be present on the Antrag, since value()
    // is called on it directly.
    if (signatureProcedureIsNotSupported(STUnterschriftsverfahren.fromValue(request.getAntrag()
        .getUnterschriftsverfahren().value()))) {
      validationUtilities.buildResponseAndThrowException(new CTOrderResponse(),
          Norm420CommonBiproStatusMessages.SIGNATURE_PROCEDURE_NOT_SUPPORTED);
    }
  }

  /**
   * An empty set is rejected just like an unsupported method, so a request must name at least one
   * payment method at some level. The response object passed in sets the response type used for
   * the error.
   */
  private void checkZahlungsweiseNotSupported(List<CTVerkaufsprodukt> verkaufsprodukt,
      CTProzessAntwort response) {
    Set<STZahlungsweise> allZahlungsweisen = collectAllZahlungsweisen(verkaufsprodukt);
    boolean isAnyZahlungsweiseNotSupported = allZahlungsweisen.stream().anyMatch(this::paymentMethodIsNotSupported);
    if (allZahlungsweisen.isEmpty() || isAnyZahlungsweiseNotSupported) {
      validationUtilities.buildResponseAndThrowException(response,
              Norm420CommonBiproStatusMessages.DESIRED_PAYMENT_METHOD_IS_NOT_SUPPORTED);
    }
  }

  /**
   * Merges the Verkaufsprodukt-level and Produkt-level lists into one HashSet, so their order is
   * lost and duplicates collapse. An empty input list gives an empty set.
   */
  private Set<STZahlungsweise> collectAllZahlungsweisen(List<CTVerkaufsprodukt> verkaufsprodukt) {
    Set<STZahlungsweise> zahlungsweisenFromVerkaufsprodukt = verkaufsprodukt.stream()
            .flatMap(vp -> vp.getGewuenschteZahlungsweise().stream()).collect(Collectors.toSet());

    Set<STZahlungsweise> zahlungsweiseFromProduct = verkaufsprodukt.stream()
            .flatMap(vk -> vk.getProdukt().stream())
            .flatMap(p -> p.getGewuenschteZahlungsweise().stream()).collect(Collectors.toSet());

    Set<STZahlungsweise> overallZahlungsweisen = new HashSet<>();
    overallZahlungsweisen.addAll(zahlungsweisenFromVerkaufsprodukt);
    overallZahlungsweisen.addAll(zahlungsweiseFromProduct);
    return overallZahlungsweisen;
  }

  private boolean isMoreThanOneZahlungsweise(List<CTVerkaufsprodukt> verkaufsprodukt) {
    Set<STZahlungsweise> overallZahlungsweisen = collectAllZahlungsweisen(verkaufsprodukt);
    return overallZahlungsweisen.size() > 1;
  }
}
