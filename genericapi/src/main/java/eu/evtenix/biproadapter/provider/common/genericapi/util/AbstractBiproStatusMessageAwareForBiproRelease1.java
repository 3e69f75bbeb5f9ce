/*
 * Base for message definitions under BiPRO release 1.0, where status id and message kind are not
 * available. Both methods throw NotImplementedException, so subclasses supply only getXmlCode and
 * getMessage. Passing one of these to createStatusWithMessage therefore throws.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import net.bipro.namespace.datentypen.STMeldungsart;
import net.bipro.namespace.datentypen.STStatus;

import org.apache.commons.lang3.NotImplementedException;

public abstract class AbstractBiproStatusMessageAwareForBiproRelease1 implements BiproStatusMessageAware
{
    private static final String NOT_IMPLEMENTED_EXCEPTION_MESSAGE = "Not available for BiPRO release 1.0";

    @Override
    public STStatus getStatusId()
    {
        throw new NotImplementedException(NOT_IMPLEMENTED_EXCEPTION_MESSAGE);
    }

    @Override
    public STMeldungsart getMeldungsArt()
    {
        throw new NotImplementedException(NOT_IMPLEMENTED_EXCEPTION_MESSAGE);
    }

}
