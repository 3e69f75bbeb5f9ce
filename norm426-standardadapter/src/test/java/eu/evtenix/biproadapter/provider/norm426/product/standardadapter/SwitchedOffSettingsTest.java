package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.envelope;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.file;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.quote;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * BiPRO 2.6 with business validation, checksums and the XML clean-up switched off.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
    "biproadapter.provider.common.genericstandardadapter.bipro.version=2.6.0.0.0",
    "biproadapter.provider.common.genericstandardadapter.businessvalidation.enabled=false",
    "biproadapter.provider.common.genericstandardadapter.checksum=false",
    "biproadapter.provider.common.genericstandardadapter.xslt.xmlcleanup=false"})
class SwitchedOffSettingsTest {

    @LocalServerPort
    private int port;

    @Test
    void unsupportedPaymentMethodPassesWithoutBusinessValidation() throws Exception {
        String halbjaehrlich = "<t:Verkaufsprodukt><p:GewuenschteZahlungsweise>halbjaehrlich</p:GewuenschteZahlungsweise></t:Verkaufsprodukt>";

        Soap.Answer answer = Soap.post(port, envelope(quote("getQuote", halbjaehrlich)));

        assertThat(answer.meldungID()).isEqualTo("01005");
        assertThat(answer.body()).contains("<BiPROVersion>2.6.0.0.0</BiPROVersion>");
    }

    @Test
    void responsesStayUncleanedAndFilesWithoutChecksum() throws Exception {
        Soap.Answer quote = Soap.post(port, envelope(quote("getQuote", "").replace("consumer-1", "")));
        Soap.Answer file = Soap.post(port, envelope(file("F-1")));

        assertThat(quote.body()).containsPattern("<ConsumerID\\s*/>|<ConsumerID></ConsumerID>");
        assertThat(file.body()).contains("<ns2:DateiID>F-1</ns2:DateiID>").doesNotContain("Pruefsumme");
    }

    @Test
    void faultsDeclareTheXsiNamespaceBelowBipro27() throws Exception {
        Soap.Answer answer = Soap.post(port, envelope("<x:unknown xmlns:x=\"urn:x\"/>"));

        assertThat(answer.body()).containsPattern("<soap:Envelope [^>]*xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
    }

    @Test
    void responseValidationStopsTheStartBelowBipro27() {
        // started through the entry point of the executable jar
        assertThatThrownBy(() -> Norm426Application.main(new String[] {"--server.port=0",
            "--biproadapter.provider.common.genericstandardadapter.bipro.version=2.6.0.0.0",
            "--biproadapter.provider.common.genericstandardadapter.schemavalidation=OUT"}))
            .hasStackTraceContaining("Schema validation of responses is not supported for BiPRO 2.6 or lower!");
    }
}
