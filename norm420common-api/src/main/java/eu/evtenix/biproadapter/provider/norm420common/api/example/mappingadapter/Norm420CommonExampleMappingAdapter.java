/*
 * Answers each Norm 420 operation with example content. The quote, offer and order paths first run
 * ValidationUtils checks on the requested sales products, then build the response body from the
 * request. Every path ends in answer, which sets the BiPRO version, the consumer id and the
 * status. The order operations share order, which also checks Vorgangsnummer availability and
 * returns an Antrag built by MappingAdapterUtils. The question and qualified variants reuse the
 * code of the plain operations, so they return the same content.
 */
package eu.evtenix.biproadapter.provider.norm420common.api.example.mappingadapter;

import static eu.evtenix.biproadapter.provider.norm420common.api.example.validation.ValidationUtils.PossibleResponsesForPartialValidationOfGetQuote.CT_OFFER_RESPONSE;
import static eu.evtenix.biproadapter.provider.norm420common.api.example.validation.ValidationUtils.PossibleResponsesForPartialValidationOfGetQuote.CT_ORDER_RESPONSE;
import static eu.evtenix.biproadapter.provider.norm420common.api.example.validation.ValidationUtils.PossibleResponsesForPartialValidationOfGetQuote.CT_QUOTE_RESPONSE;

import eu.evtenix.biproadapter.provider.common.genericapi.BiproVersion;
import eu.evtenix.biproadapter.provider.common.genericapi.util.CommonBiproObjectFactory;
import eu.evtenix.biproadapter.provider.norm420common.api.Norm420CommonMappingAdapter;
import eu.evtenix.biproadapter.provider.norm420common.api.enumerations.Norm420CommonBiproStatusMessages;
import eu.evtenix.biproadapter.provider.norm420common.api.example.validation.ValidationUtils;

import net.bipro.namespace.allgemein.CTDatei;
import net.bipro.namespace.allgemein.CTFileRequest;
import net.bipro.namespace.allgemein.CTFileResponse;
import net.bipro.namespace.nachrichten.CTProzessAnfrage;
import net.bipro.namespace.nachrichten.CTProzessAntwort;
import net.bipro.namespace.produktmodell.CTProdukt;
import net.bipro.namespace.produktmodell.CTVerkaufsprodukt;
import net.bipro.namespace.versicherung.tarifierung.CTOfferRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOfferResponse;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;
import net.bipro.namespace.versicherung.tarifierung.CTOrderResponse;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteRequest;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteResponse;
import net.bipro.namespace.versicherung.tarifierung.CTTAA;

import org.springframework.stereotype.Component;

/**
 * Example mapping adapter: answers every operation with example content built from the request
 * (one standard sales product per requested sales product, one test PDF per requested document or
 * file) after the example checks of {@link ValidationUtils}.
 */
@Component
public class Norm420CommonExampleMappingAdapter implements Norm420CommonMappingAdapter {

    private final BiproVersion biproVersion;
    private final CommonBiproObjectFactory biproObjectFactory;
    private final ValidationUtils validationUtils;
    /**
     * MappingAdapterUtils is created here rather than injected, so each adapter instance builds
     * its example products and PDFs through its own helper.
     */
    private final MappingAdapterUtils mappingAdapterUtils = new MappingAdapterUtils();

    public Norm420CommonExampleMappingAdapter(BiproVersion biproVersion, CommonBiproObjectFactory biproObjectFactory) {
        this.biproVersion = biproVersion;
        this.biproObjectFactory = biproObjectFactory;
        // ValidationUtils gets the same version and object factory that answer uses for the
        // responses.
        this.validationUtils = new ValidationUtils(biproVersion, biproObjectFactory);
    }

    @Override
    public CTQuoteResponse getQuote(CTQuoteRequest request) {
        // The enum constant tells the partial check which kind of response it validates for;
        // getOffer and order pass CT_OFFER_RESPONSE and CT_ORDER_RESPONSE instead.
        validationUtils.partialValidationOfGetQuote(request.getTarifierung().getVerkaufsprodukt(), CT_QUOTE_RESPONSE);
        CTQuoteResponse response = new CTQuoteResponse();
        response.setTarifierung(createTarifierung(request.getTarifierung()));
        // The false flag means a quote answer is never marked as pending (Schwebe).
        return answer(response, request, Norm420CommonBiproStatusMessages.SUCCESSFUL_TARIFFING, false);
    }

    @Override
    public CTOfferResponse getOffer(CTOfferRequest request) {
        validationUtils.partialValidationOfGetQuote(request.getAngebot().getVerkaufsprodukt(), CT_OFFER_RESPONSE);
        CTTAA angebot = createTarifierung(request.getAngebot());
        // Adds one test PDF per Dokumentanforderung without looking at the requested kind. So two
        // document requests give two identical PDFs.
        request.getAngebot().getDokumentanforderung()
            .forEach(dokumentanforderung -> angebot.getDatei().add(mappingAdapterUtils.createDateiByTestPDF()));
        CTOfferResponse response = new CTOfferResponse();
        response.setAngebot(angebot);
        return answer(response, request, Norm420CommonBiproStatusMessages.SUCCESSFUL_TARIFFING, false);
    }

