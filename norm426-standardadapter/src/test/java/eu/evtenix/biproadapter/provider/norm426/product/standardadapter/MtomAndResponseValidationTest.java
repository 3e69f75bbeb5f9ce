/*
 * Runs the program with schema validation set to BOTH and MTOM switched on. It checks that the
 * start-up log reports each changed setting and that a getQuote still succeeds. It also checks
 * that getFile sends its PDF as an XOP attachment while the log shows a placeholder instead of the
 * file data.
 */
package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Norm426OperationsTest.lastLine;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.TARIFIERUNG;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.envelope;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.file;
import static eu.evtenix.biproadapter.provider.norm426.product.standardadapter.Soap.quote;
import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.server.LocalServerPort;

@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
    "biproadapter.provider.common.genericstandardadapter.schemavalidation=BOTH",
    "biproadapter.provider.common.genericstandardadapter.mtom=true"})
class MtomAndResponseValidationTest {

    @LocalServerPort
    private int port;

    @Test
    void startupLogsEverySetting(CapturedOutput output) {
        // Changed settings are logged as "key:old --> new", while the payment list appears as "key
        // --> value".
        assertThat(output.getOut()).contains("biproadapter.provider.common.genericstandardadapter.schemavalidation:IN --> BOTH",
            "biproadapter.provider.common.genericstandardadapter.mtom:false --> true",
            "biproadapter.provider.norm420common.product.norm420commonstandardadapter.supported.processes.payment --> [jaehrlich, monatlich]");
    }

    @Test
    void validatedResponsesPass() throws Exception {
        // With BOTH the outgoing answer is validated too, so a 200 with the success MeldungID
        // shows the built quote passes the schema.
        Soap.Answer answer = Soap.post(port, envelope(quote("getQuote", TARIFIERUNG)));

        assertThat(answer.status()).isEqualTo(200);
        assertThat(answer.meldungID()).isEqualTo("01005");
    }

    @Test
    void filesTravelAsAttachmentsOfACleanedUpRootPart(CapturedOutput output) throws Exception {
        Soap.Answer answer = Soap.post(port, envelope(file("F-1")));

        // The body is multipart: the root part is application/xop+xml with an xop:Include
        // reference, and the PDF bytes travel in the attachment. The root part must hold no empty
        // default namespace declarations.
        assertThat(answer.body()).contains("Content-Type: application/xop+xml", "<xop:Include", "<ns2:DateiID>F-1</ns2:DateiID>",
            "<ns2:Typ>MD5</ns2:Typ>", "<BiPROVersion>2.7.0.1.0</BiPROVersion>", "%PDF-1.4").doesNotContain("xmlns=\"\"");
        assertThat(answer.meldungID()).isEqualTo("01004");
        // The log replaces attachment data with a marker. An empty lastLine result means no log
        // line contains the PDF header.
        assertThat(output.getOut()).contains("[REPLACED MTOM-Attachment-DATA]");
        assertThat(lastLine(output, "%PDF-1.4")).isEmpty();
    }
}
