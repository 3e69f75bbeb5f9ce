/*
 * Serves as the SOAP port type for the service. Each public operation is guarded by a Spring
 * Security @Secured attribute named after it. It hands its request, a private ...Logic method and
 * a response constructor to the shared exception handler. Each ...Logic method first runs the
 * matching RequestValidator check and only then calls the same-named method of
 * Norm420CommonMappingAdapter, whose result becomes the response. The class keeps no per-request
 * state; its injected collaborators are shared by all calls.
 */
package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.BiproFacadeExceptionHandler;
import eu.evtenix.biproadapter.provider.norm420common.api.Norm420CommonMappingAdapter;
import eu.evtenix.biproadapter.provider.norm420common.standardadapter.validation.RequestValidator;

import net.bipro.namespace.BiproException;
import net.bipro.namespace.GewerbeServicePortType;
import net.bipro.namespace.allgemein.CTFileRequest;
import net.bipro.namespace.allgemein.CTFileResponse;
import net.bipro.namespace.versicherung.tarifierung.CTOfferRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOfferResponse;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOrderResponse;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteRequest;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Service;

/** 
 * Main and only starting point for all incoming calls for the Norm426 BIPRO Service
 *
 */
@Service
public class Norm426PortTypeImpl implements GewerbeServicePortType {

    private static final Logger log = LoggerFactory.getLogger(Norm426PortTypeImpl.class);

    /**
     * Does the actual request-to-response work; every ...Logic method ends with a call to the
     * same-named method here.
     */
    @Autowired
    private Norm420CommonMappingAdapter norm420CommonMappingAdapter;

    /**
     * Wraps every operation: it receives the logic method, the request and a no-argument
     * constructor of the operation's response type.
     */
    @Autowired
    private BiproFacadeExceptionHandler exceptionHandler;

    /**
     * Offers one validate... method per operation, each called before the mapping adapter is
     * reached.
     */
    @Autowired
    private RequestValidator requestValidator;
    
    /**
     * GetQuote from BIPRO Norm420
     */
    @Secured("GetQuote")
    @Override
    public CTQuoteResponse getQuote(CTQuoteRequest getQuoteParameters) throws BiproException {
        // The logic runs inside handleExceptions rather than being called directly, so every
        // operation goes through the same handler; CTQuoteResponse::new lets the handler create a
        // fresh response of this operation's own type.
        return exceptionHandler.handleExceptions(this::getQuoteLogic, getQuoteParameters, CTQuoteResponse::new);
    }

    private CTQuoteResponse getQuoteLogic(CTQuoteRequest getQuoteParameters) {
        // Validation comes first; if it throws, the mapping adapter is never called and the
        // exception goes back to handleExceptions.
        requestValidator.validateGetQuote(getQuoteParameters);
        return norm420CommonMappingAdapter.getQuote(getQuoteParameters);
    }

    /**
     * GetOffer from BIPRO Norm420
     */
    @Secured("GetOffer")
    @Override
    public CTOfferResponse getOffer(CTOfferRequest getAngebotParameters) throws BiproException {
        return exceptionHandler.handleExceptions(this::getOfferLogic, getAngebotParameters, CTOfferResponse::new);
    }

    private CTOfferResponse getOfferLogic(CTOfferRequest getAngebotParameters) {
        // Offer requests keep the same order: validateGetOffer has to pass before getOffer is
        // called on the adapter.
        requestValidator.validateGetOffer(getAngebotParameters);
        return norm420CommonMappingAdapter.getOffer(getAngebotParameters);
    }

    /**
     * GetOrder from BIPRO Norm420
     */
    @Secured("GetOrder")
    @Override
    public CTOrderResponse getOrder(CTOrderRequest getAnfrageParameters) throws BiproException {
        return exceptionHandler.handleExceptions(this::getOrderLogic, getAnfrageParameters, CTOrderResponse::new);
    }

    private CTOrderResponse getOrderLogic(CTOrderRequest getAnfrageParameters) {
        requestValidator.validateGetOrder(getAnfrageParameters);
        return norm420CommonMappingAdapter.getOrder(getAnfrageParameters);
    }

    /**
     * GetOrderQualified from BIPRO Norm420
     */
    @Secured("GetOrderQualified")
    @Override
    public CTOrderResponse getOrderQualified(CTOrderRequest getOrderQualifiedParameters) throws BiproException {
        // Shares CTOrderRequest and CTOrderResponse with getOrder and setOrder; only the security
        // attribute, the validator method and the adapter method tell these operations apart.
        return exceptionHandler.handleExceptions(this::getOrderQualifiedLogic, getOrderQualifiedParameters, CTOrderResponse::new);
    }