    @Override
    public CTOrderResponse getOrder(CTOrderRequest request) {
        // getOrder and getOrderQualified take the same path, with the same status and Schwebe
        // false.
        return order(request, Norm420CommonBiproStatusMessages.SUCCESSFUL_TARIFFING, false);
    }

    @Override
    public CTOrderResponse getOrderQualified(CTOrderRequest request) {
        return order(request, Norm420CommonBiproStatusMessages.SUCCESSFUL_TARIFFING, false);
    }

    @Override
    public CTOrderResponse setOrder(CTOrderRequest request) {
        // The set operations answer with ACKNOWLEDGEMENT and Schwebe true; the Norm 426 tests read
        // this back as <Schwebe>true</Schwebe>.
        return order(request, Norm420CommonBiproStatusMessages.ACKNOWLEDGEMENT, true);
    }

    @Override
    public CTOrderResponse setOrderQualified(CTOrderRequest request) {
        return order(request, Norm420CommonBiproStatusMessages.ACKNOWLEDGEMENT, true);
    }

    @Override
    public CTQuoteResponse getQuoteQuestions(CTQuoteRequest request) {
        // getQuoteQuestions returns exactly what getQuote returns, including its validation.
        return getQuote(request);
    }

    @Override
    public CTOfferResponse getOfferQuestions(CTOfferRequest request) {
        return getOffer(request);
    }

    @Override
    public CTOrderResponse getOrderQuestions(CTOrderRequest request) {
        return order(request, Norm420CommonBiproStatusMessages.SUCCESSFUL_TARIFFING, false);
    }

    @Override
    public CTFileResponse getFile(CTFileRequest request) {
        CTFileResponse response = new CTFileResponse();
        // An empty DateiID list still yields a response, with no files and the successful file
        // status.
        for (String dateiID : request.getDateiID()) {
            CTDatei datei = mappingAdapterUtils.createDateiByTestPDF();
            // Each generated PDF carries the requested id, so every file in the response matches
            // one id of the request.
            datei.setDateiID(dateiID);
            response.getDatei().add(datei);
        }
        return answer(response, request, Norm420CommonBiproStatusMessages.SUCCESSFUL_FILE_RESPONSE, false);
    }

    private CTOrderResponse order(CTOrderRequest request, Norm420CommonBiproStatusMessages status, boolean isSchwebe) {
        // The Vorgangsnummer check runs before the product check, so a request that fails both is
        // refused by the Vorgangsnummer check.
        validationUtils.validateVorgangsnummerAvailability(request);
        validationUtils.partialValidationOfGetQuote(request.getAntrag().getVerkaufsprodukt(), CT_ORDER_RESPONSE);
        CTOrderResponse response = new CTOrderResponse();
        response.setAntrag(mappingAdapterUtils.createAntragWithDatei(request));
        return answer(response, request, status, isSchwebe);
    }

    /**
     * One standard sales product per requested one, carrying the id and Sparte of its first
     * requested product.
     */
    private CTTAA createTarifierung(CTTAA requested) {
        CTTAA tarifierung = new CTTAA();
        tarifierung.setVorgangsnummerVM(requested.getVorgangsnummerVM());
        for (CTVerkaufsprodukt requestedSalesProduct : requested.getVerkaufsprodukt()) {
            CTVerkaufsprodukt salesProduct = mappingAdapterUtils.createStandardSalesProduct();
            // get(0) requires createStandardSalesProduct to supply at least one product; only that
            // first product is changed.
            CTProdukt produkt = salesProduct.getProdukt().get(0);
            // Only the first requested product counts. If the requested sales product has no
            // product, the standard product keeps its own Kennung and Sparte. Example: two
            // requested sales products with P-1/Haftpflicht and P-2/Sach give two standard sales
            // products carrying P-1 and P-2.
            requestedSalesProduct.getProdukt().stream().findFirst().ifPresent(requestedProdukt -> {
                produkt.setKennung(requestedProdukt.getKennung());
                produkt.setSparte(requestedProdukt.getSparte());
            });
            tarifierung.getVerkaufsprodukt().add(salesProduct);
        }
        return tarifierung;
    }

    /**
     * The type parameter lets each caller get its concrete response type back without a cast.
     */
    private <T extends CTProzessAntwort> T answer(T response, CTProzessAnfrage request,
        Norm420CommonBiproStatusMessages status, boolean isSchwebe) {
        response.setBiPROVersion(biproVersion.getBiproVersionAsString());
        response.setConsumerID(request.getConsumerID());
        // The object factory builds both the status message and the Schwebe flag from the given
        // values.
        response.setStatus(biproObjectFactory.createStatusWithMessage(status, isSchwebe));
        return response;
    }
}
