package eu.evtenix.biproadapter.provider.common.genericapi.util;

import eu.evtenix.biproadapter.provider.common.genericapi.BiproVersion;
import eu.evtenix.biproadapter.provider.common.genericapi.data.simpletype.SimpleTypeMeldungsart;

import net.bipro.namespace.datentypen.STMeldungsart;
import net.bipro.namespace.datentypen.STStatus;
import net.bipro.namespace.nachrichten.BiproException;
import net.bipro.namespace.nachrichten.CTMeldung;
import net.bipro.namespace.nachrichten.CTStatus;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Builds BiPRO status and exception objects stamped with the current process id, time and the
 * configured version.
 */
@Component
public class CommonBiproObjectFactory
{
    private final ProcessIdProvider processIdProvider;

    private final BiproTimeFormatter biproTimeFormatter;

    private final BiproVersion biproVersion;

    public CommonBiproObjectFactory(ProcessIdProvider processIdProvider,
                                    BiproTimeFormatter biproTimeFormatter,
                                    BiproVersion biproVersion)
    {
        this.processIdProvider = processIdProvider;
        this.biproTimeFormatter = biproTimeFormatter;
        this.biproVersion = biproVersion;
    }

    /**
     * Create CTStatus with the attributes from the BiproStatusMessageAware. StatusID is set
     * to {@link BiproStatusMessageAware#getStatusId()}. CTMeldung.meldungsID is set to {@link BiproStatusMessageAware#getXmlCode()},
     * CTMeldung.text is set to {@link BiproStatusMessageAware#getFormattedMessage(Object...)} and CTMeldung.artID is set to {@link BiproStatusMessageAware#getMeldungsArt()}.
     */
    public CTStatus createStatusWithMessage(BiproStatusMessageAware biproStatusMessage)
    {

        // The explicit cast passes a null array, so getFormattedMessage receives null parameters.
        return createStatusWithMessage(biproStatusMessage, (Object[])null);
    }

    /**
     * Create CTStatus with the attributes from the BiproStatusMessageAware. StatusID is set
     * to {@link BiproStatusMessageAware#getStatusId()}. CTMeldung.meldungsID is set to {@link BiproStatusMessageAware#getXmlCode()},
     * CTMeldung.text is set to {@link BiproStatusMessageAware#getFormattedMessage(Object...)} and CTMeldung.artID is set to {@link BiproStatusMessageAware#getMeldungsArt()}.
     * The schwebe flag of the status is set to {@code isSchwebe}.
     */
    public CTStatus createStatusWithMessage(BiproStatusMessageAware biproStatusMessage, boolean isSchwebe)
    {
        CTStatus status = createStatusWithMessage(biproStatusMessage);
        // Overrides the false that createStatus sets by default.
        status.setSchwebe(isSchwebe);
        return status;
    }

    /**
     * Create CTStatus with the attributes from the BiproStatusMessageAware. StatusID is set
     * to {@link BiproStatusMessageAware#getStatusId()}. CTMeldung.meldungsID is set to {@link BiproStatusMessageAware#getXmlCode()},
     * CTMeldung.text is set to {@link BiproStatusMessageAware#getFormattedMessage(Object...)} and CTMeldung.artID is set to {@link BiproStatusMessageAware#getMeldungsArt()}.
     */
    public CTStatus createStatusWithMessage(BiproStatusMessageAware biproStatusMessage, Object... textParameters)
    {
        // The status comes first, and then exactly one CTMeldung is added for this message.
        CTStatus status = createStatus(biproStatusMessage.getStatusId());
        status.getMeldung()
            .add(createMeldung(biproStatusMessage, textParameters));
        return status;
    }

    /**
     * Create CTStatus with the attributes from the BiproStatusMessageAware. StatusID is set
     * to {@link BiproStatusMessageAware#getStatusId()}. CTMeldung.meldungsID is set to {@link BiproStatusMessageAware#getXmlCode()},
     * CTMeldung.text is set to {@link BiproStatusMessageAware#getFormattedMessage(Object...)} and CTMeldung.artID is set to {@link BiproStatusMessageAware#getMeldungsArt()}.
     * The schwebe flag of the status is set to {@code isSchwebe}.
     */
    public CTStatus createStatusWithMessage(BiproStatusMessageAware biproStatusMessage, boolean isSchwebe, Object... textParameters)
    {
        CTStatus status = createStatusWithMessage(biproStatusMessage, textParameters);
        status.setSchwebe(isSchwebe);
        return status;
    }

    private CTMeldung createMeldung(BiproStatusMessageAware biproStatusMessage, Object... textParameters)
    {
        CTMeldung ctMeldung = new CTMeldung();
        ctMeldung.setArtID(biproStatusMessage.getMeldungsArt());
        ctMeldung.setMeldungID(biproStatusMessage.getXmlCode());
        ctMeldung.setText(biproStatusMessage.getFormattedMessage(textParameters));
        return ctMeldung;
    }

    /**
     * Creates a CTStatus object without CTMeldung and with the actual process id from the mdc.
     */
    public CTStatus createStatus(STStatus statusId)
    {
        // The process id is read from the MDC of the current thread, so this must run on the
        // request thread.
        CTStatus status = new CTStatus();
        status.setProzessID(processIdProvider.getProcessIdFromMDC());
        status.setZeitstempel(biproTimeFormatter.getCurrentST_Zeitstempel());
        status.setStatusID(statusId);
        // Default is false; the isSchwebe overloads overwrite it afterwards.
        status.setSchwebe(false);
        return status;
    }

    /**
     * Creates a {@link BiproException} with the BiPRO version, meldungsID, status id, process id and current time.
     */
    public BiproException createBiproException(BiproStatusMessageAware biproStatusMessage, Object... textParams)
    {
        BiproException exception = new BiproException();
        // toString returns the exact text that was parsed for the version bean.
        exception.setBiPROVersion(biproVersion.toString());
        CTStatus status = createStatusWithMessage(biproStatusMessage, textParams);
        exception.setStatus(status);
        return exception;
    }

    public BiproException createBiproException(String additionalMessageCode,
                                               String additionalMessageText,
                                               SimpleTypeMeldungsart additionalMessageArtId,
                                               BiproStatusMessageAware biproStatusMessage,
                                               Object... textParams)
    {
        BiproException exception = new BiproException();
        exception.setBiPROVersion(biproVersion.toString());
        CTStatus status = createStatusWithMessage(biproStatusMessage, textParams);

        // The extra message is added only when the kind, code and text are all present. If any is
        // missing or empty, it is silently skipped.
        if (additionalMessageArtId != null
            && StringUtils.isNotEmpty(additionalMessageCode)
            && StringUtils.isNotEmpty(additionalMessageText))
        {
            CTMeldung message = new CTMeldung();
            message.setMeldungID(additionalMessageCode);
            message.setText(additionalMessageText);

            // Maps the local enum onto the schema enum one to one. Adding an enum constant without
            // a case here would leave artID unset.
            switch (additionalMessageArtId)
            {
                case FEHLER:
                    message.setArtID(STMeldungsart.FEHLER);
                    break;
                case HINWEIS:
                    message.setArtID(STMeldungsart.HINWEIS);
                    break;
                case WARNUNG:
                    message.setArtID(STMeldungsart.WARNUNG);
                    break;
            }

            // Appended after the main message, so the main message is always first in the list.
            status.getMeldung()
                .add(message);
        }

        exception.setStatus(status);
        return exception;
    }
}
