/*
 * Checks that StatisticalLoggingOutboundInterceptor fills the StatisticalLogEntry held in
 * RequestContext with the response status, one chosen error message and fallback values. Each case
 * stores a fresh entry under ContextKeys.STATISTICAL_LOG_ENTRY and runs the interceptor with a
 * ReflectionBasedProzessAntwortExtractor over a SoapMessage. It then reads that same entry back.
 * Because the entry lives in RequestContext, the context is cleared after every test.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics;

import static org.assertj.core.api.Assertions.assertThat;

import eu.evtenix.biproadapter.provider.common.genericapi.RequestContext;
import eu.evtenix.biproadapter.provider.common.genericapi.util.SoapMessageUtil;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.utilities.ContextKeys;

import net.bipro.namespace.datentypen.STMeldungsart;
import net.bipro.namespace.datentypen.STStatus;
import net.bipro.namespace.nachrichten.CTMeldung;
import net.bipro.namespace.nachrichten.CTStatus;
import net.bipro.namespace.versicherung.tarifierung.CTQuoteResponse;
import net.bipro.namespace.versicherung.tarifierung.GetQuoteResponse;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.interceptor.Fault;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StatisticalLoggingOutboundInterceptorTest {

    /**
     * RequestContext still holds the entry set by intercept, so clearing it here keeps one case's
     * entry from being seen by the next.
     */
    @AfterEach
    void clear() {
        RequestContext.clear();
    }

    @Test
    void theErrorMessageIsTheFirstFehlerElseTheFirstWarnungElseTheFirstMessage() {
        // Texts are the 1-based positions of the messages. So "3" means the first FEHLER, at index
        // 2, wins over the earlier HINWEIS and WARNUNG, and the second FEHLER ("4") is not taken.
        assertThat(errorMessage(STStatus.NOK, STMeldungsart.HINWEIS, STMeldungsart.WARNUNG, STMeldungsart.FEHLER, STMeldungsart.FEHLER)).isEqualTo("3");
        assertThat(errorMessage(STStatus.NOK, STMeldungsart.HINWEIS, STMeldungsart.WARNUNG, STMeldungsart.WARNUNG)).isEqualTo("2");
        assertThat(errorMessage(STStatus.NOK, STMeldungsart.HINWEIS, STMeldungsart.HINWEIS)).isEqualTo("1");
        // With no messages at all, or with status OK even when a FEHLER is present, the error
        // message falls back to "n.a.".
        assertThat(errorMessage(STStatus.NOK)).isEqualTo("n.a.");
        assertThat(errorMessage(STStatus.OK, STMeldungsart.FEHLER)).isEqualTo("n.a.");
    }

    @Test
    void faultsAreLoggedAsNokWithTheFaultMessage() {
        SoapMessage message = SoapMessageUtil.soapMessageWithContent(new Object());
        // The Fault stored as Exception content is logged instead of a response body, and its
        // cause's message "broken" becomes the error message.
        message.setContent(Exception.class, new Fault(new IllegalStateException("broken")));

        StatisticalLogEntry entry = intercept(message);

        assertThat(entry.getValue(GenericStatisticalLogEntryKeys.RESPONSE_STATUS)).isEqualTo("NOK");
        assertThat(entry.getValue(GenericStatisticalLogEntryKeys.ERROR_MESSAGE)).isEqualTo("broken");
        // No user was put into the context, so the user id falls back to "n.a." as well.
        assertThat(entry.getValue(GenericStatisticalLogEntryKeys.USER_ID)).isEqualTo("n.a.");
    }

    /**
     * The logged error message of a response whose messages have the given kinds, texts "1", "2", ...
     */
    private static String errorMessage(STStatus statusID, STMeldungsart... kinds) {
        // Builds the nesting GetQuoteResponse, then CTQuoteResponse, then CTStatus, which the
        // extractor walks to find the status and its messages.
        CTStatus status = new CTStatus();
        status.setStatusID(statusID);
        for (int i = 0; i < kinds.length; i++) {
            CTMeldung meldung = new CTMeldung();
            meldung.setArtID(kinds[i]);
            meldung.setText(String.valueOf(i + 1));
            status.getMeldung().add(meldung);
        }
        CTQuoteResponse response = new CTQuoteResponse();
        response.setStatus(status);
        GetQuoteResponse wrapper = new GetQuoteResponse();
        wrapper.setResponse(response);

        StatisticalLogEntry entry = intercept(SoapMessageUtil.soapMessageWithContent(wrapper));

        // Every case also checks that the logged status is the enum name of the given status id,
        // e.g. "NOK".
        assertThat(entry.getValue(GenericStatisticalLogEntryKeys.RESPONSE_STATUS)).isEqualTo(statusID.name());
        return entry.getValue(GenericStatisticalLogEntryKeys.ERROR_MESSAGE);
    }

    private static StatisticalLogEntry intercept(SoapMessage message) {
        // The entry must be in the context before handleMessage runs, because the interceptor
        // writes into this very object and the caller reads it afterwards.
        StatisticalLogEntry entry = new StatisticalLogEntry();
        RequestContext.setValue(ContextKeys.STATISTICAL_LOG_ENTRY.getKey(), entry);
        new StatisticalLoggingOutboundInterceptor(new ReflectionBasedProzessAntwortExtractor()).handleMessage(message);
        return entry;
    }
}
