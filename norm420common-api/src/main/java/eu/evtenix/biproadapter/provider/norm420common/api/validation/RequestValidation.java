/*
 * Declares one validation hook for each BiPRO request operation: ten in all, grouped by request
 * type, with the order request shared by five of them. A hook returns nothing when the request is
 * accepted and rejects it by throwing RequestValidationException; AbstractRequestValidator
 * implements this interface and supplies the configured supported-value checks.
 */
package eu.evtenix.biproadapter.provider.norm420common.api.validation;

import eu.evtenix.biproadapter.provider.common.genericapi.exception.RequestValidationException;

import net.bipro.namespace.allgemein.CTFileRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOfferRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteRequest;

/**
 * Implementations decide which rules apply to each operation; a caller must invoke the matching
 * method before processing the request.
 */
public interface RequestValidation {

  //getQuote
  void validateGetQuote(CTQuoteRequest quoteRequest) throws RequestValidationException;
  
  //getOffer
  void validateGetOffer(CTOfferRequest offerRequest) throws RequestValidationException;
  
  //getOrder
  void validateGetOrder(CTOrderRequest orderRequest) throws RequestValidationException;
  
  //getOrderQualified
  void validateGetOrderQualified(CTOrderRequest orderRequest) throws RequestValidationException;
  
  //setOrder
  void validateSetOrder(CTOrderRequest orderRequest) throws RequestValidationException;
  
  //setOrderQualified
  void validateSetOrderQualified(CTOrderRequest orderRequest) throws RequestValidationException;
  
  //getQuoteQuestions
  void validateGetQuoteQuestions(CTQuoteRequest quoteRequest) throws RequestValidationException;

  //getOfferQuestions
  void validateGetOfferQuestions(CTOfferRequest offerRequest) throws RequestValidationException;

  //getOrderQuestions
  void validateGetOrderQuestions(CTOrderRequest orderRequest) throws RequestValidationException;

  //getFile
  void validateGetFile(CTFileRequest fileRequest) throws RequestValidationException;
}