    private CTOrderResponse getOrderQualifiedLogic(CTOrderRequest getOrderQualifiedParameters) {
        requestValidator.validateGetOrderQualified(getOrderQualifiedParameters);
        return norm420CommonMappingAdapter.getOrderQualified(getOrderQualifiedParameters);
    }

    /**
     * SetOrder from BIPRO Norm420
     */
    @Secured("SetOrder")
    @Override
    public CTOrderResponse setOrder(CTOrderRequest setOrderParameters) throws BiproException {
        return exceptionHandler.handleExceptions(this::setOrderLogic, setOrderParameters, CTOrderResponse::new);
    }

    private CTOrderResponse setOrderLogic(CTOrderRequest setOrderParameters) {
        requestValidator.validateSetOrder(setOrderParameters);
        return norm420CommonMappingAdapter.setOrder(setOrderParameters);
    }

    /**
     * SetOrderQualified from BIPRO Norm420
     */
    @Secured("SetOrderQualified")
    @Override
    public CTOrderResponse setOrderQualified(CTOrderRequest setOrderQualifiedParameters) throws BiproException {
        return exceptionHandler.handleExceptions(this::setOrderQualifiedLogic, setOrderQualifiedParameters, CTOrderResponse::new);
    }

    private CTOrderResponse setOrderQualifiedLogic(CTOrderRequest setOrderQualifiedParameters) {
        requestValidator.validateSetOrderQualified(setOrderQualifiedParameters);
        return norm420CommonMappingAdapter.setOrderQualified(setOrderQualifiedParameters);
    }

    /**
     * GetQuoteQuestions from BIPRO Norm420
     */
    @Secured("GetQuoteQuestions")
    @Override
    public CTQuoteResponse getQuoteQuestions(CTQuoteRequest getRequestedInformationParameters) throws BiproException {
        // The questions operations reuse the request and response types of their base operation,
        // here CTQuoteRequest and CTQuoteResponse as in getQuote, but call their own
        // validate...Questions and ...Questions adapter methods.
        return exceptionHandler.handleExceptions(this::getQuoteQuestionsLogic, getRequestedInformationParameters, CTQuoteResponse::new);
    }

    private CTQuoteResponse getQuoteQuestionsLogic(CTQuoteRequest getRequestedInformationParameters) {
        requestValidator.validateGetQuoteQuestions(getRequestedInformationParameters);
        return norm420CommonMappingAdapter.getQuoteQuestions(getRequestedInformationParameters);
    }

    /**
     * GetOfferQuestions from BIPRO Norm420
     */
    @Secured("GetOfferQuestions")
    @Override
    public CTOfferResponse getOfferQuestions(CTOfferRequest getRequestedInformationParameters) throws BiproException {
        return exceptionHandler.handleExceptions(this::getOfferQuestionsLogic, getRequestedInformationParameters, CTOfferResponse::new);
    }

    private CTOfferResponse getOfferQuestionsLogic(CTOfferRequest getRequestedInformationParameters) {
        requestValidator.validateGetOfferQuestions(getRequestedInformationParameters);
        return norm420CommonMappingAdapter.getOfferQuestions(getRequestedInformationParameters);
    }

    /**
     * GetOrderQuestions from BIPRO Norm420
     */
    @Secured("GetOrderQuestions")
    @Override
    public CTOrderResponse getOrderQuestions(CTOrderRequest getRequestedInformationParameters) throws BiproException {
        // Order questions use CTOrderRequest and CTOrderResponse, the same types as getOrder, with
        // their own security attribute.
        return exceptionHandler.handleExceptions(this::getOrderQuestionsLogic, getRequestedInformationParameters, CTOrderResponse::new);
    }

    private CTOrderResponse getOrderQuestionsLogic(CTOrderRequest getRequestedInformationParameters) {
        requestValidator.validateGetOrderQuestions(getRequestedInformationParameters);
        return norm420CommonMappingAdapter.getOrderQuestions(getRequestedInformationParameters);
    }

    /**
     * GetFile from BIPRO Norm420
     */
    @Secured("GetFile")
    @Override
    public CTFileResponse getFile(CTFileRequest fileParameters) throws BiproException {
        // File retrieval follows the same validate-then-delegate pattern, with CTFileRequest and
        // CTFileResponse.
        return exceptionHandler.handleExceptions(this::getFileLogic, fileParameters, CTFileResponse::new);
    }

    private CTFileResponse getFileLogic(CTFileRequest fileParameters) {
        requestValidator.validateGetFile(fileParameters);
        return norm420CommonMappingAdapter.getFile(fileParameters);
    }

}
