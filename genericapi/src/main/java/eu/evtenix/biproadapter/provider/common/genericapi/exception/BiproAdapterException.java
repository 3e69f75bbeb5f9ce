/*
 * Unchecked exception carrying what a caller needs to build a BiPRO error reply: the status
 * message definition with its format parameters, an HTTP status, an optional fault code, and an
 * optional extra message with code, text and kind. Every shorter constructor delegates to the
 * seven-argument one and passes null for the parts it omits. The superclass message is always the
 * same fixed text, so the details live only in the fields.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.exception;

import eu.evtenix.biproadapter.provider.common.genericapi.data.simpletype.SimpleTypeMeldungsart;
import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproStatusMessageAware;

import java.util.Optional;

import javax.xml.namespace.QName;

import org.springframework.http.HttpStatus;

public class BiproAdapterException extends RuntimeException
{

    private final BiproStatusMessageAware biproStatusMessageAware;

    private final HttpStatus httpStatus;

    private final QName faultCode;

    private final Object[] messageParams;

    private final String additionalMessageCode;

    private final String additionalMessageText;

    private final SimpleTypeMeldungsart additionalMessageArtId;

    public BiproAdapterException(BiproStatusMessageAware biproStatusMessageAware,
                                 String additionalMessageCode, String additionalMessageText,
                                 SimpleTypeMeldungsart additionalMessageArtId,
                                 HttpStatus httpStatus,
                                 QName faultCode,
                                 Object... messageParams)
    {
        super("Exception occured during BiPRO processing.");
        this.biproStatusMessageAware = biproStatusMessageAware;
        this.additionalMessageCode = additionalMessageCode;
        this.additionalMessageText = additionalMessageText;
        this.additionalMessageArtId = additionalMessageArtId;
        this.httpStatus = httpStatus;
        this.faultCode = faultCode;
        // The parameter array is stored as given, without copying, and getMessageParams returns it
        // as is.
        this.messageParams = messageParams;
    }

    public BiproAdapterException(BiproStatusMessageAware biproStatusMessageAware,
                                 HttpStatus httpStatus,
                                 QName faultCode,
                                 Object... messageParams)
    {
        this(biproStatusMessageAware, null, null, null, httpStatus, faultCode, messageParams);
    }

    public BiproAdapterException(BiproStatusMessageAware biproStatusMessageAware, HttpStatus httpStatus)
    {
        // Passes a one-element array holding null instead of no parameters; MessageFormat then
        // renders a {0} placeholder as "null" rather than leaving it unformatted.
        this(biproStatusMessageAware, httpStatus, null, new Object[]
        {
            null
        });
    }

    public BiproAdapterException(BiproStatusMessageAware biproStatusMessageAware, HttpStatus httpStatus, Object... messageParams)
    {
        // A call with only the message definition and the HTTP status resolves to the two-argument
        // constructor above, because Java prefers a fixed-arity match over varargs.
        this(biproStatusMessageAware, httpStatus, null, messageParams);
    }

    public BiproAdapterException(BiproStatusMessageAware biproStatusMessageAware,
                                 String additionalMessageCode, String additionalMessageText,
                                 SimpleTypeMeldungsart additionalMessageArtId,
                                 HttpStatus httpStatus, Object... messageParams)
    {
        // The fault code is left null. CommonBiproObjectFactory adds the extra message only when
        // the kind is set and both code and text are non-empty.
        this(biproStatusMessageAware, additionalMessageCode, additionalMessageText, additionalMessageArtId, httpStatus, null, messageParams);
    }

    public BiproStatusMessageAware getBiproStatusMessageAware()
    {
        return biproStatusMessageAware;
    }

    public HttpStatus getHttpStatus()
    {
        return httpStatus;
    }

    public Optional<QName> getFaultCode()
    {
        // Wraps the possibly null fault code; the constructors that take no QName leave it null.
        return Optional.ofNullable(faultCode);
    }

    public Object[] getMessageParams()
    {
        return messageParams;
    }

    public String getAdditionalMessageCode()
    {
        return additionalMessageCode;
    }

    public String getAdditionalMessageText()
    {
        return additionalMessageText;
    }

    public SimpleTypeMeldungsart getAdditionalMessageArtId()
    {
        return additionalMessageArtId;
    }
}
