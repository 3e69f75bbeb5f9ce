/*
 * Checks that LogStringReplacer shortens payloads before they are logged. In XML the content of
 * Daten elements is emptied through the configured TransformerFactory while other elements such as
 * DateiID stay. Text that does not parse as XML comes back unchanged. In a multipart message the
 * binary MTOM parts are replaced by a marker while the root XML part stays.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.TransformerFactoryBeanConfiguration;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class LogStringReplacerTest {

    private final LogStringReplacer replacer = new LogStringReplacer(new TransformerFactoryBeanConfiguration().transformerFactory());

    @Test
    void fileDataIsEmptiedAndTheRestKept() {
        String logged = replacer.replaceVerboseData("<r xmlns:a=\"urn:a\"><a:DateiID>F-1</a:DateiID><a:Daten>JVBERi0xLjQ=</a:Daten></r>");

        // The emptied element may be written as a self-closing tag with or without a space, hence
        // the pattern.
        assertThat(logged).contains("<a:DateiID>F-1</a:DateiID>").containsPattern("<a:Daten\\s*/>").doesNotContain("JVBERi0xLjQ=");
    }

    @Test
    void textThatIsNoXmlIsKept() {
        assertThat(replacer.replaceVerboseData("not <xml")).isEqualTo("not <xml");
    }

    @Test
    void mtomAttachmentsAreReplaced() {
        String multipart = "--uuid:1\nContent-Type: application/xop+xml\nContent-ID: <root.message@cxf.apache.org>\n\n<r/>\n"
            + "--uuid:1\nContent-Type: application/octet-stream\nContent-ID: <0a1b-2@www.bipro.net>\n\n%PDF-1.4 binary\n--uuid:1--";

        String logged = replacer.replaceVerboseData(multipart);

        assertThat(logged).contains("<root.message@cxf.apache.org>", "<r/>", "[REPLACED MTOM-Attachment-DATA]").doesNotContain("%PDF");
    }

    @Test
    void aTruncatedMtomAttachmentIsKeptWithoutStallingTheLog() {
        // A part with no closing boundary and 260,000 characters of data (13 per line, 20,000
        // lines); the preemptive timeout fails the test if matching takes too long, and the text
        // must come back unchanged.
        String truncated = "--uuid:1\nContent-ID: <0a1b-2@www.bipro.net>\n\n" + "JVBERi0xLjQK\n".repeat(20_000);

        assertThat(assertTimeoutPreemptively(Duration.ofSeconds(3), () -> replacer.replaceVerboseData(truncated))).isEqualTo(truncated);
    }
}
