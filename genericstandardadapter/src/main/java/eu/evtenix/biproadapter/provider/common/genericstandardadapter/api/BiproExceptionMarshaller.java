package eu.evtenix.biproadapter.provider.common.genericstandardadapter.api;

import eu.evtenix.biproadapter.provider.common.genericapi.data.simpletype.SimpleTypeMeldungsart;
import eu.evtenix.biproadapter.provider.common.genericapi.exception.BiproAdapterException;
import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproStatusMessageAware;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.cxf.interceptor.Fault;
import org.springframework.http.HttpStatus;

/**
 * Context: When a FaultMessage should be generated the only way to give
 * additional Information about the Error is by injecting them as 'Details'.
 * <p>
 * Defined Interface for BiPro Implementations to generate the FaultDetails to
 * return to a (BiPro)Client.
 */
public interface BiproExceptionMarshaller {

	/**
	 * This method appends {@code ProzessAntwort} as Detail Element to the given
	 * {@code fault}.
	 *
	 * @param exception
	 *            The Exception which caused the {@code Fault}.
	 * @param fault
	 *            The {@code Fault} to modify by adding {@code ProzessAntwort} as
	 *            detail {@code Element}.
	 */
	default void insertGenericBiproAdapterException(final Fault fault, BiproAdapterException exception) {
		// Forwards every field of the exception, so the explicit code, text and art id from the
		// exception override those of the status message, and its message params fill in the
		// message text.
		insertBiproExceptionWithMessageParameters(fault, exception.getHttpStatus(), exception.getFaultCode(),
				exception.getAdditionalMessageCode(), exception.getAdditionalMessageText(),
				exception.getAdditionalMessageArtId(), exception.getBiproStatusMessageAware(),
				exception.getMessageParams());
	}

	/**
	 * This method appends {@code ProzessAntwort} as Detail Element to the given
	 * {@code fault}.
	 *
	 * @param httpStatus
	 *            The {@code HttpStatus} which should be returned for a
	 *            {@code ServiceResult}. Not used in a SOAP Service Scenario.
	 * @param faultCode
	 *            The {@code FaultCode} to use. Can even be null, will be calculated
	 *            in this case of a empty {@code Optional<QName>}.
	 * @param biproStatusMessage
	 *            The {@code StatusMessage} which should be converted to the
	 *            returned {@code DefaultProzessAntwort}
	 * @param fault
	 *            The {@code Fault} to modify by adding {@code ProzessAntwort} as
	 *            detail {@code Element}.
	 */
	default void insertBiproExceptionWithoutMessageParameters(final BiproStatusMessageAware biproStatusMessage,
	    final HttpStatus httpStatus, final Optional<QName> faultCode, final Fault fault) {
		// Passes the fault's own message as the single message parameter, so the status message
		// text is built from the fault message rather than from caller-supplied params.
		this.insertBiproExceptionWithMessageParameters(fault, httpStatus, faultCode, biproStatusMessage,
				fault.getMessage());
	}

	/**
	 * This method appends {@code ProzessAntwort} as Detail Element to the given
	 * {@code fault}.
	 *
	 * @param fault
	 *            The {@code Fault} to modify by adding {@code ProzessAntwort} as
	 *            detail {@code Element}.
	 * @param httpStatus
	 *            The {@code HttpStatus} which should be returned for a
	 *            {@code ServiceResult}. Not used in a SOAP Service Scenario.
	 * @param faultCode
	 *            The {@code FaultCode} to use. Can even be null, will be calculated
	 *            in this case of a empty {@code Optional<QName>}.
	 * @param biproStatusMessageAware
	 *            The {@code StatusMessage} which should be converted to the
	 *            returned {@code DefaultProzessAntwort}
	 * @param messageParams
	 *            The params used to instantiate the messageText of the
	 *            BiproStatusMessage.
	 */
	void insertBiproExceptionWithMessageParameters(Fault fault, HttpStatus httpStatus, Optional<QName> faultCode,
			BiproStatusMessageAware biproStatusMessageAware, Object... messageParams);

	/**
	 * This method appends {@code ProzessAntwort} as Detail Element to the given
	 * {@code fault}.
	 *
	 * @param fault
	 *            The {@code Fault} to modify by adding {@code ProzessAntwort} as
	 *            detail {@code Element}.
	 * @param httpStatus
	 *            The {@code HttpStatus} which should be returned for a
	 *            {@code ServiceResult}. Not used in a SOAP Service Scenario.
	 * @param faultCode
	 *            The {@code FaultCode} to use. Can even be null, will be calculated
	 *            in this case of a empty {@code Optional<QName>}.
	 * @param messageCode
	 *            The {@code messageCode} (Nachrichtenkennung) to use. Will override
	 *            the messageCode of the {@code messageId}.
	 * @param messageText
	 *            The {@code messageText} (Nachrichtentext) to use. Will override
	 *            the messageText of the {@code messageId}.
	 * @param messageArtId
	 *            The {@code messageArtId} (NachrichtArtID) to use. Will override
	 *            the messageArtID of the {@code messageId}.
	 * @param biproStatusMessageAware
	 *            The {@code StatusMessage} which should be converted to the
	 *            returned {@code DefaultProzessAntwort}.
	 */
	void insertBiproExceptionWithMessageParameters(Fault fault, HttpStatus httpStatus, Optional<QName> faultCode,
			String messageCode, String messageText, SimpleTypeMeldungsart messageArtId,
			BiproStatusMessageAware biproStatusMessageAware, Object... messageParams);

}
