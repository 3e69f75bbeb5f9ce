package eu.evtenix.biproadapter.provider.norm420common.api;

import net.bipro.namespace.allgemein.CTFileRequest;
import net.bipro.namespace.allgemein.CTFileResponse;
import net.bipro.namespace.versicherung.tarifierung.CTOfferRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOfferResponse;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOrderResponse;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteRequest;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteResponse;

/**
 * <p>
 * <code>Norm420CommonMappingAdapter</code> interface is a mediator between general BiPRO objects
 * and domain-related objects.
 * </p>
 */
public interface Norm420CommonMappingAdapter {

    /**
     * Parses {@link CTQuoteRequest CTQuoteRequest} object
     * to {@link CTQuoteResponse CTQuoteResponse} object.
     * The method covers Tarifierung durchführen (GetQuote)
     *
     * @param request - domain-related request
     */
    CTQuoteResponse getQuote(
        CTQuoteRequest request);

    /**
     * Parses {@link CTOfferRequest CTOfferRequest} object
     * to {@link CTOfferResponse CTOfferResponse} object.
     * The method covers Tarifierung durchführen (GetOffer)
     *
     * @param request - domain-related request
     */
    CTOfferResponse getOffer(
        CTOfferRequest request);

    /**
     * Parses {@link CTOrderRequest CTOrderRequest} object
     * to {@link CTOrderResponse CTOrderResponse} object.
     * The method covers Tarifierung durchführen (GetOrder)
     *
     * @param request - domain-related request
     */
    CTOrderResponse getOrder(
        CTOrderRequest request);

    /**
     * Parses {@link CTOrderRequest CTOrderRequest} object
     * to {@link CTOrderResponse CTOrderResponse} object.
     * The method covers Tarifierung durchführen (GetOrderQualified)
     *
     * @param request - domain-related request
     */
    CTOrderResponse getOrderQualified(
        CTOrderRequest request);

    /**
     * Parses {@link CTOrderRequest CTOrderRequest} object
     * to {@link CTOrderResponse CTOrderResponse} object.
     * The method covers Tarifierung durchführen (SetOrder)
     *
     * @param request - domain-related request
     */
    CTOrderResponse setOrder(
        CTOrderRequest request);

    /**
     * Parses {@link CTOrderRequest CTOrderRequest} object
     * to {@link CTOrderResponse CTOrderResponse} object.
     * The method covers Tarifierung durchführen (SetOrderQualified)
     *
     * @param request - domain-related request
     */
    CTOrderResponse setOrderQualified(
        CTOrderRequest request);

    /**
     * Parses {@link CTQuoteRequest CTQuoteRequest} object
     * to {@link CTQuoteResponse CTQuoteResponse} object.
     * The method covers Tarifierung durchführen (GetQuoteQuestions)
     *
     * @param request - domain-related request
     */
    CTQuoteResponse getQuoteQuestions(
        CTQuoteRequest request);

    /**
     * Parses {@link CTOfferRequest CTOfferRequest} object
     * to {@link CTOfferResponse CTOfferResponse} object.
     * The method covers Tarifierung durchführen (GetOfferQuestions)
     *
     * @param request - domain-related request
     */
    CTOfferResponse getOfferQuestions(
        CTOfferRequest request);

    /**
     * Parses {@link CTOrderRequest CTOrderRequest} object
     * to {@link CTOrderResponse CTOrderResponse} object.
     * The method covers Tarifierung durchführen (GetOrderQuestions)
     *
     * @param request - domain-related request
     */
    CTOrderResponse getOrderQuestions(
        CTOrderRequest request);

    /**
     * Parses {@link CTFileRequest CTFileRequest} object
     * to {@link CTFileResponse CTFileResponse} object.
     * The method covers Tarifierung durchführen (GetFile)
     *
     * @param request - domain-related request
     */
    CTFileResponse getFile(
        CTFileRequest request);
}
