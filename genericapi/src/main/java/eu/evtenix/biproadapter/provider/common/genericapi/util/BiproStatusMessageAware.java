package eu.evtenix.biproadapter.provider.common.genericapi.util;

import java.text.MessageFormat;

import net.bipro.namespace.datentypen.STMeldungsart;
import net.bipro.namespace.datentypen.STStatus;

/**
 * Source of one status message: status id, message code, message text and message kind.
 */
public interface BiproStatusMessageAware
{
    /**
     * @return the needed status id to add in
     *         {@link CommonBiproObjectFactory#createStatusWithMessage(BiproStatusMessageAware, Object...)}
     */
    STStatus getStatusId();

    /**
     * @return the status code of the ctMessage type element of the xsd
     */
    String getXmlCode();

    /**
     * @return the published status text of the ctMessage type element of the xsd
     */
    String getMessage();

    /**
     * To get the formated message with some respectively parameters
     *
     * @param messageParameters the parameters inserted into the message
     * @return the formatted message
     */
    default String getFormattedMessage(Object... messageParameters)
    {
        // Uses MessageFormat, so single quotes in getMessage() escape text and "{0}" placeholders
        // are filled in order. With null parameters the placeholders are left as they are.
        return MessageFormat.format(getMessage(), messageParameters);
    }

    /**
     * @return the needed meldungsArt to add in
     *         {@link CommonBiproObjectFactory#createStatusWithMessage(BiproStatusMessageAware, Object...)}
     */
    STMeldungsart getMeldungsArt();
}
