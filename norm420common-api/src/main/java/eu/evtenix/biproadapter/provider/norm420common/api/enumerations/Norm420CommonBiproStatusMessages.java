/*
 * Lists the BiPRO status messages that the Norm 420 adapter can report. Each constant holds a
 * code, a German message text, a status and a message kind, and hands them out through the four
 * getters of BiproStatusMessageAware. Code that builds a status can therefore take any constant
 * alike; ValidationUtils, for one, passes a constant to
 * CommonBiproObjectFactory.createStatusWithMessage and throws the resulting response. The
 * constants hold no state beyond their constructor arguments.
 */
package eu.evtenix.biproadapter.provider.norm420common.api.enumerations;

import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproStatusMessageAware;

import net.bipro.namespace.datentypen.STMeldungsart;
import net.bipro.namespace.datentypen.STStatus;

/**
 * Every constant pairs STStatus.OK with STMeldungsart.HINWEIS and STStatus.NOK with
 * STMeldungsart.FEHLER. Keep to that pairing when adding constants, so that status and message
 * kind agree.
 */
public enum Norm420CommonBiproStatusMessages implements BiproStatusMessageAware {

    /**
     * FEHLER_BEI_DER_BEARBEITUNG - this message indicates that the service can't execute a call due to incomplete or incorrect data
     */
    INCORRECT_DATA("00001", "Die Verarbeitung konnte aufgrund unvollständiger oder fehlerhafter Daten nicht abgeschlossen werden.", STStatus.NOK, STMeldungsart.FEHLER),
    /**
     * UNEINDEUTIGE_DATEN - this message indicates that the service can't execute a call due to ambiguous data
     */
    DATA_NOT_REQUIRED("00002", "Die Verarbeitung konnte aufgrund uneindeutiger Daten nicht abgeschlossen werden.", STStatus.NOK, STMeldungsart.FEHLER),
    /**
     * From here on the constants have no Javadoc; their meaning follows from the German message
     * text passed as the second argument.
     */
    WS_POLICIES_FAILED("00008", "Die Daten entsprechen nicht den WS-Policies.", STStatus.NOK, STMeldungsart.FEHLER),
    FUNCTION_NOT_SUPPORTED("00009", "Die Funktion wird nicht unterstützt.", STStatus.NOK, STMeldungsart.FEHLER),
    DOCUMENT_REQUEST_FAILED("00103", "Die angeforderten Dokumente werden nicht unterstützt.", STStatus.NOK, STMeldungsart.FEHLER),
    /**
     * Shares code "00103" with DOCUMENT_REQUEST_FAILED, so two constants can yield the same
     * xmlCode. A lookup by code alone cannot tell them apart; only the message text differs.
     */
    DOCUMENT_REQUEST_IS_NOT_ALLOWED("00103", "Die Anforderung von Dokumenten im Teilprozess 'Tarifierung durchführen' ist unzulässig.", STStatus.NOK, STMeldungsart.FEHLER),
    OPERATION_NUMBER_ALREADY_USED("00104", "Die Vorgangsnummer (Geschaeftsvorgang.Vorgangsnummer) ist bereits vergeben.", STStatus.NOK, STMeldungsart.FEHLER),
    /**
     * ACKNOWLEDGEMENT, PROCESS_COMPLETED and BINDING_OFFER_CREATED are success notices (OK,
     * HINWEIS), not errors. They are meant to be attached to a normal response rather than thrown.
     */
    ACKNOWLEDGEMENT("00105", "Fachliche Eingangbestätigung. Der Vorgang konnte ordnungsgemäß erfasst und angelegt werden. Eine fallabschließende Verarbeitung konnte nicht durchgeführt werden (Schwebe).", STStatus.OK, STMeldungsart.HINWEIS),
    PROCESS_COMPLETED("00106", "Antrag policiert. Der Vorgang konnte ordnungsgemäß erfasst und fallabschließend bearbeitet werden.", STStatus.OK, STMeldungsart.HINWEIS),
    BINDING_OFFER_CREATED("00107", "Verbindliches Angebot im Sinne des Invitatiomodells erstellt. Der Vorgang konnte ordnungsgemäß erfasst und fallabschließend bearbeitet werden.", STStatus.OK, STMeldungsart.HINWEIS),
    DEFAULT_TAA_FAILURE("01000", "Die Verarbeitung konnte nicht durchgeführt werden.", STStatus.NOK, STMeldungsart.FEHLER),
    DESIRED_PAYMENT_METHOD_IS_NOT_SUPPORTED("01001", "Mindestens eine der angeforderten Zahlungsweisen wird nicht unterstützt.", STStatus.NOK, STMeldungsart.FEHLER),
    SIGNATURE_PROCEDURE_NOT_SUPPORTED("01002", "Das Unterschriftsverfahren wird nicht unterstützt.", STStatus.NOK, STMeldungsart.FEHLER),
    ANSWERING_RISK_QUESTIONS_NECESSARY("01003", "Für die Durchführung einer Tarifierung ist die Beantwortung von Risikofragen notwendig.", STStatus.NOK, STMeldungsart.FEHLER),
    SUCCESSFUL_FILE_RESPONSE("01004", "Die angeforderten Dokumente konnten erfolgreich aufbereitet werden.", STStatus.OK, STMeldungsart.HINWEIS),
    SUCCESSFUL_TARIFFING("01005", "Die Tarifierung wurde erfolgreich durchgeführt.", STStatus.OK, STMeldungsart.HINWEIS),
    /**
     * Although it reports missing data, this constant carries STStatus.OK. The request is accepted
     * and can be processed further, but it cannot be closed.
     */
    MISSING_DATA_FOR_CASE_CLOSING_GET_ORDER("01009", "Art, Umfang und Qualität reichen für eine Einsendung der Antragsdaten und eine Weiterverarbeitung aus. Für eine fallabschließende Verarbeitung fehlen jedoch weitere Angaben.", STStatus.OK, STMeldungsart.HINWEIS),
    DOCUMENT_NOT_AVAILABLE("01010", "Mindestens eines der angeforderten Dokumente steht nicht zur Verfügung. Möglicherweise ist eine ID fehlerhaft oder der Bereitstellungszeitraum ist abgelaufen.", STStatus.NOK, STMeldungsart.FEHLER),
    INCONSISTENT_DATA("01011", "Die unter der Vorgangsnummer gespeicherten Daten stimmen nicht mit den im Request übermittelten Daten überein.", STStatus.NOK, STMeldungsart.FEHLER),
    DATA_SHOULD_HAVE_BEEN_ENTERED_IN_PDF_BEFORE("01012", "Die Daten sollten zuvor in einem anderen Teilprozess über Formularfelder in PDF-Dokumenten erfasst worden sein.", STStatus.NOK, STMeldungsart.FEHLER),
    REQUIRED_SIGNATURES_MISSING("01013", "Es liegen nicht alle erforderlichen Unterschriften vor.", STStatus.NOK, STMeldungsart.FEHLER),
    MULTIPLE_PAYMENT_METHODS_TECNICALY_NOT_SUPPORTED("01014", "Die Anforderung mehrerer Zahlungsweisen wird technisch nicht unterstützt.", STStatus.NOK, STMeldungsart.FEHLER),
    /**
     * Reuses code "00001" from INCORRECT_DATA with a more specific text about the missing
     * VorgangsnummerVM.
     */
    NO_VORGANGSNUMMER_VM("00001", "Es wurde keine VorgangsnummerVM übertragen.", STStatus.NOK, STMeldungsart.FEHLER),
    /**
     * Reuses code "01001" from DESIRED_PAYMENT_METHOD_IS_NOT_SUPPORTED. ValidationUtils picks
     * MULTIPLE_PAYMENT_METHODS_TECNICALY_NOT_SUPPORTED (01014) or
     * DESIRED_PAYMENT_METHOD_IS_NOT_SUPPORTED, not this one.
     */
    MULTIPLE_PAYMENT_METHODS_IS_NOT_ALLOWED("01001", "Die Anforderung mehrerer Zahlungsweisen ist unzulässig.", STStatus.NOK, STMeldungsart.FEHLER);

    /**
     * The code is kept as a String, so leading zeros such as in "00001" are preserved exactly as
     * they are written into the status.
     */
    private final String xmlCode;
    private final String returnMessage;
    private final STStatus stStatus;
    private final STMeldungsart stMeldungsart;

    /**
     * All four values are set once here and are final, so each constant's message is fixed for the
     * lifetime of the JVM.
     */
    Norm420CommonBiproStatusMessages(String xmlCode, String returnMessage, STStatus stStatus, STMeldungsart stMeldungsart) {
        this.xmlCode = xmlCode;
        this.returnMessage = returnMessage;
        this.stStatus = stStatus;
        this.stMeldungsart = stMeldungsart;
    }


    /**
     * Despite the name, this returns the STStatus enum value itself (OK or NOK), not a separate
     * identifier.
     */
    @Override
    public STStatus getStatusId() {
        return this.stStatus;
    }

    @Override
    public String getXmlCode() {
        return this.xmlCode;
    }

    @Override
    public String getMessage() {
        return returnMessage;
    }

    @Override
    public STMeldungsart getMeldungsArt() {
        return this.stMeldungsart;
    }


}
