/*
 * Fills the current request's StatisticalLogEntry from the outgoing response or fault, ahead of
 * the writer interceptor that turns it into a log line. For a CXF Fault stored as the message's
 * exception content, it records NOK and the fault message. Otherwise it parses the message
 * content, extracts the CTProzessAntwort through the injected extractor and records the BiPRO
 * status, plus an error text when the status is NOK. The user id is added in both cases. All
 * values are registered as suppliers, so they are evaluated when the entry is read, not here.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics;

import static eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.GenericStatisticalLogEntryKeys.ERROR_MESSAGE;
import static eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.GenericStatisticalLogEntryKeys.RESPONSE_STATUS;
import static eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.GenericStatisticalLogEntryKeys.USER_ID;
import static net.bipro.namespace.datentypen.STMeldungsart.FEHLER;
import static net.bipro.namespace.datentypen.STMeldungsart.WARNUNG;
import static net.bipro.namespace.datentypen.STStatus.NOK;

import eu.evtenix.biproadapter.provider.common.genericapi.RequestContext;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.FaultOutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.OutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.util.SoapMessageUtil;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.ProzessAntwortExtractor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities.Constants;

import java.util.List;
import java.util.Optional;

import net.bipro.namespace.datentypen.STMeldungsart;
import net.bipro.namespace.datentypen.STStatus;
import net.bipro.namespace.nachrichten.CTMeldung;
import net.bipro.namespace.nachrichten.CTProzessAntwort;
import net.bipro.namespace.nachrichten.CTStatus;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@OutBiproAdapterInterceptor
@FaultOutBiproAdapterInterceptor
public class StatisticalLoggingOutboundInterceptor extends AbstractSoapInterceptor {

    private static final Logger log = LoggerFactory.getLogger(StatisticalLoggingOutboundInterceptor.class);

    private final ProzessAntwortExtractor prozessAntwortExtractor;

    public StatisticalLoggingOutboundInterceptor(@Autowired ProzessAntwortExtractor prozessAntwortExtractor) {
        // Runs in CXF's POST_LOGICAL phase.
        super(Phase.POST_LOGICAL);
        this.prozessAntwortExtractor = prozessAntwortExtractor;
    }

    @Override
    public void handleMessage(SoapMessage message) {
        log.debug("Collecting generic data from outbound data for statistics logging.");
        // instanceof is false for a null exception content, so normal responses take the else
        // branch.
        if (message.getContent(Exception.class) instanceof Fault) {
            handleFaults(message);
        } else {
            var response = SoapMessageUtil.parseContent(message, Object.class);
            // If the content cannot be parsed or holds no CTProzessAntwort, nothing is registered
            // here, so RESPONSE_STATUS is absent from the entry and the writer emits no status
            // property.
            response.flatMap(prozessAntwortExtractor::extractProzessAntwort).ifPresent(this::handleProzessAntwort);
        }
        // Sits outside the branch so the user id key is present for faults and normal responses
        // alike; the lambda reads RequestContext only when the entry is evaluated.
        addUserIdToStatisticalLogging();
    }

    private void handleFaults(SoapMessage message) {
        var fault = (Fault) message.getContent(Exception.class);
        var instanceForCurrentRequest = StatisticalLogEntry.getInstanceForCurrentRequest();
        instanceForCurrentRequest.addSupplier(RESPONSE_STATUS, NOK::name);
        // fault::getMessage binds this fault now but reads its message at write time.
        instanceForCurrentRequest.addSupplier(ERROR_MESSAGE, fault::getMessage);
    }

    private void addUserIdToStatisticalLogging() {
        StatisticalLogEntry logEntry = StatisticalLogEntry.getInstanceForCurrentRequest();
        logEntry.addSupplier(USER_ID, () -> RequestContext.getUserId().orElse(Constants.UNKNOWN_VALUE));
    }

    private void handleProzessAntwort(CTProzessAntwort response) {
        StatisticalLogEntry logEntry = StatisticalLogEntry.getInstanceForCurrentRequest();
        parseStatus(response).ifPresent(s -> addStatusDependentStatistics(s, logEntry));
    }

    private void addStatusDependentStatistics(CTStatus status, StatisticalLogEntry logEntry) {
        STStatus statusID = status.getStatusID();
        // Stores the enum constant's name, such as NOK.
        logEntry.addSupplier(RESPONSE_STATUS, statusID::name);
        if (statusID == NOK) {
            // Only NOK gets an error message, and the message list is scanned lazily, when the
            // entry is written.
            logEntry.addSupplier(ERROR_MESSAGE, () -> parseErrorMessage(status));
        }
    }

    /**
     * Picks the text of the first FEHLER message, else the first WARNUNG, else the first message
     * of any kind. For kinds [other, WARNUNG, FEHLER] it returns the third text, for [other,
     * WARNUNG] the second, and for [other] the first.
     */
    private String parseErrorMessage(CTStatus status) {
        List<CTMeldung> meldungen = status.getMeldung();
        // CollectionUtils treats a null list like an empty one, so both fall through to
        // Constants.UNKNOWN_VALUE.
        if (CollectionUtils.isNotEmpty(meldungen)) {
            Optional<CTMeldung> meldungWithFehler = findMeldungWithMeldungsart(meldungen, FEHLER);
            CTMeldung ctMeldungToLog;
            if (meldungWithFehler.isPresent()) {
                ctMeldungToLog = meldungWithFehler.get();
            } else {
                // no 'fehler'? --> search 'warnung', otherwise take the first message
                Optional<CTMeldung> meldungWithWarnung = findMeldungWithMeldungsart(meldungen, WARNUNG);
                ctMeldungToLog = meldungWithWarnung.orElseGet(() -> meldungen.get(0));
            }
            return ctMeldungToLog.getText();
        }
        return Constants.UNKNOWN_VALUE;
    }

    private Optional<CTMeldung> findMeldungWithMeldungsart(List<CTMeldung> meldungen, STMeldungsart stMeldungsart) {
        return meldungen.
                stream().
                filter(meldung -> meldung.getArtID().equals(stMeldungsart)).
                findFirst();
    }

    private Optional<CTStatus> parseStatus(CTProzessAntwort response) {
        // Empty when the answer carries no status, which skips all status statistics.
        return Optional.of(response).map(CTProzessAntwort::getStatus);
    }
}
