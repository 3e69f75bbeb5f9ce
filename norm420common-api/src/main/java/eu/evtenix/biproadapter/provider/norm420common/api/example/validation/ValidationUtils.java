package eu.evtenix.biproadapter.provider.norm420common.api.example.validation;

import eu.evtenix.biproadapter.provider.common.genericapi.BiproVersion;
import eu.evtenix.biproadapter.provider.common.genericapi.exception.RequestValidationException;
import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproStatusMessageAware;
import eu.evtenix.biproadapter.provider.common.genericapi.util.CommonBiproObjectFactory;
import eu.evtenix.biproadapter.provider.norm420common.api.enumerations.Norm420CommonBiproStatusMessages;

import java.util.List;

import net.bipro.namespace.nachrichten.CTProzessAntwort;
import net.bipro.namespace.produktmodell.CTVerkaufsprodukt;
import net.bipro.namespace.versicherung.tarifierung.CTOfferResponse;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOrderResponse;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteResponse;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Request checks used by the example adapters. Every failed check ends by throwing a
 * RequestValidationException that carries an already-filled BiPRO response.
 */
public final class ValidationUtils {
    /**
     * 1 should not be available and can be used for mocks
     */
    private static final String TESTING_ID = NumberUtils.INTEGER_ONE.toString();

    private BiproVersion biproVersion;
    private CommonBiproObjectFactory biproObjectFactory;

    public ValidationUtils(final BiproVersion biproVersion,
        final CommonBiproObjectFactory biproObjectFactory) {
        this.biproVersion = biproVersion;
        this.biproObjectFactory = biproObjectFactory;
    }

    public static String getTestingId() {
        return TESTING_ID;
    }

    public enum PossibleResponsesForPartialValidationOfGetQuote {
        CT_QUOTE_RESPONSE,
        CT_OFFER_RESPONSE,
        CT_ORDER_RESPONSE
    }

    /**
     * Validates some fields within all used sales products
     * If:
     * - desired payment method size is greater than 1
     * then throws proper exception
     *
     * @param salesProducts sales products
     * @param response      type of the response that will be returned in case of validation error
     *                      CT_QUOTE_RESPONSE
     *                      CT_OFFER_RESPONSE
     *                      CT_ORDER_RESPONSE
     */
    public void partialValidationOfGetQuote(final List<CTVerkaufsprodukt> salesProducts,
        final PossibleResponsesForPartialValidationOfGetQuote response) {
        // Desired payment methods are checked at two levels: first on each sales product, then on
        // each product inside it. A product counts only if it has more than one entry, so an empty
        // list or a single entry passes. The first hit throws, so later entries are never
        // examined.
        salesProducts.stream()
            .filter(salesProduct -> salesProduct.getGewuenschteZahlungsweise().size() > 1)
            .forEach(salesProduct -> chooseResponseTypeAndPerformActionForPartialValidationOfGetQuote(response));

        salesProducts.stream()
            .flatMap(salesProduct -> salesProduct.getProdukt().stream())
            .filter(product -> product.getGewuenschteZahlungsweise().size() > 1)
            .forEach(product -> chooseResponseTypeAndPerformActionForPartialValidationOfGetQuote(response));
    }

    /**
     * Chooses a type of the response with needed properties and throws exception with BiPRO message
     *
     * @param response type of the response that will be returned in case of validation error
     *                 CT_QUOTE_RESPONSE
     *                 CT_OFFER_RESPONSE
     *                 CT_ORDER_RESPONSE
     */
    public void chooseResponseTypeAndPerformActionForPartialValidationOfGetQuote(
        final PossibleResponsesForPartialValidationOfGetQuote response) {
        // Quote responses report that multiple payment methods are technically unsupported. Offer
        // and order responses report that the desired payment method is unsupported. A null
        // response type causes a NullPointerException in the switch.
        switch (response) {
            case CT_QUOTE_RESPONSE:
                buildResponseAndThrowException(new CTQuoteResponse(),
                    Norm420CommonBiproStatusMessages.MULTIPLE_PAYMENT_METHODS_TECNICALY_NOT_SUPPORTED);
                break;
            case CT_OFFER_RESPONSE:
                buildResponseAndThrowException(new CTOfferResponse(),
                    Norm420CommonBiproStatusMessages.DESIRED_PAYMENT_METHOD_IS_NOT_SUPPORTED);
                break;
            case CT_ORDER_RESPONSE:
                buildResponseAndThrowException(new CTOrderResponse(),
                    Norm420CommonBiproStatusMessages.DESIRED_PAYMENT_METHOD_IS_NOT_SUPPORTED);
                break;
        }
    }

    public void validateVorgangsnummerAvailability(final CTOrderRequest request) {
        // The null check comes first so that a request without a Vorgangsnummer passes. Only an
        // exact string match with "1" is rejected.
        if (request.getAntrag().getVorgangsnummer() != null
            && request.getAntrag().getVorgangsnummer().equals(getTestingId())) {
            buildResponseAndThrowException(new CTOrderResponse(),
                Norm420CommonBiproStatusMessages.OPERATION_NUMBER_ALREADY_USED);
        }
    }

    /**
     * Builds a response accordingly to BiPRO
     *
     * @param response                  response object to which a message will be added
     * @param biproStatusMessageAware   message in compliance to BiPRO 420 (partially)
     * @throws RequestValidationException to omit processing
     */
    public void buildResponseAndThrowException(final CTProzessAntwort response,
        final BiproStatusMessageAware biproStatusMessageAware) throws RequestValidationException {
        // The version and status are set before throwing, so the exception carries a complete
        // response. This method never returns normally.
        response.setBiPROVersion(biproVersion.getBiproVersionAsString());
        response.setStatus(biproObjectFactory.createStatusWithMessage(biproStatusMessageAware));
        throw new RequestValidationException(response);
    }
}
