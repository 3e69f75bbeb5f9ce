/*
 * Passes each request-validation call on to every RequestValidation bean that Spring injects, in
 * the list's order. Each public method runs the matching method on all validators in turn. An
 * exception from one validator propagates out of forEach and leaves the later validators unrun.
 * With an empty list, no checks happen.
 */
package eu.evtenix.biproadapter.provider.norm420common.standardadapter.validation;

import eu.evtenix.biproadapter.provider.common.genericapi.exception.RequestValidationException;
import eu.evtenix.biproadapter.provider.norm420common.api.validation.RequestValidation;

import java.util.List;

import net.bipro.namespace.allgemein.CTFileRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOfferRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteRequest;

import org.springframework.stereotype.Component;

@Component
public class RequestValidator {

  private final List<RequestValidation> validations;

  public RequestValidator(List<RequestValidation> validations) {
    this.validations = validations;
  }

  /**
   * Here will be invoked all registered {@link RequestValidation#validateGetQuote}
   * <br>
   * If we like to execute our custom validations,
   * we must register a bean that implements the abstract class
   * {@link eu.evtenix.biproadapter.provider.norm420common.api.validation.AbstractRequestValidator}
   */
  public void validateGetQuote(CTQuoteRequest request) throws RequestValidationException {
    // RequestValidationException must be unchecked, since a lambda passed to forEach cannot throw
    // a checked exception.
    validations.stream().forEach(v -> v.validateGetQuote(request));
  }

  public void validateGetOffer(CTOfferRequest request) throws RequestValidationException {
    validations.stream().forEach(v -> v.validateGetOffer(request));
  }

  public void validateGetOrder(CTOrderRequest request) throws RequestValidationException {
    validations.stream().forEach(v -> v.validateGetOrder(request));
  }

  /**
   * Each qualified and set-order method calls only its own counterpart on every validator; any
   * sharing of rules between these operations happens inside the validators themselves.
   */
  public void validateGetOrderQualified(CTOrderRequest request) throws RequestValidationException {
    validations.stream().forEach(v -> v.validateGetOrderQualified(request));
  }

  public void validateSetOrder(CTOrderRequest request) throws RequestValidationException {
    validations.stream().forEach(v -> v.validateSetOrder(request));
  }

  public void validateSetOrderQualified(CTOrderRequest request) throws RequestValidationException {
    validations.stream().forEach(v -> v.validateSetOrderQualified(request));
  }

  public void validateGetQuoteQuestions(CTQuoteRequest request) throws RequestValidationException {
    validations.stream().forEach(v -> v.validateGetQuoteQuestions(request));
  }

  public void validateGetOfferQuestions(CTOfferRequest request) throws RequestValidationException {
    validations.stream().forEach(v -> v.validateGetOfferQuestions(request));
  }

  public void validateGetOrderQuestions(CTOrderRequest request) throws RequestValidationException {
    validations.stream().forEach(v -> v.validateGetOrderQuestions(request));
  }

  public void validateGetFile(CTFileRequest request) throws RequestValidationException {
    validations.stream().forEach(v -> v.validateGetFile(request));
  }
}
