/*
 * Drives the running program over HTTP with its shipped settings, using the Soap helper. It checks
 * each operation's answer, the business rules that refuse requests, the statistics and
 * request/response log lines, the cleanup of responses, the WSDL and faults. Log checks read
 * captured standard output through lastLine, which returns the latest line containing a given
 * text. So a test sees the line written for its own most recent request, even when earlier
 * requests in the same Spring context wrote lines with the same marker.
 */
package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.ANTRAG;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.DOCUMENTS;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.PRODUCTS;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.TARIFIERUNG;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.envelope;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.file;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.offer;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.order;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.quote;
import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.util.StreamUtils;

/**
 * The ten operations, the business validation and the logging jobs of the running program with its
 * shipped settings.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class Norm426OperationsTest {

    @LocalServerPort
    private int port;

    @Test
    void quoteOperationsAnswerOneSalesProductPerRequestedOne() throws Exception {
        // Both quote operations run through getQuote in the mapping adapter, so they must give
        // identical answers.
        for (String operation : new String[] {"getQuote", "getQuoteQuestions"}) {
            Soap.Answer answer = Soap.post(port, envelope(quote(operation, TARIFIERUNG)));
            assertThat(answer.status()).isEqualTo(200);
            assertThat(answer.meldungID()).isEqualTo("01005");
            assertThat(answer.body()).contains("<ConsumerID>consumer-1</ConsumerID>", "<BiPROVersion>2.7.0.1.0</BiPROVersion>",
                "<ns5:Kennung>P-1</ns5:Kennung>", "<ns5:Kennung>P-2</ns5:Kennung>", "<ns5:Sparte>Sach</ns5:Sparte>");
            // ":Verkaufsprodukt>" matches both the opening and the closing tag, so 4 means two
            // sales products, one per requested one.
            assertThat(answer.count(":Verkaufsprodukt>")).isEqualTo(4);
        }
    }

    @Test
    void offerOperationsAnswerOneTestPdfPerDocumentRequest() throws Exception {
        for (String operation : new String[] {"getOffer", "getOfferQuestions"}) {
            // PRODUCTS gives two sales products and DOCUMENTS two document requests, so two
            // Test-PDF files are expected.
            Soap.Answer answer = Soap.post(port, envelope(offer(operation, PRODUCTS + DOCUMENTS)));
            assertThat(answer.meldungID()).isEqualTo("01005");
            assertThat(answer.count(":Verkaufsprodukt>")).isEqualTo(4);
            assertThat(answer.count("<ns2:Dateiname>Test-PDF</ns2:Dateiname>")).isEqualTo(2);
        }
    }

    @Test
    void orderOperationsAnswerAntragAndSetOrderIsPending() throws Exception {
        for (String operation : new String[] {"getOrder", "getOrderQualified", "getOrderQuestions", "setOrder", "setOrderQualified"}) {
            Soap.Answer answer = Soap.post(port, envelope(order(operation, ANTRAG)));
            // Only the set operations answer with another MeldungID and Schwebe true.
            boolean set = operation.startsWith("set");
            assertThat(answer.meldungID()).as(operation).isEqualTo(set ? "00105" : "01005");
            assertThat(answer.body()).contains("<Schwebe>" + set + "</Schwebe>", "<ns4:Antrag>");
            // ANTRAG carries two document requests, and the Antrag answer is expected to hold two
            // Test-PDF files.
            assertThat(answer.count("<ns2:Dateiname>Test-PDF</ns2:Dateiname>")).isEqualTo(2);
        }
    }

    @Test
    void getFileAnswersOneTestPdfPerIdWithItsChecksum(CapturedOutput output) throws Exception {
        Soap.Answer answer = Soap.post(port, envelope(file("F-1", "F-2")));

        // The expected MD5 is computed from the bundled TestDocument.pdf, so it follows whatever
        // file ships in the test resources.
        String md5 = DigestUtils.md5Hex(StreamUtils.copyToByteArray(getClass().getResourceAsStream("/TestDocument.pdf")));
        assertThat(answer.meldungID()).isEqualTo("01004");
        assertThat(answer.body()).contains("<ns2:DateiID>F-1</ns2:DateiID>", "<ns2:DateiID>F-2</ns2:DateiID>",
            "<ns2:Pruefsumme><ns2:Typ>MD5</ns2:Typ><ns2:Wert>" + md5 + "</ns2:Wert></ns2:Pruefsumme>");
        // The statistics line lists id=checksum pairs joined by commas in request order.
        assertThat(lastLine(output, "Triggering Statistical Logging")).contains("fcba.docs.checksums=F-1=" + md5 + ",F-2=" + md5);
        // the response logger shows the files without their data
        assertThat(lastLine(output, "responseLogger")).contains("<ns2:DateiID>F-1</ns2:DateiID>").containsPattern("<ns2:Daten\\s*/>")
            .doesNotContain("JVBER");
    }

    /**
     * Each row holds a display name, the request body, the expected MeldungID and a text fragment
     * the answer must contain.
     */
    static Stream<Arguments> refusedRequests() {
        // The order template takes, in this order, the sales product XML, the Vorgangsnummer and
        // the signature procedure.
        String order = "<t:VorgangsnummerVM>VM-1</t:VorgangsnummerVM>%s<t:Vorgangsnummer>%s</t:Vorgangsnummer>"
            + "<t:Unterschriftsverfahren>%s</t:Unterschriftsverfahren>";
        String jaehrlich = "<t:Verkaufsprodukt><p:GewuenschteZahlungsweise>jaehrlich</p:GewuenschteZahlungsweise></t:Verkaufsprodukt>";
        String bothMethods = "<t:Verkaufsprodukt><p:GewuenschteZahlungsweise>jaehrlich</p:GewuenschteZahlungsweise>"
            + "<p:Produkt><p:GewuenschteZahlungsweise>monatlich</p:GewuenschteZahlungsweise></p:Produkt></t:Verkaufsprodukt>";
        String twoOnOneProduct = "<t:Verkaufsprodukt><p:Produkt><p:GewuenschteZahlungsweise>jaehrlich</p:GewuenschteZahlungsweise>"
            + "<p:GewuenschteZahlungsweise>monatlich</p:GewuenschteZahlungsweise></p:Produkt></t:Verkaufsprodukt>";
        // Rows derive their requests from the fragments above. For example, "halbjaehrlich"
        // replaces the supported value, and DOCUMENTS is changed to request Antrag documents. One
        // row removes VM-1 to leave an empty VorgangsnummerVM, and Vorgangsnummer "1" is expected
        // to count as already used.
        return Stream.of(
            Arguments.of("unsupported payment method", quote("getQuote", jaehrlich.replace("jaehrlich", "halbjaehrlich")), "01001", "nicht unterst"),
            Arguments.of("no payment method", quote("getQuote", "<t:Verkaufsprodukt/>"), "01001", "nicht unterst"),
            Arguments.of("documents on a quote", quote("getQuote", jaehrlich + DOCUMENTS), "00103", "unzul"),
            Arguments.of("application documents on an offer", offer("getOffer", jaehrlich + DOCUMENTS.replace("Produktinformation", "Antrag")), "00103", "nicht unterst"),
            Arguments.of("several payment methods on one product of a quote", quote("getQuote", twoOnOneProduct), "01014", "technisch"),
            Arguments.of("order without VorgangsnummerVM", order("getOrder", String.format(order, jaehrlich, "V-1", "Papier").replace("VM-1", "")), "00001", "VorgangsnummerVM"),
            Arguments.of("order with several payment methods", order("setOrder", String.format(order, bothMethods, "V-1", "Papier")), "01001", "unzul"),
            Arguments.of("unsupported signature procedure", order("getOrderQualified", String.format(order, jaehrlich, "V-1", "Elektronisch")), "01002", "Unterschriftsverfahren"),
            Arguments.of("Vorgangsnummer already used", order("getOrder", String.format(order, jaehrlich, "1", "Papier")), "00104", "bereits vergeben"));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("refusedRequests")
    void businessRulesRefuseWithTheirStatus(String rule, String request, String meldungID, String text, CapturedOutput output) throws Exception {
        // Business refusals still answer HTTP 200, with status NOK inside the body, unlike the
        // faults further below.
        Soap.Answer answer = Soap.post(port, envelope(request));

        assertThat(answer.status()).isEqualTo(200);
        assertThat(answer.body()).contains("<StatusID>NOK</StatusID>");
        assertThat(answer.meldungID()).isEqualTo(meldungID);
        assertThat(answer.body()).contains(text);
        // Every refusal still produces a statistics line with status NOK and an error message key.
        assertThat(lastLine(output, "Triggering Statistical Logging")).contains("fcba.response.status=NOK", "fcba.error.message=");
    }

    @Test
    void eachRequestWritesOneStatisticsLineAndClearsItsDiagnostics(CapturedOutput output) throws Exception {
        // This identifier carries plain JSON without Base64. The statistics line is expected to
        // show its user-7.
        Soap.post(port, envelope(Soap.token("bipro:{\"identification\":\"user-7\"}"), quote("getQuote", TARIFIERUNG)));

        // The expected values trace TARIFIERUNG: VM-4711, agent AG-1, products P-1,P-2 and tariff
        // T-1 from the Elementarprodukt. Occupation key B-7, Sparten Haftpflicht,Sach and
        // Baeckerei follow. Checksums are n.a. because a quote carries no files.
        assertThat(lastLine(output, "Triggering Statistical Logging")).contains("fcba.logger=stats", "fcba.request.started=",
            "fcba.request.processing.time=", "fcba.response.status=OK", "fcba.userid=user-7", "fcba.antragsnummer.vm=VM-4711",
            "fcba.agent.number=AG-1", "fcba.product.id=P-1,P-2", "fcba.tariff.id=T-1", "fcba.beruf.schluessel=B-7",
            "fcba.sparte=Haftpflicht,Sach", "fcba.betriebsart=Baeckerei", "fcba.docs.checksums=n.a.",
            "fcba.service.name=BiPRO-Adapter-Norm426 v2.7.0.1.0", "fcba.service.id=n.a.", "fcba.ip=", "fcba.process.id=",
            "fcba.request.id=", "fcba.thread.name=", "fcba.operation.name=getQuote", "fcba.consumer=consumer-1");
        assertThat(lastLine(output, "Executing operation getQuote = ")).contains("fcba.operation.name=getQuote");
        assertThat(lastLine(output, "requestLogger")).contains("<t:VorgangsnummerVM>VM-4711</t:VorgangsnummerVM>");
        // After clearing, the MDC line must hold no fcba. keys, so values from one request don't
        // carry over to the next on the same thread.
        assertThat(lastLine(output, "Clearing BiPROconnect MDC properties")).doesNotContain("fcba.");
    }

    @Test
    void responsesAreCleanedUpByTheStylesheet() throws Exception {
        // Removing consumer-1 leaves an empty ConsumerID in the request, and the answer is
        // expected to omit the element entirely.
        Soap.Answer answer = Soap.post(port, envelope(quote("getQuote", PRODUCTS).replace("consumer-1", "")));

        assertThat(answer.meldungID()).isEqualTo("01005");
        assertThat(answer.body()).doesNotContain("ConsumerID");
    }

    @Test
    void theServicePublishesItsWsdl() throws Exception {
        // The WSDL is fetched from the service path with ?wsdl appended.
        HttpResponse<String> wsdl = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/services/GewerbeService_2.7.1.1.0?wsdl")).build(),
            HttpResponse.BodyHandlers.ofString());

        assertThat(wsdl.body()).contains("<wsdl:service name=\"GewerbeService_2.7.1.1.0\">", "<wsdl:portType name=\"GewerbeServicePortType\">");
    }

    @Test
    void faultsAnswerWithBiproExceptionAndHttpStatus() throws Exception {
        // Cutting the envelope to 400 characters makes the XML malformed. <t:Unknown/> is
        // well-formed but breaks the schema. The third body element belongs to no known operation.
        Soap.Answer malformed = Soap.post(port, envelope(quote("getQuote", PRODUCTS)).substring(0, 400));
        Soap.Answer schemaInvalid = Soap.post(port, envelope(quote("getQuote", "<t:Unknown/>")));
        Soap.Answer unexpected = Soap.post(port, envelope("<x:unknown xmlns:x=\"urn:x\"/>"));

        for (Soap.Answer answer : new Soap.Answer[] {malformed, schemaInvalid}) {
            assertThat(answer.status()).isEqualTo(400);
            assertThat(answer.body()).contains("<soap:Fault>", "<BiproException xmlns=\"http://www.bipro.net/namespace/nachrichten\">",
                "<StatusID>NOK</StatusID>");
            assertThat(answer.meldungID()).isEqualTo("00007");
        }
        // The unknown operation is answered with 503 and a different MeldungID than the two 400
        // cases.
        assertThat(unexpected.status()).isEqualTo(503);
        assertThat(unexpected.meldungID()).isEqualTo("00940");
    }

    static String lastLine(CapturedOutput output, String text) {
        // The output is split on "\n", and the reduce keeps the last matching line. When no line
        // matches, the result is "", so an isEmpty check means the text never appeared.
        String[] lines = output.getOut().split("\n");
        return Arrays.stream(lines).filter(line -> line.contains(text)).reduce((first, second) -> second).orElse("");
    }
}
